package br.net.rallazo.Activity.Fechamento.Retirada;

import android.view.View;
import android.widget.Button;

import br.net.rallazo.tecnico.alpha.R;

/**
 * Shows the cards of the removal closing one step at a time. exibirCards takes the visibility of
 * the seven cards of the flow, in Card order; the serial/MAC and service cards are shown alone.
 */
public class FechRetiradaCards {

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

    public static void exibirCards(int... visibilidades) {
        for (Card card : Card.values()) {
            activity.findViewById(card.id).setVisibility(card.indice < visibilidades.length ? visibilidades[card.indice] : View.GONE);
        }
    }

    public static void exibirCard(int indice) {
        for (Card card : Card.values()) {
            activity.findViewById(card.id).setVisibility(card.indice == indice ? View.VISIBLE : View.GONE);
        }
    }

    public static void alterarTextoAvancarPreview(String texto) {
        ((Button) activity.findViewById(R.id.avancarPreviewFechamento)).setText(texto);
    }
}
