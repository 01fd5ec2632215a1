package br.net.rallazo.Adapter;

import android.app.Activity;

/** CobrancaListener under the name the radio screen uses. */
public class CobrancaServicoListener extends CobrancaListener {

    public CobrancaServicoListener(Activity activity, String nomeTecnico) {
        super(activity, nomeTecnico);
    }
}
