/*
 * Forwards the fibre support screen's calls to the connection-test card control, so it shares that
 * control's card ids, its mapping-step buttons and the static state of ControleCards.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.Fibra;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Suporte.Radio.TesteConexaoDialog;

/** TesteConexaoDialog under the names the fibre support screen uses. */
public class ControleEtapasFechamento extends TesteConexaoDialog {

    public static void inicializar(Activity tela) {
        iniciar(tela);
    }

    public static void limpar() {
        liberar();
    }

    /**
     * These values go to the step buttons, not the cards.
     */
    public static void configurarEtapas(int... visibilidades) {
        configurarCards(visibilidades);
    }

    public static void setTextoAvancar(String texto) {
        setTextoFinalizar(texto);
    }
}
