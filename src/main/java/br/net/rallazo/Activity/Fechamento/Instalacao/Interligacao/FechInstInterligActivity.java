package br.net.rallazo.Activity.Fechamento.Instalacao.Interligacao;

import br.net.rallazo.Activity.Fechamento.Instalacao.FechamentoInstalacaoActivity;

/**
 * The installation closing of interligação, as far as FechamentoDialogs knows it: the dialogs it hands
 * over. The screen itself is not part of this app, so nothing starts it.
 */
public class FechInstInterligActivity extends FechamentoInstalacaoActivity {
}
