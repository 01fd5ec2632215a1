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

/**
 * An equipment of the technician's stock found by the MAC read from its barcode, added to the
 * screen's equipment as if it had been picked from the list.
 */
public class EquipamentoMacUtil {

    public static void buscarPorMac(Activity activity, String mac) {
        Equipamento encontrado = null;
        for (Equipamento equipamento : EquipamentoDao.buscarPorTecnico(LoginDao.buscar().getCodTecnico())) {
            if (equipamento.getMac() != null && equipamento.getMac().replaceAll("[^0-9A-Fa-f]", "").equalsIgnoreCase(mac)) {
                encontrado = equipamento;
            }
        }
        if (encontrado == null) {
            Functions.DialogPers(activity, activity.getString(R.string.equipamento_mac_nao_encontrado, mac), "OK");
        } else if (activity instanceof FechInstFibraActivity) {
            FechInstFibraActivity tela = (FechInstFibraActivity) activity;
            ((AutoCompleteTextView) tela.findViewById(R.id.equipamentosSpinner)).setText(encontrado.toString(), false);
            tela.setEquipamentoSelecionado(encontrado);
            tela.adicionaEquipamentoEvent();
        } else if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            ((AutoCompleteTextView) tela.findViewById(R.id.equipamentosAutoComplete)).setText(encontrado.toString(), false);
            tela.setEquipamentoSelecionado(encontrado);
            tela.adicionaEquipamentoEvent();
        } else if (activity instanceof FechInstTelefoneActivity) {
            FechInstTelefoneActivity tela = (FechInstTelefoneActivity) activity;
            ((AutoCompleteTextView) tela.findViewById(R.id.equipamentosAutoComplete)).setText(encontrado.toString(), false);
            tela.setEquipamentoSelecionado(encontrado);
            tela.adicionaEquipamentoEvent();
        }
    }
}
