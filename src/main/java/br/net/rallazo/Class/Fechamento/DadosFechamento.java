/*
 * Collects what is entered for one atendimento's closing: chosen positions, billing and service
 * ids, notes, stock equipment and materials with their movements, customer equipment, activation
 * values and map integration data. The atendimento code and company id are fixed at construction,
 * and everything else arrives through setters, which store lists by reference without copying.
 * Among the object fields, only equipamentos, materiais and modeloEquipamento start filled. The
 * map integration object is made on its first read, and the movement lists come through setters
 * that cast without checking elements.
 */
package br.net.rallazo.Class.Fechamento;

import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.Class.Estoque.Material.Material;
import br.net.rallazo.Class.Fechamento.Ativacao.DadosMapeamentoIntegrado;
import br.net.rallazo.Class.Fechamento.Ativacao.ModeloEquipamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoEquipamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoMaterial;
import br.net.rallazo.Class.Fechamento.movimentacao.MaterialMovimentado;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoEquipamentoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The closing of an atendimento as it is entered, kept and sent to the backend. The screens name
 * some members differently; each such name reads or writes the same field.
 */
public class DadosFechamento {

    /**
     * Both are final and set only by the constructor; idEmpresa has no getter in this class.
     */
    private final Long codAtendimento;
    private final Long idEmpresa;
    private Long codFechamento;
    private Long codTecnico;
    private Long idFilialSap;
    private String centroDeCusto;
    private String inicioAtividade;
    /**
     * The three positions are boxed Integers that stay null until set, so unboxing one to int
     * before it is set throws a NullPointerException.
     */
    private Integer posicaoFechamento;
    private Integer posicaoCobranca;
    private String geraCobranca;
    private Long idServicoCobranca;
    /**
     * Four getters (getServicosIds, getIdsServicos, getServicos, getServicosCobranca) and three
     * setters all use this one list.
     */
    private List<Long> servicosIds;
    /**
     * observacao is reached through getObservacao/setObservacao and
     * getObsFechamento/setObsFechamento. observacaoTecnico is reached through
     * setObservacaoTecnico, setObservacaoInterna, setObservacaoFechamento and
     * getObservacaoFechamento.
     */
    private String observacao;
    private String observacaoTecnico;
    private String justificativa;
    private String serialMac;
    private boolean movimentaEquipamentoCliente;
    /**
     * Unlike equipamentos and materiais, the customer equipment list starts null and stays null
     * until one of its setters runs.
     */
    private List<Equipamento> equipamentosCliente;
    private List<MovimentacaoEquipamentoItem> movimentacoesEquipamentoCliente;
    private Integer posicaoFornecedor;
    private boolean movimentaEquipamento;
    private boolean movimentaMaterial;
    /**
     * These start as empty lists, so the getters return a list on a new object, but the setters
     * accept anything, null included.
     */
    private List<Equipamento> equipamentos = new ArrayList<>();
    private List<Material> materiais = new ArrayList<>();
    /**
     * The movement lists start null. Each is set either from the screens' MovimentacaoEquipamento
     * or MovimentacaoMaterial lists through the casting setters, or directly as item lists.
     */
    private List<MovimentacaoEquipamentoItem> movimentacaoEquipamentos;
    private List<MaterialMovimentado> movimentacaoMateriais;
    private String sinalColetado;
    private String lacre;
    /**
     * DadosAtivacao has fields of the same kind under other names, maconu among them, and this
     * class neither copies to nor reads from it.
     */
    private String macOnu;
    /**
     * Starts as an empty model. getModeloEquipamento, getDadosEquipamento and getEquipamentoOnu
     * return this same object, so edits through one show in all until setModeloEquipamento swaps
     * it.
     */
    private ModeloEquipamento modeloEquipamento = new ModeloEquipamento();
    private DadosMapeamentoIntegrado dadosMapeamentoIntegrado;
    private String codSaida;
    private Long idInterface;
    private String idComponenteCM;
    private String idPortaComponenteCM;
    private String idLocationCM;
    private String serialEquipamento;
    private String wifiUsuario;
    private String wifiSenha;

    /**
     * Only the atendimento code and company id are needed to start; the rest is filled in as the
     * closing is entered.
     */
    public DadosFechamento(Long codAtendimento, Long idEmpresa) {
        this.codAtendimento = codAtendimento;
        this.idEmpresa = idEmpresa;
    }

    public Long getCodAtendimento() {
        return codAtendimento;
    }

    public Long getCodFechamento() {
        return codFechamento;
    }

    public void setCodFechamento(Long codFechamento) {
        this.codFechamento = codFechamento;
    }

