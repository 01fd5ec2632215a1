/*
 * Stores DadosFechamento records under the codAtendimento read from each record and reads them
 * back by that code. Every method other than buscar and salvar forwards to one of them.
 */
package br.net.rallazo.dao.fechamento;

import br.net.rallazo.Class.Fechamento.DadosFechamento;

import io.objectbox.Box;

/** The closing data of each atendimento, by codAtendimento. */
public class DadosFechamentoDao {

    private static Box<DadosFechamento> box() {
        // Each call builds its Box with getCodAtendimento as the key function, so buscar and
        // salvar agree on the key.
        return Box.of(DadosFechamento.class, DadosFechamento::getCodAtendimento);
    }

    public static DadosFechamento buscar(Long codAtendimento) {
        return box().get(codAtendimento);
    }

    public static void salvar(DadosFechamento objeto) {
        box().put(objeto);
    }

    public static DadosFechamento buscaPorAtendimento(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static DadosFechamento buscarPorAtendimento(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static void salva(DadosFechamento objeto) {
        salvar(objeto);
    }

    public static DadosFechamento buscaDadosFechamento(Long codAtendimento) {
        return buscar(codAtendimento);
    }

    public static void gravaDadosFechamento(DadosFechamento objeto) {
        salvar(objeto);
    }
}
