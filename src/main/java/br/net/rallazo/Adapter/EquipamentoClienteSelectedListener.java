package br.net.rallazo.Adapter;

import android.app.Activity;

/** EquipamentoClienteSelecaoListener under the name the telephone migration screen uses. */
public class EquipamentoClienteSelectedListener extends EquipamentoClienteSelecaoListener {

    public EquipamentoClienteSelectedListener(Activity activity) {
        super(activity);
    }
}
