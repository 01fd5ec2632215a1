/*
 * Turns an atendimento's list of Fechamento into a JSON string for its ObjectBox column and back,
 * with a fresh Gson for each call.
 */
package br.net.rallazo.Class.Converter.Fechamento;

import br.net.rallazo.Class.Atendimento.Fechamento;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.util.List;

/** Stores an atendimento's list of Fechamento as JSON. */
public class FechamentoConverter implements PropertyConverter<List<Fechamento>, String> {

    @Override
    public List<Fechamento> convertToEntityProperty(String databaseValue) {
        return new Gson().fromJson(databaseValue, new TypeToken<List<Fechamento>>() {}.getType());
    }

    @Override
    public String convertToDatabaseValue(List<Fechamento> entityProperty) {
        // A null list is written as the text null, which convertToEntityProperty then reads back
        // as null.
        return new Gson().toJson(entityProperty);
    }
}
