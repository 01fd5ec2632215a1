/*
 * Shows a dialog listing the interfaces of the gateway that a radio closing screen has selected,
 * each labelled by its toString, and writes the tapped one back into that screen before refreshing
 * it. selecionarInterface picks the branch by the activity's concrete class. The installation and
 * migration screens build their own single-choice dialog with the current interface pre-checked.
 * The support and address-transfer screens share escolher, a plain list with no pre-check. Any
 * other activity gets no dialog.
 */
package br.net.rallazo.Util.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Class.Fechamento.mapeamento.interfaces.InterfaceItem;
import br.net.rallazo.tecnico.alpha.R;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Radio.FechSupRadioActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.FechTransfEndRadioActivity;
import br.net.rallazo.Class.Fechamento.Mapeamento.Interface.InterfaceOpcao;

import java.util.List;
import java.util.function.Consumer;

/** The radio interface picker: one interface of the selected gateway, applied to the screen. */
public class InterfaceUtil {

    public static void selecionarInterface(Activity activity) {
        if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            // Requires a selected gateway. Its interface list supplies the labels and, by
            // position, the item that is applied.
            List<? extends InterfaceItem> interfaces = tela.getGatewaySelecionado().getInterfaces();
            String[] descricoes = new String[interfaces.size()];
            for (int i = 0; i < interfaces.size(); i++) {
                descricoes[i] = interfaces.get(i).toString();
            }
            // indexOf returns -1 when the current interface is null or not in the list, and then
            // no item starts checked.
            new AlertDialog.Builder(tela)
                    .setTitle(R.string.selecionar_interface)
                    .setSingleChoiceItems(descricoes, interfaces.indexOf(tela.getInterfaceSelecionada()), (dialog, posicao) -> {
                        tela.setInterfaceSelecionada(interfaces.get(posicao));
                        tela.aplicarInterface();
                        // Single-choice items leave the dialog open after a tap, so it is closed
                        // here by hand once the choice is applied.
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.cancelar, null)
                    .show();
        } else if (activity instanceof FechMigraRadioActivity) {
            FechMigraRadioActivity tela = (FechMigraRadioActivity) activity;
            List<? extends InterfaceItem> interfaces = tela.getGatewaySelecionado().getInterfaces();
            String[] descricoes = new String[interfaces.size()];
            for (int i = 0; i < interfaces.size(); i++) {
                descricoes[i] = interfaces.get(i).toString();
            }
            new AlertDialog.Builder(tela)
                    .setTitle(R.string.selecionar_interface)
                    .setSingleChoiceItems(descricoes, interfaces.indexOf(tela.getInterfaceSelecionada()), (dialog, posicao) -> {
                        // The cast needs the tapped interface to be an InterfaceOpcao; otherwise
                        // it throws ClassCastException.
                        tela.setInterfaceSelecionada((InterfaceOpcao) interfaces.get(posicao));
                        tela.atualizarInterfacePreview();
                        // Advancing to the mapping data is enabled only after a choice; cancelling
                        // leaves the button as it was.
                        tela.getAvancarDadosMapeamento().setEnabled(true);
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.cancelar, null)
                    .show();
        } else if (activity instanceof FechSupRadioActivity) {
            FechSupRadioActivity tela = (FechSupRadioActivity) activity;
            escolher(tela, tela.getGatewaySelecionado().getInterfaces(), escolhida -> {
                tela.setInterfaceSelecionada(escolhida);
                tela.atualizarInterfacePreview();
                // The chosen interface resolves the mapping again, so advancing is allowed.
                tela.getAvancarDadosMapeamento().setEnabled(true);
            });
        } else if (activity instanceof FechTransfEndRadioActivity) {
            FechTransfEndRadioActivity tela = (FechTransfEndRadioActivity) activity;
            escolher(tela, tela.getGatewaySelecionado().getInterfaces(), escolhida -> {
                tela.setInterfaceSelecionada(escolhida);
                tela.atualizarInterfaceSelecionada();
                tela.getAvancarDadosMapeamentoButton().setEnabled(true);
            });
        }
    }

    /** Lists the gateway's interfaces and hands the one tapped to the screen. */
    private static void escolher(Activity tela, List<InterfaceOpcao> interfaces, Consumer<InterfaceOpcao> aplicar) {
        // Position i of the labels matches position i of the list, which is how the tapped row
        // maps back to an interface.
        String[] descricoes = new String[interfaces.size()];
        for (int i = 0; i < interfaces.size(); i++) {
            descricoes[i] = interfaces.get(i).toString();
        }
        // setItems closes the dialog by itself after a tap, so unlike the single-choice branches
        // no dismiss is needed. An empty list shows only the title and the cancel button.
        new AlertDialog.Builder(tela)
                .setTitle(R.string.selecionar_interface)
                .setItems(descricoes, (dialog, posicao) -> aplicar.accept(interfaces.get(posicao)))
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }
}
