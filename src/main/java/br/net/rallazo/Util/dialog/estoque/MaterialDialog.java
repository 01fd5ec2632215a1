package br.net.rallazo.Util.dialog.estoque;

import android.app.Activity;

import br.net.rallazo.Util.dialogs.estoque.MaterialSelecaoUtil;

/** The material picker (MaterialSelecaoUtil) under the name the fibre screen uses. */
public class MaterialDialog {

    public static void selecionar(Activity activity, Long idFilialSap) {
        MaterialSelecaoUtil.exibir(activity, idFilialSap);
    }
}
