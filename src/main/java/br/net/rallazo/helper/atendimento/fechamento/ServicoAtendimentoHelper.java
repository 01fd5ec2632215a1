package br.net.rallazo.helper.atendimento.fechamento;

import android.app.Activity;

import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoApiHelper;

import java.util.List;

/**
 * FechamentoRequisicao under the names the telephone and other-services address-transfer screens
 * use; those they share with the support screens come from FechamentoApiHelper.
 */
public class ServicoAtendimentoHelper extends FechamentoApiHelper {

    public static void carregaDadosTecnico(Activity activity, Login login) {
        inicializar(activity, login);
    }

    public static void enviaImagens(Activity activity, Login login, Atendimento atendimento, List<ImagemFechamento> imagens) {
        enviarImagens(activity, login, atendimento, imagens);
    }

    public static void enviaDadosFechamento(Activity activity, Login login, DadosFechamento dadosFechamento) {
        enviarFechamento(activity, login, dadosFechamento);
    }
}
