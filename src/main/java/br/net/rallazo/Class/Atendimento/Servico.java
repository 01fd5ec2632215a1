package br.net.rallazo.Class.Atendimento;

/** A service of a closing type or of the atendimento, billed when it is chosen. */
public class Servico {

    private Long idServico;
    private String descricao;
    private String isVenda;
    private boolean selecionado;

    public Long getIdServico() {
        return idServico;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getIsVenda() {
        return isVenda;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }
}
