package br.net.rallazo.api.rest;

import br.net.rallazo.Class.API.BuscaServicosResponse;

import retrofit2.Call;

/** The services of a closing type, under the name the radio screen uses. */
public class ServicoApi {

    public static Call<BuscaServicosResponse> buscarServicos(Long codFechamento, String token) {
        return FechamentoApi.buscarServicos(codFechamento, token);
    }

    public static Call<BuscaServicosResponse> buscaServicos(Long codFechamento, String token) {
        return buscarServicos(codFechamento, token);
    }
}
