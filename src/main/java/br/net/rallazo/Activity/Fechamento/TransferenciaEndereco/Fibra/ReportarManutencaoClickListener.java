/*
 * Adapts the shared report click listener to the fibre address-transfer screen by handing it this
 * screen's maintenance-report handler.
 */
package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.ReportarClickListener;

/** ReportarClickListener for the fibre address-transfer screen's maintenance report. */
public class ReportarManutencaoClickListener extends ReportarClickListener {

    public ReportarManutencaoClickListener(FechTransfEndFibraActivity activity, EditText manutencao, ProgressBar progresso, Button reportar,
                                           View dialogView, Button alterar, Spinner motivo) {
        // activity::onReportarManutencaoClick is bound to this activity instance; the views pass
        // through in the parent's order.
        super(activity::onReportarManutencaoClick, manutencao, progresso, reportar, dialogView, alterar, motivo);
    }
}
