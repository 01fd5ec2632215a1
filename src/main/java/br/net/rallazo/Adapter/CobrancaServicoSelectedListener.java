package br.net.rallazo.Adapter;

import android.app.Activity;

/** CobrancaListener under the name the fibre screen uses. */
public class CobrancaServicoSelectedListener extends CobrancaListener {

    public CobrancaServicoSelectedListener(Activity activity, String nomeTecnico) {
        super(activity, nomeTecnico);
    }
}
