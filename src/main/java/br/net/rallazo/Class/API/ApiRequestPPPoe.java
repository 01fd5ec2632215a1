package br.net.rallazo.Class.API;

import androidx.annotation.NonNull;

/** The request to import the PPPoE MAC of an atendimento's connection. */
public class ApiRequestPPPoe {

    private Long codAtendimento;

    public ApiRequestPPPoe(Long codAtendimento) {
        this.codAtendimento = codAtendimento;
    }

    @NonNull
    @Override
    public String toString() {
        return "ApiRequestPPPoe{codAtendimento=" + codAtendimento + "}";
    }
}
