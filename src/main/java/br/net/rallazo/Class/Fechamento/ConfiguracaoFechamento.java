package br.net.rallazo.Class.Fechamento;

import java.util.List;

/** The backend's settings for the closings: the photo types offered and whether serial/MAC is asked for. */
public class ConfiguracaoFechamento {

    private List<String> tiposImagens;
    private boolean serialMacObrigatorio;

    public List<String> getTiposImagens() {
        return tiposImagens;
    }

    public boolean isSerialMacObrigatorio() {
        return serialMacObrigatorio;
    }
}
