/*
 * Holds one equipment item's codes, MAC, serial number and cost for reading. Nothing in the class
 * assigns its private fields, so they stay null unless set by reflection. toString builds a
 * display label from descricao, mac and serialNumber.
 */
package br.net.rallazo.Class.Estoque.Equipamento;

import androidx.annotation.NonNull;

/** An equipment item: of the technician's stock or in the customer's custody. */
public class Equipamento {

    private Long codProduto;
    private Long codTecnico;
    private Long idFilialSap;
    private String descricao;
    private String mac;
    private String serialNumber;
    private Double valorCusto;
    private Long idProduto;
    private Long idItemCatalogo;

    public Long getCodProduto() {
        return codProduto;
    }

    public Long getCodTecnico() {
        return codTecnico;
    }

    public Long getIdFilialSap() {
        return idFilialSap;
    }

    public String getMac() {
        return mac;
    }

    public Double getValorCusto() {
        return valorCusto;
    }

    public Long getIdProduto() {
        return idProduto;
    }

    public Long getIdItemCatalogo() {
        return idItemCatalogo;
    }

    @NonNull
    @Override
    public String toString() {
        // Adds only the parts that are present: descricao "ONU", mac "AA:BB" and a null
        // serialNumber give "ONU - MAC AA:BB". A null descricao still shows, as the text null.
        return descricao + (mac == null ? "" : " - MAC " + mac) + (serialNumber == null ? "" : " - S/N " + serialNumber);
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
