/*
 * Shows a dialog listing the stock materials that MaterialDao returns for the given SAP branch,
 * with an EditText for the quantity used. On confirmation, a copy of the chosen material carrying
 * that quantity goes into the list held by whichever closing screen opened the dialog. exibir
 * builds and shows the dialog. Its positive button passes the picked row and the typed text to
 * adicionar, which validates them, copies the material, then checks the activity's class to find
 * that screen's list and RecyclerView. The five other public methods only forward to exibir.
 */
package br.net.rallazo.Util.dialogs.estoque;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
import br.net.rallazo.Class.Estoque.Material.Material;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.dao.estoque.MaterialDao;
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

import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

/**
 * The material picker: one material of the technician's stock (of the SAP branch, when one is
 * given) and the quantity used, into the screen's list of materials.
 */
public class MaterialSelecaoUtil {

    /**
     * Only the dialog is shown here; nothing is added until the positive button runs adicionar,
     * and an empty stock shows a message instead of a dialog.
     */
    public static void exibir(Activity activity, Long idFilialSap) {
        // The button's lambda captures this same list, so the row index picked in the dialog is
        // looked up in exactly the list whose descriptions were shown.
        List<Material> estoque = MaterialDao.buscarPorFilial(idFilialSap);
        if (estoque.isEmpty()) {
            Functions.DialogPers(activity, activity.getString(R.string.nenhum_material_estoque), "OK");
            return;
        }
        // Each row's label comes from Material.toString, in the order of estoque, so row i of the
        // dialog is estoque.get(i).
        String[] descricoes = new String[estoque.size()];
        for (int i = 0; i < estoque.size(); i++) {
            descricoes[i] = estoque.get(i).toString();
        }
        // One-element array so the click lambda can store the picked row; -1 remains when the user
        // never taps a row, and adicionar rejects it.
        int[] escolhido = {-1};
        // The layout's root is cast to EditText, so dialog_selecionar_material must have an
        // EditText as its root or this cast throws.
        EditText quantidade = (EditText) LayoutInflater.from(activity).inflate(R.layout.dialog_selecionar_material, null);
        // Cancelling, or dismissing the dialog without a button, runs nothing, so the screen's
        // list is left as it was.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.selecionar_material)
                .setSingleChoiceItems(descricoes, -1, (dialog, posicao) -> escolhido[0] = posicao)
                .setView(quantidade)
                .setPositiveButton(R.string.adicionar, (dialog, which) -> adicionar(activity, estoque, escolhido[0], quantidade.getText().toString()))
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    /**
     * posicao is the dialog row (or -1) and texto the raw quantity text; on any invalid input it
     * shows a message and changes nothing.
     */
    private static void adicionar(Activity activity, List<Material> estoque, int posicao, String texto) {
        double quantidade;
        try {
            // A comma is accepted as the decimal mark: "2,5" becomes "2.5" and parses to 2.5.
            quantidade = Double.parseDouble(texto.replace(',', '.'));
        } catch (NumberFormatException e) {
            // Unparsable text, such as an empty field, becomes 0 so the check below rejects it
            // with the same message as a bad quantity.
            quantidade = 0;
        }
        // posicao < 0 is tested first, so estoque.get is never called with -1. Example: with 3.0
        // in stock, 2.5 passes, while 0, -1 or 4 show the invalid-quantity message.
        if (posicao < 0 || quantidade <= 0 || quantidade > estoque.get(posicao).getQuantidadeMaterial()) {
            Functions.DialogPers(activity, activity.getString(R.string.material_quantidade_invalida), "OK");
            return;
        }
        Gson gson = new Gson();
        // Serialising to JSON and reading it back gives a separate Material, so setting the used
        // quantity below leaves the stock entry in estoque unchanged.
        Material material = gson.fromJson(gson.toJson(estoque.get(posicao)), Material.class);
        material.setQuantidadeMaterial(quantidade);
        // Both stay null when the activity is none of the screens below; then nothing is added and
        // the dialog simply closes.
        List<Material> materiais = null;
        RecyclerView lista = null;
        // Each closing screen exposes its material list and RecyclerView under its own getter
        // names, so every branch pairs the list with the view that shows it; a screen without a
        // branch here gets nothing added.
        if (activity instanceof FechInstFibraActivity) {
            materiais = ((FechInstFibraActivity) activity).getMateriais();
            lista = ((FechInstFibraActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechInstRadioActivity) {
            materiais = ((FechInstRadioActivity) activity).getMateriaisSelecionados();
            lista = ((FechInstRadioActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechInstTelefoneActivity) {
            materiais = ((FechInstTelefoneActivity) activity).getMateriaisSelecionados();
            lista = ((FechInstTelefoneActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechMigraFibraActivity) {
            materiais = ((FechMigraFibraActivity) activity).getMateriais();
            lista = ((FechMigraFibraActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechMigraRadioActivity) {
            materiais = ((FechMigraRadioActivity) activity).getMateriaisFechamento();
            lista = ((FechMigraRadioActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechMigraTelefoneActivity) {
            materiais = ((FechMigraTelefoneActivity) activity).getMateriaisMovimentados();
            lista = ((FechMigraTelefoneActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechMigraOutrosActivity) {
            materiais = ((FechMigraOutrosActivity) activity).getMateriais();
            lista = ((FechMigraOutrosActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechSupTelefoneActivity) {
            materiais = ((FechSupTelefoneActivity) activity).getMateriais();
            lista = ((FechSupTelefoneActivity) activity).getListaMateriais();
        } else if (activity instanceof FechSupInterligActivity) {
            materiais = ((FechSupInterligActivity) activity).getMateriais();
            lista = ((FechSupInterligActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechSupLocaActivity) {
            materiais = ((FechSupLocaActivity) activity).getMateriais();
            lista = ((FechSupLocaActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechSupOutrosActivity) {
            materiais = ((FechSupOutrosActivity) activity).getMateriais();
            lista = ((FechSupOutrosActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechSupPontoUltraActivity) {
            materiais = ((FechSupPontoUltraActivity) activity).getMateriais();
            lista = ((FechSupPontoUltraActivity) activity).getListaMateriais();
        } else if (activity instanceof FechSupRadioActivity) {
            materiais = ((FechSupRadioActivity) activity).getMateriais();
            lista = ((FechSupRadioActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechSupFibraActivity) {
            materiais = ((FechSupFibraActivity) activity).getMateriais();
            lista = ((FechSupFibraActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            materiais = ((FechTransfEndTelefoneActivity) activity).getMateriais();
            lista = ((FechTransfEndTelefoneActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            materiais = ((FechTransfEndOutrosActivity) activity).getMateriais();
            lista = ((FechTransfEndOutrosActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechTransfEndRadioActivity) {
            materiais = ((FechTransfEndRadioActivity) activity).getMaterialList();
            lista = ((FechTransfEndRadioActivity) activity).getMateriaisLista();
        } else if (activity instanceof FechTransfEndFibraActivity) {
            materiais = ((FechTransfEndFibraActivity) activity).getMateriaisSelecionados();
            lista = ((FechTransfEndFibraActivity) activity).getMateriaisLista();
        }
        if (materiais != null) {
            // Dropping any entry with the same material code before adding means that picking a
            // material already in the list replaces it, with the new quantity, at the end of the
            // list rather than adding a second line.
            materiais.removeIf(m -> Objects.equals(m.getCodMaterial(), material.getCodMaterial()));
            materiais.add(material);
            // The whole list is redrawn; the RecyclerView must already have an adapter, or
            // requireNonNull throws NullPointerException.
            Objects.requireNonNull(lista.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * abrir, mostrar, selecionarMaterial, abreSelecaoMaterial and selecionar differ only in name;
     * each passes its arguments unchanged to exibir.
     */
    public static void abrir(Activity activity, Long idFilialSap) {
        exibir(activity, idFilialSap);
    }

    public static void mostrar(Activity activity, Long idFilialSap) {
        exibir(activity, idFilialSap);
    }

    public static void selecionarMaterial(Activity activity, Long idFilialSap) {
        exibir(activity, idFilialSap);
    }

    public static void abreSelecaoMaterial(Activity activity, Long idFilialSap) {
        exibir(activity, idFilialSap);
    }

    public static void selecionar(Activity activity, Long idFilialSap) {
        exibir(activity, idFilialSap);
    }
}
