/*
 * Exercises the telephone migration closing: provisioning the phone behind a Yes/No prompt, a
 * solved closing that returns only the customer's equipment, and a closing without a solution that
 * charges services. Rows 6 and 21 open atendimentos 1007 and 1022, since row n is atendimento 1001
 * + n. Photos here go through the screen's own add_image_documento/tirarFoto controls.
 */
package br.net.rallazo.Activity.Fechamento.Migracao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The telephone migration closing (atendimentos 1007 and 1022), from the list of atendimentos. */
public class FechMigraTelefoneActivityTest extends TelaTeste {

    @Test
    public void provisionaOTelefone() throws Exception {
        // Answering "Não" to the provisioning prompt must leave the provisionamentos record empty,
        // and the next line repeats the flow with "Sim".
        comandos("row listaAtendimentos 6", "pick tipo_equipamento 1", "tap provisionar_equipamento", "tap \"Não\"");
        assertEquals(0, backend.recebidos("provisionamentos").size());
        comandos("tap provisionar_equipamento", "tap \"Sim\"", "tap \"Provisionar\"");

        // The provisioning request for this closing is expected to carry telefonia set to true,
        // and the flow then moves on to the photo step.
        assertTrue(recebido("provisionamentos").get("telefonia").getAsBoolean());
        assertTrue(visivel(R.id.imagens_fechamento_card));
    }

    @Test
    public void semProvisionamentoSoOEquipamentoDoClienteVolta() throws Exception {
        comandos("row listaAtendimentos 21", "pick tipo_equipamento 1", "tap avancar_dados_mapeamento");
        // Advancing with only the EQUIPAMENTO photo must be refused until the LOCAL photo, also
        // required, has been added.
        comandos("tap add_image_documento", "check \"EQUIPAMENTO (*OBRIGATÓRIO)\"", "tap tirarFoto", "photo");
        comandos("tap avancar_imagem");
        assertEquals("Você deve anexar todos os tipos de imagem obrigatórios.", aviso());
        comandos("tap add_image_documento", "check \"LOCAL (*OBRIGATÓRIO)\"", "tap tirarFoto", "photo");
        comandos("tap avancar_imagem", "tap adiciona_equipamento_cliente", "tap avancar_equi_cliente",
                "type obs_fechamento_inst_con ATA devolvido.", "tap avancar_observacao_fechamento", "tap avancar_preview_fechamento",
                "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura", "tap finalizar_atendimento",
                "tap avancar_preview_fechamento");

        JsonObject fechamento = recebido("fechamentos");
        // Skipping the provisioning button means nothing is provisioned, yet the closing still
        // carries customer equipment 19220.
        assertEquals(0, backend.recebidos("provisionamentos").size());
        assertEquals(19220, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
    }

    @Test
    public void semSolucaoVaiDasFotosAoPreviewComOsServicos() throws Exception {
        // Closing type position 2 takes a different route, observation, then charged services,
        // then a FACHADA photo, and there is no equipment or signature step.
        comandos("row listaAtendimentos 6", "pick tipo_equipamento 2", "type obs_fechamento_inst_con Cliente ausente.",
                "tap avancar_observacao_fechamento", "tap adicionar_servico", "row select_dialog_listview 0", "tap \"Confirmar\"",
                "tap avancar_servico_cobranca", "tap add_image_documento", "check \"FACHADA (*OBRIGATÓRIO)\"", "tap tirarFoto",
                "photo", "tap avancar_imagem");
        assertTrue(visivel(R.id.preview_fechamento_card));
        comandos("tap avancar_preview_fechamento", "tap \"Confirmar\"");

        JsonObject fechamento = recebido("fechamentos");
        // Position 2 is sent as codFechamento 5, and the single service row picked (row 0) is sent
        // as id 33.
        assertEquals(5, fechamento.get("codFechamento").getAsLong());
        assertEquals("[33]", fechamento.get("servicosIds").toString());
    }
}
