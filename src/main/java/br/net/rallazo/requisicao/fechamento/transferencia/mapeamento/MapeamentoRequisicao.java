package br.net.rallazo.requisicao.fechamento.transferencia.mapeamento;

import br.net.rallazo.servico.fechamento.envio.ativacao.AtivacaoService;

/** AtivacaoService's repeater and gateway requests under the name the radio address-transfer screen uses. */
public class MapeamentoRequisicao extends AtivacaoService {
}
