package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The fibre address-transfer closing (atendimentos 1016 and 1033, without a mapped box), from the list of atendimentos. */
public class FechTransfEndFibraActivityTest extends TelaTeste {

    @Test
    public void dadosConfirmadosOnuProvisionadaETrocaAutorizadaAteOFechamento() throws Exception {
        comandos("row listaAtendimentos 15", "pick tipoFechamento 1", "tap avancarDadosMapeamento");
        // Advancing before box and output are confirmed gives the fill-all-fields warning, so the
        // confirmations in the next commands are what let this step pass.
        assertEquals("Você deve preencher todos os campos.", aviso());

        comandos("tap confirmarCaixa", "tap \"Confirmar\"", "tap confirmarSaida", "tap \"Confirmar\"", "type lacre LC90009",
                "tap abrirLeitorCodBarras", "scan E4:C2:D1:10:20:30", "tap provisionarEquipamento", "tap \"Sim\"", "tap \"Provisionar\"",
                "tap trocouEquipamento", "tap \"OK\"", "tap avancarDadosMapeamento");
        // recebido also asserts that exactly one item of that kind arrived, so a repeated
        // provisioning or swap request fails here.
        assertEquals("E4:C2:D1:10:20:30", recebido("provisionamentos").get("mac").getAsString());
        // The swap is authorised for row 15's atendimento, 1016, so its code is the one recorded.
        assertEquals(1016, recebido("trocasEquipamento").get("codAtendimento").getAsLong());
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "tap abrirLeitorCodBarrasMov", "scan E4:C2:D1:10:20:31", "tap abrirLeitorCodBarrasMov",
                "scan 60:E3:27:AA:BB:01", "tap avancarEquipamento", "check naoMovMaterial", "tap avancarTemMovimentacaoMaterial",
                "check naoMovEquiCliente", "tap avancarTemMovimentacaoEquiCliente", "type obsFechamentoInsCon ONU trocada.",
                "tap avancarObservacaoFechamento", "tap avancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura",
                "tap salvarAssinatura", "tap finalizarAtendimento", "tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals("LC90009", fechamento.get("lacre").getAsString());
        assertFalse(fechamento.get("movimentaMaterial").getAsBoolean());
        // 1015 is the output named 'Porta 5 (1015)' in the next test's maintenance message, the
        // output this atendimento had before any change; the test never types it.
        assertEquals("1015", fechamento.get("codSaida").getAsString());
        // abrirLeitorCodBarrasMov was scanned twice, so two installed equipments are expected.
        assertEquals(2, fechamento.getAsJsonArray("equipamentos").size());
        assertTrue(visivel(R.id.visualizarOSAssinada));
    }

    @Test
    public void caixaAlteradaComManutencaoReportadaEOnuDoEstoque() throws Exception {
        // The GPS position is set before the closing type is picked, and the box-changing tests
        // both do this before tapping alterarCaixa.
        comandos("row listaAtendimentos 15", "gps -21.2446 -44.9989", "pick tipoFechamento 1", "tap alterarCaixa", "tap tecnico",
                "pick caixaNova 1", "pick saidaNova 1", "pick motivo 1", "tap reportar");
        // The first reportar, with no description typed, is refused; only the second one, after
        // typing, reaches the backend.
        assertEquals("Descreva a manutenção necessária.", aviso());

        comandos("type manutencao Conector da porta 5 quebrado.", "tap reportar", "tap alterar", "tap selecionarOnu", "row listOnu 1", "tap confirmar");
        assertEquals("E4:C2:D1:10:20:31", texto(R.id.macOnuText));
        // The report names the old box and output (CTO-LAV-101, Porta 5), while the next checks
        // show the new choice (CTO-LAV-102, Porta 8), so the maintenance is reported against the
        // box being left.
        assertTrue(recebido("manutencoes").get("mensagem").getAsString().contains("CTO-LAV-101 (101), saída Porta 5 (1015) - Conector da porta 5 quebrado."));
        assertEquals("CTO-LAV-102", texto(R.id.descricaoCaixa));
        assertEquals("Porta 8", texto(R.id.descricaoSaida));
    }

    @Test
    public void caixaAdicionadaPelaPosicaoSemMapeamento() throws Exception {
        comandos("row listaAtendimentos 32", "gps -21.2446 -44.9989", "pick tipoFechamento 1");
        // Row 32 is atendimento 1033, which has no mapped box, so the box button reads 'Adicionar
        // caixa'.
        assertEquals("Adicionar caixa", texto(R.id.alterarCaixa));

        comandos("tap alterarCaixa", "tap tecnico", "pick caixaNova 1", "pick saidaNova 1", "tap alterar");
        assertEquals("CTO-LAV-102", texto(R.id.descricaoCaixa));
        assertEquals("Porta 8", texto(R.id.descricaoSaida));
        // The added box still has to be confirmed, so confirmarCaixa must be showing.
        assertTrue(visivel(R.id.confirmarCaixa));
    }

    @Test
    public void lacreDigitadoVoltaAoReabrir() throws Exception {
        // Going back to the list and reopening the same row must bring back the seal typed before
        // leaving.
        comandos("row listaAtendimentos 15", "pick tipoFechamento 1", "type lacre LC12345", "back", "row listaAtendimentos 15");
        assertEquals("LC12345", texto(R.id.lacre));
    }
}
