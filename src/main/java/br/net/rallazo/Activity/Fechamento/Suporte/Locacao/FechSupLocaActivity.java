/*
 * Walks a technician through closing a service call on one screen, one card at a time: pick a
 * closing type, declare movements of equipment, material and customer equipment, enter serial/MAC
 * and an observation, attach photos, confirm a preview, sign and send. Progress lives in three
 * persisted objects: Etapas holds the step flags, DadosFechamento the payload and ImagensSalvas
 * the photo and signature paths. They are reloaded in onStart and written on pause, on back and
 * after most steps, so a reopened screen resumes where it stopped. Card switching goes through
 * FechSupLocaNavegacao, and helper classes do the network work and call back into the public
 * methods here.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.Locacao;

import android.app.Activity;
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
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener2;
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
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoEquipamentoItem;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoMaterialItem;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemSalva;
import br.net.rallazo.Class.Fechamento.Imagem.ImagensSalvas;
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
import br.net.rallazo.requisicao.BuscaContratoHelper;
import br.net.rallazo.requisicao.fechamento.imagem.FechamentoServico;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoApiHelper;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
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

/**
 * View fields are bound by ButterKnife in onCreate and stay usable until unbinder.unbind() in
 * onDestroy. Card visibility is set by twelve positional arguments to
 * FechSupLocaNavegacao.setVisibilidadeCards. Judging by the handlers that use them, the third and
 * fourth slots are the equipment yes/no and list cards, the fifth and sixth are the material pair,
 * the seventh and eighth the customer-equipment pair, the tenth the preview, the eleventh the
 * signature and the twelfth the finished state.
 */
public class FechSupLocaActivity extends AppCompatActivity {
    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;
    @BindView(R.id.criarEquipamento)
    Button criarEquipamento;
    @BindView(R.id.verificarEquipamento)
    Button verificarEquipamento;
    @BindView(R.id.equipamentoCliente)
    Spinner equipamentoCliente;
    @BindView(R.id.equipamentosClienteLista)
    RecyclerView equipamentosClienteLista;
    @BindView(R.id.equipamentosClientePreview)
    TextView equipamentosClientePreview;
    @BindView(R.id.voltarEquipamentoCliente)
    Button voltarEquipamentoCliente;
    @BindView(R.id.avancarEquipamentoCliente)
    Button avancarEquipamentoCliente;
    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;
    @BindView(R.id.avancarSerialMacFechamento)
    Button avancarSerialMacFechamento;
    @BindView(R.id.serialMacFechamentoInsCon)
    EditText serialMacFechamentoInsCon;
    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;
    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;
    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;
    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;
    @BindView(R.id.serialMacFechamentoCard)
    CardView serialMacFechamentoCard;
    @BindView(R.id.observacaoFechamentoCard)
    CardView observacaoFechamentoCard;
    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;
    @BindView(R.id.previewFechamentoCard)
    CardView previewFechamentoCard;
    @BindView(R.id.temMovimentacaoEquipamentoCard)
    CardView temMovimentacaoEquipamentoCard;
    @BindView(R.id.temMovimentacaoMaterialCard)
    CardView temMovimentacaoMaterialCard;
    @BindView(R.id.voltarSerialMacFechamento)
    Button voltarSerialMacFechamento;
    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;
    @BindView(R.id.movimentaMateriaisCard)
    CardView movimentaMateriaisCard;
    @BindView(R.id.dadosMapeamentoCard)
    CardView dadosMapeamentoCard;
    @BindView(R.id.imagensFechamentoCard)
    CardView imagensFechamentoCard;
    @BindView(R.id.voltarImagem)
    Button voltarImagem;
    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;
    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;
    @BindView(R.id.previewAssinatura)
    ImageView previewAssinatura;
    @BindView(R.id.assinaturaFechamentoCard)
    CardView assinaturaFechamentoCard;
    @BindView(R.id.movimentaEquipamentosCard)
    CardView movimentaEquipamentosCard;
    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;
    @BindView(R.id.temMovimentacaoEquipamentoClienteCard)
    CardView temMovimentacaoEquipamentoClienteCard;
    @BindView(R.id.movimentaEquipamentosClienteCard)
    CardView movimentaEquipamentosClienteCard;
    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;
    @BindView(R.id.avancarTemMovimentacaoEquiCliente)
    Button avancarTemMovimentacaoEquiCliente;
    @BindView(R.id.voltarTemMovimentacaoEquiCliente)
    Button voltarTemMovimentacaoEquiCliente;
    @BindView(R.id.avancarDadosMapeamento)
    Button avancarDadosMapeamento;
    @BindView(R.id.grid_imagens)
    GridLayout gridImagens;
    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;
    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;
    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;
    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;
    @BindView(R.id.drawer)
    DrawerLayout drawer;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;
    @BindView(R.id.groupSimNao)
    RadioGroup groupSimNao;
    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;
    @BindView(R.id.groupSimNaoEquiCliente)
    RadioGroup groupSimNaoEquiCliente;
    @BindView(R.id.simMov)
    RadioButton simMov;
    @BindView(R.id.naoMov)
    RadioButton naoMov;
    @BindView(R.id.simMovEquiCliente)
    RadioButton simMovEquiCliente;
    @BindView(R.id.naoMovEquiCliente)
    RadioButton naoMovEquiCliente;
    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;
    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;
    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;
    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;
    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;
    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;
    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;
    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;
    @BindView(R.id.avancarImagem)
    Button avancarImagem;
    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;
    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;
    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;
    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;
    /**
     * Read once in onCreate. Its getIntegraSap() flag chooses between two payload shapes
     * everywhere below: whole Equipamento/Material lists, or flattened movement items. Its
     * technician code scopes every equipment lookup.
     */
    private Login login;
    private Unbinder unbinder;
    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;
    /**
     * Equipment leaving the technician's own stock. The same list object is handed to
     * EquipamentoAdapter in configurarListas, and after each change the code calls setEquipamentos
     * plus notifyDataSetChanged so the adapter follows any reassignment.
     */
    private List<Equipamento> equipamentos;
    /**
     * Materials to move. Each Material carries its own quantity, which carregarPreviewFechamento
     * restores from the saved movement items.
     */
    private List<Material> materiais;
    /**
     * Customer equipment chosen for movement. adicionaEquipamentoClienteEvent keeps codProduto
     * unique, and entries move back and forth between this list and adapterEquipamentoCliente.
     */
    private List<Equipamento> equipamentosCliente;
    /**
     * Filled by buscarServicos and cleared in place before each refill, because ServicoAdapter was
     * given this exact list object.
     */
    private List<Servico> servicosDisponiveis;
    /**
     * Services the user picked through SelecaoServicos. Only their ids reach the payload, copied
     * in avancarServicoEvent.
     */
    private List<Servico> servicosSelecionados;
    private Equipamento equipamentoClienteSelecionado;
    /**
     * Spinner source of customer equipment not yet chosen. It stays null until
     * carregarEquipamentosCliente runs, which abrirMovimentacaoEquipamentoCliente checks before
     * fetching.
     */
    private ArrayAdapter<Equipamento> adapterEquipamentoCliente;
    /**
     * Holds one entry per photo, in the same order as the thumbnails in gridImagens. Positions are
     * shared between the two: capturarFoto appends an entry before the camera opens, so index
     * quantidadeImagens addresses that pending photo when the result comes back.
     */
    private List<ImagemFechamento> imagensPreview;
    @BindView(R.id.equipamentosAutoComplete)
    AutoCompleteTextView equipamentosAutoComplete;
    /**
     * Arrival record. Its start time is shown on screen and sent as inicioAtividade.
     */
    private StatusTecnicoAtendimento statusTecnico;
    /**
     * Persisted step flags (closing saved, photos sent, signature done, finished, serial
     * required). atualizarTelaFechamento reads them to choose a card when the screen is restored.
     */
    private Etapas etapas;
    /**
     * Photo types attached so far, one entry per image, duplicates kept. avancarImagemEvent checks
     * it against the types the closing requires, and excluirImagem removes one matching entry per
     * deleted photo.
     */
    private List<String> tiposImagensSalvas;
    /**
     * Persisted record of photo paths with their sent state, plus the signature path.
     */
    private ImagensSalvas imagensSalvas;
    /**
     * Payload that is built up across the steps and finally handed to
     * FechamentoApiHelper.enviarFechamento.
     */
    private DadosFechamento dadosFechamento;
    private EquipamentoAutoCompleteAdapter adapterEquipamentos;
    private File arquivoAssinatura;
    /**
     * Equipment picked in the autocomplete, or set from outside through setEquipamentoSelecionado.
     * adicionaEquipamentoEvent also requires non-blank autocomplete text before using it.
     */
    private Equipamento equipamentoSelecionado;
    private Atendimento atendimento;
    /**
     * Null until a spinner position is matched by description. Most step handlers dereference it,
     * so they assume a type has already been chosen.
     */
    private Fechamento fechamentoSelecionado;
    private Integer posicaoTipoFechamento;
    /**
     * Last charge-spinner position. getCobrancaAnterior reports 0 while it is null.
     */
    private Integer cobrancaAnterior;
    /**
     * Photo cap. The thumbnail code compares quantidadeImagens against 6 and hides the add tile
     * when it reaches that value.
     */
    private final int limiteImagens = 6;
    /**
     * Number of thumbnails currently in the grid. It is also the insert position for the next
     * thumbnail and the index of a pending camera photo in imagensPreview.
     */
    private int quantidadeImagens = 0;
    /**
     * True while the user is in the photo step. On refresh, atualizarTelaFechamento then shows the
     * image card instead of the step it would otherwise pick.
     */
    private boolean tirandoFoto = false;
    /**
     * True once a signature file exists. finalizarAtendimentoEvent refuses to send without it.
     */
    private boolean assinado = false;
    private Dialog dialogAnexarImagens;
    private Dialog dialogPreview;
    private Dialog dialogAtualizando;
    private Dialog dialogMovimentacaoSAP;
    /**
     * Photo types offered as radio buttons. The default comes from Functions and can be swapped
     * through setTiposImagens before the picker opens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();
    private Dialog dialogFechamento;
    private Dialog dialogObtendoEquipamento;
    private Dialog dialogObtendoMaterial;
    private Dialog dialogObtendoAssinatura;
    private Dialog dialogEquipamentosCliente;
    /**
     * The type chosen before opening the gallery, kept in a field because the gallery result does
     * not carry it back.
     */
    private String tipoImagemSelecionada;

