package br.net.rallazo.Activity.Fechamento.Instalacao.Telefone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

import br.net.rallazo.Activity.Fragment.RealizaProvisionamento;
import br.net.rallazo.Activity.dialog.instalacao.alerta.FechamentoDialogs;
import br.net.rallazo.Activity.comum.fechamento.regras.RegrasFechamento;
import br.net.rallazo.Adapter.CobrancaListener;
import br.net.rallazo.Adapter.ModeloOnuSelectedListener;
import br.net.rallazo.Adapter.TipoFornecedorAdapter;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoListener;
import br.net.rallazo.Adapter.servico.ServicoListener;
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
import br.net.rallazo.Class.Fechamento.Ativacao.AtivarPlano;
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoEquipamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoMaterial;
import br.net.rallazo.Class.Fechamento.ConfiguracaoFechamento;
import br.net.rallazo.Class.Fechamento.Etapas;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemSalva;
import br.net.rallazo.Class.Fechamento.Imagem.ImagensSalvas;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoEquipamentoItem;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoMaterialItem;
import br.net.rallazo.Class.Fechamento.modeloOnu.ModeloOnu;
import br.net.rallazo.Class.Fechamento.modeloOnu.RetornoModeloOnu;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Enum.CodigoRequisicao;
import br.net.rallazo.Enum.ConstantesFechamento;
import br.net.rallazo.Enum.OpcaoMovimentacao;
import br.net.rallazo.Enum.StatusContrato;
import br.net.rallazo.Enum.TipoServico;
import br.net.rallazo.Util.ArquivoUtil;
import br.net.rallazo.Util.DataUtil;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.Util.PermissaoUtil;
import br.net.rallazo.Util.dialogs.assinatura.AssinaturaUtil;
import br.net.rallazo.Util.dialogs.assinatura.OrdemServicoViewer;
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoBarras;
import br.net.rallazo.Util.dialogs.estoque.EquipamentoMacUtil;
import br.net.rallazo.Util.dialogs.estoque.MaterialSelecaoUtil;
import br.net.rallazo.Util.dialogs.servico.SelecaoServicos;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.BuscaServicosApi;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.requisicao.fechamento.imagem.FechamentoServico;
import br.net.rallazo.servico.fechamento.instalacao.ativacao.AtivacaoServico;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.ativacao.AtivarPlanoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.ui.estoque.adapter.EquipamentoAdapter;
import br.net.rallazo.ui.estoque.adapter.MaterialAdapter;
import br.net.rallazo.lista.servico.adapter.ServicoAdapter;
import br.net.rallazo.tecnico.alpha.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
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

/**
 * Slot numbers used in these comments count the ten exibirEtapas arguments from one; the code
 * routes photo capture to slot 2, the equipment question and list to slots 3 and 4, the material
 * question and list to 5 and 6, the observation to 7, the preview to 8, the signature to 9 and the
 * finished state to 10.
 */
