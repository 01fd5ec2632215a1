/*
 * Keeps the absolute path of a photo file, taken when it is built, plus two flags that start
 * false.
 */
package br.net.rallazo.Class.Fechamento.Imagem;

import java.io.File;

/** The path of a photo kept for an atendimento. */
public class ImagemSalva {

    private final String caminho;
    private boolean enviada;
    private boolean emEnvio;

    public ImagemSalva(File arquivo) {
        // The path is fixed here, so a file moved later no longer matches it.
        this.caminho = arquivo.getAbsolutePath();
    }

    public String getCaminho() {
        return caminho;
    }

    public boolean isEnviada() {
        return enviada;
    }

    public void setEmEnvio(boolean emEnvio) {
        this.emEnvio = emEnvio;
    }
}
