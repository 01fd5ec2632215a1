package br.net.rallazo.Util.dialogs.estoque;

import android.app.Activity;

/** The material picker (MaterialSelecaoUtil) under the name the radio screen uses. */
public class ImportacaoMaterialUtil {

    public static void selecionarMaterial(Activity activity, Long idFilialSap) {
        MaterialSelecaoUtil.exibir(activity, idFilialSap);
    }
}
