package br.net.rallazo.rede.api;

import br.net.rallazo.Class.API.Versao;
import br.net.rallazo.api.rest.ApiClient;

import k.d_2;
import retrofit2.http.GET;

/** The backend's version: answering it shows that the server is reachable from here. */
public class VersaoApi {

    interface Servico {
        @GET("versao")
        d_2<Versao> buscarVersao();
    }

    public static d_2<Versao> buscarVersao() {
        return ApiClient.criar(Servico.class).buscarVersao();
    }
}
