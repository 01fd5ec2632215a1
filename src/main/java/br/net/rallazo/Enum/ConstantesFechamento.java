package br.net.rallazo.Enum;

/** Keys and fixed texts of the closing screens. */
public enum ConstantesFechamento {
    COD_ATENDIMENTO("codAtendimento");

    private final String valor;

    ConstantesFechamento(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
