/*
 * Keeps the closing steps of one atendimento as thirteen boolean fields, each false until set.
 * Since several names share a field, the last write under any name wins: setFechamentoSalvo(true)
 * followed by setPreviewConfirmado(false) leaves isFechamentoSalvo() false. Some steps have
 * setters only, and nothing in the class ties one step to another.
 */
package br.net.rallazo.Class.Fechamento;

/**
 * How far the closing of an atendimento has gone, so that it comes back on the right card. The
 * screens name the same steps differently; each name below reads or writes one of these fields.
 */
public class Etapas {

    /**
     * The only final field. Every step flag is a primitive boolean, so a new Etapas reports every
     * step as not done.
     */
    private final Long codAtendimento;
    /**
     * Six setters and four getters, from setContratoInstalado to setInstalado, all use planoAtivo.
     */
    private boolean planoAtivo;
    /**
     * The most shared field: nine setters and nine getters use it, including
     * getFechamentoFinalizado and setFechamentoFinalizado, which do not touch finalizado.
     */
    private boolean fechamentoSalvo;
    /**
     * The Imagens and Fotos names, three setters and five getters, all use this field.
     */
    private boolean imagensAnexadas;
    /**
     * Six getters read it, but only setAssinado writes it.
     */
    private boolean assinado;
    /**
     * Written only by setFinalizado and read by six getters, among them isFechamentoEnviado;
     * getFechamentoFinalizado reads fechamentoSalvo instead.
     */
    private boolean finalizado;
    /**
     * Has two setters and no getter in this class.
     */
    private boolean possuiVenda;
    /**
     * Read under five names (isSerialMacObrigatorio, isSolicitaSerialMac, isSerialMac,
     * isExigeSerialMac and getExigeSerialMac) but set only by setSerialMacObrigatorio.
     */
    private boolean serialMacObrigatorio;
    private boolean provisionado;
    /**
     * Also written and read as ProvisionamentoDispensado and SemProvisionamento. It is separate
     * from provisionado, so both can be true at once.
     */
    private boolean provisionamentoRecusado;
    /**
     * These three service flags have setters only.
     */
    private boolean buscandoServicos;
    private boolean servicosPendentes;
    private boolean servicosConfirmados;
    /**
     * Written by six setters, from setMapeamentoConcluido to setDadosMapeamentoPreenchido, and
     * read by none in this class.
     */
    private boolean mapeamentoConcluido;

    public Etapas(Long codAtendimento) {
        this.codAtendimento = codAtendimento;
    }

    public Long getCodAtendimento() {
        return codAtendimento;
    }

    public void setContratoInstalado(boolean contratoInstalado) {
        this.planoAtivo = contratoInstalado;
    }

    public boolean isPlanoAtivo() {
        return planoAtivo;
    }

    public void setPlanoAtivo(boolean planoAtivo) {
        this.planoAtivo = planoAtivo;
    }

    public boolean isPlanoAtivado() {
        return planoAtivo;
    }

    /**
     * setPlanoHabilitado(false) also turns isContratoAtivo and isHabilitado false, since all of
     * them use planoAtivo.
     */
    public void setPlanoHabilitado(boolean planoHabilitado) {
        this.planoAtivo = planoHabilitado;
    }

    public boolean isFechamentoSalvo() {
        return fechamentoSalvo;
    }

    public void setFechamentoSalvo(boolean fechamentoSalvo) {
        this.fechamentoSalvo = fechamentoSalvo;
    }

    public boolean isDadosFechamentoSalvos() {
        return fechamentoSalvo;
    }

    public void setDadosFechamentoSalvos(boolean dadosFechamentoSalvos) {
        this.fechamentoSalvo = dadosFechamentoSalvos;
    }

    public boolean isFechamentoRealizado() {
        return fechamentoSalvo;
    }

    public void setFechamentoRealizado(boolean fechamentoRealizado) {
        this.fechamentoSalvo = fechamentoRealizado;
    }

    /**
     * Both get and is forms exist for this flag; isImagensAnexadas further down reads the same
     * field.
     */
    public boolean getImagensAnexadas() {
        return imagensAnexadas;
    }

    public void setImagensAnexadas(boolean imagensAnexadas) {
        this.imagensAnexadas = imagensAnexadas;
    }

    public boolean getImagensEnviadas() {
        return imagensAnexadas;
    }

    public void setImagensEnviadas(boolean imagensEnviadas) {
        this.imagensAnexadas = imagensEnviadas;
    }

    public boolean isAssinado() {
        return assinado;
    }

    public void setAssinado(boolean assinado) {
        this.assinado = assinado;
    }

    public boolean isAssinaturaAnexada() {
        return assinado;
    }

    public boolean isAssinaturaEnviada() {
        return assinado;
    }

    public boolean isFinalizado() {
        return finalizado;
    }

    public void setFinalizado(boolean finalizado) {
        this.finalizado = finalizado;
    }

    public boolean isAtendimentoFinalizado() {
        return finalizado;
    }

    /**
     * Reads finalizado, not fechamentoSalvo, even though its name speaks of the closing.
     */
    public boolean isFechamentoEnviado() {
        return finalizado;
    }

    public void setPossuiVenda(boolean possuiVenda) {
        this.possuiVenda = possuiVenda;
    }

    public void setPossuiServicoVenda(boolean possuiServicoVenda) {
        this.possuiVenda = possuiServicoVenda;
    }

    public boolean isSerialMacObrigatorio() {
        return serialMacObrigatorio;
    }

    public void setSerialMacObrigatorio(boolean serialMacObrigatorio) {
        this.serialMacObrigatorio = serialMacObrigatorio;
    }

    public boolean isSolicitaSerialMac() {
        return serialMacObrigatorio;
    }

