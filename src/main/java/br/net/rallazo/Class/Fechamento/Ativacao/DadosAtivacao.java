/*
 * Collects the values sent for one plan activation, set one by one through setters. Seven of its
 * sixteen fields can be read back here. modeloEquipamento has no setter, so it is filled in place
 * through its getter. Every field starts null except modeloEquipamento.
 */
package br.net.rallazo.Class.Fechamento.Ativacao;

/** What the plan activation sends: where and how the customer was connected. */
public class DadosAtivacao {

    /**
     * Separate from AtivarPlano's own code: the AtivarPlano constructor does not copy its code
     * here, so setCodAtendimento must also be called for this object to carry it.
     */
    private Long codAtendimento;
    private Long idFechamento;
    private String sinalColetado;
    private String lacre;
    private String maconu;
    /**
     * Created with the object, so getModeloEquipamento returns a usable instance on a new object,
     * and callers set descricao and idFornecedor on it directly.
     */
    private ModeloEquipamento modeloEquipamento = new ModeloEquipamento();
    /**
     * The chosen box output is kept in three fields, idSaidaCaixaEscolhida, saidaCaixaEscolhida
     * and descricaoCaixaEscolhida. Each has its own setter, so setting one leaves the others
     * unchanged.
     */
    private String idSaidaCaixaEscolhida;
    private String saidaCaixaEscolhida;
    private String descricaoCaixaEscolhida;
    private String justificativaAlteracao;
    /**
     * Coordinates are kept as strings, stored exactly as given with no parsing or range check.
     */
    private String latitude;
    private String longitude;
    private String idComponenteCM;
    private String idPortaComponenteCM;
    private String idLocationCM;
    /**
     * A String here, while DadosFechamento keeps idInterface as a Long, so copying between the two
     * needs a conversion.
     */
    private String IDInterface;

    public void setCodAtendimento(Long codAtendimento) {
        this.codAtendimento = codAtendimento;
    }

    public Long getIdFechamento() {
        return idFechamento;
    }

    public void setIdFechamento(Long idFechamento) {
        this.idFechamento = idFechamento;
    }

    public String getSinalColetado() {
        return sinalColetado;
    }

    public void setSinalColetado(String sinalColetado) {
        this.sinalColetado = sinalColetado;
    }

    public String getLacre() {
        return lacre;
    }

    public void setLacre(String lacre) {
        this.lacre = lacre;
    }

    public String getMaconu() {
        return maconu;
    }

    public void setMaconu(String maconu) {
        this.maconu = maconu;
    }

    public ModeloEquipamento getModeloEquipamento() {
        return modeloEquipamento;
    }

    public String getIdSaidaCaixaEscolhida() {
        return idSaidaCaixaEscolhida;
    }

    public void setIdSaidaCaixaEscolhida(String idSaidaCaixaEscolhida) {
        this.idSaidaCaixaEscolhida = idSaidaCaixaEscolhida;
    }

    public void setSaidaCaixaEscolhida(String saidaCaixaEscolhida) {
        this.saidaCaixaEscolhida = saidaCaixaEscolhida;
    }

    public void setDescricaoCaixaEscolhida(String descricaoCaixaEscolhida) {
        this.descricaoCaixaEscolhida = descricaoCaixaEscolhida;
    }

    public String getJustificativaAlteracao() {
        return justificativaAlteracao;
    }

    public void setJustificativaAlteracao(String justificativaAlteracao) {
        this.justificativaAlteracao = justificativaAlteracao;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setIdComponenteCM(String idComponenteCM) {
        this.idComponenteCM = idComponenteCM;
    }

    public void setIdPortaComponenteCM(String idPortaComponenteCM) {
        this.idPortaComponenteCM = idPortaComponenteCM;
    }

    public void setIdLocationCM(String idLocationCM) {
        this.idLocationCM = idLocationCM;
    }

    public void setIDInterface(String IDInterface) {
        this.IDInterface = IDInterface;
    }
}
