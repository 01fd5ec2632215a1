/*
 * Gathers a maintenance message with the user name taken from a Login, the technician code, the
 * exit code and the technology id, all fixed when it is built.
 */
package br.net.rallazo.Class.Fechamento.manutencao;

import br.net.rallazo.Class.Tecnico.Login;

/** A box maintenance report sent by the technician. */
public class ReporteManutencao {

    private String usuario;
    private String mensagem;
    private Long codTecnico;
    private String codSaida;
    private Long idTecnologia;

    public ReporteManutencao(Login login, String mensagem, Long codTecnico, String codSaida, Long idTecnologia) {
        // The user name is copied once, so later changes to the Login do not reach this report.
        this.usuario = login.getUsuario();
        this.mensagem = mensagem;
        this.codTecnico = codTecnico;
        this.codSaida = codSaida;
        this.idTecnologia = idTecnologia;
    }
}
