package br.net.rallazo.Class.API;

import br.net.rallazo.Class.Atendimento.Servico;

import java.util.List;

/** The backend's answer with the services of a closing type. */
public class BuscaServicosResponse {

    private List<Servico> servicos;

    public List<Servico> getServicos() {
        return servicos;
    }
}
