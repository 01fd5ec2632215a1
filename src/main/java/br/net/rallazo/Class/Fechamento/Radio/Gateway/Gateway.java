package br.net.rallazo.Class.Fechamento.Radio.Gateway;

import androidx.annotation.NonNull;

/** A radio gateway, as a list shows it. */
public class Gateway {

    private String descricao;

    @NonNull
    @Override
    public String toString() {
        return descricao;
    }
}
