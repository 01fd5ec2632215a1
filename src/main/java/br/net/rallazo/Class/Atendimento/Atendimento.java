/*
 * Holds one service order's data as a plain object with no logic; the closing screens read it
 * through getters. Only seven fields have setters (statusContrato, mac_onu, idInterface,
 * idGateway, idRepetidora, servicos, ultimoProvisionamento). Those are the only values this class
 * lets callers change after loading, and every other field stays as filled in. Three nested types,
 * DadosMapeamento, CondominioCM and EnderecoContrato, each have a converter in this codebase that
 * maps them to and from JSON strings.
 */
package br.net.rallazo.Class.Atendimento;

import java.util.Date;
import java.util.List;

/**
 * An atendimento (service order) of the technician, as the backend sends it and the local store keeps
 * it: one field per property of AtendimentoEntityInfo.
 */
public class Atendimento {

    /**
     * The id fields are boxed Long and may be null when the source omits them. Compare them with
     * equals, not ==, because two Long objects outside the small cached range are not identical.
     */
    private Long codAtendimento;
    private String nomeCliente;
    private String documentoCliente;
    private String tipoAtendimento;
    private String numeroProtocolo;
    private String nomePlano;
    private String nomePacote;
    private String statusAtendimento;
    private String lacre;
    private String mac_onu;
    private Long codContrato;
    /**
     * The order's dates are held as Long values, unlike ultimoProvisionamento at the end, which is
     * a java.util.Date.
     */
    private Long dataAbertura;
    private Long dataAgendamento;
    private String corAtendimento;
    private String observacao;
    private String tecnologia;
    private String statusContrato;
    private String justificativaReagendamento;
    private Long idTecnologia;
    private String loginRadius;
    private String senhaRadius;
    private String tipoServico;
    private Long idInterface;
    private Long idGateway;
    private Long idRepetidora;
    private Long codContratoAntigo;
    private Long codCliente;
    private Long idFilialSap;
    private String descricao;
    private String senhaEquipamento;
    /**
     * Flags declared with the Boolean wrapper can be null. Unboxing one in a condition, such as if
     * (a.getFechado()), throws NullPointerException when it is absent.
     */
    private Boolean fechado;
    private Boolean loginPadrao;
    private Boolean reservaSaida;
    private String telefoneCliente;
    /**
     * A nested object; DadosMapeamentoConverter maps this type to and from a JSON string.
     */
    private DadosMapeamento dadosMapeamento;
    /**
     * List fields can be null as well as empty when the source sends none, so check both before
     * iterating.
     */
    private List<Fechamento> fechamentos;
    private Long codTecnico;
    private Long idTipoContrato;
    private Long idEmpresa;
    private Long dataPrevistaInicio;
    private Long dataPrevistaFim;
    private Boolean geraCobrancaVisitaUpgradeDowngrade;
    private String docEntry;
    private Long dataFimVisita;
    private Long filialSapTecnico;
    private Boolean movimentaEstoqueAtendimento;
    private String wifiUsuario;
    private String wifiSenha;
    private String serialEquipamento;
    private String velocidadePlano;
    private String downloadUpload;
    private String velocidadePersonalizada;
    private String downloadUploadPersonalizado;
    private CondominioCM condominioCM;
    private List<FornecedorEquipamento> fornecedorEquipamentos;
    private String modeloEquipamento;
    private Long idFornecedorEquipamento;
    private Boolean provisionaTelefonia;
    private String tipoEquipamento;
    private RegraMovimentacao regraMovimentacao;
    private EnderecoContrato enderecoContrato;
    /**
     * Primitive flags such as this one default to false when absent, unlike the Boolean fields
     * above.
     */
    private boolean comErro;
    private String motivoErro;
    private Long idTecnologiaSAP;
    private Integer ordemExecucao;
    /**
     * Null when no reading exists; unboxing it into a double would then throw.
     */
    private Double sinalONT;
    private boolean emiteCobrancaVisitaImprodutiva;
    private List<Servico> servicos;
    private String numeroContratado;
    private boolean isPortabilidade;
    private Long dataAceite;
    /**
     * The only Date-typed field, and one of the few that a setter can change.
     */
    private Date ultimoProvisionamento;

