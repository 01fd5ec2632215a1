package br.net.rallazo.Enum;

/** A closing's rule for moving equipment or materials, compared by name with the atendimento's rule. */
public enum OpcaoMovimentacao {
    SIM,
    NAO,
    OPCIONAL
}