    /**
     * codTecnico, idFilialSap and centroDeCusto each have two setters and no getter.
     */
    public void setCodTecnico(Long codTecnico) {
        this.codTecnico = codTecnico;
    }

    public void setIdFilialSap(Long idFilialSap) {
        this.idFilialSap = idFilialSap;
    }

    public void setCentroDeCusto(String centroDeCusto) {
        this.centroDeCusto = centroDeCusto;
    }

    /**
     * inicioAtividade is written by four setters (setInicioAtividade, setDataInicioAtividade,
     * setDataChegada and setDataInicio) and has no getter; the last one called wins.
     */
    public void setInicioAtividade(String inicioAtividade) {
        this.inicioAtividade = inicioAtividade;
    }

    public Integer getPosicaoFechamento() {
        return posicaoFechamento;
    }

    public void setPosicaoFechamento(Integer posicaoFechamento) {
        this.posicaoFechamento = posicaoFechamento;
    }

    public Integer getPosicaoCobranca() {
        return posicaoCobranca;
    }

    public void setPosicaoCobranca(Integer posicaoCobranca) {
        this.posicaoCobranca = posicaoCobranca;
    }

    public String getGeraCobranca() {
        return geraCobranca;
    }

    public void setGeraCobranca(String geraCobranca) {
        this.geraCobranca = geraCobranca;
    }

    public Long getIdServicoCobranca() {
        return idServicoCobranca;
    }

    public void setIdServicoCobranca(Long idServicoCobranca) {
        this.idServicoCobranca = idServicoCobranca;
    }

    public List<Long> getServicosIds() {
        return servicosIds;
    }

