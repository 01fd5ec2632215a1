package br.net.rallazo.Class.Fechamento.movimentacao;

/** An equipment moved by a closing, as the fibre screen names it. */
public class EquipamentoMovimentado extends MovimentacaoEquipamentoItem {

    public EquipamentoMovimentado(Long codProduto) {
        super(codProduto);
    }
}
