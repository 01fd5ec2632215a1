/*
 * Adds no behaviour to EquipamentoAdapter: the constructor hands the equipment list and the
 * activity to the parent unchanged.
 */
package br.net.rallazo.lista.estoque.adapter;

import android.app.Activity;

import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.ui.estoque.adapter.EquipamentoAdapter;

import java.util.List;

/** EquipamentoAdapter under the name the fibre migration screen uses. */
public class EquipamentoMovimentadoAdapter extends EquipamentoAdapter {

    public EquipamentoMovimentadoAdapter(List<Equipamento> equipamentos, Activity activity) {
        super(equipamentos, activity);
    }
}
