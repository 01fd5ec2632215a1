/*
 * Passes the telephone support screen's two equipment lookups straight to BuscaContratoHelper:
 * buscarEquipamentos goes to buscarEquipamentosCliente and buscarEquipamentosSap goes to
 * buscarEquipamentosClienteSap, with the arguments unchanged.
 */
package br.net.rallazo.service;

import android.app.Activity;

import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.requisicao.BuscaContratoHelper;

/** BuscaContratoHelper under the names the telephone support screen uses. */
public class ContratoEquipamentoService extends BuscaContratoHelper {

    public static void buscarEquipamentos(Long codContrato, Activity activity) {
        buscarEquipamentosCliente(codContrato, activity);
    }

    public static void buscarEquipamentosSap(Activity activity, Login login, Long codCliente, Long codContrato) {
        buscarEquipamentosClienteSap(activity, login, codCliente, codContrato);
    }
}
