/*
 * Runs the closing steps for one service call (atendimento), loaded by the code passed in the
 * launching Intent. The technician picks a closing type, attaches photos and may record technician
 * equipment, materials and customer equipment. They then write an observation, may pick billable
 * services, confirm a preview and sign, and the result goes out through FechamentoRemoteApi.
 * Progress and payload live in Etapas, DadosFechamento, AtivarPlano and ImagensSalvas; they are
 * reloaded from their DAOs in onStart and saved in onPause and onBackPressed, so reopening the
 * screen resumes where it stopped. Which step shows is set through
 * FechMigraOutrosViewManager.exibirCards, which takes one visibility per card slot, and
 * atualizarBotoes recomputes that slot from Etapas, the chosen Fechamento and the transient flags.
 * Progress dialogs are not built here; they arrive through the public setters, which must run
 * before any step shows them.
 */
package br.net.rallazo.Activity.Fechamento.Migracao.Outros;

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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import br.net.rallazo.Activity.dialog.instalacao.alerta.FechamentoRegras;
import br.net.rallazo.Activity.dialog.migracao.MigracaoDialogs;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener;
import br.net.rallazo.Class.API.ApiResponse;
import br.net.rallazo.Class.API.BuscaServicosResponse;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Atendimento.Servico;
import br.net.rallazo.Class.Atendimento.StatusTecnicoAtendimento;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.Class.Estoque.Equipamento.PatrimonioTecnico;
import br.net.rallazo.Class.Estoque.Material.Material;
import br.net.rallazo.Class.Fechamento.Ativacao.AtivarPlano;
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
import br.net.rallazo.dao.ativacao.AtivarPlanoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.requisicao.BuscaContratoHelper;
import br.net.rallazo.remote.fechamento.envio.FechamentoRemoteApi;
import br.net.rallazo.sync.fechamento.remoto.ativacao.AtivacaoRemoteApi;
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
 * Almost every handler reads etapas, dadosFechamento, atendimento and fechamento. The first three
 * are set in onCreate/onStart; fechamento is set only when configurarTiposFechamento matches a
 * stored closing or selecionarTipoFechamento runs. Handlers that dereference it therefore assume a
 * closing type has already been chosen.
 */
public class FechMigraOutrosActivity extends AppCompatActivity {

    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy; the bound views must not
     * be used after unbind.
     */
    private Unbinder unbinder;
    /**
     * Persisted record of the photo file paths and the signature path for this atendimento. Loaded
     * or created in carregarImagensSalvas and written back through salvarImagensSalvas after every
     * change, so photos survive the activity being recreated.
     */
    private ImagensSalvas imagensSalvas;
    /**
     * Spinner index of the chosen closing type. It stays null until configurarTiposFechamento
     * matches the stored code or the user picks an entry.
     */
    private Integer posicaoFechamento;
    /**
     * Autocomplete source of the technician's equipment. Items leave it when added to
     * equipamentosTecnico and come back through adicionarEquipamentoAoAdapter when removed, so the
     * same unit cannot be picked twice.
     */
    private EquipamentoAutoCompleteAdapter equipamentoAdapter;
    /**
     * These view fields are filled by ButterKnife.bind in onCreate. They are valid only between
     * that call and unbinder.unbind() in onDestroy.
     */
    @BindView(R.id.drawer)
    DrawerLayout drawer;
    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;
    @BindView(R.id.equipamentosAutoComplete)
    AutoCompleteTextView equipamentosAutoComplete;
    @BindView(R.id.verificarEquipamento)
    Button verificarEquipamento;
    @BindView(R.id.criarEquipamento)
    Button criarEquipamento;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;
    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;
    @BindView(R.id.dadosMapeamentoCard)
    CardView dadosMapeamentoCard;
    @BindView(R.id.imagensFechamentoCard)
    CardView imagensFechamentoCard;
    @BindView(R.id.previewFechamentoCard)
    CardView previewFechamentoCard;
    @BindView(R.id.movimentaEquipamentosCard)
    CardView movimentaEquipamentosCard;
    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;
    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;
    @BindView(R.id.movimentaMateriaisCard)
    CardView movimentaMateriaisCard;
    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;
    @BindView(R.id.observacaoFechamentoCard)
    CardView observacaoFechamentoCard;
    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;
    @BindView(R.id.assinaturaFechamentoCard)
    CardView assinaturaFechamentoCard;
    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;
    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;
    @BindView(R.id.avancarDadosMapeamento)
    Button avancarDadosMapeamento;
    @BindView(R.id.avancarImagem)
    Button avancarImagem;
    @BindView(R.id.voltarEquipamento)
    Button voltarEquipamento;
    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;
    @BindView(R.id.voltarImagem)
    Button voltarImagem;
    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;
    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;
    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;
    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;
    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;
    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;
    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;
    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;
    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;
    @BindView(R.id.groupSimNao)
    RadioGroup groupSimNao;
    @BindView(R.id.naoMov)
    RadioButton naoMov;
    @BindView(R.id.simMov)
    RadioButton simMov;
    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;
    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;
    @BindView(R.id.gridImagens)
    GridLayout gridImagens;
    @BindView(R.id.temMovimentacaoEquipamentoCard)
    CardView temMovimentacaoEquipamentoCard;
    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;
    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;
    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;
    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;
    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;
    @BindView(R.id.temMovimentacaoMaterialCard)
    CardView temMovimentacaoMaterialCard;
    @BindView(R.id.previewAssinatura)
    ImageView previewAssinatura;
    @BindView(R.id.movimentaEquipamentosClienteCard)
    CardView movimentaEquipamentosClienteCard;
    @BindView(R.id.temMovimentacaoEquipamentoClienteCard)
    CardView temMovimentacaoEquipamentoClienteCard;
    @BindView(R.id.groupSimNaoEquiCliente)
    RadioGroup groupSimNaoEquiCliente;
    @BindView(R.id.naoMovEquiCliente)
    RadioButton naoMovEquiCliente;
    @BindView(R.id.simMovEquiCliente)
    RadioButton simMovEquiCliente;
    @BindView(R.id.voltarTemMovimentacaoEquiCliente)
    Button voltarTemMovimentacaoEquiCliente;
    @BindView(R.id.avancarTemMovimentacaoEquiCliente)
    Button avancarTemMovimentacaoEquiCliente;
    @BindView(R.id.voltarEquipamentoCliente)
    Button voltarEquipamentoCliente;
    @BindView(R.id.avancarEquipamentoCliente)
    Button avancarEquipamentoCliente;
    @BindView(R.id.equipamentoCliente)
    Spinner equipamentoCliente;
    @BindView(R.id.equipamentosClienteLista)
    RecyclerView equipamentosClienteLista;
    @BindView(R.id.equipamentosClientePreview)
    TextView equipamentosClientePreview;
    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;
    /**
     * Photos in the order they were added. Entry i belongs to grid preview i. capturarFoto appends
     * an entry before the camera returns, so while the camera is open the list is one longer than
     * quantidadeImagens.
     */
    private List<ImagemFechamento> imagensDocumento;
    /**
     * Cap on previews: once quantidadeImagens reaches 6 the add-image view is hidden, and
     * excluirImagem shows it again.
     */
    private final int maxImagens = 6;
    /**
     * Count of previews in gridImagens. It is also the index of the pending camera entry in
     * imagensDocumento and tiposImagensSalvos, which onActivityResult uses to confirm or roll back
     * that entry.
     */
    private int quantidadeImagens = 0;
    /**
     * While true, atualizarBotoes keeps the image step (second slot) visible ahead of any other
     * step.
     */
    private boolean tirandoFoto = false;
    /**
     * Persisted progress flags (images attached, closing filled, signature done, call finished,
     * contract active) that atualizarBotoes reads to pick the visible step.
     */
    private Etapas etapas;
    private AtivarPlano ativarPlano;
    /**
     * Payload sent by enviarFechamento. Step handlers set its movement flags as the user answers,
     * and salvarDadosFechamento fills the rest just before sending.
     */
    private DadosFechamento dadosFechamento;
    /**
     * configurarListas hands this list instance to EquipamentoAdapter. Handlers that change it
     * call setEquipamentos and notifyDataSetChanged so the list on screen follows.
     */
    private List<Equipamento> equipamentosTecnico;
    private List<Material> materiais;
    /**
     * Customer equipment chosen for movement. Like equipamentosTecnico, it is shared with
     * EquipamentoClienteAdapter and refreshed after each change.
     */
    private List<Equipamento> equipamentosCliente;
    private Equipamento equipamentoTecnicoSelecionado;
    private Equipamento equipamentoClienteSelecionado;
    /**
     * Progress dialog shown while the signature is uploaded in finalizarAtendimentoEvent;
     * installed through setAlertaAnexarAssinatura.
     */
    private Dialog alertaAnexarAssinatura;
    /**
     * True once a signature file exists (restored in carregarImagensSalvas or set through
     * setAssinado). finalizarAtendimentoEvent refuses to send without it.
     */
    private boolean assinado = false;
    private ArrayAdapter<Equipamento> equipamentosClienteAdapter;
    /**
     * Signature image to upload. It comes from the stored path on start or from
     * setArquivoAssinatura, and its path is saved back in salvarCaminhoAssinatura.
     */
    private File arquivoAssinatura;
    /**
     * Image types offered in the photo dialog. It starts from Functions defaults and can be
     * replaced through setTiposImagens before the dialog opens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();
    /**
     * One type entry per photo taken, in the same order as imagensDocumento. avancarImagemEvent
     * checks it against the closing's required types.
     */
    private List<String> tiposImagensSalvos;
    /**
     * Services the selected closing offers. buscarServicos refills it in place, so ServicoAdapter
     * keeps seeing the same instance.
     */
    private List<Servico> servicosDisponiveis;
    /**
     * Services the user picked through SelecaoServicos. avancarServicoEvent copies their ids into
     * dadosFechamento.
     */
    private List<Servico> servicosSelecionados;
    /**
     * While true, atualizarBotoes shows the customer-equipment list slot. It also lets
     * carregarImagensSalvas and onActivityResult leave tirandoFoto alone.
     */
    private boolean movimentandoEquipamentoCliente = false;
    /**
     * Set when the barcode reader opens. It makes onActivityResult parse the scan and makes
     * atualizarBotoes show the fourth slot.
     */
    private boolean lendoCodigoBarras = false;
    private Dialog alertaObtendoMaterial;
    private Dialog alertaPreviewFechamento;
    private Dialog alertaFechamento;
    /**
     * True while a signature request is open; blocks a second AssinaturaUtil.solicitarAssinatura
     * call. It is set from outside through setAssinaturaAtiva.
     */
    private boolean assinaturaAtiva = false;
    private Dialog alertaMovimentacaoSap;
    private Dialog alertaEquipamentosCliente;
    private Dialog alertaObtendoEquipamento;
    private Dialog alertaObtendoAssinatura;
    private Dialog alertaAnexarImagens;
    private Dialog atualizandoAtendimento;
    private Dialog alertaGeral;
    private Atendimento atendimento;
    private Fechamento fechamento;
    private Login login;
    private StatusTecnicoAtendimento statusTecnico;
    /**
     * Image type chosen for a gallery pick. It is kept in a field because the picked file only
     * arrives later in onActivityResult.
     */
    private String tipoImagemAtual;

