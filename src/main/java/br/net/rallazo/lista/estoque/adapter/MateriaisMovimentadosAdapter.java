package br.net.rallazo.lista.estoque.adapter;

import android.app.Activity;

import br.net.rallazo.Class.Estoque.Material.Material;
import br.net.rallazo.ui.estoque.adapter.MaterialAdapter;

import java.util.List;

/** MaterialAdapter under the name the fibre support screen uses. */
public class MateriaisMovimentadosAdapter extends MaterialAdapter {

    public MateriaisMovimentadosAdapter(List<Material> materiais, Activity activity) {
        super(materiais, activity);
    }
}
