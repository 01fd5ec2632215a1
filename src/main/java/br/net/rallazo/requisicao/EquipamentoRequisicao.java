/*
 * Fetches a customer's equipment list from the backend, either by contract or from SAP by customer
 * and contract, and gives it to the screen that asked. Both requests run through
 * ApiClient.executar, which hands the request lambda its token. On success the list goes to
 * entregar. On failure, falhou first gives the screen an empty list and then shows the error in a
 * dialog. entregar picks the receiving method by the screen's runtime class, because each closing
 * screen names that method differently.
 */
package br.net.rallazo.requisicao;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.api.rest.ApiClient;
import br.net.rallazo.rede.api.AtendimentoApi;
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

import java.util.ArrayList;
import java.util.List;

/** The customer's equipment from the backend, of the contract or in SAP, handed to the screen. */
public class EquipamentoRequisicao {

    /**
     * The lambda builds the SAP request from the customer and contract codes plus the token that
     * ApiClient.executar passes in.
     */
    public static void buscarEquipamentosSap(Activity activity, Login login, Long codCliente, Long codContrato) {
        ApiClient.executar(token -> AtendimentoApi.buscarEquipamentosSap(codCliente, codContrato, token),
                equipamentos -> entregar(activity, equipamentos), erro -> falhou(activity, erro));
    }

    /**
     * Uses the same delivery and failure path as the SAP lookup; only the request differs, keyed
     * by the contract code alone.
     */
    public static void buscarEquipamentosContrato(Long codContrato, Activity activity) {
        ApiClient.executar(token -> AtendimentoApi.buscarEquipamentosContrato(codContrato, token),
                equipamentos -> entregar(activity, equipamentos), erro -> falhou(activity, erro));
    }

    /**
     * Checks the screen classes in order and calls the first match, so if one listed class
     * extended another, the earlier check would catch it. A screen not in the list receives
     * nothing and sees no error. A new screen that calls these lookups must therefore be added
     * here with its own receiving method.
     */
    private static void entregar(Activity activity, List<Equipamento> equipamentos) {
        if (activity instanceof FechRetiradaActivity) {
            ((FechRetiradaActivity) activity).carregarEquipamentos(equipamentos);
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).carregarEquipamentosCliente(equipamentos);
        } else if (activity instanceof FechMigraRadioActivity) {
            ((FechMigraRadioActivity) activity).onEquipamentosClienteCarregados(equipamentos);
        } else if (activity instanceof FechMigraTelefoneActivity) {
            ((FechMigraTelefoneActivity) activity).carregarEquipamentosCliente(equipamentos);
        } else if (activity instanceof FechMigraOutrosActivity) {
            ((FechMigraOutrosActivity) activity).carregarEquipamentosClienteSpinner(equipamentos);
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).onEquipamentosClienteCarregados(equipamentos);
        } else if (activity instanceof FechSupInterligActivity) {
            ((FechSupInterligActivity) activity).carregarEquipamentosCliente(equipamentos);
        } else if (activity instanceof FechSupLocaActivity) {
            ((FechSupLocaActivity) activity).carregarEquipamentosCliente(equipamentos);
        } else if (activity instanceof FechSupOutrosActivity) {
            ((FechSupOutrosActivity) activity).carregarEquipamentosCliente(equipamentos);
        } else if (activity instanceof FechSupPontoUltraActivity) {
            ((FechSupPontoUltraActivity) activity).carregarEquipamentosCliente(equipamentos);
        } else if (activity instanceof FechSupRadioActivity) {
            ((FechSupRadioActivity) activity).onEquipamentosClienteCarregados(equipamentos);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).onEquipamentosClienteCarregados(equipamentos);
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            ((FechTransfEndTelefoneActivity) activity).onEquipamentosClienteCarregados(equipamentos);
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            ((FechTransfEndOutrosActivity) activity).carregaEquipamentosClienteSpinner(equipamentos);
        } else if (activity instanceof FechTransfEndRadioActivity) {
            ((FechTransfEndRadioActivity) activity).carregarEquipamentosCliente(equipamentos);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).exibirEquipamentosCliente(equipamentos);
        }
    }

    private static void falhou(Activity activity, String erro) {
        // The empty list goes through entregar before the dialog, so the screen's usual receiving
        // method runs on failure too, with [] instead of the backend's list, and only then is the
        // message shown.
        entregar(activity, new ArrayList<>());
        // The error string is appended unchanged after the fixed prefix.
        Functions.DialogPers(activity, "Falha ao buscar os equipamentos do cliente: " + erro, "OK");
    }
}
