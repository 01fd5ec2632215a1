package br.net.rallazo.servico;

import br.net.rallazo.requisicao.BuscaContratoHelper;

/** BuscaContratoHelper under the name the fibre support screen uses. */
public class ContratoUtil extends BuscaContratoHelper {
}
