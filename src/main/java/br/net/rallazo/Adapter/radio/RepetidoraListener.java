/*
 * Forwards the zero-based position picked in a radio repeater spinner to one of four radio closing
 * screens. Installation and migration use selecionarRepetidora, and support and address transfer
 * use onRepetidoraSelecionada. An activity of any other type is passed over silently.
 */
package br.net.rallazo.Adapter.radio;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Radio.FechSupRadioActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.FechTransfEndRadioActivity;

/** Hands the radio repeater chosen in the spinner to the radio screens. */
public class RepetidoraListener implements AdapterView.OnItemSelectedListener {

    /**
     * Set once in the constructor; its runtime type alone decides which branch below runs.
     */
    private final Activity activity;

    public RepetidoraListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A new radio screen needs its own branch here; without one, its repeater choice is
        // dropped with no error or log.
        if (activity instanceof FechInstRadioActivity) {
            ((FechInstRadioActivity) activity).selecionarRepetidora(position);
        } else if (activity instanceof FechMigraRadioActivity) {
            ((FechMigraRadioActivity) activity).selecionarRepetidora(position);
        } else if (activity instanceof FechSupRadioActivity) {
            ((FechSupRadioActivity) activity).onRepetidoraSelecionada(position);
        } else if (activity instanceof FechTransfEndRadioActivity) {
            ((FechTransfEndRadioActivity) activity).onRepetidoraSelecionada(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
