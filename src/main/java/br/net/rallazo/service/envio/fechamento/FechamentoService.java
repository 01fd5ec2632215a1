package br.net.rallazo.service.envio.fechamento;

import android.app.Activity;

import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoRequisicao;

/** FechamentoRequisicao under the names the fibre screen uses. */
public class FechamentoService extends FechamentoRequisicao {

    public static void prepararFechamento(Activity activity, Login login) {
        inicializar(activity, login);
    }
}
