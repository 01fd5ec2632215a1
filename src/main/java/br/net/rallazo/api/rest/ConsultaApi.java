package br.net.rallazo.api.rest;

import br.net.rallazo.Class.Caixa.CaixaRequest;
import br.net.rallazo.Class.Caixa.CaixasApi;
import br.net.rallazo.rede.api.AtendimentoApi;

import k.d_2;

/** The box search and the services of a closing type, under the name the fibre support screen uses. */
public class ConsultaApi extends ServicoApi {

    public static d_2<CaixasApi> buscarCaixas(CaixaRequest requisicao) {
        return AtendimentoApi.buscarCaixas(requisicao);
    }
}
