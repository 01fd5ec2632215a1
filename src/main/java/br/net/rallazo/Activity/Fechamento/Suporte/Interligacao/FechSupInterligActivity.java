/*
 * Runs the step-by-step closing of one Atendimento on a single screen of cards, loading the
 * Atendimento, its saved Etapas, its DadosFechamento and its saved images by the code passed in
 * the launching Intent. Picking a closing type in the tipoFechamento spinner calls
 * selecionarTipoFechamento, which picks the visible card through atualizarEtapas and fetches
 * services over the network. The button handlers then walk through images, equipment, material and
 * customer-equipment movement, serial/MAC, observation, billed services and a preview, recording
 * each answer in the shared DadosFechamento and Etapas and saving them through their DAOs.
 * Confirming the preview fills in the closing data, marks it confirmed, then either asks for a
 * signature or sends the closing. Helpers and dialogs elsewhere reach back in through the public
 * getters and setters, and all state is written back on pause and on back, so a reopened screen
 * resumes at the same step.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.Interligacao;

import android.app.Dialog;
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

import br.net.rallazo.Activity.Fechamento.Suporte.Interligacao.Navegacao.Card;
import br.net.rallazo.Activity.Fragment.CadastraEquipamentoRetirada;
import br.net.rallazo.Activity.Fragment.VerificaEquipamentoSapFragment;
import br.net.rallazo.Activity.helper.fechamento.suporte.FechamentoTipoChecker;
import br.net.rallazo.Activity.dialog.suporte.SuporteDialogs;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.CobrancaListener;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener;
import br.net.rallazo.Adapter.servico.ServicoListener;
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
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoEquipamentoItem;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoMaterialItem;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Enum.CodigoRequisicao;
import br.net.rallazo.Enum.ConstantesFechamento;
import br.net.rallazo.Enum.TipoServico;
import br.net.rallazo.Util.ArquivoUtil;
import br.net.rallazo.Util.DataUtil;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.Util.PermissaoUtil;
import br.net.rallazo.Util.dialogs.assinatura.AssinaturaUtil;
import br.net.rallazo.Util.dialogs.assinatura.OrdemServicoViewer;
import br.net.rallazo.Util.dialogs.estoque.EquipamentoMacUtil;
import br.net.rallazo.Util.dialogs.estoque.MaterialSelecaoUtil;
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoBarras;
import br.net.rallazo.Util.dialogs.servico.SelecaoServicos;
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
import br.net.rallazo.requisicao.BuscaContratoHelper;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoApiHelper;
import br.net.rallazo.requisicao.fechamento.imagem.FechamentoServico;
import br.net.rallazo.tecnico.alpha.R;
import br.net.rallazo.ui.estoque.adapter.EquipamentoAdapter;
import br.net.rallazo.ui.estoque.adapter.EquipamentoClienteAdapter;
import br.net.rallazo.ui.estoque.adapter.MaterialAdapter;
import br.net.rallazo.lista.servico.adapter.ServicoAdapter;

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
import static br.net.rallazo.Enum.ConstantesFechamento.MOTIVO_REAGENDAMENTO;
import static br.net.rallazo.Enum.ConstantesFechamento.PROVIDER;
import static br.net.rallazo.Enum.ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO;
import static br.net.rallazo.Enum.OpcaoMovimentacao.NAO;
import static br.net.rallazo.Enum.OpcaoMovimentacao.OPCIONAL;
import static br.net.rallazo.Enum.OpcaoMovimentacao.SIM;
import static br.net.rallazo.Enum.StatusContrato.AGUARDANDO_INSTALACAO;
import static br.net.rallazo.Util.Functions.DialogPers;
import static br.net.rallazo.Util.Functions.alertInfor;
import static br.net.rallazo.Util.Functions.hasExibeCobranca;
import static br.net.rallazo.Util.Functions.validaMovimentacaoEquipamento;

public class FechSupInterligActivity extends AppCompatActivity {
    // Quantidade máxima de imagens anexadas ao fechamento
    private final int maxImagens = 6;
    /**
     * Loaded in onCreate from the code in the launching Intent; almost every handler dereferences
     * it without a null check, so they all rely on that lookup having succeeded.
     */
    private Atendimento atendimento;
    private Login login;
    /**
     * Persisted step flags for this Atendimento (images sent, mapping data done, closing
     * confirmed, finalized, serial/MAC required, sale present), read by atualizarEtapas to choose
     * the visible card and written back through salvarEtapas.
     */
    private Etapas etapas;
    /**
     * Accumulates every choice made on the screen (closing type position, movement flags,
     * observation, serial/MAC, service ids, billing) and is persisted by salvarDadosFechamento
     * after most steps so a reopened screen can restore them.
     */
    private DadosFechamento dadosFechamento;
    private boolean lendoMac;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.drawer)
    DrawerLayout drawer;
    private Unbinder unbinder;
    private StatusTecnicoAtendimento statusTecnico;
    /**
     * Technician equipment chosen for movement; this list instance is handed to the
     * EquipamentoAdapter in configurarListas, and the add and remove handlers push it back into
     * the adapter through atualizarLista.
     */
    private List<Equipamento> equipamentos;
    private List<Material> materiais;
    /**
     * In-memory images kept in the same order as the children of gridImagens; tirarFoto appends an
     * entry before the camera returns, so while a capture is pending fotos holds one more entry
     * than qtdImagens and that pending entry sits at index qtdImagens.
     */
    private List<ImagemFechamento> fotos;
    @BindView(R.id.assinatura_fechamento_card)
    CardView assinaturaFechamentoCard;
    /**
     * Number of thumbnails currently in gridImagens; it doubles as the index of the next image in
     * fotos and as the grid position the next thumbnail is inserted at, and reaching maxImagens
     * hides the add button.
     */
    private int qtdImagens;
    /**
     * Image types offered as radio buttons in mostrarDialogoImagem; starts from the default list
     * and can be replaced through setTiposImagens.
     */
    private List<String> tiposImagens;
    /**
     * Type chosen in the image dialog for a gallery pick, kept in a field because the gallery
     * result arrives later in onActivityResult and does not carry it.
     */
    private String tipoImagemAtual;
    /**
     * Signature image file; set through setArquivoAssinatura or restored from ImagensSalvas, and
     * its path is written back by salvarAssinatura on pause.
     */
    private File arquivoAssinatura;
    /**
     * Adapter of customer equipment offered for selection; adicionaEquipamentoClienteEvent takes
     * items out of it and removerEquipamentoCliente puts them back, so an item is never listed in
     * both places by the shown handlers.
     */
    private ArrayAdapter<Equipamento> adapterEquipamentosSap;
    private Equipamento equipamentoClienteSelecionado;
    @BindView(R.id.tipo_fechamento)
    Spinner tipoFechamento;
    @BindView(R.id.previewAssinatura)
    ImageView previewAssinatura;
    @BindView(R.id.dadosMapeamentoCard)
    CardView dadosMapeamentoCard;
    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;
    @BindView(R.id.serialMacFechamentoInsCon)
    EditText serialMacFechamentoInsCon;
    private Dialog alertaAnexarAssinatura;
    private Dialog alertaAnexarImagens;
    /**
     * When true, atualizarEtapas and the back handlers show the image card instead of the first
     * card, so returning from the camera or gallery lands back on the images.
     */
    private boolean tirandoFoto = false;
    /**
     * True once a signature file exists; together with assinaturaAtiva it keeps a second signature
     * request from being opened, and finalizarAtendimentoEvent refuses to send until it is true.
     */
    private boolean assinado = false;
    private Dialog alertaEquipamentosCliente;
    private List<Equipamento> equipamentosCliente;
    /**
     * Set through setAssinaturaAtiva while a signature request is open, so atualizarEtapas,
     * confirmarFechamento and assinarNovamenteEvent do not stack another request on top of it.
     */
    private boolean assinaturaAtiva = false;
    private List<Servico> servicos;
    /**
     * True while the customer-equipment list step is in progress; atualizarEtapas uses it to
     * reopen that card, and onActivityResult uses it to avoid forcing the image card.
     */
    private boolean movimentandoEquipamentoCliente = false;
    @BindView(R.id.equipamentosAutoComplete)
    AutoCompleteTextView equipamentosAutoComplete;

    /**
     * Last selected position of the billing spinner; getPosicaoCobranca reports 0 while it is
     * still null.
     */
    private Integer posicaoCobranca;
    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;
    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;
    @BindView(R.id.criarEquipamento)
    Button criarEquipamento;
    @BindView(R.id.verificarEquipamento)
    Button verificarEquipamento;
    @BindView(R.id.simMov)
    RadioButton simMov;
    @BindView(R.id.naoMov)
    RadioButton naoMov;
    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;
    @BindView(R.id.groupSimNao)
    RadioGroup groupSimNao;
    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;
    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;
    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;
    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;
    @BindView(R.id.avancarDadosMapeamento)
    Button avancarDadosMapeamento;
    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;
    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;
    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;
    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;
    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;
    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;
    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;
    @BindView(R.id.naoMovEquiCliente)
    RadioButton naoMovEquiCliente;
    @BindView(R.id.simMovEquiCliente)
    RadioButton simMovEquiCliente;
    @BindView(R.id.groupSimNaoEquiCliente)
    RadioGroup groupSimNaoEquiCliente;
    @BindView(R.id.avancarTemMovimentacaoEquiCliente)
    Button avancarTemMovimentacaoEquiCliente;
    @BindView(R.id.voltarTemMovimentacaoEquiCliente)
    Button voltarTemMovimentacaoEquiCliente;
    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;
    @BindView(R.id.equipamentosClientePreview)
    TextView equipamentosClientePreview;
    @BindView(R.id.equipamentoCliente)
    Spinner equipamentoCliente;
    @BindView(R.id.temMovimentacaoEquipamentoCard)
    CardView temMovimentacaoEquipamentoCard;
    @BindView(R.id.temMovimentacaoEquipamentoClienteCard)
    CardView temMovimentacaoEquipamentoClienteCard;
    private EquipamentoAutoCompleteAdapter adapterEquipamentoBusca;
    private Equipamento equipamentoSelecionado;
    @BindView(R.id.temMovimentacaoMaterialCard)
    CardView temMovimentacaoMaterialCard;
    @BindView(R.id.equipamentosClienteLista)
    RecyclerView equipamentosClienteLista;
    @BindView(R.id.voltarEquipamentoCliente)
    Button voltarEquipamentoCliente;
    @BindView(R.id.avancarEquipamentoCliente)
    Button avancarEquipamentoCliente;
    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;
    @BindView(R.id.movimentaMateriaisCard)
    CardView movimentaMateriaisCard;
    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;
    @BindView(R.id.observacaoFechamentoCard)
    CardView observacaoFechamentoCard;
    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;
    @BindView(R.id.previewFechamentoCard)
    CardView previewFechamentoCard;
    @BindView(R.id.movimentaEquipamentosCard)
    CardView movimentaEquipamentosCard;
    @BindView(R.id.movimentaEquipamentosClienteCard)
    CardView movimentaEquipamentosClienteCard;
    @BindView(R.id.serialMacFechamentoCard)
    CardView serialMacFechamentoCard;
    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;
    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;
    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;
    @BindView(R.id.imagensFechamentoCard)
    CardView imagensFechamentoCard;
    @BindView(R.id.voltarSerialMac)
    Button voltarSerialMacFechamento;
    @BindView(R.id.avancarSerialMac)
    Button avancarSerialMacFechamento;
    @BindView(R.id.DataHoraChegada)
    TextView dataHoraChegada;
    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;
    @BindView(R.id.voltarImagem)
    Button voltarImagem;
    @BindView(R.id.avancarImagem)
    Button avancarImagem;
    @BindView(R.id.gridImagens)
    GridLayout gridImagens;
    private Dialog alertaFechamento;
    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;
    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;
    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;
    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;
    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;
    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;
    private Dialog atualizandoAtendimento;
    private Dialog alertaObtendoMaterial;
    private Dialog alertaObtendoEquipamento;
    /**
     * One type string per attached image, filled alongside fotos; avancarImagemEvent hands it to
     * ArquivoUtil.possuiTiposObrigatorios to check that every required type has been attached.
     */
    private List<String> tiposImagensSalvos;
    private ImagensSalvas imagensSalvas;
    private Dialog alertaObtendoAssinatura;
    private Dialog alertaPreviewFechamento;
    private Dialog alertaMovimentacaoSap;
    /**
     * Spinner index of the confirmed closing type, resolved in preencherTiposFechamento by
     * matching the saved closing code, and updated by selecionarTipoFechamento.
     */
    private Integer posicaoTipoFechamento;
    /**
     * Currently selected closing type; most handlers and atualizarEtapas dereference it, so a type
     * must have been selected before any step button is used.
     */
    private Fechamento fechamento;
    /**
     * Services picked for billing; the ServicoAdapter holds this same instance, and
     * avancarServicoEvent turns it into the id list stored in dadosFechamento.
     */
    private List<Servico> servicosSelecionados;

    /**
     * Sets defaults before onCreate: no thumbnails yet, the default image types, and not reading a
     * MAC.
     */
    public FechSupInterligActivity() {
        this.qtdImagens = 0;
        this.tiposImagens = Functions.getTiposImagensPadroes();
        this.lendoMac = false;
    }

    /**
     * Binds the views, loads the logged-in technician and the Atendimento, and creates the working
     * lists before configurarListas hands those same instances to the RecyclerView adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fech_sup_interlig);
        // Keeps the display awake for the whole workflow; onBackPressed clears the flag again
        // before navigating up.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ButterKnife fills the @BindView fields and wires the @OnClick handlers, so no view field
        // may be touched before this; the Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        login = LoginDao.buscarLogado();
        // A missing extra yields code 0, and the DAO lookup below then decides whether an
        // Atendimento exists for it.
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0);
        atendimento = AtendimentoDao.buscar((codAtendimento));

        if (atendimento == null || atendimento.getCodAtendimento() == null) onBackPressed();

        // These lists must exist before configurarListas, because each adapter keeps the exact
        // list instance it receives and later in-place changes rely on that sharing.
        equipamentos = new ArrayList<>();
        materiais = new ArrayList<>();
        servicos = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();
        fotos = new ArrayList<>();
        equipamentosCliente = new ArrayList<>();

        configurarListas();

        tiposImagensSalvos = new ArrayList<>();

        // Both billing layouts start hidden; the billing listeners decide later whether they
        // appear.
        geraCobrancaLayout.setVisibility(View.GONE);
        servicoCobrancaLayout.setVisibility(View.GONE);

        criarEquipamento.setVisibility(View.VISIBLE);
        verificarEquipamento.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every return to the screen, including coming back from the camera, gallery or
     * barcode reader, so everything here reloads from storage and must tolerate being repeated.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Navegacao has to be started before any exibirCards call made below or by the spinner
        // listener; onDestroy calls Navegacao.encerrar to undo it.
        Navegacao.iniciar(this);
        SuporteDialogs.setupForActivity(this);

        FechamentoApiHelper.carregarConfiguracoes(this, login);

        // A first visit creates the Etapas, marking the contract installed unless its status
        // equals AGUARDANDO_INSTALACAO, and saves it at once so the next load finds it.
        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());

        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setContratoInstalado(!Objects.equals(atendimento.getStatusContrato(), AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        }

        // Must come after the Etapas load, because carregarImagensSalvas reads
        // etapas.getImagensEnviadas and saves the sent flag back into it.
        carregarImagensSalvas();

        // A new DadosFechamento created here is not saved yet; it is first written by a later step
        // handler or by onPause.
        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());

        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        // The header and the closing-type spinner both read dadosFechamento, so they run only
        // after it has been loaded or created.
        preencherCabecalho();
        preencherTiposFechamento();
    }


    /**
     * Persists the Atendimento, steps, closing data, image list and signature path; this also runs
     * before the camera or gallery takes over the screen, so nothing typed so far is lost if the
     * process is ended there.
     */
    @Override
    protected void onPause() {
        super.onPause();

        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamento();
        salvarImagens();
        salvarAssinatura();
    }

    /**
     * Restores the stored signature and rebuilds thumbnails for stored images that have not all
     * been sent, keeping fotos, tiposImagensSalvos, qtdImagens and gridImagens in step, then
     * records whether every stored image was sent.
     */
    private void carregarImagensSalvas() {
        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());

        // With nothing stored yet, an empty ImagensSalvas is created and saved immediately so
        // later saves and deletions always have a record to work on.
        if (imagensSalvas == null) {
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagens();
        } else {
            // A non-blank stored path restores the signature; both flags are raised so no new
            // signature request is opened, and the preview is decoded at full size.
            if (imagensSalvas.getAssinatura() != null && !imagensSalvas.getAssinatura().trim().equals("")) {
                arquivoAssinatura = ArquivoUtil.obterArquivo(imagensSalvas.getAssinatura());

                if (arquivoAssinatura != null) {
                    assinado = true;
                    assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(arquivoAssinatura.getAbsolutePath()));
                }
            }

            // Thumbnails are rebuilt only while the images are not yet marked as sent; once they
            // are, the image step is skipped and nothing needs showing.
            if (!etapas.getImagensEnviadas() && imagensSalvas.getImagens() != null) {
                boolean fotosEnviadas = true;

                // Starts as false for an empty list and drops to false at the first unsent image,
                // so three stored images with one unsent give false, and only a non-empty, fully
                // sent list gives true.
                fotosEnviadas = imagensSalvas.getImagens().size() > 0;

                for (ImagemSalva caminho : imagensSalvas.getImagens()) {

                    if (!caminho.isEnviada()) fotosEnviadas = false;

                    // A stored path of the literal text "null" is skipped for display, but its
                    // sent flag was already counted above.
                    if (caminho.getCaminho().equalsIgnoreCase("null")) continue;

                    File imagem = ArquivoUtil.obterArquivo(caminho.getCaminho());

                    if (imagem != null) {
                        boolean permitido = true;

                        // Because onStart runs this again after every return from the camera or
                        // gallery while fotos stays in memory, an image whose file name is already
                        // in fotos is not added a second time.
                        for (ImagemFechamento temp : fotos) {
                            if (temp.getArquivo().getName().equals(imagem.getName())) {
                                permitido = false;
                                break;
                            }
                        }

                        if (permitido) {
                            // O tipo da imagem é o prefixo do nome do arquivo
                            String tipo = "PADRAO";

                            // The type is the text before the first underscore, so a file named
                            // "RG_123.jpg" gives "RG"; a name with no underscore yields the whole
                            // file name as its type.
                            if (imagem.getName().split("_").length >= 1) {
                                tipo = imagem.getName().split("_")[0];
                            }
                            fotos.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));

                            tiposImagensSalvos.add(tipo);

                            // An inSampleSize of 4 decodes at a quarter of the width and height (a
                            // sixteenth of the pixels) before scaling to an 80 by 80 thumbnail,
                            // which keeps memory low for camera-sized files.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;
                            Bitmap compressed = BitmapFactory.decodeFile(caminho.getCaminho(), options);
                            compressed = Bitmap.createScaledBitmap(compressed, 80, 80, true);

                            // The thumbnail is added at index qtdImagens, which is the position of
                            // the ImagemFechamento just appended to fotos, since both grow by one
                            // together.
                            adicionarPreviewImagem(compressed, qtdImagens);
                            qtdImagens++;

                            if (qtdImagens >= maxImagens) {
                                addImageDocumento.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // Fully sent images, or an open customer-equipment step, stop the screen from
                // being pulled back to the image card.
                if (movimentandoEquipamentoCliente || fotosEnviadas) {
                    tirandoFoto = false;
                }
                etapas.setImagensEnviadas(fotosEnviadas);
                salvarEtapas();
            }
        }
    }

    /**
     * Stores the signature path in the image record and saves it; without a signature file nothing
     * is written.
     */
    public void salvarAssinatura() {
        if (arquivoAssinatura != null) {
            imagensSalvas.setAssinatura(arquivoAssinatura.getAbsolutePath());
            salvarImagens();
        }
    }

    private void salvarImagens() {
        ImagensSalvasDao.salvar(imagensSalvas);
    }

    /**
     * Saves everything except the signature path, lets the screen sleep again, then navigates to
     * the parent activity declared for this one rather than simply finishing.
     */
    @Override
    public void onBackPressed() {
        salvarAtendimento();

        salvarDadosFechamento();
        salvarEtapas();
        salvarImagens();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_return, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Inflates the menu holding the return item handled below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_return) {
            this.finish();
        }

        // Every menu item is reported as handled; only menu_return finishes the activity, which
        // skips the explicit saves of onBackPressed and relies on onPause.
        return true;
    }

    /**
     * Fills the closing-type spinner from the Atendimento's Fechamento list and the yes/no billing
     * spinner, restoring earlier choices and locking both spinners once the closing is confirmed.
     */
    private void preencherTiposFechamento() {
        List<Fechamento> fechamentoList = atendimento.getFechamentos();
        List<String> listFechamento = new ArrayList<>();
        // Default billing position used when the Atendimento generates a visit charge for
        // upgrade/downgrade and no earlier choice exists.
        int posicaoPadrao = 1;

        for (Fechamento fechamentoItem : fechamentoList) {
            listFechamento.add(fechamentoItem.getDescricaoFechamento());

            // Only a confirmed closing looks up its saved code, so the spinner can be forced to
            // that entry and locked; an unconfirmed one leaves posicaoTipoFechamento as it was.
            if (etapas.isFechamentoConfirmado()) {
                if (dadosFechamento.getCodFechamento() != null && fechamentoItem.getCodFechamento().longValue() == dadosFechamento.getCodFechamento()) {
                    posicaoTipoFechamento = listFechamento.size() - 1;
                    fechamento = fechamentoItem;
                }
            }
        }

        // The listener is attached before the adapter, so the spinner's initial selection also
        // reaches selecionarTipoFechamento through TipoFechamentoSelectedListener.
        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener(this));
        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                listFechamento
        );

        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);

        // Selections are applied in order and the last one wins: the resolved confirmed position,
        // then the lock for a confirmed closing, and finally the position stored in
        // dadosFechamento if there is one.
        if (posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
        }

        if (etapas.isFechamentoConfirmado() && posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
            tipoFechamento.setEnabled(false);
        }

        if (dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }

        // The billing spinner listener is given the technician name; its entries come from the
        // sim_nao string array.
        cobrancaServico.setOnItemSelectedListener(new CobrancaListener(this, login.getNomeTecnico()));
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<String>(
                this,
                R.layout.layout_item_simples_spinner,
                this.getResources().getStringArray(R.array.sim_nao)
        );
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);


        // The stored choice wins over the field, and with neither the default is position 1 when
        // the Atendimento generates the upgrade/downgrade visit charge and position 2 otherwise.
        if (dadosFechamento.getPosicaoCobranca() != null) {
            posicaoCobranca = dadosFechamento.getPosicaoCobranca();
            cobrancaServico.setSelection(posicaoCobranca);
        } else {
            if (posicaoCobranca != null) {
                cobrancaServico.setSelection(posicaoCobranca);
            } else {
                cobrancaServico.setSelection(atendimento.getGeraCobrancaVisitaUpgradeDowngrade() ? posicaoPadrao : 2);
            }
        }

        // Billing is locked only once the closing is confirmed and a billing choice was stored.
        if (etapas.isFechamentoConfirmado() && dadosFechamento.getPosicaoCobranca() != null) {
            cobrancaServico.setEnabled(false);
        }
    }

    /**
     * Spinner positions match the order of atendimento.getServicos(), which lets
     * definirServicoCobranca map a position straight to a service; it is rebuilt after each
     * service fetch.
     */
    public void preencherServicosCobranca() {
        List<Servico> servicoList = atendimento.getServicos();
        List<String> listServico = new ArrayList<>();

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
     * Two chained asynchronous calls: a token is fetched first, then the services for the selected
     * closing code with that token; Retrofit on Android delivers both callbacks on the main
     * thread, so the UI can be touched directly, and failures leave the screen unchanged.
     */
    private void buscarServicos() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();

        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Uses fechamento as it stands when the token reply arrives, so a type changed in
                // between fetches services for the newer type.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }

                Call<BuscaServicosResponse> retornoCall = BuscaServicosApi.buscarServicos(fechamento.getCodFechamento(), response.body().getToken());

                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            return;
                        }

                        // possuiVenda is cleared first and raised only if some returned service
                        // has isVenda equal to "1", so the flag always reflects the latest reply.
                        etapas.setPossuiVenda(false);

                        BuscaServicosResponse responseServicos = response.body();

                        // The list is emptied and refilled in place because the ServicoAdapter and
                        // the selection dialog hold this same instance; every service starts
                        // unselected.
                        servicos.clear();
                        for (Servico servico : responseServicos.getServicos()) {
                            servico.setSelecionado(false);
                            servicos.add(servico);
                        }

                        for (Servico servico : responseServicos.getServicos()) {
                            if (servico.getIsVenda().equals("1")) {
                                etapas.setPossuiVenda(true);
                                break;
                            }
                        }

                        // The Atendimento takes the fetched list, which is the list
                        // preencherServicosCobranca and definirServicoCobranca index into.
                        atendimento.setServicos(responseServicos.getServicos());

                        // The cards are re-evaluated with the new possuiVenda value before the
                        // billing spinner is rebuilt from the new services.
                        atualizarEtapas();
                        preencherServicosCobranca();
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechSupInterligActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechSupInterligActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The position comes from the billing service spinner, whose entries were built in the same
     * order as atendimento.getServicos().
     */
    public void definirServicoCobranca(Integer posicao) {
        dadosFechamento.setIdServicoCobranca(atendimento.getServicos().get(posicao).getIdServico());
    }

    /**
     * Fills the equipment autocomplete from the given inventory, or, when none is given, from the
     * local DAO filtered by technician (and by the technician's SAP branch when SAP integration is
     * on), then dismisses the loading dialog.
     */
    public void carregarEquipamentos(PatrimonioTecnico patrimonioTecnico) {
        if (equipamentosAutoComplete != null) {
            List<Equipamento> listaEquipamentos;

            if (patrimonioTecnico == null || patrimonioTecnico.getEquipamentos() == null) {
                if (login.getIntegraSap()) {
                    listaEquipamentos = EquipamentoDao.buscarPorTecnicoFilial(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                } else {
                    listaEquipamentos = EquipamentoDao.buscarPorTecnico(login.getCodTecnico());
                }
            } else {
                listaEquipamentos = patrimonioTecnico.getEquipamentos();
            }

            adapterEquipamentoBusca = new EquipamentoAutoCompleteAdapter(this, android.R.layout.simple_list_item_1, listaEquipamentos);
            equipamentosAutoComplete.setAdapter(adapterEquipamentoBusca);
            // A threshold of 1 makes suggestions appear after the first typed character.
            equipamentosAutoComplete.setThreshold(1);

            equipamentosAutoComplete.setOnItemClickListener((parent, view, position, id) -> selecionarEquipamentoBusca(parent, view, position, id));
        }

        // The loading dialog may never have been shown or may be gone, so its dismissal is guarded
        // and any failure is only logged.
        try {
            if (alertaObtendoEquipamento != null) {
                alertaObtendoEquipamento.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the tapped suggestion and adds it right away through the same path as the add button.
     */
    private void selecionarEquipamentoBusca(AdapterView parent, View view, int position, long id) {
        equipamentoSelecionado = adapterEquipamentoBusca.getItem(position);

        adicionaEquipamentoEvent();
    }

    /**
     * Shows the arrival time and seeds the observation field; without a stored status the arrival
     * time is taken as now, and that status object is not saved here.
     */
    private void preencherCabecalho() {
        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());

        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(
                    atendimento.getCodAtendimento(),
                    DataUtil.dataHoraAtual()
            );
        }

        dataHoraChegada.setText(DataUtil.formatarDataHora(statusTecnico.getInicioAtividade()));

        String obsDigitada = this.obsFechamentoInsCon.getText().toString().trim();

        // Typed text is never overwritten; an empty field takes the Atendimento's observation
        // first, then the one in dadosFechamento, then an empty string.
        if (obsDigitada.equals("")) {
            this.obsFechamentoInsCon.setText(atendimento.getObservacao() != null ? atendimento.getObservacao() : (dadosFechamento.getObservacao() != null ? dadosFechamento.getObservacao() : ""));
        }
    }

    /**
     * Fills the preview card from the in-memory lists, one entry per line, so two equipment items
     * print as "A \nB \n"; the images line reads the sent flag from etapas.
     */
    public void preencherPreview() {
        String equi = "", mat = "", equiCli = "";

        try {
            anexarImagemPreview.setText(etapas.getImagensEnviadas() ? ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());

            for (Equipamento equipamento : equipamentos) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }

            for (Material material : materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }

            for (Equipamento equipamento : equipamentosCliente) {
                equiCli = equiCli.concat(String.format("%s \n", equipamento.toString()));
            }

            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText(equiCli);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        } catch (Exception e) {
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        }
    }


    /**
     * Rebuilds the preview from the persisted DadosFechamento rather than the working lists, used
     * once the closing is confirmed, and locks both spinners afterwards.
     */
    private void preencherPreviewFechamento() {
        String equi = "", mat = "", equiCli = "";

        try {
            Fechamento fechamentoSelecionado = new Fechamento();

            // Finds the Fechamento whose code matches the saved one; the spinner is then moved by
            // comparing its item text with that Fechamento's description.
            for (br.net.rallazo.Class.Atendimento.Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento()) {
                    fechamentoSelecionado = fech;
                    break;
                }

            }

            int index = 0;
            while (index < tipoFechamento.getAdapter().getCount()) {
                if (tipoFechamento.getAdapter().getItem(index).toString().equals(fechamentoSelecionado.getDescricaoFechamento())) {
                    break;
                }

                index++;
            }

            tipoFechamento.setSelection(index);

            if (fechamentoSelecionado.getGeraCobrancaVisita()) {
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Spinners are locked even if the lookup above failed, because a confirmed closing must
        // not change type or billing.
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        try {
            anexarImagemPreview.setText(etapas.getImagensEnviadas() ? ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without SAP the lists are reloaded from the local DAOs by the stored codes; a null
            // product code leaves that array slot at the default 0.
            if (!login.getIntegraSap()) {
                if (dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    long[] codProdutos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];

                    for (int i = 0; i < codProdutos.length; i++) {
                        if (dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto() != null) {
                            codProdutos[i] = dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();
                        }
                    }

                    equipamentos = EquipamentoDao.buscarPorCodigos(codProdutos);
                }

                if (dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacaoMateriais().size()];

                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = dadosFechamento.getMovimentacaoMateriais().get(i).getCodMaterial();
                    }

                    materiais = MaterialDao.buscarPorCodigos(codMateriaiss);

                    // The DAO returns materials without the moved quantity, so each one takes the
                    // quantity of the stored item with the same material code.
                    for (Material material : materiais) {
                        for (MovimentacaoMaterialItem temp : dadosFechamento.getMovimentacaoMateriais()) {
                            if (temp.getCodMaterial().longValue() == material.getCodMaterial().longValue()) {
                                material.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }
            } else {
                // With SAP the equipment and material objects were stored whole in dadosFechamento
                // and are used directly.
                equipamentos = dadosFechamento.getEquipamentosSap();
                materiais = dadosFechamento.getMateriaisSap();
            }

            for (Equipamento equipamento : equipamentos) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }

            for (Material material : materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }

            // Without SAP the customer-equipment preview lists only product codes, one per line.
            if (login.getIntegraSap()) {
                equipamentosCliente = dadosFechamento.getEquipamentosClienteSap();

                if (equipamentosCliente != null) {
                    for (Equipamento equipamento : equipamentosCliente) {
                        equiCli = equiCli.concat(String.format("%s \n", equipamento.toString()));
                    }
                }
            } else if (dadosFechamento.getMovimentacaoEquipamentosCliente() != null) {
                for (MovimentacaoEquipamentoItem equipamento : dadosFechamento.getMovimentacaoEquipamentosCliente()) {
                    equiCli = equiCli.concat(String.format("%s \n", equipamento.getCodProduto()));
                }
            }

            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText(equiCli);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Shows the observation as stored in dadosFechamento, which can differ from the field
            // text for rescheduling closings.
            observacaoPreview.setText(dadosFechamento.getObservacao());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from outside the class to turn the preview into its final form: the forward button
     * now sends the closing straight away, the back button is hidden and only the card in position
     * 9 is shown.
     */
    public void configurarPreviewFinalizacao() {
        preencherPreviewFechamento();

        Navegacao.setTextoFinalizar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

        // Setting a new click listener replaces the one the view had, so this button no longer
        // opens the confirmation dialog.
        avancarPreviewFechamento.setOnClickListener(v -> {
            iniciarAssinatura();
        });

        voltarPreviewFechamento.setVisibility(View.GONE);

        Navegacao.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    /**
     * Called by TipoFechamentoSelectedListener; the position is saved immediately so a restart
     * restores it.
     */
    public void selecionarTipoFechamento(Integer posicao) {
        posicaoTipoFechamento = posicao;
        dadosFechamento.setPosicaoTipoFechamento(posicao);

        salvarDadosFechamento();

        // The Fechamento is matched by its description text, so two types sharing a description
        // resolve to the first one in the list.
        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();

        for (Fechamento fechItem : atendimento.getFechamentos()) {
            if (fechItem.getDescricaoFechamento().equals(tipo)) {
                fechamento = fechItem;

                break;
            }
        }

        // The cards are chosen now and again when buscarServicos answers, since the fetched
        // services can change possuiVenda.
        atualizarEtapas();

        buscarServicos();
    }

    /**
     * Chooses the visible card from the saved steps and flags. Positions named below are the
     * zero-based argument positions of Navegacao.exibirCards; this class shows position 1 for
     * images, 9 for the preview and 10 while a signature is awaited.
     */
    private void atualizarEtapas() {
        // A closing code of -100 hides every card.
        if (fechamento.getCodFechamento() == -100) {
            Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);

        } else if (etapas.isFinalizado()) {
            // A finalized closing shows only the card in position 11.
            Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE);

        } else if (FechamentoTipoChecker.exigeMapeamento(fechamento)) {
            // A confirmed mapping-type closing waits for a signature when one is mandatory and not
            // yet sent; otherwise the preview is wired to send the closing.
            if (etapas.isFechamentoConfirmado()) {
                preencherPreviewFechamento();

                // A new signature request is opened only when none is open and none was captured,
                // so resuming the screen does not stack requests.
                if (fechamento.getAssinaturaDigitalObrigatoria()) {
                    if (!etapas.isAssinaturaEnviada()) {
                        if (!assinaturaAtiva && !assinado) {
                            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                        }

                        Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);

                    } else {
                        Navegacao.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

                        avancarPreviewFechamento.setOnClickListener(v -> {
                            iniciarAssinatura();
                        });

                        voltarPreviewFechamento.setVisibility(View.GONE);

                        Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                    }

                } else {
                    Navegacao.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

                    avancarPreviewFechamento.setOnClickListener(v -> {
                        iniciarAssinatura();
                    });

                    voltarPreviewFechamento.setVisibility(View.GONE);

                    Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }

            } else if (!tirandoFoto) {
                // An unconfirmed mapping closing resumes where it was: customer equipment
                // (position 7), MAC reading (position 3), the first card, or the image card while
                // photographing.
                if (movimentandoEquipamentoCliente) {
                    Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);

                } else if (lendoMac) {
                    Navegacao.exibirCards(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);

                } else {
                    Navegacao.exibirCards(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }

            } else {
                Navegacao.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            }

        } else {
            // A type without mapping first shows the serial/MAC card when required, otherwise the
            // observation card, and shows the step indicators for every position except 7 and 10.
            if (!etapas.isFechamentoConfirmado()) {
                if (!tirandoFoto) {
                    if (etapas.isExigeSerialMac()) {
                        Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());

                    } else {
                        Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
                    }

                } else {
                    Navegacao.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }

                Navegacao.exibirIndicadores(VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, GONE, VISIBLE, VISIBLE, GONE, VISIBLE);

                Navegacao.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

            } else if (!etapas.isFinalizado()) {
                // Confirmed but not finalized: the preview is rebuilt from storage and its forward
                // button sends the closing directly.
                preencherPreviewFechamento();

                Navegacao.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

                avancarPreviewFechamento.setOnClickListener(v -> {
                    iniciarAssinatura();
                });

                voltarPreviewFechamento.setVisibility(View.GONE);

                Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);

            } else {
                Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE);
            }
        }
    }

    /**
     * Each adapter is given the field's list instance itself, so in-place changes plus a
     * notifyDataSetChanged call are enough to refresh them; the ServicoAdapter also gets the full
     * service list.
     */
    private void configurarListas() {
        equipamentosLista.setAdapter(new EquipamentoAdapter(equipamentos, this));
        RecyclerView.LayoutManager laytManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        equipamentosLista.setLayoutManager(laytManager);

        materiaisLista.setAdapter(new MaterialAdapter(materiais, this));
        RecyclerView.LayoutManager laytManager2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        materiaisLista.setLayoutManager(laytManager2);

        equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(equipamentosCliente, this));
        RecyclerView.LayoutManager laytManager3 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        equipamentosClienteLista.setLayoutManager(laytManager3);

        servicosLista.setAdapter(new ServicoAdapter(servicosSelecionados, this, servicos));
        RecyclerView.LayoutManager laytManager4 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        servicosLista.setLayoutManager(laytManager4);
    }

    /**
     * Marks the mapping data step as done and saves both records before moving on.
     */
    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {
        etapas.setDadosMapeamento(true);

        salvarEtapas();
        salvarDadosFechamento();

        // The image card comes next only if this closing requires images and they are not yet
        // sent; otherwise the flow goes straight to stock movement.
        if (fechamento.getImagensConclusaoVisita() && !etapas.getImagensEnviadas()) {
            Navegacao.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            avancarParaMovimentacao();
        }
    }

    /**
     * Goes back to the serial/MAC or observation card for types without mapping, or to the first
     * card for mapping types, and stops pulling the screen back to the images.
     */
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        if (!FechamentoTipoChecker.exigeMapeamento(fechamento)) {
            if (etapas.isExigeSerialMac()) {
                Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());
            } else {
                Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
            }
        } else {
            Navegacao.exibirCards(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }

        tirandoFoto = false;
    }

    /**
     * Either uploads the attached images, moves on without images, or blocks when a required type
     * is missing; the upload shows the progress dialog and hides the forward button so it cannot
     * be pressed twice while FechamentoServico works.
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        // True only when every type listed by the closing has at least one image among
        // tiposImagensSalvos.
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamento.getImagensFechamento(), tiposImagensSalvos);

        if (fechamento.getImagensConclusaoVisita() && permitido) {
            if (fotos.size() > 0) {
                avancarImagem.setVisibility(View.GONE);

                alertaAnexarImagens.show();

                FechamentoServico.enviarImagens(this, login, atendimento, fotos);
            } else {
                avancarParaMovimentacao();
            }
        } else {
            // Required types missing keeps the user on the image card with a message; optional
            // images that were attached are still uploaded.
            if (fechamento.getImagensConclusaoVisita() && !permitido) {
                alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
            } else if (!fechamento.getImagensConclusaoVisita() && fotos.size() > 0) {
                avancarImagem.setVisibility(View.GONE);

                alertaAnexarImagens.show();

                FechamentoServico.enviarImagens(this, login, atendimento, fotos);
            } else {
                if (!fechamento.getImagensConclusaoVisita()) {
                    tirandoFoto = false;

                    if (FechamentoTipoChecker.exigeMapeamento(fechamento)) {
                        avancarParaMovimentacao();
                    } else {
                        preencherPreview();
                        Navegacao.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                    }
                } else {
                    preencherPreview();
                    Navegacao.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                }
            }
        }
    }

    /**
     * An OPCIONAL equipment rule goes back to the yes/no question in position 2; any other rule
     * goes back through voltarParaTemMovimentacao.
     */
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OPCIONAL.name())) {
            Navegacao.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);

        } else {
            voltarParaTemMovimentacao();
        }
    }

    /**
     * Needs at least one equipment item unless the Atendimento has a DocEntry, then decides the
     * next step from the movement rules, compared case-insensitively with the names SIM, NAO and
     * OPCIONAL.
     */
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {
        if (equipamentos.size() < 1 && atendimento.getDocEntry() == null) {
            alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));

        } else {
            dadosFechamento.setMovimentaEquipamento(true);

            // When material is not moved the flow jumps to customer equipment (SIM opens the list
            // and starts loading, any other non-NAO value asks first) or, failing that, to
            // serial/MAC or observation; otherwise material comes next with the same SIM-or-ask
            // choice.
            if (!atendimento.getMovimentaEstoqueAtendimento() || atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(NAO.name())) {
                if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);

                        iniciarMovimentacaoEquipamentoCliente();

                        Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);

                    } else {
                        Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                    }

                } else if (etapas.isExigeSerialMac()) {
                    Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());

                } else {
                    Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
                }

            } else {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);

                    iniciarMovimentacaoMaterial();
                    Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);

                } else {
                    Navegacao.exibirCards(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            }
        }
    }

    /**
     * An upgrade/downgrade loads the old contract, every other service type the current one; the
     * SAP variant also needs the technician login and the customer code.
     */
    private void carregarContratoAtendimento() {
        if (atendimento.getTipoServico().equalsIgnoreCase(TipoServico.UPGRADE_DOWNGRADE.getValor())) {
            if (!login.getIntegraSap()) {
                BuscaContratoHelper.buscarContrato(atendimento.getCodContratoAntigo(), this);
            } else {
                BuscaContratoHelper.buscarContratoSap(this, login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
            }

        } else {
            if (!login.getIntegraSap()) {
                BuscaContratoHelper.buscarContrato(atendimento.getCodContrato(), this);
            } else {
                BuscaContratoHelper.buscarContratoSap(this, login, atendimento.getCodCliente(), atendimento.getCodContrato());
            }
        }
    }

    /**
     * Goes back to the material question for OPCIONAL, else to the equipment step when equipment
     * can be moved, else to the first movement question.
     */
    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OPCIONAL.name())) {
            Navegacao.exibirCards(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);

        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(NAO.name())) {
            voltarParaMovimentacaoEquipamento();

        } else {
            voltarParaTemMovimentacao();
        }
    }

    /**
     * When the Atendimento does not move stock, a notice is shown and the flow skips ahead to
     * serial/MAC or observation.
     */
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {
        // Same notice as avancarParaMovimentacao, so the user learns why the movement steps are
        // skipped.
        if (!atendimento.getMovimentaEstoqueAtendimento()) {
            DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");

            if (etapas.isExigeSerialMac()) {
                Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());
            } else {
                Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
            }

        } else {
            if (materiais.size() < 1 && atendimento.getDocEntry() == null) {
                alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));

            } else {
                // Needs at least one material unless a DocEntry exists; then a NAO
                // customer-equipment rule skips to serial/MAC or observation, SIM opens the
                // customer list and starts loading, and any other value asks first.
                if (!atendimento.getMovimentaEstoqueAtendimento() || atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(NAO.name())) {
                    if (etapas.isExigeSerialMac()) {
                        Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());

                    } else {
                        Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
                    }

                } else {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);

                        iniciarMovimentacaoEquipamentoCliente();

                        Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);

                    } else {
                        Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                    }
                }
            }
        }
    }

    /**
     * Walks back to the nearest movement step that can be enabled, checking customer equipment,
     * then material, then equipment; for types without mapping this button does nothing.
     */
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        if (FechamentoTipoChecker.exigeMapeamento(fechamento)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(NAO.name())) {
                    voltarParaMovimentacaoEquipamentoCliente();

                } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(NAO.name())) {
                    voltarParaMovimentacaoMaterial();

                } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(NAO.name())) {
                    voltarParaMovimentacaoEquipamento();

                } else {
                    voltarParaTemMovimentacao();
                }

            } else {
                voltarParaTemMovimentacao();
            }
        }
    }

    /**
     * An observation is required; it is stored as typed, untrimmed, and saved before moving on.
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();

            // The billing service card is shown when hasExibeCobranca allows it; otherwise mapping
            // types go to the preview, and other types pass through the image card first while
            // images are required and unsent.
            if (hasExibeCobranca(fechamento, atendimento)) {
                Navegacao.exibirCard(Card.ServicoCobrancaCard.getIndice());
            } else {
                if (FechamentoTipoChecker.exigeMapeamento(fechamento)) {
                    preencherPreview();
                    Navegacao.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                } else {
                    if (!etapas.getImagensEnviadas() && fechamento.getImagensConclusaoVisita()) {
                        tirandoFoto = true;

                        voltarImagem.setVisibility(View.VISIBLE);
                        Navegacao.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    } else {
                        preencherPreview();
                        Navegacao.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                    }
                }
            }
        } else {
            alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Stores the ids of the selected services in selection order, then routes exactly as the
     * observation step does when billing is not shown.
     */
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {

        List<Long> servicosIds = new ArrayList<>();
        for (Servico servico : servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }


        // The ids are kept in dadosFechamento but only saved later, by preencherDadosFechamento or
        // onPause.
        dadosFechamento.setIdsServicos(servicosIds);

        if (FechamentoTipoChecker.exigeMapeamento(fechamento)) {
            preencherPreview();
            Navegacao.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        } else {
            if (!etapas.getImagensEnviadas() && fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = true;

                voltarImagem.setVisibility(View.VISIBLE);
                Navegacao.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else {
                preencherPreview();
                Navegacao.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            }
        }
    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
    }

    /**
     * The dialog is given the same list instances the ServicoAdapter holds, plus the RecyclerView
     * that shows the selection.
     */
    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {

        SelecaoServicos.abrir(this, fechamento, servicos, servicosSelecionados, servicosLista);
    }

    /**
     * Mapping types go back to serial/MAC or observation; other types return to the image card
     * while images remain unsent.
     */
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (FechamentoTipoChecker.exigeMapeamento(fechamento)) {
            if (etapas.isExigeSerialMac()) {
                Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());

            }else{
                Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
            }

        } else {
            if (!etapas.getImagensEnviadas()) {
                tirandoFoto = true;

                voltarImagem.setVisibility(View.VISIBLE);
                Navegacao.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);

            } else {
                if (etapas.isExigeSerialMac()) {
                    Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());

                }else{
                    Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
                }
            }
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside; cancelling
     * does nothing, confirming runs confirmarFechamento.
     */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder alertConfirmacao = new AlertDialog.Builder(this);
        alertConfirmacao.setCancelable(false);
        alertConfirmacao.setTitle(getString(R.string.confirmar_dados));
        alertConfirmacao.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), (di, i) -> {
                    confirmarFechamento();
                })
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                });

        AlertDialog alert = alertConfirmacao.create();
        alert.show();
    }

    /**
     * Opens a new signature request only when none is already open.
     */
    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        if (!assinaturaAtiva) {
            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
        }
    }

    /**
     * Uploads the signature file with a progress dialog; without a captured signature only a
     * message is shown.
     */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        if (assinado) {
            alertaAnexarAssinatura.show();

            FechamentoApiHelper.enviarAssinatura(this, login, atendimento, arquivoAssinatura);
        } else {
            alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }

    }

    /**
     * Adds the equipment picked in the autocomplete after checking the movement rules, then takes
     * it out of the suggestions so it cannot be added twice.
     */
    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent() {
        // The field text is checked too, because the user can clear it after a suggestion was
        // picked and equipamentoSelecionado would still hold the old pick.
        if (equipamentoSelecionado != null && !equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Long selecionado = equipamentoSelecionado.getCodProduto();
            Equipamento equipamento = null;

            // The technician's own record for that product code is fetched again, so what is added
            // is the stored equipment rather than the suggestion object.
            equipamento = EquipamentoDao.buscarPorTecnicoProduto(login.getCodTecnico(), selecionado);


            if (equipamento != null) {
                boolean add = true;
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();

                // validaMovimentacaoEquipamento decides with the current list, the rule for
                // several items of the same type and the SAP flag; a refusal is explained only
                // when that rule forbids several of one type.
                add = validaMovimentacaoEquipamento(equipamento, equipamentos, permiteVariasMovMesmoTipoEquip, login.getIntegraSap());

                if (add) {
                    equipamentos.add(equipamento);

                    limparBuscaEquipamento(equipamentoSelecionado);
                } else if (!permiteVariasMovMesmoTipoEquip) {
                    DialogPers(this, getString(R.string.nao_permitido_mov_equipamento_tipo), getString(R.string.btn_ok));
                }
            }

            ((EquipamentoAdapter) equipamentosLista.getAdapter()).atualizarLista(equipamentos);
            equipamentosLista.getAdapter().notifyDataSetChanged();
        } else {
            alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * Material selection is limited to the technician's SAP branch.
     */
    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent() {
        MaterialSelecaoUtil.abrir(this, atendimento.getFilialSapTecnico());
    }

    /**
     * The flag is raised before the reader opens, because onActivityResult only treats the result
     * as a barcode while lendoMac is true.
     */
    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        lendoMac = true;

        LeitorCodigoBarras.abrir(this);
    }

    /**
     * The picker dialog opens only when PermissaoUtil reports the permissions as granted now.
     */
    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View v) {
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);

        if (abrirDialogo) {
            mostrarDialogoImagem();
        }
    }

    /**
     * Builds a full-screen dialog with one radio button per image type; a type must be chosen
     * before the gallery or the camera can be opened.
     */
    private void mostrarDialogoImagem() {
        Dialog imageDialog = new Dialog(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();

        // Types the closing requires get a "(*OBRIGATÓRIO)" suffix, which is stripped again when
        // the choice is read, so "RG (*OBRIGATÓRIO)" is read back as "RG".
        for (String tipo : tiposImagens) {
            RadioButton radioButton = new RadioButton(this);

            // The radio buttons are created without ids; RadioGroup assigns generated ids to
            // children added without one, which is what makes the getCheckedRadioButtonId
            // comparisons below work.
            if (fechamento.getImagensFechamento() != null && fechamento.getImagensFechamento().size() > 0) {
                if (fechamento.getImagensFechamento().contains(tipo)) {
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

        // For the gallery the type is kept in tipoImagemAtual, because the picked image only
        // arrives later in onActivityResult under the GALERIA request code.
        dialogView.findViewById(R.id.galeria).setOnClickListener(v -> {
            String texto = "PADRAO";
            boolean ok = false;

            for (RadioButton temp : radioButtons) {
                if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                    texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                    ok = true;
                    break;
                }
            }

            if (ok) {
                tipoImagemAtual = texto.trim().equals("") ? "PADRAO" : texto.trim();

                // The chooser offers both content apps (ACTION_GET_CONTENT) and the media gallery
                // (ACTION_PICK) for images.
                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");

                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");

                Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

                startActivityForResult(
                        Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)),
                        CodigoRequisicao.GALERIA.getValor()
                );

                imageDialog.dismiss();
            } else {
                alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
            }
        });

        // The camera path passes the chosen type straight to tirarFoto, with a blank type falling
        // back to "PADRAO".
        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(v -> {
            String texto = "PADRAO";
            boolean ok = false;

            for (RadioButton temp : radioButtons) {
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
                alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
            }
        });


        dialogView.findViewById(R.id.cancelar).setOnClickListener(v -> {
            imageDialog.dismiss();
        });

        imageDialog.setContentView(dialogView);

        // The dialog needs a window to style, so a missing one stops with an AssertionError.
        if (imageDialog.getWindow() != null) {
            imageDialog.getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cinza_translucido));
        } else {
            throw new AssertionError();
        }

        // The dialog is stretched to the full display size over a translucent background.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        imageDialog.getWindow().setLayout(size.x, size.y);

        imageDialog.show();
    }

    /**
     * Adds the customer equipment chosen in the spinner, ignoring duplicates by product code, and
     * removes it from the SAP list.
     */
    @OnClick(R.id.adicionaEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {
        this.equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getSelectedItem();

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

            // The item leaves the SAP adapter even when it was already in the list, so it cannot
            // be offered again either way.
            removerEquipamentoSap(equipamentoClienteSelecionado);

            equipamentoClienteSelecionado = null;

            ((EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter()).atualizarLista(equipamentosCliente);
            equipamentosClienteLista.getAdapter().notifyDataSetChanged();
        } else {
            alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * Clearing the flag stops atualizarEtapas from reopening the customer-equipment list, then the
     * back target follows the movement rules in reverse.
     */
    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        movimentandoEquipamentoCliente = false;

        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OPCIONAL.name())) {
            Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);

        } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(NAO.name())) {
            voltarParaMovimentacaoMaterial();

        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(NAO.name())) {
            voltarParaMovimentacaoEquipamento();

        } else {
            voltarParaTemMovimentacao();
        }
    }

    /**
     * Needs at least one customer item unless a DocEntry exists; then ends the customer step and
     * moves to serial/MAC or observation.
     */
    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {
        if (equipamentosCliente.size() < 1 && atendimento.getDocEntry() == null) {
            alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));

        } else {
            movimentandoEquipamentoCliente = false;

            if (etapas.isExigeSerialMac()) {
                Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());
            } else {
                Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Shows the service order for this Atendimento and technician.
     */
    @OnClick(R.id.visualizarOSEvent)
    public void visualizarOSEvent() {
        OrdemServicoViewer.exibir(this, login, atendimento);
    }

    /**
     * Hands the Atendimento and login to Functions.atualizaAtendimentos.
     */
    @OnClick(R.id.fecharEvent)
    public void fecharEvent() {
        br.net.rallazo.Util.Functions.atualizaAtendimentos(this, atendimento, login);
    }

    /**
     * Called by the signature helper to mark a request as open or closed.
     */
    public void setAssinaturaAtiva(boolean ativa) {
        assinaturaAtiva = ativa;
    }

    /**
     * Inflates one thumbnail showing the image's type and an uploaded or not-uploaded icon taken
     * from fotos at the same index, and inserts it at grid position qtdImagens, so callers
     * increment the count only afterwards.
     */
    private void adicionarPreviewImagem(Bitmap fotoDocumento, int index) {
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);

        // A unique id per thumbnail keeps the inflated children distinguishable inside the grid.
        temp.setId(View.generateViewId());

        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = temp.findViewById(R.id.tipo);

        tipo.setText(fotos.get(index).getTipo());

        if (fotos.get(index).isEnviada()) {
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }

        imageView.setImageBitmap(fotoDocumento);

        // The position is searched at click time instead of captured, because deleting an earlier
        // image shifts every later thumbnail down by one.
        temp.setOnClickListener(v -> {
            int i = 0;

            while (i < gridImagens.getChildCount() && !gridImagens.getChildAt(i).equals(v)) {
                i++;
            }
            mostrarPreviewImagem(i);
        });

        gridImagens.addView(temp, qtdImagens);
    }

    /**
     * Opens a full-screen preview with a title built from the type and the one-based position, so
     * position 0 of type RG reads "Imagem RG: 1", plus a delete button.
     */
    private void mostrarPreviewImagem(int posicao) {
        ImagemFechamento fotoFechamentoTemp = fotos.get(posicao);

        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), (posicao + 1)));

        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(v -> imageDialog.dismiss());

        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(v -> {
            excluirImagem(posicao, imageDialog, v);
        });

        ImageView image = dialogView.findViewById(R.id.imagem);
        // Decoded at a quarter of its size and then scaled to 380 by 350 for the dialog.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options);
        compress = Bitmap.createScaledBitmap(compress, 380, 350, true);
        image.setImageBitmap(compress);

        imageDialog.setContentView(dialogView);

        if (imageDialog.getWindow() != null) {
            imageDialog.getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cinza_translucido));
        } else {
            throw new AssertionError();
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        imageDialog.getWindow().setLayout(size.x, size.y);

        imageDialog.show();
    }

    /**
     * Deletes the image at the given position from the saved record, the type list, the grid and
     * fotos, and re-enables the add button since the count is now below the maximum.
     */
    private void excluirImagem(int posicao, Dialog imageDialog, View v) {
        if (fotos.size() > 0) {
            int index = 0;
            boolean exclui = false;
            String imagemExcluir = fotos.get(posicao).getArquivo().getAbsolutePath();

            // Finds the saved entry by absolute path; only the first match is removed.
            for (ImagemSalva temp : imagensSalvas.getImagens()) {
                if (temp.getCaminho().equals(imagemExcluir)) {
                    exclui = true;
                    break;
                }

                index++;
            }

            if (exclui) {
                imagensSalvas.getImagens().remove(index);
            }

            index = 0;
            exclui = false;
            // Removes the first entry with the same type, which keeps the per-type count right
            // even if it is not the entry added for this image.
            String tipo = fotos.get(posicao).getTipo();

            for (String temp : tiposImagensSalvos) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }

                index++;
            }

            if (exclui) {
                tiposImagensSalvos.remove(index);
            }

            salvarImagens();

            // Grid child and fotos entry share the same index, so both are removed at posicao and
            // the count drops by one.
            gridImagens.removeViewAt(posicao);
            fotos.remove(posicao);

            qtdImagens--;

            addImageDocumento.setVisibility(View.VISIBLE);
        }

        imageDialog.dismiss();
    }

    /**
     * Shows the progress dialog first and posts the filling to the main looper, so the dialog can
     * be drawn before the work runs on that same thread.
     */
    private void confirmarFechamento() {
        alertaPreviewFechamento.show();
        // The posted work runs after the current message finishes, which is what lets the dialog
        // appear.
        new Handler().post(() -> {
            preencherDadosFechamento();
        });
    }

    /**
     * Copies every choice into dadosFechamento, builds the movement items, sets justification and
     * observation by closing type, saves, marks the closing confirmed, then asks for a signature
     * or sends.
     */
    private void preencherDadosFechamento() {
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        // Branch, cost centre, start time, technician and closing code come from the Atendimento,
        // its contract address, the arrival status, the login and the selected Fechamento.
        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setInicioAtividade(DataUtil.converterDataHora(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(this.fechamento.getCodFechamento());

        // A charging closing that is not solved for an Atendimento flagged for unproductive-visit
        // billing always gets "S"; otherwise "S" requires at least one selected service, and
        // closings that do not charge get "N".
        if (fechamento != null && fechamento.getGeraCobrancaVisita()) {
            if ((!fechamento.isSolucionado()) && atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca(dadosFechamento.getIdsServicos() != null && dadosFechamento.getIdsServicos().size() > 0 ? "S" : "N");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        // Material is sent only when the step was answered yes and something was chosen; SAP keeps
        // the Material objects, otherwise each becomes a code-and-quantity item, for example code
        // 10 with quantity 3.
        if (dadosFechamento.isMovimentaMaterial() && !materiais.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setMateriaisSap(materiais);
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();

                for (Material mat : materiais) {
                    ((List) movimentacaoMaterials).add(
                            new MovimentacaoMaterialItem(
                                    mat.getCodMaterial(),
                                    mat.getQuantidadeMaterial())
                    );
                }

                dadosFechamento.setMovimentacaoMateriais((List) movimentacaoMaterials);
            }

            dadosFechamento.setMovimentaMaterial(true);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }

        // Customer equipment is sent under the same rule; without SAP, items carrying both catalog
        // and product ids also send MAC and cost, while the rest send only the product code.
        if (dadosFechamento.isMovimentaEquipamentoCliente() && !equipamentosCliente.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosClienteSap(equipamentosCliente);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();

                for (Equipamento equi : equipamentosCliente) {
                    if (equi.getIdItemCatalogo() != null && equi.getIdProduto() != null) {
                        ((List) movimentacaoEquipamentosCliente).add(
                                new MovimentacaoEquipamentoItem(
                                        equi.getMac(),
                                        equi.getValorCusto(),
                                        equi.getIdProduto(),
                                        equi.getIdItemCatalogo()
                                )
                        );
                    } else {
                        ((List) movimentacaoEquipamentosCliente).add(
                                new MovimentacaoEquipamentoItem(equi.getCodProduto())
                        );
                    }
                }

                dadosFechamento.setMovimentacaoEquipamentosCliente((List) movimentacaoEquipamentosCliente);
            }

            dadosFechamento.setMovimentaEquipamentoCliente(true);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
        }

        // Technician equipment is sent only with the step answered yes and a non-empty list;
        // without SAP only product codes are sent.
        if (dadosFechamento.isMovimentaEquipamento() && !equipamentos.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosSap(equipamentos);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();

                for (Equipamento equi : equipamentos) {
                    ((List) movimentacaoEquipamentos).add(
                            new MovimentacaoEquipamentoItem(equi.getCodProduto())
                    );
                }

                dadosFechamento.setMovimentacaoEquipamentos((List) movimentacaoEquipamentos);
            }

            dadosFechamento.setMovimentaEquipamento(true);
        } else {
            dadosFechamento.setMovimentaEquipamento(false);
        }

        // A rescheduling closing fills the MOTIVO_REAGENDAMENTO template twice: once with the
        // stored justification and once with the Atendimento's own observation, each paired with
        // the closing description.
        if (FechamentoTipoChecker.isReagendamento(fechamento)) {
            String justificativa = "";

            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();
            }

            justificativa = String.format(MOTIVO_REAGENDAMENTO.getValor(), justificativa, fechamento.getDescricaoFechamento());

            dadosFechamento.setJustificativa(justificativa);

            String observacao = "";

            if (atendimento.getObservacao() == null) {
                observacao = "";
            } else {
                observacao = atendimento.getObservacao();
            }

            // The observation saved here comes from the Atendimento, not from the text typed on
            // this screen.
            observacao = String.format(MOTIVO_REAGENDAMENTO.getValor(), observacao, fechamento.getDescricaoFechamento());

            dadosFechamento.setJustificativa(justificativa);

            dadosFechamento.setJustificativa(justificativa);

            dadosFechamento.setObservacao(observacao);

            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else if (FechamentoTipoChecker.isAtendimentoRealizado(fechamento)) {
            String justificativa = "";

            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();

            }

            justificativa = String.format(TECNICO_REALIZOU_ATENDIMENTO.getValor(), justificativa, login.getNomeTecnico());

            dadosFechamento.setJustificativa(justificativa);

            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());

            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        } else {
            dadosFechamento.setJustificativa("");

            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());

            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        }

        // Whatever the type, the typed text is always kept as the technician's observation and the
        // serial/MAC field text is what ends up stored.
        dadosFechamento.setObservacaoTecnico(obsFechamentoInsCon.getText().toString());

        dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        // The closing data is saved before the confirmed flag is set and saved, so a stored
        // confirmation always has its data stored too.
        salvarDadosFechamento();

        etapas.setFechamentoConfirmado(true);

        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        salvarEtapas();

        alertaPreviewFechamento.dismiss();

        // With a mandatory signature the signature card is shown, opening a request only if none
        // is open or captured; otherwise iniciarAssinatura sends the closing immediately.
        if (fechamento.getAssinaturaDigitalObrigatoria()) {
            if (!assinaturaAtiva && !assinado) {
                AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
            }

            Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);

        } else {
            if (!FechamentoTipoChecker.exigeMapeamento(fechamento)) {
                if (fechamento.getAssinaturaDigitalObrigatoria()) {
                    if (!assinaturaAtiva && !assinado) {
                        AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                    }

                    Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);

                } else {
                    iniciarAssinatura();
                }
            } else {
                iniciarAssinatura();
            }
        }
    }

    /**
     * Shows the closing progress dialog and sends the current dadosFechamento through
     * FechamentoApiHelper.
     */
    private void iniciarAssinatura() {
        alertaFechamento.show();

        FechamentoApiHelper.enviarFechamento(this, login, dadosFechamento);
    }

    /**
     * The customer's equipment, once loaded, offered in the spinner; the loading dialog closes.
     */
    public void carregarEquipamentosCliente(List<Equipamento> equipamentos) {
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));
        adapterEquipamentosSap = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, equipamentos);
        equipamentoCliente.setAdapter(adapterEquipamentosSap);

        alertaEquipamentosCliente.dismiss();
    }

    /**
     * Records the spinner item at the given position as the chosen customer equipment.
     */
    public void selecionarEquipamentoCliente(Integer position) {
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getItemAtPosition(position);
    }

    private void adicionarEquipamentoAdapter(Equipamento equipamento) {
        adapterEquipamentoBusca.add(equipamento);
    }

    /**
     * Removes the equipment with the same product code from the list and puts it back into the
     * autocomplete so it can be chosen again.
     */
    public void removerEquipamento(Equipamento equipamento) {
        if (equipamento != null) {
            int i = 0;
            while (i < equipamentos.size() && equipamentos.get(i).getCodProduto().longValue() != equipamento.getCodProduto().longValue()) {
                i++;
            }

            equipamentos.remove(i);
            adicionarEquipamentoAdapter(equipamento);
        }

        ((EquipamentoAdapter) equipamentosLista.getAdapter()).atualizarLista(equipamentos);
        equipamentosLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Drops the item from the suggestions and empties the field, so the same equipment cannot be
     * picked twice.
     */
    private void limparBuscaEquipamento(Equipamento equipamento) {
        adapterEquipamentoBusca.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    /**
     * Removes the material with the same code and refreshes the list.
     */
    public void removerMaterial(Material material) {
        if (material != null) {
            int i = 0;
            while (i < materiais.size() && materiais.get(i).getCodMaterial().longValue() != material.getCodMaterial().longValue()) {
                i++;
            }

            materiais.remove(i);
        }

        ((MaterialAdapter) materiaisLista.getAdapter()).atualizarLista(materiais);
        materiaisLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Finds the adapter's own item by product code and removes that object, rather than removing
     * the argument itself.
     */
    private void removerEquipamentoSap(Equipamento equipamento) {
        boolean ok = false;
        int i = 0;

        while (i < adapterEquipamentosSap.getCount()) {
            if (equipamento.getCodProduto().longValue() == adapterEquipamentosSap.getItem(i).getCodProduto().longValue()) {
                ok = true;
                break;
            }
            i++;
        }

        if (ok) {
            Equipamento equiRemove = adapterEquipamentosSap.getItem(i);
            adapterEquipamentosSap.remove(equiRemove);
        }
    }

    /**
     * Removes the item with the same product code and returns it to the SAP adapter so it is
     * offered again.
     */
    public void removerEquipamentoCliente(Equipamento equipamento) {
        if (equipamento != null) {
            int i = 0;

            while (i < equipamentosCliente.size() && equipamentosCliente.get(i).getCodProduto().longValue() != equipamento.getCodProduto().longValue()) {
                i++;
            }

            equipamentosCliente.remove(i);
            adicionarEquipamentoSap(equipamento);
        }

        ((EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter()).atualizarLista(equipamentosCliente);
        equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    private void adicionarEquipamentoSap(Equipamento equipamento) {
        adapterEquipamentosSap.add(equipamento);
    }

    /**
     * Starts the camera with output to a new file for the type; tirandoFoto is raised first so any
     * return lands on the image card.
     */
    private void tirarFoto(String tipo) {
        tirandoFoto = true;

        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing is launched when no camera app can handle the intent.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;

            try {
                // A failure creating the file leaves photoFile null and no camera is started.
                photoFile = ArquivoUtil.criarArquivoImagem(this, tipo, atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The camera writes through a FileProvider content URI whose authority is the
                // PROVIDER template filled with this package name.
                Uri photoURI = FileProvider.getUriForFile(
                        getApplicationContext(),
                        String.format(PROVIDER.getValor(), getApplicationContext().getPackageName()),
                        photoFile
                );

                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                // The pending entry is added before launching, which is why onActivityResult reads
                // fotos at index qtdImagens and removes it there if the capture fails.
                fotos.add(new ImagemFechamento(photoFile, tipo));
                tiposImagensSalvos.add(tipo);

                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getValor());
            }
        }
    }

    /**
     * Handles barcode, camera and gallery results, then always shows the image card.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        try {
            // Only a barcode result that arrives while lendoMac is true is read as a MAC; other
            // results with neither flag raised return the screen to photographing.
            if (requestCode == CodigoRequisicao.COD_BARRAS.getValor() && lendoMac) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);

                if (intentResult != null) {
                    if (intentResult.getContents() != null) {
                        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and
                        // is looked up through EquipamentoMacUtil.
                        String macAddress = intentResult.getContents().replace(":", "");

                        // MAC sem separadores possui 12 caracteres
                        if (macAddress.length() == 12) {
                            EquipamentoMacUtil.buscarPorMac(this, macAddress);
                        } else {
                            Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if (!movimentandoEquipamentoCliente && !lendoMac) {
                tirandoFoto = true;
            }

            // A successful capture turns the pending entry into a thumbnail, raises the count,
            // hides the add button at six images and records the file in the saved list.
            if (resultCode == RESULT_OK) {
                if (requestCode == CodigoRequisicao.FOTO.getValor()) {
                    // The pending photo always sits at index qtdImagens, because the count is
                    // raised only after its thumbnail is added.
                    File foto = fotos.get(qtdImagens).getArquivo();
                    String caminho = foto.getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    Bitmap image = BitmapFactory.decodeFile(caminho, options);
                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                    adicionarPreviewImagem(compressed, qtdImagens);

                    qtdImagens++;

                    if (qtdImagens >= maxImagens) {
                        addImageDocumento.setVisibility(View.GONE);
                    }

                    imagensSalvas.getImagens().add(new ImagemSalva(foto));

                    salvarImagens();
                }

                // A gallery pick is copied in through a temporary file into a new file for the
                // chosen type, and only then added to fotos and the type list, unlike the camera
                // path.
                if (requestCode == CodigoRequisicao.GALERIA.getValor()) {
                    File imagemTemp = ArquivoUtil.copiarImagemGaleria(
                            this,
                            resultData.getData(),
                            tipoImagemAtual,
                            atendimento.getCodContrato()
                    );

                    if (imagemTemp != null) {
                        // A blank or missing type falls back to "PADRAO".
                        tipoImagemAtual = tipoImagemAtual != null && !tipoImagemAtual.trim().equals("") ? tipoImagemAtual : "PADRAO";

                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoImagemAtual, atendimento.getCodContrato());

                        ArquivoUtil.copiarArquivo(imagemTemp, imagemDst);

                        fotos.add(new ImagemFechamento(imagemDst, tipoImagemAtual));
                        tiposImagensSalvos.add(tipoImagemAtual);

                        String caminho = imagemDst.getAbsolutePath();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;

                        Bitmap image = BitmapFactory.decodeFile(caminho, options);
                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                        adicionarPreviewImagem(compressed, qtdImagens);
                        qtdImagens++;

                        if (qtdImagens >= maxImagens) {
                            addImageDocumento.setVisibility(View.GONE);
                        }

                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));

                        salvarImagens();
                    }
                }
            } else {
                // A cancelled capture drops the pending entry at index qtdImagens; with two images
                // shown, the pending one at index 2 is removed.
                if (requestCode == CodigoRequisicao.FOTO.getValor()) {
                    fotos.remove(qtdImagens);
                    tiposImagensSalvos.remove(qtdImagens);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // After an exception during a capture the pending entry at index qtdImagens is
            // discarded as well.
            if (requestCode == CodigoRequisicao.FOTO.getValor()) {
                if (fotos.size() > qtdImagens) {
                    fotos.remove(qtdImagens);
                    tiposImagensSalvos.remove(qtdImagens);
                }
            }
        }

        // Camera and gallery results end with only the card in position 1 visible; a scan stays on its step.
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) Navegacao.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
    }

    /**
     * Writes the steps through EtapasDao; called after each change that must survive a restart.
     */
    public void salvarEtapas() {
        EtapasDao.salvar(this.etapas);
    }

    public void salvarDadosFechamento() {
        DadosFechamentoDao.salvar(this.dadosFechamento);
    }

    public void setArquivoAssinatura(File assinaturaImagem) {
        arquivoAssinatura = assinaturaImagem;
    }

    public void setAssinado(Boolean novo) {
        assinado = novo;
    }

    public StatusTecnicoAtendimento getStatusTecnico() {
        return statusTecnico;
    }

    public List<Material> getMateriais() {
        return materiais;
    }

    public File getArquivoAssinatura() {
        return arquivoAssinatura;
    }

    public void setTiposImagens(List<String> tipos) {
        this.tiposImagens = tipos;
    }

    /**
     * Writes the Atendimento, including services replaced by buscarServicos.
     */
    public void salvarAtendimento() {
        AtendimentoDao.salvar(this.atendimento);
    }

    public Dialog getAtualizandoAtendimento() {
        return atualizandoAtendimento;
    }

    /**
     * Opens the SAP equipment check with the customer code and the SAP flag, under the tag
     * "VESAP".
     */
    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment.novaInstancia("Verificar Equipamento SAP", atendimento.getCodCliente(), login.getIntegraSap());
        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    /**
     * Opens equipment registration with this activity and the SAP flag, under the tag "CASAP".
     */
    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.novaInstancia("Cadastra Equipamento", this, login.getIntegraSap());
        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    public Atendimento getAtendimento() {
        return atendimento;
    }

    public Dialog getAlertaImagens() {
        return alertaAnexarImagens;
    }

    public Dialog getAlertaAnexarImagens() {
        return alertaAnexarImagens;
    }

    public void setAlertaAnexarImagens(Dialog dialog) {
        this.alertaAnexarImagens = dialog;
    }

    public Button getBotaoAvancarImagem() {
        return avancarImagem;
    }

    public Button getBotaoVoltarImagem() {
        return voltarImagem;
    }

    public void setAtualizandoAtendimento(Dialog dialog) {
        atualizandoAtendimento = dialog;
    }

    public Login getLogin() {
        return login;
    }

    /**
     * Appends without the duplicate check that adicionaEquipamentoClienteEvent performs, then
     * refreshes the list.
     */
    public void adicionarEquipamentoCliente(br.net.rallazo.Class.Estoque.Equipamento.Equipamento equipamento) {
        equipamentosCliente.add(equipamento);

        ((EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter()).atualizarLista(equipamentosCliente);
        equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    public void setAlertaMovimentacaoSap(Dialog dialog) {
        alertaMovimentacaoSap = dialog;
    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        voltarParaTemMovimentacao();
    }

    /**
     * Goes back to the equipment step when equipment can be moved, otherwise to the first movement
     * question.
     */
    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(NAO.name())) {
            voltarParaMovimentacaoEquipamento();

        } else {
            voltarParaTemMovimentacao();
        }
    }

    /**
     * Goes back to the material step when material can be moved, else to equipment, else to the
     * first movement question.
     */
    @OnClick(R.id.voltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(NAO.name())) {
            voltarParaMovimentacaoMaterial();

        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(NAO.name())) {
            voltarParaMovimentacaoEquipamento();

        } else {
            voltarParaTemMovimentacao();
        }
    }

    /**
     * Yes opens the equipment list; no walks forward through material, customer equipment and
     * serial/MAC or observation according to the rules; with nothing checked only the save
     * happens.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        if (groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(true);

            Navegacao.exibirCards(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);

        } else if (groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            // Answering no also clears the material and customer flags along the way when their
            // rules are NAO, so the stored data matches the skipped steps.
            dadosFechamento.setMovimentaEquipamento(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);

                    iniciarMovimentacaoMaterial();
                    Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);

                } else {
                    Navegacao.exibirCards(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }

            } else {
                dadosFechamento.setMovimentaMaterial(false);

                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);

                        iniciarMovimentacaoEquipamentoCliente();

                        Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);

                    } else {
                        Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                    }

                } else {
                    dadosFechamento.setMovimentaEquipamentoCliente(false);

                    if (etapas.isExigeSerialMac()) {
                        Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());

                    } else {
                        Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        }

        // Saved in every case, so the answer survives a restart.
        salvarDadosFechamento();
    }

    /**
     * Only without SAP the material list is fetched from the API behind a loading dialog.
     */
    public void iniciarMovimentacaoMaterial() {
        if (!login.getIntegraSap()) {
            alertaObtendoMaterial.show();
            FechamentoApiHelper.buscarMateriais(this, login);
        }
    }

    /**
     * The contract is loaded only when neither the SAP adapter nor the customer list holds
     * anything yet, so coming back to this step does not load it again.
     */
    public void iniciarMovimentacaoEquipamentoCliente() {
        if ((adapterEquipamentosSap == null || adapterEquipamentosSap.isEmpty()) && (equipamentosCliente == null || equipamentosCliente.isEmpty())) {
            alertaEquipamentosCliente.show();
            carregarContratoAtendimento();
            movimentandoEquipamentoCliente = true;
        }
    }

    /**
     * Any answer other than yes, including none, is treated as no: material is off and the flow
     * continues to customer equipment or serial/MAC and observation.
     */
    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        if (groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            dadosFechamento.setMovimentaMaterial(true);

            iniciarMovimentacaoMaterial();
            Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);

        } else {
            // Clearing the flag keeps preencherDadosFechamento from sending materials.
            dadosFechamento.setMovimentaMaterial(false);

            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);

                    iniciarMovimentacaoEquipamentoCliente();

                    Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);

                } else {
                    Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }

            } else {
                dadosFechamento.setMovimentaEquipamentoCliente(false);

                if (etapas.isExigeSerialMac()) {
                    Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());

                } else {
                    Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
                }
            }
        }

        salvarDadosFechamento();
    }

    /**
     * Yes opens and loads the customer list; any other answer turns the step off and goes to
     * serial/MAC or observation.
     */
    @OnClick(R.id.avancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()) {
            dadosFechamento.setMovimentaEquipamentoCliente(true);

            iniciarMovimentacaoEquipamentoCliente();

            Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);

        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);

            if (etapas.isExigeSerialMac()) {
                Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());

            } else {
                Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
            }
        }

        salvarDadosFechamento();
    }

    /**
     * A serial or MAC is required; after saving it, the image card comes next while images are
     * required and unsent, otherwise the preview is filled and the observation card shown.
     */
    @OnClick(R.id.avancarSerialMacFechamento)
    public void avancarSerialMacEvent() {
        if (!serialMacFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
            salvarDadosFechamento();

            // tirandoFoto is raised so later calls to atualizarEtapas keep the image card in view.
            if (!etapas.getImagensEnviadas() && fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = true;

                Navegacao.exibirCard(Card.ImagensFechamento.getIndice());

            } else {
                preencherPreview();
                Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
            }
        } else {
            alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_serial_ou_mac));
        }
    }

    /**
     * An OPCIONAL equipment rule goes back to the image card; any other rule goes to the first
     * movement question path.
     */
    @OnClick(R.id.voltarSerialMacFechamento)
    public void voltarSerialMacEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OPCIONAL.name())) {
            Navegacao.exibirCard(Card.ImagensFechamento.getIndice());

        } else {
            voltarParaTemMovimentacao();
        }
    }

    /**
     * Returns to the equipment list if the user answered yes before, otherwise to the equipment
     * question.
     */
    private void voltarParaMovimentacaoEquipamento() {
        if (dadosFechamento.isMovimentaEquipamento()) {
            Navegacao.exibirCards(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);

        } else {
            Navegacao.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Returns to the material list if the user answered yes before, otherwise to the material
     * question.
     */
    private void voltarParaMovimentacaoMaterial() {
        if (dadosFechamento.isMovimentaMaterial()) {
            Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);

        } else {
            Navegacao.exibirCards(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Returns to the customer list, raising the step flag again, if the user answered yes before,
     * otherwise to the customer question.
     */
    private void voltarParaMovimentacaoEquipamentoCliente() {
        if (dadosFechamento.isMovimentaEquipamentoCliente()) {
            movimentandoEquipamentoCliente = true;

            Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);

        } else {
            Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Goes to the first card when images are not required or already sent; otherwise to the image
     * card with tirandoFoto raised.
     */
    private void voltarParaTemMovimentacao() {
        if (!fechamento.getImagensConclusaoVisita() || etapas.getImagensEnviadas()) {
            Navegacao.exibirCards(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);

        } else {
            tirandoFoto = true;

            Navegacao.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Entry into stock movement: checks equipment, then material, then customer equipment, opening
     * the first one whose rule is not NAO (a list directly for SIM, a yes/no question otherwise),
     * or skipping to serial/MAC or observation when all are NAO.
     */
    public void avancarParaMovimentacao() {
        if (!atendimento.getMovimentaEstoqueAtendimento()) {
            DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");

            if (etapas.isExigeSerialMac()) {
                Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());

            } else {
                Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
            }

        } else {
            // Rule values are compared case-insensitively with the names SIM and NAO, so any other
            // value behaves like an optional step and asks first.
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(SIM.name())) {
                    dadosFechamento.setMovimentaEquipamento(true);

                    Navegacao.exibirCards(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);

                } else {
                    Navegacao.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }

            } else {
                if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(SIM.name())) {
                        dadosFechamento.setMovimentaMaterial(true);

                        iniciarMovimentacaoMaterial();
                        Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);

                    } else {
                        Navegacao.exibirCards(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                    }

                } else {
                    if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(NAO.name())) {
                        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(SIM.name())) {
                            dadosFechamento.setMovimentaEquipamentoCliente(true);
                            iniciarMovimentacaoEquipamentoCliente();
                            Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);

                        } else {
                            Navegacao.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                        }

                    } else if (etapas.isExigeSerialMac()) {
                        Navegacao.exibirCard(Card.SerialMacFechamentoCard.getIndice());

                    } else {
                        Navegacao.exibirCard(Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        }
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Fechamento getFechamento() {
        return fechamento;
    }

    /**
     * Releases Navegacao and the ButterKnife bindings set up in onStart and onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Navegacao.encerrar();
        unbinder.unbind();
    }

    public Dialog getAlertaAnexarAssinatura() {
        return alertaAnexarAssinatura;
    }

    /**
     * Reports 0 while no billing position has been chosen yet.
     */
    public Integer getPosicaoCobranca() {
        return posicaoCobranca != null ? posicaoCobranca : 0;
    }

    /**
     * Called with the billing choice; when the stored billing flag is "N" any chosen billing
     * service is cleared.
     */
    public void setPosicaoCobranca(Integer cobrancaAnterior) {
        this.posicaoCobranca = cobrancaAnterior;

        if ("N".equals(dadosFechamento.getGeraCobranca())) {
            dadosFechamento.setIdServicoCobranca(null);
            Log.e("setCobrancaAnterior", "" + dadosFechamento.getIdServicoCobranca());
        }
    }

    public void setAlertaEquipamentosCliente(Dialog dialog) {
        alertaEquipamentosCliente = dialog;
    }

    public void setAlertaObtendoMaterial(Dialog dialog) {
        alertaObtendoMaterial = dialog;
    }

    public Button getBotaoFinalizar() {
        return finalizarAtendimento;
    }

    public DadosFechamento getDadosFechamento() {
        return dadosFechamento;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public void setAlertaObtendoEquipamento(Dialog dialog) {
        alertaObtendoEquipamento = dialog;
    }

    public void setAlertaAnexarAssinatura(Dialog dialog) {
        this.alertaAnexarAssinatura = dialog;
    }

    public Dialog getAlertaFechamento() {
        return alertaFechamento;
    }

    public void setAlertaFechamento(Dialog dialog) {
        this.alertaFechamento = dialog;
    }

    public Dialog getAlertaObtendoMaterial() {
        return alertaObtendoMaterial;
    }

    public EquipamentoAutoCompleteAdapter getAdapterEquipamentoBusca() {
        return adapterEquipamentoBusca;
    }

    public void setEquipamentoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoSelecionado = equipamentoTecnicoSelecionado;
    }

    public void setTirandoFoto(Boolean valor) {
        tirandoFoto = valor;
    }

    public Dialog getAlertaObtendoAssinatura() {
        return alertaObtendoAssinatura;
    }

    public void setAlertaObtendoAssinatura(Dialog dialog) {
        alertaObtendoAssinatura = dialog;
    }

    public void setAlertaPreviewFechamento(Dialog dialog) {
        alertaPreviewFechamento = dialog;
    }

    public ImageView getPreviewAssinatura() {
        return previewAssinatura;
    }
}
