package br.net.rallazo.Adapter.fechamento;

import android.app.Activity;

/** TipoFechamentoListener under the name the address-transfer screens use. */
public class TipoFechamentoSelectedListener3 extends TipoFechamentoListener {

    public TipoFechamentoSelectedListener3(Activity activity) {
        super(activity);
    }
}