    public void setServicosIds(List<Long> servicosIds) {
        this.servicosIds = servicosIds;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setObservacaoTecnico(String observacaoTecnico) {
        this.observacaoTecnico = observacaoTecnico;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public void setSerialMac(String serialMac) {
        this.serialMac = serialMac;
    }

    /**
     * Each of the three movement flags has an is, a get and an isMovimentando form, plus two
     * setters. All work on the same primitive boolean, which is false until set.
     */
    public boolean isMovimentaEquipamentoCliente() {
        return movimentaEquipamentoCliente;
    }

    public void setMovimentaEquipamentoCliente(boolean movimentaEquipamentoCliente) {
        this.movimentaEquipamentoCliente = movimentaEquipamentoCliente;
    }

    public List<Equipamento> getEquipamentosCliente() {
        return equipamentosCliente;
    }

    public void setEquipamentosCliente(List<Equipamento> equipamentosCliente) {
        this.equipamentosCliente = equipamentosCliente;
    }

    public List<MovimentacaoEquipamentoItem> getMovimentacoesEquipamentoCliente() {
        return movimentacoesEquipamentoCliente;
    }

    public void setMovimentacoesEquipamentoCliente(List<MovimentacaoEquipamentoItem> movimentacoesEquipamentoCliente) {
        this.movimentacoesEquipamentoCliente = movimentacoesEquipamentoCliente;
    }

    public void setDataInicioAtividade(String dataInicioAtividade) {
        this.inicioAtividade = dataInicioAtividade;
    }

    public Integer getPosicaoTipoFechamento() {
        return posicaoFechamento;
    }

    public void setPosicaoTipoFechamento(Integer posicaoTipoFechamento) {
        this.posicaoFechamento = posicaoTipoFechamento;
    }

    public Integer getPosicaoFornecedor() {
        return posicaoFornecedor;
    }

    public void setPosicaoFornecedor(Integer posicaoFornecedor) {
        this.posicaoFornecedor = posicaoFornecedor;
    }

    public Long getIdServico() {
        return idServicoCobranca;
    }

    public void setIdServico(Long idServico) {
        this.idServicoCobranca = idServico;
    }

    public List<Long> getIdsServicos() {
        return servicosIds;
    }

    public void setIdsServicos(List<Long> idsServicos) {
        this.servicosIds = idsServicos;
    }

    public List<Long> getServicos() {
        return servicosIds;
    }

    public void setServicos(List<Long> servicos) {
        this.servicosIds = servicos;
    }

    /**
     * Despite its name, this writes observacaoTecnico, so a value set here is not seen by
     * getObsFechamento, which reads observacao.
     */
    public void setObservacaoFechamento(String observacaoFechamento) {
        this.observacaoTecnico = observacaoFechamento;
    }

    public boolean isMovimentaEquipamento() {
        return movimentaEquipamento;
    }

    public void setMovimentaEquipamento(boolean movimentaEquipamento) {
        this.movimentaEquipamento = movimentaEquipamento;
    }

    public boolean isMovimentaMaterial() {
        return movimentaMaterial;
    }

    public void setMovimentaMaterial(boolean movimentaMaterial) {
        this.movimentaMaterial = movimentaMaterial;
    }

    public List<Equipamento> getEquipamentos() {
        return equipamentos;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show in this closing.
     */
    public void setEquipamentos(List<Equipamento> equipamentos) {
        this.equipamentos = equipamentos;
    }

    public List<Material> getMateriais() {
        return materiais;
    }

    public void setMateriais(List<Material> materiais) {
        this.materiais = materiais;
    }

    public List<MovimentacaoEquipamentoItem> getMovimentacaoEquipamentos() {
        return movimentacaoEquipamentos;
    }

    /** Takes the movements as the screens build them: a list of MovimentacaoEquipamento holding items. */
    @SuppressWarnings("unchecked")
    public void setMovimentacaoEquipamentos(List<? extends MovimentacaoEquipamento> movimentacaoEquipamentos) {
        // The cast checks nothing at run time and the same list object is kept. Each element must
        // already be a MovimentacaoEquipamentoItem, or the mismatch surfaces only when elements
        // are read through getMovimentacaoEquipamentos.
        this.movimentacaoEquipamentos = (List<MovimentacaoEquipamentoItem>) movimentacaoEquipamentos;
    }

    public List<MovimentacaoEquipamentoItem> getMovimentacoesEquipamento() {
        return movimentacaoEquipamentos;
    }

    /**
     * Same field as setMovimentacaoEquipamentos, but typed as the item list, so no cast is needed.
     */
    public void setMovimentacoesEquipamento(List<MovimentacaoEquipamentoItem> movimentacoesEquipamento) {
        this.movimentacaoEquipamentos = movimentacoesEquipamento;
    }

    public List<MaterialMovimentado> getMovimentacaoMateriais() {
        return movimentacaoMateriais;
    }

    /** Takes the movements as the screens build them: a list of MovimentacaoMaterial holding items. */
    @SuppressWarnings("unchecked")
    public void setMovimentacaoMateriais(List<? extends MovimentacaoMaterial> movimentacaoMateriais) {
        // As with the equipment setter, the list is kept as is, and its elements must already be
        // MaterialMovimentado for reads through getMovimentacaoMateriais to work.
        this.movimentacaoMateriais = (List<MaterialMovimentado>) movimentacaoMateriais;
    }

    public List<MaterialMovimentado> getMovimentacoesMaterial() {
        return movimentacaoMateriais;
    }

    public void setMovimentacoesMaterial(List<MaterialMovimentado> movimentacoesMaterial) {
        this.movimentacaoMateriais = movimentacoesMaterial;
    }

    public String getSinalColetado() {
        return sinalColetado;
    }

    public void setSinalColetado(String sinalColetado) {
        this.sinalColetado = sinalColetado;
    }

    public String getLacre() {
        return lacre;
    }

    public void setLacre(String lacre) {
        this.lacre = lacre;
    }

    public String getMacOnu() {
        return macOnu;
    }

    public void setMacOnu(String macOnu) {
        this.macOnu = macOnu;
    }

    public ModeloEquipamento getModeloEquipamento() {
        return modeloEquipamento;
    }

    public void setModeloEquipamento(ModeloEquipamento modeloEquipamento) {
        this.modeloEquipamento = modeloEquipamento;
    }

    /** The map integration's box and port, made when it is first filled in. */
    public DadosMapeamentoIntegrado getDadosMapeamentoIntegrado() {
        // Creates the object on the first read, so this never returns null. With no setter, the
        // field stays set for the life of the object, and later calls fill the same instance.
        if (dadosMapeamentoIntegrado == null) {
            dadosMapeamentoIntegrado = new DadosMapeamentoIntegrado();
        }
        return dadosMapeamentoIntegrado;
    }

    public void setCodSaida(String codSaida) {
        this.codSaida = codSaida;
    }

    public void setIdComponenteCM(String idComponenteCM) {
        this.idComponenteCM = idComponenteCM;
    }

    public void setIdPortaComponenteCM(String idPortaComponenteCM) {
        this.idPortaComponenteCM = idPortaComponenteCM;
    }

    public void setIdLocationCM(String idLocationCM) {
        this.idLocationCM = idLocationCM;
    }

    /**
     * serialEquipamento, wifiUsuario and wifiSenha have setters only; nothing in this class reads
     * them back.
     */
    public void setSerialEquipamento(String serialEquipamento) {
        this.serialEquipamento = serialEquipamento;
    }

    public void setWifiUsuario(String wifiUsuario) {
        this.wifiUsuario = wifiUsuario;
    }

    public void setWifiSenha(String wifiSenha) {
        this.wifiSenha = wifiSenha;
    }

    public String getCodSaida() {
        return codSaida;
    }

    /**
     * Takes a Long, while DadosAtivacao's setIDInterface takes a String.
     */
    public void setIdInterface(Long idInterface) {
        this.idInterface = idInterface;
    }

    public void setDataChegada(String dataChegada) {
        this.inicioAtividade = dataChegada;
    }

    public List<MovimentacaoEquipamentoItem> getMovimentacaoEquipamentosCliente() {
        return movimentacoesEquipamentoCliente;
    }

    @SuppressWarnings("unchecked")
    public void setMovimentacaoEquipamentosCliente(List<? extends MovimentacaoEquipamento> movimentacaoEquipamentosCliente) {
        // Same unchecked cast as setMovimentacaoEquipamentos, applied to the customer equipment
        // movements: the list is kept as is, and its elements must be MovimentacaoEquipamentoItem.
        this.movimentacoesEquipamentoCliente = (List<MovimentacaoEquipamentoItem>) movimentacaoEquipamentosCliente;
    }

    public ModeloEquipamento getDadosEquipamento() {
        return modeloEquipamento;
    }

    /**
     * Delegates to getDadosMapeamentoIntegrado, so it also creates the object on first use.
     */
    public DadosMapeamentoIntegrado getDadosOzMap() {
        return getDadosMapeamentoIntegrado();
    }

    /**
     * The Sap-suffixed getters and setters use the same equipamentos, equipamentosCliente and
     * materiais fields as the plain ones.
     */
    public List<Equipamento> getEquipamentosSap() {
        return equipamentos;
    }

    public void setEquipamentosSap(List<Equipamento> equipamentos) {
        this.equipamentos = equipamentos;
    }

    public List<Equipamento> getEquipamentosClienteSap() {
        return equipamentosCliente;
    }

    public void setEquipamentosClienteSap(List<Equipamento> equipamentosCliente) {
        this.equipamentosCliente = equipamentosCliente;
    }

    public List<Material> getMateriaisSap() {
        return materiais;
    }

    public void setMateriaisSap(List<Material> materiais) {
        this.materiais = materiais;
    }

    public Long getIdInterface() {
        return idInterface;
    }

    public boolean getMovimentaEquipamento() {
        return movimentaEquipamento;
    }

    public boolean getMovimentaEquipamentoCliente() {
        return movimentaEquipamentoCliente;
    }

    public boolean getMovimentaMaterial() {
        return movimentaMaterial;
    }

    /**
     * Reads observacao, the field set by setObservacao, not the one setObservacaoFechamento
     * writes.
     */
    public String getObsFechamento() {
        return observacao;
    }

    public void setObsFechamento(String observacao) {
        this.observacao = observacao;
    }

    public List<Long> getServicosCobranca() {
        return servicosIds;
    }

    public void setCentroCusto(String centroDeCusto) {
        this.centroDeCusto = centroDeCusto;
    }

    public void setDataInicio(String inicioAtividade) {
        this.inicioAtividade = inicioAtividade;
    }

    public void setObservacaoInterna(String observacaoTecnico) {
        this.observacaoTecnico = observacaoTecnico;
    }

    public Long getCodigoFechamento() {
        return codFechamento;
    }

    public void setCodigoFechamento(Long codFechamento) {
        this.codFechamento = codFechamento;
    }

    public void setCodigoTecnico(Long codTecnico) {
        this.codTecnico = codTecnico;
    }

    public void setFilialSap(Long idFilialSap) {
        this.idFilialSap = idFilialSap;
    }

    public ModeloEquipamento getEquipamentoOnu() {
        return modeloEquipamento;
    }

    /**
     * Reads observacaoTecnico, so it returns whatever setObservacaoTecnico, setObservacaoInterna
     * or setObservacaoFechamento last wrote.
     */
    public String getObservacaoFechamento() {
        return observacaoTecnico;
    }

    /**
     * Another name for the movimentaEquipamento flag, as are the Movimentando forms below for
     * materials and customer equipment.
     */
    public boolean isMovimentandoEquipamento() {
        return movimentaEquipamento;
    }

    public void setMovimentandoEquipamento(boolean movimentaEquipamento) {
        this.movimentaEquipamento = movimentaEquipamento;
    }

    public boolean isMovimentandoMaterial() {
        return movimentaMaterial;
    }

    public void setMovimentandoMaterial(boolean movimentaMaterial) {
        this.movimentaMaterial = movimentaMaterial;
    }

    public boolean isMovimentandoEquipamentoCliente() {
        return movimentaEquipamentoCliente;
    }

    public void setMovimentandoEquipamentoCliente(boolean movimentaEquipamentoCliente) {
        this.movimentaEquipamentoCliente = movimentaEquipamentoCliente;
    }
}
