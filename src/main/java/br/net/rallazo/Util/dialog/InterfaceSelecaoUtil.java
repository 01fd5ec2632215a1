package br.net.rallazo.Util.dialog;

import android.app.Activity;

import br.net.rallazo.Util.dialogs.InterfaceUtil;

/** The radio interface picker (InterfaceUtil) under the name the radio migration screen uses. */
public class InterfaceSelecaoUtil {

    public static void abrir(Activity activity) {
        InterfaceUtil.selecionarInterface(activity);
    }

    public static void mostrar(Activity activity) {
        abrir(activity);
    }
}
