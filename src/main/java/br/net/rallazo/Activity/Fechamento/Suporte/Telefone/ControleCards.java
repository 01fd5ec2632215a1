package br.net.rallazo.Activity.Fechamento.Suporte.Telefone;

import android.app.Activity;
import android.widget.Button;

import br.net.rallazo.Activity.Fechamento.ExibicaoCards;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Shows the steps of a support closing one at a time (telephone, and under their own names
 * interconnection and rental). exibirCards takes the visibility of the twelve steps of the flow, in
 * CARDS order; the cards of Card past them are shown alone. configurarIndicadores takes the
 * visibility of the step buttons, in BOTOES order.
 */
public class ControleCards {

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

    private static final int[] BOTOES = {
            R.id.avancarImagem, R.id.voltarEquipamento, R.id.avancarEquipamento, R.id.voltarMaterial,
            R.id.avancarMaterial, R.id.voltarTemMovimentacaoMaterial, R.id.voltarImagem, R.id.voltarObservacaoFechamento,
            R.id.avancarObservacaoFechamento, R.id.voltarPreviewFechamento, R.id.finalizarAtendimento,
            R.id.avancarPreviewFechamento};

    /** The thirteen step buttons of the screens with a mapping step (radio and fibre support, address transfer). */
    protected static final int[] BOTOES_COM_MAPEAMENTO = {
            R.id.avancarDadosMapeamento, R.id.avancarImagem, R.id.voltarEquipamento, R.id.avancarEquipamento, R.id.voltarMaterial,
            R.id.avancarMaterial, R.id.voltarTemMovimentacaoMaterial, R.id.voltarImagem, R.id.voltarObservacaoFechamento,
            R.id.avancarObservacaoFechamento, R.id.voltarPreviewFechamento, R.id.finalizarAtendimento, R.id.avancarPreviewFechamento};

    private static Activity activity;
    private static int[] cards;
    private static int[] botoes;
    private static int avancar;

    public static void inicializar(Activity tela) {
        // The interconnection screen's signature card has its own id.
        int assinatura = tela.findViewById(R.id.assinaturaFechamentoCard) != null ? R.id.assinaturaFechamentoCard : R.id.assinatura_fechamento_card;
        usar(tela, new int[]{
                R.id.dadosMapeamentoCard, R.id.imagensFechamentoCard, R.id.temMovimentacaoEquipamentoCard, R.id.movimentaEquipamentosCard,
                R.id.temMovimentacaoMaterialCard, R.id.movimentaMateriaisCard, R.id.temMovimentacaoEquipamentoClienteCard,
                R.id.movimentaEquipamentosClienteCard, R.id.observacaoFechamentoCard, R.id.previewFechamentoCard, assinatura,
                R.id.visualizarOSAssinadaCard, R.id.serialMacFechamentoCard, R.id.servicoCobrancaCard}, BOTOES, R.id.avancarPreviewFechamento);
    }

    /** The support screens whose cards have other ids hand them in here, in the order above. */
    protected static void usar(Activity tela, int[] idsCards, int[] idsBotoes, int idAvancar) {
        activity = tela;
        cards = idsCards;
        botoes = idsBotoes;
        avancar = idAvancar;
    }

    public static void liberar() {
        activity = null;
    }

    public static void exibirCards(int... visibilidades) {
        ExibicaoCards.exibir(activity, cards, visibilidades);
    }

    public static void exibirCard(int indice) {
        ExibicaoCards.exibirSomente(activity, cards, indice);
    }

    public static void configurarIndicadores(int... visibilidades) {
        ExibicaoCards.definir(activity, botoes, visibilidades);
    }

    public static void setTextoAvancarPreview(String texto) {
        ((Button) activity.findViewById(avancar)).setText(texto);
    }
}
