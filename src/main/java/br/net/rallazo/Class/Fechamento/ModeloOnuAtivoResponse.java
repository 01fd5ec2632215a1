package br.net.rallazo.Class.Fechamento;

/** The closing settings read by the fibre address-transfer screen for whether the ONU model list is in use. */
public class ModeloOnuAtivoResponse extends ConfiguracaoFechamento {

    public boolean isAtivo() {
        return isModeloOnuAtivo();
    }
}
