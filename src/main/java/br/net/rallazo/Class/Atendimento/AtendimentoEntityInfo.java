package br.net.rallazo.Class.Atendimento;

import br.net.rallazo.Class.Converter.Atendimento.CondominioCMConverter;
import br.net.rallazo.Class.Converter.Atendimento.DadosMapeamentoConverter;
import br.net.rallazo.Class.Converter.Atendimento.EnderecoContratoConverter;
import br.net.rallazo.Class.Converter.Atendimento.FornecedorEquipamentoConverter;
import br.net.rallazo.Class.Converter.Atendimento.RegraMovimentacaoConverter;
import br.net.rallazo.Class.Converter.Atendimento.ServicoConverter;
import br.net.rallazo.Class.Converter.Fechamento.FechamentoConverter;

import io.objectbox.e_2;
import io.objectbox.j_2;

import java.util.Date;
import java.util.List;

/**
 * Static metadata for Atendimento: one j_2 per persisted field, plus the id getter and cursor
 * factory, all returned by the overridden methods below.
 */
public final class AtendimentoEntityInfo implements e_2<Atendimento> {

    public final static Class<Atendimento> entityClass = Atendimento.class;

    public final static io.objectbox.m.b_2<Atendimento> cursorFactory = new AtendimentoCursor.Factory();
    final static AtendimentoIdGetter idGetter = new AtendimentoIdGetter();
    /**
     * This must stay above the property declarations. Static fields initialise in textual order,
     * so any j_2 declared before this line would receive a null entityInstance.
     */
    public final static AtendimentoEntityInfo entityInstance = new AtendimentoEntityInfo();

