package br.net.rallazo.Util.dialog.documento;

import android.app.Activity;

import br.net.rallazo.Util.dialogs.assinatura.AssinaturaUtil;

/** The signature pad (AssinaturaUtil) under the name the fibre screen uses. */
public class AssinaturaDialog {

    public static void abrir(Activity activity, Long codAtendimento) {
        AssinaturaUtil.solicitarAssinatura(activity, codAtendimento);
    }

    public static void exibir(Activity activity, Long codAtendimento) {
        abrir(activity, codAtendimento);
    }
}
