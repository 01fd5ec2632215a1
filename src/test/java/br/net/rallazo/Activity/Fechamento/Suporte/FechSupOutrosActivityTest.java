/*
 * Covers the support closing for other services, atendimento 1014 (row 13). A solved closing goes
 * through photos added with this screen's add_image_doc control, one scanned equipment, no
 * material, the contract's customer equipment, a required observation and a signature. Position 3
 * goes straight from the observation to the preview and is sent as codFechamento 2.
 */
package br.net.rallazo.Activity.Fechamento.Suporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The support closing of other services (atendimento 1014), from the list of atendimentos. */
public class FechSupOutrosActivityTest extends TelaTeste {

    @Test
    public void atendimentoRealizadoComEquipamentoDoClienteDoContrato() throws Exception {
        comandos("row listaAtendimentos 13", "pick tipoFechamento 1", "tap avancarDadosMapeamento",
                "tap add_image_doc", "check \"EQUIPAMENTO (*OBRIGATÓRIO)\"", "tap tirarFoto", "photo",
                "tap add_image_doc", "check \"LOCAL (*OBRIGATÓRIO)\"", "tap tirarFoto", "photo",
                "tap avancarImagem", "tap abrirLeitorMovEquip", "scan 00:1A:2B:3C:4D:5E");
        // This screen's movement card id is card_movimentacao_equipamentos, and it is expected to
        // show once the equipment has been scanned.
        assertTrue(visivel(R.id.card_movimentacao_equipamentos));
        comandos("tap avancarEquipamento", "check nao_mov_material", "tap avancar_tem_movimentacao_material",
                "check sim_mov_equi_cliente", "tap avancar_tem_movimentacao_equi_cliente", "tap adicionaEquipamentoCliente",
                "tap avancarEquipamentoCliente", "tap avancar_obervacao_fechamento");
        // Advancing with an empty observation is refused with a warning, and the same button is
        // tapped again once text has been typed.
        assertEquals("Informe a observação do fechamento.", aviso());
        comandos("type obsFechamentoInsCon Roteador antigo recolhido.", "tap avancar_obervacao_fechamento",
                "tap avancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura",
                "tap finalizarAtendimento", "tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(19140, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertTrue(visivel(R.id.visualizarOSAssinadaCard));
    }

    @Test
    public void reagendamentoChegaAoFechamento() throws Exception {
        // The rescheduling type has no photos or signature, so confirming the preview sends the
        // fechamento right away.
        comandos("row listaAtendimentos 13", "pick tipoFechamento 3", "type obsFechamentoInsCon Cliente pediu outro dia.",
                "tap avancar_obervacao_fechamento", "tap avancarPreviewFechamento", "tap \"Confirmar\"");

        assertEquals(2, recebido("fechamentos").get("codFechamento").getAsLong());
    }
}
