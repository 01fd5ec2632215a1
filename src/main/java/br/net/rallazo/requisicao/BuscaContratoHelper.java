/*
 * Maps several alternative names onto the two equipment lookups inherited from
 * EquipamentoRequisicao. The names that take only a contract code end in the contract lookup, and
 * the names that also take a login and a customer code end in the SAP lookup. Six of the eight
 * call another alias rather than the base method, but every one reaches the same request and
 * delivery path.
 */
package br.net.rallazo.requisicao;

import android.app.Activity;

import br.net.rallazo.Class.Tecnico.Login;

/** EquipamentoRequisicao under the names the migration screens use: the customer's equipment. */
public class BuscaContratoHelper extends EquipamentoRequisicao {

    public static void buscarEquipamentosCliente(Long codContrato, Activity activity) {
        buscarEquipamentosContrato(codContrato, activity);
    }

    public static void buscarEquipamentosClienteSap(Activity activity, Login login, Long codCliente, Long codContrato) {
        buscarEquipamentosSap(activity, login, codCliente, codContrato);
    }

    /**
     * Goes through buscarEquipamentosCliente, as do the other contract-only aliases below, so
     * changing that one method changes all of them at once.
     */
    public static void buscaEquipamentosCliente(Long codContrato, Activity activity) {
        buscarEquipamentosCliente(codContrato, activity);
    }

    public static void buscarContrato(Long codContrato, Activity activity) {
        buscarEquipamentosCliente(codContrato, activity);
    }

    public static void buscaEquipamentosClienteSap(Activity activity, Login login, Long codCliente, Long codContrato) {
        buscarEquipamentosClienteSap(activity, login, codCliente, codContrato);
    }

    public static void buscarContratoSap(Activity activity, Login login, Long codCliente, Long codContrato) {
        buscarEquipamentosClienteSap(activity, login, codCliente, codContrato);
    }

    public static void buscaEquipamentosContrato(Long codContrato, Activity activity) {
        buscarEquipamentosCliente(codContrato, activity);
    }

    public static void buscarEquipamentos(Long codContrato, Activity activity) {
        buscarEquipamentosCliente(codContrato, activity);
    }
}
