package br.net.rallazo.Class.Fechamento;

import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoEquipamentoItem;

import java.util.List;

/** The closing of an atendimento as it is entered, kept and sent to the backend. */
public class DadosFechamento {

    private final Long codAtendimento;
    private final Long idEmpresa;
    private Long codFechamento;
    private Long codTecnico;
    private Long idFilialSap;
    private String centroDeCusto;
    private String inicioAtividade;
    private Integer posicaoFechamento;
    private Integer posicaoCobranca;
    private String geraCobranca;
    private Long idServicoCobranca;
    private List<Long> servicosIds;
    private String observacao;
    private String observacaoTecnico;
    private String justificativa;
    private String serialMac;
    private boolean movimentaEquipamentoCliente;
    private List<Equipamento> equipamentosCliente;
    private List<MovimentacaoEquipamentoItem> movimentacoesEquipamentoCliente;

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

    public void setCodTecnico(Long codTecnico) {
        this.codTecnico = codTecnico;
    }

    public void setIdFilialSap(Long idFilialSap) {
        this.idFilialSap = idFilialSap;
    }

    public void setCentroDeCusto(String centroDeCusto) {
        this.centroDeCusto = centroDeCusto;
    }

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
}
