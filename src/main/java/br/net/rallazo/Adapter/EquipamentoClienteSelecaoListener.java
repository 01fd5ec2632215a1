package br.net.rallazo.Adapter;

import android.view.View;
import android.widget.AdapterView;

import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;

/** Hands the customer's equipment chosen in the spinner to the removal screen. */
public class EquipamentoClienteSelecaoListener implements AdapterView.OnItemSelectedListener {

    private final FechRetiradaActivity activity;

    public EquipamentoClienteSelecaoListener(FechRetiradaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.selecionarEquipamento(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
