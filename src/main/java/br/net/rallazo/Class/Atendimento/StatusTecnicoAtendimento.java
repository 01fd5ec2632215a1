package br.net.rallazo.Class.Atendimento;

import br.net.rallazo.Enum.StatusAtendimento;

import java.util.Date;

/** When the technician began the atendimento (arrived at the customer), and what is to be done with its service order. */
public class StatusTecnicoAtendimento {

    private Long codAtendimento;
    private Date inicioAtividade;
    private StatusAtendimento statusAtendimento;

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

    public void setStatusAtendimento(StatusAtendimento statusAtendimento) {
        this.statusAtendimento = statusAtendimento;
    }
}
