package br.net.rallazo.Activity.Fechamento.Retirada;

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
import android.widget.ArrayAdapter;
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

import br.net.rallazo.Activity.Fechamento.Retirada.auxiliar.FechRetiradaDialogs;
import br.net.rallazo.Activity.Fechamento.Retirada.auxiliar.TipoFechamentoUtil;
import br.net.rallazo.Activity.Fragment.CadastraEquipamentoRetirada;
import br.net.rallazo.Activity.Fragment.VerificaEquipamentoSapFragment;
import br.net.rallazo.Adapter.CobrancaListener;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoListener;
import br.net.rallazo.Adapter.servico.ServicoListener;
import br.net.rallazo.Class.API.ApiResponse;
import br.net.rallazo.Class.API.BuscaServicosResponse;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Atendimento.Servico;
import br.net.rallazo.Class.Atendimento.StatusTecnicoAtendimento;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoEquipamento;
import br.net.rallazo.Class.Fechamento.Etapas;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemSalva;
import br.net.rallazo.Class.Fechamento.Imagem.ImagensSalvas;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoEquipamentoItem;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Enum.CodigoRequisicao;
import br.net.rallazo.Enum.Constantes;
import br.net.rallazo.Enum.OpcaoMovimentacao;
import br.net.rallazo.Enum.StatusContrato;
import br.net.rallazo.Util.ArquivoUtil;
import br.net.rallazo.Util.DataUtil;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.Util.PermissaoUtil;
import br.net.rallazo.Util.dialogs.assinatura.AssinaturaUtil;
import br.net.rallazo.Util.dialogs.assinatura.OrdemServicoViewer;
import br.net.rallazo.Util.dialogs.servico.SelecaoServicos;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.ui.estoque.adapter.EquipamentoClienteAdapter;
import br.net.rallazo.lista.servico.adapter.ServicoAdapter;
import br.net.rallazo.requisicao.EquipamentoRequisicao;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoRequisicao;
import br.net.rallazo.tecnico.alpha.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the atendimento code through the Intent extra keyed by Constantes.COD_ATENDIMENTO. It
 * passes itself to listeners, FechRetiradaDialogs, FechamentoRequisicao and the fragments it
 * opens, and these reach its state through the public methods and accessors at the end of the
 * class.
 */
public class FechRetiradaActivity extends AppCompatActivity {

    /**
     * Progress and message dialogs. No code in this class creates them; they only get values
     * through the setters near the end and are shown or dismissed around work, for example
     * fechamentoDialog in enviarFechamento and previewDialog around salvarDadosFechamento.
     */
    private Dialog atualizandoDialog;
    private Dialog anexarImagensDialog;
    private Dialog assinaturaDialog;
    private Dialog previewDialog;
    private Dialog fechamentoDialog;
    private Dialog obtendoAssinaturaDialog;
    /**
     * Closing data for the current atendimento. It is loaded from DadosFechamentoDao, or created,
     * in onStart and changed by almost every step. Each change is written back with
     * salvarDadosFechamentoDb, so a later onStart restores the chosen closing position, charge
     * position, observation and equipment choice.
     */
    private DadosFechamento dadosFechamento;
    private Atendimento atendimento;
    private StatusTecnicoAtendimento statusTecnico;
    /**
     * Progress flags of this atendimento: closing saved, images attached, signed, finished,
     * serial/MAC required and has sale. atualizarEstadoFechamento reads them to pick the card, so
     * a change must be followed by salvarEtapas or the next onStart reloads the old values.
     */
    private Etapas etapas;
    /**
     * Photos shown in the grid, in grid order: entry i matches child i of gridImagens, and
     * imagensExibidas is the next free slot. abrirCamera appends an entry before the camera
     * returns, so for that moment the list is one longer than imagensExibidas.
     */
    private List<ImagemFechamento> imagensPendentes;
    /**
     * Saved photo paths plus the signature path. Each new photo is added and saved at once, so
     * carregarImagensSalvas can rebuild the grid after the activity is restarted.
     */
    private ImagensSalvas imagensSalvas;
    /**
     * Backs the equipamentoCliente spinner. Items move between this adapter and
     * equipamentosCliente by codProduto in adicionaEquipamentoClienteEvent and removerEquipamento.
     * It stays null until carregarEquipamentos runs.
     */
    private ArrayAdapter<Equipamento> equipamentosAdapter;

    private Equipamento equipamentoSelecionado;
    private Fechamento fechamentoSelecionado;
    /**
     * Type of each photo taken, kept in step with imagensPendentes.
     * ArquivoUtil.possuiTiposObrigatorios checks it against the types the selected closing
     * requires before the photos can be uploaded.
     */
    private List<String> tiposFotos;
    /**
     * Spinner position of the chosen closing type. It is null until a saved closing is matched in
     * configurarSpinnersFechamento or TipoFechamentoListener reports a selection. The charge
     * spinner is restored from saved data only while it is set.
     */
    private Integer posicaoFechamento;
    private Login login;
    private Dialog equipamentosClienteDialog;
    private Dialog movimentacaoSapDialog;
    /**
     * Equipment removed from the customer in this closing. The EquipamentoClienteAdapter holds the
     * same list reference, and salvarDadosFechamento turns the entries into movement items.
     */
    private List<Equipamento> equipamentosCliente;
    /**
     * servicosDisponiveis is refilled from the server for each closing type. servicosSelecionados
     * is handed to SelecaoServicos and ServicoAdapter; only its ids reach dadosFechamento, in
     * avancarServicoEvent.
     */
    private List<Servico> servicosDisponiveis;
    private List<Servico> servicosSelecionados;
    /**
     * Photo type chosen in the image dialog before the gallery opens. It is kept in a field
     * because it has to last until onActivityResult copies the picked file.
     */
    private String tipoImagemSelecionada;

    /**
     * Grid cap: when imagensExibidas reaches 6 the add-photo button is hidden, and deleting a
     * photo shows it again.
     */
    private final int maxImagens = 6;
    private int imagensExibidas = 0;

    /**
     * True while the photo step is in progress. atualizarEstadoFechamento then shows the photo
     * card instead of going back to the first step. onActivityResult sets it again after any
     * camera or gallery return unless equipment movement is pending.
     */
    private boolean tirandoFoto = false;
    /**
     * True once the customer-equipment list is requested or the technician goes back into it.
     * While it is set, atualizarEstadoFechamento reopens the equipment card and onActivityResult
     * leaves tirandoFoto unchanged.
     */
    private boolean movimentaEquipamentosPendentes = false;

    /**
     * Signature image file. It is restored in carregarImagensSalvas from the saved path and sent
     * by finalizarAtendimentoEvent.
     */
    private File assinaturaImagem;

    /**
     * True when a signature file is available. finalizarAtendimentoEvent sends the signature only
     * when this is set.
     */
    private boolean assinado = false;

    /**
     * Handle returned by ButterKnife.bind. onDestroy releases it.
     */
    private Unbinder unbinder;

    /**
     * Photo types offered as radio buttons in the image dialog. It starts with
     * Functions.getTiposImagensPadroes() and can be replaced through setTiposImagens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();

    /**
     * When true, every call to AssinaturaUtil.solicitarAssinatura in this class is skipped. It is
     * set when a saved signature is loaded and through setAssinaturaAtiva.
     */
    private boolean assinaturaAtiva = false;

    /**
     * Last position of the yes/no charge spinner. It is null until configurarSpinnersFechamento
     * runs, which then copies it into dadosFechamento.posicaoCobranca so the next start restores
     * it.
     */
    private Integer cobrancaAnterior = null;

    /**
     * Views bound by ButterKnife.bind in onCreate. None of them may be used before that call or
     * after unbind in onDestroy.
     */
    @BindView(R.id.drawer)
    DrawerLayout drawer;
    @BindView(R.id.fechamentos)
    Spinner tipoFechamento;

    /**
     * Observation field. preencherDadosAtendimento pre-fills it, avancarObservacaoFechamentoEvent
     * reads it trimmed, and salvarDadosFechamento reads it untrimmed.
     */
    @BindView(R.id.observacao)
    EditText obsFechamentoInsCon;
    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;
    @BindView(R.id.rv_servicos)
    RecyclerView servicosLista;
    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;
    @BindView(R.id.observacaoFechamentoCard)
    CardView observacaoFechamentoCard;
    @BindView(R.id.imagensFechamentoCard)
    CardView imagensFechamentoCard;
    @BindView(R.id.serialMacFechamentoCard)
    CardView serialMacFechamentoCard;
    @BindView(R.id.temMovimentacaoEquipamentoClienteCard)
    CardView temMovimentacaoEquipamentoClienteCard;
    @BindView(R.id.movimentaEquipamentosClienteCard)
    CardView movimentaEquipamentosClienteCard;
    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;
    @BindView(R.id.assinaturaFechamentoCard)
    CardView assinaturaFechamentoCard;
    @BindView(R.id.previewAssinatura)
    ImageView previewAssinatura;
    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;

    @BindView(R.id.toolbar)
    Toolbar toolbar;


