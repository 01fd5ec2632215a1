package br.net.rallazo.Class.Fechamento.mapeamento.repetidora;

import br.net.rallazo.Class.Fechamento.Radio.Repetidor.Repetidor;

/** A radio repeater of the network map. */
public class RepetidoraItem extends Repetidor {

    private Long id;

    public Long getId() {
        return id;
    }
}
