/*
 * Shows a form for one customer equipment with description, MAC and serial, sends it to the
 * backend's SAP registration and, on success, hands the returned equipment to the closing screen
 * that opened it, then closes. The screen is used twice: codCliente reads the customer code from
 * its visit, and entregar adds the result through that screen's own method. Title and the SAP flag
 * travel in the arguments, so they survive recreation, while the screen reference falls back to
 * the hosting activity.
 */
package br.net.rallazo.Activity.Fragment;

import android.app.Activity;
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
import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.FechMigraTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.FechSupTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Interligacao.FechSupInterligActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Locacao.FechSupLocaActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.PontoUltra.FechSupPontoUltraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Outros.FechSupOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Radio.FechSupRadioActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone.FechTransfEndTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Outros.FechTransfEndOutrosActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.FechTransfEndRadioActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers in SAP an equipment found at the customer that the backend does not list, and adds it
 * to the equipment removed.
 */
public class CadastraEquipamentoRetirada extends DialogFragment {

    /**
     * Not in the arguments, so a fragment the system recreates starts with null here; onCreateView
     * then takes the hosting activity.
     */
    private Activity activity;

    /**
     * Delegates to novaInstancia, as criaInstancia does.
     */
    public static CadastraEquipamentoRetirada newInstance(String titulo, Activity activity, Boolean integraSap) {
        return novaInstancia(titulo, activity, integraSap);
    }

