/*
 * Runs the step-by-step closing of one atendimento as a set of cards in one screen. The steps are
 * closing type, repeater, gateway and interface mapping, photos, equipment, material and
 * customer-equipment moves, observation or serial/MAC, services, preview, signature and the final
 * send. The shared state is atendimento, etapas, dadosFechamento and imagensSalvas. onCreate and
 * onStart load them through the DAOs, and onPause, onBackPressed and most step handlers write them
 * back. Card visibility always goes through the static ControleCards calls, which need
 * ControleCards.iniciar before the first call and ControleCards.liberar at the end. Outside
 * helpers and listeners feed results back through the public setters and callback methods.
 */
package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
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

import br.net.rallazo.Activity.Fragment.CadastraEquipamentoRetirada;
import br.net.rallazo.Activity.Fragment.VerificaEquipamentoSapFragment;
import br.net.rallazo.Activity.helper.fechamento.comum.FechamentoActivityHelper;
import br.net.rallazo.Activity.helper.fechamento.comum.TipoFechamentoHelper;
import br.net.rallazo.Adapter.CobrancaListener;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener3;
import br.net.rallazo.Adapter.mapeamento.GatewaySelectListener;
import br.net.rallazo.Adapter.mapeamento.RepetidoraSelectListener;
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
import br.net.rallazo.Class.Fechamento.Etapas;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemSalva;
import br.net.rallazo.Class.Fechamento.Imagem.ImagensSalvas;
import br.net.rallazo.Class.Fechamento.Radio.Gateway.Gateway;
import br.net.rallazo.Class.Fechamento.Radio.Repetidor.Repetidor;
import br.net.rallazo.Class.Fechamento.mapeamento.gateway.GatewayLista;
import br.net.rallazo.Class.Fechamento.Mapeamento.Gateway.GatewayOpcao;
import br.net.rallazo.Class.Fechamento.Mapeamento.Interface.InterfaceOpcao;
import br.net.rallazo.Class.Fechamento.mapeamento.repetidora.RepetidoraLista;
import br.net.rallazo.Class.Fechamento.Mapeamento.Repetidora.RepetidoraOpcao;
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
import br.net.rallazo.Util.dialog.InterfaceSelecaoUtil;
import br.net.rallazo.Util.dialogs.assinatura.AssinaturaUtil;
import br.net.rallazo.Util.dialogs.assinatura.OrdemServicoViewer;
import br.net.rallazo.Util.dialogs.estoque.EquipamentoMacUtil;
import br.net.rallazo.Util.dialogs.estoque.MaterialSelecaoUtil;
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoBarras;
import br.net.rallazo.Util.dialogs.servico.SelecaoServicos;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoAtendimentoDao;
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
import br.net.rallazo.requisicao.fechamento.transferencia.FechamentoTransferenciaRequisicao;
import br.net.rallazo.requisicao.fechamento.transferencia.mapeamento.MapeamentoRequisicao;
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
 * Keeps all closing state in fields so that the step handlers, the spinner listeners and the
 * outside request helpers can hand control back and forth. Whenever an activity result or a
 * restart brings the screen back, atualizarVisibilidadeFechamento uses the step flags such as
 * tirandoFoto and leitorMovEquipAtivo to pick the card to show again.
 */
