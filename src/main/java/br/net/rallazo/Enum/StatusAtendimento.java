package br.net.rallazo.Enum;

/** What the technician asks of an atendimento's service order. */
public enum StatusAtendimento {
    REVERTER_OS
}
