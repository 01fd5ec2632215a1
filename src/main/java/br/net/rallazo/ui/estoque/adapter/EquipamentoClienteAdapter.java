package br.net.rallazo.ui.estoque.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.tecnico.alpha.R;

import java.util.List;

/** The customer's equipment chosen to be removed; removing a row hands it back to the screen. */
public class EquipamentoClienteAdapter extends RecyclerView.Adapter<EquipamentoClienteAdapter.ViewHolder> {

    private List<Equipamento> equipamentos;
    private final FechRetiradaActivity activity;

    public EquipamentoClienteAdapter(List<Equipamento> equipamentos, FechRetiradaActivity activity) {
        this.equipamentos = equipamentos;
        this.activity = activity;
    }

    public void setEquipamentos(List<Equipamento> equipamentos) {
        this.equipamentos = equipamentos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_lista_remover, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Equipamento equipamento = equipamentos.get(position);
        holder.descricao.setText(equipamento.toString());
        holder.remover.setOnClickListener(v -> activity.removerEquipamento(equipamento));
    }

    @Override
    public int getItemCount() {
        return equipamentos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView descricao;
        final View remover;

        ViewHolder(View itemView) {
            super(itemView);
            descricao = itemView.findViewById(R.id.descricao);
            remover = itemView.findViewById(R.id.remover);
        }
    }
}
