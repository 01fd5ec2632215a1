/*
 * Renames the shared card control's calls for the rental support screen; with no initializer of
 * its own, the screen must first be bound through ControleCards.inicializar or another subclass,
 * since all of them share one static state.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.Locacao;

import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.ControleCards;

/** ControleCards under the names the rental support screen uses. */
public class FechSupLocaNavegacao extends ControleCards {

    public static void setVisibilidadeCards(int... visibilidades) {
        exibirCards(visibilidades);
    }

    public static void mostrarCard(int indice) {
        exibirCard(indice);
    }

    public static void setVisibilidadeNavegacao(int... visibilidades) {
        configurarIndicadores(visibilidades);
    }

    public static void setTextoFinalizar(String texto) {
        setTextoAvancarPreview(texto);
    }
}
