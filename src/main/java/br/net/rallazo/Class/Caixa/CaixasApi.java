package br.net.rallazo.Class.Caixa;

import java.util.List;

/** The backend's answer to a box search: the boxes found. */
public class CaixasApi {

    private List<Caixa> caixas;

    public List<Caixa> getCaixas() {
        return caixas;
    }
}
