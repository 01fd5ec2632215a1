/*
 * Passes the raw spinner position to whichever of seven closing screens owns the spinner, picked
 * by an instanceof chain checked top to bottom; an activity not in the chain gets no call. It
 * serves the same seven screens as TipoFornecedorAdapter, and nothing is stored here, so what a
 * position means is up to each screen.
 */
package br.net.rallazo.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.FechSupTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone.FechTransfEndTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;

/** Hands the ONU model chosen in the spinner to its screen. */
public class ModeloOnuSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * Only read to choose a branch and to call the chosen screen.
     */
    private final Activity activity;

    public ModeloOnuSelectedListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Handlers are either onModeloOnuSelecionado or selecionarModeloOnu, depending on the
        // screen. Each receives the position unchanged, with no bounds check here.
        if (activity instanceof FechInstFibraActivity) {
            ((FechInstFibraActivity) activity).onModeloOnuSelecionado(position);
        } else if (activity instanceof FechInstTelefoneActivity) {
            ((FechInstTelefoneActivity) activity).selecionarModeloOnu(position);
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).selecionarModeloOnu(position);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).onModeloOnuSelecionado(position);
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).onModeloOnuSelecionado(position);
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            ((FechTransfEndTelefoneActivity) activity).selecionarModeloOnu(position);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).selecionarModeloOnu(position);
        }
    }

    /**
     * No call is made when the selection clears.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
