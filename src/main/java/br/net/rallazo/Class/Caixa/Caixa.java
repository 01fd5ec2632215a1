/*
 * One box found by a box search, holding the outputs the customer can be connected to.
 */
package br.net.rallazo.Class.Caixa;

import androidx.annotation.NonNull;
import java.util.List;

/** A fibre box near the customer, with its free outputs. */
public class Caixa {

    private String codCaixa;
    private String descricaoCaixa;
    private String idLocationCM;
    private List<Saida> saidas;

    public String getCodCaixa() {
        return codCaixa;
    }

    public String getDescricaoCaixa() {
        return descricaoCaixa;
    }

    public String getIdLocationCM() {
        return idLocationCM;
    }

    public List<Saida> getSaidas() {
        return saidas;
    }

    @NonNull
    @Override
    public String toString() {
        // ArrayAdapter shows each item by calling toString, so a list of boxes displays
        // descricaoCaixa rather than the code.
        return descricaoCaixa;
    }
}
