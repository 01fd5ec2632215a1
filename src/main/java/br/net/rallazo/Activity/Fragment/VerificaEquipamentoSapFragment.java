/*
 * A dialog that takes a serial number or MAC address and asks AtendimentoApi whether that
 * equipment is linked to the customer code given at creation, then writes the answer, or a
 * not-found message, into its result text. The factory stores the title and customer code as
 * arguments, and onCreateView reads them back. It must be built through the factory, because
 * requireArguments throws when no arguments were set.
 */
package br.net.rallazo.Activity.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.net.rallazo.api.rest.ApiClient;
import br.net.rallazo.rede.api.AtendimentoApi;
import br.net.rallazo.tecnico.alpha.R;

/** Checks in SAP whether an equipment, by serial or MAC, is in the customer's custody. */
public class VerificaEquipamentoSapFragment extends DialogFragment {

    /**
     * Same as novaInstancia; both names return an identically built fragment.
     */
    public static VerificaEquipamentoSapFragment newInstance(String titulo, Long codCliente, Boolean integraSap) {
        return novaInstancia(titulo, codCliente, integraSap);
    }

    public static VerificaEquipamentoSapFragment novaInstancia(String titulo, Long codCliente, Boolean integraSap) {
        VerificaEquipamentoSapFragment fragment = new VerificaEquipamentoSapFragment();
        Bundle argumentos = new Bundle();
        argumentos.putString("titulo", titulo);
        // Bundle.putLong takes a primitive long, so a null codCliente throws NullPointerException
        // here when it is unboxed; a null integraSap does the same on the next line.
        argumentos.putLong("codCliente", codCliente);
        argumentos.putBoolean("integraSap", integraSap);
        fragment.setArguments(argumentos);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verifica_equipamento, container, false);
        ((TextView) view.findViewById(R.id.tituloVerificacao)).setText(requireArguments().getString("titulo"));
        EditText serialMac = view.findViewById(R.id.serialMacVerificacao);
        TextView resultado = view.findViewById(R.id.resultadoVerificacao);
        // Read once, when the view is created, and captured by the click listener below.
        long codCliente = requireArguments().getLong("codCliente");
        view.findViewById(R.id.verificar).setOnClickListener(v -> {
            // Trimmed so that input made only of spaces counts as empty and never reaches the
            // server.
            String procurado = serialMac.getText().toString().trim();
            if (procurado.isEmpty()) {
                resultado.setText(R.string.deve_fornecer_serial_ou_mac);
                return;
            }
            // Any error ApiClient reports goes to the not-found message with the typed value, so a
            // failed call and a real miss show the same text.
            ApiClient.executar(token -> AtendimentoApi.verificarEquipamentoSap(procurado, codCliente, token),
                    equipamento -> resultado.setText(resultado.getContext().getString(R.string.equipamento_encontrado_sap, equipamento.toString())),
                    erro -> resultado.setText(resultado.getContext().getString(R.string.equipamento_nao_encontrado_sap, procurado)));
        });
        // Closes the dialog without checking anything.
        view.findViewById(R.id.fecharVerificacao).setOnClickListener(v -> dismiss());
        return view;
    }
}
