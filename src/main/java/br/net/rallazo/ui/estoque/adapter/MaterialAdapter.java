/*
 * Keeps the list of Material rows shown by a service-closing screen and hands each removal to that
 * screen. The constructor and every update method pass the list to the ListaRemoverAdapter base.
 * The base holds the Activity and calls the remover override when a row is removed. The override
 * picks the screen's own removal method by testing that Activity against each supported closing
 * screen. The adapter therefore does not change the data itself on removal; the screen receives
 * the Material and decides what happens to it.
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
import br.net.rallazo.Activity.Fechamento.Suporte.Outros.FechSupOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Radio.FechSupRadioActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone.FechTransfEndTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Outros.FechTransfEndOutrosActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.FechTransfEndRadioActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;
import br.net.rallazo.Class.Estoque.Material.Material;

import java.util.List;

/** The technician's materials used at the customer, with their quantities; removing a row hands it back to the screen. */
public class MaterialAdapter extends ListaRemoverAdapter<Material> {

    /**
     * The Activity given here is the one remover tests later. It must be one of the closing
     * screens checked there, or removing a row calls nothing.
     */
    public MaterialAdapter(List<Material> materiais, Activity activity) {
        super(materiais, activity);
    }

    /**
     * Passes the new list to the base's atualizarLista. The three update methods further down all
     * come through here, so changing how the list is replaced only needs doing in this one place.
     */
    public void setMateriais(List<Material> materiais) {
        atualizarLista(materiais);
    }

    /**
     * Walks an instanceof chain, and the first screen type that matches is cast and called with
     * the removed Material. The method names differ between screens: FechMigraRadioActivity takes
     * removerMaterialFechamento, FechSupTelefoneActivity takes removerMaterialSelecionado and
     * FechTransfEndOutrosActivity takes removeMaterial. Supporting a new screen therefore needs
     * its own branch calling its own method name. An Activity that matches no branch makes the
     * call do nothing.
     */
    @Override
    protected void remover(Material material) {
        if (activity instanceof FechInstFibraActivity) {
            ((FechInstFibraActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechInstRadioActivity) {
            ((FechInstRadioActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechInstTelefoneActivity) {
            ((FechInstTelefoneActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechMigraFibraActivity) {
            ((FechMigraFibraActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechMigraRadioActivity) {
            ((FechMigraRadioActivity) activity).removerMaterialFechamento(material);
        } else if (activity instanceof FechMigraTelefoneActivity) {
            ((FechMigraTelefoneActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechMigraOutrosActivity) {
            ((FechMigraOutrosActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechSupTelefoneActivity) {
            ((FechSupTelefoneActivity) activity).removerMaterialSelecionado(material);
        } else if (activity instanceof FechSupInterligActivity) {
            ((FechSupInterligActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechSupLocaActivity) {
            ((FechSupLocaActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechSupOutrosActivity) {
            ((FechSupOutrosActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechSupRadioActivity) {
            ((FechSupRadioActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechSupFibraActivity) {
            ((FechSupFibraActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            ((FechTransfEndTelefoneActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            ((FechTransfEndOutrosActivity) activity).removeMaterial(material);
        } else if (activity instanceof FechTransfEndRadioActivity) {
            ((FechTransfEndRadioActivity) activity).removerMaterial(material);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            ((FechTransfEndFibraActivity) activity).removerMaterial(material);
        }
    }

    /**
     * atualizaLista, atualizaMateriais and atualizarMateriais each only call setMateriais. Picking
     * one over another changes nothing in behaviour.
     */
    public void atualizaLista(List<Material> materiais) {
        setMateriais(materiais);
    }

    public void atualizaMateriais(List<Material> materiais) {
        setMateriais(materiais);
    }

    public void atualizarMateriais(List<Material> materiais) {
        setMateriais(materiais);
    }
}
