package br.net.rallazo.Enum;

/** Status of the customer's contract, as the backend writes it. */
public enum StatusContrato {
    AGUARDANDO_INSTALACAO("Aguardando Instalação"),
    HABILITADO("Habilitado");

    private final String valor;

    StatusContrato(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }

    public String getDescricao() {
        return valor;
    }

    public String getStatus() {
        return getValor();
    }
}
