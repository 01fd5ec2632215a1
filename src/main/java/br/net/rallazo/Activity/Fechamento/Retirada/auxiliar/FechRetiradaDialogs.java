package br.net.rallazo.Activity.Fechamento.Retirada.auxiliar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Builds the blocking dialogs of the removal closing and hands them to the screen through its
 * setters. The dialogs are only created here, never shown.
 */
public class FechRetiradaDialogs {

    public static void criarDialogos(FechRetiradaActivity activity) {
        activity.setAtualizandoDialog(criarDialogo(activity, R.layout.alert_dialog_atualizando_atendimento));
        activity.setAnexarImagensDialog(criarDialogo(activity, R.layout.alert_dialog_anexar_imagem));
        activity.setAssinaturaDialog(criarDialogo(activity, R.layout.alert_dialog_anexar_assinatura));
        activity.setPreviewDialog(criarDialogo(activity, R.layout.alert_dialog_preview_fechamento));
        activity.setFechamentoDialog(criarDialogo(activity, R.layout.alert_dialog_preview_fechamento));
        activity.setObtendoAssinaturaDialog(criarDialogo(activity, R.layout.alert_dialog_obtendo_assinatura));
        activity.setEquipamentosClienteDialog(criarDialogo(activity, R.layout.alert_dialog_obtendo_equipamento));
        activity.setMovimentacaoSapDialog(criarDialogo(activity, R.layout.alert_dialog_movimentacao_sap));
    }

    /** A non-cancelable dialog of one layout on a transparent window, not shown. */
    private static Dialog criarDialogo(Context context, int layout) {
        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(layout);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }
}
