package br.net.rallazo.ui.estoque.adapter;

import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;

import java.util.List;

/** The customer's equipment chosen to be removed; removing a row hands it back to the screen. */
public class EquipamentoClienteAdapter extends ListaRemoverAdapter<Equipamento> {

    public EquipamentoClienteAdapter(List<Equipamento> equipamentos, FechRetiradaActivity activity) {
        super(equipamentos, activity);
    }

    public void setEquipamentos(List<Equipamento> equipamentos) {
        atualizarLista(equipamentos);
    }

    @Override
    protected void remover(Equipamento equipamento) {
        ((FechRetiradaActivity) activity).removerEquipamento(equipamento);
    }
}
