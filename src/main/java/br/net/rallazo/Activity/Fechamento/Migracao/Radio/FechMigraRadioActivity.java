/*
 * Runs the step-by-step closing of one radio migration service call, keyed by the atendimento code
 * passed in the launching Intent. onStart restores the persisted state for that code (Etapas,
 * DadosFechamento, AtivarPlano, ImagensSalvas) and uses it to decide which panel to show. The
 * panels are repeater, gateway and interface mapping with signal confirmation, photos, equipment,
 * material and customer-equipment movement, observation, services, preview and signature, and only
 * one is visible at a time through FechamentoPainel.mostrarEtapas. Remote helpers such as
 * RadioRemoteApi, FechamentoRemoteApi and BuscaContratoHelper receive this activity and report
 * back through its public methods and setters. The lists and flags edited on screen are written
 * back to the DAOs on pause and on back. salvarDadosFechamento turns them into the final payload
 * before enviarFechamento sends it.
 */
package br.net.rallazo.Activity.Fechamento.Migracao.Radio;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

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
import android.text.Html;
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
import br.net.rallazo.Activity.dialog.instalacao.alerta.FechamentoRegras;
import br.net.rallazo.Activity.dialog.migracao.MigracaoDialogs;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener;
import br.net.rallazo.Adapter.mapeamento.GatewaySelectListener;
import br.net.rallazo.Adapter.mapeamento.RepetidoraSelectListener;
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
import br.net.rallazo.Class.Fechamento.mapeamento.gateway.GatewayLista;
import br.net.rallazo.Class.Fechamento.Mapeamento.Gateway.GatewayOpcao;
import br.net.rallazo.Class.Fechamento.Mapeamento.Interface.InterfaceOpcao;
import br.net.rallazo.Class.Fechamento.mapeamento.repetidora.RepetidoraLista;
import br.net.rallazo.Class.Fechamento.Mapeamento.Repetidora.RepetidoraOpcao;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoEquipamentoItem;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoMaterialItem;
import br.net.rallazo.Class.Fechamento.Radio.Gateway.Gateway;
import br.net.rallazo.Class.Fechamento.Radio.Repetidor.Repetidor;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Enum.CodigoRequisicao;
import br.net.rallazo.Enum.ConstantesFechamento;
import br.net.rallazo.Enum.OpcaoMovimentacao;
import br.net.rallazo.Enum.StatusContrato;
import br.net.rallazo.Util.ArquivoUtil;
import br.net.rallazo.Util.DataUtil;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.Util.PermissaoUtil;
import br.net.rallazo.Util.dialog.InterfaceSelecaoUtil;
import br.net.rallazo.Util.dialogs.estoque.EquipamentoMacUtil;
import br.net.rallazo.Util.dialogs.estoque.MaterialSelecaoUtil;
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoBarras;
import br.net.rallazo.Util.dialogs.assinatura.AssinaturaUtil;
import br.net.rallazo.Util.dialogs.assinatura.OrdemServicoViewer;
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
import br.net.rallazo.requisicao.atendimento.fechamento.radio.RadioRemoteApi;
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
 * Nearly every handler reads fechamentoSelecionado, atendimento, etapas and dadosFechamento
 * without null checks, so those must be loaded before any button is used. onCreate and onStart do
 * that loading for the normal entry path. The dialog fields below are assigned only through the
 * public setters, so each stays null until outside code supplies it.
 */
public class FechMigraRadioActivity extends AppCompatActivity {

    /**
     * Loaded by code from AtendimentoDao. It is changed in place when the mapping ids or the
     * fetched services are stored, and written back through salvarAtendimento.
     */
    private Atendimento atendimento;
    /**
     * Set either by carregarTiposFechamento, when an already saved closing matches, or by
     * selecionarTipoFechamento when the spinner changes. Its flags (validaMapeamento,
     * imagensConclusaoVisita, assinaturaDigitalObrigatoria) steer most of the panel routing.
     */
    private Fechamento fechamentoSelecionado;
    private Login login;

    /**
     * Forms a chain: the repeater decides which gateways are fetched, and the gateway decides
     * which interfaces can be picked. configurarRepetidoras clears the repeater, and
     * configurarGateways clears both the gateway and the interface, so a stale choice never
     * survives a list reload.
     */
    private RepetidoraOpcao repetidoraSelecionada;
    private GatewayOpcao gatewaySelecionado;
    private InterfaceOpcao interfaceSelecionada;
    /**
     * Holds the closing payload, which is filled in several steps (movement flags, observation,
     * services, fechamento code) and saved after most changes. Keeping it in the DAO lets an
     * interrupted closing be resumed.
     */
    private DadosFechamento dadosFechamento;
    /**
     * Holds the plan-activation data. The selected interface id and the collected signal are
     * written into its getDadosAtivacao() before RadioRemoteApi.ativarPlano is called.
     */
    private AtivarPlano ativarPlano;
    private StatusTecnicoAtendimento statusTecnico;
    /**
     * Holds the persisted progress flags (habilitado, imagensAnexadas, fechamentoSalvo,
     * assinaturaEnviada, atendimentoFinalizado). atualizarBotoesFechamento reads them to decide
     * which panel reopens when the screen is rebuilt.
     */
    private Etapas etapas;

    /**
     * buscarServicos clears and refills servicosDisponiveis in place, so ServicoAdapter and
     * SelecaoServicos keep pointing at the same list object. servicosSelecionados is what
     * avancarServicoEvent turns into service ids.
     */
    private List<Servico> servicosDisponiveis;
    private List<Servico> servicosSelecionados;
    /**
     * Holds one type label per photo, added together with each entry of fotosFechamento.
     * ArquivoUtil.possuiTiposObrigatorios checks this list against the required types, so it
     * behaves as a multiset: two photos of one type give two entries.
     */
    private List<String> tiposFotos;

    /**
     * Remembers the type chosen in the image dialog across the gallery round trip, because
     * onActivityResult receives no type of its own. If it is blank or null when the result
     * arrives, PADRAO is used.
     */
    private String tipoImagemSelecionada;
    /**
     * assinado means a signature image exists, either restored from disk or set through
     * setAssinado, and it gates finalizarAtendimentoEvent. tirandoFoto keeps the photo panel in
     * front whenever atualizarBotoesFechamento recomputes the layout.
     */
    private boolean assinado = false;
    private boolean tirandoFoto = false;

    private Equipamento equipamentoClienteSelecionado;
    private Equipamento equipamentoTecnicoSelecionado;
    /**
     * These dialogs are never built here: the setters assign them and the flow shows or dismisses
     * them around remote calls. A handler that reaches a dialog before its setter has run would
     * dereference null.
     */
    private Dialog alertaFechamento;
    private Dialog alertaConectado;
    private Dialog alertaPreviewFechamento;
    private Dialog alertaAnexarAssinatura;
    private Dialog alertaAnexarImagens;
    private Dialog alertaEquipamentosCliente;
    private Dialog alertaObtendoEquipamento;
    private Dialog alertaObtendoMaterial;
    private Dialog alertaObtendoSinal;
    private Dialog alertaObtendoAssinatura;
    private Dialog alertaMovimentacaoSAP;
    private Dialog alertaAtualizandoAtendimento;
    private Dialog dialogCarregando;

    /**
     * Points to the current signature image. removerAssinatura copies its absolute path into
     * imagensSalvas so that carregarImagensSalvas can restore it after the activity is recreated.
     */
    private File assinaturaArquivo;
    /**
     * Holds the spinner index of the chosen closing type. selecionarTipoFechamento also mirrors it
     * into dadosFechamento so the same position can be reselected on the next start.
     */
    private Integer posicaoTipoFechamento;

    private Unbinder unbinder;
    private ArrayAdapter<Equipamento> equipamentoClienteAdapter;
    private EquipamentoAutoCompleteAdapter equipamentoAutoCompleteAdapter;

    /**
     * Invariant: entry i here matches child i of gridImagens and photo count quantidadeFotos.
     * While the camera is open there is one extra pending entry at index quantidadeFotos, which
     * onActivityResult either confirms or removes.
     */
    private List<ImagemFechamento> fotosFechamento;
    private List<Equipamento> equipamentosFechamento;
    private List<Equipamento> equipamentosClienteFechamento;
    private List<Equipamento> equipamentosClienteOpcoes;

    private List<Material> materiaisFechamento;

    /**
     * When quantidadeFotos reaches 6 the add-photo control is hidden, and excluirFoto shows it
     * again after any deletion. Example: restoring five saved photos and then taking one more
     * hides it.
     */
    private final int maxFotos = 6;
    private int quantidadeFotos = 0;

    /**
     * Holds the type labels offered as radio buttons in abrirDialogoImagem. It starts from
     * Functions.getTiposImagensPadroes() and can be replaced through setTiposImagens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();

    /**
     * Both lists start empty and are swapped whole by setRepetidoras and setGateways.
     * configurarRepetidoras and configurarGateways then rebuild the spinner adapters from the new
     * contents.
     */
    private RepetidoraLista repetidoras = new RepetidoraLista();
    private GatewayLista gateways = new GatewayLista();

