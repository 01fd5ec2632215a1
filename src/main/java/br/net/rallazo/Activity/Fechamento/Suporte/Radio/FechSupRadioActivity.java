/*
 * Runs the step-by-step closing of one service visit. The visit is loaded from the code passed in
 * the launching intent. The technician then moves through cards for closing type and billing,
 * network mapping, photos, stock movements, serial or MAC, observation, preview, an optional
 * digital signature and the final send. Progress lives in three records, Etapas, DadosFechamento
 * and ImagensSalvas, which are read in onStart and written back through their DAOs on pause and on
 * back, so a reopened visit resumes where it stopped. Cards are switched through
 * TesteConexaoDialog.mostrarCards or mostrarCard, and atualizarEstadoFechamento rebuilds the
 * choice from the selected closing, the saved steps and a few in-memory flags. Progress dialogs
 * are never created here; each must be handed in through its setter before the step that shows it
 * runs.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.Radio;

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
import android.widget.ProgressBar;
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

import br.net.rallazo.Activity.helper.fechamento.suporte.FechamentoTipoChecker;
import br.net.rallazo.Activity.dialog.suporte.SuporteDialogs;
import br.net.rallazo.Activity.Fragment.CadastraEquipamentoRetirada;
import br.net.rallazo.Activity.Fragment.VerificaEquipamentoSapFragment;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.CobrancaListener;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener2;
import br.net.rallazo.Adapter.mapeamento.GatewaySelectListener;
import br.net.rallazo.Adapter.mapeamento.RepetidoraSelectListener;
import br.net.rallazo.Adapter.servico.ServicoListener;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.BuscaServicosApi;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.Class.API.ApiResponse;
import br.net.rallazo.Class.API.BuscaServicosResponse;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Atendimento.Servico;
import br.net.rallazo.Class.Atendimento.StatusTecnicoAtendimento;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.Class.Estoque.Equipamento.PatrimonioTecnico;
import br.net.rallazo.Class.Estoque.Material.Material;
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoEquipamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoMaterial;
import br.net.rallazo.Class.Fechamento.Etapas;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemSalva;
import br.net.rallazo.Class.Fechamento.Imagem.ImagensSalvas;
import br.net.rallazo.Class.Fechamento.mapeamento.gateway.GatewayLista;
import br.net.rallazo.Class.Fechamento.Mapeamento.Gateway.GatewayOpcao;
import br.net.rallazo.Class.Fechamento.Mapeamento.Interface.InterfaceOpcao;
import br.net.rallazo.Class.Fechamento.mapeamento.repetidora.RepetidoraLista;
import br.net.rallazo.Class.Fechamento.Mapeamento.Repetidora.RepetidoraOpcao;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoEquipamentoItem;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoMaterialItem;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.requisicao.BuscaContratoHelper;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoApiHelper;
import br.net.rallazo.Comunicacao.Fechamento.Envio.Mapeamento.MapeamentoApiHelper;
import br.net.rallazo.requisicao.fechamento.imagem.FechamentoServico;
import br.net.rallazo.Enum.OpcaoMovimentacao;
import br.net.rallazo.Enum.StatusContrato;
import br.net.rallazo.Enum.TipoServico;
import br.net.rallazo.ui.estoque.adapter.EquipamentoAdapter;
import br.net.rallazo.ui.estoque.adapter.EquipamentoClienteAdapter;
import br.net.rallazo.ui.estoque.adapter.MaterialAdapter;
import br.net.rallazo.lista.servico.adapter.ServicoAdapter;
import br.net.rallazo.Util.ArquivoUtil;
import br.net.rallazo.Util.DataUtil;
import br.net.rallazo.Util.dialogs.assinatura.AssinaturaUtil;
import br.net.rallazo.Util.dialogs.assinatura.OrdemServicoViewer;
import br.net.rallazo.Util.dialogs.estoque.EquipamentoMacUtil;
import br.net.rallazo.Util.dialogs.estoque.MaterialSelecaoUtil;
import br.net.rallazo.Util.dialog.InterfaceSelecaoUtil;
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
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static br.net.rallazo.Enum.CodigoRequisicao.COD_BARRAS;
import static br.net.rallazo.Enum.CodigoRequisicao.FOTO;
import static br.net.rallazo.Enum.CodigoRequisicao.GALERIA;
import static br.net.rallazo.Enum.ConstantesFechamento.COD_ATENDIMENTO;
import static br.net.rallazo.Enum.ConstantesFechamento.MOTIVO_REAGENDAMENTO;
import static br.net.rallazo.Enum.ConstantesFechamento.NAO;
import static br.net.rallazo.Enum.ConstantesFechamento.PROVIDER;
import static br.net.rallazo.Enum.ConstantesFechamento.SIM;
import static br.net.rallazo.Enum.ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO;

/**
 * The whole closing flow sits in this one activity. Its fields are the working copy of the visit,
 * and the public getters, setters and callback methods are what the listener, helper and dialog
 * classes that receive this activity can reach.
 */
public class FechSupRadioActivity extends AppCompatActivity {
    /**
     * Maximum number of thumbnails in gridImagens. Whenever quantidadeImagens reaches it, the
     * add-image button is hidden, and excluirImagem shows the button again after any deletion.
     */
    private final int limiteImagens = 6; //limite de imagens
    private Unbinder unbinder;
    private Login login;
    private StatusTecnicoAtendimento statusTecnico;
    private Atendimento atendimento;
    private DadosFechamento dadosFechamento;
    private Etapas etapas;
    private ImagensSalvas imagensSalvas;
    private Fechamento fechamentoSelecionado;
    /**
     * Index in the tipoFechamento spinner of the chosen closing. It stays null until
     * carregarTipoFechamento matches the saved closing code or the user picks an entry.
     */
    private Integer posicaoFechamento;
    /**
     * Index in the cobrancaServico spinner. getPosicaoCobranca reports 0 while this is null.
     */
    private Integer posicaoCobranca;
    private List<Equipamento> equipamentosFechamento;
    private List<Material> materiais;
    private List<Servico> servicosDisponiveis;
    private List<Servico> servicosSelecionados;
    /**
     * Kept in step with tiposImagensAdicionadas and with the children of gridImagens: entry i here
     * is thumbnail i in the grid. Both onPreviewImagemClick and onActivityResult rely on that
     * shared index.
     */
    private List<ImagemFechamento> imagensFechamento;
    /**
     * One type string per image, appended whenever an image is appended. It is handed to
     * ArquivoUtil.possuiTiposObrigatorios as the set of types already covered, and excluirImagem
     * removes one matching entry per deleted image.
     */
    private List<String> tiposImagensAdicionadas;
    private Equipamento equipamentoClienteSelecionado;
    private List<Equipamento> equipamentosCliente;
    /**
     * Stays null until onEquipamentosClienteCarregados builds it. removerEquipamentoDoSpinner and
     * adicionarEquipamentoSpinner use it directly, so they only work after that callback has run.
     */
    private ArrayAdapter<Equipamento> adapterEquipamentosCliente;
    private Equipamento equipamentoTecnicoSelecionado;
    private RepetidoraOpcao repetidoraSelecionada;
    private GatewayOpcao gatewaySelecionado;
    private InterfaceOpcao interfaceSelecionada;
    /**
     * Both start empty so the spinners can be built even before setRepetidoras or setGateways
     * replace these objects with loaded lists.
     */
    private RepetidoraLista repetidoras = new RepetidoraLista();
    private GatewayLista gateways = new GatewayLista();
    /**
     * True until the first selection callback of each spinner; the repetidora flag is set again
     * when its list is reloaded. That first callback ignores the delivered position and instead
     * restores the repetidora or gateway already stored on the visit.
     */
    private boolean repetidoraInicial = true;
    private boolean gatewayInicial = true;
    /**
     * Number of thumbnails currently in the grid. It also serves as the index of the camera image
     * that tirarFoto appended but whose result has not arrived yet. Example: with two thumbnails,
     * the pending photo sits at index 2.
     */
    private int quantidadeImagens = 0;
    /**
     * Set when a stored signature file is loaded or through setAssinado. finalizarAtendimentoEvent
     * refuses to send while this is false.
     */
    private boolean assinado = false;
    private File assinatura;
    /**
     * Remembers the type picked in the selection dialog across the gallery round trip, because the
     * GALERIA result in onActivityResult carries no type of its own.
     */
    private String tipoImagemSelecionado;
    /**
     * The types offered as radio buttons in mostrarSelecaoImagem. setTiposImagens may replace this
     * default list.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();

    @BindView(R.id.back)
    Toolbar toolbar;
    @BindView(R.id.drawer)
    DrawerLayout drawer;

    //region === LEITOR DE CÓDIGO DE BARRAS ===
    private boolean lendoCodigoBarras = false;
    //endregion

    //region === TIRAR FOTO ===
    private boolean tirandoFoto = false;
    //endregion

    //region === VERIFICAR CONEXÃO ===
    private boolean verificandoConexao = false;
    //endregion

    //region === ASSINATURA ===
    private boolean assinaturaAtiva = false;
    //endregion

    //region === EQUIPAMENTOS DO CLIENTE ===
    private boolean aguardandoEquipamentoCliente = false;
    //endregion

    //region === VERIFICAR EQUIPAMENTO ===
    @BindView(R.id.verificarEquipamento)
    Button verificarEquipamento;
    @BindView(R.id.criarEquipamento)
    Button criarEquipamento;
    //endregion

    //region === VERIFICAR CONEXÃO ===
    @BindView(R.id.verificaConexaoCard)
    CardView verificaConexaoCard;
    @BindView(R.id.testeConexaoLayout)
    LinearLayout testeConexaoLayout;
    @BindView(R.id.verficarNovamente)
    Button verficarNovamente;
    @BindView(R.id.voltarVerificaConexao)
    Button voltarVerificaConexao;
    //endregion

    //region === SELECIONAR TIPO DE FECHAMENTO ===
    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;
    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;
    @BindView(R.id.obtendoDados)
    ProgressBar obtendoDados;
    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;
    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;
    //endregion

    //region === SELECIONAR SERVICOS ===
    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;
    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;
    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;
    //endregion

    //region === DADOS DE MAPEAMENTO ===
    @BindView(R.id.dadosMapeamentoCard)
    CardView dadosMapeamentoCard;
    @BindView(R.id.dadosMapeamento)
    LinearLayout dadosMapeamento;
    @BindView(R.id.errorVerificaConexao)
    TextView errorVerificaConexao;
    @BindView(R.id.errorConexaoLabel)
    TextView errorConexaoLabel;
    @BindView(R.id.interfacePreview)
    TextView interfacePreview;

    //dados mapeamento/repetidora
    @BindView(R.id.dadosMapeamento1Layout)
    LinearLayout dadosMapeamento1Layout;
    @BindView(R.id.repetidora)
    Spinner repetidora;

    //dados mapeamento/gateway
    @BindView(R.id.dadosMapeamento2Layout)
    LinearLayout dadosMapeamento2Layout;
    @BindView(R.id.gateway)
    Spinner gateway;

    //dados mapeamento/interface
    @BindView(R.id.dadosMapeamento3Layout)
    LinearLayout dadosMapeamento3Layout;
    @BindView(R.id.selecionarInterface)
    Button selecionarInterface;

    //dados mapeamento/botões avançar/voltar
    @BindView(R.id.dadosMapeamento4Layout)
    LinearLayout dadosMapeamento4Layout;
    @BindView(R.id.avancarDadosMapeamento)
    Button avancarDadosMapeamento;
    //endregion

    //region === EQUIPAMENTOS DO TÉCNICO ===
    @BindView(R.id.equipamentosAutoComplete)
    AutoCompleteTextView equipamentosAutoComplete;
    /**
     * Built in carregarEquipamentos. Equipment added to the movement list is removed from it, and
     * removerEquipamento adds the item back, so the suggestions only list equipment not yet
     * chosen.
     */
    private EquipamentoAutoCompleteAdapter equipamentoAutoCompleteAdapter;
    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;
    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;
    // endregion

    //region === MATERIAIS ===
    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;
    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;
    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;
    //endregion

    //region === EQUIPAMENTOS DO CLIENTE ===
    @BindView(R.id.equipamentoCliente)
    Spinner equipamentoCliente;
    @BindView(R.id.equipamentosClienteLista)
    RecyclerView equipamentosClienteLista;
    @BindView(R.id.voltarEquipamentoCliente)
    Button voltarEquipamentoCliente;
    @BindView(R.id.avancarEquipamentoCliente)
    Button avancarEquipamentoCliente;
    // endregion

    //region === ADICIONAR IMAGENS ===
    @BindView(R.id.imagensFechamentoCard)
    CardView imagensFechamentoCard;
    @BindView(R.id.voltarImagem)
    Button voltarImagem;
    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;
    @BindView(R.id.avancarImagem)
    Button avancarImagem;
    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;
    @BindView(R.id.gridImagens)
    GridLayout gridImagens;
    //endregion

    //region === OBSERVAÇÃO FECHAMENTO ===
    @BindView(R.id.observacaoFechamentoCard)
    CardView observacaoFechamentoCard;
    @BindView(R.id.serialMacFechamentoInsCon)
    EditText serialMacFechamentoInsCon;
    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;
    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;
    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;
    // endregion

    //region === TEM MOVIMENTACAO ===
    @BindView(R.id.temMovimentacaoEquipamentoCard)
    CardView temMovimentacaoEquipamentoCard;
    @BindView(R.id.temMovimentacaoMaterialCard)
    CardView temMovimentacaoMaterialCard;
    @BindView(R.id.temMovimentacaoEquipamentoClienteCard)
    CardView temMovimentacaoEquipamentoClienteCard;
    @BindView(R.id.movimentaEquipamentosCard)
    CardView movimentaEquipamentosCard;
    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;
    @BindView(R.id.movimentaMateriaisCard)
    CardView movimentaMateriaisCard;
    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;
    @BindView(R.id.movimentaEquipamentosClienteCard)
    CardView movimentaEquipamentosClienteCard;
    @BindView(R.id.equipamentosClientePreview)
    TextView equipamentosClientePreview;
    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;
    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;