    public boolean isProvisionado() {
        return provisionado;
    }

    public void setProvisionado(boolean provisionado) {
        this.provisionado = provisionado;
    }

    public boolean isProvisionamentoRecusado() {
        return provisionamentoRecusado;
    }

    public void setProvisionamentoRecusado(boolean provisionamentoRecusado) {
        this.provisionamentoRecusado = provisionamentoRecusado;
    }

    public boolean isProvisionamentoDispensado() {
        return provisionamentoRecusado;
    }

    public void setProvisionamentoDispensado(boolean provisionamentoDispensado) {
        this.provisionamentoRecusado = provisionamentoDispensado;
    }

    public boolean isContratoAtivo() {
        return planoAtivo;
    }

    public void setContratoAtivo(boolean contratoAtivo) {
        this.planoAtivo = contratoAtivo;
    }

    public boolean isHabilitado() {
        return planoAtivo;
    }

    public void setHabilitado(boolean habilitado) {
        this.planoAtivo = habilitado;
    }

    public boolean isFechamentoPreenchido() {
        return fechamentoSalvo;
    }

    public void setFechamentoPreenchido(boolean fechamentoPreenchido) {
        this.fechamentoSalvo = fechamentoPreenchido;
    }

    public boolean isImagensAnexadas() {
        return imagensAnexadas;
    }

    public boolean isAssinaturaConcluida() {
        return assinado;
    }

    /**
     * Same field as isProvisionamentoRecusado and isProvisionamentoDispensado.
     */
    public boolean isSemProvisionamento() {
        return provisionamentoRecusado;
    }

    public void setSemProvisionamento(boolean semProvisionamento) {
        this.provisionamentoRecusado = semProvisionamento;
    }

    public void setBuscandoServicos(boolean buscandoServicos) {
        this.buscandoServicos = buscandoServicos;
    }

    public void setServicosPendentes(boolean servicosPendentes) {
        this.servicosPendentes = servicosPendentes;
    }

    public void setServicosConfirmados(boolean servicosConfirmados) {
        this.servicosConfirmados = servicosConfirmados;
    }

    public void setMapeamentoConcluido(boolean mapeamentoConcluido) {
        this.mapeamentoConcluido = mapeamentoConcluido;
    }

    /**
     * Returns serialMacObrigatorio, the same value as isSerialMacObrigatorio.
     */
    public boolean isSerialMac() {
        return serialMacObrigatorio;
    }

    public boolean isExigeSerialMac() {
        return serialMacObrigatorio;
    }

    public boolean getExigeSerialMac() {
        return serialMacObrigatorio;
    }

    public boolean isFechamentoMontado() {
        return fechamentoSalvo;
    }

    public boolean getFechamentoMontado() {
        return fechamentoSalvo;
    }

    public boolean isFechamentoConfirmado() {
        return fechamentoSalvo;
    }

    public boolean isDadosConfirmados() {
        return fechamentoSalvo;
    }

    public void setFechamentoMontado(boolean fechamentoSalvo) {
        this.fechamentoSalvo = fechamentoSalvo;
    }

    public void setFechamentoConfirmado(boolean fechamentoSalvo) {
        this.fechamentoSalvo = fechamentoSalvo;
    }

    public void setDadosConfirmados(boolean fechamentoSalvo) {
        this.fechamentoSalvo = fechamentoSalvo;
    }

    /**
     * Writes fechamentoSalvo, so a false here also clears what setFechamentoSalvo,
     * setFechamentoConfirmado and the other aliases set.
     */
    public void setPreviewConfirmado(boolean fechamentoSalvo) {
        this.fechamentoSalvo = fechamentoSalvo;
    }

    public boolean isImagensEnviadas() {
        return imagensAnexadas;
    }

    public boolean getFotosEnviadas() {
        return imagensAnexadas;
    }

    public void setFotosEnviadas(boolean imagensAnexadas) {
        this.imagensAnexadas = imagensAnexadas;
    }

    public boolean getAssinaturaEnviada() {
        return assinado;
    }

    public boolean getAtendimentoFinalizado() {
        return finalizado;
    }

    public void setDadosMapeamento(boolean mapeamentoConcluido) {
        this.mapeamentoConcluido = mapeamentoConcluido;
    }

    public void setDadosMapeamentoConcluido(boolean mapeamentoConcluido) {
        this.mapeamentoConcluido = mapeamentoConcluido;
    }

    public void setDadosMapeamentoConcluidos(boolean mapeamentoConcluido) {
        this.mapeamentoConcluido = mapeamentoConcluido;
    }

    public void setMapeamentoConfirmado(boolean mapeamentoConcluido) {
        this.mapeamentoConcluido = mapeamentoConcluido;
    }

    /**
     * One more writer of planoAtivo: setInstalado(true) makes isPlanoAtivo() true.
     */
    public void setInstalado(boolean instalado) {
        this.planoAtivo = instalado;
    }

    public boolean isConcluido() {
        return finalizado;
    }

    public boolean getAtendimentoEnviado() {
        return finalizado;
    }

    /**
     * Reads fechamentoSalvo, so it can be true while isFinalizado is false.
     */
    public boolean getFechamentoFinalizado() {
        return fechamentoSalvo;
    }

    public void setFechamentoFinalizado(boolean fechamentoFinalizado) {
        this.fechamentoSalvo = fechamentoFinalizado;
    }

    public boolean getAssinaturaAnexada() {
        return assinado;
    }

    /**
     * Last of the six mapeamentoConcluido setters; the value cannot be read back through this
     * class.
     */
    public void setDadosMapeamentoPreenchido(boolean mapeamentoConcluido) {
        this.mapeamentoConcluido = mapeamentoConcluido;
    }
}
