/*
 * RecyclerView adapter that shows each item's toString in a row with a remove control. On a tap it
 * calls the subclass's remover with that row's item. The list is only ever replaced as a whole, by
 * atualizarLista, which redraws every row.
 */
package br.net.rallazo.ui.estoque.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.tecnico.alpha.R;

import java.util.List;

/** A list of items shown by their text, each with a button that hands it back to the screen to remove. */
public abstract class ListaRemoverAdapter<T> extends RecyclerView.Adapter<ListaRemoverAdapter.ViewHolder> {

    /**
     * Held by reference, not copied. It must not be null, since getItemCount calls size on it.
     */
    private List<T> itens;
    protected final Activity activity;

    protected ListaRemoverAdapter(List<T> itens, Activity activity) {
        this.itens = itens;
        this.activity = activity;
    }

    public void atualizarLista(List<T> itens) {
        this.itens = itens;
        notifyDataSetChanged();
    }

    /** Hands the item whose remove button was tapped to the screen. */
    protected abstract void remover(T item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the activity as the context and without attaching to the parent, which
        // RecyclerView requires.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_lista_remover, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = itens.get(position);
        holder.descricao.setText(item.toString());
        // The item is captured when the row is bound, so a tap hands over the item the row showed
        // at its last bind.
        holder.remover.setOnClickListener(v -> remover(item));
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView descricao;
        final View remover;

        ViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up in item_lista_remover by these ids.
            descricao = itemView.findViewById(R.id.descricao);
            remover = itemView.findViewById(R.id.remover);
        }
    }
}