    /**
     * The second argument counts 0 to 71 in the same order as allProperties. The third argument is
     * not sequential (documentoCliente uses 77, nomePacote 83), so it cannot be derived from
     * position and must be kept as is. Only idProperty passes true after the name.
     * Converter-backed fields (dadosMapeamento, fechamentos, condominioCM, fornecedorEquipamentos,
     * regraMovimentacao, enderecoContrato, servicos) declare String.class as the stored type and
     * name the converter and field type last. For list fields that type is the raw List.class,
     * with no element type. comErro, emiteCobrancaVisitaImprodutiva and isPortabilidade use
     * primitive boolean.class while the other flags use Boolean.class. ultimoProvisionamento is
     * the only Date.class property; the other dates are Long.
     */
    public final static j_2<Atendimento>
            idProperty = new j_2<>(entityInstance, 0, 1, Long.class, "codAtendimento", true, "codAtendimento"),
            nomeClienteProperty = new j_2<>(entityInstance, 1, 2, String.class, "nomeCliente"),
            documentoClienteProperty = new j_2<>(entityInstance, 2, 77, String.class, "documentoCliente"),
            tipoAtendimentoProperty = new j_2<>(entityInstance, 3, 3, String.class, "tipoAtendimento"),
            numeroProtocoloProperty = new j_2<>(entityInstance, 4, 4, String.class, "numeroProtocolo"),
            nomePlanoProperty = new j_2<>(entityInstance, 5, 5, String.class, "nomePlano"),
            nomePacoteProperty = new j_2<>(entityInstance, 6, 83, String.class, "nomePacote"),
            statusAtendimentoProperty = new j_2<>(entityInstance, 7, 6, String.class, "statusAtendimento"),
            lacreProperty = new j_2<>(entityInstance, 8, 7, String.class, "lacre"),
            macOnuProperty = new j_2<>(entityInstance, 9, 8, String.class, "mac_onu"),
            codContratoProperty = new j_2<>(entityInstance, 10, 9, Long.class, "codContrato"),
            dataAberturaProperty = new j_2<>(entityInstance, 11, 10, Long.class, "dataAbertura"),
            dataAgendamentoProperty = new j_2<>(entityInstance, 12, 11, Long.class, "dataAgendamento"),
            corAtendimentoProperty = new j_2<>(entityInstance, 13, 16, String.class, "corAtendimento"),
            observacaoProperty = new j_2<>(entityInstance, 14, 17, String.class, "observacao"),
            tecnologiaProperty = new j_2<>(entityInstance, 15, 18, String.class, "tecnologia"),
            statusContratoProperty = new j_2<>(entityInstance, 16, 20, String.class, "statusContrato"),
            justificativaReagendamentoProperty = new j_2<>(entityInstance, 17, 22, String.class, "justificativaReagendamento"),
            idTecnologiaProperty = new j_2<>(entityInstance, 18, 24, Long.class, "idTecnologia"),
            loginRadiusProperty = new j_2<>(entityInstance, 19, 25, String.class, "loginRadius"),
            senhaRadiusProperty = new j_2<>(entityInstance, 20, 26, String.class, "senhaRadius"),
            tipoServicoProperty = new j_2<>(entityInstance, 21, 27, String.class, "tipoServico"),
            idInterfaceProperty = new j_2<>(entityInstance, 22, 28, Long.class, "idInterface"),
            idGatewayProperty = new j_2<>(entityInstance, 23, 29, Long.class, "idGateway"),
            idRepetidoraProperty = new j_2<>(entityInstance, 24, 30, Long.class, "idRepetidora"),
            codContratoAntigoProperty = new j_2<>(entityInstance, 25, 31, Long.class, "codContratoAntigo"),
            codClienteProperty = new j_2<>(entityInstance, 26, 32, Long.class, "codCliente"),
            idFilialSapProperty = new j_2<>(entityInstance, 27, 33, Long.class, "idFilialSap"),
            descricaoProperty = new j_2<>(entityInstance, 28, 34, String.class, "descricao"),
            senhaEquipamentoProperty = new j_2<>(entityInstance, 29, 35, String.class, "senhaEquipamento"),
            fechadoProperty = new j_2<>(entityInstance, 30, 36, Boolean.class, "fechado"),
            loginPadraoProperty = new j_2<>(entityInstance, 31, 38, Boolean.class, "loginPadrao"),
            reservaSaidaProperty = new j_2<>(entityInstance, 32, 39, Boolean.class, "reservaSaida"),
            telefoneClienteProperty = new j_2<>(entityInstance, 33, 40, String.class, "telefoneCliente"),
            dadosMapeamentoProperty = new j_2<>(entityInstance, 34, 41, String.class, "dadosMapeamento", false, "dadosMapeamento", DadosMapeamentoConverter.class, DadosMapeamento.class),
            fechamentosProperty = new j_2<>(entityInstance, 35, 42, String.class, "fechamentos", false, "fechamentos", FechamentoConverter.class, List.class),
            codTecnicoProperty = new j_2<>(entityInstance, 36, 43, Long.class, "codTecnico"),
            idTipoContratoProperty = new j_2<>(entityInstance, 37, 44, Long.class, "idTipoContrato"),
            idEmpresaProperty = new j_2<>(entityInstance, 38, 71, Long.class, "idEmpresa"),
            dataPrevistaInicioProperty = new j_2<>(entityInstance, 39, 45, Long.class, "dataPrevistaInicio"),
            dataPrevistaFimProperty = new j_2<>(entityInstance, 40, 46, Long.class, "dataPrevistaFim"),
            geraCobrancaVisitaUpgradeDowngradeProperty = new j_2<>(entityInstance, 41, 47, Boolean.class, "geraCobrancaVisitaUpgradeDowngrade"),
            docEntryProperty = new j_2<>(entityInstance, 42, 48, String.class, "docEntry"),
            dataFimVisitaProperty = new j_2<>(entityInstance, 43, 49, Long.class, "dataFimVisita"),
            filialSapTecnicoProperty = new j_2<>(entityInstance, 44, 50, Long.class, "filialSapTecnico"),
            movimentaEstoqueAtendimentoProperty = new j_2<>(entityInstance, 45, 51, Boolean.class, "movimentaEstoqueAtendimento"),
            wifiUsuarioProperty = new j_2<>(entityInstance, 46, 52, String.class, "wifiUsuario"),
            wifiSenhaProperty = new j_2<>(entityInstance, 47, 53, String.class, "wifiSenha"),
            serialEquipamentoProperty = new j_2<>(entityInstance, 48, 55, String.class, "serialEquipamento"),
            velocidadePlanoProperty = new j_2<>(entityInstance, 49, 57, String.class, "velocidadePlano"),
            downloadUploadProperty = new j_2<>(entityInstance, 50, 58, String.class, "downloadUpload"),
            velocidadePersonalizadaProperty = new j_2<>(entityInstance, 51, 66, String.class, "velocidadePersonalizada"),
            downloadUploadPersonalizadoProperty = new j_2<>(entityInstance, 52, 67, String.class, "downloadUploadPersonalizado"),
            condominioCMProperty = new j_2<>(entityInstance, 53, 59, String.class, "condominioCM", false, "condominioCM", CondominioCMConverter.class, CondominioCM.class),
            fornecedorEquipamentosProperty = new j_2<>(entityInstance, 54, 60, String.class, "fornecedorEquipamentos", false, "fornecedorEquipamentos", FornecedorEquipamentoConverter.class, List.class),
            modeloEquipamentoProperty = new j_2<>(entityInstance, 55, 61, String.class, "modeloEquipamento"),
            idFornecedorEquipamentoProperty = new j_2<>(entityInstance, 56, 62, Long.class, "idFornecedorEquipamento"),
            provisionaTelefoniaProperty = new j_2<>(entityInstance, 57, 63, Boolean.class, "provisionaTelefonia"),
            tipoEquipamentoProperty = new j_2<>(entityInstance, 58, 64, String.class, "tipoEquipamento"),
            regraMovimentacaoProperty = new j_2<>(entityInstance, 59, 65, String.class, "regraMovimentacao", false, "regraMovimentacao", RegraMovimentacaoConverter.class, RegraMovimentacao.class),
            enderecoContratoProperty = new j_2<>(entityInstance, 60, 68, String.class, "enderecoContrato", false, "enderecoContrato", EnderecoContratoConverter.class, EnderecoContrato.class),
            comErroProperty = new j_2<>(entityInstance, 61, 69, boolean.class, "comErro"),
            motivoErroProperty = new j_2<>(entityInstance, 62, 70, String.class, "motivoErro"),
            idTecnologiaSAPProperty = new j_2<>(entityInstance, 63, 72, Long.class, "idTecnologiaSAP"),
            ordemExecucaoProperty = new j_2<>(entityInstance, 64, 74, Integer.class, "ordemExecucao"),
            sinalONTProperty = new j_2<>(entityInstance, 65, 75, Double.class, "sinalONT"),
            emiteCobrancaVisitaImprodutivaProperty = new j_2<>(entityInstance, 66, 76, boolean.class, "emiteCobrancaVisitaImprodutiva"),
            servicosProperty = new j_2<>(entityInstance, 67, 79, String.class, "servicos", false, "servicos", ServicoConverter.class, List.class),
            numeroContratadoProperty = new j_2<>(entityInstance, 68, 80, String.class, "numeroContratado"),
            isPortabilidadeProperty = new j_2<>(entityInstance, 69, 81, boolean.class, "isPortabilidade"),
            dataAceiteProperty = new j_2<>(entityInstance, 70, 82, Long.class, "dataAceite"),
            ultimoProvisionamentoProperty = new j_2<>(entityInstance, 71, 73, Date.class, "ultimoProvisionamento");

