/*
 * Routes the supplier spinner's position to the same seven closing screens that
 * ModeloOnuSelectedListener serves, through an instanceof chain checked top to bottom. The first
 * matching class wins, and any activity outside the chain gets no call. Nothing is stored here, so
 * what a position means is entirely up to each screen's handler.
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

/** Hands the equipment supplier chosen in the spinner to its screen. */
public class TipoFornecedorAdapter implements AdapterView.OnItemSelectedListener {

    /**
     * The screen that owns the spinner; it is fixed at construction and used only for dispatch.
     */
    private final Activity activity;

    public TipoFornecedorAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each screen names its handler either onFornecedorSelecionado or selecionarFornecedor; a
        // screen needs its own branch here, or its selections are dropped.
        if (activity instanceof FechInstFibraActivity) {
            ((FechInstFibraActivity) activity).onFornecedorSelecionado(position);
        } else if (activity instanceof FechInstTelefoneActivity) {
            ((FechInstTelefoneActivity) activity).selecionarFornecedor(position);
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).selecionarFornecedor(position);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).onFornecedorSelecionado(position);
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).onFornecedorSelecionado(position);
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            ((FechTransfEndTelefoneActivity) activity).selecionarFornecedor(position);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).selecionarFornecedor(position);
        }
    }

    /**
     * A cleared selection triggers no call.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