    /**
     * integraSap is unboxed by putBoolean, so a null flag throws NullPointerException here.
     */
    public static CadastraEquipamentoRetirada novaInstancia(String titulo, Activity activity, Boolean integraSap) {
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
        // Fills the screen before the buttons exist, so the click handlers never see a null
        // screen.
        if (activity == null) {
            activity = requireActivity();
        }
        // Inflated without attaching; the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_cadastra_equipamento, container, false);
        ((TextView) view.findViewById(R.id.tituloCadastro)).setText(requireArguments().getString("titulo"));
        // The fields are captured by the click handler and read at click time, not at creation.
        EditText descricao = view.findViewById(R.id.descricaoCadastro);
        EditText mac = view.findViewById(R.id.macCadastro);
        EditText serial = view.findViewById(R.id.serialCadastro);
        TextView resultado = view.findViewById(R.id.resultadoCadastro);
        view.findViewById(R.id.cadastrar).setOnClickListener(v -> {
            // Description and MAC are required after trimming; the serial may be empty and is then
            // sent as an empty string. A failed check keeps the dialog open with the message.
            if (descricao.getText().toString().trim().isEmpty() || mac.getText().toString().trim().isEmpty()) {
                resultado.setText(R.string.deve_fornecer_descricao_mac);
                return;
            }
            // Every value is a string: the customer code goes through String.valueOf and
            // integraSap becomes "true" or "false".
            Map<String, String> equipamento = new HashMap<>();
            // For a screen whose visit has customer code 1234 this entry becomes "1234".
            equipamento.put("codCliente", String.valueOf(codCliente()));
            equipamento.put("descricao", descricao.getText().toString().trim());
            equipamento.put("mac", mac.getText().toString().trim());
            equipamento.put("serialNumber", serial.getText().toString().trim());
            // Read from the arguments at click time, so it is the value passed at creation even
            // after recreation.
            equipamento.put("integraSap", String.valueOf(requireArguments().getBoolean("integraSap")));
            // On success the equipment is added to the screen before dismissing; on failure the
            // error is formatted into the result text and the dialog stays open, so the technician
            // can retry with the same fields.
            ApiClient.executar(token -> AtendimentoApi.cadastrarEquipamentoSap(equipamento, token), cadastrado -> {
                entregar(cadastrado);
                dismiss();
            }, erro -> resultado.setText(resultado.getContext().getString(R.string.falha_cadastrar_equipamento, erro)));
        });
        // Closes without any request.
        view.findViewById(R.id.cancelarCadastro).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * Checks the screen's type in order and reads the customer code from its visit; a screen not
     * listed falls to the last cast, which throws ClassCastException unless it is a
     * FechMigraOutrosActivity, so the dialog works only over these sixteen closing screens.
     */
    private Long codCliente() {
        return activity instanceof FechRetiradaActivity ? ((FechRetiradaActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechMigraFibraActivity ? ((FechMigraFibraActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechMigraRadioActivity ? ((FechMigraRadioActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechMigraTelefoneActivity ? ((FechMigraTelefoneActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechSupTelefoneActivity ? ((FechSupTelefoneActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechSupInterligActivity ? ((FechSupInterligActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechSupLocaActivity ? ((FechSupLocaActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechSupOutrosActivity ? ((FechSupOutrosActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechSupPontoUltraActivity ? ((FechSupPontoUltraActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechSupRadioActivity ? ((FechSupRadioActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechSupFibraActivity ? ((FechSupFibraActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechTransfEndTelefoneActivity ? ((FechTransfEndTelefoneActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechTransfEndOutrosActivity ? ((FechTransfEndOutrosActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechTransfEndRadioActivity ? ((FechTransfEndRadioActivity) activity).getAtendimento().getCodCliente()
                : activity instanceof FechTransfEndFibraActivity ? ((FechTransfEndFibraActivity) activity).getAtendimento().getCodCliente()
                : ((FechMigraOutrosActivity) activity).getAtendimento().getCodCliente();
    }

    /** The registered equipment joins the screen's customer equipment. */
    private void entregar(Equipamento cadastrado) {
        // Each screen adds the equipment through its own method, e.g. adicionarEquipamento on the
        // removal screen and adicionarEquipamentoClienteSap on the radio address-transfer one; a
        // screen of any other type gets nothing, with no error.
        if (activity instanceof FechRetiradaActivity) {
            ((FechRetiradaActivity) activity).adicionarEquipamento(cadastrado);
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).adicionarEquipamentoClienteMovimentado(cadastrado);
        } else if (activity instanceof FechMigraRadioActivity) {
            ((FechMigraRadioActivity) activity).adicionarEquipamentoCliente(cadastrado);
        } else if (activity instanceof FechMigraTelefoneActivity) {
            ((FechMigraTelefoneActivity) activity).adicionarEquipamentoClienteLista(cadastrado);
        } else if (activity instanceof FechMigraOutrosActivity) {
            ((FechMigraOutrosActivity) activity).adicionarEquipamentoCliente(cadastrado);
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).adicionarEquipamentoCliente(cadastrado);
        } else if (activity instanceof FechSupInterligActivity) {
            ((FechSupInterligActivity) activity).adicionarEquipamentoCliente(cadastrado);
        } else if (activity instanceof FechSupLocaActivity) {
            ((FechSupLocaActivity) activity).adicionarEquipamentoClienteLista(cadastrado);
        } else if (activity instanceof FechSupOutrosActivity) {
            ((FechSupOutrosActivity) activity).adicionarEquipamentoCliente(cadastrado);
        } else if (activity instanceof FechSupPontoUltraActivity) {
            ((FechSupPontoUltraActivity) activity).adicionarEquipamentoCliente(cadastrado);
        } else if (activity instanceof FechSupRadioActivity) {
            ((FechSupRadioActivity) activity).adicionarEquipamentoCliente(cadastrado);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).adicionarEquipamentoCliente(cadastrado);
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            ((FechTransfEndTelefoneActivity) activity).adicionarEquipamentoCliente(cadastrado);
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            ((FechTransfEndOutrosActivity) activity).adicionaEquipamentoCliente(cadastrado);
        } else if (activity instanceof FechTransfEndRadioActivity) {
            ((FechTransfEndRadioActivity) activity).adicionarEquipamentoClienteSap(cadastrado);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).adicionarEquipamentoCliente(cadastrado);
        }
    }

    /**
     * Another name for novaInstancia.
     */
    public static CadastraEquipamentoRetirada criaInstancia(String titulo, Activity activity, Boolean integraSap) {
        return novaInstancia(titulo, activity, integraSap);
    }
}
