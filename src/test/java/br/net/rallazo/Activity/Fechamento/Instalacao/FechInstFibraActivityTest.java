/*
 * Drives the fibre installation closing of atendimento 1002 with TelaTeste command strings, then
 * asserts what the backend received and what the screen shows. dadosDaOnu fills in the ONU step,
 * and ativado builds on it by importing the PPPoE MAC and provisioning. Several tests start from
 * those states. The other tests cover the validation messages, changing or adding a box with a
 * maintenance report, the speed and connectivity tests with the WiFi rule, a full closing with
 * photos, equipment, materials and signature, a closing without a solution, and where a barcode
 * scan lands after an equipment scan.
 */
package br.net.rallazo.Activity.Fechamento.Instalacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The fibre installation closing (atendimento 1002), from the list of atendimentos. */
public class FechInstFibraActivityTest extends TelaTeste {

    /** 1002 open on "Instalação concluída", box and output confirmed, the ONU's data typed. */
    private void dadosDaOnu() throws Exception {
        // Each "Confirmar" tap answers the confirmation dialog of the box and then of the output.
        // The MAC is typed lowercase without separators; provisionaAOnuEAtivaOPlano shows it sent
        // as E4:C2:D1:10:20:30.
        comandos("row listaAtendimentos 1", "pick tipoFechamento 1", "tap confirmarCaixa", "tap \"Confirmar\"",
                "tap confirmarSaida", "tap \"Confirmar\"", "type qualidadeSinal -19.5", "type lacre LC12345",
                "type macOnuText e4c2d1102030");
    }

    /**
     * "Ok" dismisses the PPPoE import result. "Sim" and "Provisionar" confirm the two provisioning
     * prompts. Tests starting from here expect a provisioning and an activation to have reached
     * the backend.
     */
    private void ativado() throws Exception {
        dadosDaOnu();
        comandos("tap importarMacPpoe", "tap \"Ok\"", "tap provisionarEquipamento", "tap \"Sim\"", "tap \"Provisionar\"");
    }

    @Test
    public void provisionaAOnuEAtivaOPlano() throws Exception {
        ativado();

        JsonObject provisionamento = recebido("provisionamentos");
        assertEquals("E4:C2:D1:10:20:30", provisionamento.get("mac").getAsString());
        assertEquals("HG8245H", provisionamento.get("modeloOnu").getAsString());
        JsonObject ativacao = recebido("ativacoes").getAsJsonObject("dadosAtivacao");
        assertEquals("-19.5", ativacao.get("sinalColetado").getAsString());
        assertEquals("LC12345", ativacao.get("lacre").getAsString());
        // 1013 is the output the atendimento already had. The box-change test's maintenance
        // message names it as "Porta 3 (1013)".
        assertEquals("1013", ativacao.get("idSaidaCaixaEscolhida").getAsString());
        assertTrue(visivel(R.id.verificaConexao));

        // Leaving and reopening the same row must land on the connection check again, so the
        // activated state outlives the screen.
        comandos("back", "row listaAtendimentos 1");
        assertTrue(visivel(R.id.verificaConexao));
    }

    @Test
    public void ativacaoPedeOMacPppoeETodasAsInformacoes() throws Exception {
        // Advancing to plan activation before the PPPoE MAC is imported is blocked.
        comandos("row listaAtendimentos 1", "pick tipoFechamento 1", "pick fornecedor 1", "tap avancarAtivarPlano");
        assertEquals("É necessário importar o mac PPPoE", mensagem());

        // The first import sends codAtendimento 1002 and succeeds. A second import is answered
        // with "já importado" instead of being repeated.
        comandos("tap \"Ok\"", "tap importarMacPpoe");
        assertEquals("Mac PPPoE importado com sucesso", mensagem());
        assertEquals(1002, recebido("importacoesPppoe").get("codAtendimento").getAsLong());
        comandos("tap \"Ok\"", "tap importarMacPpoe");
        assertEquals("Mac PPPoE já importado", mensagem());

        // With the ONU fields empty, activation is refused on screen and no activation request is
        // sent.
        comandos("tap \"Ok\"", "tap avancarAtivarPlano");
        assertEquals("Você deve fornecer todas as informações.", aviso());
        assertEquals(0, backend.recebidos("ativacoes").size());
    }

