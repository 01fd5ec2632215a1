package br.net.rallazo.Class.API;

/** The backend's answer to a PPPoE MAC import: sucesso when it was imported, else error. */
public class MacPppoeImportar {

    private String sucesso;
    private String error;

    public String getSucesso() {
        return sucesso;
    }

    public String getError() {
        return error;
    }
}
