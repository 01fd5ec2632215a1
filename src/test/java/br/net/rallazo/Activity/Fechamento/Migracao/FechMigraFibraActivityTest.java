/*
 * Drives the fibre migration closing of atendimentos 1005 (row 4) and 1023 (row 22). provisionado
 * first tries to provision with empty fields, then confirms the box and output, fills in signal,
 * seal and MAC, and provisions. The tests check the activation payload, a box change with a
 * maintenance report, adding a box by the customer's position, and a full closing that includes
 * customer equipment.
 */
package br.net.rallazo.Activity.Fechamento.Migracao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The fibre migration closing (atendimentos 1005 and 1023), from the list of atendimentos. */
public class FechMigraFibraActivityTest extends TelaTeste {

    private void provisionado() throws Exception {
        comandos("row listaAtendimentos 4", "pick tipoFechamento 1", "tap provisionarEquipamento", "tap \"Sim\"");
        // Provisioning before the box, output and ONU fields are filled is refused.
        assertEquals("Você deve preencher todos os campos.", aviso());
        comandos("tap confirmarCaixa", "tap \"Confirmar\"", "tap confirmarSaida", "tap \"Confirmar\"",
                "type qualidadeSinal -18", "type lacre LM555", "type macOnuText e4c2d1102031",
                "tap provisionarEquipamento", "tap \"Sim\"", "tap \"Provisionar\"");
    }

    @Test
    public void caixaConfirmadaProvisionaEAtivaOPlano() throws Exception {
        provisionado();

        assertEquals("E4:C2:D1:10:20:31", recebido("provisionamentos").get("mac").getAsString());
        JsonObject ativacao = recebido("ativacoes").getAsJsonObject("dadosAtivacao");
        assertEquals("-18", ativacao.get("sinalColetado").getAsString());
        // 1021 is the output held before any change; the box-change test's report names it as
        // "Porta 1 (1021)".
        assertEquals("1021", ativacao.get("idSaidaCaixaEscolhida").getAsString());
        assertTrue(visivel(R.id.imagensFechamento));
    }

    @Test
    public void caixaAlteradaPelaPosicaoComManutencaoReportada() throws Exception {
        comandos("row listaAtendimentos 4", "gps -21.2446 -44.9989", "pick tipoFechamento 1", "tap alterarCaixa", "tap tecnico",
                "pick caixaNova 1", "pick saidaNova 1", "pick motivo 1", "tap reportar");
        assertEquals("Descreva a manutenção necessária.", aviso());
        comandos("type manutencao Conector da porta 2 quebrado.", "tap reportar", "tap alterar");

        // The report names the previous box and output, and the screen then shows the newly picked
        // Porta 8 awaiting box confirmation.
        assertTrue(recebido("manutencoes").get("mensagem").getAsString().contains("CTO-LAV-102 (102), saída Porta 1 (1021) - Conector da porta 2 quebrado."));
        assertEquals("CTO-LAV-102", texto(R.id.descricaoCaixa));
        assertEquals("Porta 8", texto(R.id.descricaoSaida));
        assertTrue(visivel(R.id.confirmarCaixa));
    }

    @Test
    public void caixaAdicionadaPelaPosicaoDoClienteSemMapeamento() throws Exception {
        comandos("row listaAtendimentos 22", "pick tipoFechamento 1");
        assertEquals("Adicionar caixa", texto(R.id.alterarCaixa));

        // Unlike the installation test, the customer-position option is chosen here. The values
        // must survive leaving and reopening row 22.
        comandos("tap alterarCaixa", "tap cliente", "pick caixaNova 1", "pick saidaNova 1", "tap alterar",
                "type qualidadeSinal -21.4", "type lacre LQ80417", "back", "row listaAtendimentos 22");

        assertEquals("CTO-LAV-101", texto(R.id.descricaoCaixa));
        assertEquals("Porta 5", texto(R.id.descricaoSaida));
        assertTrue(visivel(R.id.confirmarSaida));
        assertEquals("-21.4", texto(R.id.qualidadeSinal));
        assertEquals("LQ80417", texto(R.id.lacre));
    }

    @Test
    public void fechamentoComEquipamentoMaterialEEquipamentoDoCliente() throws Exception {
        provisionado();
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        // Going back from the equipment step returns to the connection check, and advancing from
        // there returns to equipment.
        comandos("tap avancarImagem", "tap voltarEquipamento");
        assertTrue(visivel(R.id.verificaConexao));
        comandos("tap avancarTesteConexao");
        assertTrue(visivel(R.id.movimentaEquipamentos));
        comandos("tap abrirLeitorCodBarrasMov", "scan E4:C2:D1:10:20:31");
        assertTrue(visivel(R.id.movimentaEquipamentos));
        // One material of 30 is added, and one customer equipment is added with the button alone.
        comandos("tap avancarEquipamento", "check simMovMaterial", "tap avancarTemMovimentacaoMaterial", "tap movimentaMaterial",
                "row select_dialog_listview 0", "type quantidadeMaterial 30", "tap \"Adicionar\"", "tap avancarMaterial",
                "check simMovEquiCliente", "tap avancarTemMovimentacaoEquiCliente", "tap addEquipamentoCliente",
                "tap avancarEquipamentoCliente", "type obsFechamentoInsCon Migração de rádio para fibra.",
                "tap avancarObservacaoFechamento", "tap avancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura",
                "tap salvarAssinatura", "tap finalizarAtendimento", "tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(8102, fechamento.getAsJsonArray("equipamentos").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertEquals(30.0, fechamento.getAsJsonArray("materiais").get(0).getAsJsonObject().get("quantidadeMaterial").getAsDouble(), 0);
        // Exactly one customer equipment must be sent.
        assertEquals(1, fechamento.getAsJsonArray("equipamentosCliente").size());
        assertEquals(1, backend.recebidos("assinaturas").size());
    }
}
