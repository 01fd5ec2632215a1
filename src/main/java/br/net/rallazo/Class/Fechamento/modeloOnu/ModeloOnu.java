/*
 * Holds an ONU model's description and shows it as the item's text in lists.
 */
package br.net.rallazo.Class.Fechamento.modeloOnu;

import androidx.annotation.NonNull;

/** An ONU model of a supplier. */
public class ModeloOnu {

    private String descricao;

    public String getDescricao() {
        return descricao;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the same text as getDescricao, so a list adapter shows the description.
        return descricao;
    }
}
