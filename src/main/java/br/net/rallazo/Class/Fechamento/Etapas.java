package br.net.rallazo.Class.Fechamento;

/** How far the closing of an atendimento has gone, so that it comes back on the right card. */
public class Etapas {

    private final Long codAtendimento;
    private boolean contratoInstalado;
    private boolean fechamentoSalvo;
    private boolean imagensAnexadas;
    private boolean assinado;
    private boolean finalizado;
    private boolean possuiVenda;
    private boolean serialMacObrigatorio;

    public Etapas(Long codAtendimento) {
        this.codAtendimento = codAtendimento;
    }

    public Long getCodAtendimento() {
        return codAtendimento;
    }

    public void setContratoInstalado(boolean contratoInstalado) {
        this.contratoInstalado = contratoInstalado;
    }

    public boolean isFechamentoSalvo() {
        return fechamentoSalvo;
    }

    public void setFechamentoSalvo(boolean fechamentoSalvo) {
        this.fechamentoSalvo = fechamentoSalvo;
    }

    public boolean getImagensAnexadas() {
        return imagensAnexadas;
    }

    public void setImagensAnexadas(boolean imagensAnexadas) {
        this.imagensAnexadas = imagensAnexadas;
    }

    public boolean isAssinado() {
        return assinado;
    }

    public void setAssinado(boolean assinado) {
        this.assinado = assinado;
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public void setPossuiVenda(boolean possuiVenda) {
        this.possuiVenda = possuiVenda;
    }

    public boolean isSerialMacObrigatorio() {
        return serialMacObrigatorio;
    }

    public void setSerialMacObrigatorio(boolean serialMacObrigatorio) {
        this.serialMacObrigatorio = serialMacObrigatorio;
    }
}
