/*
 * Builds the modal dialogs each migration-closing screen needs and passes them to that screen
 * through its setters. setupForActivity checks the runtime type of the given Context and sends it
 * to a per-screen setup method. That method calls one private factory per dialog slot and hands
 * the new Dialog to the matching setter. Every factory follows the same recipe: a new Dialog on
 * the given context, one layout resource, not cancelable, and a transparent window background.
 * Nothing here shows or dismisses a dialog; the receiving screen decides when to use each
 * instance.
 */
package br.net.rallazo.Activity.dialog.migracao;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.FechMigraTelefoneActivity;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Centraliza criação de diálogos usados nas telas de fechamento de migração.
 */
public class MigracaoDialogs {

    /**
     * Takes a plain Context so any screen can pass itself. A context that is none of the four
     * screen types fails every check and gets no dialogs, with no error raised. The checks are
     * separate ifs rather than an else-if chain, so an object that matched more than one type
     * would be set up by each matching method in turn.
     */
    public static void setupForActivity(Context activity) {
        if (activity instanceof FechMigraFibraActivity)
            setupFibraDialogs((FechMigraFibraActivity) activity);

        if (activity instanceof FechMigraRadioActivity)
            setupRadioDialogs((FechMigraRadioActivity) activity);

        if (activity instanceof FechMigraTelefoneActivity)
            setupTelefoneDialogs((FechMigraTelefoneActivity) activity);

        if (activity instanceof FechMigraOutrosActivity)
            setupOutrosDialogs((FechMigraOutrosActivity) activity);
    }

    // ========== Fibra ==========

    private static void setupFibraDialogs(FechMigraFibraActivity activity) {
        // Fibra receives thirteen dialogs. Slot names differ per screen: here the plan-activation
        // dialog fills the progress slot and the connection-check dialog fills the general alert
        // slot.
        activity.setDialogoProgresso(createAtivarPlanoDialog(activity));
        activity.setDialogoAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setDialogoAlerta(createVerificandoConexaoDialog(activity));
        activity.setDialogoAnexarImagens(createAnexarImagemDialog(activity));
        activity.setDialogoPreviewFechamento(createPreviewDialog(activity));
        activity.setDialogoFechamento(createFechamentoPreviewDialog(activity));
        activity.setDialogoAtualizandoAtendimento(createAtualizandoDialog(activity));
        // Within this class, only the Fibra screen receives the box-loading dialog.
        activity.setDialogoObtendoCaixa(createCarregandoCaixaDialog(activity));
        activity.setDialogoEquipamentosCliente(createEquipamentoClienteDialog(activity));
        activity.setDialogoObtendoMaterial(createObtendoMaterialDialog(activity));
        activity.setDialogoObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setDialogoMovimentacaoSap(createSapDialog(activity));
        activity.setDialogoObtendoEquipamento(createObtendoEquipamentoDialog(activity));
    }

    // ========== Rádio ==========

    private static void setupRadioDialogs(FechMigraRadioActivity activity) {
        // Rádio reuses the same factories under its own setter names. The plan-activation dialog
        // goes into the loading slot and the connection-check dialog goes into the connected-alert
        // slot.
        activity.setDialogCarregando(createAtivarPlanoDialog(activity));
        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setAlertaConectado(createVerificandoConexaoDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        activity.setAlertaAtualizandoAtendimento(createAtualizandoDialog(activity));
        activity.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(activity));
        activity.setAlertaObtendoMaterial(createObtendoMaterialDialog(activity));
        // The signal-reading dialog is created only for the Rádio screen.
        activity.setAlertaObtendoSinal(createObtendoSinalDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setAlertaMovimentacaoSAP(createSapDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
    }

    // ========== Telefone ==========

    private static void setupTelefoneDialogs(FechMigraTelefoneActivity activity) {
        // Telefone gets neither the plan-activation nor the connection-check dialog, so its set
        // starts with the signature dialog and holds ten entries.
        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        activity.setAtualizandoAtendimento(createAtualizandoDialog(activity));
        activity.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(activity));
        activity.setAlertaObtendoMaterial(createObtendoMaterialDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setAlertaMovimentacaoSAP(createSapDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
    }

    // ========== Outros ==========

    private static void setupOutrosDialogs(FechMigraOutrosActivity activity) {
        // On the Outros screen, the plan-activation layout is stored in the general alert slot.
        activity.setAlertaGeral(createAtivarPlanoDialog(activity));
        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        activity.setAtualizandoAtendimento(createAtualizandoDialog(activity));
        activity.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(activity));
        activity.setAlertaObtendoMaterial(createObtendoMaterialDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setAlertaMovimentacaoSap(createSapDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
    }

    // =================== Factory methods ===================

    private static Dialog createSapDialog(Context ctx) {
        // Each call creates a fresh instance, so no two slots or screens share a Dialog. The
        // instance is bound to the context passed in, which for every caller here is the screen
        // being set up.
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_movimentacao_sap);
        // Not cancelable, so the back key and touches outside do not close it; the owning screen
        // must dismiss it in code.
        d.setCancelable(false);
        // If the window is null, an AssertionError is thrown. It is unchecked and propagates out
        // of setupForActivity, which stops the remaining setter calls for that screen, leaving
        // some slots filled and some not.
        if (d.getWindow() == null)
            throw new AssertionError();
        // A transparent window background lets the layout's own shapes and margins show, instead
        // of the default dialog frame colour behind them.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Its result fills a different slot on each of three screens: progress on Fibra, loading on
     * Rádio, and general alert on Outros. All three hold this same layout.
     */
    private static Dialog createAtivarPlanoDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_ativar_plano);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Its only caller is setupRadioDialogs.
     */
    private static Dialog createObtendoSinalDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_obtendo_sinal);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Each call inflates a separate view tree, so changing the views of one screen's instance has
     * no effect on another screen's instance.
     */
    private static Dialog createAtualizandoDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_atualizando_atendimento);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Built only for the Fibra and Rádio screens. Fibra stores it in its general alert slot and
     * Rádio in its connected-alert slot.
     */
    private static Dialog createVerificandoConexaoDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_verificando_conexao);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Same recipe as the other factories; only the layout resource differs. All four screens
     * request it.
     */
    private static Dialog createAnexarImagemDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_anexar_imagem);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * All four screens request this dialog, each through its own signature setter name.
     */
    private static Dialog createAnexarAssinaturaDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_anexar_assinatura);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * createPreviewDialog and createFechamentoPreviewDialog load the same layout, but each call
     * returns its own Dialog. As a result, a screen's preview slot and closing slot hold two
     * independent windows.
     */
    private static Dialog createPreviewDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_preview_fechamento);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Uses the layout of createPreviewDialog; having a separate factory gives the closing slot its
     * own instance rather than a second reference to the preview dialog.
     */
    private static Dialog createFechamentoPreviewDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_preview_fechamento);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Called only from setupFibraDialogs.
     */
    private static Dialog createCarregandoCaixaDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_carregando_caixa);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * All four screens request this dialog, so changes to its layout reach every migration screen.
     */
    private static Dialog createEquipamentoClienteDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_equipamento_cliente);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Shared by all four screens; each gets its own instance built from this layout.
     */
    private static Dialog createObtendoMaterialDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_obtendo_material);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Shared by all four screens, each through its own setter.
     */
    private static Dialog createObtendoAssinaturaDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_obtendo_assinatura);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Used by every migration screen. On Outros it is called twice, and the setter receives two
     * separate instances in a row.
     */
    private static Dialog createObtendoEquipamentoDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_obtendo_equipamento);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }
}
