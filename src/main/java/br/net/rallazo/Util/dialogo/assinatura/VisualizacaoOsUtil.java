/*
 * Offers two names, visualizarOs and visualizar, and both reach OrdemServicoViewer.visualizar with
 * the same activity, login and attendance.
 */
package br.net.rallazo.Util.dialogo.assinatura;

import android.app.Activity;

import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Util.dialogs.assinatura.OrdemServicoViewer;

/** The service-order viewer (OrdemServicoViewer) under the name the radio screen uses. */
public class VisualizacaoOsUtil {

    public static void visualizarOs(Activity activity, Login login, Atendimento atendimento) {
        OrdemServicoViewer.visualizar(activity, login, atendimento);
    }

    public static void visualizar(Activity activity, Login login, Atendimento atendimento) {
        // Routes through visualizarOs instead of calling the viewer directly, so both names share
        // one path.
        visualizarOs(activity, login, atendimento);
    }
}
