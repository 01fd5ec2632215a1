package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.ControleCards;

/** The fibre address-transfer screen's thirteen steps, the connection test second, as the radio one's (ControleCards). */
public class CardsFechamento extends ControleCards {

    public static void inicializar(Activity tela) {
        iniciar(tela);
    }

    public static void configurarBotoes(int... visibilidades) {
        configurarCards(visibilidades);
    }
}
