package br.net.rallazo.rede.api;

import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.api.rest.ApiClient;

import java.util.List;

import k.d_2;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/** The backend's atendimento queries. */
public class AtendimentoApi {

    interface Servico {
        @GET("tecnicos/{codTecnico}/atendimentos")
        d_2<List<Atendimento>> buscarAtendimentos(@Path("codTecnico") Long codTecnico, @Header("token") String token);
    }

    public static d_2<List<Atendimento>> buscarAtendimentos(Long codTecnico, String token) {
        return ApiClient.criar(Servico.class).buscarAtendimentos(codTecnico, token);
    }
}
