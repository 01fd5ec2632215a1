package br.net.rallazo.lista.onu.adapter;

import android.app.Activity;

import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;

import java.util.List;

/** OnuAdapter under the name the fibre support screen uses. */
public class EquipamentoOnuAdapter extends OnuAdapter {

    public EquipamentoOnuAdapter(List<Equipamento> onus, Activity activity, Equipamento selecionada) {
        super(onus, activity, selecionada);
    }
}
