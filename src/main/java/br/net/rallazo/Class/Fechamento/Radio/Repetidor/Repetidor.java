package br.net.rallazo.Class.Fechamento.Radio.Repetidor;

import androidx.annotation.NonNull;

/** A radio repeater, as a list shows it. */
public class Repetidor {

    private String descricao;

    @NonNull
    @Override
    public String toString() {
        return descricao;
    }
}
