/*
 * Holds a customer's mapping entirely as strings, numeroPorta included. Getter and setter pairs
 * let a newly chosen box, output and port overwrite the mapped ones in place. The fields
 * describing the mapping source have only getters.
 */
package br.net.rallazo.Class.Atendimento;

/** The box, output and port the customer is mapped to, and the mapping system that holds them. */
public class DadosMapeamento {

    /**
     * mapeamento, integradoraMapeamento and integraConnectMaster have no setters, so changing the
     * box leaves them as loaded.
     */
    private String mapeamento;
    private String integradoraMapeamento;
    /**
     * Primitive, so it is false when the source omits it.
     */
    private boolean integraConnectMaster;
    /**
     * Caixa has codCaixa, descricaoCaixa and idLocationCM, and Saida has codSaida, descricaoSaida
     * and numeroPorta under the same names. A chosen box and output therefore map one to one onto
     * these setters.
     */
    private String codCaixa;
    private String descricaoCaixa;
    private String codSaida;
    private String descricaoSaida;
    private String numeroPorta;
    /**
     * Of the three CM ids, only idLocationCM has a matching field on Caixa; neither Caixa nor
     * Saida carries the other two.
     */
    private String idComponenteCM;
    private String idPortaComponenteCM;
    private String idLocationCM;

    public String getMapeamento() {
        return mapeamento;
    }

    public String getIntegradoraMapeamento() {
        return integradoraMapeamento;
    }

    public boolean isIntegraConnectMaster() {
        return integraConnectMaster;
    }

    public String getCodCaixa() {
        return codCaixa;
    }

    public void setCodCaixa(String codCaixa) {
        this.codCaixa = codCaixa;
    }

    public String getDescricaoCaixa() {
        return descricaoCaixa;
    }

    public void setDescricaoCaixa(String descricaoCaixa) {
        this.descricaoCaixa = descricaoCaixa;
    }

    public String getCodSaida() {
        return codSaida;
    }

    public void setCodSaida(String codSaida) {
        this.codSaida = codSaida;
    }

    public String getDescricaoSaida() {
        return descricaoSaida;
    }

    public void setDescricaoSaida(String descricaoSaida) {
        this.descricaoSaida = descricaoSaida;
    }

    public String getNumeroPorta() {
        return numeroPorta;
    }

    public void setNumeroPorta(String numeroPorta) {
        this.numeroPorta = numeroPorta;
    }

    public String getIdComponenteCM() {
        return idComponenteCM;
    }

    public void setIdComponenteCM(String idComponenteCM) {
        this.idComponenteCM = idComponenteCM;
    }

    public String getIdPortaComponenteCM() {
        return idPortaComponenteCM;
    }

    public void setIdPortaComponenteCM(String idPortaComponenteCM) {
        this.idPortaComponenteCM = idPortaComponenteCM;
    }

    public String getIdLocationCM() {
        return idLocationCM;
    }

    public void setIdLocationCM(String idLocationCM) {
        this.idLocationCM = idLocationCM;
    }
}
