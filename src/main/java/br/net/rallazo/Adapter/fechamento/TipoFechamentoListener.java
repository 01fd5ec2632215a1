/*
 * Passes the raw position of the closing-type spinner to whichever of nineteen closing screens
 * owns it, the widest set of any listener here: every screen that CobrancaListener serves plus the
 * four migration screens. The target is found by an instanceof chain checked top to bottom; the
 * first matching class wins, and an unlisted activity gets no call. No state beyond the activity
 * is kept, and TipoFechamentoItemListener adds nothing, so it behaves the same.
 */
package br.net.rallazo.Adapter.fechamento;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.FechMigraTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.FechSupTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Interligacao.FechSupInterligActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Locacao.FechSupLocaActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.PontoUltra.FechSupPontoUltraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Outros.FechSupOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Radio.FechSupRadioActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone.FechTransfEndTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Outros.FechTransfEndOutrosActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.FechTransfEndRadioActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;

/** Hands the closing type chosen in the spinner to its screen. */
public class TipoFechamentoListener implements AdapterView.OnItemSelectedListener {

    /**
     * The screen that owns the spinner, set once in the constructor; its concrete class decides
     * which handler runs.
     */
    private final Activity activity;

    /**
     * Takes a plain Activity, so passing a screen missing from the chain compiles but leaves every
     * selection unhandled.
     */
    public TipoFechamentoListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * The position goes through untouched, with no check against the spinner's item count; turning
     * it into a closing type is left to the screen's handler.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Three handler names are used. FechInstFibraActivity, FechSupTelefoneActivity,
        // FechSupRadioActivity, FechSupFibraActivity and FechTransfEndRadioActivity take
        // onTipoFechamentoSelecionado. FechSupOutrosActivity and FechTransfEndOutrosActivity take
        // selecionaFechamento. The rest take selecionarTipoFechamento.
        if (activity instanceof FechRetiradaActivity) {
            ((FechRetiradaActivity) activity).selecionarTipoFechamento(position);
        } else if (activity instanceof FechInstFibraActivity) {
            ((FechInstFibraActivity) activity).onTipoFechamentoSelecionado(position);
        } else if (activity instanceof FechInstRadioActivity) {
            ((FechInstRadioActivity) activity).selecionarTipoFechamento(position);
        } else if (activity instanceof FechInstTelefoneActivity) {
            ((FechInstTelefoneActivity) activity).selecionarTipoFechamento(position);
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).selecionarTipoFechamento(position);
        } else if (activity instanceof FechMigraRadioActivity) {
            ((FechMigraRadioActivity) activity).selecionarTipoFechamento(position);
        } else if (activity instanceof FechMigraTelefoneActivity) {
            ((FechMigraTelefoneActivity) activity).selecionarTipoFechamento(position);
        } else if (activity instanceof FechMigraOutrosActivity) {
            ((FechMigraOutrosActivity) activity).selecionarTipoFechamento(position);
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).onTipoFechamentoSelecionado(position);
        } else if (activity instanceof FechSupInterligActivity) {
            ((FechSupInterligActivity) activity).selecionarTipoFechamento(position);
        } else if (activity instanceof FechSupLocaActivity) {
            ((FechSupLocaActivity) activity).selecionarTipoFechamento(position);
        } else if (activity instanceof FechSupOutrosActivity) {
            ((FechSupOutrosActivity) activity).selecionaFechamento(position);
        } else if (activity instanceof FechSupPontoUltraActivity) {
            ((FechSupPontoUltraActivity) activity).selecionarTipoFechamento(position);
        } else if (activity instanceof FechSupRadioActivity) {
            ((FechSupRadioActivity) activity).onTipoFechamentoSelecionado(position);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).onTipoFechamentoSelecionado(position);
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            ((FechTransfEndTelefoneActivity) activity).selecionarTipoFechamento(position);
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            ((FechTransfEndOutrosActivity) activity).selecionaFechamento(position);
        } else if (activity instanceof FechTransfEndRadioActivity) {
            ((FechTransfEndRadioActivity) activity).onTipoFechamentoSelecionado(position);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).selecionarTipoFechamento(position);
        }
    }

    /**
     * A cleared selection makes no call, so the screen is not told that the type was unselected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
