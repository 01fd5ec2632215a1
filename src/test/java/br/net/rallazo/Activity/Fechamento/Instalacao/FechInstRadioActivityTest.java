/*
 * Drives the radio installation closing of atendimento 1003: choosing a gateway and interface,
 * confirming the collected signal, then a closing with a camera photo, a gallery photo, one
 * equipment, no materials and a signature. The assertions check the activation and closing
 * payloads the backend received and the step left visible.
 */
package br.net.rallazo.Activity.Fechamento.Instalacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.TelaTeste;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The radio installation closing (atendimento 1003), from the list of atendimentos. */
public class FechInstRadioActivityTest extends TelaTeste {

    @Test
    public void sinalDaInterfaceConfirmadoPelaFaixaAtivaOPlano() throws Exception {
        comandos("row listaAtendimentos 2", "pick tipoFechamento 1");
        // The interface preview is filled in before any choice is made.
        assertEquals("wlan1 - Setor Oeste", texto(R.id.interfacePreview));

        // Gateway 0 has no interfaces to offer, and advancing without an interface is refused.
        comandos("pick gateway 0", "tap selecionarInterface");
        assertEquals("Esse gateway não possui Interface para selecionar...", aviso());
        comandos("tap avancarAtivarPlano");
        assertEquals("Você deve selecionar uma interface.", aviso());

        // Interface row 1 gives -77, which is flagged "muito ruim" and cancelled. Row 0 gives -68
        // ("bom"), which is confirmed.
        comandos("pick gateway 1", "tap selecionarInterface", "row select_dialog_listview 1", "tap avancarAtivarPlano");
        assertTrue(mensagem().startsWith("A qualidade do sinal de rádio coletado está em -77 (muito ruim)"));
        comandos("tap \"Cancelar\"", "tap selecionarInterface", "row select_dialog_listview 0", "tap avancarAtivarPlano");
        assertEquals("A qualidade do sinal coletado está em -68 (bom)", mensagem());
        comandos("tap \"Confirmar\"");

        JsonObject ativacao = recebido("ativacoes").getAsJsonObject("dadosAtivacao");
        // The confirmed interface is sent as id 221 together with signal -68.
        assertEquals("221", ativacao.get("IDInterface").getAsString());
        assertEquals("-68", ativacao.get("sinalColetado").getAsString());
        assertTrue(visivel(R.id.imagensFechamentoCard));
    }

    @Test
    public void fechamentoComFotoDaGaleriaEquipamentoEAssinatura() throws Exception {
        // The gallery picture is a drawable from the source tree, so its path is relative to the
        // run's working directory.
        comandos("row listaAtendimentos 2", "pick tipoFechamento 1", "tap avancarAtivarPlano", "tap \"Confirmar\"",
                "tap addImageEquiCli", "check \"EQUIPAMENTO (*OBRIGATÓRIO)\"", "tap tirarFoto", "photo",
                "tap addImageEquiCli", "check \"LOCAL (*OBRIGATÓRIO)\"", "tap galeria", "gallery src/main/res/drawable/ic_ok_upload.png",
                "tap avancarImagem", "tap abrirLeitorMovEquip", "scan DC:9F:DB:55:66:77");
        assertEquals(1, ((RecyclerView) view(R.id.equipamentosLista)).getAdapter().getItemCount());

        // Materials are skipped, and an empty observation is refused.
        comandos("tap avancarEquipamento", "check naoMovMaterial", "tap avancarTemMovimentacaoMaterial", "tap avancarObservacaoFechamento");
        assertEquals("Informe a observação do fechamento.", aviso());
        comandos("type obsFechamentoInsCon Rádio instalado no telhado.", "tap avancarObservacaoFechamento");
        // The preview repeats the activation signal -68.
        assertEquals("-68", texto(R.id.sinalPreview));
        comandos("tap avancarPreviewFechamento", "tap \"Confirmar\"", "sign quadroAssinatura", "tap salvarAssinatura",
                "tap finalizarAtendimento", "tap avancarPreviewFechamento");

        JsonObject fechamento = recebido("fechamentos");
        assertEquals("Rádio instalado no telhado.", fechamento.get("observacao").getAsString());
        assertEquals(8104, fechamento.getAsJsonArray("equipamentos").get(0).getAsJsonObject().get("codProduto").getAsLong());
        assertEquals(2, backend.recebidos("imagens").size());
        assertTrue(visivel(R.id.instalacaoConluidaCard));
    }
}
