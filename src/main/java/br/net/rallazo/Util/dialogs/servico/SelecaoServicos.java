/*
 * Shows a multi-choice dialog of the available services, pre-checking those already in
 * selecionados. On confirmation it rewrites selecionados and each service's selected flag to match
 * the checks, then refreshes the given RecyclerView. The caller owns both lists and the view, and
 * they change only when the dialog is confirmed. The other public methods forward to exibir
 * unchanged.
 */
package br.net.rallazo.Util.dialogs.servico;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Atendimento.Servico;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.tecnico.alpha.R;

import java.util.List;
import java.util.Objects;

/** The service picker: the closing type's services, checked to be billed, into the screen's list. */
public class SelecaoServicos {

    public static void exibir(Activity activity, Fechamento fechamento, List<Servico> disponiveis, List<Servico> selecionados, RecyclerView lista) {
        // With no services available, a message is shown and no dialog opens.
        if (disponiveis.isEmpty()) {
            Functions.DialogPers(activity, activity.getString(R.string.nenhum_servico_disponivel), "OK");
            return;
        }
        String[] descricoes = new String[disponiveis.size()];
        boolean[] marcados = new boolean[disponiveis.size()];
        for (int i = 0; i < disponiveis.size(); i++) {
            descricoes[i] = disponiveis.get(i).getDescricao();
            // Pre-checking uses List.contains, so it relies on Servico's equals: a service counts
            // as chosen when an equal object is in selecionados.
            marcados[i] = selecionados.contains(disponiveis.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle(fechamento.getDescricaoFechamento())
                .setMultiChoiceItems(descricoes, marcados, (dialog, posicao, marcado) -> marcados[posicao] = marcado)
                .setPositiveButton(R.string.confirmar, (dialog, which) -> {
                    // selecionados is rebuilt in disponiveis order, so any entry not in
                    // disponiveis is dropped. Example: available A, B, C with A and C checked
                    // leaves [A, C] and sets B's flag to false.
                    selecionados.clear();
                    for (int i = 0; i < disponiveis.size(); i++) {
                        disponiveis.get(i).setSelecionado(marcados[i]);
                        if (marcados[i]) {
                            selecionados.add(disponiveis.get(i));
                        }
                    }
                    // The RecyclerView must already have an adapter, or requireNonNull throws
                    // NullPointerException.
                    Objects.requireNonNull(lista.getAdapter()).notifyDataSetChanged();
                })
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    /**
     * abrir, mostrar, selecionar, abrirSelecao and abreSelecaoServicos differ only in name and
     * forward to exibir.
     */
    public static void abrir(Activity activity, Fechamento fechamento, List<Servico> disponiveis, List<Servico> selecionados, RecyclerView lista) {
        exibir(activity, fechamento, disponiveis, selecionados, lista);
    }

    public static void mostrar(Activity activity, Fechamento fechamento, List<Servico> disponiveis, List<Servico> selecionados, RecyclerView lista) {
        exibir(activity, fechamento, disponiveis, selecionados, lista);
    }

    public static void selecionar(Activity activity, Fechamento fechamento, List<Servico> disponiveis, List<Servico> selecionados, RecyclerView lista) {
        exibir(activity, fechamento, disponiveis, selecionados, lista);
    }

    public static void abrirSelecao(Activity activity, Fechamento fechamento, List<Servico> disponiveis, List<Servico> selecionados, RecyclerView lista) {
        exibir(activity, fechamento, disponiveis, selecionados, lista);
    }

    public static void abreSelecaoServicos(Activity activity, Fechamento fechamento, List<Servico> disponiveis, List<Servico> selecionados, RecyclerView lista) {
        exibir(activity, fechamento, disponiveis, selecionados, lista);
    }
}
