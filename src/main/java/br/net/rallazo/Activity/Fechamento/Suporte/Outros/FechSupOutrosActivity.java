/*
 * Runs the step-by-step closing of a support attendance: it loads the attendance, login, progress
 * flags (Etapas) and the closing payload (DadosFechamento) from local DAOs, then shows one card at
 * a time through FechamentoCardsController. The technician picks a closing type, attaches images,
 * records equipment, material and client-equipment movements, an observation, a serial/MAC,
 * services and a signature. montarDadosFechamento then turns all of it into DadosFechamento and
 * FechamentoApiHelper sends it. onCreate must bind views and create the lists before onStart
 * reloads the persisted state, and onPause saves everything again. Helper classes, listeners and
 * dialogs call back into the public methods and setters, and atualizarEtapas reads the shared
 * flags to decide which card to restore.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.Outros;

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
import br.net.rallazo.Activity.Fragment.VerificaEquipamentoSapFragment;
import br.net.rallazo.Activity.helper.fechamento.suporte.FechamentoTipoChecker;
import br.net.rallazo.Activity.dialog.suporte.SuporteDialogs;
import br.net.rallazo.Adapter.CobrancaListener;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoListener;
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
import br.net.rallazo.Enum.OpcaoMovimentacao;
import br.net.rallazo.Enum.StatusContrato;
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
import br.net.rallazo.api.rest.ServicoApi;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.ui.estoque.adapter.EquipamentoAdapter;
import br.net.rallazo.ui.estoque.adapter.EquipamentoClienteAdapter;
import br.net.rallazo.ui.estoque.adapter.MaterialAdapter;
import br.net.rallazo.lista.servico.adapter.ServicoAdapter;
import br.net.rallazo.requisicao.BuscaContratoHelper;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoApiHelper;
import br.net.rallazo.requisicao.fechamento.imagem.FechamentoServico;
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

/**
 * Activity that holds all in-memory state of one attendance's closing. Most fields are plain
 * references shared with external helpers through the getters and setters near the end. The
 * twelve-argument FechamentoCardsController.definirVisibilidade calls always use the same slot
 * order. In this class the second slot is the image card, the fourth the equipment list, the sixth
 * the material list, the eighth the client-equipment list, the tenth the preview, the eleventh the
 * signature and the twelfth the card shown once the closing is finished.
 */
public class FechSupOutrosActivity extends AppCompatActivity {

    private Unbinder unbinder;

    /**
     * Read once from LoginDao in onCreate. Its getIntegraSap flag picks between SAP and non-SAP
     * paths all through the class: stock lookups, how movements are stored and how client
     * equipment is fetched.
     */
    private Login login;
    /**
     * Looked up by the code passed in the intent extra. Every later step reads its movement rules
     * (getRegraMovimentacao), closing types and services, and onPause writes it back through
     * AtendimentoDao.
     */
    private Atendimento atendimento;
    /**
     * Technician status for this attendance. carregarDadosMapeamento sets it from the DAO or
     * creates it with the current date and time, and montarDadosFechamento formats its start time
     * into the payload.
     */
    private StatusTecnicoAtendimento statusTecnico;

    /**
     * Closing type currently chosen. carregarFechamentos restores it for an already-mounted
     * closing, and selecionaFechamento sets it from the spinner. Most event handlers dereference
     * it, so they assume a selection has happened.
     */
    private Fechamento fechamento;
    /**
     * Spinner index of the chosen closing type. It is null until a saved closing is matched or the
     * user selects one.
     */
    private Integer posicaoFechamento;

    /**
     * Last known position of the charge spinner. It is restored from dadosFechamento or kept
     * across onStart calls, and getCobrancaAnterior reports 0 while it is null.
     */
    private Integer cobrancaAnterior;

    /**
     * Persisted progress flags for this attendance (mounted, finished, images sent, signature
     * sent, serial/MAC required). atualizarEtapas and the back/forward handlers branch on them,
     * and salvarEtapas stores them with EtapasDao.
     */
    private Etapas etapas;
    /**
     * Payload being built for the closing request. It is loaded or created in onStart, filled step
     * by step by the handlers and completed in montarDadosFechamento before sending.
     */
    private DadosFechamento dadosFechamento;

    /**
     * Upper bound on attached images. Once quantidadeImagens reaches 6, the add-image control is
     * hidden, and excluirImagem shows it again.
     */
    private final int maxImagens = 6;
    /**
     * Number of previews in gridImagens. It is also the index where a pending camera image sits in
     * imagensAnexadas, because tirarFoto appends before the camera returns. Example: with 2
     * previews, tirarFoto adds entry 2, and onActivityResult either reads get(2) and increments to
     * 3, or removes entry 2 on cancel.
     */
    private int quantidadeImagens = 0;
    private List<Equipamento> equipamentos;
    private List<Equipamento> equipamentosCliente;
    private List<Material> materiais;
    /**
     * Attached images in the same order as the grid children, so a grid index can be used directly
     * as a list index.
     */
    private List<ImagemFechamento> imagensAnexadas;
    /**
     * Types of the attached images, appended together with imagensAnexadas and used as a multiset
     * by ArquivoUtil.possuiTiposObrigatorios to check required types.
     */
    private List<String> tiposImagensAnexadas;
    /**
     * Persisted list of image paths and the signature path. Entries are added after each photo or
     * gallery pick and removed in excluirImagem, and the list is always stored through
     * salvarImagens.
     */
    private ImagensSalvas imagensSalvas;
    /**
     * Signature image file. It is restored from imagensSalvas or installed through
     * setAssinaturaImagem, and it is uploaded by finalizarAtendimentoEvent.
     */
    private File assinaturaArquivo;
    /**
     * True once a signature file exists. finalizarAtendimentoEvent refuses to send without it, and
     * the automatic opening of the signature screen is skipped when it is set.
     */
    private boolean assinado = false;
    /**
     * Image type names offered as radio buttons in the image-type dialog. They start from the
     * defaults and can be replaced through setTiposImagens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();
    /**
     * Type chosen before launching the gallery chooser, kept in a field because the picked image
     * only arrives later in onActivityResult.
     */
    private String tipoImagemSelecionado;
    /**
     * Set just before the barcode scanner starts. It makes onActivityResult parse a COD_BARRAS
     * result, and it makes atualizarEtapas restore the fourth slot.
     */
    private boolean lendoCodigoBarras = false;
    /**
     * Marks that the image card should be shown again after returning from another activity or on
     * re-render. Steps that lead to the image card set it, and leaving that card or finishing
     * images clears it.
     */
    private boolean aguardandoRetorno = false;
    /**
     * True while the signature screen is considered open or already loaded. It keeps the code from
     * opening the signature screen a second time.
     */
    private boolean assinaturaAtiva = false;
    /**
     * Set while client-equipment movement is in progress. atualizarEtapas then restores the eighth
     * slot, and onActivityResult leaves aguardandoRetorno alone.
     */
    private boolean movimentacaoClientePendente = false;

    /**
     * Services returned by the API for the chosen closing type. The same instance is given to
     * ServicoAdapter, so it is cleared and refilled in place, never replaced.
     */
    private List<Servico> servicos;
    /**
     * Services picked by the technician. Their ids are copied into dadosFechamento by
     * avancarServicoEvent and decide the charge flag in montarDadosFechamento.
     */
    private List<Servico> servicosSelecionados;

    /**
     * Suggestion adapter for the equipment field. Entries are removed when added to the movement
     * and given back when the movement entry is removed.
     */
    private EquipamentoAutoCompleteAdapter equipamentoAutoCompleteAdapter;
    private Equipamento equipamentoSelecionado;
    /**
     * Current spinner choice for client equipment. adicionaEquipamentoClienteEvent clears it after
     * using it.
     */
    private Equipamento equipamentoClienteSelecionado;
    /**
     * Spinner adapter with the client's equipment. It is built in carregarEquipamentosCliente and
     * shrinks and grows as items move to and from equipamentosCliente.
     */
    private ArrayAdapter<Equipamento> equipamentoClienteAdapter;

    /**
     * Progress and alert dialogs. They are installed from outside through the setters below and
     * shown or dismissed around the asynchronous work they announce.
     */
    private Dialog dialogObtendoEquipamento;
    private Dialog dialogObtendoMaterial;
    private Dialog dialogObtendoAssinatura;
    private Dialog dialogEquipamentosCliente;
    private Dialog dialogMovimentacaoSap;
    private Dialog dialogEnviandoFechamento;
    private Dialog dialogAnexarImagens;
    private Dialog dialogAssinatura;
    private Dialog dialogAtualizando;
    private Dialog dialogPreviewFechamento;

    /**
     * Views bound by ButterKnife.bind in onCreate. The CardView fields are the step cards whose
     * visibility FechamentoCardsController switches.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.drawer)
    DrawerLayout drawer;

    @BindView(R.id.card_dados_mapeamento)
    CardView dadosMapeamentoCard;

    @BindView(R.id.avancarDadosMapeamento)
    Button avancarDadosMapeamento;

    @BindView(R.id.card_tem_movimentacao)
    CardView temMovimentacaoEquipamentoCard;

    @BindView(R.id.data_hora_chegada)
    TextView dataHoraChegada;

    @BindView(R.id.radio_group_sim_nao)
    RadioGroup groupSimNao;

    @BindView(R.id.sim_mov)
    RadioButton simMov;

    @BindView(R.id.nao_mov)
    RadioButton naoMov;

    @BindView(R.id.avancar_tem_movimentacao)
    Button avancarTemMovimentacao;

    @BindView(R.id.voltar_tem_movimentacao)
    Button voltarTemMovimentacao;

    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;

    @BindView(R.id.autoCompleteEquipamentos)
    AutoCompleteTextView equipamentosAutoComplete;

    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;

    @BindView(R.id.card_tem_movimentacao_material)
    CardView temMovimentacaoMaterialCard;

    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;

    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;

    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;

    @BindView(R.id.card_tem_movimentacao_equipamento_cliente)
    CardView temMovimentacaoEquipamentoClienteCard;

    @BindView(R.id.equipamentoCliente)
    Spinner equipamentoCliente;

    @BindView(R.id.equipamentosClienteLista)
    RecyclerView equipamentosClienteLista;

    @BindView(R.id.avancarEquipamentoCliente)
    Button avancarEquipamentoCliente;

    @BindView(R.id.voltarEquipamentoCliente)
    Button voltarEquipamentoCliente;

    @BindView(R.id.observacao_fechamento)
    CardView observacaoFechamentoCard;

    /**
     * Observation text. It is prefilled by carregarDadosMapeamento only when empty, must be
     * non-blank to advance, and is read again in montarDadosFechamento.
     */
    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;

    @BindView(R.id.avancar_obervacao_fechamento)
    Button avancarObservacaoFechamento;

    @BindView(R.id.voltar_obervacao_fechamento)
    Button voltarObservacaoFechamento;

    @BindView(R.id.imagensFechamento)
    CardView imagensFechamentoCard;

    /**
     * Grid of image thumbnails. Its child order matches imagensAnexadas, which
     * onPreviewImagemClick and excluirImagem rely on.
     */
    @BindView(R.id.gridImagens)
    GridLayout gridImagens;

    @BindView(R.id.add_image_doc)
    LinearLayout addImageDocumento;

    @BindView(R.id.avancarImagem)
    Button avancarImagem;

    @BindView(R.id.voltarImagem)
    Button voltarImagem;

    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;

    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;

    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;

    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;

    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;

    /**
     * Closing-type spinner. It is filled by carregarFechamentos and disabled once the closing is
     * mounted, so the type cannot change after assembly.
     */
    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;

    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;

    /**
     * Yes/no charge spinner, filled from R.array.sim_nao and locked together with tipoFechamento.
     */
    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;

    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;

    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;

    @BindView(R.id.equipamentosClientePreview)
    TextView equipamentosClientePreview;

    @BindView(R.id.imgAssinatura)
    ImageView previewAssinatura;

    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;

    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;

    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;