    /**
     * This holds the same 72 properties, ordered by their second constructor argument. A property
     * declared above but not appended here is never returned by Q().
     */
    @SuppressWarnings("unchecked")
    public final static j_2<Atendimento>[] allProperties = new j_2[]{
            idProperty,
            nomeClienteProperty,
            documentoClienteProperty,
            tipoAtendimentoProperty,
            numeroProtocoloProperty,
            nomePlanoProperty,
            nomePacoteProperty,
            statusAtendimentoProperty,
            lacreProperty,
            macOnuProperty,
            codContratoProperty,
            dataAberturaProperty,
            dataAgendamentoProperty,
            corAtendimentoProperty,
            observacaoProperty,
            tecnologiaProperty,
            statusContratoProperty,
            justificativaReagendamentoProperty,
            idTecnologiaProperty,
            loginRadiusProperty,
            senhaRadiusProperty,
            tipoServicoProperty,
            idInterfaceProperty,
            idGatewayProperty,
            idRepetidoraProperty,
            codContratoAntigoProperty,
            codClienteProperty,
            idFilialSapProperty,
            descricaoProperty,
            senhaEquipamentoProperty,
            fechadoProperty,
            loginPadraoProperty,
            reservaSaidaProperty,
            telefoneClienteProperty,
            dadosMapeamentoProperty,
            fechamentosProperty,
            codTecnicoProperty,
            idTipoContratoProperty,
            idEmpresaProperty,
            dataPrevistaInicioProperty,
            dataPrevistaFimProperty,
            geraCobrancaVisitaUpgradeDowngradeProperty,
            docEntryProperty,
            dataFimVisitaProperty,
            filialSapTecnicoProperty,
            movimentaEstoqueAtendimentoProperty,
            wifiUsuarioProperty,
            wifiSenhaProperty,
            serialEquipamentoProperty,
            velocidadePlanoProperty,
            downloadUploadProperty,
            velocidadePersonalizadaProperty,
            downloadUploadPersonalizadoProperty,
            condominioCMProperty,
            fornecedorEquipamentosProperty,
            modeloEquipamentoProperty,
            idFornecedorEquipamentoProperty,
            provisionaTelefoniaProperty,
            tipoEquipamentoProperty,
            regraMovimentacaoProperty,
            enderecoContratoProperty,
            comErroProperty,
            motivoErroProperty,
            idTecnologiaSAPProperty,
            ordemExecucaoProperty,
            sinalONTProperty,
            emiteCobrancaVisitaImprodutivaProperty,
            servicosProperty,
            numeroContratadoProperty,
            isPortabilidadeProperty,
            dataAceiteProperty,
            ultimoProvisionamentoProperty
    };

    /**
     * Alias of idProperty; both names refer to the same object.
     */
    public final static j_2<Atendimento> __ID_PROPERTY = idProperty;

    @Override
    public j_2<Atendimento>[] Q() {
        // Returns the shared static array itself, not a copy, so writes to it by a caller change
        // it for every user.
        return allProperties;
    }

    @Override
    public Class<Atendimento> V() {
        return entityClass;
    }

    @Override
    public String n() {
        // A literal rather than entityClass.getSimpleName(), so renaming the Java class leaves
        // this name unchanged.
        return "Atendimento";
    }

    @Override
    public io.objectbox.m.c_2<Atendimento> s() {
        return idGetter;
    }

    @Override
    public io.objectbox.m.b_2<Atendimento> q() {
        return cursorFactory;
    }

    /**
     * Reads the id straight from the codAtendimento getter. The getter is stateless, so the single
     * static instance is shared.
     */
    static final class AtendimentoIdGetter implements io.objectbox.m.c_2<Atendimento> {
        @Override
        public long a(Atendimento object) {
            Long id = object.getCodAtendimento();
            // A null codAtendimento is reported as 0, so an unset id and a stored id of 0 give the
            // same value.
            return id != null ? id : 0;
        }
    }
}
