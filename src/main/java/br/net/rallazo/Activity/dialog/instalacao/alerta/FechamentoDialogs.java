/*
 * Builds the non-cancelable, transparent-background dialogs used by the installation-closing
 * activities and hands each one to the activity passed in. bindActivity checks the context's
 * runtime type and calls one binder per activity class. Each binder calls one factory per dialog
 * and passes the new Dialog to that activity's setter. No state is kept here: every call builds
 * fresh Dialog instances tied to the given activity, and a context of any other type is ignored.
 */
package br.net.rallazo.Activity.dialog.instalacao.alerta;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Interligacao.FechInstInterligActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Locacao.FechInstLocaActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Outros.FechInstOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.PontoUltra.FechInstPontoUltraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Static-only helper with no fields. Supporting a new closing activity takes a new instanceof
 * branch in bindActivity plus a binder that calls that activity's setters.
 */
public class FechamentoDialogs {

    /**
     * The context must be one of the seven activity classes below, and it becomes the owner of
     * every Dialog built. A null or any other context matches no branch and returns without doing
     * anything or reporting it.
     */
    public static void bindActivity(Context context) {

        // Only the first matching branch runs, so if one of these activity classes ever extends
        // another, the subclass must be tested before its parent or it would get the parent's
        // binder.
        if (context instanceof FechInstFibraActivity) {
            bindFibra((FechInstFibraActivity) context);

        } else if (context instanceof FechInstRadioActivity) {
            bindRadio((FechInstRadioActivity) context);

        } else if (context instanceof FechInstTelefoneActivity) {
            bindTelefone((FechInstTelefoneActivity) context);

        } else if (context instanceof FechInstInterligActivity) {
            bindInterligacao((FechInstInterligActivity) context);

        } else if (context instanceof FechInstLocaActivity) {
            bindLocacao((FechInstLocaActivity) context);

        } else if (context instanceof FechInstPontoUltraActivity) {
            bindPontoUltra((FechInstPontoUltraActivity) context);

        } else if (context instanceof FechInstOutrosActivity) {
            bindOutros((FechInstOutrosActivity) context);
        }
    }

