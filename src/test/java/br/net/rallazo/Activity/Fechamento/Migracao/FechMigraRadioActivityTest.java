/*
 * Drives the radio migration closing screen through scripted taps, picks, scans and typing, then
 * checks what reached the backend and which card is showing. The first test covers the repeater,
 * gateway and interface choice and the weak-signal confirmation; the second covers photos,
 * equipment movement, customer equipment, observation and signature. Row 5 of the list opens
 * atendimento 1006, because row indexes run from 1001 at row 0. Each command string names this
 * screen's own view ids, which mix snake_case and camelCase.
 */
package br.net.rallazo.Activity.Fechamento.Migracao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The radio migration closing (atendimento 1006), from the list of atendimentos. */
public class FechMigraRadioActivityTest extends TelaTeste {

    @Test
    public void sinalDaInterfaceConfirmadoPelaFaixaAtivaOPlano() throws Exception {
        // Choosing closing type position 1 is expected to preselect the first repeater before the
        // user has touched the repeater spinner.
        comandos("row listaAtendimentos 5", "pick tipo_fechamento 1");
        assertEquals("Repetidora Morro do Cruzeiro", ((android.widget.Spinner) view(R.id.repetidora)).getSelectedItem().toString());

        // Gateway position 0 has no interfaces, so asking for the interface list only warns and
        // the advance button must stay disabled.
        comandos("pick repetidora 1", "pick gateway 0", "tap seleciona_interface");
        assertEquals("Esse gateway não possui Interface para selecionar...", aviso());
        assertFalse(view(R.id.btnAvancarDadosMapeamento).isEnabled());

        // Interface row 1 yields a signal of -77, which the screen reports as very bad and asks to
        // confirm before going on.
        comandos("pick gateway 1", "tap seleciona_interface", "row select_dialog_listview 1", "tap btnAvancarDadosMapeamento");
        assertTrue(mensagem().startsWith("A qualidade do sinal de rádio coletado está em -77 (muito ruim)"));
        // Cancelling the warning keeps the user on the mapping step, so a second interface (row 0)
        // can be picked and then confirmed.
        comandos("tap \"Cancelar\"", "tap seleciona_interface", "row select_dialog_listview 0", "tap btnAvancarDadosMapeamento",
                "tap \"Confirmar\"");

        // IDInterface and sinalColetado come through as strings inside the nested dadosAtivacao
        // object, which is why they are read with getAsString.
        JsonObject ativacao = recebido("ativacoes").getAsJsonObject("dadosAtivacao");
        assertEquals("221", ativacao.get("IDInterface").getAsString());
        assertEquals("-68", ativacao.get("sinalColetado").getAsString());
        assertTrue(visivel(R.id.imagens_fechamento_card));
    }

    @Test
    public void fechamentoComEquipamentoRemovidoEEquipamentoDoCliente() throws Exception {
        // Advancing with the default repeater, gateway and interface, then confirming, leads
        // straight to the photo step.
        comandos("row listaAtendimentos 5", "pick tipo_fechamento 1", "tap btnAvancarDadosMapeamento", "tap \"Confirmar\"");
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        // Two MACs are scanned so that the list holds 2 items before one is taken out with
        // remover.
        comandos("tap btnAvancarImagem", "tap abrirLeitorMovEquip", "scan DC:9F:DB:55:66:77", "tap abrirLeitorMovEquip",
                "scan 60:E3:27:AA:BB:01");
        assertEquals(2, ((RecyclerView) view(R.id.equipamentos_lista)).getAdapter().getItemCount());
        assertTrue(visivel(R.id.tem_movimentacao_equipamento_card));
        comandos("tap remover");

        // The fechamento is only sent after the signature has been saved, finalizarAtendimento has
        // been tapped and the preview step has been advanced a second time.
        comandos("tap btnAvancarEquipamento", "check nao_mov_equip_material", "tap btnAvancarTemMovimentacaoMaterial",
                "check sim_mov_equip_cli", "tap btnAvancarTemMovimentacaoEquiCliente", "pick equipamento_cliente 1",
                "tap adicionaEquipamentoCliente", "tap btnAvancarEquipamentoCliente",
                "type obsFechamentoInsCon Rádio migrado de 2,4 para 5 GHz.", "tap btnAvancarObservacaoFechamento",
                "tap btnAvancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura",
                "tap btnFinalizarAtendimento", "tap btnAvancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        // After the removal, the one equipment left is product 8103, and customer-equipment
        // spinner position 1 gives product 19061.
        assertEquals(8103, fechamento.getAsJsonArray("equipamentos").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertEquals(19061, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertEquals("Rádio migrado de 2,4 para 5 GHz.", fechamento.get("observacao").getAsString());
    }
}
