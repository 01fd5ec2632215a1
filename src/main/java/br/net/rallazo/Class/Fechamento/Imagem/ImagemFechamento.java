/*
 * Holds one closing photo: its file and type, which never change, and a sent flag that starts
 * false unless given and can be set later. getImagem and isEnviado return the same values as
 * getArquivo and isEnviada.
 */
package br.net.rallazo.Class.Fechamento.Imagem;

import java.io.File;

/** A photo of the closing, its type and whether the backend has it. */
public class ImagemFechamento {

    private final File arquivo;
    private final String tipo;
    private boolean enviada;

    public ImagemFechamento(File arquivo, String tipo) {
        // A photo made with only a file and a type starts as not yet sent.
        this(arquivo, tipo, false);
    }

    public ImagemFechamento(File arquivo, String tipo, boolean enviada) {
        this.arquivo = arquivo;
        this.tipo = tipo;
        this.enviada = enviada;
    }

    public File getArquivo() {
        return arquivo;
    }

    public String getTipo() {
        return tipo;
    }

    public boolean isEnviada() {
        return enviada;
    }

    /**
     * The only field that can change after construction.
     */
    public void setEnviada(boolean enviada) {
        this.enviada = enviada;
    }

    public File getImagem() {
        return getArquivo();
    }

    public boolean isEnviado() {
        return isEnviada();
    }
}
