/*
 * Adds nothing to EquipamentoClienteAdapter; the constructor forwards the customer's equipment
 * list and the activity to the parent constructor as given.
 */
package br.net.rallazo.lista.estoque.adapter;

import android.app.Activity;

import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.ui.estoque.adapter.EquipamentoClienteAdapter;

import java.util.List;

/** EquipamentoClienteAdapter under the name the fibre support screen uses. */
public class EquipamentosClienteMovimentadosAdapter extends EquipamentoClienteAdapter {

    public EquipamentosClienteMovimentadosAdapter(List<Equipamento> equipamentos, Activity activity) {
        super(equipamentos, activity);
    }
}
