package br.net.rallazo.Activity.Fechamento.Migracao.Outros;

import android.widget.Button;

import br.net.rallazo.Activity.Fechamento.ExibicaoCards;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Shows the cards of the "outros" migration closing one step at a time. exibirCards takes the
 * visibility of the twelve cards of the flow, in CARDS order; the service card is shown alone.
 */
public class FechMigraOutrosViewManager {

    public enum Card {
        ObservacaoFechamento(8),
        ServicoCobrancaCard(12);

        private final int posicao;

        Card(int posicao) {
            this.posicao = posicao;
        }

        public int getPosicao() {
            return posicao;
        }
    }

    private static final int[] CARDS = {
            R.id.dadosMapeamentoCard, R.id.imagensFechamentoCard, R.id.temMovimentacaoEquipamentoCard, R.id.movimentaEquipamentosCard,
            R.id.temMovimentacaoMaterialCard, R.id.movimentaMateriaisCard, R.id.temMovimentacaoEquipamentoClienteCard, R.id.movimentaEquipamentosClienteCard,
            R.id.observacaoFechamentoCard, R.id.previewFechamentoCard, R.id.assinaturaFechamentoCard, R.id.visualizarOSAssinadaCard,
            R.id.servicoCobrancaCard};

    private static FechMigraOutrosActivity activity;

    public static void iniciar(FechMigraOutrosActivity tela) {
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