    @BindView(R.id.avancarImagem)
    Button avancarImagem;
    @BindView(R.id.voltarImagem)
    Button voltarImagem;

    @BindView(R.id.avancarSerialMacFechamento)
    Button avancarSerialMacFechamento;
    @BindView(R.id.voltarSerialMacFechamento)
    Button voltarSerialMacFechamento;

    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;
    @BindView(R.id.previewFechamentoCard)
    CardView previewFechamentoCard;
    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;
    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;

    @BindView(R.id.grid_imagens)
    GridLayout gridImagens;

    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;
    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;
    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;

    @BindView(R.id.equipamentoCliente)
    Spinner equipamentoCliente;
    @BindView(R.id.equipamentosClienteLista)
    RecyclerView equipamentosClienteLista;
    @BindView(R.id.equipamentosClientePreview)
    TextView equipamentosClientePreview;
    @BindView(R.id.equipamentosPreviewLayout)
    LinearLayout equipamentosPreviewLayout;
    @BindView(R.id.materiaisPreviewLayout)
    LinearLayout materiaisPreviewLayout;
    @BindView(R.id.avancarEquipamentoCliente)
    Button avancarEquipamentoCliente;
    @BindView(R.id.voltarEquipamentoCliente)
    Button voltarEquipamentoCliente;
    @BindView(R.id.criarEquipamento)
    Button criarEquipamento;
    @BindView(R.id.verificarEquipamento)
    Button verificarEquipamento;
    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;
    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;

    @BindView(R.id.temMovEquiCliente)
    RadioGroup groupSimNaoEquiCliente;
    @BindView(R.id.simMovEquiCliente)
    RadioButton simMovEquiCliente;
    @BindView(R.id.naoMovEquiCliente)
    RadioButton naoMovEquiCliente;
    @BindView(R.id.avancarTemMovEquiCliente)
    Button avancarTemMovimentacaoEquiCliente;
    @BindView(R.id.voltarTemMovEquiCliente)
    Button voltarTemMovimentacaoEquiCliente;

    /**
     * Bound to the view with id obsFechamentoInsCon. It is read as the serial/MAC text in
     * avancarSerialMacEvent and salvarDadosFechamento.
     */
    @BindView(R.id.obsFechamentoInsCon)
    EditText serialMacFechamentoInsCon;

    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;

    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;

    /**
     * Loads the technician and the atendimento, creates the working lists and wires the
     * RecyclerView adapters. The rest of the setup happens in onStart, because it has to be redone
     * each time the screen comes back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fech_retirada);
        // Keeps the display awake while the form is open. onBackPressed clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // Dados do técnico
        login = LoginDao.buscar();

        // Dados do atendimento
        Long codAtendimento = getIntent().getLongExtra(Constantes.COD_ATENDIMENTO.getValor(), 0L);
        atendimento = AtendimentoDao.buscar(codAtendimento);
        if (atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }

        // The lists are created before configurarListas because the adapters keep these exact
        // instances. Later code changes them in place with clear and add, so the adapters keep
        // seeing the same data.
        this.imagensPendentes = new ArrayList<>();
        this.equipamentosCliente = new ArrayList<>();
        this.servicosDisponiveis = new ArrayList<>();
        this.servicosSelecionados = new ArrayList<>();

        // Must follow the list creation above and the view binding, since it hands both lists and
        // views to the adapters.
        configurarListas();

        tiposFotos = new ArrayList<>();

        // Creating and verifying equipment are offered from the start. The charge and
        // service-choice rows begin hidden.
        criarEquipamento.setVisibility(View.VISIBLE);
        verificarEquipamento.setVisibility(View.VISIBLE);
        geraCobrancaLayout.setVisibility(View.GONE);
        servicoCobrancaLayout.setVisibility(View.GONE);
    }

    /**
     * Runs each time the screen returns. It rebuilds the cards, the dialogs and the request
     * helper, then reloads Etapas, the saved images and DadosFechamento from the DAOs. Order
     * matters: etapas must exist before carregarImagensSalvas and configurarSpinnersFechamento
     * read its flags, and dadosFechamento before preencherDadosAtendimento.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FechRetiradaCards.inicializar(this);
        FechRetiradaDialogs.criarDialogos(this);
        FechamentoRequisicao.inicializar(this, login);

        // Etapas do atendimento
        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            // A contract counts as installed when its status is anything other than
            // AGUARDANDO_INSTALACAO. The flag is set only when Etapas is first created and is not
            // recomputed on later starts.
            etapas.setContratoInstalado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            // Salva as etapas do atendimento
            salvarEtapas();
        }

        // carregamento e inicialização das imagens salvas
        carregarImagensSalvas();

        // Dados do fechamento do atendimento
        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        // A new object holds only the atendimento code and company id. It is not stored here;
        // configurarSpinnersFechamento ends with salvarDadosFechamentoDb, which stores it.
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(
                    atendimento.getCodAtendimento(),
                    atendimento.getIdEmpresa()
            );
        }

        preencherDadosAtendimento();
        configurarSpinnersFechamento();
        ocultarPreviews();

    }

    /**
     * Saves all state whenever the activity leaves the foreground, including when the camera or
     * gallery opens, so onStart can rebuild the form afterwards.
     */
    @Override
    protected void onPause() {
        super.onPause();
        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamentoDb();
        salvarImagensSalvas();
        salvarCaminhoAssinatura();
    }

    /**
     * Rebuilds the signature preview and the photo grid from ImagensSalvasDao. A new ImagensSalvas
     * is saved at once so later code can add paths to it. The grid is rebuilt only while etapas
     * says images are not yet attached. Images already in imagensPendentes are skipped by file
     * name, so repeated onStart calls do not add them twice.
     */
    private void carregarImagensSalvas() {
        // carregamento e inicialização das imagens salvas
        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());
        if (imagensSalvas == null) {
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagensSalvas();
        } else {
            // A non-blank saved path that ArquivoUtil.obterArquivo resolves marks the atendimento
            // as signed and blocks a new signature request.
            if (imagensSalvas.getCaminhoAssinatura() != null && !imagensSalvas.getCaminhoAssinatura().trim().equals("")) {
                assinaturaImagem = ArquivoUtil.obterArquivo(imagensSalvas.getCaminhoAssinatura());
                if (assinaturaImagem != null) {
                    assinado = true;
                    assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(assinaturaImagem.getAbsolutePath()));
                }
            }
            if (!etapas.getImagensAnexadas()) {
                if (imagensSalvas.getImagens() != null) {
                    // fotosEnviadas starts true only when at least one image is saved, and any
                    // unsent image turns it false. Example: three saved images with one unsent
                    // give false, and an empty list also gives false.
                    boolean fotosEnviadas = (imagensSalvas.getImagens().size() > 0) ? true : false;
                    for (ImagemSalva caminho : imagensSalvas.getImagens()) {
                        if (!caminho.isEnviada()) {
                            fotosEnviadas = false;
                        }

                        // Paths stored as the literal text "null" are skipped.
                        if (!caminho.getCaminho().equalsIgnoreCase("null")) {
                            File imagem = ArquivoUtil.obterArquivo(caminho.getCaminho());
                            if (imagem != null) {
                                boolean permitido = true;
                                for (ImagemFechamento temp : imagensPendentes) {
                                    if (temp.getArquivo().getName().equals(imagem.getName())) {
                                        permitido = false;
                                        break;
                                    }
                                }

                                if (permitido) {
                                    String tipo;
                                    // The type is the part of the file name before the first
                                    // underscore; for example TIPO_123.jpg gives TIPO.
                                    // String.split drops trailing empty parts, so the PADRAO
                                    // branch is reached only for a name made entirely of
                                    // underscores.
                                    if(imagem.getName().split("_").length >= 1) {
                                        tipo = imagem.getName().split("_")[0] ;
                                    } else {
                                        tipo = "PADRAO";
                                    }

                                    imagensPendentes.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                    tiposFotos.add(tipo);

                                    // inSampleSize 4 decodes at a quarter of each side, one
                                    // sixteenth of the pixels, before the image is scaled to an
                                    // 80x80 thumbnail. This keeps memory use low for large camera
                                    // photos.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 4;
                                    Bitmap compressed = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(caminho.getCaminho(), options), 80, 80, true);
                                    // The entry was just appended, so its index equals
                                    // imagensExibidas, which is also the grid slot the tile takes.
                                    adicionarPreviewImagem(compressed, imagensExibidas);

                                    // The counter is incremented before the test, so it holds the
                                    // number of tiles shown. With six tiles the add button
                                    // disappears.
                                    if (++imagensExibidas >= maxImagens) {
                                        addImageDocumento.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }

                    // tirandoFoto is cleared when every saved image was sent or equipment movement
                    // is pending, so atualizarEstadoFechamento does not reopen the photo card.
                    // imagensAnexadas then records whether every photo was sent.
                    if (movimentaEquipamentosPendentes || fotosEnviadas) {
                        tirandoFoto = false;
                    }
                    etapas.setImagensAnexadas(fotosEnviadas);

                    salvarEtapas();
                }
            }
        }
    }

    /**
     * Stores the absolute path only when a signature file exists, so a missing file never clears a
     * saved path.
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

    /**
     * Hides the observation card's back button and the materials and equipment preview rows. No
     * code in this class makes them visible again.
     */
    private void ocultarPreviews() {
        voltarObservacaoFechamento.setVisibility(View.GONE);
        materiaisPreviewLayout.setVisibility(View.GONE);
        equipamentosPreviewLayout.setVisibility(View.GONE);
    }

    /**
     * Saves the same state as onPause except the signature path, clears the keep-screen-on flag
     * set in onCreate, and moves to the parent activity through NavUtils instead of popping the
     * back stack.
     */
    @Override
    public void onBackPressed() {
        salvarAtendimento();
        salvarDadosFechamentoDb();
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
     * The return item calls finish without the explicit saves of onBackPressed; onPause still
     * stores the state. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_return:
                finish();
                break;
        }

        return true;
    }

