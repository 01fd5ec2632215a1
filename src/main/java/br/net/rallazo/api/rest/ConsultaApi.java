package br.net.rallazo.api.rest;

import br.net.rallazo.Class.Caixa.CaixaRequest;
import br.net.rallazo.Class.Caixa.CaixasApi;
import br.net.rallazo.rede.api.AtendimentoApi;

import retrofit2.Call;

/** The box search and the services of a closing type, under the name the fibre support screen uses. */
public class ConsultaApi extends ServicoApi {

    public static Call<CaixasApi> buscarCaixas(CaixaRequest requisicao) {
        return AtendimentoApi.buscarCaixas(requisicao);
    }
}
