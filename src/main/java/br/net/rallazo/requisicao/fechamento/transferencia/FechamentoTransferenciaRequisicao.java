/*
 * Two static methods pass activity and login unchanged to the inherited inicializar and
 * atualizarMateriais, so their behaviour is wholly that of FechamentoRequisicao.
 */
package br.net.rallazo.requisicao.fechamento.transferencia;

import android.app.Activity;

import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoRequisicao;

/** FechamentoRequisicao under the names the radio address-transfer screen uses. */
public class FechamentoTransferenciaRequisicao extends FechamentoRequisicao {

    public static void carregarDados(Activity activity, Login login) {
        inicializar(activity, login);
    }

    /**
     * This class declares no fields, so nothing is kept here between calls.
     */
    public static void buscarMateriais(Activity activity, Login login) {
        atualizarMateriais(activity, login);
    }
}
