package br.net.rallazo.Class.Fechamento.Mapeamento.Repetidora;

import br.net.rallazo.Class.Fechamento.mapeamento.repetidora.RepetidoraItem;

/** A repeater of the network map (RepetidoraItem), under the name the radio migration screen uses. */
public class RepetidoraOpcao extends RepetidoraItem {

    public Long getIdRepetidora() {
        return getId();
    }
}
