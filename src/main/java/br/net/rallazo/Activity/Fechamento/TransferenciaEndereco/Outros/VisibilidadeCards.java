/*
 * Binds the address-transfer screen of other services to the shared card control with its own card
 * ids and the thirteen mapping-step buttons, and renames the control's calls for this screen.
 */
package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Outros;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.ControleCards;
import br.net.rallazo.tecnico.alpha.R;

/** The address-transfer screen of other services: its twelve steps over ControleCards (its Card positions). */
public class VisibilidadeCards extends ControleCards {

    public static void inicia(Activity tela) {
        // Mixed id styles, but the positions match ControleCards.Card: imagens_fechamento_card at
        // 1, serial_mac_fechamento_card at 12, and assinatura_ok fills the signature slot at 10.
        usar(tela, new int[]{
                R.id.dadosMapeamentoCard, R.id.imagens_fechamento_card, R.id.temMovimentacaoCard, R.id.movimenta_equipamento_card,
                R.id.temMovimentacaoMaterialCard, R.id.movimenta_material_card, R.id.temMovimentacaoEquipamentoClienteCard,
                R.id.movimenta_equipamento_cliente_card, R.id.observacao_fechamento_card, R.id.preview_fechamento_card, R.id.assinatura_ok,
                R.id.visualizarOSAssinadaCard, R.id.serial_mac_fechamento_card, R.id.servicoCobrancaCard}, BOTOES_COM_MAPEAMENTO,
                R.id.avancarPreviewFechamento);
    }

    /**
     * Only forgets the screen; the id arrays stay until the next usar.
     */
    public static void finaliza() {
        liberar();
    }

    public static void setVisibilidade(int... visibilidades) {
        exibirCards(visibilidades);
    }

    public static void mostraCard(int indice) {
        exibirCard(indice);
    }

    public static void configuraCards(int... visibilidades) {
        configurarIndicadores(visibilidades);
    }

    public static void setTextoAvancar(String texto) {
        setTextoAvancarPreview(texto);
    }
}
