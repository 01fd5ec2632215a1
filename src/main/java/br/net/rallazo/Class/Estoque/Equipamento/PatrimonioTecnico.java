package br.net.rallazo.Class.Estoque.Equipamento;

import java.util.List;

/** The equipment in the technician's custody, as the backend lists it. */
public class PatrimonioTecnico {

    private List<Equipamento> equipamentos;

    public List<Equipamento> getEquipamentos() {
        return equipamentos;
    }
}
