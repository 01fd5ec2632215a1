package br.net.rallazo.Adapter.mapeamento;

import android.app.Activity;

import br.net.rallazo.Adapter.radio.RepetidoraListener;

/** RepetidoraListener under the name the radio migration screen uses. */
public class RepetidoraSelectListener extends RepetidoraListener {

    public RepetidoraSelectListener(Activity activity) {
        super(activity);
    }
}
