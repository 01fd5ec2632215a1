package br.net.rallazo.Activity.Fechamento.Suporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The interconnection support closing (atendimento 1012), from the list of atendimentos. */
public class FechSupInterligActivityTest extends TelaTeste {

    @Test
    public void atendimentoRealizadoComEquipamentoDoClienteDoContrato() throws Exception {
        comandos("row listaAtendimentos 11", "pick tipo_fechamento 1", "tap avancarDadosMapeamento");
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "tap abrirLeitorMovEquip", "scan 00:1A:2B:3C:4D:5E");
        assertTrue(visivel(R.id.movimentaEquipamentosCard));
        comandos("tap avancarEquipamento", "check naoMovMaterial", "tap avancarTemMovimentacaoMaterial", "check simMovEquiCliente",
                "tap avancarTemMovimentacaoEquiCliente", "tap adicionaEquipamentoCliente", "tap avancarEquipamentoCliente",
                "type obsFechamentoInsCon Conversor trocado.", "tap avancarObservacaoFechamento", "tap avancarPreviewFechamento",
                "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura", "tap finalizarAtendimento",
                "tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(8105, fechamento.getAsJsonArray("equipamentos").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertEquals(19120, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertTrue(visivel(R.id.visualizarOSAssinadaCard));
    }
}