    /**
     * These flags are true until the first spinner callback. That first callback restores the
     * repeater or gateway id saved on atendimento instead of taking the spinner's default position
     * 0.
     */
    private boolean primeiroCarregamentoRepetidora = true;
    private boolean primeiroCarregamentoGateway = true;
    private boolean carregamentoInicial = true;
    /**
     * Set when the barcode reader is opened. onActivityResult parses the COD_BARRAS result only
     * while it is true, and atualizarBotoesFechamento then reopens the equipment list panel.
     */
    private boolean lendoCodigoBarras = false;
    private boolean assinaturaAtiva = false;
    /**
     * Set when a customer-equipment fetch starts or that panel is reopened, and cleared by that
     * panel's back and forward buttons. While it is set, atualizarBotoesFechamento returns to the
     * customer-equipment list and onActivityResult does not raise tirandoFoto.
     */
    private boolean aguardandoEquipamentosCliente = false;
    /**
     * Set by verificarNovamenteEvent and cleared when the connection step advances to photos.
     */
    private boolean verificandoConexao = false;
    /**
     * Persisted list of photo paths with their upload state, plus the signature path. It is kept
     * in step with fotosFechamento on add and delete so that restarts rebuild the same grid.
     */
    private ImagensSalvas imagensSalvas;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.os_assinada_card_view)
    CardView visualizarOSAssinadaCard;

    @BindView(R.id.gateway)
    Spinner gateway;

    @BindView(R.id.group_sim_nao)
    RadioGroup groupSimNao;

    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;

    @BindView(R.id.group_sim_nao_movimentou_equipamento_cli)
    RadioGroup groupSimNaoEquiCliente;

    @BindView(R.id.sim_mov_equip_cli)
    RadioButton simMovEquiCliente;

    @BindView(R.id.nao_mov_equip_cli)
    RadioButton naoMovEquiCliente;

    @BindView(R.id.repetidora)
    Spinner repetidora;

    @BindView(R.id.sim_mov_equip)
    RadioButton simMov;

    @BindView(R.id.nao_mov_equip)
    RadioButton naoMov;

    @BindView(R.id.sim_mov_equip_material)
    RadioButton simMovMaterial;

    @BindView(R.id.nao_mov_equip_material)
    RadioButton naoMovMaterial;

    @BindView(R.id.tipo_fechamento)
    Spinner tipoFechamento;

    @BindView(R.id.data_hora_chegada)
    TextView dataHoraChegada;

    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;

    @BindView(R.id.equipamentos_lista)
    RecyclerView equipamentosLista;

    @BindView(R.id.materiais_lista)
    RecyclerView materiaisLista;

    @BindView(R.id.servicos_lista)
    RecyclerView servicosLista;


    @BindView(R.id.equipamento_cliente)
    Spinner equipamentoCliente;

    @BindView(R.id.equipamentos_autocomplete)
    AutoCompleteTextView equipamentosAutoComplete;

    @BindView(R.id.equipamentos_cliente_lista)
    RecyclerView equipamentosClienteLista;

    /**
     * Shown only when the selected closing type has validaMapeamento (see
     * definirMapeamentoVisibilidade).
     */
    @BindView(R.id.dados_mapeamento)
    LinearLayout dadosMapeamento;

    @BindView(R.id.btnAvancarDadosMapeamento)
    Button avancarDadosMapeamento;

    @BindView(R.id.btnVoltarTesteConexao)
    Button voltarTesteConexao;

    @BindView(R.id.btnVoltarVerificaConexao)
    Button voltarVerificaConexao;

    @BindView(R.id.btnVoltarEquipamento)
    Button voltarEquipamento;

    @BindView(R.id.btnAvancarEquipamento)
    Button avancarEquipamento;

    @BindView(R.id.btnVoltarMaterial)
    Button voltarMaterial;

    @BindView(R.id.btnAvancarMaterial)
    Button avancarMaterial;

    @BindView(R.id.btnVoltarEquipamentoCliente)
    Button voltarEquipamentoCliente;

    @BindView(R.id.btnAvancarEquipamentoCliente)
    Button avancarEquipamentoCliente;

    @BindView(R.id.btnAvancarImagem)
    Button avancarImagem;

    @BindView(R.id.btnVoltarImagem)
    Button voltarImagem;

    @BindView(R.id.btnVoltarObservacaoFechamento)
    Button voltarObservacaoFechamento;

    @BindView(R.id.btnAvancarObservacaoFechamento)
    Button avancarObservacaoFechamento;

    @BindView(R.id.btnVoltarPreviewFechamento)
    Button voltarPreviewFechamento;

    @BindView(R.id.btnAvancarPreviewFechamento)
    Button avancarPreviewFechamento;

    @BindView(R.id.btnFinalizarAtendimento)
    Button finalizarAtendimento;

    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;

    @BindView(R.id.equipamentos_preview)
    TextView equipamentosPreview;

    @BindView(R.id.materiais_preview)
    TextView materiaisPreview;

    @BindView(R.id.equi_cli_preview)
    TextView equipamentosClientePreview;

    @BindView(R.id.observacao_preview)
    TextView observacaoPreview;

    @BindView(R.id.interface_preview)
    TextView interfacePreview;

    @BindView(R.id.sinal_preview)
    TextView sinalPreview;

    @BindView(R.id.drawer)
    DrawerLayout drawer;

    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;

    /**
     * Child views are inserted at index quantidadeFotos, so child order matches the order of
     * fotosFechamento. localizarPreviewFoto depends on that to turn a tapped view into a photo
     * index.
     */
    @BindView(R.id.gridImagens)
    GridLayout gridImagens;

    @BindView(R.id.assinaturaFechamento)
    ImageView previewAssinatura;

    @BindView(R.id.finalizar_atendimento_card)
    CardView assinaturaFechamentoCard;

    @BindView(R.id.previewFinalizacaoCard)
    CardView previewFechamentoCard;

    @BindView(R.id.dados_mapeamento_card)
    CardView dadosMapeamentoCard;

    @BindView(R.id.imagens_fechamento_card)
    CardView imagensFechamentoCard;

    @BindView(R.id.tem_servico_card)
    CardView servicoCobrancaCard;

    @BindView(R.id.observacao_fechamento_card)
    CardView observacaoFechamentoCard;

    @BindView(R.id.tem_movimentacao_equipamento_card)
    CardView movimentaEquipamentosCard;

    @BindView(R.id.tem_movimentacao_equipamento_cliente_card)
    CardView movimentaEquipamentosClienteCard;

    @BindView(R.id.tem_movimentacao_material_card)
    CardView movimentaMateriaisCard;

    @BindView(R.id.tem_movimentacao_equip_cli)
    CardView temMovimentacaoEquipamentoClienteCard;

    @BindView(R.id.tem_movimentacao_equip)
    CardView temMovimentacaoEquipamentoCard;

    @BindView(R.id.tem_movimentacao_material)
    CardView temMovimentacaoMaterialCard;

    @BindView(R.id.teste_conexao_layout)
    LinearLayout testeConexaoLayout;

    @BindView(R.id.verficar_novamente)
    Button verficarNovamente;

    @BindView(R.id.verifica_conexao_card)
    CardView verificaConexaoCard;

    @BindView(R.id.error_conexao_label)
    TextView errorConexaoLabel;

    @BindView(R.id.error_verifica_conexao)
    TextView errorVerificaConexao;

    @BindView(R.id.obtendo_dados)
    ProgressBar obtendoDados;

    @BindView(R.id.btnAvancarTemMovimentacao)
    Button avancarTemMovimentacao;

    @BindView(R.id.btnVoltarTemMovimentacao)
    Button voltarTemMovimentacao;

    @BindView(R.id.btnCriarEquipamento)
    Button criarEquipamento;

    @BindView(R.id.btnVerificarEquipamento)
    Button verificarEquipamento;

    @BindView(R.id.btnVoltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;

    @BindView(R.id.btnVoltarTemMovimentacaoEquiCliente)
    Button voltarTemMovimentacaoEquiCliente;

    @BindView(R.id.btnAvancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;

    @BindView(R.id.btnAvancarTemMovimentacaoEquiCliente)
    Button avancarTemMovimentacaoEquiCliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fech_migra_radio);

        // The screen stays on during the whole closing. onBackPressed clears the flag before
        // navigating up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Binding has to happen before setSupportActionBar and configurarListas, which touch bound
        // views.
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        login = LoginDao.buscarLogin();

        // A missing extra yields 0, and AtendimentoDao.buscar(0) is then treated the same as any
        // unknown code.
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0);
        atendimento = AtendimentoDao.buscar(codAtendimento);

        // When no stored atendimento matches, the screen is left through onBackPressed.
        if (atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }

        // The adapters built in configurarListas receive these exact list instances, so the lists
        // must exist first. Later changes reach the adapters through setEquipamentos or
        // setMateriais followed by notifyDataSetChanged.
        equipamentosFechamento = new ArrayList<>();
        materiaisFechamento = new ArrayList<>();
        fotosFechamento = new ArrayList<>();
        equipamentosClienteFechamento = new ArrayList<>();

        configurarListas();

        servicosDisponiveis = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();
        tiposFotos = new ArrayList<>();

        // ServicoAdapter receives both the selected and the available service lists.
        // buscarServicos later fills the available list in place, so this adapter never needs to
        // be replaced.
        servicosLista.setAdapter(new ServicoAdapter(servicosSelecionados, this, servicosDisponiveis));
        RecyclerView.LayoutManager layout;
        layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layout);

        criarEquipamento.setVisibility(View.VISIBLE);
        verificarEquipamento.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set up on every start and before the data loading below, because later steps call
        // FechamentoPainel.mostrarEtapas and may show dialogs that MigracaoDialogs provides
        // through the setters.
        FechamentoPainel.iniciar(this);
        MigracaoDialogs.setupForActivity(this);
        FechamentoRemoteApi.carregarDadosIniciais(this, login);
        // Missing records are created in memory with the atendimento code. AtivarPlano and
        // DadosFechamento are saved later, while a new Etapas is saved immediately.
        ativarPlano = AtivarPlanoDao.buscar(atendimento.getCodAtendimento());
        if (ativarPlano == null) {
            ativarPlano = new AtivarPlano(atendimento.getCodAtendimento());
        }

        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            // A brand new progress record counts as enabled unless the contract is still
            // AGUARDANDO_INSTALACAO. For example, a status equal to that value gives habilitado
            // false, and atualizarBotoesFechamento then shows the first panel.
            etapas.setHabilitado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        }

        // Runs after etapas is loaded because it reads and updates getImagensAnexadas.
        carregarImagensSalvas();

        // dadosFechamento has to be in place before carregarTiposFechamento and
        // preencherDadosAtendimento, which read its saved code, position and observation.
        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        // The request runs asynchronously. Until setRepetidoras replaces repetidoras and
        // configurarRepetidoras refreshes the spinner, the repeater spinner keeps whatever adapter
        // it had.
        RadioRemoteApi.buscarRepetidoras(this, login);

        carregarTiposFechamento();
        preencherDadosAtendimento();
        ocultarBotoesConexao();
        // null selects the local stock list: filial-filtered when login integrates SAP, otherwise
        // all equipment of the technician.
        carregarEquipamentosAutoComplete(null);
    }

    /**
     * Saving on every pause means leaving through the menu, a configuration change or a camera or
     * gallery round trip keeps all progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        salvarAtendimento();
        salvarEtapas();
        persistirDadosFechamento();
        salvarImagensSalvas();
        // Despite its name this only stores the current signature path into imagensSalvas and
        // saves it. Nothing is deleted.
        removerAssinatura();
    }

    /**
     * Called from outside after the atendimento is refreshed remotely. It repeats the load of
     * onStart but leaves photos and repeaters untouched, and it ends by dismissing
     * dialogCarregando, which must already be set.
     */
    public void recarregarAtendimento(Long codAtendimento) {
        atendimento = AtendimentoDao.buscar(codAtendimento);

        if (atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }

        // A contract still waiting for installation cannot have its plan enabled, so the
        // technician is warned on the drawer.
        if(Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor())) {
            Functions.alertInfor(getDrawer(), getString(R.string.nao_possivel_habilitar_plano));
        }

        ativarPlano = AtivarPlanoDao.buscar(atendimento.getCodAtendimento());
        if (ativarPlano == null) {
            ativarPlano = new AtivarPlano(atendimento.getCodAtendimento());
        }

        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setHabilitado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        }else{
            // Unlike onStart, an existing record is re-evaluated with a stricter rule: habilitado
            // is true only when the status equals HABILITADO. For example, a status that is
            // neither HABILITADO nor AGUARDANDO_INSTALACAO gives true for a new record but false
            // here.
            etapas.setHabilitado(Objects.equals(atendimento.getStatusContrato(), StatusContrato.HABILITADO.getValor()));
            salvarEtapas();
        }

        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        carregarTiposFechamento();
        preencherDadosAtendimento();
        ocultarBotoesConexao();
        dialogCarregando.dismiss();
    }

    /**
     * Rebuilds the signature preview and the photo grid from the persisted paths, then updates
     * etapas.imagensAnexadas from their upload flags.
     */
    private void carregarImagensSalvas() {
        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());
        if (imagensSalvas == null) {
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagensSalvas();
        } else {
            // A blank or missing path leaves the signature state untouched. A path whose file
            // cannot be found still replaces assinaturaArquivo but leaves assinado false.
            if (imagensSalvas.getCaminhoAssinatura() != null && !imagensSalvas.getCaminhoAssinatura().trim().equals("")) {
                File file = ArquivoUtil.buscarArquivo(imagensSalvas.getCaminhoAssinatura());
                assinaturaArquivo = file;
                if (file != null) {
                    assinado = true;
                    assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                }
            }
            // Photos are restored only while the images step is not yet marked attached. Once it
            // is marked, the grid stays empty on later starts.
            if (!etapas.getImagensAnexadas() && imagensSalvas.getImagens() != null) {
                boolean fotosEnviadas = true;
                // fotosEnviadas ends true only when the list is non-empty and every entry is
                // marked sent. For example, three saved photos with one unsent leave the step
                // open.
                if (imagensSalvas.getImagens().size() <= 0) {
                    fotosEnviadas = false;
                }
                for (ImagemSalva caminho : imagensSalvas.getImagens()) {
                    if (!caminho.isEnviada()) {
                        fotosEnviadas = false;
                    }
                    // Entries whose path was stored as the literal text "null" are skipped.
                    if (!caminho.getCaminho().equalsIgnoreCase("null")) {
                        File imagem = ArquivoUtil.buscarArquivo(caminho.getCaminho());
                        if (imagem != null) {
                            boolean permitido = true;
                            // Files already in fotosFechamento are matched by name and skipped, so
                            // running this twice (for example after a second onStart) does not
                            // duplicate previews.
                            for (ImagemFechamento temp : fotosFechamento) {
                                if (temp.getArquivo().getName().equals(imagem.getName())) {
                                    permitido = false;
                                    break;
                                }
                            }
                            if (permitido) {
                                String tipo;
                                // The type label is taken from the file name up to its first
                                // underscore, so a file named FACHADA_123.jpg yields FACHADA.
                                if (imagem.getName().split("_").length >= 1) {
                                    tipo = imagem.getName().split("_")[0];
                                } else {
                                    tipo = "PADRAO";
                                }

                                fotosFechamento.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                tiposFotos.add(tipo);

                                Bitmap compressed;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // inSampleSize 4 makes BitmapFactory decode at a quarter of the
                                // width and height, for example 4000x3000 becomes 1000x750, before
                                // the image is scaled to an 80x80 thumbnail.
                                options.inSampleSize = 4;
                                compressed = BitmapFactory.decodeFile(caminho.getCaminho(), options);
                                compressed = Bitmap.createScaledBitmap(compressed, 80, 80, true);

                                // The photo was appended just above, so index quantidadeFotos
                                // addresses it in fotosFechamento. The count is raised only after
                                // the preview has been inserted.
                                adicionarPreviewFoto(compressed, quantidadeFotos);
                                quantidadeFotos++;

                                if (quantidadeFotos >= maxFotos) {
                                    addImageDocumento.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                // When everything is already uploaded, or the customer-equipment list is pending,
                // the photo panel no longer needs to be forced in front.
                if (aguardandoEquipamentosCliente || fotosEnviadas) {
                    tirandoFoto = false;
                }
                etapas.setImagensAnexadas(fotosEnviadas);
                salvarEtapas();
            }
        }
    }

    /**
     * Called from onPause. Storing the absolute path lets carregarImagensSalvas redraw the
     * signature preview on the next start.
     */
    public void removerAssinatura() {
        if (assinaturaArquivo != null) {
            imagensSalvas.setCaminhoAssinatura(assinaturaArquivo.getAbsolutePath());
            salvarImagensSalvas();
        }
    }

    private void salvarImagensSalvas() {
        ImagensSalvasDao.salvar(imagensSalvas);
    }

    private void ocultarBotoesConexao() {
        voltarTesteConexao.setVisibility(View.GONE);
        voltarVerificaConexao.setVisibility(View.GONE);
    }

    /**
     * Saves everything (including the activation plan, which onPause does not save) and then goes
     * up to the parent activity declared for this screen instead of simply finishing.
     */
    @Override
    public void onBackPressed() {

        salvarAtendimento();

        persistirAtivacaoPlano();
        persistirDadosFechamento();
        salvarEtapas();
        salvarImagensSalvas();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Also used by onCreate and recarregarAtendimento to leave when the atendimento cannot be
        // loaded.
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu return item finishes directly, skipping the saves of onBackPressed. onPause still
     * persists everything except the activation plan. Every item reports as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_return) {
            finish();
        }
        return true;
    }

    /**
     * Builds the spinner from the closing descriptions and restores the previous choice. The
     * spinner position is used as an index into this same list.
     */
    private void carregarTiposFechamento() {
        List<Fechamento> fechamentoList = atendimento.getFechamentos();
        ArrayList<String> listFechamento = new ArrayList<>();
        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());
            // When the closing was already saved, the entry whose code equals the saved code gives
            // both the position and fechamentoSelecionado. Example: saved code 7 at the third
            // entry gives posicaoTipoFechamento 2.
            if (etapas.isFechamentoSalvo() && dadosFechamento.getCodFechamento() != null
                    && fechamento.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                posicaoTipoFechamento = listFechamento.size() - 1;
                fechamentoSelecionado = fechamento;
            }
        }

        // The listener is attached before the adapter. Spinner selections, including the one a new
        // adapter produces, then reach this activity through TipoFechamentoSelectedListener.
        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener(this));
        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);

        // Up to three setSelection calls can run, and the last wins: the position stored in
        // dadosFechamento overrides the saved-code match. A saved closing also locks the spinner.
        if (posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
        }

        if (etapas.isFechamentoSalvo() && posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
            tipoFechamento.setEnabled(false);
        }

        if (dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }
    }

    /**
     * Public so that an outside lookup can pass a PatrimonioTecnico whose equipment list replaces
     * the local stock. A fresh adapter is created on each call, dropping any earlier removals from
     * the suggestions.
     */
    public void carregarEquipamentosAutoComplete(PatrimonioTecnico patrimonioTecnico) {
        if (equipamentosAutoComplete != null) {
            List<Equipamento> equipamentos;
            // A PatrimonioTecnico without a list falls back to the DAO, the same as passing null.
            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            } else {
                if (login.getIntegraSap()) {
                    equipamentos = EquipamentoDao.listarPorTecnicoFilial(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                } else {
                    equipamentos = EquipamentoDao.listarPorTecnico(login.getCodTecnico());
                }
            }
            equipamentoAutoCompleteAdapter = new EquipamentoAutoCompleteAdapter(this, android.R.layout.simple_list_item_1, equipamentos);

            equipamentosAutoComplete.setAdapter(equipamentoAutoCompleteAdapter);

            // Suggestions appear after one typed character. Choosing one both selects and adds it
            // (see selecionarEquipamentoTecnico).
            equipamentosAutoComplete.setThreshold(1);
            equipamentosAutoComplete.setOnItemClickListener((parent, view, position, id) -> selecionarEquipamentoTecnico(parent, view, position, id));
        }

        // Closes the equipment-loading dialog if one was set. The try covers a dialog whose window
        // is already gone.
        try {
            if (alertaObtendoEquipamento != null) {
                alertaObtendoEquipamento.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes the adapter's filtered list, which is also what getItem reads.
     */
    private void selecionarEquipamentoTecnico(AdapterView parent, View view, int position, long id) {
        equipamentoTecnicoSelecionado = equipamentoAutoCompleteAdapter.getItem(position);
        adicionaEquipamentoEvent();
    }


    /**
     * When no technician status is stored, the start time is now, so the arrival time shown is the
     * moment the screen opened. The new status object is not saved here.
     */
    private void preencherDadosAtendimento() {

        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());
        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.dataAtual());
        }

        dataHoraChegada.setText(DataUtil.formatarDataHora(statusTecnico.getInicioAtividade()));
        // Text already in the field is kept unless a non-blank observation was saved, so a saved
        // value overwrites whatever is typed.
        obsFechamentoInsCon.setText(dadosFechamento.getObservacao() != null && !dadosFechamento.getObservacao().trim().equals("") ? dadosFechamento.getObservacao() : obsFechamentoInsCon.getText());
    }

    /**
     * Refreshes the preview texts from the in-memory lists, one toString() per line, for example
     * two items give "A \nB \n". Each part is guarded so one failure does not leave the
     * observation empty.
     */
    public void atualizarPreview() {
        try {
            anexarImagemPreview.setText(etapas.getImagensAnexadas() ? ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());
            sinalPreview.setText(ativarPlano.getDadosAtivacao().getSinalColetado());

            String equi = "";
            String mat = "";
            String equiCli = "";

            for (Equipamento equipamento : equipamentosFechamento) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }

            for (Material material : materiaisFechamento) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }

            for (Equipamento equipamento : equipamentosClienteFechamento) {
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
     * Runs two chained asynchronous calls: first an API token, then the services of the selected
     * closing code. Retrofit delivers both callbacks on the main thread, so touching views inside
     * them is allowed.
     */
    private void buscarServicos() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                // fechamentoSelecionado is read when the token arrives, not when the request
                // starts, so a quick spinner change queries the newer closing.
                Call<BuscaServicosResponse> retornoCall = BuscaServicosApi.buscarServicos(fechamentoSelecionado.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {

                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> buscaResponse) {
                        if (buscaResponse.isSuccessful() && buscaResponse.body() != null) {
                            etapas.setBuscandoServicos(false);
                            BuscaServicosResponse responseServicos = buscaResponse.body();
                            // Clearing in place keeps the list object shared with ServicoAdapter
                            // and SelecaoServicos. Every service is reset to unselected before it
                            // is offered.
                            servicosDisponiveis.clear();
                            for (Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicosDisponiveis.add(servico);
                            }

                            // The fetched services are stored on atendimento but saved only the
                            // next time salvarAtendimento runs.
                            atendimento.setServicos(responseServicos.getServicos());
                            atualizarBotoesFechamento();
                        }
                    }

                    // Failures of either call are dropped: the available list simply keeps its old
                    // contents.
                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable throwable) {
                        Toast.makeText(FechMigraRadioActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                Toast.makeText(FechMigraRadioActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Rebuilds the preview from what was saved in dadosFechamento rather than from the on-screen
     * lists. It is used once the closing has been saved and the preview or final step must be
     * shown again.
     */
    private void carregarDadosFechamento() {
        try {
            Fechamento fechamento = new Fechamento();
            // The saved closing is found by code, and the spinner is then reselected by matching
            // its description text, because the adapter holds strings only. The spinner is locked
            // afterwards.
            for (Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }
            int index;
            for (index = 0; index < tipoFechamento.getAdapter().getCount(); index++) {
                if (tipoFechamento.getAdapter().getItem(index).toString().equals(fechamento.getDescricaoFechamento())) {
                    break;
                }
            }
            tipoFechamento.setSelection(index);
            tipoFechamento.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            anexarImagemPreview.setText(etapas.getImagensAnexadas() ? ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());
            sinalPreview.setText(ativarPlano.getDadosAtivacao().getSinalColetado());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without SAP only codes were saved (see salvarDadosFechamento), so the equipment and
        // materials are reloaded from the local DAOs by those codes.
        try {
            if (!login.getIntegraSap()) {
                if (dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    long[] codProdutos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];
                    for (int i = 0; i < codProdutos.length; i++) {
                        codProdutos[i] = dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();
                    }
                    equipamentosFechamento = EquipamentoDao.buscarPorCodigos(codProdutos);
                }
                if (dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacaoMateriais().size()];
                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = ((MovimentacaoMaterialItem) dadosFechamento.getMovimentacaoMateriais().get(i)).getCodMaterial();
                    }

                    materiaisFechamento = MaterialDao.buscarPorCodigos(codMateriaiss);
                    // The DAO returns materials without the chosen amounts, so each one gets the
                    // quantity stored with its matching code.
                    for (Material mat : materiaisFechamento) {
                        for (MovimentacaoMaterialItem temp : dadosFechamento.getMovimentacaoMateriais()) {
                            if (temp.getCodMaterial().longValue() == mat.getCodMaterial().longValue()) {
                                mat.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }
            } else {
                // With SAP the full objects were saved, so they are taken as they are. This
                // replaces the list instances the adapters were built with.
                equipamentosFechamento = dadosFechamento.getEquipamentos();
                materiaisFechamento = dadosFechamento.getMateriais();
            }

            String equi = "";
            String mat = "";
            String equiCli = "";

            for (Equipamento equipamento : equipamentosFechamento) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }

            for (Material material : materiaisFechamento) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }

            // Without SAP the customer-equipment preview lists product codes, one per line, from
            // the saved movement items.
            if (login.getIntegraSap()) {
                equipamentosClienteFechamento = dadosFechamento.getEquipamentosCliente();
                for (Equipamento equipamento : equipamentosClienteFechamento) {
                    equiCli = equiCli.concat(String.format("%s \n", equipamento.toString()));
                }
            } else {
                if (dadosFechamento.getMovimentacaoEquipamentosCliente() != null) {
                    for (MovimentacaoEquipamentoItem equipamento : dadosFechamento.getMovimentacaoEquipamentosCliente()) {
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
            observacaoPreview.setText(dadosFechamento.getObservacao());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void mostrarPreviewFinalizacao() {
        carregarDadosFechamento();
        FechamentoPainel.definirTextoAvancar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        avancarPreviewFechamento.setOnClickListener(this::finalizarPreview);
        voltarPreviewFechamento.setVisibility(View.GONE);
        FechamentoPainel.mostrarEtapas(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    private void finalizarPreview(View view) {
        enviarFechamento();
    }

    /**
     * Calling setAdapter makes the spinner report its first item, which goes through
     * RepetidoraSelectListener to selecionarRepetidora. That is where a saved repeater id is
     * restored.
     */
    public void configurarRepetidoras() {
        if (repetidora != null) {
            repetidora.setOnItemSelectedListener(new RepetidoraSelectListener(this));
            ArrayAdapter<RepetidoraOpcao> adapterRepetidora = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, repetidoras.getRepetidoras());
            adapterRepetidora.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            repetidora.setAdapter(adapterRepetidora);
            repetidoraSelecionada = null;
            primeiroCarregamentoRepetidora = true;
        }
    }

    /**
     * value is a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void mostrarObtendoDados(int value) {
        if (obtendoDados != null) {
            obtendoDados.setVisibility(value);
        }
    }

    /**
     * position is the spinner index from RepetidoraSelectListener. Every call ends by requesting
     * the gateways for the resulting repeater.
     */
    public void selecionarRepetidora(Integer position) {
        // On the first call with a saved id, the list is searched for that id and the spinner is
        // moved there. Example: a saved id 15 at index 3 selects index 3 and clears the first-load
        // flag.
        if (primeiroCarregamentoRepetidora && atendimento.getIdRepetidora() != null) {
            int index = 0;
            if (atendimento.getIdRepetidora() != null) {
                for (; index < repetidoras.getRepetidoras().size(); index++) {
                    if (atendimento.getIdRepetidora().longValue() == repetidoras.getRepetidoras().get(index).getId().longValue()) {
                        break;
                    }
                }
            }
            if (index == repetidoras.getRepetidoras().size()) {
                index = position;
            }
            repetidora.setSelection(index);
            primeiroCarregamentoRepetidora = false;
            repetidoraSelecionada = repetidoras.getRepetidoras().get(index);
        } else {
            // A manual change disables advancing from the mapping step until an interface is set
            // again (selecionarInterface enables it).
            repetidoraSelecionada = (RepetidoraOpcao) repetidora.getItemAtPosition(position);
            avancarDadosMapeamento.setEnabled(false);
        }
        RadioRemoteApi.buscarGateways(this, login);
    }

    /**
     * Like configurarRepetidoras: the new adapter triggers GatewaySelectListener, and the
     * interface choice is cleared because it belongs to the previous gateway.
     */
    public void configurarGateways() {
        if (gateway != null) {
            gateway.setOnItemSelectedListener(new GatewaySelectListener(this));
            ArrayAdapter<GatewayOpcao> adapterGateways = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, gateways.getGateways());
            adapterGateways.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            gateway.setAdapter(adapterGateways);
            gatewaySelecionado = null;
            interfaceSelecionada = null;
        }
    }

    /**
     * On the first load the saved gateway id is restored and its saved interface is reselected
     * right away. Later changes only record the gateway, leaving the interface to
     * selecionaInterfaceEvent.
     */
    public void selecionarGateway(Integer position) {
        if (primeiroCarregamentoGateway && atendimento.getIdGateway() != null) {
            int index = 0;
            if (atendimento.getIdGateway() != null) {
                for (; index < gateways.getGateways().size(); index++) {
                    if (atendimento.getIdGateway().longValue() == gateways.getGateways().get(index).getId().longValue()) {
                        break;
                    }
                }
            }
            if (index == gateways.getGateways().size()) {
                index = position;
            }
            gateway.setSelection(index);
            primeiroCarregamentoGateway = false;
            gatewaySelecionado = gateways.getGateways().get(index);
            selecionarInterface();
        } else {
            gatewaySelecionado = (GatewayOpcao) gateway.getItemAtPosition(position);
        }
    }

    /**
     * Runs only when atendimento already carries an interface id. It finds that id among the
     * gateway's interfaces and stores the full repeater, gateway and interface triple.
     */
    private void selecionarInterface() {
        if (atendimento.getIdInterface() != null) {
            int index = 0;
            for (; index < gatewaySelecionado.getInterfaces().size(); index++) {
                if (atendimento.getIdInterface().longValue() == gatewaySelecionado.getInterfaces().get(index).getId().longValue()) {
                    break;
                }
            }
            if (index == gatewaySelecionado.getInterfaces().size()) {
                return;
            }
            interfaceSelecionada = gatewaySelecionado.getInterfaces().get(index);
            atendimento.setIdRepetidora(repetidoraSelecionada.getId());
            atendimento.setIdGateway(gatewaySelecionado.getId());
            atendimento.setIdInterface(interfaceSelecionada.getId());
            // The activation data keeps the interface id as text, for example an id of 42 is
            // stored as "42".
            ativarPlano.getDadosAtivacao().setIDInterface(interfaceSelecionada.getId().toString());
            salvarAtendimento();
            persistirAtivacaoPlano();
            interfacePreview.setText(interfaceSelecionada.toString());
            // This is where the mapping advance button becomes enabled again after
            // selecionarRepetidora disabled it.
            avancarDadosMapeamento.setEnabled(true);
        }
    }

    private void definirMapeamentoVisibilidade(boolean validaMapeamento) {
        dadosMapeamento.setVisibility(validaMapeamento ? View.VISIBLE : View.GONE);
    }

    /**
     * Called through TipoFechamentoSelectedListener. It stores the position, resolves the closing
     * by description, starts the services fetch, redraws the panels and applies the mapping
     * visibility.
     */
    public void selecionarTipoFechamento(Integer posicao) {
        posicaoTipoFechamento = posicao;
        dadosFechamento.setPosicaoTipoFechamento(posicao);
        persistirDadosFechamento();
        // The closing is matched by its description text, and the first equal description wins.
        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();
        for (Fechamento fechamento : atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                fechamentoSelecionado = fechamento;
                break;
            }
        }

        // buscarServicos is asynchronous and calls atualizarBotoesFechamento again on success, so
        // the panel below may be redrawn once the services arrive.
        buscarServicos();
        atualizarBotoesFechamento();
        definirMapeamentoVisibilidade(fechamentoSelecionado.getValidaMapeamento());
    }

    /**
     * Central router that decides which single step panel is visible from the closing type, the
     * etapas flags and the transient flags. Each mostrarEtapas call takes 13 visibility values,
     * one per step panel, in a fixed order.
     */
    private void atualizarBotoesFechamento() {
        // For this closing code every panel is hidden.
        if (fechamentoSelecionado.getCodFechamento() == -100) {
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else if (etapas.isAtendimentoFinalizado()) {
            FechamentoPainel.mostrarEtapas(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, GONE, View.VISIBLE);
        } else if (FechamentoRegras.isFechamentoAtivacao(fechamentoSelecionado, ativarPlano)) {

            voltarObservacaoFechamento.setVisibility(View.VISIBLE);
            // An activation closing that is already saved goes straight to its end: either the
            // signature panel, requesting a new signature when none is active or present, or the
            // preview with a finish button.
            if (etapas.isFechamentoSalvo()) {
                carregarDadosFechamento();
                // The preview's advance button is rebound to a direct send in both branches, so
                // the confirmation dialog is skipped once the data is saved.
                if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!etapas.isAssinaturaEnviada()) {
                        if (!assinaturaAtiva && !assinado) {
                            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                        }
                        FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, View.VISIBLE, GONE);
                    } else {
                        FechamentoPainel.definirTextoAvancar(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                        avancarPreviewFechamento.setOnClickListener(this::enviarFechamentoComAssinatura);
                        voltarPreviewFechamento.setVisibility(View.GONE);
                        FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, View.VISIBLE, GONE, GONE);
                    }
                } else {
                    FechamentoPainel.definirTextoAvancar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(this::enviarFechamentoSemAssinatura);
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, View.VISIBLE, GONE, GONE);
                }
            } else {
                // An unsaved activation closing resumes where the transient flags point. Priority:
                // photo in progress, then pending customer equipment, then barcode reading, then
                // required but unattached images, and otherwise the movement cascade.
                voltarImagem.setVisibility(View.GONE);
                // If the contract is neither HABILITADO nor marked enabled in etapas, only the
                // first panel is shown.
                if ((atendimento.getStatusContrato() != null && atendimento.getStatusContrato().equals(StatusContrato.HABILITADO.getValor())) || etapas.isHabilitado()) {
                    if (!tirandoFoto) {
                        if (aguardandoEquipamentosCliente) {
                            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                        } else if (lendoCodigoBarras) {
                            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                        } else if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                            FechamentoPainel.mostrarEtapas(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                        } else {
                            proximaEtapaMovimentacao();
                        }
                    } else {
                        FechamentoPainel.mostrarEtapas(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                    }
                } else {
                    FechamentoPainel.mostrarEtapas(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }

                FechamentoPainel.definirTextoAvancar(getString(R.string.avancar));
                avancarPreviewFechamento.setCompoundDrawables(null, null, getDrawable(R.drawable.icone_botao_prosseguir_24px), null);
            }
        } else {

            // Non-activation closings have no movement steps: unsaved ones open the observation
            // panel (or photos while a photo is pending). Saved ones open the preview with a
            // direct send, and finished ones the last panel.
            voltarImagem.setVisibility(View.VISIBLE);
            voltarObservacaoFechamento.setVisibility(View.GONE);
            if (!etapas.isFechamentoSalvo()) {
                if (!tirandoFoto) {
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
                } else {
                    FechamentoPainel.mostrarEtapas(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
                FechamentoPainel.definirTextoAvancar(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
            } else if (!etapas.isAtendimentoFinalizado()) {
                carregarDadosFechamento();
                FechamentoPainel.definirTextoAvancar(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                avancarPreviewFechamento.setOnClickListener(this::enviarFechamentoPreview);
                voltarPreviewFechamento.setVisibility(View.GONE);
                FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, View.VISIBLE, GONE, GONE);
            } else {
                FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, View.VISIBLE);
            }
        }
    }

    /**
     * These three wrappers do the same thing. They exist as separate method references for the
     * different listener assignments.
     */
    private void enviarFechamentoComAssinatura(View view) {
        enviarFechamento();
    }

    private void enviarFechamentoSemAssinatura(View view) {
        enviarFechamento();
    }

    private void enviarFechamentoPreview(View view) {
        enviarFechamento();
    }

    /**
     * Each list gets its own LinearLayoutManager, because a layout manager can be attached to one
     * RecyclerView at a time.
     */
    private void configurarListas() {
        RecyclerView.LayoutManager layout;

        equipamentosLista.setAdapter(new EquipamentoAdapter(equipamentosFechamento, this));
        layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosLista.setLayoutManager(layout);

        materiaisLista.setAdapter(new MaterialAdapter(materiaisFechamento, this));
        layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        materiaisLista.setLayoutManager(layout);

        equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(equipamentosClienteFechamento, this));
        layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosClienteLista.setLayoutManager(layout);

    }

    /**
     * With validaMapeamento, the triple is copied into atendimento and RadioRemoteApi collects the
     * radio signal. Without it, the signal is blanked and confirmation is asked for directly.
     */
    @OnClick(R.id.btnAvancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {
        if (fechamentoSelecionado.getValidaMapeamento()) {
            // An interface has to exist and be chosen. A gateway without interfaces blocks this
            // step with a message.
            if (gatewaySelecionado.getInterfaces() == null || gatewaySelecionado.getInterfaces().size() == 0 || interfaceSelecionada == null) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_selecionar_uma_interface));
            } else {
                atendimento.setIdRepetidora(repetidoraSelecionada.getId());
                atendimento.setIdGateway(gatewaySelecionado.getId());
                atendimento.setIdInterface(interfaceSelecionada.getId());
                salvarAtendimento();
                RadioRemoteApi.coletarSinal(this, login);
            }
        } else {
            // An empty signal makes mostrarConfirmacaoSinal show the could-not-be-collected
            // message.
            ativarPlano.getDadosAtivacao().setSinalColetado("");
            salvarAtendimento();
            mostrarConfirmacaoSinal();
        }
    }

    /**
     * Asks the technician to confirm the collected signal, and confirming triggers plan
     * activation. The signal is stored as text and parsed as an integer, where lower (more
     * negative) is worse.
     */
    public void mostrarConfirmacaoSinal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirmar_valor_sinal));
        String sinalMsg;
        // Bands: -76 or lower is very bad, -75 to -73 bad, -72 to -70 regular, above -70 good.
        // Example: -74 fails the first test, passes "<= -73" and is labelled bad. -65 falls
        // through to good.
        if (ativarPlano.getDadosAtivacao().getSinalColetado() != null && !ativarPlano.getDadosAtivacao().getSinalColetado().equals("")) {
            Integer sinal = Integer.parseInt(ativarPlano.getDadosAtivacao().getSinalColetado());
            if (sinal <= -76) {
                sinalMsg = String.format("A qualidade do sinal de rádio coletado está em <b>%s</b> (muito ruim), o que é abaixo do aceitável, o plano poderá ser ativado, porém um aviso será enviado para os gestores responsáveis, informando sobre a qualidade do sinal.", sinal);
            } else if (sinal <= -73) {
                sinalMsg = String.format("A qualidade do sinal de rádio coletado está em <b>%s</b> (ruim), o que é abaixo do aceitável, o plano poderá ser ativado, porém um aviso será enviado para os gestores responsáveis, informando sobre a qualidade do sinal.", sinal);
            } else if (sinal <= -70) {
                sinalMsg = String.format("A qualidade do sinal coletado está em <b>%s</b> (regular)", sinal);
            } else {
                sinalMsg = String.format("A qualidade do sinal coletado está em <b>%s</b> (bom)", sinal);
            }
        } else {
            sinalMsg = String.format("Atenção, %s a qualidade do sinal de rádio não pode ser coletado.", login.getNomeTecnico());
        }
        // Html.fromHtml turns the <b> tags around the value into bold text. Cancel only closes the
        // dialog.
        builder.setMessage(Html.fromHtml(sinalMsg))
                .setPositiveButton(getString(R.string.confirmar), (dialog, which) -> confirmarAtivacaoSinal(dialog, which))
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                });
        builder.create().show();
    }

    /**
     * Fills the closing code, atendimento code and, when mapping is validated, the interface id
     * into both the activation data and the closing payload.
     */
    private void confirmarAtivacaoSinal(DialogInterface dialog, int which) {
        ativarPlano.getDadosAtivacao().setIdFechamento(fechamentoSelecionado.getCodFechamento());
        ativarPlano.getDadosAtivacao().setCodAtendimento(atendimento.getCodAtendimento());
        if (fechamentoSelecionado.getValidaMapeamento()) {
            ativarPlano.getDadosAtivacao().setIDInterface(interfaceSelecionada.getId().toString());
            dadosFechamento.setIdInterface(interfaceSelecionada.getId());
        }
        // Both records are saved before RadioRemoteApi.ativarPlano runs, so the stored state
        // matches what is sent.
        persistirAtivacaoPlano();
        persistirDadosFechamento();
        RadioRemoteApi.ativarPlano(this, login);
    }

    /**
     * Once the images are marked attached, the flow moves on to stock movement. Otherwise it goes
     * to the photo panel with its back button hidden.
     */
    @OnClick(R.id.btnAvancarTesteConexao)
    public void avancarTesteConexaoEvent() {
        if (etapas.getImagensAnexadas()) {
            proximaEtapaMovimentacao();
        } else {
            verificandoConexao = false;
            voltarImagem.setVisibility(View.GONE);
            FechamentoPainel.mostrarEtapas(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Shows the connection test layout again and hides the retry button.
     */
    @OnClick(R.id.verficar_novamente)
    public void verificarNovamenteEvent() {
        getTesteConexaoLayout().setVisibility(View.VISIBLE);
        getVerficarNovamente().setVisibility(View.GONE);
        verificandoConexao = true;
    }

    /**
     * Leaves the photo panel for the observation panel and clears tirandoFoto, so later redraws
     * stop forcing photos in front.
     */
    @OnClick(R.id.btnVoltarImagem)
    public void voltarImagemEvent() {
        FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
        tirandoFoto = false;
    }

    /**
     * Decides between uploading, blocking and skipping, based on whether the closing requires
     * images and whether every required type has a photo.
     */
    @OnClick(R.id.btnAvancarImagem)
    public void avancarImagemEvent() {
        // Example: with required types [FACHADA, EQUIPAMENTO] and tiposFotos [FACHADA], permitido
        // is false whenever images are required.
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamentoSelecionado.getImagensFechamento(), tiposFotos);

        if (fechamentoSelecionado.getImagensConclusaoVisita() && permitido) {
            // The button is hidden while the upload dialog runs, so it cannot be pressed twice.
            // FechamentoRemoteApi.enviarImagens performs the upload.
            if (fotosFechamento.size() > 0) {
                avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                FechamentoRemoteApi.enviarImagens(this, login, atendimento, fotosFechamento);
            } else {
                proximaEtapaMovimentacao();
            }
        } else if (fechamentoSelecionado.getImagensConclusaoVisita() && !permitido) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita() && fotosFechamento.size() > 0) {
            avancarImagem.setVisibility(View.GONE);
            alertaAnexarImagens.show();
            FechamentoRemoteApi.enviarImagens(this, login, atendimento, fotosFechamento);
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita()) {
            tirandoFoto = false;
            if (FechamentoRegras.isFechamentoAtivacao(fechamentoSelecionado, ativarPlano)) {
                proximaEtapaMovimentacao();
            } else {
                atualizarPreview();
                FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
            }
        } else {
            atualizarPreview();
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        }
    }

    /**
     * An optional equipment rule returns to its yes/no question. Otherwise back leads to the
     * photos.
     */
    @OnClick(R.id.btnVoltarEquipamento)
    public void voltarEquipamentoEvent() {
        lendoCodigoBarras = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            voltarParaImagens();
        }
    }

    /**
     * Leaving the equipment list needs at least one item unless atendimento already has a
     * docEntry. It then routes to the next enabled movement step, or to the observation panel.
     */
    @OnClick(R.id.btnAvancarEquipamento)
    public void avancarEquipamentoEvent() {
        Boolean movimenta;
        // Example: an empty list with no docEntry shows the alert and stays on this panel.
        if (equipamentosFechamento.size() < 1 && atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            lendoCodigoBarras = false;
            movimenta = true;
            dadosFechamento.setMovimentaEquipamento(movimenta);

            // When stock movement is off for this atendimento, or the material rule is NAO, the
            // customer-equipment rule is checked next.
            if (!atendimento.getMovimentaEstoqueAtendimento() || atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (!atendimento.getMovimentaEstoqueAtendimento() || atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
                } else {
                    // comprova se quer preencher equipamento do cliente
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        movimenta = true;
                        dadosFechamento.setMovimentaEquipamentoCliente(movimenta);
                        buscarEquipamentosCliente();
                        FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                    } else {
                        FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                    }
                }
            } else {

                // comprova se quer preencher material
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    movimenta = true;
                    dadosFechamento.setMovimentaMaterial(movimenta);
                    buscarMateriais();
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            }
        }
    }

    /**
     * Back from the material list goes to the material question when the rule is OPCIONAL,
     * otherwise to the equipment step, or to the photos when equipment is NAO.
     */
    @OnClick(R.id.btnVoltarMaterial)
    public void voltarMaterialEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                mostrarMovimentacaoEquipamento();
            } else {
                voltarParaImagens();
            }
        }
    }

    /**
     * With stock movement on, at least one material is required unless a docEntry exists. The flow
     * then goes to customer equipment (question or list) or to the observation panel.
     */
    @OnClick(R.id.btnAvancarMaterial)
    public void avancarMaterialEvent() {

        // With stock movement off, the user is told so and taken straight to the observation
        // panel.
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (materiaisFechamento.size() < 1 && atendimento.getDocEntry() == null) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
            } else if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                // comprova se quer preencher equipamento do cliente
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    buscarEquipamentosCliente();
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
            }
        } else {
            // The dialog does not block, so the panel below changes right away.
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
        }
    }

    /**
     * Does something only for activation closings. It returns to the last movement step whose rule
     * is not NAO, checking customer equipment, then material, then equipment, and otherwise the
     * photos.
     */
    @OnClick(R.id.btnVoltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        if (FechamentoRegras.isFechamentoAtivacao(fechamentoSelecionado, ativarPlano)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoEquipamentoCliente();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoMaterial();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoEquipamento();
                } else {
                    voltarParaImagens();
                }
            } else {
                voltarParaImagens();
            }
        }
    }

    /**
     * A blank observation blocks advancing. A non-blank one is saved, then the flow moves to the
     * services panel when charges apply, otherwise to the preview, or to the photos if they are
     * still required.
     */
    @OnClick(R.id.btnAvancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            persistirDadosFechamento();
            // Functions.hasExibeCobranca decides whether the services-and-charge panel is shown
            // for this closing.
            if (Functions.hasExibeCobranca(fechamentoSelecionado, atendimento)) {
                FechamentoPainel.mostrarEtapa(FechamentoPainel.EtapaPainel.ServicoCobrancaCard.getPosicao());
            } else if (FechamentoRegras.isFechamentoAtivacao(fechamentoSelecionado, ativarPlano)) {
                atualizarPreview();
                FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
            } else if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                voltarImagem.setVisibility(View.VISIBLE);
                FechamentoPainel.mostrarEtapas(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            } else {
                atualizarPreview();
                FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Copies the selected service ids into dadosFechamento, for example selecting services 3 and 9
     * stores [3, 9]. It then routes like the observation step.
     */
    @OnClick(R.id.btnAvancarServicos)
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<>();
        for (Servico servico : servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }

        // Not saved here. The next onPause or the final salvarDadosFechamento writes it to the
        // DAO.
        dadosFechamento.setServicos(servicosIds);

        if (FechamentoRegras.isFechamentoAtivacao(fechamentoSelecionado, ativarPlano)) {
            atualizarPreview();
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        } else if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
            tirandoFoto = true;
            voltarImagem.setVisibility(View.VISIBLE);
            FechamentoPainel.mostrarEtapas(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            atualizarPreview();
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        }
    }

    @OnClick(R.id.btnVoltarServicos)
    public void voltarServicoEvent() {
        FechamentoPainel.mostrarEtapa(FechamentoPainel.EtapaPainel.ObservacaoFechamento.getPosicao());
    }

    /**
     * SelecaoServicos edits servicosSelecionados and refreshes servicosLista itself.
     */
    @OnClick(R.id.adiciona_servico)
    public void adicionarServicoEvent() {
        SelecaoServicos.abrir(this, fechamentoSelecionado, servicosDisponiveis, servicosSelecionados, servicosLista);
    }

    /**
     * Activation closings go back to the observation panel. The others go back to the photos when
     * images are not attached, otherwise to the observation panel.
     */
    @OnClick(R.id.btnVoltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (FechamentoRegras.isFechamentoAtivacao(fechamentoSelecionado, ativarPlano)) {
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
        } else if (!etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            voltarImagem.setVisibility(View.VISIBLE);
            FechamentoPainel.mostrarEtapas(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
        }
    }

    /**
     * Confirming here is the normal way to save and send. Listeners set later by
     * mostrarPreviewFinalizacao or atualizarBotoesFechamento replace this binding.
     */
    @OnClick(R.id.btnAvancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so an outside tap or back press cannot dismiss it. Only the two buttons
        // close it.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), (dialog, which) -> confirmarEnvioFechamento(dialog, which))
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                });
        builder.create().show();
    }

    private void confirmarEnvioFechamento(DialogInterface dialog, int which) {
        iniciarSalvamentoFechamento();
    }

    /**
     * A new signature is requested only while no request is active. assinaturaAtiva is set from
     * outside through setAssinaturaAtiva.
     */
    @OnClick(R.id.btnAssinarNovamente)
    public void assinarNovamenteEvent() {
        if (!assinaturaAtiva) {
            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
        }
    }

    /**
     * The signature upload starts only when a signature exists.
     * FechamentoRemoteApi.enviarAssinatura sends assinaturaArquivo while its dialog is shown.
     */
    @OnClick(R.id.btnFinalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        if (assinado) {
            alertaAnexarAssinatura.show();
            FechamentoRemoteApi.enviarAssinatura(this, login, atendimento, assinaturaArquivo);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    /**
     * Adds the chosen stock item to the equipment list. The text box must not be blank, so
     * clearing the text cancels the selection.
     */
    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent() {
        if (equipamentoTecnicoSelecionado != null && !equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Long selecionado = equipamentoTecnicoSelecionado.getCodProduto();

            // The item is fetched again by technician and product code, so only equipment still in
            // this technician's stock can be added. A lookup miss adds nothing and shows no
            // message.
            Equipamento equipamento = EquipamentoDao.buscarPorTecnicoProduto(login.getCodTecnico(), selecionado);

            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                // Functions.validaMovimentacaoEquipamento decides on duplicates by type. The
                // refusal message is shown only when the rule does not allow several movements of
                // one type.
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, equipamentosFechamento, permiteVariasMovMesmoTipoEquip, login.getIntegraSap());
                if (permitido) {
                    equipamentosFechamento.add(equipamento);
                    // An added item leaves the suggestions and clears the text box.
                    // removerEquipamentoFechamento puts it back.
                    removerEquipamentoDaBusca(equipamentoTecnicoSelecionado);
                } else {
                    if (!permiteVariasMovMesmoTipoEquip) {
                        Functions.DialogPers(this, getString(R.string.nao_permitido_mov_equipamento_tipo), getString(R.string.btn_ok));
                    }
                }
            }

            ((EquipamentoAdapter) equipamentosLista.getAdapter()).setEquipamentos(equipamentosFechamento);
            equipamentosLista.getAdapter().notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * Material selection happens in MaterialSelecaoUtil, filtered by the technician's SAP filial.
     */
    @OnClick(R.id.adicionaMaterial)
    public void selecionarMaterialEvent() {
        MaterialSelecaoUtil.abrir(this, atendimento.getFilialSapTecnico());
    }

    /**
     * The flag makes onActivityResult treat the next COD_BARRAS result as a MAC address.
     */
    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        lendoCodigoBarras = true;
        LeitorCodigoBarras.abrir(this);
    }

    /**
     * Builds a full-screen dialog with one radio button per image type. Types required by the
     * closing get the suffix " (*OBRIGATÓRIO)", which abrirGaleria and tirarFotoComTipo strip off
     * again.
     */
    private void abrirDialogoImagem() {
        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();
        RadioButton radioButton;
        // No ids are set here: RadioGroup gives generated ids to children added without one, and
        // the handlers compare those ids with getCheckedRadioButtonId.
        for (String tipo : tiposImagens) {
            radioButton = new RadioButton(this);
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

        dialogView.findViewById(R.id.galeria).setOnClickListener(view -> abrirGaleria(radioButtons, radioGroup, imageDialog, view));

        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(view -> tirarFotoComTipo(radioButtons, radioGroup, imageDialog, view));

        dialogView.findViewById(R.id.cancelar).setOnClickListener(view -> imageDialog.dismiss());

        imageDialog.setContentView(dialogView);
        if (imageDialog.getWindow() == null) {
            throw new AssertionError();
        }
        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        // The window is sized to the full display in pixels, for example 1080x2340, so the
        // translucent background covers the screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        imageDialog.getWindow().setLayout(size.x, size.y);

        imageDialog.show();
    }

    /**
     * The chosen type must be known before the picker opens, because the gallery result carries no
     * type. It is kept in tipoImagemSelecionada.
     */
    private void abrirGaleria(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
        boolean ok = false;
        String texto = "PADRAO";
        for (RadioButton temp : (List<RadioButton>) radioButtons) {
            if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                // Removing the suffix gives back the plain type, so "FACHADA (*OBRIGATÓRIO)"
                // becomes "FACHADA".
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }
        if (ok) {
            tipoImagemSelecionada = texto.trim().equals("") ? "PADRAO" : texto.trim();
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            // The chooser offers generic content pickers and also the MediaStore image picker as
            // an extra initial option.
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

            // The result arrives in onActivityResult with the GALERIA request code.
            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)), CodigoRequisicao.GALERIA.getCodigo());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Same type resolution as abrirGaleria, but the type goes straight into abrirCamera, which
     * names the file and records the pending photo.
     */
    private void tirarFotoComTipo(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
        boolean ok = false;
        String texto = "PADRAO";
        for (RadioButton temp : (List<RadioButton>) radioButtons) {
            if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }
        if (ok) {
            abrirCamera(texto.trim().equals("") ? "PADRAO" : texto.trim());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * The dialog opens only when PermissaoUtil reports the needed permissions are granted.
     */
    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);

        if (abrirDialogo) {
            abrirDialogoImagem();
        }
    }

    /**
     * Adds the spinner's current customer equipment to the closing list, at most once per product
     * code.
     */
    @OnClick(R.id.adicionaEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getSelectedItem();
        if (equipamentoClienteSelecionado != null) {
            boolean add = true;

            // Duplicates are detected by codProduto, so two objects with the same code count as
            // one.
            for (Equipamento equ : equipamentosClienteFechamento) {
                if (equ.getCodProduto().longValue() == equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }

            if (add) {
                equipamentosClienteFechamento.add(equipamentoClienteSelecionado);
            }

            // The item is taken out of the spinner options even when it was already in the list.
            removerEquipamentoClienteDisponivel(equipamentoClienteSelecionado);

            equipamentoClienteSelecionado = null;
            ((EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter()).setEquipamentos(equipamentosClienteFechamento);
            equipamentosClienteLista.getAdapter().notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * Clears the pending-customer-equipment flag, then goes back to the customer-equipment
     * question if that rule is OPCIONAL. Otherwise it returns to material, equipment or photos,
     * whichever rule is not NAO first.
     */
    @OnClick(R.id.btnVoltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        aguardandoEquipamentosCliente = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
        } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoMaterial();
        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            voltarParaImagens();
        }
    }

    /**
     * Clearing the flag stops atualizarBotoesFechamento from reopening this list. The flow goes on
     * to the observation panel.
     */
    @OnClick(R.id.btnAvancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {
        aguardandoEquipamentosCliente = false;
        FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
    }

    /**
     * index addresses fotosFechamento for the type label and upload icon. The view itself is
     * inserted at quantidadeFotos, so callers must pass the same value before raising the count.
     */
    private void adicionarPreviewFoto(Bitmap fotoDocumento, int index) {
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());
        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = temp.findViewById(R.id.tipo);

        // The upload state decides the icon, so restored photos that were already sent show as
        // uploaded.
        tipo.setText(fotosFechamento.get(index).getTipo());

        if (fotosFechamento.get(index).isEnviada()) {
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }

        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener(this::localizarPreviewFoto);

        // Inserting at quantidadeFotos rather than at the end keeps the photos before any other
        // child the grid may contain.
        gridImagens.addView(temp, quantidadeFotos);
    }

    /**
     * Turns the tapped view into its grid index, which equals its index in fotosFechamento.
     */
    private void localizarPreviewFoto(View view) {
        int i;
        for (i = 0; i < gridImagens.getChildCount(); i++) {
            if (gridImagens.getChildAt(i).equals(view)) {
                break;
            }
        }

        mostrarPreviewFoto(i);
    }

    /**
     * Decodes the file at a quarter of its size and scales it to 380x350 for the dialog. The excluir button
     * deletes the photo at this position.
     */
    private void mostrarPreviewFoto(int posicao) {
        ImagemFechamento fotoFechamentoTemp = fotosFechamento.get(posicao);

        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), posicao + 1));

        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(v1 -> imageDialog.dismiss());

        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(view -> excluirFoto(posicao, imageDialog, view));

        ImageView image = dialogView.findViewById(R.id.imagem);

        Bitmap compress;
        // As for the thumbnails, the image is decoded at a quarter of its size first.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        compress = BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options);

        compress = Bitmap.createScaledBitmap(compress, 380, 350, true);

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
     * Removes one photo from the persisted paths, the type list, the grid and fotosFechamento,
     * then lowers the count and shows the add control again.
     */
    private void excluirFoto(int posicao, Dialog imageDialog, View view) {
        if (fotosFechamento.size() > 0) {
            int index;

            String imagemExcluir = this.fotosFechamento.get(posicao).getArquivo().getAbsolutePath();

            index = 0;
            boolean exclui = false;
            // The persisted entry is matched by absolute path. A photo that was never persisted
            // (for example one still pending) leaves imagensSalvas unchanged.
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
            // The first entry with the same type is removed, not the one at this position.
            // Example: [FACHADA, EQUIPAMENTO, FACHADA] minus a FACHADA photo gives [EQUIPAMENTO,
            // FACHADA], and the counts per type stay correct.
            String tipo = fotosFechamento.get(posicao).getTipo();
            for (String temp : tiposFotos) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                index++;
            }

            if (exclui) {
                tiposFotos.remove(index);
            }

            salvarImagensSalvas();
            // The grid view and the list entry are removed at the same index, which keeps the
            // alignment invariant.
            gridImagens.removeViewAt(posicao);

            fotosFechamento.remove(posicao);
            quantidadeFotos--;
            addImageDocumento.setVisibility(View.VISIBLE);
        }
        imageDialog.dismiss();
    }

    /**
     * Posting the save to the main-thread Handler lets the dialog draw before the save work runs
     * on that same thread.
     */
    private void iniciarSalvamentoFechamento() {
        alertaPreviewFechamento.show();
        // The save runs after the current message, so the dialog is already visible when it
        // starts.
        new Handler().post(() -> salvarDadosFechamento());
    }

    /**
     * Copies the on-screen state into dadosFechamento, saves it, marks the closing as saved and
     * then either asks for a signature or sends.
     */
    private void salvarDadosFechamento() {

        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        // atendimento and statusTecnico must be loaded. The start time comes from the status
        // created or read in preencherDadosAtendimento.
        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setInicioAtividade(DataUtil.converterData(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(fechamentoSelecionado.getCodFechamento());

        // Charge rule: an unresolved visit whose atendimento bills unproductive visits is always
        // charged. Otherwise a charge applies only if services were selected. Example:
        // geraCobrancaVisita true, solucionado true and two services gives "S"; zero services
        // gives "N".
        if (fechamentoSelecionado != null && fechamentoSelecionado.getGeraCobrancaVisita()) {
            if (!fechamentoSelecionado.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca(dadosFechamento.getServicos() != null && dadosFechamento.getServicos().size() > 0 ? "S" : "N");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        // A movement flag stays true only when it was chosen and its list is non-empty. Choosing
        // material movement with no materials sends false.
        if (!dadosFechamento.isMovimentaMaterial() || materiaisFechamento.isEmpty()) {
            dadosFechamento.setMovimentaMaterial(false);
        } else {
            // With SAP the full Material objects are sent. Without it, only code and quantity
            // pairs are built as MovimentacaoMaterialItem.
            if (login.getIntegraSap()) {
                if (dadosFechamento.isMovimentaMaterial()) {
                    dadosFechamento.setMateriais(materiaisFechamento);
                }
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                for (Material mat : materiaisFechamento) {
                    ((List) movimentacaoMaterials).add((Object) new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }
                dadosFechamento.setMovimentacaoMateriais((List) movimentacaoMaterials);
            }
            dadosFechamento.setMovimentaMaterial(true);
        }

        // Same rule for stock equipment: with SAP the full objects, without it one
        // MovimentacaoEquipamentoItem per product code.
        if (!dadosFechamento.isMovimentaEquipamento() || equipamentosFechamento.isEmpty()) {
            dadosFechamento.setMovimentaEquipamento(false);
        } else {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentos(equipamentosFechamento);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                for (Equipamento equi : equipamentosFechamento) {
                    ((List) movimentacaoEquipamentos).add((Object) new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }

                dadosFechamento.setMovimentacaoEquipamentos((List) movimentacaoEquipamentos);
            }
            dadosFechamento.setMovimentaEquipamento(true);
        }

        // Same rule for customer equipment.
        if (!dadosFechamento.isMovimentaEquipamentoCliente() || equipamentosClienteFechamento.isEmpty()) {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
        } else {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosCliente(equipamentosClienteFechamento);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();

                for (Equipamento equi : equipamentosClienteFechamento) {
                    // Customer equipment with both a catalog id and a product id is sent with MAC,
                    // cost, product and catalog ids. Otherwise only its product code is sent.
                    if (equi.getIdItemCatalogo() != null && equi.getIdProduto() != null) {
                        ((List) movimentacaoEquipamentosCliente).add((Object) new MovimentacaoEquipamentoItem(equi.getMac(), equi.getValorCusto(), equi.getIdProduto(), equi.getIdItemCatalogo()));
                    } else {
                        ((List) movimentacaoEquipamentosCliente).add((Object) new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                    }
                }

                dadosFechamento.setMovimentacaoEquipamentosCliente((List) movimentacaoEquipamentosCliente);
            }
            dadosFechamento.setMovimentaEquipamentoCliente(true);
        }

        String justificativa;
        String observacao;
        // For a reschedule, both the justification and the observation are built by formatting
        // MOTIVO_REAGENDAMENTO with the text and the closing description, so the typed observation
        // is not used as the observation.
        if (FechamentoRegras.isReagendamento(fechamentoSelecionado, ativarPlano)) {
            if (atendimento.getJustificativaReagendamento() == null || atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = "";
            } else {
                justificativa = atendimento.getJustificativaReagendamento();
            }
            // A missing or empty reschedule justification is formatted as an empty string rather
            // than "null".
            justificativa = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), justificativa, fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            if (atendimento.getObservacao() == null) {
                observacao = "";
            } else {
                observacao = atendimento.getObservacao();
            }
            observacao = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), observacao, fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(observacao);
        } else if (FechamentoRegras.isRealizadoPorTecnico(fechamentoSelecionado, ativarPlano)) {
            if (atendimento.getJustificativaReagendamento() == null || atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = "";
            } else {
                justificativa = atendimento.getJustificativaReagendamento();
            }
            justificativa = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(), justificativa, login.getNomeTecnico());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
        } else {
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
        }
        // The typed text is always kept separately as the technician observation, whichever branch
        // ran.
        dadosFechamento.setObservacaoTecnico(obsFechamentoInsCon.getText().toString());

        // The payload is saved before etapas is marked saved, so a crash in between cannot leave a
        // saved flag with no data behind it.
        persistirDadosFechamento();
        etapas.setFechamentoSalvo(true);
        tipoFechamento.setEnabled(false);
        salvarEtapas();

        alertaPreviewFechamento.dismiss();
        // A required signature makes the flow stop at the signature panel (requesting a signature
        // if none is active or present). The upload and send then happen from
        // finalizarAtendimentoEvent onward. Otherwise the closing is sent right away.
        if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
            if (!assinaturaAtiva && !assinado) {
                AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
            }
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, View.VISIBLE, GONE);
        } else if (!FechamentoRegras.isFechamentoAtivacao(fechamentoSelecionado, ativarPlano)) {
            if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                if (!assinaturaAtiva && !assinado) {
                    AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                }
                FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, View.VISIBLE, GONE);
            } else {
                enviarFechamento();
            }
        } else {
            enviarFechamento();
        }
    }

    /**
     * Shows alertaFechamento and hands the saved payload to FechamentoRemoteApi, which reports
     * back through this activity.
     */
    private void enviarFechamento() {
        alertaFechamento.show();
        FechamentoRemoteApi.enviarFechamento(this, login, dadosFechamento);
    }

    /**
     * Callback for a finished customer-equipment fetch. The loaded list becomes the spinner
     * options, and EquipamentoClienteSelecaoListener forwards choices to
     * selecionarEquipamentoCliente.
     */
    public void onEquipamentosClienteCarregados(List<Equipamento> equipamentos) {
        setEquipamentosClienteOpcoes(equipamentos);
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));
        equipamentoClienteAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, equipamentosClienteOpcoes);
        equipamentoCliente.setAdapter(equipamentoClienteAdapter);
        alertaEquipamentosCliente.dismiss();
    }

    /**
     * Keeps the spinner choice. adicionaEquipamentoClienteEvent reads the spinner's selected item
     * directly instead.
     */
    public void selecionarEquipamentoCliente(Integer position) {
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getItemAtPosition(position);
    }

    ///////////////////// EQUIPAMENTO DISPONIVEL ESTOQUE /////////////////////
    private void adicionarEquipamentoBusca(Equipamento equipamento) {
        // Returns an equipment to the autocomplete suggestions after it is removed from the
        // closing list.
        equipamentoAutoCompleteAdapter.add(equipamento);
    }

    /**
     * Called by EquipamentoAdapter when a row is removed. The match is by product code, and the
     * item goes back into the suggestions before the list refreshes.
     */
    public void removerEquipamentoFechamento(Equipamento equipamento) {
        if (equipamento != null) {
            int index;
            for (index = 0; index < equipamentosFechamento.size(); index++) {
                if (equipamentosFechamento.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }
            }
            equipamentosFechamento.remove(index);
            adicionarEquipamentoBusca(equipamento);
        }
        ((EquipamentoAdapter) equipamentosLista.getAdapter()).setEquipamentos(equipamentosFechamento);
        equipamentosLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Clearing the text also resets the non-blank check in adicionaEquipamentoEvent, so the next
     * add needs a new choice.
     */
    private void removerEquipamentoDaBusca(Equipamento equipamento) {
        equipamentoAutoCompleteAdapter.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    ///////////////////// MATERIAL ESTOQUE /////////////////////
    public void removerMaterialFechamento(Material material) {
        // Called by MaterialAdapter when a row is removed. Materials are matched by codMaterial
        // and, unlike equipment, are not returned to any selection list.
        if (material != null) {
            int index;
            for (index = 0; index < materiaisFechamento.size(); index++) {
                if (materiaisFechamento.get(index).getCodMaterial().longValue() == material.getCodMaterial().longValue()) {
                    break;
                }
            }
            materiaisFechamento.remove(index);
        }
        ((MaterialAdapter) materiaisLista.getAdapter()).setMateriais(materiaisFechamento);
        materiaisLista.getAdapter().notifyDataSetChanged();
    }

    ///////////////////// EQUIPAMENTO DISPONIVEL CLIENTE /////////////////
    private void removerEquipamentoClienteDisponivel(Equipamento equipamento) {
        // Removes the adapter's own instance with the same product code, because
        // ArrayAdapter.remove relies on equals and the passed object may be a different instance.
        int i;
        boolean ok = false;
        for (i = 0; i < equipamentoClienteAdapter.getCount(); i++) {
            long codProduto = equipamento.getCodProduto();
            if (codProduto == equipamentoClienteAdapter.getItem(i).getCodProduto().longValue()) {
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
     * Reverse of adicionaEquipamentoClienteEvent: the item leaves the closing list and is offered
     * again in the spinner.
     */
    public void removerEquipamentoClienteLista(Equipamento equipamento) {
        if (equipamento != null) {
            int index;
            for (index = 0; index < equipamentosClienteFechamento.size(); index++) {
                if (equipamentosClienteFechamento.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }
            }
            equipamentosClienteFechamento.remove(index);
            adicionarEquipamentoClienteDisponivel(equipamento);
        }
        ((EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter()).setEquipamentos(equipamentosClienteFechamento);
        equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * equipamentoClienteAdapter exists only after onEquipamentosClienteCarregados has run.
     */
    private void adicionarEquipamentoClienteDisponivel(Equipamento equipamento) {
        equipamentoClienteAdapter.add(equipamento);
    }

    ////////////////////// CAMERA FOTOS /////////////////

    private void abrirCamera(String tipo) {

        // The pending photo is added to fotosFechamento and tiposFotos before the camera starts.
        // onActivityResult finds it at index quantidadeFotos and confirms or removes it.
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
                // The content URI authority is formed by inserting the app's package name into the
                // PROVIDER format, and it has to match the FileProvider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), String.format(ConstantesFechamento.PROVIDER.getValor(), getApplicationContext().getPackageName()), photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                fotosFechamento.add(new ImagemFechamento(photoFile, tipo));
                tiposFotos.add(tipo);

                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Handles three kinds of result: barcode scans, camera photos and gallery picks. Whatever the
     * outcome, it always ends on the photo panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        Bitmap compressed;
        try {
            // The zxing IntentIntegrator parses the scan. Only while lendoCodigoBarras is set is
            // the content read as a MAC address.
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && lendoCodigoBarras) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (result != null && result.getContents() != null) {
                    // Colons are removed and exactly 12 characters are required, for example
                    // "00:1A:2B:3C:4D:5E" becomes "001A2B3C4D5E". EquipamentoMacUtil then looks up
                    // that equipment.
                    String macAddress = result.getContents().replace(":", "");
                    if (macAddress.length() == 12) {
                        EquipamentoMacUtil.buscarPorMac(this, macAddress);
                    } else {
                        Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Any non-barcode result counts as photo work unless customer equipment is pending
                // or a scan is in progress.
                if (!aguardandoEquipamentosCliente && !lendoCodigoBarras) {
                    tirandoFoto = true;
                }
            }

            if (resultCode == RESULT_OK) {
                //Foto tirada pela camera
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // The pending entry added by abrirCamera sits at quantidadeFotos, which is why
                    // the count is raised only after the preview is inserted.
                    File foto = fotosFechamento.get(quantidadeFotos).getArquivo();
                    String caminho = foto.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    compressed = BitmapFactory.decodeFile(caminho, options);

                    compressed = Bitmap.createScaledBitmap(compressed, 80, 80, true);

                    adicionarPreviewFoto(compressed, quantidadeFotos);

                    quantidadeFotos++;

                    if (quantidadeFotos >= maxFotos) {
                        addImageDocumento.setVisibility(View.GONE);
                    }

                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagensSalvas();
                }

                //imagem selecionada na galeria
                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked content is copied to a temporary file and then into a fresh file
                    // named by type and contract, the same way camera photos are named.
                    File imagemTemp = ArquivoUtil.copiarDaUri(this, resultData.getData(), tipoImagemSelecionada, atendimento.getCodContrato());

                    if (imagemTemp != null) {
                        tipoImagemSelecionada = tipoImagemSelecionada == null || tipoImagemSelecionada.trim().equals("") ? "PADRAO" : tipoImagemSelecionada;
                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoImagemSelecionada, atendimento.getCodContrato());
                        ArquivoUtil.copiar(imagemTemp, imagemDst);

                        fotosFechamento.add(new ImagemFechamento(imagemDst, tipoImagemSelecionada));
                        tiposFotos.add(tipoImagemSelecionada);

                        String caminho = imagemDst.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        compressed = BitmapFactory.decodeFile(caminho, options);

                        compressed = Bitmap.createScaledBitmap(compressed, 80, 80, true);

                        adicionarPreviewFoto(compressed, quantidadeFotos);

                        quantidadeFotos++;

                        if (quantidadeFotos >= maxFotos) {
                            addImageDocumento.setVisibility(View.GONE);
                        }

                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagensSalvas();
                    }
                }
            } else {
                // A cancelled camera result removes the pending entry from both parallel lists at
                // the same index.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    fotosFechamento.remove(quantidadeFotos);
                    tiposFotos.remove(quantidadeFotos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If an exception occurs after abrirCamera added the pending photo, the same cleanup
            // runs so the lists stay aligned with the grid.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo() && fotosFechamento.size() > quantidadeFotos) {
                fotosFechamento.remove(quantidadeFotos);
                tiposFotos.remove(quantidadeFotos);
            }
        }
        // The panel is shown only after the lists have been updated, so the photo panel redraws
        // with the final state; a barcode scan stays on its own panel.
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) FechamentoPainel.mostrarEtapas(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
    }

    /////////////////////////////////// SALVAR BANCO DADOS ////////////////////////////
    public void salvarEtapas() {
        // These three savers are called from pause, back and many handlers. Each writes the whole
        // current object through its DAO.
        EtapasDao.salvar(etapas);
    }

    public void persistirDadosFechamento() {
        DadosFechamentoDao.salvar(dadosFechamento);
    }

    public void persistirAtivacaoPlano() {
        AtivarPlanoDao.salvar(ativarPlano);
    }

    /**
     * Runs only when all three mapping choices exist and the preview view is bound. It writes the
     * ids into atendimento and saves it.
     */
    public void atualizarInterfacePreview() {
        if (repetidoraSelecionada != null && gatewaySelecionado != null && interfaceSelecionada != null && interfacePreview != null) {
            atendimento.setIdRepetidora(repetidoraSelecionada.getId());
            atendimento.setIdGateway(gatewaySelecionado.getId());
            atendimento.setIdInterface(interfaceSelecionada.getId());
            interfacePreview.setText(interfaceSelecionada.toString());
            salvarAtendimento();
        }
    }

    public void salvarAtendimento() {
        AtendimentoDao.salvar(atendimento);
    }

    public Etapas getEtapas() {
        return etapas;
    }

    /**
     * The interface picker opens only for a gateway with at least one interface. The selection
     * comes back through setInterfaceSelecionada.
     */
    @OnClick(R.id.seleciona_interface)
    public void selecionaInterfaceEvent() {
        if (gatewaySelecionado != null && gatewaySelecionado.getInterfaces() != null && gatewaySelecionado.getInterfaces().size() > 0) {
            InterfaceSelecaoUtil.abrir(this);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), "Esse gateway não possui Interface para selecionar...");
        }
    }

    @OnClick(R.id.os_assinada_card_view)
    public void visualizarOSEvent() {
        OrdemServicoViewer.visualizar(this, login, atendimento);
    }

    /**
     * Functions.atualizaAtendimentos takes care of the last step's close action with this
     * atendimento and login.
     */
    @OnClick(R.id.btnFechar)
    public void fecharEvent() {
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    @OnClick(R.id.btnVerificarEquipamento)
    public void verificarEquipamentoEvent() {
        // The tags "VESAP" and "CASAP" let the fragment manager tell the two dialogs apart.
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment.newInstance("Verificar Equipamento SAP", atendimento.getCodCliente(), login.getIntegraSap());
        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    @OnClick(R.id.btnCriarEquipamento)
    public void criarEquipamentoEvent() {
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.newInstance("Cadastra Equipamento", this, login.getIntegraSap());
        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Called from outside, for example by the equipment-registration dialog. Unlike
     * adicionaEquipamentoClienteEvent, no product-code check is done.
     */
    public void adicionarEquipamentoCliente(Equipamento equipamento) {
        equipamentosClienteFechamento.add(equipamento);
        ((EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter()).setEquipamentos(equipamentosClienteFechamento);
        equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * From the equipment question, back always means the photos, which may do nothing (see
     * voltarParaImagens).
     */
    @OnClick(R.id.btnVoltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        voltarParaImagens();
    }

    /**
     * From the material question, back leads to the equipment step unless that rule is NAO.
     */
    @OnClick(R.id.btnVoltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            voltarParaImagens();
        }
    }

    /**
     * From the customer-equipment question, back leads to material, then equipment, then photos,
     * whichever rule is not NAO first.
     */
    @OnClick(R.id.btnVoltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoMaterial();
        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            voltarParaImagens();
        }
    }

    /**
     * Yes opens the equipment list. No skips to the next enabled rule (material, then customer
     * equipment, then observation) and records false for every step it skips.
     */
    @OnClick(R.id.btnAvancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        Boolean movimenta;
        // If neither radio is checked, nothing moves, but the payload is still saved below.
        if (groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            movimenta = true;
            dadosFechamento.setMovimentaEquipamento(movimenta);

            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else if (groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            movimenta = false;
            dadosFechamento.setMovimentaEquipamento(movimenta);

            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                // comprova se quer preencher material
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    movimenta = true;
                    dadosFechamento.setMovimentaMaterial(movimenta);
                    buscarMateriais();
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                movimenta = false;
                dadosFechamento.setMovimentaMaterial(movimenta);
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    // comprova se quer preencher equipamento do cliente
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        movimenta = true;
                        dadosFechamento.setMovimentaEquipamentoCliente(movimenta);
                        buscarEquipamentosCliente();
                        FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                    } else {
                        FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                    }
                } else {
                    movimenta = false;
                    dadosFechamento.setMovimentaEquipamentoCliente(movimenta);
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
                }
            }
        }

        // Saving here keeps the yes/no answers after a restart. mostrarMovimentacao* reads them
        // when the user goes back.
        persistirDadosFechamento();
    }

    /**
     * Yes marks material movement and fetches materials. No goes on to customer equipment or to
     * the observation panel, setting the flags accordingly.
     */
    @OnClick(R.id.btnAvancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        Boolean movimenta;
        if (groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            movimenta = true;
            dadosFechamento.setMovimentaMaterial(movimenta);
            buscarMateriais();
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            movimenta = false;
            dadosFechamento.setMovimentaMaterial(movimenta);
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                // comprova se quer preencher equipamento do cliente
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    movimenta = true;
                    dadosFechamento.setMovimentaEquipamentoCliente(movimenta);
                    buscarEquipamentosCliente();
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                movimenta = false;
                dadosFechamento.setMovimentaEquipamentoCliente(movimenta);
                FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
            }
        }

        persistirDadosFechamento();
    }

    /**
     * Yes starts the customer-equipment fetch and shows that list. No records false and goes to
     * the observation panel.
     */
    @OnClick(R.id.btnAvancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        Boolean movimenta;
        if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()) {
            movimenta = true;
            dadosFechamento.setMovimentaEquipamentoCliente(movimenta);
            buscarEquipamentosCliente();
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
        } else {
            movimenta = false;
            dadosFechamento.setMovimentaEquipamentoCliente(movimenta);
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
        }

        persistirDadosFechamento();
    }

    /**
     * These three helpers reopen a movement step in the state it was left in: the list when the
     * stored flag is true, otherwise the question.
     */
    private void mostrarMovimentacaoEquipamento() {
        if (dadosFechamento.isMovimentaEquipamento()) {
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    private void mostrarMovimentacaoMaterial() {
        if (dadosFechamento.isMovimentaMaterial()) {
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Reopening the customer-equipment list sets the pending flag again, so a redraw keeps this
     * panel in front.
     */
    private void mostrarMovimentacaoEquipamentoCliente() {
        if (dadosFechamento.isMovimentaEquipamentoCliente()) {
            aguardandoEquipamentosCliente = true;
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
        } else {
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Does nothing when images are not required or are already attached, so the current panel
     * stays.
     */
    private void voltarParaImagens() {
        if (fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            FechamentoPainel.mostrarEtapas(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Entry point of the movement steps. Rules are checked in order (equipment, material, customer
     * equipment) and the first rule that is not NAO wins: SIM opens its list, OPCIONAL its
     * question. Example: rules NAO, OPCIONAL, SIM open the material question.
     */
    public void proximaEtapaMovimentacao() {
        // With stock movement off for this atendimento, every movement step is skipped and the
        // observation panel follows the notice.
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                // comprova se quer preencher equipamento
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamento(true);
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                // comprova se quer preencher material
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    buscarMateriais();
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                // comprova se quer preencher equipamento do cliente
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    buscarEquipamentosCliente();
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
        }
    }

    /**
     * With SAP integration no request is made. Materials then come only from MaterialSelecaoUtil.
     */
    public void buscarMateriais() {
        if (!login.getIntegraSap()) {
            alertaObtendoMaterial.show();
            FechamentoRemoteApi.buscarMateriais(this, login);
        }
    }

    /**
     * Fetches only when the spinner has no options and nothing has been chosen yet, so returning
     * to the step keeps earlier choices.
     */
    public void buscarEquipamentosCliente() {
        if (equipamentoClienteAdapter == null || equipamentoClienteAdapter.isEmpty()) {
            if (equipamentosClienteFechamento == null || equipamentosClienteFechamento.isEmpty()) {
                alertaEquipamentosCliente.show();
                if (login.getIntegraSap()) {
                    // SAP looks up by client and old contract. The other path uses the old
                    // contract only. Both end in onEquipamentosClienteCarregados.
                    BuscaContratoHelper.buscarEquipamentosClienteSap(this, login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
                } else {
                    BuscaContratoHelper.buscarEquipamentosCliente(atendimento.getCodContratoAntigo(), this);
                }
                // Set after the request starts, so a redraw before the data arrives still shows
                // the customer-equipment list panel.
                aguardandoEquipamentosCliente = true;
            }
        }
    }

    /**
     * The setters and getters below let the dialog setup and the remote helpers share this
     * activity's dialogs, selections and views.
     */
    public void setAlertaConectado(Dialog alertaConectado) {
        this.alertaConectado = alertaConectado;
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

    public StatusTecnicoAtendimento getStatusTecnico() {
        return statusTecnico;
    }


    public void setAssinaturaAtiva(boolean assinaturaAtiva) {
        this.assinaturaAtiva = assinaturaAtiva;
    }

    public GatewayOpcao getGatewaySelecionado() {
        return gatewaySelecionado;
    }

    public void setTiposImagens(List<String> tiposImagens) {
        this.tiposImagens = tiposImagens;
    }

    public Button getFinalizarAtendimento() {
        return finalizarAtendimento;
    }

    public void setAlertaPreviewFechamento(Dialog alertaPreviewFechamento) {
        this.alertaPreviewFechamento = alertaPreviewFechamento;
    }

    public Dialog getAlertaAtualizandoAtendimento() {
        return alertaAtualizandoAtendimento;
    }

    public void setAlertaAtualizandoAtendimento(Dialog alertaAtualizandoAtendimento) {
        this.alertaAtualizandoAtendimento = alertaAtualizandoAtendimento;
    }

    public void setRepetidoras(RepetidoraLista repetidoras) {
        this.repetidoras = repetidoras;
    }

    public RepetidoraOpcao getRepetidoraSelecionada() {
        return repetidoraSelecionada;
    }

    public void setGateways(GatewayLista gateways) {
        this.gateways = gateways;
    }

    public InterfaceOpcao getInterfaceSelecionada() {
        return interfaceSelecionada;
    }

    public void setInterfaceSelecionada(InterfaceOpcao interfaceSelecionada) {
        this.interfaceSelecionada = interfaceSelecionada;
    }

    public Dialog getAlertaObtendoSinal() {
        return alertaObtendoSinal;
    }

    public void setAlertaObtendoSinal(Dialog alertaObtendoSinal) {
        this.alertaObtendoSinal = alertaObtendoSinal;
    }

    public LinearLayout getTesteConexaoLayout() {
        return testeConexaoLayout;
    }

    public Button getVerficarNovamente() {
        return verficarNovamente;
    }

    /**
     * Returns the same dialog as getAlertaAnexarImagens.
     */
    public Dialog getAlertaImagensAnexadas() {
        return alertaAnexarImagens;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }

    private void setEquipamentosClienteOpcoes(List<Equipamento> equipamentosCliente) {
        equipamentosClienteOpcoes = equipamentosCliente;
    }

    /**
     * Boolean parameters are unboxed into the primitive fields, so passing null would throw.
     */
    public void setAssinado(Boolean assinado) {
        this.assinado = assinado;
    }

    public ImageView getPreviewAssinatura() {
        return previewAssinatura;
    }

    public File getAssinaturaArquivo() {
        return assinaturaArquivo;
    }

    public void setAssinaturaArquivo(File assinaturaImagem) {
        this.assinaturaArquivo = assinaturaImagem;
    }

    public AtivarPlano getAtivarPlano() {
        return ativarPlano;
    }

    public Dialog getDialogCarregando() {
        return dialogCarregando;
    }

    public void setDialogCarregando(Dialog alerta) {
        this.dialogCarregando = alerta;
    }

    public Login getLogin() {
        return login;
    }

    public void setAlertaEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.alertaEquipamentosCliente = alertaEquipamentosCliente;
    }

    public Dialog getAlertaObtendoMaterial() {
        return alertaObtendoMaterial;
    }

    public void setAlertaObtendoMaterial(Dialog alertaObtendoMaterial) {
        this.alertaObtendoMaterial = alertaObtendoMaterial;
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

    public Button getAvancarDadosMapeamento() {
        return avancarDadosMapeamento;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public void setAlertaMovimentacaoSAP(Dialog alertaMovimentacaoSAP) {
        this.alertaMovimentacaoSAP = alertaMovimentacaoSAP;
    }

    public void setAlertaObtendoEquipamento(Dialog alertaObtendoEquipamento) {
        this.alertaObtendoEquipamento = alertaObtendoEquipamento;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public EquipamentoAutoCompleteAdapter getEquipamentoAutoCompleteAdapter() {
        return equipamentoAutoCompleteAdapter;
    }

    public List<Material> getMateriaisFechamento() {
        return materiaisFechamento;
    }

    public void setEquipamentoTecnicoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoTecnicoSelecionado = equipamentoTecnicoSelecionado;
    }

    /**
     * Dismissing the loading dialog before the activity goes away keeps its window from being
     * leaked. The panel is released and the ButterKnife bindings are undone last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogCarregando != null) {
            dialogCarregando.dismiss();
        }
        FechamentoPainel.finalizar();
        unbinder.unbind();
    }
}
