package br.net.rallazo.lista.servico.adapter;

import android.app.Activity;

import br.net.rallazo.Class.Atendimento.Servico;

import java.util.List;

/** ServicoAdapter under the name the fibre screen uses. */
public class ServicoListaAdapter extends ServicoAdapter {

    public ServicoListaAdapter(List<Servico> selecionados, Activity activity, List<Servico> disponiveis) {
        super(selecionados, activity, disponiveis);
    }
}
