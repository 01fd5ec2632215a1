package br.net.rallazo.Util.dialog.documento;

import android.app.Activity;

import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Util.dialogs.assinatura.OrdemServicoViewer;

/** The service-order viewer (OrdemServicoViewer) under the name the fibre screen uses. */
public class OrdemServicoDialog {

    public static void visualizar(Activity activity, Login login, Atendimento atendimento) {
        OrdemServicoViewer.visualizar(activity, login, atendimento);
    }
}
