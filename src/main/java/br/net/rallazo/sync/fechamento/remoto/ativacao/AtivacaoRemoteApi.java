package br.net.rallazo.sync.fechamento.remoto.ativacao;

import android.app.Activity;

import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.servico.fechamento.envio.ativacao.AtivacaoService;

/** AtivacaoService under the names the "outros" migration screen uses: the plan activated directly. */
public class AtivacaoRemoteApi extends AtivacaoService {

    public static void enviarAtivacao(Activity activity, Login login) {
        ativarPlano(activity, login);
    }
}
