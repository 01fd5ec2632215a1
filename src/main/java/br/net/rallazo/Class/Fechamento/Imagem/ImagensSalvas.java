/*
 * Groups, under one atendimento code, a list of saved photos and the path of a signature. Callers
 * fill the list through the returned reference, and the signature path stays null until set.
 */
package br.net.rallazo.Class.Fechamento.Imagem;

import java.util.ArrayList;
import java.util.List;

/** The photos and the signature kept for an atendimento, so that its closing can be resumed. */
public class ImagensSalvas {

    private final Long codAtendimento;
    private final List<ImagemSalva> imagens = new ArrayList<>();
    private String caminhoAssinatura;

    public ImagensSalvas(Long codAtendimento) {
        this.codAtendimento = codAtendimento;
    }

    public Long getCodAtendimento() {
        return codAtendimento;
    }

    public List<ImagemSalva> getImagens() {
        // Returns the list itself, not a copy, so items added to it are stored here.
        return imagens;
    }

    public String getCaminhoAssinatura() {
        return caminhoAssinatura;
    }

    public void setCaminhoAssinatura(String caminhoAssinatura) {
        this.caminhoAssinatura = caminhoAssinatura;
    }

    /**
     * getAssinatura and setAssinatura read and write the same field as the caminhoAssinatura
     * accessors.
     */
    public String getAssinatura() {
        return caminhoAssinatura;
    }

    public void setAssinatura(String assinatura) {
        this.caminhoAssinatura = assinatura;
    }
}
