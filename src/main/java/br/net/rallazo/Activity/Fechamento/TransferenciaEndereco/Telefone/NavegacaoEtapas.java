/*
 * Binds the telephone address-transfer screen, whose layout uses snake_case ids, to the shared
 * card control, then forwards button-visibility and label calls. It has no cleanup of its own;
 * ControleCards.liberar, reachable through this class, drops the screen.
 */
package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.ControleCards;
import br.net.rallazo.tecnico.alpha.R;

/** The telephone address-transfer screen's twelve steps, over ControleCards (its Card positions). */
public class NavegacaoEtapas extends ControleCards {

    public static void iniciar(Activity tela) {
        // Fourteen cards at the ControleCards.Card positions and thirteen buttons in
        // BOTOES_COM_MAPEAMENTO order, mapping-step button first; the label target is
        // avancar_preview_fechamento, the last button.
        usar(tela, new int[]{
                R.id.dados_mapeamento_card, R.id.imagens_fechamento_card, R.id.tem_movimentacao_equipamento_card,
                R.id.movimenta_equipamentos_card, R.id.tem_movimentacao_material_card, R.id.movimenta_materiais_card,
                R.id.tem_movimentacao_equipamento_cliente_card, R.id.movimenta_equipamentos_cliente_card, R.id.observacao_fechamento_card,
                R.id.preview_fechamento_card, R.id.assinatura_fechamento_card, R.id.visualizar_os_assinada_card,
                R.id.serial_mac_fechamento_card, R.id.servico_cobranca_card}, new int[]{
                R.id.avancar_dados_mapeamento, R.id.avancar_imagem, R.id.voltar_equipamento, R.id.avancar_equipamento,
                R.id.voltar_material, R.id.avancar_material, R.id.voltar_tem_movimentacao_material, R.id.voltar_imagem,
                R.id.voltar_observacao_fechamento, R.id.avancar_observacao_fechamento, R.id.voltar_preview_fechamento,
                R.id.finalizar_atendimento, R.id.avancar_preview_fechamento}, R.id.avancar_preview_fechamento);
    }

    public static void definirVisibilidadeBotoes(int... visibilidades) {
        configurarIndicadores(visibilidades);
    }

    /**
     * Sets the advance-preview button's label; there is no separate finish button behind this
     * name.
     */
    public static void definirTextoFinalizar(String texto) {
        setTextoAvancarPreview(texto);
    }
}
