package br.net.rallazo.Class.API;

/** The backend's version, asked for to check that the server answers. */
public class Versao {

    private String versao;
}
