/*
 * Holds the signed-in technician's code, name, user name and two settings.
 */
package br.net.rallazo.Class.Tecnico;

/** The technician signed in, as the backend sends it. */
public class Login {

    /**
     * No constructor or setter assigns these fields, so each stays null until filled by field
     * access.
     */
    private Long codTecnico;
    private String nomeTecnico;
    private String usuario;
    private Boolean integraSap;
    private String importaMacPppoe;

    public Long getCodTecnico() {
        return codTecnico;
    }

    public String getNomeTecnico() {
        return nomeTecnico;
    }

    public String getUsuario() {
        return usuario;
    }

    /**
     * A Boolean, so it can be null; unboxing a null value to boolean throws.
     */
    public Boolean getIntegraSap() {
        return integraSap;
    }

    public String getImportaMacPppoe() {
        return importaMacPppoe;
    }
}
