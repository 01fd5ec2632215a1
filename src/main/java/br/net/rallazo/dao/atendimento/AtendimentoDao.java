/*
 * Reads and writes Atendimento records in the local store through a Box. Every method other than
 * buscar and salvar forwards to one of them, so each read name gives the same result as buscar and
 * each write name does the same as salvar.
 */
package br.net.rallazo.dao.atendimento;

import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Atendimento.AtendimentoEntityInfo;

import io.objectbox.Box;

/** Keeps the technician's atendimentos in the local store, by codAtendimento. */
public class AtendimentoDao {

    /**
     * A Box is obtained anew on each call from the entity description
     * AtendimentoEntityInfo.entityInstance; nothing is kept between calls.
     */
    private static Box<Atendimento> box() {
        return Box.of(AtendimentoEntityInfo.entityInstance);
    }

    public static Atendimento buscar(Long codAtendimento) {
        return box().get(codAtendimento);
    }

    public static void salvar(Atendimento atendimento) {
        box().put(atendimento);
    }

    public static Atendimento buscaPorCodigo(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static void atualiza(Atendimento atendimento) {
        salvar(atendimento);
    }

    /**
     * Takes a primitive long, which is boxed to Long when it is passed to buscar.
     */
    public static Atendimento buscaAtendimento(long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static void gravaAtendimento(Atendimento atendimento) {
        salvar(atendimento);
    }
}