public class FechTransfEndRadioActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.repetidora)
    Spinner repetidora;
    @BindView(R.id.gateway)
    Spinner gateway;
    @BindView(R.id.interfacePreview)
    TextView interfacePreview;
    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;
    @BindView(R.id.obtendoDados)
    ProgressBar obtendoDados;
    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;
    /**
     * avancarTemMovimentacaoEvent reads this group by comparing getCheckedRadioButtonId with the
     * ids of simMov and naoMov. If neither button is checked, no card changes, but dadosFechamento
     * is still saved.
     */
    @BindView(R.id.groupSimNao)
    RadioGroup groupSimNao;
    @BindView(R.id.simMov)
    RadioButton simMov;
    @BindView(R.id.naoMov)
    RadioButton naoMov;
    /**
     * Read the same way by avancarTemMovimentacaoMaterialEvent. An unchecked group leaves the card
     * in place.
     */
    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;
    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;
    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;
    /**
     * avancarTemMovimentacaoEquiClienteEvent only tests for simMovEquiCliente. Any other state,
     * including no choice at all, is taken as a no.
     */
    @BindView(R.id.groupSimNaoEquiCliente)
    RadioGroup groupSimNaoEquiCliente;
    @BindView(R.id.simMovEquiCliente)
    RadioButton simMovEquiCliente;
    @BindView(R.id.naoMovEquiCliente)
    RadioButton naoMovEquiCliente;
    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;
    /**
     * Filled by preencherDadosChegada only while it is empty, so text the technician has typed
     * survives when onStart runs again. avancarObservacaoFechamentoEvent requires non-blank text,
     * and montarDadosFechamento copies it.
     */
    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;
    /**
     * Its text is required by avancarSerialMacEvent and is copied into
     * dadosFechamento.setSerialMac by every branch of montarDadosFechamento.
     */
    @BindView(R.id.serialMacFechamentoInsCon)
    EditText serialMacFechamentoInsCon;
    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;
    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;
    @BindView(R.id.equipamentosClientePreview)
    TextView equipamentosClientePreview;
    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;
    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;
    @BindView(R.id.errorConexaoLabel)
    TextView errorConexaoLabel;
    @BindView(R.id.verficarNovamente)
    Button verficarNovamente;
    @BindView(R.id.errorVerificaConexao)
    TextView errorVerificaConexao;
    @BindView(R.id.voltarTesteConexao)
    Button voltarTesteConexao;
    @BindView(R.id.voltarVerificaConexao)
    Button voltarVerificaConexao;
    @BindView(R.id.voltarImagem)
    Button voltarImagem;
    @BindView(R.id.avancarImagem)
    Button avancarImagem;
    @BindView(R.id.voltarEquipamentoCliente)
    Button voltarEquipamentoCliente;
    @BindView(R.id.avancarEquipamentoCliente)
    Button avancarEquipamentoCliente;
    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;
    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;
    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;
    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;
    @BindView(R.id.voltarTemMovimentacaoEquiCliente)
    Button voltarTemMovimentacaoEquiCliente;
    @BindView(R.id.avancarTemMovimentacaoEquiCliente)
    Button avancarTemMovimentacaoEquiCliente;
    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;
    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;
    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;
    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;
    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.voltarSerialMacFechamento)
    Button voltarSerialMacFechamento;
    @BindView(R.id.avancarSerialMacFechamento)
    Button avancarSerialMacFechamento;
    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;
    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;

    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;

    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;

    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;


    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;

    /**
     * The buscarServicos callback clears and refills this list in place. ServicoAdapter and
     * SelecaoServicos receive this same instance, so replacing it with a new list would leave them
     * showing stale data.
     */
    private List<Servico> servicosDisponiveis;

    /**
     * Shared by reference with ServicoAdapter and SelecaoServicos. avancarServicoEvent turns it
     * into the list of ids stored on dadosFechamento.
     */
    private List<Servico> servicosSelecionados;

    @BindView(R.id.equipamentosClienteLista)
    RecyclerView equipamentosClienteLista;
    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;
    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;
    @BindView(R.id.movimentaMateriaisCard)
    CardView movimentaMateriaisCard;
    @BindView(R.id.movimentaEquipamentosClienteCard)
    CardView movimentaEquipamentosClienteCard;

    @BindView(R.id.temMovimentacaoMaterialCard)
    CardView temMovimentacaoMaterialCard;

    @BindView(R.id.drawer)
    DrawerLayout drawer;

    @BindView(R.id.verificaConexaoCard)
    CardView verificaConexaoCard;

    @BindView(R.id.temMovimentacaoEquipamentoClienteCard)
    CardView temMovimentacaoEquipamentoClienteCard;

    @BindView(R.id.previewFechamentoCard)
    CardView previewFechamentoCard;

    @BindView(R.id.movimentaEquipamentosCard)
    CardView movimentaEquipamentosCard;

    @BindView(R.id.temMovimentacaoEquipamentoCard)
    CardView temMovimentacaoEquipamentoCard;

    @BindView(R.id.observacaoFechamentoCard)
    CardView observacaoFechamentoCard;

    @BindView(R.id.serialMacFechamentoCard)
    CardView serialMacFechamentoCard;

    @BindView(R.id.imagensFechamentoCard)
    CardView imagensFechamentoCard;

    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;

    @BindView(R.id.gridImagens)
    GridLayout gridImagens;

    @BindView(R.id.assinaturaFechamentoCard)
    CardView assinaturaFechamentoCard;

    @BindView(R.id.previewAssinatura)
    ImageView previewAssinatura;

    @BindView(R.id.dadosMapeamentoCard)
    CardView dadosMapeamentoCard;

    @BindView(R.id.dadosMapeamento)
    LinearLayout dadosMapeamento;

    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;


    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;
    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;

    @BindView(R.id.testeConexaoLayout)
    LinearLayout testeConexaoLayout;

    @BindView(R.id.avancarDadosMapeamento)
    Button avancarDadosMapeamento;

    @BindView(R.id.equipamentosAutoComplete)
    AutoCompleteTextView equipamentosAutoComplete;

    @BindView(R.id.equipamentoCliente)
    Spinner equipamentoCliente;

    /**
     * None of these dialogs is created in this class. Each one arrives through its setter near the
     * end of the class, and it must be set before the handler that calls show or dismiss on it
     * runs.
     */
    private Dialog alertaFechamento;
    private Dialog alertaPreview;
    private Dialog alertaConectado;
    private Dialog alertaAnexarImagens;
    private Dialog alertaObtendoEquipamento;
    private Dialog alertaEquipamentosCliente;
    private Dialog alertaAnexarAssinatura;
    private Dialog alertaObtendoMaterial;
    private Dialog alertaObtendoAssinatura;
    private Dialog alertaMovimentacaoSAP;
    private Dialog atualizandoAtendimento;

    /**
     * Loaded in onCreate from the COD_ATENDIMENTO extra. The mapping methods write the chosen
     * repeater, gateway and interface ids into it, and salvarAtendimento persists it.
     */
    private Atendimento atendimento;

    private Login login;

    /**
     * equipamentosCliente, equipamentosSelecionados and materialList are the instances given to
     * the RecyclerView adapters in configurarListas. Code that changes them passes them back with
     * setEquipamentos or setMateriais and then calls notifyDataSetChanged.
     */
    private List<Equipamento> equipamentosCliente;
    private List<Equipamento> equipamentosSelecionados;
    /**
     * Assigned only by carregarEquipamentosCliente. It backs equipamentoClienteAdapter, the
     * spinner of customer equipment that can still be chosen.
     */
    private List<Equipamento> equipamentosClienteDisponiveis;
    private List<Material> materialList;

    /**
     * Set by a click in the autocomplete list or through setEquipamentoTecnicoSelecionado.
     * adicionaEquipamentoEvent uses only its codProduto, to look the item up again in
     * EquipamentoDao.
     */
    private Equipamento selectedEquipamento;
    private Equipamento equipamentoClienteSelecionado;

    /**
     * Null until carregarEquipamentosCliente runs. abrirDialogEquipamentosCliente treats null or
     * empty as "not loaded" and starts a fetch.
     */
    private ArrayAdapter<Equipamento> equipamentoClienteAdapter;
    private EquipamentoAutoCompleteAdapter equipamentoTecnicoAdapter;

    /**
     * Comes from preencherDadosChegada. It is created with the current date when none is stored,
     * and montarDadosFechamento sends its start time.
     */
    private StatusTecnicoAtendimento statusTecnico;
    /**
     * Flags that persist per atendimento: fechamento saved, finalized, images attached, mapping
     * done, signature attached and serial/MAC required. Most branching in the step handlers reads
     * these flags.
     */
    private Etapas etapas;
    private DadosFechamento dadosFechamento;
    /**
     * Set by onTipoFechamentoSelecionado, or restored in preencherTiposFechamento. Almost every
     * handler reads its rules (validaMapeamento, imagensConclusaoVisita,
     * assinaturaDigitalObrigatoria), so those handlers assume a type has already been chosen.
     */
    private Fechamento fechamentoSelecionado;
    private Integer tipoFechamentoPosicao;


    /**
     * Holds the attached photos in the same order as the thumbnails in gridImagens, so a grid
     * child's index is also its index here. tirarFoto appends an entry before the camera opens,
     * and onActivityResult then finds that entry at index imagensCount.
     */
    private List<ImagemFechamento> imagensFotos;
    /**
     * When imagensCount reaches this limit, the add button addImageDocumento is hidden.
     * excluirImagem shows it again.
     */
    private final int maxImagens = 6;
    /**
     * The number of thumbnails placed in gridImagens. It is the insertion index for the next
     * thumbnail, and while a camera request is pending it is also the index of the entry tirarFoto
     * appended.
     */
    private int imagensCount;

    /**
     * The photo paths and the signature path stored for this atendimento. A photo is added after
     * each successful camera or gallery result and removed in excluirImagem.
     */
    private ImagensSalvas imagensSalvas;
    /**
     * Set when a stored signature file is found or through setAssinado. finalizarAtendimentoEvent
     * refuses to upload unless it is true.
     */
    private Boolean assinado;
    private File assinaturaFile;
    /**
     * Holds the type chosen in the image dialog before the gallery opens. The gallery result does
     * not carry that type, so onActivityResult reads it from here.
     */
    private String tipoImagemAtual;

    private Unbinder unbinder;

    /**
     * tiposImagensPadrao gives the radio options of the image dialog. tiposFotos holds one type
     * per attached photo, and ArquivoUtil.possuiTiposObrigatorios checks it against the types the
     * fechamento requires.
     */
    private List<String> tiposImagensPadrao;
    private List<String> tiposFotos;

    /**
     * If this flag or assinado is set, no new AssinaturaUtil.solicitarAssinatura request is made.
     */
    private boolean assinaturaAtiva = false;

    /**
     * Both lists start empty and are replaced through setRepetidoras and setGateways. The spinners
     * show them only after preencherRepetidoras or preencherGateways builds a new adapter.
     */
    private RepetidoraLista repetidorasList;
    private GatewayLista gatewayList;

    /**
     * True until the first selection callback of each spinner. That callback restores the id saved
     * on atendimento instead of using the spinner position.
     */
    private boolean repetidoraInicial = true;
    private boolean gatewayInicial = true;
    private boolean interfaceInicial = true;

    /**
     * Filled by the selection callbacks and the interface picker. preencherInterfaces and
     * avancarDadosMapeamentoEvent read selectedRepetidora's id, so a repeater must be chosen
     * before the gateway and interface.
     */
    private RepetidoraOpcao selectedRepetidora;
    private GatewayOpcao selectedGateway;
    private InterfaceOpcao selectedInterface;

    /**
     * Position in the yes/no cobrança spinner. It is restored from dadosFechamento when one is
     * saved, and getCobrancaPosicao reports 0 while it is unset.
     */
    private Integer cobrancaPosicao;

    /**
     * Set when the barcode reader opens. onActivityResult handles COD_BARRAS results only while it
     * is true, and atualizarVisibilidadeFechamento uses it to go back to the equipment list card.
     */
    private boolean leitorMovEquipAtivo = false;
    /**
     * Marks the customer-equipment step as open. atualizarVisibilidadeFechamento returns to that
     * card, and while it is set onActivityResult does not set tirandoFoto.
     */
    private boolean equipamentoClienteActive = false;
    /**
     * Set by verificarNovamenteEvent and cleared by both connection-step buttons. While it is
     * true, atualizarVisibilidadeFechamento shows the second card.
     */
    private boolean verificandoConexao = false;

    /**
     * While true, atualizarVisibilidadeFechamento shows the image card. Many handlers set it when
     * they send the user to photos, and it is cleared when the user leaves that step.
     */
    private Boolean tirandoFoto = false;
    /**
     * Runs before onCreate, so it touches no view. It only seeds the empty mapping lists, the
     * counters and the default image types from Functions.
     */
    public FechTransfEndRadioActivity(){
        this.repetidorasList = new RepetidoraLista();
        this.gatewayList = new GatewayLista();

        this.repetidoraInicial = true;
        this.gatewayInicial = true;
        interfaceInicial = true;

        this.imagensCount = 0;
        this.tirandoFoto = false;
        this.assinado = false;
        this.tiposImagensPadrao = Functions.getTiposImagensPadroes();
    }

    /**
     * Binds the views before anything reads them. It then loads the login and the atendimento
     * named by the COD_ATENDIMENTO extra and builds the lists that the adapters will share.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fech_transfend_radio);
        // Keeps the screen on while a technician works through the steps. onBackPressed clears
        // this flag before it leaves.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before setSupportActionBar, because toolbar is one of the bound fields and is
        // null until this call.
        this.unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        login = LoginDao.buscar();
        // When the extra is missing, the lookup uses 0.
        Long codAtendimento = getIntent().getLongExtra(
                ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0L);

        this.atendimento = AtendimentoDao.buscar(codAtendimento);
        // When no stored atendimento or code is found, the user is sent back through
        // onBackPressed.
        if(this.atendimento == null || this.atendimento.getCodAtendimento() == null){
            onBackPressed();
            return;
        }
        // These lists must exist before configurarListas, because the adapters keep these exact
        // instances.
        this.equipamentosCliente = new ArrayList<>();
        this.equipamentosSelecionados = new ArrayList<>();
        this.materialList = new ArrayList<>();

        this.servicosDisponiveis = new ArrayList<>();
        this.servicosSelecionados = new ArrayList<>();

        this.imagensFotos = new ArrayList<>();
        this.configurarListas();
        this.tiposFotos = new ArrayList<>();

        // The cobrança layouts start hidden. Nothing in this class shows them again.
        this.geraCobrancaLayout.setVisibility(View.GONE);
        this.servicoCobrancaLayout.setVisibility(View.GONE);
    }

    /**
     * Order matters here. ControleCards must be started before any card call, etapas must be
     * loaded before carregarImagensSalvas and preencherTiposFechamento read it, and
     * dadosFechamento must exist before the spinners restore positions from it. onStart runs again
     * after every camera or gallery trip, so each step below has to tolerate running more than
     * once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ControleCards.iniciar(this);
        FechamentoActivityHelper.configurar(this);
        FechamentoTransferenciaRequisicao.carregarDados(this, login);

        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        if(etapas == null){
            etapas = new Etapas(atendimento.getCodAtendimento());
            // A new Etapas counts the contract as installed unless the contract status equals the
            // AGUARDANDO_INSTALACAO value. It is saved at once so the next onStart finds it.
            etapas.setContratoInstalado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            this.salvarEtapas();
        }
        carregarImagensSalvas();

        // A new DadosFechamento is only kept in memory here. It reaches the DAO on the first save,
        // for example in onTipoFechamentoSelecionado or onPause.
        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if(dadosFechamento == null){
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(),
                    atendimento.getIdEmpresa());
        }
        // Starts the mapping chain. The repeater spinner fills when preencherRepetidoras runs with
        // the list given to setRepetidoras, and each repeater choice then requests gateways.
        MapeamentoRequisicao.buscarRepetidoras(this, login);

        this.preencherTiposFechamento();

        this.preencherDadosChegada();
    }

    /**
     * Saves every piece of state so that a trip to the camera, gallery or barcode reader, or the
     * loss of the process, leaves the stored copies up to date. The signature path is written only
     * when a signature file is held.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.salvarAtendimento();
        this.salvarEtapas();
        this.salvarDadosFechamentoLocal();
        this.salvarImagensSalvas();
        this.salvarArquivoAssinatura();
    }

    private void salvarEtapas(){
        EtapasDao.salvar(etapas);
    }

    public void salvarDadosFechamentoLocal() {
        DadosFechamentoDao.salvar(dadosFechamento);
    }


    private void salvarImagensSalvas(){
        ImagensSalvasDao.salvar(imagensSalvas);
    }

    /**
     * Loads or creates the saved images for this atendimento. It restores the signature preview,
     * and while etapas says images are not attached yet it rebuilds the thumbnails and works out
     * whether every stored photo was sent.
     */
    private void carregarImagensSalvas(){
        this.imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());
        if(this.imagensSalvas == null){
            this.imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            this.salvarImagensSalvas();
        }else{
            // A blank signature path is ignored. A path whose file ArquivoUtil cannot find leaves
            // assinado false, so the signature is requested again.
            if(this.imagensSalvas.getAssinatura() != null && !this.imagensSalvas.getAssinatura().trim().equals("")) {
                this.assinaturaFile = ArquivoUtil.buscarArquivo(this.imagensSalvas.getAssinatura());
                if(assinaturaFile != null) {
                    this.assinado = true;
                    this.assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(assinaturaFile.getAbsolutePath()));
                }
            }
            // Skipped once images are marked attached, which leaves the grid empty on later
            // visits.
            if(!etapas.getImagensAnexadas() && this.imagensSalvas.getImagens() != null){
                // fotosEnviadas ends true only if at least one image exists and every one is
                // marked sent. For example, three stored images of which two are sent give false.
                boolean fotosEnviadas = true;
                if(imagensSalvas.getImagens().size() <= 0){
                    fotosEnviadas = false;
                }
                for(ImagemSalva caminho: imagensSalvas.getImagens()){
                    if(!caminho.isEnviada()){
                        fotosEnviadas = false;
                    }
                    // Entries whose path is the literal text "null" are skipped.
                    if(!caminho.getCaminho().equalsIgnoreCase("null")) {
                        File imagem = ArquivoUtil.buscarArquivo(caminho.getCaminho());
                        if(imagem != null){
                            boolean permitido = true;
                            // onStart calls this method again after each camera trip, so any file
                            // name already in imagensFotos is skipped to avoid a second thumbnail
                            // for the same photo.
                            for(ImagemFechamento temp: this.imagensFotos){
                                if(temp.getArquivo().getName().equals(imagem.getName())){
                                    permitido = false;
                                    break;
                                }
                            }
                            if(permitido) {
                                String tipo ;
                                // The type is the part of the file name before the first
                                // underscore, so A_B.jpg gives A. A name made only of underscores
                                // splits into nothing and falls back to PADRAO.
                                if((imagem.getName().split("_")).length >= 1) {
                                    tipo = (imagem.getName().split("_"))[0];
                                }
                                else
                                    tipo = "PADRAO";
                                imagensFotos.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                tiposFotos.add(tipo);
                                // inSampleSize 4 decodes the image at a quarter of its width and
                                // height before it is scaled to the 80 by 80 thumbnail.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;
                                Bitmap compressed = Bitmap.createScaledBitmap
                                        (BitmapFactory.decodeFile(caminho.getCaminho(),
                                                options), 80, 80,true);
                                // The thumbnail goes in at imagensCount, which is also the index
                                // of the entry just added to imagensFotos, so the grid and the
                                // list stay in step.
                                adicionarPreviewImagem(compressed, imagensCount);
                                imagensCount++;
                                if(imagensCount >= maxImagens){
                                    addImageDocumento.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                if(fotosEnviadas){
                    tirandoFoto = false;
                }
                // The result is stored on etapas and saved, so a fully sent set of photos skips
                // this rebuild from then on.
                etapas.setImagensAnexadas(fotosEnviadas);
                this.salvarEtapas();
            }
        }
    }


    public void salvarArquivoAssinatura(){
        if(this.assinaturaFile != null){
            this.imagensSalvas.setAssinatura(this.assinaturaFile.getAbsolutePath());
            this.salvarImagensSalvas();
        }
    }



    /**
     * Saves the same state as onPause, except the signature path. It then drops the keep-screen-on
     * flag and goes to the parent activity through NavUtils.
     */
    @Override
    public void onBackPressed() {
        this.salvarAtendimento();
        this.salvarDadosFechamentoLocal();
        this.salvarEtapas();
        this.salvarImagensSalvas();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * menu_return finishes without the saves done in onBackPressed, and onPause then persists the
     * state. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_return) {
            finish();
        }
        return true;
    }

    /**
     * Builds the spinner of fechamento descriptions in the order of atendimento.getFechamentos, so
     * a spinner position is also an index into that list. It then restores the earlier choice and
     * locks it once the fechamento has been saved.
     */
    private void preencherTiposFechamento(){
        List<Fechamento> fechamentoList = this.atendimento.getFechamentos();
        ArrayList<String> listFechamento = new ArrayList<>();
        for(Fechamento fechamento: fechamentoList){
            listFechamento.add(fechamento.getDescricaoFechamento());
            // When a saved fechamento matches dadosFechamento's code, its position becomes the one
            // to restore, and fechamentoSelecionado is set without waiting for a spinner callback.
            if(etapas.isFechamentoSalvo() && dadosFechamento.getCodFechamento() != null &&
                    (fechamento.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue())){
                this.tipoFechamentoPosicao = (listFechamento.size()-1);
                this.fechamentoSelecionado = fechamento;
            }
        }

        // The listener is attached before the adapter, so the spinner's first selection already
        // reaches it.
        this.tipoFechamento.setOnItemSelectedListener(
                new TipoFechamentoSelectedListener3(this));

        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        this.tipoFechamento.setAdapter(adapterTipoFechamento);

        if(this.tipoFechamentoPosicao != null){
            this.tipoFechamento.setSelection(this.tipoFechamentoPosicao);
        }

        if(etapas.isFechamentoSalvo() && this.tipoFechamentoPosicao != null){
            this.tipoFechamento.setSelection(this.tipoFechamentoPosicao);
            this.tipoFechamento.setEnabled(false);
        }

        // The position stored on dadosFechamento is applied last, so it wins. For example, a code
        // match at position 1 combined with a stored position of 2 leaves the spinner at 2.
        if(dadosFechamento.getPosicaoTipoFechamento() != null){
            this.tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }


        // A yes/no spinner taken from the sim_nao array. The position saved on dadosFechamento
        // takes priority, and cobrancaPosicao set earlier in this activity is the fallback.
        this.cobrancaServico.setOnItemSelectedListener(new CobrancaListener(this,
                this.login.getNomeTecnico()));

        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(
                this, R.layout.layout_item_simples_spinner,
                getResources().getStringArray(R.array.sim_nao));
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        this.cobrancaServico.setAdapter(adapterCobrancaServico);

        if(dadosFechamento.getPosicaoCobranca() != null){
            this.cobrancaPosicao = dadosFechamento.getPosicaoCobranca();
            this.cobrancaServico.setSelection(this.cobrancaPosicao);
        }else if(this.cobrancaPosicao != null){
            this.cobrancaServico.setSelection(this.cobrancaPosicao);
        }

        // Once the fechamento is saved and a cobrança position was recorded, that choice is
        // locked.
        if(etapas.isFechamentoSalvo() &&
                dadosFechamento.getPosicaoCobranca() != null) {
            cobrancaServico.setEnabled(false);
        }
    }

    /**
     * The spinner lists atendimento.getServicos in order, so a selected position can index
     * straight into that list, which is what selecionarServicoCobranca does.
     */
    public void preencherServicosCobranca(){

        List<Servico> servicoList = this.atendimento.getServicos();
        ArrayList<String> listServico = new ArrayList<>();
        for(Servico servico: servicoList){
            listServico.add(servico.getDescricao());
        }

        this.servicoCobranca.setOnItemSelectedListener(
                new ServicoListener(this));

        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(
                this,
                R.layout.layout_item_simples_spinner,
                listServico);
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        this.servicoCobranca.setAdapter(adapterServico);

    }

    /**
     * Requests a token from AutenticacaoApi.obterToken. The callback's onResponse then passes
     * response.body().getToken() and the selected fechamento's code to FechamentoApi.buscarServicos,
     * and that second callback refreshes the services. A failed request is only told to the
     * technician, and the screen stays as it was.
     */
    private void buscarServicos(){
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(!response.isSuccessful() || null == response.body())
                    return;
                Call<BuscaServicosResponse> retornoCall = FechamentoApi.
                        buscarServicos(fechamentoSelecionado.getCodFechamento(), response.body().getToken());
                        retornoCall.enqueue(new Callback<BuscaServicosResponse>() {

                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        // Nothing changes when response.isSuccessful() is false or response.body() is null.
                        if(!response.isSuccessful() || null == response.body())
                            return;

                        // possuiVenda is reset first, so a new fechamento type whose services are
                        // not sales clears a flag left over from an earlier type.
                        etapas.setPossuiVenda(false);
                        BuscaServicosResponse responseServicos = response.body();
                        // Cleared and refilled in place, because ServicoAdapter and
                        // SelecaoServicos hold this same list.
                        servicosDisponiveis.clear();
                        for(Servico i : responseServicos.getServicos()){
                            i.setSelecionado(false);
                            servicosDisponiveis.add(i);
                        }

                        // The loop stops at the first service whose isVenda is "1". For example,
                        // flags "0", "1", "0" set possuiVenda to true.
                        for(Servico i : responseServicos.getServicos()){
                            if(i.getIsVenda().equals("1")){
                                etapas.setPossuiVenda(true);
                                break;
                            }
                        }

                        // Replacing atendimento's services keeps preencherServicosCobranca and
                        // selecionarServicoCobranca indexing the same list.
                        atendimento.setServicos(responseServicos.getServicos());
                        atualizarVisibilidadeFechamento();

                        preencherServicosCobranca();
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechTransfEndRadioActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechTransfEndRadioActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * posicao is the index in the service spinner, so position 1 stores the id of the second
     * service in atendimento.getServicos.
     */
    public void selecionarServicoCobranca(Integer posicao) {
        dadosFechamento.setIdServicoCobranca(atendimento.getServicos().get(posicao).getIdServico());
    }

    /**
     * Fills the autocomplete with the technician's equipment. The patrimonioTecnico list is used
     * when one is given. Otherwise the DAO list is used, filtered by filial when
     * login.getIntegraSap is true. The loading dialog is closed in every case.
     */
    public void carregarEquipamentosAutoComplete(PatrimonioTecnico patrimonioTecnico){
        if(this.equipamentosAutoComplete != null){

            List<Equipamento> equipamentos;
            if (patrimonioTecnico != null
                    && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            } else if (this.login.getIntegraSap()) {
                equipamentos = EquipamentoDao.listarPorTecnicoEFilial(this.login.getCodTecnico(),
                        this.atendimento.getFilialSapTecnico());
            } else {
                equipamentos = EquipamentoDao.listarPorTecnico(this.login.getCodTecnico());
            }
            this.equipamentoTecnicoAdapter =
                    new EquipamentoAutoCompleteAdapter(
                            this,
                            android.R.layout.simple_list_item_1,
                            equipamentos);
            this.equipamentosAutoComplete.setAdapter(this.equipamentoTecnicoAdapter);
            // With a threshold of 1, suggestions appear after one typed character.
            this.equipamentosAutoComplete.setThreshold(1);
            this.equipamentosAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
                onEquipamentoAutoCompleteClick(parent, view, position, id);
            });

        }
        // Exceptions from the dismiss call are only printed, so the loading dialog never stops the
        // screen from continuing.
        try{
            if(this.alertaObtendoEquipamento != null)
            this.alertaObtendoEquipamento.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A pick in the list runs the same path as the add button, so one tap adds the equipment.
     */
    private void onEquipamentoAutoCompleteClick(AdapterView<?> parent, View view, int position, long id) {
        this.selectedEquipamento = equipamentoTecnicoAdapter.getItem(position);
        this.adicionaEquipamentoEvent();
    }

    /**
     * Shows the arrival time and prefills the observation. A statusTecnico created here carries
     * the current time and is not saved in this method.
     */
    private void preencherDadosChegada(){
        statusTecnico = StatusTecnicoAtendimentoDao.buscar(atendimento.getCodAtendimento());
        if(statusTecnico == null){
            statusTecnico = new StatusTecnicoAtendimento(
                    atendimento.getCodAtendimento(), DataUtil.dataAtual());
        }

        dataHoraChegada.setText(DataUtil.formatarExibicao(statusTecnico.getInicioAtividade()));

        String texto = obsFechamentoInsCon.getText().toString().trim();

        // Priority order: text already in the field, then a non-blank observation saved on
        // dadosFechamento, then the atendimento's observation, then an empty string.
        if(texto.equals("")){
            obsFechamentoInsCon.setText(this.dadosFechamento.getObservacao() != null &&
                    !this.dadosFechamento.getObservacao().trim().equals("") ?
                    this.dadosFechamento.getObservacao() : (this.atendimento.getObservacao() == null ?
                    "" : this.atendimento.getObservacao()));
        }
    }

    /**
     * Writes the summary for the preview card. It puts one line per chosen equipment and material,
     * using each item's toString followed by a space and a newline, and clears the
     * customer-equipment line. Observation and lists are filled in separate try blocks, so a
     * failure in one still lets the other show.
     */
    public void montarPreview(){
        try {
            anexarImagemPreview.setText((etapas.getImagensAnexadas() ? ConstantesFechamento.SIM
                    : ConstantesFechamento.NAO).getValor());
            String equi = "";
            String mat = "";
            for (Equipamento equipamento : equipamentosSelecionados) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }

            for (Material material : materialList) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }

            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText("");
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the preview from what montarDadosFechamento saved. It finds the saved fechamento,
     * moves the spinner to its description and locks both spinners. It then reloads the moved
     * equipment and material.
     */
    private void preencherPreviewSalvo(){
        try {
            Fechamento fechamento = new Fechamento();
            // When no fechamento matches the saved code, the empty Fechamento created above is
            // used.
            for(Fechamento fech: atendimento.getFechamentos()){
                if(fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()){
                    fechamento = fech;
                    break;
                }
            }
            int index = 0;
            for(; index < tipoFechamento.getAdapter().getCount(); index++){
                if(tipoFechamento.getAdapter().getItem(index).toString().
                        equals(fechamento.getDescricaoFechamento())){
                    break;
                }
            }
            tipoFechamento.setSelection(index);

            if(fechamento.getGeraCobrancaVisita()){
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        try {
            anexarImagemPreview.setText((etapas.getImagensAnexadas() ? ConstantesFechamento.SIM
                    : ConstantesFechamento.NAO).getValor());
        }catch(Exception e){
            e.printStackTrace();
        }

        try {
            // Without integraSap, only product and material codes were stored, so the full objects
            // are loaded again from the DAOs. With integraSap, the full lists stored on
            // dadosFechamento are used as they are.
            if (!login.getIntegraSap()) {
                if (dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    long[] codProdutos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];
                    for (int i = 0; i < codProdutos.length; i++) {
                        codProdutos[i] = dadosFechamento
                                .getMovimentacaoEquipamentos().get(i).getCodProduto();
                    }
                    this.equipamentosSelecionados = EquipamentoDao.listarPorCodigos(codProdutos);
                }

                if (dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacaoMateriais().size()];
                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = ((MovimentacaoMaterialItem) dadosFechamento
                                .getMovimentacaoMateriais().get(i)).getCodMaterial();
                    }
                    this.materialList = MaterialDao.listarPorCodigos(codMateriaiss);

                    // Quantities are copied back by matching material codes. For example, a stored
                    // item for code 10 with quantity 3 sets quantity 3 on material 10.
                    for (Material mat : this.materialList) {
                        for (MovimentacaoMaterialItem temp : dadosFechamento.getMovimentacaoMateriais()) {
                            if (temp.getCodMaterial().longValue() == mat.getCodMaterial().longValue()) {
                                mat.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }
            } else {
                this.equipamentosSelecionados = dadosFechamento.getEquipamentos();
                this.materialList = dadosFechamento.getMateriais();
            }

            String equi = "";
            String mat = "";
            for (Equipamento equipamento : equipamentosSelecionados) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }

            for (Material material : materialList) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }

            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText("");
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            observacaoPreview.setText(dadosFechamento.getObservacao());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Public entry that jumps straight to the saved preview. The new click listener replaces
     * whatever the advance button had, so it sends the closing at once without the confirmation
     * dialog, and the back button is hidden.
     */
    public void exibirConfirmacaoFinalizacao(){
        this.preencherPreviewSalvo();

        ControleCards.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

        avancarPreviewFechamento.setOnClickListener((v) ->{
           finalizarFechamentoRemoto();
        });

        voltarPreviewFechamento.setVisibility(View.GONE);

        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
    }

    private void setMapeamentoVisivel(boolean validaMapeamento){
        dadosMapeamento.setVisibility(validaMapeamento ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores and saves the chosen spinner position right away. It then finds the fechamento by its
     * description text, taking the first match, refreshes the cards, shows or hides the mapping
     * block and fetches that type's services.
     */
    public void onTipoFechamentoSelecionado(Integer posicao) {
        tipoFechamentoPosicao = posicao;
        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();

        this.dadosFechamento.setPosicaoTipoFechamento(posicao);
        this.salvarDadosFechamentoLocal();

        for(Fechamento fechamento: atendimento.getFechamentos()){
            if(fechamento.getDescricaoFechamento().equals(tipo)){
                fechamentoSelecionado = fechamento;
                break;
            }
        }

        this.atualizarVisibilidadeFechamento();

        this.setMapeamentoVisivel(fechamentoSelecionado.getValidaMapeamento());
        this.buscarServicos();
    }

    /**
     * Picks the card to show from the saved progress. A fechamento code of -100 hides every card,
     * and a finalized etapas shows only the last card. A full-flow type either resumes the saved
     * preview and signature or reopens the step the flags point to, and any other type goes to
     * serial/MAC, observation or the preview.
     */
    private void atualizarVisibilidadeFechamento(){

        if(fechamentoSelecionado.getCodFechamento().longValue() == -100L) {
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }else if(etapas.isFinalizado()){
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                GONE, GONE, GONE, GONE, GONE, VISIBLE);
        }else if (TipoFechamentoHelper.isFluxoCompleto(this.fechamentoSelecionado)) {
            voltarObservacaoFechamento.setVisibility(View.VISIBLE);
            // A saved fechamento reopens the preview. If a signature is required and not yet
            // attached, the signature card is shown and a capture is requested unless one is
            // already active or done.
            if (this.etapas.isFechamentoSalvo()) {
                this.preencherPreviewSalvo();
                if(fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!this.etapas.isAssinaturaAnexada()) {
                        if(!this.assinaturaAtiva && !this.assinado)
                            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());

                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE,
                                GONE, GONE, GONE,
                                GONE, GONE, VISIBLE, GONE);
                    } else {
                        ControleCards.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

                        avancarPreviewFechamento.setOnClickListener((v) -> {
                            finalizarFechamentoRemoto();
                        });

                        voltarPreviewFechamento.setVisibility(View.GONE);

                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE,
                                GONE, GONE, GONE, GONE,
                                VISIBLE, GONE, GONE);
                    }
                }else{
                    ControleCards.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

                    avancarPreviewFechamento.setOnClickListener((v) -> {
                        finalizarFechamentoRemoto();
                    });

                    voltarPreviewFechamento.setVisibility(View.GONE);

                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);

                }
            } else if (this.tirandoFoto) {
                ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE,
                        GONE, GONE, GONE, GONE);
            } else if (this.verificandoConexao) {
                ControleCards.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                        GONE, GONE, GONE, GONE);
            } else if(this.leitorMovEquipAtivo){
                ControleCards.exibirCards(GONE,GONE,GONE,GONE,VISIBLE,GONE,GONE,GONE,GONE,GONE,GONE,GONE,GONE);
            } else if (this.equipamentoClienteActive) {
                ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                        GONE, VISIBLE, GONE, GONE, GONE, GONE);
            }else {
                ControleCards.exibirCards(VISIBLE, GONE, GONE, GONE, GONE, GONE,
                        GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            }
        } else {
            voltarObservacaoFechamento.setVisibility(View.GONE);
            // Types without the full flow go to the serial/MAC or observation card unless photos
            // are being taken. configurarCards then sets each card's visibility for this shorter
            // flow.
            if (!this.etapas.isFechamentoSalvo()) {
                if(!this.tirandoFoto) {
                    if(etapas.isExigeSerialMac()){
                        ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                    }
                }else{
                    ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                }
                ControleCards.configurarCards(VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE,
                        GONE, VISIBLE, VISIBLE, GONE, VISIBLE);

                ControleCards.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
            } else if(!etapas.isFinalizado()) {
                this.preencherPreviewSalvo();
                ControleCards.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

                avancarPreviewFechamento.setOnClickListener((v) -> {
                    finalizarFechamentoRemoto();
                });

                voltarPreviewFechamento.setVisibility(View.GONE);

                ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
            }else{
                ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE);
            }
        }
    }



    /**
     * Gives each RecyclerView its adapter and a vertical layout manager. The adapters keep the
     * list fields themselves, so later changes show up after a setter call and
     * notifyDataSetChanged.
     */
    private void configurarListas() {

        this.equipamentosLista.setAdapter(new EquipamentoAdapter(equipamentosSelecionados, this));
        RecyclerView.LayoutManager layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.equipamentosLista.setLayoutManager(layout);

        this.materiaisLista.setAdapter(new MaterialAdapter(materialList, this));
        RecyclerView.LayoutManager layout2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.materiaisLista.setLayoutManager(layout2);

        this.equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(equipamentosCliente, this));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.equipamentosClienteLista.setLayoutManager(layout3);

        this.servicosLista.setAdapter(new ServicoAdapter(servicosSelecionados, this, this.servicosDisponiveis));
        RecyclerView.LayoutManager layout4 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.servicosLista.setLayoutManager(layout4);
    }

    /**
     * Builds the repeater spinner from repetidorasList. The listener is attached before the
     * adapter so it receives the first selection, and selectedRepetidora stays cleared until that
     * callback sets it.
     */
    public void preencherRepetidoras() {
        if(this.repetidora != null){
            this.repetidora.setOnItemSelectedListener(new RepetidoraSelectListener(this));

            ArrayAdapter<RepetidoraOpcao> adapterRepetidora = new ArrayAdapter<>(
                    this,
                    R.layout.layout_item_simples_spinner,
                    repetidorasList.getRepetidoras());
            adapterRepetidora.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            this.repetidora.setAdapter(adapterRepetidora);

            this.selectedRepetidora = null;
            this.repetidoraInicial = true;
        }
    }

    /**
     * The first callback, when atendimento already has a repeater id, restores that repeater. For
     * example, a saved id found at list index 2 moves the spinner to 2 and selects that entry.
     * Later calls take the spinner's item and turn off the mapping advance button until an
     * interface is chosen again. Every path then requests the gateways.
     */
    public void onRepetidoraSelecionada(Integer position) {
        if (repetidoraInicial && this.atendimento.getIdRepetidora() != null) {
            int index = 0;
            if (this.atendimento.getIdRepetidora() != null) {
                for (index = 0; index < repetidorasList.getRepetidoras().size(); index++) {
                    if (atendimento.getIdRepetidora().longValue() ==
                            repetidorasList.getRepetidoras().get(index).getId().longValue()) {
                        break;
                    }
                }
            }
            if (index >= repetidorasList.getRepetidoras().size()) index = position;
            repetidora.setSelection(index);
            this.repetidoraInicial = false;
            this.selectedRepetidora = repetidorasList.getRepetidoras().get(index);
        } else {
            this.selectedRepetidora = (RepetidoraOpcao) this.repetidora.
                    getItemAtPosition(position);
            this.avancarDadosMapeamento.setEnabled(false);
        }

        MapeamentoRequisicao.buscarGateways(this, login);
    }

    /**
     * Rebuilds the gateway spinner. The gateway and interface are cleared because a gateway from
     * the earlier list may no longer exist.
     */
    public void preencherGateways() {
        if(this.gateway != null){
            this.gateway.setOnItemSelectedListener(new
                    GatewaySelectListener(this));

            ArrayAdapter<GatewayOpcao> adapterGateways = new ArrayAdapter<>(
                    this,
                    R.layout.layout_item_simples_spinner,
                    gatewayList.getGateways());

            adapterGateways.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            this.gateway.setAdapter(adapterGateways);

            this.selectedGateway = null;
            this.selectedInterface = null;
        }
    }

    /**
     * Like onRepetidoraSelecionada, the first callback restores the gateway id saved on
     * atendimento and then the saved interface. Later choices only store the gateway, and the
     * interface is then picked through selecionaInterfaceEvent.
     */
    public void onGatewaySelecionado(Integer position) {
        if(this.gatewayInicial && this.atendimento.getIdGateway() != null){
            int index = 0;
            if(this.atendimento.getIdGateway() != null) {
                for (index = 0; index < this.gatewayList.getGateways().size(); index++) {
                    if (this.atendimento.getIdGateway().longValue() ==
                            gatewayList.getGateways().get(index).getId().longValue()) {
                        break;
                    }
                }
            }

            if (index >= this.gatewayList.getGateways().size()) index = position;
            gateway.setSelection(index);
            this.gatewayInicial = false;
            this.selectedGateway = gatewayList.getGateways().get(index);
            this.preencherInterfaces();
        }else{
            this.selectedGateway = (GatewayOpcao) gateway.
                    getItemAtPosition(position);
        }
    }



    /**
     * Runs only when atendimento holds an interface id. It finds that interface under
     * selectedGateway, writes all three mapping ids to atendimento and the interface to
     * dadosFechamento, saves both and turns the advance button back on. selectedRepetidora is
     * already set because onRepetidoraSelecionada runs before buscarGateways.
     */
    private void preencherInterfaces(){
        if(atendimento.getIdInterface() != null) {
            int index = 0;
            for (; index < selectedGateway.getInterfaces().size(); index++) {
                if (atendimento.getIdInterface().longValue()
                        == selectedGateway.getInterfaces().get(index).getId().longValue()) {
                    break;
                }
            }
            if (index >= selectedGateway.getInterfaces().size()) return;
            this.selectedInterface = selectedGateway.getInterfaces().get(index);

            this.atendimento.setIdRepetidora(this.selectedRepetidora.getId());
            this.atendimento.setIdGateway(this.selectedGateway.getId());
            this.atendimento.setIdInterface(this.selectedInterface.getId());

            this.dadosFechamento.setIdInterface(this.selectedInterface.getId());
            this.salvarAtendimento();
            this.salvarDadosFechamentoLocal();

            interfacePreview.setText(this.selectedInterface.toString());
            this.avancarDadosMapeamento.setEnabled(true);
        }
    }



    public void setObtendoDadosVisibilidade(int value) {
        if(this.obtendoDados != null){
            this.obtendoDados.setVisibility(value);
        }
    }

    public GatewayOpcao getGatewaySelecionado() {
        return selectedGateway;
    }

    public void setInterfaceSelecionada(InterfaceOpcao interfaceSelecionada) {
        this.selectedInterface = interfaceSelecionada;
    }

    /**
     * When the type validates mapping, it requires a gateway with at least one interface and a
     * chosen interface. It then records the cobrança position, marks mapping done, saves the
     * mapping ids and goes to the photos or the stock moves. Types without validation skip the id
     * checks and copies.
     */
    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent(){
        if(fechamentoSelecionado.getValidaMapeamento()){
            if(selectedGateway.getInterfaces() == null ||
                selectedGateway.getInterfaces().size() == 0 ||
                selectedInterface == null){
                Functions.alertInfor(findViewById(R.id.drawer),
                    "Você deve preencher todos os campos.");
            }else{
                this.dadosFechamento.setPosicaoCobranca(this.cobrancaServico.getSelectedItemPosition());
                this.dadosFechamento.setIdInterface(selectedInterface.getId());
                this.etapas.setMapeamentoConcluido(true);
                this.atendimento.setIdRepetidora(this.selectedRepetidora.getId());
                this.atendimento.setIdGateway(this.selectedGateway.getId());
                this.atendimento.setIdInterface(this.selectedInterface.getId());
                this.salvarAtendimento();
                this.salvarEtapas();
                this.salvarDadosFechamentoLocal();

                // Photos come first when the type requires them and they are not attached yet.
                // Otherwise avancarMovimentacao picks the first stock step.
                if (fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
                    ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE);
                } else {
                    this.avancarMovimentacao();
                }
            }
        }else{
            this.etapas.setMapeamentoConcluido(true);
            this.dadosFechamento.setPosicaoCobranca(this.cobrancaServico.getSelectedItemPosition());
            this.salvarAtendimento();
            this.salvarEtapas();
            this.salvarDadosFechamentoLocal();

            if (fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
                ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE,
                        GONE, GONE, GONE, GONE);
            } else {
                this.avancarMovimentacao();
            }
        }
    }



    /**
     * Leaves the connection step and returns to serial/MAC when etapas requires it, or to the
     * observation card otherwise.
     */
    @OnClick(R.id.voltarTesteConexao)
    public void voltarTesteConexaoEvent(){
        this.verificandoConexao = false;
        if(etapas.isExigeSerialMac()){
            ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
        }else {
            ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
        }
    }

    /**
     * Clears the connection flag and shows the preview card with a fresh summary.
     */
    @OnClick(R.id.avancarVerificaConexao)
    public void avancarTesteConexaoEvent(){
        this.verificandoConexao = false;
        this.montarPreview();
        ControleCards.exibirCards(GONE,GONE,GONE,GONE,GONE,GONE,GONE,GONE,GONE,GONE,VISIBLE,GONE,GONE);
    }

    /**
     * Shows the test layout again and hides the retry and back buttons. The flag makes
     * atualizarVisibilidadeFechamento return to this card on resume.
     */
    @OnClick(R.id.verficarNovamente)
    public void verificarNovamenteEvent(){
        getTesteConexaoLayout().setVisibility(View.VISIBLE);
        getVerificarNovamenteButton().setVisibility(View.GONE);
        this.voltarVerificaConexao.setVisibility(View.GONE);
        this.verificandoConexao = true;
    }

    public LinearLayout getTesteConexaoLayout() {
        return testeConexaoLayout;
    }


    public Button getVerificarNovamenteButton() {
        return this.verficarNovamente;
    }

    /**
     * With an OPCIONAL equipment rule, it goes back to the equipment yes/no card, the fourth card.
     * Otherwise the step before equipment is the photos.
     */
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent(){
        this.leitorMovEquipAtivo = false;
        if(this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().
                equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())){
            ControleCards.exibirCards(GONE,GONE,GONE,VISIBLE,GONE,GONE,GONE,GONE,GONE,GONE,GONE,GONE,GONE);
        }else{
            this.mostrarTelaImagens();
        }
    }


    /**
     * Full-flow types go back to the first card. Other types go back to serial/MAC or observation.
     * In both cases tirandoFoto is cleared so a resume does not reopen the image card.
     */
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent(){
        if(TipoFechamentoHelper.isFluxoCompleto(fechamentoSelecionado)) {
            ControleCards.exibirCards(VISIBLE, GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }else{
            if(etapas.isExigeSerialMac()){
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }
        this.tirandoFoto = false;
    }

    /**
     * permitido is true when tiposFotos covers every type the fechamento requires. If photos are
     * required and the types are complete, it uploads any photos or moves to the stock steps when
     * there are none, and missing types only raise an alert. If photos are optional, any existing
     * photos are uploaded, and with none, full-flow types move to the stock steps while other
     * types go to the preview.
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent(){
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamentoSelecionado.getImagensFechamento(), tiposFotos);
        if(fechamentoSelecionado.getImagensConclusaoVisita() && permitido){
            if(imagensFotos.size() > 0){
                // The advance button is hidden while FechamentoTransferenciaRequisicao sends the
                // photos, so a second tap cannot start another upload. getAvancarImagemButton lets
                // the helper reach the button.
                avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                FechamentoTransferenciaRequisicao.enviarImagens(this, login, atendimento, imagensFotos);
            }else{
                this.avancarMovimentacao();
            }
        }else if (fechamentoSelecionado.getImagensConclusaoVisita() && !permitido){
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        }else if(!fechamentoSelecionado.getImagensConclusaoVisita() &&
                imagensFotos.size() > 0){
            avancarImagem.setVisibility(View.GONE);
            alertaAnexarImagens.show();
            FechamentoTransferenciaRequisicao.enviarImagens(this, login, atendimento, imagensFotos);
        }else if(!fechamentoSelecionado.getImagensConclusaoVisita()){
            tirandoFoto = false;
            if(TipoFechamentoHelper.isFluxoCompleto(fechamentoSelecionado)) {
                this.avancarMovimentacao();
            }else{
                montarPreview();

                ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                        GONE, GONE, GONE, VISIBLE, GONE, GONE);
            }
        }else{
            montarPreview();

            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, VISIBLE, GONE, GONE);
        }
    }

    public Dialog getAlertaAnexarImagensDialog(){
        return this.alertaAnexarImagens;
    }

    /**
     * Blocks only when equipment moves are on, nothing is chosen and atendimento has no docEntry.
     * Otherwise the next step is chosen by rule: material first, then customer equipment, then
     * serial/MAC or observation. A SIM rule opens that step's list card, and any other value that
     * is not NAO opens its yes/no card.
     */
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent(){
        if(equipamentosSelecionados.size() < 1 && atendimento.getDocEntry() == null
                && dadosFechamento.isMovimentaEquipamento()){
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.movimentacao_equipamento_alert));
        }else{


            dadosFechamento.setMovimentaEquipamento(true);
            this.leitorMovEquipAtivo = false;
            if(atendimento.getMovimentaEstoqueAtendimento() &&
                !atendimento.getRegraMovimentacao().getMovimentaMaterial().
                        equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().
                        equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    this.abrirDialogMovimentacaoMaterial();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE,
                            GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE,
                            GONE, GONE, GONE, GONE, GONE, GONE);
                }
            }else if (atendimento.getMovimentaEstoqueAtendimento() &&
                    !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().
                        equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().
                        equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    this.equipamentoClienteActive = true;
                    this.abrirDialogEquipamentosCliente();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                            GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                            VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            }else{
                if(etapas.isExigeSerialMac()){
                    ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                }else{
                    ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
    }

    /**
     * Goes back to the equipment step when its rule is not NAO. Otherwise it goes back to the
     * photos, and also when the atendimento moves no stock.
     */
    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent(){
        if(atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().
                    equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                this.mostrarMovEquipamento();
            } else {
                this.mostrarTelaImagens();
            }
        }else{
            this.mostrarTelaImagens();
        }
    }

    /**
     * Requires at least one material unless atendimento has a docEntry. It then follows the same
     * customer-equipment, serial/MAC and observation order as avancarEquipamentoEvent. An
     * atendimento that moves no stock gets a notice and skips straight ahead.
     */
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent(){
        if(atendimento.getMovimentaEstoqueAtendimento()) {
            if (materialList.size() < 1 && atendimento.getDocEntry() == null) {
                Functions.alertInfor(findViewById(R.id.drawer),
                        getString(R.string.movimentacao_material_alert));
            }else{
                if (atendimento.getMovimentaEstoqueAtendimento() &&
                        !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().
                                equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().
                            equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                        this.equipamentoClienteActive = true;
                        this.abrirDialogEquipamentosCliente();
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                                GONE, VISIBLE, GONE, GONE, GONE, GONE);
                    } else {
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                                VISIBLE, GONE, GONE, GONE, GONE, GONE);
                    }
                }else{
                    if(etapas.isExigeSerialMac()){
                        ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                    }else{
                        ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        }else{
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.",
                    "Entendi");

            if(etapas.isExigeSerialMac()){
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            }else{
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }
    }


    /**
     * Only full-flow types step back from here. The rules are checked from the latest step to the
     * earliest, so the user lands on the most recent stock step whose rule is not NAO, or on the
     * photos.
     */
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent(){
        if(TipoFechamentoHelper.isFluxoCompleto(fechamentoSelecionado)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().
                        equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    this.mostrarMovEquipamentoCliente();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().
                        equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    this.mostrarMovMaterial();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().
                        equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    this.mostrarMovEquipamento();
                } else {
                    this.mostrarTelaImagens();
                }
            } else {
                this.mostrarTelaImagens();
            }
        }
    }


    /**
     * Requires a non-blank observation and saves it untrimmed. Next comes the cobrança card when
     * Functions.hasExibeCobranca allows it. Otherwise a full-flow type goes to the preview, a type
     * still missing required photos goes to the image card, and anything else goes to the preview.
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent(){

        if(!obsFechamentoInsCon.getText().toString().trim().equals("")){
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamentoLocal();

            if (Functions.hasExibeCobranca(fechamentoSelecionado, atendimento)) {
                ControleCards.exibirCard(ControleCards.Card.ServicoCobrancaCard.getIndice());
            }else if(TipoFechamentoHelper.isFluxoCompleto(fechamentoSelecionado)){
                this.montarPreview();
                ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                        GONE, GONE, GONE, VISIBLE, GONE, GONE);
            } else if(!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()){
                tirandoFoto = true;
                ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE,
                        GONE, GONE, GONE, GONE, GONE);
            }else{
                this.montarPreview();
                ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                        GONE, GONE, VISIBLE, GONE, GONE);
            }
        }else{
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Copies the ids of the chosen services onto dadosFechamento. The next card follows the same
     * rules as the path after the observation.
     */
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent(){
        List<Long> servicosIds = new ArrayList<Long>();
        for(Servico servico: this.servicosSelecionados)
            servicosIds.add(servico.getIdServico());
        this.dadosFechamento.setServicosIds(servicosIds);

        if(TipoFechamentoHelper.isFluxoCompleto(fechamentoSelecionado)) {
            this.montarPreview();
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, GONE, VISIBLE, GONE, GONE);
        } else if(!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()){
            tirandoFoto = true;
            ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        }else{
            this.montarPreview();
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, VISIBLE, GONE, GONE);
        }
    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent(){
        ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
    }

    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent(){
        SelecaoServicos.abrir(this,this.fechamentoSelecionado, this.servicosDisponiveis, this.servicosSelecionados,
                this.servicosLista);
    }

    /**
     * Full-flow types go back to serial/MAC or observation. Other types go back to the photos
     * while they are not attached, and otherwise to serial/MAC or observation.
     */
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent(){
        if(TipoFechamentoHelper.isFluxoCompleto(fechamentoSelecionado)) {

            if (etapas.isExigeSerialMac()) {
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }else{
            if(!etapas.getImagensAnexadas()){
                tirandoFoto = true;
                ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE,
                        GONE, GONE, GONE, GONE, GONE);
            }else if (etapas.isExigeSerialMac()) {
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside. Only the
     * confirm button continues, to confirmarFinalizacao, and cancel just closes the dialog.
     */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent(){
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder
                .setMessage(getString(R.string.confrimar_dados_fechamento)).
                setPositiveButton(getString(R.string.confirmar),
                        (dialog, i) -> {
                            confirmarFinalizacao();
                        })
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public Button getVoltarImagemButton(){
        return this.voltarImagem;
    }

    public Button getAvancarImagemButton(){
        return this.avancarImagem;
    }

    /**
     * Requests a new signature only when no capture is already active.
     */
    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent(){
        if(!this.assinaturaAtiva)
            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
    }

    /**
     * Uploads the held signature file through FechamentoTransferenciaRequisicao while the attach
     * dialog is showing. Without a signature it only shows an alert.
     */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent(){
        if(assinado) {
            this.alertaAnexarAssinatura.show();
            FechamentoTransferenciaRequisicao.enviarAssinatura(this, login, atendimento, assinaturaFile);
        }else{
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    /**
     * Needs both a picked item and non-blank autocomplete text. The item is loaded again by
     * technician and product code, and Functions.validaMovimentacaoEquipamento decides whether it
     * may join the list. An accepted item leaves the suggestions and the text is cleared. A
     * refusal shows a dialog only when several moves of one equipment type are not allowed.
     */
    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent(){
        if(selectedEquipamento != null &&
                !equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Long selecionado = selectedEquipamento.getCodProduto();
            Equipamento equipamento = EquipamentoDao.buscarPorTecnico(this.login.getCodTecnico(),
                    selecionado);
            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, equipamentosSelecionados, permiteVariasMovMesmoTipoEquip, login.getIntegraSap());

                if (permitido) {
                    equipamentosSelecionados.add(equipamento);
                    devolverEquipamentoDisponivel(this.selectedEquipamento);
                } else if (!permiteVariasMovMesmoTipoEquip) {
                    Functions.DialogPers(this, getString(R.string.nao_permitido_mov_equipamento_tipo), getString(R.string.btn_ok));
                }
            }
            ((EquipamentoAdapter) equipamentosLista.getAdapter()).setEquipamentos(equipamentosSelecionados);
            equipamentosLista.getAdapter().notifyDataSetChanged();
        }else{
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent(){
        // Opens the material picker for the technician's SAP filial.
        MaterialSelecaoUtil.abrir(this, this.atendimento.getFilialSapTecnico());
    }

    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent(){
        // The flag must be set before the reader opens, because onActivityResult ignores
        // COD_BARRAS results while it is false.
        leitorMovEquipAtivo = true;
        LeitorCodigoBarras.abrir(this);
    }

    /**
     * Builds a full-screen dialog with one radio button per image type. Types the fechamento
     * requires get the "(*OBRIGATÓRIO)" suffix, which the gallery and camera handlers strip off
     * again. RadioGroup gives each added button an id, and the handlers compare those ids with
     * getCheckedRadioButtonId.
     */
    private void abrirDialogSelecionarImagem() {
        Dialog imageDialog = new Dialog(this);

        View dialogView = LayoutInflater.from(this).
                inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();
        for (String tipo : this.tiposImagensPadrao) {
            RadioButton radioButton = new RadioButton(this);
            if (fechamentoSelecionado.getImagensFechamento() != null &&
                    fechamentoSelecionado.getImagensFechamento().size() > 0) {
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
                (view)->{
                    onGaleriaSelecionada(radioButtons, radioGroup, imageDialog, view);
                });

        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(
                (view)->{
                    onTirarFotoSelecionada(radioButtons, radioGroup,
                            imageDialog, view);
        });

        dialogView.findViewById(R.id.cancelar).setOnClickListener(
                (v)->{
                    imageDialog.dismiss();
                });


        imageDialog.setContentView(dialogView);

        if (imageDialog.getWindow() != null) {
            imageDialog.getWindow()
                    .setBackgroundDrawable(getResources().
                            getDrawable(R.drawable.cinza_translucido));
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            imageDialog.getWindow().setLayout(size.x, size.y);
        } else {
            // A dialog without a window stops with AssertionError instead of being shown unsized.
            throw new AssertionError();
        }
        imageDialog.show();
    }

    /**
     * Needs a checked type before it opens the picker. The type is kept in tipoImagemAtual because
     * the result intent does not carry it. The chooser offers GET_CONTENT and adds ACTION_PICK on
     * the media store as an extra option.
     */
    private void onGaleriaSelecionada(List radioButtons, RadioGroup radioGroup,
                                      Dialog imageDialog, View v) {
        String texto = "PADRAO";
        boolean ok = false;
        for(RadioButton temp: (List<RadioButton>) radioButtons){
            if(radioGroup.getCheckedRadioButtonId() == temp.getId()){
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }
        if(ok) {
            this.tipoImagemAtual = texto.trim().equals("") ? "PADRAO" : texto.trim();
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");
            Intent pickIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(getIntent,
                    getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{pickIntent});
            startActivityForResult(Intent.createChooser(chooserIntent,
                    getString(R.string.selecione_imagem)),
                    CodigoRequisicao.GALERIA.getCodigo());
            imageDialog.dismiss();
        }else{
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Same type check as the gallery path. A blank label falls back to PADRAO before tirarFoto
     * starts the camera.
     */
    private void onTirarFotoSelecionada(List radioButtons, RadioGroup radioGroup,
                                      Dialog imageDialog, View v) {
        String texto = "PADRAO";
        boolean ok = false;
        for(RadioButton temp: (List<RadioButton>) radioButtons){
            if(radioGroup.getCheckedRadioButtonId() == temp.getId()){
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }
        if(ok) {
            tirarFoto(texto.trim().equals("") ? "PADRAO" : texto.trim());
            imageDialog.dismiss();
        }else{
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        // The dialog opens only when PermissaoUtil reports the permissions are in place.
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);
        if (abrirDialogo) {
            this.abrirDialogSelecionarImagem();
        }
    }

    /**
     * Builds a grid thumbnail with the photo's type and a sent or not-sent icon from imagensFotos
     * at index. The view always goes in at imagensCount, which equals index in every call here, so
     * the grid order matches imagensFotos.
     */
    private void adicionarPreviewImagem(Bitmap fotoDocumento, int index){

        View temp = LayoutInflater.from(this)
                .inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());

        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = temp.findViewById(R.id.tipo);
        tipo.setText(imagensFotos.get(index).getTipo());

        if(imagensFotos.get(index).isEnviada()){
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        }else{
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }
        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener((view)->{
            onPreviewImagemClick(view);
        });
        gridImagens.addView(temp, imagensCount);
    }

    /**
     * The clicked view's position in the grid doubles as its index in imagensFotos, because both
     * grow and shrink together.
     */
    private void onPreviewImagemClick(View v){
        int i = 0;
        for(; i < gridImagens.getChildCount(); i++){
            if(gridImagens.getChildAt(i).equals(v)){
                break;
            }
        }
        abrirDialogPreviewImagem(i);
    }

    /**
     * Shows one photo large, decoded at a quarter of its size and scaled to 380 by 350, with a delete button.
     * The title numbers from 1, so the photo at position 0 is titled as number 1.
     */
    private void abrirDialogPreviewImagem(int posicao){
        ImagemFechamento fotoFechamentoTemp = imagensFotos.get(posicao);

        Dialog imageDialog = new Dialog(this);

        View dialogView = LayoutInflater.from(this).
                inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s",
                fotoFechamentoTemp.getTipo(), posicao + 1));

        Button voltar = (Button) dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener( v -> {
            imageDialog.dismiss();
        });

        Button excluir = (Button) dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener( view -> {
            excluirImagem(posicao, imageDialog, view);
        });

        ImageView image = dialogView.findViewById(R.id.imagem);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = Bitmap.createScaledBitmap
                (BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options),
                        380, 350,true);
        image.setImageBitmap(compress);

        imageDialog.setContentView(dialogView);

        if (imageDialog.getWindow() != null) {
            imageDialog.getWindow()
                    .setBackgroundDrawable(getResources().
                            getDrawable(R.drawable.cinza_translucido));
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            imageDialog.getWindow().setLayout(size.x, size.y);
        } else {
            throw new AssertionError();
        }
        imageDialog.show();
    }

    /**
     * Removes the saved path that matches this photo and the first tiposFotos entry with the same
     * type, so a list A, B, A losing either A becomes B, A. It saves, removes the grid view and
     * list entry, lowers the count and shows the add button. The image file itself stays on disk.
     */
    private void excluirImagem(int posicao, Dialog imageDialog, View v){
        if(imagensFotos.size() > 0){
            int index = 0;
            boolean exclui = false;
            String imagemExcluir = imagensFotos.get(posicao).getArquivo().getAbsolutePath();
            for(ImagemSalva temp: imagensSalvas.getImagens()){
                if(temp.getCaminho().equals(imagemExcluir)) {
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
            String tipo = imagensFotos.get(posicao).getTipo();
            for(String temp: tiposFotos) {
                if(temp.equals(tipo)){
                    exclui = true;
                    break;
                }
                index++;
            }

            if(exclui){
                tiposFotos.remove(index);
            }

            this.salvarImagensSalvas();

            gridImagens.removeViewAt(posicao);
            imagensFotos.remove(posicao);
            imagensCount--;
            addImageDocumento.setVisibility(View.VISIBLE);
        }
        imageDialog.dismiss();
    }

    /**
     * Shows the progress dialog first. Posting the work to a Handler lets the click handling
     * return, so the dialog can draw before montarDadosFechamento runs on the same thread.
     */
    private void confirmarFinalizacao(){
        this.alertaPreview.show();
        Handler handler = new Handler();
        handler.post (() -> {
            this.montarDadosFechamento();
        });
    }

    /**
     * Fills dadosFechamento for sending: ids, start time, interface, cobrança, stock moves,
     * justification, observation and serial/MAC. It saves it, marks the fechamento saved and locks
     * the type spinner. It then asks for a signature when the type requires one, and otherwise
     * sends at once.
     */
    private void montarDadosFechamento(){
        if(this.dadosFechamento == null) {
            this.dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(),
                    atendimento.getIdEmpresa());
        }
        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setDataInicioAtividade(DataUtil.formatarEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(this.login.getCodTecnico());
        dadosFechamento.setCodFechamento(this.fechamentoSelecionado.getCodFechamento());

        // An interface stored earlier is kept. Otherwise atendimento's id is used, and then the
        // live selection.
        if(dadosFechamento.getIdInterface() == null){
            if(this.atendimento.getIdInterface() != null){
                dadosFechamento.setIdInterface(this.atendimento.getIdInterface());
            }else if(selectedInterface != null){
                dadosFechamento.setIdInterface(selectedInterface.getId());
            }
        }

        // For a type that charges the visit, an unsolved fechamento on an atendimento that bills
        // unproductive visits always gives "S". Otherwise "S" requires at least one chosen service
        // id. For example, two service ids give "S" and none give "N". Types that do not charge
        // always give "N".
        if (this.fechamentoSelecionado != null && this.fechamentoSelecionado.getGeraCobrancaVisita()) {
            if(!this.fechamentoSelecionado.isSolucionado() &&
                this.atendimento.isEmiteCobrancaVisitaImprodutiva()){
                dadosFechamento.setGeraCobranca("S");
            }else{
                dadosFechamento.setGeraCobranca(dadosFechamento.getServicosIds() == null ||
                        dadosFechamento.getServicosIds().size() <= 0 ? "N" : "S");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        if (dadosFechamento.isMovimentaMaterial() && !materialList.isEmpty()) {
            // With integraSap the full Material objects are sent. Otherwise each becomes a code
            // and quantity pair, for example code 10 with quantity 3.
            if (login.getIntegraSap()) {
                if (dadosFechamento.isMovimentaMaterial()) {
                    dadosFechamento.setMateriais(materialList);
                }
            } else {
                List<MovimentacaoMaterialItem> movimentacaoMaterials = new ArrayList<>();
                for (Material mat : materialList) {
                    movimentacaoMaterials.add(
                            new MovimentacaoMaterialItem(
                                    mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }
                dadosFechamento.setMovimentacaoMateriais((List) movimentacaoMaterials);
            }
            dadosFechamento.setMovimentaMaterial(true);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }


        if (dadosFechamento.isMovimentaEquipamento() && !equipamentosSelecionados.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentos(equipamentosSelecionados);
            } else {
                List<MovimentacaoEquipamentoItem> movimentacaoEquipamentos = new ArrayList<>();
                for (Equipamento equi : equipamentosSelecionados) {
                    movimentacaoEquipamentos.add(
                            new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacaoEquipamentos((List) movimentacaoEquipamentos);
            }
            dadosFechamento.setMovimentaEquipamento(true);
        } else {
            dadosFechamento.setMovimentaEquipamento(false);
        }

        if (dadosFechamento.isMovimentaEquipamentoCliente() && !equipamentosCliente.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosCliente(equipamentosCliente);
            } else {
                List<MovimentacaoEquipamentoItem> movimentacaoEquipamentosCliente = new ArrayList<>();
                for (Equipamento equi : equipamentosCliente) {
                    // Customer equipment with both a catalog item id and a product id is sent with
                    // MAC, cost and both ids. Any other item is sent by product code only.
                    if(equi.getIdItemCatalogo() != null && equi.getIdProduto() != null)
                        movimentacaoEquipamentosCliente.add(
                                new MovimentacaoEquipamentoItem(equi.getMac(),
                                        equi.getValorCusto(),
                                        equi.getIdProduto(),
                                        equi.getIdItemCatalogo()));
                    else
                        movimentacaoEquipamentosCliente.add(
                                new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacaoEquipamentosCliente((List) movimentacaoEquipamentosCliente);
            }
            dadosFechamento.setMovimentaEquipamentoCliente(true);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
        }


        // Reagendamento and TecnicoRealizou types build the justification from the atendimento's
        // rescheduling note with the matching ConstantesFechamento format. Reagendamento also
        // rebuilds the observation from the atendimento's own observation. Other types send an
        // empty justification and the typed observation.
        if (TipoFechamentoHelper.isReagendamento(this.fechamentoSelecionado)) {
            String justificativa = this.atendimento.getJustificativaReagendamento() == null
                    || this.atendimento.getJustificativaReagendamento().equals("") ? ""
                    : this.atendimento.getJustificativaReagendamento();
            justificativa = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(),
                    justificativa, this.fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);

            String observacao = atendimento.getObservacao() == null ? "" :
                    atendimento.getObservacao();
            observacao = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(),
                    observacao, fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(observacao);
            dadosFechamento.setSerialMac(this.serialMacFechamentoInsCon.getText().toString());
        } else if (TipoFechamentoHelper.isTecnicoRealizou(this.fechamentoSelecionado)) {
            String justificativa = this.atendimento.
                    getJustificativaReagendamento() == null
                    || this.atendimento.getJustificativaReagendamento().equals("") ? ""
                    : this.atendimento.getJustificativaReagendamento();
            justificativa = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(),
                    justificativa, login.getNomeTecnico());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(this.serialMacFechamentoInsCon.getText().toString());
        }else {
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        }

        // These last two setters apply to every type, so the typed observation always goes out as
        // observacaoTecnico.
        dadosFechamento.setObservacaoTecnico(obsFechamentoInsCon.getText().toString());
        dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        this.salvarDadosFechamentoLocal();
        // From here on, atualizarVisibilidadeFechamento resumes at the preview or signature
        // instead of the first steps.
        this.etapas.setFechamentoSalvo(true);
        this.tipoFechamento.setEnabled(false);
        this.salvarEtapas();
        this.alertaPreview.dismiss();
        if(this.fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
            if (!this.assinaturaAtiva && !this.assinado)
                AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());

            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE,
                    GONE, VISIBLE, GONE);
        }else if(!TipoFechamentoHelper.isFluxoCompleto(this.fechamentoSelecionado)){
            if (this.fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                if (!this.assinaturaAtiva && !this.assinado)
                    AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());

                ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE,
                        GONE, GONE, GONE, GONE,
                        GONE, VISIBLE, GONE);
            }else {
                finalizarFechamentoRemoto();
            }
        }else{
            finalizarFechamentoRemoto();
        }
    }

    /**
     * Shows the closing dialog and hands dadosFechamento to
     * FechamentoTransferenciaRequisicao.enviarFechamento. The dialog is reached again through
     * getAlertaFechamento.
     */
    private void finalizarFechamentoRemoto(){
        this.alertaFechamento.show();
        FechamentoTransferenciaRequisicao.enviarFechamento(this,
                this.login,
                dadosFechamento);
    }

    public Dialog getAlertaAnexarAssinatura() {
        return alertaAnexarAssinatura;
    }

    public void setAlertaAnexarAssinatura(Dialog alertaAnexarAssinatura){
        this.alertaAnexarAssinatura = alertaAnexarAssinatura;
    }

    /**
     * Puts a removed equipment back into the autocomplete suggestions.
     */
    private void adicionarEquipamentoRetirada(Equipamento equipamento){
        equipamentoTecnicoAdapter.add(equipamento);
    }


    /**
     * Finds the chosen equipment by product code, removes it and returns it to the suggestions.
     * The list adapter is refreshed even when the argument is null.
     */
    public void removerEquipamento(Equipamento equipamento){
        if(equipamento != null) {
            int index = 0;
            for (; index < equipamentosSelecionados.size(); index++) {
                if (equipamentosSelecionados.get(index).getCodProduto().longValue() ==
                        equipamento.getCodProduto().longValue()) {
                    break;
                }
            }

            equipamentosSelecionados.remove(index);
            adicionarEquipamentoRetirada(equipamento);
        }
        ((EquipamentoAdapter) equipamentosLista.getAdapter()).setEquipamentos(equipamentosSelecionados);
        equipamentosLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Takes the just-added equipment out of the suggestions so it cannot be picked twice, and
     * clears the typed text.
     */
    private void devolverEquipamentoDisponivel(Equipamento equipamento){
        equipamentoTecnicoAdapter.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    /**
     * Removes the material with the same code and refreshes the list. The list adapter is
     * refreshed even when the argument is null.
     */
    public void removerMaterial(Material material){
        if(material != null) {
            int index = 0;
            for (; index < materialList.size(); index++) {
                if (materialList.get(index).getCodMaterial().longValue() ==
                        material.getCodMaterial().longValue()) {
                    break;
                }
            }
            materialList.remove(index);
        }
        ((MaterialAdapter) materiaisLista.getAdapter()).setMateriais(materialList);
        materiaisLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Runs only when a camera app can handle the intent. The file comes from ArquivoUtil and is
     * shared through a FileProvider whose authority is built from the package name. The photo and
     * its type are appended before the camera starts so the result can find them at imagensCount.
     * If the file cannot be created, nothing opens, and tirandoFoto stays true.
     */
    private void tirarFoto(String tipo){
        tirandoFoto = true;
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = ArquivoUtil.criarArquivoImagem(this, tipo,
                        atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        String.format(ConstantesFechamento.PROVIDER.getValor(),
                                getApplicationContext().getPackageName()), photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                imagensFotos.add(new ImagemFechamento(photoFile, tipo));
                tiposFotos.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Handles three kinds of result. Barcode scans look up equipment by MAC, camera and gallery
     * photos become thumbnails and saved paths, and a failed or canceled camera result removes the
     * entry added in advance. Every path ends on the image card.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        IntentResult intentResult;

        try {
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && this.leitorMovEquipAtivo) {
                intentResult =
                        IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (intentResult != null && intentResult.getContents() != null) {
                    // Colons are stripped and exactly 12 characters are required, so a
                    // 17-character value in six colon-separated pairs passes while a shorter one
                    // shows the toast.
                    String macAddress =
                            intentResult.getContents().replace(":", "");
                    if (macAddress.length() == 12) {
                        EquipamentoMacUtil.buscarPorMac(this, macAddress);
                    } else {
                        Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (!this.equipamentoClienteActive && !this.leitorMovEquipAtivo) {
                tirandoFoto = true;
            }

            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // imagensCount still points at the entry tirarFoto appended. For example, with
                    // two thumbnails the new photo sits at index 2, and the count then moves to 3.
                    File foto = imagensFotos.get(imagensCount).getArquivo();
                    String caminho = foto.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap image = BitmapFactory.decodeFile(caminho, options);

                    // Reduz a imagem para a miniatura da grade
                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                    this.adicionarPreviewImagem(compressed, imagensCount);

                    imagensCount++;
                    if (imagensCount >= maxImagens) {
                        this.addImageDocumento.setVisibility(View.GONE);
                    }
                    this.imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    this.salvarImagensSalvas();
                }
                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked content is copied into a new file named by type, so the photo
                    // lives under the app's own path like a camera photo does.
                    File imagemTemp = ArquivoUtil.criarArquivoDaUri(this, resultData.getData(),
                            this.tipoImagemAtual, atendimento.getCodContrato());

                    if (imagemTemp != null) {
                        this.tipoImagemAtual = this.tipoImagemAtual == null ||
                                this.tipoImagemAtual.trim().equals("") ? "PADRAO" : this.tipoImagemAtual;
                        File imagemDst = ArquivoUtil.
                                criarArquivoImagem(this, this.tipoImagemAtual, atendimento.getCodContrato());
                        ArquivoUtil.copiar(imagemTemp, imagemDst);
                        String caminho = imagemDst.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap image = BitmapFactory.decodeFile(caminho, options);

                        // Reduz a imagem para a miniatura da grade
                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                        this.imagensFotos.add(new ImagemFechamento(imagemDst, this.tipoImagemAtual));
                        this.tiposFotos.add(this.tipoImagemAtual);
                        this.adicionarPreviewImagem(compressed, imagensCount);

                        imagensCount++;
                        if (imagensCount >= maxImagens) {
                            this.addImageDocumento.setVisibility(View.GONE);
                        }

                        this.imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        this.salvarImagensSalvas();
                    }
                }
            } else {
                // A canceled camera result drops the pending photo and its type at imagensCount.
                // This only matches because tiposFotos and imagensFotos grew together.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    this.imagensFotos.remove(imagensCount);
                    this.tiposFotos.remove(imagensCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The same cleanup runs on any exception for a camera request, so a photo that cannot
            // be decoded leaves no pending entry.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo() && this.imagensFotos.size() > imagensCount) {
                this.imagensFotos.remove(imagensCount);
                this.tiposFotos.remove(imagensCount);
            }
        }
        // Camera and gallery results end on the images card; a scan stays on its step.
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE,
                GONE, GONE, GONE, GONE, GONE);
    }
    public Dialog getAlertaAtualizando(){
        return this.atualizandoAtendimento;
    }

    public void setAlertaAtualizando(Dialog alertaAtualizando) {
        this.atualizandoAtendimento = alertaAtualizando;
    }

    public Button getFinalizarButton(){
        return this.finalizarAtendimento;
    }

    public Dialog getAlertaPreviewFechamento(){
        return this.alertaPreview;
    }

    public void setAlertaPreview(Dialog alertaPreviewFechamento){
        this.alertaPreview = alertaPreviewFechamento;
    }

    public Dialog getAlertaFechamento(){
        return this.alertaFechamento;
    }

    public void setAlertaFechamento(Dialog alertaFechamento){
        this.alertaFechamento = alertaFechamento;
    }

    public void setAlertaConectado(Dialog alertaConectado){
        this.alertaConectado = alertaConectado;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens){
        this.alertaAnexarImagens = alertaAnexarImagens;
    }

    public DadosFechamento getDadosFechamento() {
        return dadosFechamento;
    }

    public StatusTecnicoAtendimento getStatusTecnico() {
        return statusTecnico;
    }

    public Etapas getEtapas(){
        return this.etapas;
    }

    /**
     * Writes the three mapping ids to atendimento and shows the chosen interface, but only when
     * all three are chosen and the preview view is bound.
     */
    public void atualizarInterfaceSelecionada(){
        if (this.selectedRepetidora != null &&
                this.selectedGateway != null &&
                this.selectedInterface != null) {
            if(this.interfacePreview != null) {
                this.atendimento.setIdRepetidora(this.selectedRepetidora.getId());
                this.atendimento.setIdGateway(this.selectedGateway.getId());
                this.atendimento.setIdInterface(this.selectedInterface.getId());

                this.interfacePreview.setText(this.selectedInterface.toString());
                this.salvarAtendimento();
            }
        }
    }

    public void salvarAtendimento() {
        AtendimentoDao.salvar(this.atendimento);
    }

    public Fechamento getFechamento() {
        return fechamentoSelecionado;
    }

    public Atendimento getAtendimento(){
        return this.atendimento;
    }

    /**
     * Opens InterfaceSelecaoUtil only when the chosen gateway has at least one interface.
     * Otherwise it shows an alert.
     */
    @OnClick(R.id.selecionarInterface)
    public void selecionaInterfaceEvent(){
        if(selectedGateway == null || selectedGateway.getInterfaces() == null
                || selectedGateway.getInterfaces().size() <= 0){
            Functions.alertInfor(findViewById(R.id.drawer), "Esse gateway não possui Interface para selecionar...");
        }else {
            InterfaceSelecaoUtil.abrir(this);
        }
    }

    @OnClick(R.id.visualizarOSEvent)
    public void visualizarOSEvent() {
        OrdemServicoViewer.visualizar(this, this.login, this.atendimento);
    }

    @OnClick(R.id.fecharEvent)
    public void fecharEvent(){
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    /**
     * Receives the customer's equipment after buscarEquipamentosEstoque. It rebuilds the spinner
     * from that list and closes the loading dialog that abrirDialogEquipamentosCliente opened.
     */
    public void carregarEquipamentosCliente(List<Equipamento> equipamentos) {

        this.setEquipamentosClienteCarregados(equipamentos);
        this.equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));
        this.equipamentoClienteAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, equipamentosClienteDisponiveis);
        this.equipamentoCliente.setAdapter(equipamentoClienteAdapter);
        this.alertaEquipamentosCliente.dismiss();
    }

    /**
     * Opens the equipment-check fragment for the customer under the tag VESAP. The
     * customer-equipment flag makes a resume return to this step, and clearing tirandoFoto stops a
     * resume from jumping to the photos.
     */
    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        this.tirandoFoto = false;
        this.equipamentoClienteActive = true;
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada =
                VerificaEquipamentoSapFragment.newInstance(
                        "Verificar Equipamento SAP", this.atendimento
                                .getCodCliente(), this.login.getIntegraSap());
        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    /**
     * Opens the equipment-registration fragment under the tag CASAP, with the same flag handling
     * as verificarEquipamentoEvent.
     */
    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent(){
        this.tirandoFoto = false;
        this.equipamentoClienteActive = true;
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada =
                CadastraEquipamentoRetirada.newInstance(
                        "Cadastra Equipamento", this, this.login.getIntegraSap());
        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Adds an equipment from the fragments. Unlike adicionaEquipamentoClienteEvent, it does no
     * duplicate check.
     */
    public void adicionarEquipamentoClienteSap(Equipamento equipamento) {
        this.equipamentosCliente.add(equipamento);
        ((EquipamentoClienteAdapter) this.
                equipamentosClienteLista.getAdapter()).setEquipamentos(this.equipamentosCliente);
        this.equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * The list card opens when this step was already answered yes. Otherwise the step's yes/no
     * card opens. mostrarMovEquipamento and mostrarMovMaterial follow the same pattern.
     */
    private void mostrarMovEquipamentoCliente(){
        if (dadosFechamento.isMovimentaEquipamentoCliente()) {
            this.equipamentoClienteActive = true;
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
        } else {
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    private void mostrarMovEquipamento(){
        if(this.dadosFechamento.isMovimentaEquipamento()){
            ControleCards.exibirCards(GONE,GONE,GONE,GONE,VISIBLE,GONE,GONE,GONE,
                    GONE,GONE,GONE,GONE,GONE);
        }else{
            ControleCards.exibirCards(GONE,GONE,GONE,VISIBLE,GONE,GONE,GONE,
                    GONE,GONE,GONE,GONE,GONE,GONE);
        }
    }

    /**
     * Goes to the image card while required photos are missing, and otherwise to the first card.
     */
    private void mostrarTelaImagens(){
        if (this.fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            this.tirandoFoto = true;
            ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        } else {
            ControleCards.exibirCards(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, GONE, GONE, GONE);
        }
    }

    private void mostrarMovMaterial(){
        if(this.dadosFechamento.isMovimentaMaterial()){
            ControleCards.exibirCards(GONE,GONE,GONE,GONE,GONE,GONE,VISIBLE,GONE,
                    GONE,GONE,GONE,GONE,GONE);
        }else{
            ControleCards.exibirCards(GONE,GONE,GONE,GONE,GONE,VISIBLE,GONE,GONE,
                    GONE,GONE,GONE,GONE,GONE);
        }
    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent(){ this.mostrarTelaImagens();}

    /**
     * Steps back from the material yes/no card to equipment when that rule is not NAO, or
     * otherwise to the photos.
     */
    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent(){
       if(!atendimento.getRegraMovimentacao().getMovimentaEquipamento().
                    equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                this.mostrarMovEquipamento();
            } else {
                this.mostrarTelaImagens();
            }
    }
    /**
     * A yes opens the equipment list. A no moves on through the same material, customer-equipment
     * and serial/MAC order as the other advance handlers, writing a no for each step whose rule is
     * NAO. dadosFechamento is saved afterwards in every case.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent(){
        if(groupSimNao.getCheckedRadioButtonId() == simMov.getId()){
            this.dadosFechamento.setMovimentaEquipamento(true);

            ControleCards.exibirCards(GONE,GONE,GONE,GONE,VISIBLE,GONE,GONE,GONE,
                    GONE,GONE,GONE,GONE,GONE);
        }else if(groupSimNao.getCheckedRadioButtonId() == naoMov.getId()){
            this.dadosFechamento.setMovimentaEquipamento(false);
            if(!atendimento.getRegraMovimentacao().getMovimentaMaterial().
                    equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().
                        equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaMaterial(true);
                    this.abrirDialogMovimentacaoMaterial();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE,
                            GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE,
                            GONE, GONE, GONE, GONE, GONE, GONE);
                }
            }else{
                this.dadosFechamento.setMovimentaMaterial(false);
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().
                        equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().
                            equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                        this.equipamentoClienteActive = true;
                        this.abrirDialogEquipamentosCliente();
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                                GONE, VISIBLE, GONE, GONE, GONE, GONE);
                    } else {
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                                VISIBLE, GONE, GONE, GONE, GONE, GONE);
                    }
                }else{
                    this.dadosFechamento.setMovimentaEquipamentoCliente(false);
                    if(etapas.isExigeSerialMac()){
                        ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                    }else{
                        ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        }
        this.salvarDadosFechamentoLocal();
    }

    /**
     * Requires a non-blank serial/MAC and saves it. It then goes to the photos while required ones
     * are missing, and otherwise builds the preview and shows the observation card.
     */
    @OnClick(R.id.avancarSerialMacFechamento)
    public void avancarSerialMacEvent(){
        if(!serialMacFechamentoInsCon.getText().toString().trim().equals("")){
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
            salvarDadosFechamentoLocal();

            if(!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()){
                tirandoFoto = true;
                ControleCards.exibirCard(ControleCards.Card.ImagensFechamento.getIndice());
            }else{
                this.montarPreview();
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }else{
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.deve_fornecer_serial_ou_mac));
        }
    }

    /**
     * With an OPCIONAL equipment rule it shows the image card directly. Otherwise
     * mostrarTelaImagens decides between the photos and the first card.
     */
    @OnClick(R.id.voltarSerialMacFechamento)
    public void voltarSerialMacEvent(){
        if(atendimento.getRegraMovimentacao().getMovimentaEquipamento().
                equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())){
            ControleCards.exibirCard(ControleCards.Card.ImagensFechamento.getIndice());
        }else{
            this.mostrarTelaImagens();
        }
    }

    /**
     * Chooses the first stock step after mapping or photos. Equipment comes first and then
     * material, and a SIM rule opens the list card while any other value that is not NAO opens the
     * yes/no card. For example, equipment NAO with material SIM marks material on, starts loading
     * materials and opens the material list. Without stock moves it shows a notice and jumps to
     * serial/MAC or observation.
     */
    public void avancarMovimentacao(){
        if(atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().
                    equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().
                        equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamento(true);
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                } else {
                    ControleCards.exibirCards(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE,
                            GONE, GONE, GONE, GONE, GONE);
                }
            }else if(!atendimento.getRegraMovimentacao().getMovimentaMaterial().
                    equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().
                        equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaMaterial(true);
                    this.abrirDialogMovimentacaoMaterial();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE,
                            GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE,
                            GONE, GONE, GONE, GONE, GONE, GONE);
                }
            }else{
                if(etapas.isExigeSerialMac()){
                    ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                }else{
                    ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                }
            }
        }else{
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.",
                    "Entendi");

            if(etapas.isExigeSerialMac()){
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            }else{
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * ControleCards is released before the views are unbound so it keeps no reference to this
     * activity's cards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ControleCards.liberar();
        this.unbinder.unbind();
    }

    /**
     * Only without integraSap does it show the loading dialog and fetch the materials. With
     * integraSap the material step opens without a fetch.
     */
    public void abrirDialogMovimentacaoMaterial(){
        if(!login.getIntegraSap()) {
            this.alertaObtendoMaterial.show();
            FechamentoTransferenciaRequisicao.buscarMateriais(this, login);
        }
    }

    public void setAlertaObtendoMaterial(Dialog dialog){
        this.alertaObtendoMaterial = dialog;
    }

    /**
     * A yes turns material moves on, starts loading the materials and opens the list. A no moves
     * on to customer equipment or serial/MAC. An unchecked group leaves the card where it is.
     */
    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent(){
        if(groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()){
            this.dadosFechamento.setMovimentaMaterial(true);
            this.abrirDialogMovimentacaoMaterial();
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE,
                    GONE, GONE, GONE, GONE, GONE, GONE);
        }else if(groupSimNaoMaterial.getCheckedRadioButtonId() == naoMovMaterial.getId()){
            this.dadosFechamento.setMovimentaMaterial(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().
                    equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().
                        equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                    this.equipamentoClienteActive = true;
                    this.abrirDialogEquipamentosCliente();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                            GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE,
                            VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            }else{
                this.dadosFechamento.setMovimentaEquipamentoCliente(false);
                if(etapas.isExigeSerialMac()){
                    ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                }else{
                    ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
        this.salvarDadosFechamentoLocal();
    }

    @OnClick(R.id.avancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent(){
        if(groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()){
            this.dadosFechamento.setMovimentaEquipamentoCliente(true);
            this.equipamentoClienteActive = true;
            this.abrirDialogEquipamentosCliente();
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE,
                    GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
        }else{
            this.dadosFechamento.setMovimentaEquipamentoCliente(false);
            if(etapas.isExigeSerialMac()){
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            }else{
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }
        this.salvarDadosFechamentoLocal();
    }

    /**
     * Adds the spinner's current equipment unless one with the same product code is already
     * listed. Either way the item is taken out of the available spinner, so it cannot be offered
     * again.
     */
    @OnClick(R.id.adicionaEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent(){
        this.equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getSelectedItem();
        if (this.equipamentoClienteSelecionado != null) {
            boolean add = true;
            for (Equipamento equ : equipamentosCliente) {
                if (equ.getCodProduto().longValue() == equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }
            if (add) {
                this.equipamentosCliente.add(this.equipamentoClienteSelecionado);
            }
            this.removerDaListaClienteDisponivel(equipamentoClienteSelecionado);
            this.equipamentoClienteSelecionado = null;
            ((EquipamentoClienteAdapter) equipamentosClienteLista.
                    getAdapter()).setEquipamentos(this.equipamentosCliente);
            equipamentosClienteLista.getAdapter().notifyDataSetChanged();
        } else {
            Functions.alertInfor(this.findViewById(R.id.drawer),
                    getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * With an OPCIONAL customer-equipment rule, it goes back to the eighth card, the
     * customer-equipment yes/no question. Otherwise it goes back to the latest earlier stock
     * step whose rule is not NAO, or to the photos.
     */
    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent(){
        this.equipamentoClienteActive = false;
        if(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().
                equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())){
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE,
                    GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
        }else {
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().
                    equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                this.mostrarMovMaterial();
            } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().
                    equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                this.mostrarMovEquipamento();
            } else {
                this.mostrarTelaImagens();
            }
        }
    }

    /**
     * Requires at least one customer equipment unless atendimento has a docEntry. It then clears
     * the step flag and moves on to serial/MAC or observation.
     */
    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent(){
        if(equipamentosCliente.size() < 1 && atendimento.getDocEntry() == null){
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.movimentacao_equipamento_alert));
        }else{
            this.equipamentoClienteActive = false;
            if(etapas.isExigeSerialMac()){
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            }else{
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    @OnClick(R.id.voltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent(){
        if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().
                equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            this.mostrarMovMaterial();
        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().
                equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            this.mostrarMovEquipamento();
        } else {
            this.mostrarTelaImagens();
        }
    }

    /**
     * Fetches only when nothing is loaded or chosen yet, so going back to this step keeps the
     * earlier list and picks.
     */
    public void abrirDialogEquipamentosCliente() {
        if ((this.equipamentoClienteAdapter == null || this.equipamentoClienteAdapter.isEmpty()) &&
                (this.equipamentosCliente == null || this.equipamentosCliente.isEmpty())) {
            this.alertaEquipamentosCliente.show();
            this.buscarEquipamentosEstoque();
            this.equipamentoClienteActive = true;
        }
    }

    /**
     * For UPGRADE_DOWNGRADE service the equipment comes from the old contract, and otherwise from
     * the current one. login.getIntegraSap decides whether the lookup also takes the customer code
     * and login.
     */
    private void buscarEquipamentosEstoque() {
        if (atendimento.getTipoServico().equalsIgnoreCase(
                TipoServico.UPGRADE_DOWNGRADE.getValor())) {
            if (this.login.getIntegraSap()) {
                BuscaContratoHelper.buscarEquipamentosSap(this,
                        this.login,
                        atendimento.getCodCliente(),
                        atendimento.getCodContratoAntigo());
            } else {
                BuscaContratoHelper.buscarEquipamentos(
                        atendimento.getCodContratoAntigo(), this);
            }
        } else {
            if (login.getIntegraSap()) {
                BuscaContratoHelper.buscarEquipamentosSap(this,
                        this.login,
                        atendimento.getCodCliente(),
                        atendimento.getCodContrato());
            } else {
                BuscaContratoHelper.buscarEquipamentos(atendimento.getCodContrato(), this);
            }
        }
    }

    /**
     * Finds the spinner entry with the same product code and removes that adapter item. When
     * nothing matches, nothing is removed.
     */
    private void removerDaListaClienteDisponivel(Equipamento equipamento) {
        int i;
        boolean ok = false;
        for (i = 0; i < this.equipamentoClienteAdapter.getCount(); i++) {
            if (equipamento.getCodProduto().longValue() ==
                    this.equipamentoClienteAdapter.getItem(i).getCodProduto().longValue()) {
                ok = true;
                break;
            }
        }
        if (ok) {
            Equipamento equiRemove = this.equipamentoClienteAdapter.getItem(i);
            this.equipamentoClienteAdapter.remove(equiRemove);
        }
    }

    /**
     * Finds the listed customer equipment by product code, removes it and puts it back into the
     * available spinner. The list adapter is refreshed even when the argument is null.
     */
    public void removerEquipamentoCliente(Equipamento equipamento){
        if(equipamento != null){
            int index = 0;
            for (;index < equipamentosCliente.size(); index++){
                if(!login.getIntegraSap()) {
                    if (equipamentosCliente.get(index).getCodProduto().longValue() ==
                            equipamento.getCodProduto().longValue()) {
                        break;
                    }
                }else{
                    if(equipamentosCliente.get(index).getCodProduto().longValue() ==
                            equipamento.getCodProduto().longValue()) {
                        break;
                    }
                }
            }
            equipamentosCliente.remove(index);
            this.devolverEquipamentoClienteDisponivel(equipamento);
        }
        ((EquipamentoClienteAdapter) equipamentosClienteLista.
                getAdapter()).setEquipamentos(this.equipamentosCliente);
        equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    private void devolverEquipamentoClienteDisponivel(Equipamento equipamento) {
        this.equipamentoClienteAdapter.add(
                equipamento);
    }

    public void setAlertaEquipamentosCliente(Dialog alerta) {
        this.alertaEquipamentosCliente = alerta;
    }

    private void setEquipamentosClienteCarregados(List<Equipamento> equipamentosCliente) {
        this.equipamentosClienteDisponiveis = equipamentosCliente;
    }

    public void setAlertaMovimentacaoSAP(Dialog alertaMovimentacaoSAP) {
        this.alertaMovimentacaoSAP = alertaMovimentacaoSAP;
    }

    public Button getAvancarDadosMapeamentoButton(){
        return this.avancarDadosMapeamento;
    }

    public RepetidoraOpcao getRepetidoraSelecionada() {
        return this.selectedRepetidora;
    }

    public Login getLogin(){
        return this.login;
    }

    public void setAlertaObtendoEquipamento(Dialog alertaObtendoEquipamento){
        this.alertaObtendoEquipamento = alertaObtendoEquipamento;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public List<Material> getMaterialList() {
        return materialList;
    }

    public EquipamentoAutoCompleteAdapter getEquipamentoTecnicoAdapter(){
        return this.equipamentoTecnicoAdapter;
    }

    public void setEquipamentoTecnicoSelecionado(Equipamento equipamento){
        this.selectedEquipamento = equipamento;
    }

    public Dialog getAlertaObtendoAssinatura(){
        return this.alertaObtendoAssinatura;
    }

    public void setAlertaObtendoAssinatura(Dialog alertaObtendoAssinatura) {
        this.alertaObtendoAssinatura = alertaObtendoAssinatura;
    }

    public Dialog getAlertaObtendoMaterial(){
        return this.alertaObtendoMaterial;
    }

    public void setTirandoFoto(Boolean tirandoFoto){
        this.tirandoFoto = tirandoFoto;
    }

    public File getAssinaturaFile() {
        return this.assinaturaFile;
    }

    public ImageView getPreviewAssinatura(){
        return this.previewAssinatura;
    }

    public void setAssinado(Boolean assinado) {
        this.assinado = assinado;
    }

    /**
     * Reports 0 while no cobrança position has been recorded.
     */
    public Integer getCobrancaPosicao(){
        return this.cobrancaPosicao != null ? this.cobrancaPosicao : 0;
    }

    /**
     * Records the previous cobrança position. When dadosFechamento already says "N", the chosen
     * service id is cleared and the cleared value is logged.
     */
    public void setCobrancaAnterior(Integer cobrancaAnterior){
        this.cobrancaPosicao = cobrancaAnterior;
        if("N".equals(dadosFechamento.getGeraCobranca())){
            this.dadosFechamento.setIdServicoCobranca(null);
            Log.e("setCobrancaAnterior",""+dadosFechamento.getIdServicoCobranca());
        }
    }

    public Dialog getAlertaAnexarImagens() {
        return this.alertaAnexarImagens;
    }

    public void setAssinaturaFile(File assinaturaImagem) {
        assinaturaFile = assinaturaImagem;
    }

    public void setAssinaturaAtiva(boolean assinaturaAtiva) {
        this.assinaturaAtiva = assinaturaAtiva;
    }

    public void setTiposImagens(List<String> tiposImagens) {
        tiposImagensPadrao = tiposImagens;
    }

    /**
     * The repeater spinner shows the new list only after preencherRepetidoras builds a new
     * adapter, and the same applies to setGateways and preencherGateways.
     */
    public void setRepetidoras(RepetidoraLista repetidoras) {
        this.repetidorasList = repetidoras;
    }

    public void setGateways(GatewayLista gateways) {
        this.gatewayList = gateways;
    }
}
