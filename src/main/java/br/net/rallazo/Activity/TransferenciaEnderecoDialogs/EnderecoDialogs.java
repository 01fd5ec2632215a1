/*
 * Builds the modal dialogs for four address-transfer closing activities and hands each one to its
 * activity through that activity's setters. setupDialogs checks the runtime type of the Context
 * and sends it to one per-activity method. That method calls a set of factories, each of which
 * returns a new Dialog, and passes each result straight to a setter. Every factory follows one
 * recipe: inflate a single layout, turn off cancellation, make the window background transparent,
 * and fail hard if there is no window. Nothing is shown here, and the class keeps no state, so
 * each call builds fresh instances and the activity holds the only references.
 */
package br.net.rallazo.Activity.TransferenciaEnderecoDialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Outros.FechTransfEndOutrosActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.FechTransfEndRadioActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone.FechTransfEndTelefoneActivity;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Stateless static helper; every dialog it builds is bound to the activity passed in, so it must
 * not outlive that activity.
 */
public class EnderecoDialogs {

    /**
     * Entry point. The instanceof chain stops at the first match. A Context that is none of the
     * four activities, null included (instanceof is false for null), falls through silently: no
     * dialogs are set and no exception is thrown.
     */
    public static void setupDialogs(Context context) {
        // Each branch casts only after its own instanceof check, so the cast cannot fail.
        if (context instanceof FechTransfEndFibraActivity) {
            setupFibraDialogs((FechTransfEndFibraActivity) context);
        } else if (context instanceof FechTransfEndRadioActivity) {
            setupRadioDialogs((FechTransfEndRadioActivity) context);
        } else if (context instanceof FechTransfEndTelefoneActivity) {
            setupTelefoneDialogs((FechTransfEndTelefoneActivity) context);
        } else if (context instanceof FechTransfEndOutrosActivity) {
            setupOutrosDialogs((FechTransfEndOutrosActivity) context);
        }
    }

