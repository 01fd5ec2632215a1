/*
 * Stores and looks up StatusTecnicoAtendimento records keyed by their codAtendimento. The three
 * lookup names after salvar all forward to buscar, and salvar writes through the same Box.
 */
package br.net.rallazo.dao.atendimento;

import br.net.rallazo.Class.Atendimento.StatusTecnicoAtendimento;

import io.objectbox.Box;

/** When the technician began each atendimento, by codAtendimento. */
public class StatusTecnicoDao {

    private static Box<StatusTecnicoAtendimento> box() {
        // The key function reads codAtendimento from the object itself, so a put files each record
        // under its own atendimento code, the same code buscar looks up.
        return Box.of(StatusTecnicoAtendimento.class, StatusTecnicoAtendimento::getCodAtendimento);
    }

    public static StatusTecnicoAtendimento buscar(Long codAtendimento) {
        return box().get(codAtendimento);
    }

    public static void salvar(StatusTecnicoAtendimento objeto) {
        box().put(objeto);
    }

    public static StatusTecnicoAtendimento buscaPorAtendimento(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static StatusTecnicoAtendimento buscarPorAtendimento(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static StatusTecnicoAtendimento buscaStatusTecnico(Long codAtendimento) {
        return buscar(codAtendimento);
    }
}
