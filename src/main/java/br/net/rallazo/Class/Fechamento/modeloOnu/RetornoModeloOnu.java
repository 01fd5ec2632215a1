package br.net.rallazo.Class.Fechamento.modeloOnu;

import java.util.List;

/** The backend's answer with a supplier's ONU models. */
public class RetornoModeloOnu {

    private List<ModeloOnu> resposta;

    public List<ModeloOnu> getResposta() {
        return resposta;
    }
}
