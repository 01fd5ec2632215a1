/*
 * Gives the fibre support screen two names for FechamentoRequisicao's requests: sincronizarDados
 * calls inicializar and buscarMateriais calls atualizarMateriais, each with the same activity and
 * login.
 */
package br.net.rallazo.servico.integracao.fechamento;

import android.app.Activity;

import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoRequisicao;

/** FechamentoRequisicao under the names the fibre support screen uses. */
public class FechamentoSuporteApi extends FechamentoRequisicao {

    public static void sincronizarDados(Activity activity, Login login) {
        inicializar(activity, login);
    }

    public static void buscarMateriais(Activity activity, Login login) {
        atualizarMateriais(activity, login);
    }
}