    @BindView(R.id.groupSimNao)
    RadioGroup groupSimNao;
    @BindView(R.id.simMov)
    RadioButton simMov;
    @BindView(R.id.naoMov)
    RadioButton naoMov;

    @BindView(R.id.avancarTemMovimentacaoEquiCliente)
    Button avancarTemMovimentacaoEquiCliente;
    @BindView(R.id.voltarTemMovimentacaoEquiCliente)
    Button voltarTemMovimentacaoEquiCliente;
    @BindView(R.id.groupSimNaoEquiCliente)
    RadioGroup groupSimNaoEquiCliente;
    @BindView(R.id.simMovEquiCliente)
    RadioButton simMovEquiCliente;
    @BindView(R.id.naoMovEquiCliente)
    RadioButton naoMovEquiCliente;
    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;
    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;
    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;
    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;
    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;
    //endregion

    //region === SERIAL/MAC ===
    @BindView(R.id.serialMacFechamentoCard)
    CardView serialMacFechamentoCard;
    @BindView(R.id.avancarSerialMacFechamento)
    Button avancarSerialMacFechamento;
    @BindView(R.id.voltarSerialMacFechamento)
    Button voltarSerialMacFechamento;
    //endregion

    //region === PREVIEW FECHAMENTO ===
    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;
    @BindView(R.id.previewFechamentoCard)
    CardView previewFechamentoCard;
    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;
    @BindView(R.id.sinalPreview)
    TextView sinalPreview;
    @BindView(R.id.previewAssinatura)
    ImageView previewAssinatura;
    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;
    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;
    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;
    //endregion

