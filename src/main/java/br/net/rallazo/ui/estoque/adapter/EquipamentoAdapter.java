/*
 * Lists the technician's equipment on the closing screens. When a row's remove button is tapped,
 * the equipment is passed to whichever screen owns the adapter. ListaRemoverAdapter draws the rows
 * and handles the click; this class only supplies remover, which tests the Activity against
 * eighteen closing screens and calls that screen's own method. The adapter never changes its list
 * on a tap. The screen decides what to do and hands back a list through setEquipamentos or one of
 * its three aliases, and every one of them ends in atualizarLista and a full redraw.
 */
package br.net.rallazo.ui.estoque.adapter;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.FechMigraTelefoneActivity;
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

/** The technician's equipment moved to the customer; removing a row hands it back to the screen. */
public class EquipamentoAdapter extends ListaRemoverAdapter<Equipamento> {

    /**
     * The list is held as given. The activity must be the screen that handles removals, or taps
     * have no effect.
     */
    public EquipamentoAdapter(List<Equipamento> equipamentos, Activity activity) {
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
        // Screens are tested in order and the first match handles the equipment. The method names
        // differ per screen: FechMigraRadioActivity gets removerEquipamentoFechamento,
        // FechMigraTelefoneActivity removerEquipamentoMov, FechMigraOutrosActivity
        // removerEquipamentoTecnico, FechSupTelefoneActivity removerEquipamentoSelecionado,
        // FechSupFibraActivity removerEquipamentoMovimentado, FechTransfEndOutrosActivity
        // removeEquipamentoTecnico, and FechSupPontoUltraActivity moverEquipamentoParaDisponiveis.
        // The rest call removerEquipamento. If an activity matches none of them, the tap does
        // nothing.
        if (activity instanceof FechInstFibraActivity) {
            ((FechInstFibraActivity) activity).removerEquipamento(equipamento);
        } else if (activity instanceof FechInstRadioActivity) {
            ((FechInstRadioActivity) activity).removerEquipamento(equipamento);
        } else if (activity instanceof FechInstTelefoneActivity) {
            ((FechInstTelefoneActivity) activity).removerEquipamento(equipamento);
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).removerEquipamento(equipamento);
        } else if (activity instanceof FechMigraRadioActivity) {
            ((FechMigraRadioActivity) activity).removerEquipamentoFechamento(equipamento);
        } else if (activity instanceof FechMigraTelefoneActivity) {
            ((FechMigraTelefoneActivity) activity).removerEquipamentoMov(equipamento);
        } else if (activity instanceof FechMigraOutrosActivity) {
            ((FechMigraOutrosActivity) activity).removerEquipamentoTecnico(equipamento);
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).removerEquipamentoSelecionado(equipamento);
        } else if (activity instanceof FechSupInterligActivity) {
            ((FechSupInterligActivity) activity).removerEquipamento(equipamento);
        } else if (activity instanceof FechSupLocaActivity) {
            ((FechSupLocaActivity) activity).removerEquipamento(equipamento);
        } else if (activity instanceof FechSupOutrosActivity) {
            ((FechSupOutrosActivity) activity).removerEquipamento(equipamento);
        } else if (activity instanceof FechSupPontoUltraActivity) {
            ((FechSupPontoUltraActivity) activity).moverEquipamentoParaDisponiveis(equipamento);
        } else if (activity instanceof FechSupRadioActivity) {
            ((FechSupRadioActivity) activity).removerEquipamento(equipamento);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).removerEquipamentoMovimentado(equipamento);
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            ((FechTransfEndTelefoneActivity) activity).removerEquipamento(equipamento);
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            ((FechTransfEndOutrosActivity) activity).removeEquipamentoTecnico(equipamento);
        } else if (activity instanceof FechTransfEndRadioActivity) {
            ((FechTransfEndRadioActivity) activity).removerEquipamento(equipamento);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).removerEquipamento(equipamento);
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
    public void atualizaEquipamentos(List<Equipamento> equipamentos) {
        setEquipamentos(equipamentos);
    }

    /**
     * Same as setEquipamentos.
     */
    public void atualizarEquipamentos(List<Equipamento> equipamentos) {
        setEquipamentos(equipamentos);
    }
}
