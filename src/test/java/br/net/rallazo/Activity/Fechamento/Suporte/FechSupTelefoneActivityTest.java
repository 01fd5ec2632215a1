/*
 * Exercises the telephone support closing for atendimento 1011 (row 10). The first test checks the
 * required photos, scans one equipment, adds material with quantity 3 and the contract's customer
 * equipment, signs, and then checks codFechamento 3 and a single signature. The second checks that
 * provisioning sends the ONU model chosen in the spinner, with telephony set.
 */
package br.net.rallazo.Activity.Fechamento.Suporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The telephone support closing (atendimento 1011), from the list of atendimentos. */
public class FechSupTelefoneActivityTest extends TelaTeste {

    @Test
    public void atendimentoRealizadoComTrocaDoEquipamentoDoCliente() throws Exception {
        comandos("row listaAtendimentos 10", "pick tipoFechamento 1", "tap avancarDadosMapeamento");
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        comandos("tap avancarImagem");
        // Only the EQUIPAMENTO photo has been taken, so advancing is refused until LOCAL is added.
        assertEquals("Você deve anexar todos os tipos de imagem obrigatórios.", aviso());
        foto("LOCAL (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "tap abrirLeitorMovEquip", "scan 00:1A:2B:3C:4D:5E");
        assertTrue(visivel(R.id.movimentaEquipamentosCard));
        // Material row 0 with quantity 3 is sent as quantidadeMaterial 3.0, which the test
        // compares as a double with zero tolerance.
        comandos("tap avancarEquipamento", "check simMovMaterial", "tap avancarTemMovimentacaoMaterial", "tap selecionarMaterial",
                "row select_dialog_listview 0", "type quantidadeMaterial 3", "tap \"Adicionar\"", "tap avancarMaterial",
                "check simMovEquiCliente", "tap avancarTemMovimentacaoEquiCliente", "tap adicionaEquipamentoCliente",
                "tap avancarEquipamentoCliente", "type obsFechamentoInsCon ATA trocado por defeito.", "tap avancarObservacaoFechamento",
                "tap avancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura",
                "tap finalizarAtendimento", "tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(3, fechamento.get("codFechamento").getAsLong());
        assertEquals(8105, fechamento.getAsJsonArray("equipamentos").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertEquals(3.0, fechamento.getAsJsonArray("materiais").get(0).getAsJsonObject().get("quantidadeMaterial").getAsDouble(), 0);
        assertEquals(19110, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertEquals(1, backend.recebidos("assinaturas").size());
        assertTrue(visivel(R.id.visualizarOSAssinadaCard));
    }

    @Test
    public void fornecedorDoAtendimentoProvisionaOModeloEscolhido() throws Exception {
        // Answering "Não" after picking a model sends nothing, and the flow is repeated with
        // "Sim".
        comandos("row listaAtendimentos 10", "pick tipoFechamento 1", "pick modeloOnuSpinner 1", "tap provisionarEquipamento",
                "tap \"Não\"");
        assertEquals(0, backend.recebidos("provisionamentos").size());

        comandos("tap provisionarEquipamento", "tap \"Sim\"", "tap \"Provisionar\"");
        JsonObject provisionamento = recebido("provisionamentos");
        // Model spinner position 1 is sent as EG8145V5, with telefonia set to true.
        assertEquals("EG8145V5", provisionamento.get("modeloOnu").getAsString());
        assertTrue(provisionamento.get("telefonia").getAsBoolean());
    }
}
