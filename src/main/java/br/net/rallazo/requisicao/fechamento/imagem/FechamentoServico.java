/*
 * Static pass-through methods that hand each call, with its arguments unchanged, to the static
 * methods inherited from FechamentoRequisicao, adding no logic, checks or state of their own.
 */
package br.net.rallazo.requisicao.fechamento.imagem;

import android.app.Activity;

import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoRequisicao;

import java.util.List;

/** FechamentoRequisicao under the names the telephone screen uses. */
public class FechamentoServico extends FechamentoRequisicao {

    public static void carregarDadosTecnico(Activity activity, Login login) {
        inicializar(activity, login);
    }

    /**
     * Any effect or failure of sending the images comes wholly from enviarImagens in
     * FechamentoRequisicao.
     */
    public static void enviaImagens(Activity activity, Login login, Atendimento atendimento, List<ImagemFechamento> imagens) {
        enviarImagens(activity, login, atendimento, imagens);
    }
}
