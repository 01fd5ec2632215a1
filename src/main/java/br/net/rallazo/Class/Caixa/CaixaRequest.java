package br.net.rallazo.Class.Caixa;

import br.net.rallazo.Class.Atendimento.CondominioCM;
import br.net.rallazo.Class.Tecnico.Login;

/** A box search: the technician, the position to search around and the contract's kind. */
public class CaixaRequest {

    private Long codTecnico;
    private String latitude;
    private String longitude;
    private Long idTipoContrato;
    private CondominioCM condominio;

    public CaixaRequest(Login login, String latitude, String longitude, Long idTipoContrato, CondominioCM condominio) {
        this.codTecnico = login.getCodTecnico();
        this.latitude = latitude;
        this.longitude = longitude;
        this.idTipoContrato = idTipoContrato;
        this.condominio = condominio;
    }
}
