package br.net.rallazo.Util.dialogs.leitor;

import android.app.Activity;

/** The barcode reader (LeitorCodigoBarras) under the name the telephone migration screen uses. */
public class LeitorCodigoBarrasUtil {

    public static void abrirLeitor(Activity activity) {
        LeitorCodigoBarras.iniciarLeitura(activity);
    }
}
