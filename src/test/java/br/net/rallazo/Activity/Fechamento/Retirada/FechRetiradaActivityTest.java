/*
 * Tests the equipment-removal closing end to end: saving and resuming a draft, services tied to
 * the closing type, mandatory photo types, customer-equipment checks and registration in SAP,
 * signing, viewing the signed service order, and retrying after a failed send. The private helper
 * ateAsFotos fills the serial/MAC and observation steps for atendimento 1001 (row 0) using a given
 * closing-type position. Closing-type positions map to the codes sent: 1 to 4, 2 to 5 with
 * charging, 3 to 2 (Reagendamento). The fechamento is sent from the preview step, after signing
 * for positions that require a signature. Dialog confirmations use button1, Android's positive
 * dialog button.
 */
package br.net.rallazo.Activity.Fechamento.Retirada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The removal closing, from the list of atendimentos, against the backend stand-in. */
public class FechRetiradaActivityTest extends TelaTeste {

    /** Removal of 1001 up to the photos: serial/MAC, observation, no customer equipment. */
    private void ateAsFotos(String tipo) throws Exception {
        // The serial/MAC field's id is obsFechamentoInsCon, and the value typed there comes back
        // later as the ONU MAC in the preview.
        comandos("row listaAtendimentos 0", "pick fechamentos " + tipo,
                "type obsFechamentoInsCon A4:2B:B0:11:22:33", "tap avancarSerialMacFechamento",
                "type observacao Cliente ausente, vizinho informou.", "tap avancarObservacaoFechamento");
    }

    @Test
    public void abreERetomaOFechamentoGuardado() throws Exception {
        // Fills two steps, then leaves the screen with back and reopens the same row to check that
        // the draft is restored.
        comandos("row listaAtendimentos 0", "pick fechamentos 1", "type obsFechamentoInsCon ZTEG11223344",
                "tap avancarSerialMacFechamento", "type observacao Retirada combinada.", "tap avancarObservacaoFechamento");
        // The arrival time is recorded before leaving so it can be compared after reopening, to
        // show it is not reset.
        String chegada = texto(R.id.dataHoraChegada);

        comandos("back", "row listaAtendimentos 0");

        assertTrue(telefone.tela() instanceof FechRetiradaActivity);
        assertEquals("Retirada de equipamento concluída", ((Spinner) view(R.id.fechamentos)).getSelectedItem());
        assertEquals("Retirada combinada.", texto(R.id.observacao));
        assertEquals(chegada, texto(R.id.dataHoraChegada));
    }

    @Test
    public void tipoDeFechamentoTrazSeusServicos() throws Exception {
        // Position 2 offers 2 service entries, and its second one is a travel fee.
        comandos("row listaAtendimentos 0", "pick fechamentos 2");
        Spinner servicos = (Spinner) view(R.id.servicoCobranca);
        assertEquals(2, servicos.getCount());
        assertEquals("Taxa de deslocamento", servicos.getItemAtPosition(1));

        // Switching to position 1 reloads the service spinner with that type's entries and shows
        // the serial/MAC card.
        comandos("pick fechamentos 1");
        assertEquals("Recolhimento de cabo drop", ((Spinner) view(R.id.servicoCobranca)).getItemAtPosition(1));
        assertTrue(visivel(R.id.serialMacFechamentoCard));
    }

    @Test
    public void fotosExigemOsTiposObrigatoriosESaoEnviadas() throws Exception {
        ateAsFotos("1");
        // Answering "no customer equipment" skips that step and goes straight to the photos.
        comandos("check naoMovEquiCliente", "tap avancarTemMovEquiCliente");
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("FACHADA");
        // Deleting the second photo (FACHADA) leaves no LOCAL photo, so advancing is refused,
        // nothing is uploaded and the images card stays.
        comandos("tap foto[1]", "tap excluir", "tap avancarImagem");
        assertEquals(0, backend.recebidos("imagens").size());
        assertTrue(visivel(R.id.imagensFechamentoCard));

        foto("LOCAL (*OBRIGATÓRIO)");
        comandos("tap avancarImagem");

        // Only the remaining two photos are uploaded, in order, and their tipo is sent without the
        // "(*OBRIGATÓRIO)" suffix shown in the checklist.
        JsonArray imagens = backend.recebidos("imagens");
        assertEquals(2, imagens.size());
        assertEquals("EQUIPAMENTO", imagens.get(0).getAsJsonObject().get("tipo").getAsString());
        assertEquals("LOCAL", imagens.get(1).getAsJsonObject().get("tipo").getAsString());
        assertTrue(visivel(R.id.previewFechamentoCard));
        assertEquals("Sim", texto(R.id.anexarImagemPreview));
    }

