package br.net.rallazo.Util.dialog.estoque;

import android.app.Activity;

import br.net.rallazo.Util.dialogs.estoque.EquipamentoMacUtil;

/** The equipment lookup by MAC (EquipamentoMacUtil) under the name the fibre screen uses. */
public class EquipamentoMacDialog {

    public static void buscarPorMac(Activity activity, String mac) {
        EquipamentoMacUtil.buscarPorMac(activity, mac);
    }
}
