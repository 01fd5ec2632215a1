/*
 * Each constant carries a text: a key, a plain word or a format pattern. The patterns are meant
 * for String.format.
 */
package br.net.rallazo.Enum;

/** Keys and fixed texts of the closing screens. */
public enum ConstantesFechamento {
    COD_ATENDIMENTO("codAtendimento"),
    /**
     * Has one %s placeholder to fill.
     */
    PROVIDER("%s.provider"),
    SIM("Sim"),
    NAO("Não"),
    /**
     * Has two %s placeholders, filled in order.
     */
    MOTIVO_REAGENDAMENTO("%s - Reagendado: %s"),
    TECNICO_REALIZOU_ATENDIMENTO("%s - Atendimento realizado pelo técnico %s"),
    ERRO("ERRO"),
    MANUTENCAO("MANUTENCAO");

    private final String valor;

    ConstantesFechamento(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }

    /**
     * Returns the same text as getValor.
     */
    public String getTexto() {
        return getValor();
    }
}
