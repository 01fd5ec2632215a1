package br.net.rallazo.Util.dialogo.estoque;

import android.app.Activity;

import br.net.rallazo.Util.dialogs.estoque.MaterialSelecaoUtil;

/** The material picker (MaterialSelecaoUtil) under the name the fibre migration screen uses. */
public class SelecionarMaterialDialog {

    public static void abrir(Activity activity, Long idFilialSap) {
        MaterialSelecaoUtil.exibir(activity, idFilialSap);
    }

    public static void exibir(Activity activity, Long idFilialSap) {
        abrir(activity, idFilialSap);
    }
}
