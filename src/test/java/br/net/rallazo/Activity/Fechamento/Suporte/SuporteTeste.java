/*
 * Subclasses call atendimentoRealizado with a list row, the id of the closing-type spinner and an
 * observation. It sends each step to the phone in order and checks only that the movement card is
 * showing, so any check of what the backend received is left to the caller.
 */
package br.net.rallazo.Activity.Fechamento.Suporte;

import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

/** A support screen's visit closed from the list: photos, one scanned equipment, the customer's equipment, signature. */
abstract class SuporteTeste extends TelaTeste {

    protected void atendimentoRealizado(int linha, String spinnerTipo, String observacao) throws Exception {
        comandos("row listaAtendimentos " + linha, "pick " + spinnerTipo + " 1", "tap avancarDadosMapeamento");
        // Both required photo types must be attached before avancarImagem, or the screen refuses
        // to go on, as the telephone test's warning shows.
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "tap abrirLeitorMovEquip", "scan 00:1A:2B:3C:4D:5E");
        assertTrue(visivel(R.id.movimentaEquipamentosCard));
        comandos("tap avancarEquipamento", "check naoMovMaterial", "tap avancarTemMovimentacaoMaterial", "check simMovEquiCliente",
                "tap avancarTemMovimentacaoEquiCliente", "tap adicionaEquipamentoCliente", "tap avancarEquipamentoCliente",
                "type obsFechamentoInsCon " + observacao, "tap avancarObservacaoFechamento", "tap avancarPreviewFechamento",
                "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura", "tap finalizarAtendimento",
                "tap avancarPreviewFechamento");
    }
}
