/*
 * Runs one loop over eight atendimentos, rows 24 to 31 (1025 to 1032), each through a solved
 * closing that only adds the customer's equipment. The table supplies, for each screen, the ids
 * that differ between screens, and every other command is shared. After the loop, the test expects
 * eight fechamentos, each carrying exactly one customer equipment.
 */
package br.net.rallazo.Activity.Fechamento.Suporte;

import static org.junit.Assert.assertEquals;

import br.net.rallazo.TelaTeste;

import com.google.gson.JsonArray;

import org.junit.Test;

/** Atendimentos 1025 to 1032: the seven support screens and the fibre address transfer when only the customer's equipment moves (rules NAO/NAO/SIM). */
public class EquipamentoClienteSoPelaRegraTest extends TelaTeste {

    @Test
    public void equipamentoDoClienteSegueNoFechamentoDeCadaTela() throws Exception {
        // Columns: list row, the closing-type spinner id, the add-customer-equipment button id and
        // the observation advance button id, because these ids differ from screen to screen.
        String[][] telas = {
                {"24", "tipoFechamento", "addEquipamentoCliente", "avancarObservacaoFechamento"},
                {"25", "tipoFechamento", "adicionaEquipamentoCliente", "avancarObservacaoFechamento"},
                {"26", "tipoFechamento", "adicionaEquipamentoCliente", "avancarObservacaoFechamento"},
                {"27", "tipo_fechamento", "adicionaEquipamentoCliente", "avancarObservacaoFechamento"},
                {"28", "tipoFechamento", "adicionaEquipamentoCliente", "avancarObservacaoFechamento"},
                {"29", "tipoFechamento", "adicionaEquipamentoCliente", "avancar_obervacao_fechamento"},
                {"30", "tipoFechamento", "adicionaEquipamentoCliente", "avancarObservacaoFechamento"},
                {"31", "tipoFechamento", "addEquipamentoCliente", "avancarObservacaoFechamento"}};
        for (String[] tela : telas) {
            // Each iteration picks position 1, adds the customer equipment, types the observation,
            // confirms the preview with no signature step, and uses back to return to the list for
            // the next row.
            comandos("row listaAtendimentos " + tela[0], "pick " + tela[1] + " 1", "tap avancarDadosMapeamento", "tap " + tela[2],
                    "tap avancarEquipamentoCliente", "type obsFechamentoInsCon Equipamento antigo recolhido.", "tap " + tela[3],
                    "tap avancarPreviewFechamento", "tap \"Confirmar\"", "back");
        }

        JsonArray fechamentos = backend.recebidos("fechamentos");
        // One fechamento per row is expected, so the 8 table entries give 8 records, checked one
        // by one for a single customer equipment.
        assertEquals(8, fechamentos.size());
        for (int i = 0; i < fechamentos.size(); i++) {
            assertEquals(1, fechamentos.get(i).getAsJsonObject().getAsJsonArray("equipamentosCliente").size());
        }
    }
}