    /**
     * The fibre screen gets the largest set, 13 dialogs. It is the only one that receives the
     * box-loading and equipment-swap dialogs, and it shares the connection-check dialog only with
     * the radio screen.
     */
    private static void setupFibraDialogs(FechTransfEndFibraActivity context) {
        context.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(context));
        context.setAlertaConectado(createVerificandoConexaoDialog(context));
        context.setAlertaAnexarImagens(createAnexarImagemDialog(context));
        context.setAlertaPreviewFechamento(createFechamentoPreviewDialog(context));
        // The preview and closing slots get two separate Dialog objects built from the same
        // layout. Each can then be shown, dismissed and filled with its own view state without
        // affecting the other.
        context.setAlertaFechamento(createFechamentoPreviewDialogAlt(context));
        context.setAtualizandoAtendimento(createAtualizandoAtendimentoDialog(context));
        context.setAlertaObtendoCaixa(createCarregandoCaixaDialog(context));
        context.setAlertaObtendoMaterial(createObtendoMaterialDialog(context));
        context.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(context));
        context.setAlertaMovimentacaoSAP(createMovimentacaoSapDialog(context));
        context.setAlertaTrocouEquipamento(createTrocaEquipamentoDialog(context));
        context.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(context));
        context.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(context));
    }

    /**
     * The radio screen gets 11 dialogs. Its setter names differ from the others (setAlertaPreview,
     * setAlertaAtualizando), so a rename must follow each activity's own API rather than assume a
     * shared one.
     */
    private static void setupRadioDialogs(FechTransfEndRadioActivity context) {
        context.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(context));
        context.setAlertaConectado(createVerificandoConexaoDialog(context));
        context.setAlertaAnexarImagens(createAnexarImagemDialog(context));
        context.setAlertaPreview(createFechamentoPreviewDialog(context));
        context.setAlertaFechamento(createFechamentoPreviewDialogAlt(context));
        context.setAlertaAtualizando(createAtualizandoAtendimentoDialog(context));
        context.setAlertaObtendoMaterial(createObtendoMaterialDialog(context));
        context.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(context));
        context.setAlertaMovimentacaoSAP(createMovimentacaoSapDialog(context));
        context.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(context));
        context.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(context));
    }

    /**
     * The telephone screen gets 10 dialogs and no connection-check dialog. Note the
     * setAlertaMovimentacaoSap casing, which differs from the SAP spelling used by the other three
     * activities.
     */
    private static void setupTelefoneDialogs(FechTransfEndTelefoneActivity context) {
        context.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(context));
        context.setAlertaAnexarImagens(createAnexarImagemDialog(context));
        context.setAlertaPreviewFechamento(createFechamentoPreviewDialog(context));
        context.setAlertaFechamento(createFechamentoPreviewDialogAlt(context));
        context.setAtualizandoAtendimento(createAtualizandoAtendimentoDialog(context));
        context.setAlertaObtendoMaterial(createObtendoMaterialDialog(context));
        context.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(context));
        context.setAlertaMovimentacaoSap(createMovimentacaoSapDialog(context));
        context.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(context));
        context.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(context));
    }

    /**
     * Same set of 10 dialogs as the telephone screen. Every setter called here maps one-to-one to
     * a factory below.
     */
    private static void setupOutrosDialogs(FechTransfEndOutrosActivity context) {
        context.setAlertaAnexarAssinatura(createAnexarAssinaturaDialog(context));
        context.setAlertaAnexarImagens(createAnexarImagemDialog(context));
        context.setAlertaPreviewFechamento(createFechamentoPreviewDialog(context));
        context.setAlertaFechamento(createFechamentoPreviewDialogAlt(context));
        context.setAtualizandoAtendimento(createAtualizandoAtendimentoDialog(context));
        context.setAlertaObtendoMaterial(createObtendoMaterialDialog(context));
        context.setAlertaObtendoAssinatura(createObtendoAssinaturaDialog(context));
        context.setAlertaMovimentacaoSAP(createMovimentacaoSapDialog(context));
        context.setAlertaObtendoEquipamento(createObtendoEquipamentoDialog(context));
        context.setAlertaEquipamentosCliente(createEquipamentoClienteDialog(context));
    }

    /**
     * Factory shared by all four activities. Like every factory below, it returns an unshown
     * Dialog, and the caller decides when to call show() and dismiss().
     */
    private static Dialog createMovimentacaoSapDialog(Context context) {
        final Dialog movimentacao_sap = new Dialog(context);
        movimentacao_sap.setContentView(R.layout.alert_dialog_movimentacao_sap);
        // With cancellation off, neither the Back key nor a touch outside closes the dialog; only
        // code calling dismiss() or hide() can. This keeps a blocking step on screen until the
        // work behind it ends.
        movimentacao_sap.setCancelable(false);
        // The framework normally creates the window in the Dialog constructor. The null branch
        // turns an unexpected missing window into an immediate failure during setup, instead of a
        // NullPointerException when the dialog is later shown.
        if (movimentacao_sap.getWindow() != null) {
            // A transparent background removes the default dialog frame, so only the inflated
            // layout's own shape and corners are visible.
            movimentacao_sap.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return movimentacao_sap;
    }

    /**
     * Used by all four activities, though the radio screen stores it under a different setter
     * name.
     */
    private static Dialog createAtualizandoAtendimentoDialog(Context context) {
        final Dialog atualizando_atendimento = new Dialog(context);
        atualizando_atendimento.setContentView(R.layout.alert_dialog_atualizando_atendimento);
        atualizando_atendimento.setCancelable(false);
        if (atualizando_atendimento.getWindow() != null) {
            atualizando_atendimento.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return atualizando_atendimento;
    }

    /**
     * Only the fibre and radio screens request this dialog; the telephone and other-service
     * screens never get one.
     */
    private static Dialog createVerificandoConexaoDialog(Context context) {
        final Dialog verificando_conexao = new Dialog(context);
        verificando_conexao.setContentView(R.layout.alert_dialog_verificando_conexao);
        verificando_conexao.setCancelable(false);
        if (verificando_conexao.getWindow() != null) {
            verificando_conexao.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return verificando_conexao;
    }

    /**
     * Used by all four activities. The same recipe applies: layout, non-cancelable, transparent
     * window, assertion on a null window.
     */
    private static Dialog createAnexarImagemDialog(Context context) {
        final Dialog anexar_imagem = new Dialog(context);
        anexar_imagem.setContentView(R.layout.alert_dialog_anexar_imagem);
        anexar_imagem.setCancelable(false);
        if (anexar_imagem.getWindow() != null) {
            anexar_imagem.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return anexar_imagem;
    }

    /**
     * Used by all four activities.
     */
    private static Dialog createAnexarAssinaturaDialog(Context context) {
        final Dialog anexar_assinatura = new Dialog(context);
        anexar_assinatura.setContentView(R.layout.alert_dialog_anexar_assinatura);
        anexar_assinatura.setCancelable(false);
        if (anexar_assinatura.getWindow() != null) {
            anexar_assinatura.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return anexar_assinatura;
    }

    /**
     * Supplies the preview slot. Its layout is identical to the one in
     * createFechamentoPreviewDialogAlt, so only the slot each is stored in tells them apart.
     */
    private static Dialog createFechamentoPreviewDialog(Context context) {
        final Dialog preview_fechamento = new Dialog(context);
        preview_fechamento.setContentView(R.layout.alert_dialog_preview_fechamento);
        preview_fechamento.setCancelable(false);
        if (preview_fechamento.getWindow() != null) {
            preview_fechamento.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return preview_fechamento;
    }

    /**
     * Inflates the same preview layout as createFechamentoPreviewDialog but returns a distinct
     * instance, which every activity stores in its closing slot.
     */
    private static Dialog createFechamentoPreviewDialogAlt(Context context) {
        final Dialog preview_fechamento_alt = new Dialog(context);
        preview_fechamento_alt.setContentView(R.layout.alert_dialog_preview_fechamento);
        preview_fechamento_alt.setCancelable(false);
        if (preview_fechamento_alt.getWindow() != null) {
            preview_fechamento_alt.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return preview_fechamento_alt;
    }

    /**
     * Called only from setupFibraDialogs; the other three screens have no setter for it.
     */
    private static Dialog createCarregandoCaixaDialog(Context context) {
        final Dialog carregando_caixa = new Dialog(context);
        carregando_caixa.setContentView(R.layout.alert_dialog_carregando_caixa);
        carregando_caixa.setCancelable(false);
        if (carregando_caixa.getWindow() != null) {
            carregando_caixa.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return carregando_caixa;
    }

    /**
     * Used by all four activities.
     */
    private static Dialog createObtendoMaterialDialog(Context context) {
        final Dialog obtendo_material = new Dialog(context);
        obtendo_material.setContentView(R.layout.alert_dialog_obtendo_material);
        obtendo_material.setCancelable(false);
        if (obtendo_material.getWindow() != null) {
            obtendo_material.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return obtendo_material;
    }

    /**
     * Used by all four activities.
     */
    private static Dialog createObtendoAssinaturaDialog(Context context) {
        final Dialog obtendo_assinatura = new Dialog(context);
        obtendo_assinatura.setContentView(R.layout.alert_dialog_obtendo_assinatura);
        obtendo_assinatura.setCancelable(false);
        if (obtendo_assinatura.getWindow() != null) {
            obtendo_assinatura.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return obtendo_assinatura;
    }

    /**
     * Called only from setupFibraDialogs, so only the fibre screen gets an equipment-swap dialog.
     */
    private static Dialog createTrocaEquipamentoDialog(Context context) {
        final Dialog troca_equipamento = new Dialog(context);
        troca_equipamento.setContentView(R.layout.alert_dialog_troca_equipamento);
        troca_equipamento.setCancelable(false);
        if (troca_equipamento.getWindow() != null) {
            troca_equipamento.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return troca_equipamento;
    }

    /**
     * Used by all four activities.
     */
    private static Dialog createObtendoEquipamentoDialog(Context context) {
        final Dialog obtendo_equipamento = new Dialog(context);
        obtendo_equipamento.setContentView(R.layout.alert_dialog_obtendo_equipamento);
        obtendo_equipamento.setCancelable(false);
        if (obtendo_equipamento.getWindow() != null) {
            obtendo_equipamento.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return obtendo_equipamento;
    }

    /**
     * Used by all four activities and passed last in each setup method. Setter order does not
     * matter, because no factory depends on another dialog.
     */
    private static Dialog createEquipamentoClienteDialog(Context context) {
        final Dialog equipamento_cliente = new Dialog(context);
        equipamento_cliente.setContentView(R.layout.alert_dialog_equipamento_cliente);
        equipamento_cliente.setCancelable(false);
        if (equipamento_cliente.getWindow() != null) {
            equipamento_cliente.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            throw new AssertionError();
        }
        return equipamento_cliente;
    }

}
