package br.net.rallazo.Util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.net.rallazo.Activity.Atendimento.DetailOSActivity;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.Class.Tecnico.Login;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** Small helpers the closing screens share. */
public class Functions {

    public static List<String> getTiposImagensPadroes() {
        return new ArrayList<>(Arrays.asList("FACHADA", "EQUIPAMENTO", "LOCAL", "DOCUMENTO"));
    }

    public static void alertInfor(View view, String mensagem) {
        Snackbar.make(view, mensagem, Snackbar.LENGTH_LONG).show();
    }

    public static void DialogPers(Context context, String mensagem, String botao) {
        DialogPers(context, mensagem, botao, null);
    }

    public static void DialogPers(Context context, String mensagem, String botao, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(context).setMessage(mensagem).setPositiveButton(botao, ok).show();
    }

    /** Whether the phone's active network is Wi-Fi (the customer's, after the installation). */
    public static boolean isConectadoWifi(Context context) {
        ConnectivityManager conexoes = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities rede = conexoes.getNetworkCapabilities(conexoes.getActiveNetwork());
        return rede != null && rede.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Whether an equipment of the technician may join the ones already moved: never the same item
     * twice, and another item of the same product only when the rule allows several.
     */
    public static boolean validaMovimentacaoEquipamento(Equipamento equipamento, List<Equipamento> movimentados,
                                                        boolean permiteVarias, Boolean integraSap) {
        for (Equipamento movimentado : movimentados) {
            if (Objects.equals(movimentado.getCodProduto(), equipamento.getCodProduto())
                    || (!permiteVarias && Objects.equals(movimentado.getIdProduto(), equipamento.getIdProduto()))) {
                return false;
            }
        }
        return true;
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

    /** A MAC address without separators: twelve hexadecimal digits. */
    public static boolean isValidMac(String mac) {
        return mac != null && mac.matches("[0-9A-Fa-f]{12}");
    }
}
