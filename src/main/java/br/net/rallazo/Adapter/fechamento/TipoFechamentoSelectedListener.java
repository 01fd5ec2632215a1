package br.net.rallazo.Adapter.fechamento;

import android.app.Activity;

/** TipoFechamentoListener under the name the fibre screen uses. */
public class TipoFechamentoSelectedListener extends TipoFechamentoListener {

    public TipoFechamentoSelectedListener(Activity activity) {
        super(activity);
    }
}
