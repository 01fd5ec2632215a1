/*
 * Gives the Ponto Ultra support screen its own names for the shared card control; vincular loads
 * the default card and button ids, and desvincular drops the screen, after which the control has
 * no activity to act on until the next binding.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.PontoUltra;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.ControleCards;

/** ControleCards under the names the Ponto Ultra support screen uses. */
public class CardsFechamento extends ControleCards {

    /**
     * Same positions as ControleCards.Card: the mapping card sits at 0 and there is no
     * connection-test card.
     */
    public enum Card {
        ImagensFechamento(1),
        ObservacaoFechamento(8),
        SerialMacFechamentoCard(12),
        ServicoCobrancaCard(13);

        private final int posicao;

        Card(int posicao) {
            this.posicao = posicao;
        }

        public int getPosicao() {
            return posicao;
        }
    }

    public static void vincular(Activity tela) {
        inicializar(tela);
    }

    public static void desvincular() {
        liberar();
    }

    public static void exibir(int... visibilidades) {
        exibirCards(visibilidades);
    }

    public static void definirEstados(int... visibilidades) {
        configurarIndicadores(visibilidades);
    }
}
