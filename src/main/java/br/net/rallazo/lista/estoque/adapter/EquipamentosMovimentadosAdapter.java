/*
 * A subclass of EquipamentoAdapter with no behaviour of its own; its constructor passes the
 * equipment list and the activity to the parent.
 */
package br.net.rallazo.lista.estoque.adapter;

import android.app.Activity;

import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.ui.estoque.adapter.EquipamentoAdapter;

import java.util.List;

/** EquipamentoAdapter under the name the fibre support screen uses. */
public class EquipamentosMovimentadosAdapter extends EquipamentoAdapter {

    public EquipamentosMovimentadosAdapter(List<Equipamento> equipamentos, Activity activity) {
        super(equipamentos, activity);
    }
}
