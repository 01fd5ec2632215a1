package br.net.rallazo.Adapter;

import android.widget.EditText;

/** MacMascaraWatcher under the name the fibre address-transfer screen uses. */
public class MacTextWatcher extends MacMascaraWatcher {

    public MacTextWatcher(EditText campo) {
        super(campo);
    }
}
