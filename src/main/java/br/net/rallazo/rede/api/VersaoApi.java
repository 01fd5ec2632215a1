package br.net.rallazo.rede.api;

import br.net.rallazo.Class.API.Versao;
import br.net.rallazo.api.rest.ApiClient;

import retrofit2.Call;
import retrofit2.http.GET;

/** The backend's version: answering it shows that the server is reachable from here. */
public class VersaoApi {

    interface Servico {
        @GET("versao")
        Call<Versao> buscarVersao();
    }

    public static Call<Versao> buscarVersao() {
        return ApiClient.criar(Servico.class).buscarVersao();
    }
}