    /**
     * Binds the views, loads the logged-in technician and the atendimento, and wires the
     * RecyclerView adapters to freshly created lists. Loading of saved progress waits for onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fech_migra_outros);
        // Keeps the display awake for the whole closing; onBackPressed clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        login = LoginDao.buscar();
        // A missing extra yields code 0, which the DAO lookup is expected not to match.
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0);
        atendimento = AtendimentoDao.buscar(codAtendimento);
        // Leaves through onBackPressed when no stored atendimento matches the code or it has no
        // code.
        if (atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            finish();
            return;
        }

        // The lists must exist before configurarListas, because each adapter keeps the instance it
        // receives.
        equipamentosTecnico = new ArrayList<>();
        materiais = new ArrayList<>();
        imagensDocumento = new ArrayList<>();
        equipamentosCliente = new ArrayList<>();
        servicosDisponiveis = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();
        tiposImagensSalvos = new ArrayList<>();
        configurarListas();
        tiposImagensSalvos = new ArrayList<>();
        // ServicoAdapter receives both service lists by reference, so later in-place changes by
        // buscarServicos and SelecaoServicos show up without a new adapter.
        ServicoAdapter servicoAdapter = new ServicoAdapter(servicosSelecionados, this, servicosDisponiveis);
        servicosLista.setAdapter(servicoAdapter);

        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layout3);
        // Both equipment helper buttons are always shown on this screen; they open the
        // registration and lookup fragments.
        this.criarEquipamento.setVisibility(View.VISIBLE);
        this.verificarEquipamento.setVisibility(View.VISIBLE);
    }

    /**
     * Restores saved progress on every start. Etapas is loaded before carregarImagensSalvas, which
     * reads its imagensAnexadas flag. DadosFechamento is loaded before preencherDadosChegada and
     * configurarTiposFechamento, which read it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The view manager and the dialogs are set up before any step is shown, since later calls
        // in this method may switch cards.
        FechMigraOutrosViewManager.iniciar(this);
        MigracaoDialogs.setupForActivity(this);

        // Syncs remote data on each start with the current login.
        FechamentoRemoteApi.sincronizarDados(this, login);

        // Reuses the stored activation data, or starts an empty one for this atendimento.
        ativarPlano = AtivarPlanoDao.buscar(atendimento.getCodAtendimento());
        if (ativarPlano == null) {
            ativarPlano = new AtivarPlano(atendimento.getCodAtendimento());
        }

        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            // contratoAtivo is decided once, when Etapas is first created: true unless the
            // contract status equals AGUARDANDO_INSTALACAO. It is saved at once, so later starts
            // keep the first answer.
            etapas.setContratoAtivo(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            persistirEtapas();
        }

        carregarImagensSalvas();

        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }
        // Runs after dadosFechamento is loaded, because the observation field falls back to its
        // stored observation.
        preencherDadosChegada();
        configurarTiposFechamento();
        // A null argument makes carregarEquipamentos read the technician's equipment from the
        // local DAO.
        carregarEquipamentos(null);
    }

    /**
     * Saves every piece of state when the screen loses focus, so the camera, the gallery or the
     * app switcher cannot lose progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        persistirAtendimento();
        persistirEtapas();
        persistirDadosFechamento();
        salvarImagensSalvas();
        salvarCaminhoAssinatura();
    }

    /**
     * Releases the view manager before unbinding, while the bound views are still attached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FechMigraOutrosViewManager.liberar();
        unbinder.unbind();
    }

    /**
     * Restores the signature preview and, while images are not yet marked attached, rebuilds the
     * photo grid from stored paths. It also recomputes whether every stored photo was already
     * uploaded.
     */
    private void carregarImagensSalvas() {
        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());
        if (imagensSalvas == null) {
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagensSalvas();
        } else {
            // A blank or missing path skips the signature. When the file is found, the signature
            // counts as taken and as requested, and its preview is decoded from disk.
            if (imagensSalvas.getCaminhoAssinatura() != null && !imagensSalvas.getCaminhoAssinatura().trim().equals("")) {
                File assinaturaImagem = ArquivoUtil.buscarArquivo(imagensSalvas.getCaminhoAssinatura());
                arquivoAssinatura = assinaturaImagem;
                if (assinaturaImagem != null) {
                    assinado = true;
                    assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(assinaturaImagem.getAbsolutePath()));
                }
            }

