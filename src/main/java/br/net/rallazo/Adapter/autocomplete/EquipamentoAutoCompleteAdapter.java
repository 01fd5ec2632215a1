package br.net.rallazo.Adapter.autocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;

import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;

import java.util.List;

/** The technician's equipment offered as the technician types (description, MAC or serial). */
public class EquipamentoAutoCompleteAdapter extends ArrayAdapter<Equipamento> {

    public EquipamentoAutoCompleteAdapter(Context context, int layout, List<Equipamento> equipamentos) {
        super(context, layout, equipamentos);
    }
}
