package br.net.rallazo.Adapter.servico;

import android.app.Activity;

/** ServicoListener under the name the fibre screen uses. */
public class ServicoCobrancaSelectedListener extends ServicoListener {

    public ServicoCobrancaSelectedListener(Activity activity) {
        super(activity);
    }
}
