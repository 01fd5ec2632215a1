/*
 * Drives the radio address-transfer closing. The test picks a gateway and one of its interfaces,
 * then leaves and reopens the atendimento to check that the choice was kept. It then runs a
 * closing with two equipments in which the customer-equipment step is opened and backed out of,
 * and finally checks the closing that was sent.
 */
package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The radio address-transfer closing (atendimento 1017), from the list of atendimentos. */
public class FechTransfEndRadioActivityTest extends TelaTeste {

    @Test
    public void interfaceDoGatewayEscolhidaEFechamentoComDoisEquipamentos() throws Exception {
        comandos("row listaAtendimentos 16", "pick tipoFechamento 1", "pick gateway 0", "tap selecionarInterface");
        // Gateway 0 has no interface to pick, so tapping selecionarInterface only warns and no
        // dialog opens.
        assertEquals("Esse gateway não possui Interface para selecionar...", aviso());

        // The second interface of gateway 1 is chosen; then back and reopening row 16 checks that
        // the gateway choice was kept.
        comandos("pick gateway 1", "tap selecionarInterface", "row select_dialog_listview 1", "back", "row listaAtendimentos 16");
        assertEquals("GW Centro Oeste", ((Spinner) view(R.id.gateway)).getSelectedItem().toString());
        comandos("tap avancarDadosMapeamento");
        // The preview shows the interface picked in the dialog, whose id, 222, is asserted on the
        // sent closing below.
        assertEquals("wlan2 - Setor Sul", texto(R.id.interfacePreview));
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "tap abrirLeitorMovEquip", "scan DC:9F:DB:55:66:77", "tap abrirLeitorMovEquip",
                "scan 60:E3:27:AA:BB:01", "tap avancarEquipamento", "check naoMovMaterial", "tap avancarTemMovimentacaoMaterial",
                "check simMovEquiCliente", "tap avancarTemMovimentacaoEquiCliente", "tap voltarEquipamentoCliente");
        // voltarEquipamentoCliente returns to the yes/no card, where the answer is changed to no,
        // so this closing sends no customer equipment.
        assertTrue(visivel(R.id.temMovimentacaoEquipamentoClienteCard));
        comandos("check naoMovEquiCliente", "tap avancarTemMovimentacaoEquiCliente", "type obsFechamentoInsCon Rádio realinhado.",
                "tap avancarObservacaoFechamento", "tap avancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura",
                "tap salvarAssinatura", "tap finalizarAtendimento", "tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(222, fechamento.get("idInterface").getAsLong());
        assertEquals(2, fechamento.getAsJsonArray("equipamentos").size());
        assertFalse(fechamento.get("movimentaMaterial").getAsBoolean());
        assertTrue(visivel(R.id.visualizarOSAssinadaCard));
    }
}
