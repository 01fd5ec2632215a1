/*
 * Keeps the radio migration screen in a static field from iniciar to finalizar and, in that
 * window, sets card visibilities by position in CARDS through ExibicaoCards. Calls outside that
 * window dereference a null activity.
 */
package br.net.rallazo.Activity.Fechamento.Migracao.Radio;

import android.widget.Button;

import br.net.rallazo.Activity.Fechamento.ExibicaoCards;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Shows the steps of the radio migration closing one at a time. mostrarEtapas takes the
 * visibility of the thirteen steps of the flow, in CARDS order; the service card is shown alone.
 */
public class FechamentoPainel {

    /**
     * The positions index CARDS: 9 is observacao_fechamento_card and 13, the last slot, is
     * tem_servico_card.
     */
    public enum EtapaPainel {
        ObservacaoFechamento(9),
        ServicoCobrancaCard(13);

        private final int posicao;

        EtapaPainel(int posicao) {
            this.posicao = posicao;
        }

        public int getPosicao() {
            return posicao;
        }
    }

    /**
     * Fourteen ids in slots 0 to 13. For example, mostrarEtapas(VISIBLE, VISIBLE) shows
     * dados_mapeamento_card and verifica_conexao_card and hides the other twelve.
     */
    private static final int[] CARDS = {
            R.id.dados_mapeamento_card, R.id.verifica_conexao_card, R.id.imagens_fechamento_card, R.id.tem_movimentacao_equip,
            R.id.tem_movimentacao_equipamento_card, R.id.tem_movimentacao_material, R.id.tem_movimentacao_material_card,
            R.id.tem_movimentacao_equip_cli, R.id.tem_movimentacao_equipamento_cliente_card, R.id.observacao_fechamento_card,
            R.id.previewFinalizacaoCard, R.id.finalizar_atendimento_card, R.id.os_assinada_card_view, R.id.tem_servico_card};

    private static FechMigraRadioActivity activity;

    public static void iniciar(FechMigraRadioActivity tela) {
        activity = tela;
    }

    public static void finalizar() {
        activity = null;
    }

    public static void mostrarEtapas(int... visibilidades) {
        ExibicaoCards.exibir(activity, CARDS, visibilidades);
    }

    public static void mostrarEtapa(int posicao) {
        ExibicaoCards.exibirSomente(activity, CARDS, posicao);
    }

    /**
     * Only the label of btnAvancarPreviewFechamento changes; its visibility is not touched here.
     */
    public static void definirTextoAvancar(String texto) {
        ((Button) activity.findViewById(R.id.btnAvancarPreviewFechamento)).setText(texto);
    }
}
