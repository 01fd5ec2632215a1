/*
 * Routes the position picked in a charged-service spinner to the closing screen that owns the
 * listener, covering fifteen screen types across removal, installation, support and address
 * transfer. Each type is tested in turn and the first match gets the call. The receiving method
 * differs by screen (selecionarServico, onServicoSelecionado, definirServicoCobranca,
 * selecionaServicoCobranca, selecionaServico, selecionarServicoCobranca), so each branch's cast
 * and method name must be kept in step with that screen. ServicoCobrancaSelectedListener reuses
 * this class unchanged.
 */
package br.net.rallazo.Adapter.servico;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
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

/** Hands the charged service chosen in the spinner to its screen. */
public class ServicoListener implements AdapterView.OnItemSelectedListener {

    /**
     * The owning screen, fixed for the listener's life; it is only ever read through instanceof
     * checks.
     */
    private final Activity activity;

    /**
     * Any Activity is accepted here. A type not named in onItemSelected compiles and runs, but
     * never receives a selection.
     */
    public ServicoListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the index is passed, not the item or the row id, so each screen has to resolve it
        // against its own data. Adding a screen means adding a branch with that screen's cast and
        // method.
        if (activity instanceof FechRetiradaActivity) {
            ((FechRetiradaActivity) activity).selecionarServico(position);
        } else if (activity instanceof FechInstFibraActivity) {
            ((FechInstFibraActivity) activity).onServicoSelecionado(position);
        } else if (activity instanceof FechInstRadioActivity) {
            ((FechInstRadioActivity) activity).selecionarServico(position);
        } else if (activity instanceof FechInstTelefoneActivity) {
            ((FechInstTelefoneActivity) activity).selecionarServico(position);
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).onServicoSelecionado(position);
        } else if (activity instanceof FechSupInterligActivity) {
            ((FechSupInterligActivity) activity).definirServicoCobranca(position);
        } else if (activity instanceof FechSupLocaActivity) {
            ((FechSupLocaActivity) activity).selecionarServico(position);
        } else if (activity instanceof FechSupOutrosActivity) {
            ((FechSupOutrosActivity) activity).selecionaServicoCobranca(position);
        } else if (activity instanceof FechSupPontoUltraActivity) {
            ((FechSupPontoUltraActivity) activity).selecionarServico(position);
        } else if (activity instanceof FechSupRadioActivity) {
            ((FechSupRadioActivity) activity).onServicoSelecionado(position);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).onServicoSelecionado(position);
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            ((FechTransfEndTelefoneActivity) activity).selecionarServico(position);
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            ((FechTransfEndOutrosActivity) activity).selecionaServico(position);
        } else if (activity instanceof FechTransfEndRadioActivity) {
            ((FechTransfEndRadioActivity) activity).selecionarServicoCobranca(position);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).selecionarServicoCobranca(position);
        }
    }

    /**
     * Left empty: when the spinner loses its selection the screen is not told, so nothing here
     * clears an earlier choice.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
