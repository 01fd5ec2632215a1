/*
 * Captures seven views at construction and, on each click, passes them with the clicked view to a
 * Reporte, so the listener only carries the views and the report logic stays in the screen. The
 * public constructor binds Reporte to the fibre screen's onReportarClick, and the protected one
 * accepts any Reporte.
 */
package br.net.rallazo.Activity.Fechamento.Instalacao.Fibra;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

/** The box change dialog's report button: hands its fields to the fibre screen's maintenance report. */
public class ReportarClickListener implements View.OnClickListener {

    /** The screen's method that sends the report. */
    public interface Reporte {
        void reportar(EditText manutencao, ProgressBar progresso, Button reportar, View dialogView, Button alterar, Spinner motivo, View view);
    }

    private final Reporte reporte;
    private final EditText manutencao;
    private final ProgressBar progresso;
    private final Button reportar;
    private final View dialogView;
    private final Button alterar;
    private final Spinner motivo;

    public ReportarClickListener(FechInstFibraActivity activity, EditText manutencao, ProgressBar progresso, Button reportar,
                                 View dialogView, Button alterar, Spinner motivo) {
        // The method reference binds this activity instance now, so a null activity throws
        // NullPointerException here rather than at click time.
        this(activity::onReportarClick, manutencao, progresso, reportar, dialogView, alterar, motivo);
    }

    protected ReportarClickListener(Reporte reporte, EditText manutencao, ProgressBar progresso, Button reportar,
                                    View dialogView, Button alterar, Spinner motivo) {
        this.reporte = reporte;
        this.manutencao = manutencao;
        this.progresso = progresso;
        this.reportar = reportar;
        this.dialogView = dialogView;
        this.alterar = alterar;
        this.motivo = motivo;
    }

    @Override
    public void onClick(View view) {
        // The arguments keep Reporte's parameter order, with the clicked view last.
        reporte.reportar(manutencao, progresso, reportar, dialogView, alterar, motivo, view);
    }
}
