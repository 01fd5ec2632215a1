package br.net.rallazo.Class.Atendimento;

import java.util.Date;

/** When the technician began the atendimento (arrived at the customer). */
public class StatusTecnicoAtendimento {

    private Long codAtendimento;
    private Date inicioAtividade;

    public StatusTecnicoAtendimento(Long codAtendimento, Date inicioAtividade) {
        this.codAtendimento = codAtendimento;
        this.inicioAtividade = inicioAtividade;
    }

    public Long getCodAtendimento() {
        return codAtendimento;
    }

    public Date getInicioAtividade() {
        return inicioAtividade;
    }
}
