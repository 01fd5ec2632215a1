package br.net.rallazo.Adapter.fechamento;

import android.app.Activity;

/** TipoFechamentoListener under the name the telephone, rental and radio support screens use. */
public class TipoFechamentoSelectedListener2 extends TipoFechamentoListener {

    public TipoFechamentoSelectedListener2(Activity activity) {
        super(activity);
    }
}
