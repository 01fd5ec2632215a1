/*
 * Turns an atendimento's single RegraMovimentacao into a JSON string for its ObjectBox column and
 * back, with a fresh Gson for each call.
 */
package br.net.rallazo.Class.Converter.Atendimento;

import br.net.rallazo.Class.Atendimento.RegraMovimentacao;
import com.google.gson.Gson;

import io.objectbox.converter.PropertyConverter;

/** Stores an atendimento's RegraMovimentacao as JSON. */
public class RegraMovimentacaoConverter implements PropertyConverter<RegraMovimentacao, String> {

    @Override
    public RegraMovimentacao convertToEntityProperty(String databaseValue) {
        // A null column value reads back as null, since Gson returns null for null input.
        return new Gson().fromJson(databaseValue, RegraMovimentacao.class);
    }

    @Override
    public String convertToDatabaseValue(RegraMovimentacao entityProperty) {
        return new Gson().toJson(entityProperty);
    }
}
