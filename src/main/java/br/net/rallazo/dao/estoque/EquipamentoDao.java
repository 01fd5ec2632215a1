/*
 * Keeps the technician's equipment in the local store, keyed by codProduto. salvar swaps the whole
 * stock for a new list. Every list query loads all records and filters them in memory through
 * filtrar, and single lookups read by key and then check the owner. All other public methods
 * forward to buscarPorTecnico, buscarPorTecnicoFilialSap, buscarPorCodigos or
 * buscarPorTecnicoProduto, either directly or through another forward.
 */
package br.net.rallazo.dao.estoque;

import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;

import io.objectbox.Box;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

/**
 * The technician's equipment stock, by codProduto, as the backend last listed it. The screens ask
 * for it under several names; each pair below gives the same answer.
 */
public class EquipamentoDao {

    private static Box<Equipamento> box() {
        // The key comes from each item's codProduto, so two items with the same code share one
        // key.
        return Box.of(Equipamento.class, Equipamento::getCodProduto);
    }

    /**
     * Loads every record and keeps those that pass filtro in a new list, in the order getAll
     * gives. The cost grows with the whole stock, not with the size of the result.
     */
    private static List<Equipamento> filtrar(Predicate<Equipamento> filtro) {
        return box().getAll().stream().filter(filtro).collect(Collectors.toList());
    }

    /** Replaces the stock with the backend's list. */
    public static void salvar(List<Equipamento> equipamentos) {
        // Clearing first means items absent from the new list do not survive; an empty list leaves
        // the stock empty.
        box().removeAll();
        // box()::put evaluates box() once, when the reference is made, so the loop puts every item
        // through that one Box.
        equipamentos.forEach(box()::put);
    }

    public static List<Equipamento> buscarPorTecnico(Long codTecnico) {
        // Objects.equals lets a null codTecnico match items whose codTecnico is null.
        return filtrar(e -> Objects.equals(e.getCodTecnico(), codTecnico));
    }

    public static List<Equipamento> listar(Long codTecnico) {
        return buscarPorTecnico(codTecnico);
    }

    /** The technician's stock in one SAP branch. */
    public static List<Equipamento> buscarPorTecnicoFilialSap(Long codTecnico, Long idFilialSap) {
        // Both fields must match. For example, technician 7 and branch 3 keep only items with
        // codTecnico 7 and idFilialSap 3.
        return filtrar(e -> Objects.equals(e.getCodTecnico(), codTecnico) && Objects.equals(e.getIdFilialSap(), idFilialSap));
    }

    public static List<Equipamento> listarPorFilial(Long codTecnico, Long idFilialSap) {
        return buscarPorTecnicoFilialSap(codTecnico, idFilialSap);
    }

    public static List<Equipamento> buscarPorTecnicoEFilial(Long codTecnico, Long idFilialSap) {
        return buscarPorTecnicoFilialSap(codTecnico, idFilialSap);
    }

    public static List<Equipamento> buscarPorCodigos(long[] codProdutos) {
        // Each item is tested against every code. Codes {10, 20} return the items with codProduto
        // 10 or 20, an empty array returns an empty list, and a repeated code does not repeat an
        // item.
        return filtrar(e -> LongStream.of(codProdutos).anyMatch(c -> c == e.getCodProduto()));
    }

    public static List<Equipamento> listarPorCodigos(long[] codProdutos) {
        return buscarPorCodigos(codProdutos);
    }

    /** One item of the technician's stock, or null when it is not theirs. */
    public static Equipamento buscarPorTecnicoProduto(Long codTecnico, Long codProduto) {
        // Reads by key, since the store is keyed by codProduto; the owner check comes after.
        Equipamento equipamento = box().get(codProduto);
        // Product 5 held by technician 7, asked for with technician 8, gives null; a null from get
        // also gives null.
        return equipamento != null && Objects.equals(equipamento.getCodTecnico(), codTecnico) ? equipamento : null;
    }

    public static Equipamento buscar(Long codTecnico, Long codProduto) {
        return buscarPorTecnicoProduto(codTecnico, codProduto);
    }

    public static Equipamento buscarPorTecnicoEProduto(Long codTecnico, Long codProduto) {
        return buscarPorTecnicoProduto(codTecnico, codProduto);
    }

    public static List<Equipamento> listarPorTecnico(Long codTecnico) {
        return buscarPorTecnico(codTecnico);
    }

    public static List<Equipamento> listarPorTecnicoEFilial(Long codTecnico, Long idFilialSap) {
        return buscarPorTecnicoFilialSap(codTecnico, idFilialSap);
    }

    public static List<Equipamento> listarPorTecnicoFilial(Long codTecnico, Long idFilialSap) {
        return buscarPorTecnicoFilialSap(codTecnico, idFilialSap);
    }

    public static Equipamento buscarDoTecnico(Long codTecnico, Long codProduto) {
        return buscarPorTecnicoProduto(codTecnico, codProduto);
    }

    /**
     * Overload of buscarPorTecnico that takes a product code and returns one item, not the list.
     */
    public static Equipamento buscarPorTecnico(Long codTecnico, Long codProduto) {
        return buscarPorTecnicoProduto(codTecnico, codProduto);
    }

    public static Equipamento buscaEquipamento(Long codTecnico, Long codProduto) {
        return buscar(codTecnico, codProduto);
    }

    public static List<Equipamento> buscaEquipamentos(Long codTecnico) {
        return listar(codTecnico);
    }

    public static List<Equipamento> buscaEquipamentosSap(Long codTecnico, Long idFilialSap) {
        return listarPorFilial(codTecnico, idFilialSap);
    }

    public static List<Equipamento> buscarPorTecnicoFilial(Long codTecnico, Long idFilialSap) {
        return buscarPorTecnicoFilialSap(codTecnico, idFilialSap);
    }

    public static List<Equipamento> buscaPorCodigos(long[] codProdutos) {
        return buscarPorCodigos(codProdutos);
    }

    public static Equipamento buscaEquipamentoTecnico(Long codTecnico, Long codProduto) {
        return buscar(codTecnico, codProduto);
    }

    public static Equipamento buscarPorProduto(Long codTecnico, Long codProduto) {
        return buscar(codTecnico, codProduto);
    }

    public static List<Equipamento> buscaEquipamentosPorCodigo(long[] codProdutos) {
        return buscarPorCodigos(codProdutos);
    }

    public static List<Equipamento> buscaEquipamentosTecnico(Long codTecnico) {
        return buscarPorTecnico(codTecnico);
    }

    public static List<Equipamento> buscaEquipamentosTecnicoSap(Long codTecnico, Long idFilialSap) {
        return buscarPorTecnicoFilialSap(codTecnico, idFilialSap);
    }

    public static List<Equipamento> buscarPorFilialSap(Long codTecnico, Long idFilialSap) {
        return buscarPorTecnicoFilialSap(codTecnico, idFilialSap);
    }
}