    @BindView(R.id.card_servicos)
    CardView servicoCobrancaCard;

    @BindView(R.id.assinatura_fechamento)
    CardView assinaturaFechamentoCard;

    @BindView(R.id.preview_fechamento)
    CardView previewFechamentoCard;

    @BindView(R.id.group_sim_nao_material)
    RadioGroup groupSimNaoMaterial;

    @BindView(R.id.sim_mov_material)
    RadioButton simMovMaterial;

    @BindView(R.id.nao_mov_material)
    RadioButton naoMovMaterial;

    @BindView(R.id.avancar_tem_movimentacao_material)
    Button avancarTemMovimentacaoMaterial;

    @BindView(R.id.voltar_tem_movimentacao_material)
    Button voltarTemMovimentacaoMaterial;

    @BindView(R.id.group_sim_nao_equi_cliente)
    RadioGroup groupSimNaoEquiCliente;

    @BindView(R.id.sim_mov_equi_cliente)
    RadioButton simMovEquiCliente;

    @BindView(R.id.nao_mov_equi_cliente)
    RadioButton naoMovEquiCliente;

    @BindView(R.id.avancar_tem_movimentacao_equi_cliente)
    Button avancarTemMovimentacaoEquiCliente;

    @BindView(R.id.voltar_tem_movimentacao_equi_cliente)
    Button voltarTemMovimentacaoEquiCliente;

    @BindView(R.id.card_movimentacao_equipamentos)
    CardView movimentaEquipamentosCard;

    @BindView(R.id.card_movimentacao_material)
    CardView movimentaMateriaisCard;

    @BindView(R.id.card_movimentacao_equipamento_cliente)
    CardView movimentaEquipamentosClienteCard;

    @BindView(R.id.verificarEquipamento)
    Button verificarEquipamento;

    @BindView(R.id.criarEquipamento)
    Button criarEquipamento;

    /**
     * Serial/MAC text. avancarSerialMacEvent requires it to be non-blank when that card is used,
     * and montarDadosFechamento always copies its current text.
     */
    @BindView(R.id.serialMacFechamentoInsCon)
    EditText serialMacFechamentoInsCon;

    @BindView(R.id.serialMacFechamentoCard)
    CardView serialMacFechamentoCard;

    @BindView(R.id.avancarSerialMacFechamento)
    Button avancarSerialMacFechamento;

