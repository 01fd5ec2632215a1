/*
 * Checks the Ponto Ultra support closing for atendimento 1015 through SuporteTeste's
 * atendimentoRealizado helper, expecting equipment 8105 and customer equipment 19150.
 */
package br.net.rallazo.Activity.Fechamento.Suporte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The Ponto Ultra support closing (atendimento 1015), from the list of atendimentos. */
public class FechSupPontoUltraActivityTest extends SuporteTeste {

    @Test
    public void atendimentoRealizadoComEquipamentoDoClienteDoContrato() throws Exception {
        // Row 14 opens atendimento 1015.
        atendimentoRealizado(14, "tipoFechamento", "Rádio antigo recolhido.");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(8105, fechamento.getAsJsonArray("equipamentos").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertEquals(19150, fechamento.getAsJsonArray("equipamentosCliente").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertTrue(visivel(R.id.visualizarOSAssinadaCard));
    }
}
