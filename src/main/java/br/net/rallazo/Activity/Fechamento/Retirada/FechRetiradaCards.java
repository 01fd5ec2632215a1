/*
 * Keeps the removal closing screen in a static field from inicializar to liberar and sets card
 * visibilities through ExibicaoCards, using an id array rebuilt from Card on each call. Calls
 * outside that window reach a null activity.
 */
package br.net.rallazo.Activity.Fechamento.Retirada;

import android.widget.Button;

import br.net.rallazo.Activity.Fechamento.ExibicaoCards;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Shows the cards of the removal closing one step at a time. exibirCards takes the visibility of
 * the seven cards of the flow, in Card order; the serial/MAC and service cards are shown alone.
 */
public class FechRetiradaCards {

    /**
     * indice, not declaration order, sets each card's slot, and the nine values must cover 0 to 8
     * once each. The observation card holds slot 0, so it leads the flow.
     */
    public enum Card {
        ObservacaoFechamento(0, R.id.observacaoFechamentoCard),
        TemMovimentacaoEquipamentoClienteCard(1, R.id.temMovimentacaoEquipamentoClienteCard),
        MovimentaEquipamentosClienteCard(2, R.id.movimentaEquipamentosClienteCard),
        ImagensFechamentoCard(3, R.id.imagensFechamentoCard),
        PreviewFechamentoCard(4, R.id.previewFechamentoCard),
        AssinaturaFechamentoCard(5, R.id.assinaturaFechamentoCard),
        VisualizarOSAssinadaCard(6, R.id.visualizarOSAssinadaCard),
        SerialMacFechamentoCard(7, R.id.serialMacFechamentoCard),
        ServicoCobrancaCard(8, R.id.servicoCobrancaCard);

        private final int indice;
        private final int id;

        Card(int indice, int id) {
            this.indice = indice;
            this.id = id;
        }

        public int getIndice() {
            return indice;
        }
    }

    private static FechRetiradaActivity activity;

    public static void inicializar(FechRetiradaActivity fechRetiradaActivity) {
        activity = fechRetiradaActivity;
    }

    public static void liberar() {
        activity = null;
    }

    /**
     * For example, VisualizarOSAssinadaCard with indice 6 puts R.id.visualizarOSAssinadaCard in
     * ids[6].
     */
    private static int[] cards() {
        int[] ids = new int[Card.values().length];
        for (Card card : Card.values()) {
            ids[card.indice] = card.id;
        }
        return ids;
    }

    /**
     * Missing values count as GONE: exibirCards(VISIBLE) shows ObservacaoFechamento and hides the
     * other eight.
     */
    public static void exibirCards(int... visibilidades) {
        ExibicaoCards.exibir(activity, cards(), visibilidades);
    }

    /**
     * For example, exibirCard(Card.ServicoCobrancaCard.getIndice()) passes 8 and leaves only the
     * service card shown.
     */
    public static void exibirCard(int indice) {
        ExibicaoCards.exibirSomente(activity, cards(), indice);
    }

    public static void alterarTextoAvancarPreview(String texto) {
        ((Button) activity.findViewById(R.id.avancarPreviewFechamento)).setText(texto);
    }
}
