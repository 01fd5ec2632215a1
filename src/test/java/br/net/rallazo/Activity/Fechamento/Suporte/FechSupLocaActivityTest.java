/*
 * Covers the rental support closing for atendimento 1013 (row 12). One test runs a solved closing
 * through SuporteTeste's atendimentoRealizado helper and checks the contract's customer equipment
 * 19130. The other picks closing type position 2, which charges two services, needs only a FACHADA
 * photo and sends no equipment.
 */
package br.net.rallazo.Activity.Fechamento.Suporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The rental support closing (atendimento 1013), from the list of atendimentos. */
public class FechSupLocaActivityTest extends SuporteTeste {

    @Test
    public void atendimentoRealizadoComEquipamentoDoClienteDoContrato() throws Exception {
        atendimentoRealizado(12, "tipoFechamento", "Roteador em comodato recolhido.");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(19130, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertTrue(visivel(R.id.visualizarOSAssinadaCard));
    }

    @Test
    public void semSolucaoCobraOsServicosSemMovimentacao() throws Exception {
        // Position 2 goes from the observation to the services, and rows 0 and 1 give the ids
        // [33,34].
        comandos("row listaAtendimentos 12", "pick tipoFechamento 2", "type obsFechamentoInsCon Cliente ausente.",
                "tap avancarObservacaoFechamento", "tap adicionarServico", "row select_dialog_listview 0", "row select_dialog_listview 1",
                "tap \"Confirmar\"", "tap avancarServico");
        foto("FACHADA (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "tap avancarPreviewFechamento", "tap \"Confirmar\"");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(5, fechamento.get("codFechamento").getAsLong());
        assertEquals("[33,34]", fechamento.get("servicosIds").toString());
        assertEquals("S", fechamento.get("geraCobranca").getAsString());
        // A closing with no solution moves no equipment, so the equipamentos array is sent empty.
        assertEquals(0, fechamento.getAsJsonArray("equipamentos").size());
    }
}
