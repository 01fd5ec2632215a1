package br.net.rallazo.service.envio.imagem;

import br.net.rallazo.requisicao.fechamento.envio.FechamentoRequisicao;

/** FechamentoRequisicao's photo upload under the name the Ponto Ultra support screen uses. */
public class ImagemService extends FechamentoRequisicao {
}
