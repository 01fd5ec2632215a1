package br.net.rallazo.Class.Fechamento.mapeamento.interfaces;

import androidx.annotation.NonNull;

/** An interface of a gateway, where the customer's radio is linked. */
public class InterfaceItem {

    private Long id;
    private String descricao;

    public Long getId() {
        return id;
    }

    @NonNull
    @Override
    public String toString() {
        return descricao;
    }
}