    @BindView(R.id.voltarSerialMacFechamento)
    Button voltarSerialMacFechamento;

    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife binds, because binding looks the views up in
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fech_sup_outros);

        //Evitar a tela bloqueando
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Binding has to come before configurarListas and the visibility calls below, because they
        // use the bound view fields.
        unbinder = ButterKnife.bind(this);
        //Função para definir toolbar como barra de apoio
        setSupportActionBar(toolbar);

        //Obtendo login e atendimento
        login = LoginDao.buscaLogin();

        // A missing extra gives 0L. When no attendance with a code is found, the screen is left
        // through onBackPressed.
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0L);
        atendimento = AtendimentoDao.buscaPorCodigo(codAtendimento);
        if (atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }

        //Listas
        equipamentos = new ArrayList<>();
        materiais = new ArrayList<>();

        servicos = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();

        imagensAnexadas = new ArrayList<>();
        equipamentosCliente = new ArrayList<>();

        // Attaches adapters and vertical layout managers to the equipment, material,
        // client-equipment and service lists.
        configurarListas();

        tiposImagensAnexadas = new ArrayList<>();

        // Charge and charge-service rows start hidden, so nothing shows until a closing type that
        // needs them is chosen.
        geraCobrancaLayout.setVisibility(View.GONE);
        servicoCobrancaLayout.setVisibility(View.GONE);

        // The SAP check and equipment registration buttons are always shown on this screen.
        criarEquipamento.setVisibility(View.VISIBLE);
        verificarEquipamento.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The card controller is bound to this activity on every start and released in onDestroy,
        // so card calls are valid only in between.
        FechamentoCardsController.inicializar(this);

        SuporteDialogs.setupForActivity(this);

        // Checks the technician's status with the server at every start.
        FechamentoApiHelper.verificaStatus(this, login);

        //Buscando etapas
        etapas = EtapasDao.buscaPorAtendimento(atendimento.getCodAtendimento());
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setContratoInstalado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        }

        // Must run after etapas is loaded, because it reads and updates isImagensEnviadas while
        // rebuilding image previews.
        carregarImagensSalvas();


        //Obtendo dados típicos do fechamento
        dadosFechamento = DadosFechamentoDao.buscaPorAtendimento(atendimento.getCodAtendimento());
        if (dadosFechamento == null)
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());

        // The mapping card needs statusTecnico and the observation. carregarFechamentos then needs
        // etapas and dadosFechamento to restore the spinner positions.
        carregarDadosMapeamento();
        carregarFechamentos();
    }

    /**
     * Método sobreescrito para salvar a etapa em que se é salvo.
     */
    @Override
    protected void onPause() {
        // Saves the attendance, flags, payload, image list and signature path on every pause, so
        // progress survives leaving the screen, the camera or the gallery.
        super.onPause();
        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamento();
        salvarImagens();
        salvarAssinatura();
    }

    /**
     * Carrega a assinatura e as imagens salvas localmente
     */
    private void carregarImagensSalvas() {
        // Rebuilds the signature preview and image thumbnails from paths saved in earlier
        // sessions.
        imagensSalvas = ImagensSalvasDao.buscaPorAtendimento(atendimento.getCodAtendimento());
        if (imagensSalvas == null) {
            // The first visit creates an empty record and stores it straight away.
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagens();
        } else {
            // A non-blank signature path is opened as a file. On success, the screen counts as
            // signed and the full image goes into the signature preview.
            if (imagensSalvas.getAssinatura() != null && !imagensSalvas.getAssinatura().trim().equals("")) {
                assinaturaArquivo = ArquivoUtil.abrirArquivo(imagensSalvas.getAssinatura());
                if (assinaturaArquivo != null) {
                    assinado = true;
                    assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(assinaturaArquivo.getAbsolutePath()));
                }
            }

            // Previews are rebuilt only while etapas says the images are not all sent and a list
            // exists. Because onStart runs this every time, the name check below keeps the same
            // file from being attached twice.
            if (!etapas.isImagensEnviadas() && imagensSalvas.getImagens() != null) {
                // Starts true only for a non-empty list, and any unsent entry turns it false.
                // Example: 3 saved images with 1 unsent gives false. An empty list also gives
                // false.
                boolean fotosEnviadas = imagensSalvas.getImagens().size() > 0;
                for (ImagemSalva caminho : imagensSalvas.getImagens()) {

                    // Clears any in-progress upload mark left from an earlier run before the
                    // images are rebuilt.
                    caminho.setEmEnvio(false);

                    if (!caminho.isEnviada())
                        fotosEnviadas = false;

                    // Paths stored as the literal text "null" are skipped, and so are files
                    // ArquivoUtil cannot open.
                    if (!caminho.getCaminho().equalsIgnoreCase("null")) {
                        File imagem = ArquivoUtil.abrirArquivo(caminho.getCaminho());
                        if (imagem != null) {
                            //Verifica a lista de imagens
                            boolean permitido = true;
                            // Compares file names with those already attached and rejects a match.
                            for (ImagemFechamento temp : imagensAnexadas) {
                                if (temp.getArquivo().getName().equals(imagem.getName())) {
                                    permitido = false;
                                    break;
                                }
                            }

                            //Caso seja possível incluir a imagem
                            if (permitido) {
                                // The type is the text before the first underscore of the file
                                // name, or the whole name when there is none. Example:
                                // "RG_123.jpg" gives "RG".
                                String tipo;
                                if (imagem.getName().split("_").length >= 1)
                                    tipo = imagem.getName().split("_")[0];
                                else
                                    tipo = "PADRAO";

                                // The list entry must exist before adicionarPreviewImagem, which
                                // reads the type and the upload state at this index.
                                imagensAnexadas.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                tiposImagensAnexadas.add(tipo);

                                //Criando bitmaps comprimidos para previews
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // inSampleSize 4 decodes at a quarter of the width and height to
                                // save memory, and the result is then scaled to an 80x80
                                // thumbnail.
                                options.inSampleSize = 4;

                                Bitmap compressed = BitmapFactory.decodeFile(caminho.getCaminho(), options);
                                compressed = Bitmap.createScaledBitmap(compressed, 80, 80, true);

                                adicionarPreviewImagem(compressed, quantidadeImagens);

                                quantidadeImagens++;

                                // Hides the add control once six previews are shown.
                                if (quantidadeImagens >= maxImagens)
                                    addImageDocumento.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // aguardandoRetorno is cleared when a client movement is pending or every saved
                // image was already sent.
                if (movimentacaoClientePendente || fotosEnviadas)
                    aguardandoRetorno = false;

                // The computed value is stored at once.
                etapas.setImagensEnviadas(fotosEnviadas);
                salvarEtapas();
            }
        }
    }

    /**
     * Stores the signature's absolute path in imagensSalvas and saves it. Nothing happens when no
     * signature file exists.
     */
    public void salvarAssinatura() {
        if (assinaturaArquivo != null) {
            imagensSalvas.setAssinatura(assinaturaArquivo.getAbsolutePath());
            salvarImagens();
        }
    }

    /**
     * Método para salvar as informações no offline
     */
    private void salvarImagens() {
        // Single place where the image and signature paths are written through ImagensSalvasDao.
        ImagensSalvasDao.salva(imagensSalvas);
    }

    @Override
    public void onBackPressed() {
        // Saves everything like onPause before leaving. Keep-screen-on is cleared first, so the
        // flag set in onCreate does not stay on.
        salvarAtendimento();
        salvarDadosFechamento();
        salvarEtapas();
        salvarImagens();

        //Evitar a tela bloqueando
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Navigates to the parent activity declared for this one instead of only popping this
        // screen.
        NavUtils.navigateUpFromSameTask(this);
    }

    //Criando menu para retornar o tecnico para a tela de atendimento
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the single menu item that returns the technician to the attendance screen.
        getMenuInflater().inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }
    //Finaliza a activity ao selecionar o menu de retorno
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish() does not save here, but the onPause that follows still stores all state.
        if (item.getItemId() == R.id.menu_return) {
            finish();
        }

        // Returns true for every item, so each menu selection counts as handled.
        return true;
    }

    private void carregarFechamentos() {
        //Carregando fechamentos
        List<Fechamento> fechamentoList = atendimento.getFechamentos();

        //Carregando dados para exibir na spinner e armazenar seus objetos
        ArrayList<String> listFechamento = new ArrayList<>();
        // The spinner entries are the descriptions in the same order as getFechamentos, so a
        // spinner position and a description both map back to a Fechamento.
        for (Fechamento fechamentoItem : fechamentoList) {
            listFechamento.add(fechamentoItem.getDescricaoFechamento());

            // A saved closing is restored only when etapas says it was mounted and its code equals
            // dadosFechamento's code. The position is the index just added. Example: a match on
            // the third item gives 2.
            if (etapas.isFechamentoMontado() && dadosFechamento.getCodFechamento() != null
                    && fechamentoItem.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                posicaoFechamento = (listFechamento.size() - 1);
                fechamento = fechamentoItem;
            }
        }

        //Função de item selecionado para a tela de fechamentos
        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoListener(this));

        //Configurando e adicionando arrayAdapter na spinner
        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                listFechamento
        );
        // Uses the same simple item layout for the closed view and the dropdown.
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);

        //Se já foi selecionado
        if (posicaoFechamento != null)
            tipoFechamento.setSelection(posicaoFechamento);

        // Once mounted, the restored type is selected again and the spinner is disabled, so the
        // type cannot change after assembly.
        if (etapas.isFechamentoMontado() && posicaoFechamento != null) {
            tipoFechamento.setSelection(posicaoFechamento);
            tipoFechamento.setEnabled(false);
        }

        //Se existe dadosFechamento faz logica
        if (dadosFechamento.getPosicaoFechamento() != null)
            tipoFechamento.setSelection(dadosFechamento.getPosicaoFechamento());


        /** CARREGANDO SPINNER PARA O LISTENER DE COBRANCA **/
        //Função de item selecionado para a spinner de cobrança
        cobrancaServico.setOnItemSelectedListener(new CobrancaListener(this, login.getNomeTecnico()));

        //Configurando e adicionando arrayAdapter na spinner
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                getResources().getStringArray(R.array.sim_nao)
        );
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);

        //Se já foi selecionado
        if(dadosFechamento.getPosicaoCobranca() != null) {
            cobrancaAnterior = dadosFechamento.getPosicaoCobranca();
            cobrancaServico.setSelection(cobrancaAnterior);
        }else if (cobrancaAnterior != null){
            cobrancaServico.setSelection(cobrancaAnterior);
        } else {
            cobrancaServico.setSelection(atendimento.getGeraCobrancaVisitaUpgradeDowngrade() ? 1 : 2);
        }

        // The charge choice is locked only when the closing is mounted and a charge position was
        // saved.
        if(etapas.isFechamentoMontado() && dadosFechamento.getPosicaoCobranca() != null)
            cobrancaServico.setEnabled(false);
    }

    //carrega os servicos
    public void carregarServicos() {
        //Carregando servicos
        List<Servico> servicoList = atendimento.getServicos();

        //Carregando dados para exibir na spinner e armazenar seus objetos
        ArrayList<String> listServico = new ArrayList<>();
        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }

        //Função de item selecionado para a spinner de servicos
        servicoCobranca.setOnItemSelectedListener(new ServicoListener(this));

        //Configurando e adicionando arrayAdapter na spinner
        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                listServico
        );
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        servicoCobranca.setAdapter(adapterServico);
    }

    /**
     * Two chained asynchronous calls: first a token, then the services of the chosen closing type
     * using that token. A failure at either step leaves the current services untouched.
     */
    private void buscarServicos() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.body() == null)
                    return;
                // Reads fechamento's code when the token arrives, so the closing type chosen by
                // then decides which services are fetched.
                Call<BuscaServicosResponse> retornoCall = ServicoApi.buscaServicos(fechamento.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        // Only a successful response with a body changes any state.
                        if (response.isSuccessful() && response.body() != null) {
                            // possuiVenda is reset, then set true if any returned service has
                            // isVenda equal to "1". Example: flags "0","1","0" give true.
                            etapas.setPossuiVenda(false);
                            BuscaServicosResponse responseServicos = response.body();
                            // Cleared and refilled in place, because ServicoAdapter holds this
                            // same list instance.
                            servicos.clear();
                            for (Servico servico : responseServicos.getServicos()) {
                                // Every fetched service starts unselected.
                                servico.setSelecionado(false);
                                servicos.add(servico);
                            }

                            for (Servico servico : responseServicos.getServicos()) {
                                if (servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiVenda(true);
                                    break;
                                }
                            }

                            // The attendance gets the new list, the cards are re-rendered with the
                            // possibly changed possuiVenda, and the charge-service spinner is
                            // rebuilt from the new list.
                            atendimento.setServicos(responseServicos.getServicos());
                            atualizarEtapas();
                            carregarServicos();
                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechSupOutrosActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechSupOutrosActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * @param posicao posição do serviço de cobrança selecionado
     */
    public void selecionaServicoCobranca(Integer posicao) {
        // posicao indexes atendimento.getServicos, the same list and order carregarServicos put
        // into the spinner.
        dadosFechamento.setIdServicoCobranca(atendimento.getServicos().get(posicao).getIdServico());
    }

    /**
     * Método para setar no autoComplete o equipamento selecionado
     */
    public void carregarEquipamentos(PatrimonioTecnico patrimonioTecnico) {
        // Public callback that fills the equipment suggestions. It skips filling when the view is
        // not bound, but it always tries to dismiss the loading dialog.
        if (equipamentosAutoComplete != null) {
            List<Equipamento> equipamentosDisponiveis = null;
            // Source priority: the given PatrimonioTecnico's list, then SAP stock for the
            // technician and the attendance's SAP branch, then the technician's local stock.
            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentosDisponiveis = patrimonioTecnico.getEquipamentos();
            } else {
                if (login.getIntegraSap()) {
                    equipamentosDisponiveis = EquipamentoDao.buscaEquipamentosSap(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                } else {
                    equipamentosDisponiveis = EquipamentoDao.buscaEquipamentos(login.getCodTecnico());
                }
            }

            equipamentoAutoCompleteAdapter = new EquipamentoAutoCompleteAdapter(
                    this,
                    android.R.layout.simple_list_item_1,
                    equipamentosDisponiveis
            );
            equipamentosAutoComplete.setAdapter(equipamentoAutoCompleteAdapter);
            // Threshold 1 shows suggestions after the first typed character.
            equipamentosAutoComplete.setThreshold(1);
            equipamentosAutoComplete.setOnItemClickListener(this::onEquipamentoSelecionado);
        }

        // Dismissal is wrapped because the dialog may already be gone or its window detached.
        try {
            if (dialogObtendoEquipamento != null) dialogObtendoEquipamento.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Método para pegar o equipamento selecionado
     *
     * @param parent   Pai da lista
     * @param view     View da lista
     * @param position Posição da lista
     * @param id       Id da lista
     */
    private void onEquipamentoSelecionado(AdapterView<?> parent, View view, int position, long id) {
        // Takes the item from the adapter, whose positions follow the filtered suggestions, and
        // adds it to the movement list right away.
        equipamentoSelecionado = equipamentoAutoCompleteAdapter.getItem(position);
        adicionaEquipamentoEvent();
    }

    /**
     * Método para montar a parte de dados do mapeamento
     */
    private void carregarDadosMapeamento() {
        // Loads the technician status. A missing one is created with the current date and time but
        // not saved here.
        statusTecnico = StatusTecnicoDao.buscaPorAtendimento(atendimento.getCodAtendimento());
        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.dataHoraAtual());
        }

        //Atualizando data
        dataHoraChegada.setText(DataUtil.formataDataHora(statusTecnico.getInicioAtividade()));

        //Montando descrição caso não tenha sido preenchida
        String s = obsFechamentoInsCon.getText().toString().trim();
        if (s.equals("")) {
            obsFechamentoInsCon.setText(((atendimento.getObservacao() == null || atendimento.getObservacao().trim().equals("")) ?
                    (dadosFechamento.getObservacao() != null ? dadosFechamento.getObservacao() : "") : atendimento.getObservacao())
            );
        }
    }

    /**
     * Refreshes the preview card from the in-memory lists. Each item appears as its toString
     * followed by " \n", and errors while building are only logged.
     */
    public void atualizarPreview() {
        try {
            // Shows the SIM or NAO constant depending on whether all images were sent.
            anexarImagemPreview.setText((etapas.isImagensEnviadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor());

            String equi = "", mat = "", equiCli = "";
            for (Equipamento equipamento : equipamentos) {
                equi += String.format("%s \n", equipamento.toString());
            }

            for (Material material : materiais) {
                mat += String.format("%s \n", material.toString());
            }

            for (Equipamento equipamento : equipamentosCliente) {
                equiCli += String.format("%s \n", equipamento.toString());
            }

            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText(equiCli);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The observation preview takes the current field text.
        try {
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        } catch (Exception e) {
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        }
    }

    /**
     * Rebuilds the preview from the saved payload instead of the in-memory lists, for a closing
     * that is already mounted. Both spinners end up disabled.
     */
    private void carregarPreviewSalvo() {
        try {
            Fechamento fechamentoSelecionado = new Fechamento();
            // Finds the closing whose code equals the saved one. A fresh empty Fechamento is the
            // fallback when none matches.
            for (Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamentoSelecionado = fech;
                    break;
                }
            }
            int i;
            // Picks the first spinner position whose text equals that closing's description.
            for (i = 0; i < tipoFechamento.getAdapter().getCount(); i++)
                if (tipoFechamento.getAdapter().getItem(i).toString().equals(fechamentoSelecionado.getDescricaoFechamento()))
                    break;
            tipoFechamento.setSelection(i);

            // The saved charge position is restored only for closing types that generate a visit
            // charge.
            if (fechamentoSelecionado.getGeraCobrancaVisita())
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());

        }catch (Exception e){
            e.printStackTrace();
        }
        // Both spinners are locked even when restoring failed, so the mounted closing stays fixed.
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        try {
            anexarImagemPreview.setText((etapas.isImagensEnviadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without SAP, only codes were saved, so the equipment and material objects are looked
            // up again by code in the local DAOs.
            if (!login.getIntegraSap()) {
                if (dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    // One slot per saved movement. A slot whose item has no product code keeps the
                    // array default of 0.
                    long[] codProdutos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];

                    for (int i = 0; i < codProdutos.length; i++) {
                        if (dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto() != null)
                            codProdutos[i] = dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();
                    }

                    equipamentos = EquipamentoDao.buscaPorCodigos(codProdutos);
                }

                if (dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacaoMateriais().size()];

                    for (int i = 0; i < codMateriaiss.length; i++)
                        codMateriaiss[i] = ((MovimentacaoMaterialItem) dadosFechamento.getMovimentacaoMateriais().get(i)).getCodMaterial();

                    // Materials come back without the moved quantities, so each gets the quantity
                    // of the saved item with the same code. Example: item code 7 with quantity 3
                    // sets material 7 to 3.
                    materiais = MaterialDao.buscaPorCodigos(codMateriaiss);

                    //Percorrendo lista de materiais e setando quantidade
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
                // With SAP, the full equipment and material objects were stored and are used
                // directly.
                equipamentos = dadosFechamento.getEquipamentos();
                materiais = dadosFechamento.getMateriais();
            }

            String equi = "", mat = "", equiCli = "";
            for (Equipamento equipamento : equipamentos) {
                equi += String.format("%s \n", equipamento.toString());
            }

            for (Material material : materiais) {
                mat += String.format("%s \n", material.toString());
            }

            // Client equipment: with SAP the stored list replaces the in-memory one, and without
            // SAP the preview lists the saved product codes.
            if (login.getIntegraSap()) {
                equipamentosCliente = dadosFechamento.getEquipamentosCliente();
            } else if (dadosFechamento.getMovimentacaoEquipamentosCliente() != null) {
                for (MovimentacaoEquipamentoItem equipamento : dadosFechamento.getMovimentacaoEquipamentosCliente()) {
                    equiCli += String.format("%s \n", equipamento.getCodProduto());
                }
            }

            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText(equiCli);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The preview shows the saved observation, not the current field text.
            observacaoPreview.setText(dadosFechamento.getObservacao());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry that jumps straight to the preview card for a mounted closing. The advance
     * button is rewired to send immediately, and the back button is hidden.
     */
    public void exibirFinalizacao() {
        carregarPreviewSalvo();
        //Alterando label de botão
        FechamentoCardsController.alterarTextoAvancar(this.getString(R.string.finalziar_atendimento));
        // Passing nulls removes the button's compound icons, leaving only the new text.
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        // Replaces the button's click listener, so this press skips the confirmation dialog and
        // calls enviarFechamento.
        avancarPreviewFechamento.setOnClickListener(this::finalizarPelaVisualizacao);
        voltarPreviewFechamento.setVisibility(View.GONE);

        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
        FechamentoCardsController.definirVisibilidade(
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.VISIBLE,
                View.GONE,
                View.GONE
        );
    }

    /**
     * Click target set by exibirFinalizacao. It sends the closing right away.
     */
    private void finalizarPelaVisualizacao(View v) {
        enviarFechamento();
    }

    /**
     * @param posicao posição do fechamento se for alterado
     */
    public void selecionaFechamento(Integer posicao) {
        // Stores the chosen position in memory and in the saved payload, so carregarFechamentos
        // can restore it on the next start.
        posicaoFechamento = posicao;

        dadosFechamento.setPosicaoFechamento(posicao);
        salvarDadosFechamento();

        //Pegando tipo selecionado e setando em Fechamento
        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();
        for (Fechamento fechamentoItem : atendimento.getFechamentos()) {
            if (fechamentoItem.getDescricaoFechamento().equals(tipo)) {
                fechamento = fechamentoItem;
                break;
            }
        }

        // The cards are re-rendered for the new type first. The service fetch that follows
        // re-renders them again when it answers.
        atualizarEtapas();

        //Atualizando servicos que possivelmente sao vendas junto com o fechamento
        buscarServicos();
    }

    /**
     * Decides which card to show after a type change, a start or a service reload. The checks run
     * in order: code -100 hides every card, a finished closing shows the last slot, then
     * direct-flow and other types split on whether the closing is mounted.
     */
    private void atualizarEtapas() {
        if (fechamento.getCodFechamento() == -100) {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE);
        } else if (etapas.isFinalizado()) {
            //Exibindo apenas o último card
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.VISIBLE);
        } else if (FechamentoTipoChecker.possuiFluxoDireto(fechamento)) {
            // In a direct flow that is already mounted, the saved preview is loaded and the next
            // screen depends on whether a signature is required and has been sent.
            if (etapas.isFechamentoMontado()) {
                carregarPreviewSalvo();
                if (fechamento.getAssinaturaDigitalObrigatoria()) {
                    if (!etapas.isAssinaturaEnviada()) {
                        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                        FechamentoCardsController.definirVisibilidade(
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.VISIBLE, View.GONE);

                        // Opens the signature screen automatically unless it is already signed or
                        // open. The call is posted to the main looper with a 10 ms delay, so it
                        // runs after this re-render finishes.
                        if(!assinado && !assinaturaAtiva)
                            new Handler().postDelayed(() -> abrirAssinaturaDigital(), 10);
                    } else {
                        //Alterando label de botão
                        FechamentoCardsController.alterarTextoAvancar(this.getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                        // The signature was already sent, so the preview's advance button sends
                        // the closing directly.
                        avancarPreviewFechamento.setOnClickListener(this::avancarComAssinatura);
                        voltarPreviewFechamento.setVisibility(View.GONE);

                        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                        FechamentoCardsController.definirVisibilidade(
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.VISIBLE,
                                View.GONE,
                                View.GONE
                        );
                    }
                } else {
                    //Alterando label de botão
                    FechamentoCardsController.alterarTextoAvancar(this.getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    // No signature is required, so the advance button sends directly from the
                    // preview.
                    avancarPreviewFechamento.setOnClickListener(this::avancarSemAssinatura);
                    voltarPreviewFechamento.setVisibility(View.GONE);

                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE
                    );
                }
            } else if (aguardandoRetorno) {
                //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                FechamentoCardsController.definirVisibilidade(
                        View.GONE, View.VISIBLE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.GONE);
            } else if (movimentacaoClientePendente) {

                //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                FechamentoCardsController.definirVisibilidade(
                        View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.VISIBLE,
                        View.GONE, View.GONE, View.GONE, View.GONE);

            } else if (lendoCodigoBarras) {
                FechamentoCardsController.definirVisibilidade(
                        View.GONE, View.GONE, View.GONE, View.VISIBLE,
                        View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.GONE
                );
            } else {
                //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                FechamentoCardsController.definirVisibilidade(
                        View.VISIBLE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.GONE);
            }
        } else if (!etapas.isFechamentoMontado()) {
            if (!aguardandoRetorno) {

                if (etapas.isSerialMacObrigatorio()) {
                    FechamentoCardsController
                            .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
                } else {
                    FechamentoCardsController
                            .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
                }
            } else {
                //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                FechamentoCardsController.definirVisibilidade(
                        View.GONE, View.VISIBLE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.GONE);
            }

            // Shows every preview section except the ninth for these closing types.
            FechamentoCardsController.definirVisibilidadePreview(
                    View.VISIBLE, View.VISIBLE, View.VISIBLE,
                    View.VISIBLE, View.VISIBLE, View.VISIBLE,
                    View.VISIBLE, View.VISIBLE, View.GONE,
                    View.VISIBLE, View.VISIBLE, View.VISIBLE);

            //Alterando label de botão
            FechamentoCardsController.alterarTextoAvancar(this.getString(R.string.finalziar_atendimento));
            avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        } else {
            // Mounted but not finished: the saved preview is shown with a button that sends
            // without asking for a signature.
            if (!etapas.isFinalizado()) {
                carregarPreviewSalvo();
                //Alterando label de botão
                FechamentoCardsController.alterarTextoAvancar(this.getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                avancarPreviewFechamento.setOnClickListener(this::avancarSemAssinaturaObrigatoria);
                voltarPreviewFechamento.setVisibility(View.GONE);

                //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                FechamentoCardsController.definirVisibilidade(
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE
                );
            } else {
                //Exibindo apenas o último card
                FechamentoCardsController.definirVisibilidade(
                        View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.VISIBLE);

            }
        }
    }

    /**
     * Opens the signature screen for this attendance.
     */
    private void abrirAssinaturaDigital() {
        AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
    }

    /**
     * Preview button handler used when the signature has already been sent. Sends the closing.
     */
    private void avancarComAssinatura (View v) {
        enviarFechamento();
    }

    /**
     * Preview button handler for direct-flow types that need no signature.
     */
    private void avancarSemAssinatura (View v) {
        enviarFechamento();
    }

    /**
     * Preview button handler for mounted closings outside the direct flow.
     */
    private void avancarSemAssinaturaObrigatoria(View v) {
        enviarFechamento();
    }

    private void configurarListas() {
        // Each adapter keeps the list instance given here. Handlers that rebuild a list pass the
        // new one in through atualizaLista before notifying.
        EquipamentoAdapter adapterEquipamento = new EquipamentoAdapter(equipamentos, this);
        equipamentosLista.setAdapter(adapterEquipamento);
        RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosLista.setLayoutManager(layout);

        MaterialAdapter adpterMaterial = new MaterialAdapter(materiais, this);
        materiaisLista.setAdapter(adpterMaterial);
        layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        materiaisLista.setLayoutManager(layout);

        EquipamentoClienteAdapter adpterEquiCliente = new EquipamentoClienteAdapter(equipamentosCliente, this);
        equipamentosClienteLista.setAdapter(adpterEquiCliente);
        layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosClienteLista.setLayoutManager(layout);

        // ServicoAdapter gets the selected services to show and the full fetched list.
        ServicoAdapter adpterServico = new ServicoAdapter(servicosSelecionados, this, servicos);
        servicosLista.setAdapter(adpterServico);
        layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layout);
    }

    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {
        // Marks the mapping step done and saves both the flags and the payload before moving on.
        etapas.setDadosMapeamentoConcluidos(true);
        salvarEtapas();
        //Salvando dados do fechamento
        salvarDadosFechamento();

        // Images are required before stock movement when the closing type asks for them and they
        // are not all sent yet.
        if(fechamento.getImagensConclusaoVisita() && !etapas.isImagensEnviadas()) {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            abrirMovimentacaoEstoque();
        }
    }

    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        // Leaves the image card for the step before it. Outside the direct flow that is serial/MAC
        // or observation, and in the direct flow it is the first card.
        if (!FechamentoTipoChecker.possuiFluxoDireto(fechamento)) {
            if (etapas.isSerialMacObrigatorio()) {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
            } else {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
            }
        } else {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.VISIBLE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE);
        }

        //Alterando variavel de controle
        aguardandoRetorno = false;
    }

    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        // Checks that the attached types cover the closing type's required image types.
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamento.getImagensFechamento(), tiposImagensAnexadas);
        // Required images with every required type present: upload when any are attached,
        // otherwise continue to stock movement.
        if (fechamento.getImagensConclusaoVisita() && permitido) {
            if (imagensAnexadas.size() > 0) {
                // The advance button is hidden while FechamentoServico uploads the images in the
                // background, so it cannot be pressed twice.
                avancarImagem.setVisibility(View.GONE);
                dialogAnexarImagens.show();

                FechamentoServico.enviaImagens(this, login, atendimento, imagensAnexadas);
            } else {
                abrirMovimentacaoEstoque();
            }
        } else if (fechamento.getImagensConclusaoVisita() && !permitido) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        } else if (!fechamento.getImagensConclusaoVisita() && imagensAnexadas.size() > 0) {
            avancarImagem.setVisibility(View.GONE);
            dialogAnexarImagens.show();

            FechamentoServico.enviaImagens(this, login, atendimento, imagensAnexadas);
        } else {
            // Nothing to upload and no images required: a direct flow moves on to stock movement,
            // other types go to the preview.
            if (!fechamento.getImagensConclusaoVisita()) {
                aguardandoRetorno = false;

                if (FechamentoTipoChecker.possuiFluxoDireto(fechamento)) {
                    abrirMovimentacaoEstoque();
                } else {
                    atualizarPreview();
                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE);
                }
            } else {
                atualizarPreview();
                //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                FechamentoCardsController.definirVisibilidade(
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.VISIBLE, View.GONE, View.GONE);
            }
        }
    }

    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        lendoCodigoBarras = false;
        // When equipment movement is optional, going back lands on the equipment yes/no question.
        // Otherwise it goes to the starting card.
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            exibirInicio();
        }
    }

    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {
        // At least one equipment item is required, unless the attendance already has a DocEntry.
        if (this.equipamentos.size() < 1 && atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            // Marks equipment movement, then opens the next movement step the rules enable, in the
            // order material, then client equipment, then serial/MAC or observation.
            lendoCodigoBarras = false;
            dadosFechamento.setMovimentaEquipamento(true);
            if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                // Rule SIM goes straight to the material list and starts fetching materials. Any
                // value other than NAO or SIM shows the material question.
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    abrirMovimentacaoSap();

                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            } else if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                // The same rule handling applies to client equipment, with the fetch done by
                // abrirMovimentacaoEquipamentoCliente.
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    abrirMovimentacaoEquipamentoCliente();

                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            } else {
                if (etapas.isSerialMacObrigatorio()) {
                    FechamentoCardsController
                            .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
                } else {
                    FechamentoCardsController
                            .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
                }
            }
        }
    }

    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        // Optional material movement returns to the material question. Otherwise the user goes
        // back to the equipment step, or to the start when equipment movement is NAO.
        if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                exibirEquipamentos();
            } else {
                exibirInicio();
            }
        }
    }

    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {
        // When the attendance moves stock, at least one material is required unless a DocEntry
        // exists, and then the client-equipment step follows.
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (this.materiais.size() < 1 && atendimento.getDocEntry() == null) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
            } else {
                if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        abrirMovimentacaoEquipamentoCliente();

                        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                        FechamentoCardsController.definirVisibilidade(
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.VISIBLE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    } else {
                        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                        FechamentoCardsController.definirVisibilidade(
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.VISIBLE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    }
                } else {
                    if (etapas.isSerialMacObrigatorio()) {
                        FechamentoCardsController
                                .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
                    } else {
                        FechamentoCardsController
                                .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
                    }
                }
            }
        } else {
            // The attendance does not move stock: a notice is shown and the flow skips to
            // serial/MAC or observation.
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");

            if (etapas.isSerialMacObrigatorio()) {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
            } else {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
            }
        }
    }

    /**
     * Upgrade/downgrade attendances look up the client's equipment on the old contract, and all
     * others on the current contract. The SAP lookup also needs the login and client code.
     */
    private void buscarEquipamentosCliente() {
        if (atendimento.getTipoServico().equalsIgnoreCase(TipoServico.UPGRADE_DOWNGRADE.getValor())) {
            if (login.getIntegraSap()) {
                BuscaContratoHelper.buscaEquipamentosClienteSap(this, login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
            } else {
                BuscaContratoHelper.buscaEquipamentosCliente(atendimento.getCodContratoAntigo(), this);
            }
        } else {
            if (login.getIntegraSap()) {
                BuscaContratoHelper.buscaEquipamentosClienteSap(this, login, atendimento.getCodCliente(), atendimento.getCodContrato());
            } else {
                BuscaContratoHelper.buscaEquipamentosCliente(atendimento.getCodContrato(), this);
            }
        }
    }

    @OnClick(R.id.voltar_obervacao_fechamento)
    public void voltarObservacaoFechamentoEvent() {
        // Only direct-flow types go back from here. They land on the most recent enabled step:
        // client equipment, materials, equipment, or the start.
        if (FechamentoTipoChecker.possuiFluxoDireto(fechamento)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    exibirEquipamentosCliente();
                } else {
                    if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        exibirMateriais();
                    } else {
                        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                            exibirEquipamentos();
                        } else {
                            exibirInicio();
                        }
                    }
                }
            } else {
                exibirInicio();
            }
        }
    }

    @OnClick(R.id.avancar_obervacao_fechamento)
    public void avancarObservacaoFechamentoEvent() {
        //VALIDAÇÃO PARA OBSERVAÇÃO PREENCHIDA
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();

            // Functions.hasExibeCobranca decides whether the charge-service card comes before the
            // preview.
            if (Functions.hasExibeCobranca(fechamento, atendimento)) {
                //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                FechamentoCardsController.exibirCard(FechamentoCardsController.CardFechamento.ServicoCobrancaCard.getPosicao());
            } else {
                if (FechamentoTipoChecker.possuiFluxoDireto(fechamento)) {
                    atualizarPreview();
                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE);
                } else {
                    // Outside the direct flow, unsent required images come before the preview. The
                    // image card then gets its back button, and aguardandoRetorno keeps it
                    // restorable.
                    if (!etapas.isImagensEnviadas() && fechamento.getImagensConclusaoVisita()) {
                        //Alterando variavel de controle
                        aguardandoRetorno = true;
                        voltarImagem.setVisibility(View.VISIBLE);

                        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                        FechamentoCardsController.definirVisibilidade(
                                View.GONE, View.VISIBLE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    } else {
                        atualizarPreview();
                        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                        FechamentoCardsController.definirVisibilidade(
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.VISIBLE, View.GONE, View.GONE);
                    }
                }
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        //Dados de servicoSelecionados
        List<Long> servicosIds = new ArrayList<>();
        for (Servico servico : servicosSelecionados)
            servicosIds.add(servico.getIdServico());

        dadosFechamento.setServicosIds(servicosIds);

        // The next card follows the same rules as after the observation: preview in the direct
        // flow, otherwise images first when they are required and unsent.
        if (FechamentoTipoChecker.possuiFluxoDireto(fechamento)) {
            atualizarPreview();
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE, View.GONE);
        } else {
            if (!etapas.isImagensEnviadas() && fechamento.getImagensConclusaoVisita()) {
                //Alterando variavel de controle
                aguardandoRetorno = true;
                voltarImagem.setVisibility(View.VISIBLE);

                //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                FechamentoCardsController.definirVisibilidade(
                        View.GONE, View.VISIBLE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE);
            } else {
                atualizarPreview();
                //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                FechamentoCardsController.definirVisibilidade(
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.VISIBLE, View.GONE, View.GONE);
            }
        }
    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        //Retornando para a observação
        FechamentoCardsController.exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
    }

    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {
        // The selection dialog gets the closing type, the fetched and selected lists, and the
        // RecyclerView to refresh.
        SelecaoServicos.exibir(this, fechamento, servicos, servicosSelecionados, servicosLista);
    }

    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        // Going back from the preview reverses the forward path. Outside the direct flow, unsent
        // images bring back the image card whether or not the type requires images.
        if (FechamentoTipoChecker.possuiFluxoDireto(fechamento)) {
            if (etapas.isSerialMacObrigatorio()) {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
            } else {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
            }
        } else {
            if (!etapas.isImagensEnviadas()) {
                //Alterando variavel de controle
                aguardandoRetorno = true;

                voltarImagem.setVisibility(View.VISIBLE);

                //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                FechamentoCardsController.definirVisibilidade(
                        View.GONE, View.VISIBLE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE);
            } else {
                if (etapas.isSerialMacObrigatorio()) {
                    FechamentoCardsController
                            .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
                } else {
                    FechamentoCardsController
                            .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
                }
            }
        }
    }

    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        // The dialog cannot be cancelled by tapping outside, so the user must confirm or cancel
        // explicitly.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(
                        getString(R.string.confirmar),
                        this::onConfirmarFinalizacao
                )
                .setNegativeButton(
                        getString(R.string.cancelar),
                        (dialog, which) -> {
                            // Cancel only closes the dialog and keeps the preview as it is.
                            return;
                        }
                );
        builder.create().show();
    }

    /**
     * Confirm handler that starts assembling the closing.
     */
    private void onConfirmarFinalizacao(DialogInterface dialog, int which) {
        prepararFechamento();
    }

    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        // Opens the signature screen again unless it is already open.
        if(!assinaturaAtiva)
            AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
    }

    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        // The signature must exist before sending. The progress dialog is shown first, and
        // FechamentoApiHelper then uploads the file.
        if (assinado) {
            dialogAssinatura.show();
            FechamentoApiHelper.enviaAssinatura(this, login, atendimento, assinaturaArquivo);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent() {

        // A suggestion must be picked and the text must still be non-blank. Clearing the field
        // after an add forces a new pick.
        if (equipamentoSelecionado == null || equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        } else {
            //Pegando equipamento que foi clicado através do id
            Long selecionado = equipamentoSelecionado.getCodProduto();
            // The item is looked up again in local stock by technician and product code, and an
            // item not found there is ignored.
            Equipamento equipamento = EquipamentoDao.buscaEquipamento(login.getCodTecnico(), selecionado);

            if (equipamento != null) {
                /** VALIDANDO EQUIPAMENTO PARA MOVIMENTAÇÃO **/
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                // Functions.validaMovimentacaoEquipamento checks the item against those already
                // chosen, the SAP flag and whether several of one type are allowed.
                boolean permitido = Functions.validaMovimentacaoEquipamento(
                        equipamento,
                        equipamentos,
                        permiteVariasMovMesmoTipoEquip,
                        login.getIntegraSap()
                );
                if (permitido) {
                    equipamentos.add(equipamento);
                } else if (!permiteVariasMovMesmoTipoEquip) {
                    // The warning is shown only when repeating a type is not allowed.
                    Functions.DialogPers(
                            this,
                            getString(R.string.nao_permitido_mov_equipamento_tipo),
                            getString(R.string.btn_ok)
                    );
                }

                //Apenas removendo se for possível inserir na lista de movimentação
                if (permitido)
                    removerEquipamentoAutoComplete(equipamentoSelecionado);
            }

            //Notificando os adaptadores da interface que houve mudança em sua array e que deve atualizar a interface
            ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).atualizaLista(equipamentos);
            // The adapter is refreshed on every path, including rejections.
            Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Método para mostrar a activity de seleção de materiais
     */
    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent() {
        // Opens material selection for the attendance's SAP branch of the technician.
        MaterialSelecaoUtil.exibir(this, atendimento.getFilialSapTecnico());
    }

    /**
     * Método para abrir o leitor de código de barras do equipamento
     */
    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        // The flag must be set before the scanner starts: onActivityResult accepts barcode results
        // only while it is true, and atualizarEtapas shows the scanner card.
        lendoCodigoBarras = true;
        LeitorCodigoBarras.iniciar(this);
    }

    /**
     * Método para criação de dialogo para selecionar tipo de imagem desejada
     */
    private void exibirDialogoTipoImagem() {
        // Builds a full-screen dialog with one radio button per image type. Types the closing
        // requires get the " (*OBRIGATÓRIO)" suffix, and the handlers strip it again.
        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);
        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);

        //ADD BUTTONS
        List<RadioButton> radioButtons = new ArrayList<>();

        for (String tipo : tiposImagens) {
            RadioButton radioButton = new RadioButton(this);
            //Adicionando (*OBRIGATÓRIO) no radio
            if (fechamento.getImagensFechamento() != null && fechamento.getImagensFechamento().size() > 0) {
                if (fechamento.getImagensFechamento().contains(tipo)) {
                    radioButton.setText(String.format("%s (*OBRIGATÓRIO)", tipo));
                } else {
                    radioButton.setText(tipo);
                }
            } else {
                radioButton.setText(tipo);
            }

            // RadioGroup gives each added button a generated id, which the handlers compare with
            // getCheckedRadioButtonId.
            radioGroup.addView(radioButton);
            radioButtons.add(radioButton);
        }

        dialogView.findViewById(R.id.galeria).setOnClickListener(view -> {
            onGaleriaSelecionada(radioButtons, radioGroup, imageDialog, view);
        });

        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(view -> {
            onTirarFotoSelecionada(radioButtons, radioGroup, imageDialog, view);
        });

        dialogView.findViewById(R.id.cancelar).setOnClickListener(v -> {
            imageDialog.dismiss();
        });

        imageDialog.setContentView(dialogView);
        // Fails fast when the dialog has no window, because the background and size below need
        // one.
        if (imageDialog.getWindow() == null)
            throw new AssertionError();
        imageDialog.getWindow()
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        //Obtendo o tamanho da janela
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // The full display size is used for the dialog layout.
        display.getSize(size);

        //Exibindo o diálogo em tela cheia
        imageDialog.getWindow().setLayout(size.x, size.y);
        imageDialog.show();
    }

    /**
     * Needs a checked type. The required suffix is removed, and a blank type becomes "PADRAO".
     */
    private void onGaleriaSelecionada(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View v) {
        //Escolher galeria
        boolean ok = false;
        String texto = "PADRAO";
        for (RadioButton temp : ((List<RadioButton>) radioButtons)) {
            if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }

        if (ok) {
            // Stored in a field because the gallery result arrives later in onActivityResult.
            tipoImagemSelecionado = ((texto.trim().equals("")) ? "PADRAO" : texto.trim());

            /** PICK IMAGE **/
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            // The picker offers the generic content chooser, with the media-store picker as an
            // extra initial option, and the result comes back under the GALERIA code.
            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
            startActivityForResult(
                    Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)),
                    CodigoRequisicao.GALERIA.getCodigo()
            );

            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Same type check as for the gallery, then the camera is started with the chosen type.
     */
    private void onTirarFotoSelecionada(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View v) {
        //Tirar foto
        boolean ok = false;
        String texto = "PADRAO";
        for (RadioButton temp : ((List<RadioButton>) radioButtons)) {
            if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }

        if (ok) {
            //Tirando a foto e definindo o tipo como padrão caso não tenha sido especificado
            tirarFoto(((texto.trim().equals("")) ? "PADRAO" : texto.trim()));
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    @OnClick(R.id.add_image_doc)
    public void addImageDocumentoEvent(View view) {
        // The dialog opens only when PermissaoUtil reports that the needed permissions are in
        // place.
        boolean abrirDialogo = PermissaoUtil.verificaPermissoes(this, this);
        if (abrirDialogo)
            exibirDialogoTipoImagem();
    }

    @OnClick(R.id.adicionaEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {

        // Takes the spinner's current item and adds it only when no item with the same product
        // code is already in the list.
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getSelectedItem();

        if (equipamentoClienteSelecionado != null) {

            boolean add = true;
            for (Equipamento equ : equipamentosCliente) {
                if (equ.getCodProduto().longValue() == equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }
            if (add)
                equipamentosCliente.add(equipamentoClienteSelecionado);

            // The item leaves the spinner even when it was already in the list, so duplicates
            // disappear from the choices.
            removerEquipamentoClienteAdapter(equipamentoClienteSelecionado);
            equipamentoClienteSelecionado = null;

            ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizaLista(equipamentosCliente);
            Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        // Cleared so atualizarEtapas no longer restores the client-equipment list.
        movimentacaoClientePendente = false;

        // Optional client movement returns to its question, otherwise the flow steps back through
        // materials, equipment and then the start.
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE);
        } else {

            //Verificando para qual view deve retornar
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                exibirMateriais();
            } else {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    exibirEquipamentos();
                } else {
                    exibirInicio();
                }
            }
        }
    }

    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {

        // At least one client item is required unless a DocEntry exists, and then the flow goes to
        // serial/MAC or observation.
        if (this.equipamentosCliente.size() < 1 && atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            //Alterando variavel de controle
            movimentacaoClientePendente = false;

            if (etapas.isSerialMacObrigatorio()) {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
            } else {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
            }
        }
    }

    /**
     * Método para preencher imagens
     *
     * @param fotoDocumento Imagem a ser inserida
     * @param index         Posição
     */
    private void adicionarPreviewImagem(Bitmap fotoDocumento, int index) {
        //Layout para preview de bitmaps
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());

        ImageView imageView = temp.findViewById(R.id.foto);
        // The icon view is looked up by the androidx.media library's id.
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);

        TextView tipo = temp.findViewById(R.id.tipo);
        tipo.setText(imagensAnexadas.get(index).getTipo());

        if (imagensAnexadas.get(index).isEnviada())
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        else
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));

        imageView.setImageBitmap(fotoDocumento);

        // Each thumbnail opens its full preview when clicked.
        temp.setOnClickListener(this::onPreviewImagemClick);

        //Adicionando bitmap
        gridImagens.addView(temp, quantidadeImagens);
    }

    private void onPreviewImagemClick(View v) {
        //Obter posição da imagem
        int i;
        // The clicked view's index in the grid is its index in imagensAnexadas.
        for (i = 0; i < gridImagens.getChildCount(); i++) {
            if (gridImagens.getChildAt(i).equals(v))
                break;
        }

        exibirPreviewImagem(i);
    }

    /**
     * Shows one image full-screen with a delete button. The title uses a 1-based number, for
     * example "Imagem RG: 2" for index 1.
     */
    private void exibirPreviewImagem(int posicao) {
        //Obter posição da imagem
        ImagemFechamento fotoFechamentoTemp = imagensAnexadas.get(posicao);

        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), (posicao + 1)));
        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(v -> {
            imageDialog.dismiss();
        });

        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(
                view -> excluirImagem(posicao, imageDialog, view)
        );

        ImageView image = dialogView.findViewById(R.id.imagem);

        // The file is decoded at a quarter of its size and then scaled to 380x350 for display.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options);

        compress = Bitmap.createScaledBitmap(compress, 380, 350, true);

        image.setImageBitmap(compress);

        imageDialog.setContentView(dialogView);
        if (imageDialog.getWindow() == null)
            throw new AssertionError();
        imageDialog.getWindow()
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        //Obtendo o tamanho da janela
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        //Exibindo o diálogo em tela cheia
        imageDialog.getWindow().setLayout(size.x, size.y);
        imageDialog.show();
    }

    private void excluirImagem (int posicao, Dialog imageDialog, View v12) {
        //EXLUIR A IMAGEM
        if (imagensAnexadas.size() > 0) {
            String imagemExcluir;
            String tipo;
            boolean exclui;

            //Excluir do salvamento
            int index = 0;
            exclui = false;
            imagemExcluir = imagensAnexadas.get(posicao).getArquivo().getAbsolutePath();
            // The saved entry whose path equals the file's absolute path is removed.
            for (ImagemSalva temp : imagensSalvas.getImagens()) {
                if (temp.getCaminho().equals(imagemExcluir)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if (exclui)
                imagensSalvas.getImagens().remove(index);

            //Excluir das imagens
            index = 0;
            exclui = false;
            tipo = imagensAnexadas.get(posicao).getTipo();
            // The first entry equal to the type is removed, not the one at the same position.
            // Example: types [RG, RG, CPF] and deleting the second RG leaves [RG, CPF], which is
            // the same count per type.
            for (String temp : tiposImagensAnexadas) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if(exclui)
                tiposImagensAnexadas.remove(index);

            salvarImagens();

            //Removendo a view da imagem
            gridImagens.removeViewAt(posicao);

            imagensAnexadas.remove(posicao);
            quantidadeImagens--;
            //Alterando a visibilidade do botão de adicionar
            addImageDocumento.setVisibility(View.VISIBLE);
        }
        //Fechar dialogo
        imageDialog.dismiss();
    }

    private void prepararFechamento() {
        // Shows the progress dialog and posts the assembly to the main looper, so the dialog is
        // displayed before the work runs.
        dialogPreviewFechamento.show();

        new Handler().post(this::montarDadosFechamento);
    }

    /**
     * Fills the payload from the attendance, login, chosen closing and collected lists, saves it,
     * marks the closing mounted, and then either asks for a signature or sends.
     */
    private void montarDadosFechamento() {
        if (dadosFechamento == null)
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());

        // Copies the SAP branch, cost center, formatted start time, technician and closing code.
        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());

        dadosFechamento.setInicioAtividade(DataUtil.formataParaEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(fechamento.getCodFechamento());

        //Definindo se o fechamento gera cobrança
        if (fechamento != null && fechamento.getGeraCobrancaVisita()) {
            //Gera cobrança para visita improdutiva ou quando há serviços selecionados
            if(!fechamento.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva())
                dadosFechamento.setGeraCobranca("S");
            else
                dadosFechamento.setGeraCobranca((dadosFechamento.getServicosIds() != null && dadosFechamento.getServicosIds().size() > 0) ? "S" : "N");
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        // The interface id is taken from the attendance only when the payload has none.
        if(dadosFechamento.getIdInterface() == null && atendimento.getIdInterface() != null)
            dadosFechamento.setIdInterface(atendimento.getIdInterface());

        //Obtendo equipamentos e materiais e realizando a movimentação
        if (dadosFechamento.isMovimentaMaterial() && !materiais.isEmpty()) {
            // With SAP the full objects are stored. Without SAP, code-and-quantity items are
            // built.
            if (login.getIntegraSap()) {
                dadosFechamento.setMateriais(materiais);
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                for (Material mat : materiais)
                    ((List) movimentacaoMaterials).add(new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial()));

                dadosFechamento.setMovimentacaoMateriais((List) movimentacaoMaterials);
            }

            dadosFechamento.setMovimentaMaterial(true);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }

        if (dadosFechamento.isMovimentaEquipamentoCliente() && !equipamentosCliente.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosCliente(equipamentosCliente);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();
                for (Equipamento equi : equipamentosCliente) {
                    // Client items with both catalog and product ids carry MAC, cost and both ids.
                    // The others carry only the product code.
                    if (equi.getIdItemCatalogo() != null && equi.getIdProduto() != null) {
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(
                                        equi.getMac(),
                                        equi.getValorCusto(),
                                        equi.getIdProduto(),
                                        equi.getIdItemCatalogo()
                                )
                        );
                    } else {
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                    }
                }

                dadosFechamento.setMovimentacaoEquipamentosCliente((List) movimentacaoEquipamentosCliente);
            }

            dadosFechamento.setMovimentaEquipamentoCliente(true);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
        }

        if (dadosFechamento.isMovimentaEquipamento() && !equipamentos.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentos(equipamentos);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                // Without SAP, equipment movement keeps only product codes.
                for (Equipamento equi : equipamentos) {
                    ((List) movimentacaoEquipamentos).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }

                dadosFechamento.setMovimentacaoEquipamentos((List) movimentacaoEquipamentos);
            }

            dadosFechamento.setMovimentaEquipamento(true);
        } else {
            dadosFechamento.setMovimentaEquipamento(false);
        }

        //Adicionando motivo de reagendamento se for o caso
        if (FechamentoTipoChecker.isReagendamento(fechamento)) {
            String justificativa = ((atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals(""))
                    ? atendimento.getJustificativaReagendamento() : "");

            //Justificativa de reagendamento e fechamento
            justificativa = String.format(
                    ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(),
                    justificativa,
                    fechamento.getDescricaoFechamento()
            );

            dadosFechamento.setJustificativa(justificativa);

            //Observação da OS combinada com a descrição do fechamento
            String observacao = atendimento.getObservacao() == null ? "" : atendimento.getObservacao();
            observacao = String.format(
                    ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(),
                    observacao,
                    fechamento.getDescricaoFechamento()
            );

            dadosFechamento.setJustificativa(justificativa);

            dadosFechamento.setJustificativa(justificativa);

            dadosFechamento.setObservacao(observacao);
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else if (FechamentoTipoChecker.isRealizadoPorTecnico(fechamento)) {
            // Done by the technician: the TECNICO_REALIZOU_ATENDIMENTO template is filled with the
            // existing justification and the technician's name, and the observation comes from the
            // field.
            String justificativa = ((atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals(""))
                    ? atendimento.getJustificativaReagendamento() : "");

            justificativa = String.format(
                    ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(),
                    justificativa,
                    login.getNomeTecnico()
            );

            dadosFechamento.setJustificativa(justificativa);

            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else {
            // Any other type sends an empty justification and the field's observation.
            dadosFechamento.setJustificativa("");

            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());

            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        }
        // The closing observation and the serial/MAC always take the current field text, after the
        // branch-specific values.
        dadosFechamento.setObservacaoFechamento(obsFechamentoInsCon.getText().toString());
        dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        // The payload is saved before the mounted flag, and both are persisted before anything is
        // sent.
        salvarDadosFechamento();

        etapas.setFechamentoMontado(true);

        // Locking both spinners keeps the mounted type and charge from being changed afterward.
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        salvarEtapas();

        dialogPreviewFechamento.dismiss();

        // A required signature opens the signature screen after a 10 ms post, unless it is already
        // open or signed, and shows the eleventh slot.
        if (fechamento.getAssinaturaDigitalObrigatoria()) {

            if(!assinaturaAtiva && !assinado)
                new Handler().postDelayed(() -> abrirAssinaturaAtendimento(), 10);

            //Adicionando tela para digitar assinatura do atendimento
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.VISIBLE, View.GONE);
        } else if (!FechamentoTipoChecker.possuiFluxoDireto(fechamento)) {

            if (fechamento.getAssinaturaDigitalObrigatoria()) {

                if(!assinaturaAtiva && !assinado)
                    new Handler().postDelayed(() -> abrirAssinaturaAtendimentoObrigatoria(), 10);

                //Adicionando tela para digitar assinatura do atendimento
                FechamentoCardsController.definirVisibilidade(
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.VISIBLE, View.GONE);

            } else {
                //FECHANDO ATENDIMENTO
                enviarFechamento();
            }

        } else {

            //FECHANDO ATENDIMENTO
            enviarFechamento();
        }
    }

    /**
     * Opens the signature screen after assembly.
     */
    private void abrirAssinaturaAtendimento() {
        AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
    }

    private void abrirAssinaturaAtendimentoObrigatoria() {
        AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
    }

    private void enviarFechamento() {
        // Shows the sending dialog and hands the payload to FechamentoApiHelper, which performs
        // the request.
        dialogEnviandoFechamento.show();

        FechamentoApiHelper.enviaFechamento(this, login, dadosFechamento);
    }

    /**
     * Callback from the client-equipment lookup. It installs the selection listener and an adapter
     * over the given list, and closes the loading dialog.
     */
    public void carregarEquipamentosCliente(List<Equipamento> equipamentosLista) {
        //Preparando campo de equipamentoCliente para receber dados
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));

        equipamentoClienteAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                equipamentosLista
        );

        equipamentoCliente.setAdapter(equipamentoClienteAdapter);
        dialogEquipamentosCliente.dismiss();
    }

    /**
     * @param posicao posição do equipamentoCliente selecionado
     */
    public void selecionaEquipamentoCliente(Integer posicao) {
        // Stores the item at the selected position for adicionaEquipamentoClienteEvent.
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getItemAtPosition(posicao);
    }

    /**
     * Método para atualizar os atendimentos no offline
     */
    public void salvarAtendimento() {
        // Writes the attendance back to local storage.
        AtendimentoDao.atualiza(atendimento);
    }

    /**
     * Método para adicionar equipamento na lista de equipamentos autoCompleteAdapter
     *
     * @param equipamento Equipamento para ser inserido
     */
    private void devolverEquipamentoAutoComplete(Equipamento equipamento) {
        // Puts the item back in the suggestions so it can be chosen again.
        equipamentoAutoCompleteAdapter.add(equipamento);
    }

    /**
     * Called from the equipment list. It removes the entry with the same product code, gives the
     * item back to the suggestions and refreshes the list.
     */
    public void removerEquipamento(Equipamento equipamento) {
        if (equipamento != null) {
            //Removendo equipamento da lista de equipamentos
            int i;
            for (i = 0; i < equipamentos.size(); i++)
                if (equipamentos.get(i).getCodProduto().longValue() == equipamento.getCodProduto().longValue())
                    break;

            //Removendo equipamento
            equipamentos.remove(i);

            //Adicionando equipamento novamente no equipamentoAutoCompleteAdapter
            devolverEquipamentoAutoComplete(equipamento);
        }

        ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).atualizaLista(equipamentos);
        Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Método para remover do autoComplete o equipamento
     *
     * @param equipamento Equipamento para ser removido
     */
    private void removerEquipamentoAutoComplete(Equipamento equipamento) {
        // Clearing the text makes adicionaEquipamentoEvent's non-blank check require a new pick.
        equipamentoAutoCompleteAdapter.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    /**
     * Removes the material with the same code and refreshes the list. A null argument only
     * refreshes.
     */
    public void removerMaterial(Material material) {
        if (material != null) {
            //Removendo material da lista de materiais
            int i;
            for (i = 0; i < materiais.size(); i++)
                if (materiais.get(i).getCodMaterial().longValue() == material.getCodMaterial().longValue())
                    break;

            //Removendo material
            materiais.remove(i);
        }

        ((MaterialAdapter) Objects.requireNonNull(materiaisLista.getAdapter())).atualizaLista(materiais);
        Objects.requireNonNull(materiaisLista.getAdapter()).notifyDataSetChanged();
    }

    private void removerEquipamentoClienteAdapter(Equipamento equipamento) {
        // Removes the spinner item with the same product code. It does nothing when none matches.
        boolean ok = false;
        int i;
        for (i = 0; i < equipamentoClienteAdapter.getCount(); i++) {
            if (equipamento.getCodProduto().longValue() == equipamentoClienteAdapter.getItem(i).getCodProduto().longValue()) {
                ok = true;
                break;
            }
        }
        if (ok) {
            Equipamento equiRemove = equipamentoClienteAdapter.getItem(i);
            equipamentoClienteAdapter.remove(equiRemove);
        }
    }
    /**
     * Removes the client item with the same product code, returns it to the spinner and refreshes
     * the list.
     */
    public void removerEquipamentoCliente(Equipamento equipamento) {
        if (equipamento != null) {
            //Removendo equipamento da lista de equipamentos do cliente
            int i;
            for (i = 0; i < equipamentosCliente.size(); i++)
                if (equipamentosCliente.get(i).getCodProduto().longValue() == equipamento.getCodProduto().longValue())
                    break;

            //Removendo equipamento
            equipamentosCliente.remove(i);

            //Adicionando equipamento novamente no equipamentoClienteAdapter
            devolverEquipamentoCliente(equipamento);
        }

        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizaLista(equipamentosCliente);
        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Método para adicionar equipamento na lista do equipamentoClienteAdapter
     *
     * @param equipamento Equipamento para ser inserido
     */
    private void devolverEquipamentoCliente(Equipamento equipamento) {
        // Puts the item back into the spinner choices.
        equipamentoClienteAdapter.add(equipamento);
    }

    /**
     * Método para tirar a foto do documento que ira dar entrada no contrato
     *
     * @param tipo Tipo de imagem
     */
    private void tirarFoto(String tipo) {
        // Marks that the image card should be restored when the camera returns.
        aguardandoRetorno = true;

        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Runs only when some app can handle image capture, otherwise nothing is added.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;

            try {
                // The file is named from the type and contract code. An IOException leaves it null
                // and nothing is added.
                photoFile = ArquivoUtil.criarArquivoImagem(this, tipo, atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The FileProvider authority is the PROVIDER template filled with the package
                // name, and the camera writes to this content URI.
                Uri photoURI =
                        FileProvider
                                .getUriForFile(
                                        getApplicationContext(),
                                        String.format(
                                                ConstantesFechamento.PROVIDER.getValor(),
                                                getApplicationContext().getPackageName()
                                        ),
                                        photoFile
                                );

                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The entry is appended before the camera starts, at index quantidadeImagens.
                // onActivityResult later shows it or removes it.
                imagensAnexadas.add(new ImagemFechamento(photoFile, tipo));
                tiposImagensAnexadas.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Método sobrecarregado para receber informações após ir para outra atividade (Camera, Galeria, Leitor)
     *
     * @param requestCode código da requisição
     * @param resultCode  resultado da activity
     * @param resultData  dados retornados pela activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Handles scanner, camera and gallery results, then always shows the image card.
        super.onActivityResult(requestCode, resultCode, resultData);

        Bitmap fotoTemp;

        try {
            // Barcode results are handled only while the scanner flag is set. Colons are stripped
            // and exactly 12 characters are required. Example: "AA:BB:CC:DD:EE:FF" becomes 12
            // characters and is looked up.
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && lendoCodigoBarras) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);

                if (result != null && result.getContents() != null) {
                    String macAddress = result.getContents();

                    macAddress = macAddress.replace(":", "");

                    if (macAddress.length() == 12) {
                        EquipamentoMacUtil.buscaPorMac(this, macAddress);
                    } else {
                        Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // For other results, aguardandoRetorno is set unless a client movement or the
                // scanner is active.
                if (!movimentacaoClientePendente && !lendoCodigoBarras)
                    aguardandoRetorno = true;
            }

            //Processa a resposta vinda da atividade apenas se for OK
            if (resultCode == RESULT_OK) {
                //CAMERA
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    //Obter último item adicionando para mostrar sua imagem tirada na interface do usuário
                    File foto = imagensAnexadas.get(quantidadeImagens).getArquivo();
                    String caminho = foto.getAbsolutePath();

                    //Criando bitmaps comprimidos para previews
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    //criando um bitmap temporário com imagem e criando um bitmap comprimido para ser mostrado na interface
                    fotoTemp = BitmapFactory.decodeFile(caminho, options);
                    fotoTemp = Bitmap.createScaledBitmap(fotoTemp, 80, 80, true);

                    adicionarPreviewImagem(fotoTemp, quantidadeImagens);

                    // The count rises only after the preview is added, which keeps the index rule
                    // for the next photo.
                    quantidadeImagens++;
                    //Atingido o limite de imagens, a opção de adicionar sai da view
                    if (quantidadeImagens >= maxImagens)
                        addImageDocumento.setVisibility(View.GONE);

                    //Salvando strings de imagem em salvamento local
                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagens();
                }

                //GALERIA
                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    //Obtendo imagem selecionada
                    File imagemTemp = ArquivoUtil.copiarDaUri(this, resultData.getData(), tipoImagemSelecionado, atendimento.getCodContrato());

                    if (imagemTemp != null) {
                        // A blank or null type falls back to "PADRAO".
                        tipoImagemSelecionado = ((tipoImagemSelecionado != null && !tipoImagemSelecionado.trim().equals("")) ? tipoImagemSelecionado : "PADRAO");

                        //Copiando a imagem para dentro da pasta
                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoImagemSelecionado, atendimento.getCodContrato());
                        ArquivoUtil.copiar(imagemTemp, imagemDst);

                        imagensAnexadas.add(new ImagemFechamento(imagemDst, tipoImagemSelecionado));
                        tiposImagensAnexadas.add(tipoImagemSelecionado);

                        //Obter último item adicionando para mostrar sua imagem na interface do usuário
                        String caminho = imagemDst.getAbsolutePath();

                        //Criando bitmaps comprimidos para previews
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;

                        //criando um bitmap temporário com imagem e criando um bitmap comprimido para ser mostrado na interface
                        fotoTemp = BitmapFactory.decodeFile(caminho, options);
                        fotoTemp = Bitmap.createScaledBitmap(fotoTemp, 80, 80, true);

                        adicionarPreviewImagem(fotoTemp, quantidadeImagens);

                        quantidadeImagens++;

                        //Atingido o limite de imagens, a opção de adicionar sai da view
                        if (quantidadeImagens >= maxImagens)
                            addImageDocumento.setVisibility(View.GONE);

                        //Salvando strings de imagem em salvamento local
                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagens();
                    }
                }
            }else {
                //Caso seja camera e tenha cancelado
                if(requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // A cancelled photo drops the entry tirarFoto added, at index
                    // quantidadeImagens in both lists. Example: with 2 previews, entry 2 is
                    // removed.
                    imagensAnexadas.remove(quantidadeImagens);
                    tiposImagensAnexadas.remove(quantidadeImagens);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // On an error during a camera result, the pending entry is removed the same way when
            // it is there.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo() && imagensAnexadas.size() > quantidadeImagens){
                imagensAnexadas.remove(quantidadeImagens);
                tiposImagensAnexadas.remove(quantidadeImagens);
            }
        }

        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) FechamentoCardsController.definirVisibilidade(
                View.GONE, View.VISIBLE, View.GONE, View.GONE,
                View.GONE, View.GONE, View.GONE, View.GONE,
                View.GONE, View.GONE, View.GONE, View.GONE);
    }


    /**
     * Writes the progress flags through EtapasDao.
     */
    public void salvarEtapas() {
        EtapasDao.salva(etapas);
    }

    /**
     * Método para atualizar os dadosFechamento no banco local
     */
    public void salvarDadosFechamento() {
        // Writes the payload through DadosFechamentoDao.
        DadosFechamentoDao.salva(dadosFechamento);
    }

    @OnClick(R.id.visualizarOSEvent)
    public void visualizarOSEvent() {
        // Opens the service order view for this attendance.
        OrdemServicoViewer.visualizar(this, login, atendimento);
    }

    @OnClick(R.id.fecharEvent)
    public void fecharEvent() {
        // Hands the attendance refresh to Functions.atualizaAtendimentos.
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        // Opens the SAP equipment check for this client, with the SAP flag, under tag "VESAP".
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada =
                VerificaEquipamentoSapFragment.newInstance(
                        "Verificar Equipamento SAP",
                        atendimento.getCodCliente(),
                        login.getIntegraSap()
                );

        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        // Opens the equipment registration dialog with this activity and the SAP flag, under tag
        // "CASAP".
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada =
                CadastraEquipamentoRetirada.newInstance(
                        "Cadastra Equipamento",
                        FechSupOutrosActivity.this,
                        login.getIntegraSap()
                );

        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Appends the given item and refreshes the list. Unlike adicionaEquipamentoClienteEvent, there
     * is no product-code check.
     */
    public void adicionarEquipamentoCliente(Equipamento equipamentos) {
        equipamentosCliente.add(equipamentos);
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizaLista(equipamentosCliente);
        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
    }

    @OnClick(R.id.voltar_tem_movimentacao)
    public void voltarTemMovimentacaoEvent() {
        // Going back from the equipment question returns to the starting card.
        exibirInicio();
    }

    @OnClick(R.id.voltar_tem_movimentacao_material)
    public void voltarTemMovimentacaoMaterialEvent() {
        // Goes back to the equipment step when equipment movement is allowed, otherwise to the
        // start.
        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            exibirEquipamentos();
        } else {
            exibirInicio();
        }
    }

    @OnClick(R.id.voltar_tem_movimentacao_equi_cliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        // Goes back to materials when allowed, then equipment, then the start.
        if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            exibirMateriais();
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                exibirEquipamentos();
            } else {
                exibirInicio();
            }
        }
    }

    @OnClick(R.id.avancar_tem_movimentacao)
    public void avancarTemMovimentacaoEvent() {
        // "Yes" opens the equipment list. "No" clears the flag and moves to the next enabled step.
        // With nothing checked, no card changes.
        if (groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(true);

            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else if (groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(false);

            // Material rule SIM goes straight to the list and starts the fetch. Any value other
            // than NAO shows the material question.
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {

                    dadosFechamento.setMovimentaMaterial(true);
                    abrirMovimentacaoSap();
                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            } else {
                // Material is off, so the client-equipment rule decides the next card.
                dadosFechamento.setMovimentaMaterial(false);
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        abrirMovimentacaoEquipamentoCliente();
                        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                        FechamentoCardsController.definirVisibilidade(
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.VISIBLE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    } else {
                        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                        FechamentoCardsController.definirVisibilidade(
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.VISIBLE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    }
                } else {
                    // No movement at all, so the flow goes to serial/MAC or observation.
                    dadosFechamento.setMovimentaEquipamentoCliente(false);
                    if (etapas.isSerialMacObrigatorio()) {
                        FechamentoCardsController
                                .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
                    } else {
                        FechamentoCardsController
                                .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
                    }
                }
            }
        }

        // Whatever flags were set are saved, even when no option was checked.
        salvarDadosFechamento();
    }

    @OnClick(R.id.avancar_tem_movimentacao_material)
    public void avancarTemMovimentacaoMaterialEvent() {
        // Any state other than "yes", including nothing checked, counts as "no" here.
        if (groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            dadosFechamento.setMovimentaMaterial(true);
            abrirMovimentacaoSap();
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            dadosFechamento.setMovimentaMaterial(false);

            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    abrirMovimentacaoEquipamentoCliente();
                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            } else {
                dadosFechamento.setMovimentaEquipamentoCliente(false);
                if (etapas.isSerialMacObrigatorio()) {
                    FechamentoCardsController
                            .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
                } else {
                    FechamentoCardsController
                            .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
                }
            }
        }

        salvarDadosFechamento();
    }

    @OnClick(R.id.avancar_tem_movimentacao_equi_cliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        // "Yes" marks client movement and starts fetching client equipment. Anything else goes to
        // serial/MAC or observation.
        if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()) {
            dadosFechamento.setMovimentaEquipamentoCliente(true);
            abrirMovimentacaoEquipamentoCliente();
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);

            if (etapas.isSerialMacObrigatorio()) {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
            } else {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
            }
        }

        salvarDadosFechamento();
    }

    @OnClick(R.id.avancarSerialMacFechamento)
    public void avancarSerialMacEvent() {
        //VALIDAÇÃO PARA SERIAL/MAC PREENCHIDO
        if (!serialMacFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
            salvarDadosFechamento();

            // Unsent required images come next. Otherwise the preview text is refreshed and the
            // observation card is shown.
            if (!etapas.isImagensEnviadas() && fechamento.getImagensConclusaoVisita()) {
                //Alterando variavel de controle
                aguardandoRetorno = true;

                //Exibindo a tela de anexo de imagens
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.ImagensFechamento.getPosicao());
            } else {
                atualizarPreview();
                //Exibindo a tela de observação
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_serial_ou_mac));
        }
    }

    @OnClick(R.id.voltarSerialMacFechamento)
    public void voltarSerialMacEvent() {
        // Optional equipment movement returns to the image card, and any other rule returns to the
        // start.
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechamentoCardsController
                    .exibirCard(FechamentoCardsController.CardFechamento.ImagensFechamento.getPosicao());
        } else {
            exibirInicio();
        }
    }

    private void exibirEquipamentos() {
        // Shows the equipment list when equipment movement was chosen, otherwise its yes/no
        // question.
        if (dadosFechamento.isMovimentaEquipamento()) {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        }
    }

    private void exibirMateriais() {
        // Shows the material list when material movement was chosen, otherwise its question.
        if (dadosFechamento.isMovimentaMaterial()) {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        }
    }

    private void exibirEquipamentosCliente() {
        // Shows the client list when client movement was chosen and marks it pending, otherwise
        // its question.
        if (dadosFechamento.isMovimentaEquipamentoCliente()) {
            //Alterando variavel de controle
            movimentacaoClientePendente = true;

            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        }
    }

    private void exibirInicio() {
        // The start is the image card while required images are unsent, with aguardandoRetorno
        // set, otherwise the first card.
        if (fechamento.getImagensConclusaoVisita() && !etapas.isImagensEnviadas()) {
            //Alterando variavel de controle
            aguardandoRetorno = true;

            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
            FechamentoCardsController.definirVisibilidade(
                    View.VISIBLE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Método que ira abrir a tela de movimentação de estoque do contrato
     */
    public void abrirMovimentacaoEstoque() {
        // Opens the first enabled movement step in the order equipment, material, client
        // equipment. SIM opens the list and any other value than NAO opens the question. When
        // every rule is NAO, the flow goes to serial/MAC or observation.
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamento(true);
                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                    FechamentoCardsController.definirVisibilidade(
                            View.GONE, View.GONE, View.VISIBLE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            } else {
                if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaMaterial(true);
                        abrirMovimentacaoSap();
                        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                        FechamentoCardsController.definirVisibilidade(
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.VISIBLE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    } else {
                        //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                        FechamentoCardsController.definirVisibilidade(
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.VISIBLE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    }
                } else {
                    if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                            dadosFechamento.setMovimentaEquipamentoCliente(true);
                            abrirMovimentacaoEquipamentoCliente();

                            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                            FechamentoCardsController.definirVisibilidade(
                                    View.GONE, View.GONE, View.GONE,
                                    View.GONE, View.GONE, View.GONE,
                                    View.GONE, View.VISIBLE, View.GONE,
                                    View.GONE, View.GONE, View.GONE);
                        } else {
                            //Esconder todos os layouts, deixando apenas o layout do fechamento desejado
                            FechamentoCardsController.definirVisibilidade(
                                    View.GONE, View.GONE, View.GONE,
                                    View.GONE, View.GONE, View.GONE,
                                    View.VISIBLE, View.GONE, View.GONE,
                                    View.GONE, View.GONE, View.GONE);
                        }
                    } else {
                        if (etapas.isSerialMacObrigatorio()) {
                            FechamentoCardsController
                                    .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
                        } else {
                            FechamentoCardsController
                                    .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
                        }
                    }
                }
            }
        } else {
            // An attendance that does not move stock shows a notice and skips all movement steps.
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");

            if (etapas.isSerialMacObrigatorio()) {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.SerialMacFechamentoCard.getPosicao());
            } else {
                FechamentoCardsController
                        .exibirCard(FechamentoCardsController.CardFechamento.ObservacaoFechamento.getPosicao());
            }
        }
    }

    /**
     * Método para buscar os materiais quando o técnico não integra com o SAP
     */
    public void abrirMovimentacaoSap() {
        // Fetches materials only for technicians without SAP, with the loading dialog shown while
        // FechamentoApiHelper works.
        if (!login.getIntegraSap()) {
            dialogObtendoMaterial.show();
            FechamentoApiHelper.buscaMateriais(this, login);
        }
    }

    /**
     * Método para abrir atividade de movimentação do equipamento cliente
     */
    public void abrirMovimentacaoEquipamentoCliente() {
        // Fetches client equipment only when both the spinner adapter and the chosen list are
        // empty, so returning to this step does not fetch again.
        if ((equipamentoClienteAdapter == null || equipamentoClienteAdapter.isEmpty()) &&
                (equipamentosCliente == null || equipamentosCliente.isEmpty())) {
            dialogEquipamentosCliente.show();
            buscarEquipamentosCliente();
            movimentacaoClientePendente = true;
        }
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Fechamento getFechamento() {
        return fechamento;
    }

    public void setEquipamentoSelecionado(Equipamento equipamentoSelecionado) {
        this.equipamentoSelecionado = equipamentoSelecionado;
    }

    public Dialog getAlertaAnexarAssinatura() {
        return dialogAssinatura;
    }

    public void setAlertaAnexarAssinatura(Dialog alertaAnexarAssinatura) {
        dialogAssinatura = alertaAnexarAssinatura;
    }

    public Dialog getAlertaAnexarImagens() {
        return dialogAnexarImagens;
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
        return dialogEnviandoFechamento;
    }

    public void setAlertaFechamento(Dialog alertaFechamento) {
        dialogEnviandoFechamento = alertaFechamento;
    }

    public StatusTecnicoAtendimento getStatusTecnicoAtendimento() {
        return statusTecnico;
    }

    public void setTiposImagens(List<String> tiposImagensNovos) {
        tiposImagens = tiposImagensNovos;
    }

    public void setAlertaPreviewFechamento(Dialog alertaPreviewFechamento) {
        dialogPreviewFechamento = alertaPreviewFechamento;
    }

    public void setAtualizandoAtendimento(Dialog atualizandoAtendimento) {
        dialogAtualizando = atualizandoAtendimento;
    }

    public Dialog getAlertaImagens() {
        return dialogAnexarImagens;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        dialogAnexarImagens = alertaAnexarImagens;
    }

    /**
     * Returns 0 while no charge position has been recorded.
     */
    public Integer getCobrancaAnterior() {
        return (cobrancaAnterior != null) ? cobrancaAnterior : 0;
    }

    /**
     * Records the new charge position and clears the charge service when the payload's charge flag
     * is "N".
     */
    public void setCobrancaAnterior(Integer cobrancaAnteriorNova) {
        cobrancaAnterior = cobrancaAnteriorNova;

        if ("N".equals(dadosFechamento.getGeraCobranca())) {
            dadosFechamento.setIdServicoCobranca(null);
            Log.e("setCobrancaAnterior", ""+dadosFechamento.getIdServicoCobranca());
        }
    }

    public void setAlertaEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        dialogEquipamentosCliente = alertaEquipamentosCliente;
    }

    public Button getVoltarImagem() {
        return voltarImagem;
    }

    public Button getFinalizarAtendimento() {
        return finalizarAtendimento;
    }

    public ImageView getPreviewAssinatura() {
        return previewAssinatura;
    }

    public File getAssinaturaImagem() {
        return assinaturaArquivo;
    }

    public void setAssinaturaImagem(File assinaturaImagem) {
        assinaturaArquivo = assinaturaImagem;
    }

    public void setAssinado(Boolean assinadoNovo) {
        assinado = assinadoNovo;
    }

    public void setAssinaturaAtiva(boolean assinaturaAtivaNova) {
        assinaturaAtiva = assinaturaAtivaNova;
    }

    /**
     * Sets aguardandoRetorno, the flag that brings back the image card.
     */
    public void setTirandoFoto(Boolean tirandoFotoNova) {
        aguardandoRetorno = tirandoFotoNova;
    }

    public Dialog getAlertaObtendoAssinatura() {
        return dialogObtendoAssinatura;
    }

    public void setAlertaObtendoAssinatura(Dialog alertaObtendoAssinatura) {
        dialogObtendoAssinatura = alertaObtendoAssinatura;
    }

    public void setAlertaMovimentacaoSAP(Dialog alertaMovimentacaoSAP) {
        dialogMovimentacaoSap = alertaMovimentacaoSAP;
    }

    public Login getLogin() {
        return login;
    }

    public void setAlertaObtendoEquipamento(Dialog alertaObtendoEquipamento) {
        dialogObtendoEquipamento = alertaObtendoEquipamento;
    }

    public void setAlertaObtendoMaterial(Dialog alertaObtendoMaterial) {
        dialogObtendoMaterial = alertaObtendoMaterial;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public Dialog getAlertaObtendoMaterial() {
        return dialogObtendoMaterial;
    }

    public List<Material> getMateriais() {
        return materiais;
    }

    /**
     * Método sobrecarregado para invocar um evento de destruição da activity
     */
    @Override
    protected void onDestroy() {
        // Releases the card controller before unbinding, and the bound views must not be used
        // afterward.
        super.onDestroy();

        FechamentoCardsController.liberar();

        unbinder.unbind();
    }

}