    //region === ASSINATURA DIGITAL ===
    @BindView(R.id.assinaturaFechamentoCard)
    CardView assinaturaFechamentoCard;
    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fech_sup_radio);
        // Keeps the display awake for the whole flow. onBackPressed clears this flag again before
        // leaving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        //Obtém o usuário atual.
        login = LoginDao.buscarLogado();

        //Obtém o atendimento atual pelo código recebido.
        Long codAtendimento = getIntent().getLongExtra(COD_ATENDIMENTO.getValor(), 0);
        // getLongExtra falls back to 0 when the extra is missing, and the null checks below handle
        // a visit that cannot be found.
        atendimento = AtendimentoDao.buscar(codAtendimento);

        //Volta caso o atendimento não exista.
        if (atendimento == null || atendimento.getCodAtendimento() == null){
            onBackPressed();
            return;
        }

        //Valor padrão das listas no início.
        equipamentosFechamento = new ArrayList<>();
        // These lists must exist before configurarListas runs, because that method passes them to
        // the RecyclerView adapters.
        materiais = new ArrayList<>();
        servicosDisponiveis = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();
        imagensFechamento = new ArrayList<>();
        equipamentosCliente = new ArrayList<>();

        configurarListas();

        // Created here so that carregarImagensSalvas, which runs later in onStart, can append the
        // types of images restored from storage.
        tiposImagensAdicionadas = new ArrayList<>();

        // Billing rows start hidden; nothing in this class makes them visible again.
        geraCobrancaLayout.setVisibility(View.GONE);
        servicoCobrancaLayout.setVisibility(View.GONE);

        // Both equipment buttons are shown unconditionally. Their handlers open fragments that
        // receive the SAP integration flag from the login.
        criarEquipamento.setVisibility(View.VISIBLE);
        verificarEquipamento.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The card controller is started with this activity before any mostrarCards call can
        // happen. onDestroy releases it with liberar.
        TesteConexaoDialog.iniciar(this);

        // Runs on every onStart, so the call is repeated each time the screen returns from the
        // camera, the gallery or the scanner.
        SuporteDialogs.setupForActivity(this);

        // Starts loading the technician's equipment. carregarEquipamentos accepts a
        // PatrimonioTecnico and falls back to the local equipment tables when none is given.
        FechamentoApiHelper.buscarPatrimonio(this, login);

        //Busca as etapas do atendimento.
        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        // A visit opened for the first time gets a fresh Etapas. contratoInstalado is true unless
        // the contract status equals AGUARDANDO_INSTALACAO, and the record is saved at once so the
        // next start finds it.
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setContratoInstalado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        }

        // Must come after etapas is loaded, since carregarImagensSalvas reads getImagensEnviadas
        // and saves etapas itself.
        carregarImagensSalvas();

        // Loaded before carregarStatusTecnico and carregarTipoFechamento, which both read
        // dadosFechamento. A missing record is created in memory only; it is written later by
        // salvarDadosFechamento.
        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());

        if (dadosFechamento == null) {
            //Cria um novo objeto de dadosFechamento caso esteja nulo
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        // Fetching repetidoras begins the mapping chain. Each repetidora selection then fetches
        // gateways, and the first gateway selection loads the stored interface.
        MapeamentoApiHelper.buscarRepetidoras(this, login);

        // Order matters here: carregarTipoFechamento sets the spinner listener, and the resulting
        // selection drives atualizarEstadoFechamento, which needs the status and closing data
        // loaded above.
        carregarStatusTecnico();
        carregarTipoFechamento();
    }

    @Override
    protected void onPause() {
        // Everything is persisted whenever the activity leaves the foreground, including while the
        // camera or gallery is open, so a process kill loses no progress.
        super.onPause();
        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamento();
        salvarImagens();
        // Writes only when a signature File is held. It stores that file's absolute path into
        // imagensSalvas and saves it.
        salvarCaminhoAssinatura();
    }

    /**
     * Restores the saved signature and the saved photos into the screen. It runs on every onStart,
     * so it must tolerate images that are already in imagensFechamento.
     */
    private void carregarImagensSalvas() {
        //Checa as imagens salvas.
        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());

        //Caso seja null, cria uma lista vazia.
        if (imagensSalvas == null) {
            // A new, empty record is saved immediately, so later starts take the else branch.
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagens();
        } else {
            //Verifica se possui uma assinatura.
            if ((imagensSalvas.getCaminhoAssinatura() != null) && (!imagensSalvas.getCaminhoAssinatura().trim().equals(""))) {
                // assinado and assinaturaAtiva are only set when a File object comes back for the
                // stored path.
                assinatura = ArquivoUtil.obterArquivo(imagensSalvas.getCaminhoAssinatura());
                if (assinatura != null) {
                    //Marca como assinado e carrega a assinatura na interface.
                    assinado = true;
                    assinaturaAtiva = true;
                    // The full signature file is decoded without downsampling for the preview
                    // image.
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(assinatura.getAbsolutePath()));
                }
            }
            //Carrega as imagens salvas.
            if (!etapas.getImagensEnviadas() && (imagensSalvas.getImagens() != null)) {
                // Starts true and drops to false when the list is empty or any entry is still
                // unsent. Example: three saved images, one not sent, gives false.
                boolean fotosEnviadas = true;
                if (!(imagensSalvas.getImagens().size() > 0)) {
                    fotosEnviadas = false;
                }

                for (ImagemSalva temp : imagensSalvas.getImagens()) {
                    if (!temp.isEnviada()) {
                        fotosEnviadas = false;
                    }
                    // Entries whose stored path is the literal text null are skipped entirely.
                    if (!temp.getCaminho().equalsIgnoreCase("null")) {

                        File ImagemSalva = ArquivoUtil.obterArquivo(temp.getCaminho());

                        if (ImagemSalva != null) {
                            // onStart runs again after each camera or gallery return. Matching by
                            // file name stops an image already in imagensFechamento from getting a
                            // second thumbnail.
                            boolean outroNome = true;
                            for (ImagemFechamento ImagemSalvaTemp : imagensFechamento) {
                                if (ImagemSalvaTemp.getArquivo().getName().equals(ImagemSalva.getName())) {
                                    outroNome = false;
                                    break;
                                }
                            }
                            if (outroNome) {
                                String tipo;
                                //O tipo da imagem é o prefixo do nome do arquivo, antes do primeiro "_".
                                if (ImagemSalva.getName().split("_").length >= 1) {
                                    // split always yields at least one element, so the type
                                    // becomes the leading part of the name, or the whole name when
                                    // it has no underscore.
                                    tipo = ImagemSalva.getName().split("_")[0];
                                } else {
                                    tipo = "PADRAO";
                                }

                                // The upload flag is carried over so adicionarPreviewImagem can
                                // show the uploaded or not-uploaded icon.
                                imagensFechamento.add(new ImagemFechamento(ImagemSalva, tipo, temp.isEnviada()));

                                tiposImagensAdicionadas.add(tipo);

                                //Reduz a imagem para gerar a miniatura.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // inSampleSize 4 decodes at a quarter of the width and height, so
                                // a 4000x3000 photo is read as 1000x750 before being scaled to the
                                // 80x80 thumbnail.
                                options.inSampleSize = 4;
                                Bitmap fotoBitmap = BitmapFactory.decodeFile(temp.getCaminho(), options);
                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(fotoBitmap, 80, 80, true);
                                // adicionarPreviewImagem reads imagensFechamento at this index.
                                // The image must therefore be added to the list first, and the
                                // counter raised only afterwards.
                                adicionarPreviewImagem(scaledBitmap, quantidadeImagens);
                                quantidadeImagens++;
                                //Esconde o botão de adicionar ao atingir o limite de imagens.
                                if (quantidadeImagens >= limiteImagens) {
                                    // The same limit check is repeated wherever a thumbnail is
                                    // added, in this method and in both branches of
                                    // onActivityResult.
                                    addImageDocumento.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                }

                // When every image is already sent, or customer equipment is being awaited,
                // tirandoFoto is cleared so atualizarEstadoFechamento does not send the user back
                // to the image card.
                if ((aguardandoEquipamentoCliente) || (fotosEnviadas)) {
                    tirandoFoto = false;
                }

                // This whole block only runs while imagensEnviadas is false. Once it becomes true,
                // saved images are no longer loaded into the grid on later starts.
                etapas.setImagensEnviadas(fotosEnviadas);
                salvarEtapas();
            }
        }
    }

    /**
     * Public so the signature flow can persist the file path. It is also called from onPause.
     */
    public void salvarCaminhoAssinatura() {
        if (assinatura != null) {
            imagensSalvas.setCaminhoAssinatura(assinatura.getAbsolutePath());
            salvarImagens();
        }
    }

    private void salvarImagens() {
        ImagensSalvasDao.salvar(imagensSalvas);
    }

    @Override
    public void onBackPressed() {
        salvarAtendimento();
        salvarDadosFechamento();
        salvarEtapas();
        salvarImagens();
        // Matches the flag added in onCreate, so the screen may sleep again once the flow is left.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the return item finishes the activity; any other item is swallowed by returning
        // true. onPause still runs during finish, so the data is saved.
        if (item.getItemId() == R.id.menu_return) {
            finish();
        }
        return true;
    }

    /*
     * Carrega os spinners de tipo de fechamento e de cobrança.
     * */
    private void carregarTipoFechamento() {

        // Labels are added in the same order as getFechamentos, so a spinner position is also an
        // index into that list.
        List<Fechamento> fechamentoList = atendimento.getFechamentos();
        ArrayList<String> listFechamento = new ArrayList<>();

        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());

            // The saved closing is only located when the closing was already assembled and a code
            // was stored; codes are compared as long values.
            if (etapas.getFechamentoMontado()) {
                if (dadosFechamento.getCodFechamento() != null) {
                    if (fechamento.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                        // size minus one is the index of the label just added. Example: a match on
                        // the third closing gives position 2.
                        posicaoFechamento = listFechamento.size() - 1;
                        fechamentoSelecionado = fechamento;
                    }
                }
            }
        }

        // The listener is attached before the adapter, so the selection the spinner reports once
        // the adapter is set also reaches this activity.
        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener2(this));

        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>
                (this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);

        // Later setSelection calls win. A posicaoTipoFechamento stored in dadosFechamento
        // overrides the position found by code matching.
        if (posicaoFechamento != null) {
            tipoFechamento.setSelection(posicaoFechamento);
        }

        //Bloqueia a seleção quando o fechamento já foi montado.
        if (etapas.getFechamentoMontado()) {
            if (posicaoFechamento != null) {
                tipoFechamento.setSelection(posicaoFechamento);
                // An assembled closing cannot change its type. carregarPreview and
                // montarDadosFechamento disable the spinner as well.
                tipoFechamento.setEnabled(false);
            }
        }

        if (dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }

        //Set o evento de seleção na cobrança do serviço
        cobrancaServico.setOnItemSelectedListener(new CobrancaListener(this, login.getNomeTecnico()));

        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>
                (this, R.layout.layout_item_simples_spinner, getResources().getStringArray(R.array.sim_nao));
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);

        // Precedence for the billing position: the stored position first, then the in-memory
        // posicaoCobranca, and otherwise a default taken from the visit.
        if (dadosFechamento.getPosicaoCobranca() != null) {
            posicaoCobranca = dadosFechamento.getPosicaoCobranca();
            cobrancaServico.setSelection(posicaoCobranca);

        } else {
            if (posicaoCobranca != null) {
                cobrancaServico.setSelection(posicaoCobranca);
            } else {
                // The default is index 1 when the visit flags billing for an upgrade or downgrade
                // visit, otherwise index 2. Both index the R.array.sim_nao entries.
                cobrancaServico.setSelection((atendimento.getGeraCobrancaVisitaUpgradeDowngrade()) ? 1 : 2);
            }
        }

        //Bloqueia a seleção quando o fechamento já foi montado.
        if (etapas.getFechamentoMontado()) {
            // Billing is locked only when the closing is assembled and a billing position was
            // actually stored.
            if (dadosFechamento.getPosicaoCobranca() != null) {
                cobrancaServico.setEnabled(false);
            }
        }
    }

    /*
     * Carrega o spinner de serviços do atendimento.
     * */
    public void carregarServicos() {
        // Rebuilt after buscarServicos has replaced atendimento.getServicos. Spinner positions
        // equal indexes in that list, which onServicoSelecionado relies on.
        List<Servico> servicoList = atendimento.getServicos();
        ArrayList<String> listServico = new ArrayList<>();

        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }

        // ServicoListener receives this activity; onServicoSelecionado maps a position back to a
        // Servico.
        servicoCobranca.setOnItemSelectedListener(new ServicoListener(this));
        ArrayAdapter<String> adapterServico = new ArrayAdapter<>
                (this, R.layout.layout_item_simples_spinner, listServico);
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        servicoCobranca.setAdapter(adapterServico);

    }


    /*
     * Carrega os equipamentos do técnico no auto complete.
     * */
    public void carregarEquipamentos(PatrimonioTecnico patrimonioTecnico) {
        // The source list is chosen in this order: the equipment of a given PatrimonioTecnico,
        // else the local table filtered by the visit's SAP branch when the login integrates with
        // SAP, else all local equipment of the technician.
        if (equipamentosAutoComplete != null) {
            List<Equipamento> equipamentos;
            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            } else {
                if (login.getIntegraSap()) {
                    equipamentos = EquipamentoDao.buscarPorTecnicoFilial(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                } else {
                    equipamentos = EquipamentoDao.buscarPorTecnico(login.getCodTecnico());
                }
            }
            // A new adapter replaces any previous one, so equipment removed from the suggestions
            // earlier reappears when this runs again.
            equipamentoAutoCompleteAdapter = new EquipamentoAutoCompleteAdapter(this, android.R.layout.simple_list_item_1, equipamentos);
            equipamentosAutoComplete.setAdapter(equipamentoAutoCompleteAdapter);
            // Suggestions appear after a single typed character. Picking one adds it straight away
            // through onEquipamentoSelecionado.
            equipamentosAutoComplete.setThreshold(1);
            equipamentosAutoComplete.setOnItemClickListener(this::onEquipamentoSelecionado);
        }
        // alertaObtendoEquipamento may never have been set. Any exception while dismissing is
        // printed and ignored, so the list still shows.
        try{
            if (alertaObtendoEquipamento != null) {
                alertaObtendoEquipamento.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picking a suggestion adds it immediately, exactly as pressing the add-equipment button
     * would.
     */
    private void onEquipamentoSelecionado(AdapterView adapterView, View view, int position, long index) {
        equipamentoTecnicoSelecionado = equipamentoAutoCompleteAdapter.getItem(position);
        adicionaEquipamentoEvent();
    }

    private void carregarStatusTecnico() {
        // A visit without a stored status gets the current date and time as its start. That start
        // is shown as the arrival time and later sent as inicioAtividade.
        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());
        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.dataHoraAtual());
        }
        dataHoraChegada.setText(DataUtil.formatarDataHora(statusTecnico.getInicioAtividade()));

        // The observation field is only prefilled while it is blank: first from the visit's own
        // observation when that is not blank, otherwise from the saved closing observation,
        // otherwise empty.
        if (obsFechamentoInsCon.getText().toString().trim().equals("")) {
            obsFechamentoInsCon.setText(
                    (atendimento.getObservacao() != null && !atendimento.getObservacao().trim().equals("")) ?
                            atendimento.getObservacao() : ((dadosFechamento.getObsFechamento() != null) ?
                            dadosFechamento.getObsFechamento() : ""));
        }
    }

    /*
     * Preenche o preview do fechamento com os dados da tela.
     * */
    public void preencherPreview() {
        // Builds the preview text from the in-memory lists, one item's toString per line followed
        // by a newline. Any exception is printed, leaving whatever text was already set.
        try {
            String equipamentosClienteTexto = "";
            anexarImagemPreview.setText((etapas.getImagensEnviadas() ? SIM : NAO).getValor());
            String equipamentosTexto = "";
            String materiaisTexto = "";

            // These lists hold what the user picked on this screen. carregarPreview instead
            // rebuilds them from dadosFechamento.
            for (Equipamento equipamento : equipamentosFechamento) {
                equipamentosTexto = equipamentosTexto.concat(String.format("%s \n", equipamento.toString()));
            }

            for (Material material : materiais) {
                materiaisTexto = materiaisTexto.concat(String.format("%s \n", material.toString()));
            }

            for (Equipamento equipamento : equipamentosCliente) {
                equipamentosClienteTexto = equipamentosClienteTexto.concat(String.format("%s \n", equipamento.toString()));
            }

            equipamentosPreview.setText(equipamentosTexto);
            materiaisPreview.setText(materiaisTexto);
            equipamentosClientePreview.setText(equipamentosClienteTexto);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The preview shows the observation field as currently typed, not the saved value.
        try {
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        } catch (Exception e) {
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        }
    }

    private void buscarServicos() {
        // Two chained asynchronous calls: first a token is obtained, then the services of the
        // selected closing are requested with that token. Retrofit delivers both callbacks on the
        // Android main thread, so they may touch views.
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(FechSupRadioActivity.this, "Falha ao buscar os servi\u00e7os, tente novamente.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Uses fechamentoSelecionado at the moment the token arrives. If the selection
                // changed in between, services for the newer choice are fetched.
                Call<BuscaServicosResponse> retornoCall = BuscaServicosApi.buscarServicos(fechamentoSelecionado.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if ((response.isSuccessful()) && (response.body() != null)) {
                            // Reset before scanning so the flag reflects only the latest response.
                            // Example: services with isVenda values "0" and "1" set it to true.
                            etapas.setPossuiServicoVenda(false);
                            BuscaServicosResponse responseServicos = response.body();

                            servicosDisponiveis.clear();
                            for (Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicosDisponiveis.add(servico);
                            }
                            // isVenda is compared as the string "1". The scan stops at the first
                            // sale service.
                            for (Servico servico : responseServicos.getServicos()) {
                                if (servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiServicoVenda(true);
                                    break;
                                }
                            }
                            // The visit's service list is replaced before the spinner is rebuilt,
                            // keeping spinner positions and list indexes aligned.
                            atendimento.setServicos(responseServicos.getServicos());
                            atualizarEstadoFechamento();
                            carregarServicos();
                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechSupRadioActivity.this, "Falha ao buscar os servi\u00e7os, tente novamente.", Toast.LENGTH_LONG).show();

                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechSupRadioActivity.this, "Falha ao buscar os servi\u00e7os, tente novamente.", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * posicao comes from the services spinner, whose order matches atendimento.getServicos, so it
     * indexes that list directly.
     */
    public void onServicoSelecionado(Integer posicao) {
        Servico servico = atendimento.getServicos().get(posicao);
        dadosFechamento.setIdServicoCobranca(servico.getIdServico());
    }

    private void carregarPreview() {
        // Rebuilds the preview from the stored closing data rather than from the screen. A stored
        // closing code with no match falls back to an empty Fechamento.
        try {
            Fechamento fechamentoAtual = new Fechamento();

            for (Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamentoAtual = fech;
                    break;
                }
            }

            // Finds the spinner entry by description text rather than by code, because the spinner
            // holds only descriptions.
            int position = 0;
            for (position = 0; position < (tipoFechamento.getAdapter()).getCount(); position++) {
                if ((tipoFechamento.getAdapter().getItem(position).toString().equals(fechamentoAtual.getDescricaoFechamento()))) {
                    break;
                }
            }

            tipoFechamento.setSelection(position);
            // The stored billing position is only restored for closings that charge a visit.
            if (fechamentoAtual.getGeraCobrancaVisita()) {
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both spinners are always disabled after loading the preview, even when the lookups above
        // failed.
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        try {
            // A missing ONT signal shows as empty text.
            sinalPreview.setText(atendimento.getSinalONT() != null ? atendimento.getSinalONT().toString() : "");
            anexarImagemPreview.setText((etapas.getImagensEnviadas() ? SIM : NAO).getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without SAP, only product and material codes are stored, so full records are read
            // back from the local DAOs. With SAP, the complete lists were stored in
            // dadosFechamento by montarDadosFechamento.
            if(!login.getIntegraSap()) {
                if (dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    long[] codProdutos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];

                    // Items with a null product code leave 0 in their slot of the code array.
                    for (int i = 0; i < codProdutos.length; i++) {
                        if (dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto() != null) {
                            codProdutos[i] = dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();
                        }
                    }

                    equipamentosFechamento = EquipamentoDao.buscarPorCodigos(codProdutos);
                }

                if (dadosFechamento.getMovimentacaoMateriais() != null) {

                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacaoMateriais().size()];

                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = dadosFechamento.getMovimentacaoMateriais().get(i).getCodMaterial();
                    }

                    materiais = MaterialDao.buscarPorCodigos(codMateriaiss);

                    // Quantities are not in the material table, so each one is copied back from
                    // the stored movement with the same code.
                    for (Material mat : materiais) {
                        for (MovimentacaoMaterialItem temp : dadosFechamento.getMovimentacaoMateriais()) {
                            if (temp.getCodMaterial().longValue() == mat.getCodMaterial().longValue()) {
                                mat.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }

                    }
                }
            } else {
                // These assignments point the fields at the stored lists. configurarListas gave
                // the RecyclerView adapters the earlier list objects.
                equipamentosFechamento = dadosFechamento.getEquipamentosSap();
                materiais = dadosFechamento.getMateriaisSap();
            }

            String equipamentosTexto = "";
            String materiaisTexto = "";

            for (Equipamento equipamento : equipamentosFechamento) {
                equipamentosTexto = equipamentosTexto.concat(String.format("%s \n", equipamento.toString()));
            }

            for (Material material : materiais) {
                materiaisTexto = materiaisTexto.concat(String.format("%s \n", material.toString()));
            }

            String equipamentosClienteTexto = "";
            // Without SAP, customer equipment is listed by product code only, one code per line.
            if(login.getIntegraSap()){
                equipamentosCliente = dadosFechamento.getEquipamentosClienteSap();
                if (equipamentosCliente != null) {
                    for (Equipamento equipamento : equipamentosCliente) {
                        equipamentosClienteTexto = equipamentosClienteTexto.concat(String.format("%s \n", equipamento.toString()));
                    }
                }
            } else {
                if (dadosFechamento.getMovimentacaoEquipamentosCliente() != null) {
                    for (MovimentacaoEquipamentoItem equipamento : dadosFechamento.getMovimentacaoEquipamentosCliente()) {
                        equipamentosClienteTexto = equipamentosClienteTexto.concat(String.format("%s \n", equipamento.getCodProduto()));
                    }
                }
            }

            equipamentosPreview.setText(equipamentosTexto);
            materiaisPreview.setText(materiaisTexto);
            equipamentosClientePreview.setText(equipamentosClienteTexto);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            observacaoPreview.setText(dadosFechamento.getObsFechamento());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mostrarFinalizar() {
        // Loads the stored preview and turns the preview's advance button into the final send.
        carregarPreview();
        TesteConexaoDialog.setTextoFinalizar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        // setOnClickListener replaces the click binding made by ButterKnife, so from now on the
        // button sends immediately and no longer opens the confirmation dialog of
        // avancarPreviewFechamentoEvent.
        avancarPreviewFechamento.setOnClickListener(this::finalizarPreviewClick);
        voltarPreviewFechamento.setVisibility(View.GONE);
        // Only the eleventh flag, the preview card, stays visible.
        TesteConexaoDialog.mostrarCards(View.GONE, View.GONE,
                View.GONE, View.GONE, View.GONE,
                View.GONE, View.GONE, View.GONE,
                View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    private void finalizarPreviewClick(View view) {
        enviarFechamento();
    }

    /**
     * Only the mapping block's visibility changes here; the selected repetidora, gateway and
     * interface are kept.
     */
    private void setMapeamentoVisible(boolean validaMapeamento) {
        int valida;
        if (validaMapeamento) {
            valida = View.VISIBLE;
        } else {
            valida = View.GONE;
        }
        dadosMapeamento.setVisibility(valida);
    }

    public void onTipoFechamentoSelecionado(Integer posicao) {
        // The chosen position is stored and saved at once, so the spinner comes back on it at the
        // next start.
        posicaoFechamento = posicao;
        dadosFechamento.setPosicaoTipoFechamento(posicao);
        salvarDadosFechamento();

        // The closing is resolved by its description; the first closing with equal text wins.
        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();

        for (Fechamento fechamento : atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                fechamentoSelecionado = fechamento;
                break;
            }
        }

        // Runs before the service fetch so the right card shows immediately. buscarServicos calls
        // it again once services arrive.
        atualizarEstadoFechamento();
        setMapeamentoVisible(fechamentoSelecionado.getValidaMapeamento());

        // Every change of closing type triggers a new token and service request.
        buscarServicos();
    }

    /*
     * Define qual card do fluxo é exibido conforme o fechamento selecionado e as etapas concluídas.
     * */
    private void atualizarEstadoFechamento() {

        // mostrarCards takes thirteen visibility flags in a fixed card order. Within this class,
        // the first is the starting card, the second the connection check, the third images, the
        // fourth and fifth the technician-equipment question and list, the sixth and seventh
        // materials, the eighth and ninth customer equipment, the eleventh the preview, the
        // twelfth the signature and the thirteenth the finished state. A closing code of -100
        // hides all of them.
        if (fechamentoSelecionado.getCodFechamento() == -100) {

            TesteConexaoDialog.mostrarCards(
                    GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);

        } else if (etapas.getAtendimentoFinalizado()) {
            // A finished visit shows only the thirteenth card, whatever closing is selected.
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, VISIBLE);

        } else if (FechamentoTipoChecker.isFechamentoVisita(fechamentoSelecionado)) {

            // A visit closing that is already assembled goes straight to the preview or the
            // signature, depending on whether a signature is required and already sent.
            if (etapas.getFechamentoMontado()) {
                carregarPreview();
                if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!etapas.getAssinaturaEnviada()) {
                        if (!assinado && !assinaturaAtiva) {
                            // Postponed by 10 ms through a Handler so the signature opens after
                            // this method has finished switching cards. It is skipped when a
                            // signature exists or is already being taken.
                            new Handler().postDelayed(this::abrirAssinaturaInicial, 10);
                        }
                        TesteConexaoDialog.mostrarCards(GONE,  GONE,
                                GONE, GONE,  GONE,
                                GONE,  GONE,  GONE,
                                GONE,  GONE,  GONE,
                                VISIBLE,  GONE
                        );
                    } else {
                        TesteConexaoDialog.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                        // As in mostrarFinalizar, this replaces the ButterKnife confirmation click
                        // with a direct send.
                        avancarPreviewFechamento.setOnClickListener(this::finalizarPreviewClickAssinatura);
                        voltarPreviewFechamento.setVisibility(View.GONE);
                        TesteConexaoDialog.mostrarCards(GONE, GONE,
                                GONE, GONE, GONE,
                                GONE, GONE, GONE,
                                GONE, GONE, VISIBLE, GONE, GONE);
                    }
                } else {
                    TesteConexaoDialog.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(this::finalizarPreviewClickSemAssinatura);
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, VISIBLE, GONE, GONE);
                }
            } else {
                // For an unassembled visit closing the flags are checked in a fixed order:
                // tirandoFoto, verificandoConexao, aguardandoEquipamentoCliente,
                // lendoCodigoBarras. The first one set picks the card, and with none set the first
                // card shows.
                if (tirandoFoto) {
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            VISIBLE, GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                } else if (verificandoConexao) {
                    TesteConexaoDialog.mostrarCards(GONE, VISIBLE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                } else if (aguardandoEquipamentoCliente) {
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE,
                            VISIBLE, GONE, GONE, GONE, GONE);
                } else if (lendoCodigoBarras) {
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, VISIBLE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                } else {
                    TesteConexaoDialog.mostrarCards(VISIBLE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);

                }
            }
        } else {
            // Other closing types skip mapping and movement and open at the serial/MAC card when
            // required, otherwise at the observation card, unless a photo is being taken.
            if(!etapas.getFechamentoMontado()) {

                if (!tirandoFoto) {
                    if (etapas.getExigeSerialMac()) {
                        TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
                    } else {
                        TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
                    }
                } else {
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            VISIBLE, GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                }

                // configurarCards takes twelve flags, unlike the thirteen of mostrarCards.
                TesteConexaoDialog.configurarCards(VISIBLE, VISIBLE,
                        VISIBLE, VISIBLE, VISIBLE,
                        VISIBLE, VISIBLE, VISIBLE,
                        GONE, VISIBLE, VISIBLE, VISIBLE);

                TesteConexaoDialog.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

            } else {
                // An assembled closing that is not yet finished shows the preview, whose advance
                // button sends directly.
                if (!etapas.getAtendimentoFinalizado()) {
                    carregarPreview();
                    TesteConexaoDialog.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(this::finalizarPreviewClickSemAssinatura2);
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, VISIBLE, GONE, GONE);

                } else {
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE, VISIBLE);
                }
            }
        }
    }

    /**
     * Opens the signature capture for this visit code.
     */
    private void abrirAssinaturaInicial() {
        AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
    }

    private void finalizarPreviewClickAssinatura(View view) {
        enviarFechamento();
    }

    private void finalizarPreviewClickSemAssinatura(View view) {
        enviarFechamento();
    }

    private void finalizarPreviewClickSemAssinatura2(View view) {
        enviarFechamento();
    }

    /**
     * Each list gets its own vertical LinearLayoutManager; a RecyclerView cannot share a layout
     * manager with another.
     */
    private void configurarListas() {
        equipamentosLista.setAdapter(new EquipamentoAdapter(equipamentosFechamento, this));
        RecyclerView.LayoutManager layout1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosLista.setLayoutManager(layout1);

        materiaisLista.setAdapter(new MaterialAdapter(materiais, this));
        RecyclerView.LayoutManager layout2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        materiaisLista.setLayoutManager(layout2);

        equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(equipamentosCliente, this));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosClienteLista.setLayoutManager(layout3);

        servicosLista.setAdapter(new ServicoAdapter(servicosSelecionados, this, servicosDisponiveis));
        RecyclerView.LayoutManager layout4 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layout4);
    }

    public void carregarRepetidoras() {
        // The view may not be bound when this is called, and then nothing happens.
        if (repetidora != null) {
            repetidora.setOnItemSelectedListener(new RepetidoraSelectListener(this));
            ArrayAdapter<RepetidoraOpcao> adapterRepetidora = new ArrayAdapter<>(
                    this, R.layout.layout_item_simples_spinner, repetidoras.getRepetidoras());
            adapterRepetidora.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            repetidora.setAdapter(adapterRepetidora);

            // Cleared until onRepetidoraSelecionada runs for the new adapter.
            repetidoraSelecionada = null;
            repetidoraInicial = true;
        }
    }

    public void onRepetidoraSelecionada(Integer position) {

        // The first callback is used to restore the stored repetidora: the loop stops at the
        // matching id, or pos stays 0 when the visit has none. Example: a stored id equal to the
        // third option gives pos 2.
        if (repetidoraInicial) {
            //Na primeira seleção, posiciona na repetidora já gravada no atendimento.
            int pos = 0;
            if (atendimento.getIdRepetidora() != null) {
                for (pos = 0; pos < repetidoras.getRepetidoras().size(); pos++) {
                    if (atendimento.getIdRepetidora().longValue() == repetidoras.getRepetidoras().get(pos).getIdRepetidora().longValue()) {
                        break;
                    }
                }
                if (pos >= repetidoras.getRepetidoras().size()) {
                    pos = 0;
                }
            }
            repetidora.setSelection(pos);
            repetidoraInicial = false;
            // Read from the same position that was just selected, so the spinner and the field
            // agree.
            repetidoraSelecionada = repetidoras.getRepetidoras().get(pos);

        } else {
            // A manual change disables advancing until a gateway and interface are resolved again;
            // carregarInterfaces and the mapping dialog flow enable the button.
            repetidoraSelecionada = (RepetidoraOpcao) this.repetidora.getItemAtPosition(position);
            avancarDadosMapeamento.setEnabled(false);
        }

        // Both paths end by loading the gateways, so every repetidora change refreshes the gateway
        // spinner.
        MapeamentoApiHelper.buscarGateways(this, login);
    }

    public void carregarGateways() {
        // Reloading gateways also clears the selected interface, because interfaces belong to a
        // gateway.
        if (this.gateway != null) {
            this.gateway.setOnItemSelectedListener(new GatewaySelectListener(this));
            ArrayAdapter<GatewayOpcao> adapterGateways = new ArrayAdapter<>(
                    this, R.layout.layout_item_simples_spinner, gateways.getGateways());
            adapterGateways.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            this.gateway.setAdapter(adapterGateways);

            gatewaySelecionado = null;
            interfaceSelecionada = null;
        }
    }

    public void onGatewaySelecionado(Integer position) {
        // Same restore-on-first-callback pattern as onRepetidoraSelecionada, using the stored
        // gateway id.
        if (gatewayInicial) {
            //Na primeira seleção, posiciona no gateway já gravado no atendimento.
            int pos = 0;
            if (atendimento.getIdGateway() != null) {
                for (pos = 0; pos < gateways.getGateways().size(); pos++) {
                    if (atendimento.getIdGateway().longValue() == gateways.getGateways().get(pos).getIdGateway().longValue()) {
                        break;
                    }
                }
                if (pos >= gateways.getGateways().size()) {
                    pos = 0;
                }
            }
            gateway.setSelection(pos);
            gatewayInicial = false;
            gatewaySelecionado = gateways.getGateways().get(pos);

            // Only the first, restored gateway loads the stored interface automatically. Later
            // gateway changes require choosing one through selecionaInterfaceEvent.
            carregarInterfaces();
        } else {
            // Changing the gateway does not clear interfaceSelecionada here.
            gatewaySelecionado = (GatewayOpcao) this.gateway.getItemAtPosition(position);
        }
    }

    private void carregarInterfaces() {
        // Acts only when the visit already has an interface id. It needs repetidoraSelecionada,
        // which the first repetidora callback sets.
        if (atendimento.getIdInterface() != null) {
            int pos = 0;
            for (pos = 0; pos < gatewaySelecionado.getInterfaces().size(); pos++) {
                if (atendimento.getIdInterface().longValue() == gatewaySelecionado.getInterfaces().get(pos).getIdInterface().longValue()) {
                    break;
                }
            }
            if (pos >= gatewaySelecionado.getInterfaces().size()) {
                return;
            }
            interfaceSelecionada = gatewaySelecionado.getInterfaces().get(pos);
            // The resolved ids are written back to the visit and the interface id to the closing
            // data, and both are saved.
            atendimento.setIdRepetidora(repetidoraSelecionada.getIdRepetidora());
            atendimento.setIdGateway(gatewaySelecionado.getIdGateway());
            atendimento.setIdInterface(interfaceSelecionada.getIdInterface());

            dadosFechamento.setIdInterface(interfaceSelecionada.getIdInterface());
            salvarAtendimento();
            salvarDadosFechamento();

            interfacePreview.setText(interfaceSelecionada.toString());

            // Re-enables advancing, which a manual repetidora change had disabled.
            avancarDadosMapeamento.setEnabled(true);

        }

    }

    public void mostrarObtendoDados(int visibilidade) {
        // The progress bar may be unbound when this is called; then the call has no effect.
        if (obtendoDados != null) {
            obtendoDados.setVisibility(visibilidade);
        }
    }

    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {
        // When the closing requires mapping, the gateway must offer interfaces and one must be
        // selected; otherwise an alert is shown and the step stays open.
        if (fechamentoSelecionado.getValidaMapeamento()) {
            if ((gatewaySelecionado != null) && (gatewaySelecionado.getInterfaces() != null) && (gatewaySelecionado.getInterfaces().size() != 0)) {
                if (interfaceSelecionada != null) {
                    dadosFechamento.setIdInterface(interfaceSelecionada.getIdInterface());
                    etapas.setMapeamentoConcluido(true);
                    atendimento.setIdRepetidora(repetidoraSelecionada.getIdRepetidora());
                    atendimento.setIdGateway(gatewaySelecionado.getIdGateway());
                    atendimento.setIdInterface(interfaceSelecionada.getIdInterface());

                    salvarAtendimento();

                    salvarEtapas();
                    salvarDadosFechamento();
                    // Next step: the image card when the closing requires images that are not yet
                    // sent, otherwise the first stock-movement step.
                    if (!fechamentoSelecionado.getImagensConclusaoVisita() || etapas.getImagensEnviadas()) {
                        avancarParaMovimentacao();
                    } else {
                        TesteConexaoDialog.mostrarCards(GONE, GONE,
                                VISIBLE, GONE, GONE,
                                GONE, GONE, GONE,
                                GONE, GONE, GONE, GONE, GONE);
                    }
                } else {
                    Functions.alertInfor(findViewById(R.id.drawer), "Voc\u00ea deve preencher todos os campos.");
                }
            } else {
                Functions.alertInfor(findViewById(R.id.drawer), "Voc\u00ea deve preencher todos os campos.");
            }

        } else {
            // Without mapping validation the step is marked done with no checks, while the same
            // save and routing follow.
            etapas.setMapeamentoConcluido(true);
            salvarAtendimento();
            salvarEtapas();
            salvarDadosFechamento();
            if (!fechamentoSelecionado.getImagensConclusaoVisita() || etapas.getImagensEnviadas()) {
                avancarParaMovimentacao();
            } else {
                TesteConexaoDialog.mostrarCards(GONE, GONE,
                        VISIBLE, GONE, GONE,
                        GONE, GONE, GONE,
                        GONE, GONE, GONE, GONE, GONE);
            }
        }
    }

    @OnClick(R.id.voltarVerificaConexao)
    public void voltarTesteConexaoEvent() {
        // Leaving the connection check clears its flag so atualizarEstadoFechamento no longer
        // returns to it.
        verificandoConexao = false;
        TesteConexaoDialog.mostrarCards(VISIBLE, GONE,
                GONE, GONE, GONE,
                GONE, GONE, GONE,
                GONE, GONE, GONE, GONE, GONE);
    }

    @OnClick(R.id.avancarVerificaConexao)
    public void avancarTesteConexaoEvent() {
        // After the connection check, required but unsent images come first; otherwise the flow
        // goes on to stock movement.
        verificandoConexao = false;
        if (fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensEnviadas()) {
            tirandoFoto = true;
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    VISIBLE, GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        } else {
            avancarParaMovimentacao();
        }
    }

    @OnClick(R.id.verficarNovamente)
    public void verificarNovamenteEvent() {
        // Shows the test layout again and hides the retry and back buttons while the check is
        // repeated.
        getTesteConexaoLayout().setVisibility(View.VISIBLE);
        getVerificarNovamente().setVisibility(View.GONE);
        voltarVerificaConexao.setVisibility(View.GONE);

        verificandoConexao = true;
    }

    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        // Visit closings go back to the first card. Other closings go back to serial/MAC or
        // observation, mirroring where their forward path came from.
        if (FechamentoTipoChecker.isFechamentoVisita(fechamentoSelecionado)) {
            TesteConexaoDialog.mostrarCards(VISIBLE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        } else {
            if (etapas.getExigeSerialMac()) {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
            }
        }
        // Cleared after the card switch so reopening the screen does not land on the image card
        // again.
        tirandoFoto = false;
    }

    /*
     * Valida as imagens anexadas e envia ou avança no fluxo.
     * */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        // permitido is true when the added types cover the closing's mandatory types, as judged by
        // ArquivoUtil.
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamentoSelecionado.getImagensFechamento(), tiposImagensAdicionadas);
        if (fechamentoSelecionado.getImagensConclusaoVisita() && permitido) {
            if (imagensFechamento.size() > 0) {
                // Uploading hides the advance button and shows alertaAnexarImagens, which must
                // have been set through setAlertaAnexarImagens. getAvancarImagem and
                // getAlertaAnexarImagens expose both to other classes.
                avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                FechamentoServico.enviarImagens(this, login, atendimento, imagensFechamento);
            } else {
                avancarParaMovimentacao();
            }
        } else if (fechamentoSelecionado.getImagensConclusaoVisita() && !permitido) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        } else if (!(fechamentoSelecionado.getImagensConclusaoVisita()) && (imagensFechamento.size() > 0)) {
            avancarImagem.setVisibility(View.GONE);
            alertaAnexarImagens.show();

            FechamentoServico.enviarImagens(this, login, atendimento, imagensFechamento);
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita()) {
            tirandoFoto = false;
            if (FechamentoTipoChecker.isFechamentoVisita(fechamentoSelecionado)) {
                avancarParaMovimentacao();
            } else {
                preencherPreview();
                TesteConexaoDialog.mostrarCards(GONE, GONE,
                        GONE, GONE, GONE,
                        GONE, GONE, GONE,
                        GONE, GONE, VISIBLE, GONE, GONE);
            }
        } else {
            preencherPreview();
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, VISIBLE, GONE, GONE);
        }
    }

    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {

        // When equipment movement is optional, back returns to the yes/no question, the fourth
        // card; otherwise to the first card.
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, VISIBLE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        } else {
            mostrarPrimeiroCard();
        }
    }

    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {
        // At least one equipment is required unless the visit already carries a docEntry.
        if ((equipamentosFechamento.size() < 1) && (atendimento.getDocEntry() == null)) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            // Reaching this point records that equipment moves, whatever the yes/no question said
            // before.
            dadosFechamento.setMovimentaEquipamento(true);

            // Next steps are tried in a fixed order: materials, then customer equipment, then
            // serial/MAC or observation. Rule values are compared case-insensitively with the
            // OpcaoMovimentacao names, where SIM opens the list and loads its data and any other
            // non-NAO value opens the yes/no question.
            if (atendimento.getMovimentaEstoqueAtendimento() && (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name()))) {
                if(atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    buscarMaterial();
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, VISIBLE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                } else {
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            VISIBLE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                }
            } else if (atendimento.getMovimentaEstoqueAtendimento() && (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name()))) {
                if(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    buscarEquipamentoCliente();
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE,
                            VISIBLE, GONE, GONE, GONE, GONE);
                }else{
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, VISIBLE,
                            GONE, GONE, GONE, GONE, GONE);
                }
            } else if (etapas.getExigeSerialMac()) {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
            }

        }
    }

    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        // Back from materials goes to the material question when it is optional, else to the
        // equipment step if that is enabled, else to the first card.
        if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    VISIBLE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
            mostrarMovimentacaoEquipamento();
        } else {
            mostrarPrimeiroCard();
        }
    }

    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {
        // The same at-least-one-item rule as for equipment applies, also waived by a docEntry.
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if ((materiais.size() < 1) && (atendimento.getDocEntry() == null)) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
            } else {
                if (atendimento.getMovimentaEstoqueAtendimento() && (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name()))) {
                    if(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        buscarEquipamentoCliente();
                        TesteConexaoDialog.mostrarCards(GONE, GONE,
                                GONE, GONE, GONE,
                                GONE, GONE, GONE,
                                VISIBLE, GONE, GONE, GONE, GONE);
                    }else{
                        TesteConexaoDialog.mostrarCards(GONE, GONE,
                                GONE, GONE, GONE,
                                GONE, GONE, VISIBLE,
                                GONE, GONE, GONE, GONE, GONE);
                    }
                } else if (etapas.getExigeSerialMac()) {
                    TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
                }
            }
        } else {
            // When the visit does not move stock, the user is told so and the flow skips to
            // serial/MAC or observation.
            Functions.DialogPers(this, "Atendimento marcado para n\u00e3o movimentar estoque.", "Entendi");
            if (etapas.getExigeSerialMac()) {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
            }
        }
    }

    /*
     * Busca os equipamentos do contrato (antigo, em caso de upgrade/downgrade).
     * */
    private void buscarContrato() {
        // Upgrade or downgrade visits read the equipment of the old contract, and other visits
        // that of the current one. The SAP variant also needs the customer code.
        if (atendimento.getTipoServico().equalsIgnoreCase(TipoServico.UPGRADE_DOWNGRADE.getValor())) {
            if (login.getIntegraSap()) {
                BuscaContratoHelper.buscarContratoSap(this, login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
            } else {
                BuscaContratoHelper.buscarContrato(atendimento.getCodContratoAntigo(), this);
            }
        } else {
            if (login.getIntegraSap()) {
                BuscaContratoHelper.buscarContratoSap(this, login, atendimento.getCodCliente(), atendimento.getCodContrato());
            } else {
                BuscaContratoHelper.buscarContrato(atendimento.getCodContrato(), this);
            }
        }
    }

    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {

        // Only visit closings go back from here. The flow steps back to the last movement step
        // whose rule is not NAO, checked in reverse order: customer equipment, materials,
        // equipment.
        if(FechamentoTipoChecker.isFechamentoVisita(fechamentoSelecionado)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoEquipamentoCliente();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoMaterial();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoEquipamento();
                } else {
                    mostrarPrimeiroCard();
                }
            } else {
                mostrarPrimeiroCard();
            }
        }
    }

    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        // A blank observation, after trimming, blocks advancing. The untrimmed text is stored.
        if (!(obsFechamentoInsCon.getText().toString().trim().equals(""))) {
            dadosFechamento.setObsFechamento(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();
            // Routing order: the billing card when Functions.hasExibeCobranca allows it, then the
            // preview for visit closings, then images when required and unsent, otherwise the
            // preview.
            if(Functions.hasExibeCobranca(fechamentoSelecionado, atendimento)) {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ServicoCobrancaCard.getPosicao());
            } else if (FechamentoTipoChecker.isFechamentoVisita(fechamentoSelecionado)) {
                preencherPreview();
                TesteConexaoDialog.mostrarCards(GONE, GONE,
                        GONE, GONE, GONE,
                        GONE, GONE, GONE,
                        GONE, GONE, VISIBLE, GONE, GONE);
            } else if (!etapas.getImagensEnviadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                voltarImagem.setVisibility(View.VISIBLE);
                TesteConexaoDialog.mostrarCards(GONE, GONE,
                        VISIBLE, GONE, GONE,
                        GONE, GONE, GONE,
                        GONE, GONE, GONE, GONE, GONE);
            } else {
                preencherPreview();
                TesteConexaoDialog.mostrarCards(GONE, GONE,
                        GONE, GONE, GONE,
                        GONE, GONE, GONE,
                        GONE, GONE, VISIBLE, GONE, GONE);
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        // Only the ids of the chosen services are stored. They decide geraCobranca in
        // montarDadosFechamento when no unproductive-visit charge applies.
        List<Long> servicosIds = new ArrayList<>();

        for (Servico servico : servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }

        // Not saved here; the ids reach storage with the next salvarDadosFechamento, including the
        // one in onPause.
        dadosFechamento.setIdsServicos(servicosIds);

        if (FechamentoTipoChecker.isFechamentoVisita(fechamentoSelecionado)) {
            preencherPreview();
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, VISIBLE, GONE, GONE);
        } else if (!etapas.getImagensEnviadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
            tirandoFoto = true;
            voltarImagem.setVisibility(View.VISIBLE);
            TesteConexaoDialog.mostrarCards(GONE, GONE, VISIBLE, GONE,
                    GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            preencherPreview();
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, VISIBLE, GONE, GONE);
        }
    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        // Back from services always returns to the observation card.
        TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
    }

    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {
        // The dialog receives the available and selected lists and the RecyclerView, so it can
        // update the selection itself.
        SelecaoServicos.mostrar(this,
                fechamentoSelecionado,
                servicosDisponiveis,
                servicosSelecionados,
                servicosLista);
    }

    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        // Visit closings go back to serial/MAC or observation. Others go back to images while any
        // are unsent.
        if (FechamentoTipoChecker.isFechamentoVisita(fechamentoSelecionado)) {
            if (etapas.getExigeSerialMac()) {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
            }
        } else {
            // Unsent images make the image card, with its back button, the previous step.
            if (!etapas.getImagensEnviadas()) {
                tirandoFoto = true;
                voltarImagem.setVisibility(View.VISIBLE);
                TesteConexaoDialog.mostrarCards(GONE, GONE,
                        VISIBLE, GONE, GONE,
                        GONE, GONE, GONE,
                        GONE, GONE, GONE, GONE, GONE);
            } else {
                if (etapas.getExigeSerialMac()) {
                    TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
                }
            }
        }
    }

    /*
     * Pede a confirmação dos dados antes de montar o fechamento.
     * */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        // The dialog cannot be dismissed by tapping outside. Only Confirm starts the assembly;
        // Cancel leaves everything as it was.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), this::onConfirmarPreview)
                .setNegativeButton(getString(R.string.cancelar), (dialog, id) -> {

                });
        builder.create().show();
    }

    /**
     * The dialog arguments are unused; confirming always starts the same assembly.
     */
    private void onConfirmarPreview(DialogInterface dialog, int which) {
        iniciarMontagemFechamento();
    }

    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        // Ignored while a signature capture is already open, so two captures never run at once.
        if (!assinaturaAtiva) {
            AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
        }
    }

    /*
     * Envia a assinatura para finalizar o atendimento.
     * */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        // alertaAnexarAssinatura must have been set through its setter. The stored signature file
        // is sent together with the visit and the login.
        if (assinado) {
            alertaAnexarAssinatura.show();
            FechamentoApiHelper.enviarAssinatura(this, login, atendimento, assinatura);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    /*
     * Adiciona o equipamento selecionado do técnico à lista de movimentação.
     * */
    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent() {
        // Requires both a picked suggestion and non-blank text, so clearing the box after picking
        // blocks the add.
        if ((equipamentoTecnicoSelecionado == null) || (equipamentosAutoComplete.getText().toString().trim().equals(""))) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        } else {
            Long codProduto = equipamentoTecnicoSelecionado.getCodProduto();
            // The record is read again from the technician's local stock by product code; when it
            // is not found there, nothing is added but the list is still refreshed.
            Equipamento equipamento = EquipamentoDao.buscarDoTecnico(login.getCodTecnico(), codProduto);
            if (equipamento != null) {
                // The visit's movement rule decides whether several equipments of the same type
                // may be added. Functions.validaMovimentacaoEquipamento applies it with the SAP
                // flag.
                boolean permitirVarios = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean add = Functions.validaMovimentacaoEquipamento(equipamento, equipamentosFechamento, permitirVarios, login.getIntegraSap());
                if (add) {
                    equipamentosFechamento.add(equipamento);
                    limparSelecaoEquipamento(equipamentoTecnicoSelecionado);
                }else{
                    // The rejection dialog appears only when repeated types are forbidden; other
                    // rejections pass silently.
                    if(!permitirVarios){
                        Functions.DialogPers(
                                this,
                                getString(R.string.nao_permitido_mov_equipamento_tipo),
                                getString(R.string.btn_ok)
                        );
                    }
                }
            }

            ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).setEquipamentos(equipamentosFechamento);
            Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
        }
    }

    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent() {
        // The material dialog is scoped to the visit's SAP branch.
        MaterialSelecaoUtil.mostrar(this, atendimento.getFilialSapTecnico());
    }

    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        // The flag must be set before the scanner opens, because onActivityResult only accepts
        // COD_BARRAS results while it is true.
        lendoCodigoBarras = true;
        LeitorCodigoBarras.abrir(this);
    }


    /*
     * Mostra o diálogo para escolher o tipo da imagem e a origem (galeria ou câmera).
     * */
    private void mostrarSelecaoImagem() {
        // Builds a full-screen dialog with one radio button per image type and buttons for
        // gallery, camera and cancel.
        Dialog selecionarImagem = new Dialog(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);
        RadioGroup radioGroupTipoImagem = dialogView.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();

        // The radio buttons get no explicit ids; each is matched by comparing its runtime id with
        // the group's checked id.
        for (String tipo : tiposImagens) {
            RadioButton radioButton = new RadioButton(this);

            // Types listed in the closing's mandatory types are labelled with a suffix. The suffix
            // is stripped again when the selection is read.
            if (fechamentoSelecionado.getImagensFechamento() != null && fechamentoSelecionado.getImagensFechamento().size() > 0) {
                if (fechamentoSelecionado.getImagensFechamento().contains(tipo)) {
                    radioButton.setText(String.format("%s (*OBRIGAT\u00d3RIO)", tipo));
                } else {
                    radioButton.setText(tipo);
                }
            } else {
                radioButton.setText(tipo);
            }

            radioGroupTipoImagem.addView(radioButton);
            radioButtons.add(radioButton);
        }

        // The gallery path stores the type in tipoImagemSelecionado, because the GALERIA result
        // arrives later in onActivityResult.
        dialogView.findViewById(R.id.galeria).setOnClickListener((view) -> {
            String texto = "PADRAO";
            boolean ok = false;
            for (RadioButton temp : radioButtons) {
                if (radioGroupTipoImagem.getCheckedRadioButtonId() == temp.getId()) {
                    // The replaced text must match the suffix format above exactly, or the suffix
                    // would end up in the type and the file name.
                    texto = temp.getText().toString().replace(" (*OBRIGAT\u00d3RIO)", "");
                    ok = true;
                    break;
                }
            }

            if (ok) {
                // A blank type falls back to PADRAO, the same default used when restoring saved
                // images.
                tipoImagemSelecionado = texto.trim().equals("") ? "PADRAO" : texto.trim();
                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");
                // The chooser offers both content pickers and gallery apps; the pick intent is
                // added as an extra initial choice.
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });
                // The dialog closes only after the picker starts; without a selected type it stays
                // open and shows an alert.
                startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)), GALERIA.getValor());
                selecionarImagem.dismiss();
            } else {
                Functions.alertInfor(radioGroupTipoImagem, getString(R.string.deve_selecionar_tipo_foto));
            }
        });

        dialogView.findViewById(R.id.tirarFoto).setOnClickListener((view) -> {

            String texto = "PADRAO";
            boolean ok = false;
            for (RadioButton temp : radioButtons) {
                if (radioGroupTipoImagem.getCheckedRadioButtonId() == temp.getId()) {
                    texto = temp.getText().toString().replace(" (*OBRIGAT\u00d3RIO)", "");
                    ok = true;
                    break;
                }
            }


            if (ok) {
                // The camera path passes the type straight to tirarFoto, which creates the file
                // and records the type before launching.
                tirarFoto(texto.trim().equals("") ? "PADRAO" : texto.trim());
                selecionarImagem.dismiss();

            } else {
                Functions.alertInfor(radioGroupTipoImagem, getString(R.string.deve_selecionar_tipo_foto));
            }
        });

        dialogView.findViewById(R.id.cancelar).setOnClickListener(view -> selecionarImagem.dismiss());
        selecionarImagem.setContentView(dialogView);
        // Without a window the layout below cannot be set, so the dialog is never shown.
        if (selecionarImagem.getWindow() == null) {
            throw new AssertionError();
        }

        // The window is sized to the whole display, so the dialog covers the screen.
        selecionarImagem.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        selecionarImagem.getWindow().setLayout(width, height);
        selecionarImagem.show();
    }


    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        lendoCodigoBarras = false;
        // The selection dialog opens only when PermissaoUtil reports the needed permissions.
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);
        if (abrirDialogo) {
            mostrarSelecaoImagem();
        }
    }


    /*
     * Adiciona o equipamento selecionado do cliente à lista de movimentação.
     * */
    @OnClick(R.id.adicionaEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {
        // The spinner's current item is used, not equipamentoClienteSelecionado from the selection
        // callback.
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getSelectedItem();
        if (equipamentoClienteSelecionado != null) {
            boolean add = true;

            // Duplicates are detected by product code. An equipment already in the list is not
            // added again, but it is still removed from the spinner.
            for (Equipamento equ : equipamentosCliente) {
                if (equ.getCodProduto().longValue() == equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }

            if (add) {
                equipamentosCliente.add(equipamentoClienteSelecionado);
            }

            // Removing the item from the spinner keeps the same equipment from being offered
            // twice. removerEquipamentoCliente puts it back.
            removerEquipamentoDoSpinner(equipamentoClienteSelecionado);
            equipamentoClienteSelecionado = null;

            ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).setEquipamentos(equipamentosCliente);
            Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        // Leaving customer equipment clears the waiting flag, so atualizarEstadoFechamento no
        // longer returns to that card.
        aguardandoEquipamentoCliente = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, VISIBLE,
                    GONE, GONE, GONE, GONE, GONE);
        } else {
            if(!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                mostrarMovimentacaoMaterial();
            }else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                mostrarMovimentacaoEquipamento();
            } else {
                mostrarPrimeiroCard();
            }
        }
    }

    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {
        // At least one customer equipment is required unless the visit has a docEntry.
        if ((equipamentosCliente.size() < 1) && (atendimento.getDocEntry() == null)) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            aguardandoEquipamentoCliente = false;
            if (etapas.getExigeSerialMac()) {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
            }
        }
    }

    /*
     * Adiciona a miniatura de uma imagem na grade.
     * */
    private void adicionarPreviewImagem(Bitmap fotoDocumento, int posicao) {
        // Inflated without a parent, then inserted into the grid at index quantidadeImagens, so
        // grid order always equals imagensFechamento order.
        View imagem = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        // A generated id gives every thumbnail a unique id.
        imagem.setId(View.generateViewId());
        ImageView imagemPreview = imagem.findViewById(R.id.foto);
        ImageView uploadStatus = imagem.findViewById(androidx.media.R.id.icon);
        TextView tipoImagem = imagem.findViewById(R.id.tipo);
        // posicao must be a valid index in imagensFechamento; the label and the upload icon are
        // read from that entry.
        tipoImagem.setText(imagensFechamento.get(posicao).getTipo());
        if (imagensFechamento.get(posicao).isEnviada()) {
            uploadStatus.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            uploadStatus.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }
        imagemPreview.setImageBitmap(fotoDocumento);
        imagem.setOnClickListener(this::onPreviewImagemClick);
        // Uses the field quantidadeImagens, not posicao; every caller passes the same value.
        gridImagens.addView(imagem, quantidadeImagens);
    }

    private void onPreviewImagemClick(View view) {
        // The thumbnail's index among the grid children is also its index in imagensFechamento.
        int position = 0;
        for (position = 0; position < gridImagens.getChildCount(); position++) {
            if (gridImagens.getChildAt(position).equals(view)) {
                break;
            }
        }
        mostrarPreviewImagem(position);
    }

    private void mostrarPreviewImagem(int position) {
        // The dialog title shows the type and a 1-based number. Example: position 0 gives image
        // number 1.
        ImagemFechamento fotoFechamentoTemp = imagensFechamento.get(position);
        Dialog previewImagem = new Dialog(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);
        TextView tipo = dialogView.findViewById(R.id.titulo);
        tipo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), position + 1));
        dialogView.findViewById(R.id.voltar).setOnClickListener(view -> previewImagem.dismiss());
        dialogView.findViewById(R.id.excluir).setOnClickListener((view) -> excluirImagem(position, previewImagem, view));
        ImageView imagem = dialogView.findViewById(R.id.imagem);
        // The preview decodes the file at a quarter of its width and height before scaling to
        // 380x350.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap fotoBitmap = BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(fotoBitmap, 380, 350, true);
        imagem.setImageBitmap(scaledBitmap);

        previewImagem.setContentView(dialogView);
        if (previewImagem.getWindow() == null) {
            throw new AssertionError();
        }
        previewImagem.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        previewImagem.getWindow().setLayout(width, height);

        previewImagem.show();
    }

    private void excluirImagem(int position, Dialog previewImagem, View view) {
        // Deletion keeps all stores aligned: the saved record, one type entry, the grid view, the
        // list entry and the counter.
        if (imagensFechamento.size() > 0) {
            int index = 0;
            boolean teste = false;
            // The saved entry is matched by absolute path, because ImagemSalva stores the path of
            // the same File.
            String removerString = imagensFechamento.get(position).getArquivo().getAbsolutePath();
            for (ImagemSalva temp : imagensSalvas.getImagens()) {
                if (temp.getCaminho().equals(removerString)) {
                    teste = true;
                    break;
                }
                index++;
            }

            if (teste) {
                imagensSalvas.getImagens().remove(index);
            }

            index = 0;
            teste = false;
            // Only the first matching type is removed, since there is one entry per image.
            // Example: types [A, B, A], deleting an A leaves [B, A], which still covers both
            // types.
            String removerTipo = imagensFechamento.get(position).getTipo();
            for (String temp : tiposImagensAdicionadas) {
                if (temp.equals(removerTipo)) {
                    teste = true;
                    break;
                }
                index++;
            }

            if (teste) {
                tiposImagensAdicionadas.remove(index);
            }

            // The reduced saved list is written before the view and list entries are removed.
            salvarImagens();
            // The view and the list entry are removed at the same index, keeping grid and list
            // aligned.
            gridImagens.removeViewAt(position);
            imagensFechamento.remove(position);
            quantidadeImagens--;
            addImageDocumento.setVisibility(View.VISIBLE);
        }
        previewImagem.dismiss();
    }

    private void iniciarMontagemFechamento() {
        // alertaPreviewFechamento must have been set. Posting the assembly to the main-thread
        // queue lets show() return and the dialog be drawn before the work runs.
        alertaPreviewFechamento.show();
        // montarDadosFechamento dismisses the same dialog at its end.
        new Handler().post(this::montarDadosFechamento);
    }

    /*
     * Monta os dados do fechamento a partir do atendimento e da tela.
     * */
    private void montarDadosFechamento() {
        // Copies everything the send needs from the visit, the login, the status and the screen
        // into dadosFechamento, then marks the closing as assembled.
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        // The start time is formatted for sending from the status loaded in carregarStatusTecnico.
        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setInicioAtividade(DataUtil.formatarDataHoraEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(fechamentoSelecionado.getCodFechamento());

        // Billing rule: closings without a visit charge send N. With a visit charge, an unsolved
        // closing on a visit that bills unproductive visits sends S. Otherwise S is sent only when
        // at least one service was chosen. Example: a solved closing with two services gives S,
        // and with none gives N.
        if (fechamentoSelecionado != null && fechamentoSelecionado.getGeraCobrancaVisita()){
            if((!fechamentoSelecionado.isSolucionado()) && atendimento.isEmiteCobrancaVisitaImprodutiva()){
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca((dadosFechamento.getIdsServicos() != null && dadosFechamento.getIdsServicos().size() > 0) ? "S" : "N");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        // A stored interface id is kept. Otherwise the visit's id is used, then the one picked in
        // the dialog.
        if (dadosFechamento.getIdInterface() == null) {
            if (atendimento.getIdInterface() != null) {
                dadosFechamento.setIdInterface(atendimento.getIdInterface());
            } else if (interfaceSelecionada != null) {
                dadosFechamento.setIdInterface(interfaceSelecionada.getIdInterface());
            }

        }

        // A movement flag stays true only when its list has items; an empty list turns the flag
        // off, so nothing is sent for it.
        if (dadosFechamento.getMovimentaMaterial() && !materiais.isEmpty()) {
            if(login.getIntegraSap()){
                dadosFechamento.setMateriaisSap(materiais);
            }else{
                List<MovimentacaoMaterial> mList = new ArrayList<>();
                for (Material mat : materiais){
                    mList.add(new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }
                dadosFechamento.setMovimentacaoMateriais(mList);
            }
            dadosFechamento.setMovimentaMaterial(true);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }

        // Without SAP, customer equipment with both a catalog item id and a product id is sent
        // with MAC, cost and both ids. Other items are sent by product code only.
        if (dadosFechamento.getMovimentaEquipamentoCliente() && !equipamentosCliente.isEmpty()) {
            if(login.getIntegraSap()){
                dadosFechamento.setEquipamentosClienteSap(equipamentosCliente);
            } else {
                List<MovimentacaoEquipamento> mList = new ArrayList<>();
                for (Equipamento equi : equipamentosCliente){
                    // Both ids must be present to use the detailed form.
                    if(equi.getIdItemCatalogo() != null && equi.getIdProduto() != null)
                        mList.add(new MovimentacaoEquipamentoItem(equi.getMac(), equi.getValorCusto(), equi.getIdProduto(), equi.getIdItemCatalogo()));
                    else
                        mList.add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacaoEquipamentosCliente(mList);
            }

            dadosFechamento.setMovimentaEquipamentoCliente(true);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
        }

        // Technician equipment is sent by product code only when SAP is not used.
        if (dadosFechamento.getMovimentaEquipamento() && !equipamentosFechamento.isEmpty()) {
            if(login.getIntegraSap()){
                dadosFechamento.setEquipamentosSap(equipamentosFechamento);
            } else {
                List<MovimentacaoEquipamento> mList = new ArrayList<>();
                for (Equipamento equi : equipamentosFechamento){
                    mList.add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacaoEquipamentos(mList);
            }
            dadosFechamento.setMovimentaEquipamento(true);
        } else {
            dadosFechamento.setMovimentaEquipamento(false);
        }

        // Rescheduling closings build their justification and observation from the
        // MOTIVO_REAGENDAMENTO template. The observation here comes from the visit record, not
        // from the text field.
        if (FechamentoTipoChecker.isReagendamento(fechamentoSelecionado)) {
            String obs = "";
            if ((atendimento.getJustificativaReagendamento() != null) && (!atendimento.getJustificativaReagendamento().equals(""))) {
                obs = atendimento.getJustificativaReagendamento();
            }

            // The template receives the previous justification, or empty text, and the closing
            // description.
            obs = String.format(MOTIVO_REAGENDAMENTO.getValor(), obs, fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(obs);

            String obsFechamento;
            if (atendimento.getObservacao() == null) {
                obsFechamento = "";
            } else {
                obsFechamento = atendimento.getObservacao();
            }

            // The typed observation is not used for rescheduling; obsFechamento is the formatted
            // visit observation.
            obsFechamento = String.format(MOTIVO_REAGENDAMENTO.getValor(), obsFechamento, fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(obs);
            dadosFechamento.setJustificativa(obs);
            dadosFechamento.setObsFechamento(obsFechamento);
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else if (FechamentoTipoChecker.isRealizadoPorTecnico(fechamentoSelecionado)) {
            String obs = "";
            if ((atendimento.getJustificativaReagendamento() != null) && (!atendimento.getJustificativaReagendamento().equals(""))) {
                obs = atendimento.getJustificativaReagendamento();
            }

            // The technician-performed template receives the previous justification and the
            // technician's name.
            obs = String.format(TECNICO_REALIZOU_ATENDIMENTO.getValor(), obs, login.getNomeTecnico());
            dadosFechamento.setJustificativa(obs);
            dadosFechamento.setObsFechamento(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else {
            // Every other closing type sends an empty justification.
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObsFechamento(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        }

        // Set the same way for every closing type; serialMac is taken from the field again, so the
        // field always wins.
        dadosFechamento.setObservacaoTecnico(obsFechamentoInsCon.getText().toString());
        dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        salvarDadosFechamento();

        // Marking the closing assembled makes later starts open the preview or signature instead
        // of the edit steps.
        etapas.setFechamentoMontado(true);
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);
        salvarEtapas();
        alertaPreviewFechamento.dismiss();
        // With a signature required, the capture opens after 10 ms unless a signature exists or is
        // open, and the twelfth card shows. Without one, both remaining branches end in
        // enviarFechamento.
        if(fechamentoSelecionado.getAssinaturaDigitalObrigatoria()){
            if (!assinaturaAtiva && !assinado) {
                new Handler().postDelayed(this::abrirAssinatura, 10);
            }
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE, VISIBLE, GONE);
        } else if (!FechamentoTipoChecker.isFechamentoVisita(fechamentoSelecionado)) {
            if(fechamentoSelecionado.getAssinaturaDigitalObrigatoria()){
                if (!assinaturaAtiva && !assinado) {
                    new Handler().postDelayed(this::abrirAssinaturaAlternativa, 10);
                }
                TesteConexaoDialog.mostrarCards(GONE, GONE,
                        GONE, GONE, GONE,
                        GONE, GONE, GONE,
                        GONE, GONE, GONE, VISIBLE, GONE);
            } else {
                enviarFechamento();
            }
        } else {
            enviarFechamento();
        }
    }

    private void abrirAssinatura() {
        AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
    }

    private void abrirAssinaturaAlternativa() {
        AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
    }

    private void enviarFechamento() {
        // alertaFechamento must have been set. The helper sends the assembled dadosFechamento with
        // the login.
        alertaFechamento.show();
        FechamentoApiHelper.enviarFechamento(this, login, dadosFechamento);
    }

    public void onEquipamentosClienteCarregados(List<Equipamento> equipamentos) {
        // Builds the customer equipment spinner from the loaded list and closes
        // alertaEquipamentosCliente, which buscarEquipamentoCliente opened.
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));
        adapterEquipamentosCliente = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, equipamentos);
        equipamentoCliente.setAdapter(adapterEquipamentosCliente);
        alertaEquipamentosCliente.dismiss();
    }

    public void onEquipamentoClienteSelecionado(Integer position) {
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getItemAtPosition(position);
    }

    /*
     * Grava no atendimento a repetidora, o gateway e a interface selecionados.
     * */
    public void atualizarInterfacePreview() {
        // Runs only when all three mapping choices exist and the preview view is bound. It writes
        // the ids to the visit but not to dadosFechamento; avancarDadosMapeamentoEvent does that.
        if ((repetidoraSelecionada != null) && (gatewaySelecionado != null) && (interfaceSelecionada != null)) {
            if (interfacePreview != null) {
                atendimento.setIdRepetidora(repetidoraSelecionada.getIdRepetidora());
                atendimento.setIdGateway(gatewaySelecionado.getIdGateway());
                atendimento.setIdInterface(interfaceSelecionada.getIdInterface());

                interfacePreview.setText(interfaceSelecionada.toString());
                salvarAtendimento();
            }
        }
    }

    public void salvarAtendimento() {
        // Persists the whole visit record, including the mapping ids set on it.
        AtendimentoDao.salvar(atendimento);
    }

    @OnClick(R.id.selecionarInterface)
    public void selecionaInterfaceEvent() {
        // The interface dialog needs a gateway with at least one interface.
        if ((gatewaySelecionado != null) && (gatewaySelecionado.getInterfaces() != null) && (this.gatewaySelecionado.getInterfaces().size() > 0)) {
            InterfaceSelecaoUtil.mostrar(this);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), "Esse gateway n\u00e3o possui Interface para selecionar...");
        }
    }

    private void adicionarAutoComplete(Equipamento equipamento) {
        equipamentoAutoCompleteAdapter.add(equipamento);
    }

    /**
     * Removes the first equipment with the same product code and returns it to the suggestions. A
     * null argument only refreshes the list.
     */
    public void removerEquipamento(Equipamento equipamento) {
        if (equipamento != null) {
            int posicao = 0;
            // Matching is by product code, since the list holds records read from the DAO rather
            // than the adapter's own objects.
            for (posicao = 0; posicao < equipamentosFechamento.size(); posicao++) {
                if (equipamentosFechamento.get(posicao).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }
            }

            equipamentosFechamento.remove(posicao);

            // Puts the equipment back into the suggestions so it can be chosen again.
            adicionarAutoComplete(equipamento);
        }

        ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).setEquipamentos(equipamentosFechamento);
        Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
    }

    private void limparSelecaoEquipamento(Equipamento equipamento) {
        // Removing the chosen item from the suggestions prevents it from being picked twice.
        equipamentoAutoCompleteAdapter.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    public void removerMaterial(Material material) {
        if (material != null) {
            // Removes the first material with the same code; a null argument only refreshes.
            int posicao = 0;
            for (posicao = 0; posicao < materiais.size(); posicao++) {
                if (materiais.get(posicao).getCodMaterial().longValue() == material.getCodMaterial().longValue()) {
                    break;
                }
            }

            materiais.remove(posicao);
        }

        ((MaterialAdapter) Objects.requireNonNull(materiaisLista.getAdapter())).setMateriais(materiais);
        Objects.requireNonNull(materiaisLista.getAdapter()).notifyDataSetChanged();
    }

    private void removerEquipamentoDoSpinner(Equipamento equipamento) {
        // Finds the adapter's own instance by product code and removes that instance.
        // ArrayAdapter.remove matches with equals, so removing a different object with the same
        // code could miss.
        boolean ok = false;
        int i = 0;
        for (i = 0; i < adapterEquipamentosCliente.getCount(); i++) {
            if (equipamento.getCodProduto().longValue() == Objects.requireNonNull(adapterEquipamentosCliente.getItem(i)).getCodProduto().longValue()) {
                ok = true;
                break;
            }
        }
        if (ok) {
            Equipamento equiRemove = adapterEquipamentosCliente.getItem(i);
            adapterEquipamentosCliente.remove(equiRemove);
        }
    }

    public void removerEquipamentoCliente(Equipamento equipamento) {
        if (equipamento != null) {
            // Removes the first equipment with the same product code and returns it to the
            // spinner.
            int posicao = 0;
            for (posicao = 0; posicao < equipamentosCliente.size(); posicao++) {
                if (equipamentosCliente.get(posicao).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }
            }

            equipamentosCliente.remove(posicao);

            // Requires adapterEquipamentosCliente, so it works only after
            // onEquipamentosClienteCarregados.
            adicionarEquipamentoSpinner(equipamento);
        }

        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).setEquipamentos(equipamentosCliente);
        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
    }

    private void adicionarEquipamentoSpinner(Equipamento equipamento) {
        // Adds the equipment back at the end of the spinner list.
        adapterEquipamentosCliente.add(equipamento);
    }

    private void tirarFoto(String tipo) {
        // Set before launching, so the image card is restored when the screen comes back.
        tirandoFoto = true;
        Intent pictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing is launched, and tirandoFoto stays set, when no camera app can handle the
        // intent.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;

            try {
                // The new file is named from the image type and the contract code; the restore
                // logic reads the type back from the file name.
                photoFile = ArquivoUtil.criarArquivoImagem(this, tipo, atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The camera app writes into the file through a content URI, with a FileProvider
                // authority built from the PROVIDER format and the package name.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), String.format(PROVIDER.getValor(), getApplicationContext().getPackageName()), photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The entry is added before launching, at index quantidadeImagens.
                // onActivityResult keeps it on success and removes it on cancel.
                imagensFechamento.add(new ImagemFechamento(photoFile, tipo));
                tiposImagensAdicionadas.add(tipo);
                // The result arrives in onActivityResult with FOTO as the request code.
                startActivityForResult(pictureIntent, FOTO.getValor());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Scanner results are only handled while lendoCodigoBarras is set; other requests mark
            // a photo in progress unless customer equipment or a scan is pending.
            if ((requestCode == COD_BARRAS.getValor()) && lendoCodigoBarras) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (result.getContents() != null) {
                        // Colons are stripped and exactly 12 characters are required. Example:
                        // AA:BB:CC:DD:EE:FF becomes twelve characters and is looked up; any other
                        // length shows a toast.
                        String codigoBarras = result.getContents().replace(":", "");
                        if (codigoBarras.length() == 12) {
                            EquipamentoMacUtil.buscarPorMac(this, codigoBarras);
                        } else {
                            Toast.makeText(this, "MAC inv\u00e1lido, tente novamente!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // Keeps the image card as the target for atualizarEstadoFechamento after camera or
                // gallery returns.
                if (!aguardandoEquipamentoCliente && !lendoCodigoBarras) {
                    tirandoFoto = true;
                }
            }
            if (resultCode == RESULT_OK) {
                if (requestCode == FOTO.getValor()) {
                    // The pending camera entry sits at index quantidadeImagens. Example: with 2
                    // thumbnails it is entry 2, and the counter becomes 3.
                    File foto = imagensFechamento.get(quantidadeImagens).getArquivo();
                    String caminhoFoto = foto.getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap fotoBitmap = BitmapFactory.decodeFile(caminhoFoto, options);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(fotoBitmap, 80, 80, true);
                    adicionarPreviewImagem(scaledBitmap, quantidadeImagens);
                    quantidadeImagens++;
                    if (quantidadeImagens >= limiteImagens) {
                        addImageDocumento.setVisibility(View.GONE);
                    }
                    // Recording the file in imagensSalvas lets carregarImagensSalvas restore it
                    // after a restart.
                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagens();
                }

                if (requestCode == GALERIA.getValor()) {
                    // The picked content is first copied to a temporary file, then into a new file
                    // named by type, so the image lives in the app's own storage.
                    File imagemTemp = ArquivoUtil.copiarImagemGaleria(this, data.getData(), tipoImagemSelecionado, atendimento.getCodContrato());
                    if (imagemTemp != null) {
                        // A missing or blank type falls back to PADRAO, as everywhere else.
                        tipoImagemSelecionado = ((tipoImagemSelecionado != null) && (!tipoImagemSelecionado.trim().equals(""))) ? tipoImagemSelecionado : "PADRAO";
                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoImagemSelecionado, atendimento.getCodContrato());
                        ArquivoUtil.copiarArquivo(imagemTemp, imagemDst);

                        // Unlike the camera path, gallery images are added only after the copy
                        // succeeds, so a cancel needs no cleanup.
                        imagensFechamento.add(new ImagemFechamento(imagemDst, tipoImagemSelecionado));
                        tiposImagensAdicionadas.add(tipoImagemSelecionado);
                        String caminhoFoto = imagemDst.getAbsolutePath();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap fotoBitmap = BitmapFactory.decodeFile(caminhoFoto, options);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(fotoBitmap, 80, 80, true);

                        adicionarPreviewImagem(scaledBitmap, quantidadeImagens);

                        quantidadeImagens++;
                        if (quantidadeImagens >= limiteImagens) {
                            addImageDocumento.setVisibility(View.GONE);
                        }

                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagens();
                    }
                }
            } else {
                // A cancelled or failed camera result removes the placeholder at quantidadeImagens
                // from both parallel lists.
                if (requestCode == FOTO.getValor()) {
                    imagensFechamento.remove(quantidadeImagens);
                    tiposImagensAdicionadas.remove(quantidadeImagens);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The same cleanup runs when any step throws, as long as the placeholder entry exists.
            if ((requestCode == FOTO.getValor()) && (imagensFechamento.size() > quantidadeImagens)) {
                imagensFechamento.remove(quantidadeImagens);
                tiposImagensAdicionadas.remove(quantidadeImagens);
            }
        }
        // Camera and gallery results end with only the third card, images, visible; a scan stays on its step.
        if (requestCode != COD_BARRAS.getValor()) TesteConexaoDialog.mostrarCards(GONE, GONE,
                VISIBLE, GONE, GONE,
                GONE, GONE, GONE,
                GONE, GONE, GONE, GONE, GONE);
    }

    public void salvarEtapas() {
        // Public so helpers and listeners can persist steps they change.
        EtapasDao.salvar(etapas);
    }

    public void salvarDadosFechamento() {
        DadosFechamentoDao.salvar(dadosFechamento);
    }

    @OnClick(R.id.visualizarOSEvent)
    public void visualizarOSEvent() {
        // Opens the service order view for this visit and login.
        OrdemServicoViewer.visualizar(this, login, atendimento);
    }

    @OnClick(R.id.fecharEvent)
    public void fecharEvent() {
        // Functions.atualizaAtendimentos receives this activity, the visit and the login.
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        // The fragment tag VESAP identifies this dialog in the fragment manager.
        VerificaEquipamentoSapFragment verificaEquipamento = VerificaEquipamentoSapFragment.newInstance("Verificar Equipamento SAP", atendimento.getCodCliente(), login.getIntegraSap());
        verificaEquipamento.show(getSupportFragmentManager(), "VESAP");
    }

    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        // Receives this activity, so the fragment can call adicionarEquipamentoCliente.
        CadastraEquipamentoRetirada cadastraEquipamento = CadastraEquipamentoRetirada.newInstance("Cadastra Equipamento", this, login.getIntegraSap());
        cadastraEquipamento.show(getSupportFragmentManager(), "CASAP");
    }

    public void adicionarEquipamentoCliente(Equipamento equipamento) {
        // Appends without the product-code duplicate check that adicionaEquipamentoClienteEvent
        // performs, and does not touch the spinner.
        equipamentosCliente.add(equipamento);
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).setEquipamentos(equipamentosCliente);
        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        // Back from the equipment question always returns to the first card.
        mostrarPrimeiroCard();
    }

    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        // Back from the material question goes to the equipment step when equipment movement is
        // not NAO.
        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            mostrarPrimeiroCard();
        }
    }

    @OnClick(R.id.voltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        if(!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
            mostrarMovimentacaoMaterial();
        }else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            mostrarPrimeiroCard();
        }
    }

    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        // When neither radio is checked, no card changes, but the data is still saved.
        if (groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(true);
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, VISIBLE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        } else if (groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            // Choosing no moves on through the same material, customer equipment and serial/MAC
            // order as avancarEquipamentoEvent.
            dadosFechamento.setMovimentaEquipamento(false);

            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if(atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    buscarMaterial();
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, VISIBLE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                } else {
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            VISIBLE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                // A NAO material rule also records that materials do not move.
                dadosFechamento.setMovimentaMaterial(false);
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        buscarEquipamentoCliente();
                        TesteConexaoDialog.mostrarCards(GONE, GONE,
                                GONE, GONE, GONE,
                                GONE, GONE, GONE,
                                VISIBLE, GONE, GONE, GONE, GONE);
                    }else{
                        TesteConexaoDialog.mostrarCards(GONE, GONE,
                                GONE, GONE, GONE,
                                GONE, GONE, VISIBLE,
                                GONE, GONE, GONE, GONE, GONE);
                    }
                } else {
                    dadosFechamento.setMovimentaEquipamentoCliente(false);
                    if (etapas.getExigeSerialMac()) {
                        TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
                    } else {
                        TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
                    }
                }
            }
        }
        // Saved on every press, so the yes/no answers survive a restart.
        salvarDadosFechamento();
    }

    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        // Any state other than yes, including nothing checked, is treated as no.
        if (groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            dadosFechamento.setMovimentaMaterial(true);
            buscarMaterial();
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, VISIBLE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        } else {
            // Declining materials continues to customer equipment when its rule allows, otherwise
            // to serial/MAC or observation.
            dadosFechamento.setMovimentaMaterial(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                if(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    buscarEquipamentoCliente();
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE,
                            VISIBLE, GONE, GONE, GONE, GONE);
                }else{
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, VISIBLE,
                            GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                dadosFechamento.setMovimentaEquipamentoCliente(false);
                if (etapas.getExigeSerialMac()) {
                    TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
                }
            }
        }
        salvarDadosFechamento();
    }

    @OnClick(R.id.avancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        // Any state other than yes, including nothing checked, is treated as no.
        if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()) {
            dadosFechamento.setMovimentaEquipamentoCliente(true);
            buscarEquipamentoCliente();
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE,
                    VISIBLE, GONE, GONE, GONE, GONE);
        } else {
            // Declining goes straight to serial/MAC or observation.
            dadosFechamento.setMovimentaEquipamentoCliente(false);
            if (etapas.getExigeSerialMac()) {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
            }
        }
        salvarDadosFechamento();
    }

    @OnClick(R.id.avancarSerialMacFechamento)
    public void avancarSerialMacEvent() {
        // A blank serial or MAC, after trimming, blocks advancing. The untrimmed text is stored.
        if (!(serialMacFechamentoInsCon.getText().toString().trim().equals(""))) {
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
            salvarDadosFechamento();
            if (!etapas.getImagensEnviadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ImagensFechamento.getPosicao());
            } else {
                // Without pending images, the preview is filled and the observation card opens
                // next.
                preencherPreview();
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_serial_ou_mac));
        }
    }

    @OnClick(R.id.voltarSerialMacFechamento)
    public void voltarSerialMacEvent() {
        // Back from serial/MAC goes to the image card only when equipment movement is optional.
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ImagensFechamento.getPosicao());
        } else {
            mostrarPrimeiroCard();
        }
    }

    private void mostrarMovimentacaoEquipamento() {
        // The stored answer decides the card: true shows the equipment list, false shows the
        // yes/no question.
        if (dadosFechamento.getMovimentaEquipamento()) {
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, VISIBLE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        } else {
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, VISIBLE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        }
    }

    private void mostrarMovimentacaoMaterial() {
        // Same choice for materials between the list and the question.
        if (dadosFechamento.getMovimentaMaterial()) {
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, VISIBLE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        } else {
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    VISIBLE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        }
    }

    private void mostrarMovimentacaoEquipamentoCliente() {
        // Showing the list also sets aguardandoEquipamentoCliente, so restarts return to this
        // card.
        if (dadosFechamento.getMovimentaEquipamentoCliente()) {
            aguardandoEquipamentoCliente = true;
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE,
                    VISIBLE, GONE, GONE, GONE, GONE);
        } else {
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, VISIBLE,
                    GONE, GONE, GONE, GONE, GONE);
        }
    }

    private void mostrarPrimeiroCard() {
        // The first card is the image step while required images are unsent, otherwise the
        // starting card.
        if (fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensEnviadas()) {
            tirandoFoto = true;
            TesteConexaoDialog.mostrarCards(GONE, GONE,
                    VISIBLE, GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        } else {
            TesteConexaoDialog.mostrarCards(VISIBLE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        }
    }

    /*
     * Avança para a primeira etapa de movimentação de estoque permitida pela regra do atendimento.
     * */
    public void avancarParaMovimentacao() {
        // Enters the first enabled movement step in the order equipment, materials, customer
        // equipment. With no movement at all, it falls through to serial/MAC or observation.
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                // SIM opens the list directly and records the movement; OPCIONAL opens the yes/no
                // question first.
                if(atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                    dadosFechamento.setMovimentaEquipamento(true);
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, VISIBLE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                } else {
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, VISIBLE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                }
            } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if(atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    buscarMaterial();
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, VISIBLE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                } else {
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            VISIBLE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                }
            } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                if(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    buscarEquipamentoCliente();
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, GONE,
                            VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    TesteConexaoDialog.mostrarCards(GONE, GONE,
                            GONE, GONE, GONE,
                            GONE, GONE, VISIBLE,
                            GONE, GONE, GONE, GONE, GONE);
                }
            } else if (etapas.getExigeSerialMac()) {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
            }
        } else {
            // The same notice and fallback as avancarMaterialEvent when the visit does not move
            // stock.
            Functions.DialogPers(this, "Atendimento marcado para n\u00e3o movimentar estoque.", "Entendi");
            if (etapas.getExigeSerialMac()) {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                TesteConexaoDialog.mostrarCard(TesteConexaoDialog.Card.ObservacaoFechamento.getPosicao());
            }
        }
    }

    /*
     * Busca os materiais do técnico quando não integra com o SAP.
     * */
    public void buscarMaterial() {
        // With SAP integration nothing is fetched; alertaObtendoMaterial must be set before it is
        // shown.
        if(!login.getIntegraSap()) {
            alertaObtendoMaterial.show();
            FechamentoApiHelper.buscarMateriais(this, login);
        }
    }

    /*
     * Busca os equipamentos do cliente caso ainda não tenham sido carregados.
     * */
    public void buscarEquipamentoCliente() {
        // Fetches only when the spinner has no items and no customer equipment is chosen yet, so
        // returning to the step does not reload.
        if ((adapterEquipamentosCliente == null) || (adapterEquipamentosCliente.isEmpty())) {
            if ((equipamentosCliente == null) || (equipamentosCliente.isEmpty())) {
                alertaEquipamentosCliente.show();
                buscarContrato();
                // Set after the fetch starts; onEquipamentosClienteCarregados closes the dialog,
                // but the flag is cleared only by the back and advance handlers.
                aguardandoEquipamentoCliente = true;
            }
        }
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Fechamento getFechamentoSelecionado() {
        return fechamentoSelecionado;
    }

    /**
     * Assigned here but not read anywhere in this class.
     */
    private Dialog alertaConectado;
    public void setAlertaConectado(Dialog alertaConectado) {
        this.alertaConectado = alertaConectado;
    }

    /**
     * Shown by finalizarAtendimentoEvent; the getter lets other classes close it.
     */
    private Dialog alertaAnexarAssinatura;
    public Dialog getAlertaAnexarAssinatura() {
        return alertaAnexarAssinatura;
    }
    public void setAlertaAnexarAssinatura(Dialog alertaAnexarAssinatura) {
        this.alertaAnexarAssinatura = alertaAnexarAssinatura;
    }

    /**
     * Shown by avancarImagemEvent during uploads.
     */
    private Dialog alertaAnexarImagens;
    public Dialog getAlertaAnexarImagens() {
        return alertaAnexarImagens;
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

    /**
     * Shown by enviarFechamento while the closing is sent.
     */
    private Dialog alertaFechamento;
    public Dialog getAlertaFechamento() {
        return alertaFechamento;
    }
    public void setAlertaFechamento(Dialog alertaFechamento) {
        this.alertaFechamento = alertaFechamento;
    }

    public StatusTecnicoAtendimento getStatusTecnico() {
        return statusTecnico;
    }

    public void setTiposImagens(List<String> tiposImagens) {
        this.tiposImagens = tiposImagens;
    }

    /**
     * Shown by iniciarMontagemFechamento and dismissed at the end of montarDadosFechamento.
     */
    private Dialog alertaPreviewFechamento;
    public void setAlertaPreviewFechamento(Dialog alertaPreviewFechamento) {
        this.alertaPreviewFechamento = alertaPreviewFechamento;
    }

    /**
     * Only stored and returned here; it is not shown by this class.
     */
    private Dialog atualizandoAtendimento;
    public Dialog getAtualizandoAtendimento() {
        return atualizandoAtendimento;
    }
    public void setAtualizandoAtendimento(Dialog atualizandoAtendimento) {
        this.atualizandoAtendimento = atualizandoAtendimento;
    }

    public LinearLayout getTesteConexaoLayout() {
        return testeConexaoLayout;
    }
    public Button getVerificarNovamente() {
        return verficarNovamente;
    }
    /**
     * Returns the same dialog as getAlertaAnexarImagens.
     */
    public Dialog getAlertaAnexarImagensAlt() {
        return alertaAnexarImagens;
    }
    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }
    /**
     * Reports 0 when no billing position was chosen yet.
     */
    public Integer getPosicaoCobranca() {
        return (posicaoCobranca != null) ? posicaoCobranca.intValue() : 0;
    }

    /**
     * When the closing data currently says N for billing, the chosen billing service is cleared
     * and the cleared value is logged.
     */
    public void setCobrancaAnterior(Integer cobrancaAnterior) {
        posicaoCobranca = cobrancaAnterior;
        if("N".equals(dadosFechamento.getGeraCobranca())){
            dadosFechamento.setIdServicoCobranca(null);
            Log.e("setCobrancaAnterior", "" + dadosFechamento.getIdServicoCobranca());
        }
    }

    /**
     * Must be called before carregarRepetidoras, which builds the spinner from this object.
     */
    public void setRepetidoras(RepetidoraLista repetidoras) {
        this.repetidoras = repetidoras;
    }

    /**
     * Must be called before carregarGateways, which builds the spinner from this object.
     */
    public void setGateways(GatewayLista gateways) {
        this.gateways = gateways;
    }

    public RepetidoraOpcao getRepetidoraSelecionada() {
        return repetidoraSelecionada;
    }

    /**
     * Shown by buscarEquipamentoCliente and dismissed by onEquipamentosClienteCarregados.
     */
    private Dialog alertaEquipamentosCliente;
    public void setAlertaEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.alertaEquipamentosCliente = alertaEquipamentosCliente;
    }
    public Button getVoltarImagem(){
        return voltarImagem;
    }

    public Button getFinalizarAtendimento(){
        return finalizarAtendimento;
    }

    public ImageView getPreviewAssinatura() {
        return previewAssinatura;
    }

    public File getAssinatura() {return assinatura;}

    public void setAssinatura(File assinaturaImagem) {
        assinatura = assinaturaImagem;
    }

    /**
     * finalizarAtendimentoEvent refuses to send until this is true.
     */
    public void setAssinado(Boolean assinado) {
        this.assinado = assinado;
    }

    /**
     * While true, assinarNovamenteEvent and the automatic openings do not start another capture.
     */
    public void setAssinaturaAtiva(boolean assinaturaAtiva) {
        this.assinaturaAtiva = assinaturaAtiva;
    }

    /**
     * Affects the card that atualizarEstadoFechamento picks for unassembled visit closings.
     */
    public void setTirandoFoto(Boolean tirandoFoto) {
        this.tirandoFoto = tirandoFoto;
    }

    //region === OBTENDO ASSINATURA ===
    private Dialog alertaObtendoAssinatura;
    public Dialog getAlertaObtendoAssinatura() {
        return alertaObtendoAssinatura;
    }
    public void setAlertaObtendoAssinatura(Dialog alertaObtendoAssinatura) {
        this.alertaObtendoAssinatura = alertaObtendoAssinatura;
    }
    //endregion

    public GatewayOpcao getGatewaySelecionado() {
        return gatewaySelecionado;
    }

    public Button getAvancarDadosMapeamento() {
        return avancarDadosMapeamento;
    }

    /*
     * Define a interface selecionada.
     * */
    public void setInterfaceSelecionada(InterfaceOpcao interfaceSelecionada) {
        // The interface dialog sets the choice here; avancarDadosMapeamentoEvent copies it into
        // dadosFechamento and the visit.
        this.interfaceSelecionada = interfaceSelecionada;
    }

    /**
     * Assigned here but not read anywhere in this class.
     */
    private Dialog alertaMovimentacaoSAP;
    public void setAlertaMovimentacaoSAP(Dialog alertaMovimentacaoSAP) {
        this.alertaMovimentacaoSAP = alertaMovimentacaoSAP;
    }

    public Login getLogin() {
        return login;
    }

    /**
     * Dismissed by carregarEquipamentos when set.
     */
    private Dialog alertaObtendoEquipamento;
    public void setAlertaObtendoEquipamento(Dialog alertaObtendoEquipamento) {
        this.alertaObtendoEquipamento = alertaObtendoEquipamento;
    }

    /**
     * Shown by buscarMaterial.
     */
    private Dialog alertaObtendoMaterial;
    public void setAlertaObtendoMaterial(Dialog alertaObtendoMaterial) {
        this.alertaObtendoMaterial = alertaObtendoMaterial;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public Dialog getAlertaObtendoMaterial() {
        return alertaObtendoMaterial;
    }

    public EquipamentoAutoCompleteAdapter getEquipamentoAutoCompleteAdapter() {
        return equipamentoAutoCompleteAdapter;
    }

    public List<Material> getMateriais() {
        return materiais;
    }

    /**
     * Sets the equipment that adicionaEquipamentoEvent will add.
     */
    public void setEquipamentoTecnicoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoTecnicoSelecionado = equipamentoTecnicoSelecionado;
    }

    @Override
    protected void onDestroy() {
        // The card controller is released before the view bindings are dropped, undoing
        // TesteConexaoDialog.iniciar from onStart.
        super.onDestroy();
        TesteConexaoDialog.liberar();
        unbinder.unbind();
    }
}
