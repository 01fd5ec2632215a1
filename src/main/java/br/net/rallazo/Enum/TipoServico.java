package br.net.rallazo.Enum;

/** Kinds of service of an atendimento whose closing the screens treat apart. */
public enum TipoServico {
    UPGRADE_DOWNGRADE("UPGRADE/DOWNGRADE");

    private final String valor;

    TipoServico(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }

    public String getDescricao() {
        return valor;
    }

    public String getTipo() {
        return getValor();
    }
}