    /**
     * Fills the closing-type spinner from atendimento.getFechamentos and the yes/no charge
     * spinner, and restores saved choices. posicaoFechamento is found only when etapas says a
     * closing was saved and its code matches. Example: closings with codes 1, 5 and 9 and a saved
     * code 5 give position 1. The listener is attached before setAdapter, so setting the adapter
     * and selection can call back into selecionarTipoFechamento.
     */
    private void configurarSpinnersFechamento() {

        // Configura o spinner de fechamento disponiveis
        List<Fechamento> fechamentoList = atendimento.getFechamentos();

        List<String> listFechamento = new ArrayList<>();

        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());
            if (etapas.isFechamentoSalvo() && dadosFechamento.getCodFechamento() != null) {
                // Codes are boxed Long values and are compared through longValue, because == on
                // boxed values compares references outside the small cached range.
                if (fechamento.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    posicaoFechamento = listFechamento.size() - 1;
                    fechamentoSelecionado = fechamento;
                }
            }
        }

        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoListener(FechRetiradaActivity.this));

        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);

        if (posicaoFechamento != null) {
            tipoFechamento.setSelection(posicaoFechamento);
        }

        // After a save the closing type is locked. A position saved in dadosFechamento still
        // overrides the selection on the following line.
        if (etapas.isFechamentoSalvo() && posicaoFechamento != null) {
            tipoFechamento.setSelection(posicaoFechamento);
            tipoFechamento.setEnabled(false);
        }
        if(dadosFechamento.getPosicaoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoFechamento());
        }


        // configura o spinner de tipo de cobrança
        cobrancaServico.setOnItemSelectedListener(new CobrancaListener(FechRetiradaActivity.this, login.getNomeTecnico()));

        // The adapter holds the sim_nao string array, so the positions used below index that
        // array.
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(this,
                R.layout.layout_item_simples_spinner,
                getResources().getStringArray(R.array.sim_nao));
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);


        // The charge position comes, in this order, from the saved position, the last position
        // kept in memory, or a default of 1 when the atendimento generates a visit charge for
        // upgrade/downgrade and 2 otherwise. With no closing position it is reset to 0. The result
        // is always written back to dadosFechamento and saved.
        if (posicaoFechamento != null) {
            if (dadosFechamento.getPosicaoCobranca() != null) {
                cobrancaAnterior = dadosFechamento.getPosicaoCobranca();
                cobrancaServico.setSelection(cobrancaAnterior);
            } else if (cobrancaAnterior != null) {
                cobrancaServico.setSelection(cobrancaAnterior);
            } else {
                cobrancaServico.setSelection(atendimento.getGeraCobrancaVisitaUpgradeDowngrade() ? 1 : 2);
                cobrancaAnterior = cobrancaServico.getSelectedItemPosition();
            }
            // The charge choice is locked only after a save that also stored a charge position.
            if (etapas.isFechamentoSalvo() && dadosFechamento.getPosicaoCobranca() != null) {
                cobrancaServico.setEnabled(false);
            }
        } else {
            cobrancaAnterior = 0;
        }
        dadosFechamento.setPosicaoCobranca(cobrancaAnterior);
        salvarDadosFechamentoDb();
    }

    /**
     * Rebuilds the charge-service spinner from atendimento.getServicos. Spinner positions map one
     * to one to that list, which selecionarServico relies on.
     */
    public void configurarServicos() {
        List<Servico> servicoList = atendimento.getServicos();

        List<String> listServico = new ArrayList<>();

        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }

        servicoCobranca.setOnItemSelectedListener(new ServicoListener(FechRetiradaActivity.this));


        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listServico);
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        servicoCobranca.setAdapter(adapterServico);
    }

    /**
     * Two chained Retrofit calls: first a token, then the services of fechamentoSelecionado using
     * that token. The closing is read when the token arrives, so a type chosen in between is the
     * one queried. A failed call leaves every field unchanged.
     */
    private void buscarServicosFechamento() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();

        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                Call<BuscaServicosResponse> retornoCall = FechamentoApi.buscarServicos(fechamentoSelecionado.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {

                            // The flag is reset first, so a closing type without sale services
                            // clears the value left by an earlier type.
                            etapas.setPossuiVenda(false);

                            // Recuperação da resposta
                            BuscaServicosResponse responseServicos = response.body();
                            // The available list is cleared and refilled in place, because
                            // ServicoAdapter holds this same instance. Every service starts
                            // unselected.
                            servicosDisponiveis.clear();
                            for (Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicosDisponiveis.add(servico);
                            }
                            for (Servico servico : responseServicos.getServicos()) {
                                // A service whose isVenda is the text "1" marks the atendimento as
                                // having a sale. The first match ends the scan.
                                if (servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiVenda(true);
                                    break;
                                }
                            }
                            // The atendimento's services are replaced before configurarServicos
                            // rebuilds the spinner, and atualizarEstadoFechamento then picks the
                            // cards again.
                            atendimento.setServicos(responseServicos.getServicos());
                            configurarServicos();
                            atualizarEstadoFechamento();
                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechRetiradaActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechRetiradaActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * posicao indexes atendimento.getServicos, the list configurarServicos built the spinner from,
     * so the two stay aligned only until the next server reply replaces it.
     */
    public void selecionarServico(Integer posicao) {
        dadosFechamento.setIdServicoCobranca(atendimento.getServicos().get(posicao).getIdServico());
    }

    /**
     * Receives the customer's equipment and builds a new spinner adapter.
     * atualizarListaEquipamentos then moves every item into equipamentosCliente and empties the
     * adapter. Last, it closes the loading dialog opened in carregarEquipamentosCliente.
     */
    public void carregarEquipamentos(List<Equipamento> equipamentos) {
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(FechRetiradaActivity.this));

        equipamentosAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, equipamentos);
        equipamentoCliente.setAdapter(equipamentosAdapter);

        atualizarListaEquipamentos();

        equipamentosClienteDialog.dismiss();
    }

    /**
     * Every adapter item is appended to equipamentosCliente, so all received equipment lands in
     * the list shown by equipamentosClienteLista. The adapter is then cleared, and the spinner
     * stays empty until removerEquipamento returns items to it.
     */
    private void atualizarListaEquipamentos() {
        for (int i = 0; i < equipamentosAdapter.getCount(); i++) {
            equipamentosCliente.add(equipamentosAdapter.getItem(i));
        }

        equipamentosAdapter.clear();
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).setEquipamentos(equipamentosCliente);
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).notifyDataSetChanged();
    }

    /**
     * Reads the item from the spinner itself, so it follows whatever the adapter holds at that
     * moment.
     */
    public void selecionarEquipamento(Integer position) {
        equipamentoSelecionado = (Equipamento) equipamentoCliente.getItemAtPosition(position);
    }

    /**
     * Shows the arrival time from StatusTecnicoDao and falls back to the current time when nothing
     * was stored; the fallback is not saved here. The observation field is filled only when empty,
     * so text typed before a restart is kept. It prefers the closing's saved observation, then the
     * atendimento's, then an empty string.
     */
    private void preencherDadosAtendimento() {
        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());
        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.agora());
        }
        dataHoraChegada.setText(DataUtil.formatarDataHora(Objects.requireNonNull(statusTecnico).getInicioAtividade()));

        String observacaoAtual = obsFechamentoInsCon.getText().toString().trim();
        if (observacaoAtual.equals("")) {
            obsFechamentoInsCon.setText((dadosFechamento.getObservacao() != null) ? dadosFechamento.getObservacao() : ((atendimento.getObservacao() != null) ? atendimento.getObservacao() : ""));
        }
    }

    /**
     * Fills the preview card from the in-memory state: yes or no for attached images, one line per
     * equipment through Equipamento.toString, and the saved observation.
     */
    public void preencherPreview() {
        anexarImagemPreview.setText((etapas.getImagensAnexadas() ? Constantes.SIM : Constantes.NAO).getValor());

        String equiCli = "";
        for (Equipamento equipamento : equipamentosCliente) {
            equiCli = equiCli.concat(String.format("%s \n", equipamento.toString()));
        }
        equipamentosClientePreview.setText(equiCli);

        observacaoPreview.setText(dadosFechamento.getObservacao());

    }

    /**
     * Preview used once a closing was saved. It finds the saved Fechamento by code, using a blank
     * Fechamento when none matches, selects its description in the spinner by text comparison, and
     * locks both spinners.
     */
    private void preencherPreviewFechamento() {
        Fechamento fechamento = new Fechamento();
        for (Fechamento fech : atendimento.getFechamentos()) {
            if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                fechamento = fech;
                break;
            }
        }
        int index;
        for (index = 0; index < tipoFechamento.getAdapter().getCount(); ++index) {
            if (tipoFechamento.getAdapter().getItem(index).toString().equals(fechamento.getDescricaoFechamento())) {
                break;
            }
        }
        // Only closings that generate a visit charge restore the saved charge position.
        if (fechamento.getGeraCobrancaVisita())
            cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
        tipoFechamento.setSelection(index);
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        anexarImagemPreview.setText((etapas.getImagensAnexadas() ? Constantes.SIM : Constantes.NAO).getValor());

        String equiCli = "";
        // When login.getIntegraSap() is true, the saved equipment list replaces
        // equipamentosCliente and the text lists one saved equipment per line. Otherwise the text
        // lists one saved movement item description per line.
        if (login.getIntegraSap()) {
            equipamentosCliente = dadosFechamento.getEquipamentosCliente();
            if (equipamentosCliente != null) {
                for (Equipamento equipamento : equipamentosCliente) {
                    equiCli = equiCli.concat(String.format("%s \n", equipamento.toString()));
                }
            }
        } else {
            if (dadosFechamento.getMovimentacoesEquipamentoCliente() != null) {
                for (MovimentacaoEquipamentoItem equipamento : dadosFechamento.getMovimentacoesEquipamentoCliente()) {
                    equiCli = equiCli.concat(String.format("%s \n", equipamento.getDescricao()));
                }
            }
        }

        equipamentosClientePreview.setText(equiCli);

        observacaoPreview.setText(dadosFechamento.getObservacao());
    }

    /**
     * Public entry used by collaborators. It refreshes the saved-closing preview, turns the
     * preview's advance button into a send button (finish text, no icon, click calls
     * enviarFechamento), hides the back button and shows only the fifth card slot.
     */
    public void configurarBotaoFinalizar() {
        preencherPreviewFechamento();

        FechRetiradaCards.alterarTextoAvancarPreview(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        avancarPreviewFechamento.setOnClickListener(view -> {
            enviarFechamento();
        });

        voltarPreviewFechamento.setVisibility(View.GONE);

        FechRetiradaCards.exibirCards(View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.VISIBLE,
                View.GONE,
                View.GONE
        );
    }

    /**
     * Called by TipoFechamentoListener. It stores the position in the field and in dadosFechamento
     * and saves at once, then finds the Fechamento whose description matches the spinner text;
     * when two share a description the first one is used. It then updates the cards and asks the
     * server for that closing's services.
     */
    public void selecionarTipoFechamento(Integer posicao) {
        posicaoFechamento = posicao;
        dadosFechamento.setPosicaoFechamento(posicao);
        salvarDadosFechamentoDb();

        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();
        for (Fechamento fechamento : atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                fechamentoSelecionado = fechamento;
                break;
            }
        }
        atualizarEstadoFechamento();
        buscarServicosFechamento();
    }

    /**
     * Picks the card to show from the selected closing and the stored progress. Checks run in
     * order: the closing code -100 hides every card, a finished atendimento shows only the seventh
     * slot, and then equipment-removal closings and other closings branch on isFechamentoSalvo,
     * tirandoFoto and movimentaEquipamentosPendentes. The seven exibirCards arguments are
     * visibilities in the same card order everywhere in this class.
     */
    private void atualizarEstadoFechamento() {

        if (fechamentoSelecionado.getCodFechamento() == -100) {
            FechRetiradaCards.exibirCards(View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
            return;
        }
        if (etapas.isFinalizado()) {
            FechRetiradaCards.exibirCards(View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE
            );
            return;
        }

        // Equipment removal: a saved closing goes to the preview or signature path. Otherwise,
        // when not taking photos, pending movement reopens the equipment card and the rest
        // restarts at serial/MAC or the first slot; during photos the photo card is shown.
        if (TipoFechamentoUtil.isRetiradaEquipamento(fechamentoSelecionado)) { //EQUIPAMENTOS

            if (etapas.isFechamentoSalvo()) { //SE FECHOU AO MENOS UMA VEZ
                //ATUALIZA PREVIEW E DA OPCAO DE FINALIZAR OU SE TEM ASSINATURA OBRIGATORIA

                preencherPreviewFechamento();
                if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    // A signature is still required. It is requested only when none is active or
                    // loaded, and the signature card, the sixth slot, is shown.
                    if (!etapas.isAssinado()) {
                        //Mostra layout de adicionar assinatura
                        if (!assinaturaAtiva && !assinado) {
                            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                        }
                        FechRetiradaCards.exibirCards(View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.VISIBLE,
                                View.GONE
                        );
                    } else {
                        // The button's earlier click handler is replaced by one that calls
                        // enviarFechamento directly, skipping the confirmation dialog used before
                        // the save.
                        FechRetiradaCards.alterarTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                        avancarPreviewFechamento.setOnClickListener(view -> {
                            enviarFechamento();
                        });

                        voltarPreviewFechamento.setVisibility(View.GONE);

                        FechRetiradaCards.exibirCards(View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.VISIBLE,
                                View.GONE,
                                View.GONE
                        );
                    }
                } else {
                    FechRetiradaCards.alterarTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(view -> {
                        enviarFechamento();
                    });

                    voltarPreviewFechamento.setVisibility(View.GONE);

                    FechRetiradaCards.exibirCards(View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE
                    );
                }
            } else if (!tirandoFoto) {
                if (movimentaEquipamentosPendentes) {

                    FechRetiradaCards.exibirCards(View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    if (etapas.isSerialMacObrigatorio()) {
                        FechRetiradaCards.exibirCard(FechRetiradaCards.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        FechRetiradaCards.exibirCards(View.VISIBLE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE
                        );
                    }
                }
            } else {
                FechRetiradaCards.exibirCards(View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            }
        } else {
            // Other closing types: before a save the same photo, equipment and serial/MAC logic
            // applies. After a save and before the atendimento is finished, the preview's button
            // sends through finalizarAposEquipamentos.
            if (!etapas.isFechamentoSalvo()) { // NAO FOI FINALIZADO, CONTINUA AS IMAGENS

                if (!tirandoFoto) {
                    if (movimentaEquipamentosPendentes) {

                        FechRetiradaCards.exibirCards(View.GONE,
                                View.GONE,
                                View.VISIBLE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE
                        );
                    } else {
                        if (etapas.isSerialMacObrigatorio()) {
                            FechRetiradaCards.exibirCard(FechRetiradaCards.Card.SerialMacFechamentoCard.getIndice());
                        } else {
                            FechRetiradaCards.exibirCards(View.VISIBLE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE
                            );
                        }
                    }
                } else {
                    FechRetiradaCards.exibirCards(View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }
            } else {  //JA FINALIZADO, MOSTRA PREVIEW PARA FINALIZAR
                if (!etapas.isFinalizado()) {

                    preencherPreviewFechamento();
                    FechRetiradaCards.alterarTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(view -> {
                        finalizarAposEquipamentos(view);
                    });

                    voltarPreviewFechamento.setVisibility(View.GONE);

                    FechRetiradaCards.exibirCards(View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE
                    );


                } else {
                    FechRetiradaCards.exibirCards(View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE
                    );
                }
            }
        }
    }

    /**
     * Ignores the clicked view and only calls enviarFechamento.
     */
    private void finalizarAposEquipamentos(View view) {
        enviarFechamento();
    }

    /**
     * Each RecyclerView gets a vertical LinearLayoutManager and an adapter holding the list
     * fields, so changing those lists in place and calling notifyDataSetChanged redraws them.
     */
    private void configurarListas() {
        equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(equipamentosCliente, FechRetiradaActivity.this));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosClienteLista.setLayoutManager(layout3);

        servicosLista.setAdapter(new ServicoAdapter(servicosSelecionados, this, servicosDisponiveis));
        RecyclerView.LayoutManager layout4 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layout4);
    }


    /**
     * Back from the photo card. For equipment removal with stock movement, it goes to the
     * equipment card when movement was chosen, to the yes/no question when the rule is OPCIONAL,
     * and to serial/MAC or the first slot otherwise. All other cases go to serial/MAC or the first
     * slot. tirandoFoto is cleared last, so atualizarEstadoFechamento no longer forces the photo
     * card.
     */
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        if (TipoFechamentoUtil.isRetiradaEquipamento(fechamentoSelecionado)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (dadosFechamento.isMovimentaEquipamentoCliente()) {
                    FechRetiradaCards.exibirCards(View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {

                        FechRetiradaCards.exibirCards(View.GONE,
                                View.VISIBLE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE
                        );
                    } else {
                        if (etapas.isSerialMacObrigatorio()) {
                            FechRetiradaCards.exibirCard(FechRetiradaCards.Card.SerialMacFechamentoCard.getIndice());
                        } else {
                            FechRetiradaCards.exibirCards(View.VISIBLE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE
                            );
                        }
                    }
                }
            } else {
                if (etapas.isSerialMacObrigatorio()) {
                    FechRetiradaCards.exibirCard(FechRetiradaCards.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    FechRetiradaCards.exibirCards(View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }
            }
        } else {
            if (etapas.isSerialMacObrigatorio()) {
                FechRetiradaCards.exibirCard(FechRetiradaCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                FechRetiradaCards.exibirCards(View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            }
        }


        tirandoFoto = false;
    }

    /**
     * Advance from photos. When the closing requires images, every required type must appear in
     * tiposFotos. Pending images are then uploaded through FechamentoRequisicao.enviarImagens, and
     * with none pending the preview opens directly. When images are not required, pending images
     * are uploaded if there are any, and otherwise the preview opens.
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamentoSelecionado.getImagensFechamento(), tiposFotos);
        if (fechamentoSelecionado.getImagensConclusaoVisita() && permitido) {
            if (imagensPendentes.size() > 0) {
                // Both navigation buttons are hidden while the upload dialog is open, so the step
                // cannot be left or repeated until the request code changes them.
                avancarImagem.setVisibility(View.GONE);
                voltarImagem.setVisibility(View.GONE);
                anexarImagensDialog.show();
                FechamentoRequisicao.enviarImagens(this, login, atendimento, imagensPendentes);
            } else {
                getImagensDialog().dismiss();
                preencherPreview();
                setTirandoFoto(false);
                FechRetiradaCards.exibirCards(View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE
                );

            }
        } else if (fechamentoSelecionado.getImagensConclusaoVisita() && !permitido) {
            // Required photo types are missing, so the step is not left.
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita() && imagensPendentes.size() > 0) {
            avancarImagem.setVisibility(View.GONE);
            voltarImagem.setVisibility(View.GONE);
            anexarImagensDialog.show();
            FechamentoRequisicao.enviarImagens(this, login, atendimento, imagensPendentes);
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita()) {
            tirandoFoto = false;
            preencherPreview();
            FechRetiradaCards.exibirCards(View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE
            );
        }
    }

    /**
     * Needs a non-blank observation, which is trimmed and saved. Routing: the charge/service card
     * when Functions.hasExibeCobranca allows it. For equipment removal with stock movement, rule
     * SIM loads equipment and shows its card, OPCIONAL asks the yes/no question, and any other
     * rule goes to photos or the preview. Without stock movement, and for other closings, photos
     * come next when not yet attached, and the preview otherwise.
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString().trim());
            salvarDadosFechamentoDb();
            if (Functions.hasExibeCobranca(fechamentoSelecionado, atendimento)) {
                FechRetiradaCards.exibirCard(FechRetiradaCards.Card.ServicoCobrancaCard.getIndice());
            } else {
                if (TipoFechamentoUtil.isRetiradaEquipamento(fechamentoSelecionado)) { //EQUIPAMENTOS
                    if (atendimento.getMovimentaEstoqueAtendimento()) { //SE MOVIMENTA ESTOQUE

                        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) { //MOVIMENTA EQUIPAMENTOS DO CLIENTE
                            carregarEquipamentosCliente();

                            FechRetiradaCards.exibirCards(View.GONE,
                                    View.GONE,
                                    View.VISIBLE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE
                            );


                        } else if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
                            FechRetiradaCards.exibirCards(View.GONE,
                                    View.VISIBLE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE
                            );

                        } else { //SE NAO MOVIMENTA EQUIPAMENTOS DO CLIENTE

                            if (!etapas.getImagensAnexadas()) {
                                tirandoFoto = true;
                                FechRetiradaCards.exibirCards(View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.VISIBLE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE
                                );
                            } else {
                                preencherPreview();
                                FechRetiradaCards.exibirCards(View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.VISIBLE,
                                        View.GONE,
                                        View.GONE
                                );
                            }
                        }
                    } else { //SE N MOVIMENTA ESTOQUE > PEDE IMAGENS

                        // Without stock movement, photos are requested only when the closing
                        // requires images. The non-removal branch below asks for them whenever
                        // they are not attached.
                        if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                            tirandoFoto = true;
                            FechRetiradaCards.exibirCards(View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.VISIBLE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE
                            );
                        } else {
                            preencherPreview();
                            FechRetiradaCards.exibirCards(View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.VISIBLE,
                                    View.GONE,
                                    View.GONE
                            );
                        }
                    }
                } else { //PEDE IMAGENS

                    if (!etapas.getImagensAnexadas()) {
                        tirandoFoto = true;
                        FechRetiradaCards.exibirCards(View.GONE,
                                View.GONE,
                                View.GONE,
                                View.VISIBLE,
                                View.GONE,
                                View.GONE,
                                View.GONE
                        );
                    } else {
                        preencherPreview();
                        FechRetiradaCards.exibirCards(View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.VISIBLE,
                                View.GONE,
                                View.GONE
                        );
                    }
                }
                salvarDadosFechamentoDb();
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Stores the ids of the selected services in dadosFechamento; for example services with ids 4
     * and 7 become [4, 7]. It then routes to the equipment card, the yes/no question, photos or
     * the preview by the same rules as avancarObservacaoFechamentoEvent, and saves.
     */
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<>();
        for (Servico servico : servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }
        dadosFechamento.setServicosIds(servicosIds);

        if (TipoFechamentoUtil.isRetiradaEquipamento(fechamentoSelecionado)) { //EQUIPAMENTOS
            if (atendimento.getMovimentaEstoqueAtendimento()) { //SE MOVIMENTA ESTOQUE
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) { //CARREGA DADOS, VAI TELA DE EQUIPAMENTOS
                    carregarEquipamentosCliente();
                    FechRetiradaCards.exibirCards(View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {

                    FechRetiradaCards.exibirCards(View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {

                    if (!etapas.getImagensAnexadas()) {
                        tirandoFoto = true;

                        FechRetiradaCards.exibirCards(View.GONE,
                                View.GONE,
                                View.GONE,
                                View.VISIBLE,
                                View.GONE,
                                View.GONE,
                                View.GONE
                        );
                    } else {
                        preencherPreview();

                        FechRetiradaCards.exibirCards(View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.VISIBLE,
                                View.GONE,
                                View.GONE
                        );
                    }

                }
            } else { //SE NAO MOVIMENTA ESTOQUE >> PEDE IMAGENS

                if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                    tirandoFoto = true;
                    FechRetiradaCards.exibirCards(View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    preencherPreview();

                    FechRetiradaCards.exibirCards(View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE
                    );
                }

            }
        } else { //PEDE IMAGENS
            if (!etapas.getImagensAnexadas()) {
                tirandoFoto = true;

                FechRetiradaCards.exibirCards(View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            } else {
                preencherPreview();

                FechRetiradaCards.exibirCards(View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE
                );
            }

        }
        salvarDadosFechamentoDb();
    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        // Back from the service card always returns to the observation card, which keeps its text.
        FechRetiradaCards.exibirCard(FechRetiradaCards.Card.ObservacaoFechamento.getIndice());
    }

    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {
        // SelecaoServicos receives the closing, both shared lists and the RecyclerView itself, so
        // it can work on the same instances that avancarServicoEvent later reads.
        SelecaoServicos.exibir(FechRetiradaActivity.this, fechamentoSelecionado, servicosDisponiveis, servicosSelecionados, servicosLista);
    }

    /**
     * Back from the preview: to photos when not attached. For equipment removal with stock
     * movement, rule NAO goes to serial/MAC or the first slot; otherwise it goes to the equipment
     * card when movement was chosen, or to the yes/no question. Other cases go to serial/MAC or
     * the first slot.
     */
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (!etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            FechRetiradaCards.exibirCards(View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            if (TipoFechamentoUtil.isRetiradaEquipamento(fechamentoSelecionado)) { //EQUIPAMENTOS

                if (atendimento.getMovimentaEstoqueAtendimento()) { //SE MOVIMENTA ESTOQUE

                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        if (etapas.isSerialMacObrigatorio()) {
                            FechRetiradaCards.exibirCard(FechRetiradaCards.Card.SerialMacFechamentoCard.getIndice());
                        } else {
                            FechRetiradaCards.exibirCards(View.VISIBLE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE
                            );
                        }
                    } else {
                        if (dadosFechamento.isMovimentaEquipamentoCliente()) {
                            // Marking movement as pending makes atualizarEstadoFechamento reopen
                            // the equipment card and keeps onActivityResult from setting
                            // tirandoFoto.
                            movimentaEquipamentosPendentes = true;
                            FechRetiradaCards.exibirCards(View.GONE,
                                    View.GONE,
                                    View.VISIBLE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE
                            );

                        } else {
                            FechRetiradaCards.exibirCards(View.GONE,
                                    View.VISIBLE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE
                            );
                        }

                    }
                } else { //SE NAO MOVIMENTA ESTOQUE

                    if (etapas.isSerialMacObrigatorio()) {
                        FechRetiradaCards.exibirCard(FechRetiradaCards.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        FechRetiradaCards.exibirCards(View.VISIBLE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE
                        );
                    }
                }
            } else {

                if (etapas.isSerialMacObrigatorio()) {
                    FechRetiradaCards.exibirCard(FechRetiradaCards.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    FechRetiradaCards.exibirCards(View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }
            }
        }


    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside. Only the
     * positive button starts iniciarSalvarFechamento; the negative button just closes the dialog.
     */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), (di, i) -> {
                    iniciarSalvarFechamento();

                })
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        // A new signature is requested only when none is active.
        if (!assinaturaAtiva) {
            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
        }
    }

    /**
     * Sends the signature file only when assinado is true, with assinaturaDialog shown during the
     * request. Otherwise it warns that a signature is needed to finish.
     */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        if (assinado) {
            assinaturaDialog.show();
            FechamentoRequisicao.enviarAssinatura(this, login, atendimento, assinaturaImagem);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    /**
     * Full-screen dialog with one radio button per photo type. Types required by the closing get
     * the suffix " (*OBRIGATÓRIO)", which is stripped again when the choice is read. Both the
     * gallery and the camera buttons need a checked type, and a blank type becomes PADRAO.
     */
    private void exibirDialogoSelecionarImagem() {

        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);

        // Radio buttons created in code get ids from RadioGroup.addView, which generates one when
        // none is set, so getCheckedRadioButtonId can be compared with them.
        List<RadioButton> radioButtons = new ArrayList<>();
        for (String tipo : tiposImagens) {
            RadioButton radioButton = new RadioButton(this);

            if (fechamentoSelecionado.getImagensFechamento() != null && fechamentoSelecionado.getImagensFechamento().size() > 0) {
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


        dialogView.findViewById(R.id.galeria).setOnClickListener((View view) -> {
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
                tipoImagemSelecionada = (texto.trim().equals("")) ? "PADRAO" : texto.trim();
                // The chooser wraps ACTION_GET_CONTENT and adds ACTION_PICK on the media store as
                // an extra initial intent, so both file pickers and gallery apps are offered. The
                // chosen type waits in tipoImagemSelecionada for onActivityResult.
                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");

                Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");

                Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

                startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)), CodigoRequisicao.GALERIA.getCodigo());

                imageDialog.dismiss();
            } else {
                Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
            }
        });
        dialogView.findViewById(R.id.tirarFoto).setOnClickListener((View view) -> {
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
                // abrirCamera gets the type directly, because it appends the pending entry before
                // the camera starts.
                abrirCamera((texto.trim().equals("")) ? "PADRAO" : texto.trim());
                imageDialog.dismiss();
            } else {
                Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
            }
        });
        dialogView.findViewById(R.id.cancelar).setOnClickListener((View view) -> {
            imageDialog.dismiss();
        });

        imageDialog.setContentView(dialogView);
        if (imageDialog.getWindow() == null) {
            throw new AssertionError();
        }
        // The dialog is stretched to the full display size from getDefaultDisplay and gets a
        // translucent gray background.
        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        imageDialog.getWindow().setLayout(width, height);
        imageDialog.show();
    }

    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        // The dialog opens only when PermissaoUtil.verificarPermissoes returns true. Otherwise
        // nothing happens in this handler.
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);

        if (abrirDialogo) {
            exibirDialogoSelecionarImagem();
        }
    }

    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        // Leaving the equipment card clears the pending flag, so later starts no longer jump back
        // to it. The first slot is shown.
        movimentaEquipamentosPendentes = false;

        FechRetiradaCards.exibirCards(View.VISIBLE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE
        );
    }

    /**
     * Blocks advancing when movement was chosen, no equipment was added and the atendimento has no
     * docEntry; the dialog tells the technician to close as SEM SOLUCAO instead. Otherwise it goes
     * to photos, clearing the pending movement, or straight to the preview when photos are already
     * attached.
     */
    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {
        if ((equipamentosCliente.size() < 1 && atendimento.getDocEntry() == null && dadosFechamento.isMovimentaEquipamentoCliente())) {
            Functions.DialogPers(this,
                    "Nenhum item foi retirado da custodia do cliente!\n" +
                            "Caso o cliente não possua os equipamentos ou não queira devolver, feche a OS como SEM SOLUCAO.",
                    "Entendi");
        } else {
            if (!etapas.getImagensAnexadas()) {
                tirandoFoto = true;
                movimentaEquipamentosPendentes = false;
                FechRetiradaCards.exibirCards(View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            } else {
                preencherPreview();
                FechRetiradaCards.exibirCards(View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE
                );
            }
        }
    }

    /**
     * Moves the spinner's selected equipment into equipamentosCliente unless an item with the same
     * codProduto is already there. It is removed from the spinner either way, and the list is
     * redrawn.
     */
    @OnClick(R.id.addEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {
        equipamentoSelecionado = (Equipamento) equipamentoCliente.getSelectedItem();
        if (equipamentoSelecionado != null) {
            boolean add = true;
            for (Equipamento equ : equipamentosCliente) {
                if (equ.getCodProduto().longValue() == equipamentoSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }
            if (add) {
                equipamentosCliente.add(equipamentoSelecionado);
            }

            removerEquipamentoDoAdapter(equipamentoSelecionado);
            equipamentoSelecionado = null;
            ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).setEquipamentos(equipamentosCliente);
            ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }

    }

    /**
     * Public entry that appends without the codProduto check of adicionaEquipamentoClienteEvent
     * and without changing the spinner adapter.
     */
    public void adicionarEquipamento(Equipamento equipamento) {
        equipamentosCliente.add(equipamento);
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).setEquipamentos(equipamentosCliente);
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).notifyDataSetChanged();
    }

    /**
     * Finds the first adapter item with the same codProduto and removes that instance, so a
     * different object with an equal code is still removed. Objects.requireNonNull throws on a
     * null adapter item.
     */
    private void removerEquipamentoDoAdapter(Equipamento equipamento) {
        boolean ok = false;
        int i;
        for (i = 0; i < equipamentosAdapter.getCount(); i++) {
            if (equipamento.getCodProduto().longValue() == Objects.requireNonNull(equipamentosAdapter.getItem(i)).getCodProduto().longValue()) {
                ok = true;
                break;
            }
        }
        if (ok) {
            Equipamento equiRemove = equipamentosAdapter.getItem(i);
            equipamentosAdapter.remove(equiRemove);
        }
    }

    /**
     * Removes the first entry of equipamentosCliente with the same codProduto and returns the
     * given object to the spinner adapter. The list is redrawn even when equipamento is null.
     */
    public void removerEquipamento(Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;
            for (index = 0; index < equipamentosCliente.size(); index++) {
                if (equipamentosCliente.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }
            }
            equipamentosCliente.remove(index);

            devolverEquipamentoAoAdapter(equipamento);
        }
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).setEquipamentos(equipamentosCliente);
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).notifyDataSetChanged();
    }

    /**
     * Uses the adapter created in carregarEquipamentos.
     */
    private void devolverEquipamentoAoAdapter(Equipamento equipamento) {
        equipamentosAdapter.add(equipamento);
    }

    /**
     * Inflates one thumbnail tile with the photo, its type label and an uploaded or not-uploaded
     * icon taken from imagensPendentes.get(index). The click handler looks up the tile's current
     * position in the grid instead of keeping index, so it stays right after earlier tiles are
     * deleted. The tile is inserted at slot imagensExibidas.
     */
    private void adicionarPreviewImagem(Bitmap fotoDocumento, int index) {
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        // A generated id keeps each tile distinct from the others in the grid.
        temp.setId(View.generateViewId());
        ImageView imageView = temp.findViewById(R.id.foto);
        // The icon view is looked up by an id from the androidx.media resources, so the
        // preview_imagem layout has to use that id for the lookup to find it.
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);

        TextView tipo = temp.findViewById(R.id.tipo);
        tipo.setText(imagensPendentes.get(index).getTipo());
        if (imagensPendentes.get(index).isEnviada()) {
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }
        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener((View v) -> {
            int i = 0;
            for (i = 0; i < gridImagens.getChildCount(); i++) {
                if (gridImagens.getChildAt(i).equals(v)) {
                    break;
                }
            }
            exibirPreviewImagem(i);
        });
        gridImagens.addView(temp, imagensExibidas);
    }

    /**
     * Full-screen dialog for the photo at posicao, titled with its type and a 1-based number, so
     * position 0 is shown as 1. Deleting removes the matching saved path from imagensSalvas, one
     * occurrence of its type from tiposFotos, the grid tile and the pending entry. It then lowers
     * imagensExibidas and shows the add button again, since the grid is now below the cap.
     */
    private void exibirPreviewImagem(int posicao) {
        ImagemFechamento fotoFechamentoTemp = imagensPendentes.get(posicao);
        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);
        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), posicao + 1));
        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener((View v) -> {
            imageDialog.dismiss();
        });
        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener((View view) -> {
            if (imagensPendentes.size() > 0) {
                int index = 0;
                boolean exclui = false;
                String imagemExcluir = imagensPendentes.get(posicao).getArquivo().getAbsolutePath();
                // Finds the saved entry by absolute path. When none matches, imagensSalvas is left
                // as it is.
                for (ImagemSalva temp : imagensSalvas.getImagens()) {
                    if (temp.getCaminho().equals(imagemExcluir)) {
                        exclui = true;
                        break;
                    }
                    ++index;
                }
                if (exclui) {
                    imagensSalvas.getImagens().remove(index);
                }
                index = 0;
                exclui = false;

                String tipo = imagensPendentes.get(posicao).getTipo();
                // Only the first occurrence of the type is removed. Example: tiposFotos [A, B, A]
                // minus one A gives [B, A], so the count per type stays right for
                // possuiTiposObrigatorios.
                for (String temp : tiposFotos) {
                    if (temp.equals(tipo)) {
                        exclui = true;
                        break;
                    }
                    ++index;
                }
                if (exclui) {
                    tiposFotos.remove(index);
                }
                salvarImagensSalvas();
                // The grid tile and the list entry are removed at the same posicao, which keeps
                // the two aligned.
                gridImagens.removeViewAt(posicao);
                imagensPendentes.remove(posicao);
                imagensExibidas--;
                addImageDocumento.setVisibility(View.VISIBLE);
            }
            imageDialog.dismiss();
        });
        ImageView image = dialogView.findViewById(R.id.imagem);
        // The file is decoded at a quarter of its size and scaled to 380x350 without keeping the
        // aspect ratio.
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
        int width = size.x;
        int height = size.y;
        imageDialog.getWindow().setLayout(width, height);
        imageDialog.show();

    }

    /**
     * Shows previewDialog and posts the save to the looper of the current thread, so the dialog
     * can be drawn before the save runs on that same thread.
     */
    private void iniciarSalvarFechamento() {
        previewDialog.show();
        Handler handler = new Handler();
        handler.post(() -> {
            salvarDadosFechamento();

        });
    }

    /**
     * Completes dadosFechamento from the atendimento, the technician and the selection, marks the
     * closing as saved, locks both spinners, and then either asks for a signature or sends right
     * away.
     */
    private void salvarDadosFechamento() {
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(
                    atendimento.getCodAtendimento(),
                    atendimento.getIdEmpresa()
            );
        }
        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setInicioAtividade(DataUtil.formatarParaEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(fechamentoSelecionado.getCodFechamento());

        // Charge rule: a closing that generates a visit charge gets S when it is unsolved and the
        // atendimento issues unproductive-visit charges. Otherwise it gets S only when at least
        // one service id was stored; two ids give S and none gives N. Closings without a visit
        // charge always get N.
        if (fechamentoSelecionado != null && fechamentoSelecionado.getGeraCobrancaVisita()) {
            if (!fechamentoSelecionado.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca((dadosFechamento.getServicosIds() != null && dadosFechamento.getServicosIds().size() > 0) ? "S" : "N");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        // When login.getIntegraSap() is true, the raw equipment list is stored. Otherwise
        // equipment-removal closings turn each item into a MovimentacaoEquipamentoItem, using MAC,
        // cost, product id and catalog item when both ids exist, and only codProduto otherwise.
        if (login.getIntegraSap()) {
            if (dadosFechamento.isMovimentaEquipamentoCliente()) {
                dadosFechamento.setEquipamentosCliente(equipamentosCliente);
            }
        } else {
            if (TipoFechamentoUtil.isRetiradaEquipamento(fechamentoSelecionado)) {
                if (dadosFechamento.isMovimentaEquipamentoCliente()) {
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
                    dadosFechamento.setMovimentacoesEquipamentoCliente((List) movimentacaoEquipamentosCliente);
                }
            }
        }

        // Text is built with format patterns from Constantes. For rescheduling, the justification
        // and the observation both use the atendimento's text and the closing description. For
        // performed service, the justification uses the reschedule justification and the
        // technician's name. Other closings get an empty justification; both of these last cases
        // use the typed observation.
        if (TipoFechamentoUtil.isReagendamento(fechamentoSelecionado)) {
            String justificativa = (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) ? atendimento.getJustificativaReagendamento() : "";
            justificativa = String.format(Constantes.MOTIVO_REAGENDAMENTO.getValor(), justificativa, fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);

            String observacao = (atendimento.getObservacao() == null) ? "" : atendimento.getObservacao();
            observacao = String.format(Constantes.MOTIVO_REAGENDAMENTO.getValor(), observacao, fechamentoSelecionado.getDescricaoFechamento());

            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setJustificativa(justificativa);

            dadosFechamento.setObservacao(observacao);
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else if (TipoFechamentoUtil.isAtendimentoRealizado(fechamentoSelecionado)) {
            String justificativa = (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) ? atendimento.getJustificativaReagendamento() : "";
            justificativa = String.format(Constantes.TECNICO_REALIZOU_ATENDIMENTO.getValor(), justificativa, login.getNomeTecnico());

            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else {
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        }

        // observacaoTecnico always takes the typed text, and serialMac is set again from the field
        // whatever branch ran.
        dadosFechamento.setObservacaoTecnico(obsFechamentoInsCon.getText().toString());
        dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        // The data is stored before etapas marks the closing as saved, so the saved flag is
        // written only after the data it refers to.
        salvarDadosFechamentoDb();
        etapas.setFechamentoSalvo(true);
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);
        salvarEtapas();
        previewDialog.dismiss();

        // A mandatory signature is requested unless one is active or loaded, and the signature
        // card is shown. Both remaining branches end in enviarFechamento.
        if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
            if (!assinaturaAtiva && !assinado) {
                AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
            }
            FechRetiradaCards.exibirCards(View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE
            );
        } else {
            if (!TipoFechamentoUtil.isRetiradaEquipamento(fechamentoSelecionado)) {


                if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!assinaturaAtiva && !assinado) {
                        AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                    }
                    FechRetiradaCards.exibirCards(View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE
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
     * Shows fechamentoDialog and hands the closing data to FechamentoRequisicao.enviarFechamento.
     */
    private void enviarFechamento() {
        fechamentoDialog.show();
        FechamentoRequisicao.enviarFechamento(this, login, dadosFechamento);
    }

    /**
     * Marks the photo step as active, creates a target file named from the type and contract, and
     * passes its FileProvider URI as EXTRA_OUTPUT so the camera writes the full image there. The
     * entry is appended to imagensPendentes and tiposFotos before the camera starts;
     * onActivityResult keeps it on OK and removes it at index imagensExibidas otherwise. Nothing
     * starts when no camera app resolves or the file cannot be created.
     */
    private void abrirCamera(String tipo) {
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
                // The authority is Constantes.PROVIDER formatted with the package name. It must
                // match a FileProvider declared for the app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        String.format(Constantes.PROVIDER.getValor(), getApplicationContext().getPackageName()),
                        photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                imagensPendentes.add(new ImagemFechamento(photoFile, tipo));
                tiposFotos.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Handles both camera and gallery results. Camera OK: the entry appended in abrirCamera is
     * turned into a thumbnail, shown and saved. Gallery OK: the picked content is copied to a
     * temporary file and then into a typed file, which is added like a camera photo. A cancelled
     * camera or any exception for the camera request removes the appended entry. The photo card is
     * shown at the end in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Unless equipment movement is pending, coming back from either request puts the
        // technician in the photo step.
        if (!movimentaEquipamentosPendentes) {
            tirandoFoto = true;
        }
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // Example: with two thumbnails shown, abrirCamera appended the third entry at
                    // index 2, which equals imagensExibidas.
                    File foto = imagensPendentes.get(imagensExibidas).getArquivo();
                    String caminho = foto.getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap image = BitmapFactory.decodeFile(caminho, options);
                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                    adicionarPreviewImagem(compressed, imagensExibidas);

                    if (++imagensExibidas >= maxImagens) {
                        addImageDocumento.setVisibility(View.GONE);
                    }
                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagensSalvas();
                }

                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked URI comes from the result Intent. A null file from the copy skips
                    // the whole addition.
                    File imagemTemp = ArquivoUtil.copiarImagemGaleria(
                            this,
                            resultData.getData(),
                            tipoImagemSelecionada,
                            atendimento.getCodContrato()
                    );
                    if (imagemTemp != null) {

                        tipoImagemSelecionada =
                                (tipoImagemSelecionada != null && !tipoImagemSelecionada.trim().equals("")) ?
                                        tipoImagemSelecionada : "PADRAO";

                        File imagemDst = ArquivoUtil.criarArquivoImagem(
                                FechRetiradaActivity.this,
                                tipoImagemSelecionada,
                                atendimento.getCodContrato()
                        );

                        ArquivoUtil.copiarArquivo(imagemTemp, imagemDst);
                        imagensPendentes.add(new ImagemFechamento(
                                imagemDst,
                                tipoImagemSelecionada
                        ));
                        tiposFotos.add(tipoImagemSelecionada);

                        String caminho = imagemDst.getAbsolutePath();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap image = BitmapFactory.decodeFile(caminho, options);
                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                        adicionarPreviewImagem(compressed, imagensExibidas);

                        if (++imagensExibidas >= maxImagens) {
                            addImageDocumento.setVisibility(View.GONE);
                        }
                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagensSalvas();

                    }
                }
            } else {
                // Cancelling the camera drops the entry and type that abrirCamera appended. A
                // cancelled gallery pick added nothing, so nothing is removed.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    imagensPendentes.remove(imagensExibidas);
                    tiposFotos.remove(imagensExibidas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                // The size check keeps the list untouched when the pending entry is not there.
                if (imagensPendentes.size() > imagensExibidas) {
                    imagensPendentes.remove(imagensExibidas);
                    tiposFotos.remove(imagensExibidas);
                }
            }
        }

        // The photo card is shown whatever the result was, because both requests start from that
        // card.
        FechRetiradaCards.exibirCards(View.GONE,
                View.GONE,
                View.GONE,
                View.VISIBLE,
                View.GONE,
                View.GONE,
                View.GONE
        );
    }

    /**
     * Writes the whole Etapas object. Callers run it after changing its flags so the next onStart
     * sees them.
     */
    public void salvarEtapas() {
        EtapasDao.salvar(etapas);
    }

    public void salvarDadosFechamentoDb() {
        DadosFechamentoDao.salvar(dadosFechamento);
    }

    @OnClick(R.id.visualizarOS)
    public void visualizarOSEvent() {
        // Opens the service order view for the current atendimento with the technician's login.
        OrdemServicoViewer.visualizar(this, login, atendimento);
    }

    @OnClick(R.id.fecharAtendimento)
    public void fecharEvent() {
        // Hands the atendimento and login to Functions.atualizaAtendimentos.
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    @OnClick(R.id.voltarTemMovEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        // Back from the yes/no question goes to serial/MAC when it is required, and to the first
        // slot otherwise.
        if (etapas.isSerialMacObrigatorio()) {
            FechRetiradaCards.exibirCard(FechRetiradaCards.Card.SerialMacFechamentoCard.getIndice());
        } else {
            FechRetiradaCards.exibirCards(View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        }
    }

    /**
     * Reads the yes/no radio group. Yes records movement, loads the customer's equipment and shows
     * the equipment card. No records no movement and goes to photos or the preview. With nothing
     * checked only the save runs.
     */
    @OnClick(R.id.avancarTemMovEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()) {
            // tem movimentação de equipamento
            dadosFechamento.setMovimentaEquipamentoCliente(true);
            carregarEquipamentosCliente();
            FechRetiradaCards.exibirCards(View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == naoMovEquiCliente.getId()) {
            // não tem movimentação de equipamento
            dadosFechamento.setMovimentaEquipamentoCliente(false);
            if (!etapas.getImagensAnexadas()) {
                tirandoFoto = true;
                movimentaEquipamentosPendentes = false;

                FechRetiradaCards.exibirCards(View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            } else {
                preencherPreview();
                FechRetiradaCards.exibirCards(View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE
                );
            }
        }
        salvarDadosFechamentoDb();
    }

    /**
     * Requests the customer's equipment only when both the spinner adapter and equipamentosCliente
     * are empty, so repeated visits do not fetch again. It shows the loading dialog that
     * carregarEquipamentos dismisses, picks the request by login.getIntegraSap(), and marks
     * movement as pending and chosen.
     */
    public void carregarEquipamentosCliente() {
        if (equipamentosAdapter == null || equipamentosAdapter.isEmpty()) {
            if (equipamentosCliente == null || equipamentosCliente.isEmpty()) {

                equipamentosClienteDialog.show();

                if (login.getIntegraSap()) {
                    EquipamentoRequisicao.buscarEquipamentosSap(this, login, atendimento.getCodCliente(), atendimento.getCodContrato());
                } else {
                    EquipamentoRequisicao.buscarEquipamentosContrato(atendimento.getCodContrato(), this);
                }
                movimentaEquipamentosPendentes = true;
                dadosFechamento.setMovimentaEquipamentoCliente(true);

                salvarDadosFechamentoDb();
            }
        }
    }

    public void salvarAtendimento() {
        AtendimentoDao.salvar(atendimento);
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Dialog getAssinaturaDialog() {
        return assinaturaDialog;
    }

    public void setAssinaturaDialog(Dialog alertaAnexarAssinatura) {
        this.assinaturaDialog = alertaAnexarAssinatura;
    }

    public Dialog getAnexarImagensDialog() {
        return anexarImagensDialog;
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

    public Dialog getFechamentoDialog() {
        return fechamentoDialog;
    }

    public void setFechamentoDialog(Dialog alertaFechamento) {
        this.fechamentoDialog = alertaFechamento;
    }

    public StatusTecnicoAtendimento getStatusTecnico() {
        return statusTecnico;
    }

    public void setTiposImagens(List<String> tiposImagens) {
        this.tiposImagens = tiposImagens;
    }

    public void setPreviewDialog(Dialog alertaPreviewFechamento) {
        this.previewDialog = alertaPreviewFechamento;
    }

    public Dialog getAtualizandoDialog() {
        return atualizandoDialog;
    }

    public void setAtualizandoDialog(Dialog atualizandoAtendimento) {
        this.atualizandoDialog = atualizandoAtendimento;
    }

    public Dialog getImagensDialog() {
        return anexarImagensDialog;
    }

    public void setAnexarImagensDialog(Dialog alertaAnexarImagens) {
        this.anexarImagensDialog = alertaAnexarImagens;
    }

    public void setEquipamentosClienteDialog(Dialog alertaEquipamentosCliente) {
        this.equipamentosClienteDialog = alertaEquipamentosCliente;
    }

    /**
     * finalizarAtendimentoEvent sends the signature only after this has been set to true.
     */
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

    public void setAssinaturaAtiva(boolean assinaturaAtiva) {
        this.assinaturaAtiva = assinaturaAtiva;
    }

    /**
     * Lets collaborators end or restart the photo step. atualizarEstadoFechamento reads the flag.
     */
    public void setTirandoFoto(Boolean tirandoFoto) {
        this.tirandoFoto = tirandoFoto;
    }

    public Dialog getObtendoAssinaturaDialog() {
        return obtendoAssinaturaDialog;
    }

    public void setObtendoAssinaturaDialog(Dialog alertaObtendoAssinatura) {
        this.obtendoAssinaturaDialog = alertaObtendoAssinatura;
    }

    public Integer getCobrancaAnterior() {
        return cobrancaAnterior;
    }

    /**
     * Besides storing the position, it clears the charge service id when dadosFechamento already
     * holds N for the charge. The log line prints the cleared value.
     */
    public void setCobrancaAnterior(Integer cobrancaAnterior) {
        this.cobrancaAnterior = cobrancaAnterior;
        if ("N".equals(dadosFechamento.getGeraCobranca())) {
            dadosFechamento.setIdServicoCobranca(null);
            Log.e("setCobrancaAnterior", dadosFechamento.getIdServicoCobranca() + "");
        }
    }

    public void setMovimentacaoSapDialog(Dialog alertaMovimentacaoSAP) {
        this.movimentacaoSapDialog = alertaMovimentacaoSAP;
    }

    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        // Opens a dialog fragment with the customer code and the login's integration flag, tagged
        // VESAP in the fragment manager.
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment.novaInstancia("Verificar Equipamento SAP", atendimento.getCodCliente(), login.getIntegraSap());

        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        // Opens a dialog fragment that receives this activity and the login's integration flag,
        // tagged CASAP in the fragment manager.
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.novaInstancia("Cadastra Equipamento", this, login.getIntegraSap());

        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Needs a non-blank serial/MAC, stores the untrimmed text and moves to the observation card.
     */
    @OnClick(R.id.avancarSerialMacFechamento)
    public void avancarSerialMacEvent() {
        if (!serialMacFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
            FechRetiradaCards.exibirCard(FechRetiradaCards.Card.ObservacaoFechamento.getIndice());
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_serial_ou_mac));
        }
    }

    @OnClick(R.id.voltarSerialMacFechamento)
    public void voltarSerialMacEvent() {
        // Back from serial/MAC goes to the photo card when the equipment movement rule is
        // OPCIONAL, and leaves the screen through onBackPressed otherwise.
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechRetiradaCards.exibirCard(FechRetiradaCards.Card.ImagensFechamentoCard.getIndice());
        } else {
            onBackPressed();
        }
    }

    /**
     * Releases FechRetiradaCards, which onStart initializes with this activity, before unbinding
     * the views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FechRetiradaCards.liberar();
        unbinder.unbind();
    }
}
