package br.net.rallazo.Class.Atendimento;

import androidx.annotation.NonNull;

/** A supplier of the ONU the atendimento may use, and whether it is provisioned. */
public class FornecedorEquipamento {

    private Long id;
    private String descricao;
    private String tipoEquipamento;
    private boolean provisiona;

    public Long getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getTipoEquipamento() {
        return tipoEquipamento;
    }

    public boolean isProvisiona() {
        return provisiona;
    }

    @NonNull
    @Override
    public String toString() {
        return descricao;
    }
}
