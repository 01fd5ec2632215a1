/*
 * Extends OnuListaAdapter with two more getters for the chosen ONU. Both lead to
 * getOnuSelecionada, so they return null when no row is chosen.
 */
package br.net.rallazo.lista.onu.adapter;

import android.app.Activity;

import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;

import java.util.List;

/** OnuListaAdapter under the names the fibre migration screen uses. */
public class OnuAdapter extends OnuListaAdapter {

    public OnuAdapter(List<Equipamento> onus, Activity activity, Equipamento selecionada) {
        super(onus, activity, selecionada);
    }

    public Equipamento getEquipamentoSelecionado() {
        return getOnuSelecionada();
    }

    public Equipamento getSelecionado() {
        return getEquipamentoSelecionado();
    }
}
