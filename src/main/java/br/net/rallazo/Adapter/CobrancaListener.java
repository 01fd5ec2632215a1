/*
 * Each selection writes the charge flag into the closing of whichever of fifteen closing screens
 * owns the spinner, stores the chosen position on that screen and saves the closing, then logs the
 * chosen item with the technician's name. The screen is found by an instanceof chain over concrete
 * activity classes, checked top to bottom, so only the first match acts. The migration screens are
 * not in the chain, and for them, as for any unlisted activity, only the log line runs. The
 * branches differ only in the setter for the position and the name of the save method.
 */
package br.net.rallazo.Adapter;

import android.app.Activity;
import android.util.Log;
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

/**
 * The yes/no charge spinner (positions of R.array.sim_nao: 1 Sim, 2 Não): records the charge in the
 * closing and the position in the screen.
 */
public class CobrancaListener implements AdapterView.OnItemSelectedListener {

    /**
     * The screen the spinner lives on; it is used only to pick a branch and to reach that screen's
     * closing data and save method.
     */
    private final Activity activity;
    /**
     * Used only in the log line; it plays no part in the stored flag.
     */
    private final String nomeTecnico;

    public CobrancaListener(Activity activity, String nomeTecnico) {
        this.activity = activity;
        this.nomeTecnico = nomeTecnico;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (activity instanceof FechRetiradaActivity) {
            FechRetiradaActivity tela = (FechRetiradaActivity) activity;
            // Only position 1 maps to "S"; position 2 and any other position, 0 included, map to
            // "N". For example, position 1 stores "S", while positions 0 and 2 both store "N".
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            // The raw spinner position is kept beside the S/N flag, so the screen holds both the
            // index and the flag derived from it.
            tela.setCobrancaAnterior(position);
            // Saving comes after both setters, so the saved closing already carries the new flag;
            // this screen's save method is salvarDadosFechamentoDb.
            tela.salvarDadosFechamentoDb();
        } else if (activity instanceof FechInstFibraActivity) {
            FechInstFibraActivity tela = (FechInstFibraActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            tela.salvarDadosFechamento();
        } else if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            tela.salvarDadosFechamento();
        } else if (activity instanceof FechInstTelefoneActivity) {
            FechInstTelefoneActivity tela = (FechInstTelefoneActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            tela.salvarDadosFechamento();
        } else if (activity instanceof FechSupTelefoneActivity) {
            FechSupTelefoneActivity tela = (FechSupTelefoneActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            tela.salvarDadosFechamento();
        } else if (activity instanceof FechSupInterligActivity) {
            FechSupInterligActivity tela = (FechSupInterligActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            // This screen takes the position through setPosicaoCobranca instead of
            // setCobrancaAnterior.
            tela.setPosicaoCobranca(position);
            tela.salvarDadosFechamento();
        } else if (activity instanceof FechSupLocaActivity) {
            FechSupLocaActivity tela = (FechSupLocaActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            // This screen's save method is salvarDadosLocais.
            tela.salvarDadosLocais();
        } else if (activity instanceof FechSupOutrosActivity) {
            FechSupOutrosActivity tela = (FechSupOutrosActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            tela.salvarDadosFechamento();
        } else if (activity instanceof FechSupPontoUltraActivity) {
            FechSupPontoUltraActivity tela = (FechSupPontoUltraActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            tela.salvarDadosFechamento();
        } else if (activity instanceof FechSupRadioActivity) {
            FechSupRadioActivity tela = (FechSupRadioActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            tela.salvarDadosFechamento();
        } else if (activity instanceof FechSupFibraActivity) {
            FechSupFibraActivity tela = (FechSupFibraActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            tela.salvarDadosFechamento();
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            FechTransfEndTelefoneActivity tela = (FechTransfEndTelefoneActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            tela.salvarDadosFechamento();
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            FechTransfEndOutrosActivity tela = (FechTransfEndOutrosActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            // This screen's save method is spelled salvaDadosFechamento.
            tela.salvaDadosFechamento();
        } else if (activity instanceof FechTransfEndRadioActivity) {
            FechTransfEndRadioActivity tela = (FechTransfEndRadioActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            // This screen saves through salvarDadosFechamentoLocal.
            tela.salvarDadosFechamentoLocal();
        } else if (activity instanceof FechTransfEndFibraActivity) {
            FechTransfEndFibraActivity tela = (FechTransfEndFibraActivity) activity;
            tela.getDadosFechamento().setGeraCobranca(position == 1 ? "S" : "N");
            tela.setCobrancaAnterior(position);
            tela.salvarDadosFechamento();
        }
        // Runs after the chain for every selection, whether a screen matched or not, logging at
        // info level the adapter's item at that position.
        Log.i("CobrancaListener", nomeTecnico + ": cobrança " + parent.getItemAtPosition(position));
    }

    /**
     * Does nothing, so a cleared selection leaves the last written flag and position in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
