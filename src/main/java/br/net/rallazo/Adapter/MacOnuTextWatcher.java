package br.net.rallazo.Adapter;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

/**
 * MacMascaraWatcher under the name the fibre migration and support screens use; the support screen
 * also has the typed MAC copied to a label.
 */
public class MacOnuTextWatcher extends MacMascaraWatcher {

    private final EditText campo;
    private final TextView espelho;

    public MacOnuTextWatcher(EditText campo) {
        this(campo, null);
    }

    public MacOnuTextWatcher(EditText campo, TextView espelho) {
        super(campo);
        this.campo = campo;
        this.espelho = espelho;
    }

    @Override
    public void afterTextChanged(Editable texto) {
        super.afterTextChanged(texto);
        if (espelho != null) {
            espelho.setText(campo.getText());
        }
    }
}
