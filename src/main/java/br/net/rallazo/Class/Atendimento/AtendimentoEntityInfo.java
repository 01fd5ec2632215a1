/*
 * Describes to ObjectBox how Atendimento objects are stored. It holds one Property per persisted
 * field, giving that field's position, model id, Java type and column name, and it also holds one
 * shared cursor factory and one id getter. Every member is static and is built once when the class
 * loads. The single entityInstance is passed into every Property so each one knows its owning
 * entity. The EntityInfo methods at the end only hand back these shared objects, and the id getter
 * turns a null key into 0.
 */
package br.net.rallazo.Class.Atendimento;

import br.net.rallazo.Class.Converter.Atendimento.CondominioCMConverter;
import br.net.rallazo.Class.Converter.Atendimento.DadosMapeamentoConverter;
import br.net.rallazo.Class.Converter.Atendimento.EnderecoContratoConverter;
import br.net.rallazo.Class.Converter.Atendimento.FornecedorEquipamentoConverter;
import br.net.rallazo.Class.Converter.Atendimento.RegraMovimentacaoConverter;
import br.net.rallazo.Class.Converter.Atendimento.ServicoConverter;
import br.net.rallazo.Class.Converter.Fechamento.FechamentoConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

import java.util.Date;
import java.util.List;

/**
 * Static metadata for Atendimento: one Property per persisted field, plus the id getter and cursor
 * factory, all returned by the overridden methods below.
 */
public final class AtendimentoEntityInfo implements EntityInfo<Atendimento> {

    /**
     * Class object returned by getEntityClass(); every Property below and the id getter are typed
     * to this same class.
     */
    public final static Class<Atendimento> entityClass = Atendimento.class;

    /**
     * Single factory returned by getCursorFactory() on every call. Neither this field nor idGetter
     * refers to entityInstance, so their place ahead of it in the initialisation order does not
     * matter.
     */
    public final static io.objectbox.internal.CursorFactory<Atendimento> cursorFactory = new AtendimentoCursor.Factory();
    /**
     * Package-private, so code outside this package reaches it only through getIdGetter(); the
     * class it instantiates has no fields, so one shared instance is enough.
     */
    final static AtendimentoIdGetter idGetter = new AtendimentoIdGetter();
    /**
     * This must stay above the property declarations. Static fields initialise in textual order,
     * so any Property declared before this line would receive a null entityInstance.
     */
    public final static AtendimentoEntityInfo entityInstance = new AtendimentoEntityInfo();

