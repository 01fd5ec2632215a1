/*
 * Holds ten Dialog references for an installation closing screen, each written from outside by its
 * own setter. A field stays null until its setter runs, and calling the setter again replaces the
 * earlier dialog.
 */
package br.net.rallazo.Activity.Fechamento.Instalacao;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

/** An installation closing screen as FechamentoDialogs knows it: the ten dialogs it hands over. */
public abstract class FechamentoInstalacaoActivity extends AppCompatActivity {

    /**
     * Each field is written by exactly one setter below and holds whatever Dialog was last passed,
     * null included.
     */
    private Dialog anexarAssinaturaDialog, anexarImagemDialog, previewFechamentoDialog, fechamentoPreviewDialog, ativarPlanoDialog;
    private Dialog atualizandoAtendimentoDialog, obtendoMaterialDialog, obtendoAssinaturaDialog, movimentacaoSapDialog, obtendoEquipamentoDialog;

    public void setAnexarAssinaturaDialog(Dialog dialog) { anexarAssinaturaDialog = dialog; }

    public void setAnexarImagemDialog(Dialog dialog) { anexarImagemDialog = dialog; }

    public void setPreviewFechamentoDialog(Dialog dialog) { previewFechamentoDialog = dialog; }

    public void setFechamentoPreviewDialog(Dialog dialog) { fechamentoPreviewDialog = dialog; }

    public void setAtivarPlanoDialog(Dialog dialog) { ativarPlanoDialog = dialog; }

    public void setAtualizandoAtendimentoDialog(Dialog dialog) { atualizandoAtendimentoDialog = dialog; }

    public void setObtendoMaterialDialog(Dialog dialog) { obtendoMaterialDialog = dialog; }

    public void setObtendoAssinaturaDialog(Dialog dialog) { obtendoAssinaturaDialog = dialog; }

    public void setMovimentacaoSapDialog(Dialog dialog) { movimentacaoSapDialog = dialog; }

    public void setObtendoEquipamentoDialog(Dialog dialog) { obtendoEquipamentoDialog = dialog; }
}
