package br.net.rallazo.Adapter.fechamento;

import android.app.Activity;

/** TipoFechamentoListener under the name the radio screen uses. */
public class TipoFechamentoItemListener extends TipoFechamentoListener {

    public TipoFechamentoItemListener(Activity activity) {
        super(activity);
    }
}
