package br.net.rallazo.requisicao.fechamento.imagem;

import android.app.Activity;

import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoRequisicao;

/** FechamentoRequisicao under the names the telephone screen uses. */
public class FechamentoServico extends FechamentoRequisicao {

    public static void carregarDadosTecnico(Activity activity, Login login) {
        inicializar(activity, login);
    }
}
