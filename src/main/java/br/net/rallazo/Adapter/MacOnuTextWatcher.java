package br.net.rallazo.Adapter;

import android.widget.EditText;

/** MacMascaraWatcher under the name the fibre migration screen uses. */
public class MacOnuTextWatcher extends MacMascaraWatcher {

    public MacOnuTextWatcher(EditText campo) {
        super(campo);
    }
}
