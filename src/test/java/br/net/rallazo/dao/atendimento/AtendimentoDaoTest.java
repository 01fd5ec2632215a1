/*
 * Round-trips one atendimento, parsed from JSON with Gson, through AtendimentoDao. It checks that
 * the nested services, the contract address and the movement rule come back, and that an unknown
 * code gives null.
 */
package br.net.rallazo.dao.atendimento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.net.rallazo.Class.Atendimento.Atendimento;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtendimentoDaoTest {

    @Test
    public void atendimentoSalvoVoltaInteiroPeloCodigo() {
        // Gson.fromJson reads leniently, so the unquoted keys and single-quoted strings here are
        // accepted.
        Atendimento atendimento = new Gson().fromJson("{codAtendimento: 101, nomeCliente: 'Ana', fechado: false,"
                + " servicos: [{idServico: 7, descricao: 'Visita', isVenda: 'N'}, {idServico: 8, descricao: 'Cabo', isVenda: 'S'}],"
                + " enderecoContrato: {logradouro: 'Rua A', numero: '10', bairro: 'Centro', cidade: 'Lavras', latitude: '-21.2'},"
                + " regraMovimentacao: {movimentaEquipamento: 'SIM', movimentaMaterial: 'OPCIONAL'}}", Atendimento.class);

        AtendimentoDao.salvar(atendimento);
        // Clearing the services on the saved object before the lookup makes the assertions fail if
        // buscar hands back this same instance, so they must come from what was stored.
        atendimento.setServicos(null);
        Atendimento salvo = AtendimentoDao.buscar(101L);

        assertEquals("Ana", salvo.getNomeCliente());
        assertEquals(2, salvo.getServicos().size());
        assertEquals(Long.valueOf(8), salvo.getServicos().get(1).getIdServico());
        assertEquals("Cabo", salvo.getServicos().get(1).getDescricao());
        // enderecoCompleto joins the fields as 'logradouro, numero - bairro, cidade'.
        assertEquals("Rua A, 10 - Centro, Lavras", salvo.getEnderecoContrato().enderecoCompleto());
        assertEquals("-21.2", salvo.getEnderecoContrato().getLatitude());
        assertEquals("OPCIONAL", salvo.getRegraMovimentacao().getMovimentaMaterial());
        // A code that was never saved gives null, not an empty atendimento.
        assertNull(AtendimentoDao.buscar(102L));
    }
}
