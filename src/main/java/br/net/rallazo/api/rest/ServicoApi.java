package br.net.rallazo.api.rest;

import br.net.rallazo.Class.API.BuscaServicosResponse;

import k.d_2;

/** The services of a closing type, under the name the radio screen uses. */
public class ServicoApi {

    public static d_2<BuscaServicosResponse> buscarServicos(Long codFechamento, String token) {
        return FechamentoApi.buscarServicos(codFechamento, token);
    }

    public static d_2<BuscaServicosResponse> buscaServicos(Long codFechamento, String token) {
        return buscarServicos(codFechamento, token);
    }
}
