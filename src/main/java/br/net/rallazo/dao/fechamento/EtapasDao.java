/*
 * Stores Etapas records under the codAtendimento each one carries and reads them by that code. The
 * other lookup and write names forward to buscar and salvar.
 */
package br.net.rallazo.dao.fechamento;

import br.net.rallazo.Class.Fechamento.Etapas;

import io.objectbox.Box;

/** The progress of each atendimento's closing, by codAtendimento. */
public class EtapasDao {

    private static Box<Etapas> box() {
        // The key is taken from the record itself, so saving an Etapas with another codAtendimento
        // files it under that other code.
        return Box.of(Etapas.class, Etapas::getCodAtendimento);
    }

    public static Etapas buscar(Long codAtendimento) {
        return box().get(codAtendimento);
    }

    public static void salvar(Etapas objeto) {
        box().put(objeto);
    }

    public static Etapas buscaPorAtendimento(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static Etapas buscarPorAtendimento(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static void salva(Etapas objeto) {
        salvar(objeto);
    }

    public static Etapas buscaEtapas(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static void gravaEtapas(Etapas objeto) {
        salvar(objeto);
    }
}