    @Test
    public void caixaAlteradaPelaPosicaoComManutencaoReportada() throws Exception {
        // The GPS fix is set before the technician-position option is chosen, and CTO-LAV-101 must
        // be the first entry of the new-box spinner.
        comandos("row listaAtendimentos 1", "gps -21.2446 -44.9989", "pick tipoFechamento 1", "tap alterarCaixa", "tap tecnico");
        assertEquals("CTO-LAV-101", ((android.widget.Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.caixaNova)).getItemAtPosition(0).toString());

        // Reporting maintenance with an empty description is refused; the second "reportar"
        // carries the typed text.
        comandos("pick caixaNova 1", "pick saidaNova 1", "pick motivo 1", "tap reportar");
        assertEquals("Descreva a manutenção necessária.", aviso());
        comandos("type manutencao Conector da porta 3 quebrado.", "tap reportar", "tap alterar");

        // The report names the box and output held before the change (CTO-LAV-101, Porta 3, 1013).
        // The screen then shows the newly picked CTO-LAV-102 / Porta 8 and asks for the box to be
        // confirmed again.
        assertTrue(recebido("manutencoes").get("mensagem").getAsString().contains("CTO-LAV-101 (101), saída Porta 3 (1013) - Conector da porta 3 quebrado."));
        assertEquals("CTO-LAV-102", texto(R.id.descricaoCaixa));
        assertEquals("Porta 8", texto(R.id.descricaoSaida));
        assertTrue(visivel(R.id.confirmarCaixa));
    }

    @Test
    public void caixaAdicionadaPelaPosicaoDoClienteSemMapeamento() throws Exception {
        // Row 20 has no box yet, so the change button reads "Adicionar caixa".
        comandos("row listaAtendimentos 20", "pick tipoFechamento 1");
        assertEquals("Adicionar caixa", texto(R.id.alterarCaixa));

        // Going back and reopening row 20 checks that the added box, its output and the typed
        // signal and seal all persist.
        comandos("tap alterarCaixa", "pick caixaNova 1", "pick saidaNova 1", "tap alterar",
                "type qualidadeSinal -19.5", "type lacre LC12345", "back", "row listaAtendimentos 20");

        assertEquals("CTO-LAV-101", texto(R.id.descricaoCaixa));
        assertEquals("Porta 5", texto(R.id.descricaoSaida));
        assertTrue(visivel(R.id.confirmarSaida));
        assertEquals("-19.5", texto(R.id.qualidadeSinal));
        assertEquals("LC12345", texto(R.id.lacre));
    }

    @Test
    public void testeDeConexaoMedeAVelocidadeEExigeWifi() throws Exception {
        ativado();
        comandos("tap testeVelocidade", "tap iniciarTesteVelocidade", "wait");
        // Download and upload each report a rate in Mbps and a transfer of 2000000 bytes. The
        // elapsed time is left unmatched.
        assertTrue(texto(R.id.downloadTeste).matches("[\\d.,]+ Mbps \\(2000000 bytes em .*"));
        assertTrue(texto(R.id.uploadTeste).matches("[\\d.,]+ Mbps \\(2000000 bytes em .*"));
        comandos("back", "tap testeConectividade", "tap verificarConectividade", "wait");
        // The connectivity check must read HTTP 200 with a 1-byte body.
        assertEquals("OK — HTTP 200, 1 byte(s)", texto(R.id.respostaHttpTeste));

        comandos("back", "tap avancarTesteConexao");
        // Advancing is refused while WiFi is off; after "wifi on" the same tap opens the image
        // step.
        assertEquals("Você deve estar conectado no WiFi para poder continuar.", mensagem());
        comandos("tap \"OK\"", "wifi on", "tap avancarTesteConexao");
        assertTrue(visivel(R.id.imagensFechamento));
    }

