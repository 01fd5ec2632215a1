package br.net.rallazo.Util.dialogs.leitor;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Opens the barcode reader; its result comes back to the activity's onActivityResult under
 * IntentIntegrator.REQUEST_CODE (CodigoRequisicao.COD_BARRAS).
 */
public class LeitorCodigoBarras {

    public static void iniciarLeitura(Activity activity) {
        new IntentIntegrator(activity).initiateScan();
    }

    public static void abrir(Activity activity) {
        iniciarLeitura(activity);
    }

    public static void iniciar(Activity activity) {
        iniciarLeitura(activity);
    }

    public static void abrirLeitor(Activity activity) {
        iniciarLeitura(activity);
    }

    public static void abreLeitor(Activity activity) {
        abrir(activity);
    }
}
