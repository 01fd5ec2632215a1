/*
 * Builds the dialogs used by the support-closing screens and hands them to the screen through its
 * setters, covering seven screen types. setupForActivity selects exactly one per-screen method
 * from an else-if chain on the Context's runtime type. That method calls a private factory for
 * each slot and passes the new Dialog to the screen's setter. Every factory creates a Dialog on
 * the given context, sets one layout, disables cancelling and makes the window background
 * transparent. The class keeps no state; every call builds new Dialog objects.
 */
package br.net.rallazo.Activity.dialog.suporte;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Interligacao.FechSupInterligActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Locacao.FechSupLocaActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Outros.FechSupOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.PontoUltra.FechSupPontoUltraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Radio.FechSupRadioActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.FechSupTelefoneActivity;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Centraliza criação de diálogos usados nas telas de fechamento de suporte.
 */
public class SuporteDialogs {

    /**
     * Only the first matching branch runs. If one listed class extended another, an earlier check
     * for the superclass would match first, so the chain's order would decide which setup the
     * subclass gets. A context of any other type gets nothing and no error is raised.
     */
    public static void setupForActivity(Context activity) {
        if (activity instanceof FechSupFibraActivity) {
            setupFibraDialogs((FechSupFibraActivity) activity);
        } else if (activity instanceof FechSupRadioActivity) {
            setupRadioDialogs((FechSupRadioActivity) activity);
        } else if (activity instanceof FechSupTelefoneActivity) {
            setupTelefoneDialogs((FechSupTelefoneActivity) activity);
        } else if (activity instanceof FechSupInterligActivity) {
            setupInterligDialogs((FechSupInterligActivity) activity);
        } else if (activity instanceof FechSupLocaActivity) {
            setupLocaDialogs((FechSupLocaActivity) activity);
        } else if (activity instanceof FechSupPontoUltraActivity) {
            setupPontoUltraDialogs((FechSupPontoUltraActivity) activity);
        } else if (activity instanceof FechSupOutrosActivity) {
            setupOutrosDialogs((FechSupOutrosActivity) activity);
        }
    }

    // ========== Fibra ==========

