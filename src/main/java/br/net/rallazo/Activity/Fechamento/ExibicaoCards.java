package br.net.rallazo.Activity.Fechamento;

import android.app.Activity;
import android.view.View;

/** Shows a closing screen's cards (or its step buttons), found by their ids, by position. */
public class ExibicaoCards {

    /** Each view takes the visibility at its position; a view past the visibilities given is hidden. */
    public static void exibir(Activity activity, int[] ids, int... visibilidades) {
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).setVisibility(i < visibilidades.length ? visibilidades[i] : View.GONE);
        }
    }

    /** Only the view at that position is shown. */
    public static void exibirSomente(Activity activity, int[] ids, int posicao) {
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).setVisibility(i == posicao ? View.VISIBLE : View.GONE);
        }
    }

    /** Each view given a visibility takes it; the others are left as they are. */
    public static void definir(Activity activity, int[] ids, int... visibilidades) {
        for (int i = 0; i < ids.length && i < visibilidades.length; i++) {
            activity.findViewById(ids[i]).setVisibility(visibilidades[i]);
        }
    }
}
