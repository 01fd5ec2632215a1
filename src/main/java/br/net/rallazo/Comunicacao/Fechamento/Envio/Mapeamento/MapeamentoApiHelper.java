package br.net.rallazo.Comunicacao.Fechamento.Envio.Mapeamento;

import br.net.rallazo.servico.fechamento.envio.ativacao.AtivacaoService;

/** AtivacaoService's repeater and gateway requests under the name the radio support screen uses. */
public class MapeamentoApiHelper extends AtivacaoService {
}
