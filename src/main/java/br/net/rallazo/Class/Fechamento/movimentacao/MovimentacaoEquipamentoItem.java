/*
 * Describes a moved equipment in one of two ways: by a product code alone, or by MAC, cost,
 * product id and catalog item id. Each constructor leaves the other way's fields null, and
 * getDescricao picks its text from whichever was filled.
 */
package br.net.rallazo.Class.Fechamento.movimentacao;

import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoEquipamento;

/** One equipment moved by a closing: by its product code, or by MAC, cost, product and catalog item. */
public class MovimentacaoEquipamentoItem extends MovimentacaoEquipamento {

    private Long codProduto;
    private String mac;
    private Double valorCusto;
    private Long idProduto;
    private Long idItemCatalogo;

    public MovimentacaoEquipamentoItem(Long codProduto) {
        this.codProduto = codProduto;
    }

    public MovimentacaoEquipamentoItem(String mac, Double valorCusto, Long idProduto, Long idItemCatalogo) {
        this.mac = mac;
        this.valorCusto = valorCusto;
        this.idProduto = idProduto;
        this.idItemCatalogo = idItemCatalogo;
    }

    public String getDescricao() {
        // The MAC wins whenever it is present, e.g. MAC A1B2C3D4E5F6 gives "MAC A1B2C3D4E5F6"; a
        // product code of 42 with no MAC gives "Produto 42".
        return mac != null ? "MAC " + mac : "Produto " + codProduto;
    }

    public Long getCodProduto() {
        return codProduto;
    }

    /**
     * Same value as getCodProduto.
     */
    public Long getCodigoProduto() {
        return getCodProduto();
    }
}
