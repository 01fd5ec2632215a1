/*
 * Maps DadosMapeamento to and from a JSON string through Gson, so the whole mapping fits in one
 * column.
 */
package br.net.rallazo.Class.Converter.Atendimento;

import br.net.rallazo.Class.Atendimento.DadosMapeamento;
import com.google.gson.Gson;

import io.objectbox.converter.PropertyConverter;

/** Stores an atendimento's DadosMapeamento as JSON. */
public class DadosMapeamentoConverter implements PropertyConverter<DadosMapeamento, String> {

    @Override
    public DadosMapeamento convertToEntityProperty(String databaseValue) {
        // A new Gson is built on every call, and a null column value makes fromJson return null.
        return new Gson().fromJson(databaseValue, DadosMapeamento.class);
    }

    @Override
    public String convertToDatabaseValue(DadosMapeamento entityProperty) {
        // Keys follow DadosMapeamento's field names, so renaming a field changes the stored JSON
        // and stops older rows from filling it.
        return new Gson().toJson(entityProperty);
    }
}
