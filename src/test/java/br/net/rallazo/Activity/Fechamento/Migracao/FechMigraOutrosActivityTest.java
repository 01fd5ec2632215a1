/*
 * Drives the other-services migration closing of atendimento 1008, where activation is a single
 * advance with no provisioning. The closing then takes two photos, one scanned equipment, no
 * materials, one customer equipment picked from a spinner, an observation and a signature. The
 * assertions check the activation code, the customer-equipment preview and the closing payload.
 */
package br.net.rallazo.Activity.Fechamento.Migracao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The migration closing of other services (atendimento 1008), from the list of atendimentos. */
public class FechMigraOutrosActivityTest extends TelaTeste {

    @Test
    public void ativacaoDiretaEFechamentoComEquipamentos() throws Exception {
        // The mapping-data advance alone sends an activation for 1008 and moves on to images.
        comandos("row listaAtendimentos 7", "pick tipoFechamento 1", "tap avancarDadosMapeamento");
        assertEquals(1008, recebido("ativacoes").get("codAtendimento").getAsInt());
        assertTrue(visivel(R.id.imagensFechamentoCard));

        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "tap abrirLeitorMovEquip", "scan 60:E3:27:AA:BB:01", "tap avancarEquipamento",
                "check naoMovMaterial", "tap avancarTemMovimentacaoMaterial", "check simMovEquiCliente",
                "tap avancarTemMovimentacaoEquiCliente", "pick equipamentoCliente 0", "tap adicionaEquipamentoCliente",
                "tap avancarEquipamentoCliente", "tap avancarObservacaoFechamento");
        // An empty observation is refused.
        assertEquals("Informe a observação do fechamento.", aviso());
        comandos("type obsFechamentoInsCon Migração para outro serviço.", "tap avancarObservacaoFechamento",
                "tap avancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura",
                "tap finalizarAtendimento");
        // After finalizing, the preview lists the picked customer equipment with its MAC before
        // the last advance sends the closing.
        assertTrue(texto(R.id.equipamentosClientePreview).startsWith("Roteador antigo - MAC 60:E3:27:00:10:08"));
        comandos("tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(8103, fechamento.getAsJsonArray("equipamentos").get(0).getAsJsonObject().get("codProduto").getAsLong());
        // The scanned equipment arrives as product 8103, and the picked customer equipment as
        // product 19080.
        assertEquals(19080, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
    }
}
