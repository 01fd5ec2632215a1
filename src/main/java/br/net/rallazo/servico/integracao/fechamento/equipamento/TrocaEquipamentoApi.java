/*
 * Asks the backend to authorise an equipment swap for the atendimento of the fibre support screen
 * or the fibre address-transfer screen. The outcome goes back to that screen as a message plus an
 * error flag. Extending AtivacaoService makes the box change reasons, maintenance report and radio
 * requests callable through this class and through its subclass CaixaService. Any other screen
 * sends nothing.
 */
package br.net.rallazo.servico.integracao.fechamento.equipamento;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.api.rest.ApiClient;
import br.net.rallazo.rede.api.AtendimentoApi;
import br.net.rallazo.servico.fechamento.envio.ativacao.AtivacaoService;

/**
 * The box change reasons and maintenance reports (AtivacaoService) and the authorisation to swap
 * the customer's equipment, under the names the fibre support screen uses.
 */
public class TrocaEquipamentoApi extends AtivacaoService {

    /** Asks the backend to authorise the equipment swap; the screen shows its answer. */
    public static void iniciarTroca(Activity activity, Login login) {
        if (activity instanceof FechSupFibraActivity) {
            FechSupFibraActivity tela = (FechSupFibraActivity) activity;
            ApiClient.executar(token -> AtendimentoApi.autorizarTrocaEquipamento(tela.getAtendimento().getCodAtendimento(), token),
                    resposta -> {
                        // A JSON answer that holds "error" counts as a refusal, and its text is
                        // passed with true. Otherwise the text under "sucesso" is passed with
                        // false. A failed request also arrives with true, carrying ApiClient's
                        // error text, so the screen handles a refusal and a failure the same way.
                        if (resposta.has("error")) {
                            tela.onTrocouEquipamentoResultado(resposta.get("error").getAsString(), true);
                        } else {
                            tela.onTrocouEquipamentoResultado(resposta.get("sucesso").getAsString(), false);
                        }
                    },
                    erro -> tela.onTrocouEquipamentoResultado(erro, true));
        } else if (activity instanceof FechTransfEndFibraActivity) {
            FechTransfEndFibraActivity tela = (FechTransfEndFibraActivity) activity;
            // Follows the same rules, delivered through retornoAutorizacaoTroca instead of
            // onTrocouEquipamentoResultado.
            ApiClient.executar(token -> AtendimentoApi.autorizarTrocaEquipamento(tela.getAtendimento().getCodAtendimento(), token),
                    resposta -> {
                        if (resposta.has("error")) {
                            tela.retornoAutorizacaoTroca(resposta.get("error").getAsString(), true);
                        } else {
                            tela.retornoAutorizacaoTroca(resposta.get("sucesso").getAsString(), false);
                        }
                    },
                    erro -> tela.retornoAutorizacaoTroca(erro, true));
        }
    }
}
