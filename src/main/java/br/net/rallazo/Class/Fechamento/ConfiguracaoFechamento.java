package br.net.rallazo.Class.Fechamento;

import java.util.List;

/** The backend's settings for the closings: the photo types offered, whether serial/MAC is asked for and whether the ONU model is picked from a list. */
public class ConfiguracaoFechamento {

    private List<String> tiposImagens;
    private boolean serialMacObrigatorio;
    private boolean utilizaModeloOnu;

    public List<String> getTiposImagens() {
        return tiposImagens;
    }

    public boolean isSerialMacObrigatorio() {
        return serialMacObrigatorio;
    }

    /** Whether the ONU model is picked from the supplier's models instead of typed. */
    public boolean isUtilizaModeloOnu() {
        return utilizaModeloOnu;
    }

    public boolean isModeloOnuHabilitado() {
        return utilizaModeloOnu;
    }

    public boolean isModeloOnuAtivo() {
        return utilizaModeloOnu;
    }
}
