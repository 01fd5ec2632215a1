package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

/** The box change dialog's report button: hands its fields to the fibre address-transfer screen's maintenance report. */
public class ReportarManutencaoClickListener implements View.OnClickListener {

    private final FechTransfEndFibraActivity activity;
    private final EditText manutencao;
    private final ProgressBar progresso;
    private final Button reportar;
    private final View dialogView;
    private final Button alterar;
    private final Spinner motivo;

    public ReportarManutencaoClickListener(FechTransfEndFibraActivity activity, EditText manutencao, ProgressBar progresso, Button reportar,
                                           View dialogView, Button alterar, Spinner motivo) {
        this.activity = activity;
        this.manutencao = manutencao;
        this.progresso = progresso;
        this.reportar = reportar;
        this.dialogView = dialogView;
        this.alterar = alterar;
        this.motivo = motivo;
    }

    @Override
    public void onClick(View view) {
        activity.onReportarManutencaoClick(manutencao, progresso, reportar, dialogView, alterar, motivo, view);
    }
}
