/*
 * Looks in the logged-in technician's stock for an equipment whose stored MAC matches a scanned
 * value. On a match it writes the equipment into the screen's equipment field and runs that
 * screen's own add step. buscarPorMac does the search and the field update. adicionar then
 * dispatches on the activity's concrete class: it first sets the selected equipment and then calls
 * adicionaEquipamentoEvent. When nothing matches, a dialog shows the MAC and the screen is left as
 * it was.
 */
package br.net.rallazo.Util.dialogs.estoque;

import android.app.Activity;
import android.widget.AutoCompleteTextView;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.tecnico.LoginDao;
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

/**
 * An equipment of the technician's stock found by the MAC read from its barcode, added to the
 * screen's equipment as if it had been picked from the list.
 */
public class EquipamentoMacUtil {

    public static void buscarPorMac(Activity activity, String mac) {
        // Stays null until a match is found; a null value after the loop selects the not-found
        // dialog.
        Equipamento encontrado = null;
        // Searches the list EquipamentoDao returns for the technician code of the stored login.
        // The loop does not stop at a match, so if two equipments carry the same MAC, the last one
        // in the list is used.
        for (Equipamento equipamento : EquipamentoDao.buscarPorTecnico(LoginDao.buscar().getCodTecnico())) {
            // Only the stored MAC is reduced to hex digits; the scanned value is compared as
            // given, ignoring case. A stored AA:BB:CC:00:11:22 becomes AABBCC001122, so it matches
            // a scanned aabbcc001122 but not AA:BB:CC:00:11:22. Equipments with no MAC are
            // skipped, and a null scanned value matches nothing.
            if (equipamento.getMac() != null && equipamento.getMac().replaceAll("[^0-9A-Fa-f]", "").equalsIgnoreCase(mac)) {
                encontrado = equipamento;
            }
        }
        if (encontrado == null) {
            // The not-found text is a string resource filled in with the scanned MAC.
            Functions.DialogPers(activity, activity.getString(R.string.equipamento_mac_nao_encontrado, mac), "OK");
        } else {
            // The field's id depends on the screen, since the layouts name their equipment field
            // differently. Screens not listed here, FechInstRadioActivity and
            // FechInstTelefoneActivity among them, fall back to equipamentosAutoComplete.
            AutoCompleteTextView campo = activity.findViewById(
                    activity instanceof FechInstFibraActivity || activity instanceof FechMigraFibraActivity || activity instanceof FechTransfEndFibraActivity || activity instanceof FechSupFibraActivity ? R.id.equipamentosSpinner
                            : activity instanceof FechMigraRadioActivity ? R.id.equipamentos_autocomplete
                            : activity instanceof FechMigraTelefoneActivity || activity instanceof FechTransfEndTelefoneActivity ? R.id.equipamentos_auto_complete
                            : activity instanceof FechTransfEndOutrosActivity ? R.id.equipamentos_autocomplete
                            : activity instanceof FechSupTelefoneActivity ? R.id.equipamentosSelector
                            : activity instanceof FechSupOutrosActivity ? R.id.autoCompleteEquipamentos : R.id.equipamentosAutoComplete);
            // The false argument sets the text without filtering, so no suggestion dropdown opens
            // for it.
            campo.setText(encontrado.toString(), false);
            // The field is filled before the add step runs, matching what a pick from the list
            // would leave on screen.
            adicionar(activity, encontrado);
        }
    }

    /** The screen's own add, as if the equipment had been picked from its list. */
    private static void adicionar(Activity activity, Equipamento equipamento) {
        // For every listed screen, the selected equipment is set first and
        // adicionaEquipamentoEvent is called next; only the setter name differs between screens.
        // An activity matching no branch gets only the field text set by buscarPorMac.
        if (activity instanceof FechInstFibraActivity) {
            ((FechInstFibraActivity) activity).setEquipamentoSelecionado(equipamento);
            ((FechInstFibraActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechInstRadioActivity) {
            ((FechInstRadioActivity) activity).setEquipamentoSelecionado(equipamento);
            ((FechInstRadioActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechInstTelefoneActivity) {
            ((FechInstTelefoneActivity) activity).setEquipamentoSelecionado(equipamento);
            ((FechInstTelefoneActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).setEquipamentoTecnicoSelecionado(equipamento);
            ((FechMigraFibraActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechMigraRadioActivity) {
            ((FechMigraRadioActivity) activity).setEquipamentoTecnicoSelecionado(equipamento);
            ((FechMigraRadioActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechMigraTelefoneActivity) {
            ((FechMigraTelefoneActivity) activity).setEquipamentoTecnicoSelecionado(equipamento);
            ((FechMigraTelefoneActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechMigraOutrosActivity) {
            ((FechMigraOutrosActivity) activity).setEquipamentoTecnicoSelecionado(equipamento);
            ((FechMigraOutrosActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).setEquipamentoSelecionado(equipamento);
            ((FechSupTelefoneActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechSupInterligActivity) {
            ((FechSupInterligActivity) activity).setEquipamentoSelecionado(equipamento);
            ((FechSupInterligActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechSupLocaActivity) {
            ((FechSupLocaActivity) activity).setEquipamentoSelecionado(equipamento);
            ((FechSupLocaActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechSupOutrosActivity) {
            ((FechSupOutrosActivity) activity).setEquipamentoSelecionado(equipamento);
            ((FechSupOutrosActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechSupPontoUltraActivity) {
            ((FechSupPontoUltraActivity) activity).setEquipamentoSelecionado(equipamento);
            ((FechSupPontoUltraActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechSupRadioActivity) {
            ((FechSupRadioActivity) activity).setEquipamentoTecnicoSelecionado(equipamento);
            ((FechSupRadioActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).setEquipamentoTecnicoSelecionado(equipamento);
            ((FechSupFibraActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            ((FechTransfEndTelefoneActivity) activity).setEquipamentoTecnicoSelecionado(equipamento);
            ((FechTransfEndTelefoneActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            ((FechTransfEndOutrosActivity) activity).setEquipamentoSelecionado(equipamento);
            ((FechTransfEndOutrosActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechTransfEndRadioActivity) {
            ((FechTransfEndRadioActivity) activity).setEquipamentoTecnicoSelecionado(equipamento);
            ((FechTransfEndRadioActivity) activity).adicionaEquipamentoEvent();
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).setEquipamentoTecnicoSelecionado(equipamento);
            ((FechTransfEndFibraActivity) activity).adicionaEquipamentoEvent();
        }
    }

    /**
     * Another name for buscarPorMac, with no extra steps.
     */
    public static void buscaPorMac(Activity activity, String mac) {
        buscarPorMac(activity, mac);
    }

    /**
     * Another name for buscarPorMac, like buscaPorMac above.
     */
    public static void buscaEquipamentoPorMac(Activity activity, String mac) {
        buscarPorMac(activity, mac);
    }
}
