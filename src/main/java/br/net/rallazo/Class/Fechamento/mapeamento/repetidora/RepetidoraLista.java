package br.net.rallazo.Class.Fechamento.mapeamento.repetidora;

import br.net.rallazo.Class.Fechamento.Mapeamento.Repetidora.RepetidoraOpcao;

import java.util.ArrayList;
import java.util.List;

/** The radio repeaters that can serve an atendimento, as the backend lists them. */
public class RepetidoraLista {

    private final List<RepetidoraOpcao> repetidoras = new ArrayList<>();

    public List<RepetidoraOpcao> getRepetidoras() {
        return new ArrayList<>(repetidoras);
    }
}