    @Test
    public void fechamentoComEquipamentosMateriaisEAssinatura() throws Exception {
        ativado();
        comandos("wifi on", "tap avancarTesteConexao");
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        // The ONU comes from the equipment spinner filtered by "onu". Scanning E4:C2:D1:10:20:30
        // afterwards is refused with the one-per-type message.
        comandos("tap avancarImagem", "type equipamentosSpinner onu", "pick equipamentosSpinner 1",
                "tap abrirLeitorCodBarrasMov", "scan E4:C2:D1:10:20:30");
        assertEquals("Não é permitido movimentar mais de um equipamento do mesmo tipo.", mensagem());
        comandos("tap \"OK\"", "tap abrirLeitorCodBarrasMov", "scan 60:E3:27:AA:BB:01");
        // After the router scan the equipment list holds two items.
        assertEquals(2, ((RecyclerView) view(R.id.equipamentosLista)).getAdapter().getItemCount());

        comandos("tap avancarEquipamento", "check simMovMaterial", "tap avancarTemMovimentacaoMaterial",
                "tap movimentaMaterial", "row select_dialog_listview 1", "type quantidadeMaterial 41", "tap \"Adicionar\"");
        // Quantity 41 is refused by the rule "greater than zero and at most the stock"; 4 is
        // accepted next.
        assertEquals("Selecione um material e informe uma quantidade maior que zero e até o seu estoque.", mensagem());
        // The preview is passed once before signing and once more after finalizing, and the second
        // pass sends the closing.
        comandos("tap \"OK\"", "tap movimentaMaterial", "row select_dialog_listview 1", "type quantidadeMaterial 4", "tap \"Adicionar\"",
                "tap avancarMaterial", "type obsFechamentoInsCon Instalação com ONU e roteador.", "tap avancarObservacaoFechamento",
                "tap avancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura",
                "tap finalizarAtendimento", "tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(6, fechamento.get("codFechamento").getAsLong());
        assertEquals(8102, fechamento.getAsJsonArray("equipamentos").get(0).getAsJsonObject().get("codProduto").getAsLong());
        // The typed quantity 4 arrives as the number 4.0.
        assertEquals(4.0, fechamento.getAsJsonArray("materiais").get(0).getAsJsonObject().get("quantidadeMaterial").getAsDouble(), 0);
        assertEquals(1, backend.recebidos("assinaturas").size());
        // Two images are expected, one for each required photo taken above.
        assertEquals(2, backend.recebidos("imagens").size());

        comandos("tap visualizarOS");
        assertTrue(mensagem().contains("Equipamentos instalados: ONU Huawei HG8245 (E4:C2:D1:10:20:31); Roteador Wi-Fi AC1200 (60:E3:27:AA:BB:01)"));
        comandos("tap \"Fechar\"", "tap fecharAtendimento");
        // After closing, row 1 of the list must end with "(fechado)".
        assertTrue(((android.widget.ListView) view(R.id.listaAtendimentos)).getItemAtPosition(1).toString().endsWith("(fechado)"));
    }

    @Test
    public void semSolucaoPedeSerialFotoObservacaoEServicos() throws Exception {
        // Closing type 2 goes straight to serial/MAC entry, and advancing with it empty is
        // refused.
        comandos("row listaAtendimentos 1", "pick tipoFechamento 2", "tap avancarSerialMacFechamento");
        assertEquals("Informe o serial ou o MAC do equipamento.", aviso());
        comandos("type serialMacFechamentoInsCon HWTC1020", "tap avancarSerialMacFechamento");
        foto("FACHADA (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "type obsFechamentoInsCon Cliente ausente.", "tap avancarObservacaoFechamento",
                "tap adicionarServico", "row select_dialog_listview 0", "row select_dialog_listview 1", "tap \"Confirmar\"",
                "tap avancarServico", "tap avancarPreviewFechamento", "tap \"Confirmar\"");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(5, fechamento.get("codFechamento").getAsLong());
        assertEquals("HWTC1020", fechamento.get("serialMac").getAsString());
        // Picking dialog rows 0 and 1 sends the service ids 33 and 34 in that order.
        assertEquals("[33,34]", fechamento.get("servicosIds").toString());
        assertEquals("FACHADA", recebido("imagens").get("tipo").getAsString());
        // This path sends no activation at all.
        assertEquals(0, backend.recebidos("ativacoes").size());
        assertTrue(visivel(R.id.instalacaoConluida));
    }

    @Test
    public void leituraDoMacDaOnuDepoisDeUmaLeituraDeEquipamento() throws Exception {
        dadosDaOnu();
        // The reader events are called on the screen object directly, and "wait" lets each reader
        // open before its scan. The check is that after an equipment scan, a scan from the ONU
        // reader fills macOnuText rather than the equipment list.
        FechInstFibraActivity tela = (FechInstFibraActivity) telefone.tela();
        tela.abrirLeitorMovEquipEvent();
        comandos("wait", "scan 60:E3:27:AA:BB:01");
        tela.abrirLeitorEvent();
        comandos("wait", "scan E4:C2:D1:10:20:31");

        assertEquals("E4:C2:D1:10:20:31", texto(R.id.macOnuText));
    }
}
