/*
 * Holds one stock material with its unit and the quantity chosen for a closing. The quantity is
 * the only field the class lets callers change, and toString turns it into a text label.
 */
package br.net.rallazo.Class.Estoque.Material;

import androidx.annotation.NonNull;

/** A material of the technician's stock, with the quantity taken for a closing. */
public class Material {

    private Long codMaterial;
    private String descricao;
    private String unidade;
    private Double quantidadeMaterial;
    private Long idFilialSap;

    public Long getCodMaterial() {
        return codMaterial;
    }

    public String getDescricao() {
        return descricao;
    }

    public Long getIdFilialSap() {
        return idFilialSap;
    }

    public Double getQuantidadeMaterial() {
        return quantidadeMaterial;
    }

    public void setQuantidadeMaterial(Double quantidadeMaterial) {
        this.quantidadeMaterial = quantidadeMaterial;
    }

    @NonNull
    @Override
    public String toString() {
        // With descricao "Cabo", quantity 2.0 and unit "m" this gives "Cabo - 2.0 m". A null unit
        // is dropped, but a null quantity prints as null.
        return descricao + " - " + quantidadeMaterial + (unidade == null ? "" : " " + unidade);
    }
}
