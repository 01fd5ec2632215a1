package br.net.rallazo.servico.integracao.fechamento.caixa;

import android.app.Activity;

import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.servico.integracao.fechamento.equipamento.TrocaEquipamentoApi;

/**
 * The box change reasons, maintenance reports and equipment-swap authorisation (TrocaEquipamentoApi)
 * under the names the fibre address-transfer screen uses.
 */
public class CaixaService extends TrocaEquipamentoApi {

    public static void carregarDados(Activity activity, Login login) {
        buscarJustificativas(activity, login);
    }

    public static void solicitarAutorizacaoTroca(Activity activity, Login login) {
        iniciarTroca(activity, login);
    }
}