    /**
     * Arguments read as owner, ordinal, model id, Java type, then name. The ordinal runs 0 to 71
     * without gaps, but the model id does not follow it: documentoCliente has 77 and nomePacote
     * 83, while ultimoProvisionamento, ordinal 71, has 73. Neither number can be derived from the
     * other. Only idProperty passes true for the id flag. Entries with a converter class are
     * stored as String and converted to the last type given, such as DadosMapeamento or List. The
     * boolean.class entries are primitives that cannot be null, unlike the Boolean ones.
     */
    public final static Property<Atendimento>
            idProperty = new Property<>(entityInstance, 0, 1, Long.class, "codAtendimento", true, "codAtendimento"),
            nomeClienteProperty = new Property<>(entityInstance, 1, 2, String.class, "nomeCliente"),
            documentoClienteProperty = new Property<>(entityInstance, 2, 77, String.class, "documentoCliente"),
            tipoAtendimentoProperty = new Property<>(entityInstance, 3, 3, String.class, "tipoAtendimento"),
            numeroProtocoloProperty = new Property<>(entityInstance, 4, 4, String.class, "numeroProtocolo"),
            nomePlanoProperty = new Property<>(entityInstance, 5, 5, String.class, "nomePlano"),
            nomePacoteProperty = new Property<>(entityInstance, 6, 83, String.class, "nomePacote"),
            statusAtendimentoProperty = new Property<>(entityInstance, 7, 6, String.class, "statusAtendimento"),
            lacreProperty = new Property<>(entityInstance, 8, 7, String.class, "lacre"),
            macOnuProperty = new Property<>(entityInstance, 9, 8, String.class, "mac_onu"),
            codContratoProperty = new Property<>(entityInstance, 10, 9, Long.class, "codContrato"),
            dataAberturaProperty = new Property<>(entityInstance, 11, 10, Long.class, "dataAbertura"),
            dataAgendamentoProperty = new Property<>(entityInstance, 12, 11, Long.class, "dataAgendamento"),
            corAtendimentoProperty = new Property<>(entityInstance, 13, 16, String.class, "corAtendimento"),
            observacaoProperty = new Property<>(entityInstance, 14, 17, String.class, "observacao"),
            tecnologiaProperty = new Property<>(entityInstance, 15, 18, String.class, "tecnologia"),
            statusContratoProperty = new Property<>(entityInstance, 16, 20, String.class, "statusContrato"),
            justificativaReagendamentoProperty = new Property<>(entityInstance, 17, 22, String.class, "justificativaReagendamento"),
            idTecnologiaProperty = new Property<>(entityInstance, 18, 24, Long.class, "idTecnologia"),
            loginRadiusProperty = new Property<>(entityInstance, 19, 25, String.class, "loginRadius"),
            senhaRadiusProperty = new Property<>(entityInstance, 20, 26, String.class, "senhaRadius"),
            tipoServicoProperty = new Property<>(entityInstance, 21, 27, String.class, "tipoServico"),
            idInterfaceProperty = new Property<>(entityInstance, 22, 28, Long.class, "idInterface"),
            idGatewayProperty = new Property<>(entityInstance, 23, 29, Long.class, "idGateway"),
            idRepetidoraProperty = new Property<>(entityInstance, 24, 30, Long.class, "idRepetidora"),
            codContratoAntigoProperty = new Property<>(entityInstance, 25, 31, Long.class, "codContratoAntigo"),
            codClienteProperty = new Property<>(entityInstance, 26, 32, Long.class, "codCliente"),
            idFilialSapProperty = new Property<>(entityInstance, 27, 33, Long.class, "idFilialSap"),
            descricaoProperty = new Property<>(entityInstance, 28, 34, String.class, "descricao"),
            senhaEquipamentoProperty = new Property<>(entityInstance, 29, 35, String.class, "senhaEquipamento"),
            fechadoProperty = new Property<>(entityInstance, 30, 36, Boolean.class, "fechado"),
            loginPadraoProperty = new Property<>(entityInstance, 31, 38, Boolean.class, "loginPadrao"),
            reservaSaidaProperty = new Property<>(entityInstance, 32, 39, Boolean.class, "reservaSaida"),
            telefoneClienteProperty = new Property<>(entityInstance, 33, 40, String.class, "telefoneCliente"),
            dadosMapeamentoProperty = new Property<>(entityInstance, 34, 41, String.class, "dadosMapeamento", false, "dadosMapeamento", DadosMapeamentoConverter.class, DadosMapeamento.class),
            fechamentosProperty = new Property<>(entityInstance, 35, 42, String.class, "fechamentos", false, "fechamentos", FechamentoConverter.class, List.class),
            codTecnicoProperty = new Property<>(entityInstance, 36, 43, Long.class, "codTecnico"),
            idTipoContratoProperty = new Property<>(entityInstance, 37, 44, Long.class, "idTipoContrato"),
            idEmpresaProperty = new Property<>(entityInstance, 38, 71, Long.class, "idEmpresa"),
            dataPrevistaInicioProperty = new Property<>(entityInstance, 39, 45, Long.class, "dataPrevistaInicio"),
            dataPrevistaFimProperty = new Property<>(entityInstance, 40, 46, Long.class, "dataPrevistaFim"),
            geraCobrancaVisitaUpgradeDowngradeProperty = new Property<>(entityInstance, 41, 47, Boolean.class, "geraCobrancaVisitaUpgradeDowngrade"),
            docEntryProperty = new Property<>(entityInstance, 42, 48, String.class, "docEntry"),
            dataFimVisitaProperty = new Property<>(entityInstance, 43, 49, Long.class, "dataFimVisita"),
            filialSapTecnicoProperty = new Property<>(entityInstance, 44, 50, Long.class, "filialSapTecnico"),
            movimentaEstoqueAtendimentoProperty = new Property<>(entityInstance, 45, 51, Boolean.class, "movimentaEstoqueAtendimento"),
            wifiUsuarioProperty = new Property<>(entityInstance, 46, 52, String.class, "wifiUsuario"),
            wifiSenhaProperty = new Property<>(entityInstance, 47, 53, String.class, "wifiSenha"),
            serialEquipamentoProperty = new Property<>(entityInstance, 48, 55, String.class, "serialEquipamento"),
            velocidadePlanoProperty = new Property<>(entityInstance, 49, 57, String.class, "velocidadePlano"),
            downloadUploadProperty = new Property<>(entityInstance, 50, 58, String.class, "downloadUpload"),
            velocidadePersonalizadaProperty = new Property<>(entityInstance, 51, 66, String.class, "velocidadePersonalizada"),
            downloadUploadPersonalizadoProperty = new Property<>(entityInstance, 52, 67, String.class, "downloadUploadPersonalizado"),
            condominioCMProperty = new Property<>(entityInstance, 53, 59, String.class, "condominioCM", false, "condominioCM", CondominioCMConverter.class, CondominioCM.class),
            fornecedorEquipamentosProperty = new Property<>(entityInstance, 54, 60, String.class, "fornecedorEquipamentos", false, "fornecedorEquipamentos", FornecedorEquipamentoConverter.class, List.class),
            modeloEquipamentoProperty = new Property<>(entityInstance, 55, 61, String.class, "modeloEquipamento"),
            idFornecedorEquipamentoProperty = new Property<>(entityInstance, 56, 62, Long.class, "idFornecedorEquipamento"),
            provisionaTelefoniaProperty = new Property<>(entityInstance, 57, 63, Boolean.class, "provisionaTelefonia"),
            tipoEquipamentoProperty = new Property<>(entityInstance, 58, 64, String.class, "tipoEquipamento"),
            regraMovimentacaoProperty = new Property<>(entityInstance, 59, 65, String.class, "regraMovimentacao", false, "regraMovimentacao", RegraMovimentacaoConverter.class, RegraMovimentacao.class),
            enderecoContratoProperty = new Property<>(entityInstance, 60, 68, String.class, "enderecoContrato", false, "enderecoContrato", EnderecoContratoConverter.class, EnderecoContrato.class),
            comErroProperty = new Property<>(entityInstance, 61, 69, boolean.class, "comErro"),
            motivoErroProperty = new Property<>(entityInstance, 62, 70, String.class, "motivoErro"),
            idTecnologiaSAPProperty = new Property<>(entityInstance, 63, 72, Long.class, "idTecnologiaSAP"),
            ordemExecucaoProperty = new Property<>(entityInstance, 64, 74, Integer.class, "ordemExecucao"),
            sinalONTProperty = new Property<>(entityInstance, 65, 75, Double.class, "sinalONT"),
            emiteCobrancaVisitaImprodutivaProperty = new Property<>(entityInstance, 66, 76, boolean.class, "emiteCobrancaVisitaImprodutiva"),
            servicosProperty = new Property<>(entityInstance, 67, 79, String.class, "servicos", false, "servicos", ServicoConverter.class, List.class),
            numeroContratadoProperty = new Property<>(entityInstance, 68, 80, String.class, "numeroContratado"),
            isPortabilidadeProperty = new Property<>(entityInstance, 69, 81, boolean.class, "isPortabilidade"),
            dataAceiteProperty = new Property<>(entityInstance, 70, 82, Long.class, "dataAceite"),
            ultimoProvisionamentoProperty = new Property<>(entityInstance, 71, 73, Date.class, "ultimoProvisionamento");

