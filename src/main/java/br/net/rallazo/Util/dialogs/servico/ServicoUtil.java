/*
 * Forwards the radio screen's call to the shared service picker, which changes the given selected
 * list and redraws the given RecyclerView only when the user confirms.
 */
package br.net.rallazo.Util.dialogs.servico;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Atendimento.Servico;

import java.util.List;

/** The service picker (SelecaoServicos) under the name the radio screen uses. */
public class ServicoUtil {

    public static void adicionarServico(Activity activity, Fechamento fechamento, List<Servico> disponiveis, List<Servico> selecionados, RecyclerView lista) {
        SelecaoServicos.exibir(activity, fechamento, disponiveis, selecionados, lista);
    }
}
