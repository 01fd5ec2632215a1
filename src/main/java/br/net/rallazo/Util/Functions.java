package br.net.rallazo.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.net.rallazo.Activity.Atendimento.DetailOSActivity;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Tecnico.Login;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Small helpers the closing screens share. */
public class Functions {

    public static List<String> getTiposImagensPadroes() {
        return new ArrayList<>(Arrays.asList("FACHADA", "EQUIPAMENTO", "LOCAL", "DOCUMENTO"));
    }

    public static void alertInfor(View view, String mensagem) {
        Snackbar.make(view, mensagem, Snackbar.LENGTH_LONG).show();
    }

    public static void DialogPers(Context context, String mensagem, String botao) {
        new AlertDialog.Builder(context).setMessage(mensagem).setPositiveButton(botao, null).show();
    }

    /** Whether the closing bills a visit and its services are to be chosen. */
    public static boolean hasExibeCobranca(Fechamento fechamento, Atendimento atendimento) {
        return fechamento.getGeraCobrancaVisita() && atendimento.getServicos() != null && !atendimento.getServicos().isEmpty();
    }

    /** Back to the list of atendimentos, which reloads them from the backend. */
    public static void atualizaAtendimentos(Activity activity, Atendimento atendimento, Login login) {
        activity.startActivity(new Intent(activity, DetailOSActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }
}
