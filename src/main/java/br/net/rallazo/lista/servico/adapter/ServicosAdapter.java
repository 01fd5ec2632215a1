package br.net.rallazo.lista.servico.adapter;

import android.app.Activity;

import br.net.rallazo.Class.Atendimento.Servico;

import java.util.List;

/** ServicoAdapter under the name the fibre support screen uses. */
public class ServicosAdapter extends ServicoAdapter {

    public ServicosAdapter(List<Servico> selecionados, Activity activity, List<Servico> disponiveis) {
        super(selecionados, activity, disponiveis);
    }
}
