package br.net.rallazo.api.rest;

import br.net.rallazo.Class.API.BuscaServicosResponse;

import k.d_2;

/** The services of a closing type, under the name the telephone screen uses. */
public class BuscaServicosApi {

    public static d_2<BuscaServicosResponse> buscarServicos(Long codFechamento, String token) {
        return FechamentoApi.buscarServicos(codFechamento, token);
    }

    public static d_2<BuscaServicosResponse> buscaServicosFechamento(Long codFechamento, String token) {
        return buscarServicos(codFechamento, token);
    }
}
