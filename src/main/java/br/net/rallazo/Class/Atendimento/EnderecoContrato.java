/*
 * Keeps a contract's address and its coordinates; the coordinates are held as strings and can be
 * replaced.
 */
package br.net.rallazo.Class.Atendimento;

/** The address of the customer's contract. */
public class EnderecoContrato {

    private String logradouro;
    private String numero;
    private String bairro;
    private String cidade;
    private Long idCidade;
    private String latitude;
    private String longitude;
    private String centroDeCusto;
    private boolean condominio;

    /**
     * Joins the parts as logradouro, numero - bairro, cidade. For example, Rua A, 10, Centro and
     * Cidade give "Rua A, 10 - Centro, Cidade". A null part prints as "null".
     */
    public String enderecoCompleto() {
        return logradouro + ", " + numero + " - " + bairro + ", " + cidade;
    }

    public Long getIdCidade() {
        return idCidade;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCentroDeCusto() {
        return centroDeCusto;
    }

    public boolean isCondominio() {
        return condominio;
    }
}
