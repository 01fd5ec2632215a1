package br.net.rallazo.Util.dialogs.estoque;

import android.app.Activity;

/** The equipment lookup by MAC (EquipamentoMacUtil) under the name the radio screen uses. */
public class DispositivoUtil {

    public static void adicionarPorMac(Activity activity, String mac) {
        EquipamentoMacUtil.buscarPorMac(activity, mac);
    }
}