    private static void setupFibraDialogs(FechSupFibraActivity activity) {
        // Fibra receives the widest set, thirteen dialogs: the ten common ones plus the connection
        // check, box loading and equipment swap.
        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setAlertaConectado(createVerificandoConexaoDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        activity.setAtualizandoAtendimento(createAtualizandoDialog(activity));
        // In this class, only Fibra receives the box-loading dialog.
        activity.setAlertaObtendoCaixa(createCarregandoCaixaDialog(activity));
        activity.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
        activity.setAlertaObtendoMaterial(createObtendoMaterialDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setAlertaMovimentacaoSap(createSapDialog(activity));
        // The equipment-swap dialog is built for this screen alone.
        activity.setAlertaTrocouEquipamento(createTrocaEquipamentoDialog(activity));
    }

    // ========== Rádio ==========

    private static void setupRadioDialogs(FechSupRadioActivity activity) {
        // Rádio receives Fibra's set without box loading and equipment swap, which makes eleven
        // dialogs.
        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setAlertaConectado(createVerificandoConexaoDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        activity.setAtualizandoAtendimento(createAtualizandoDialog(activity));
        activity.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
        activity.setAlertaObtendoMaterial(createObtendoMaterialDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        // On this screen the setter is spelled with SAP in capitals, while Fibra uses Sap. The
        // call must follow the method name of each screen class.
        activity.setAlertaMovimentacaoSAP(createSapDialog(activity));
    }

    // ========== Telefone ==========

    private static void setupTelefoneDialogs(FechSupTelefoneActivity activity) {
        // Telefone also drops the connection-check dialog, leaving the ten dialogs that
        // Interligação, Locação, Ponto Ultra and Outros also receive.
        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        activity.setAtualizandoAtendimento(createAtualizandoDialog(activity));
        activity.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
        activity.setAlertaObtendoMaterial(createObtendoMaterialDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setAlertaMovimentacaoSAP(createSapDialog(activity));
    }

    // ========== Interligação ==========

    private static void setupInterligDialogs(FechSupInterligActivity activity) {
        // Same ten dialogs in the same order as Telefone; only the SAP setter spelling differs.
        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        activity.setAtualizandoAtendimento(createAtualizandoDialog(activity));
        activity.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
        activity.setAlertaObtendoMaterial(createObtendoMaterialDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setAlertaMovimentacaoSap(createSapDialog(activity));
    }

    // ========== Locação ==========

    private static void setupLocaDialogs(FechSupLocaActivity activity) {
        // Locação gets the same ten dialogs as Telefone through setDialog-prefixed setters that
        // map one to one: signature, images, preview, closing, updating, client equipment,
        // equipment, material, signature fetch and SAP.
        activity.setDialogAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setDialogAnexarImagens(createAnexarImagemDialog(activity));
        activity.setDialogPreview(createPreviewDialog(activity));
        activity.setDialogFechamento(createFechamentoPreviewDialog(activity));
        activity.setDialogAtualizando(createAtualizandoDialog(activity));
        activity.setDialogEquipamentosCliente(createEquipamentoClienteDialog(activity));
        activity.setDialogObtendoEquipamento(createObtendoEquipamentoDialog(activity));
        activity.setDialogObtendoMaterial(createObtendoMaterialDialog(activity));
        activity.setDialogObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setDialogMovimentacaoSAP(createSapDialog(activity));
    }

    // ========== Ponto Ultra ==========

    private static void setupPontoUltraDialogs(FechSupPontoUltraActivity activity) {
        // Same ten dialogs and order as Interligação.
        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        activity.setAtualizandoAtendimento(createAtualizandoDialog(activity));
        activity.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
        activity.setAlertaObtendoMaterial(createObtendoMaterialDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setAlertaMovimentacaoSap(createSapDialog(activity));
    }

    // ========== Outros ==========

    private static void setupOutrosDialogs(FechSupOutrosActivity activity) {
        // Same ten dialogs as Telefone, including the capitalised SAP setter.
        activity.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(activity));
        activity.setAlertaAnexarImagens(createAnexarImagemDialog(activity));
        activity.setAlertaPreviewFechamento(createPreviewDialog(activity));
        activity.setAlertaFechamento(createFechamentoPreviewDialog(activity));
        activity.setAtualizandoAtendimento(createAtualizandoDialog(activity));
        activity.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(activity));
        activity.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(activity));
        activity.setAlertaObtendoMaterial(createObtendoMaterialDialog(activity));
        activity.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(activity));
        activity.setAlertaMovimentacaoSAP(createSapDialog(activity));
    }

    // =================== Factory methods ===================

    private static Dialog createSapDialog(Context ctx) {
        // Each call returns a new instance bound to the given context, which for every caller here
        // is the screen being set up. As a result, no two screens or slots share a Dialog.
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_movimentacao_sap);
        // Because it cannot be cancelled, the back key and outside touches leave it open; the
        // owning screen must dismiss it in code.
        d.setCancelable(false);
        // A null window raises an AssertionError, which is unchecked and leaves setupForActivity
        // immediately. Any slots after this one in the current setup method stay unset.
        if (d.getWindow() == null)
            throw new AssertionError();
        // Transparency removes the default dialog frame colour, so only the layout's own drawn
        // shapes are visible.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Requested by all seven screens; Locação receives it through setDialogAtualizando.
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
     * Called only for Fibra and Rádio, both through setAlertaConectado.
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
     * Same recipe as the other factories; only the layout resource differs. All seven screens use
     * it.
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
     * All seven screens request it; Locação stores it via setDialogAssinatura.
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
     * createPreviewDialog and createFechamentoPreviewDialog both load this layout, but as two
     * separate calls. Each screen's preview and closing slots therefore hold distinct windows that
     * can be filled and shown independently.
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
     * Uses the layout of createPreviewDialog; keeping a separate factory gives the closing slot
     * its own Dialog instead of a shared reference.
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
     * Its only caller is setupFibraDialogs.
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
     * Shared by every support screen, so a change to this layout reaches all seven.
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
     * Each of the seven screens gets its own instance built from this layout.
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
     * Requested by all seven screens under their own setter names.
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
     * Its only caller is setupFibraDialogs, through setAlertaTrocouEquipamento.
     */
    private static Dialog createTrocaEquipamentoDialog(Context ctx) {
        Dialog d = new Dialog(ctx);
        d.setContentView(R.layout.alert_dialog_troca_equipamento);
        d.setCancelable(false);
        if (d.getWindow() == null)
            throw new AssertionError();
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return d;
    }

    /**
     * Used by all seven screens; Locação receives it through setDialogObtendoEquipamento.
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
