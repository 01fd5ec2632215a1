package br.net.rallazo.servico.fechamento.instalacao.ativacao;

import br.net.rallazo.servico.fechamento.envio.ativacao.AtivacaoService;

/** AtivacaoService under the name the telephone screen uses. */
public class AtivacaoServico extends AtivacaoService {
}
