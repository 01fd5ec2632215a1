/*
 * Keeps AtivarPlano records in the local store, filed under the codAtendimento each one carries
 * and read back by that same code.
 */
package br.net.rallazo.dao.ativacao;

import br.net.rallazo.Class.Fechamento.Ativacao.AtivarPlano;

import io.objectbox.Box;

/** The plan activations being entered, by codAtendimento. */
public class AtivarPlanoDao {

    private static Box<AtivarPlano> box() {
        return Box.of(AtivarPlano.class, AtivarPlano::getCodAtendimento);
    }

    public static AtivarPlano buscar(Long codAtendimento) {
        return box().get(codAtendimento);
    }

    public static void salvar(AtivarPlano ativarPlano) {
        box().put(ativarPlano);
    }
}
