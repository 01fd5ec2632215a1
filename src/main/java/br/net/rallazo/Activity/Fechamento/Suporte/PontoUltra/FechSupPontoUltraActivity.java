/*
 * Runs the multi-step closing of a service visit: the technician picks a closing type and then
 * walks through mapping data, photos, stock and customer equipment moves, serial or MAC,
 * observation and billed services before a preview, a confirmation and a signature. Progress
 * survives restarts because Etapas, DadosFechamento and ImagensSalvas are loaded per atendimento
 * in onStart and written back through their DAOs on pause, on back press and at many step changes.
 * Each step is a card, and almost every button handler picks the next card from the atendimento's
 * movement rules (SIM, NAO or OPCIONAL) and the flags tirandoFoto, aguardandoEquipamentoCliente
 * and leitorMovEquipAberto. Sending images, the closing and the signature is handed to service
 * classes that receive this activity and reach back through its public getters and setters.
 * atualizarFluxo is the central router, run when a closing type is chosen and again when its
 * services arrive.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.PontoUltra;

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
import br.net.rallazo.api.rest.BuscaServicosApi;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.service.ContratoService;
import br.net.rallazo.service.envio.fechamento.FechamentoService;
import br.net.rallazo.service.envio.imagem.ImagemService;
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

public class FechSupPontoUltraActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;

    //Cards
    @BindView(R.id.movimentaEquipamentosCard) CardView movimentaEquipamentosCard;
    @BindView(R.id.movimentaMateriaisCard) CardView movimentaMateriaisCard;
    @BindView(R.id.previewFechamentoCard) CardView previewFechamentoCard;
    @BindView(R.id.imagensFechamentoCard) CardView imagensFechamentoCard;
    @BindView(R.id.movimentaEquipamentosClienteCard) CardView movimentaEquipamentosClienteCard;
    @BindView(R.id.observacaoFechamentoCard) CardView observacaoFechamentoCard;
    @BindView(R.id.serialMacFechamentoCard) CardView serialMacFechamentoCard;
    @BindView(R.id.assinaturaFechamentoCard) CardView assinaturaFechamentoCard;
    @BindView(R.id.visualizarOSAssinadaCard) CardView visualizarOSAssinadaCard;
    /**
     * Starts hidden in onCreate together with servicoCobrancaLayout.
     */
    @BindView(R.id.geraCobrancaLayout) LinearLayout geraCobrancaLayout;
    @BindView(R.id.temMovimentacaoEquipamentoCard) CardView temMovimentacaoEquipamentoCard;
    @BindView(R.id.temMovimentacaoMaterialCard) CardView temMovimentacaoMaterialCard;
    @BindView(R.id.temMovimentacaoEquipamentoClienteCard) CardView temMovimentacaoEquipamentoClienteCard;
    @BindView(R.id.dadosMapeamentoCard) CardView dadosMapeamentoCard;
    @BindView(R.id.servicoCobrancaCard) CardView servicoCobrancaCard;
    @BindView(R.id.servicoCobrancaLayout) LinearLayout servicoCobrancaLayout;

    //Campos
    @BindView(R.id.tipoFechamento) Spinner tipoFechamento;
    @BindView(R.id.cobrancaServico) Spinner cobrancaServico;
    @BindView(R.id.equipamentoCliente) Spinner equipamentoCliente;
    @BindView(R.id.equipamentosAutoComplete)
    AutoCompleteTextView equipamentosAutoComplete;
    @BindView(R.id.obsFechamentoInsCon) EditText obsFechamentoInsCon;
    @BindView(R.id.serialMacFechamentoInsCon) EditText serialMacFechamentoInsCon;
    @BindView(R.id.servicoCobranca) Spinner servicoCobranca;

    //RadioGroups
    @BindView(R.id.groupSimNao) RadioGroup groupSimNao;
    @BindView(R.id.simMov) RadioButton simMov;
    @BindView(R.id.naoMov) RadioButton naoMov;
    @BindView(R.id.groupSimNaoMaterial) RadioGroup groupSimNaoMaterial;
    @BindView(R.id.simMovMaterial) RadioButton simMovMaterial;
    @BindView(R.id.naoMovMaterial) RadioButton naoMovMaterial;
    @BindView(R.id.groupSimNaoEquiCliente) RadioGroup groupSimNaoEquiCliente;
    @BindView(R.id.simMovEquiCliente) RadioButton simMovEquiCliente;
    @BindView(R.id.naoMovEquiCliente) RadioButton naoMovEquiCliente;

    @BindView(R.id.criarEquipamento) Button criarEquipamento;
    @BindView(R.id.verificarEquipamento) Button verificarEquipamento;
    //listas
    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;
    @BindView(R.id.equipamentosClienteLista)
    RecyclerView equipamentosClienteLista;
    @BindView(R.id.materiaisLista) RecyclerView materiaisLista;
    @BindView(R.id.servicosLista) RecyclerView servicosLista;

    //Botoes
    @BindView(R.id.avancarEquipamentoCliente) Button avancarEquipamentoCliente;
    @BindView(R.id.voltarEquipamentoCliente) Button voltarEquipamentoCliente;
    @BindView(R.id.avancarMaterial) Button avancarMaterial;
    @BindView(R.id.voltarMaterial) Button voltarMaterial;
    @BindView(R.id.avancarEquipamento) Button avancarEquipamento;
    @BindView(R.id.voltarImagem) Button voltarImagem;
    @BindView(R.id.voltarTemMovimentacao) Button voltarTemMovimentacao;
    @BindView(R.id.voltarTemMovimentacaoMaterial) Button voltarTemMovimentacaoMaterial;
    @BindView(R.id.voltarTemMovimentacaoEquiCliente) Button voltarTemMovimentacaoEquiCliente;
    @BindView(R.id.avancarTemMovimentacao) Button avancarTemMovimentacao;
    @BindView(R.id.avancarTemMovimentacaoMaterial) Button avancarTemMovimentacaoMaterial;
    @BindView(R.id.avancarTemMovimentacaoEquiCliente) Button avancarTemMovimentacaoEquiCliente;
    @BindView(R.id.previewAssinatura) ImageView previewAssinatura;
    @BindView(R.id.dataHoraChegada) TextView dataHoraChegada;
    @BindView(R.id.observacaoPreview) TextView observacaoPreview;
    @BindView(R.id.equipamentosPreview) TextView equipamentosPreview;
    @BindView(R.id.equipamentosClientePreview) TextView equipamentosClientePreview;
    @BindView(R.id.materiaisPreview) TextView materiaisPreview;
    @BindView(R.id.gridImagens) GridLayout gridImagens;
    @BindView(R.id.addImageDocumento) LinearLayout addImageDocumento;
    @BindView(R.id.avancarDadosMapeamento) Button avancarDadosMapeamento;
    @BindView(R.id.avancarImagem) Button avancarImagem;
    @BindView(R.id.avancarObservacaoFechamento) Button avancarObservacaoFechamento;
    @BindView(R.id.voltarObservacaoFechamento) Button voltarObservacaoFechamento;
    @BindView(R.id.avancarPreviewFechamento) Button avancarPreviewFechamento;
    @BindView(R.id.voltarPreviewFechamento) Button voltarPreviewFechamento;
    @BindView(R.id.voltarSerialMacFechamento) Button voltarSerialMacFechamento;
    @BindView(R.id.avancarSerialMacFechamento) Button avancarSerialMacFechamento;
    @BindView(R.id.finalizarAtendimento) Button finalizarAtendimento;
    @BindView(R.id.drawer) DrawerLayout drawer;

    @BindView(R.id.anexarImagemPreview) TextView anexarImagemPreview;

    /**
     * Equipment leaving the technician's own stock. It is filled by adicionaEquipamentoEvent,
     * shown by EquipamentoAdapter and turned into SAP lists or product codes in
     * montarDadosFechamento. After any change the adapter is given the list again with
     * setEquipamentos.
     */
    private List<Equipamento> equipamentos;
    /**
     * Materials with their quantities, exposed through getMateriais. montarDadosFechamento sends
     * them as the SAP list or as MovimentacaoMaterialItem entries of code and quantity.
     */
    private List<Material> materiais;
    /**
     * Refilled on every successful services lookup with each item unselected. It is shared by
     * reference with ServicoAdapter and SelecaoServicos, so buscarServicos clears and refills it
     * instead of replacing it.
     */
    private List<Servico> servicosDisponiveis;
    /**
     * The technician's chosen services, shared by reference with ServicoAdapter and
     * SelecaoServicos. avancarServicoEvent turns this list into the id list stored on
     * DadosFechamento.
     */
    private List<Servico> servicosSelecionados;
    /**
     * Customer equipment picked for this visit, kept free of duplicate product codes by
     * adicionaEquipamentoClienteEvent. adicionarEquipamentoCliente appends without that check.
     */
    private List<Equipamento> equipamentosCliente;
    /**
     * Attached images, kept in the same order as the thumbnails in gridImagens, so a grid child
     * index also indexes this list. tirarFoto appends an entry before the camera returns, and a
     * failed or cancelled capture removes it again.
     */
    private List<ImagemFechamento> imagensPreview;
    /**
     * One type label per attached image, repeats allowed. avancarImagemEvent checks it against the
     * closing's required types through ArquivoUtil.possuiTodosTipos.
     */
    private List<String> tiposImagemSelecionados;

    private Atendimento atendimento;
    private StatusTecnicoAtendimento statusTecnico;
    private Fechamento fechamentoSelecionado;

    /**
     * Spinner index of the closing restored or chosen. It stays null until a saved closing is
     * matched or the user selects one.
     */
    private Integer tipoFechamentoPosicao;
    /**
     * Type chosen in the dialog before the gallery opens. onActivityResult reads it back because
     * the picker result carries no type.
     */
    private String tipoImagemAtual;

    /**
     * Last billing spinner position. preencherFechamentos uses it when DadosFechamento has none
     * stored, and getCobrancaAnterior turns null into 0.
     */
    private Integer cobrancaAnterior;

    private Equipamento equipamentoSelecionado;
    private Equipamento equipamentoClienteSelecionado;

    private Login login;
    private Etapas etapas;
    private DadosFechamento dadosFechamento;
    private ImagensSalvas imagensSalvas;
    /**
     * Maximum number of images. When contadorImagens reaches 6 the add button is hidden, and
     * deleting any image shows it again.
     */
    private final int limiteImagens = 6;
    private Unbinder unbinder;

    //Adapter
    private ArrayAdapter<Equipamento> adapterEquipamentoCliente;
    private EquipamentoAutoCompleteAdapter adapterEquipamentosAutoComplete;

    //Dialogs
    private Dialog alertaFechamento;
    private Dialog alertaEquipamentosCliente;
    private Dialog alertaObtendoMaterial;
    private Dialog alertaObtendoEquipamento;
    private Dialog alertaAnexarImagens;
    private Dialog alertaObtendoAssinatura;
    private Dialog alertaAnexarAssinatura;
    private Dialog alertaPreviewFechamento;
    private Dialog atualizandoAtendimento;
    private Dialog alertaMovimentacaoSap;

    //Arquivos
    private File assinaturaImagem;

    //Variaveis de controle
    private int contadorImagens = 0;
    /**
     * True while the technician is in the image step. Many forward handlers skip the jump to the
     * serial or observation card while it is set, and onActivityResult sets it for non-scanner
     * results.
     */
    private boolean tirandoFoto = false;
    /**
     * Set once a signature image exists; finalizarAtendimentoEvent refuses to send without it.
     */
    private boolean assinado = false;
    /**
     * True while the customer equipment list is being fetched or shown. atualizarFluxo then
     * reopens that card instead of the first card.
     */
    private boolean aguardandoEquipamentoCliente = false;
    /**
     * Image types offered in the type dialog. It starts with Functions.getTiposImagensPadroes and
     * can be replaced through setTiposImagens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();
    /**
     * Set before the barcode reader opens. Only then does onActivityResult read a COD_BARRAS
     * result as a MAC, and atualizarFluxo reopens the equipment list card.
     */
    private boolean leitorMovEquipAberto = false;
    /**
     * Set while a signature capture is under way, also from outside through setAssinaturaAtiva, so
     * that a second signature request is not opened on top of it.
     */
    private boolean assinaturaAtiva = false;

    /**
     * Binds views, loads the login and the atendimento named by the intent extra, and creates the
     * empty lists. Persisted closing state is loaded later in onStart, which runs again each time
     * the screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fech_sup_ponto_ultra);
        // Keeps the display awake during the closing; onBackPressed clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(this.toolbar);

        this.login = LoginDao.buscarLogin();

        // When the extra is missing the code defaults to 0, which normally finds no atendimento
        // and triggers the exit below.
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getTexto(), 0L);
        this.atendimento = AtendimentoDao.buscar(codAtendimento);
        if (this.atendimento == null || this.atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }

        // The lists must exist before configurarListas, because the adapters keep these exact
        // references.
        this.equipamentos = new ArrayList<>();
        this.materiais = new ArrayList<>();
        this.servicosDisponiveis = new ArrayList<>();
        this.servicosSelecionados = new ArrayList<>();
        this.imagensPreview = new ArrayList<>();
        this.equipamentosCliente = new ArrayList<>();

        this.configurarListas();
        this.tiposImagemSelecionados = new ArrayList<>();
        this.geraCobrancaLayout.setVisibility(View.GONE);
        this.servicoCobrancaLayout.setVisibility(View.GONE);
        // Both equipment creation and SAP check buttons are shown from the start for this closing
        // type.
        this.criarEquipamento.setVisibility(View.VISIBLE);
        this.verificarEquipamento.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the persisted state every time the screen comes to the front, including after the
     * camera or gallery returns. Etapas must load before carregarImagensSalvas, which reads
     * getImagensAnexadas. DadosFechamento must load before preencherStatusChegada and
     * preencherFechamentos, which read its observation and saved positions.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Binds the card helper to this activity before any exibir call below can run.
        CardsFechamento.vincular(this);

        // Dialogs are set up here, before atualizarFluxo or a button handler can show them.
        SuporteDialogs.setupForActivity(this);

        FechamentoService.sincronizar(this, login);

        this.etapas = EtapasDao.buscarPorAtendimento(this.atendimento.getCodAtendimento());
        if (etapas == null) {
            // First visit to this screen for the atendimento. The contract counts as active unless
            // its status equals AGUARDANDO_INSTALACAO, and the new Etapas is saved at once.
            this.etapas = new Etapas(this.atendimento.getCodAtendimento());
            this.etapas.setContratoAtivo(!Objects.equals(this.atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getStatus()));
            this.salvarEtapas();
        }
        carregarImagensSalvas();
        this.dadosFechamento = DadosFechamentoDao.buscarPorAtendimento(this.atendimento.getCodAtendimento());
        // A fresh DadosFechamento is only kept in memory here; it reaches the database on the next
        // save, such as onPause.
        if (this.dadosFechamento == null) {
            this.dadosFechamento = new DadosFechamento(
                    this.atendimento.getCodAtendimento(),
                    this.atendimento.getIdEmpresa()
            );
        }

        preencherStatusChegada();
        preencherFechamentos();
    }

    /**
     * Writes everything to the DAOs so that leaving for the camera, gallery or scanner, or being
     * killed, does not lose progress. salvarAssinatura runs last and stores the signature path
     * only when a file is known.
     */
    @Override
    protected void onPause() {
        super.onPause();
        salvarAtendimento();
        this.salvarEtapas();
        this.salvarDadosFechamento();
        this.salvarImagensSalvas();
        this.salvarAssinatura();
    }

    /**
     * Restores the saved signature and the image thumbnails for this atendimento, then works out
     * whether every saved image was already uploaded. With no saved record, an empty one is
     * created and stored. Image restoring is skipped once Etapas says the images were attached.
     */
    private void carregarImagensSalvas() {
        this.imagensSalvas = ImagensSalvasDao.buscarPorAtendimento(this.atendimento.getCodAtendimento());

        if (this.imagensSalvas == null) {
            this.imagensSalvas = new ImagensSalvas(this.atendimento.getCodAtendimento());
            this.salvarImagensSalvas();
        } else {
            // A stored path that is blank or points to no file leaves the screen unsigned.
            if (this.imagensSalvas.getAssinatura() != null && !this.imagensSalvas.getAssinatura().trim().equals("")) {
                this.assinaturaImagem = ArquivoUtil.obterArquivo(this.imagensSalvas.getAssinatura());
                if (this.assinaturaImagem != null) {
                    this.assinado = true;
                    this.assinaturaAtiva = true;
                    this.previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(this.assinaturaImagem.getAbsolutePath()));
                }
            }
            if (!this.etapas.getImagensAnexadas() && this.imagensSalvas.getImagens() != null) {
                // Starts true only when there is at least one image and turns false on any image
                // not yet sent. For example, three images with one unsent give false, and zero
                // images give false.
                boolean fotosEnviadas = this.imagensSalvas.getImagens().size() > 0;
                for (ImagemSalva caminho : this.imagensSalvas.getImagens()) {
                    if (!caminho.isEnviada())
                        fotosEnviadas = false;

                    // A path stored as the literal text null is skipped.
                    if (!caminho.getCaminho().equalsIgnoreCase("null")) {
                        File imagem = ArquivoUtil.obterArquivo(caminho.getCaminho());
                        if (imagem != null) {
                            boolean permitido = true;
                            // onStart runs this again after every pause without clearing
                            // imagensPreview, so a file name already shown is not added twice.
                            for (ImagemFechamento temp : this.imagensPreview) {
                                if (temp.getArquivo().getName().equals(imagem.getName())) {
                                    permitido = false;
                                    break;
                                }
                            }
                            if (permitido) {
                                String tipo;
                                // The type is the file name up to its first underscore; a name
                                // like TIPO_123.jpg gives TIPO.
                                if (imagem.getName().split("_").length >= 1) {
                                    tipo = imagem.getName().split("_")[0];
                                } else {
                                    tipo = "PADRAO";
                                }
                                this.imagensPreview.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                this.tiposImagemSelecionados.add(tipo);
                                // inSampleSize 4 decodes at a quarter of the width and height to
                                // save memory before the 80 by 80 thumbnail is made.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;
                                Bitmap compressed = Bitmap.createScaledBitmap(
                                        BitmapFactory.decodeFile(caminho.getCaminho(), options),
                                        80, 80, true);
                                adicionarPreviewFoto(compressed, this.contadorImagens);
                                // The counter is raised before the limit test, so the sixth image
                                // hides the add button.
                                if (++this.contadorImagens >= this.limiteImagens) {
                                    this.addImageDocumento.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }
                // A restore during the customer equipment step, or with every image uploaded,
                // leaves the image step.
                if (this.aguardandoEquipamentoCliente || fotosEnviadas) {
                    this.tirandoFoto = false;
                }
                this.etapas.setImagensEnviadas(fotosEnviadas);
                this.salvarEtapas();
            }
        }
    }

    /**
     * Copies the current signature path into ImagensSalvas and stores it; with no file nothing is
     * written, so a saved path is never cleared here.
     */
    public void salvarAssinatura() {
        if (this.assinaturaImagem != null) {
            this.imagensSalvas.setAssinatura(this.assinaturaImagem.getAbsolutePath());
            this.salvarImagensSalvas();
        }
    }

    private void salvarImagensSalvas() {
        ImagensSalvasDao.salvar(this.imagensSalvas);
    }

    /**
     * Saves the atendimento, the closing data, the steps and the images, clears the keep-awake
     * flag and goes up to the parent screen. The signature path is saved by onPause, which
     * follows.
     */
    @Override
    public void onBackPressed() {
        this.salvarAtendimento();
        this.salvarDadosFechamento();
        this.salvarEtapas();
        this.salvarImagensSalvas();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The return item finishes the screen; onPause still saves the state. Every item is reported
     * as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_return) {
            finish();
        }
        return true;
    }

    /**
     * Fills the closing type spinner with the descriptions in atendimento order and the billing
     * spinner from the sim_nao array. When Etapas says the closing was saved, the saved closing is
     * reselected and both spinners may be locked.
     */
    private void preencherFechamentos() {
        List<Fechamento> fechamentoList = this.atendimento.getFechamentos();
        List<String> listFechamento = new ArrayList<>();
        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());
            // Matches by code to find which label belongs to the saved closing; its index is the
            // list size minus one at that moment.
            if (this.etapas.isFechamentoSalvo() && this.dadosFechamento.getCodFechamento() != null
                    && fechamento.getCodFechamento().longValue() == this.dadosFechamento.getCodFechamento().longValue()) {
                this.tipoFechamentoPosicao = listFechamento.size() - 1;
                this.fechamentoSelecionado = fechamento;
            }
        }
        // The listener is attached before the adapter and the setSelection calls below, so each
        // selection here can reach TipoFechamentoSelectedListener.
        this.tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener(this));
        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                listFechamento
        );
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        this.tipoFechamento.setAdapter(adapterTipoFechamento);
        if (this.tipoFechamentoPosicao != null) {
            this.tipoFechamento.setSelection(this.tipoFechamentoPosicao);
        }

        if (this.etapas.isFechamentoSalvo() && this.tipoFechamentoPosicao != null) {
            this.tipoFechamento.setSelection(this.tipoFechamentoPosicao);
            this.tipoFechamento.setEnabled(false);
        }
        // A position stored in DadosFechamento is applied last, so it wins over the index found by
        // code.
        if (this.dadosFechamento.getPosicaoTipoFechamento() != null)
            this.tipoFechamento.setSelection(this.dadosFechamento.getPosicaoTipoFechamento());

        this.cobrancaServico.setOnItemSelectedListener(new CobrancaListener(this, this.login.getNomeTecnico()));
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                getResources().getStringArray(R.array.sim_nao)
        );
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        this.cobrancaServico.setAdapter(adapterCobrancaServico);
        // Priority is the stored position, then cobrancaAnterior, then the atendimento flag. For
        // example, with nothing stored and the flag true, index 1 is selected.
        if (this.dadosFechamento.getPosicaoCobranca() != null) {
            this.cobrancaAnterior = this.dadosFechamento.getPosicaoCobranca();
            this.cobrancaServico.setSelection(this.dadosFechamento.getPosicaoCobranca());
        } else if (cobrancaAnterior != null) {
            this.cobrancaServico.setSelection(this.cobrancaAnterior);
        } else {
            this.cobrancaServico.setSelection(this.atendimento.getGeraCobrancaVisitaUpgradeDowngrade() ? 1 : 2);
        }

        // Once the closing is saved with a billing answer, the answer can no longer be changed.
        if (this.etapas.isFechamentoSalvo() && this.dadosFechamento.getPosicaoCobranca() != null)
            this.cobrancaServico.setEnabled(false);
    }

    /**
     * Labels follow atendimento.getServicos order. selecionarServico maps a spinner position back
     * into that same list, so both must keep that order.
     */
    public void preencherServicos() {
        List<Servico> servicoList = this.atendimento.getServicos();
        List<String> listServico = new ArrayList<>();
        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }
        this.servicoCobranca.setOnItemSelectedListener(new ServicoListener(this));
        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                listServico
        );
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        this.servicoCobranca.setAdapter(adapterServico);
    }

    /**
     * Chains two asynchronous calls: first a token, then the services for the selected closing
     * using that token. A token or services failure only shows a message, so a network error
     * leaves the services and the flow as they were.
     */
    private void buscarServicos() {
        final Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                final Call<BuscaServicosResponse> retornoCall = BuscaServicosApi.buscarServicos(fechamentoSelecionado.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        // Stops without touching any state unless both checks on the response
                        // pass.
                        if (!response.isSuccessful() || response.body() == null) {
                            return;
                        }

                        // possuiVenda is reset first, so it is true only when at least one
                        // returned service has isVenda equal to "1".
                        etapas.setPossuiVenda(false);
                        BuscaServicosResponse responseServicos = response.body();
                        servicosDisponiveis.clear();
                        for (Servico servico: responseServicos.getServicos()) {
                            servico.setSelecionado(false);
                            servicosDisponiveis.add(servico);
                        }
                        for (Servico servico: responseServicos.getServicos()) {
                            if (servico.getIsVenda().equals("1")) {
                                etapas.setPossuiVenda(true);
                                break;
                            }
                        }
                        // Replacing the atendimento's services lets preencherServicos and
                        // selecionarServico use the list just fetched.
                        atendimento.setServicos(responseServicos.getServicos());
                        // The flow is routed again because the services lookup may have changed
                        // possuiVenda.
                        atualizarFluxo();
                        preencherServicos();
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable erro) {
                        Toast.makeText(FechSupPontoUltraActivity.this, "Falha ao buscar serviços, tente novamente!", Toast.LENGTH_LONG).show();

                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable erro) {
                Toast.makeText(FechSupPontoUltraActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * posicao is a spinner index into atendimento.getServicos, the same order preencherServicos
     * used for the labels.
     */
    public void selecionarServico(Integer posicao) {
        this.dadosFechamento.setIdServico(this.atendimento.getServicos().get(posicao).getIdServico());
    }

    /**
     * Builds the equipment suggestions from the given PatrimonioTecnico list, or from the local
     * DAO for the technician (and for the atendimento's SAP branch when the login uses SAP) when
     * none is given. It then closes the loading dialog, and an error while dismissing is only
     * printed.
     */
    public void carregarEquipamentos(PatrimonioTecnico patrimonioTecnico) {
        if (this.equipamentosAutoComplete != null) {
            List<Equipamento> listaEquipamentos;
            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null)
                listaEquipamentos = patrimonioTecnico.getEquipamentos();
            else {
                if (this.login.getIntegraSap())
                    listaEquipamentos = EquipamentoDao.listarPorTecnicoEFilial(this.login.getCodTecnico(), this.atendimento.getFilialSapTecnico());
                else
                    listaEquipamentos = EquipamentoDao.listarPorTecnico(this.login.getCodTecnico());
            }

            this.adapterEquipamentosAutoComplete = new EquipamentoAutoCompleteAdapter(
                    this,
                    android.R.layout.simple_list_item_1,
                    listaEquipamentos
            );

            this.equipamentosAutoComplete.setAdapter(adapterEquipamentosAutoComplete);
            // A threshold of 1 shows suggestions after the first typed character.
            this.equipamentosAutoComplete.setThreshold(1);
            this.equipamentosAutoComplete.setOnItemClickListener((parent, view, posicao, id) -> onEquipamentoSelecionado(parent, view, posicao, id));
        }
        try {
            if (this.alertaObtendoEquipamento != null)
                this.alertaObtendoEquipamento.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The item is read from the adapter at the clicked position, which refers to the filtered
     * list, and is added right away.
     */
    private void onEquipamentoSelecionado(AdapterView parent, View view, int position, long id) {
        this.equipamentoSelecionado = this.adapterEquipamentosAutoComplete.getItem(position);
        adicionaEquipamentoEvent();
    }

    /**
     * Shows the arrival time from the saved technician status, or the current time when none
     * exists, which is not stored here. It fills the observation box only when it is blank.
     */
    private void preencherStatusChegada() {
        this.statusTecnico = StatusTecnicoDao.buscarPorAtendimento(this.atendimento.getCodAtendimento());
        if (this.statusTecnico == null) {
            this.statusTecnico = new StatusTecnicoAtendimento(this.atendimento.getCodAtendimento(), DataUtil.dataHoraAtual());
        }
        this.dataHoraChegada.setText(DataUtil.formatarDataHora(this.statusTecnico.getInicioAtividade()));

        String observacaoAtual = this.obsFechamentoInsCon.getText().toString().trim();
        // A typed observation is kept. Otherwise the atendimento's observation comes before the
        // saved draft, and the fallback is empty text.
        if (observacaoAtual.equals("")) {
            this.obsFechamentoInsCon.setText(
                    this.atendimento.getObservacao() != null ? this.atendimento.getObservacao()
                            : ( this.dadosFechamento.getObservacao() != null ? this.dadosFechamento.getObservacao() : "" )
            );
        }
    }

    /**
     * Builds the preview text from the lists in memory, one item per line as its toString followed
     * by a space and a newline. Errors are printed and the rest of the preview is left as it was.
     */
    public void preencherPreview() {
        try {
            String equiCli = "";
            this.anexarImagemPreview.setText(this.etapas.getImagensAnexadas() ? ConstantesFechamento.SIM.getTexto() : ConstantesFechamento.NAO.getTexto());
            String equi = "";
            String mat = "";
            for (Equipamento equipamento : this.equipamentos) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : this.materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }
            for (Equipamento equipamento : this.equipamentosCliente) {
                equiCli = equiCli.concat(String.format("%s \n", equipamento.toString()));
            }

            this.equipamentosPreview.setText(equi);
            this.materiaisPreview.setText(mat);
            this.equipamentosClientePreview.setText(equiCli);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.observacaoPreview.setText(this.obsFechamentoInsCon.getText());
        } catch (Exception e) {
            this.observacaoPreview.setText(this.obsFechamentoInsCon.getText());
        }
    }

    /**
     * Rebuilds the preview from the persisted DadosFechamento rather than from memory, so it
     * matches what will be sent after the closing was saved. It also reselects and locks both
     * spinners.
     */
    private void preencherPreviewFechamento() {
        try {

            Fechamento fechamento = new Fechamento();
            // Finds the saved closing by code. Without a match an empty Fechamento is used.
            for (Fechamento fech : this.atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == this.dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }
            // The spinner holds plain strings, so its index is found by comparing each label with
            // the closing's description.
            int index = 0;
            while (index < this.tipoFechamento.getAdapter().getCount()) {
                if (this.tipoFechamento.getAdapter().getItem(index).toString().equals(fechamento.getDescricaoFechamento())) {
                    break;
                }
                index++;
            }
            this.tipoFechamento.setSelection(index);

            if (fechamento.getGeraCobrancaVisita())
                this.cobrancaServico.setSelection(this.dadosFechamento.getPosicaoCobranca());
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.tipoFechamento.setEnabled(false);
        this.cobrancaServico.setEnabled(false);

        try {
            this.anexarImagemPreview.setText(this.etapas.getImagensAnexadas() ? ConstantesFechamento.SIM.getTexto() : ConstantesFechamento.NAO.getTexto());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without SAP only product and material codes are stored, so the full rows are read back
        // through the DAOs.
        try {
            if (!this.login.getIntegraSap()) {
                if (this.dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    long[] codProdutos = new long[this.dadosFechamento.getMovimentacaoEquipamentos().size()];
                    // An entry with no product code leaves 0 in that slot of the array.
                    for (int idx = 0; idx < codProdutos.length; idx++) {
                        if (this.dadosFechamento.getMovimentacaoEquipamentos().get(idx).getCodProduto() != null)
                            codProdutos[idx] = this.dadosFechamento.getMovimentacaoEquipamentos().get(idx).getCodProduto();
                    }
                    this.equipamentos = EquipamentoDao.listarPorCodigos(codProdutos);
                }

                if (this.dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[this.dadosFechamento.getMovimentacaoMateriais().size()];
                    for (int idx = 0; idx < codMateriaiss.length; idx++) {
                        codMateriaiss[idx] = this.dadosFechamento.getMovimentacaoMateriais().get(idx).getCodMaterial();
                    }
                    this.materiais = MaterialDao.listarPorCodigos(codMateriaiss);
                    // The DAO returns catalogue rows, so each saved quantity is copied back by
                    // material code. For example, code 7 saved with quantity 3 makes material 7
                    // show 3.
                    for (Material mat : this.materiais) {
                        for (MovimentacaoMaterialItem temp : this.dadosFechamento.getMovimentacaoMateriais()) {
                            if (temp.getCodMaterial().longValue() == mat.getCodMaterial().longValue()) {
                                mat.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }
            } else {
                // With SAP the full equipment and material objects were stored and are reused as
                // they are.
                this.equipamentos = this.dadosFechamento.getEquipamentosSap();
                this.materiais = this.dadosFechamento.getMateriaisSap();
            }

            String equiCli = "";
            String equi = "";
            String mat = "";

            for (Equipamento equipamento : this.equipamentos) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : this.materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }
            if (this.login.getIntegraSap()) {
                this.equipamentosCliente = this.dadosFechamento.getEquipamentosClienteSap();
                if (this.equipamentosCliente != null) {
                    for (Equipamento equipamento : this.equipamentosCliente) {
                        equiCli = equiCli.concat(String.format("%s \n", equipamento.toString()));
                    }
                }
            } else {
                // Without SAP, customer equipment appears in the preview only as product codes.
                if (this.dadosFechamento.getMovimentacaoEquipamentosCliente() != null) {
                    for (MovimentacaoEquipamentoItem equipamento : this.dadosFechamento.getMovimentacaoEquipamentosCliente()) {
                        equiCli = equiCli.concat(String.format("%s \n", equipamento.getCodProduto()));
                    }
                }
            }

            this.equipamentosPreview.setText(equi);
            this.materiaisPreview.setText(mat);
            this.equipamentosClientePreview.setText(equiCli);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.observacaoPreview.setText(this.dadosFechamento.getObservacao());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps straight to the final preview with the finish label, no back button, and a click that
     * sends the closing.
     */
    public void exibirPreviewFechamento() {
        preencherPreviewFechamento();
        CardsFechamento.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
        this.avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        this.avancarPreviewFechamento.setOnClickListener(view -> onPreviewAvancarClick(view));
        this.voltarPreviewFechamento.setVisibility(View.GONE);
        CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
    }

    private void onPreviewAvancarClick(View v) {
        mostrarAlertaFechamento();
    }

    /**
     * Stores the chosen position at once, finds the first closing whose description equals the
     * label, then routes the flow and asks for that closing's services.
     */
    public void selecionarTipoFechamento(final Integer posicao) {
        this.tipoFechamentoPosicao = posicao;
        this.dadosFechamento.setPosicaoTipoFechamento(posicao);
        this.salvarDadosFechamento();
        String tipo = this.tipoFechamento.getItemAtPosition(posicao).toString();
        for (Fechamento fechamento : this.atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                this.fechamentoSelecionado = fechamento;
                break;
            }
        }
        // The flow is routed before the services arrive; buscarServicos routes it again when they
        // do.
        atualizarFluxo();
        buscarServicos();
    }

    /**
     * Picks which cards are visible from the selected closing and the saved progress. exibir takes
     * one visibility per card slot, and in this class slot 1 starts the mapping flow, 2 is the
     * image step, 3 and 4 the equipment question and list, 5 and 6 material, 7 and 8 customer
     * equipment, 10 the preview, 11 the signature and 12 the finished state.
     */
    private void atualizarFluxo() {
        // A closing code of -100 hides every card.
        if (this.fechamentoSelecionado.getCodFechamento() == -100) {
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else if (this.etapas.isAtendimentoFinalizado()) {
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE);
        } else {
            // Mapping closings: once saved, the screen goes to the signature or the final preview.
            // Before that, it resumes the customer equipment, the scanner-opened equipment list,
            // the image step or slot 1.
            if (FechamentoTipoChecker.exigeDadosMapeamento(this.fechamentoSelecionado)) {
                if (this.etapas.isFechamentoSalvo()) {
                    preencherPreviewFechamento();
                    if (this.fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                        if (!this.etapas.isAssinaturaEnviada()) {
                            // The signature is requested only when none is being captured and none
                            // exists.
                            if (!this.assinaturaAtiva && !this.assinado)
                                AssinaturaUtil.solicitarAssinatura(this, this.atendimento.getCodAtendimento());
                            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);
                        } else {
                            CardsFechamento.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                            this.avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                            // setOnClickListener replaces the ButterKnife click binding, so this
                            // button now sends the closing without the confirmation dialog of
                            // avancarPreviewFechamentoEvent.
                            this.avancarPreviewFechamento.setOnClickListener(view -> onAssinaturaAvancar(view));
                            this.voltarPreviewFechamento.setVisibility(View.GONE);
                            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                        }
                    } else {
                        CardsFechamento.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                        this.avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                        this.avancarPreviewFechamento.setOnClickListener(view -> onPreviewAvancarAssinado(view));
                        this.voltarPreviewFechamento.setVisibility(View.GONE);
                        CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                    }

                } else {
                    if (!this.tirandoFoto) {
                        if (this.aguardandoEquipamentoCliente) {
                            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                        } else if (leitorMovEquipAberto) {
                            CardsFechamento.exibir(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                        } else {
                            CardsFechamento.exibir(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                        }
                    } else {
                        CardsFechamento.exibir(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                    }
                }

            } else {
                // Other closings, not yet saved: outside the image step the serial card is shown
                // when Etapas requires it, otherwise the observation card.
                if (!this.etapas.isFechamentoSalvo()) {
                    //Fluxo de movimentacao, verificacao ou fluxo de imagens
                    if (!this.tirandoFoto) {
                        if (this.etapas.isSerialMacObrigatorio()) {
                            CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                        } else {
                            CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                        }

                    } else {
                        //Do fluxo de imagens
                        CardsFechamento.exibir(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                    }
                    CardsFechamento.definirEstados(VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, GONE, VISIBLE, VISIBLE, GONE, VISIBLE);
                    CardsFechamento.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                    this.avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

                } else if (!this.etapas.isAtendimentoFinalizado()) {
                    preencherPreviewFechamento();

                    CardsFechamento.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                    this.avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    this.avancarPreviewFechamento.setOnClickListener(view -> onPreviewAvancarSemAssinatura(view));
                    this.voltarPreviewFechamento.setVisibility(View.GONE);
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                } else {
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE);
                }
            }
        }
    }

    /**
     * These three click handlers all send the closing; which one is attached depends on the
     * atualizarFluxo branch that set it.
     */
    private void onAssinaturaAvancar(View v) {
        mostrarAlertaFechamento();
    }

    private void onPreviewAvancarAssinado(View v) {
        mostrarAlertaFechamento();
    }

    private void onPreviewAvancarSemAssinatura(View v) {
        mostrarAlertaFechamento();
    }

    /**
     * Each adapter keeps the list reference given here, so later changes are pushed with
     * setEquipamentos and notifyDataSetChanged.
     */
    private void configurarListas() {
        this.equipamentosLista.setAdapter(new EquipamentoAdapter(this.equipamentos, this));
        this.equipamentosLista.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        this.materiaisLista.setAdapter(new MaterialAdapter(this.materiais, this));
        this.materiaisLista.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        this.equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(this.equipamentosCliente, this));
        this.equipamentosClienteLista.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        this.servicosLista.setAdapter(new ServicoAdapter(this.servicosSelecionados, this, this.servicosDisponiveis));
        this.servicosLista.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    /**
     * Marks the mapping data as done and saves. It then goes to the image step while required
     * images are missing, otherwise to the first movement step.
     */
    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {
        this.etapas.setDadosMapeamentoConcluido(true);
        this.salvarEtapas();
        this.salvarDadosFechamento();

        if (this.fechamentoSelecionado.getImagensConclusaoVisita() && !this.etapas.getImagensAnexadas()) {
            CardsFechamento.exibir(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            avancarMovimentacao();
        }
    }

    /**
     * Outside mapping closings it goes back to the serial or observation card unless still in the
     * image step; in mapping closings it returns to slot 1. It always leaves the image step
     * afterwards.
     */
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        if (!FechamentoTipoChecker.exigeDadosMapeamento(this.fechamentoSelecionado)) {
            if (!this.tirandoFoto) {
                if (this.etapas.isSerialMacObrigatorio()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                }
            }
        } else {
            CardsFechamento.exibir(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
        this.tirandoFoto = false;
    }

    /**
     * Decides what leaving the image step does. When images are required, every required type must
     * appear among the attached ones: required A and B with only A attached shows an alert.
     * Existing images are sent through ImagemService, and the button is hidden first so it cannot
     * be tapped again during the upload.
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        boolean permitido = ArquivoUtil.possuiTodosTipos(this.fechamentoSelecionado.getImagensFechamento(), this.tiposImagemSelecionados);
        if (this.fechamentoSelecionado.getImagensConclusaoVisita() && permitido) {
            if (this.imagensPreview.size() > 0) {
                this.avancarImagem.setVisibility(View.GONE);
                this.alertaAnexarImagens.show();
                ImagemService.enviarImagens(this, this.login, this.atendimento, this.imagensPreview);
            } else {
                avancarMovimentacao();
            }
        } else if (this.fechamentoSelecionado.getImagensConclusaoVisita() && !permitido) {
            Functions.alertInfor(this.findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        } else if (!this.fechamentoSelecionado.getImagensConclusaoVisita() && this.imagensPreview.size() > 0) {
            this.avancarImagem.setVisibility(View.GONE);
            this.alertaAnexarImagens.show();
            ImagemService.enviarImagens(this, this.login, this.atendimento, this.imagensPreview);
        } else if(!this.fechamentoSelecionado.getImagensConclusaoVisita()) {
        // Imagem não obrigatória
            this.tirandoFoto = false;
            if (FechamentoTipoChecker.exigeDadosMapeamento(this.fechamentoSelecionado)) {
                avancarMovimentacao();
            } else {
                preencherPreview();
                CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
            }
        } else {
        // Imagem obrigatória
            preencherPreview();
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        }
    }

    /**
     * With an optional equipment rule the back goes to the equipment question (slot 3), otherwise
     * to the step before the movements.
     */
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        this.leitorMovEquipAberto = false;
        if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            CardsFechamento.exibir(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            voltarEtapaAnterior();
        }
    }

    /**
     * Leaving the equipment list needs at least one item unless the atendimento already has a
     * docEntry. The next step follows the rules: material if not NAO, then customer equipment if
     * not NAO, then serial or observation. SIM skips the yes or no question, and the list is
     * fetched first.
     */
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {
        if (this.equipamentos.size() < 1 && this.atendimento.getDocEntry() == null) {
            Functions.alertInfor(this.findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            this.leitorMovEquipAberto = false;
            this.dadosFechamento.setMovimentaEquipamento(true);
            if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaMaterial(true);
                    verificarMateriais();
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                    verificarEquipamentoCliente();
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else if (!this.tirandoFoto) {
                if (this.etapas.isSerialMacObrigatorio()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                }
            }
        }
    }

    /**
     * Goes back to the material question when the material rule is optional, otherwise to the
     * equipment step if equipment moves, else to the step before the movements.
     */
    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name()) ) {
            mostrarEtapaEquipamento();
        } else {
            voltarEtapaAnterior();
        }
    }

    /**
     * Leaving the materials list needs at least one material unless a docEntry exists. The next
     * step is customer equipment or serial or observation, following the same rules as
     * avancarEquipamentoEvent. When the atendimento does not move stock, a notice is shown and the
     * flow goes straight on.
     */
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {
        if (this.atendimento.getMovimentaEstoqueAtendimento()) {
            if (this.materiais.size() < 1 && this.atendimento.getDocEntry() == null) {
                Functions.alertInfor(this.findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
            } else if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                    verificarEquipamentoCliente();
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else if (!this.tirandoFoto) {
                if (this.etapas.isSerialMacObrigatorio()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if (!this.tirandoFoto) {
                if (this.etapas.isSerialMacObrigatorio()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                }
            }
        }
    }

    /**
     * Upgrade and downgrade visits load the equipment of the old contract; all other visits use
     * the current one. With SAP the customer code is sent as well.
     */
    private void buscarContrato() {
        if (this.atendimento.getTipoServico().equalsIgnoreCase(TipoServico.UPGRADE_DOWNGRADE.getTipo())) {
            if (this.login.getIntegraSap()) {
                ContratoService.buscarEquipamentosClienteSap(this, this.login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
            } else {
                ContratoService.buscarEquipamentosCliente(atendimento.getCodContratoAntigo(), this);
            }
        } else {
            if (this.login.getIntegraSap()) {
                ContratoService.buscarEquipamentosClienteSap(this, this.login, atendimento.getCodCliente(), atendimento.getCodContrato());
            } else {
                ContratoService.buscarEquipamentosCliente(atendimento.getCodContrato(), this);
            }
        }
    }

    /**
     * Only mapping closings react. The back goes to the last movement step that applies, checked
     * in the order customer equipment, material, equipment, and otherwise to the step before the
     * movements.
     */
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        if (FechamentoTipoChecker.exigeDadosMapeamento(this.fechamentoSelecionado)) {
            if (this.atendimento.getMovimentaEstoqueAtendimento()) {
                if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarEtapaEquipamentoCliente();
                } else if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarEtapaMaterial();
                } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarEtapaEquipamento();
                } else {
                    voltarEtapaAnterior();
                }
            } else {
                voltarEtapaAnterior();
            }
        }
    }

    /**
     * Requires a non-blank observation and stores it untrimmed. It then opens the billed services
     * card when Functions.hasExibeCobranca allows, otherwise the preview, or the image step when
     * images are required and not yet attached.
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!this.obsFechamentoInsCon.getText().toString().trim().equals("")) {
            this.dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            this.salvarDadosFechamento();
            if (Functions.hasExibeCobranca(this.fechamentoSelecionado, this.atendimento)) {
                CardsFechamento.exibirCard(CardsFechamento.Card.ServicoCobrancaCard.getPosicao());
            } else {
                if (FechamentoTipoChecker.exigeDadosMapeamento(this.fechamentoSelecionado)) {
                    preencherPreview();
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                } else if (!this.etapas.getImagensAnexadas() && this.fechamentoSelecionado.getImagensConclusaoVisita()) {
                    this.tirandoFoto = true;
                    this.voltarImagem.setVisibility(View.VISIBLE);
                    CardsFechamento.exibir(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    preencherPreview();
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            }
        } else {
            Functions.alertInfor(this.findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Stores the selected service ids in selection order without saving them; they are written on
     * the next save of DadosFechamento. The next card follows the same rules as the observation
     * step.
     */
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<>();
        for (Servico servico: this.servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }
        this.dadosFechamento.setServicosIds(servicosIds);

        if (FechamentoTipoChecker.exigeDadosMapeamento(this.fechamentoSelecionado)) {
            preencherPreview();
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        } else if (!this.etapas.getImagensAnexadas() && this.fechamentoSelecionado.getImagensConclusaoVisita()) {
            this.tirandoFoto = true;
            this.voltarImagem.setVisibility(View.VISIBLE);
            CardsFechamento.exibir(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            preencherPreview();
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        }
    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
    }

    /**
     * SelecaoServicos updates servicosSelecionados and refreshes servicosLista, both shared by
     * reference.
     */
    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {
        SelecaoServicos.abrirSelecao(
                this,
                this.fechamentoSelecionado,
                this.servicosDisponiveis,
                this.servicosSelecionados,
                this.servicosLista
        );
    }

    /**
     * Only mapping closings react. Outside the image step it goes back to the serial or
     * observation card; inside it, it stays on the image card while images are missing.
     */
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (FechamentoTipoChecker.exigeDadosMapeamento(this.fechamentoSelecionado)) {
            if (!this.tirandoFoto) {
                if (this.etapas.isSerialMacObrigatorio()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                }
            } else {
                if (!this.etapas.getImagensAnexadas()) {
                    this.tirandoFoto = true;
                    this.voltarImagem.setVisibility(View.VISIBLE);
                    CardsFechamento.exibir(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    if (!this.tirandoFoto) {
                        if (this.etapas.isSerialMacObrigatorio()) {
                            CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                        } else {
                            CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                        }
                    }
                }

            }
        }
    }

    /**
     * Asks for a confirmation that cannot be dismissed by tapping outside; only the confirm button
     * builds and saves the closing. atualizarFluxo and exibirPreviewFechamento may replace this
     * binding with a direct send.
     */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar),
                        (dialogInterface, which) -> onConfirmarFechamento(dialogInterface, which))
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                    // do nothing
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void onConfirmarFechamento(DialogInterface dialog, int which) {
        this.salvarFechamento();
    }

    /**
     * A new signature is requested only when no capture is already running.
     */
    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        if (!this.assinaturaAtiva)
            AssinaturaUtil.solicitarAssinatura(this, this.atendimento.getCodAtendimento());
    }

    /**
     * Sends the signature only after one exists, showing the upload dialog first; otherwise an
     * alert asks for the signature.
     */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        if (this.assinado) {
            this.alertaAnexarAssinatura.show();
            FechamentoService.enviarAssinatura(this, this.login, this.atendimento, this.assinaturaImagem);
        } else {
            Functions.alertInfor(this.findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    /**
     * Needs a selected suggestion and text in the field. The item is read again from the
     * technician's stock by product code, so only equipment the technician holds can be added.
     * Functions.validaMovimentacaoEquipamento applies the rule on several items of the same type.
     * An accepted item leaves the suggestions and the text is cleared.
     */
    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent() {
        if (this.equipamentoSelecionado != null && !this.equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Long selecionado = this.equipamentoSelecionado.getCodProduto();
            Equipamento equipamento = EquipamentoDao.buscarDoTecnico(this.login.getCodTecnico(), selecionado);

            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = this.atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, this.equipamentos, permiteVariasMovMesmoTipoEquip, this.login.getIntegraSap());
                //Equipamento é valido
                if (permitido) {
                    this.equipamentos.add(equipamento);
                    removerDoAutoComplete(this.equipamentoSelecionado);
                } else if (!permiteVariasMovMesmoTipoEquip) {
                    Functions.DialogPers(this, getString(R.string.nao_permitido_mov_equipamento_tipo), getString(R.string.btn_ok));
                }
            }
            ((EquipamentoAdapter) this.equipamentosLista.getAdapter()).setEquipamentos(this.equipamentos);
            this.equipamentosLista.getAdapter().notifyDataSetChanged();
        } else {
            Functions.alertInfor(this.findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }

    }

    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent() {
        MaterialSelecaoUtil.selecionarMaterial(this, this.atendimento.getFilialSapTecnico());
    }

    /**
     * The flag is set before the scanner starts, so onActivityResult reads the result as a MAC.
     */
    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        this.leitorMovEquipAberto = true;
        LeitorCodigoBarras.iniciarLeitura(this);
    }

    // tipoImagem
    private void mostrarDialogoTipoImagem() {
        final Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        final List<RadioButton> radioButtons = new ArrayList<>();
        for (String tipo : this.tiposImagens) {
            RadioButton radioButton = new RadioButton(this);
            if (this.fechamentoSelecionado.getImagensFechamento() != null && this.fechamentoSelecionado.getImagensFechamento().size() > 0) {
                if (this.fechamentoSelecionado.getImagensFechamento().contains(tipo)) {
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

        dialogView.findViewById(R.id.galeria).setOnClickListener(view -> onGaleriaClick(radioButtons, radioGroup, imageDialog, view));
        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(view -> onTirarFotoClick(radioButtons, radioGroup, imageDialog, view));
        dialogView.findViewById(R.id.cancelar).setOnClickListener(v -> imageDialog.dismiss());

        imageDialog.setContentView(dialogView);
        if (imageDialog.getWindow() != null) {
            imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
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
     * With a type checked, stores it in tipoImagemAtual (blank becomes PADRAO) and opens a chooser
     * built on ACTION_GET_CONTENT, with ACTION_PICK offered as an extra choice. Without a checked
     * type the dialog stays open and shows an alert.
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
            this.tipoImagemAtual = (texto.trim().equals("") ? "PADRAO" : texto.trim());

            final Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");
            final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            final Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
            this.startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)), CodigoRequisicao.GALERIA.getCodigo());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Same type check as the gallery; the camera is started with the stripped type and the dialog
     * closes.
     */
    private void onTirarFotoClick(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View v) {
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

    /**
     * The type dialog opens only when PermissaoUtil reports the permissions already granted.
     */
    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);
        if(abrirDialogo) {
            // Dialog para escolher tirar foto(Camera) ou Galeria(Storage), dialog_selecionar_imagem
            mostrarDialogoTipoImagem();
        }
    }

    /**
     * Adds the spinner's customer equipment unless the same product code is already listed. The
     * item leaves the spinner in both cases so it cannot be picked again.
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
            removerDoSpinner(this.equipamentoClienteSelecionado);
            this.equipamentoClienteSelecionado = null;
            ((EquipamentoClienteAdapter) this.equipamentosClienteLista.getAdapter()).setEquipamentos(this.equipamentosCliente);
            this.equipamentosClienteLista.getAdapter().notifyDataSetChanged();
        } else {
            Functions.alertInfor(this.findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }

    }

    /**
     * Leaves the customer equipment step, going to its question when the rule is optional,
     * otherwise to the last earlier movement step that applies.
     */
    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        this.aguardandoEquipamentoCliente = false;
        if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
        } else if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaMaterial();
        } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaEquipamento();
        } else {
            voltarEtapaAnterior();
        }
    }

    /**
     * Needs at least one customer equipment unless a docEntry exists, then moves to the serial or
     * observation card when not in the image step.
     */
    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {
        if (this.equipamentosCliente.size() < 1 && this.atendimento.getDocEntry() == null) {
            Functions.alertInfor(this.findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            this.aguardandoEquipamentoCliente = false;
            if (!this.tirandoFoto) {
                if (this.etapas.isSerialMacObrigatorio()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                }
            }
        }
    }

    /**
     * Inflates a thumbnail with its type label and an uploaded or not-uploaded icon. Type and
     * status are read from imagensPreview at index, while the grid position is contadorImagens;
     * callers pass contadorImagens for both, which keeps grid and list aligned.
     */
    private void adicionarPreviewFoto(Bitmap fotoDocumento, int index) {
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());
        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = temp.findViewById(R.id.tipo);
        tipo.setText(this.imagensPreview.get(index).getTipo());
        if (this.imagensPreview.get(index).isEnviada()) {
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }
        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener(view -> onFotoClick(view));
        this.gridImagens.addView(temp, this.contadorImagens);
    }

    /**
     * Finds the tapped thumbnail's position among the grid children; because grid and
     * imagensPreview are aligned, it is also the image's list index.
     */
    private void onFotoClick(View v) {
        int indice = 0;
        while (indice < this.gridImagens.getChildCount()) {
            if (this.gridImagens.getChildAt(indice).equals(v)) {
                break;
            }
            indice += 1;
        }
        mostrarDialogoFoto(indice);
    }

    /**
     * Shows one image full screen with its type and 1-based number, so position 1 of type X reads
     * Imagem X: 2. The file is decoded at a quarter of its size and scaled to 380 by 350.
     */
    private void mostrarDialogoFoto(int posicao) {
        ImagemFechamento fotoFechamentoTemp = this.imagensPreview.get(posicao);
        final Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), posicao + 1));

        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(v -> imageDialog.dismiss());

        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(view -> excluirFoto(posicao, imageDialog, view));

        ImageView image = dialogView.findViewById(R.id.imagem);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = Bitmap.createScaledBitmap(
                BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options),
                380, 350, true);
        image.setImageBitmap(compress);

        imageDialog.setContentView(dialogView);
        if (imageDialog.getWindow() != null) {
            imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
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
     * Removes the image from the saved paths (first equal path), from the type list (first equal
     * type), from the grid and from imagensPreview, then lowers the counter and shows the add
     * button. With types A, B, A, deleting the second A image removes the first A label, which
     * keeps the counts right.
     */
    private void excluirFoto(int posicao, Dialog imageDialog, View v12) {
        if (this.imagensPreview.size() > 0) {
            int index = 0;
            boolean exclui = false;
            String imagemExcluir = this.imagensPreview.get(posicao).getArquivo().getAbsolutePath();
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
            for (String temp : this.tiposImagemSelecionados) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if (exclui)
                this.tiposImagemSelecionados.remove(index);

            // Saved before the view and list removal, so the stored record already reflects the
            // deletion.
            this.salvarImagensSalvas();
            this.gridImagens.removeViewAt(posicao);
            this.imagensPreview.remove(posicao);
            this.contadorImagens--;
            this.addImageDocumento.setVisibility(View.VISIBLE);

        }
        imageDialog.dismiss();
    }

    /**
     * Shows the progress dialog and posts the assembly to this thread's queue, so the dialog can
     * be drawn before the work runs.
     */
    private void salvarFechamento() {
        this.alertaPreviewFechamento.show();
        new Handler().post(() -> montarDadosFechamento());
    }

    /**
     * Copies everything the closing needs into DadosFechamento, saves it and marks the preview as
     * confirmed. It then continues to the signature or to sending.
     */
    private void montarDadosFechamento() {
        if (this.dadosFechamento == null) {
            this.dadosFechamento = new DadosFechamento(this.atendimento.getCodAtendimento(), this.atendimento.getIdEmpresa());
        }

        this.dadosFechamento.setIdFilialSap(this.atendimento.getIdFilialSap());
        this.dadosFechamento.setCentroDeCusto(this.atendimento.getEnderecoContrato().getCentroDeCusto());
        this.dadosFechamento.setDataInicio(DataUtil.formatarParaEnvio(this.statusTecnico.getInicioAtividade()));
        this.dadosFechamento.setCodTecnico(this.login.getCodTecnico());
        this.dadosFechamento.setCodFechamento(this.fechamentoSelecionado.getCodFechamento());

        // Billing is S for a closing that bills the visit when it is unsolved and the atendimento
        // bills unproductive visits. Otherwise it is S only when DadosFechamento already holds
        // billed services. Any other closing is N.
        if (this.fechamentoSelecionado != null && this.fechamentoSelecionado.getGeraCobrancaVisita()) {
            if (!this.fechamentoSelecionado.isSolucionado() && this.atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                this.dadosFechamento.setGeraCobranca("S");
            } else {
                this.dadosFechamento.setGeraCobranca(this.dadosFechamento.getServicosCobranca() != null && this.dadosFechamento.getServicosCobranca().size() > 0 ? "S" : "N");
            }
        } else {
            this.dadosFechamento.setGeraCobranca("N");
        }

        // Each movement is sent only when its flag is set and its list has items, otherwise the
        // flag is cleared. With SAP the full objects go; without SAP, codes or code and quantity.
        if (this.dadosFechamento.isMovimentaMaterial() && !this.materiais.isEmpty()) {
            if (this.login.getIntegraSap()) {
                this.dadosFechamento.setMateriaisSap(this.materiais);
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

        if (this.dadosFechamento.isMovimentaEquipamentoCliente() && !this.equipamentosCliente.isEmpty()) {
            if (this.login.getIntegraSap()) {
                this.dadosFechamento.setEquipamentosClienteSap(this.equipamentosCliente);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();
                for (Equipamento equi : this.equipamentosCliente) {
                    // Customer equipment with both catalogue item and product ids goes with MAC,
                    // cost and both ids; other entries go with the product code alone.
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
                this.dadosFechamento.setEquipamentosSap(this.equipamentos);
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
        // Rescheduling closings format MOTIVO_REAGENDAMENTO with the atendimento's rescheduling
        // justification or empty text plus the closing description. The observation is replaced by
        // the atendimento's observation put through the same template.
        if (FechamentoTipoChecker.isReagendamento(this.fechamentoSelecionado)) {
            String justificativa = "";
            if (this.atendimento.getJustificativaReagendamento() != null && !this.atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();
            }
            justificativa = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getTexto(), justificativa, this.fechamentoSelecionado.getDescricaoFechamento());
            this.dadosFechamento.setJustificativa(justificativa);

            String observacao = "";
            if (this.atendimento.getObservacao() == null) {
                observacao = "";
            } else {
                observacao = this.atendimento.getObservacao();
            }
            observacao = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getTexto(), observacao, this.fechamentoSelecionado.getDescricaoFechamento());

            this.dadosFechamento.setJustificativa(justificativa);
            this.dadosFechamento.setJustificativa(justificativa);
            this.dadosFechamento.setObservacao(observacao);
            this.dadosFechamento.setSerialMac(this.serialMacFechamentoInsCon.getText().toString());
        } else if (FechamentoTipoChecker.isRealizado(this.fechamentoSelecionado)) {
            String justificativa = "";
            if (this.atendimento.getJustificativaReagendamento() != null && !this.atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();
            }
            justificativa = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getTexto(), justificativa, this.login.getNomeTecnico());
            this.dadosFechamento.setJustificativa(justificativa);
            this.dadosFechamento.setObservacao(this.obsFechamentoInsCon.getText().toString());
            this.dadosFechamento.setSerialMac(this.serialMacFechamentoInsCon.getText().toString());
        } else {
            this.dadosFechamento.setJustificativa("");
            this.dadosFechamento.setObservacao(this.obsFechamentoInsCon.getText().toString());
            this.dadosFechamento.setSerialMac(this.serialMacFechamentoInsCon.getText().toString());
        }
        // The typed observation is always stored separately as the technician's, and the serial or
        // MAC typed is stored in every case.
        this.dadosFechamento.setObservacaoTecnico(this.obsFechamentoInsCon.getText().toString());
        this.dadosFechamento.setSerialMac(this.serialMacFechamentoInsCon.getText().toString());

        this.salvarDadosFechamento();
        // From here both spinners are locked and the saved progress records that the preview was
        // confirmed.
        this.etapas.setPreviewConfirmado(true);
        this.tipoFechamento.setEnabled(false);
        this.cobrancaServico.setEnabled(false);
        this.salvarEtapas();
        this.alertaPreviewFechamento.dismiss();

        // Closings with a required signature go to the signature card; the others send the closing
        // at once.
        if (this.fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
            if (!this.assinaturaAtiva && !this.assinado)
                AssinaturaUtil.solicitarAssinatura(this, this.atendimento.getCodAtendimento());
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);
        } else {
            if (!FechamentoTipoChecker.exigeDadosMapeamento(this.fechamentoSelecionado)) {
                if (this.fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!this.assinaturaAtiva && !this.assinado)
                        AssinaturaUtil.solicitarAssinatura(this, this.atendimento.getCodAtendimento());
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);
                } else {
                    this.mostrarAlertaFechamento();
                }
            } else {
                this.mostrarAlertaFechamento();
            }
        }
    }

    /**
     * Shows the sending dialog and hands the assembled DadosFechamento to FechamentoService.
     */
    private void mostrarAlertaFechamento() {
        this.alertaFechamento.show();
        FechamentoService.enviarFechamento(this, this.login, this.dadosFechamento);
    }

    /**
     * Replaces the customer equipment spinner's data with the list given and closes the loading
     * dialog opened by verificarEquipamentoCliente.
     */
    public void carregarEquipamentosCliente(List<Equipamento> equipamentos) {
        this.equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));
        this.adapterEquipamentoCliente = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, equipamentos);
        this.equipamentoCliente.setAdapter(this.adapterEquipamentoCliente);

        this.alertaEquipamentosCliente.dismiss();
    }

    public void selecionarEquipamentoCliente(Integer position) {
        this.equipamentoClienteSelecionado = (Equipamento) (this.equipamentoCliente.getItemAtPosition(position));
    }

    private void adicionarAoAdapter(Equipamento equipamento) {
        this.adapterEquipamentosAutoComplete.add(equipamento);
    }

    /**
     * Takes an equipment off the moving list by product code and returns it to the suggestions.
     * The search stops at the first equal code.
     */
    public void moverEquipamentoParaDisponiveis(Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;
            while (index < this.equipamentos.size() && this.equipamentos.get(index).getCodProduto().longValue() != equipamento.getCodProduto().longValue()) {
                index++;
            }
            this.equipamentos.remove(index);
            adicionarAoAdapter(equipamento);
        }
        ((EquipamentoAdapter) this.equipamentosLista.getAdapter()).setEquipamentos(this.equipamentos);
        this.equipamentosLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Clearing the text makes adicionaEquipamentoEvent refuse a second add until a new suggestion
     * is chosen.
     */
    private void removerDoAutoComplete(Equipamento equipamento) {
        this.adapterEquipamentosAutoComplete.remove(equipamento);
        this.equipamentosAutoComplete.setText("");
    }

    /**
     * Matches by product code rather than object identity, because the picked item and the spinner
     * item can be different instances.
     */
    private void removerDoSpinner(Equipamento equipamento) {
        boolean ok = false;
        int i = 0;

        for (; i < this.adapterEquipamentoCliente.getCount(); i++) {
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
     * Takes a customer equipment off the chosen list by product code and puts it back in the
     * spinner so it can be chosen again.
     */
    public void removerEquipamentoCliente(Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;
            while (index < this.equipamentosCliente.size() && this.equipamentosCliente.get(index).getCodProduto().longValue() != equipamento.getCodProduto().longValue()) {
                index++;
            }
            this.equipamentosCliente.remove(index);
            adicionarAoSpinner(equipamento);
        }
        ((EquipamentoClienteAdapter) this.equipamentosClienteLista.getAdapter()).setEquipamentos(this.equipamentosCliente);
        this.equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    private void adicionarAoSpinner(Equipamento equipamento) {
        this.adapterEquipamentoCliente.add(equipamento);
    }

    /**
     * Enters the image step and starts the camera only when an app can handle the capture. The
     * photo file is made by ArquivoUtil and shared through a FileProvider URI whose authority is
     * the PROVIDER template filled with the package name. The entry and its type are appended
     * before the capture so onActivityResult finds them at index contadorImagens.
     */
    private void tirarFoto(String tipo) {
        this.tirandoFoto = true;
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(this.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = ArquivoUtil.criarArquivoImagem(this, tipo, this.atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), String.format(ConstantesFechamento.PROVIDER.getTexto(), getApplicationContext().getPackageName()), photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                this.imagensPreview.add(new ImagemFechamento(photoFile, tipo));
                this.tiposImagemSelecionados.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Handles the scanner, camera and gallery results, then always shows the image card. Errors
     * are printed, and for a camera result the pending entry is removed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        File imagemTemp;
        File imagemDst;

        try {
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && this.leitorMovEquipAberto) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (intentResult != null && intentResult.getContents() != null) {
                    // Colons are removed, so AA:BB:CC:DD:EE:FF becomes 12 characters, the only
                    // length passed to EquipamentoMacUtil.buscarPorMac.
                    String macAddress = intentResult.getContents().replace( ":", "");
                    if (macAddress.length() == 12) {
                        EquipamentoMacUtil.buscarPorMac(this, macAddress);
                    } else {
                        Toast.makeText(this,  "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Any other result puts the flow back in the image step unless the customer
                // equipment step or the scanner is active.
                if (!this.aguardandoEquipamentoCliente && !this.leitorMovEquipAberto)
                    this.tirandoFoto = true;
            }

            if (resultCode == RESULT_OK) {
                // The camera already wrote to the file of the pending entry, so only the
                // thumbnail, the counter and the saved path are added here.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    File foto = this.imagensPreview.get(this.contadorImagens).getArquivo();
                    String caminho = foto.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap image = BitmapFactory.decodeFile(caminho, options);
                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                    adicionarPreviewFoto(compressed, this.contadorImagens);
                    if (++this.contadorImagens >= this.limiteImagens)
                        this.addImageDocumento.setVisibility(View.GONE);
                    this.imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    this.salvarImagensSalvas();
                }
                // A gallery image is first read through its content URI into a file, then copied
                // into a new file named by the chosen type, so stored paths always point to files
                // of this app.
                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    imagemTemp = ArquivoUtil.obterArquivoDaUri(this, resultData.getData(), this.tipoImagemAtual, this.atendimento.getCodContrato());
                    if (imagemTemp != null) {
                        this.tipoImagemAtual = (this.tipoImagemAtual == null || this.tipoImagemAtual.trim().equals("")) ? "PADRAO" : this.tipoImagemAtual;
                        imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoImagemAtual, this.atendimento.getCodContrato());
                        ArquivoUtil.copiarArquivo(imagemTemp, imagemDst);
                        this.imagensPreview.add(new ImagemFechamento(imagemDst, tipoImagemAtual));
                        this.tiposImagemSelecionados.add(tipoImagemAtual);

                        String caminho = imagemDst.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap image = BitmapFactory.decodeFile(caminho, options);
                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                        adicionarPreviewFoto(compressed, this.contadorImagens);
                        if (++this.contadorImagens >= this.limiteImagens) {
                            this.addImageDocumento.setVisibility(View.GONE);
                        }
                        this.imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        this.salvarImagensSalvas();
                    }
                }
            } else {
                // A cancelled capture removes the pending entry and type that tirarFoto added at
                // index contadorImagens.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    this.imagensPreview.remove(this.contadorImagens);
                    this.tiposImagemSelecionados.remove(this.contadorImagens);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                if (this.imagensPreview.size() > this.contadorImagens) {
                    this.imagensPreview.remove(this.contadorImagens);
                    this.tiposImagemSelecionados.remove(this.contadorImagens);
                }
            }
        }

        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) CardsFechamento.exibir(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
    }

    public void salvarEtapas() {
        EtapasDao.salvar(this.etapas);
    }

    public void salvarDadosFechamento() {
        DadosFechamentoDao.salvar(this.dadosFechamento);
    }

    /**
     * OrdemServicoViewer receives the login and the atendimento to show the service order.
     */
    @OnClick(R.id.visualizarOS)
    public void visualizarOSEvent() {
        OrdemServicoViewer.visualizar(this, this.login, this.atendimento);
    }

    /**
     * Hands the atendimento and the login to Functions.atualizaAtendimentos.
     */
    @OnClick(R.id.fechar)
    public void fecharEvent() {
        Functions.atualizaAtendimentos(this, this.atendimento, this.login);
    }

    public void salvarAtendimento() {
        AtendimentoDao.salvar(this.atendimento);
    }

    /**
     * Opens the SAP equipment check for this customer under the tag VESAP.
     */
    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        final VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment.newInstance(
                "Verificar Equipamento SAP",
                this.atendimento.getCodCliente(),
                this.login.getIntegraSap());
        verificaEquipamentoRetirada.show(this.getSupportFragmentManager(), "VESAP");
    }

    /**
     * Opens the equipment registration dialog under the tag CASAP, passing this activity to it.
     */
    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        final CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.newInstance(
                "Cadastra Equipamento",
                this,
                this.login.getIntegraSap()
        );
        cadastraEquipamentoRetirada.show(this.getSupportFragmentManager(), "CASAP");
    }

    /**
     * Appends the customer equipment given without the duplicate check of
     * adicionaEquipamentoClienteEvent and refreshes the list.
     */
    public void adicionarEquipamentoCliente(Equipamento equipamento) {
        this.equipamentosCliente.add(equipamento);
        ((EquipamentoClienteAdapter) this.equipamentosClienteLista.getAdapter()).setEquipamentos(this.equipamentosCliente);
        this.equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        voltarEtapaAnterior();
    }

    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaEquipamento();
        } else {
            voltarEtapaAnterior();
        }
    }

    @OnClick(R.id.voltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaMaterial();
        } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaEquipamento();
        } else {
            voltarEtapaAnterior();
        }
    }

    /**
     * With yes the equipment list opens. With no the next rule that applies is followed: material,
     * then customer equipment, then serial or observation. With neither checked nothing changes
     * except the save.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        if (this.groupSimNao.getCheckedRadioButtonId() == this.simMov.getId()) {
            this.dadosFechamento.setMovimentaEquipamento(true);
            CardsFechamento.exibir(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else if (this.groupSimNao.getCheckedRadioButtonId() == this.naoMov.getId()) {
            this.dadosFechamento.setMovimentaEquipamento(false);
            if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaMaterial(true);
                    verificarMateriais();
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                this.dadosFechamento.setMovimentaMaterial(false);
                if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                        verificarEquipamentoCliente();
                        CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                    } else {
                        CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                    }
                } else {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(false);
                    if (!this.tirandoFoto) {
                        if (this.etapas.isSerialMacObrigatorio()) {
                            CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                        } else {
                            CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                        }
                    }
                }
            }
        }
        this.salvarDadosFechamento();
    }

    /**
     * Any answer other than yes, including none checked, counts as no and moves on to customer
     * equipment or serial or observation.
     */
    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        if (this.groupSimNaoMaterial.getCheckedRadioButtonId() == this.simMovMaterial.getId()) {
            this.dadosFechamento.setMovimentaMaterial(true);
            verificarMateriais();
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            this.dadosFechamento.setMovimentaMaterial(false);
            if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                    verificarEquipamentoCliente();
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                this.dadosFechamento.setMovimentaEquipamentoCliente(false);
                if (!this.tirandoFoto) {
                    if (this.etapas.isSerialMacObrigatorio()) {
                        CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                    } else {
                        CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                    }
                }
            }
        }
        this.salvarDadosFechamento();
    }

    /**
     * Yes fetches and shows the customer equipment list; anything else moves to serial or
     * observation.
     */
    @OnClick(R.id.avancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        if (this.groupSimNaoEquiCliente.getCheckedRadioButtonId() == this.simMovEquiCliente.getId()) {
            this.dadosFechamento.setMovimentaEquipamentoCliente(true);
            verificarEquipamentoCliente();
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
        } else {
            this.dadosFechamento.setMovimentaEquipamentoCliente(false);
            if (!this.tirandoFoto) {
                if (this.etapas.isSerialMacObrigatorio()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                }
            }
        }
        this.salvarDadosFechamento();
    }

    /**
     * Requires a non-blank serial or MAC and stores it untrimmed. It then goes to the image step
     * when required images are missing, otherwise to the observation card with the preview
     * refreshed.
     */
    @OnClick(R.id.avancarSerialMacFechamento)
    public void avancarSerialMacEvent() {
        if (!this.serialMacFechamentoInsCon.getText().toString().trim().equals("")) {
            this.dadosFechamento.setSerialMac(this.serialMacFechamentoInsCon.getText().toString());
            this.salvarDadosFechamento();
            if (!this.etapas.getImagensAnexadas() && this.fechamentoSelecionado.getImagensConclusaoVisita()) {
                this.tirandoFoto = true;
                CardsFechamento.exibirCard(CardsFechamento.Card.ImagensFechamento.getPosicao());
            } else {
                preencherPreview();
                CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
            }
        } else {
            Functions.alertInfor(this.findViewById(R.id.drawer), getString(R.string.deve_fornecer_serial_ou_mac));
        }

    }

    /**
     * Goes back to the image card when the equipment rule is optional, otherwise to the step
     * before the movements.
     */
    @OnClick(R.id.voltarSerialMacFechamento)
    public void voltarSerialMacEvent() {
        if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            CardsFechamento.exibirCard(CardsFechamento.Card.ImagensFechamento.getPosicao());
        } else {
            voltarEtapaAnterior();
        }
    }

    /**
     * Reopens the equipment step as the list when movement was chosen, otherwise as the question.
     */
    private void mostrarEtapaEquipamento() {
        if (this.dadosFechamento.isMovimentaEquipamento()) {
            CardsFechamento.exibir(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            CardsFechamento.exibir(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    private void mostrarEtapaMaterial() {
        if (this.dadosFechamento.isMovimentaMaterial()) {
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * When customer equipment moves, the waiting flag is set so atualizarFluxo returns to this
     * list after a restart.
     */
    private void mostrarEtapaEquipamentoCliente() {
        if (this.dadosFechamento.isMovimentaEquipamentoCliente()) {
            this.aguardandoEquipamentoCliente = true;
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
        } else {
            CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * The step before the movements is the image card while required images are missing, otherwise
     * slot 1.
     */
    private void voltarEtapaAnterior() {
        if (this.fechamentoSelecionado.getImagensConclusaoVisita() && !this.etapas.getImagensAnexadas()) {
            this.tirandoFoto = true;
            CardsFechamento.exibir(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            CardsFechamento.exibir(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Opens the first movement step whose rule is not NAO, in the order equipment, material,
     * customer equipment. SIM skips the question and OPCIONAL shows it. With none left, or when
     * the atendimento moves no stock, it goes to the serial or observation card unless in the
     * image step.
     */
    public void avancarMovimentacao() {
        if (this.atendimento.getMovimentaEstoqueAtendimento()) {
            if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamento(true);
                    CardsFechamento.exibir(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    CardsFechamento.exibir(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaMaterial(true);
                    verificarMateriais();
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                    verificarEquipamentoCliente();
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else if (!this.tirandoFoto) {
                if (this.etapas.isSerialMacObrigatorio()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if (!this.tirandoFoto) {
                if (this.etapas.isSerialMacObrigatorio()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                }
            }
        }
    }

    /**
     * Only logins without SAP fetch materials, behind a loading dialog.
     */
    public void verificarMateriais() {
        if (!this.login.getIntegraSap()) {
            this.alertaObtendoMaterial.show();
            FechamentoService.buscarMateriais(this, this.login);
        }
    }

    /**
     * The customer's contract equipment is fetched only when both the spinner and the chosen list
     * are empty, so returning to this step does not fetch again.
     */
    public void verificarEquipamentoCliente() {
        if (this.adapterEquipamentoCliente == null || this.adapterEquipamentoCliente.isEmpty()) {
            if (this.equipamentosCliente == null || this.equipamentosCliente.isEmpty()) {
                this.alertaEquipamentosCliente.show();
                buscarContrato();
                this.aguardandoEquipamentoCliente = true;
            }
        }
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Fechamento getFechamentoSelecionado() {
        return fechamentoSelecionado;
    }

    public Dialog getAlertaAnexarAssinatura() {
        return alertaAnexarAssinatura;
    }

    public void setAlertaAnexarAssinatura(Dialog alertaAnexarAssinatura) {
        this.alertaAnexarAssinatura = alertaAnexarAssinatura;
    }

    public Dialog getAlertaAnexarImagensAlt() {
        return alertaAnexarImagens;
    }

    public Atendimento getAtendimento() {
        return atendimento;
    }

    public Button getBotaoAvancarImagem() {
        return avancarImagem;
    }

    public Button getBotaoVoltarImagem() {
        return voltarImagem;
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

    public void setAtualizandoAtendimento(Dialog atualizandoAtendimento) {
        this.atualizandoAtendimento = atualizandoAtendimento;
    }

    public Dialog getAlertaAnexarImagens() {
        return alertaAnexarImagens;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }


    /**
     * Returns 0 when no billing position was recorded.
     */
    public Integer getCobrancaAnterior() {
        return cobrancaAnterior != null ? cobrancaAnterior : 0;
    }

    /**
     * Stores the billing position, and clears the chosen service when DadosFechamento already says
     * no billing.
     */
    public void setCobrancaAnterior(Integer cobrancaAnterior) {
        this.cobrancaAnterior = cobrancaAnterior;
        if ("N".equals(this.dadosFechamento.getGeraCobranca())) {
            this.dadosFechamento.setIdServico(null);
            Log.e("setCobrancaAnterior", ""+this.dadosFechamento.getIdServico());
        }
    }

    public void setAlertaEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.alertaEquipamentosCliente = alertaEquipamentosCliente;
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

    public Button getBotaoFinalizarAtendimento() {
        return finalizarAtendimento;
    }

    public Login getLogin() {
        return login;
    }

    public void setAlertaObtendoEquipamento(Dialog alertaObtendoEquipamento) {
        this.alertaObtendoEquipamento = alertaObtendoEquipamento;
    }

    public RecyclerView getListaMateriais() {
        return materiaisLista;
    }

    public Dialog getAlertaObtendoMaterial() {
        return alertaObtendoMaterial;
    }

    public EquipamentoAutoCompleteAdapter getAdapterEquipamentosAutoComplete() {
        return adapterEquipamentosAutoComplete;
    }

    public List<Material> getMateriais() {
        return this.materiais;
    }

    public void setEquipamentoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoSelecionado = equipamentoTecnicoSelecionado;
    }

    /**
     * Detaches the card helper before unbinding the views it used.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CardsFechamento.desvincular();
        unbinder.unbind();
    }
}
