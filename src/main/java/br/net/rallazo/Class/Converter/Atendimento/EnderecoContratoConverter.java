/*
 * Maps EnderecoContrato to and from a JSON string through Gson for the object store.
 */
package br.net.rallazo.Class.Converter.Atendimento;

import br.net.rallazo.Class.Atendimento.EnderecoContrato;
import com.google.gson.Gson;

import io.objectbox.converter.PropertyConverter;

/** Stores an atendimento's EnderecoContrato as JSON. */
public class EnderecoContratoConverter implements PropertyConverter<EnderecoContrato, String> {

    @Override
    public EnderecoContrato convertToEntityProperty(String databaseValue) {
        // Reads the address back by field name. A key that matches no field is skipped, and a
        // field missing from the JSON stays at its default.
        return new Gson().fromJson(databaseValue, EnderecoContrato.class);
    }

    @Override
    public String convertToDatabaseValue(EnderecoContrato entityProperty) {
        // The primitive condominio is always written, including when it is false; a null reference
        // field is left out of the JSON.
        return new Gson().toJson(entityProperty);
    }
}
