/*
 * Forwards the names the migration screens call to FechamentoRequisicao's static methods. Three of
 * them run inicializar, the settings-and-stock load chosen by the screen's class, and
 * buscarMateriais runs atualizarMateriais, which refreshes only the technician's materials.
 */
package br.net.rallazo.remote.fechamento.envio;

import android.app.Activity;

import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoRequisicao;

/** FechamentoRequisicao under the names the migration screens use. */
public class FechamentoRemoteApi extends FechamentoRequisicao {

    public static void carregarDadosIniciais(Activity activity, Login login) {
        inicializar(activity, login);
    }

    public static void carregarConfiguracoes(Activity activity, Login login) {
        inicializar(activity, login);
    }

    public static void sincronizarDados(Activity activity, Login login) {
        inicializar(activity, login);
    }

    public static void buscarMateriais(Activity activity, Login login) {
        atualizarMateriais(activity, login);
    }
}
