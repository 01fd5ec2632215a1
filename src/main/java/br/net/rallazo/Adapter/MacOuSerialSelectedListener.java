/*
 * Passes the selected position unchanged to whichever of four fibre closing screens owns the
 * spinner, found through an instanceof chain; any other activity gets no call.
 */
package br.net.rallazo.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;

/** Hands the choice between the ONU's MAC and its serial to the fibre screens. */
public class MacOuSerialSelectedListener implements AdapterView.OnItemSelectedListener {

    private final Activity activity;

    public MacOuSerialSelectedListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each screen names its handler differently (onMacOuSerialSelecionado,
        // selecionarTipoIdentificacao, onModoSelecionado, selecionarTipoIdentificacaoOnu), and
        // what each position means is decided inside those handlers.
        if (activity instanceof FechInstFibraActivity) {
            ((FechInstFibraActivity) activity).onMacOuSerialSelecionado(position);
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).selecionarTipoIdentificacao(position);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).onModoSelecionado(position);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).selecionarTipoIdentificacaoOnu(position);
        }
    }

    /**
     * A cleared selection makes no call, so no screen is told about it.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
