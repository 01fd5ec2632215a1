package br.net.rallazo.requisicao.fechamento.envio;

import android.app.Activity;
import android.util.Base64;
import android.view.View;

import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaCards;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.api.rest.ApiClient;
import br.net.rallazo.api.rest.FechamentoApi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The closing's requests to the backend (settings, photos, signature, the closing itself); each
 * answer goes back to the screen through its public methods.
 */
public class FechamentoRequisicao {

    /** Loads the closing settings: the photo types offered and whether serial/MAC is asked for. */
    public static void inicializar(Activity activity, Login login) {
        if (activity instanceof FechRetiradaActivity) {
            FechRetiradaActivity tela = (FechRetiradaActivity) activity;
            tela.getAtualizandoDialog().show();
            ApiClient.executar(FechamentoApi::buscarConfiguracao, configuracao -> {
                tela.getAtualizandoDialog().dismiss();
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                tela.getEtapas().setSerialMacObrigatorio(configuracao.isSerialMacObrigatorio());
                tela.salvarEtapas();
            }, erro -> {
                tela.getAtualizandoDialog().dismiss();
                avisar(tela, erro);
            });
        }
    }

    /** Sends the photos not yet sent, one after the other, then moves on to the preview. */
    public static void enviarImagens(Activity activity, Login login, Atendimento atendimento, List<ImagemFechamento> imagens) {
        if (activity instanceof FechRetiradaActivity) {
            enviarImagem((FechRetiradaActivity) activity, atendimento, imagens, 0);
        }
    }

    private static void enviarImagem(FechRetiradaActivity tela, Atendimento atendimento, List<ImagemFechamento> imagens, int indice) {
        if (indice == imagens.size()) {
            tela.getImagensDialog().dismiss();
            tela.getAvancarImagem().setVisibility(View.VISIBLE);
            tela.getEtapas().setImagensAnexadas(true);
            tela.salvarEtapas();
            tela.setTirandoFoto(false);
            tela.preencherPreview();
            FechRetiradaCards.exibirCard(FechRetiradaCards.Card.PreviewFechamentoCard.getIndice());
            return;
        }
        ImagemFechamento imagem = imagens.get(indice);
        if (imagem.isEnviada()) {
            enviarImagem(tela, atendimento, imagens, indice + 1);
            return;
        }
        Map<String, String> corpo;
        try {
            corpo = arquivo(imagem.getArquivo());
        } catch (IOException e) {
            falhouImagens(tela, e.getMessage());
            return;
        }
        corpo.put("tipo", imagem.getTipo());
        ApiClient.executar(token -> FechamentoApi.enviarImagem(atendimento.getCodAtendimento(), corpo, token), ok -> {
            imagem.setEnviada(true);
            enviarImagem(tela, atendimento, imagens, indice + 1);
        }, erro -> falhouImagens(tela, erro));
    }

    private static void falhouImagens(FechRetiradaActivity tela, String erro) {
        tela.getImagensDialog().dismiss();
        tela.getAvancarImagem().setVisibility(View.VISIBLE);
        avisar(tela, erro);
    }

    /** Sends the customer's signature, then offers to send the closing. */
    public static void enviarAssinatura(Activity activity, Login login, Atendimento atendimento, File assinatura) {
        if (activity instanceof FechRetiradaActivity) {
            FechRetiradaActivity tela = (FechRetiradaActivity) activity;
            Map<String, String> corpo;
            try {
                corpo = arquivo(assinatura);
            } catch (IOException e) {
                tela.getAssinaturaDialog().dismiss();
                avisar(tela, e.getMessage());
                return;
            }
            ApiClient.executar(token -> FechamentoApi.enviarAssinatura(atendimento.getCodAtendimento(), corpo, token), ok -> {
                tela.getAssinaturaDialog().dismiss();
                tela.getEtapas().setAssinado(true);
                tela.salvarEtapas();
                tela.configurarBotaoFinalizar();
            }, erro -> {
                tela.getAssinaturaDialog().dismiss();
                avisar(tela, erro);
            });
        }
    }

    /** Sends the closing; once the backend has it, the atendimento is finished. */
    public static void enviarFechamento(Activity activity, Login login, DadosFechamento dadosFechamento) {
        if (activity instanceof FechRetiradaActivity) {
            FechRetiradaActivity tela = (FechRetiradaActivity) activity;
            ApiClient.executar(token -> FechamentoApi.enviarFechamento(dadosFechamento.getCodAtendimento(), dadosFechamento, token), ok -> {
                tela.getFechamentoDialog().dismiss();
                tela.getEtapas().setFinalizado(true);
                tela.salvarEtapas();
                FechRetiradaCards.exibirCard(FechRetiradaCards.Card.VisualizarOSAssinadaCard.getIndice());
            }, erro -> {
                tela.getFechamentoDialog().dismiss();
                avisar(tela, erro);
            });
        }
    }

    /** A file as the backend takes it: its name and its bytes in Base64. */
    private static Map<String, String> arquivo(File arquivo) throws IOException {
        Map<String, String> corpo = new HashMap<>();
        corpo.put("nome", arquivo.getName());
        corpo.put("conteudo", Base64.encodeToString(Files.readAllBytes(arquivo.toPath()), Base64.NO_WRAP));
        return corpo;
    }

    private static void avisar(Activity activity, String erro) {
        Functions.DialogPers(activity, "Falha na comunicação com o servidor: " + erro, "OK");
    }
}
