package br.net.rallazo.servicos.requisicoes.fechamento.ativacao;

import br.net.rallazo.servico.fechamento.envio.ativacao.AtivacaoService;

/** AtivacaoService under the name the radio screen uses. */
public class AtivacaoApi extends AtivacaoService {
}