            // Skipped once the images step is complete, so previews are rebuilt only while the
            // user may still add or remove photos.
            if (!etapas.getImagensAnexadas() && imagensSalvas.getImagens() != null) {
                // Starts true and turns false if any stored photo is not marked sent, or if there
                // are no stored photos at all.
                Boolean fotosEnviadas = true;
                if (imagensSalvas.getImagens().size() > 0) {
                    for (ImagemSalva imagem : imagensSalvas.getImagens()) {

                        if (!imagem.isEnviada()) {
                            fotosEnviadas = false;
                        }

                        // Entries whose path is the literal text "null" are skipped, as are paths
                        // whose file buscarArquivo does not return.
                        if (!imagem.getCaminho().equalsIgnoreCase("null")) {
                            File fotoTemp = ArquivoUtil.buscarArquivo(imagem.getCaminho());
                            if (fotoTemp != null) {
                                Boolean adicionar = true;
                                // Compares by file name against what is already in
                                // imagensDocumento, so a second onStart does not add a duplicate
                                // preview.
                                for (ImagemFechamento imagemTemp : imagensDocumento) {
                                    if (imagemTemp.getArquivo().getName().equals(fotoTemp.getName())) {
                                        adicionar = false;
                                        break;
                                    }
                                }
                                if (adicionar) {
                                    String tipoTemp;
                                    // The image type is the part of the file name before the first
                                    // underscore; for example a file named FACHADA_1.jpg gives
                                    // type FACHADA.
                                    String[] valoresNomeArquivo = fotoTemp.getName().split("_");
                                    if (valoresNomeArquivo.length >= 1) {
                                        tipoTemp = fotoTemp.getName().split("_")[0];
                                    } else {
                                        tipoTemp = "PADRAO";
                                    }
                                    imagensDocumento.add(new ImagemFechamento(fotoTemp, tipoTemp, imagem.isEnviada()));
                                    tiposImagensSalvos.add(tipoTemp);
                                    // Decodes at a quarter of the stored resolution, then scales
                                    // to an 80x80 thumbnail to keep memory low.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 4;
                                    Bitmap fotoTempCompress;
                                    fotoTempCompress = BitmapFactory.decodeFile(imagem.getCaminho(), options);
                                    fotoTempCompress = Bitmap.createScaledBitmap(fotoTempCompress, 80, 80, true);
                                    // The new entry was just appended, so its index equals the
                                    // current quantidadeImagens; the counter is bumped only after
                                    // the preview is placed.
                                    adicionarPreviewImagem(fotoTempCompress, quantidadeImagens);
                                    quantidadeImagens++;
                                    if (quantidadeImagens >= maxImagens) {
                                        addImageDocumento.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    fotosEnviadas = false;
                }
                // Photo capture mode is dropped when every stored photo is uploaded, or when the
                // customer-equipment step is active.
                if (movimentandoEquipamentoCliente || fotosEnviadas) {
                    tirandoFoto = false;
                }
                // Stored at once so atualizarBotoes and the next start see the recomputed value.
                etapas.setImagensAnexadas(fotosEnviadas);
                persistirEtapas();
            }
        }
    }


    /**
     * Records the current signature file path in ImagensSalvas; with no file it does nothing.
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
     * Saves everything, lets the screen sleep again and returns to the parent activity declared
     * for this one, rather than finishing back to any screen.
     */
    @Override
    public void onBackPressed() {
        persistirAtendimento();
        persistirDadosFechamento();
        persistirEtapas();
        salvarImagensSalvas();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the single return item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The return item finishes directly; state is still saved because onPause runs on finish.
     * Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_return:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Fills the closing-type spinner with the atendimento's closings in list order and restores
     * the previous choice. Setting the selection hands the chosen position to
     * TipoFechamentoSelectedListener.
     */
    private void configurarTiposFechamento() {
        List<Fechamento> fechamentoCadastrados = atendimento.getFechamentos();
        List<String> listFechamento = new ArrayList<>();
        for (Fechamento item : fechamentoCadastrados) {
            listFechamento.add(item.getDescricaoFechamento());
            // A stored closing is matched by code only after the closing was filled. On a match,
            // fechamento is set and its spinner index kept; index = size - 1 because the label was
            // just added.
            if ((etapas.isFechamentoPreenchido() && dadosFechamento.getCodFechamento() != null && (item.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()))) {
                posicaoFechamento = listFechamento.size() - 1;
                fechamento = item;
            }
        }
        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener(this));
        // Uses a raw ArrayAdapter over the description strings, so spinner items are plain text
        // and selecionarTipoFechamento maps them back by description.
        ArrayAdapter adapterTipoFechamento = new ArrayAdapter(this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);
        // Up to three setSelection calls can run, and the last one wins. A stored
        // posicaoTipoFechamento overrides the code match: with match index 2 and stored position
        // 0, the spinner ends on 0.
        if (posicaoFechamento != null) {
            tipoFechamento.setSelection(posicaoFechamento);
        }
        if (etapas.isFechamentoPreenchido() && posicaoFechamento != null) {
            tipoFechamento.setSelection(posicaoFechamento);
            // Locks the spinner once the closing is filled, so the chosen type cannot change after
            // the payload was built.
            tipoFechamento.setEnabled(false);
        }
        if (dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }
    }

    /**
     * Rebuilds the autocomplete from one of three sources. A given PatrimonioTecnico with a list
     * wins; otherwise the DAO lists by technician and SAP branch when SAP integration is on, or by
     * technician alone.
     */
    public void carregarEquipamentos(@Nullable PatrimonioTecnico patrimonioTecnico) {
        if (equipamentosAutoComplete != null) {
            List<Equipamento> equipamentos;
            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            } else {
                if (login.getIntegraSap()) {
                    equipamentos = EquipamentoDao.listarPorTecnicoEFilial(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                } else {
                    equipamentos = EquipamentoDao.listarPorTecnico(login.getCodTecnico());
                }
            }
            // A new adapter replaces the old one each call, so items removed earlier through
            // removerDoAdapterEquipamento reappear unless the source list excludes them.
            equipamentoAdapter = new EquipamentoAutoCompleteAdapter(this, android.R.layout.simple_list_item_1, equipamentos);
            equipamentosAutoComplete.setAdapter(equipamentoAdapter);
            // Suggestions start after the first typed character.
            equipamentosAutoComplete.setThreshold(1);
            // Picking a suggestion adds it at once, with no separate add tap.
            equipamentosAutoComplete.setOnItemClickListener((parent, view, position, id) -> selecionarEquipamentoAutoComplete(parent, view, position, id));
        }
        // Closes the "fetching equipment" dialog if one was installed; any error from dismiss is
        // logged and ignored.
        try {
            if (alertaObtendoEquipamento != null) {
                alertaObtendoEquipamento.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The autocomplete text is still filled when this runs, so the blank-text check in
     * adicionaEquipamentoEvent passes for a fresh pick.
     */
    private void selecionarEquipamentoAutoComplete(AdapterView parent, View view, int position, long id) {
        equipamentoTecnicoSelecionado = equipamentoAdapter.getItem(position);
        adicionaEquipamentoEvent();
    }

    /**
     * Shows the arrival time and pre-fills the observation. With no stored status the start time
     * is now, and it is not saved here.
     */
    private void preencherDadosChegada() {
        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());
        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.agora());
        }
        dataHoraChegada.setText(DataUtil.formatarDataHora(statusTecnico.getInicioAtividade()));
        String obs = obsFechamentoInsCon.getText().toString().trim();
        // Only an empty field is filled, so text the user typed survives onStart. The atendimento
        // observation wins over the stored closing observation; with neither, the field stays
        // empty.
        if (obs.equals("")) {
            obsFechamentoInsCon.setText((atendimento.getObservacao() != null ? atendimento.getObservacao() : (dadosFechamento.getObservacao() != null ? dadosFechamento.getObservacao() : "")));
        }
    }

    /**
     * Builds the preview from the in-memory selections: one item per line from toString plus "
     * \n". The observation comes live from the edit field. Each block's failures are logged and
     * the other block still runs.
     */
    public void atualizarPreview() {
        try {
            anexarImagemPreview.setText((etapas.getImagensAnexadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor());
            String textoEquipamento = "";
            String textoMaterial = "";
            String textoEquipamentoCliente;
            textoEquipamentoCliente = "";
            for (Equipamento equipamento : equipamentosTecnico) {
                textoEquipamento = textoEquipamento.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : materiais) {
                textoMaterial = textoMaterial.concat(String.format("%s \n", material.toString()));
            }

            for (Equipamento equipamento : equipamentosCliente) {
                textoEquipamentoCliente = textoEquipamentoCliente.concat(String.format("%s \n", equipamento.toString()));
            }
            equipamentosPreview.setText(textoEquipamento);
            materiaisPreview.setText(textoMaterial);
            equipamentosClientePreview.setText(textoEquipamentoCliente);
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
     * Makes two chained async calls: first a token, then the services for the current closing
     * code. Both callbacks return on the main thread, so they may touch views. Failures of either
     * call are ignored and the service lists stay as they were.
     */
    private void buscarServicos() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.body() == null) {
                    return;
                }
                Call<BuscaServicosResponse> retornoCall = BuscaServicosApi.buscarServicos(fechamento.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // New services mean earlier confirmations no longer apply, so the
                                // flag is reset before the list changes.
                                etapas.setServicosConfirmados(false);
                                BuscaServicosResponse responseServicos = response.body();
                                // Refills the existing list instance with every service
                                // unselected. ServicoAdapter and SelecaoServicos hold this same
                                // instance.
                                servicosDisponiveis.clear();
                                for (Servico servico : responseServicos.getServicos()) {
                                    servico.setSelecionado(false);
                                    servicosDisponiveis.add(servico);
                                }
                                // The atendimento keeps the fetched list, and the step view is
                                // recomputed now that services are known.
                                atendimento.setServicos(responseServicos.getServicos());
                                atualizarBotoes();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechMigraOutrosActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechMigraOutrosActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unlike atualizarPreview, this rebuilds the preview from what was saved in dadosFechamento,
     * not from the in-memory lists. That is why it can restore the preview after the screen was
     * recreated. Each block runs in its own try, so a failure in one still lets the others fill
     * their fields.
     */
    private void carregarPreviewFinalizacao() {
        try {
            Fechamento fechamentoTemp = new Fechamento();
            for (Fechamento fechamento : atendimento.getFechamentos()) {
                // A null stored closing code makes this comparison throw; the exception is logged
                // and the spinner is left as it was.
                if (fechamento.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamentoTemp = fechamento;
                    break;
                }
            }
            int i = 0;
            // Finds the spinner row by description text, since the spinner holds only strings,
            // then locks it.
            while (i < tipoFechamento.getAdapter().getCount()) {
                if (tipoFechamento.getAdapter().getItem(i).toString().equals(fechamentoTemp.getDescricaoFechamento())) {
                    break;
                } else {
                    i++;
                }
            }
            tipoFechamento.setSelection(i);
            tipoFechamento.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            anexarImagemPreview.setText((etapas.getImagensAnexadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Without SAP integration only product and material codes are stored, so the full
            // objects are reloaded from the local DAOs. With SAP the stored object lists are used
            // as they are.
            if (!login.getIntegraSap()) {
                if (dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    long[] equipamentos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];
                    for (int i = 0; i < equipamentos.length; i++) {
                        equipamentos[i] = dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();
                    }
                    equipamentosTecnico = EquipamentoDao.listarPorCodigos(equipamentos);
                }
                if (dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacaoMateriais().size()];
                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = dadosFechamento.getMovimentacaoMateriais().get(i).getCodMaterial();
                    }
                    materiais = MaterialDao.listarPorCodigos(codMateriaiss);

                    // Copies each material's moved quantity from the first stored movement with
                    // the same code, because MaterialDao returns catalog items without the
                    // quantity.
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
                equipamentosTecnico = dadosFechamento.getEquipamentos();
                materiais = dadosFechamento.getMateriais();
            }
            String textoEquipamento = "";
            String textoMaterial = "";
            String textoEquipamentoCliente;
            textoEquipamentoCliente = "";
            for (Equipamento equipamento : equipamentosTecnico) {
                textoEquipamento = textoEquipamento.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : materiais) {
                textoMaterial = textoMaterial.concat(String.format("%s \n", material.toString()));
            }
            if (login.getIntegraSap()) {
                equipamentosCliente = dadosFechamento.getEquipamentosCliente();
                for (Equipamento equipamento : equipamentosCliente) {
                    textoEquipamentoCliente = textoEquipamentoCliente.concat(String.format("%s \n", equipamento.toString()));
                }
            } else {
                // Without SAP, each stored customer-equipment movement is listed by its product
                // code, one per line.
                if (dadosFechamento.getMovimentacaoEquipamentosCliente() != null) {
                    for (MovimentacaoEquipamentoItem equipamento : dadosFechamento.getMovimentacaoEquipamentosCliente()) {
                        textoEquipamentoCliente = textoEquipamentoCliente.concat(String.format("%s \n", equipamento.getCodProduto()));
                    }
                }
            }
            equipamentosPreview.setText(textoEquipamento);
            materiaisPreview.setText(textoMaterial);
            equipamentosClientePreview.setText(textoEquipamentoCliente);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            observacaoPreview.setText(dadosFechamento.getObservacao());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mostrarPreviewFechamento() {
        carregarPreviewFinalizacao();
        FechMigraOutrosViewManager.setTextoAvancar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        avancarPreviewFechamento.setOnClickListener(view -> concluirFechamento(view));
        voltarPreviewFechamento.setVisibility(View.GONE);
        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    private void concluirFechamento(View view) {
        enviarFechamento();
    }

    /**
     * Keeps the chosen index both in memory and in the saved payload, then maps the label back to
     * a Fechamento by description. With duplicate descriptions the first one wins. It then fetches
     * that closing's services and refreshes the step view.
     */
    public void selecionarTipoFechamento(@NonNull Integer posicao) {
        posicaoFechamento = posicao;
        dadosFechamento.setPosicaoTipoFechamento(posicao);
        persistirDadosFechamento();
        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();
        for (Fechamento item : atendimento.getFechamentos()) {
            if (item.getDescricaoFechamento().equals(tipo)) {
                fechamento = item;
                break;
            }
        }
        buscarServicos();
        atualizarBotoes();
    }

    /**
     * Chooses the visible step from saved progress and transient flags. Checks run in this order:
     * closing code -100 hides all cards; a finished call shows the last slot; then the movement
     * flow (FechamentoRegras.isFluxoMovimentacao) or the plain flow, each split by whether the
     * closing is already filled.
     */
    private void atualizarBotoes() {
        if (fechamento.getCodFechamento().longValue() == -100) {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else if (etapas.isAtendimentoFinalizado()) {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
        } else if (FechamentoRegras.isFluxoMovimentacao(fechamento, ativarPlano)) {
            voltarObservacaoFechamento.setVisibility(View.VISIBLE);

            if (etapas.isFechamentoPreenchido()) {
                carregarPreviewFinalizacao();
                // When a signature is required, it must be completed before the send button
                // becomes available.
                if (fechamento.getAssinaturaDigitalObrigatoria()) {
                    if (!etapas.isAssinaturaConcluida()) {
                        // Opens a signature request only if none is open and none was taken. This
                        // stops a new request on every refresh.
                        if (!assinaturaAtiva && !assinado) {
                            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                        }
                        // The signature slot is forced only when the atendimento moves stock;
                        // otherwise the current cards stay as they are.
                        if (atendimento.getMovimentaEstoqueAtendimento()) {
                            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
                        }
                    } else {
                        if (!etapas.isAtendimentoFinalizado()) {
                            FechMigraOutrosViewManager.setTextoAvancar(getString(R.string.finalziar_atendimento));
                            avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                            // After signing, the preview's forward button sends directly,
                            // bypassing the confirmation dialog.
                            avancarPreviewFechamento.setOnClickListener(view -> concluirAposAssinatura(view));
                            voltarPreviewFechamento.setVisibility(View.GONE);
                            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                        } else {
                            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                        }
                    }
                } else {
                    FechMigraOutrosViewManager.setTextoAvancar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(view -> concluirAposObservacao(view));
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                }
            } else {
                voltarImagem.setVisibility(View.GONE);
                // Steps past the first slot need an active contract: status HABILITADO, or Etapas
                // marked contratoAtivo when first created. Otherwise only the first slot shows.
                if ((atendimento.getStatusContrato() != null && atendimento.getStatusContrato().equals(StatusContrato.HABILITADO.getValor())) || etapas.isContratoAtivo()) {
                    // The order of these checks sets precedence. Photo taking comes first, then
                    // the customer-equipment list, then the barcode slot, then required but
                    // missing images, and last the next movement step from the atendimento's
                    // rules.
                    if (!tirandoFoto) {
                        if (movimentandoEquipamentoCliente) {
                            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                        } else if (lendoCodigoBarras) {
                            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                        } else {
                            if (!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
                                FechMigraOutrosViewManager.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                            } else {
                                mostrarProximaEtapaMovimentacao();
                            }
                        }
                    } else {
                        FechMigraOutrosViewManager.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }
                } else {
                    FechMigraOutrosViewManager.exibirCards(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
                // In this branch the preview button keeps its forward label and arrow icon,
                // because the flow is not yet at the send stage.
                FechMigraOutrosViewManager.setTextoAvancar(getString(R.string.avancar));
                avancarPreviewFechamento.setCompoundDrawables(null, null, getDrawable(R.drawable.icone_botao_prosseguir_24px), null);
            }
        } else {
            // Plain flow with no movement steps: the observation back button is hidden and the
            // image back button is offered.
            voltarImagem.setVisibility(View.VISIBLE);
            voltarObservacaoFechamento.setVisibility(View.GONE);
            // Before the closing is filled, the ninth slot shows unless a photo is in progress, in
            // which case the image slot shows.
            if (!etapas.isFechamentoPreenchido()) {
                if (!tirandoFoto) {
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                } else {
                    voltarImagem.setVisibility(View.VISIBLE);
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
                FechMigraOutrosViewManager.setTextoAvancar(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
            } else {
                // Once filled but not finished, the stored preview is reloaded and the forward
                // button sends directly.
                if (!etapas.isAtendimentoFinalizado()) {
                    carregarPreviewFinalizacao();
                    FechMigraOutrosViewManager.setTextoAvancar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(view -> concluirAposPreview(view));
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                } else {
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                }
            }
        }
    }

    /**
     * Send handler used once the signature is done.
     */
    private void concluirAposAssinatura(View view) {
        enviarFechamento();
    }

    /**
     * Send handler used when the closing is filled and no signature is required.
     */
    private void concluirAposObservacao(View view) {
        enviarFechamento();
    }

    /**
     * Send handler used after the preview in the plain flow.
     */
    private void concluirAposPreview(View view) {
        enviarFechamento();
    }

    /**
     * Creates one vertical RecyclerView per movement list. Each adapter receives the current list
     * instance, which later changes update through setEquipamentos or setMateriais.
     */
    private void configurarListas() {
        EquipamentoAdapter equipamentoAdapter = new EquipamentoAdapter(equipamentosTecnico, this);
        equipamentosLista.setAdapter(equipamentoAdapter);

        RecyclerView.LayoutManager layout1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosLista.setLayoutManager(layout1);

        MaterialAdapter materialAdapter = new MaterialAdapter(materiais, this);
        materiaisLista.setAdapter(materialAdapter);

        RecyclerView.LayoutManager layout2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        materiaisLista.setLayoutManager(layout2);

        EquipamentoClienteAdapter equipamentoClienteAdapter = new EquipamentoClienteAdapter(equipamentosCliente, this);
        equipamentosClienteLista.setAdapter(equipamentoClienteAdapter);

        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosClienteLista.setLayoutManager(layout3);
    }

    /**
     * Sends activation data tied to the chosen closing, with an empty collected signal. The send
     * itself is done by AtivacaoRemoteApi using this activity.
     */
    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {
        ativarPlano.getDadosAtivacao().setIdFechamento(fechamento.getCodFechamento());
        ativarPlano.getDadosAtivacao().setSinalColetado("");
        AtivacaoRemoteApi.enviarAtivacao(this, login);
    }

    /**
     * Returns to the ninth slot and drops photo mode, so a later atualizarBotoes does not bring
     * the image step back.
     */
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        tirandoFoto = false;
    }

    /**
     * Decides what happens when leaving the image step. Required images with every required type
     * present upload the photos, or go to the next movement step if none were taken. Required
     * images with a type missing only show an alert. Optional images upload any photos taken; with
     * none, the user goes to the next movement step or to the preview.
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        // possuiTodosTipos compares the closing's required types with the types taken; for
        // example, required [FACHADA] with taken [PADRAO] fails.
        Boolean ok = ArquivoUtil.possuiTodosTipos(fechamento.getImagensFechamento(), tiposImagensSalvos);
        if (fechamento.getImagensConclusaoVisita() && ok) {
            if (imagensDocumento.size() > 0) {
                // Hides the forward button so the upload cannot start twice, then shows the
                // progress dialog that setAlertaAnexarImagens installed.
                this.avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                FechamentoRemoteApi.enviarImagens(this, login, atendimento, imagensDocumento);
            } else {
                mostrarProximaEtapaMovimentacao();
            }
        } else if (fechamento.getImagensConclusaoVisita() && !ok) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        } else {
            if (!fechamento.getImagensConclusaoVisita() && imagensDocumento.size() > 0) {
                this.avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                FechamentoRemoteApi.enviarImagens(this, login, atendimento, imagensDocumento);
            } else {
                if (!fechamento.getImagensConclusaoVisita()) {
                    // Without required images, photo mode ends, so atualizarBotoes will not send
                    // the user back to the image step.
                    tirandoFoto = false;
                    if (FechamentoRegras.isFluxoMovimentacao(fechamento, ativarPlano)) {
                        mostrarProximaEtapaMovimentacao();
                    } else {
                        atualizarPreview();
                        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                    }
                } else {
                    atualizarPreview();
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                }
            }
        }
    }

    /**
     * When equipment movement is OPCIONAL, goes back to the third slot (the yes/no question).
     * Otherwise goes to the image step, which mostrarEtapaImagens shows only if images are still
     * required.
     */
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        lendoCodigoBarras = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            mostrarEtapaImagens();
        }
    }

    /**
     * Needs at least one technician item unless the atendimento has a docEntry. It marks equipment
     * as moved, then moves to the next rule that is not NAO: material first, then customer
     * equipment, else the ninth slot.
     */
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {
        if (equipamentosTecnico.size() < 1 && atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            dadosFechamento.setMovimentaEquipamento(true);
            lendoCodigoBarras = false;
            if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                // SIM skips the question: the material flag is set, materials are fetched, and the
                // list slot opens. OPCIONAL shows the question slot.
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    exibirDialogoMateriais();
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else {
                if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    // Same SIM/OPCIONAL handling as for materials, applied to customer equipment.
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        exibirDialogoEquipamentosCliente();
                        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                    } else {
                        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }
                } else {
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                }
            }
        }
    }

    /**
     * OPCIONAL material goes back to its question slot. Otherwise it goes back to the equipment
     * step, or to images when equipment movement is NAO.
     */
    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                mostrarEtapaEquipamento();
            } else {
                mostrarEtapaImagens();
            }
        }
    }

    /**
     * Needs at least one material unless a docEntry exists. It then goes to customer equipment
     * when its rule is not NAO, else to the ninth slot. When the atendimento does not move stock,
     * the user is told so and goes straight to the ninth slot.
     */
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (materiais.size() < 1 && atendimento.getDocEntry() == null) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
            } else {
                if (!atendimento.getMovimentaEstoqueAtendimento() || atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                } else {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        exibirDialogoEquipamentosCliente();
                        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                    } else {
                        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Walks back from the observation step only in the movement flow, to the latest movement step
     * whose rule is not NAO. Rules are checked from customer equipment down to equipment, and
     * images are the fallback. In the plain flow nothing happens.
     */
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        if (FechamentoRegras.isFluxoMovimentacao(fechamento, ativarPlano)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarEtapaMaterial();
                } else {
                    if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        mostrarEtapaEquipamentoCliente();
                    } else {
                        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                            mostrarEtapaEquipamento();
                        } else {
                            mostrarEtapaImagens();
                        }
                    }
                }
            } else {
                mostrarEtapaImagens();
            }
        }
    }

    /**
     * Requires a non-blank observation and saves it first. Next comes the billing card when
     * Functions.hasExibeCobranca says so; otherwise the preview in the movement flow, the image
     * step while required images are missing, or the preview.
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            persistirDadosFechamento();

            if (Functions.hasExibeCobranca(fechamento, atendimento)) {
                FechMigraOutrosViewManager.exibirCard(FechMigraOutrosViewManager.Card.ServicoCobrancaCard.getPosicao());
            } else if (FechamentoRegras.isFluxoMovimentacao(fechamento, ativarPlano)) {
                atualizarPreview();
                FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            } else if (!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                voltarImagem.setVisibility(View.VISIBLE);
                FechMigraOutrosViewManager.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else {
                atualizarPreview();
                FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Stores the ids of the picked services in selection order. The payload is written to disk
     * later, by salvarDadosFechamento or onPause. The next step is chosen as in
     * avancarObservacaoFechamentoEvent, minus the billing card.
     */
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<>();
        for (Servico servico : servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }
        dadosFechamento.setServicos(servicosIds);

        if (FechamentoRegras.isFluxoMovimentacao(fechamento, ativarPlano)) {
            atualizarPreview();
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        } else if (!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
            tirandoFoto = true;
            voltarImagem.setVisibility(View.VISIBLE);
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            atualizarPreview();
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        }
    }

    /**
     * Goes back to the observation card by its enum position rather than by a visibility list.
     */
    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        FechMigraOutrosViewManager.exibirCard(FechMigraOutrosViewManager.Card.ObservacaoFechamento.getPosicao());
    }


