package br.net.rallazo.servico.integracao.imagem;

import br.net.rallazo.requisicao.fechamento.envio.FechamentoRequisicao;

/** FechamentoRequisicao's photo upload under the name the fibre support screen uses. */
public class ImagemApi extends FechamentoRequisicao {
}
