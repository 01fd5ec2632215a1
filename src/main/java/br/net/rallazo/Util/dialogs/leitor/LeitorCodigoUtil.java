package br.net.rallazo.Util.dialogs.leitor;

import android.app.Activity;

/** The barcode reader (LeitorCodigoBarras) under the name the radio screen uses. */
public class LeitorCodigoUtil {

    public static void abrirLeitor(Activity activity) {
        LeitorCodigoBarras.iniciarLeitura(activity);
    }
}
