/*
 * Describes one way an atendimento can be closed and the checks it demands: mapping validation,
 * visit images, a digital signature and visit charging.
 */
package br.net.rallazo.Class.Atendimento;

import java.util.List;

/** A closing type of the atendimento and what it requires. */
public class Fechamento {

    private Long codFechamento;
    private String descricaoFechamento;
    /**
     * These four are Boolean wrappers and may be null. Unboxing one in a condition throws when it
     * is absent.
     */
    private Boolean validaMapeamento;
    private Boolean imagensConclusaoVisita;
    private Boolean assinaturaDigitalObrigatoria;
    private Boolean geraCobrancaVisita;
    /**
     * Primitive, so it is false when absent.
     */
    private boolean solucionado;
    private List<String> imagensFechamento;

    public Long getCodFechamento() {
        return codFechamento;
    }

    public String getDescricaoFechamento() {
        return descricaoFechamento;
    }

    public Boolean getValidaMapeamento() {
        return validaMapeamento;
    }

    public Boolean getImagensConclusaoVisita() {
        return imagensConclusaoVisita;
    }

    public Boolean getAssinaturaDigitalObrigatoria() {
        return assinaturaDigitalObrigatoria;
    }

    public Boolean getGeraCobrancaVisita() {
        return geraCobrancaVisita;
    }

    public boolean isSolucionado() {
        return solucionado;
    }

    public List<String> getImagensFechamento() {
        return imagensFechamento;
    }
}
