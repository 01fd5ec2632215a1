/*
 * Maps the names the fibre installation and migration screens call onto FechamentoRequisicao.
 * prepararFechamento, buscarPatrimonioTecnico and sincronizar all run the same inicializar, and
 * buscarMateriais runs atualizarMateriais. Every call passes the activity and login through
 * unchanged.
 */
package br.net.rallazo.service.envio.fechamento;

import android.app.Activity;

import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoRequisicao;

/** FechamentoRequisicao under the names the fibre installation and migration screens use. */
public class FechamentoService extends FechamentoRequisicao {

    public static void prepararFechamento(Activity activity, Login login) {
        inicializar(activity, login);
    }

    public static void buscarPatrimonioTecnico(Activity activity, Login login) {
        inicializar(activity, login);
    }

    public static void buscarMateriais(Activity activity, Login login) {
        atualizarMateriais(activity, login);
    }

    public static void sincronizar(Activity activity, Login login) {
        inicializar(activity, login);
    }
}
