/*
 * On each selection, passes the raw spinner position to whichever of thirteen closing screens
 * hosts the spinner, found by an instanceof chain checked top to bottom. The listener stores
 * nothing and reads no item, so turning the position into an equipment is left to the screen. Any
 * activity outside the chain gets no call.
 */
package br.net.rallazo.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.FechMigraTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.FechSupTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Interligacao.FechSupInterligActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.PontoUltra.FechSupPontoUltraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Outros.FechSupOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Radio.FechSupRadioActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Outros.FechTransfEndOutrosActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;

/** Hands the customer's equipment chosen in the spinner to its screen. */
public class EquipamentoClienteSelecaoListener implements AdapterView.OnItemSelectedListener {

    /**
     * The target of the dispatch; the first listed class it is an instance of decides which method
     * receives the position.
     */
    private final Activity activity;

    public EquipamentoClienteSelecaoListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Method names differ per screen (selecionarEquipamento, selecionarEquipamentoCliente,
        // selecionaEquipamentoCliente, onEquipamentoClienteSelecionado), so adding a screen means
        // adding a branch that calls that screen's own method.
        if (activity instanceof FechRetiradaActivity) {
            ((FechRetiradaActivity) activity).selecionarEquipamento(position);
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).selecionarEquipamentoCliente(position);
        } else if (activity instanceof FechMigraRadioActivity) {
            ((FechMigraRadioActivity) activity).selecionarEquipamentoCliente(position);
        } else if (activity instanceof FechMigraTelefoneActivity) {
            ((FechMigraTelefoneActivity) activity).selecionarEquipamentoCliente(position);
        } else if (activity instanceof FechMigraOutrosActivity) {
            ((FechMigraOutrosActivity) activity).selecionarEquipamentoCliente(position);
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).onEquipamentoClienteSelecionado(position);
        } else if (activity instanceof FechSupInterligActivity) {
            ((FechSupInterligActivity) activity).selecionarEquipamentoCliente(position);
        } else if (activity instanceof FechSupOutrosActivity) {
            ((FechSupOutrosActivity) activity).selecionaEquipamentoCliente(position);
        } else if (activity instanceof FechSupPontoUltraActivity) {
            ((FechSupPontoUltraActivity) activity).selecionarEquipamentoCliente(position);
        } else if (activity instanceof FechSupRadioActivity) {
            ((FechSupRadioActivity) activity).onEquipamentoClienteSelecionado(position);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).onEquipamentoClienteSelecionado(position);
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            ((FechTransfEndOutrosActivity) activity).selecionaEquipamentoCliente(position);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).selecionarEquipamentoCliente(position);
        }
    }

    /**
     * No screen is called when the selection clears.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