public class FechInstTelefoneActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;
    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;
    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;
    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;
    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;
    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;
    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;
    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;
    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;
    @BindView(R.id.modeloEquipamento)
    EditText modeloEquipamento;
    @BindView(R.id.equipamentosAutoComplete)
    AutoCompleteTextView equipamentosAutoComplete;
    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;
    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;
    @BindView(R.id.fecharAtendimento)
    Button fecharAtendimento;
    @BindView(R.id.groupSimNao)
    RadioGroup groupSimNao;
    @BindView(R.id.simMov)
    RadioButton simMov;
    @BindView(R.id.naoMov)
    RadioButton naoMov;
    @BindView(R.id.equiClientLay)
    LinearLayout equiClientLay;
    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;
    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;
    @BindView(R.id.avancarImagem)
    Button avancarImagem;
    @BindView(R.id.voltarImagem)
    Button voltarImagem;
    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;
    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;
    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;
    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;
    @BindView(R.id.fornecedorSpinner)
    Spinner fornecedorSpinner;
    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;
    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;
    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;
    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;
    @BindView(R.id.previewAssinatura)
    ImageView previewAssinatura;
    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;
    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;
    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;
    @BindView(R.id.visualizarOS)
    Button visualizarOS;
    @BindView(R.id.assinaturaFechamentoCard)
    CardView assinaturaFechamentoCard;
    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;
    @BindView(R.id.movimentaEquipamentosCard)
    CardView movimentaEquipamentosCard;
    @BindView(R.id.movimentaMateriaisCard)
    CardView movimentaMateriaisCard;
    @BindView(R.id.drawer)
    DrawerLayout drawer;
    @BindView(R.id.modeloOnuSpinner)
    Spinner modeloOnuSpinner;
    @BindView(R.id.modeloOnuLayout)
    LinearLayout modeloOnuLayout;
    @BindView(R.id.modeloEquipamentoLayout)
    LinearLayout modeloEquipamentoLayout;

    /* Etapa Dados */
    @BindView(R.id.instalacaoConluidaCard)
    CardView instalacaoConluidaCard;
    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;

    /* Etapa Movimentação */
    @BindView(R.id.temMovimentacaoEquipamentoCard)
    CardView temMovimentacaoEquipamentoCard;
    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;
    @BindView(R.id.temMovimentacaoMaterialCard)
    CardView temMovimentacaoMaterialCard;
    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;


    /* Etapa Fotos */
    @BindView(R.id.imagensFechamentoCard)
    CardView imagensFechamentoCard;
    @BindView(R.id.gridImagens)
    GridLayout gridImagens;

    /* Etapa Observação Fechamento */
    @BindView(R.id.observacaoFechamentoCard)
    CardView observacaoFechamentoCard;
    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;
    @BindView(R.id.provisionarEquipamento)
    Button provisionarEquipamento;
    @BindView(R.id.avancarAtivarPlano)
    Button avancarAtivarPlano;
    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;
    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;

    /* Etapa Preview Fechamento/Finalizar */
    @BindView(R.id.previewFechamentoCard)
    CardView previewFechamentoCard;

    /* Valores de visibilidade repassados ao ControleEtapas. */
    private static final int INVISIVEL = View.GONE;
    private static final int VISIVEL = View.VISIBLE;

    private Dialog alertaAtualizacao;
    private Atendimento atendimento;
    private Fechamento fechamentoSelecionado;
    private AtivarPlano ativarPlano;
    private Etapas etapas;
    private DadosFechamento dadosFechamento;
    private StatusTecnicoAtendimento statusTecnico;
    /**
     * Upper bound on photos; each time quantidadeFotos reaches this value the add-image view is
     * hidden, and deleting a photo shows it again.
     */
    private final int maxFotos = 6;
    /**
     * Photos in the same order as the gridImagens children, so a grid position is also an index
     * here; during a camera capture the pending photo sits at index quantidadeFotos until the
     * result arrives.
     */
    private List<ImagemFechamento> fotosFechamento;
    /**
     * One type string per photo, checked by ArquivoUtil.possuiTiposObrigatorios against the
     * closing's required types before photos can be sent.
     */
    private List<String> tiposFotos;
    private Equipamento equipamentoSelecionado;
    /**
     * The list instance handed to EquipamentoAdapter in configurarListas; additions and removals
     * mutate it and then refresh the adapter.
     */
    private List<Equipamento> equipamentosSelecionados;
    private EquipamentoAutoCompleteAdapter adapterEquipamentoAutoComplete;
    private List<Material> materiaisSelecionados;
    private List<Servico> servicosSelecionados;
    /**
     * Last position chosen in the cobranca spinner; null until carregarFechamentos runs, and
     * getCobrancaAnterior maps null to 0.
     */
    private Integer cobrancaAnterior = null;
    private FornecedorEquipamento fornecedorSelecionado;
    private ModeloOnu modeloOnuSelecionado;
    private Unbinder unbinder;
    /**
     * Count of photo thumbnails added to the grid; it is also the insertion index passed to
     * adicionarPreviewFoto and the index of a pending camera photo.
     */
    private int quantidadeFotos = 0;
    /**
     * Steers atualizarEtapa for closings outside the installation flow: true sends the user to the
     * photo slot, false to the observation slot.
     */
    private Boolean tirandoFoto = false;
    /**
     * True once a signature image exists; finalizarAtendimentoEvent refuses to send without it.
     */
    private Boolean assinado = false;
    private ImagensSalvas imagensSalvas;
    private Dialog alertaAnexarImagens;
    private Dialog alertaAnexarAssinatura;
    /**
     * Image types offered in the photo picker, defaulting to Functions.getTiposImagensPadroes and
     * replaceable through setTiposImagens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();
    private File arquivoAssinatura;
    /**
     * While true, the code does not request a new signature, both in atualizarEtapa and in
     * assinarNovamenteEvent.
     */
    private boolean assinaturaAtiva = false;
    /**
     * Set only when the barcode reader is opened; while true, onActivityResult parses COD_BARRAS
     * results and atualizarEtapa shows the equipment list instead of the movement question for
     * optional equipment movement.
     */
    private boolean lendoCodigoBarras = false;
    private Dialog alertaPreviewFechamento;
    private Dialog alertaFechamento;
    private Dialog alertaObtendoAssinatura;
    private Dialog alertaObtendoEquipamento;
    private Dialog alertaMovimentacaoSap;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Most recent location delivered by locationCallback; stays null until the first fix, in which
     * case executarAtivacao leaves latitude and longitude unset.
     */
    private Location localizacao;
    private Login login;
    private String tipoFotoSelecionado;
    /**
     * Spinner index of the chosen closing type, used to restore the selection and to decide
     * whether a cobranca default is applied.
     */
    private Integer posicaoFechamento;
    private List<Servico> servicosDisponiveis;
    private Integer posicaoServico;
    private Dialog alertaAtualizandoAtendimento;
    /**
     * Set from the remote closing configuration; carregarModelosOnu only queries ONU models when
     * it is true, and it is passed to RealizaProvisionamento.
     */
    private boolean modeloOnuHabilitado = false;
    private Dialog alertaAtualizandoMaterial;


    @Override
    protected void onResume() {
        super.onResume();
        // Location updates are requested on every resume, reusing the single LocationRequest built
        // by getLocationRequest.
        iniciarLocalizacao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the configuration request before the layout is set; its handlers change
        // modeloOnuLayout and modeloEquipamento, which are bound by ButterKnife.bind in this
        // method.
        carregarConfiguracaoOnu();
        setContentView(R.layout.activity_fech_inst_telefone);
        // Keeps the display on for the whole closing; onBackPressed clears the flag before
        // leaving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        login = LoginDao.buscarLogin();
        // A missing extra yields code 0, which is then looked up like any other code.
        long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0);

        atendimento = AtendimentoDao.buscar(codAtendimento);
        // An already closed visit goes through onBackPressed, which saves the records and
        // navigates up to the parent activity.
        if (atendimento.getFechado()) onBackPressed();

        // The lists are created before configurarListas because the adapters are built over these
        // exact instances.
        equipamentosSelecionados = new ArrayList<>();
        materiaisSelecionados = new ArrayList<>();
        servicosDisponiveis = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();
        fotosFechamento = new ArrayList<>();

        // Binds the equipment, material and service RecyclerViews to the lists created just above.
        configurarListas();

        tiposFotos = new ArrayList<>();

        geraCobrancaLayout.setVisibility(View.GONE);
        servicoCobrancaLayout.setVisibility(View.GONE);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Each delivery may hold several fixes; the loop leaves localizacao at the last one in the
        // batch, and a null result is ignored.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    localizacao = location;
                }
            }
        };
    }

    /**
     * Fetches a token, then the closing configuration, and switches between the ONU model spinner
     * and the free-text model field. When response.isSuccessful() is false or the body is null nothing
     * changes, and both b handlers are empty, so the layout keeps its inflated visibility.
     */
    private void carregarConfiguracaoOnu() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                Call<ConfiguracaoFechamento> retornoCall = FechamentoApi.buscarConfiguracao(response.body().getToken());
                retornoCall.enqueue(new Callback<ConfiguracaoFechamento>() {
                    @Override
                    public void onResponse(Call<ConfiguracaoFechamento> call, Response<ConfiguracaoFechamento> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // With ONU models enabled the spinner replaces the free-text model
                            // field; the disabled branch only hides the spinner and leaves the
                            // text field as inflated.
                            if (response.body().isModeloOnuHabilitado()) {
                                modeloOnuLayout.setVisibility(View.VISIBLE);
                                modeloOnuHabilitado = true;
                                modeloEquipamento.setVisibility(View.GONE);
                            } else {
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

    /**
     * Updates arrive on the main looper, so locationCallback writes localizacao on the UI thread
     * that also reads it.
     */
    @SuppressLint("MissingPermission")
    private void iniciarLocalizacao() {
        fusedLocationClient.requestLocationUpdates(getLocationRequest(),
                locationCallback,
                Looper.getMainLooper());
    }

    /**
     * Built once and cached: updates every 10 seconds, never faster than every 5 seconds, at
     * high-accuracy priority.
     */
    protected LocationRequest getLocationRequest() {
        if (locationRequest != null) {
            return locationRequest;
        }
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * Rebuilds all persisted closing state for the current visit each time the activity becomes
     * visible. ControleEtapas and FechamentoDialogs are bound first so later calls that change
     * steps or open dialogs have this activity. Records missing from the DAOs are created here
     * with the visit's code.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ControleEtapas.iniciar(this);
        FechamentoDialogs.bindActivity(this);
        FechamentoServico.carregarDadosTecnico(this, login);

        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());
        // A visit without a stored technician status gets one starting now; it is only held in
        // memory here.
        if (statusTecnico == null)
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.dataHoraAtual());

        ativarPlano = AtivarPlanoDao.buscar(atendimento.getCodAtendimento());
        if (ativarPlano == null) {
            ativarPlano = new AtivarPlano(atendimento.getCodAtendimento());
        }

        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        // A new Etapas record starts with the plan enabled unless the contract is still awaiting
        // installation, and is saved at once so later lookups find it.
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setPlanoHabilitado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        }

        // Must run after etapas is loaded, because it reads and updates etapas.getImagensEnviadas.
        carregarImagensSalvas();

        // Loaded before carregarFechamentos, which reads the saved closing code and spinner
        // positions from it.
        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }
        carregarFechamentos();

        // A saved observation replaces the field's text only when it is non-blank; otherwise
        // whatever the field already holds is kept.
        obsFechamentoInsCon.setText(
                dadosFechamento.getObservacao() != null && !dadosFechamento.getObservacao().trim().equals("") ? dadosFechamento.getObservacao() : obsFechamentoInsCon.getText()
        );

        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());
        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.dataHoraAtual());
        }

        // Shows when the technician's activity began, taken from the stored or newly created
        // status.
        dataHoraChegada.setText(DataUtil.formatarDataHora(statusTecnico.getInicioAtividade()));

        equiClientLay.setVisibility(View.GONE);

        // These two buttons are mutually exclusive and depend only on the visit's
        // provisionaTelefonia flag and on the visit having suppliers; without suppliers they keep
        // the visibility carregarFechamentos sets.
        boolean provisiona = atendimento.getProvisionaTelefonia() &&
                atendimento.getFornecedorEquipamentos() != null &&
                !atendimento.getFornecedorEquipamentos().isEmpty();
        provisionarEquipamento.setVisibility(provisiona ? View.VISIBLE : View.GONE);
        avancarAtivarPlano.setVisibility(!provisiona ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fusedLocationClient.removeLocationUpdates(locationCallback);
        // Persists every record the steps mutate, so a closing interrupted by the system or a
        // camera app resumes with the same progress.
        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamento();
        salvarImagensSalvas();
        salvarCaminhoAssinatura();
    }

    /**
     * Reloads the visit and its closing records from storage and rebuilds the closing spinners,
     * then dismisses alertaAtualizacao, which must already have been set through
     * setAlertaAtualizacao. It warns, without blocking, when the contract is still awaiting
     * installation.
     */
    public void recarregarAtendimento(Long codAtendimento) {
        atendimento = AtendimentoDao.buscar(codAtendimento);
        if (atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }
        if (Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor())) {
            Functions.alertInfor(getDrawer(), getString(R.string.nao_possivel_habilitar_plano));
        }

        ativarPlano = AtivarPlanoDao.buscar(atendimento.getCodAtendimento());
        if (ativarPlano == null) {
            ativarPlano = new AtivarPlano(atendimento.getCodAtendimento());
        }

        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());

        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setPlanoHabilitado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        } else {
            etapas.setPlanoHabilitado(Objects.equals(atendimento.getStatusContrato(), StatusContrato.HABILITADO.getValor()));
            salvarEtapas();
        }

        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        carregarFechamentos();
        alertaAtualizacao.dismiss();
    }

    /**
     * Restores the signature preview and the photo grid from saved paths. A missing record is
     * created and saved; otherwise the photos are only rebuilt while etapas says they have not all
     * been sent.
     */
    private void carregarImagensSalvas() {
        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());
        if (imagensSalvas == null) {
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagensSalvas();
        } else {
            // A blank or null signature path is ignored; when the file is found both assinado and
            // assinaturaAtiva become true, so no new signature is requested.
            if (imagensSalvas.getCaminhoAssinatura() != null && !imagensSalvas.getCaminhoAssinatura().trim().equals("")) {
                arquivoAssinatura = ArquivoUtil.obterArquivo(imagensSalvas.getCaminhoAssinatura());
                if (arquivoAssinatura != null) {
                    assinado = true;
                    assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(arquivoAssinatura.getAbsolutePath()));
                }
            }

            if (!etapas.getImagensEnviadas() && imagensSalvas.getImagens() != null) {
                File imagem;
                String tipo;
                // fotosEnviadas ends true only when the list is non-empty and every saved image is
                // marked as sent; one unsent image or an empty list makes it false.
                boolean fotosEnviadas = true;
                if (imagensSalvas.getImagens().size() <= 0) {
                    fotosEnviadas = false;
                }
                for (ImagemSalva caminho : imagensSalvas.getImagens()) {
                    if (!caminho.isEnviada()) {
                        fotosEnviadas = false;
                    }
                    // Entries whose stored path is the literal text null are skipped, though they
                    // still count toward fotosEnviadas above.
                    if (caminho.getCaminho().equalsIgnoreCase("null")) continue;
                    imagem = ArquivoUtil.obterArquivo(caminho.getCaminho());
                    if (imagem != null) {
                        boolean permitido = true;
                        // Skips a file whose name already appears in fotosFechamento, so calling
                        // this twice does not add duplicate thumbnails.
                        for (ImagemFechamento temp : fotosFechamento) {
                            if (temp.getArquivo().getName().equals(imagem.getName())) {
                                permitido = false;
                                break;
                            }
                        }
                        if (permitido) {
                            // The photo type is the text before the first underscore of the file
                            // name; for example a file named FACHADA_1234.jpg gets type FACHADA.
                            if (imagem.getName().split("_").length >= 1) {
                                tipo = imagem.getName().split("_")[0];
                            } else {
                                tipo = "PADRAO";
                            }
                            fotosFechamento.add(
                                    new ImagemFechamento(imagem, tipo, caminho.isEnviada())
                            );
                            tiposFotos.add(tipo);
                            // inSampleSize 4 decodes at a quarter of each dimension (a 4000x3000
                            // photo decodes at 1000x750) before the bitmap is scaled to an 80x80
                            // thumbnail, which keeps memory use low.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;
                            Bitmap compressed = Bitmap.createScaledBitmap(
                                    BitmapFactory.decodeFile(caminho.getCaminho(), options),
                                    80,
                                    80,
                                    true
                            );
                            adicionarPreviewFoto(compressed, quantidadeFotos);
                            quantidadeFotos++;
                            if (quantidadeFotos >= maxFotos) {
                                addImageDocumento.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // When everything was already sent the photo step is no longer being worked on, so
                // tirandoFoto is reset; the computed result is stored in etapas and saved.
                if (fotosEnviadas) {
                    tirandoFoto = false;
                }
                etapas.setImagensEnviadas(fotosEnviadas);
                salvarEtapas();
            }
        }
    }

    /**
     * Only writes when a signature file is held in memory, so a previously saved path is never
     * cleared here.
     */
    public void salvarCaminhoAssinatura() {
        if (arquivoAssinatura != null) {
            imagensSalvas.setCaminhoAssinatura(arquivoAssinatura.getAbsolutePath());
            salvarImagensSalvas();
        }
    }

    private void salvarImagensSalvas() {
        ImagensSalvasDao.salvar(imagensSalvas);
    }

    /**
     * Saves every record, including ativarPlano, before leaving, then clears the keep-screen-on
     * flag and navigates to the parent activity declared for this one.
     */
    @Override
    public void onBackPressed() {
        salvarAtendimento();
        salvarAtivarPlano();
        salvarDadosFechamento();
        salvarEtapas();
        salvarImagensSalvas();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every menu item is reported as handled; only menu_return acts, calling finish, and the
     * records are then saved by onPause as the activity leaves.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_return) finish();

        return true;
    }

    /**
     * Fills the closing-type, cobranca and supplier spinners and restores their earlier choices.
     * Later setSelection calls override earlier ones, so a saved posicaoTipoFechamento wins over
     * the position matched by closing code. Spinners are disabled once the closing has been saved,
     * so a sent choice cannot be changed.
     */
    private void carregarFechamentos() {
        List<Fechamento> fechamentoList = atendimento.getFechamentos();
        ArrayList<String> listFechamento = new ArrayList<>();

        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());
            // A closing counts as previously chosen only when the closing was saved and its code
            // equals the saved one; its spinner index is the list size after adding it, minus one.
            if (
                    etapas.isFechamentoSalvo() &&
                            dadosFechamento.getCodFechamento() != null &&
                            fechamento.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()
            ) {
                posicaoFechamento = listFechamento.size() - 1;
                fechamentoSelecionado = fechamento;
            }
        }

        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoListener(this));
        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                listFechamento
        );
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);
        if (posicaoFechamento != null) {
            tipoFechamento.setSelection(posicaoFechamento);
        }
        if (
                etapas.isFechamentoSalvo() &&
                        posicaoFechamento != null
        ) {
            tipoFechamento.setSelection(posicaoFechamento);
            tipoFechamento.setEnabled(false);
        }

        if (dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }

        cobrancaServico.setOnItemSelectedListener(new CobrancaListener(this, login.getNomeTecnico()));
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                getResources().getStringArray(R.array.sim_nao)
        );
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);
        // The cobranca choice is restored only when a closing position is known: first the saved
        // position, then the previous in-memory choice, and otherwise position 1 when the visit
        // flags upgrade/downgrade visit billing or position 2 when it does not.
        if (posicaoFechamento != null) {
            if (dadosFechamento.getPosicaoCobranca() != null) {
                cobrancaAnterior = dadosFechamento.getPosicaoCobranca();
                cobrancaServico.setSelection(cobrancaAnterior);
            } else if (cobrancaAnterior != null) {
                cobrancaServico.setSelection(cobrancaAnterior);
            } else {
                cobrancaServico.setSelection(atendimento.getGeraCobrancaVisitaUpgradeDowngrade() ? 1 : 2);
            }
            if (
                    etapas.isFechamentoSalvo() &&
                            dadosFechamento.getPosicaoCobranca() != null
            ) {
                cobrancaServico.setEnabled(false);
            }
        } else {
            // With no closing chosen yet the previous cobranca choice is reset to position 0.
            cobrancaAnterior = 0;
        }

        modeloOnuSpinner.setOnItemSelectedListener(new ModeloOnuSelectedListener(this));

        // Without suppliers there is nothing to provision, so the model field and the provisioning
        // button are hidden and the plan-activation button is offered instead.
        if (atendimento.getFornecedorEquipamentos() == null ||
                atendimento.getFornecedorEquipamentos().isEmpty() ||
                atendimento.getFornecedorEquipamentos().size() < 1) {
            modeloEquipamentoLayout.setVisibility(View.GONE);
            provisionarEquipamento.setVisibility(View.GONE);
            avancarAtivarPlano.setVisibility(View.VISIBLE);
        } else {

            atendimento.getFornecedorEquipamentos()
                    .sort(Comparator.comparing(FornecedorEquipamento::getId));
            fornecedorSpinner.setOnItemSelectedListener(new TipoFornecedorAdapter(this));
            ArrayAdapter<FornecedorEquipamento> adapterFornecedor = new ArrayAdapter<>(this,
                    R.layout.layout_item_simples_spinner,
                    atendimento.getFornecedorEquipamentos()
            );
            adapterFornecedor.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            fornecedorSpinner.setAdapter(adapterFornecedor);

            // Supplier choice precedence: saved position, then the index whose id equals the
            // visit's supplier id, then 0. For suppliers with ids 3, 7 and 9 and a visit supplier
            // id of 7, position 1 is chosen; an id not found falls back to 0.
            if (dadosFechamento.getPosicaoFornecedor() != null) {
                fornecedorSpinner.setSelection(dadosFechamento.getPosicaoFornecedor());
            } else if (atendimento.getIdFornecedorEquipamento() != null) {
                int position = IntStream.range(0, atendimento.getFornecedorEquipamentos().size())
                        .filter(i -> atendimento.getFornecedorEquipamentos().get(i).getId().equals(atendimento.getIdFornecedorEquipamento()))
                        .findFirst()
                        .orElse(0);
                fornecedorSpinner.setSelection(position);
                dadosFechamento.setPosicaoFornecedor(position);
                // In the two fallback branches the position is written into dadosFechamento and
                // the supplier is read straight from the spinner, because a saved position is not
                // present yet.
                fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());
            } else {
                fornecedorSpinner.setSelection(0);
                dadosFechamento.setPosicaoFornecedor(0);
                fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());
            }
        }
    }

    /**
     * Fills the service spinner from atendimento.getServicos in list order, so the index
     * selecionarServico receives maps straight back into that same list.
     */
    public void carregarServicos() {

        List<Servico> servicoList = atendimento.getServicos();
        ArrayList<String> listServico = new ArrayList<>();

        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }

        servicoCobranca.setOnItemSelectedListener(new ServicoListener(this));

        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                listServico
        );
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        servicoCobranca.setAdapter(adapterServico);
    }

    /**
     * Fetches a token and, when ONU models are enabled, asks for the models of the given supplier
     * description. The adapter is replaced only when at least one model comes back; an empty list
     * leaves the previous entries in place. activity is captured because this inside the anonymous
     * handlers refers to the handler, not the activity.
     */
    private void carregarModelosOnu(String fornecedor) {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        FechInstTelefoneActivity activity = this;
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;

                // modeloOnuHabilitado is read when this handler runs, so it reflects whatever
                // carregarConfiguracaoOnu has stored by then.
                if (modeloOnuHabilitado) {
                    modeloOnuLayout.setVisibility(View.VISIBLE);

                    Call<RetornoModeloOnu> retornoCall = FechamentoApi.buscarModelosOnu(
                            response.body().getToken(),
                            fornecedor
                    );

                    retornoCall.enqueue(new Callback<RetornoModeloOnu>() {
                        @Override
                        public void onResponse(Call<RetornoModeloOnu> call, Response<RetornoModeloOnu> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                List<ModeloOnu> modelosOnu = response.body().getResposta();
                                if (modelosOnu.size() > 0) {
                                    ArrayAdapter<ModeloOnu> adapterModeloOnu = new ArrayAdapter<>(
                                            activity,
                                            R.layout.layout_item_simples_spinner,
                                            modelosOnu
                                    );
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
     * Loads the equipment suggestions and wires selection to immediate addition. The source is the
     * given patrimonio list when present, else the technician's equipment at the SAP branch when
     * SAP integration is on, else all of the technician's equipment. Finally dismisses the loading
     * dialog if one was set, printing and ignoring any exception from dismiss.
     */
    public void carregarEquipamentos(PatrimonioTecnico patrimonioTecnico) {
        if (equipamentosAutoComplete != null) {
            List<Equipamento> equipamentos;

            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            } else if (login.getIntegraSap()) {
                equipamentos = EquipamentoDao.buscarPorTecnicoEFilial(
                        login.getCodTecnico(),
                        atendimento.getFilialSapTecnico()
                );
            } else {
                equipamentos = EquipamentoDao.buscarPorTecnico(login.getCodTecnico());
            }

            adapterEquipamentoAutoComplete = new EquipamentoAutoCompleteAdapter(this,
                    android.R.layout.simple_list_item_1,
                    equipamentos);
            equipamentosAutoComplete.setAdapter(adapterEquipamentoAutoComplete);
            // A threshold of 1 shows suggestions after a single typed character.
            equipamentosAutoComplete.setThreshold(1);
            equipamentosAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
                // Picking a suggestion stores it and adds it at once, the same as pressing the add
                // button.
                equipamentoSelecionado = adapterEquipamentoAutoComplete.getItem(position);
                adicionaEquipamentoEvent();
            });
        }
        try {
            if (alertaObtendoEquipamento != null) {
                alertaObtendoEquipamento.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the preview texts from the in-memory lists and the observation field, as used
     * before the closing is saved. Each item is written as its toString followed by a space and a
     * newline, so two equipments give two lines.
     */
    public void atualizarPreview() {
        anexarImagemPreview.setText((etapas.getImagensEnviadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor());
        String equi = "";
        String mat = "";
        for (Equipamento equipamento : equipamentosSelecionados) {
            equi = equi.concat(String.format("%s \n", equipamento.toString()));

        }
        for (Material material : materiaisSelecionados) {
            mat = mat.concat(String.format("%s \n", material.toString()));
        }
        equipamentosPreview.setText(equi);
        materiaisPreview.setText(mat);

        observacaoPreview.setText(obsFechamentoInsCon.getText());
    }

    /**
     * Fetches the services allowed for the selected closing and makes them the visit's services,
     * then recomputes the step and refills the service spinner. Nothing happens when response.isSuccessful()
     * is false or the body is null, and the b handlers are empty.
     */
    private void carregarServicosFechamento() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                if (!response.isSuccessful() || response.body() == null) return;
                Call<BuscaServicosResponse> retornoCall = BuscaServicosApi.buscarServicos(
                        fechamentoSelecionado.getCodFechamento(),
                        response.body().getToken()
                );
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            etapas.setPossuiServicoVenda(false);
                            BuscaServicosResponse responseServicos = response.body();
                            // Cleared and refilled in place because ServicoAdapter was built over
                            // this same list instance in configurarListas; every service starts
                            // unselected.
                            servicosDisponiveis.clear();
                            for (Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicosDisponiveis.add(servico);
                            }
                            // possuiServicoVenda is reset to false first and becomes true as soon
                            // as any service has isVenda equal to "1".
                            for (Servico servico : responseServicos.getServicos()) {
                                if (servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiServicoVenda(true);
                                    break;
                                }
                            }
                            atendimento.setServicos(responseServicos.getServicos());

                            atualizarEtapa();
                            carregarServicos();
                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechInstTelefoneActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechInstTelefoneActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Rebuilds the preview from the persisted dadosFechamento rather than from the current
     * selections, used once the closing has been saved. Each section has its own try so a failure
     * in one still lets the others fill in. Both spinners end disabled whatever happens.
     */
    public void carregarPreviewFechamento() {
        String equi;
        String mat;
        try {
            // Starts with an empty Fechamento so a saved code matching none of the visit's
            // closings leaves nothing to match by description; a null saved code throws here and
            // is caught below.
            Fechamento fechamento = new Fechamento();
            for (Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }
            int index = 0;
            for (; index < tipoFechamento.getAdapter().getCount(); index++) {
                if (
                        tipoFechamento.getAdapter().getItem(index).toString()
                                .equals(fechamento.getDescricaoFechamento())
                ) {
                    break;
                }
            }
            tipoFechamento.setSelection(index);

            // The saved cobranca position is reapplied only for closings that generate a visit
            // charge.
            if (fechamento.getGeraCobrancaVisita()) {
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);
        try {
            anexarImagemPreview.setText((etapas.getImagensEnviadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Without SAP integration only codes and quantities were stored, so equipments and
            // materials are looked up again by code and each material gets its saved quantity back
            // from the item with the same codMaterial; with SAP the full lists were stored and are
            // used as they are.
            if (!login.getIntegraSap()) {
                if (dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    long[] codProdutos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];
                    for (int i = 0; i < codProdutos.length; i++) {
                        codProdutos[i] = dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();
                    }
                    // Assigns a new list to the field, so later selection changes operate on this
                    // list.
                    equipamentosSelecionados = EquipamentoDao.buscarPorCodigos(codProdutos);
                }
                if (dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacaoMateriais().size()];
                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = ((MovimentacaoMaterialItem) dadosFechamento.getMovimentacaoMateriais().get(i)).getCodMaterial();
                    }
                    materiaisSelecionados = MaterialDao.buscarPorCodigos(codMateriaiss);
                    for (Material materialAtual : materiaisSelecionados) {
                        for (MovimentacaoMaterialItem temp : dadosFechamento.getMovimentacaoMateriais()) {
                            if (temp.getCodMaterial().longValue() == materialAtual.getCodMaterial().longValue()) {
                                materialAtual.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }
            } else {
                equipamentosSelecionados = dadosFechamento.getEquipamentos();
                materiaisSelecionados = dadosFechamento.getMateriais();
            }

            equi = "";
            mat = "";
            for (Equipamento equipamento : equipamentosSelecionados) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));

            }
            for (Material material : materiaisSelecionados) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }
            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            observacaoPreview.setText(dadosFechamento.getObservacao());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores and saves the supplier position, loads ONU models for the supplier description, and
     * chooses between the provisioning and plan-activation buttons by the supplier's isProvisiona
     * flag.
     */
    public void selecionarFornecedor(Integer position) {
        dadosFechamento.setPosicaoFornecedor(position);
        salvarDadosFechamento();
        fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(position);
        carregarModelosOnu(fornecedorSelecionado.getDescricao());

        if (fornecedorSelecionado != null && fornecedorSelecionado.isProvisiona()) {
            avancarAtivarPlano.setVisibility(View.GONE);
            provisionarEquipamento.setVisibility(View.VISIBLE);
        } else {
            avancarAtivarPlano.setVisibility(View.VISIBLE);
            provisionarEquipamento.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the chosen model; it is passed to RealizaProvisionamento when provisioning runs.
     */
    public void selecionarModeloOnu(Integer position) {
        modeloOnuSelecionado = (ModeloOnu) modeloOnuSpinner.getItemAtPosition(position);
    }

    /**
     * Starts the camera for a photo of the given type. The photo entry and its type are appended
     * before the camera opens, so onActivityResult finds the pending photo at index
     * quantidadeFotos and can remove it on cancel. Nothing launches when no camera app resolves or
     * the file cannot be created, though tirandoFoto is already true.
     */
    private void tirarFoto(String tipo) {
        tirandoFoto = true;
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(this.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = ArquivoUtil.criarArquivoImagem(this, tipo, atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The camera app gets a FileProvider URI whose authority is the PROVIDER pattern
                // filled with this package name; it writes the full-size image into photoFile.
                Uri photoURI = FileProvider.getUriForFile(
                        getApplicationContext(),
                        String.format(ConstantesFechamento.PROVIDER.getValor(), getApplicationContext().getPackageName()),
                        photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                fotosFechamento.add(new ImagemFechamento(photoFile, tipo));
                tiposFotos.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Handles barcode, camera and gallery results and then always shows the photo slot. The
     * pending-photo bookkeeping relies on fotosFechamento and tiposFotos holding exactly one extra
     * entry at index quantidadeFotos while a camera capture is open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        try {
            // A barcode result is parsed only while lendoCodigoBarras is set; every other result
            // sets tirandoFoto, so atualizarEtapa keeps the photo slot.
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && lendoCodigoBarras) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (intentResult != null) {
                    if (intentResult.getContents() != null) {
                        // Colons are stripped and exactly 12 characters are required; for example
                        // A1:B2:C3:D4:E5:F6 becomes A1B2C3D4E5F6 and is looked up, while anything
                        // shorter or longer only shows a toast.
                        String macAddress = intentResult.getContents().replace(":", "");
                        if (macAddress.length() == 12) {
                            EquipamentoMacUtil.buscarPorMac(this, macAddress);
                        } else {
                            Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            } else {
                tirandoFoto = true;
            }

            if (resultCode == RESULT_OK) {

                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {

                    // The camera wrote into the file of the entry appended by tirarFoto, which
                    // sits at index quantidadeFotos; after the thumbnail is added the count moves
                    // past it and the path is persisted in imagensSalvas.
                    File foto = fotosFechamento.get(quantidadeFotos).getArquivo();
                    String caminho = foto.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap image = BitmapFactory.decodeFile(caminho, options);

                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                    adicionarPreviewFoto(compressed, quantidadeFotos);
                    quantidadeFotos++;
                    if (quantidadeFotos >= maxFotos) {
                        addImageDocumento.setVisibility(View.GONE);
                    }

                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagensSalvas();
                }

                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked content is first copied to a temporary file, then copied again
                    // into a file created by criarArquivoImagem with the selected type, which is
                    // the same helper tirarFoto uses; a blank type becomes PADRAO.
                    File imagemTemp = ArquivoUtil.obterArquivoDaUri(this,
                            resultData.getData(),
                            tipoFotoSelecionado,
                            atendimento.getCodContrato());
                    if (imagemTemp != null) {
                        tipoFotoSelecionado = (
                                tipoFotoSelecionado != null && !tipoFotoSelecionado.trim().equals("") ?
                                        tipoFotoSelecionado : "PADRAO"
                        );
                        File imagemDst = ArquivoUtil.criarArquivoImagem(this,
                                tipoFotoSelecionado,
                                atendimento.getCodContrato());
                        ArquivoUtil.copiar(imagemTemp, imagemDst);
                        fotosFechamento.add(new ImagemFechamento(imagemDst, tipoFotoSelecionado));
                        tiposFotos.add(tipoFotoSelecionado);

                        String caminho = imagemDst.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap image = BitmapFactory.decodeFile(caminho, options);

                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                        adicionarPreviewFoto(compressed, quantidadeFotos);
                        quantidadeFotos++;
                        if (quantidadeFotos >= maxFotos) {
                            addImageDocumento.setVisibility(View.GONE);
                        }

                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagensSalvas();
                    }
                }

            } else if (
                    requestCode == CodigoRequisicao.FOTO.getCodigo()
            ) {
                // A cancelled camera capture removes its pending entry from both lists;
                // quantidadeFotos is an int, so these remove by position rather than by value.
                fotosFechamento.remove(quantidadeFotos);
                tiposFotos.remove(quantidadeFotos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during a camera result also drops the pending entry, guarded so a
            // missing entry is not touched.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo() && fotosFechamento.size() > quantidadeFotos) {
                fotosFechamento.remove(quantidadeFotos);
                tiposFotos.remove(quantidadeFotos);
            }
        }
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) ControleEtapas.exibirEtapas(INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL);

    }

    /**
     * position indexes atendimento.getServicos in the order carregarServicos used for the spinner.
     */
    public void selecionarServico(Integer position) {
        posicaoServico = position;
        dadosFechamento.setIdServico(atendimento.getServicos().get(position).getIdServico());
    }

    /**
     * Applies a closing-type choice: saves the spinner position, finds the first closing whose
     * description equals the chosen text, requests its services, records the closing code on the
     * activation data and recomputes the step. The step is recomputed now and again when the
     * services response arrives.
     */
    public void selecionarTipoFechamento(Integer position) {
        posicaoFechamento = position;
        dadosFechamento.setPosicaoTipoFechamento(position);
        salvarDadosFechamento();
        String tipo = tipoFechamento.getItemAtPosition(position).toString();

        for (Fechamento fechamento : atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                fechamentoSelecionado = fechamento;
                break;
            }
        }

        carregarServicosFechamento();
        ativarPlano.getDadosAtivacao().setIdFechamento(fechamentoSelecionado.getCodFechamento());
        salvarAtivarPlano();

        atualizarEtapa();
    }

    /**
     * Chooses the step to show from the persisted state, checking in order: the hide-all closing
     * code, a finished visit, the installation flow, an unsaved closing, a saved but unfinished
     * closing, and otherwise the finished slot. The installation branch also sets the shared
     * navigation buttons and the label and icon of the preview's advance button.
     */
    private void atualizarEtapa() {
        /* Fechamento de código -100 oculta todas as etapas. */
        if (fechamentoSelecionado.getCodFechamento() == -100L) {
            ControleEtapas.exibirEtapas(
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        } else if (etapas.isAtendimentoFinalizado()) {
            // A finished visit shows only slot 10.
            ControleEtapas.exibirEtapas(
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL
            );
        } else if (RegrasFechamento.isFluxoInstalacao(fechamentoSelecionado, ativarPlano)) {
            // Installation flow. Once the closing is saved it goes to the signature slot or the
            // preview with a send action; before that it walks the plan, photo and stock-movement
            // conditions to find the first step still pending.
            voltarObservacaoFechamento.setVisibility(View.VISIBLE);
            if (etapas.isFechamentoSalvo()) {
                carregarPreviewFechamento();
                if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!etapas.isAssinaturaEnviada()) {
                        // A new signature is requested only when none is being captured and none
                        // exists yet.
                        if (!assinaturaAtiva && !assinado) {
                            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                        }
                        ControleEtapas.exibirEtapas(
                                INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL);
                    } else {
                        ControleEtapas.setTextoBotaoAvancar(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                        // Replacing the click listener drops the one bound by @OnClick, so the
                        // preview button now sends directly without the confirmation dialog.
                        avancarPreviewFechamento.setOnClickListener(this::onPreviewAssinadoClick);
                        voltarPreviewFechamento.setVisibility(View.GONE);
                        ControleEtapas.exibirEtapas(INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL
                        );
                    }
                } else {
                    ControleEtapas.setTextoBotaoAvancar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(this::onPreviewNaoAssinadoClick);
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    ControleEtapas.exibirEtapas(INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL
                    );
                }
            } else {
                // Slot 1 is shown when the plan is not active and the contract status is null or
                // still awaiting installation; for example status AGUARDANDO_INSTALACAO with
                // etapas.isPlanoAtivado false lands here, while any other non-null status skips
                // it.
                if (!((atendimento.getStatusContrato() != null &&
                        !atendimento.getStatusContrato().equals(StatusContrato.AGUARDANDO_INSTALACAO.getValor())) ||
                        etapas.isPlanoAtivado())
                ) {
                    ControleEtapas.exibirEtapas(
                            VISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL);
                } else if (
                        fechamentoSelecionado.getImagensConclusaoVisita() &&
                                !etapas.getImagensEnviadas()
                ) {
                    ControleEtapas.exibirEtapas(
                            INVISIVEL,
                            VISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                    );
                } else if (
                        atendimento.getMovimentaEstoqueAtendimento() &&
                                !atendimento.getRegraMovimentacao().getMovimentaEquipamento()
                                        .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())
                ) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamento()
                            .equalsIgnoreCase(OpcaoMovimentacao.SIM.name())
                    ) {
                        ControleEtapas.exibirEtapas(INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                VISIVEL,
                                INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                        );
                    } else if (lendoCodigoBarras) {
                        ControleEtapas.exibirEtapas(INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                VISIVEL,
                                INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL);
                    } else {
                        ControleEtapas.exibirEtapas(INVISIVEL,
                                INVISIVEL,
                                VISIVEL,
                                INVISIVEL,
                                INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL);
                    }
                } else {
                    // Nothing pending before the observation, so slot 7 is shown.
                    ControleEtapas.exibirEtapas(INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                    );
                }
                // Twelve positional button visibilities; in this flow only the seventh and
                // eleventh are hidden.
                ControleEtapas.exibirBotoes(
                        VISIVEL,
                        VISIVEL,
                        VISIVEL,
                        VISIVEL,
                        VISIVEL,
                        VISIVEL,
                        INVISIVEL,
                        VISIVEL,
                        VISIVEL,
                        VISIVEL,
                        INVISIVEL, VISIVEL
                );
                ControleEtapas.setTextoBotaoAvancar(getString(R.string.avancar));
                avancarPreviewFechamento.setCompoundDrawables(
                        null, null, getDrawable(R.drawable.icone_botao_prosseguir_24px), null
                );
            }
        } else if (!etapas.isFechamentoSalvo()) {
            if (!tirandoFoto) {
                ControleEtapas.exibirEtapas(INVISIVEL,
                        INVISIVEL,
                        INVISIVEL,
                        INVISIVEL,
                        INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                );
            } else {
                ControleEtapas.exibirEtapas(INVISIVEL,
                        VISIVEL,
                        INVISIVEL,
                        INVISIVEL,
                        INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                );
            }
            ControleEtapas.exibirBotoes(
                    VISIVEL,
                    VISIVEL,
                    VISIVEL,
                    VISIVEL,
                    VISIVEL,
                    VISIVEL,
                    VISIVEL,
                    INVISIVEL,
                    VISIVEL,
                    VISIVEL,
                    INVISIVEL, VISIVEL
            );
            ControleEtapas.setTextoBotaoAvancar(getString(R.string.finalziar_atendimento));
            avancarPreviewFechamento.setCompoundDrawables(
                    null, null, null, null
            );
        } else if (!etapas.isAtendimentoFinalizado()) {
            carregarPreviewFechamento();
            ControleEtapas.setTextoBotaoAvancar(getString(R.string.finalziar_atendimento));
            avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
            avancarPreviewFechamento.setOnClickListener(this::onPreviewServicoClick);
            voltarPreviewFechamento.setVisibility(View.GONE);
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL
            );
        } else {
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL
            );
        }
    }

    /**
     * The three preview handlers below behave the same; each is installed with setOnClickListener
     * so the button sends without showing the confirmation dialog.
     */
    private void onPreviewAssinadoClick(View v) {
        enviarFechamento();
    }

    private void onPreviewNaoAssinadoClick(View v) {
        enviarFechamento();
    }

    private void onPreviewServicoClick(View v) {
        enviarFechamento();
    }

    /**
     * Puts the screen into the final preview with a direct send action, the same set-up
     * atualizarEtapa uses for a saved closing.
     */
    public void configurarFinalizacao() {
        carregarPreviewFechamento();
        ControleEtapas.setTextoBotaoAvancar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        avancarPreviewFechamento.setOnClickListener(this::onPreviewFinalClick);
        voltarPreviewFechamento.setVisibility(View.GONE);
        ControleEtapas.exibirEtapas(INVISIVEL,
                INVISIVEL,
                INVISIVEL,
                INVISIVEL,
                INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL
        );
    }

    private void onPreviewFinalClick(View v) {
        enviarFechamento();
    }

    /**
     * Each RecyclerView gets an adapter over the list created in onCreate and a vertical
     * LinearLayoutManager; the service adapter also receives the available services list.
     */
    private void configurarListas() {
        equipamentosLista.setAdapter(new EquipamentoAdapter(equipamentosSelecionados, this));
        RecyclerView.LayoutManager layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        equipamentosLista.setLayoutManager(layout);

        materiaisLista.setAdapter(new MaterialAdapter(materiaisSelecionados, this));
        RecyclerView.LayoutManager layout2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        materiaisLista.setLayoutManager(layout2);

        servicosLista.setAdapter(
                new ServicoAdapter(servicosSelecionados, this, servicosDisponiveis));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        servicosLista.setLayoutManager(layout3);
    }

    /**
     * Adds the equipment chosen in the autocomplete. It requires a chosen item and non-blank text,
     * re-reads the equipment by technician and product code, and lets
     * Functions.validaMovimentacaoEquipamento decide whether it can join the current list. The
     * list adapter is refreshed in every case where a choice existed.
     */
    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent() {
        if (equipamentoSelecionado != null && !equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Long selecionado = equipamentoSelecionado.getCodProduto();
            Equipamento equipamento = EquipamentoDao.buscarPorTecnicoEProduto(login.getCodTecnico(), selecionado);
            // When the lookup returns null nothing is added and no message is shown.
            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean permitido = Functions.validaMovimentacaoEquipamento(
                        equipamento,
                        equipamentosSelecionados,
                        permiteVariasMovMesmoTipoEquip,
                        login.getIntegraSap()
                );
                if (permitido) {
                    equipamentosSelecionados.add(equipamento);
                    // Removing it from the suggestions keeps the same item from being picked
                    // twice, and the cleared text makes the blank check fail until a new choice is
                    // typed.
                    removerDoAutoComplete(equipamentoSelecionado);
                } else {
                    // A refusal is explained only when several movements of the same equipment
                    // type are not allowed; other refusals are silent here.
                    if (!permiteVariasMovMesmoTipoEquip) {
                        Functions.DialogPers(
                                this,
                                getString(R.string.nao_permitido_mov_equipamento_tipo),
                                getString(R.string.btn_ok)
                        );
                    }
                }

            }

            ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).atualizarLista(equipamentosSelecionados);
            Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.voce_deve_selecionar_equipamento_primeiro)
            );
        }
    }

    /**
     * Removes the first selected equipment with the same product code and puts it back into the
     * suggestions, then refreshes the list.
     */
    public void removerEquipamento(Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;
            for (; index < equipamentosSelecionados.size(); index++) {
                if (
                        equipamentosSelecionados.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()
                ) break;
            }
            equipamentosSelecionados.remove(index);
            adicionarAoAutoComplete(equipamento);
        }
        ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).atualizarLista(equipamentosSelecionados);
        Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Drops the item from the suggestion adapter and clears the typed text.
     */
    private void removerDoAutoComplete(Equipamento equipamento) {
        adapterEquipamentoAutoComplete.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    private void adicionarAoAutoComplete(Equipamento equipamento) {
        adapterEquipamentoAutoComplete.add(equipamento);
    }

    /**
     * Opens the material selection for the technician's SAP branch; the chosen materials are
     * reached through getMateriaisSelecionados and getMateriaisLista.
     */
    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent() {
        MaterialSelecaoUtil.exibir(this, atendimento.getFilialSapTecnico());
    }

    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        // The flag is set before the reader starts so onActivityResult accepts the COD_BARRAS
        // result.
        lendoCodigoBarras = true;
        LeitorCodigoBarras.iniciarLeitura(this);
    }

    public void salvarAtivarPlano() {
        AtivarPlanoDao.salvar(ativarPlano);
    }

    public void salvarEtapas() {
        EtapasDao.salvar(etapas);
    }

    public void salvarDadosFechamento() {
        DadosFechamentoDao.salvar(dadosFechamento);
    }

    /**
     * Removes the first selected material with the same material code and refreshes the list.
     */
    public void removerMaterial(Material material) {
        if (material != null) {
            int index = 0;
            for (; index < materiaisSelecionados.size(); index++) {
                if (
                        materiaisSelecionados.get(index).getCodMaterial().longValue() == material.getCodMaterial().longValue()
                ) break;
            }
            materiaisSelecionados.remove(index);
        }
        ((MaterialAdapter) Objects.requireNonNull(materiaisLista.getAdapter())).atualizarLista(materiaisSelecionados);
        Objects.requireNonNull(materiaisLista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Plan activation. With telephone provisioning it requires a finished provisioning, or a
     * dismissed one after confirmation (yes activates, no starts provisioning); otherwise it only
     * warns. Without telephone provisioning it activates directly.
     */
    @OnClick(R.id.avancarAtivarPlano)
    public void avancarAtivarPlanoEvent() {
        if (atendimento.getProvisionaTelefonia()) {
            if (etapas.isProvisionado()) {
                executarAtivacao(false);
            } else if (etapas.isProvisionamentoDispensado()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(R.string.atencao);
                builder.setMessage(R.string.ativar_plano_sem_provisionamento)
                        .setPositiveButton(
                                R.string.sim,
                                this::onAtivarPlanoSim
                        )
                        .setNegativeButton(R.string.n_o, this::onAtivarPlanoNao);
                builder.create().show();
            } else {
                Functions.alertInfor(drawer, getString(R.string.provisionar_equipamento_primeiro));
            }

        } else {

            executarAtivacao(false);

        }
    }

    private void onAtivarPlanoSim(DialogInterface dialog, int which) {
        executarAtivacao(false);
    }

    private void onAtivarPlanoNao(DialogInterface dialog, int which) {
        provisionarEquipamentoEvent();
    }

    /**
     * Prepares the activation data and then either opens provisioning or activates the plan.
     * Coordinates are written as text only when a location fix exists; the closing code, an empty
     * collected signal and the saved visit are set before either path. Provisioning reads
     * fornecedorSelecionado's equipment type, so a supplier must have been chosen.
     */
    private void executarAtivacao(boolean isProvisionar) {
        if (localizacao != null) {
            ativarPlano.getDadosAtivacao().setLatitude(String.format("%s", localizacao.getLatitude()));
            ativarPlano.getDadosAtivacao().setLongitude(String.format("%s", localizacao.getLongitude()));
        }
        ativarPlano.getDadosAtivacao().setIdFechamento(fechamentoSelecionado.getCodFechamento());
        ativarPlano.getDadosAtivacao().setSinalColetado("");
        salvarAtendimento();
        if (isProvisionar) {

            RealizaProvisionamento realizaProvisionamento = RealizaProvisionamento.newInstance(
                    this,
                    atendimento.getCodAtendimento(),
                    atendimento.getNomeCliente(), atendimento.getWifiUsuario(),
                    atendimento.getWifiSenha(),
                    true,
                    fornecedorSelecionado.getTipoEquipamento(),
                    atendimento.getFornecedorEquipamentos(),
                    atendimento.getCodContrato(),
                    atendimento.getEnderecoContrato().getIdCidade(),
                    null,
                    modeloOnuSelecionado,
                    modeloOnuHabilitado);

            realizaProvisionamento.show(getSupportFragmentManager(), "");

        } else {
            AtivacaoServico.ativarPlano(this, login);
        }
    }

    /**
     * Outside the installation flow this returns to the observation slot; in the installation flow
     * it only clears tirandoFoto and leaves the current slot.
     */
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        if (!RegrasFechamento.isFluxoInstalacao(fechamentoSelecionado, ativarPlano)) {
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        }
        tirandoFoto = false;
    }

    /**
     * Photo step advance. permitido is true when tiposFotos covers every type the closing
     * requires. Required photos with all types are uploaded when any exist; missing types only
     * warn; optional photos are uploaded when present; with no optional photos the flow goes to
     * stock movement in the simplified flow or to the preview otherwise.
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(
                fechamentoSelecionado.getImagensFechamento(),
                tiposFotos
        );
        if (fechamentoSelecionado.getImagensConclusaoVisita() && permitido) {
            if (fotosFechamento.size() > 0) {
                // The button is hidden while the upload dialog is shown, so the same photos cannot
                // be sent a second time from here.
                avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                FechamentoServico.enviarImagens(this, login, atendimento, fotosFechamento);
            } else {
                avancarMovimentacao();
            }
        } else if (fechamentoSelecionado.getImagensConclusaoVisita() && !permitido) {
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.voce_deve_todos_tipos_imagens)
            );
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita() &&
                fotosFechamento.size() > 0
        ) {
            avancarImagem.setVisibility(View.GONE);
            alertaAnexarImagens.show();
            FechamentoServico.enviarImagens(this, login, atendimento, fotosFechamento);
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita()) {
            tirandoFoto = false;
            if (RegrasFechamento.isFluxoSimplificado(fechamentoSelecionado, ativarPlano)) {
                avancarMovimentacao();
            } else {
                atualizarPreview();
                ControleEtapas.exibirEtapas(INVISIVEL,
                        INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL
                );
            }
        } else {
            atualizarPreview();
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL
            );
        }
    }

    /**
     * With an optional equipment rule the user goes back to the movement question; otherwise to
     * the photo step, which changes the screen only while required photos are still pending.
     */
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        lendoCodigoBarras = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento()
                .equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())
        ) {
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    VISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        } else {
            mostrarEtapaFotos();
        }
    }

    /**
     * Equipment list advance. It blocks only when no equipment was chosen, the visit has no
     * DocEntry and equipment movement is on; otherwise it marks equipment movement on and
     * continues to materials by rule: SIM opens the list in slot 6 and refreshes materials,
     * OPCIONAL asks in slot 5, NAO or no stock movement goes to the observation slot.
     */
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {
        if (equipamentosSelecionados.size() < 1 && atendimento.getDocEntry() == null && dadosFechamento.isMovimentaEquipamento()) {
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.movimentacao_equipamento_alert));
        } else {
            lendoCodigoBarras = false;
            dadosFechamento.setMovimentaEquipamento(true);
            if (atendimento.getMovimentaEstoqueAtendimento() &&
                    !atendimento.getRegraMovimentacao().getMovimentaMaterial()
                            .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())
            ) {
                if (
                        atendimento.getRegraMovimentacao().getMovimentaMaterial()
                                .equalsIgnoreCase(OpcaoMovimentacao.SIM.name())
                ) {
                    dadosFechamento.setMovimentaMaterial(true);
                    iniciarMovimentacaoSap();
                    ControleEtapas.exibirEtapas(INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                    );
                } else {
                    ControleEtapas.exibirEtapas(INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            VISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL
                    );
                }
            } else {
                ControleEtapas.exibirEtapas(INVISIVEL,
                        INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                );
            }
        }
    }

    /**
     * Goes back to the equipment step when the visit moves stock and equipment movement is not
     * NAO, otherwise to the photo step.
     */
    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (
                    !atendimento.getRegraMovimentacao().getMovimentaEquipamento()
                            .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())
            ) {
                mostrarEtapaMovEquipamento();
            } else {
                mostrarEtapaFotos();
            }
        } else {
            mostrarEtapaFotos();
        }
    }

    /**
     * Same blocking rule as the equipment advance, applied to materials; otherwise the observation
     * slot is shown.
     */
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {
        if (materiaisSelecionados.size() < 1 && atendimento.getDocEntry() == null && dadosFechamento.isMovimentaMaterial()) {
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.movimentacao_material_alert));
        } else {
            ControleEtapas.exibirEtapas(INVISIVEL, INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    VISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL
            );
        }
    }

    /**
     * Only the simplified flow goes back from the observation: to materials, then equipment, then
     * photos, taking the first whose rule is not NAO; in other flows the button does nothing here.
     */
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        if (RegrasFechamento.isFluxoSimplificado(fechamentoSelecionado, ativarPlano)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (
                        !atendimento.getRegraMovimentacao().getMovimentaMaterial().
                                equalsIgnoreCase(OpcaoMovimentacao.NAO.name())
                ) {
                    mostrarEtapaMovMaterial();
                } else {
                    if (
                            !atendimento.getRegraMovimentacao().getMovimentaEquipamento()
                                    .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())
                    ) {
                        mostrarEtapaMovEquipamento();
                    } else {
                        mostrarEtapaFotos();
                    }
                }
            } else {
                mostrarEtapaFotos();
            }
        }
    }

    /**
     * Requires a non-blank observation and saves it before routing. Routing order: the
     * cobranca/service card when Functions.hasExibeCobranca allows it, the preview in the
     * simplified flow, the photo slot while required photos are unsent, otherwise the preview.
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();

            if (Functions.hasExibeCobranca(fechamentoSelecionado, atendimento)) {
                // exibirEtapa takes a single index from the EtapaFechamento enum instead of the
                // ten positional visibilities.
                ControleEtapas.exibirEtapa(ControleEtapas.EtapaFechamento.ServicoCobrancaCard.getIndice());
            } else if (RegrasFechamento.isFluxoSimplificado(fechamentoSelecionado, ativarPlano)) {
                atualizarPreview();
                ControleEtapas.exibirEtapas(INVISIVEL,
                        INVISIVEL,
                        INVISIVEL,
                        INVISIVEL,
                        INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL
                );
            } else if (
                    !etapas.getImagensEnviadas() &&
                            fechamentoSelecionado.getImagensConclusaoVisita()
            ) {
                tirandoFoto = true;
                ControleEtapas.exibirEtapas(INVISIVEL,
                        VISIVEL,
                        INVISIVEL,
                        INVISIVEL,
                        INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                );
            } else {
                atualizarPreview();
                ControleEtapas.exibirEtapas(INVISIVEL,
                        INVISIVEL,
                        INVISIVEL,
                        INVISIVEL,
                        INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL
                );
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.deve_fornecer_observacao)
            );
        }
    }

    /**
     * Copies the ids of the selected services into dadosFechamento (saved later by onPause or by
     * montarDadosFechamento) and routes like the observation advance, without the cobranca check.
     */
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<>();
        for (Servico servico : servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }
        dadosFechamento.setServicosIds(servicosIds);

        if (RegrasFechamento.isFluxoSimplificado(fechamentoSelecionado, ativarPlano)) {
            atualizarPreview();
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL
            );
        } else if (
                !etapas.getImagensEnviadas() &&
                        fechamentoSelecionado.getImagensConclusaoVisita()
        ) {
            tirandoFoto = true;
            ControleEtapas.exibirEtapas(INVISIVEL,
                    VISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        } else {
            atualizarPreview();
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL
            );
        }
    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        ControleEtapas.exibirEtapa(ControleEtapas.EtapaFechamento.ObservacaoFechamento.getIndice());
    }

    /**
     * Passes the same available and selected list instances the ServicoAdapter was built over,
     * together with the list view to refresh.
     */
    @OnClick(R.id.selecionarServicos)
    public void adicionarServicoEvent() {
        SelecaoServicos.exibir(
                this,
                fechamentoSelecionado,
                servicosDisponiveis,
                servicosSelecionados,
                servicosLista
        );
    }

    /**
     * From the preview, the simplified flow goes back to the observation, unsent photos send the
     * user to the photo slot, and anything else goes to the observation.
     */
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (RegrasFechamento.isFluxoSimplificado(fechamentoSelecionado, ativarPlano)) {
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        } else if (!etapas.getImagensEnviadas()) {
            tirandoFoto = true;
            ControleEtapas.exibirEtapas(INVISIVEL,
                    VISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        } else {
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        }
    }

    /**
     * Asks for confirmation before assembling and saving the closing; the dialog cannot be
     * dismissed without a button, and cancelling does nothing.
     */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), this::onConfirmarFechamento)
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                });
        builder.create().show();
    }

    private void onConfirmarFechamento(DialogInterface dialog, int which) {
        iniciarSalvamentoFechamento();
    }

    /**
     * A new signature is requested only when no capture is currently active.
     */
    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        if (!assinaturaAtiva) {
            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
        }
    }

    /**
     * Sends the signature only when one exists, showing the upload dialog first; the dialog must
     * have been set through setAlertaAnexarAssinatura.
     */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        if (assinado) {
            alertaAnexarAssinatura.show();
            FechamentoServico.enviarAssinatura(this, login, atendimento, arquivoAssinatura);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    @OnClick(R.id.visualizarOS)
    public void visualizarOSEvent() {
        OrdemServicoViewer.visualizar(this, login, atendimento);
    }

    @OnClick(R.id.fecharAtendimento)
    public void fecharEvent() {
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    /**
     * Inflates one thumbnail showing the type and upload state of fotosFechamento[index], so that
     * entry must exist before this call. Each view gets a generated id so siblings stay distinct,
     * and it is inserted at position quantidadeFotos, which every caller passes as index, keeping
     * grid order equal to list order.
     */
    private void adicionarPreviewFoto(Bitmap fotoDocumento, int index) {
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());
        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = temp.findViewById(R.id.tipo);
        tipo.setText(fotosFechamento.get(index).getTipo());
        if (fotosFechamento.get(index).isEnviada()) {
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }
        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener(this::onPreviewFotoClick);
        gridImagens.addView(temp, quantidadeFotos);
    }

    /**
     * Finds the clicked thumbnail's position in the grid; since grid and list share order, that
     * position is also the photo's index in fotosFechamento.
     */
    private void onPreviewFotoClick(View v) {
        int i = 0;
        for (; i < gridImagens.getChildCount(); i++)
            if (gridImagens.getChildAt(i).equals(v)) break;
        exibirFotoAmpliada(i);
    }

    /**
     * Shows one photo full screen with a title of type and one-based number (the first FACHADA
     * photo reads Imagem FACHADA: 1). The file is decoded at a quarter of its size and scaled to 380x350, and
     * the dialog window is sized to the display.
     */
    private void exibirFotoAmpliada(int posicao) {
        ImagemFechamento fotoFechamentoTemp = fotosFechamento.get(posicao);

        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), posicao + 1));
        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(
                clique -> {
                    imageDialog.dismiss();
                }
        );
        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(
                view -> excluirFoto(posicao, imageDialog, view)
        );
        ImageView image = dialogView.findViewById(R.id.imagem);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = Bitmap.createScaledBitmap(
                BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options),
                380,
                350,
                true);
        image.setImageBitmap(compress);
        imageDialog.setContentView(dialogView);
        if (imageDialog.getWindow() == null) throw new AssertionError();
        imageDialog.getWindow().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.cinza_translucido)
        );
        @SuppressWarnings("deprecation") Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        imageDialog.getWindow().setLayout(size.x, size.y);
        imageDialog.show();
    }

    /**
     * Deletes one photo: its persisted path is removed by absolute path, the first tiposFotos
     * entry with the same type is removed, then the grid view and list entry at the same position.
     * Because types are removed by value, photos typed A, B, A losing the third one leave B, A,
     * which still holds one A. The count drops below the maximum, so the add button is shown
     * again; the dialog is always dismissed.
     */
    private void excluirFoto(int posicao, Dialog imageDialog, View v12) {
        if (fotosFechamento.size() > 0) {
            int index = 0;
            boolean exclui = false;
            String imagemExcluir = fotosFechamento.get(posicao).getArquivo().getAbsolutePath();
            for (ImagemSalva temp : imagensSalvas.getImagens()) {
                if (temp.getCaminho().equals(imagemExcluir)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if (exclui) imagensSalvas.getImagens().remove(index);
            index = 0;
            exclui = false;
            String tipo = fotosFechamento.get(posicao).getTipo();
            for (String temp : tiposFotos) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if (exclui) tiposFotos.remove(index);
            salvarImagensSalvas();
            gridImagens.removeViewAt(posicao);
            fotosFechamento.remove(posicao);
            quantidadeFotos--;
            addImageDocumento.setVisibility(View.VISIBLE);
        }
        imageDialog.dismiss();
    }

    /**
     * Builds a full-screen dialog with one radio button per image type, labelling types the
     * closing requires with the OBRIGATÓRIO suffix. RadioGroup gives added buttons generated ids,
     * which the gallery and camera handlers compare with getCheckedRadioButtonId.
     */
    private void abrirSeletorImagem() {
        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);
        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();
        for (String tipo : tiposImagens) {
            RadioButton radioButton = new RadioButton(this);
            if (
                    fechamentoSelecionado.getImagensFechamento() != null &&
                            fechamentoSelecionado.getImagensFechamento().size() > 0
            ) {
                if (fechamentoSelecionado.getImagensFechamento().contains(tipo)) {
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
        dialogView.findViewById(R.id.galeria).setOnClickListener(
                view -> onGaleriaClick(radioButtons, radioGroup, imageDialog, view)
        );
        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(
                view -> onCameraClick(radioButtons, radioGroup, imageDialog, view)
        );
        dialogView.findViewById(R.id.cancelar).setOnClickListener(
                v -> imageDialog.dismiss()
        );
        imageDialog.setContentView(dialogView);
        if (imageDialog.getWindow() == null) throw new AssertionError();
        imageDialog.getWindow().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.cinza_translucido)
        );
        @SuppressWarnings("deprecation") Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        imageDialog.getWindow().setLayout(size.x, size.y);
        imageDialog.show();
    }

    /**
     * Starts a gallery pick for the checked type, or warns when none is checked. The suffix is
     * stripped so the raw type is stored, and tipoFotoSelecionado is kept in a field because
     * onActivityResult needs it and the result does not carry it.
     */
    private void onGaleriaClick(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View v) {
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
            tipoFotoSelecionado = texto.trim().equals("") ? "PADRAO" : texto.trim();
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            // The chooser offers GET_CONTENT and adds the media-store PICK intent as an extra
            // initial option.
            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)),
                    CodigoRequisicao.GALERIA.getCodigo());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Same type resolution as the gallery handler, then opens the camera for that type; a blank
     * type becomes PADRAO.
     */
    private void onCameraClick(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View v) {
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

    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        // The selector opens only when PermissaoUtil.verificarPermissoes reports the permissions
        // as granted.
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);
        if (abrirDialogo) abrirSeletorImagem();
    }

    /**
     * Shows the progress dialog and posts the assembly to this thread's looper, so it runs in a
     * later message after the click handler has returned.
     */
    private void iniciarSalvamentoFechamento() {
        alertaPreviewFechamento.show();
        Handler handler = new Handler();
        handler.post(() -> montarDadosFechamento());
    }

    /**
     * Assembles the final closing data, saves it and marks the closing as saved, then continues to
     * the signature or sends. Once saved, atualizarEtapa treats the closing as locked and routes
     * to the preview or signature slot.
     */
    private void montarDadosFechamento() {
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }
        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setInicioAtividade(DataUtil.formatarDataHoraEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(fechamentoSelecionado.getCodFechamento());

        // Billing: a charging closing that is not solved, on a visit that emits unproductive-visit
        // charges, always charges; otherwise it charges only when services were chosen;
        // non-charging closings never charge here. For example a solved closing with two service
        // ids gives S, with none gives N.
        if (fechamentoSelecionado != null && fechamentoSelecionado.getGeraCobrancaVisita()) {
            if (!fechamentoSelecionado.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca(
                        dadosFechamento.getServicosIds() != null && dadosFechamento.getServicosIds().size() > 0 ?
                                "S" : "N"
                );
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        // An upgrade/downgrade visit with at least one equipment always charges, overriding the
        // result above.
        if (atendimento.getTipoServico().contains(TipoServico.UPGRADE_DOWNGRADE.getValor()) &&
                equipamentosSelecionados.size() >= 1
        ) {
            dadosFechamento.setGeraCobranca("S");
        }

        // Materials are stored only when movement is on and the list is non-empty; with SAP
        // integration the full objects go in, otherwise only code and quantity pairs, and the flag
        // is turned off when nothing is moved.
        if (dadosFechamento.isMovimentaMaterial() && !materiaisSelecionados.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setMateriais(materiaisSelecionados);
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();

                for (Material mat : materiaisSelecionados) {
                    ((List) movimentacaoMaterials).add(new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }

                dadosFechamento.setMovimentacaoMateriais((List) movimentacaoMaterials);
            }
            dadosFechamento.setMovimentaMaterial(true);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }

        // Equipments follow the same rule, storing full objects with SAP and only product codes
        // otherwise.
        if (dadosFechamento.isMovimentaEquipamento() && !equipamentosSelecionados.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentos(equipamentosSelecionados);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                for (Equipamento equi : equipamentosSelecionados) {
                    ((List) movimentacaoEquipamentos).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacaoEquipamentos((List) movimentacaoEquipamentos);
            }
            dadosFechamento.setMovimentaEquipamento(true);
        } else {
            dadosFechamento.setMovimentaEquipamento(false);
        }

        // Rescheduling closings format both the justification and the visit observation with the
        // MOTIVO_REAGENDAMENTO pattern plus the closing description, so the typed observation is
        // not used as the observation in this case.
        if (
                RegrasFechamento.isReagendamento(fechamentoSelecionado, ativarPlano)
        ) {
            String justificativa = "";
            if (atendimento.getJustificativaReagendamento() != null &&
                    !atendimento.getJustificativaReagendamento().equals("")
            ) {
                justificativa = atendimento.getJustificativaReagendamento();
            }
            justificativa = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(),
                    justificativa,
                    fechamentoSelecionado.getDescricaoFechamento()
            );
            dadosFechamento.setJustificativa(justificativa);
            String observacao = atendimento.getObservacao() == null ? "" : atendimento.getObservacao();
            observacao = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(),
                    observacao,
                    fechamentoSelecionado.getDescricaoFechamento()
            );
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(observacao);
        } else {
            // Closings done by the technician format the justification with the
            // TECNICO_REALIZOU_ATENDIMENTO pattern and the technician's name; other closings get
            // an empty justification. Both use the typed observation.
            if (RegrasFechamento.isRealizadoPorTecnico(fechamentoSelecionado, ativarPlano)) {
                String justificativa = "";

                if (atendimento.getJustificativaReagendamento() != null &&
                        !atendimento.getJustificativaReagendamento().equals("")
                ) {
                    justificativa = atendimento.getJustificativaReagendamento();
                }
                justificativa = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(),
                        justificativa,
                        login.getNomeTecnico()
                );
                dadosFechamento.setJustificativa(justificativa);
                dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            } else {
                dadosFechamento.setJustificativa("");
                dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            }
        }
        // The typed text is always kept separately as the closing observation, whichever branch
        // ran above.
        dadosFechamento.setObservacaoFechamento(obsFechamentoInsCon.getText().toString());

        // Serial and Wi-Fi data are copied only when present, so earlier values in dadosFechamento
        // are not replaced by null.
        if (atendimento.getSerialEquipamento() != null) {
            dadosFechamento.setSerialEquipamento(atendimento.getSerialEquipamento());
        }
        if (atendimento.getWifiUsuario() != null) {
            dadosFechamento.setWifiUsuario(atendimento.getWifiUsuario());
        }
        if (atendimento.getWifiSenha() != null) {
            dadosFechamento.setWifiSenha(atendimento.getWifiSenha());
        }

        DadosFechamentoDao.salvar(dadosFechamento);
        // Marking the closing saved is what later makes atualizarEtapa route to the preview or
        // signature slot and disables the spinners.
        etapas.setFechamentoSalvo(true);
        tipoFechamento.setEnabled(false);
        salvarEtapas();
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);
        alertaPreviewFechamento.dismiss();
        // A required signature is requested unless one exists or is being captured, and the
        // signature slot is shown; without it the closing is sent.
        if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
            if (!assinaturaAtiva && !assinado) {
                AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
            }
            ControleEtapas.exibirEtapas(
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL);
        } else {
            if (RegrasFechamento.isFluxoInstalacao(fechamentoSelecionado, ativarPlano)) {
                enviarFechamento();
            } else {
                if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!assinaturaAtiva && !assinado) {
                        AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                    }
                    ControleEtapas.exibirEtapas(INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL
                    );
                } else {
                    enviarFechamento();
                }

            }
        }
    }

    /**
     * alertaFechamento must have been set through setAlertaFechamento before this runs.
     */
    private void enviarFechamento() {
        alertaFechamento.show();
        FechamentoServico.enviarFechamento(this, login, dadosFechamento);
    }

    public void salvarAtendimento() {
        AtendimentoDao.salvar(atendimento);
    }

    /**
     * Asks whether to provision: yes starts provisioning through executarAtivacao, no marks
     * provisioning as dismissed so plan activation can ask to continue without it.
     */
    @OnClick(R.id.provisionarEquipamento)
    public void provisionarEquipamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.voce_deseja_realizar_provisionamento)
                .setPositiveButton(
                        R.string.sim,
                        this::onProvisionarSim
                )
                .setNegativeButton(R.string.n_o, this::onProvisionarNao);
        builder.create().show();
    }

    private void onProvisionarSim(DialogInterface dialog, int which) {
        executarAtivacao(true);
    }

    private void onProvisionarNao(DialogInterface dialog, int which) {
        // Only updates etapas in memory; it is saved by the next salvarEtapas call, for example in
        // onPause.
        etapas.setProvisionamentoDispensado(true);
    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        mostrarEtapaFotos();
    }

    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        if (
                !atendimento.getRegraMovimentacao().getMovimentaEquipamento().
                        equalsIgnoreCase(OpcaoMovimentacao.NAO.name())
        ) {
            mostrarEtapaMovEquipamento();
        } else {
            mostrarEtapaFotos();
        }
    }

    /**
     * Equipment movement question. Yes shows the equipment list; no continues by the material rule
     * like avancarEquipamentoEvent. With neither option checked the slot stays, but the record is
     * still saved.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        if (groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(true);
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    VISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        } else if (groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(false);
            if (
                    !atendimento.getRegraMovimentacao().getMovimentaMaterial()
                            .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())
            ) {
                if (
                        atendimento.getRegraMovimentacao().getMovimentaMaterial()
                                .equalsIgnoreCase(OpcaoMovimentacao.SIM.name())
                ) {
                    dadosFechamento.setMovimentaMaterial(true);
                    iniciarMovimentacaoSap();
                    ControleEtapas.exibirEtapas(INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                    );
                } else {
                    ControleEtapas.exibirEtapas(INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            VISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL
                    );
                }
            } else {
                ControleEtapas.exibirEtapas(INVISIVEL,
                        INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                );
            }
        }
        salvarDadosFechamento();
    }

    /**
     * Material movement question; yes opens the list and refreshes materials, and any other state,
     * including nothing checked, counts as no and goes to the observation.
     */
    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        if (groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            dadosFechamento.setMovimentaMaterial(true);
            iniciarMovimentacaoSap();
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        } else {
            dadosFechamento.setMovimentaMaterial(false);
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        }
        salvarDadosFechamento();
    }

    /**
     * Returns to the equipment list when the saved answer was yes, otherwise to the question.
     */
    private void mostrarEtapaMovEquipamento() {
        if (dadosFechamento.isMovimentaEquipamento()) {
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    VISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        } else {
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        }
    }

    /**
     * Same choice for materials: the list when the saved answer was yes, otherwise the question.
     */
    private void mostrarEtapaMovMaterial() {
        if (dadosFechamento.isMovimentaMaterial()) {
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        } else {
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    VISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL
            );
        }
    }

    /**
     * Changes the screen only while the closing requires photos and they are not all sent; in
     * every other case the current slot stays.
     */
    private void mostrarEtapaFotos() {
        if (
                fechamentoSelecionado.getImagensConclusaoVisita() &&
                        !etapas.getImagensEnviadas()
        ) {
            tirandoFoto = true;
            ControleEtapas.exibirEtapas(INVISIVEL,
                    VISIVEL,
                    INVISIVEL,
                    INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        }
    }

    /**
     * Entry into stock movement after the photo step. Equipment is checked first (SIM opens the
     * list and marks movement on, OPCIONAL asks), then materials the same way, then the
     * observation; a visit that moves no stock shows a notice and goes straight to the
     * observation.
     */
    public void avancarMovimentacao() {
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (
                    !atendimento.getRegraMovimentacao().getMovimentaEquipamento()
                            .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())
            ) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamento()
                        .equalsIgnoreCase(OpcaoMovimentacao.SIM.name())
                ) {
                    dadosFechamento.setMovimentaEquipamento(true);
                    ControleEtapas.exibirEtapas(INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            VISIVEL,
                            INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                    );
                } else {
                    ControleEtapas.exibirEtapas(INVISIVEL,
                            INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                    );
                }
            } else {
                if (
                        !atendimento.getRegraMovimentacao().getMovimentaMaterial()
                                .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())
                ) {
                    if (
                            atendimento.getRegraMovimentacao().getMovimentaMaterial()
                                    .equalsIgnoreCase(OpcaoMovimentacao.SIM.name())
                    ) {
                        dadosFechamento.setMovimentaMaterial(true);
                        iniciarMovimentacaoSap();
                        ControleEtapas.exibirEtapas(INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                        );
                    } else {
                        ControleEtapas.exibirEtapas(INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                VISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                INVISIVEL,
                                INVISIVEL
                        );
                    }
                } else {
                    ControleEtapas.exibirEtapas(INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL,
                            INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
                    );
                }
            }
        } else {
            Functions.DialogPers(
                    this,
                    "Atendimento marcado para não movimentar estoque.",
                    "Entendi"
            );
            ControleEtapas.exibirEtapas(INVISIVEL,
                    INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, INVISIVEL, VISIVEL, INVISIVEL, INVISIVEL, INVISIVEL
            );
        }
    }

    /**
     * Shows the material update dialog and refreshes materials only when SAP integration is off;
     * with integration on it does nothing.
     */
    public void iniciarMovimentacaoSap() {
        if (!login.getIntegraSap()) {
            alertaAtualizandoMaterial.show();
            FechamentoServico.atualizarMateriais(this, login);
        }
    }

    public AtivarPlano getAtivarPlano() {
        return ativarPlano;
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Dialog getAlertaAtualizacao() {
        return alertaAtualizacao;
    }

    public void setAlertaAtualizacao(Dialog alerta) {
        alertaAtualizacao = alerta;
    }

    public Dialog getAlertaAnexarAssinatura() {
        return alertaAnexarAssinatura;
    }

    public void setAlertaAnexarAssinatura(Dialog alertaAnexarAssinatura) {
        this.alertaAnexarAssinatura = alertaAnexarAssinatura;
    }

    public Button getFinalizarAtendimento() {
        return finalizarAtendimento;
    }

    public Dialog getAlertaAnexarImagens() {
        return alertaAnexarImagens;
    }

    public Atendimento getAtendimento() {
        return atendimento;
    }

    public Fechamento getFechamentoSelecionado() {
        return fechamentoSelecionado;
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

    public void setAssinaturaAtiva(boolean assinaturaAtiva) {
        this.assinaturaAtiva = assinaturaAtiva;
    }

    public StatusTecnicoAtendimento getStatusTecnico() {
        return statusTecnico;
    }

    public void setTiposImagens(List<String> tiposImagens) {
        this.tiposImagens = tiposImagens;
    }

    public void setAlertaPreviewFechamento(Dialog alertaPreviewFechamento) {
        this.alertaPreviewFechamento = alertaPreviewFechamento;
    }

    public Dialog getAlertaAtualizandoAtendimento() {
        return alertaAtualizandoAtendimento;
    }

    public void setAlertaAtualizandoAtendimento(Dialog atualizandoAtendimento) {
        this.alertaAtualizandoAtendimento = atualizandoAtendimento;
    }

    public Dialog getAlertaImagens() {
        return alertaAnexarImagens;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }

    public void setAlertaAtualizandoMaterial(Dialog alertaAtualizandoMaterial) {
        this.alertaAtualizandoMaterial = alertaAtualizandoMaterial;
    }

    public void setAssinado(Boolean assinado) {
        this.assinado = assinado;
    }

    public ImageView getPreviewAssinatura() {
        return previewAssinatura;
    }

    public File getArquivoAssinatura() {
        return arquivoAssinatura;
    }

    public void setArquivoAssinatura(File assinaturaImagem) {
        this.arquivoAssinatura = assinaturaImagem;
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

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public void setAlertaMovimentacaoSap(Dialog alertaMovimentacaoSAP) {
        this.alertaMovimentacaoSap = alertaMovimentacaoSAP;
    }

    public void setAlertaObtendoEquipamento(Dialog alertaObtendoEquipamento) {
        this.alertaObtendoEquipamento = alertaObtendoEquipamento;
    }

    public Login getLogin() {
        return login;
    }

    public Dialog getAlertaAtualizandoMaterial() {
        return alertaAtualizandoMaterial;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public EquipamentoAutoCompleteAdapter getAdapterEquipamentoAutoComplete() {
        return adapterEquipamentoAutoComplete;
    }

    public List<Material> getMateriaisSelecionados() {
        return materiaisSelecionados;
    }

    public void setEquipamentoSelecionado(Equipamento equipamentoSelecionado) {
        this.equipamentoSelecionado = equipamentoSelecionado;
    }

    /**
     * Reads the last provisioning date from the visit.
     */
    public Date getUltimoProvisionamento() {
        return atendimento.getUltimoProvisionamento();
    }

    /**
     * Persists the visit immediately, so the date survives even if the activity is closed before
     * onPause.
     */
    public void setUltimoProvisionamento(Date date) {
        atendimento.setUltimoProvisionamento(date);
        salvarAtendimento();
    }

    /**
     * Dismisses the update dialog, clears ControleEtapas and unbinds the views; bound fields must
     * not be used after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertaAtualizacao != null) {
            alertaAtualizacao.dismiss();
        }
        ControleEtapas.limpar();
        unbinder.unbind();
    }

    /**
     * Never returns null; before any choice it reports position 0.
     */
    public Integer getCobrancaAnterior() {
        return cobrancaAnterior != null ? cobrancaAnterior : 0;
    }

    /**
     * Stores the previous cobranca position, and when the closing is marked not to charge it also
     * clears the chosen service id.
     */
    public void setCobrancaAnterior(Integer cobrancaAnterior) {
        this.cobrancaAnterior = cobrancaAnterior;

        if ("N".equals(dadosFechamento.getGeraCobranca())) {
            dadosFechamento.setIdServico(null);
            Log.e("setCobrancaAnterior", dadosFechamento.getIdServico() + "");
        }
    }


}
