/*
 * Turns an atendimento's list of Servico into a JSON string for its ObjectBox column and back,
 * with a fresh Gson for each call.
 */
package br.net.rallazo.Class.Converter.Atendimento;

import br.net.rallazo.Class.Atendimento.Servico;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.util.List;

/** Stores an atendimento's list of Servico as JSON. */
public class ServicoConverter implements PropertyConverter<List<Servico>, String> {

    @Override
    public List<Servico> convertToEntityProperty(String databaseValue) {
        // The anonymous TypeToken keeps the element type, so each item comes back as a Servico
        // rather than as a generic map.
        return new Gson().fromJson(databaseValue, new TypeToken<List<Servico>>() {}.getType());
    }

    @Override
    public String convertToDatabaseValue(List<Servico> entityProperty) {
        return new Gson().toJson(entityProperty);
    }
}
