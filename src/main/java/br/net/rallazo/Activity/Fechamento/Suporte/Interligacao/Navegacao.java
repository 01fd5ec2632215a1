/*
 * Gives the interconnection support screen its own names for the shared card control: iniciar
 * loads the default card ids, taking this screen's signature card id when the other one is absent,
 * and encerrar drops the screen.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.Interligacao;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.ControleCards;

/** ControleCards under the names the interconnection support screen uses. */
public class Navegacao extends ControleCards {

    /**
     * Positions in the fourteen-card list, where the mapping card is 0 and there is no
     * connection-test card.
     */
    public enum Card {
        ImagensFechamento(1),
        ObservacaoFechamento(8),
        SerialMacFechamentoCard(12),
        ServicoCobrancaCard(13);

        private final int indice;

        Card(int indice) {
            this.indice = indice;
        }

        public int getIndice() {
            return indice;
        }
    }

    public static void iniciar(Activity tela) {
        inicializar(tela);
    }

    public static void encerrar() {
        liberar();
    }

    public static void exibirIndicadores(int... visibilidades) {
        configurarIndicadores(visibilidades);
    }

    /**
     * Sets the advance-preview button's label.
     */
    public static void setTextoFinalizar(String texto) {
        setTextoAvancarPreview(texto);
    }
}
