package br.net.rallazo.Class.Fechamento.movimentacao;

/** MaterialMovimentado (a MovimentacaoMaterialItem) under the name the fibre address-transfer screen uses. */
public class ItemMovimentacaoMaterial extends MaterialMovimentado {

    public ItemMovimentacaoMaterial(Long codMaterial, Double quantidade) {
        super(codMaterial, quantidade);
    }
}
