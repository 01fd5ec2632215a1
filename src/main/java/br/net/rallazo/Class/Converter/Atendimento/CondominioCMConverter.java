/*
 * Maps CondominioCM to and from a JSON string for the object store, using Gson.
 */
package br.net.rallazo.Class.Converter.Atendimento;

import br.net.rallazo.Class.Atendimento.CondominioCM;
import com.google.gson.Gson;

import io.objectbox.converter.PropertyConverter;

/** Stores an atendimento's CondominioCM as JSON. */
public class CondominioCMConverter implements PropertyConverter<CondominioCM, String> {

    @Override
    public CondominioCM convertToEntityProperty(String databaseValue) {
        // Gson matches JSON keys to field names, so renaming a CondominioCM field leaves it null
        // when reading rows written earlier.
        return new Gson().fromJson(databaseValue, CondominioCM.class);
    }

    @Override
    public String convertToDatabaseValue(CondominioCM entityProperty) {
        return new Gson().toJson(entityProperty);
    }
}
