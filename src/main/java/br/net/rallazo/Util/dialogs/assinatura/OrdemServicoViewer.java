/*
 * Asks the backend for the service order of an attendance, by its code, and shows the returned
 * document text in a dialog. Four closing screens supply their own loading dialog, which is shown
 * during the request and closed on both success and failure. Any other activity gets no loading
 * indicator. The remaining public methods are other names, and each of them calls visualizar.
 */
package br.net.rallazo.Util.dialogs.assinatura;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.api.rest.ApiClient;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.tecnico.alpha.R;
import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;

/** Shows the signed service order: the backend's document for the closing it received. */
public class OrdemServicoViewer {

    public static void visualizar(Activity activity, Login login, Atendimento atendimento) {
        // Picks the calling screen's loading dialog by concrete class; it is null for every other
        // activity, and the null checks below rely on that.
        Dialog carregando = activity instanceof FechRetiradaActivity ? ((FechRetiradaActivity) activity).getObtendoAssinaturaDialog()
                : activity instanceof FechInstFibraActivity ? ((FechInstFibraActivity) activity).getAlertaObtendoAssinatura()
                : activity instanceof FechInstRadioActivity ? ((FechInstRadioActivity) activity).getAlertaObtendoAssinatura()
                : activity instanceof FechInstTelefoneActivity ? ((FechInstTelefoneActivity) activity).getAlertaObtendoAssinatura() : null;
        if (carregando != null) {
            carregando.show();
        }
        // ApiClient.executar is given the request as a function of the token, plus one callback
        // for the result and one for the error.
        ApiClient.executar(token -> FechamentoApi.buscarOrdemServico(atendimento.getCodAtendimento(), token), ordemServico -> {
            if (carregando != null) {
                carregando.dismiss();
            }
            // The document text comes from the documento entry of the response and is shown as
            // plain dialog text.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.ordem_servico)
                    .setMessage(ordemServico.get("documento"))
                    .setPositiveButton(R.string.fechar, null)
                    .show();
        }, erro -> {
            if (carregando != null) {
                carregando.dismiss();
            }
            // The error is appended to a fixed message and shown with a single OK button through
            // Functions.DialogPers.
            Functions.DialogPers(activity, "Falha ao obter a ordem de serviço: " + erro, "OK");
        });
    }

    public static void exibir(Activity activity, Login login, Atendimento atendimento) {
        visualizar(activity, login, atendimento);
    }

    public static void visualizarOS(Activity activity, Login login, Atendimento atendimento) {
        visualizar(activity, login, atendimento);
    }

    public static void visualizaOrdemServico(Activity activity, Login login, Atendimento atendimento) {
        visualizar(activity, login, atendimento);
    }
}