    @Test
    public void cadastroNoSapDepoisDeGirarATela() throws Exception {
        comandos("row listaAtendimentos 19", "pick fechamentos 1", "type obsFechamentoInsCon UBQ102030",
                "tap avancarSerialMacFechamento", "type observacao Rádio e fonte recolhidos.", "tap avancarObservacaoFechamento",
                "tap criarEquipamento");
        // Recreating the activity mimics a screen rotation while the SAP registration form is
        // open, and the form's fields must still be there to type into afterwards.
        telefone.tela().recreate();
        comandos("wait", "type descricaoCadastro Antena setorial", "type macCadastro 24:A4:3C:00:11:22", "tap cadastrar");
        // Row 19 opens atendimento 1020, whose registered equipment is sent with customer code
        // 7019.
        assertEquals(7019, recebido("equipamentosCadastrados").get("codCliente").getAsLong());
    }

    @Test
    public void equipamentosDoClienteVerificadosECadastradosNoSap() throws Exception {
        comandos("row listaAtendimentos 19", "pick fechamentos 1", "type obsFechamentoInsCon UBQ102030",
                "tap avancarSerialMacFechamento", "type observacao Rádio e fonte recolhidos.", "tap avancarObservacaoFechamento");
        // This atendimento starts with 2 customer equipments loaded from the contract.
        RecyclerView lista = (RecyclerView) view(R.id.equipamentosClienteLista);
        assertEquals(2, lista.getAdapter().getItemCount());

        // Removing the second item leaves 1, and the check then looks the MAC up in SAP for this
        // customer.
        comandos("tap remover[1]", "tap verificarEquipamento", "type serialMacVerificacao DC:9F:DB:10:20:30", "tap verificar");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.resultadoVerificacao) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.resultadoVerificacao)).getText().toString()
                .startsWith("Encontrado no SAP, com o cliente: Rádio CPE 5 GHz"));
        // An unknown MAC gets a not-found message that repeats the typed value.
        comandos("type serialMacVerificacao 00:00:00:00:00:00", "tap verificar");
        assertEquals("00:00:00:00:00:00 não está no SAP com este cliente.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.resultadoVerificacao)).getText().toString());
        // Closed before the reply comes: the late reply finds the dialog gone.
        comandos("type serialMacVerificacao DC:9F:DB:10:20:30");
        // verificar is clicked directly and the dialog closed at once, so the reply arrives after
        // the dialog is gone and the test expects the flow to go on without failing.
        ShadowDialog.getLatestDialog().findViewById(R.id.verificar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fecharVerificacao).performClick();
        comandos("tap criarEquipamento", "type descricaoCadastro Antena setorial",
                "type macCadastro 24:A4:3C:00:11:22", "tap cadastrar");
        // The count is back to 2 because one item was removed and the newly registered equipment
        // was added (2 - 1 + 1), and only one registration was sent.
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals(1, backend.recebidos("equipamentosCadastrados").size());

        comandos("tap avancarEquipamentoCliente");
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        comandos("tap avancarImagem", "tap avancarPreviewFechamento", "tap button1", "sign quadroAssinatura",
                "tap salvarAssinatura", "tap finalizarAtendimento", "tap avancarPreviewFechamento");

        JsonArray retirados = recebido("fechamentos").getAsJsonArray("equipamentosCliente");
        assertEquals(2, retirados.size());
        // The remaining contract item is product 8201, and the registered one follows it,
        // identified by the MAC typed into the form.
        assertEquals(8201, retirados.get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertEquals("24:A4:3C:00:11:22", retirados.get(1).getAsJsonObject().get("mac").getAsString());
    }

    @Test
    public void serialObservacaoEServicosCobradosSaoEnviados() throws Exception {
        // Advancing with an empty serial keeps the serial card showing, and in the same way an
        // empty observation keeps the observation card.
        comandos("row listaAtendimentos 0", "pick fechamentos 2", "tap avancarSerialMacFechamento");
        assertTrue(visivel(R.id.serialMacFechamentoCard));
        comandos("type obsFechamentoInsCon A4:2B:B0:11:22:33", "tap avancarSerialMacFechamento",
                "type observacao", "tap avancarObservacaoFechamento");
        assertTrue(visivel(R.id.observacaoFechamentoCard));

        comandos("type observacao Cliente ausente, vizinho informou.", "tap avancarObservacaoFechamento",
                "tap adicionarServico", "row select_dialog_listview 0", "row select_dialog_listview 1", "tap button1");
        assertEquals(2, ((RecyclerView) view(R.id.rv_servicos)).getAdapter().getItemCount());
        comandos("tap avancarServico");
        foto("FACHADA (*OBRIGATÓRIO)");
        // This type needs no signature, so the fechamento is sent as soon as the preview is
        // confirmed.
        comandos("tap avancarImagem", "tap avancarPreviewFechamento", "tap button1");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals(5, fechamento.get("codFechamento").getAsLong());
        assertEquals("A4:2B:B0:11:22:33", fechamento.get("serialMac").getAsString());
        assertEquals("Cliente ausente, vizinho informou.", fechamento.get("observacao").getAsString());
        assertEquals("[33,34]", fechamento.get("servicosIds").toString());
        assertEquals("S", fechamento.get("geraCobranca").getAsString());
        assertTrue(visivel(R.id.visualizarOSAssinadaCard));
    }

    @Test
    public void revisaoAssinaturaEEnvioDoFechamento() throws Exception {
        ateAsFotos("1");
        // Answering yes to customer equipment and advancing with the contract's list unchanged
        // puts the router into the preview.
        comandos("check simMovEquiCliente", "tap avancarTemMovEquiCliente", "tap avancarEquipamentoCliente");
        foto("EQUIPAMENTO (*OBRIGATÓRIO)");
        foto("LOCAL (*OBRIGATÓRIO)");
        comandos("tap avancarImagem");
        assertTrue(texto(R.id.equipamentosClientePreview).contains("Roteador Wi-Fi - MAC C0:25:E9:44:55:66"));

        comandos("tap avancarPreviewFechamento", "tap button1");
        assertTrue(visivel(R.id.assinaturaFechamentoCard));
        // Finalizing before anything is drawn on the signature pad sends no signature.
        comandos("tap finalizarAtendimento");
        assertEquals(0, backend.recebidos("assinaturas").size());

        comandos("sign quadroAssinatura", "tap salvarAssinatura", "tap finalizarAtendimento");
        // After signing, finalizing sends the signature but not yet the fechamento, and the
        // preview now also lists the ONU by the MAC typed in ateAsFotos.
        assertEquals(1, backend.recebidos("assinaturas").size());
        assertEquals(0, backend.recebidos("fechamentos").size());
        assertTrue(texto(R.id.equipamentosClientePreview).contains("ONU GPON - MAC A4:2B:B0:11:22:33"));

        comandos("tap avancarPreviewFechamento");
        JsonObject fechamento = recebido("fechamentos");
        assertEquals(4, fechamento.get("codFechamento").getAsLong());
        // Position 1 is sent as code 4 with no charging and with both customer equipments.
        assertEquals("N", fechamento.get("geraCobranca").getAsString());
        assertEquals(2, fechamento.getAsJsonArray("equipamentosCliente").size());
    }

    @Test
    public void ordemDeServicoAssinadaEFechamentoDoAtendimento() throws Exception {
        ateAsFotos("3");
        // Reagendamento has no equipment step, so the photo step leads directly to the preview
        // and, after confirming, to viewing the order.
        comandos("tap avancarImagem", "tap avancarPreviewFechamento", "tap button1", "tap visualizarOS");
        String documento = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(documento.contains("Fechamento: Reagendamento"));
        // The service order text adds the closing type name to the observation after
        // "Reagendado:".
        assertTrue(documento.contains("Observação: Retirar ONU e roteador: contrato cancelado. - Reagendado: Reagendamento"));

        comandos("tap button1", "tap fecharAtendimento");
        // Once the atendimento is closed, row 0 of the list is marked "(fechado)".
        assertEquals("#1001 Maria Souza - RETIRADA / FIBRA (fechado)",
                ((android.widget.ListView) view(br.net.rallazo.tecnico.alpha.R.id.listaAtendimentos)).getItemAtPosition(0));
    }

    @Test
    public void falhaNoEnvioMantemOFechamentoParaNovaTentativa() throws Exception {
        ateAsFotos("3");
        comandos("tap avancarImagem");
        // Stopping the backend makes the send fail: an error dialog is shown and the signed-order
        // card does not appear.
        backend.parar();
        comandos("tap avancarPreviewFechamento", "tap button1");

        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith("Falha na comunicação com o servidor"));
        assertFalse(visivel(R.id.visualizarOSAssinadaCard));

        ligarBackend();
        // After the backend restarts, the error is dismissed and the preview is confirmed again;
        // the fechamento is still held, so the retry sends code 2.
        comandos("tap button1", "tap avancarPreviewFechamento", "tap button1");
        assertEquals(2, recebido("fechamentos").get("codFechamento").getAsLong());
        assertTrue(visivel(R.id.visualizarOSAssinadaCard));
    }
}
