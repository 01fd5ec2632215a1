/*
 * Drives the telephone installation closing of atendimento 1004. provisionado sets a GPS fix,
 * picks an ONU model, declines provisioning once and then provisions. One test checks the
 * provisioning and activation payloads; the other finishes a closing with two equipment, two
 * materials and a signature.
 */
package br.net.rallazo.Activity.Fechamento.Instalacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The telephone installation closing (atendimento 1004), from the list of atendimentos. */
public class FechInstTelefoneActivityTest extends TelaTeste {

    private void provisionado() throws Exception {
        // The GPS fix is set before the row opens. The activation test expects it back as latitude
        // and longitude.
        comandos("gps -21.2421 -44.9971", "row listaAtendimentos 3", "pick tipoFechamento 1", "pick modeloOnuSpinner 1",
                "tap provisionarEquipamento", "tap \"Não\"");
        // Answering "Não" must send no provisioning.
        assertEquals(0, backend.recebidos("provisionamentos").size());
        comandos("tap provisionarEquipamento", "tap \"Sim\"", "tap \"Provisionar\"");
    }

    @Test
    public void provisionaComOModeloEAtivaNaPosicaoDoGps() throws Exception {
        provisionado();

        JsonObject provisionamento = recebido("provisionamentos");
        // Model row 1 is sent as EG8145V5, with the telephony flag true.
        assertEquals("EG8145V5", provisionamento.get("modeloOnu").getAsString());
        assertTrue(provisionamento.get("telefonia").getAsBoolean());
        JsonObject ativacao = recebido("ativacoes").getAsJsonObject("dadosAtivacao");
        // The coordinates arrive as the strings of the GPS fix, -21.2421 and -44.9971.
        assertEquals("-21.2421", ativacao.get("latitude").getAsString());
        assertEquals("-44.9971", ativacao.get("longitude").getAsString());
        assertTrue(visivel(R.id.imagensFechamentoCard));
    }

    @Test
    public void fechamentoComEquipamentosEMateriais() throws Exception {
        provisionado();
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "tap abrirLeitorMovEquip", "scan 00:1A:2B:3C:4D:5E", "tap abrirLeitorMovEquip",
                "scan E4:C2:D1:10:20:31", "tap avancarEquipamento", "check simMovMaterial", "tap avancarTemMovimentacaoMaterial",
                "tap avancarMaterial");
        // Advancing from materials with none added shows this snackbar.
        assertEquals("Você deve adicionar ao menos um material.", texto(R.id.snackbar_text));
        comandos("tap selecionarMaterial", "row select_dialog_listview 0", "type quantidadeMaterial 25", "tap \"Adicionar\"",
                "tap selecionarMaterial", "row select_dialog_listview 1", "type quantidadeMaterial 2", "tap \"Adicionar\"",
                "tap avancarMaterial", "type obsFechamentoInsCon Telefonia ativada com ATA.", "tap avancarObservacaoFechamento",
                "tap avancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura",
                "tap finalizarAtendimento", "tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        JsonArray materiais = fechamento.getAsJsonArray("materiais");
        // Materials arrive in the order they were added: 25 of row 0, then 2 of row 1.
        assertEquals(25.0, materiais.get(0).getAsJsonObject().get("quantidadeMaterial").getAsDouble(), 0);
        assertEquals(2.0, materiais.get(1).getAsJsonObject().get("quantidadeMaterial").getAsDouble(), 0);
        assertEquals(2, fechamento.getAsJsonArray("equipamentos").size());
        assertEquals("PEDRO_WIFI", fechamento.get("wifiUsuario").getAsString());
        assertTrue(visivel(R.id.instalacaoConluidaCard));
    }
}
