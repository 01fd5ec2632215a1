package br.net.rallazo.Activity.Fechamento.Suporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The rental support closing (atendimento 1013), from the list of atendimentos. */
public class FechSupLocaActivityTest extends TelaTeste {

    @Test
    public void atendimentoRealizadoComEquipamentoDoClienteDoContrato() throws Exception {
        comandos("row listaAtendimentos 12", "pick tipoFechamento 1", "tap avancarDadosMapeamento");
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "tap abrirLeitorMovEquip", "scan 00:1A:2B:3C:4D:5E");
        assertTrue(visivel(R.id.movimentaEquipamentosCard));
        comandos("tap avancarEquipamento", "check naoMovMaterial", "tap avancarTemMovimentacaoMaterial", "check simMovEquiCliente",
                "tap avancarTemMovimentacaoEquiCliente", "tap adicionaEquipamentoCliente", "tap avancarEquipamentoCliente",
                "type obsFechamentoInsCon Roteador em comodato recolhido.", "tap avancarObservacaoFechamento",
                "tap avancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura",
                "tap finalizarAtendimento", "tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(19130, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertTrue(visivel(R.id.visualizarOSAssinadaCard));
    }

    @Test
    public void semSolucaoCobraOsServicosSemMovimentacao() throws Exception {
        comandos("row listaAtendimentos 12", "pick tipoFechamento 2", "type obsFechamentoInsCon Cliente ausente.",
                "tap avancarObservacaoFechamento", "tap adicionarServico", "row select_dialog_listview 0", "row select_dialog_listview 1",
                "tap \"Confirmar\"", "tap avancarServico");
        foto("FACHADA (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "tap avancarPreviewFechamento", "tap \"Confirmar\"");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(5, fechamento.get("codFechamento").getAsLong());
        assertEquals("[33,34]", fechamento.get("servicosIds").toString());
        assertEquals("S", fechamento.get("geraCobranca").getAsString());
        assertEquals(0, fechamento.getAsJsonArray("equipamentos").size());
    }
}
