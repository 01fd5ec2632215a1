package br.net.rallazo.Class.Fechamento.Estoque;

/** A material movement sent with a closing. */
public class MovimentacaoMaterial {
}