    /**
     * Fibra receives twelve dialogs, the most of any binder, and is the only one given the
     * carregando caixa dialog.
     */
    private static void bindFibra(FechInstFibraActivity activity) {

        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        // Fibra and Radio are the only activities given the verificando conexao dialog.
        activity.setAlertaConectado(createVerificandoConexaoDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewFechamentoDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        // The ativar plano layout reaches each activity under a different setter: setAlerta here,
        // setAlertaObtendoDados for Radio, setAlertaAtualizacao for Telefone and
        // setAtivarPlanoDialog for the remaining four.
        activity.setAlerta(createAtivarPlanoDialog(activity));
        activity.setAlertaAtualizandoAtendimento(createAtualizandoAtendimentoDialog(activity));
        activity.setAlertaObtendoCaixa(createCarregandoCaixaDialog(activity));
        activity.setAlertaAtualizandoMaterial(createObtendoMaterialDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setAlertaMovimentacaoSAP(createMovimentacaoSapDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
    }

    /**
     * Radio also receives twelve dialogs, and is the only activity given the obtendo sinal dialog
     * in place of Fibra's carregando caixa dialog.
     */
    private static void bindRadio(FechInstRadioActivity activity) {

        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setAlertaConectado(createVerificandoConexaoDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewFechamentoDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        activity.setAlertaObtendoDados(createAtivarPlanoDialog(activity));
        // Unlike the other alerts in this binder, this setter name has no "Alerta" prefix, so a
        // search for setAlerta misses it.
        activity.setAtualizandoAtendimento(createAtualizandoAtendimentoDialog(activity));
        activity.setAlertaObtendoSinal(createObtendoSinalDialog(activity));
        activity.setAlertaAtualizandoMaterial(createObtendoMaterialDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setAlertaMovimentacaoSAP(createMovimentacaoSapDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
    }

    /**
     * Telefone receives ten dialogs. It has no connection-check dialog, and its SAP setter is
     * spelled setAlertaMovimentacaoSap rather than ...SAP.
     */
    private static void bindTelefone(FechInstTelefoneActivity activity) {

        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewFechamentoDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        activity.setAlertaAtualizacao(createAtivarPlanoDialog(activity));
        activity.setAlertaAtualizandoAtendimento(createAtualizandoAtendimentoDialog(activity));
        activity.setAlertaAtualizandoMaterial(createObtendoMaterialDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setAlertaMovimentacaoSap(createMovimentacaoSapDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
    }

    /**
     * Interligacao receives the same ten dialogs as Telefone, but through setters named after the
     * dialog with a "Dialog" suffix. Locacao, PontoUltra and Outros use the identical setter names
     * and order.
     */
    private static void bindInterligacao(FechInstInterligActivity activity) {

        activity.setAnexarAssinaturaDialog(createAnexarAssinaturaDialog(activity));
        activity.setAnexarImagemDialog(createAnexarImagemDialog(activity));
        activity.setPreviewFechamentoDialog(createPreviewFechamentoDialog(activity));
        activity.setFechamentoPreviewDialog(createFechamentoPreviewDialog(activity));
        activity.setAtivarPlanoDialog(createAtivarPlanoDialog(activity));
        activity.setAtualizandoAtendimentoDialog(createAtualizandoAtendimentoDialog(activity));
        activity.setObtendoMaterialDialog(createObtendoMaterialDialog(activity));
        activity.setObtendoAssinaturaDialog(createObtendoAssinaturaDialog(activity));
        activity.setMovimentacaoSapDialog(createMovimentacaoSapDialog(activity));
        activity.setObtendoEquipamentoDialog(createObtendoEquipamentoDialog(activity));
    }

    /**
     * Same ten dialogs and setter names as bindInterligacao.
     */
    private static void bindLocacao(FechInstLocaActivity activity) {

        activity.setAnexarAssinaturaDialog(createAnexarAssinaturaDialog(activity));
        activity.setAnexarImagemDialog(createAnexarImagemDialog(activity));
        activity.setPreviewFechamentoDialog(createPreviewFechamentoDialog(activity));
        activity.setFechamentoPreviewDialog(createFechamentoPreviewDialog(activity));
        activity.setAtivarPlanoDialog(createAtivarPlanoDialog(activity));
        activity.setAtualizandoAtendimentoDialog(createAtualizandoAtendimentoDialog(activity));
        activity.setObtendoMaterialDialog(createObtendoMaterialDialog(activity));
        activity.setObtendoAssinaturaDialog(createObtendoAssinaturaDialog(activity));
        activity.setMovimentacaoSapDialog(createMovimentacaoSapDialog(activity));
        activity.setObtendoEquipamentoDialog(createObtendoEquipamentoDialog(activity));
    }

    /**
     * Same ten dialogs and setter names as bindInterligacao.
     */
    private static void bindPontoUltra(FechInstPontoUltraActivity activity) {

        activity.setAnexarAssinaturaDialog(createAnexarAssinaturaDialog(activity));
        activity.setAnexarImagemDialog(createAnexarImagemDialog(activity));
        activity.setPreviewFechamentoDialog(createPreviewFechamentoDialog(activity));
        activity.setFechamentoPreviewDialog(createFechamentoPreviewDialog(activity));
        activity.setAtivarPlanoDialog(createAtivarPlanoDialog(activity));
        activity.setAtualizandoAtendimentoDialog(createAtualizandoAtendimentoDialog(activity));
        activity.setObtendoMaterialDialog(createObtendoMaterialDialog(activity));
        activity.setObtendoAssinaturaDialog(createObtendoAssinaturaDialog(activity));
        activity.setMovimentacaoSapDialog(createMovimentacaoSapDialog(activity));
        activity.setObtendoEquipamentoDialog(createObtendoEquipamentoDialog(activity));
    }

    /**
     * Same ten dialogs and setter names as bindInterligacao.
     */
    private static void bindOutros(FechInstOutrosActivity activity) {

        activity.setAnexarAssinaturaDialog(createAnexarAssinaturaDialog(activity));
        activity.setAnexarImagemDialog(createAnexarImagemDialog(activity));
        activity.setPreviewFechamentoDialog(createPreviewFechamentoDialog(activity));
        activity.setFechamentoPreviewDialog(createFechamentoPreviewDialog(activity));
        activity.setAtivarPlanoDialog(createAtivarPlanoDialog(activity));
        activity.setAtualizandoAtendimentoDialog(createAtualizandoAtendimentoDialog(activity));
        activity.setObtendoMaterialDialog(createObtendoMaterialDialog(activity));
        activity.setObtendoAssinaturaDialog(createObtendoAssinaturaDialog(activity));
        activity.setMovimentacaoSapDialog(createMovimentacaoSapDialog(activity));
        activity.setObtendoEquipamentoDialog(createObtendoEquipamentoDialog(activity));
    }

    /**
     * Every factory below repeats these steps and differs only in the layout it inflates. Each
     * step: build a Dialog owned by the activity, set its layout, block user dismissal, clear the
     * window background, and return it unshown. The ativar plano dialog goes to all seven
     * activities.
     */
    private static Dialog createAtivarPlanoDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_ativar_plano);
        // With cancelable false, neither the back key nor a touch outside closes the dialog. It
        // stays up until the owning activity dismisses it in code.
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        // A transparent window background drops the default dialog frame, so only what the
        // inflated layout draws is visible. A null window throws AssertionError. As an Error
        // rather than an Exception it passes through catch (Exception) blocks and escapes
        // bindActivity, and any setters already called in that binder keep their dialogs.
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * Movimentacao SAP dialog, given to all seven activities.
     */
    private static Dialog createMovimentacaoSapDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_movimentacao_sap);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * Obtendo sinal dialog, built only for Radio.
     */
    private static Dialog createObtendoSinalDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_obtendo_sinal);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * Atualizando atendimento dialog, given to all seven activities.
     */
    private static Dialog createAtualizandoAtendimentoDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_atualizando_atendimento);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * Verificando conexao dialog, built only for Fibra and Radio.
     */
    private static Dialog createVerificandoConexaoDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_verificando_conexao);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * Anexar imagem dialog, given to all seven activities.
     */
    private static Dialog createAnexarImagemDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_anexar_imagem);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * Anexar assinatura dialog, given to all seven activities and set first in every binder.
     */
    private static Dialog createAnexarAssinaturaDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_anexar_assinatura);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * This factory and createFechamentoPreviewDialog inflate the same preview_fechamento layout.
     * Each activity therefore holds two separate Dialog instances with identical content, one from
     * each factory, and showing or dismissing one does not affect the other.
     */
    private static Dialog createPreviewFechamentoDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_preview_fechamento);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * Second instance of the preview_fechamento layout, passed to the fechamento setters, such as
     * setAlertaFechamento or setFechamentoPreviewDialog.
     */
    private static Dialog createFechamentoPreviewDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_preview_fechamento);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * Carregando caixa dialog, built only for Fibra.
     */
    private static Dialog createCarregandoCaixaDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_carregando_caixa);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * Obtendo material dialog, passed to setters named AtualizandoMaterial or ObtendoMaterial
     * depending on the activity.
     */
    private static Dialog createObtendoMaterialDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_obtendo_material);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * Obtendo assinatura dialog, given to all seven activities.
     */
    private static Dialog createObtendoAssinaturaDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_obtendo_assinatura);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }

    /**
     * Obtendo equipamento dialog, set last in every binder. If an earlier factory throws, this
     * setter is never reached.
     */
    private static Dialog createObtendoEquipamentoDialog(Context context) {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.alert_dialog_obtendo_equipamento);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();

        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            throw new AssertionError();

        return mDialog;
    }
}
