/*
 * Checks the interconnection support closing for atendimento 1012 through SuporteTeste's
 * atendimentoRealizado helper.
 */
package br.net.rallazo.Activity.Fechamento.Suporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The interconnection support closing (atendimento 1012), from the list of atendimentos. */
public class FechSupInterligActivityTest extends SuporteTeste {

    @Test
    public void atendimentoRealizadoComEquipamentoDoClienteDoContrato() throws Exception {
        // Passes row 11 (atendimento 1012), this screen's closing-type spinner id, which is
        // snake_case here, and the observation to type.
        atendimentoRealizado(11, "tipo_fechamento", "Conversor trocado.");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(8105, fechamento.getAsJsonArray("equipamentos").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertEquals(19120, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertTrue(visivel(R.id.visualizarOSAssinadaCard));
    }
}
