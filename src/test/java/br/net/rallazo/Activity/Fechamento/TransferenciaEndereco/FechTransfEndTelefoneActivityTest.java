/*
 * Checks the telephone address-transfer closing: one full closing with two equipments and one
 * customer equipment, and ONU provisioning from the model spinner. Every view id here is
 * snake_case except tirarFoto, quadroAssinatura and salvarAssinatura. The shared foto helper taps
 * addImageDocumento, so it is not used and the photos are taken step by step.
 */
package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The telephone address-transfer closing (atendimento 1018), from the list of atendimentos. */
public class FechTransfEndTelefoneActivityTest extends TelaTeste {

    @Test
    public void transferenciaComDoisEquipamentosEOEquipamentoDoCliente() throws Exception {
        comandos("row listaAtendimentos 17", "pick tipo_fechamento 1", "tap avancar_dados_mapeamento", "tap avancar_imagem");
        // Advancing the photo step with no photo attached is refused with this warning, before any
        // photo has been taken.
        assertEquals("Você deve anexar todos os tipos de imagem obrigatórios.", aviso());
        comandos("tap add_image_documento", "check \"EQUIPAMENTO (*OBRIGATÓRIO)\"", "tap tirarFoto", "photo",
                "tap add_image_documento", "check \"LOCAL (*OBRIGATÓRIO)\"", "tap tirarFoto", "photo", "tap avancar_imagem",
                "tap abrir_leitor_mov_equip", "scan 00:1A:2B:3C:4D:5E", "tap abrir_leitor_mov_equip", "scan 60:E3:27:AA:BB:01",
                "tap avancar_equipamento", "check nao_mov_material", "tap avancar_tem_movimentacao_material", "check sim_mov_equi_cliente",
                "tap avancar_tem_movimentacao_equi_cliente", "tap adiciona_equipamento_cliente", "tap avancar_equipamento_cliente",
                "type obs_fechamento_ins_con ATA levado para o novo endereço.", "tap avancar_observacao_fechamento",
                "tap avancar_preview_fechamento", "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura",
                "tap finalizar_atendimento", "tap avancar_preview_fechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(2, fechamento.getAsJsonArray("equipamentos").size());
        // 19180 is the product code of the one customer equipment added, unlike the 19190 of the
        // other-services transfer.
        assertEquals(19180, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertFalse(fechamento.get("movimentaMaterial").getAsBoolean());
        assertTrue(visivel(R.id.visualizar_os_assinada_card));
    }

    @Test
    public void fornecedorDoAtendimentoProvisionaATelefonia() throws Exception {
        // Only provisioning is exercised: the second ONU model is picked, both confirmations are
        // accepted and no closing follows.
        comandos("row listaAtendimentos 17", "pick tipo_fechamento 1", "pick modelo_onu_spinner 1", "tap provisionar_equipamento",
                "tap \"Sim\"", "tap \"Provisionar\"");

        JsonObject provisionamento = recebido("provisionamentos");
        assertEquals("EG8145V5", provisionamento.get("modeloOnu").getAsString());
        // The provisioning request must carry the telephony flag together with the model picked
        // above.
        assertTrue(provisionamento.get("telefonia").getAsBoolean());
    }
}
