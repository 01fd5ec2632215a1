package br.net.rallazo.Util.dialogos.assinatura;

import android.app.Activity;

import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Util.dialogs.assinatura.OrdemServicoViewer;

/** The service-order viewer (OrdemServicoViewer) under the name the fibre migration screen uses. */
public class VisualizarOsDialog {

    public static void abrir(Activity activity, Login login, Atendimento atendimento) {
        OrdemServicoViewer.visualizar(activity, login, atendimento);
    }
}
