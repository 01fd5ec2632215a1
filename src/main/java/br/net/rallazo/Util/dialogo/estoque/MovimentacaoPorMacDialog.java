package br.net.rallazo.Util.dialogo.estoque;

import android.app.Activity;

import br.net.rallazo.Util.dialogs.estoque.EquipamentoMacUtil;

/** The lookup of scanned equipment (EquipamentoMacUtil) under the name the fibre support screen uses. */
public class MovimentacaoPorMacDialog {

    public static void adicionarPorMac(Activity activity, String mac) {
        EquipamentoMacUtil.buscarPorMac(activity, mac);
    }
}
