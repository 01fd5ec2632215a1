package br.net.rallazo.Activity.Fechamento.Instalacao.Outros;

import br.net.rallazo.Activity.Fechamento.Instalacao.FechamentoInstalacaoActivity;

/**
 * The installation closing of outros serviços, as far as FechamentoDialogs knows it: the dialogs it hands
 * over. The screen itself is not part of this app, so nothing starts it.
 */
public class FechInstOutrosActivity extends FechamentoInstalacaoActivity {
}
