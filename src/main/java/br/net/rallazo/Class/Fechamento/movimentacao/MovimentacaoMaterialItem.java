/*
 * Pairs a material code with a quantity, both fixed at construction and read through getters.
 */
package br.net.rallazo.Class.Fechamento.movimentacao;

import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoMaterial;

/** One material moved by a closing: its code and the quantity. */
public class MovimentacaoMaterialItem extends MovimentacaoMaterial {

    private Long codMaterial;
    /**
     * A Double, so fractional quantities such as 2.5 are kept as they are.
     */
    private Double quantidade;

    public MovimentacaoMaterialItem(Long codMaterial, Double quantidade) {
        this.codMaterial = codMaterial;
        this.quantidade = quantidade;
    }

    public Long getCodMaterial() {
        return codMaterial;
    }

    public Double getQuantidade() {
        return quantidade;
    }

    /**
     * Same value as getCodMaterial.
     */
    public Long getCodigoMaterial() {
        return getCodMaterial();
    }
}
