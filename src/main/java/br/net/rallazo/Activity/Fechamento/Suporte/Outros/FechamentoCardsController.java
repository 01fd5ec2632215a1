/*
 * Binds the other-services support screen to the shared card control with its own card and button
 * ids, then forwards visibility and label calls to it. The ids go into static fields of
 * ControleCards, so whichever screen any subclass bound last is the one every call acts on.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.Outros;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.ControleCards;
import br.net.rallazo.tecnico.alpha.R;

/** ControleCards over the card ids of the other-services support screen, under the names it uses. */
public class FechamentoCardsController extends ControleCards {

    /**
     * Indexes into the ids passed by inicializar: 1 is imagensFechamento, 8 observacao_fechamento,
     * 12 serialMacFechamentoCard and 13 card_servicos.
     */
    public enum CardFechamento {
        ImagensFechamento(1),
        ObservacaoFechamento(8),
        SerialMacFechamentoCard(12),
        ServicoCobrancaCard(13);

        private final int posicao;

        CardFechamento(int posicao) {
            this.posicao = posicao;
        }

        public int getPosicao() {
            return posicao;
        }
    }

    /**
     * Fourteen card ids starting with the mapping card, and twelve button ids with no mapping-step
     * button; avancarPreviewFechamento is also the button whose label setTextoAvancarPreview
     * changes.
     */
    public static void inicializar(Activity tela) {
        usar(tela, new int[]{
                R.id.card_dados_mapeamento, R.id.imagensFechamento, R.id.card_tem_movimentacao, R.id.card_movimentacao_equipamentos,
                R.id.card_tem_movimentacao_material, R.id.card_movimentacao_material, R.id.card_tem_movimentacao_equipamento_cliente,
                R.id.card_movimentacao_equipamento_cliente, R.id.observacao_fechamento, R.id.preview_fechamento, R.id.assinatura_fechamento,
                R.id.visualizarOSAssinadaCard, R.id.serialMacFechamentoCard, R.id.card_servicos}, new int[]{
                R.id.avancarImagem, R.id.voltarEquipamento, R.id.avancarEquipamento, R.id.voltarMaterial, R.id.avancarMaterial,
                R.id.voltar_tem_movimentacao_material, R.id.voltarImagem, R.id.avancar_obervacao_fechamento, R.id.voltar_obervacao_fechamento,
                R.id.voltarPreviewFechamento, R.id.finalizarAtendimento, R.id.avancarPreviewFechamento}, R.id.avancarPreviewFechamento);
    }

    public static void definirVisibilidade(int... visibilidades) {
        exibirCards(visibilidades);
    }

    public static void alterarTextoAvancar(String texto) {
        setTextoAvancarPreview(texto);
    }

    /**
     * These values set the visibility of the twelve buttons, not of the preview card.
     */
    public static void definirVisibilidadePreview(int... visibilidades) {
        configurarIndicadores(visibilidades);
    }
}
