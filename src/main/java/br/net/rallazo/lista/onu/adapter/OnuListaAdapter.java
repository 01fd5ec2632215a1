/*
 * Shows each ONU as a single-choice row and keeps the index of the chosen row. A tap replaces that
 * index, and getOnuSelecionada turns it back into an Equipamento.
 */
package br.net.rallazo.lista.onu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;

import java.util.List;

/** The ONUs of the technician's stock, one of which is chosen with a tap. */
public class OnuListaAdapter extends RecyclerView.Adapter<OnuListaAdapter.ViewHolder> {

    private final List<Equipamento> onus;
    private final Activity activity;
    private int posicaoSelecionada;

    public OnuListaAdapter(List<Equipamento> onus, Activity activity, Equipamento selecionada) {
        this.onus = onus;
        this.activity = activity;
        // indexOf compares with equals. A null or absent selecionada gives -1, so no row starts
        // checked and getOnuSelecionada returns null.
        this.posicaoSelecionada = onus.indexOf(selecionada);
    }

    public Equipamento getOnuSelecionada() {
        // Reads the list at the stored index; the list is the caller's own, so the chosen item
        // must still sit at that position.
        return posicaoSelecionada >= 0 ? onus.get(posicaoSelecionada) : null;
    }

    public int getPosicaoSelecionada() {
        return posicaoSelecionada;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((CheckedTextView) LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onu.setText(onus.get(position).toString());
        holder.onu.setChecked(position == posicaoSelecionada);
        holder.onu.setOnClickListener(v -> {
            // The holder's current adapter position is read at tap time. If the holder has none,
            // RecyclerView gives NO_POSITION (-1), which reads as nothing chosen.
            posicaoSelecionada = holder.getAdapterPosition();
            // Rebinds every row so the row that was checked before is cleared.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return onus.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView onu;

        ViewHolder(CheckedTextView onu) {
            super(onu);
            this.onu = onu;
        }
    }
}
