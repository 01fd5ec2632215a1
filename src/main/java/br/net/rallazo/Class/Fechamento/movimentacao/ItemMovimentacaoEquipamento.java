package br.net.rallazo.Class.Fechamento.movimentacao;

/** MovimentacaoEquipamentoItem under the name the fibre address-transfer screen uses. */
public class ItemMovimentacaoEquipamento extends MovimentacaoEquipamentoItem {

    public ItemMovimentacaoEquipamento(Long codProduto) {
        super(codProduto);
    }

    public ItemMovimentacaoEquipamento(String mac, Double valorCusto, Long idProduto, Long idItemCatalogo) {
        super(mac, valorCusto, idProduto, idItemCatalogo);
    }
}
