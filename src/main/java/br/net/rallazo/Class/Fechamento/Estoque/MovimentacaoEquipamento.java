package br.net.rallazo.Class.Fechamento.Estoque;

/** An equipment movement sent with a closing. */
public class MovimentacaoEquipamento {
}
