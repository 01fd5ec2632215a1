package br.net.rallazo.Adapter.mapeamento;

import android.app.Activity;

import br.net.rallazo.Adapter.radio.GatewayListener;

/** GatewayListener under the name the radio migration screen uses. */
public class GatewaySelectListener extends GatewayListener {

    public GatewaySelectListener(Activity activity) {
        super(activity);
    }
}