    /**
     * Set just before the scanner starts. onActivityResult only parses a COD_BARRAS result while
     * this is true, and atualizarTelaFechamento shows the equipment list card while it is set.
     */
    private boolean lendoCodigoBarras = false;
    /**
     * True while a signature dialog is open, so refreshes and assinarNovamenteEvent do not open a
     * second one.
     */
    private boolean assinaturaAtiva = false;
    /**
     * True while the customer-equipment step is active. It keeps onActivityResult and
     * carregarImagensSalvas from switching the screen into photo mode.
     */
    private boolean movimentandoEquipamentoCliente = false;
    private Dialog dialogAssinatura;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fech_sup_loca);

        // Keeps the display awake for the whole closing. onBackPressed clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        login = LoginDao.buscar();

        // Falls back to 0 when the caller passed no call code, and the DAO lookup then decides
        // whether a record exists.
        long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0);

        this.atendimento = AtendimentoDao.buscar(codAtendimento);

        // Leaves through onBackPressed when no call record is found.
        if (this.atendimento == null || this.atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }

        // The lists must exist before configurarListas, because the adapters keep references to
        // these exact objects.
        equipamentos = new ArrayList<>();
        materiais = new ArrayList<>();
        servicosDisponiveis = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();
        imagensPreview = new ArrayList<>();
        equipamentosCliente = new ArrayList<>();

        configurarListas();


        tiposImagensSalvas = new ArrayList<>();
        // Both charge sections start hidden.
        geraCobrancaLayout.setVisibility(View.GONE);
        servicoCobrancaLayout.setVisibility(View.GONE);

        criarEquipamento.setVisibility(View.VISIBLE);
        verificarEquipamento.setVisibility(View.VISIBLE);
    }

    /**
     * Runs each time the screen becomes visible again, including after the camera, gallery and
     * scanner return. State is therefore reloaded from the DAOs every time instead of kept only in
     * memory.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Navigation and dialogs are set up first. The dialog fields are assigned only through the
        // public setters, and later handlers call show() on them.
        FechSupLocaNavegacao.inicializar(this);
        SuporteDialogs.setupForActivity(this);

        FechamentoApiHelper.sincronizar(this, login);

        // Etapas has to be loaded before carregarImagensSalvas, which reads getFotosEnviadas(). A
        // new record marks the contract installed unless the contract status equals
        // AGUARDANDO_INSTALACAO, and it is saved immediately.
        this.etapas = EtapasDao.buscar(this.atendimento.getCodAtendimento());
        if (this.etapas == null) {
            this.etapas = new Etapas(this.atendimento.getCodAtendimento());
            this.etapas.setContratoInstalado(!Objects.equals(this.atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));

            salvarEtapas();

        }

        carregarImagensSalvas();

        // Loaded after the images and before carregarStatusChegada and carregarTiposFechamento,
        // both of which read it. A missing record is created in memory only and is written later
        // by salvarDadosLocais.
        this.dadosFechamento = DadosFechamentoDao.buscar(this.atendimento.getCodAtendimento());
        if (this.dadosFechamento == null) {
            this.dadosFechamento = new DadosFechamento(this.atendimento.getCodAtendimento(), this.atendimento.getIdEmpresa());
        }

        carregarStatusChegada();
        carregarTiposFechamento();
    }

    /**
     * Persists the call, step flags, payload, photo list and signature path. Leaving for the
     * camera or the signature pauses this screen, so whatever was entered survives the round trip.
     */
    @Override
    protected void onPause() {
        super.onPause();
        salvarAtendimentoLocal();
        salvarEtapas();
        salvarDadosLocais();
        salvarImagensSalvas();
        salvarCaminhoAssinatura();
    }

    /**
     * Reconciles the persisted photo list with the screen. A missing record is created and saved.
     * Otherwise the signature preview is restored, and, unless every photo was already sent, each
     * photo file is turned into a thumbnail and the sent flag is recomputed.
     */
    private void carregarImagensSalvas() {
        this.imagensSalvas = ImagensSalvasDao.buscar(this.atendimento.getCodAtendimento());
        if (this.imagensSalvas == null) {
            this.imagensSalvas = new ImagensSalvas(this.atendimento.getCodAtendimento());
            salvarImagensSalvas();
        } else {
            // A stored signature path only counts when ArquivoUtil returns a file for it. Both
            // assinado and assinaturaAtiva are then set, so no new signature dialog opens on
            // refresh.
            if (this.imagensSalvas.getCaminhoAssinatura() != null && !this.imagensSalvas.getCaminhoAssinatura().trim().equals("")) {
                this.arquivoAssinatura = ArquivoUtil.getArquivo(this.imagensSalvas.getCaminhoAssinatura());
                if (this.arquivoAssinatura != null) {
                    this.assinado = true;
                    this.assinaturaAtiva = true;
                    this.previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(this.arquivoAssinatura.getAbsolutePath()));
                }
            }

            // Once Etapas records all photos as sent, the grid is not rebuilt at all.
            if (!this.etapas.getFotosEnviadas()) {
                if (this.imagensSalvas.getImagens() != null) {
                    // Starts true and becomes false when the list is empty or any entry is unsent.
                    // Example: three photos with two sent gives false, and an empty list also
                    // gives false.
                    boolean fotosEnviadas = true;
                    if (this.imagensSalvas.getImagens().size() <= 0) {
                        fotosEnviadas = false;
                    }

                    for (ImagemSalva imagemSalva : imagensSalvas.getImagens()) {
                        if (!imagemSalva.isEnviada())
                            fotosEnviadas = false;

                        // Entries whose path is the literal text "null" are skipped.
                        if (!imagemSalva.getCaminho().equalsIgnoreCase("null")) {
                            File imagem = ArquivoUtil.getArquivo(imagemSalva.getCaminho());

                            if (imagem != null) {
                                boolean permitido = true;

                                // Verifica se a imagem já não foi carregada
                                for (ImagemFechamento temp : imagensPreview) {
                                    if (temp.getImagem().getName().equals(imagem.getName())) {
                                        permitido = false;
                                        break;
                                    }
                                }

                                if (permitido) {
                                    // The type is the part of the file name before the first
                                    // underscore. Example: "TIPO_123.jpg" gives "TIPO", and a name
                                    // without any underscore gives the whole name.
                                    String tipo;
                                    if (imagem.getName().split("_").length >= 1)
                                        tipo = imagem.getName().split("_")[0];
                                    else
                                        tipo = "PADRAO";

                                    imagensPreview.add(new ImagemFechamento(imagem, tipo, imagemSalva.isEnviada()));
                                    tiposImagensSalvas.add(tipo);

                                    // A sample size of 4 decodes at a quarter of the width and
                                    // height, so a 4000x3000 photo becomes 1000x750 before being
                                    // scaled to the 80x80 thumbnail.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 4;
                                    Bitmap imagemPequena = BitmapFactory.decodeFile(imagemSalva.getCaminho(), options);
                                    Bitmap compressed = Bitmap.createScaledBitmap(imagemPequena, 80, 80, true);

                                    // adicionarPreviewImagem reads imagensPreview at this index,
                                    // so the entry has to be added first and the counter
                                    // incremented afterwards.
                                    adicionarPreviewImagem(compressed, this.quantidadeImagens);
                                    this.quantidadeImagens++;
                                    if (this.quantidadeImagens >= 6) {
                                        addImageDocumento.setVisibility(View.GONE);
                                    }
                                }

                            }
                        }
                    }

                    // Leaving photo mode when everything is sent, or while customer equipment is
                    // being moved, lets atualizarTelaFechamento pick another card.
                    if (this.movimentandoEquipamentoCliente || fotosEnviadas)
                        this.tirandoFoto = false;



                    // The recomputed flag is saved right away, so later refreshes skip this
                    // rebuild once all photos are sent.
                    this.etapas.setFotosEnviadas(fotosEnviadas);
                    salvarEtapas();
                }
            }
        }
    }

    /**
     * Does nothing until a signature file exists. onPause calls it so the path survives when the
     * screen is restored.
     */
    public void salvarCaminhoAssinatura() {
        if (this.arquivoAssinatura != null) {
            this.imagensSalvas.setCaminhoAssinatura(this.arquivoAssinatura.getAbsolutePath());
            salvarImagensSalvas();
        }
    }

    private void salvarImagensSalvas() {
        ImagensSalvasDao.salvar(this.imagensSalvas);
    }

    /**
     * Saves the same state as onPause except the signature path, releases the keep-awake flag,
     * then moves to the parent activity.
     */
    @Override
    public void onBackPressed() {
        salvarAtendimentoLocal();
        salvarDadosLocais();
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
     * Every item is reported as handled. Only the return item closes the screen, and it does so
     * without the saves that onBackPressed performs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_return) {
            finish();
        }
        return true;
    }

    /**
     * Builds the closing-type spinner in the order of atendimento.getFechamentos(), so a spinner
     * position equals the list index, and restores the charge spinner. Both spinners are locked
     * once the closing has been saved.
     */
    private void carregarTiposFechamento() {
        List<Fechamento> fechamentoList = this.atendimento.getFechamentos();
        List<String> listFechamento = new ArrayList<>();

        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());
            // The saved type is located by code only after the closing was saved. Its position is
            // remembered and it becomes the selected closing.
            if (this.etapas.isFechamentoSalvo() && this.dadosFechamento.getCodFechamento() != null && fechamento.getCodFechamento().longValue() == this.dadosFechamento.getCodFechamento().longValue()) {
                this.posicaoTipoFechamento = listFechamento.size() - 1;
                this.fechamentoSelecionado = fechamento;
            }
        }

        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener2(this));

        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);

        // Up to three selections are applied, and the last one wins. A position stored in
        // dadosFechamento overrides the one found by code.
        if (this.posicaoTipoFechamento != null)
            tipoFechamento.setSelection(this.posicaoTipoFechamento);

        if (this.etapas.isFechamentoSalvo() && this.posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(this.posicaoTipoFechamento);
            // Once saved, the type can no longer be changed, so the payload cannot diverge from
            // the displayed type.
            tipoFechamento.setEnabled(false);
        }

        if (this.dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(this.dadosFechamento.getPosicaoTipoFechamento());
        }

        this.cobrancaServico.setOnItemSelectedListener(new CobrancaListener(this, login.getNomeTecnico()));
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, getResources().getStringArray(R.array.sim_nao));
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);

        // Order of precedence: the position saved in dadosFechamento, then cobrancaAnterior, then
        // position 1 when getGeraCobrancaVisitaUpgradeDowngrade() is true and position 2
        // otherwise.
        if (this.dadosFechamento.getPosicaoCobranca() != null) {
            this.cobrancaAnterior = this.dadosFechamento.getPosicaoCobranca();
            cobrancaServico.setSelection(this.cobrancaAnterior);
        } else if (this.cobrancaAnterior != null) {
            cobrancaServico.setSelection(this.cobrancaAnterior);
        } else {
            cobrancaServico.setSelection(this.atendimento.getGeraCobrancaVisitaUpgradeDowngrade() ? 1 : 2);
        }

        if (this.etapas.isFechamentoSalvo() && this.dadosFechamento.getPosicaoCobranca() != null)
            cobrancaServico.setEnabled(false);

    }

    /**
     * Fills the billed-service spinner with atendimento.getServicos() in list order, so the
     * position that selecionarServico receives indexes the same list.
     */
    public void carregarServicos() {
        List<Servico> servicoList = this.atendimento.getServicos();
        List<String> listServico = new ArrayList<>();

        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }

        this.servicoCobranca.setOnItemSelectedListener(new ServicoListener(this));
        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listServico);


        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        this.servicoCobranca.setAdapter(adapterServico);
    }

    /**
     * Two requests in sequence: the service lookup is issued only inside the token request's
     * callback, with the token taken from that response and the code of whatever closing is
     * selected at that moment.
     */
    private void buscarServicos() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();

        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null)
                    return;
                Call<BuscaServicosResponse> retornoCall = BuscaServicosApi.buscarServicos(fechamentoSelecionado.getCodFechamento(), response.body().getToken());

                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The flag is reset before scanning, so it reflects only this
                                // response.
                                etapas.setPossuiVenda(false);

                                BuscaServicosResponse responseServicos = response.body();

                                // Cleared and refilled in place rather than replaced, because
                                // ServicoAdapter holds this list object. Every service starts
                                // unselected.
                                FechSupLocaActivity.this.servicosDisponiveis.clear();
                                for (Servico servico : responseServicos.getServicos()) {
                                    servico.setSelecionado(false);
                                    FechSupLocaActivity.this.servicosDisponiveis.add(servico);
                                }

                                for (Servico servico : responseServicos.getServicos()) {
                                    // The first service whose isVenda equals "1" sets possuiVenda
                                    // and ends the scan. Example: values "0","1","0" stop at the
                                    // second entry.
                                    if (servico.getIsVenda().equals("1")) {
                                        etapas.setPossuiVenda(true);
                                        break;
                                    }
                                }

                                // The call's services are replaced, so carregarServicos and
                                // selecionarServico work from the fresh list.
                                atendimento.setServicos(responseServicos.getServicos());

                                // The screen is refreshed for the selected closing before the
                                // spinner is rebuilt from the new services.
                                atualizarTelaFechamento();
                                carregarServicos();

                            }
                        }
                    }

                    // On this path the service lists keep their previous contents and the
                    // technician is told.
                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechSupLocaActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // On this path the service request is never issued, and the technician is told.
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechSupLocaActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The position indexes atendimento.getServicos(), the list the spinner was built from, and
     * only the service id is kept.
     */
    public void selecionarServico(Integer posicao) {
        Servico servico = this.atendimento.getServicos().get(posicao);
        this.dadosFechamento.setIdServicoCobranca(servico.getIdServico());
    }

    /**
     * The autocomplete source is picked in order: the equipment in the given record when present,
     * else the technician's stock filtered by the call's branch when integraSap is on, else all of
     * the technician's stock. The adapter is rebuilt on each call, and suggestions start after one
     * typed character.
     */
    public void carregarEquipamentos(PatrimonioTecnico patrimonioTecnico) {
        List<Equipamento> equipamentos;

        if (this.equipamentosAutoComplete != null) {
            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            } else {
                if (login.getIntegraSap()) {
                    equipamentos = EquipamentoDao.listarPorFilial(login.getCodTecnico(), this.atendimento.getFilialSapTecnico());
                } else {
                    equipamentos = EquipamentoDao.listar(login.getCodTecnico());
                }
            }


            this.adapterEquipamentos = new EquipamentoAutoCompleteAdapter(FechSupLocaActivity.this, android.R.layout.simple_list_item_1, equipamentos);
            this.equipamentosAutoComplete.setAdapter(this.adapterEquipamentos);
            this.equipamentosAutoComplete.setThreshold(1);
            this.equipamentosAutoComplete.setOnItemClickListener(this::selecionarEquipamentoAutoComplete);
        }

        // The loading dialog may be null or may no longer be attached, so closing it is wrapped
        // and any failure is only logged.
        try {
            if (this.dialogObtendoEquipamento != null)
                this.dialogObtendoEquipamento.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picking a suggestion adds it straight away, with no separate confirm.
     */
    private void selecionarEquipamentoAutoComplete(AdapterView parent, View view, int position, long id) {
        this.equipamentoSelecionado = this.adapterEquipamentos.getItem(position);
        adicionaEquipamentoEvent();
    }

    /**
     * Uses the stored arrival record, or a new one stamped with the current time; the new one is
     * not saved here. The observation box is filled only when empty: first from the call's
     * observation, then from the saved payload, else "".
     */
    private void carregarStatusChegada() {
        this.statusTecnico = StatusTecnicoDao.buscar(this.atendimento.getCodAtendimento());
        if (this.statusTecnico == null)
            this.statusTecnico = new StatusTecnicoAtendimento(this.atendimento.getCodAtendimento(), DataUtil.getDataAtual());

        this.dataHoraChegada.setText(DataUtil.formatarDataHora(this.statusTecnico.getInicioAtividade()));

        if (this.obsFechamentoInsCon.getText().toString().trim().equals("")) {
            this.obsFechamentoInsCon.setText(this.atendimento.getObservacao() != null ? this.atendimento.getObservacao() : this.dadosFechamento.getObservacao() != null ? this.dadosFechamento.getObservacao() : "");
        }
    }

    /**
     * Builds the preview text from the in-memory lists, one line per item in the form "item \n".
     * The observation is set in its own try block, so a failure while building the lists still
     * leaves it shown.
     */
    public void atualizarPreview() {
        try {
            String equi = "";
            String mat = "";
            String equiCli = "";

            String anexarImagem = (this.etapas.getFotosEnviadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor();
            anexarImagemPreview.setText(anexarImagem);


            for (Equipamento equipamento : this.equipamentos) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }

            for (Material material : this.materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }

            for (Equipamento equipamento : this.equipamentosCliente) {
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
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the preview from the saved payload instead of the in-memory lists, and locks both
     * spinners. Used once the closing is saved, when the screen may have been recreated.
     */
    private void carregarPreviewFechamento() {
        String equi;
        String mat;
        String equiCli;
        equi = equiCli = mat = "";

        try {
            // An empty Fechamento is the fallback when no type matches the saved code.
            Fechamento fechamento = new Fechamento();

            for (Fechamento fech : this.atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }

            int index;

            // The loop stops at the first spinner label equal to the type's description, and that
            // position is then selected.
            for (index = 0; index < this.tipoFechamento.getAdapter().getCount(); index++) {
                if (this.tipoFechamento.getAdapter().getItem(index).toString().equals(fechamento.getDescricaoFechamento()))
                    break;
            }


            this.tipoFechamento.setSelection(index);

            // The charge position is only re-applied for types that generate a visit charge.
            if (fechamento.getGeraCobrancaVisita())
                this.cobrancaServico.setSelection(this.dadosFechamento.getPosicaoCobranca());
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.tipoFechamento.setEnabled(false);
        this.cobrancaServico.setEnabled(false);


        try {
            String anexarImagem = (this.etapas.getFotosEnviadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor();
            anexarImagemPreview.setText(anexarImagem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without integraSap, only codes were saved. Full objects are loaded back by code, and
            // a null code leaves 0 in that slot of the array.
            if (!login.getIntegraSap()) {
                if (dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    long[] codProdutos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];

                    for (int i = 0; i < codProdutos.length; i++) {
                        if (this.dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto() != null)
                            codProdutos[i] = this.dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();
                    }

                    this.equipamentos = EquipamentoDao.buscarPorCodigos(codProdutos);
                }

                if (this.dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[this.dadosFechamento.getMovimentacaoMateriais().size()];

                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = dadosFechamento.getMovimentacaoMateriais().get(i).getCodMaterial();
                    }

                    this.materiais = MaterialDao.buscarPorCodigos(codMateriaiss);

                    // Quantities are not in the material table, so each loaded material is matched
                    // to its saved item by codMaterial to restore the amount. Example: an item
                    // (code 5, quantity 3) sets quantity 3 on material 5.
                    for (Material mat2 : this.materiais) {
                        for (MovimentacaoMaterialItem temp : this.dadosFechamento.getMovimentacaoMateriais()) {
                            if (temp.getCodMaterial().longValue() == mat2.getCodMaterial().longValue()) {
                                mat2.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }
            } else {
                // With integraSap the payload already holds the full objects.
                this.equipamentos = this.dadosFechamento.getEquipamentos();
                this.materiais = this.dadosFechamento.getMateriais();
            }


            for (Equipamento equipamento : this.equipamentos) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }

            for (Material material : this.materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }

            // With integraSap the customer list is replaced by the saved one. Otherwise only each
            // saved item's product code is written to the preview text.
            if (login.getIntegraSap()) {
                this.equipamentosCliente = this.dadosFechamento.getEquipamentosCliente();
            } else {
                if (this.dadosFechamento.getMovimentacaoEquipamentosCliente() != null) {
                    for (MovimentacaoEquipamentoItem equipamento : this.dadosFechamento.getMovimentacaoEquipamentosCliente()) {
                        equiCli = equiCli.concat(String.format("%s \n", equipamento.getCodProduto()));
                    }
                }
            }

            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText(equiCli);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Takes the observation from the saved payload, not from the edit box as
            // atualizarPreview does.
            observacaoPreview.setText(this.dadosFechamento.getObservacao());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the preview card into the final step: loads the saved data, relabels the button, hides
     * the back button and shows only the tenth slot.
     */
    public void prepararFinalizacao() {
        carregarPreviewFechamento();


        FechSupLocaNavegacao.setTextoFinalizar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

        // setOnClickListener replaces the button's previous listener, so the next tap sends the
        // closing instead of asking for confirmation again.
        avancarPreviewFechamento.setOnClickListener(this::confirmarFinalizacao);
        voltarPreviewFechamento.setVisibility(View.GONE);
        FechSupLocaNavegacao.setVisibilidadeCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    private void confirmarFinalizacao(View v) {
        this.enviarFechamento();
    }

    /**
     * The position is saved immediately. The type is then found by description, and the first
     * match wins; if none matches, the previous selection stays. The screen is refreshed before
     * the service request is started.
     */
    public void selecionarTipoFechamento(Integer posicao) {
        this.posicaoTipoFechamento = posicao;
        this.dadosFechamento.setPosicaoTipoFechamento(posicao);
        salvarDadosLocais();

        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();

        for (Fechamento fechamento : this.atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                this.fechamentoSelecionado = fechamento;
                break;
            }
        }

        atualizarTelaFechamento();
        buscarServicos();
    }

    /**
     * Chooses the visible card from the selected type and the persisted progress. Code -100 hides
     * everything and a finished call shows only the final card. Movement types either resume the
     * signature or finalize step once saved, or otherwise go back to the step in progress; other
     * types follow the serial/observation/photo path.
     */
    private void atualizarTelaFechamento() {
        // A selected closing whose code is -100 hides every card.
        if (this.fechamentoSelecionado.getCodFechamento() == -100) {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        } else if (etapas.isFinalizado()) {
            // A finished call shows only the twelfth slot.
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.VISIBLE
            );
        } else if (FechamentoTipoChecker.isComMovimentacao(this.fechamentoSelecionado)) {
            // For a saved closing the preview is reloaded first, so the finalize card shows the
            // saved data.
            if (this.etapas.isFechamentoSalvo()) {
                carregarPreviewFechamento();

                if (this.fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!this.etapas.isAssinaturaConcluida()) {
                        // Opens the signature only when none is open and none exists, so repeated
                        // refreshes do not stack dialogs.
                        if (!this.assinaturaAtiva && !this.assinado) {
                            AssinaturaUtil.abrirAssinatura(this, this.atendimento.getCodAtendimento());
                        }

                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.VISIBLE, View.GONE
                        );
                    } else {
                        // With the signature done, the preview button is rebound so it sends
                        // directly.
                        FechSupLocaNavegacao.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

                        avancarPreviewFechamento.setOnClickListener(this::finalizarComAssinatura);
                        voltarPreviewFechamento.setVisibility(View.GONE);
                        FechSupLocaNavegacao.setVisibilidadeCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                    }
                } else {
                    FechSupLocaNavegacao.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

                    avancarPreviewFechamento.setOnClickListener(this::finalizarSemAssinatura);
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    FechSupLocaNavegacao.setVisibilidadeCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                }
            } else {
                // Outside photo mode, the card in use is restored: the equipment list during a
                // scan, the customer-equipment list during that step, otherwise the first card.
                if (!this.tirandoFoto) {
                    if (this.lendoCodigoBarras) {
                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.VISIBLE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );
                    } else if (this.movimentandoEquipamentoCliente) {
                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.VISIBLE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );
                    } else {
                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.VISIBLE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );
                    }
                } else
                    FechSupLocaNavegacao.setVisibilidadeCards(
                            View.GONE, View.VISIBLE, //Imagem Documento
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE
                    );
            }
        } else {
            if (!this.etapas.isFechamentoSalvo()) {
                //Não concluído, continua dados do mapeamento
                if (!this.tirandoFoto) {
                    // Unsaved non-movement types go to the serial/MAC card when Etapas requires
                    // it, otherwise to the observation card.
                    if (etapas.isExigeSerialMac()) {
                        FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
                    }
                } else {
                    FechSupLocaNavegacao.setVisibilidadeCards(
                            View.GONE, View.VISIBLE, //Imagem Documento
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE
                    );

                }

                // Navigation buttons are shown for every step except the eighth and eleventh
                // positions.
                FechSupLocaNavegacao.setVisibilidadeNavegacao(
                        View.VISIBLE, View.VISIBLE, //Dados Mapeamento
                        View.VISIBLE, View.VISIBLE,
                        View.VISIBLE, View.VISIBLE,
                        View.VISIBLE, View.GONE,
                        View.VISIBLE, View.VISIBLE,
                        View.GONE, View.VISIBLE
                );

                FechSupLocaNavegacao.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);


            } else if (etapas.isFinalizado()) {
                // A finished call shows only the final card.
                FechSupLocaNavegacao.setVisibilidadeCards(
                        View.GONE, View.GONE, //Imagem Documento
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.VISIBLE
                );

            } else {
                //Fluxo de conferência do preview
                carregarPreviewFechamento();

                // Saved but not finished: the preview becomes the last step, and its button sends
                // without a photo step.
                FechSupLocaNavegacao.setTextoFinalizar(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

                avancarPreviewFechamento.setOnClickListener(this::finalizarSemImagens);
                voltarPreviewFechamento.setVisibility(View.GONE);
                FechSupLocaNavegacao.setVisibilidadeCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            }
        }
    }

    /**
     * The three finalize handlers all call enviarFechamento; each branch of
     * atualizarTelaFechamento binds its own one to the preview button.
     */
    private void finalizarComAssinatura(View v) {
        enviarFechamento();
    }

    private void finalizarSemAssinatura(View v) {
        enviarFechamento();
    }

    private void finalizarSemImagens(View v) {
        enviarFechamento();
    }

    /**
     * Each adapter gets a reference to a list created in onCreate, so this must run after those
     * lists exist. All four lists scroll vertically.
     */
    private void configurarListas() {
        this.equipamentosLista.setAdapter(new EquipamentoAdapter(this.equipamentos, this));
        RecyclerView.LayoutManager layout1 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.equipamentosLista.setLayoutManager(layout1);

        this.materiaisLista.setAdapter(new MaterialAdapter(materiais, this));
        RecyclerView.LayoutManager layout2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.materiaisLista.setLayoutManager(layout2);

        this.equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(this.equipamentosCliente, this));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.equipamentosClienteLista.setLayoutManager(layout3);

        this.servicosLista.setAdapter(new ServicoAdapter(this.servicosSelecionados, this, this.servicosDisponiveis));
        RecyclerView.LayoutManager layout4 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.servicosLista.setLayoutManager(layout4);
    }

    /**
     * Marks the first step done and saves it. When the closing requires visit photos that were not
     * yet sent, the image card comes next; otherwise the movement steps start.
     */
    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {
        this.etapas.setDadosMapeamentoConcluido(true);
        salvarEtapas();
        salvarDadosLocais();

        if (fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getFotosEnviadas()) {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.VISIBLE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        } else {
            avancarMovimentacao();
        }
    }

    /**
     * For non-movement types, goes back to serial/MAC or observation depending on Etapas. Movement
     * types return to the first card. Photo mode is left in both cases.
     */
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        if (!FechamentoTipoChecker.isComMovimentacao(this.fechamentoSelecionado)) {
            if (etapas.isExigeSerialMac()) {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
            } else {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
            }
        } else {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.VISIBLE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        }

        this.tirandoFoto = false;
    }

    /**
     * possuiTodosTipos compares the closing's required types with those attached. When photos are
     * required, all types are present and there is at least one photo, the upload starts; with
     * none, the flow moves on. A missing type only alerts. When photos are not required, any
     * attached photos are still uploaded, otherwise the flow moves on.
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        boolean permitido = ArquivoUtil.possuiTodosTipos(this.fechamentoSelecionado.getImagensFechamento(), this.tiposImagensSalvas);
        if (fechamentoSelecionado.getImagensConclusaoVisita() && permitido) {
            if (this.imagensPreview.size() > 0) {
                // The button is hidden so the upload cannot be started twice, and the progress
                // dialog stays up while FechamentoServico sends the photos.
                this.avancarImagem.setVisibility(View.GONE);
                this.dialogAnexarImagens.show();
                FechamentoServico.enviarImagens(FechSupLocaActivity.this, login, atendimento, imagensPreview);
            } else {
                avancarMovimentacao();
            }
        } else if (fechamentoSelecionado.getImagensConclusaoVisita() && !permitido) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita() && this.imagensPreview.size() > 0) {
            this.avancarImagem.setVisibility(View.GONE);
            this.dialogAnexarImagens.show();
            FechamentoServico.enviarImagens(FechSupLocaActivity.this, login, atendimento, imagensPreview);
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita()) {
            // Leaving photo mode lets the next refresh choose a different card.
            this.tirandoFoto = false;

            if (FechamentoTipoChecker.isComMovimentacao(fechamentoSelecionado)) {
                avancarMovimentacao();
            } else {
                atualizarPreview();
                FechSupLocaNavegacao.setVisibilidadeCards(
                        View.GONE, View.GONE, //Imagem Documento
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.VISIBLE,
                        View.GONE, View.GONE
                );

            }
        } else {
            atualizarPreview();
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.VISIBLE,
                    View.GONE, View.GONE
            );

        }
    }

    /**
     * When equipment movement is optional, goes back to the equipment yes/no card; otherwise it
     * goes to the start of the movement flow.
     */
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        this.lendoCodigoBarras = false;
        if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.VISIBLE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        } else {
            mostrarTemMovimentacao();
        }
    }

    /**
     * Requires at least one piece of equipment unless the call already has a docEntry. Then the
     * next movement is picked by rule, with the rule text compared to the OpcaoMovimentacao names
     * ignoring case: material unless NAO (SIM opens the list and fetches, anything else asks
     * yes/no), then customer equipment the same way, then serial/MAC or observation.
     */
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {
        if (this.equipamentos.size() < 1 && this.atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            this.lendoCodigoBarras = false;
            this.dadosFechamento.setMovimentaEquipamento(true);

            if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaMaterial(true);
                    this.abrirMovimentacaoMaterial();

                    FechSupLocaNavegacao.setVisibilidadeCards(
                            View.GONE, View.GONE, //Imagem Documento
                            View.GONE, View.GONE,
                            View.GONE, View.VISIBLE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE
                    );

                } else {
                    FechSupLocaNavegacao.setVisibilidadeCards(
                            View.GONE, View.GONE, //Imagem Documento
                            View.GONE, View.GONE,
                            View.VISIBLE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE
                    );

                }
            } else {
                if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                        this.abrirMovimentacaoEquipamentoCliente();

                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.VISIBLE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );

                    } else {
                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.VISIBLE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );

                    }
                } else {
                    if (this.etapas.isExigeSerialMac()) {
                        FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        }
    }

    /**
     * With optional material movement, goes back to the material yes/no card. Otherwise it returns
     * to the equipment step if that rule is not NAO, else to the start.
     */
    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.VISIBLE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            mostrarTemMovimentacao();
        }
    }

    /**
     * Only applies when the call moves stock. It then requires at least one material unless a
     * docEntry exists, and continues to customer equipment by rule, or to serial/MAC or
     * observation.
     */
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {
        if (this.atendimento.getMovimentaEstoqueAtendimento()) {
            if (this.materiais.size() < 1 && this.atendimento.getDocEntry() == null) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
            } else {
                if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                        this.abrirMovimentacaoEquipamentoCliente();

                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.VISIBLE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );

                    } else {
                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.VISIBLE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );

                    }
                } else {
                    if (this.etapas.isExigeSerialMac()) {
                        FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        } else {
            // A call that moves no stock shows the notice and skips straight to serial/MAC or
            // observation.
            Functions.DialogPers(this ,"Atendimento marcado para não movimentar estoque." , "Entendi");
            if (this.etapas.isExigeSerialMac()) {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
            } else {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Fetches the customer's equipment for the movement step. UPGRADE_DOWNGRADE calls use the old
     * contract code and all others the current one; integraSap chooses the lookup that also takes
     * the login and customer code.
     */
    private void vincularContrato() {
        if (this.atendimento.getTipoServico().equalsIgnoreCase(TipoServico.UPGRADE_DOWNGRADE.getValor())) {
            if (login.getIntegraSap()) {
                BuscaContratoHelper.buscarEquipamentosClienteSap(this, login, this.atendimento.getCodCliente(), this.atendimento.getCodContratoAntigo());
            } else {
                BuscaContratoHelper.buscarEquipamentosCliente(this.atendimento.getCodContratoAntigo(), this);
            }
        } else {
            if (login.getIntegraSap()) {
                BuscaContratoHelper.buscarEquipamentosClienteSap(this, login, this.atendimento.getCodCliente(), this.atendimento.getCodContrato());
            } else {
                BuscaContratoHelper.buscarEquipamentosCliente(this.atendimento.getCodContrato(), this);
            }
        }
    }

    /**
     * Only movement types have a previous step here; for other types the button does nothing. The
     * most recent movement step whose rule is not NAO is chosen, checking customer equipment, then
     * material, then equipment.
     */
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        if (FechamentoTipoChecker.isComMovimentacao(this.fechamentoSelecionado)) {
            if (this.atendimento.getMovimentaEstoqueAtendimento()) {
                if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoEquipamentoCliente();
                } else {
                    if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name()))
                        mostrarMovimentacaoMaterial();
                    else
                        if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name()))
                            mostrarMovimentacaoEquipamento();
                        else
                            mostrarTemMovimentacao();
                }
            } else {
                mostrarTemMovimentacao();
            }
        }

    }

    /**
     * Requires a non-blank observation, which is stored untrimmed and saved. A charge-enabled
     * closing goes to the service card. Movement types go to the preview. Others go to photos when
     * required and not yet sent, else to the preview.
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!this.obsFechamentoInsCon.getText().toString().trim().equals("")) {
            this.dadosFechamento.setObservacao(this.obsFechamentoInsCon.getText().toString());
            this.salvarDadosLocais();

            if (Functions.hasExibeCobranca(fechamentoSelecionado, this.atendimento)) {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ServicoCobrancaCard.getIndice());
            } else {
                if (FechamentoTipoChecker.isComMovimentacao(this.fechamentoSelecionado)) {
                    atualizarPreview();
                    FechSupLocaNavegacao.setVisibilidadeCards(
                            View.GONE, View.GONE, //Imagem Documento
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.VISIBLE,
                            View.GONE, View.GONE
                    );
                } else {
                    if (!this.etapas.getFotosEnviadas() && this.fechamentoSelecionado.getImagensConclusaoVisita()) {
                        // Entering photo mode also shows the back button of the image card.
                        this.tirandoFoto = true;
                        voltarImagem.setVisibility(View.VISIBLE);

                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.VISIBLE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );

                    } else {
                        atualizarPreview();
                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.VISIBLE,
                                View.GONE, View.GONE
                        );

                    }
                }
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Copies the selected service ids into the payload; they are saved later by the next save
     * call. It then routes to the preview or photos just as the observation step does.
     */
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<Long>();
        for (Servico servico : this.servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }
        this.dadosFechamento.setIdsServicos(servicosIds);

        if (FechamentoTipoChecker.isComMovimentacao(this.fechamentoSelecionado)) {
            atualizarPreview();
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.VISIBLE,
                    View.GONE, View.GONE
            );
        } else {
            if (!this.etapas.getFotosEnviadas() && this.fechamentoSelecionado.getImagensConclusaoVisita()) {
                this.tirandoFoto = true;
                voltarImagem.setVisibility(View.VISIBLE);

                FechSupLocaNavegacao.setVisibilidadeCards(
                        View.GONE, View.VISIBLE, //Imagem Documento
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.GONE
                );

            } else {
                atualizarPreview();
                FechSupLocaNavegacao.setVisibilidadeCards(
                        View.GONE, View.GONE, //Imagem Documento
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.VISIBLE,
                        View.GONE, View.GONE
                );

            }
        }
    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
    }

    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {
        // The dialog edits the shared available and selected lists and refreshes the services list
        // view.
        SelecaoServicos.abrir(this, this.fechamentoSelecionado, this.servicosDisponiveis, this.servicosSelecionados, this.servicosLista);
    }

    /**
     * Movement types go back to serial/MAC or observation. Other types go back to photos while any
     * remain unsent, else to serial/MAC or observation.
     */
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (FechamentoTipoChecker.isComMovimentacao(this.fechamentoSelecionado)) {
            if (etapas.isExigeSerialMac()) {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
            } else {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
            }
        } else {
            if (!etapas.getFotosEnviadas()) {
                this.tirandoFoto = true;
                this.voltarImagem.setVisibility(View.VISIBLE);
                FechSupLocaNavegacao.setVisibilidadeCards(
                        View.GONE, View.VISIBLE, //Imagem Documento
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.GONE,
                        View.GONE, View.GONE
                );

            } else {
                if (etapas.isExigeSerialMac()) {
                    FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, and Cancel does nothing, so only
     * Confirm moves the closing forward.
     */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), this::aoConfirmarDados)
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                });
        AlertDialog alerta = builder.create();
        alerta.show();
    }

    private void aoConfirmarDados(DialogInterface dialog, int which) {
        iniciarSalvarFechamento();
    }

    /**
     * Opens a new signature unless one is already open.
     */
    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        if (!this.assinaturaAtiva) {
            AssinaturaUtil.abrirAssinatura(this, this.atendimento.getCodAtendimento());
        }
    }

    /**
     * Sending requires a signature file. The dialog stays up while FechamentoApiHelper uploads it.
     */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        if (this.assinado) {
            this.dialogAssinatura.show();
            FechamentoApiHelper.enviarAssinatura(this, login, atendimento, this.arquivoAssinatura);

        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    /**
     * Requires both a picked item and non-blank autocomplete text. The item is reloaded from the
     * technician's stock by codProduto and checked by validaMovimentacaoEquipamento against the
     * current list and the same-type rule. An accepted item leaves the suggestions so it cannot be
     * added twice, and the list is refreshed either way.
     */
    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent() {
        if (this.equipamentoSelecionado != null && !this.equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Long selecionado = this.equipamentoSelecionado.getCodProduto();

            Equipamento equipamento = EquipamentoDao.buscar(login.getCodTecnico(), selecionado);


            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = this.atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, this.equipamentos, permiteVariasMovMesmoTipoEquip, this.login.getIntegraSap());

                if (permitido) {
                    this.equipamentos.add(equipamento);
                    limparSelecaoEquipamento(this.equipamentoSelecionado);
                } else {
                    // A rejection is only explained when repeated moves of one equipment type are
                    // disallowed; other rejections are silent.
                    if (!permiteVariasMovMesmoTipoEquip) {
                        Functions.DialogPers(this, getString(R.string.nao_permitido_mov_equipamento_tipo), getString(R.string.btn_ok));
                    }
                }
            }

            ((EquipamentoAdapter) this.equipamentosLista.getAdapter()).setEquipamentos(equipamentos);
            this.equipamentosLista.getAdapter().notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent() {
        // The picker is scoped to the technician's branch for this call.
        MaterialSelecaoUtil.abrir(this, this.atendimento.getFilialSapTecnico());
    }

    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        // The flag must be set before the scanner starts, or onActivityResult ignores the scanned
        // code.
        this.lendoCodigoBarras = true;
        LeitorCodigoBarras.iniciar(this);
    }

    /**
     * Shows a full-screen picker with one radio button per photo type, where types required by the
     * closing get the suffix " (*OBRIGATÓRIO)" that the gallery and camera handlers strip again.
     * The buttons have no explicit id; RadioGroup assigns generated ids when they are added, which
     * is what lets getCheckedRadioButtonId match them.
     */
    private void abrirDialogImagem() {
        final Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();

        for (String tipo : this.tiposImagens) {
            RadioButton radioButton = new RadioButton(this);
            if (this.fechamentoSelecionado.getImagensFechamento() != null && this.fechamentoSelecionado.getImagensFechamento().size() > 0) {
                if (this.fechamentoSelecionado.getImagensFechamento().contains(tipo))
                    radioButton.setText(String.format("%s (*OBRIGATÓRIO)", tipo));
                else
                    radioButton.setText(tipo);
            } else {
                radioButton.setText(tipo);
            }

            radioGroup.addView(radioButton);
            radioButtons.add(radioButton);
        }

        // Abrir galeria de imagens
        dialogView.findViewById(R.id.galeria).setOnClickListener(view -> abrirGaleria(radioButtons, radioGroup, imageDialog, view));

        // Capturar foto
        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(view -> tirarFotoSelecionada(radioButtons, radioGroup, imageDialog, view));

        // Cancelar
        dialogView.findViewById(R.id.cancelar).setOnClickListener(v -> imageDialog.dismiss());

        imageDialog.setContentView(dialogView);

        // A dialog without a window is treated as impossible and fails loudly.
        if (imageDialog.getWindow() == null)
            throw new AssertionError();

        // The dialog is stretched to the full display size over a translucent background.
        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        imageDialog.getWindow().setLayout(width, height);
        imageDialog.show();
    }

    /**
     * Requires a checked type; a blank one becomes "PADRAO". The type is stored in
     * tipoImagemSelecionada for the result handler. Intents that only get content and intents that
     * pick from the media store are offered together through a chooser that uses
     * EXTRA_INITIAL_INTENTS.
     */
    private void abrirGaleria(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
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
            tipoImagemSelecionada = texto.trim().equals("") ? "PADRAO" : texto.trim();

            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)), CodigoRequisicao.GALERIA.getCodigo());
            imageDialog.dismiss();
        } else
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
    }

    /**
     * Same type check as the gallery path; the camera then opens with the chosen type.
     */
    private void tirarFotoSelecionada(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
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
            capturarFoto(texto.trim().equals("") ? "PADRAO" : texto.trim());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        // The picker opens only when verificarPermissoes reports that the permissions are in
        // place.
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);

        if (abrirDialogo) {
            abrirDialogImagem();
        }
    }

    /**
     * Takes the spinner's current item. A codProduto already in the list is not added again, but
     * the item is removed from the spinner either way, and the list view is then refreshed.
     */
    @OnClick(R.id.adicionaEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {
        this.equipamentoClienteSelecionado = (Equipamento) this.equipamentoCliente.getSelectedItem();
        if (this.equipamentoClienteSelecionado != null) {
            boolean add = true;
            for (Equipamento equ : this.equipamentosCliente) {
                if (equ.getCodProduto().longValue() == this.equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }

            if (add)
                this.equipamentosCliente.add(this.equipamentoClienteSelecionado);

            removerDaListaCliente(this.equipamentoClienteSelecionado);
            this.equipamentoClienteSelecionado = null;

            ((EquipamentoClienteAdapter) this.equipamentosClienteLista.getAdapter()).setEquipamentos(this.equipamentosCliente);
            this.equipamentosClienteLista.getAdapter().notifyDataSetChanged();

        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * Leaves the customer-equipment step. When that movement is optional, goes back to its yes/no
     * card; otherwise it goes to the latest earlier step whose rule is not NAO.
     */
    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        this.movimentandoEquipamentoCliente = false;

        if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.VISIBLE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        } else {
            if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                mostrarMovimentacaoMaterial();
            } else {
                if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoEquipamento();
                } else {
                    mostrarTemMovimentacao();
                }
            }
        }
    }

    /**
     * Requires at least one customer item unless a docEntry exists, then goes to serial/MAC or
     * observation.
     */
    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {
        if (this.equipamentosCliente.size() < 1 && this.atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            this.movimentandoEquipamentoCliente = false;
            if (this.etapas.isExigeSerialMac()) {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
            } else {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Label and upload icon come from imagensPreview at the given index. The view is inserted at
     * position quantidadeImagens, so grid order follows imagensPreview order. The generated id
     * keeps sibling thumbnails distinct.
     */
    private void adicionarPreviewImagem(Bitmap fotoDocumento, int index) {
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());

        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = temp.findViewById(R.id.tipo);

        tipo.setText(this.imagensPreview.get(index).getTipo());

        if (this.imagensPreview.get(index).isEnviada())
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        else
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));


        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener(FechSupLocaActivity.this::abrirPreviewImagem);

        gridImagens.addView(temp, this.quantidadeImagens);
    }

    /**
     * The clicked view's position among the grid children is used as the index into
     * imagensPreview, so this relies on both staying in the same order.
     */
    private void abrirPreviewImagem(View view) {
        int i;
        for (i = 0; i < gridImagens.getChildCount(); i++) {
            if (gridImagens.getChildAt(i).equals(view))
                break;
        }

        mostrarPreviewImagem(i);
    }

    /**
     * The file is decoded at a quarter of its size and scaled to 380x350. The title numbers
     * from 1, so position 0 shows as "Imagem TIPO: 1".
     */
    private void mostrarPreviewImagem(int posicao) {
        ImagemFechamento fotoFechamentoTemp = this.imagensPreview.get(posicao);
        final Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        // Título com o tipo e a posição da imagem
        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), (posicao + 1)));

        // Sair do Preview
        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(v -> imageDialog.dismiss());

        // Excluir imagem
        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(view -> excluirImagem(posicao, imageDialog, view));

        ImageView image = dialogView.findViewById(R.id.imagem);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(fotoFechamentoTemp.getImagem().getAbsolutePath(), options), 380, 350, true);
        image.setImageBitmap(compress);

        imageDialog.setContentView(dialogView);

        if (imageDialog.getWindow() == null)
            throw new AssertionError();

        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        imageDialog.getWindow().setLayout(width, height);
        imageDialog.show();
    }

    /**
     * Removes the photo from the saved paths (first path match) and removes one entry of its type
     * from tiposImagensSalvas, since several photos may share a type. It saves, then removes the
     * thumbnail and the preview entry and re-enables the add tile. The image file itself is not
     * deleted here.
     */
    private void excluirImagem(int posicao, Dialog imageDialog, View view) {
        if (this.imagensPreview.size() > 0) {
            int index = 0;
            boolean exclui = false;

            String imagemExcluir = this.imagensPreview.get(posicao).getImagem().getAbsolutePath();

            for (ImagemSalva temp : this.imagensSalvas.getImagens()) {
                if (temp.getCaminho().equals(imagemExcluir)) {
                    exclui = true;
                    break;
                }
                index++;
            }

            if (exclui)
                this.imagensSalvas.getImagens().remove(index);


            index = 0;
            exclui = false;

            String tipo = this.imagensPreview.get(posicao).getTipo();

            for (String temp : this.tiposImagensSalvas) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                index++;
            }

            if (exclui)
                this.tiposImagensSalvas.remove(index);


            salvarImagensSalvas();


            gridImagens.removeViewAt(posicao);
            this.imagensPreview.remove(posicao);
            this.quantidadeImagens--;

            addImageDocumento.setVisibility(View.VISIBLE);
        }

        imageDialog.dismiss();
    }

    /**
     * The Handler is created on the UI thread, so salvarDadosFechamento runs after the current
     * message and the progress dialog can appear first.
     */
    private void iniciarSalvarFechamento() {
        this.dialogPreview.show();

        Handler mainHandler = new Handler();
        mainHandler.post(this::salvarDadosFechamento);
    }

    /**
     * Fills the payload from the call, the login and the in-memory lists, saves it, marks the
     * closing saved and locks both spinners. It then either asks for a signature or sends.
     */
    private void salvarDadosFechamento() {

        if (this.dadosFechamento == null) {
            this.dadosFechamento = new DadosFechamento(this.atendimento.getCodAtendimento(), this.atendimento.getIdEmpresa());
        }

        this.dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        this.dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        this.dadosFechamento.setInicioAtividade(DataUtil.formatarDataEnvio(this.statusTecnico.getInicioAtividade()));
        this.dadosFechamento.setCodTecnico(login.getCodTecnico());
        this.dadosFechamento.setCodFechamento(this.fechamentoSelecionado.getCodFechamento());

        // A charging type that is not solved, on a call that bills unproductive visits, always
        // charges ("S"). Otherwise a charging type charges only when services were selected, so
        // zero ids gives "N". Non-charging types always get "N".
        if (this.fechamentoSelecionado != null && this.fechamentoSelecionado.getGeraCobrancaVisita()) {
            if (!this.fechamentoSelecionado.isSolucionado() && this.atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                this.dadosFechamento.setGeraCobranca("S");
            } else {
                this.dadosFechamento.setGeraCobranca(this.dadosFechamento.getIdsServicos() == null || this.dadosFechamento.getIdsServicos().size() <= 0 ? "N" : "S");
            }
        } else {
           this.dadosFechamento.setGeraCobranca("N");
        }

        // The flag is kept only when materials were actually added, so a "yes" with an empty list
        // is sent as false. integraSap sends whole objects; otherwise each material becomes a code
        // and quantity item.
        if (this.dadosFechamento.isMovimentaMaterial() && !this.materiais.isEmpty()) {
            if (this.login.getIntegraSap()) {
                this.dadosFechamento.setMateriais(this.materiais);
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();

                for (Material mat : this.materiais) {
                    movimentacaoMaterials.add(new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }

                this.dadosFechamento.setMovimentacaoMateriais(movimentacaoMaterials);
            }

            this.dadosFechamento.setMovimentaMaterial(true);
        } else {
            this.dadosFechamento.setMovimentaMaterial(false);
        }

        if (this.dadosFechamento.isMovimentaEquipamentoCliente() && !equipamentosCliente.isEmpty()) {
            if (this.login.getIntegraSap()) {
                this.dadosFechamento.setEquipamentosCliente(this.equipamentosCliente);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();

                // An item carrying both catalogue id and product id is sent with MAC, cost and
                // both ids; otherwise only its product code is sent.
                for (Equipamento equi : this.equipamentosCliente) {
                    if (equi.getIdItemCatalogo() != null && equi.getIdProduto() != null) {
                        movimentacaoEquipamentosCliente.add(new MovimentacaoEquipamentoItem(equi.getMac(), equi.getValorCusto(), equi.getIdProduto(), equi.getIdItemCatalogo()));
                    } else {
                        movimentacaoEquipamentosCliente.add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                    }
                }

                this.dadosFechamento.setMovimentacaoEquipamentosCliente(movimentacaoEquipamentosCliente);
            }

            this.dadosFechamento.setMovimentaEquipamentoCliente(true);
        } else {
            this.dadosFechamento.setMovimentaEquipamentoCliente(false);
        }

        if (this.dadosFechamento.isMovimentaEquipamento() && !this.equipamentos.isEmpty()) {
            if (this.login.getIntegraSap()) {
                this.dadosFechamento.setEquipamentos(this.equipamentos);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();

                for (Equipamento equi : this.equipamentos) {
                    movimentacaoEquipamentos.add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }

                this.dadosFechamento.setMovimentacaoEquipamentos(movimentacaoEquipamentos);
            }

            this.dadosFechamento.setMovimentaEquipamento(true);
        } else {
            this.dadosFechamento.setMovimentaEquipamento(false);
        }

        // Rescheduling builds the justification from MOTIVO_REAGENDAMENTO, the call's previous
        // justification and the type description. The observation uses the same format over the
        // call's own observation, not over the edit box.
        if (FechamentoTipoChecker.isReagendamento(fechamentoSelecionado)) {
            String justificativa = "";
            if (this.atendimento.getJustificativaReagendamento() != null && !this.atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = this.atendimento.getJustificativaReagendamento();
            }

            ConstantesFechamento constantes = ConstantesFechamento.MOTIVO_REAGENDAMENTO;
            justificativa = String.format(constantes.getValor(), justificativa, this.fechamentoSelecionado.getDescricaoFechamento());

            this.dadosFechamento.setJustificativa(justificativa);
            String observacao = this.atendimento.getObservacao() == null ? "" : this.atendimento.getObservacao();
            observacao = String.format(constantes.getValor(), observacao, this.fechamentoSelecionado.getDescricaoFechamento());

            this.dadosFechamento.setJustificativa(justificativa);
            this.dadosFechamento.setJustificativa(justificativa);
            this.dadosFechamento.setObservacao(observacao);
            this.dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        } else if (FechamentoTipoChecker.isRealizado(this.fechamentoSelecionado)) {
            // A realised call formats TECNICO_REALIZOU_ATENDIMENTO with the previous justification
            // and the technician's name.
            String justificativa = "";
            if (this.atendimento.getJustificativaReagendamento() != null && !this.atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = this.atendimento.getJustificativaReagendamento();
            }

            justificativa = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(), justificativa, this.login.getNomeTecnico());

            this.dadosFechamento.setJustificativa(justificativa);
            this.dadosFechamento.setObservacao(this.obsFechamentoInsCon.getText().toString());
            this.dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());


        } else {
            this.dadosFechamento.setJustificativa("");
            this.dadosFechamento.setObservacao(this.obsFechamentoInsCon.getText().toString());
            this.dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        }

        // Always set from the edit box, so the text the technician typed is present even when the
        // observation field was rewritten above.
        this.dadosFechamento.setObservacaoFechamento(this.obsFechamentoInsCon.getText().toString());
        this.dadosFechamento.setSerialMac(this.serialMacFechamentoInsCon.getText().toString());

        // The payload is saved before Etapas marks the closing saved, so a restored screen never
        // reports a saved closing without its data.
        salvarDadosLocais();
        this.etapas.setFechamentoSalvo(true);
        this.tipoFechamento.setEnabled(false);
        this.cobrancaServico.setEnabled(false);
        salvarEtapas();

        this.dialogPreview.dismiss();

        // A required signature stops the flow here and shows only the signature card; the
        // signature dialog opens if none is open or done.
        if (this.fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
            if (!this.assinaturaAtiva && !this.assinado) {
                AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
            }

            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.VISIBLE, View.GONE
            );
        } else {
            if (!FechamentoTipoChecker.isComMovimentacao(this.fechamentoSelecionado)) {
                if (this.fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!this.assinaturaAtiva && !this.assinado) {
                        AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
                    }

                    FechSupLocaNavegacao.setVisibilidadeCards(
                            View.GONE, View.GONE, //Imagem Documento
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.VISIBLE, View.GONE
                    );
                } else {
                    enviarFechamento();
                }
            } else {
                enviarFechamento();
            }
        }
    }

    /**
     * Only shows the progress dialog and hands off the payload; closing that dialog is left to
     * whoever calls getDialogFechamento.
     */
    private void enviarFechamento() {
        this.dialogFechamento.show();

        FechamentoApiHelper.enviarFechamento(this, login, this.dadosFechamento);
    }

    /**
     * Receives the customer's equipment, binds it to the spinner and closes the loading dialog
     * that abrirMovimentacaoEquipamentoCliente opened.
     */
    public void carregarEquipamentosCliente(List<Equipamento> equipamentos) {
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));

        this.adapterEquipamentoCliente = new ArrayAdapter<>(FechSupLocaActivity.this, android.R.layout.simple_list_item_1, equipamentos);
        this.equipamentoCliente.setAdapter(this.adapterEquipamentoCliente);

        this.dialogEquipamentosCliente.dismiss();
    }

    private void adicionarEquipamentoAdapter(Equipamento equipamento) {
        this.adapterEquipamentos.add(equipamento);
    }

    /**
     * Removes the first entry with the same codProduto and puts the equipment back into the
     * suggestions so it can be picked again. A null argument only refreshes the list.
     */
    public void removerEquipamento(Equipamento equipamento) {
        if (equipamento != null) {
            int index;
            for (index = 0; index < equipamentos.size(); index++) {
                if (equipamentos.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue())
                    break;
            }

            equipamentos.remove(index);
            adicionarEquipamentoAdapter(equipamento);
        }

        ((EquipamentoAdapter) equipamentosLista.getAdapter()).setEquipamentos(equipamentos);
        equipamentosLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Removes the added item from the suggestions and clears the typed text, so it cannot be added
     * a second time.
     */
    private void limparSelecaoEquipamento(Equipamento equipamento) {
        this.adapterEquipamentos.remove(equipamento);
        this.equipamentosAutoComplete.setText("");
    }

    /**
     * Removes the first material with the same codMaterial; materials are not returned to any
     * picker. A null argument only refreshes the list.
     */
    public void removerMaterial(Material material) {
        if (material != null) {
            int index;
            for (index = 0; index < materiais.size(); index++) {
                if (materiais.get(index).getCodMaterial().longValue() == material.getCodMaterial().longValue())
                    break;
            }

            materiais.remove(index);
        }

        ((MaterialAdapter) materiaisLista.getAdapter()).setMateriais(materiais);
        materiaisLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Finds the spinner item with the same codProduto and removes it. Nothing changes when none is
     * found.
     */
    private void removerDaListaCliente(Equipamento equipamento) {
        boolean ok = false;
        int i;

        for (i = 0; i < this.adapterEquipamentoCliente.getCount(); i++) {
            if (equipamento.getCodProduto().longValue() == this.adapterEquipamentoCliente.getItem(i).getCodProduto().longValue()) {
                ok = true;
                break;
            }
        }

        if (ok) {
            Equipamento equiRemove = this.adapterEquipamentoCliente.getItem(i);
            this.adapterEquipamentoCliente.remove(equiRemove);
        }
    }

    /**
     * Removes the first customer item with the same codProduto and returns it to the spinner for
     * re-selection.
     */
    public void removerEquipamentoCliente(Equipamento equipamento) {
        if (equipamento != null) {
            int index;
            for (index = 0; index < equipamentosCliente.size(); index++) {
                if (equipamentosCliente.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue())
                    break;
            }

            equipamentosCliente.remove(index);
            adicionarEquipamentoClienteDisponivel(equipamento);
        }

        ((EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter()).setEquipamentos(equipamentosCliente);
        equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    private void adicionarEquipamentoClienteDisponivel(Equipamento equipamento) {
        this.adapterEquipamentoCliente.add(equipamento);
    }

    /**
     * Photo mode is entered even when no camera app resolves. The pending entry and its type are
     * appended before the camera starts, so onActivityResult finds them at index
     * quantidadeImagens. The FileProvider authority is the PROVIDER pattern filled with this
     * package name.
     */
    private void capturarFoto(String tipo) {
        this.tirandoFoto = true;
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = ArquivoUtil.criarArquivoImagem(FechSupLocaActivity.this, tipo, this.atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), String.format(ConstantesFechamento.PROVIDER.getValor(), getApplicationContext().getPackageName()), photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                this.imagensPreview.add(new ImagemFechamento(photoFile, tipo));
                this.tiposImagensSalvas.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Handles the scanner, camera and gallery results, and always ends by showing the image card.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        try {
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && this.lendoCodigoBarras) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (intentResult != null) {
                    if (intentResult.getContents() != null) {
                        // Colons are stripped and 12 characters are required, so
                        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and is looked up. Any other
                        // length shows a toast.
                        String macAddress = intentResult.getContents().replace(":", "");
                        if (macAddress.length() == 12) {
                            EquipamentoMacUtil.buscarPorMac(FechSupLocaActivity.this, macAddress);
                        } else {
                            Toast.makeText(FechSupLocaActivity.this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // Any result other than a scan returns to photo mode, unless customer equipment is
                // being moved or a scan is in progress.
                if (!this.movimentandoEquipamentoCliente && !this.lendoCodigoBarras)
                    this.tirandoFoto = true;
            }

            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // The pending entry added by capturarFoto sits at this index. After the
                    // thumbnail is added the counter moves past it, and the file is recorded and
                    // saved.
                    File foto = this.imagensPreview.get(this.quantidadeImagens).getImagem();

                    String caminho = foto.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap image = BitmapFactory.decodeFile(caminho, options);
                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                    adicionarPreviewImagem(compressed, this.quantidadeImagens);
                    this.quantidadeImagens++;
                    if (this.quantidadeImagens >= 6) {
                        addImageDocumento.setVisibility(View.GONE);
                    }

                    this.imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagensSalvas();
                }

                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked content is copied to a temporary file, then into a new file
                    // created for the stored type. Gallery photos therefore share the camera's
                    // naming, which carregarImagensSalvas relies on to read the type back.
                    File imagemTemp = ArquivoUtil.copiarDaUri(this, resultData.getData(), this.tipoImagemSelecionada, this.atendimento.getCodContrato());

                    if (imagemTemp != null) {
                        this.tipoImagemSelecionada = this.tipoImagemSelecionada != null && !this.tipoImagemSelecionada.trim().equals("") ? this.tipoImagemSelecionada : "PADRAO";

                        File imagemDst = ArquivoUtil.criarArquivoImagem(FechSupLocaActivity.this, this.tipoImagemSelecionada, this.atendimento.getCodContrato());
                        ArquivoUtil.copiar(imagemTemp, imagemDst);

                        this.imagensPreview.add(new ImagemFechamento(imagemDst, this.tipoImagemSelecionada));
                        this.tiposImagensSalvas.add(this.tipoImagemSelecionada);

                        String caminho = imagemDst.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap image = BitmapFactory.decodeFile(caminho, options);
                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                        adicionarPreviewImagem(compressed, this.quantidadeImagens);
                        this.quantidadeImagens++;
                        if (this.quantidadeImagens >= 6) {
                            addImageDocumento.setVisibility(View.GONE);
                        }

                        this.imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagensSalvas();
                    }
                }
            } else {
                // A cancelled camera drops the pending entry and its type from the same index, so
                // both lists stay aligned with the grid.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    this.imagensPreview.remove(this.quantidadeImagens);
                    this.tiposImagensSalvas.remove(this.quantidadeImagens);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure during a camera result the pending entry is dropped the same way, as
            // long as it is there.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo() && this.imagensPreview.size() > this.quantidadeImagens) {
                this.imagensPreview.remove(this.quantidadeImagens);
                this.tiposImagensSalvas.remove(this.quantidadeImagens);
            }
        }

        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) FechSupLocaNavegacao.setVisibilidadeCards(
                View.GONE, View.VISIBLE, //Imagem Documento
                View.GONE, View.GONE,
                View.GONE, View.GONE,
                View.GONE, View.GONE,
                View.GONE, View.GONE,
                View.GONE, View.GONE
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Navigation is released before the views are unbound.
        FechSupLocaNavegacao.liberar();
        unbinder.unbind();
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Fechamento getFechamentoSelecionado() {
        return fechamentoSelecionado;
    }

    public Dialog getDialogAssinatura() {
        return dialogAssinatura;
    }

    public void setDialogAssinatura(Dialog alertaAnexarAssinatura) {
        this.dialogAssinatura = alertaAnexarAssinatura;
    }

    public Dialog getDialogAnexarImagensCompat() {
        return dialogAnexarImagens;
    }

    public Atendimento getAtendimento() {
        return this.atendimento;
    }

    public Button getAvancarImagem() {
        return this.avancarImagem;
    }

    public Button getVoltarImagem() {
        return this.voltarImagem;
    }

    public DadosFechamento getDadosFechamento() {
        return dadosFechamento;
    }

    public Dialog getDialogFechamento() {
        return dialogFechamento;
    }

    public void setDialogFechamento(Dialog alertaFechamento) {
        this.dialogFechamento = alertaFechamento;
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

    public void setDialogPreview(Dialog alertaPreviewFechamento) {
        this.dialogPreview = alertaPreviewFechamento;
    }

    public Dialog getDialogAtualizando() {
        return dialogAtualizando;
    }

    public void setDialogAtualizando(Dialog atualizandoAtendimento) {
        this.dialogAtualizando = atualizandoAtendimento;
    }

    public Dialog getDialogAnexarImagens() {
        return dialogAnexarImagens;
    }

    public void setDialogAnexarImagens(Dialog alertaAnexarImagens) {
        this.dialogAnexarImagens = alertaAnexarImagens;
    }

    public Integer getCobrancaAnterior() {
        // Reports 0 when no position was recorded.
        return this.cobrancaAnterior != null ? this.cobrancaAnterior : 0;
    }

    /**
     * Stores the position. When the payload currently says no charge ("N"), the billed service id
     * is cleared and the cleared value is logged.
     */
    public void setCobrancaAnterior(Integer cobrancaAnterior) {
        this.cobrancaAnterior = cobrancaAnterior;
        if ("N".equals(this.dadosFechamento.getGeraCobranca())) {
            this.dadosFechamento.setIdServicoCobranca(null);
            Log.e("setCobrancaAnterior", this.dadosFechamento.getIdServicoCobranca() + "");
        }
    }

    public void setDialogEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.dialogEquipamentosCliente = alertaEquipamentosCliente;
    }

    public void setDialogObtendoMaterial(Dialog alertaObtendoMaterial) {
        this.dialogObtendoMaterial = alertaObtendoMaterial;
    }

    /**
     * The Boolean is unboxed on assignment, so null must not be passed.
     */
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

    /**
     * Unboxed on assignment as well; null must not be passed.
     */
    public void setTirandoFoto(Boolean tirandoFoto) {
        this.tirandoFoto = tirandoFoto;
    }

    public Dialog getDialogObtendoAssinatura() {
        return dialogObtendoAssinatura;
    }

    public void setDialogObtendoAssinatura(Dialog alertaObtendoAssinatura) {
        this.dialogObtendoAssinatura = alertaObtendoAssinatura;
    }

    public void setDialogMovimentacaoSAP(Dialog alertaMovimentacaoSAP) {
        this.dialogMovimentacaoSAP = alertaMovimentacaoSAP;
    }

    public Button getFinalizarAtendimento() {
        return finalizarAtendimento;
    }

    public Login getLogin() {
        return login;
    }

    public void setDialogObtendoEquipamento(Dialog alertaObtendoEquipamento) {
        this.dialogObtendoEquipamento = alertaObtendoEquipamento;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public Dialog getDialogObtendoMaterial() {
        return dialogObtendoMaterial;
    }

    public EquipamentoAutoCompleteAdapter getAdapterEquipamentos() {
        return adapterEquipamentos;
    }

    public List<Material> getMateriais() {
        return materiais;
    }

    public void setEquipamentoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoSelecionado = equipamentoTecnicoSelecionado;
    }

    /**
     * Public so that helpers can persist progress after their own work.
     */
    public void salvarEtapas() {
        EtapasDao.salvar(this.etapas);
    }

    public void salvarDadosLocais() {
        DadosFechamentoDao.salvar(this.dadosFechamento);
    }

    @OnClick(R.id.visualizarOSEvent)
    public void visualizarOSEvent() {
        // Shows the service order for this call, using the login.
        OrdemServicoViewer.visualizar(this, this.login, this.atendimento);
    }

    @OnClick(R.id.fecharEvent)
    public void fecharEvent() {
        // Hands the call and login to Functions.atualizaAtendimentos.
        Functions.atualizaAtendimentos(this, this.atendimento, this.login);
    }

    public void salvarAtendimentoLocal() {
        AtendimentoDao.salvar(this.atendimento);
    }

    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        // Opens the verification dialog for this customer under the tag "VESAP".
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment.novaInstancia("Verificar Equipamento SAP", atendimento.getCodCliente(), login.getIntegraSap());
        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        // Opens the registration dialog, given this activity, under the tag "CASAP".
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.novaInstancia("Cadastra Equipamento", this, login.getIntegraSap());
        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Appends without the codProduto duplicate check that adicionaEquipamentoClienteEvent applies,
     * then refreshes the list.
     */
    public void adicionarEquipamentoClienteLista(Equipamento equipamento) {
        this.equipamentosCliente.add(equipamento);

        ((EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter()).setEquipamentos(equipamentosCliente);
        equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        mostrarTemMovimentacao();
    }

    /**
     * Back from the material yes/no card: to the equipment step unless its rule is NAO, else to
     * the start.
     */
    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            mostrarTemMovimentacao();
        }
    }

    /**
     * Back from the customer-equipment yes/no card: to material, then equipment, then the start,
     * skipping steps whose rule is NAO.
     */
    @OnClick(R.id.voltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoMaterial();
        } else {
            if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                mostrarMovimentacaoEquipamento();
            } else {
                mostrarTemMovimentacao();
            }
        }
    }

    /**
     * "Yes" opens the equipment list card. "No" continues to material, then customer equipment,
     * then serial/MAC or observation, setting each skipped movement flag to false. With no radio
     * checked, nothing changes except the save.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        if (this.groupSimNao.getCheckedRadioButtonId() == this.simMov.getId()) {
            this.dadosFechamento.setMovimentaEquipamento(true);

            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.VISIBLE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );
        } else {
            if (this.groupSimNao.getCheckedRadioButtonId() == this.naoMov.getId()) {
                this.dadosFechamento.setMovimentaEquipamento(false);

                if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        this.dadosFechamento.setMovimentaMaterial(true);
                        this.abrirMovimentacaoMaterial();

                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.GONE, View.VISIBLE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );

                    } else {
                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.VISIBLE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );

                    }
                } else {
                    this.dadosFechamento.setMovimentaMaterial(false);
                    if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                            this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                            this.abrirMovimentacaoEquipamentoCliente();

                            FechSupLocaNavegacao.setVisibilidadeCards(
                                    View.GONE, View.GONE, //Imagem Documento
                                    View.GONE, View.GONE,
                                    View.GONE, View.GONE,
                                    View.GONE, View.VISIBLE,
                                    View.GONE, View.GONE,
                                    View.GONE, View.GONE
                            );

                        } else {
                            FechSupLocaNavegacao.setVisibilidadeCards(
                                    View.GONE, View.GONE, //Imagem Documento
                                    View.GONE, View.GONE,
                                    View.GONE, View.GONE,
                                    View.VISIBLE, View.GONE,
                                    View.GONE, View.GONE,
                                    View.GONE, View.GONE
                            );

                        }
                    } else {
                        this.dadosFechamento.setMovimentaEquipamentoCliente(false);
                        if (this.etapas.isExigeSerialMac()) {
                            FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
                        } else {
                            FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
                        }
                    }
                }
            }
        }

        salvarDadosLocais();
    }

    /**
     * Anything other than "yes", including nothing checked, counts as "no" and moves on to
     * customer equipment or serial/MAC.
     */
    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        if (this.groupSimNaoMaterial.getCheckedRadioButtonId() == this.simMovMaterial.getId()) {
            this.dadosFechamento.setMovimentaMaterial(true);
            this.abrirMovimentacaoMaterial();

            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.VISIBLE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        } else {
            this.dadosFechamento.setMovimentaMaterial(false);
            if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                    this.abrirMovimentacaoEquipamentoCliente();

                    FechSupLocaNavegacao.setVisibilidadeCards(
                            View.GONE, View.GONE, //Imagem Documento
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.VISIBLE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE
                    );

                } else {
                    FechSupLocaNavegacao.setVisibilidadeCards(
                            View.GONE, View.GONE, //Imagem Documento
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.VISIBLE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE
                    );

                }
            } else {
                this.dadosFechamento.setMovimentaEquipamentoCliente(false);
                if (this.etapas.isExigeSerialMac()) {
                    FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
                }
            }
        }

        salvarDadosLocais();
    }

    /**
     * "Yes" fetches customer equipment if needed and shows its list; anything else clears the flag
     * and moves on. The choice is saved in both cases.
     */
    @OnClick(R.id.avancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        if (this.groupSimNaoEquiCliente.getCheckedRadioButtonId() == this.simMovEquiCliente.getId()) {
            this.dadosFechamento.setMovimentaEquipamentoCliente(true);
            this.abrirMovimentacaoEquipamentoCliente();

            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.VISIBLE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );
        } else {
            this.dadosFechamento.setMovimentaEquipamentoCliente(false);
            if (this.etapas.isExigeSerialMac()) {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
            } else {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
            }
        }

        salvarDadosLocais();
    }

    /**
     * Requires a non-blank serial/MAC, which is saved untrimmed. Next comes photos when they are
     * required and not yet sent, otherwise the observation card after the preview is refreshed.
     */
    @OnClick(R.id.avancarSerialMacFechamento)
    public void avancarSerialMacEvent() {
        if (!this.serialMacFechamentoInsCon.getText().toString().trim().equals("")) {
            this.dadosFechamento.setSerialMac(this.serialMacFechamentoInsCon.getText().toString());
            salvarDadosLocais();

            if (!this.etapas.getFotosEnviadas() && this.fechamentoSelecionado.getImagensConclusaoVisita()) {
                this.tirandoFoto = true;
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ImagensFechamento.getIndice());
            } else {
                atualizarPreview();
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
            }

        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_serial_ou_mac));
        }
    }

    /**
     * With optional equipment movement, goes back to the image card; otherwise it goes to the
     * start of the flow.
     */
    @OnClick(R.id.voltarSerialMacFechamento)
    public void voltarSerialMacEvent() {
        if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ImagensFechamento.getIndice());
        } else {
            mostrarTemMovimentacao();
        }
    }

    /**
     * The saved flag decides between the equipment list card and its yes/no card.
     */
    private void mostrarMovimentacaoEquipamento() {
        if (this.dadosFechamento.isMovimentaEquipamento()) {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.VISIBLE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        } else {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.VISIBLE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        }
    }

    private void mostrarMovimentacaoMaterial() {
        if (this.dadosFechamento.isMovimentaMaterial()) {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.VISIBLE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        } else {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.VISIBLE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        }
    }

    /**
     * Also marks the customer-equipment step active whenever its list card is shown.
     */
    private void mostrarMovimentacaoEquipamentoCliente() {
        if (this.dadosFechamento.isMovimentaEquipamentoCliente()) {
            this.movimentandoEquipamentoCliente = true;
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.VISIBLE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        } else {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.VISIBLE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        }
    }

    /**
     * When visit photos are required and not all were sent, enters photo mode; otherwise it shows
     * the first card.
     */
    private void mostrarTemMovimentacao() {
        if (this.fechamentoSelecionado.getImagensConclusaoVisita() && !this.etapas.getFotosEnviadas()) {
            this.tirandoFoto = true;
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.GONE, View.VISIBLE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        } else {
            FechSupLocaNavegacao.setVisibilidadeCards(
                    View.VISIBLE, View.GONE, //Imagem Documento
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE,
                    View.GONE, View.GONE
            );

        }
    }

    /**
     * Entry point of the movement steps. When the call moves stock, the first rule that is not NAO
     * wins, in the order equipment, material, customer equipment: SIM opens that list (fetching
     * materials or customer equipment) and anything else shows its yes/no card. With every rule
     * NAO, or no stock movement, it goes to serial/MAC or observation.
     */
    public void avancarMovimentacao() {
        if (this.atendimento.getMovimentaEstoqueAtendimento()) {
            if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamento(true);

                    FechSupLocaNavegacao.setVisibilidadeCards(
                            View.GONE, View.GONE, //Imagem Documento
                            View.GONE, View.VISIBLE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE
                    );
                } else {
                    FechSupLocaNavegacao.setVisibilidadeCards(
                            View.GONE, View.GONE, //Imagem Documento
                            View.VISIBLE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE,
                            View.GONE, View.GONE
                    );

                }
            } else {
                if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name()))
                    if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        this.dadosFechamento.setMovimentaMaterial(true);
                        this.abrirMovimentacaoMaterial();

                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.GONE, View.VISIBLE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );

                    } else {
                        FechSupLocaNavegacao.setVisibilidadeCards(
                                View.GONE, View.GONE, //Imagem Documento
                                View.GONE, View.GONE,
                                View.VISIBLE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE,
                                View.GONE, View.GONE
                        );

                    }
                else {
                    if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                            this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                            this.abrirMovimentacaoEquipamentoCliente();

                            FechSupLocaNavegacao.setVisibilidadeCards(
                                    View.GONE, View.GONE, //Imagem Documento
                                    View.GONE, View.GONE,
                                    View.GONE, View.GONE,
                                    View.GONE, View.VISIBLE,
                                    View.GONE, View.GONE,
                                    View.GONE, View.GONE
                            );

                        } else {
                            FechSupLocaNavegacao.setVisibilidadeCards(
                                    View.GONE, View.GONE, //Imagem Documento
                                    View.GONE, View.GONE,
                                    View.GONE, View.GONE,
                                    View.VISIBLE, View.GONE,
                                    View.GONE, View.GONE,
                                    View.GONE, View.GONE
                            );

                        }
                    } else {
                        if (this.etapas.isExigeSerialMac()) {
                            FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
                        } else {
                            FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
                        }
                    }
                }
            }
        } else {
            Functions.DialogPers(this ,"Atendimento marcado para não movimentar estoque." , "Entendi");
            if (this.etapas.isExigeSerialMac()) {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.SerialMacFechamentoCard.getIndice());
            } else {
                FechSupLocaNavegacao.mostrarCard(FechSupLocaNavegacao.Card.ObservacaoFechamento.getIndice());
            }
        }

    }

    public void abrirMovimentacaoMaterial() {
        // Materials are fetched behind a loading dialog only when integraSap is off; otherwise
        // nothing is fetched here.
        if (!this.login.getIntegraSap()) {
            this.dialogObtendoMaterial.show();
            FechamentoApiHelper.buscarMateriais(this, login);
        }
    }

    public void abrirMovimentacaoEquipamentoCliente() {
        // Fetches only when neither the spinner source nor the chosen list holds anything, so
        // returning to this step does not reload it.
        if (this.adapterEquipamentoCliente == null || this.adapterEquipamentoCliente.isEmpty()) {
            if (this.equipamentosCliente == null || this.equipamentosCliente.isEmpty()) {
                this.dialogEquipamentosCliente.show();
                vincularContrato();
                this.movimentandoEquipamentoCliente = true;
            }
        }

    }
}
