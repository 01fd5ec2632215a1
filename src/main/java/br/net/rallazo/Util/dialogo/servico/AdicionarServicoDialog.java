/*
 * Hands the address-transfer screen's call to SelecaoServicos.exibir, keeping every argument and
 * its order as received.
 */
package br.net.rallazo.Util.dialogo.servico;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Atendimento.Servico;
import br.net.rallazo.Util.dialogs.servico.SelecaoServicos;

import java.util.List;

/** The service picker (SelecaoServicos) under the name the fibre address-transfer screen uses. */
public class AdicionarServicoDialog {

    public static void exibir(Activity activity, Fechamento fechamento, List<Servico> disponiveis, List<Servico> selecionados, RecyclerView lista) {
        // There are no checks here: the closing, both service lists and the RecyclerView reach the
        // picker as the caller passed them.
        SelecaoServicos.exibir(activity, fechamento, disponiveis, selecionados, lista);
    }
}
