package br.net.rallazo.servico;

import br.net.rallazo.requisicao.BuscaContratoHelper;

/** BuscaContratoHelper under the name the fibre migration screen uses. */
public class EquipamentoClienteService extends BuscaContratoHelper {
}
