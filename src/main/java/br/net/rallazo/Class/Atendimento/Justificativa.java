package br.net.rallazo.Class.Atendimento;

import androidx.annotation.NonNull;

/** A reason for changing the mapped box (ERRO, MANUTENCAO, ...). */
public class Justificativa {

    private String tipo;
    private String descricao;

    public String getTipo() {
        return tipo;
    }

    public String getDescricao() {
        return descricao;
    }

    @NonNull
    @Override
    public String toString() {
        return descricao;
    }
}
