/*
 * Keeps the telephone migration screen in a static field from iniciar to liberar and maps
 * visibility lists onto CARDS or BOTOES by position through ExibicaoCards. exibir and exibirCard
 * hide every card they are not told to show, while definirBotoes changes only as many buttons as
 * values are given. Any call outside that window reaches a null activity.
 */
package br.net.rallazo.Activity.Fechamento.Migracao.Telefonia;

import android.widget.Button;

import br.net.rallazo.Activity.Fechamento.ExibicaoCards;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Shows the steps of the telephone migration closing one at a time. exibir takes the
 * visibility of the twelve steps of the flow, in CARDS order; the service card is shown alone.
 * definirBotoes takes the visibility of the step buttons, in BOTOES order.
 */
public class CardsFechamento {

    /**
     * getIndice returns the slot in CARDS: 8 is observacao_fechamento_card and 12 is
     * servico_cobranca_card.
     */
    public enum Card {
        ObservacaoFechamento(8),
        ServicoCobrancaCard(12);

        private final int posicao;

        Card(int posicao) {
            this.posicao = posicao;
        }

        public int getIndice() {
            return posicao;
        }
    }

    /**
     * Thirteen ids in slots 0 to 12. For example, exibir(VISIBLE) shows dados_mapeamento_card and
     * hides the twelve others.
     */
    private static final int[] CARDS = {
            R.id.dados_mapeamento_card, R.id.imagens_fechamento_card, R.id.tem_movimentacao_equipamento_card, R.id.movimenta_equipamentos_card,
            R.id.tem_movimentacao_material_card, R.id.movimenta_materiais_card, R.id.tem_movimentacao_equipamento_cliente_card,
            R.id.movimenta_equipamentos_cliente_card, R.id.observacao_fechamento_card, R.id.preview_fechamento_card,
            R.id.assinatura_fechamento_card, R.id.visualizar_os_assinada_card, R.id.servico_cobranca_card};

    /**
     * Twelve ids. For example, definirBotoes(VISIBLE, GONE) shows avancar_imagem, hides
     * voltar_equipamento and leaves the remaining ten as they are.
     */
    private static final int[] BOTOES = {
            R.id.avancar_imagem, R.id.voltar_equipamento, R.id.avancar_equipamento, R.id.voltar_material,
            R.id.avancar_material, R.id.voltar_tem_mat, R.id.voltar_imagem, R.id.voltar_observacao_fechamento,
            R.id.avancar_observacao_fechamento, R.id.voltar_preview_fechamento, R.id.finalizar_atendimento,
            R.id.avancar_preview_fechamento};

    private static FechMigraTelefoneActivity activity;

    public static void iniciar(FechMigraTelefoneActivity tela) {
        activity = tela;
    }

    public static void liberar() {
        activity = null;
    }

    /**
     * Missing values count as GONE, so passing fewer than thirteen hides the cards past the last
     * value.
     */
    public static void exibir(int... visibilidades) {
        ExibicaoCards.exibir(activity, CARDS, visibilidades);
    }

    public static void exibirCard(int posicao) {
        ExibicaoCards.exibirSomente(activity, CARDS, posicao);
    }

    public static void definirBotoes(int... visibilidades) {
        ExibicaoCards.definir(activity, BOTOES, visibilidades);
    }

    /**
     * Sets the label of avancar_preview_fechamento, the last entry of BOTOES, without changing its
     * visibility.
     */
    public static void definirTextoAvancar(String texto) {
        ((Button) activity.findViewById(R.id.avancar_preview_fechamento)).setText(texto);
    }
}
