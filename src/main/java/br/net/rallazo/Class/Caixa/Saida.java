/*
 * One output of a box, reached through Caixa.getSaidas.
 */
package br.net.rallazo.Class.Caixa;

import androidx.annotation.NonNull;

/** An output (port) of a fibre box. */
public class Saida {

    private String codSaida;
    private String descricaoSaida;
    private String numeroPorta;

    public String getCodSaida() {
        return codSaida;
    }

    public String getDescricaoSaida() {
        return descricaoSaida;
    }

    public String getNumeroPorta() {
        return numeroPorta;
    }

    @NonNull
    @Override
    public String toString() {
        // Lets an ArrayAdapter list an output by its description instead of its code.
        return descricaoSaida;
    }
}
