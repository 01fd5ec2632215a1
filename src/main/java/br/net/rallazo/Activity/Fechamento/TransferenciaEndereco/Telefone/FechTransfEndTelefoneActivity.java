package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Activity.Fragment.CadastraEquipamentoRetirada;
import br.net.rallazo.Activity.Fragment.RealizaProvisionamento;
import br.net.rallazo.Activity.Fragment.VerificaEquipamentoSapFragment;
import br.net.rallazo.Activity.Helper.Fechamento.Comum.FechamentoTelaHelper;
import br.net.rallazo.Activity.Fechamento.Retirada.auxiliar.TipoFechamentoUtil;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.CobrancaListener;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener3;
import br.net.rallazo.Adapter.ModeloOnuSelectedListener;
import br.net.rallazo.Adapter.servico.ServicoListener;
import br.net.rallazo.Adapter.TipoFornecedorAdapter;
import br.net.rallazo.Class.API.ApiResponse;
import br.net.rallazo.Class.API.BuscaServicosResponse;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Atendimento.FornecedorEquipamento;
import br.net.rallazo.Class.Atendimento.Servico;
import br.net.rallazo.Class.Atendimento.StatusTecnicoAtendimento;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.Class.Estoque.Equipamento.PatrimonioTecnico;
import br.net.rallazo.Class.Estoque.Material.Material;
import br.net.rallazo.Class.Fechamento.ConfiguracaoFechamento;
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoEquipamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoMaterial;
import br.net.rallazo.Class.Fechamento.Etapas;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemSalva;
import br.net.rallazo.Class.Fechamento.Imagem.ImagensSalvas;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoEquipamentoItem;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoMaterialItem;
import br.net.rallazo.Class.Fechamento.modeloOnu.ModeloOnu;
import br.net.rallazo.Class.Fechamento.modeloOnu.RetornoModeloOnu;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.Enum.CodigoRequisicao;
import br.net.rallazo.Enum.ConstantesFechamento;
import br.net.rallazo.Enum.OpcaoMovimentacao;
import br.net.rallazo.Enum.StatusContrato;
import br.net.rallazo.Enum.TipoServico;
import br.net.rallazo.ui.estoque.adapter.EquipamentoAdapter;
import br.net.rallazo.ui.estoque.adapter.EquipamentoClienteAdapter;
import br.net.rallazo.ui.estoque.adapter.MaterialAdapter;
import br.net.rallazo.lista.servico.adapter.ServicoAdapter;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.BuscaServicosApi;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.helper.atendimento.fechamento.ServicoAtendimentoHelper;
import br.net.rallazo.requisicao.BuscaContratoHelper;
import br.net.rallazo.Util.ArquivoUtil;
import br.net.rallazo.Util.DataUtil;
import br.net.rallazo.Util.dialogs.assinatura.AssinaturaUtil;
import br.net.rallazo.Util.dialogs.assinatura.OrdemServicoViewer;
import br.net.rallazo.Util.dialogs.estoque.EquipamentoMacUtil;
import br.net.rallazo.Util.dialogs.estoque.MaterialSelecaoUtil;
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoBarras;
import br.net.rallazo.Util.dialogs.servico.SelecaoServicos;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.Util.PermissaoUtil;
import br.net.rallazo.tecnico.alpha.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FechTransfEndTelefoneActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.drawer)
    DrawerLayout drawer;

    //Imagem fechamento
    @BindView(R.id.imagens_fechamento_card)
    CardView imagensFechamentoCard;
    @BindView(R.id.add_image_documento)
    LinearLayout addImageDocumento;
    @BindView(R.id.grid_imagens)
    GridLayout gridImagens;
    @BindView(R.id.anexar_imagem_preview)
    TextView anexarImagemPreview;
    @BindView(R.id.voltar_imagem)
    Button voltarImagem;
    @BindView(R.id.avancar_imagem)
    Button avancarImagem;
    //Fim Imagem fechamento

    //Equipamentos
    @BindView(R.id.movimenta_equipamentos_card)
    CardView movimentaEquipamentosCard;
    @BindView(R.id.equipamentos_lista)
    RecyclerView equipamentosLista;
    @BindView(R.id.equipamentos_auto_complete)
    AutoCompleteTextView equipamentosAutoComplete;
    @BindView(R.id.equipamentos_preview)
    TextView equipamentosPreview;
    @BindView(R.id.avancar_equipamento)
    Button avancarEquipamento;
    @BindView(R.id.modelo_equipamento)
    EditText modeloEquipamento;
    @BindView(R.id.modelo_equipamento_layout)
    LinearLayout modeloEquipamentoLayout;
    //Fim Equipamentos

    //Materiais
    @BindView(R.id.movimenta_materiais_card)
    CardView movimentaMateriaisCard;
    @BindView(R.id.materiais_preview)
    TextView materiaisPreview;
    @BindView(R.id.materiais_lista)
    RecyclerView materiaisLista;
    @BindView(R.id.voltar_material)
    Button voltarMaterial;
    @BindView(R.id.avancar_material)
    Button avancarMaterial;
    @BindView(R.id.fornecedor_spinner)
    Spinner fornecedorSpinner;

    //FIM Materiais

    //Serial MAC Fechamento
    @BindView(R.id.serial_mac_fechamento_card)
    CardView serialMacFechamentoCard;
    @BindView(R.id.serial_mac_fechamento_ins_con)
    EditText serialMacFechamentoInsCon;
    @BindView(R.id.voltar_serial_mac_fechamento)
    Button voltarSerialMacFechamento;
    @BindView(R.id.avancar_serial_mac_fechamento)
    Button avancarSerialMacFechamento;
    //FIm Serial MAC Fechamento

    //Observao fechamento
    @BindView(R.id.observacao_fechamento_card)
    CardView observacaoFechamentoCard;
    @BindView(R.id.obs_fechamento_ins_con)
    EditText obsFechamentoInsCon;
    @BindView(R.id.voltar_observacao_fechamento)
    Button voltarObservacaoFechamento;
    @BindView(R.id.avancar_observacao_fechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.tipo_fechamento)
    Spinner tipoFechamento;
    @BindView(R.id.cobranca_servico)
    Spinner cobrancaServico;
    //Fim Observao fechamento

    //Cobranca de servico
    @BindView(R.id.servico_cobranca_card)
    CardView servicoCobrancaCard;
    @BindView(R.id.servicos_lista)
    RecyclerView servicosLista;
    @BindView(R.id.servico_cobranca_layout)
    LinearLayout servicoCobrancaLayout;
    //Fim Cobranca de servico

    //Preview fechamento
    @BindView(R.id.preview_fechamento_card)
    CardView previewFechamentoCard;
    @BindView(R.id.voltar_preview_fechamento)
    Button voltarPreviewFechamento;
    @BindView(R.id.avancar_preview_fechamento)
    Button avancarPreviewFechamento;
    @BindView(R.id.observacao_preview)
    TextView observacaoPreview;
    @BindView(R.id.preview_assinatura)
    ImageView previewAssinatura;
    @BindView(R.id.assinatura_fechamento_card)
    CardView assinaturaFechamentoCard;
    @BindView(R.id.finalizar_atendimento)
    Button finalizarAtendimento;
    @BindView(R.id.avancar_dados_mapeamento)
    Button avancarDadosMapeamento;
    @BindView(R.id.visualizar_os_assinada_card)
    CardView visualizarOSAssinadaCard;
    //fim preview fechamento

    //servicos
    @BindView(R.id.servico_cobranca)
    Spinner servicoCobranca;
    //fim servicos

    @BindView(R.id.dados_mapeamento_card)
    CardView dadosMapeamentoCard;
    @BindView(R.id.equipamento_cliente)
    Spinner equipamentoCliente;

    //Tem movimentação
    @BindView(R.id.tem_movimentacao_equipamento_card)
    CardView temMovimentacaoEquipamentoCard;
    /**
     * avancarTemMovimentacaoEvent reads the checked id of this group against simMov and naoMov;
     * when neither button is checked it only saves dadosFechamento and stays on the same card.
     */
    @BindView(R.id.group_sim_nao)
    RadioGroup groupSimNao;
    @BindView(R.id.voltar_tem_movimentacao)
    Button voltarTemMovimentacao;
    @BindView(R.id.avancar_tem_movimentacao)
    Button avancarTemMovimentacao;
    @BindView(R.id.sim_mov)
    RadioButton simMov;
    @BindView(R.id.nao_mov)
    RadioButton naoMov;

    //tem movimentação equipamento cliente
    @BindView(R.id.tem_movimentacao_equipamento_cliente_card)
    CardView temMovimentacaoEquipamentoClienteCard;
    @BindView(R.id.movimenta_equipamentos_cliente_card)
    CardView movimentaEquipamentosClienteCard;
    @BindView(R.id.equipamentos_cliente_lista)
    RecyclerView equipamentosClienteLista;
    @BindView(R.id.equi_client_lay)
    LinearLayout equiClientLay;
    @BindView(R.id.equipamentos_cliente_preview)
    TextView equipamentosClientePreview;
    @BindView(R.id.voltar_equipamento_cliente)
    Button voltarEquipamentoCliente;
    @BindView(R.id.avancar_equipamento_cliente)
    Button avancarEquipamentoCliente;
    @BindView(R.id.avancar_tem_movimentacao_equi_cliente)
    Button avancarTemMovimentacaoEquiCliente;
    @BindView(R.id.voltar_tem_movimentacao_equi_cliente)
    Button voltarTemMovimentacaoEquiCliente;
    @BindView(R.id.group_sim_nao_equi_cliente)
    RadioGroup groupSimNaoEquiCliente;
    @BindView(R.id.sim_mov_equi_cliente)
    RadioButton simMovEquiCliente;
    @BindView(R.id.nao_mov_equi_cliente)
    RadioButton naoMovEquiCliente;

    // Tem movimentação material
    @BindView(R.id.tem_movimentacao_material_card)
    CardView temMovimentacaoMaterialCard;
    @BindView(R.id.group_sim_nao_material)
    RadioGroup groupSimNaoMaterial;
    @BindView(R.id.sim_mov_material)
    RadioButton simMovMaterial;
    @BindView(R.id.nao_mov_material)
    RadioButton naoMovMaterial;
    @BindView(R.id.voltar_tem_movimentacao_material)
    Button voltarTemMovimentacaoMaterial;
    @BindView(R.id.avancar_tem_movimentacao_material)
    Button avancarTemMovimentacaoMaterial;
    /**
     * Bound from the cobranca_servico_layout resource even though the field is named
     * geraCobrancaLayout; onCreate hides it and no method in this class makes it visible again.
     */
    @BindView(R.id.cobranca_servico_layout)
    LinearLayout geraCobrancaLayout;
    @BindView(R.id.provisionar_equipamento)
    Button provisionarEquipamento;
    @BindView(R.id.modelo_onu_spinner)
    Spinner modeloOnuSpinner;
    @BindView(R.id.modelo_onu_layout)
    LinearLayout modeloOnuLayout;
    /**
     * Shows the arrival time that preencherStatusChegada formats from the
     * StatusTecnicoAtendimento.
     */
    @BindView(R.id.data_hora_chegada)
    TextView dataHoraChegada;

    /**
     * Loaded once in onCreate from AtendimentoDao, then changed by buscarServicos and
     * setUltimoProvisionamento and written back by salvarAtendimento; almost every method
     * dereferences it without a null check.
     */
    private Atendimento atendimento;
    /**
     * equipamentos holds the technician's equipment picked for movement and is shared with the
     * EquipamentoAdapter of equipamentosLista; equipamentosCliente holds customer equipment for
     * the EquipamentoClienteAdapter. Methods that change either list push it again with
     * atualizarEquipamentos or atualizarEquipamentosCliente and then notifyDataSetChanged.
     */
    private List<Equipamento> equipamentos, equipamentosCliente;
    /**
     * Materials chosen for movement, shared with the MaterialAdapter; preencherPreviewSalvo may
     * replace it with a list rebuilt from the saved closing data.
     */
    private List<Material> materiais;
    /**
     * Both lists are handed by reference to ServicoAdapter and SelecaoServicos. For that reason
     * buscarServicos clears and refills servicosDisponiveis in place instead of assigning a new
     * list, so those holders keep seeing current data.
     */
    private List<Servico> servicosDisponiveis, servicosSelecionados;
    /**
     * Attached images, kept in the same order as the children of gridImagens and the entries of
     * tiposImagensSalvos; indiceImagem indexes all three, so every add or remove must touch them
     * together.
     */
    private List<ImagemFechamento> imagensFechamento;
    /**
     * The chosen closing type. configurarSpinners sets it from saved data and
     * selecionarTipoFechamento sets it from the spinner; nearly every navigation method reads it
     * and assumes it is non-null.
     */
    private Fechamento fechamento;
    private DadosFechamento dadosFechamento;
    /**
     * Persisted progress flags (closing filled, images attached, signed, finalized, serial/MAC
     * required) that atualizarEtapasVisiveis uses to pick the card whenever the screen is rebuilt.
     */
    private Etapas etapas;
    private Login login;
    private StatusTecnicoAtendimento statusTecnico;
    /**
     * Signature image file. carregarImagensSalvas restores it from the saved path and
     * setAssinaturaImagem replaces it; salvarCaminhoAssinatura persists its absolute path.
     */
    private File assinaturaImagem;
    /**
     * No progress or message dialog is created in this class. Each one is assigned through its
     * setter and shown or dismissed around the matching helper call, so a dialog that was never
     * set makes that step throw.
     */
    private Dialog alertaAnexarImagens, alertaPreviewFechamento, atualizandoAtendimento,
            alertaFechamento, alertaAnexarAssinatura, alertaObtendoMaterial,
            alertaObtendoEquipamento, alertaObtendoAssinatura, alertaMovimentacaoSap,alertaEquipamentosCliente;
    /**
     * Suggestion adapter for equipamentosAutoComplete. An item leaves it when added to
     * equipamentos and comes back when removed, so a chosen unit is not offered again.
     */
    private EquipamentoAutoCompleteAdapter adapterEquipamentoTecnico;
    /**
     * Backs the equipamentoCliente spinner over the list given to onEquipamentosClienteCarregados.
     * It stays null until that call, and solicitarEquipamentosCliente tests it before fetching.
     */
    private ArrayAdapter<Equipamento> equipamentosAdapter;
    private Equipamento equipamentoTecnicoSelecionado, equipamentoClienteSelecionado;
    /**
     * Maximum number of image previews. When indiceImagem reaches it the add-image control is
     * hidden, and deleting a preview shows the control again.
     */
    private final int limiteImagens = 6;
    /**
     * Number of previews in gridImagens, and therefore the index of the next one. While the camera
     * is open it is also the index of the pending entry that tirarFoto added to imagensFechamento.
     */
    private int indiceImagem = 0;
    private Unbinder unbinder;
    /**
     * posicaoFechamento is the closing-type spinner position that was found or selected.
     * cobrancaAnterior is the last charge choice position, restored from DadosFechamento and read
     * through getCobrancaAnterior.
     */
    private Integer posicaoFechamento, cobrancaAnterior;
    /**
     * tirandoFoto keeps atualizarEtapasVisiveis on the photo card across rebuilds; assinado
     * records that a signature file exists, which finalizarAtendimentoEvent requires.
     */
    private Boolean tirandoFoto = false, assinado = false;
    private String tipoImagem;
    /**
     * tiposImagens are the types offered in the image dialog; they default to
     * Functions.getTiposImagensPadroes and can be replaced with setTiposImagens.
     * tiposImagensSalvos holds one entry per attached image and is what avancarImagemEvent checks
     * for mandatory types.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes(), tiposImagensSalvos;
    private ImagensSalvas imagensSalvas;
    /**
     * Despite its name, this holds the customer equipment list passed to
     * onEquipamentosClienteCarregados, and it is the list that equipamentosAdapter wraps and
     * mutates.
     */
    private List<Equipamento> equipamentosTecnico;
    /**
     * assinaturaAtiva stops a second signature request from opening; lendoCodigoBarras lets
     * onActivityResult accept a barcode result; movimentandoEquipamentoCliente keeps the
     * customer-equipment card when the screen is rebuilt.
     */
    private boolean assinaturaAtiva = false, lendoCodigoBarras = false, movimentandoEquipamentoCliente = false;
    private FornecedorEquipamento fornecedorSelecionado;
    private ModeloOnu modeloOnuSelecionado;
    /**
     * Set only by the configuration reply in verificarModeloOnuHabilitado. carregarModelosOnu
     * reads it, and it is passed on to RealizaProvisionamento.
     */
    private boolean modeloOnuHabilitado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only starts an asynchronous request; its reply later toggles the ONU model controls and
        // modeloOnuHabilitado.
        verificarModeloOnuHabilitado();

        setContentView(R.layout.activity_fech_transfend_telefone);
        // Keeps the display awake for the whole closing flow; onBackPressed clears the flag before
        // leaving.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        login = LoginDao.buscar();

        // A missing extra falls back to code 0. When no atendimento is found, or it has no code,
        // the user is sent back up instead of entering the flow.
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0);
        atendimento = AtendimentoDao.buscar(codAtendimento);
        if (atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }

        // The lists must exist before configurarListas, because the adapters created there keep
        // these exact references.
        equipamentos = new ArrayList<>();
        materiais = new ArrayList<>();
        servicosDisponiveis = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();
        imagensFechamento = new ArrayList<>();
        equipamentosCliente = new ArrayList<>();

        configurarListas();

        // Created before onStart, where carregarImagensSalvas appends the types of restored images
        // to it.
        tiposImagensSalvos = new ArrayList<>();
        // Both the charge layout and the service-for-charge layout start hidden.
        geraCobrancaLayout.setVisibility(View.GONE);
        //SERVICO PARA COBRANCA
        servicoCobrancaLayout.setVisibility(View.GONE);
    }

    /**
     * Verifica se a configuração de modelo ONU está habilitada
     */
    private void verificarModeloOnuHabilitado() {
        // Two chained requests: a token from AutenticacaoApi, then
        // FechamentoApi.buscarConfiguracao with that token. If the configuration reply is
        // successful with a non-null body, isModeloOnuHabilitado decides the result. When true, the
        // ONU model spinner layout is shown and the free-text modeloEquipamento hidden; when
        // false, the spinner layout is hidden. Any other outcome leaves modeloOnuHabilitado
        // unchanged.
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                Call<ConfiguracaoFechamento> retornoCall = FechamentoApi.buscarConfiguracao(response.body().getToken());
                retornoCall.enqueue(new Callback<ConfiguracaoFechamento>() {
                    @Override
                    public void onResponse(Call<ConfiguracaoFechamento> call, Response<ConfiguracaoFechamento> response) {
                        if(response.isSuccessful() && response.body() != null){
                            if(response.body().isModeloOnuHabilitado()){
                                modeloOnuLayout.setVisibility(View.VISIBLE);
                                modeloOnuHabilitado = true;
                                modeloEquipamento.setVisibility(View.GONE);
                            }else{
                                modeloOnuLayout.setVisibility(View.GONE);
                                modeloOnuHabilitado = false;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ConfiguracaoFechamento> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // NavegacaoEtapas is started on every onStart, including returns from the camera, gallery
        // and dialogs, and is released only in onDestroy.
        NavegacaoEtapas.iniciar(this);
        FechamentoTelaHelper.configurar(this);

        // Requests the technician's patrimony; carregarEquipamentosAutoComplete is the public
        // entry that accepts a PatrimonioTecnico and fills the equipment suggestions.
        ServicoAtendimentoHelper.buscarPatrimonio(this, login);
        // Etapas must be loaded before carregarImagensSalvas and configurarSpinners, because both
        // read its flags.
        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());

        // First visit for this atendimento: a new Etapas is created with instalado true unless the
        // contract status equals AGUARDANDO_INSTALACAO, and it is saved at once so later reads
        // find it.
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setInstalado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getStatus()));
            salvarEtapas();
        }
        carregarImagensSalvas();
        // A missing DadosFechamento is created in memory only; the next salvarDadosFechamento call
        // persists it for the first time.
        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }
        // Sets the initial visibility of the provisioning button from the atendimento.
        // configurarSpinners hides it when there is no fornecedor, and selecionarFornecedor
        // overrides it from isProvisiona.
        provisionarEquipamento.setVisibility(atendimento.getProvisionaTelefonia() ? View.VISIBLE : View.GONE);
        // Order matters: configurarSpinners needs etapas and dadosFechamento, and
        // preencherStatusChegada reads the observation saved in dadosFechamento.
        configurarSpinners();
        preencherStatusChegada();
        ocultarEquiCliente();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists every piece of state, so a return from the camera, gallery or barcode reader,
        // or a recreated activity, resumes from the same data. The signature path is written only
        // when a signature file exists.
        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamento();
        salvarImagensSalvas();
        salvarCaminhoAssinatura();
    }

    /**
     * Restores the signature and attached images for this atendimento from ImagensSalvasDao; a
     * missing record is created and saved empty. A saved signature path that still resolves to a
     * file sets assinado and assinaturaAtiva and shows the preview. Images are rebuilt only while
     * etapas says they are not all attached. Afterwards etapas.imagensAnexadas is true only when
     * at least one image is saved and every saved entry reports isEnviada.
     */
    private void carregarImagensSalvas() {
        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());
        if (imagensSalvas == null) {
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagensSalvas();
        } else {
            if (imagensSalvas.getCaminhoAssinatura() != null && !imagensSalvas.getCaminhoAssinatura().trim().equals("")) {
                assinaturaImagem = ArquivoUtil.buscarArquivo(imagensSalvas.getCaminhoAssinatura());

                if (assinaturaImagem != null) {
                    assinado = true;
                    assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(assinaturaImagem.getAbsolutePath()));
                }
            }

            if (!etapas.getImagensAnexadas()) {

                if(imagensSalvas.getImagens() != null){
                    // Starts true and is cleared by an empty list or by any entry not yet sent,
                    // including entries that are skipped below.
                    boolean fotosEnviadas = true;

                    if (imagensSalvas.getImagens().size() <= 0) {
                        fotosEnviadas = false;
                    }

                    for (ImagemSalva caminho : imagensSalvas.getImagens()) {
                        if (caminho.isEnviada() == false) {
                            fotosEnviadas = false;
                        }
                        // Entries whose path is the literal text "null", or whose file no longer
                        // exists, are skipped.
                        if (!caminho.getCaminho().equalsIgnoreCase("null")) {
                            File imagem = ArquivoUtil.buscarArquivo(caminho.getCaminho());
                            if (imagem != null) {
                                // onStart runs again after every return to the screen, so an image
                                // whose file name is already in imagensFechamento is not added a
                                // second time.
                                boolean permitido = true;
                                for (ImagemFechamento temp : imagensFechamento){
                                    if(temp.getArquivo().getName().equals(imagem.getName())){
                                        permitido = false;
                                        break;
                                    }
                                }

                                if(permitido){
                                    // The type is the file-name prefix before the first
                                    // underscore, e.g. FOTO_123.jpg gives FOTO. split drops
                                    // trailing empty parts, so only a name made solely of
                                    // underscores yields an empty array and falls back to PADRAO.
                                    String tipo;
                                    if (imagem.getName().split("_").length >= 1) {
                                        tipo = imagem.getName().split("_")[0];
                                    } else {
                                        tipo = "PADRAO";
                                    }
                                    imagensFechamento.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                    tiposImagensSalvos.add(tipo);


                                    // inSampleSize 4 decodes at a quarter of each side before
                                    // scaling to an 80 by 80 thumbnail; for example, a 4000 by
                                    // 3000 photo is decoded at 1000 by 750.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 4;
                                    Bitmap compressed = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(caminho.getCaminho(),
                                            options), 80, 80, true);
                                    adicionarPreviewImagem(compressed, indiceImagem);
                                    // The pre-increment counts this preview; the sixth one hides
                                    // the add control.
                                    if (++indiceImagem >= limiteImagens) {
                                        addImageDocumento.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                    if (fotosEnviadas) {
                        tirandoFoto = false;
                    }

                    // Stored and saved immediately, so atualizarEtapasVisiveis and the preview
                    // read the recomputed value.
                    etapas.setImagensAnexadas(fotosEnviadas);
                    salvarEtapas();
                }

            }
        }
    }

    /**
     * Public so the path can be persisted whenever the signature changes; a null signature leaves
     * the saved path as it was.
     */
    public void salvarCaminhoAssinatura() {
        if (assinaturaImagem != null) {
            imagensSalvas.setCaminhoAssinatura(assinaturaImagem.getAbsolutePath());
            salvarImagensSalvas();
        }
    }

    private void salvarImagensSalvas() {
        ImagensSalvasDao.salvar(imagensSalvas);
    }


    private void ocultarEquiCliente() {
        equiClientLay.setVisibility(View.GONE);
    }

    /**
     * Saves the atendimento, closing data, steps and images (the signature path is covered by
     * onPause), drops the keep-screen-on flag, and navigates to the parent activity declared for
     * this one.
     */
    @Override
    public void onBackPressed() {
        salvarAtendimento();
        salvarDadosFechamento();
        salvarEtapas();
        salvarImagensSalvas();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NavUtils.navigateUpFromSameTask(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Only menu_return closes the screen, through finish without the explicit saves of
     * onBackPressed; onPause still runs them. Returning true consumes every item, so no other menu
     * action reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_return) {
            finish();
        }
        return true;
    }


    /**
     * Fills the closing-type, charge and fornecedor spinners and restores saved choices. The saved
     * codFechamento is looked up only when etapas reports the closing filled, and a match also
     * sets this.fechamento. The selection is applied from posicaoFechamento and then from the
     * saved getPosicaoTipoFechamento, so the saved position wins. Example: a code found at
     * position 1 with saved position 2 leaves the spinner on 2.
     */
    private void configurarSpinners() {
        List<Fechamento> fechamentoList = atendimento.getFechamentos();
        List<String> listFechamento = new ArrayList<>();
        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());
            if (etapas.isFechamentoPreenchido() && dadosFechamento.getCodFechamento() != null) {
                if (fechamento.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    posicaoFechamento = listFechamento.size() - 1;
                    this.fechamento = fechamento;
                }
            }
        }
        // The listener is attached before the adapter. A Spinner reports its selection to the
        // listener after layout, so the restored position set below also reaches
        // TipoFechamentoSelectedListener3.
        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener3(this));

        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(this,
                R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);

        if (posicaoFechamento != null) {
            tipoFechamento.setSelection(posicaoFechamento);
        }
        // Once the closing is filled, the type is locked so it cannot diverge from the saved
        // DadosFechamento.
        if (etapas.isFechamentoPreenchido() && posicaoFechamento != null) {
            tipoFechamento.setSelection(posicaoFechamento);
            tipoFechamento.setEnabled(false);
        }
        if (dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }

        //configura o spinner do servico cobrado
        cobrancaServico.setOnItemSelectedListener(new CobrancaListener(this, login.getNomeTecnico()));
        // The charge spinner offers the sim_nao array. A saved position is restored and copied to
        // cobrancaAnterior; otherwise an earlier in-memory cobrancaAnterior is reused. The spinner
        // is locked once the closing is filled with a saved choice. CobrancaListener receives the
        // technician's name from login.
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(this,
                R.layout.layout_item_simples_spinner, getResources().getStringArray(R.array.sim_nao));
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);
        if (dadosFechamento.getPosicaoCobranca() != null) {
            cobrancaAnterior = dadosFechamento.getPosicaoCobranca();
            cobrancaServico.setSelection(cobrancaAnterior);
        } else if (cobrancaAnterior != null) {
            cobrancaServico.setSelection(cobrancaAnterior);
        }

        if (etapas.isFechamentoPreenchido() && dadosFechamento.getPosicaoCobranca() != null) {
            cobrancaServico.setEnabled(false);
        }

        //Modelo spinner
        modeloOnuSpinner.setOnItemSelectedListener(new ModeloOnuSelectedListener(this));

        //Verificação dos fornecedores do equipamentos
        if(atendimento.getFornecedorEquipamentos() != null &&
           !atendimento.getFornecedorEquipamentos().isEmpty() &&
                atendimento.getFornecedorEquipamentos().size() >= 1){

            atendimento.getFornecedorEquipamentos()
                    .sort(Comparator.comparing(FornecedorEquipamento::getId));

            // The fornecedor spinner lists atendimento.getFornecedorEquipamentos in list order,
            // with each row's text taken from the item's toString as ArrayAdapter does;
            // TipoFornecedorAdapter is its selection listener.
            fornecedorSpinner.setOnItemSelectedListener(new TipoFornecedorAdapter(this));

            ArrayAdapter<FornecedorEquipamento> adapterFornecedor = new ArrayAdapter<>(this,
                    R.layout.layout_item_simples_spinner,atendimento.getFornecedorEquipamentos());
            adapterFornecedor.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            fornecedorSpinner.setAdapter(adapterFornecedor);

            // A saved position wins. Otherwise the fornecedor whose id equals
            // atendimento.getIdFornecedorEquipamento is chosen, or position 0 if none matches or
            // no id is set; for example, ids 3, 7, 9 with target 7 give position 1.
            // fornecedorSelecionado is taken from that position, so provisioning has a fornecedor
            // before the user touches the spinner.
            if(dadosFechamento.getPosicaoFornecedor() != null){
                fornecedorSpinner.setSelection(dadosFechamento.getPosicaoFornecedor());
            }else{
                if(atendimento.getIdFornecedorEquipamento() != null){
                    int position = IntStream.range(0, atendimento.getFornecedorEquipamentos().size())
                            .filter(i -> fornecedorCorresponde(i))
                            .findFirst()
                            .orElse(0);
                    fornecedorSpinner.setSelection(position);
                    dadosFechamento.setPosicaoFornecedor(position);
                    fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());
                }else{
                    fornecedorSpinner.setSelection(0);
                    dadosFechamento.setPosicaoFornecedor(0);
                    fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());
                }
            }
        } else {
            // Without any fornecedor, the model field and the provisioning button are hidden,
            // overriding the visibility set in onStart.
            modeloEquipamentoLayout.setVisibility(View.GONE);
            provisionarEquipamento.setVisibility(View.GONE);
        }
    }

    /**
     * Predicate for the IntStream search in configurarSpinners: true when the fornecedor at index
     * i has the id stored on the atendimento.
     */
    private boolean fornecedorCorresponde(int i){
        return atendimento.getFornecedorEquipamentos().get(i).getId().equals(atendimento.getIdFornecedorEquipamento());
    }

    /**
     * Carrega os modelos onu através do fornecedor selecionado
     */
    private void carregarModelosOnu(String fornecedor){
        // Fetches a fresh token on every fornecedor change. Only if modeloOnuHabilitado is already
        // true when the token arrives does it show the model layout and request the models for the
        // given fornecedor description. A non-empty result replaces the model spinner adapter; an
        // empty list, or an unsuccessful reply, keeps whatever adapter was there.
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                if (modeloOnuHabilitado){
                    modeloOnuLayout.setVisibility(View.VISIBLE);
                    Call<RetornoModeloOnu> retornoCall = FechamentoApi.buscarModelosOnu(response.body().getToken(), fornecedor);
                    retornoCall.enqueue(new Callback<RetornoModeloOnu>() {
                        @Override
                        public void onResponse(Call<RetornoModeloOnu> call, Response<RetornoModeloOnu> response) {
                            if(response.isSuccessful() && response.body() != null){
                                List<ModeloOnu> modelosOnu = response.body().getResposta();
                                if(modelosOnu.size() > 0){
                                    ArrayAdapter<ModeloOnu> adapterModeloOnu = new ArrayAdapter<>(FechTransfEndTelefoneActivity.this,
                                            R.layout.layout_item_simples_spinner, modelosOnu);
                                    adapterModeloOnu.setDropDownViewResource(R.layout.layout_item_simples_spinner);
                                    modeloOnuSpinner.setAdapter(adapterModeloOnu);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RetornoModeloOnu> call, Throwable t) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Spinner rows are the descriptions of atendimento.getServicos in list order, so a position
     * reported through ServicoListener indexes that same list in selecionarServico. The spinner is
     * rebuilt after every buscarServicos success.
     */
    public void carregarServicosSpinner() {
        List<Servico> servicoList = atendimento.getServicos();
        List<String> listServico = new ArrayList<>();
        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }
        servicoCobranca.setOnItemSelectedListener(new ServicoListener(this));

        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(this,
                R.layout.layout_item_simples_spinner, listServico);
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        servicoCobranca.setAdapter(adapterServico);
    }


    /**
     * Gets a token, then calls BuscaServicosApi for the current fechamento's code. On a reply that
     * is successful with a non-null body, servicosDisponiveis is refilled with every service
     * deselected. possuiVenda is reset and set again if any service has isVenda "1" (for example,
     * values 0 and 1 give true). The atendimento's services are then replaced and the cards and
     * service spinner refreshed.
     */
    private void buscarServicos() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                Call<BuscaServicosResponse> retornoCall =
                        BuscaServicosApi.buscarServicos(fechamento.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            etapas.setPossuiVenda(false);
                            BuscaServicosResponse responseServicos = response.body();
                            servicosDisponiveis.clear();
                            for (Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicosDisponiveis.add(servico);
                            }
                            for (Servico servico : responseServicos.getServicos()) {
                                if (servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiVenda(true);
                                    break;
                                }
                            }
                            atendimento.setServicos(responseServicos.getServicos());
                            atualizarEtapasVisiveis();
                            carregarServicosSpinner();
                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        servicosDisponiveis.clear();
                        atualizarEtapasVisiveis();
                        Toast.makeText(FechTransfEndTelefoneActivity.this, "Não foi possível buscar os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechTransfEndTelefoneActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * posicao must be a valid index of atendimento.getServicos; only the chosen service's id is
     * stored, and dadosFechamento is not saved here.
     */
    public void selecionarServico(Integer posicao) {
        dadosFechamento.setIdServico(atendimento.getServicos().get(posicao).getIdServico());
    }

    /**
     * Método para carregar os equipamentos do auto complete
     */
    public void carregarEquipamentosAutoComplete(PatrimonioTecnico patrimonioTecnico) {
        // The local list shadows the field equipamentos, so only the suggestions change, never the
        // equipment already chosen. The patrimony's equipment is used first. If it is absent, the
        // local database is used, filtered by technician and, when getIntegraSap is set, also by
        // the technician's branch from the atendimento.
        if (equipamentosAutoComplete != null) {
            List<Equipamento> equipamentos;

            if(patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null){
                equipamentos = patrimonioTecnico.getEquipamentos();
            }else{
                //Caso falhe o patrimônio continua carregando do banco interno o tratamento existente
                if(login.getIntegraSap()){
                    equipamentos = EquipamentoDao.buscarPorTecnicoEFilial(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                }else{
                    equipamentos = EquipamentoDao.buscarPorTecnico(login.getCodTecnico());
                }
            }

            adapterEquipamentoTecnico = new EquipamentoAutoCompleteAdapter(this,
                    android.R.layout.simple_list_item_1, equipamentos);
            equipamentosAutoComplete.setAdapter(adapterEquipamentoTecnico);
            // Suggestions appear after one typed character, and choosing one adds it at once
            // through onEquipamentoSelecionado.
            equipamentosAutoComplete.setThreshold(1);
            equipamentosAutoComplete.setOnItemClickListener(
                    (parent, view, position, id) ->
                            onEquipamentoSelecionado(parent, view, position, id));
        }
        try {
            // The loading dialog is dismissed whether or not the suggestion view was bound; a
            // failure while dismissing is only logged.
            if (alertaObtendoEquipamento != null) {
                alertaObtendoEquipamento.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the item from the suggestion adapter at the clicked position and runs the same path as
     * the add button.
     */
    private void onEquipamentoSelecionado(AdapterView<?> parent, View view, int position, long id) {
        equipamentoTecnicoSelecionado = adapterEquipamentoTecnico.getItem(position);
        adicionaEquipamentoEvent();
    }

    /**
     * Shows the arrival time from the saved StatusTecnicoAtendimento. When none is saved, the
     * current time is used in memory only, and that value also becomes the inicioAtividade sent by
     * montarDadosFechamento.
     */
    private void preencherStatusChegada() {
        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());
        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(),
                    DataUtil.dataHoraAtual());
        }
        dataHoraChegada.setText(DataUtil.formatarExibicao(statusTecnico.getInicioAtividade()));

        // The observation is pre-filled only while the field is blank. It prefers the non-blank
        // saved closing observation, then the atendimento's observation, so text typed earlier
        // survives onStart.
        String s = obsFechamentoInsCon.getText().toString().trim();

        if (s.equals("")) {
            obsFechamentoInsCon.setText((dadosFechamento.getObservacao() != null
                    && !dadosFechamento.getObservacao().trim().equals("")) ?
                    dadosFechamento.getObservacao() :
                    (atendimento.getObservacao() != null) ? atendimento.getObservacao() : "");
        }
    }

    /**
     * Builds the preview from in-memory state, writing each item's toString followed by a space
     * and a line break; for example, equipment A and B give "A \nB \n". The observation comes from
     * the edit field rather than the saved data, and the customer-equipment preview is always
     * cleared.
     */
    public void atualizarPreview() {
        try {
            anexarImagemPreview.setText(etapas.getImagensAnexadas() ? ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());
            String equi = "";
            String mat = "";
            for (Equipamento e : equipamentos) {
                equi = equi.concat(String.format("%s \n", e.toString()));
            }
            for (Material m : materiais) {
                mat = mat.concat(String.format("%s \n", m.toString()));
            }
            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the preview from the saved DadosFechamento instead of the in-memory lists, then
     * locks the type and charge spinners. It needs a saved codFechamento; without one, the first
     * block fails and is logged, and the spinners are still locked.
     */
    private void preencherPreviewSalvo() {
        try {
            // Starts from an empty Fechamento, so an unknown code leaves the spinner search with
            // no match.
            Fechamento fechamento = new Fechamento();
            for (Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }

            // Linear search by description; when nothing matches, the index ends equal to the item
            // count.
            int index = 0;
            while (index < tipoFechamento.getAdapter().getCount() &&
                    !tipoFechamento.getAdapter().getItem(index).toString().equals(fechamento.getDescricaoFechamento())) {
                index++;
            }
            tipoFechamento.setSelection(index);

            // The charge spinner is restored only when this closing type generates a visit charge.
            if (fechamento.getGeraCobrancaVisita()) {
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        try {
            anexarImagemPreview.setText(etapas.getImagensAnexadas() ? ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            //Caso o parâmetro retorne false irá buscar o equipamento através do banco interno
            if (!login.getIntegraSap()){
                // Without getIntegraSap the saved movements hold only codes. Equipment and
                // materials are reloaded from the local database by those codes, and each material
                // gets back the quantity saved for its codMaterial. Example: saved items (10, 2)
                // and (11, 5) give materials 10 and 11 with quantities 2 and 5.
                if(dadosFechamento.getMovimentacaoEquipamentos() != null){
                    long[] codigos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];

                    for (int i = 0; i < codigos.length; i++) {
                        codigos[i] = dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();
                    }

                    equipamentos = EquipamentoDao.buscarPorCodigos(codigos);

                }

                if(dadosFechamento.getMovimentacaoMateriais() != null){
                    long[] codigos = new long[dadosFechamento.getMovimentacaoMateriais().size()];

                    for (int i = 0; i < codigos.length; i++) {
                        codigos[i] = ((MovimentacaoMaterialItem) dadosFechamento.getMovimentacaoMateriais().get(i)).getCodMaterial();
                    }

                    materiais = MaterialDao.buscarPorCodigos(codigos);

                    for (Material mat : materiais){
                        for (MovimentacaoMaterialItem temp : dadosFechamento.getMovimentacaoMateriais()){
                            if(temp.getCodMaterial().longValue() == mat.getCodMaterial().longValue()){
                                mat.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }

            }else{
                //Caso o parâmetro retorne true irá buscar o equipamento através das listas salvas
                //na movimentação do estoque
                equipamentos = dadosFechamento.getEquipamentos();
                // With getIntegraSap, montarDadosFechamento stored the full Equipamento and
                // Material lists on DadosFechamento, so they are reused directly.
                materiais = dadosFechamento.getMateriais();
            }

            // Both fields were replaced above, so the preview text below matches the saved data
            // rather than the earlier picks.
            String equi = "";
            String mat = "";
            for (Equipamento e : equipamentos) {
                equi = equi.concat(String.format("%s \n", e.toString()));
            }
            for (Material m : materiais) {
                mat = mat.concat(String.format("%s \n", m.toString()));
            }
            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            observacaoPreview.setText(dadosFechamento.getObservacao());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void mostrarPreviewFinal() {
        preencherPreviewSalvo();

        NavegacaoEtapas.definirTextoFinalizar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null,
                null, null);
        avancarPreviewFechamento.setOnClickListener(view -> onAvancarPreviewClick(view));
        voltarPreviewFechamento.setVisibility(View.GONE);

        NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                View.GONE, View.GONE, View.GONE,
                View.GONE, View.VISIBLE, View.GONE, View.GONE);

    }

    private void onAvancarPreviewClick(View view) {
        enviarFechamento();
    }

    /**
     * Called with a spinner position: stores and saves it, then takes the first Fechamento whose
     * description equals that row's text, so two types with the same description resolve to the
     * first. Cards are refreshed now and again when buscarServicos answers.
     */
    public void selecionarTipoFechamento(Integer posicao) {
        posicaoFechamento = posicao;
        dadosFechamento.setPosicaoTipoFechamento(posicao);
        salvarDadosFechamento();
        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();
        for (Fechamento fechamento : atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                this.fechamento = fechamento;
                break;
            }
        }
        atualizarEtapasVisiveis();
        buscarServicos();
    }

    /**
     * Chooses the visible card from the chosen fechamento and the etapas flags. exibirCards takes
     * one visibility per card in a fixed order. This class shows the second for photos, the third
     * for an optional equipment rule and the fourth when equipment moves, and the fifth and sixth
     * for material on the same pattern. The seventh and eighth serve customer equipment, the tenth
     * the preview, the eleventh accompanies signature requests, and the twelfth appears once
     * etapas is finalized.
     */
    private void atualizarEtapasVisiveis() {
        // A closing code of -100 hides every card.
        if (fechamento.getCodFechamento() == -100L) {
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE);
        } else if (etapas.isFinalizado()) {
            // A finalized closing only ever shows the last card.
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.VISIBLE);
        } else if (TipoFechamentoUtil.isFechamentoCompleto(fechamento)) {

            // Types for which isFechamentoCompleto is true can step back from the observation card
            // into the movement steps.
            voltarObservacaoFechamento.setVisibility(View.VISIBLE);
            // With the closing already filled, the preview is rebuilt from saved data and the flow
            // resumes at the signature or preview card.
            if (etapas.isFechamentoPreenchido()) {
                preencherPreviewSalvo();
                if (fechamento.getAssinaturaDigitalObrigatoria()) {
                    if (!etapas.isAssinado()) {
                        // A signature is requested only when none is in progress and none exists;
                        // the signature card is shown either way.
                        if (!assinaturaAtiva && !assinado) {
                            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                        }
                        NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
                    } else {
                        NavegacaoEtapas.definirTextoFinalizar(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null,
                                null, null);
                        // Once the closing is signed, advancing from the preview sends it
                        // directly, replacing the confirmation dialog.
                        avancarPreviewFechamento.setOnClickListener(view -> onAvancarPreviewAssinada(view));
                        voltarPreviewFechamento.setVisibility(View.GONE);

                        NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);

                    }
                } else {
                    NavegacaoEtapas.definirTextoFinalizar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null,
                            null, null);
                    avancarPreviewFechamento.setOnClickListener(view -> onAvancarPreviewSemCobranca(view));
                    voltarPreviewFechamento.setVisibility(View.GONE);

                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                }
            } else {
                // Not yet filled: an in-progress photo or barcode read returns to the second card,
                // customer-equipment work returns to the eighth, and otherwise the first card is
                // shown.
                if (tirandoFoto) {
                    NavegacaoEtapas.exibirCards(View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else if (lendoCodigoBarras) {
                    NavegacaoEtapas.exibirCards(View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else if (movimentandoEquipamentoCliente) {
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    NavegacaoEtapas.exibirCards(View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            }

        } else {
            // Other types never go back from observation into the movement steps.
            voltarObservacaoFechamento.setVisibility(View.GONE);
            if (!etapas.isFechamentoPreenchido()) {
                // Unfilled: the serial/MAC card when etapas requires it, otherwise observation,
                // unless a photo is in progress, which keeps the photo card.
                if (!tirandoFoto) {
                    if(etapas.isExigeSerialMac()){
                        NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
                    }else{
                        NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
                    }
                } else {
                    NavegacaoEtapas.exibirCards(View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
                // definirVisibilidadeBotoes takes thirteen visibilities in NavegacaoEtapas' own
                // order; on this route only the ninth and twelfth are hidden.
                NavegacaoEtapas.definirVisibilidadeBotoes(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE,
                        View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE,
                        View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                NavegacaoEtapas.definirTextoFinalizar(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null,
                        null, null);
            } else {
                // Filled but not finalized: the preview from saved data, with an advance button
                // that sends directly. Finalized: only the last card.
                if (!etapas.isFinalizado()) {
                    preencherPreviewSalvo();
                    NavegacaoEtapas.definirTextoFinalizar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null,
                            null, null);
                    avancarPreviewFechamento.setOnClickListener(view -> onAvancarPreviewSimples(view));
                    voltarPreviewFechamento.setVisibility(View.GONE);

                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                } else {
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.VISIBLE);
                }
            }
        }

    }

    /**
     * onAvancarPreviewAssinada, onAvancarPreviewSemCobranca and onAvancarPreviewSimples each just
     * call enviarFechamento; they differ only in name.
     */
    private void onAvancarPreviewAssinada(View view) {
        enviarFechamento();
    }

    private void onAvancarPreviewSemCobranca(View view) {
        enviarFechamento();
    }

    private void onAvancarPreviewSimples(View view) {
        enviarFechamento();
    }

    //Configuração das listas
    private void configurarListas() {

        // Each RecyclerView, the customer equipment's included, gets an adapter over the field list created in onCreate and a vertical
        // LinearLayoutManager; ServicoAdapter also receives servicosDisponiveis.
        equipamentosLista.setAdapter(new EquipamentoAdapter(equipamentos, this));
        RecyclerView.LayoutManager layout1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosLista.setLayoutManager(layout1);
        materiaisLista.setAdapter(new MaterialAdapter(materiais, this));
        RecyclerView.LayoutManager layout2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        materiaisLista.setLayoutManager(layout2);
        servicosLista.setAdapter(new ServicoAdapter(servicosSelecionados, this, servicosDisponiveis));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layout3);
        equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(equipamentosCliente, this));
        equipamentosClienteLista.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    //Eventos
    @OnClick(R.id.avancar_dados_mapeamento)
    public void avancarDadosMapeamentoEvent() {
        // Saves the charge choice position and marks the mapping data filled, persisting both. It
        // then goes to photos when this type requires images that are not yet attached, and
        // otherwise into the movement steps.
        dadosFechamento.setPosicaoCobranca(cobrancaServico.getSelectedItemPosition());
        etapas.setDadosMapeamentoPreenchido(true);
        salvarEtapas();
        salvarDadosFechamento();
        if (fechamento.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            NavegacaoEtapas.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            avancarAposMovimentacao();
        }
    }

    @OnClick(R.id.voltar_imagem)
    public void voltarImagemEvent() {
        // Back from photos: other types return to serial/MAC or observation, and
        // isFechamentoCompleto types return to the first card. tirandoFoto is cleared so a rebuild
        // no longer returns to photos.
        if (!TipoFechamentoUtil.isFechamentoCompleto(fechamento)) {
            if(etapas.isExigeSerialMac()){
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
            }else{
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
            }
        } else {
            NavegacaoEtapas.exibirCards(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
        tirandoFoto = false;
    }

    @OnClick(R.id.avancar_imagem)
    public void avancarImagemEvent() {
        // possuiTiposObrigatorios compares the types this fechamento requires with
        // tiposImagensSalvos. When images are required and every required type is present,
        // attached images are uploaded through ServicoAtendimentoHelper.enviarImagens, with the
        // advance button hidden and the progress dialog shown; with no images, the flow moves on
        // to movement. Missing required types only raise a message.
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamento.getImagensFechamento(), tiposImagensSalvos);

        if (fechamento.getImagensConclusaoVisita() && permitido) {
            if (imagensFechamento.size() > 0) {
                avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                ServicoAtendimentoHelper.enviarImagens(this, login, atendimento, imagensFechamento);
            } else {
                avancarAposMovimentacao();
            }
        } else if (fechamento.getImagensConclusaoVisita() && !permitido) {
            Functions.alertInfor(findViewById(R.id.drawer), this
                    .getString(R.string.voce_deve_todos_tipos_imagens));

        } else {
            // When images are optional, any attached images are still uploaded. With none,
            // tirandoFoto is cleared; isFechamentoCompleto types move on to movement and others
            // jump to the preview.
            if (!fechamento.getImagensConclusaoVisita() && imagensFechamento.size() > 0) {
                avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                ServicoAtendimentoHelper.enviarImagens(this, login, atendimento, imagensFechamento);
            } else if (!fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = false;
                if (TipoFechamentoUtil.isFechamentoCompleto(fechamento)) {
                    avancarAposMovimentacao();
                } else {
                    atualizarPreview();
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                }
            } else {
                atualizarPreview();
                NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            }
        }
    }

    @OnClick(R.id.voltar_equipamento)
    public void voltarEquipamentoEvent() {
        // avancarAposMovimentacao shows the third card for an OPCIONAL equipment rule, so back
        // returns there; with any other rule, back goes through voltarParaObservacao.
        if(atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())){
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }else{
            voltarParaObservacao();
        }
    }

    @OnClick(R.id.avancar_equipamento)
    public void avancarEquipamentoEvent() {
        // Leaving the equipment list is refused when nothing was added, the atendimento has no
        // docEntry and equipment movement is on; a docEntry lets it advance with an empty list.
        if (equipamentos.size() < 1 && atendimento.getDocEntry() == null && dadosFechamento.isMovimentaEquipamento()) {
            Functions.alertInfor(findViewById(R.id.drawer), this
                    .getString(R.string.movimentacao_equipamento_alert));
        } else {
            // The next step follows the rules in order. If stock moves and the material rule is
            // not NAO, material comes next: SIM sets the flag, loads materials and shows the sixth
            // card, while OPCIONAL shows the fifth. Otherwise customer equipment follows the same
            // pattern with the eighth and seventh cards. Otherwise the flow goes to serial/MAC or
            // observation.
            dadosFechamento.setMovimentaEquipamento(true);
            if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao()
                    .getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if(atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                    dadosFechamento.setMovimentaMaterial(true);
                    mostrarDialogMovimentacao();
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }else{
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao()
                    .getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    movimentandoEquipamentoCliente = true;
                    solicitarEquipamentosCliente();
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                }else{
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else {
                if(etapas.isExigeSerialMac()){
                    NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
                }else{
                    NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
    }


    @OnClick(R.id.voltar_material)
    public void voltarMaterialEvent() {
        // Back from materials returns to the equipment step (list or question, per the saved flag)
        // when stock moves and equipment is not NAO, and otherwise to voltarParaObservacao.
        if(atendimento.getMovimentaEstoqueAtendimento()){
            if(!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                voltarParaMovimentacaoMaterial();
            }else{
                voltarParaObservacao();
            }
        }else{
            voltarParaObservacao();
        }
    }

    @OnClick(R.id.avancar_material)
    public void avancarMaterialEvent() {

        // With stock movement, an empty material list without a docEntry is refused; otherwise
        // customer equipment comes next if its rule allows, else serial/MAC or observation.
        // Without stock movement, a dialog tells the user and the flow skips straight on.
        if(atendimento.getMovimentaEstoqueAtendimento()){
            if (materiais.size() < 1 && atendimento.getDocEntry() == null) {
                Functions.alertInfor(findViewById(R.id.drawer), this
                        .getString(R.string.movimentacao_material_alert));
            } else if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao()
                    .getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    movimentandoEquipamentoCliente = true;
                    solicitarEquipamentosCliente();
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                }else{
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else {
                if(etapas.isExigeSerialMac()){
                    NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
                }else{
                    NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if(etapas.isExigeSerialMac()){
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
            }else{
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
            }
        }
    }


    @OnClick(R.id.voltar_observacao_fechamento)
    public void voltarObservacaoFechamentoEvent() {
        // Only isFechamentoCompleto types go back from observation; other types do nothing. The
        // target is the latest movement step whose rule is not NAO, checked as customer equipment,
        // then material, then equipment, and finally voltarParaObservacao.
        if (TipoFechamentoUtil.isFechamentoCompleto(fechamento)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if(!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente()
                        .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                    voltarParaMovimentacaoEquipamentoCliente2();
                }else{
                    if(!atendimento.getRegraMovimentacao().getMovimentaMaterial()
                            .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                        voltarParaMovimentacaoEquipamentoCliente();
                    }else{
                        if(!atendimento.getRegraMovimentacao().getMovimentaEquipamento()
                                .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                            voltarParaMovimentacaoMaterial();
                        }else{
                            voltarParaObservacao();
                        }
                    }
                }
            } else {
                voltarParaObservacao();
            }
        }
    }

    @OnClick(R.id.avancar_observacao_fechamento)
    public void avancarObservacaoFechamentoEvent() {

        // A blank observation is refused; the untrimmed text is saved. The next card is the
        // service-charge card when Functions.hasExibeCobranca says so, the preview for
        // isFechamentoCompleto types, photos when they are still required and missing, and
        // otherwise the preview.
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();
            if (Functions.hasExibeCobranca(fechamento, atendimento)) {
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ServicoCobrancaCard.getIndice());
            } else if (TipoFechamentoUtil.isFechamentoCompleto(fechamento)) {
                atualizarPreview();
                NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            } else if (!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                NavegacaoEtapas.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else {
                atualizarPreview();
                NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);

            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), this
                    .getString(R.string.deve_fornecer_observacao));
        }

    }

    @OnClick(R.id.avancar_servico)
    public void avancarServicoEvent() {
        // Only the ids of the selected services are stored, and nothing is saved here;
        // montarDadosFechamento later decides geraCobranca from whether this list is non-empty.
        List<Long> servicosIds = new ArrayList<>();
        for (Servico servico : servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }
        dadosFechamento.setServicos(servicosIds);
        // isFechamentoCompleto types go to the preview; others first collect any required photos.
        if (TipoFechamentoUtil.isFechamentoCompleto(fechamento)) {
            atualizarPreview();
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        } else {
            if (!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                NavegacaoEtapas.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else {
                atualizarPreview();
                NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            }
        }
    }

    @OnClick(R.id.voltar_servico)
    public void voltarServicoEvent() {
        // Back from services always lands on observation.
        NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
    }

    @OnClick(R.id.adicionar_servico)
    public void adicionarServicoEvent() {
        // Hands the current fechamento, the shared service lists and servicosLista to
        // SelecaoServicos.
        SelecaoServicos.exibir(this, fechamento, servicosDisponiveis, servicosSelecionados, servicosLista);
    }

    @OnClick(R.id.voltar_preview_fechamento)
    public void voltarPreviewFechamentoEvent() {
        // isFechamentoCompleto types return to serial/MAC or observation. Others return to photos
        // while images are not attached, setting tirandoFoto, and otherwise to serial/MAC or
        // observation.
        if (TipoFechamentoUtil.isFechamentoCompleto(fechamento)) {
            if(etapas.isExigeSerialMac()){
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
            }else{
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
            }
        } else {
            if (!etapas.getImagensAnexadas()) {
                tirandoFoto = true;
                NavegacaoEtapas.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else {
                if(etapas.isExigeSerialMac()){
                    NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
                }else{
                    NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
    }

    @OnClick(R.id.avancar_preview_fechamento)
    public void avancarPreviewFechamentoEvent() {
        // Non-cancelable confirmation: confirming builds and sends the closing through
        // finalizarFechamento, and cancelling does nothing. Some branches replace this click
        // handler with a direct send.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(this.getString(R.string.confirmar_dados));
        builder.setMessage(this.getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(this.getString(R.string.confirmar),
                        (di, i) -> onConfirmarPreviewFechamento(di, i))
                .setNegativeButton(this.getString(R.string.cancelar),
                        (dialog, which) -> {
                        });

        builder.create().show();
    }

    private void onConfirmarPreviewFechamento(DialogInterface dialog, int which) {
        finalizarFechamento();
    }

    @OnClick(R.id.assinar_novamente)
    public void assinarNovamenteEvent() {
        // Ignored while a signature request is active, so a second request is not opened on top of
        // it.
        if (!assinaturaAtiva) {
            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
        }
    }

    @OnClick(R.id.finalizar_atendimento)
    public void finalizarAtendimentoEvent() {
        // Requires an existing signature; the file is uploaded through
        // ServicoAtendimentoHelper.enviarAssinatura while alertaAnexarAssinatura is shown.
        if (assinado) {
            alertaAnexarAssinatura.show();
            ServicoAtendimentoHelper.enviarAssinatura(this, login, atendimento, assinaturaImagem);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), this.getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    @OnClick(R.id.adiciona_equipamento)
    public void adicionaEquipamentoEvent() {
        // Needs a chosen suggestion and non-blank text. The unit is re-read from the technician's
        // stock by product code, and Functions.validaMovimentacaoEquipamento checks it against the
        // current list and the rule allowing several movements of one type. A unit missing from
        // stock is silently skipped, but the list is refreshed anyway.
        if (equipamentoTecnicoSelecionado != null && !equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Long selecionado = equipamentoTecnicoSelecionado.getCodProduto();
            Equipamento equipamento = EquipamentoDao.buscarDoTecnico(login.getCodTecnico(), selecionado);
            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento,
                        equipamentos, permiteVariasMovMesmoTipoEquip, login.getIntegraSap());
                if (permitido) {
                    equipamentos.add(equipamento);
                    // Accepted units leave the suggestions and the field is cleared, so the same
                    // pick cannot be added twice from the button.
                    removerEquipamentoDoAdapter(equipamentoTecnicoSelecionado);
                } else {
                    // A rejection is explained only when the rule forbids several units of one
                    // type.
                    if (!permiteVariasMovMesmoTipoEquip) {
                        Functions.DialogPers(this,
                                getString(R.string.nao_permitido_mov_equipamento_tipo),
                                getString(R.string.btn_ok));
                    }
                }
            }
            ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).atualizarEquipamentos(equipamentos);
            Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), this
                    .getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    @OnClick(R.id.selecionar_material)
    public void selecionarMaterialEvent() {
        // Material selection is delegated, passing the technician's branch from the atendimento.
        MaterialSelecaoUtil.selecionar(this, atendimento.getFilialSapTecnico());
    }


    @OnClick(R.id.abrir_leitor_mov_equip)
    public void abrirLeitorMovEquipEvent() {
        // The flag lets onActivityResult accept the barcode result and makes a rebuild return to
        // the second card.
        lendoCodigoBarras = true;
        LeitorCodigoBarras.iniciar(this);
    }


    /**
     * Full-screen dialog with one radio button per entry of tiposImagens. A type listed in
     * fechamento.getImagensFechamento gets the " (*OBRIGATÓRIO)" suffix, which both handlers strip
     * to recover the type. RadioGroup gives each added button that has no id a generated one, and
     * that id is what the handlers compare with getCheckedRadioButtonId.
     */
    private void mostrarDialogSelecaoImagem() {
        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);

        List<RadioButton> radioButtons = new ArrayList<>();
        for (String tipo : tiposImagens) {
            RadioButton radioButton = new RadioButton(this);

            if(fechamento.getImagensFechamento() != null && fechamento.getImagensFechamento().size() > 0) {
                if(fechamento.getImagensFechamento().contains(tipo)) {
                    radioButton.setText(String.format("%s (*OBRIGATÓRIO)", tipo));
                } else {
                    radioButton.setText(tipo);
                }
            } else {
                radioButton.setText(tipo);
            }

            radioGroup.addView(radioButton);
            radioButtons.add(radioButton);
        }

        dialogView.findViewById(R.id.galeria).setOnClickListener(view ->
                onGaleriaSelecionada(radioButtons, radioGroup, imageDialog, view));

        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(view ->
                onTirarFotoSelecionada(radioButtons, radioGroup, imageDialog, view));

        dialogView.findViewById(R.id.cancelar).setOnClickListener(view -> imageDialog.dismiss());

        imageDialog.setContentView(dialogView);

        if (imageDialog.getWindow() == null) {
            throw new AssertionError();
        }

        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        // The dialog window is sized to the full display.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        imageDialog.getWindow().setLayout(size.x, size.y);

        imageDialog.show();
    }

    /**
     * A type must be checked first. It is kept in tipoImagem because the file is created only
     * later, in onActivityResult. The chooser combines ACTION_GET_CONTENT with ACTION_PICK on
     * external images as an extra initial choice and is started under the GALERIA request code.
     */
    private void onGaleriaSelecionada(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
        String texto = "PADRAO";
        boolean ok = false;
        for (RadioButton temp : (List<RadioButton>) radioButtons) {
            if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }

        if (ok) {
            tipoImagem = texto.trim().equals("") ? "PADRAO" : texto.trim();
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

            startActivityForResult(Intent.createChooser(chooserIntent,
                    getString(R.string.selecione_imagem)), CodigoRequisicao.GALERIA.getCodigo());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Same type check as the gallery path, but the type goes straight to tirarFoto, which creates
     * the file before the camera opens.
     */
    private void onTirarFotoSelecionada(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
        String texto = "PADRAO";
        boolean ok = false;
        for (RadioButton temp : (List<RadioButton>) radioButtons) {
            if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }

        if (ok) {
            tirarFoto(texto.trim().equals("") ? "PADRAO" : texto.trim());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    @OnClick(R.id.add_image_documento)
    public void addImageDocumentoEvent(View view) {
        // The selection dialog opens only when PermissaoUtil reports the permissions as granted.
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);
        if (abrirDialogo) {
            mostrarDialogSelecaoImagem();
        }
    }

    /**
     * Inflates one thumbnail cell, labelled with the type of the imagensFechamento entry at index
     * and an icon showing whether it was sent, so that entry must already be in the list. The cell
     * is inserted into gridImagens at indiceImagem, which equals index at every call here, keeping
     * grid order equal to list order.
     */
    private void adicionarPreviewImagem(Bitmap fotoDocumento, int index) {
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());

        ImageView imageView = (ImageView) temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = temp.findViewById(R.id.tipo);
        tipo.setText(imagensFechamento.get(index).getTipo());
        if (imagensFechamento.get(index).isEnviada()) {
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }
        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener(view -> onPreviewImagemClick(view));

        gridImagens.addView(temp, indiceImagem);
    }

    /**
     * Finds the clicked cell's position among the grid children by identity; that position also
     * serves as the index into imagensFechamento.
     */
    private void onPreviewImagemClick(View view) {
        int i = 0;
        while (i < gridImagens.getChildCount() && !gridImagens.getChildAt(i).equals(view)) {
            i++;
        }
        mostrarPreviewImagem(i);
    }

    /**
     * Full-screen preview titled with the type and the 1-based position; for example, position 0
     * of type FOTO gives "Imagem FOTO: 1". The stored file is decoded at a quarter of its size and scaled to
     * 380 by 350.
     */
    private void mostrarPreviewImagem(int posicao) {
        ImagemFechamento fotoFechamentoTemp = imagensFechamento.get(posicao);
        Dialog imageDialog = new Dialog(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), (posicao + 1)));

        Button voltar = (Button) dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(v -> imageDialog.dismiss());
        Button excluir = (Button) dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(view -> {
            // Deleting removes the first saved entry with the same absolute path and one
            // occurrence of the type from tiposImagensSalvos, so with two images of one type the
            // type stays listed once. The record is saved, the grid cell and list entry are
            // removed, and indiceImagem is decremented, which re-shows the add control; the file
            // itself is left on disk.
            if (imagensFechamento.size() > 0) {
                int index = 0;
                boolean exclui = false;
                String imagemExcluir = imagensFechamento.get(posicao).getArquivo().getAbsolutePath();
                for(ImagemSalva temp : imagensSalvas.getImagens()){
                    if(temp.getCaminho().equals(imagemExcluir)){
                        exclui = true;
                        break;
                    }
                    index++;
                }
                if(exclui){
                    imagensSalvas.getImagens().remove(index);
                }

                index = 0;
                exclui = false;
                String tipo = imagensFechamento.get(posicao).getTipo();
                for (String temp : tiposImagensSalvos){
                    if(temp.equals(tipo)){
                        exclui = true;
                        break;
                    }
                    index++;
                }
                if(exclui){
                    tiposImagensSalvos.remove(index);
                }
                salvarImagensSalvas();
                gridImagens.removeViewAt(posicao);
                imagensFechamento.remove(posicao);
                indiceImagem--;
                addImageDocumento.setVisibility(View.VISIBLE);
            }
            imageDialog.dismiss();
        });

        ImageView image = dialogView.findViewById(R.id.imagem);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options), 380, 350, true);
        image.setImageBitmap(compress);

        imageDialog.setContentView(dialogView);

        if (imageDialog.getWindow() == null) {
            throw new AssertionError();
        }

        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        imageDialog.getWindow().setLayout(size.x, size.y);
        imageDialog.show();
    }


    /**
     * Shows the progress dialog, then posts montarDadosFechamento to this thread's Handler, so the
     * work runs after the current click callback has returned.
     */
    private void finalizarFechamento() {
        alertaPreviewFechamento.show();
        new Handler().post(() -> montarDadosFechamento());
    }

    /**
     * Copies the collected state into DadosFechamento, persists it, marks the closing filled, and
     * then either asks for a signature or sends. It requires fechamento, statusTecnico and the
     * atendimento's contract address to be set.
     */
    private void montarDadosFechamento() {
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(),
                    atendimento.getIdEmpresa());
        }
        // Branch, cost centre, start of activity, technician and closing code are taken from the
        // atendimento, the status and the login.
        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setInicioAtividade(DataUtil.formatarEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(fechamento.getCodFechamento());
        // geraCobranca is "N" when this type does not charge visits. When it does, a solved
        // closing, or an atendimento that does not charge unproductive visits, gives "S" only if
        // services were selected. An unsolved closing with unproductive charging always gives "S";
        // for example, unsolved, charging unproductive visits and no services still gives "S".
        if (fechamento != null && fechamento.getGeraCobrancaVisita()) {
            if (fechamento.isSolucionado() || !atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                dadosFechamento.setGeraCobranca(dadosFechamento.getServicos() != null && dadosFechamento.getServicos().size() > 0 ? "S" : "N");
            } else {
                dadosFechamento.setGeraCobranca("S");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }
        if (!dadosFechamento.isMovimentaMaterial() || materiais.isEmpty()) {
            dadosFechamento.setMovimentaMaterial(false);
        } else {
            // Without getIntegraSap, materials are sent as code-and-quantity items; with it, the
            // full Material list is stored only when material movement was chosen.
            if (!login.getIntegraSap()) {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                for (Material mat : materiais) {
                    ((List) movimentacaoMaterials).add(new MovimentacaoMaterialItem(mat.getCodMaterial(),
                            mat.getQuantidadeMaterial()));
                }
                dadosFechamento.setMovimentacaoMateriais((List) movimentacaoMaterials);
            }else{
                if(dadosFechamento.isMovimentaMaterial()){
                    dadosFechamento.setMateriais(materiais);
                }
            }
            dadosFechamento.setMovimentaMaterial(true);
        }

        // Equipment movement is turned off when it was not chosen or nothing was added. Otherwise
        // the items carry the product code, or, with getIntegraSap, the full list is stored.
        if (!dadosFechamento.isMovimentaEquipamento() || equipamentos.isEmpty()) {
            dadosFechamento.setMovimentaEquipamento(false);
        } else {
            if(!login.getIntegraSap()){
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                for (Equipamento equi : equipamentos) {
                    ((List) movimentacaoEquipamentos).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacaoEquipamentos((List) movimentacaoEquipamentos);
            }else{
                dadosFechamento.setEquipamentos(equipamentos);
            }
            dadosFechamento.setMovimentaEquipamento(true);
        }

        if (!dadosFechamento.isMovimentaEquipamentoCliente() || equipamentosCliente.isEmpty()) {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
        } else {
            // Customer equipment that has both idItemCatalogo and idProduto is sent with MAC, cost
            // and both ids, and other entries by product code; with getIntegraSap the full list is
            // stored instead.
            if (!login.getIntegraSap()) {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();
                for (Equipamento equi : equipamentosCliente) {
                    if(equi.getIdItemCatalogo() != null && equi.getIdProduto() != null){
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getMac(),
                                equi.getValorCusto(), equi.getIdProduto(), equi.getIdItemCatalogo()));
                    }else{
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                    }

                }
                dadosFechamento.setMovimentacaoEquipamentosCliente((List) movimentacaoEquipamentosCliente);
            }else{
                dadosFechamento.setEquipamentosCliente(equipamentosCliente);
            }
            dadosFechamento.setMovimentaEquipamentoCliente(true);
        }

        // Observation and serial/MAC come from the edit fields; they are written again below for
        // every closing type.
        dadosFechamento.setObservacaoFechamento(obsFechamentoInsCon.getText().toString());
        dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        // Rescheduling types build the justification from MOTIVO_REAGENDAMENTO with the
        // atendimento's justification (or an empty one) and the type description. They replace the
        // observation with the same format applied to the atendimento's observation, not the typed
        // text.
        if (TipoFechamentoUtil.isReagendamento(fechamento)) {
            String justificativa;
            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();
            } else {
                justificativa = "";
            }
            justificativa = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), justificativa, fechamento.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            String observacao;
            if (atendimento.getObservacao() == null) {
                observacao = "";
            } else {
                observacao = atendimento.getObservacao();
            }

            observacao = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), observacao, fechamento.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(observacao);
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        } else if (TipoFechamentoUtil.isTecnicoRealizouAtendimento(fechamento)) {
            // When the technician performed the visit, the justification uses
            // TECNICO_REALIZOU_ATENDIMENTO with the technician's name and the typed observation is
            // kept; all other types send an empty justification.
            String justificativa;
            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();
            } else {
                justificativa = "";
            }
            justificativa = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(), justificativa, login.getNomeTecnico());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else {
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        }
        dadosFechamento.setObservacaoFechamento(obsFechamentoInsCon.getText().toString());
        dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        // Equipment serial and Wi-Fi data are copied only when the atendimento has them, so values
        // already on DadosFechamento are not cleared.
        if(atendimento.getSerialEquipamento() != null){
            dadosFechamento.setSerialEquipamento(atendimento.getSerialEquipamento());
        }
        if(atendimento.getWifiUsuario() != null){
            dadosFechamento.setWifiUsuario(atendimento.getWifiUsuario());
        }
        if(atendimento.getWifiSenha() != null){
            dadosFechamento.setWifiSenha(atendimento.getWifiSenha());
        }


        // From here on, etapas reports the closing as filled, so atualizarEtapasVisiveis resumes
        // at the signature or preview card and the type spinner stays locked.
        salvarDadosFechamento();
        etapas.setFechamentoPreenchido(true);
        tipoFechamento.setEnabled(false);
        salvarEtapas();
        alertaPreviewFechamento.dismiss();

        // A mandatory signature stops the flow on the signature card, requesting a signature
        // unless a request is active or a file exists; otherwise the closing is sent now.
        if (fechamento.getAssinaturaDigitalObrigatoria()) {
            if (!assinaturaAtiva) {
                if (!assinado) {
                    AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                }
            }
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE);
        } else {
            if (!TipoFechamentoUtil.isFechamentoCompleto(fechamento)) {
                if (fechamento.getAssinaturaDigitalObrigatoria()) {
                    if (!assinaturaAtiva) {
                        if (!assinado) {
                            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                        }
                    }
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE);
                } else {
                    enviarFechamento();
                }
            } else {
                enviarFechamento();
            }
        }
    }


    /**
     * Shows alertaFechamento and hands the saved DadosFechamento to ServicoAtendimentoHelper,
     * which takes over from here.
     */
    private void enviarFechamento() {
        alertaFechamento.show();
        ServicoAtendimentoHelper.enviarFechamento(this, login, dadosFechamento);
    }

    //Métodos utilizados pelo equipamento
    private void adicionarEquipamentoTecnico(Equipamento equipamento) {
        // Returns a unit removed from the chosen list to the suggestions.
        adapterEquipamentoTecnico.add(equipamento);
    }

    /**
     * Public removal matched by product code. The removed unit goes back to the suggestions, and
     * the list adapter is refreshed even when the argument is null.
     */
    public void removerEquipamento(Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;
            while (index < equipamentos.size() &&
                    equipamentos.get(index).getCodProduto().longValue() != equipamento.getCodProduto().longValue()) {
                index++;
            }
            equipamentos.remove(index);
            adicionarEquipamentoTecnico(equipamento);
        }
        ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).atualizarEquipamentos(equipamentos);
        Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Removes the unit from the suggestions and clears the text, which also blocks a repeat add
     * from the same selection.
     */
    private void removerEquipamentoDoAdapter(Equipamento equipamento) {
        adapterEquipamentoTecnico.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    //Métodos utilizados pelo material
    public void removerMaterial(Material material) {
        // Removes the first material with the same codMaterial; unlike equipment, there is no
        // suggestion list to return it to. The adapter is refreshed even for a null argument.
        if (material != null) {
            int index = 0;
            while (index < materiais.size() &&
                    materiais.get(index).getCodMaterial().longValue() != material.getCodMaterial().longValue()) {
                index++;
            }
            materiais.remove(index);
        }

        ((MaterialAdapter) Objects.requireNonNull(materiaisLista.getAdapter())).atualizarMateriais(materiais);
        Objects.requireNonNull(materiaisLista.getAdapter()).notifyDataSetChanged();
    }

    //Método para capturar imagem
    private void tirarFoto(String tipo) {
        // tirandoFoto is set first so any rebuild returns to the photo card. If a camera activity
        // exists, the target file is created for the type and contract and exposed through
        // FileProvider, with the authority formatted from PROVIDER and the package name.
        tirandoFoto = true;
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = ArquivoUtil.criarArquivoImagem(this, tipo, atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        String.format(ConstantesFechamento.PROVIDER.getValor(), getApplicationContext().getPackageName()),
                        photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The entry and its type are added before the camera returns, so onActivityResult
                // finds the pending photo at indiceImagem and removes it again on cancel or
                // failure. If file creation fails, the camera is not opened.
                imagensFechamento.add(new ImagemFechamento(photoFile, tipo));
                tiposImagensSalvos.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Barcode results count only while lendoCodigoBarras is set. Colons are stripped and
            // exactly 12 characters must remain; for example, a 17-character scan with five colons
            // becomes 12 and is looked up with EquipamentoMacUtil. Any other length shows a toast.
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && lendoCodigoBarras) {
                lendoCodigoBarras = false;
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (result.getContents() != null) {
                        String macAddress = result.getContents().replace(":", "");
                        if (macAddress.length() == 12) {
                            EquipamentoMacUtil.buscarPorMac(this, macAddress);
                        } else {
                            Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // Any other result puts the screen back in photo mode, unless customer equipment
                // or a barcode read is in progress.
                if (!movimentandoEquipamentoCliente && !lendoCodigoBarras) {
                    tirandoFoto = true;
                }
            }

            if (resultCode == RESULT_OK) {
                // Camera success: the pending entry at indiceImagem gets a thumbnail and a saved
                // ImagemSalva, and indiceImagem advances.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    File foto = imagensFechamento.get(indiceImagem).getArquivo();

                    String caminho = foto.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap image = BitmapFactory.decodeFile(caminho, options);
                    Bitmap compressed = Bitmap.createScaledBitmap(image,80, 80, true);
                    adicionarPreviewImagem(compressed, indiceImagem);
                    if (++indiceImagem >= limiteImagens) {
                        addImageDocumento.setVisibility(View.GONE);
                    }

                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagensSalvas();
                }
                // Gallery success: the picked content is copied to a temporary file, then into a
                // new file named for tipoImagem, and only then added to the lists, unlike the
                // camera path.
                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {

                    File imagemTemp = ArquivoUtil.copiarUriParaArquivo(this, data.getData(), tipoImagem, atendimento.getCodContrato());
                    if (imagemTemp != null) {

                        tipoImagem = tipoImagem != null && !tipoImagem.trim().equals("") ? tipoImagem : "PADRAO";
                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoImagem, atendimento.getCodContrato());
                        ArquivoUtil.copiarArquivo(imagemTemp, imagemDst);

                        imagensFechamento.add(new ImagemFechamento(imagemDst, tipoImagem));
                        tiposImagensSalvos.add(tipoImagem);

                        String caminho = imagemDst.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap image = BitmapFactory.decodeFile(caminho, options);
                        Bitmap compressed = Bitmap.createScaledBitmap(image,80, 80, true);
                        adicionarPreviewImagem(compressed, indiceImagem);
                        if (++indiceImagem >= limiteImagens) {
                            addImageDocumento.setVisibility(View.GONE);
                        }

                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagensSalvas();
                    }
                }
            } else {
                // Camera cancelled: the pending entry and its type are dropped at indiceImagem.
                // Example: with two previews the pending photo is at index 2, so index 2 is
                // removed from both lists.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    imagensFechamento.remove(indiceImagem);
                    tiposImagensSalvos.remove(indiceImagem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure also drops a pending camera entry, provided it is still in the list.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                if (indiceImagem < imagensFechamento.size() && indiceImagem < tiposImagensSalvos.size()) {
                    imagensFechamento.remove(indiceImagem);
                    tiposImagensSalvos.remove(indiceImagem);
                }
            }
        }

        // Camera and gallery results end with only the second card visible; a scan stays on its step.
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) NavegacaoEtapas.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
    }

    /**
     * The three save methods are public and only write the current object through its DAO;
     * getEtapas and getDadosFechamento expose the same instances to other code.
     */
    public void salvarEtapas() {
        EtapasDao.salvar(etapas);
    }

    public void salvarDadosFechamento() {
        DadosFechamentoDao.salvar(dadosFechamento);
    }

    @OnClick(R.id.visualizar_OS_evento)
    public void visualizarOSEvent() {
        // Opens the service order for this atendimento with the logged-in technician.
        OrdemServicoViewer.visualizar(this, login, atendimento);
    }

    @OnClick(R.id.fechar_evento)
    public void fecharEvent() {
        // Delegates refreshing the atendimento to Functions.atualizaAtendimentos.
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    public void salvarAtendimento() {
        AtendimentoDao.salvar(atendimento);
    }

    @OnClick(R.id.provisionar_equipamento)
    public void provisionarEquipamentoEvent() {
        // Non-cancelable yes/no dialog: yes opens RealizaProvisionamento, and no marks
        // provisioning refused on etapas, which is saved by the next salvarEtapas.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.voce_deseja_realizar_provisionamento)
                .setPositiveButton(R.string.sim, (di, i) -> onRealizarProvisionamento(di, i))
                .setNegativeButton(R.string.n_o, (di, i) -> onNaoRealizarProvisionamento(di, i));

        builder.create().show();
    }

    private void onRealizarProvisionamento(DialogInterface dialog, int which) {
        // Needs fornecedorSelecionado, because its equipment type is passed along with the Wi-Fi
        // data, contract, city, fornecedor list, chosen ONU model and the modeloOnuHabilitado
        // flag.
        RealizaProvisionamento realizaProvisionamento =
                RealizaProvisionamento.newInstance(this, atendimento.getCodAtendimento(), atendimento.getNomeCliente(),
                        atendimento.getWifiUsuario(), atendimento.getWifiSenha(), true, this.fornecedorSelecionado.getTipoEquipamento(),
                        atendimento.getFornecedorEquipamentos(), atendimento.getCodContrato(), atendimento.getEnderecoContrato().getIdCidade(), null,modeloOnuSelecionado, modeloOnuHabilitado);
        realizaProvisionamento.show(getSupportFragmentManager(), "");
    }

    private void onNaoRealizarProvisionamento(DialogInterface dialog, int which) {
        etapas.setProvisionamentoRecusado(true);
    }

    public void selecionarFornecedor(Integer posicao){
        // Spinner callback: saves the position, takes the fornecedor at it, reloads ONU models by
        // its description, and shows the provisioning button only for a fornecedor with
        // isProvisiona.
        dadosFechamento.setPosicaoFornecedor(posicao);
        salvarDadosFechamento();
        this.fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(posicao);
        this.carregarModelosOnu(fornecedorSelecionado.getDescricao());
        if (this.fornecedorSelecionado != null && this.fornecedorSelecionado.isProvisiona()) {
            provisionarEquipamento.setVisibility(View.VISIBLE);
        } else {
            provisionarEquipamento.setVisibility(View.GONE);
        }
    }

    public void selecionarModeloOnu(Integer posicao){
        // Stores the ONU model at the spinner position for RealizaProvisionamento; nothing is
        // persisted.
        modeloOnuSelecionado = (ModeloOnu) modeloOnuSpinner.getItemAtPosition(posicao);
    }

    @OnClick(R.id.voltar_tem_movimentacao)
    public void voltarTemMovimentacaoEvent(){
        // Back from the equipment question always goes through voltarParaObservacao.
        voltarParaObservacao();
    }

    @OnClick(R.id.voltar_tem_movimentacao_material)
    public void voltarTemMovimentacaoMaterialEvent(){
        // Back from the material question goes to the equipment step unless the equipment rule is
        // NAO.
        if(!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
            voltarParaMovimentacaoMaterial();
        }else{
            voltarParaObservacao();
        }
    }

    @OnClick(R.id.avancar_tem_movimentacao)
    public void avancarTemMovimentacaoEvent(){
        // Yes turns equipment movement on and shows the fourth card. No turns it off and follows
        // the material rule: SIM loads materials and shows the sixth card, OPCIONAL shows the
        // fifth, and NAO goes to serial/MAC or observation. With neither button checked, only the
        // save runs.
        if(groupSimNao.getCheckedRadioButtonId() == simMov.getId()){
            dadosFechamento.setMovimentaEquipamento(true);
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);

        }else if(groupSimNao.getCheckedRadioButtonId() == naoMov.getId()){
            dadosFechamento.setMovimentaEquipamento(false);
            if(!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                if(atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                    dadosFechamento.setMovimentaMaterial(true);
                    mostrarDialogMovimentacao();
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }else{
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            }else{
                if(etapas.isExigeSerialMac()){
                    NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
                }else{
                    NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
        salvarDadosFechamento();
    }

    @OnClick(R.id.avancar_tem_movimentacao_material)
    public void avancarTemMovimentacaoMaterialEvent(){
        // Same pattern for materials: yes loads materials and shows the sixth card. No clears the
        // material flag and moves to customer equipment according to its rule, or clears that flag
        // too and goes to serial/MAC or observation. With nothing checked, it only saves.
        if(groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()){
            dadosFechamento.setMovimentaMaterial(true);
            mostrarDialogMovimentacao();
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }else if(groupSimNaoMaterial.getCheckedRadioButtonId() == naoMovMaterial.getId()){
            dadosFechamento.setMovimentaMaterial(false);
            if(!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente()
                    .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                if(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    movimentandoEquipamentoCliente = true;
                    solicitarEquipamentosCliente();
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                }else{
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            }else{
                dadosFechamento.setMovimentaEquipamentoCliente(false);
                if(etapas.isExigeSerialMac()){
                    NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
                }else{
                    NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
        salvarDadosFechamento();
    }

    @OnClick(R.id.avancar_serial_mac_fechamento)
    public void avancarSerialMacEvent(){
        // A blank serial/MAC is refused. After it is saved, required but missing photos come next;
        // otherwise the preview text is refreshed and the observation card shown, so serial/MAC
        // always precedes observation.
        if(!serialMacFechamentoInsCon.getText().toString().trim().equals("")){
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
            salvarDadosFechamento();
            if (!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ImagensFechamento.getIndice());
            } else {
                atualizarPreview();
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
            }
        }else{
            Functions.alertInfor(findViewById(R.id.drawer), this
                    .getString(R.string.deve_fornecer_serial_ou_mac));
        }
    }

    @OnClick(R.id.voltar_serial_mac_fechamento)
    public void voltarSerialMacEvent(){
        // An OPCIONAL equipment rule sends the user back to the image card; otherwise
        // voltarParaObservacao decides.
        if(atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())){
            NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ImagensFechamento.getIndice());
        }else{
            voltarParaObservacao();
        }
    }

    private void voltarParaMovimentacaoMaterial(){
        // Despite its name, this returns to the equipment step: the fourth card when equipment
        // movement is on, otherwise the third.
        if(dadosFechamento.isMovimentaEquipamento()){
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }else{
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    private void voltarParaMovimentacaoEquipamentoCliente(){
        // Despite its name, this returns to the material step: the sixth card when material
        // movement is on, otherwise the fifth.
        if(dadosFechamento.isMovimentaMaterial()){
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }else{
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    private void voltarParaObservacao(){
        // Despite its name, this shows photos while required images are missing (setting
        // tirandoFoto), and otherwise the first card.
        if(fechamento.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()){
            tirandoFoto = true;
            NavegacaoEtapas.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }else{
            NavegacaoEtapas.exibirCards(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Public entry into the movement steps. With stock movement, the first rule that is not NAO
     * decides: equipment SIM turns movement on and shows the fourth card, OPCIONAL the third;
     * otherwise material behaves the same way with the sixth and fifth; otherwise serial/MAC or
     * observation. Customer equipment is reached only from the later steps. Without stock
     * movement, a dialog explains it and serial/MAC or observation follows.
     */
    public void avancarAposMovimentacao(){
        if(atendimento.getMovimentaEstoqueAtendimento()){
            if(!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                if(atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                    dadosFechamento.setMovimentaEquipamento(true);
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }else{
                    NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            }else{
                if(!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                    if(atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                        dadosFechamento.setMovimentaMaterial(true);
                        mostrarDialogMovimentacao();
                        NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }else{
                        NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }
                }else{
                    if(etapas.isExigeSerialMac()){
                        NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
                    }else{
                        NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        }else{
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if(etapas.isExigeSerialMac()){
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
            }else{
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    public void mostrarDialogMovimentacao(){
        // Only without getIntegraSap does this show the loading dialog and load materials through
        // ServicoAtendimentoHelper; with it, nothing happens here.
        if (!login.getIntegraSap()) {
            alertaObtendoMaterial.show();
            ServicoAtendimentoHelper.buscarMateriais(this, login);
        }
    }

    @OnClick(R.id.avancar_tem_movimentacao_equi_cliente)
    public void avancarTemMovimentacaoEquiClienteEvent(){
        // Unlike the other two questions, anything other than an explicit yes counts as no,
        // including no choice at all.
        if(groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()){
            dadosFechamento.setMovimentaEquipamentoCliente(true);
            movimentandoEquipamentoCliente = true;
            solicitarEquipamentosCliente();
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        }else{
            dadosFechamento.setMovimentaEquipamentoCliente(false);
            if(etapas.isExigeSerialMac()){
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
            }else{
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
            }
        }
        salvarDadosFechamento();
    }

    @OnClick(R.id.adiciona_equipamento_cliente)
    public void adicionaEquipamentoClienteEvent(){
        // Takes the spinner's selected unit and adds it unless a unit with the same product code
        // is already listed. Either way the unit leaves the spinner adapter, so a duplicate is
        // dropped from the choices as well.
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getSelectedItem();
        if (equipamentoClienteSelecionado != null) {
            boolean add = true;
            for (Equipamento equ : equipamentosCliente) {
                if (equ.getCodProduto().longValue() == equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }
            if (add) {
                equipamentosCliente.add(equipamentoClienteSelecionado);
            }
            removerDoAdapterEquipamento(equipamentoClienteSelecionado);
            equipamentoClienteSelecionado = null;
            ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizarEquipamentosCliente(equipamentosCliente);
            Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
        }else{
            Functions.alertInfor(findViewById(R.id.drawer), this
                    .getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    @OnClick(R.id.voltar_equipamento_cliente)
    public void voltarEquipamentoClienteEvent(){
        // Leaving customer equipment clears the flag. An OPCIONAL rule returns to its question on
        // the seventh card; otherwise the user goes back through material, equipment or
        // voltarParaObservacao.
        movimentandoEquipamentoCliente = false;
        if(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente()
                .equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())){
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }else{
            if(!atendimento.getRegraMovimentacao().getMovimentaMaterial()
                    .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                voltarParaMovimentacaoEquipamentoCliente();
            }else{
                if(!atendimento.getRegraMovimentacao().getMovimentaEquipamento()
                        .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                    voltarParaMovimentacaoMaterial();
                }else{
                    voltarParaObservacao();
                }
            }
        }
    }

    @OnClick(R.id.avancar_equipamento_cliente)
    public void avancarEquipamentoClienteEvent(){
        // An empty customer list without a docEntry is refused, whatever the movement flag says;
        // advancing ends customer-equipment mode.
        if (equipamentosCliente.size() < 1 && atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), this
                    .getString(R.string.movimentacao_equipamento_alert));
        } else {
            movimentandoEquipamentoCliente = false;
            if(etapas.isExigeSerialMac()){
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.SerialMacFechamentoCard.getIndice());
            }else{
                NavegacaoEtapas.exibirCard(NavegacaoEtapas.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    //Métodos utilizados pelo equipamento do cliente
    private void removerDoAdapterEquipamento(Equipamento equipamento){
        // Linear search by product code in equipamentosAdapter; the adapter's own item at the
        // match is removed, and nothing happens when no item matches. Requires equipamentosAdapter
        // to exist.
        boolean ok = false;
        int i = 0;
        for (i = 0; i < equipamentosAdapter.getCount(); i++) {
            long codProduto = equipamento.getCodProduto();
            Equipamento item = equipamentosAdapter.getItem(i);
            Objects.requireNonNull(item);
            if(codProduto == item.getCodProduto().longValue()){
                ok = true;
                break;
            }
        }

        if(ok){
            Equipamento equiRemove = equipamentosAdapter.getItem(i);
            equipamentosAdapter.remove(equiRemove);
        }
    }

    public void removerEquipamentoCliente(Equipamento equipamento) {
        // Removes the first customer unit with the same product code, returns it to the spinner
        // adapter and refreshes the list.
        if (equipamento != null) {
            int index = 0;
            while (index < equipamentosCliente.size() && (login.getIntegraSap() ?
                    equipamentosCliente.get(index).getCodProduto().longValue() != equipamento.getCodProduto().longValue() :
                    equipamentosCliente.get(index).getCodProduto().longValue() != equipamento.getCodProduto().longValue())) {
                index++;
            }
            equipamentosCliente.remove(index);
            adicionarAoAdapter(equipamento);
        }
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizarEquipamentosCliente(equipamentosCliente);
        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
    }

    private void adicionarAoAdapter(Equipamento equipamento) {
        equipamentosAdapter.add(equipamento);
    }

    private void buscarEquipamentosCliente() {
        // For an UPGRADE_DOWNGRADE service, the customer's equipment is looked up under the old
        // contract code, otherwise under the current one; with getIntegraSap,
        // buscarEquipamentosSap is used and the client code is passed as well.
        if (atendimento.getTipoServico().equalsIgnoreCase(TipoServico.UPGRADE_DOWNGRADE.getTipo())) {
            if (login.getIntegraSap()) {
                BuscaContratoHelper.buscarEquipamentosSap(this, login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
            } else {
                BuscaContratoHelper.buscarEquipamentos(atendimento.getCodContratoAntigo(), this);
            }
        } else {
            if (login.getIntegraSap()) {
                BuscaContratoHelper.buscarEquipamentosSap(this, login, atendimento.getCodCliente(), atendimento.getCodContrato());
            } else {
                BuscaContratoHelper.buscarEquipamentos(atendimento.getCodContrato(), this);
            }
        }
    }

    public void solicitarEquipamentosCliente() {

        // Fetches only when neither the spinner adapter nor the chosen list holds anything, so
        // returning to this step does not fetch again. It shows the loading dialog that
        // onEquipamentosClienteCarregados dismisses.
        if((equipamentosAdapter == null || equipamentosAdapter.isEmpty()) &&
                (equipamentosCliente == null || equipamentosCliente.isEmpty())) {
            alertaEquipamentosCliente.show();
            buscarEquipamentosCliente();
            movimentandoEquipamentoCliente = true;
        }
    }

    /**
     * Receives the customer's equipment, stores it in equipamentosTecnico, and wraps that same
     * list in a new ArrayAdapter, whose add and remove therefore change it. The loading dialog
     * must have been set with setAlertaEquipamentosCliente.
     */
    public void onEquipamentosClienteCarregados(List<Equipamento> equipamentos) {
        definirEquipamentosCliente(equipamentos);
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));
        equipamentosAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, equipamentosTecnico);
        equipamentoCliente.setAdapter(equipamentosAdapter);
        alertaEquipamentosCliente.dismiss();
    }

    @OnClick(R.id.verificar_equipamento)
    public void verificarEquipamentoEvent() {
        // Both this dialog and the create dialog clear the photo flag and set customer-equipment
        // mode, so a rebuild returns to the customer-equipment card.
        tirandoFoto = false;
        movimentandoEquipamentoCliente = true;
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment.newInstance(
                "Verificar Equipamento SAP",
                atendimento.getCodCliente(), login.getIntegraSap());
        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    @OnClick(R.id.criar_equipamento)
    public void criarEquipamentoEvent() {
        tirandoFoto = false;
        movimentandoEquipamentoCliente = true;
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.newInstance(
                "Cadastra Equipamento", this, login.getIntegraSap());
        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    public void adicionarEquipamentoCliente(Equipamento equipamento) {
        // Public add that skips the product-code duplicate check used by the spinner path.
        equipamentosCliente.add(equipamento);
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizarEquipamentosCliente(equipamentosCliente);
        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
    }

    private void voltarParaMovimentacaoEquipamentoCliente2() {
        // Back to customer equipment: the eighth card, with customer mode restored, when it is
        // moving, and otherwise the seventh, the question.
        if (dadosFechamento.isMovimentaEquipamentoCliente()) {
            movimentandoEquipamentoCliente = true;
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            NavegacaoEtapas.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    @OnClick(R.id.voltar_tem_movimentacao_equi_cliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        // Back from the customer question goes to material, then equipment, then
        // voltarParaObservacao, taking the first whose rule is not NAO.
        if(!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
            voltarParaMovimentacaoEquipamentoCliente();
        }else{
            if(!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                voltarParaMovimentacaoMaterial();
            }else{
                voltarParaObservacao();
            }
        }
    }

    //Getters and Setters
    public void setAlertaEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.alertaEquipamentosCliente = alertaEquipamentosCliente;
    }

    private void definirEquipamentosCliente(List<Equipamento> equipamentosCliente) {
        this.equipamentosTecnico = equipamentosCliente;
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Dialog getAlertaAnexarAssinatura() {
        return alertaAnexarAssinatura;
    }

    public void setAlertaAnexarAssinatura(Dialog alertaAnexarAssinatura) {
        this.alertaAnexarAssinatura = alertaAnexarAssinatura;
    }

    public Dialog getAlertaAnexarImagens() {
        return alertaAnexarImagens;
    }

    public Button getVoltarImagem() {
        return voltarImagem;
    }

    public Fechamento getFechamento() {
        return fechamento;
    }

    public Atendimento getAtendimento() {
        return atendimento;
    }

    public Button getAvancarImagem() {
        return avancarImagem;
    }

    public DadosFechamento getDadosFechamento() {
        return dadosFechamento;
    }

    public Dialog getAlertaFechamento() {
        return alertaFechamento;
    }

    public void setAlertaFechamento(Dialog alertaFechamento) {
        this.alertaFechamento = alertaFechamento;
    }

    public StatusTecnicoAtendimento getStatusTecnico() {
        return statusTecnico;
    }

    public void setAssinaturaAtiva(boolean assinaturaAtiva) {
        this.assinaturaAtiva = assinaturaAtiva;
    }

    public void setTiposImagens(List<String> tiposImagens) {
        // Takes effect the next time the image type dialog opens.
        this.tiposImagens = tiposImagens;
    }

    public Button getFinalizarAtendimento() {
        return finalizarAtendimento;
    }

    public void setAlertaPreviewFechamento(Dialog alertaPreviewFechamento) {
        this.alertaPreviewFechamento = alertaPreviewFechamento;
    }

    public Dialog getAtualizandoAtendimento() {
        return atualizandoAtendimento;
    }

    public void setAtualizandoAtendimento(Dialog atualizandoAtendimento) {
        this.atualizandoAtendimento = atualizandoAtendimento;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }

    public Integer getCobrancaAnterior() {
        // Defaults to position 0 when no charge choice has been made.
        return (cobrancaAnterior != null) ? cobrancaAnterior : 0;
    }

    public void setCobrancaAnterior(Integer cobrancaAnterior) {
        // When the saved closing data says no charge ("N"), the chosen service id is cleared.
        // geraCobranca is set by montarDadosFechamento, so before the first assembly it holds
        // whatever was saved.
        this.cobrancaAnterior = cobrancaAnterior;
        if ("N".equals(dadosFechamento.getGeraCobranca())) {
            dadosFechamento.setIdServico(null);
            Log.e("setCobrancaAnterior", dadosFechamento.getIdServico() + "");
        }
    }

    public void setAlertaObtendoMaterial(Dialog alertaObtendoMaterial) {
        this.alertaObtendoMaterial = alertaObtendoMaterial;
    }

    public void setAssinado(Boolean assinado) {
        this.assinado = assinado;
    }

    public ImageView getPreviewAssinatura() {
        return previewAssinatura;
    }

    public File getAssinaturaImagem() {
        return assinaturaImagem;
    }

    public void setAssinaturaImagem(File assinaturaImagem) {
        this.assinaturaImagem = assinaturaImagem;
    }

    public void setTirandoFoto(Boolean tirandoFoto) {
        this.tirandoFoto = tirandoFoto;
    }

    public Dialog getAlertaObtendoAssinatura() {
        return alertaObtendoAssinatura;
    }

    public void setAlertaObtendoAssinatura(Dialog alertaObtendoAssinatura) {
        this.alertaObtendoAssinatura = alertaObtendoAssinatura;
    }

    public void setAlertaMovimentacaoSap(Dialog alertaMovimentacaoSap) {
        this.alertaMovimentacaoSap = alertaMovimentacaoSap;
    }

    public Login getLogin() {
        return login;
    }

    public void setAlertaObtendoEquipamento(Dialog alertaObtendoEquipamento) {
        this.alertaObtendoEquipamento = alertaObtendoEquipamento;
    }

    public Dialog getAlertaObtendoMaterial() {
        return alertaObtendoMaterial;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public EquipamentoAutoCompleteAdapter getAdapterEquipamentoTecnico() {
        return adapterEquipamentoTecnico;
    }

    public List<Material> getMateriais() {
        return materiais;
    }

    public void setEquipamentoTecnicoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoTecnicoSelecionado = equipamentoTecnicoSelecionado;
    }

    public Date getUltimoProvisionamento() {
        // Reads and writes go to the atendimento, and setting the date saves the atendimento
        // immediately.
        return atendimento.getUltimoProvisionamento();
    }

    public void setUltimoProvisionamento(Date ultimoProvisionamento) {
        atendimento.setUltimoProvisionamento(ultimoProvisionamento);
        salvarAtendimento();
    }

    @Override
    protected void onDestroy() {
        // Releases NavegacaoEtapas, which every onStart starts, then unbinds the views.
        super.onDestroy();
        NavegacaoEtapas.liberar();
        this.unbinder.unbind();
    }
}
