/*
 * Lists the customer's equipment picked for removal or move on the closing screens, and passes a
 * tapped row's equipment back to the owning screen. Rows and clicks come from ListaRemoverAdapter.
 * remover matches the Activity against sixteen screens and calls that screen's method for customer
 * equipment: the withdrawal screen plus the migration, support and address-transfer screens. No
 * installation screen is listed, so on those screens a tap does nothing. As in EquipamentoAdapter,
 * the list changes only when it is replaced through setEquipamentos or its aliases.
 */
package br.net.rallazo.ui.estoque.adapter;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.FechMigraTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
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

import java.util.List;

/** The customer's equipment chosen to be removed or moved; removing a row hands it back to the screen. */
public class EquipamentoClienteAdapter extends ListaRemoverAdapter<Equipamento> {

    /**
     * The list is held as given. The activity decides which screen method remover calls.
     */
    public EquipamentoClienteAdapter(List<Equipamento> equipamentos, Activity activity) {
        super(equipamentos, activity);
    }

    /**
     * Replaces the whole list and redraws every row; an empty list shows no rows.
     */
    public void setEquipamentos(List<Equipamento> equipamentos) {
        atualizarLista(equipamentos);
    }

    @Override
    protected void remover(Equipamento equipamento) {
        // The first matching screen handles the equipment. Most call removerEquipamentoCliente.
        // FechRetiradaActivity calls removerEquipamento, FechMigraRadioActivity
        // removerEquipamentoClienteLista, and FechTransfEndOutrosActivity
        // removeEquipamentoCliente. FechSupPontoUltraActivity gets removerEquipamentoCliente here,
        // unlike in EquipamentoAdapter.
        if (activity instanceof FechRetiradaActivity) {
            ((FechRetiradaActivity) activity).removerEquipamento(equipamento);
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechMigraRadioActivity) {
            ((FechMigraRadioActivity) activity).removerEquipamentoClienteLista(equipamento);
        } else if (activity instanceof FechMigraTelefoneActivity) {
            ((FechMigraTelefoneActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechMigraOutrosActivity) {
            ((FechMigraOutrosActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechSupInterligActivity) {
            ((FechSupInterligActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechSupLocaActivity) {
            ((FechSupLocaActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechSupOutrosActivity) {
            ((FechSupOutrosActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechSupPontoUltraActivity) {
            ((FechSupPontoUltraActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechSupRadioActivity) {
            ((FechSupRadioActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            ((FechTransfEndTelefoneActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            ((FechTransfEndOutrosActivity) activity).removeEquipamentoCliente(equipamento);
        } else if (activity instanceof FechTransfEndRadioActivity) {
            ((FechTransfEndRadioActivity) activity).removerEquipamentoCliente(equipamento);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).removerEquipamentoCliente(equipamento);
        }
    }

    /**
     * Alias of setEquipamentos for screens that call this name.
     */
    public void atualizaLista(List<Equipamento> equipamentos) {
        setEquipamentos(equipamentos);
    }

    /**
     * Same as setEquipamentos.
     */
    public void atualizaEquipamentosCliente(List<Equipamento> equipamentos) {
        setEquipamentos(equipamentos);
    }

    /**
     * Same as setEquipamentos.
     */
    public void atualizarEquipamentosCliente(List<Equipamento> equipamentos) {
        setEquipamentos(equipamentos);
    }
}