    /**
     * This holds the same 72 properties, ordered by their second constructor argument. A property
     * declared above but not appended here is never returned by getAllProperties().
     */
    @SuppressWarnings("unchecked")
    public final static Property<Atendimento>[] allProperties = new Property[]{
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
     * Same object as idProperty under a second name, so a reference comparison against either name
     * matches the key property.
     */
    public final static Property<Atendimento> __ID_PROPERTY = idProperty;

    /**
     * Returns the static array itself, not a copy, so anything written into it is seen by every
     * later caller. Index n holds the property with ordinal n; for example, index 34 is
     * dadosMapeamentoProperty and index 71 is ultimoProvisionamentoProperty.
     */
    @Override
    public Property<Atendimento>[] getAllProperties() {
        return allProperties;
    }

    /**
     * Returns the static entityClass field, so every call yields the identical Atendimento.class
     * object.
     */
    @Override
    public Class<Atendimento> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        // A fixed literal, not derived from entityClass. Renaming the Atendimento class would
        // leave this string unchanged, so the two would then differ until this literal is edited
        // by hand.
        return "Atendimento";
    }

    /**
     * Returns the one AtendimentoIdGetter built at class load; since that getter has no fields,
     * sharing it across callers carries no per-call data between them.
     */
    @Override
    public io.objectbox.internal.IdGetter<Atendimento> getIdGetter() {
        return idGetter;
    }

    /**
     * Returns the factory built once at class load; repeated calls give back the same object
     * rather than a new one.
     */
    @Override
    public io.objectbox.internal.CursorFactory<Atendimento> getCursorFactory() {
        return cursorFactory;
    }

    /**
     * Reads the key from codAtendimento, the field named in idProperty, which carries the id flag.
     * It converts that key to the primitive long the IdGetter interface requires.
     */
    static final class AtendimentoIdGetter implements io.objectbox.internal.IdGetter<Atendimento> {
        @Override
        public long getId(Atendimento object) {
            // getCodAtendimento() returns a boxed Long that can be null, so the value is checked
            // before any unboxing happens.
            Long id = object.getCodAtendimento();
            // A null key becomes 0, which ObjectBox reads as an object with no assigned id; any
            // other value passes through, so 42L gives 42. The null test must come first, because
            // unboxing a null Long for the long return would throw NullPointerException.
            return id != null ? id : 0;
        }
    }
}
