package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio;

import br.net.rallazo.Activity.Fechamento.Suporte.Radio.TesteConexaoDialog;

/** The radio address-transfer screen's thirteen steps, the connection test second (the fibre one's too), as the radio support screen's (TesteConexaoDialog), whose card ids it shares. */
public class ControleCards extends TesteConexaoDialog {
}
