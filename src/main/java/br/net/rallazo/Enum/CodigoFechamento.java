package br.net.rallazo.Enum;

/** Codes of the closing types whose flow the screens treat apart. */
public enum CodigoFechamento {
    REAGENDAMENTO(2L),
    ATENDIMENTO_REALIZADO(3L),
    RETIRADA_EQUIPAMENTO(4L),
    INSTALACAO_CONCLUIDA(6L);

    private final Long codigo;

    CodigoFechamento(Long codigo) {
        this.codigo = codigo;
    }

    public Long getCodigo() {
        return codigo;
    }
}
