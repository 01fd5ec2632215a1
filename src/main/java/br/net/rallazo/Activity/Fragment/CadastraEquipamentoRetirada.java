package br.net.rallazo.Activity.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.api.rest.ApiClient;
import br.net.rallazo.rede.api.AtendimentoApi;
import br.net.rallazo.tecnico.alpha.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers in SAP an equipment found at the customer that the backend does not list, and adds it
 * to the equipment removed.
 */
public class CadastraEquipamentoRetirada extends DialogFragment {

    private FechRetiradaActivity activity;

    public static CadastraEquipamentoRetirada novaInstancia(String titulo, FechRetiradaActivity activity, Boolean integraSap) {
        CadastraEquipamentoRetirada fragment = new CadastraEquipamentoRetirada();
        fragment.activity = activity;
        Bundle argumentos = new Bundle();
        argumentos.putString("titulo", titulo);
        argumentos.putBoolean("integraSap", integraSap);
        fragment.setArguments(argumentos);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cadastra_equipamento, container, false);
        ((TextView) view.findViewById(R.id.tituloCadastro)).setText(requireArguments().getString("titulo"));
        EditText descricao = view.findViewById(R.id.descricaoCadastro);
        EditText mac = view.findViewById(R.id.macCadastro);
        EditText serial = view.findViewById(R.id.serialCadastro);
        TextView resultado = view.findViewById(R.id.resultadoCadastro);
        view.findViewById(R.id.cadastrar).setOnClickListener(v -> {
            if (descricao.getText().toString().trim().isEmpty() || mac.getText().toString().trim().isEmpty()) {
                resultado.setText(R.string.deve_fornecer_descricao_mac);
                return;
            }
            Map<String, String> equipamento = new HashMap<>();
            equipamento.put("codCliente", String.valueOf(activity.getAtendimento().getCodCliente()));
            equipamento.put("descricao", descricao.getText().toString().trim());
            equipamento.put("mac", mac.getText().toString().trim());
            equipamento.put("serialNumber", serial.getText().toString().trim());
            equipamento.put("integraSap", String.valueOf(requireArguments().getBoolean("integraSap")));
            ApiClient.executar(token -> AtendimentoApi.cadastrarEquipamentoSap(equipamento, token), cadastrado -> {
                activity.adicionarEquipamento(cadastrado);
                dismiss();
            }, erro -> resultado.setText(getString(R.string.falha_cadastrar_equipamento, erro)));
        });
        view.findViewById(R.id.cancelarCadastro).setOnClickListener(v -> dismiss());
        return view;
    }
}
