/*
 * Reformats the field after each edit and rewrites it only when the result differs, with a flag
 * that guards against its own rewrite.
 */
package br.net.rallazo.Adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

/** Writes a MAC as it is typed in pairs of hex digits split by ':' (AA:BB:CC:DD:EE:FF). */
public class MacMascaraWatcher implements TextWatcher {

    private final EditText campo;
    /**
     * True only while this watcher sets the text, so the afterTextChanged call that setText
     * triggers returns at once.
     */
    private boolean formatando;

    public MacMascaraWatcher(EditText campo) {
        this.campo = campo;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable texto) {
        if (formatando) {
            return;
        }
        String digitos = texto.toString().replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ROOT);
        StringBuilder mac = new StringBuilder();
        // Keeps at most twelve hex digits and puts ':' before every even index after the first;
        // for example, "a1b2c3d" becomes "A1:B2:C3:D".
        for (int i = 0; i < digitos.length() && i < 12; i++) {
            if (i > 0 && i % 2 == 0) {
                mac.append(':');
            }
            mac.append(digitos.charAt(i));
        }
        if (!mac.toString().equals(texto.toString())) {
            formatando = true;
            campo.setText(mac);
            campo.setSelection(mac.length());
            formatando = false;
        }
    }
}
