/*
 * Keeps the fibre installation screen in a static field from vincular to desvincular and, in that
 * window, turns visibility lists into view changes through ExibicaoCards. Cards are addressed by
 * their Card posicao, with the id array rebuilt from the enum on every call, and buttons by their
 * place in BOTOES. A show call made with no screen bound dereferences a null activity.
 */
package br.net.rallazo.Activity.Fechamento.Instalacao.Fibra;

import android.widget.Button;

import br.net.rallazo.Activity.Fechamento.ExibicaoCards;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Shows the cards of the fibre installation closing one step at a time. exibirCards takes the
 * visibility of the eleven cards of the flow, in Card order; the serial/MAC and service cards are
 * shown alone. definirBotoes takes the visibility of the step buttons, in BOTOES order.
 */
public class CardsFechamento {

    /**
     * posicao, not declaration order, decides each card's slot; the values must cover 0 to 12 once
     * each so every slot gets an id. For example, exibirCard(SerialMacFechamentoCard.getPosicao())
     * passes 11.
     */
    public enum Card {
        AtivarPlanoCard(0, R.id.ativarPlanoCard),
        VerificaConexaoCard(1, R.id.verificaConexao),
        ImagensFechamentoCard(2, R.id.imagensFechamento),
        TemMovimentacaoEquipamentoCard(3, R.id.temMovimentacaoEquipamento),
        MovimentaEquipamentosCard(4, R.id.movimentaEquipamentos),
        TemMovimentacaoMaterialCard(5, R.id.temMovimentacaoMaterial),
        MovimentaMateriaisCard(6, R.id.movimentaMateriais),
        ObservacaoFechamento(7, R.id.observacaoFechamento),
        PreviewFechamentoCard(8, R.id.previewFechamento),
        AssinaturaFechamentoCard(9, R.id.assinaturaFechamento),
        InstalacaoConcluidaCard(10, R.id.instalacaoConluida),
        SerialMacFechamentoCard(11, R.id.serialMacFechamento),
        ServicoCobrancaCard(12, R.id.servicoCobrancaCard);

        private final int posicao;
        private final int id;

        Card(int posicao, int id) {
            this.posicao = posicao;
            this.id = id;
        }

        public int getPosicao() {
            return posicao;
        }
    }

    /**
     * Thirteen ids. For example, definirBotoes(GONE, VISIBLE) hides voltarTesteConexao, shows
     * avancarTesteConexao and leaves the other eleven unchanged.
     */
    private static final int[] BOTOES = {
            R.id.voltarTesteConexao, R.id.avancarTesteConexao, R.id.avancarImagem, R.id.avancarSerialMacFechamento,
            R.id.voltarEquipamento, R.id.avancarEquipamento, R.id.voltarMaterial, R.id.voltarImagem,
            R.id.voltarObservacaoFechamento, R.id.avancarObservacaoFechamento, R.id.voltarPreviewFechamento,
            R.id.finalizarAtendimento, R.id.avancarPreviewFechamento};

    private static FechInstFibraActivity activity;

    public static void vincular(FechInstFibraActivity fechInstFibraActivity) {
        activity = fechInstFibraActivity;
    }

    public static void desvincular() {
        activity = null;
    }

    /**
     * For example, ServicoCobrancaCard has posicao 12, so ids[12] becomes
     * R.id.servicoCobrancaCard.
     */
    private static int[] cards() {
        int[] ids = new int[Card.values().length];
        for (Card card : Card.values()) {
            ids[card.posicao] = card.id;
        }
        return ids;
    }

    /**
     * Missing values count as GONE: exibirCards(VISIBLE) shows AtivarPlanoCard and hides all
     * twelve others.
     */
    public static void exibirCards(int... visibilidades) {
        ExibicaoCards.exibir(activity, cards(), visibilidades);
    }

    public static void exibirCard(int posicao) {
        ExibicaoCards.exibirSomente(activity, cards(), posicao);
    }

    public static void definirBotoes(int... visibilidades) {
        ExibicaoCards.definir(activity, BOTOES, visibilidades);
    }

    /**
     * Only the label changes; this button is also the last entry in BOTOES, where its visibility
     * is set.
     */
    public static void definirTextoAvancar(String texto) {
        ((Button) activity.findViewById(R.id.avancarPreviewFechamento)).setText(texto);
    }
}
