package br.net.rallazo.Activity.Fechamento.Migracao.Fibra;

import android.widget.Button;

import br.net.rallazo.Activity.Fechamento.ExibicaoCards;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Shows the cards of the fibre migration closing one step at a time. exibirCards takes the
 * visibility of the thirteen cards of the flow, in CARDS order; the service card is shown alone.
 */
public class FechMigraFibraCards {

    public enum Card {
        ObservacaoFechamento(9),
        ServicoCobrancaCard(13);

        private final int posicao;

        Card(int posicao) {
            this.posicao = posicao;
        }

        public int getPosicao() {
            return posicao;
        }
    }

    private static final int[] CARDS = {
            R.id.dadosMapeamento, R.id.verificaConexao, R.id.imagensFechamento, R.id.temMovimentacaoEquipamento,
            R.id.movimentaEquipamentos, R.id.temMovimentacaoMaterial, R.id.movimentaMateriais, R.id.temMovimentacaoEquipamentoCliente,
            R.id.movimentaEquipamentosCliente, R.id.observacaoFechamento, R.id.previewFechamento, R.id.assinaturaFechamento,
            R.id.visualizarOSAssinada, R.id.servicoCobrancaCard};

    private static FechMigraFibraActivity activity;

    public static void inicializar(FechMigraFibraActivity tela) {
        activity = tela;
    }

    public static void liberar() {
        activity = null;
    }

    public static void exibirCards(int... visibilidades) {
        ExibicaoCards.exibir(activity, CARDS, visibilidades);
    }

    public static void exibirCard(int posicao) {
        ExibicaoCards.exibirSomente(activity, CARDS, posicao);
    }

    public static void setTextoAvancar(String texto) {
        ((Button) activity.findViewById(R.id.avancarPreviewFechamento)).setText(texto);
    }
}
