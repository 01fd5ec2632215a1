package br.net.rallazo.Adapter.radio;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;

/** Hands the gateway chosen in the spinner to the radio screen. */
public class GatewayListener implements AdapterView.OnItemSelectedListener {

    private final Activity activity;

    public GatewayListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (activity instanceof FechInstRadioActivity) {
            ((FechInstRadioActivity) activity).selecionarGateway(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
