/*
 * Runs one complete other-services address-transfer closing with two scanned equipments and one
 * customer equipment. It checks that an empty observation is refused, then checks what the closing
 * sent to the backend. Snake_case ids such as tipo_fechamento and observacao_fechamento_edit_text
 * are mixed with camelCase ones on this screen, and the photos are taken step by step rather than
 * through foto.
 */
package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The address-transfer closing of other services (atendimento 1019), from the list of atendimentos. */
public class FechTransfEndOutrosActivityTest extends TelaTeste {

    @Test
    public void chegadaConfirmadaETransferenciaComDoisEquipamentos() throws Exception {
        comandos("row listaAtendimentos 18", "pick tipo_fechamento 1", "tap avancarDadosMapeamento",
                "tap addImageDocumento", "check \"EQUIPAMENTO (*OBRIGATÓRIO)\"", "tap tirarFoto", "photo",
                "tap addImageDocumento", "check \"LOCAL (*OBRIGATÓRIO)\"", "tap tirarFoto", "photo", "tap avancarImagem",
                "tap abrirLeitorMovEquip", "scan 00:1A:2B:3C:4D:5E", "tap abrirLeitorMovEquip", "scan 60:E3:27:AA:BB:01",
                "tap avancarEquipamento", "check naoMovMaterial", "tap avancarTemMovimentacaoMaterial", "check simMovEquiCliente",
                "tap avancarTemMovimentacaoEquiCliente", "tap adicionaEquipamentoCliente", "tap avancar_equipamento_cliente",
                "tap avancarObservacaoFechamento");
        // Advancing the observation step with nothing typed gives this warning and keeps the
        // screen on that step, so the next command types into the same field.
        assertEquals("Informe a observação do fechamento.", aviso());
        comandos("type observacao_fechamento_edit_text Roteador levado.", "tap avancarObservacaoFechamento",
                "tap avancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura",
                "tap finalizarAtendimento", "tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(2, fechamento.getAsJsonArray("equipamentos").size());
        // 19190 is the product code of the single customer equipment added with
        // adicionaEquipamentoCliente.
        assertEquals(19190, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertEquals("Roteador levado.", fechamento.get("observacao").getAsString());
        assertFalse(fechamento.get("movimentaMaterial").getAsBoolean());
        assertTrue(visivel(R.id.visualizarOSAssinadaCard));
    }
}
