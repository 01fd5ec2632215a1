/*
 * Lists the services chosen for a closing, each with a remove button. A tap removes the service
 * from the selecionados list the caller passed and clears the selecionado flag on the matching
 * entries of disponiveis. Both lists are held as given and changed in place, so the caller sees
 * the changes.
 */
package br.net.rallazo.lista.servico.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Class.Atendimento.Servico;
import br.net.rallazo.tecnico.alpha.R;

import java.util.List;

/** The services chosen for the closing; removing one makes it available again. */
public class ServicoAdapter extends RecyclerView.Adapter<ServicoAdapter.ViewHolder> {

    private final List<Servico> selecionados;
    private final Activity activity;
    private final List<Servico> disponiveis;

    public ServicoAdapter(List<Servico> selecionados, Activity activity, List<Servico> disponiveis) {
        this.selecionados = selecionados;
        this.activity = activity;
        this.disponiveis = disponiveis;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_lista_remover, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The service object is captured here, so a later tap removes this object even after
        // earlier removals have shifted positions.
        Servico servico = selecionados.get(position);
        holder.descricao.setText(servico.getDescricao());
        holder.remover.setOnClickListener(v -> {
            // remove(Object) drops the first element equal to this service.
            selecionados.remove(servico);
            for (Servico disponivel : disponiveis) {
                // Matches on idServico, so every available entry with that id is cleared, not only
                // the first.
                if (disponivel.getIdServico().equals(servico.getIdServico())) {
                    disponivel.setSelecionado(false);
                }
            }
            // Redraws all rows, since the list size changed.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return selecionados.size();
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