    public Long getCodAtendimento() {
        return codAtendimento;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getLacre() {
        return lacre;
    }

    public String getMac_onu() {
        return mac_onu;
    }

    /**
     * Replaces the value in this object only; nothing in this class writes it back to any store.
     */
    public void setStatusContrato(String statusContrato) {
        this.statusContrato = statusContrato;
    }

    /**
     * Replaces the MAC kept for the ONU; this setter does no format or null check on the value.
     */
    public void setMac_onu(String mac_onu) {
        this.mac_onu = mac_onu;
    }

    public String getTipoAtendimento() {
        return tipoAtendimento;
    }

    public String getTecnologia() {
        return tecnologia;
    }

    public Long getCodContrato() {
        return codContrato;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getStatusContrato() {
        return statusContrato;
    }

    public String getJustificativaReagendamento() {
        return justificativaReagendamento;
    }

    public Long getIdTecnologia() {
        return idTecnologia;
    }

    public String getTipoServico() {
        return tipoServico;
    }

    public Long getIdInterface() {
        return idInterface;
    }

    /**
     * idInterface, idGateway and idRepetidora each take an id. GatewayListener and
     * RepetidoraListener hand the screens a spinner position, so a position must not be passed
     * here unconverted.
     */
    public void setIdInterface(Long idInterface) {
        this.idInterface = idInterface;
    }

    public Long getIdGateway() {
        return idGateway;
    }

    public void setIdGateway(Long idGateway) {
        this.idGateway = idGateway;
    }

    public Long getIdRepetidora() {
        return idRepetidora;
    }

    public void setIdRepetidora(Long idRepetidora) {
        this.idRepetidora = idRepetidora;
    }

    public Long getCodContratoAntigo() {
        return codContratoAntigo;
    }

    public Long getCodCliente() {
        return codCliente;
    }

    public Long getIdFilialSap() {
        return idFilialSap;
    }

    public Boolean getFechado() {
        return fechado;
    }

    public Boolean getLoginPadrao() {
        return loginPadrao;
    }

    public Boolean getReservaSaida() {
        return reservaSaida;
    }

    public DadosMapeamento getDadosMapeamento() {
        return dadosMapeamento;
    }

    /**
     * Returns the held list itself, so changes made through it show in this object.
     */
    public List<Fechamento> getFechamentos() {
        return fechamentos;
    }

    public Long getIdTipoContrato() {
        return idTipoContrato;
    }

    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public Boolean getGeraCobrancaVisitaUpgradeDowngrade() {
        return geraCobrancaVisitaUpgradeDowngrade;
    }

    public String getDocEntry() {
        return docEntry;
    }

    public Long getFilialSapTecnico() {
        return filialSapTecnico;
    }

    public Boolean getMovimentaEstoqueAtendimento() {
        return movimentaEstoqueAtendimento;
    }

    public String getWifiUsuario() {
        return wifiUsuario;
    }

    public String getWifiSenha() {
        return wifiSenha;
    }

    public String getSerialEquipamento() {
        return serialEquipamento;
    }

    public CondominioCM getCondominioCM() {
        return condominioCM;
    }

    public List<FornecedorEquipamento> getFornecedorEquipamentos() {
        return fornecedorEquipamentos;
    }

    public String getModeloEquipamento() {
        return modeloEquipamento;
    }

    public Long getIdFornecedorEquipamento() {
        return idFornecedorEquipamento;
    }

    public Boolean getProvisionaTelefonia() {
        return provisionaTelefonia;
    }

    public String getTipoEquipamento() {
        return tipoEquipamento;
    }

    public RegraMovimentacao getRegraMovimentacao() {
        return regraMovimentacao;
    }

    public EnderecoContrato getEnderecoContrato() {
        return enderecoContrato;
    }

    public Double getSinalONT() {
        return sinalONT;
    }

    public boolean isEmiteCobrancaVisitaImprodutiva() {
        return emiteCobrancaVisitaImprodutiva;
    }

    public List<Servico> getServicos() {
        return servicos;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here;
     * passing null clears the services.
     */
    public void setServicos(List<Servico> servicos) {
        this.servicos = servicos;
    }

    public Date getUltimoProvisionamento() {
        return ultimoProvisionamento;
    }

    /**
     * Stores the given Date reference directly, so changing that Date afterwards also changes this
     * field.
     */
    public void setUltimoProvisionamento(Date ultimoProvisionamento) {
        this.ultimoProvisionamento = ultimoProvisionamento;
    }
}
