package br.net.rallazo.requisicao.atendimento.fechamento.radio;

import br.net.rallazo.servico.fechamento.envio.ativacao.AtivacaoService;

/** AtivacaoService under the name the radio migration screen uses. */
public class RadioRemoteApi extends AtivacaoService {
}
