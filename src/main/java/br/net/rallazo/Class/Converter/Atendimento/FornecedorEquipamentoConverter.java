/*
 * Turns an atendimento's list of FornecedorEquipamento into a JSON string for its ObjectBox column
 * and back: ObjectBox calls convertToDatabaseValue when writing the entity and
 * convertToEntityProperty when reading it, and each call makes its own Gson, so nothing is shared
 * between calls.
 */
package br.net.rallazo.Class.Converter.Atendimento;

import br.net.rallazo.Class.Atendimento.FornecedorEquipamento;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.util.List;

/** Stores an atendimento's list of FornecedorEquipamento as JSON. */
public class FornecedorEquipamentoConverter implements PropertyConverter<List<FornecedorEquipamento>, String> {

    @Override
    public List<FornecedorEquipamento> convertToEntityProperty(String databaseValue) {
        return new Gson().fromJson(databaseValue, new TypeToken<List<FornecedorEquipamento>>() {}.getType());
    }

    @Override
    public String convertToDatabaseValue(List<FornecedorEquipamento> entityProperty) {
        return new Gson().toJson(entityProperty);
    }
}