    /**
     * SelecaoServicos edits servicosSelecionados in place and refreshes servicosLista.
     */
    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {
        SelecaoServicos.exibir(this, fechamento, servicosDisponiveis, servicosSelecionados, servicosLista);
    }


    /**
     * The movement flow goes back to the ninth slot. The plain flow goes to photos while images
     * are not attached, else to the ninth slot.
     */
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (FechamentoRegras.isFluxoMovimentacao(fechamento, ativarPlano)) {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        } else if (!etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            voltarImagem.setVisibility(View.VISIBLE);
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside. Only the
     * positive button continues; cancel just closes it. atualizarBotoes or
     * mostrarPreviewFechamento can replace this handler with a direct send.
     */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento)).setPositiveButton(getString(R.string.confirmar), (di, i) -> confirmarFinalizacao(di, i)).setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {

        });
        builder.create().show();
    }

    private void confirmarFinalizacao(DialogInterface dialog, int which) {
        finalizarFechamento();
    }


    /**
     * Asks for a new signature unless a request is already open.
     */
    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        if (!assinaturaAtiva) {
            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
        }
    }

    /**
     * Uploads the signature file only once one exists; otherwise it shows an alert and does
     * nothing else.
     */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        if (assinado) {
            alertaAnexarAssinatura.show();
            FechamentoRemoteApi.enviarAssinatura(this, login, atendimento, arquivoAssinatura);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        // The SAP flag is passed so the fragment can register equipment in the matching mode.
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.newInstance("Cadastra Equipamento", this, login.getIntegraSap());
        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Needs both a picked item and non-blank text, so clearing the text cancels a pick. The item
     * is reloaded from the DAO by technician and product code.
     * Functions.validaMovimentacaoEquipamento then decides, given the current list and the rule on
     * repeating an equipment type. An accepted item is appended and taken out of the autocomplete.
     * A refusal shows a message only when repeated types are disallowed.
     */
    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent() {
        if (equipamentoTecnicoSelecionado != null && !equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Long selecionado = equipamentoTecnicoSelecionado.getCodProduto();
            Equipamento equipamento = EquipamentoDao.buscarDoTecnico(login.getCodTecnico(), selecionado);
            if (equipamento != null) {
                Boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean permitir = Functions.validaMovimentacaoEquipamento(equipamento, equipamentosTecnico, permiteVariasMovMesmoTipoEquip, login.getIntegraSap());
                if (permitir) {
                    equipamentosTecnico.add(equipamento);
                    removerDoAdapterEquipamento(equipamentoTecnicoSelecionado);
                } else if (!permiteVariasMovMesmoTipoEquip) {
                    Functions.DialogPers(this, getString(R.string.nao_permitido_mov_equipamento_tipo), getString(R.string.btn_ok));
                }
            }
            ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).setEquipamentos(equipamentosTecnico);
            Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * Material picking is handled by MaterialSelecaoUtil for the technician's SAP branch.
     */
    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent() {
        MaterialSelecaoUtil.exibir(this, atendimento.getFilialSapTecnico());
    }

    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        // Set before the reader starts, so onActivityResult can tell a scan result from a photo
        // result.
        lendoCodigoBarras = true;
        LeitorCodigoBarras.iniciarLeitura(this);
    }

    /**
     * Builds a full-screen dialog with one radio button per image type, then the gallery, camera
     * and cancel actions. Types the closing requires get the " (*OBRIGATÓRIO)" suffix, which
     * abrirGaleria and tirarFotoImagem strip with the exact same text.
     */
    private void exibirDialogoImagem() {
        Dialog imageDialog = new Dialog(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View layout = layoutInflater.inflate(R.layout.dialog_selecionar_imagem, null);
        RadioGroup radioGroup = layout.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();
        // The buttons get no explicit id. RadioGroup gives each child RadioButton a generated id
        // when it is added, so getCheckedRadioButtonId can match them.
        for (String tipo : tiposImagens) {
            RadioButton radioButton = new RadioButton(this);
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
        layout.findViewById(R.id.galeria).setOnClickListener(view -> abrirGaleria(radioButtons, radioGroup, imageDialog, view));
        layout.findViewById(R.id.tirarFoto).setOnClickListener(view -> tirarFotoImagem(radioButtons, radioGroup, imageDialog, view));
        layout.findViewById(R.id.cancelar).setOnClickListener(view -> imageDialog.dismiss());
        imageDialog.setContentView(layout);
        if (imageDialog.getWindow() != null) {
            imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        } else {
            // Fails loudly if the dialog has no window, instead of continuing with a null window
            // below.
            throw new AssertionError();
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int maxX = size.x;
        int maxY = size.y;
        // Sizes the dialog to the full display size.
        imageDialog.getWindow().setLayout(maxX, maxY);
        imageDialog.show();
    }

    /**
     * Resolves the checked type without the required suffix; a blank type becomes PADRAO. It keeps
     * the type in tipoImagemAtual for onActivityResult, then opens a chooser offering both
     * GET_CONTENT and PICK from external images. With no type checked, an alert is shown and the
     * dialog stays open.
     */
    private void abrirGaleria(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
        String imagemTipo = "PADRAO";
        boolean achou = false;
        for (RadioButton radioButton : (List<RadioButton>) radioButtons) {
            if (radioGroup.getCheckedRadioButtonId() == radioButton.getId()) {
                imagemTipo = radioButton.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                achou = true;
                break;
            }
        }
        if (achou) {
            tipoImagemAtual = imagemTipo.trim().equals("") ? "PADRAO" : imagemTipo.trim();
            Intent getIntent;
            getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");
            Intent pickIntent;
            pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
            // The chooser is wrapped in another chooser; the result returns under the GALERIA
            // request code.
            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)), CodigoRequisicao.GALERIA.getCodigo());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Same type resolution as abrirGaleria, but the type goes straight to capturarFoto, since the
     * camera entry is created before the camera opens.
     */
    private void tirarFotoImagem(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
        String imagemTipo = "PADRAO";
        boolean achou = false;
        for (RadioButton radioButton : (List<RadioButton>) radioButtons) {
            if (radioGroup.getCheckedRadioButtonId() == radioButton.getId()) {
                imagemTipo = radioButton.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                achou = true;
                break;
            }
        }
        if (achou) {
            capturarFoto(imagemTipo.trim().equals("") ? "PADRAO" : imagemTipo.trim());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        // Opens the image dialog only when PermissaoUtil reports the needed permissions as
        // granted.
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);
        if (abrirDialogo) {
            exibirDialogoImagem();
        }
    }

    /**
     * Takes the spinner's current item. It is added only if no chosen item has the same product
     * code, and it leaves the spinner either way. The pick is then cleared and the list refreshed.
     */
    @OnClick(R.id.adicionaEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getSelectedItem();
        if (equipamentoClienteSelecionado != null) {
            Boolean add = true;
            for (Equipamento equ : equipamentosCliente) {
                if (equ.getCodProduto().longValue() == equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }
            if (add) {
                equipamentosCliente.add(equipamentoClienteSelecionado);
            }
            removerDoSpinnerEquipamentoCliente(equipamentoClienteSelecionado);
            equipamentoClienteSelecionado = null;
            ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).setEquipamentos(equipamentosCliente);
            Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * Leaves the customer-equipment list by clearing its flag first, so atualizarBotoes stops
     * forcing that slot. OPCIONAL goes back to the seventh slot. Otherwise it falls back through
     * material, equipment, then images, by which rules are not NAO.
     */
    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        movimentandoEquipamentoCliente = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                mostrarEtapaEquipamentoCliente();
            } else {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarEtapaEquipamento();
                } else {
                    mostrarEtapaImagens();
                }
            }
        }
    }

    /**
     * Clears the customer-equipment flag and moves on to the ninth slot.
     */
    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {
        movimentandoEquipamentoCliente = false;
        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
    }

    /**
     * index picks the label and the upload icon from imagensDocumento. The grid position comes
     * from the field quantidadeImagens, so callers pass that same value. The icon view is looked
     * up by the androidx.media icon id, which the preview layout must use.
     */
    private void adicionarPreviewImagem(@NonNull Bitmap fotoDocumento, @NonNull int index) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View temp = inflater.inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());
        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = temp.findViewById(R.id.tipo);
        tipo.setText(imagensDocumento.get(index).getTipo());
        if (imagensDocumento.get(index).isEnviada()) {
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }
        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener(view -> onPreviewImagemClick(view));
        // Previews go in at position quantidadeImagens, ahead of any other grid child. Grid child
        // i therefore matches imagensDocumento entry i.
        gridImagens.addView(temp, quantidadeImagens);
    }

    /**
     * The clicked view's grid position doubles as its index in imagensDocumento, relying on the
     * order kept by adicionarPreviewImagem.
     */
    private void onPreviewImagemClick(View view) {
        int i = 0;
        while (i < gridImagens.getChildCount()) {
            if (gridImagens.getChildAt(i).equals(view)) {
                break;
            } else {
                i++;
            }
        }
        exibirImagemAmpliada(i);
    }

    /**
     * Opens a full-screen view of one photo with delete and back buttons. The file is decoded at
     * a quarter of its size and scaled to 380x350. The title shows the type and a 1-based number.
     */
    private void exibirImagemAmpliada(@NonNull int posicao) {
        ImagemFechamento fotoFechamentoTemp = imagensDocumento.get(posicao);

        Dialog imageDialog = new Dialog(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View layout = layoutInflater.inflate(R.layout.dialog_preview_imagem, null);
        TextView titulo = layout.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), posicao + 1));
        Button voltar = layout.findViewById(R.id.voltar);
        voltar.setOnClickListener(view -> imageDialog.dismiss());
        Button excluir = layout.findViewById(R.id.excluir);
        excluir.setOnClickListener(view -> excluirImagem(posicao, imageDialog, view));
        ImageView image = layout.findViewById(R.id.imagem);
        Bitmap fotoTempCompress;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        fotoTempCompress = BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options);
        fotoTempCompress = Bitmap.createScaledBitmap(fotoTempCompress, 380, 350, true);
        image.setImageBitmap(fotoTempCompress);
        imageDialog.setContentView(layout);
        if (imageDialog.getWindow() != null) {
            imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        } else {
            throw new AssertionError();
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int maxX = size.x;
        int maxY = size.y;
        imageDialog.getWindow().setLayout(maxX, maxY);
        imageDialog.show();
    }

    /**
     * Removes the photo everywhere it is tracked: the first stored path that matches, one entry of
     * its type, the grid view and the list entry. The counter then drops and the add view
     * reappears. Removing any equal type entry is enough, because only how many of each type
     * remain matters. For example, from [FACHADA, FACHADA] it leaves [FACHADA].
     */
    private void excluirImagem(@NonNull int posicao, @NonNull Dialog imageDialog, View view) {
        if (imagensDocumento.size() > 0) {
            int index = 0;
            boolean exclui = false;
            String imagemExcluir = imagensDocumento.get(posicao).getArquivo().getAbsolutePath();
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
            String tipo = imagensDocumento.get(posicao).getTipo();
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
            salvarImagensSalvas();
            gridImagens.removeViewAt(posicao);
            imagensDocumento.remove(posicao);
            quantidadeImagens--;
            addImageDocumento.setVisibility(View.VISIBLE);
        }
        imageDialog.dismiss();
    }

    /**
     * Shows the progress dialog first, then posts the work to the main looper, so the dialog can
     * draw before salvarDadosFechamento runs on this same thread.
     */
    private void finalizarFechamento() {
        alertaPreviewFechamento.show();
        new Handler().post(() -> salvarDadosFechamento());
    }

    /**
     * Builds the full payload from the atendimento, the login, the chosen closing and the movement
     * lists, then marks the closing filled. After that it asks for a signature or sends right
     * away.
     */
    private void salvarDadosFechamento() {
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }
        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setInicioAtividade(DataUtil.formatarParaEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(fechamento.getCodFechamento());
        // Billing: a closing without visit billing gives N. An unsolved closing on an atendimento
        // that bills unproductive visits gives S. Otherwise it is S only when services were
        // chosen: two service ids give S, none gives N.
        if (fechamento != null && fechamento.getGeraCobrancaVisita()) {
            if (!fechamento.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca((dadosFechamento.getServicos() != null && dadosFechamento.getServicos().size() > 0) ? "S" : "N");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }
        // Movement is kept only when its flag is on and its list has items; otherwise the flag is
        // forced off. With SAP the full objects are sent. Without SAP only code and quantity are
        // sent; for example, a material with quantity 3 becomes one MovimentacaoMaterialItem(code,
        // 3).
        if (dadosFechamento.isMovimentaMaterial() && !materiais.isEmpty()) {
            if (login.getIntegraSap()) {
                if (dadosFechamento.isMovimentaMaterial()) {
                    dadosFechamento.setMateriais(materiais);
                }
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                for (Material mat : materiais) {
                    movimentacaoMaterials.add(new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }
                dadosFechamento.setMovimentacaoMateriais(movimentacaoMaterials);
            }
            dadosFechamento.setMovimentaMaterial(true);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }

        // Same rule for technician equipment: SAP sends the objects, and the non-SAP mode sends
        // one product code per item.
        if (dadosFechamento.isMovimentaEquipamento() && !equipamentosTecnico.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentos(equipamentosTecnico);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                for (Equipamento equi : equipamentosTecnico) {
                    movimentacaoEquipamentos.add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacaoEquipamentos(movimentacaoEquipamentos);
            }
            dadosFechamento.setMovimentaEquipamento(true);
        } else {
            dadosFechamento.setMovimentaEquipamento(false);
        }

        if (dadosFechamento.isMovimentaEquipamentoCliente() && !equipamentosCliente.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosCliente(equipamentosCliente);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();
                for (Equipamento equi : equipamentosCliente) {
                    // Items that have both a catalog item id and a product id go out with MAC,
                    // cost and those ids; any other item goes out by product code alone.
                    if(equi.getIdItemCatalogo() != null && equi.getIdProduto() != null){
                        movimentacaoEquipamentosCliente.add(new MovimentacaoEquipamentoItem(equi.getMac(), equi.getValorCusto(), equi.getIdProduto(), equi.getIdItemCatalogo()));
                    }else{
                        movimentacaoEquipamentosCliente.add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                    }
                }
                dadosFechamento.setMovimentacaoEquipamentosCliente(movimentacaoEquipamentosCliente);
            }
            dadosFechamento.setMovimentaEquipamentoCliente(true);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
        }
        // For rescheduling, the justification is the stored reason formatted with the closing
        // description through MOTIVO_REAGENDAMENTO. The observation is built from the
        // atendimento's own observation in the same pattern, not from the edit field.
        if (FechamentoRegras.isReagendamento(fechamento)) {
            String motivoReagendamento;
            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                motivoReagendamento = atendimento.getJustificativaReagendamento();
            } else {
                motivoReagendamento = "";
            }
            motivoReagendamento = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), motivoReagendamento, fechamento.getDescricaoFechamento());
            dadosFechamento.setJustificativa(motivoReagendamento);

            String obsFechamento = "";
            obsFechamento = atendimento.getObservacao() == null ? "" : atendimento.getObservacao();

            obsFechamento = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), obsFechamento, fechamento.getDescricaoFechamento());
            dadosFechamento.setJustificativa(motivoReagendamento);
            dadosFechamento.setJustificativa(motivoReagendamento);
            dadosFechamento.setObservacao(obsFechamento);
        } else if (FechamentoRegras.isRealizadoPorTecnico(fechamento)) {
            String motivoReagendamento = "";
            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                motivoReagendamento = atendimento.getJustificativaReagendamento();
            } else {
                motivoReagendamento = "";
            }
            motivoReagendamento = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(), motivoReagendamento, login.getNomeTecnico());
            dadosFechamento.setJustificativa(motivoReagendamento);
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
        } else {
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
        }
        // The technician's own note is always the edit field's text, whatever the closing type.
        dadosFechamento.setObservacaoTecnico(obsFechamentoInsCon.getText().toString());
        persistirDadosFechamento();
        // Saved together with the payload. This flag makes atualizarBotoes show the send stage and
        // makes configurarTiposFechamento lock the spinner on later starts.
        etapas.setFechamentoPreenchido(true);
        tipoFechamento.setEnabled(false);
        persistirEtapas();
        alertaPreviewFechamento.dismiss();

        // A required signature shows the signature slot, and sending waits for
        // concluirAposAssinatura or finalizarAtendimentoEvent. Without one, the closing is sent
        // right away.
        if (fechamento.getAssinaturaDigitalObrigatoria()) {
            if (!assinaturaAtiva && !assinado) {
                AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
            }
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
        } else if (!FechamentoRegras.isFluxoMovimentacao(fechamento, ativarPlano)) {
            if (fechamento.getAssinaturaDigitalObrigatoria()) {
                if (!assinaturaAtiva && !assinado) {
                    AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                }
                FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
            } else {
                enviarFechamento();
            }
        } else {
            enviarFechamento();
        }
    }

    /**
     * Shows the sending dialog installed through setAlertaFechamento, then hands the saved payload
     * to FechamentoRemoteApi.
     */
    private void enviarFechamento() {
        alertaFechamento.show();
        FechamentoRemoteApi.enviarFechamento(this, login, dadosFechamento);
    }

    /**
     * Fills the customer-equipment spinner with a fetched list and closes the fetching dialog. The
     * adapter keeps the list, so later add and remove calls change that list.
     */
    public void carregarEquipamentosClienteSpinner(List<Equipamento> equipamentos) {
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));
        equipamentosClienteAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, equipamentos);
        equipamentoCliente.setAdapter(equipamentosClienteAdapter);
        alertaEquipamentosCliente.dismiss();
    }

    public void selecionarEquipamentoCliente(@NonNull Integer position) {
        // Remembers the spinner pick; adicionaEquipamentoClienteEvent reads the spinner again when
        // adding.
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getItemAtPosition(position);
    }

    private void adicionarEquipamentoAoAdapter(Equipamento equipamento) {
        equipamentoAdapter.add(equipamento);
    }

    /**
     * Finds the first item with the same product code, removes it from the chosen list and returns
     * the given object to the autocomplete, so it can be picked again.
     */
    public void removerEquipamentoTecnico(@NonNull Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;
            while (index < equipamentosTecnico.size()) {
                if (equipamentosTecnico.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                } else {
                    index++;
                }
            }
            equipamentosTecnico.remove(index);
            adicionarEquipamentoAoAdapter(equipamento);
        }
        ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).setEquipamentos(equipamentosTecnico);
        Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Clearing the text stops the blank check in adicionaEquipamentoEvent from accepting the same
     * pick twice.
     */
    private void removerDoAdapterEquipamento(Equipamento equipamento) {
        equipamentoAdapter.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    /**
     * Removes the first material with the same code from the chosen list and refreshes it. No
     * other list gets the material back.
     */
    public void removerMaterial(Material material) {
        if (material != null) {
            int index = 0;
            while (index < materiais.size()) {
                if (materiais.get(index).getCodMaterial().longValue() == material.getCodMaterial().longValue()) {
                    break;
                } else {
                    index++;
                }
            }
            materiais.remove(index);
        }
        ((MaterialAdapter) Objects.requireNonNull(materiaisLista.getAdapter())).setMateriais(materiais);
        Objects.requireNonNull(materiaisLista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Looks up by product code and removes the adapter's own instance, because the argument may be
     * a different object with the same code.
     */
    private void removerDoSpinnerEquipamentoCliente(Equipamento equipamento) {
        boolean ok = false;
        int i = 0;
        for (i = 0; i < equipamentosClienteAdapter.getCount(); i++) {
            if (equipamento.getCodProduto().longValue() == Objects.requireNonNull(equipamentosClienteAdapter.getItem(i)).getCodProduto().longValue()) {
                ok = true;
                break;
            }
        }
        if (ok) {
            Equipamento equiRemove = equipamentosClienteAdapter.getItem(i);
            equipamentosClienteAdapter.remove(equiRemove);
        }
    }

    /**
     * Removes the first chosen item with the same product code and puts the given object back into
     * the spinner.
     */
    public void removerEquipamentoCliente(@NonNull Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;
            while (index < equipamentosCliente.size()) {
                if (equipamentosCliente.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                } else {
                    index++;
                }
            }
            equipamentosCliente.remove(index);
            adicionarAoSpinnerEquipamentoCliente(equipamento);
        }
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).setEquipamentos(equipamentosCliente);
        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
    }

    private void adicionarAoSpinnerEquipamentoCliente(Equipamento equipamento) {
        equipamentosClienteAdapter.add(equipamento);
    }

    /**
     * Enters photo mode and, if a camera app exists, creates the target file and passes its
     * FileProvider URI. The authority is built from PROVIDER and the package name. The entry and
     * its type are appended before the camera starts, so onActivityResult finds them at index
     * quantidadeImagens and keeps or removes them.
     */
    private void capturarFoto(@NonNull String tipo) {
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
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), String.format(ConstantesFechamento.PROVIDER.getValor(), getApplicationContext().getPackageName()), photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                imagensDocumento.add(new ImagemFechamento(photoFile, tipo));
                tiposImagensSalvos.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Handles three results. Barcode scans look up equipment by MAC. A camera result confirms or
     * rolls back the pending photo. A gallery pick is copied into an app file and added as a new
     * photo. The image slot is shown at the end, whatever the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        try {
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && lendoCodigoBarras) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (result != null) {
                    if (result.getContents() != null) {
                        // The MAC is accepted only as 12 characters once colons are removed; for
                        // example, AA:BB:CC:DD:EE:FF becomes 12 characters and is looked up.
                        String macAddress = result.getContents().replace(":", "");
                        if (macAddress.length() == 12) {
                            EquipamentoMacUtil.buscarPorMac(FechMigraOutrosActivity.this, macAddress);
                        } else {
                            Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // Any non-scan result ends a pending scan and puts the screen back in photo mode,
                // unless the customer-equipment step is active.
                lendoCodigoBarras = false;
                if (!movimentandoEquipamentoCliente) {
                    tirandoFoto = true;
                }
            }

            if (resultCode == RESULT_OK) {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // The pending camera entry sits at index quantidadeImagens. It becomes a
                    // preview, the counter goes up and the path is saved.
                    File fotoTemp = imagensDocumento.get(quantidadeImagens).getArquivo();
                    String path = fotoTemp.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap foto = BitmapFactory.decodeFile(path, options);
                    Bitmap fotoCompress = Bitmap.createScaledBitmap(foto, 80, 80, true);

                    adicionarPreviewImagem(fotoCompress, quantidadeImagens);
                    quantidadeImagens++;
                    if (quantidadeImagens >= maxImagens) {
                        addImageDocumento.setVisibility(View.GONE);
                    }
                    imagensSalvas.getImagens().add(new ImagemSalva(fotoTemp));
                    salvarImagensSalvas();
                }
                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked content is first turned into a file, then copied into a new file
                    // from criarArquivoImagem, the same kind camera photos use, under the type
                    // chosen before the pick.
                    File imagemTemp = ArquivoUtil.arquivoDaUri(this, resultData.getData(), tipoImagemAtual, atendimento.getCodContrato());
                    if (imagemTemp != null) {
                        tipoImagemAtual = tipoImagemAtual != null && !tipoImagemAtual.trim().equals("") ? tipoImagemAtual : "PADRAO";
                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoImagemAtual, atendimento.getCodContrato());
                        ArquivoUtil.copiar(imagemTemp, imagemDst);
                        imagensDocumento.add(new ImagemFechamento(imagemDst, tipoImagemAtual));
                        tiposImagensSalvos.add(tipoImagemAtual);
                        String path = imagemDst.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap foto = BitmapFactory.decodeFile(path, options);
                        Bitmap fotoCompress = Bitmap.createScaledBitmap(foto, 80, 80, true);
                        adicionarPreviewImagem(fotoCompress, quantidadeImagens);
                        quantidadeImagens++;
                        if (quantidadeImagens >= maxImagens) {
                            addImageDocumento.setVisibility(View.GONE);
                        }
                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagensSalvas();
                    }
                }
            } else {
                // A cancelled camera result drops the pending entry and its type by the same
                // index, keeping both lists in step.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    imagensDocumento.remove(quantidadeImagens);
                    tiposImagensSalvos.remove(quantidadeImagens);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (requestCode == CodigoRequisicao.FOTO.getCodigo() && imagensDocumento.size() > quantidadeImagens) {
                imagensDocumento.remove(quantidadeImagens);
                tiposImagensSalvos.remove(quantidadeImagens);
            }
        }
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) FechMigraOutrosViewManager.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
    }

    /**
     * Writes the progress flags to local storage.
     */
    public void persistirEtapas() {
        EtapasDao.salvar(etapas);
    }

    /**
     * Writes the payload to local storage; called after each step that changes it.
     */
    public void persistirDadosFechamento() {
        DadosFechamentoDao.salvar(dadosFechamento);
    }

    @OnClick(R.id.visualizarOSAssinada)
    public void visualizarOSEvent() {
        // Opens the signed service order for this atendimento.
        OrdemServicoViewer.visualizar(this, login, atendimento);
    }

    @OnClick(R.id.fechar)
    public void fecharEvent() {
        // Delegates to Functions.atualizaAtendimentos for this atendimento and login.
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    /**
     * Writes the atendimento back, including any services buscarServicos stored on it.
     */
    public void persistirAtendimento() {
        AtendimentoDao.salvar(atendimento);
    }

    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        // The lookup fragment receives the customer code and the SAP flag.
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment.newInstance("Verificar Equipamento SAP", atendimento.getCodCliente(), login.getIntegraSap());
        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    /**
     * Adds without the duplicate check adicionaEquipamentoClienteEvent uses, so callers must avoid
     * adding the same item twice.
     */
    public void adicionarEquipamentoCliente(Equipamento equipamento) {
        equipamentosCliente.add(equipamento);
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).setEquipamentos(equipamentosCliente);
        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        // Goes back from the equipment question to the image step.
        mostrarEtapaImagens();
    }

    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        // Goes back from the material question to equipment, or to images when equipment movement
        // is NAO.
        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaEquipamento();
        } else {
            mostrarEtapaImagens();
        }
    }

    @OnClick(R.id.voltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        // Goes back from the customer-equipment question to material when its rule is not NAO,
        // then equipment, then images.
        if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaEquipamentoCliente();
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                mostrarEtapaEquipamento();
            } else {
                mostrarEtapaImagens();
            }
        }
    }

    /**
     * Yes opens the equipment list. No turns the equipment flag off and moves to the next rule
     * that is not NAO: material, then customer equipment, then the ninth slot. With no answer
     * checked, only the save runs.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        if (groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(true);
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else if (groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    exibirDialogoMateriais();
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else {
                dadosFechamento.setMovimentaMaterial(false);
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        exibirDialogoEquipamentosCliente();
                        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                    } else {
                        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }
                } else {
                    dadosFechamento.setMovimentaEquipamentoCliente(false);
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                }
            }
        }
        persistirDadosFechamento();
    }

    /**
     * Yes turns material movement on and fetches the list. Anything else turns it off and moves on
     * to customer equipment or the ninth slot. The answer is saved either way.
     */
    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        if (groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            dadosFechamento.setMovimentaMaterial(true);
            exibirDialogoMateriais();
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    exibirDialogoEquipamentosCliente();
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else {
                dadosFechamento.setMovimentaEquipamentoCliente(false);
                FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
            }
        }
        persistirDadosFechamento();
    }

    /**
     * Yes turns customer-equipment movement on and fetches the list; anything else turns it off
     * and moves on to the ninth slot.
     */
    @OnClick(R.id.avancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()) {
            dadosFechamento.setMovimentaEquipamentoCliente(true);
            exibirDialogoEquipamentosCliente();
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        }
        persistirDadosFechamento();
    }

    /**
     * Chooses by the equipment flag: the list slot when movement is on, the question slot
     * otherwise.
     */
    private void mostrarEtapaEquipamento() {
        if (dadosFechamento.isMovimentaEquipamento()) {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Chooses by the material flag: the sixth slot when material movement is on, the fifth
     * otherwise.
     */
    private void mostrarEtapaEquipamentoCliente() {
        if (dadosFechamento.isMovimentaMaterial()) {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Chooses by the customer-equipment flag. When it is on, the eighth slot opens and
     * movimentandoEquipamentoCliente is set, so atualizarBotoes keeps it open; otherwise the
     * seventh slot opens.
     */
    private void mostrarEtapaMaterial() {
        if (dadosFechamento.isMovimentaEquipamentoCliente()) {
            movimentandoEquipamentoCliente = true;
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Shows the image step only while required images are missing; otherwise it leaves the cards
     * unchanged.
     */
    private void mostrarEtapaImagens() {
        if (fechamento.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Opens the first movement step whose rule is not NAO, checked in the order equipment,
     * material, customer equipment. SIM goes straight to that list, and OPCIONAL shows its yes/no
     * question. When every rule is NAO, or the atendimento does not move stock, the ninth slot
     * shows.
     */
    public void mostrarProximaEtapaMovimentacao() {
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamento(true);
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else {
                if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaMaterial(true);
                        exibirDialogoMateriais();
                        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    } else {
                        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }
                } else {
                    if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                            dadosFechamento.setMovimentaEquipamentoCliente(true);
                            exibirDialogoEquipamentosCliente();
                            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                        } else {
                            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                        }
                    } else {
                        FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                    }
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            FechMigraOutrosViewManager.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Only the non-SAP mode fetches materials remotely, showing the dialog installed through
     * setAlertaObtendoMaterial.
     */
    public void exibirDialogoMateriais() {
        if (!login.getIntegraSap()) {
            alertaObtendoMaterial.show();
            FechamentoRemoteApi.buscarMateriais(this, login);
        }
    }

    /**
     * Fetches customer equipment only when both the spinner and the chosen list are empty, so
     * returning to the step does not fetch again. The SAP fetch uses the customer and old contract
     * codes; the other fetch uses the old contract code only.
     */
    public void exibirDialogoEquipamentosCliente() {
        if (equipamentosClienteAdapter == null || equipamentosClienteAdapter.isEmpty()) {
            if (equipamentosCliente == null || equipamentosCliente.isEmpty()) {
                alertaEquipamentosCliente.show();
                if (login.getIntegraSap()) {
                    BuscaContratoHelper.buscarEquipamentosClienteSap(this, login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
                } else {
                    BuscaContratoHelper.buscarEquipamentosCliente(atendimento.getCodContratoAntigo(), this);
                }
                movimentandoEquipamentoCliente = true;
            }
        }
    }

    /**
     * The accessors below let helpers outside this class read the shared state and install the
     * progress dialogs that the step handlers show.
     */
    public Etapas getEtapas() {
        return etapas;
    }

    public Dialog getAlertaAnexarAssinatura() {
        return alertaAnexarAssinatura;
    }

    public void setAlertaAnexarAssinatura(Dialog alertaAnexarAssinatura) {
        this.alertaAnexarAssinatura = alertaAnexarAssinatura;
    }

    public Dialog getAlertaAnexarImagensDialogo() {
        return alertaAnexarImagens;
    }

    public Atendimento getAtendimento() {
        return atendimento;
    }

    public Fechamento getFechamento() {
        return fechamento;
    }

    public Button getBotaoAvancarImagem() {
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

    /**
     * Set while a signature request is open; it stops atualizarBotoes and salvarDadosFechamento
     * from asking again.
     */
    public void setAssinaturaAtiva(boolean assinaturaAtiva) {
        this.assinaturaAtiva = assinaturaAtiva;
    }

    public StatusTecnicoAtendimento getStatusTecnico() {
        return statusTecnico;
    }

    /**
     * Takes effect the next time the image dialog is built.
     */
    public void setTiposImagens(List<String> tiposImagens) {
        this.tiposImagens = tiposImagens;
    }

    public void setAlertaPreviewFechamento(Dialog alertaPreviewFechamento) {
        this.alertaPreviewFechamento = alertaPreviewFechamento;
    }

    public void setAtualizandoAtendimento(Dialog atualizandoAtendimento) {
        this.atualizandoAtendimento = atualizandoAtendimento;
    }

    public Dialog getAtualizandoAtendimento() {
        return atualizandoAtendimento;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }

    public void setAlertaEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.alertaEquipamentosCliente = alertaEquipamentosCliente;
    }

    public void setAlertaObtendoMaterial(Dialog alertaObtendoMaterial) {
        this.alertaObtendoMaterial = alertaObtendoMaterial;
    }

    /**
     * Once true, finalizarAtendimentoEvent uploads the signature, and no new request is opened
     * automatically.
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
     * Changes which step atualizarBotoes shows next; true keeps the image step in front.
     */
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

    public void setAlertaMovimentacaoSap(Dialog alertaMovimentacaoSap) {
        this.alertaMovimentacaoSap = alertaMovimentacaoSap;
    }

    public Button getBotaoFinalizar() {
        return finalizarAtendimento;
    }

    public AtivarPlano getAtivarPlano() {
        return ativarPlano;
    }

    public Dialog getAlertaGeral() {
        return alertaGeral;
    }

    public void setAlertaGeral(Dialog alerta) {
        this.alertaGeral = alerta;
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

    public EquipamentoAutoCompleteAdapter getEquipamentoAdapter() {
        return equipamentoAdapter;
    }

    public List<Material> getMateriais() {
        return materiais;
    }

    /**
     * Lets outside code set the pick before calling adicionaEquipamentoEvent; that call still
     * needs non-blank autocomplete text.
     */
    public void setEquipamentoTecnicoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoTecnicoSelecionado = equipamentoTecnicoSelecionado;
    }
}
