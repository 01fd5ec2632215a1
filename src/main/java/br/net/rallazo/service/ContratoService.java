package br.net.rallazo.service;

import br.net.rallazo.requisicao.BuscaContratoHelper;

/** BuscaContratoHelper under the name the Ponto Ultra support screen uses. */
public class ContratoService extends BuscaContratoHelper {
}
