package br.net.rallazo.Activity.Fechamento.Suporte.Fibra;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Suporte.Radio.TesteConexaoDialog;

/** TesteConexaoDialog under the names the fibre support screen uses. */
public class ControleEtapasFechamento extends TesteConexaoDialog {

    public enum Card {
        ImagensFechamento(2),
        ObservacaoFechamento(9),
        SerialMacFechamentoCard(13),
        ServicoCobrancaCard(14);

        private final int posicao;

        Card(int posicao) {
            this.posicao = posicao;
        }

        public int getPosicao() {
            return posicao;
        }
    }

    public static void inicializar(Activity tela) {
        iniciar(tela);
    }

    public static void limpar() {
        liberar();
    }

    public static void configurarEtapas(int... visibilidades) {
        configurarCards(visibilidades);
    }

    public static void setTextoAvancar(String texto) {
        setTextoFinalizar(texto);
    }
}
