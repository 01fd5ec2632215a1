package br.net.rallazo.dao.estoque;

import br.net.rallazo.Class.Estoque.Material.Material;

import io.objectbox.Box;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

/** The technician's material stock, by codMaterial, as the backend last listed it. */
public class MaterialDao {

    private static Box<Material> box() {
        return Box.of(Material.class, Material::getCodMaterial);
    }

    /** Replaces the stock with the backend's list. */
    public static void salvar(List<Material> materiais) {
        box().removeAll();
        materiais.forEach(box()::put);
    }

    /** The stock of one SAP branch, or all of it when the branch is null. */
    public static List<Material> buscarPorFilial(Long idFilialSap) {
        return box().getAll().stream().filter(m -> idFilialSap == null || Objects.equals(m.getIdFilialSap(), idFilialSap)).collect(Collectors.toList());
    }

    public static List<Material> buscarPorCodigos(long[] codMateriais) {
        return box().getAll().stream().filter(m -> LongStream.of(codMateriais).anyMatch(c -> c == m.getCodMaterial())).collect(Collectors.toList());
    }

    public static List<Material> listarPorCodigos(long[] codMateriais) {
        return buscarPorCodigos(codMateriais);
    }

    public static List<Material> buscaPorCodigos(long[] codMateriais) {
        return buscarPorCodigos(codMateriais);
    }

    public static List<Material> buscaMateriaisPorCodigo(long[] codMateriais) {
        return buscarPorCodigos(codMateriais);
    }
}
