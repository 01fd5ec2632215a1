package br.net.rallazo.Class.Atendimento;

/** The customer's condominium in the mapping system, sent back with a box search. */
public class CondominioCM {

    private Long idCondominio;
    private String descricao;
}
