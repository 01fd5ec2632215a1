/*
 * Holds the box and port chosen in the map integration, plus an address. All six values are
 * strings set one by one, and the class has no getters.
 */
package br.net.rallazo.Class.Fechamento.Ativacao;

/** The box and port of a map integration (OZ_MAP), sent with the activation and the closing. */
public class DadosMapeamentoIntegrado {

    private String codigoCaixa;
    private String codigoPorta;
    /**
     * The port number is a String like the codes, so it is stored as given and nothing checks that
     * it is numeric.
     */
    private String numeroPorta;
    private String descricaoCaixa;
    private String descricaoPorta;
    private String endereco;

    public void setCodigoCaixa(String codigoCaixa) {
        this.codigoCaixa = codigoCaixa;
    }

    public void setCodigoPorta(String codigoPorta) {
        this.codigoPorta = codigoPorta;
    }

    public void setNumeroPorta(String numeroPorta) {
        this.numeroPorta = numeroPorta;
    }

    public void setDescricaoCaixa(String descricaoCaixa) {
        this.descricaoCaixa = descricaoCaixa;
    }

    public void setDescricaoPorta(String descricaoPorta) {
        this.descricaoPorta = descricaoPorta;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }
}
