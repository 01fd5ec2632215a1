package br.net.rallazo.Class.Fechamento.movimentacao;

/** A material moved by a closing, as the fibre screen names it. */
public class MaterialMovimentado extends MovimentacaoMaterialItem {

    public MaterialMovimentado(Long codMaterial, Double quantidade) {
        super(codMaterial, quantidade);
    }
}
