package br.net.rallazo.Util.dialogos.estoque;

import android.app.Activity;

import br.net.rallazo.Util.dialogs.estoque.EquipamentoMacUtil;

/** The equipment lookup by MAC (EquipamentoMacUtil) under the name the fibre migration screen uses. */
public class EquipamentoPorMacDialog {

    public static void abrir(Activity activity, String mac) {
        EquipamentoMacUtil.buscarPorMac(activity, mac);
    }
}
