package br.net.rallazo.Activity.Fechamento.Suporte.Fibra;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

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
import android.text.Editable;
import android.text.TextWatcher;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Activity.Fechamento.Suporte.Radio.TesteConexaoDialog;
import br.net.rallazo.Activity.Fragment.CadastraEquipamentoRetirada;
import br.net.rallazo.Activity.Fragment.RealizaProvisionamento;
import br.net.rallazo.Activity.Fragment.VerificaEquipamentoSapFragment;
import br.net.rallazo.Activity.dialog.suporte.SuporteDialogs;
import br.net.rallazo.Activity.dialog.fechamento.suporte.SuporteUtils;
import br.net.rallazo.Adapter.CobrancaServicoSelectedListener;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.MacOnuTextWatcher;
import br.net.rallazo.Adapter.MacOuSerialSelectedListener;
import br.net.rallazo.Adapter.ModeloOnuSelectedListener;
import br.net.rallazo.Adapter.TipoFornecedorAdapter;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener;
import br.net.rallazo.Adapter.servico.ServicoCobrancaSelectedListener;
import br.net.rallazo.Class.API.ApiResponse;
import br.net.rallazo.Class.API.BuscaServicosResponse;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Atendimento.FornecedorEquipamento;
import br.net.rallazo.Class.Atendimento.Justificativa;
import br.net.rallazo.Class.Atendimento.Servico;
import br.net.rallazo.Class.Atendimento.StatusTecnicoAtendimento;
import br.net.rallazo.Class.Caixa.Caixa;
import br.net.rallazo.Class.Caixa.CaixaRequest;
import br.net.rallazo.Class.Caixa.CaixasApi;
import br.net.rallazo.Class.Caixa.Saida;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.Class.Estoque.Equipamento.PatrimonioTecnico;
import br.net.rallazo.Class.Estoque.Material.Material;
import br.net.rallazo.Class.Fechamento.ConfiguracaoFechamento;
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoEquipamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoMaterial;
import br.net.rallazo.Class.Fechamento.Etapas;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemSalva;
import br.net.rallazo.Class.Fechamento.Imagem.ImagensSalvas;
import br.net.rallazo.Class.Fechamento.manutencao.ReporteManutencao;
import br.net.rallazo.Class.Fechamento.modeloOnu.ModeloOnu;
import br.net.rallazo.Class.Fechamento.modeloOnu.RetornoModeloOnu;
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
import br.net.rallazo.Util.dialogo.assinatura.VisualizacaoOsUtil;
import br.net.rallazo.Util.dialogo.estoque.MovimentacaoPorMacDialog;
import br.net.rallazo.Util.dialogo.estoque.SelecaoMaterialDialog;
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoBarras;
import br.net.rallazo.Util.dialogo.servico.ServicosDialog;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.ConsultaApi;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.lista.estoque.adapter.EquipamentosClienteMovimentadosAdapter;
import br.net.rallazo.lista.estoque.adapter.EquipamentosMovimentadosAdapter;
import br.net.rallazo.lista.estoque.adapter.MateriaisMovimentadosAdapter;
import br.net.rallazo.lista.onu.adapter.EquipamentoOnuAdapter;
import br.net.rallazo.lista.servico.adapter.ServicosAdapter;
import br.net.rallazo.servico.ContratoUtil;
import br.net.rallazo.servico.integracao.fechamento.FechamentoSuporteApi;
import br.net.rallazo.servico.integracao.fechamento.equipamento.TrocaEquipamentoApi;
import br.net.rallazo.servico.integracao.imagem.ImagemApi;
import br.net.rallazo.tecnico.alpha.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen controller for one attendance: the code in the launching Intent selects the records
 * loaded in onCreate and onStart, and every handler below reads and mutates those shared fields.
 */
public class FechSupFibraActivity extends AppCompatActivity {

    /**
     * Public flag read by ajustarBotoesCaixa: the "no mapping" prompt opens there only while it is
     * true and the box and port are unconfirmed, the closing needs the full flow and no signature
     * is attached.
     */
    public boolean aguardandoMapeamento;

    /**
     * Equipment list shown in the ONU selection dialog. When built from a PatrimonioTecnico it
     * keeps only items with a non-blank MAC; otherwise it is the DAO list for the technician,
     * filtered by SAP branch when the login integrates with SAP.
     */
    private List<Equipamento> equipamentosTecnico;

    /**
     * Customer equipment that can still be moved; set from onEquipamentosClienteCarregados and
     * used as the backing list of adapterEquipamentos.
     */
    private List<Equipamento> equipamentosClienteDisponiveis;

    /**
     * Attendance being closed, loaded from AtendimentoDao by the code passed in the Intent;
     * onCreate leaves the screen when it is missing or has no code.
     */
    private Atendimento atendimento;

    /**
     * Spinner adapter for the customer equipment still available. adicionaEquipamentoClienteEvent
     * removes the picked item and removerEquipamentoCliente adds it back, so its items and
     * equipamentosClienteMovimentados stay complementary; carregarEquipamentosClienteAtendimento
     * treats null or empty as "not loaded yet".
     */
    private ArrayAdapter<Equipamento> adapterEquipamentos;

    /**
     * Closing payload persisted per attendance. Handlers fill it step by step and save it right
     * away, so a restart resumes with the values already entered; processarFechamento completes it
     * before sending.
     */
    private DadosFechamento dadosFechamento;

    /**
     * Step flags for this attendance (data confirmed, images attached, signature attached, sent,
     * and others). atualizarEtapas reads them to decide which card comes back after a restart.
     */
    private Etapas etapas;

    /**
     * Selected closing type. Set by onTipoFechamentoSelecionado, or by carregarTiposFechamento
     * when the data was already confirmed; most navigation handlers dereference it, so a type must
     * be chosen before they run.
     */
    private Fechamento fechamento;

    /**
     * Box picked in the change/add box dialog; with saidaSelecionada it is copied into the
     * attendance's mapping when the dialog is confirmed.
     */
    private Caixa caixaSelecionada;

    /**
     * Technician equipment last chosen in the autocomplete or through the public setter;
     * adicionaEquipamentoEvent moves it.
     */
    private Equipamento equipamentoSelecionado;

    private Equipamento equipamentoClienteSelecionado;

    /**
     * ONU confirmed in the selection dialog; passed back to the dialog adapter so the current
     * choice appears marked when it reopens.
     */
    private Equipamento equipamentoOnu;

    /**
     * Adapter position of the last confirmed ONU, used to scroll the selection dialog back to it;
     * starts at 0.
     */
    private int posicaoOnu;

    /**
     * Position of the closing type in the spinner, null until a type is matched or selected.
     * carregarTiposFechamento uses null to mean "no type yet" and then resets the billing memory
     * to 0.
     */
    private Integer posicaoTipoFechamento;

    /**
     * Position of the billed service in the servicoCobranca spinner, whose items follow
     * atendimento.getServicos() order.
     */
    private Integer posicaoServico;

    private StatusTecnicoAtendimento statusTecnico;

    /**
     * Image types offered as radio buttons in the photo dialog; starts with the defaults from
     * Functions and can be replaced through setTiposImagens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();

    /**
     * Photos attached in this session, in grid order: entry i is the file behind grid child i.
     * tirarFoto appends a pending entry before the camera opens, and onActivityResult either keeps
     * it or removes it again.
     */
    private List<ImagemFechamento> imagensFechamento;

    /**
     * Grid capacity: once contadorImagens reaches 6 the add-image button is hidden, and deleting a
     * photo shows it again.
     */
    private final int maxImagens = 6;

    /**
     * Persisted record of saved photo paths (with their upload state) and of the signature path
     * for this attendance.
     */
    private ImagensSalvas imagensSalvas;

    /**
     * Number of previews in the grid, which is also the index where the next photo lands in
     * imagensFechamento. With 2 photos shown, a new camera shot is pending at index 2 and becomes
     * the third preview.
     */
    private int contadorImagens = 0;

    /**
     * When true and the data is not yet confirmed, atualizarEtapas shows the image card (third
     * flag) ahead of the other in-progress steps.
     */
    private boolean tirandoFoto = false;

    private Login login;

    /**
     * True once a signature file is available; finalizarAtendimentoEvent refuses to send it
     * without this, and the signature dialog is not reopened while it is set.
     */
    private boolean assinado = false;

    /**
     * Technician equipment chosen to be moved in this closing; the EquipamentosMovimentadosAdapter
     * was built on this instance.
     */
    private List<Equipamento> equipamentosMovimentados;

    /**
     * Customer equipment chosen to be moved; shown by the customer-equipment list and sent by
     * processarFechamento.
     */
    private List<Equipamento> equipamentosClienteMovimentados;

    /**
     * Materials chosen to be moved, with their quantities; non-SAP closings send them as code and
     * quantity pairs.
     */
    private List<Material> materiais;

    /**
     * Services picked in the services dialog; avancarServicoEvent stores their ids in
     * dadosFechamento.
     */
    private List<Servico> servicosSelecionados;

    /**
     * Services returned for the selected closing type, all marked unselected; the services adapter
     * and dialog pick from this list.
     */
    private List<Servico> servicosDisponiveis;

    private EquipamentoAutoCompleteAdapter adapterEquipamentoTecnico;

    /**
     * Types of the attached photos, appended in the same order as imagensFechamento.
     * avancarImagemEvent checks it against the closing's required types through
     * ArquivoUtil.possuiTodosTipos, so one type may appear more than once.
     */
    private List<String> tiposImagensSelecionadas;

    /**
     * Boxes returned by the last box search; both box dialogs index this list by spinner position.
     */
    private List<Caixa> caixas;

    /**
     * Ports of the box currently selected in a box dialog; the port spinner indexes this list.
     */
    private List<Saida> saidas;

    private Saida saidaSelecionada;

    /**
     * Box confirmed by the technician. With saidaConfirmada and a stored port code, it is required
     * by avancarDadosMapeamentoEvent when a port is reserved and the address is not a condominium.
     */
    private boolean caixaConfirmada = false;

    private boolean saidaConfirmada = false;

    /**
     * Set from outside through setAssinaturaAtiva, and on restore when a signature file is found;
     * while true the signature screen is not reopened automatically.
     */
    private boolean assinaturaAtiva = false;

    /**
     * Justification chosen in the change-box dialog; its type decides whether the seal field, the
     * maintenance field or neither is shown.
     */
    private Justificativa justificativaSelecionada;

    /**
     * Justifications for changing a box, supplied through setJustificativas; starts empty so the
     * motive spinner has an adapter even before they arrive.
     */
    private List<Justificativa> justificativas = new ArrayList<>();

    /**
     * True while the connection test is running; atualizarEtapas restores the connection card
     * (second flag) for it.
     */
    private boolean testandoConexao = false;

    /**
     * Routes the next barcode result: true sends a valid MAC to movement-by-MAC, false writes the
     * scanned MAC into the ONU field.
     */
    private boolean lendoMacMovEquipamento = false;

    private Unbinder unbinder;

    /**
     * Remote switch read in verificarModeloOnu: when true the ONU model comes from the model
     * spinner instead of the typed model field.
     */
    private boolean modeloOnuAtivo = false;

    private ModeloOnu modeloOnuSelecionado;

    private FornecedorEquipamento fornecedorSelecionado;

    /**
     * True while customer equipment is being checked or registered; it stops onActivityResult from
     * switching back to photo mode and makes atualizarEtapas restore the customer-equipment list
     * card.
     */
    private boolean verificandoEquipamento = false;

    /**
     * Signature image file; restored in carregarImagensSalvas and persisted by salvarAssinatura.
     */
    private File assinaturaImagem;

    /**
     * Billing choice (spinner position) to restore when the closing type is reloaded; see
     * getCobrancaAnterior and setCobrancaAnterior.
     */
    private Integer cobrancaAnterior = null;

    /**
     * Either "Mac" or "Serial"; chooses whether macOnuText or serialOnuText becomes the ONU
     * identifier stored in dadosFechamento.
     */
    private String modoIdentificacao = "Mac";

    /**
     * Set once an equipment-change authorization succeeds; trocouEquipamentoEvent then refuses to
     * start another.
     */
    private boolean autorizacaoRealizada;

    /**
     * Progress and alert dialogs handed in through the setters below; methods here show and
     * dismiss them, so each must be set before the flow that uses it runs.
     */
    private Dialog alertaConectado;
    private Dialog alertaAnexarImagens;
    private Dialog alertaAnexarAssinatura;
    private Dialog alertaFechamento;
    private Dialog alertaPreviewFechamento;
    private Dialog alertaObtendoCaixa;
    private Dialog alertaTrocouEquipamento;
    private Dialog alertaMovimentacaoSap;
    private Dialog alertaObtendoEquipamento;
    private Dialog alertaObtendoMaterial;
    private Dialog alertaEquipamentosCliente;
    private Dialog alertaObtendoAssinatura;
    private Dialog atualizandoAtendimento;
    /**
     * Image type chosen for a gallery pick, kept across the picker activity and read back in
     * onActivityResult.
     */
    private String tipoImagemAtual;
    /**
     * Fused location client that feeds ultimaLocalizacao while the screen is resumed.
     */
    private FusedLocationProviderClient locationClient;

    /**
     * Most recent device location; box searches use it to fill missing contract coordinates, and
     * the technician option uses it to replace them.
     */
    private Location ultimaLocalizacao;

    private LocationCallback locationCallback;
    /**
     * Cached location request built lazily by criarLocationRequest.
     */
    private LocationRequest locationRequest;

    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;

    @BindView(R.id.confirmadoCaixa)
    ImageView confirmadoCaixa;

    @BindView(R.id.confirmarCaixa)
    Button confirmarCaixa;

    @BindView(R.id.confirmadoSaida)
    ImageView confirmadoSaida;

    @BindView(R.id.confirmarSaida)
    Button confirmarSaida;

    @BindView(R.id.descricaoCaixa)
    TextView descricaoCaixa;

    @BindView(R.id.macOnu)
    TextView macOnu;

    @BindView(R.id.macOnuText)
    EditText macOnuText;

    @BindView(R.id.modeloOnuSpinner)
    Spinner modeloOnuSpinner;

    @BindView(R.id.serialOnuText)
    EditText serialOnuText;

    @BindView(R.id.modeloEquipamento)
    EditText modeloEquipamento;

    @BindView(R.id.alterarCaixa)
    Button alterarCaixa;

    @BindView(R.id.alterarCaixaGuideline)
    Guideline alterarCaixaGuideline;

    @BindView(R.id.descricaoSaida)
    TextView descricaoSaida;

    @BindView(R.id.caixaPreview)
    TextView caixaPreview;

    @BindView(R.id.saidaPreview)
    TextView saidaPreview;

    @BindView(R.id.modeloOnuLayout)
    LinearLayout modeloOnuLayout;

    @BindView(R.id.modeloEquipamentoLayout)
    LinearLayout modeloEquipamentoLayout;

    @BindView(R.id.serialTextLayout)
    LinearLayout serialTextLayout;

    @BindView(R.id.macTextLayout)
    LinearLayout macTextLayout;

    @BindView(R.id.provisionarEquipamento)
    Button provisionarEquipamento;

    @BindView(R.id.macSelLayout)
    LinearLayout macSelLayout;

    @BindView(R.id.macOuSerialSpinner)
    Spinner macOuSerialSpinner;

    @BindView(R.id.trocouEquipamento)
    Button trocouEquipamento;

    @BindView(R.id.verificaConexaoCard)
    CardView verificaConexaoCard;

    @BindView(R.id.serialMacFechamentoCard)
    CardView serialMacFechamentoCard;

    @BindView(R.id.avancarSerialMacFechamento)
    Button avancarSerialMacFechamento;

    @BindView(R.id.voltarSerialMacFechamento)
    Button voltarSerialMacFechamento;

    @BindView(R.id.serialMacFechamentoInsCon)
    EditText serialMacFechamentoInsCon;

    @BindView(R.id.lacre)
    EditText lacre;

    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;

    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;

    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;

    @BindView(R.id.observacaoFechamentoCard)
    CardView observacaoFechamentoCard;

    @BindView(R.id.macOnuPreview)
    TextView macOnuPreview;

    @BindView(R.id.lacrePreview)
    TextView lacrePreview;

    @BindView(R.id.sinalPreview)
    TextView sinalPreview;

    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;

    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;

    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;

    @BindView(R.id.equipamentosClientePreview)
    TextView equipamentosClientePreview;

    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;

    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;

    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;

    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;

    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;

    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;

    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;

    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;

    @BindView(R.id.fornecedorSpinner)
    Spinner fornecedorSpinner;

    @BindView(R.id.dadosMapeamentoCard)
    CardView dadosMapeamentoCard;

    @BindView(R.id.dadosMapeamento1Layout)
    LinearLayout dadosMapeamento1Layout;

    @BindView(R.id.dadosMapeamento2Layout)
    LinearLayout dadosMapeamento2Layout;

    @BindView(R.id.dadosMapeamento3Layout)
    ConstraintLayout dadosMapeamento3Layout;

    @BindView(R.id.dadosMapeamento4Layout)
    LinearLayout dadosMapeamento4Layout;

    @BindView(R.id.dadosMapeamento5Layout)
    LinearLayout dadosMapeamento5Layout;

    @BindView(R.id.avancarDadosMapeamento)
    Button avancarDadosMapeamento;

    // Teste Conexao
    @BindView(R.id.voltarTesteConexao)
    Button voltarTesteConexao;

    /**
     * Bound to the voltarSelecionarCenarioSup view id; verificarNovamenteEvent hides it while the
     * connection test runs again.
     */
    @BindView(R.id.voltarSelecionarCenarioSup)
    Button voltarVerificaConexao;

    @BindView(R.id.verficarNovamente)
    Button verficarNovamente;

    @BindView(R.id.testeConexaoLayout)
    LinearLayout testeConexaoLayout;

    @BindView(R.id.errorConexaoLabel)
    TextView errorConexaoLabel;

    @BindView(R.id.errorVerificaConexao)
    TextView errorVerificaConexao;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.drawer)
    DrawerLayout drawer;

    // Anexar Imagem
    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;

    @BindView(R.id.imagensFechamentoCard)
    CardView imagensFechamentoCard;

    @BindView(R.id.gridImagens)
    GridLayout gridImagens;

    @BindView(R.id.voltarImagem)
    Button voltarImagem;

    @BindView(R.id.avancarImagem)
    Button avancarImagem;

    // Movimentacao Equipamento

    @BindView(R.id.temMovimentacaoEquipamentoCard)
    CardView temMovimentacaoEquipamentoCard;

    @BindView(R.id.groupSimNao)
    RadioGroup groupSimNao;

    @BindView(R.id.simMov)
    RadioButton simMov;

    @BindView(R.id.naoMov)
    RadioButton naoMov;

    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;

    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;

    @BindView(R.id.movimentaEquipamentosCard)
    CardView movimentaEquipamentosCard;

    @BindView(R.id.equipamentosAutoComplete)
    AutoCompleteTextView equipamentosAutoComplete;

    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;

    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;

    // Mov Equipamento Cliente

    @BindView(R.id.temMovimentacaoEquipamentoClienteCard)
    CardView temMovimentacaoEquipamentoClienteCard;

    @BindView(R.id.voltarTemMovimentacaoEquiCliente)
    Button voltarTemMovimentacaoEquiCliente;

    @BindView(R.id.avancarTemMovimentacaoEquiCliente)
    Button avancarTemMovimentacaoEquiCliente;

    @BindView(R.id.groupSimNaoEquiCliente)
    RadioGroup groupSimNaoEquiCliente;

    @BindView(R.id.simMovEquiCliente)
    RadioButton simMovEquiCliente;

    @BindView(R.id.naoMovEquiCliente)
    RadioButton naoMovEquiCliente;

    @BindView(R.id.movimentaEquipamentosClienteCard)
    CardView movimentaEquipamentosClienteCard;

    @BindView(R.id.equipamentosClienteLista)
    RecyclerView equipamentosClienteLista;

    @BindView(R.id.equipamentoCliente)
    Spinner equipamentoCliente;

    @BindView(R.id.voltarEquipamentoCliente)
    Button voltarEquipamentoCliente;

    @BindView(R.id.avancarEquipamentoCliente)
    Button avancarEquipamentoCliente;

    @BindView(R.id.criarEquipamento)
    Button criarEquipamento;

    @BindView(R.id.verificarEquipamento)
    Button verificarEquipamento;

    // Mov Material
    @BindView(R.id.temMovimentacaoMaterialCard)
    CardView temMovimentacaoMaterialCard;

    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;

    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;

    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;

    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;

    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;

    @BindView(R.id.movimentaMateriaisCard)
    CardView movimentaMateriaisCard;

    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;

    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;

    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;

    // Preview
    @BindView(R.id.previewFechamentoCard)
    CardView previewFechamentoCard;

    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;

    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;

    @BindView(R.id.finalizar_atendimento)
    Button finalizarAtendimento;

    @BindView(R.id.assinaturaFechamentoCard)
    CardView assinaturaFechamentoCard;

    @BindView(R.id.assinaturaPreviewFechamento)
    ImageView previewAssinatura;

    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;

    /**
     * Public entry used by the change-box dialog's report button; forwards the dialog's widgets to
     * enviarReporteManutencao.
     */
    public void reportarManutencao(EditText manutencao, ProgressBar reportarProgress, Button reportar, View layout, Button alterar, Spinner motivo, View vs) {
        enviarReporteManutencao(manutencao, reportarProgress, reportar, layout, alterar, motivo, vs);
    }

    public EquipamentoAutoCompleteAdapter getAdapterEquipamentoTecnico() {
        return adapterEquipamentoTecnico;
    }

    /**
     * Sets the equipment that the next adicionaEquipamentoEvent call will try to move.
     */
    public void setEquipamentoTecnicoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoSelecionado = equipamentoTecnicoSelecionado;
    }

    public void setAlertaObtendoMaterial(Dialog alertaObtendoMaterial) {
        this.alertaObtendoMaterial = alertaObtendoMaterial;
    }

    public Date getUltimoProvisionamento() {
        return atendimento.getUltimoProvisionamento();
    }

    /**
     * Stores the provisioning date on the attendance and persists it right away.
     */
    public void setUltimoProvisionamento(Date date) {
        this.atendimento.setUltimoProvisionamento(date);
        salvarAtendimento();
    }

    public void setAlertaTrocouEquipamento(Dialog alertaTrocouEquipamento) {
        this.alertaTrocouEquipamento = alertaTrocouEquipamento;
    }

    public void setAlertaMovimentacaoSap(Dialog alertaMovimentacaoSap) {
        this.alertaMovimentacaoSap = alertaMovimentacaoSap;
    }

    public void setAlertaObtendoEquipamento(Dialog alertaObtendoEquipamento) {
        this.alertaObtendoEquipamento = alertaObtendoEquipamento;
    }

    public void setAlertaObtendoAssinatura(Dialog alertaObtendoAssinatura) {
        this.alertaObtendoAssinatura = alertaObtendoAssinatura;
    }

    public Dialog getAlertaObtendoAssinatura() {
        return alertaObtendoAssinatura;
    }

    /**
     * Loads the attendance named by the Intent, wires the layout and prepares the empty lists and
     * the location callback. The remote model check starts before setContentView, but its Retrofit
     * callbacks arrive later on the main thread, after the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verificarModeloOnu();
        setContentView(R.layout.activity_fech_sup_fibra);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        login = LoginDao.buscarLogado();
        // Missing extra gives 0L, which finds no attendance and ends the screen below.
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0L);
        atendimento = AtendimentoDao.buscar(codAtendimento);
        // Returns before the lists and adapters are created, so nothing else here runs for an
        // unknown attendance.
        if (atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }
        // The list adapters built in configurarListas hold these instances, so they must exist
        // before that call.
        equipamentosMovimentados = new ArrayList<>();
        materiais = new ArrayList<>();
        servicosDisponiveis = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();
        imagensFechamento = new ArrayList<>();
        equipamentosClienteMovimentados = new ArrayList<>();
        equipamentosTecnico = new ArrayList<>();

        configurarListas();

        // Logins flagged as default see the equipment-change button, and the box buttons share the
        // row at the 50% guideline; otherwise the guideline moves to 100% and the button is
        // hidden.
        if (atendimento.getLoginPadrao()) {
            alterarCaixaGuideline.setGuidelinePercent(0.50f);
            trocouEquipamento.setVisibility(View.VISIBLE);
        } else {
            alterarCaixaGuideline.setGuidelinePercent(1.0f);
            trocouEquipamento.setVisibility(View.GONE);
        }

        tiposImagensSelecionadas = new ArrayList<>();

        // Billing fields start hidden; the billing listeners and the service loading show them
        // later.
        geraCobrancaLayout.setVisibility(View.GONE);
        servicoCobrancaLayout.setVisibility(View.GONE);

        // The watcher receives both the input and the macOnu label, which confirmarSelecaoOnu and
        // the preview read.
        macOnuText.addTextChangedListener(new MacOnuTextWatcher(macOnuText, macOnu));
        autorizacaoRealizada = false;

        criarEquipamento.setVisibility(View.VISIBLE);
        verificarEquipamento.setVisibility(View.VISIBLE);

        // The callback keeps the last location of each batch, so ultimaLocalizacao holds the
        // newest fix.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    ultimaLocalizacao = location;
                }
            }
        };

    }

    /**
     * Authenticates, then reads the closing configuration to decide between the ONU model spinner
     * and the free-text model field. Failures are ignored, leaving modeloOnuAtivo false and the
     * text field in use.
     */
    private void verificarModeloOnu() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.autenticar();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                Call<ConfiguracaoFechamento> retornoCall = FechamentoApi.buscarConfiguracao(response.body().getToken());
                retornoCall.enqueue(new Callback<ConfiguracaoFechamento>() {
                    @Override
                    public void onResponse(Call<ConfiguracaoFechamento> call, Response<ConfiguracaoFechamento> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isModeloOnuAtivo()) {
                                modeloOnuLayout.setVisibility(View.VISIBLE);
                                modeloOnuAtivo = true;
                                modeloEquipamento.setVisibility(View.GONE);
                            } else {
                                modeloOnuLayout.setVisibility(View.GONE);
                                modeloOnuAtivo = false;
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
     * Reloads the persisted state each time the screen starts. ControleEtapasFechamento is
     * initialized first because later calls switch cards through it; etapas must exist before
     * carregarImagensSalvas reads it, and dadosFechamento before carregarTiposFechamento and
     * preencherDadosChegada read it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ControleEtapasFechamento.inicializar(this);
        SuporteDialogs.setupForActivity(this);
        FechamentoSuporteApi.sincronizarDados(this, login);
        TrocaEquipamentoApi.buscarJustificativas(this, login);
        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());

        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            // A contract counts as active unless its status equals the awaiting-installation
            // value; for example a contract already installed gives contratoAtivo true.
            etapas.setContratoAtivo(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        }

        carregarImagensSalvas();

        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());

        // A fresh record is not saved here; the first handler that calls salvarDadosFechamento
        // persists it.
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        carregarTiposFechamento();

        preencherDadosChegada();

        macTextLayout.setVisibility(View.VISIBLE);

        // Null makes the autocomplete load the technician's equipment from the DAO.
        configurarEquipamentosAutoComplete(null);
    }

    /**
     * Updates arrive on the main looper, so the callback can write ultimaLocalizacao without extra
     * synchronization.
     */
    private void iniciarLocalizacao() {
        locationClient.requestLocationUpdates(criarLocationRequest(), locationCallback, Looper.getMainLooper());
    }

    private void pararLocalizacao() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Built once and reused on each resume: updates every 10 seconds, at most every 5 seconds, at
     * high accuracy.
     */
    protected LocationRequest criarLocationRequest() {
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
     * Persists every record before the screen can be killed, then stops location updates to pair
     * with onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamento();
        salvarImagens();
        salvarAssinatura();
        pararLocalizacao();
    }

    @Override
    protected void onResume() {
        super.onResume();
        iniciarLocalizacao();
    }

    /**
     * Shows or hides the five mapping layouts and the MAC field together. Provisioning and model
     * fields follow the same flag when the attendance lists equipment suppliers.
     */
    private void setMapeamentoVisivel(boolean validaMapeamento) {
        int visivelOuNao = validaMapeamento ? View.VISIBLE : View.GONE;
        dadosMapeamento1Layout.setVisibility(visivelOuNao);
        dadosMapeamento2Layout.setVisibility(visivelOuNao);
        dadosMapeamento3Layout.setVisibility(visivelOuNao);
        dadosMapeamento4Layout.setVisibility(visivelOuNao);
        dadosMapeamento5Layout.setVisibility(visivelOuNao);
        macTextLayout.setVisibility(visivelOuNao);
        if (atendimento.getFornecedorEquipamentos() != null && !atendimento.getFornecedorEquipamentos().isEmpty() && atendimento.getFornecedorEquipamentos().size() >= 1) {
            provisionarEquipamento.setVisibility(visivelOuNao);
            modeloEquipamentoLayout.setVisibility(visivelOuNao);
        }
    }

    /**
     * Restores the signature and the photo grid from ImagensSalvas, or creates and saves an empty
     * record. Photos are rebuilt while the images step is not complete, and the step is marked
     * complete when every saved photo was uploaded.
     */
    private void carregarImagensSalvas() {

        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());

        if (imagensSalvas == null) {
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagens();
        } else {

            // A stored signature path that still resolves to a file counts as signed, which stops
            // the signature screen from opening again.
            if (imagensSalvas.getAssinatura() != null && !imagensSalvas.getAssinatura().trim().equals("")) {
                assinaturaImagem = ArquivoUtil.buscarArquivo(imagensSalvas.getAssinatura());
                if (assinaturaImagem != null) {
                    assinado = true;
                    assinaturaAtiva = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(assinaturaImagem.getAbsolutePath());
                    previewAssinatura.setImageBitmap(bitmap);
                }
            }

            if (!etapas.isImagensAnexadas() && imagensSalvas.getImagens() != null) {

                // Starts true only for a non-empty list; a single entry not yet sent turns it
                // false. An empty list therefore leaves the images step incomplete.
                boolean fotosEnviadas = imagensSalvas.getImagens().size() > 0;

                for (ImagemSalva caminho : imagensSalvas.getImagens()) {
                    if (!caminho.isEnviada()) {
                        fotosEnviadas = false;
                    }

                    // Entries whose path is the text "null" are skipped; they still count in the
                    // upload check above.
                    if (caminho.getCaminho().equalsIgnoreCase("null")) {
                        continue;
                    }

                    File imagem = ArquivoUtil.buscarArquivo(caminho.getCaminho());
                    if (imagem != null) {

                        boolean permitido = true;

                        // onStart can run several times, so files already in the grid (same file
                        // name) are not added twice.
                        for (ImagemFechamento temp : imagensFechamento) {
                            if (temp.getArquivo().getName().equals(imagem.getName())) {
                                permitido = false;
                                break;
                            }
                        }

                        if (permitido) {

                            // O tipo da imagem e o prefixo do nome do arquivo
                            String tipo = imagem.getName().split("_").length >= 1 ? imagem.getName().split("_")[0] : "PADRAO";
                            // For example a file named CPE_17.jpg gets type CPE, which also goes
                            // into tiposImagensSelecionadas for the required-type check.
                            imagensFechamento.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                            tiposImagensSelecionadas.add(tipo);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Decodes at a quarter of the width and height to save memory, then
                            // scales to an 80x80 thumbnail.
                            options.inSampleSize = 4;
                            Bitmap bitmap = BitmapFactory.decodeFile(caminho.getCaminho(), options);
                            bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);

                            adicionarPreviewImagem(bitmap, contadorImagens);

                            // The counter moves after the preview is placed, because
                            // adicionarPreviewImagem inserts at the current count.
                            if (++contadorImagens >= maxImagens) {
                                addImageDocumento.setVisibility(View.GONE);
                            }
                        }
                    }

                }

                // Leaves photo mode when all photos were uploaded or equipment is being verified,
                // so atualizarEtapas does not return to the image card.
                if (verificandoEquipamento || fotosEnviadas) {
                    tirandoFoto = false;
                }

                etapas.setImagensAnexadas(fotosEnviadas);
                salvarEtapas();
            }
        }
    }

    /**
     * Persists the signature path, if a file exists, so carregarImagensSalvas can restore it
     * later.
     */
    public void salvarAssinatura() {
        if (assinaturaImagem != null) {
            imagensSalvas.setAssinatura(assinaturaImagem.getAbsolutePath());
            salvarImagens();
        }
    }

    private void salvarImagens() {
        ImagensSalvasDao.salvar(imagensSalvas);
    }

    /**
     * Saves all records and navigates up to the parent instead of the default back behavior; the
     * keep-screen-on flag set in onCreate is cleared first.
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
     * The return item finishes the screen; onPause still saves the records. Other items are
     * consumed without action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_return) {
            finish();
        }
        return true;
    }

    /**
     * Fills the closing-type, billing, MAC/Serial and supplier spinners and restores their saved
     * positions. Listeners are attached before the adapters, so each selection set by code below
     * is also reported to its listener.
     */
    private void carregarTiposFechamento() {

        List<Fechamento> fechamentoList = atendimento.getFechamentos();

        ArrayList<String> listFechamento = new ArrayList<>();

        for (Fechamento fechamentoItem : fechamentoList) {
            listFechamento.add(fechamentoItem.getDescricaoFechamento());

            // A previously chosen type is matched by code only once the data was confirmed; that
            // recovers the exact Fechamento object too.
            if (etapas.isDadosConfirmados() && dadosFechamento.getCodFechamento() != null && fechamentoItem.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                posicaoTipoFechamento = listFechamento.size() - 1;
                fechamento = fechamentoItem;
            }

        }

        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener(this));

        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);

        Integer posicaoTipo = posicaoTipoFechamento;

        if (posicaoTipo != null) {
            tipoFechamento.setSelection(posicaoTipo);
        }

        // Confirmed data locks the type spinner on the recorded position.
        if (etapas.isDadosConfirmados()) {
            if (posicaoTipoFechamento != null) {
                tipoFechamento.setSelection(posicaoTipoFechamento);
                tipoFechamento.setEnabled(false);
            }
        }
        // The position saved by onTipoFechamentoSelecionado is applied last, so it wins over the
        // selections above.
        if (dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }

        cobrancaServico.setOnItemSelectedListener(new CobrancaServicoSelectedListener(this, login.getNomeTecnico()));

        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, getResources().getStringArray(R.array.sim_nao));
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);

        // Billing choice order: saved position, then the in-memory previous choice, then 1 when
        // the attendance bills upgrade/downgrade visits and 2 otherwise. For example no saved
        // position, cobrancaAnterior null and the flag false give position 2.
        if (posicaoTipoFechamento != null) {
            if (dadosFechamento.getPosicaoCobranca() != null) {
                cobrancaAnterior = dadosFechamento.getPosicaoCobranca();
                cobrancaServico.setSelection(cobrancaAnterior);
            } else if (cobrancaAnterior != null) {
                cobrancaServico.setSelection(cobrancaAnterior);
            } else {
                cobrancaServico.setSelection(atendimento.getGeraCobrancaVisitaUpgradeDowngrade() ? 1 : 2);
            }

            if (etapas.isDadosConfirmados()) {
                if (dadosFechamento.getPosicaoCobranca() != null) {
                    cobrancaServico.setEnabled(false);
                }
            }
        } else {
            // Without a closing type the remembered billing choice starts at position 0.
            cobrancaAnterior = 0;
        }

        macOuSerialSpinner.setOnItemSelectedListener(new MacOuSerialSelectedListener(this));

        // Positions must match onModoSelecionado: 0 is Mac and 1 is Serial.
        ArrayAdapter<String> adapterMacOuSerial = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, Arrays.asList("Mac", "Serial"));
        adapterMacOuSerial.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        macOuSerialSpinner.setAdapter(adapterMacOuSerial);

        modeloOnuSpinner.setOnItemSelectedListener(new ModeloOnuSelectedListener(this));

        // Sorts the attendance's own supplier list by id, so supplier positions stored in
        // dadosFechamento refer to that sorted order.
        if (atendimento.getFornecedorEquipamentos() != null && !atendimento.getFornecedorEquipamentos().isEmpty() && atendimento.getFornecedorEquipamentos().size() >= 1) {
            atendimento.getFornecedorEquipamentos().sort(Comparator.comparing(FornecedorEquipamento::getId));
            fornecedorSpinner.setOnItemSelectedListener(new TipoFornecedorAdapter(this));
            ArrayAdapter<FornecedorEquipamento> adapterFornecedor = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, atendimento.getFornecedorEquipamentos());
            adapterFornecedor.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            fornecedorSpinner.setAdapter(adapterFornecedor);

            // A supplier id on the attendance selects the matching position; if none matches, the
            // spinner keeps its default.
            if (atendimento.getIdFornecedorEquipamento() != null) {
                for (int i = 0; i < atendimento.getFornecedorEquipamentos().size(); i++) {
                    if (atendimento.getFornecedorEquipamentos().get(i).getId().longValue() == atendimento.getIdFornecedorEquipamento().longValue()) {
                        fornecedorSpinner.setSelection(i);
                        break;
                    }
                }
            } else {
                // Without an attendance supplier id, the saved position is restored, or the first
                // supplier is selected and recorded.
                if (dadosFechamento.getPosicaoFornecedor() != null) {
                    fornecedorSpinner.setSelection(dadosFechamento.getPosicaoFornecedor());
                } else if (atendimento.getIdFornecedorEquipamento() != null) {
                    int position = IntStream.range(0, atendimento.getFornecedorEquipamentos().size())
                            .filter(i1 -> fornecedorCorresponde(i1))
                            .findFirst()
                            .orElse(0);
                    dadosFechamento.setPosicaoFornecedor(position);
                    fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());

                } else {
                    fornecedorSpinner.setSelection(0);
                    dadosFechamento.setPosicaoFornecedor(0);
                    fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());
                }
            }

            // Model text order: the attendance's model when non-empty, then the model saved in
            // dadosFechamento, then empty.
            modeloEquipamento.setText(atendimento.getModeloEquipamento() != null && !atendimento.getModeloEquipamento().isEmpty() ? atendimento.getModeloEquipamento() : dadosFechamento.getDadosEquipamento() != null ? dadosFechamento.getDadosEquipamento().getModelo() : "");

        } else {
            // Without suppliers there is nothing to provision and no model to record.
            modeloEquipamentoLayout.setVisibility(View.GONE);
            provisionarEquipamento.setVisibility(View.GONE);
        }

    }

    /**
     * Called by MacOuSerialSelectedListener; switches the visible field and the mode that decides
     * which text becomes the ONU identifier.
     */
    public void onModoSelecionado(Integer posicao) {
        if (posicao.equals(1)) {
            modoIdentificacao = "Serial";
            macTextLayout.setVisibility(View.GONE);
            serialTextLayout.setVisibility(View.VISIBLE);
        } else {
            modoIdentificacao = "Mac";
            macTextLayout.setVisibility(View.VISIBLE);
            serialTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Compares ids with equals, so an attendance without a supplier id matches no supplier.
     */
    private boolean fornecedorCorresponde(int i) {
        return atendimento.getFornecedorEquipamentos().get(i).getId()
                .equals(atendimento.getIdFornecedorEquipamento());
    }

    /**
     * Rebuilds the billed-service spinner from the attendance's services. Labels follow the list
     * order, which lets onServicoSelecionado index atendimento.getServicos() by spinner position.
     */
    public void carregarServicos() {

        List<Servico> servicoList = atendimento.getServicos();

        ArrayList<String> listServico = new ArrayList<>();

        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }

        servicoCobranca.setOnItemSelectedListener(new ServicoCobrancaSelectedListener(this));

        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listServico);
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        servicoCobranca.setAdapter(adapterServico);

    }

    /**
     * Rebuilds the technician equipment sources. Given a PatrimonioTecnico, the ONU list keeps
     * only items with a MAC while the autocomplete gets the full list; otherwise both come from
     * the DAO, by SAP branch when the login integrates with SAP. The equipment progress dialog is
     * closed at the end, and errors doing so are only logged.
     */
    public void configurarEquipamentosAutoComplete(PatrimonioTecnico patrimonioTecnico) {
        if (equipamentosAutoComplete != null) {
            List<Equipamento> temp;

            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                temp = new ArrayList<>();
                for (Equipamento equipamento : patrimonioTecnico.getEquipamentos()) {
                    if (equipamento.getMac() != null && !equipamento.getMac().trim().equals("")) {
                        temp.add(equipamento);
                    }
                }
                equipamentosTecnico = temp;
            } else {
                if (login.getIntegraSap()) {
                    equipamentosTecnico = EquipamentoDao.listarPorTecnicoFilial(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                } else {
                    equipamentosTecnico = EquipamentoDao.listarPorTecnico(login.getCodTecnico());
                }
            }

            List<Equipamento> equipamentos;

            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            } else {
                if (login.getIntegraSap()) {
                    equipamentos = EquipamentoDao.listarPorTecnicoFilial(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                } else {
                    equipamentos = EquipamentoDao.listarPorTecnico(login.getCodTecnico());
                }
            }
            adapterEquipamentoTecnico = new EquipamentoAutoCompleteAdapter(this, android.R.layout.simple_list_item_1, equipamentos);
            equipamentosAutoComplete.setAdapter(adapterEquipamentoTecnico);
            // Suggestions appear from the first typed character.
            equipamentosAutoComplete.setThreshold(1);
            equipamentosAutoComplete.setOnItemClickListener((parent, view, position, id) -> onEquipamentoTecnicoSelecionado(parent, view, position, id));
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
     * Resolves the clicked suggestion through the adapter and moves it at once, as if the add
     * button were pressed.
     */
    private void onEquipamentoTecnicoSelecionado(AdapterView<?> parent, View view, int position, long id) {
        equipamentoSelecionado = adapterEquipamentoTecnico.getItem(position);
        adicionaEquipamentoEvent();
    }

    /**
     * Shows the arrival time and fills the seal, MAC and observation fields from saved closing
     * data, then from the attendance. Fields already holding text are left alone, so repeated
     * onStart calls keep what the technician typed.
     */
    private void preencherDadosChegada() {

        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());

        // A status created here is not saved; it only supplies the start time shown and later sent
        // by processarFechamento.
        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.dataAtual());
        }

        dataHoraChegada.setText(DataUtil.formatarDataHora(statusTecnico.getInicioAtividade()));

        if (lacre.getText().toString().trim().equals("")) {
            lacre.setText(dadosFechamento.getLacre() != null && !dadosFechamento.getLacre().trim().equals("") ? dadosFechamento.getLacre() : atendimento.getLacre() != null ? atendimento.getLacre() : "");
        }

        if (macOnuText.getText().toString().trim().equals("")) {
            // A non-null saved MAC wins even when blank; the attendance's value is used only when
            // nothing was saved.
            macOnuText.setText(dadosFechamento.getMacOnu() != null ? dadosFechamento.getMacOnu() : atendimento.getMac_onu() != null ? atendimento.getMac_onu() : "");
        }

        if (obsFechamentoInsCon.getText().toString().trim().equals("")) {
            obsFechamentoInsCon.setText(dadosFechamento.getObservacao() != null && !dadosFechamento.getObservacao().trim().equals("") ? dadosFechamento.getObservacao() : atendimento.getObservacao() != null ? atendimento.getObservacao() : "");
        }

        if (atendimento.getDadosMapeamento() != null) {
            descricaoCaixa.setText(atendimento.getDadosMapeamento().getDescricaoCaixa());
            descricaoSaida.setText(atendimento.getDadosMapeamento().getDescricaoSaida());
        }
    }

    /**
     * Sets the confirm/confirmed box and port buttons and the matching flags. Without a reserved
     * port, or for a condominium address, both count as confirmed; with a full mapping they are
     * confirmed once a port code is stored; with no mapping the change button becomes "add box"
     * and the no-mapping prompt may open.
     */
    private void ajustarBotoesCaixa() {
        if (atendimento.getReservaSaida()) {
            if (atendimento.getEnderecoContrato().isCondominio()) {
                confirmadoSaida.setVisibility(View.VISIBLE);
                confirmarSaida.setVisibility(View.GONE);
                confirmadoCaixa.setVisibility(View.VISIBLE);
                confirmarCaixa.setVisibility(View.GONE);
                alterarCaixa.setVisibility(View.GONE);
                saidaConfirmada = true;
                caixaConfirmada = true;
            } else if (atendimento.getDadosMapeamento().getDescricaoCaixa() != null &&
                    !atendimento.getDadosMapeamento().getDescricaoCaixa().trim().equals("") &&
                    atendimento.getDadosMapeamento().getDescricaoSaida() != null &&
                    !atendimento.getDadosMapeamento().getDescricaoSaida().trim().equals("")) {

                if (dadosFechamento.getCodSaida() != null) {
                    confirmadoSaida.setVisibility(View.VISIBLE);
                    confirmarSaida.setVisibility(View.GONE);
                    confirmadoCaixa.setVisibility(View.VISIBLE);
                    confirmarCaixa.setVisibility(View.GONE);
                    saidaConfirmada = true;
                    caixaConfirmada = true;
                }
            } else {
                confirmarCaixa.setVisibility(View.INVISIBLE);
                confirmarSaida.setVisibility(View.INVISIBLE);
                alterarCaixa.setText(R.string.adicionar_caixa);

                alterarCaixa.setOnClickListener(view -> onAdicionarCaixaClick(view));

                // Asks about missing mapping only for full-flow closings, before a signature,
                // while nothing is confirmed and aguardandoMapeamento is set.
                if (!caixaConfirmada && !saidaConfirmada && SuporteUtils.exigeEtapasCompletas(fechamento) && !etapas.isAssinaturaAnexada() && aguardandoMapeamento) {
                    perguntarSemMapeamento();
                }

            }
        } else {
            confirmadoSaida.setVisibility(View.VISIBLE);
            confirmarSaida.setVisibility(View.GONE);
            confirmadoCaixa.setVisibility(View.VISIBLE);
            confirmarCaixa.setVisibility(View.GONE);
            alterarCaixa.setVisibility(View.GONE);
            saidaConfirmada = true;
            caixaConfirmada = true;
        }
    }

    private void onAdicionarCaixaClick(View view) {
        reselecionarCaixa();
    }

    /**
     * Copies the current screen values into the preview card. Each group sits in its own try
     * block, so a failure in one leaves the others filled.
     */
    public void atualizarPreview() {

        String equiCli = "";

        try {
            caixaPreview.setText(descricaoCaixa.getText());
            saidaPreview.setText(descricaoSaida.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            macOnuPreview.setText(macOnu.getText());
            // The seal saved in dadosFechamento is preferred over the text field.
            if (dadosFechamento.getLacre() != null) {
                lacrePreview.setText(dadosFechamento.getLacre());
            } else {
                lacrePreview.setText(lacre.getText());
            }

            sinalPreview.setText(atendimento.getSinalONT() != null ? atendimento.getSinalONT().toString() : "");
            anexarImagemPreview.setText((etapas.isImagensAnexadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String equi = "";
            String mat = "";

            for (Equipamento equipamento : equipamentosMovimentados) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }
            for (Equipamento equipamento : equipamentosClienteMovimentados) {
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
     * Authenticates and loads the services of the selected closing type. On success it resets the
     * sale flag, stores the services as available and unselected, replaces the attendance's
     * services, refreshes the steps and rebuilds the service spinner; failures show a toast.
     */
    private void carregarServicosFechamento() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.autenticar();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                Call<BuscaServicosResponse> retornoCall = ConsultaApi.buscarServicos(fechamento.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {

                            etapas.setPossuiVenda(false);

                            BuscaServicosResponse responseServicos = response.body();
                            servicosDisponiveis.clear();

                            for (Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicosDisponiveis.add(servico);
                            }

                            for (Servico servico : responseServicos.getServicos()) {
                                // One service with sale flag "1" is enough to mark the closing as
                                // having a sale.
                                if (servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiVenda(true);
                                    break;
                                }
                            }

                            atendimento.setServicos(responseServicos.getServicos());

                            atualizarEtapas();
                            carregarServicos();
                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechSupFibraActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechSupFibraActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fills the preview card from persisted data and locks the type and billing spinners. The type
     * is looked up by the saved code and selected by its description; moved items come from the
     * stored SAP objects or, without SAP, are reloaded from the DAOs by code.
     */
    private void preencherPreviewFechamento() {

        String equiCli = "";

        try {
            Fechamento fechamento = new Fechamento();
            for (Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }
            int i = 0;
            // Walks the spinner until the description matches; with no match the index ends at the
            // item count.
            while (i < tipoFechamento.getAdapter().getCount() && !tipoFechamento.getAdapter().getItem(i).toString().equals(fechamento.getDescricaoFechamento())) {
                i++;
            }
            tipoFechamento.setSelection(i);

            if (fechamento.getGeraCobrancaVisita()) {
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tipoFechamento.setEnabled(false);

        cobrancaServico.setEnabled(false);

        try {
            sinalPreview.setText(atendimento.getSinalONT() != null ? atendimento.getSinalONT().toString() : "");
            macOnuPreview.setText(dadosFechamento.getMacOnu());
            lacrePreview.setText(dadosFechamento.getLacre());
            anexarImagemPreview.setText((etapas.isImagensAnexadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (login.getIntegraSap()) {
                equipamentosMovimentados = dadosFechamento.getEquipamentosSap();
                materiais = dadosFechamento.getMateriaisSap();
            } else {

                if (dadosFechamento.getMovimentacoesEquipamento() != null) {
                    // Null product codes stay 0 in the array.
                    long[] codProdutos = new long[dadosFechamento.getMovimentacoesEquipamento().size()];
                    for (int i = 0; i < codProdutos.length; i++) {
                        if (dadosFechamento.getMovimentacoesEquipamento().get(i).getCodProduto() != null) {
                            codProdutos[i] = dadosFechamento.getMovimentacoesEquipamento().get(i).getCodProduto();
                        }
                    }
                    equipamentosMovimentados = EquipamentoDao.listarPorCodigos(codProdutos);
                }

                if (dadosFechamento.getMovimentacoesMaterial() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacoesMaterial().size()];
                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = dadosFechamento.getMovimentacoesMaterial().get(i).getCodMaterial();
                    }
                    materiais = MaterialDao.listarPorCodigos(codMateriaiss);
                    // Quantities are not stored in the DAO rows, so they are copied back from the
                    // saved movements by material code.
                    for (Material mat : materiais) {
                        for (MovimentacaoMaterialItem temp : dadosFechamento.getMovimentacoesMaterial()) {
                            if (temp.getCodMaterial().longValue() == mat.getCodMaterial().longValue()) {
                                mat.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }

                }

            }

            String equi = "";
            String mat = "";

            for (Equipamento equipamento : equipamentosMovimentados) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }

            if (login.getIntegraSap()) {
                equipamentosClienteMovimentados = dadosFechamento.getEquipamentosClienteSap();
                if (equipamentosClienteMovimentados != null) {
                    for (Equipamento equipamento : equipamentosClienteMovimentados) {
                        equiCli = equiCli.concat(String.format("%s \n", equipamento.toString()));
                    }
                }
            } else {
                // Without SAP only the product codes of customer equipment are stored, so those
                // codes are what the preview shows.
                if (dadosFechamento.getMovimentacoesEquipamentoCliente() != null) {
                    for (MovimentacaoEquipamentoItem equipamento : dadosFechamento.getMovimentacoesEquipamentoCliente()) {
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

    /**
     * Jumps straight to the preview (eleventh flag) with the advance button relabeled and wired to
     * send the closing without the confirmation dialog.
     */
    public void mostrarTelaFinal() {
        preencherPreviewFechamento();
        ControleEtapasFechamento.setTextoAvancar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        avancarPreviewFechamento.setOnClickListener(view -> onFinalizarPreviewClick(view));
        voltarPreviewFechamento.setVisibility(View.GONE);
        ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
    }

    private void onFinalizarPreviewClick(View view) {
        enviarFechamento();
    }

    /**
     * Records the billed service by position in the attendance's service list.
     */
    public void onServicoSelecionado(Integer posicao) {
        posicaoServico = posicao;
        dadosFechamento.setIdServicoCobranca(atendimento.getServicos().get(posicao).getIdServico());
    }

    /**
     * Called by TipoFechamentoSelectedListener. Saves the position, resolves the Fechamento by
     * description (first match) and then refreshes the steps, the mapping fields, the box buttons
     * and the service list, in that order, since each reads fechamento.
     */
    public void onTipoFechamentoSelecionado(Integer posicao) {
        posicaoTipoFechamento = posicao;
        dadosFechamento.setPosicaoTipoFechamento(posicao);
        salvarDadosFechamento();
        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();
        for (Fechamento fechamentoItem : atendimento.getFechamentos()) {
            if (fechamentoItem.getDescricaoFechamento().equals(tipo)) {
                fechamento = fechamentoItem;
                break;
            }
        }
        atualizarEtapas();

        setMapeamentoVisivel(fechamento.getValidaMapeamento());

        ajustarBotoesCaixa();

        carregarServicosFechamento();
    }

    /**
     * Called by TipoFornecedorAdapter. Stores the supplier position, loads its ONU models, records
     * its id and shows the provisioning button when the supplier provisions.
     */
    public void onFornecedorSelecionado(Integer posicao) {
        dadosFechamento.setPosicaoFornecedor(posicao);

        fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(posicao);

        carregarModelosOnu(fornecedorSelecionado.getDescricao());

        if (fornecedorSelecionado != null) {
            dadosFechamento.getDadosEquipamento().setIdFornecedor(fornecedorSelecionado.getId());
            salvarDadosFechamento();
            if (fornecedorSelecionado != null && fornecedorSelecionado.isProvisiona()) {
                provisionarEquipamento.setVisibility(View.VISIBLE);
            } else {
                provisionarEquipamento.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the spinner's ONU model; avancarDadosMapeamentoEvent and the text watcher use it when
     * the model list is active.
     */
    public void onModeloOnuSelecionado(Integer posicao) {
        modeloOnuSelecionado = (ModeloOnu) modeloOnuSpinner.getItemAtPosition(posicao);
    }

    /**
     * Chooses the card to show from the closing type and the step flags. Code -100 hides every
     * card, a sent closing shows the thirteenth, full-flow closings resume at preview, signature
     * or the step in progress, and the short flow goes to serial/MAC or the tenth card.
     */
    private void atualizarEtapas() {
        if (fechamento.getCodFechamento().longValue() == -100L) {

            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);

        } else if (etapas.isFechamentoEnviado()) {
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE);
        } else {

            if (SuporteUtils.exigeEtapasCompletas(fechamento)) {
                ControleEtapasFechamento.configurarEtapas(VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE);

                // Confirmed data goes to the preview; a required signature shows the signature
                // card (twelfth flag) until it is attached, and opens the signature screen when
                // none exists yet.
                if (etapas.isDadosConfirmados()) {
                    preencherPreviewFechamento();

                    if (fechamento.getAssinaturaDigitalObrigatoria()) {
                        if (!etapas.isAssinaturaAnexada()) {
                            if (!assinaturaAtiva) {
                                if (!assinado) {
                                    AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
                                }
                            }
                            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);
                        } else {
                            // Signature attached: the preview becomes the final screen and its
                            // advance button sends the closing.
                            ControleEtapasFechamento.setTextoAvancar(getString(R.string.finalziar_atendimento));
                            avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                            avancarPreviewFechamento.setOnClickListener(view -> onAssinadoFinalizar(view));
                            voltarPreviewFechamento.setVisibility(View.GONE);
                            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                        }
                    } else {
                        ControleEtapasFechamento.setTextoAvancar(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                        avancarPreviewFechamento.setOnClickListener(view -> onSemAssinaturaFinalizar(view));
                        voltarPreviewFechamento.setVisibility(View.GONE);
                        ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                    }
                } else if (tirandoFoto) {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else if (testandoConexao) {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else if (verificandoEquipamento) {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else if (lendoMacMovEquipamento) {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }

            } else {
                if (!etapas.isDadosConfirmados()) {
                    if (!tirandoFoto) {
                        if (etapas.isSerialMac()) {
                            ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
                        } else {
                            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
                        }
                    } else {
                        ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                    }

                    // The short flow enables the cards except the ninth and twelfth flags.
                    ControleEtapasFechamento.configurarEtapas(VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, GONE, VISIBLE, VISIBLE, GONE, VISIBLE);

                    ControleEtapasFechamento.setTextoAvancar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);

                } else if (!etapas.isFechamentoEnviado()) {
                    preencherPreviewFechamento();

                    ControleEtapasFechamento.setTextoAvancar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(view -> onSemMovimentacaoFinalizar(view));
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE);
                }
            }
        }
    }

    private void onAssinadoFinalizar(View view) {
        enviarFechamento();
    }

    private void onSemAssinaturaFinalizar(View view) {
        enviarFechamento();
    }

    private void onSemMovimentacaoFinalizar(View view) {
        enviarFechamento();
    }

    /**
     * Binds each RecyclerView to an adapter over the shared lists, each with a vertical
     * LinearLayoutManager.
     */
    private void configurarListas() {

        EquipamentosMovimentadosAdapter adapterEquipamentosMovimentados = new EquipamentosMovimentadosAdapter(equipamentosMovimentados, this);
        equipamentosLista.setAdapter(adapterEquipamentosMovimentados);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosLista.setLayoutManager(layoutManager);

        // Materiais
        MateriaisMovimentadosAdapter materiaisMovimentadosAdapter = new MateriaisMovimentadosAdapter(materiais, this);
        materiaisLista.setAdapter(materiaisMovimentadosAdapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        materiaisLista.setLayoutManager(layoutManager);

        // Servicos
        ServicosAdapter servicosAdapter = new ServicosAdapter(servicosSelecionados, this, servicosDisponiveis);
        servicosLista.setAdapter(servicosAdapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layoutManager);

        // Equi Cliente
        EquipamentosClienteMovimentadosAdapter equipamentosClienteMovimentadosAdapter = new EquipamentosClienteMovimentadosAdapter(equipamentosClienteMovimentados, this);
        equipamentosClienteLista.setAdapter(equipamentosClienteMovimentadosAdapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosClienteLista.setLayoutManager(layoutManager);

    }

    /**
     * Saves the billing choice and, when the closing validates mapping, the seal, ONU identifier,
     * model and reserved port data; then checks required fields before marking mapping confirmed.
     * It then goes to photos when they are required and missing, otherwise to the movement steps.
     */
    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {

        dadosFechamento.setPosicaoCobranca(cobrancaServico.getSelectedItemPosition());

        if (fechamento.getValidaMapeamento()) {
            dadosFechamento.setLacre(lacre.getText().toString().trim());
            if (modoIdentificacao.equals("Mac")) {
                dadosFechamento.setMacOnu(macOnuText.getText().toString().trim());
            } else {
                dadosFechamento.setMacOnu(serialOnuText.getText().toString().trim());
            }
            // With the ONU model list active, the selected model is used; otherwise the typed model.
            if (modeloOnuAtivo && modeloOnuSelecionado != null) {
                dadosFechamento.getDadosEquipamento().setModelo(modeloOnuSelecionado.getDescricao());
            } else {
                dadosFechamento.getDadosEquipamento().setModelo(modeloEquipamento.getText().toString().trim());
            }
            if (!atendimento.getEnderecoContrato().isCondominio()) {
                if (atendimento.getReservaSaida()) {
                    dadosFechamento.setCodSaida(atendimento.getDadosMapeamento().getCodSaida());
                    if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                        dadosFechamento.setIdLocationCM(atendimento.getDadosMapeamento().getIdLocationCM());
                        dadosFechamento.setIdComponenteCM(atendimento.getDadosMapeamento().getIdComponenteCM());
                        dadosFechamento.setIdPortaComponenteCM(atendimento.getDadosMapeamento().getIdPortaComponenteCM());
                    }

                }
            }
            dadosFechamento.setCodFechamento(fechamento.getCodFechamento());

            // Blocks the step when a reserved port outside a condominium lacks a port code or
            // either confirmation, when the type or seal is missing, or, with suppliers listed,
            // when the model or supplier id is missing. For example a stored port with an
            // unconfirmed box still blocks.
            if (dadosFechamento == null || (atendimento.getReservaSaida() && !(dadosFechamento.getCodSaida() != null && caixaConfirmada && saidaConfirmada) && !atendimento.getEnderecoContrato().isCondominio()) || dadosFechamento.getCodFechamento() == null
                    || dadosFechamento.getLacre() == null || dadosFechamento.getLacre().trim().equals("")
                    || (atendimento.getFornecedorEquipamentos() != null && atendimento.getFornecedorEquipamentos().size() > 0 && (dadosFechamento.getDadosEquipamento().getModelo() == null || dadosFechamento.getDadosEquipamento().getModelo().trim().equals("") || dadosFechamento.getDadosEquipamento().getIdFornecedor() == null))
            ) {
                Functions.alertInfor(findViewById(R.id.drawer), "Você deve preencher todos os campos.");
                return;
            } else {
                // The validated identifier is copied to the attendance so it is saved with it
                // below.
                atendimento.setMac_onu(dadosFechamento.getMacOnu());
            }
        }

        etapas.setMapeamentoConfirmado(true);

        salvarEtapas();
        salvarDadosFechamento();
        salvarAtendimento();

        if (fechamento.getImagensConclusaoVisita() && !etapas.isImagensAnexadas()) {
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            avancarEtapaMovimentacao();
        }
    }

    /**
     * Authenticates and, when the model list is active, loads the supplier's ONU models into the
     * spinner. An empty list or a failure leaves the previous adapter in place.
     */
    private void carregarModelosOnu(String fornecedor) {

        Call<ApiResponse> retornoToken = AutenticacaoApi.autenticar();
        FechSupFibraActivity activity = this;

        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                if (modeloOnuAtivo) {
                    modeloOnuLayout.setVisibility(View.VISIBLE);
                    Call<RetornoModeloOnu> retornoCall = FechamentoApi.buscarModelosOnu(response.body().getToken(), fornecedor);
                    retornoCall.enqueue(new Callback<RetornoModeloOnu>() {
                        @Override
                        public void onResponse(Call<RetornoModeloOnu> call, Response<RetornoModeloOnu> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                List<ModeloOnu> modelosOnu = response.body().getResposta();
                                if (modelosOnu.size() > 0) {
                                    ArrayAdapter<ModeloOnu> adapterModeloOnu = new ArrayAdapter<>(activity, R.layout.layout_item_simples_spinner, modelosOnu);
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
     * Leaves the connection test and shows the first card through TesteConexaoDialog.
     */
    @OnClick(R.id.voltarTesteConexao)
    public void voltarTesteConexaoEvent() {
        testandoConexao = false;
        TesteConexaoDialog.configurarVisibilidade(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
    }

    /**
     * After the test, photos come next when required and missing; otherwise the movement steps.
     */
    @OnClick(R.id.avancarTesteConexao)
    public void avancarTesteConexaoEvent() {
        testandoConexao = false;
        if (fechamento.getImagensConclusaoVisita() && !etapas.isImagensAnexadas()) {
            tirandoFoto = true;
            TesteConexaoDialog.configurarVisibilidade(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            avancarEtapaMovimentacao();
        }
    }

    /**
     * Shows the test layout again, hides the retry and back buttons and marks the test as running.
     */
    @OnClick(R.id.verficarNovamente)
    public void verificarNovamenteEvent() {
        getTesteConexaoLayout().setVisibility(VISIBLE);
        getVerficarNovamente().setVisibility(GONE);
        voltarVerificaConexao.setVisibility(GONE);
        testandoConexao = true;
    }

    // Anexar Imagem
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        if (!SuporteUtils.exigeEtapasCompletas(fechamento)) {

            if (etapas.isSerialMac()) {
                ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
            }
        } else {
            ControleEtapasFechamento.configurarVisibilidade(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
        tirandoFoto = false;
    }

    /**
     * Checks the required image types and then uploads or moves on. Required images with all types
     * present upload when photos exist, or go to movement when the list is empty; missing types
     * show a message; optional images upload when present, otherwise the full flow goes to
     * movement and the short flow to the preview.
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        boolean permitido = ArquivoUtil.possuiTodosTipos(fechamento.getImagensFechamento(), tiposImagensSelecionadas);
        if (fechamento.getImagensConclusaoVisita() && permitido) {
            if (imagensFechamento.size() > 0) {
                avancarImagem.setVisibility(View.GONE);
                // The advance button stays hidden while ImagemApi uploads with the progress dialog
                // open.
                alertaAnexarImagens.show();
                ImagemApi.enviarImagens(this, login, atendimento, imagensFechamento);
            } else {
                avancarEtapaMovimentacao();
            }
        } else if (fechamento.getImagensConclusaoVisita() && !permitido) {
            String msg = getString(R.string.voce_deve_todos_tipos_imagens);
            Functions.alertInfor(findViewById(R.id.drawer), msg);
        } else if (!fechamento.getImagensConclusaoVisita() && imagensFechamento.size() > 0) {
            avancarImagem.setVisibility(View.GONE);
            alertaAnexarImagens.show();
            ImagemApi.enviarImagens(this, login, atendimento, imagensFechamento);
        } else if (!fechamento.getImagensConclusaoVisita()) {
            tirandoFoto = false;
            if (SuporteUtils.exigeEtapasCompletas(fechamento)) {
                avancarEtapaMovimentacao();
            } else {
                atualizarPreview();
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
            }
        } else {
            atualizarPreview();
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        }
    }

    // Equipamento Mov
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            mostrarEtapaInicial();
        }
    }

    /**
     * Requires at least one moved equipment unless the attendance already has a document entry,
     * records the movement and routes to material, customer equipment, or serial/MAC.
     */
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {
        boolean ok = true;

        if (equipamentosMovimentados.size() < 1 && atendimento.getDocEntry() == null) {
            ok = false;
        }

        if (!ok) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
            return;
        } else {
            dadosFechamento.setMovimentaEquipamento(Boolean.valueOf(ok));
        }

        // Material is next when stock moves and the material rule is not NAO: SIM opens the list
        // and loads materials, another value asks the question (sixth flag).
        if (atendimento.getMovimentaEstoqueAtendimento() && !(atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name()))) {
            if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                dadosFechamento.setMovimentaMaterial(true);
                carregarMateriaisAtendimento();
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
            } else {
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            }
        } else if (atendimento.getMovimentaEstoqueAtendimento() && !(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name()))) {
            if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                dadosFechamento.setMovimentaEquipamentoCliente(true);
                carregarEquipamentosClienteAtendimento();
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
            } else {
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
            }
        } else {
            if (etapas.isSerialMac()) {
                ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
            }
        }
    }

    // Material Mov

    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaMovEquipamento();
        } else {
            mostrarEtapaInicial();
        }
    }

    /**
     * Requires at least one material (unless a document entry exists), then routes to customer
     * equipment or serial/MAC. When the attendance does not move stock, a notice is shown and the
     * flow skips to serial/MAC.
     */
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {

        boolean ok = true;

        if (atendimento.getMovimentaEstoqueAtendimento()) {

            if (materiais.size() < 1 && atendimento.getDocEntry() == null) {
                ok = false;
            }

            if (!ok) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
                return;
            }

            if (atendimento.getMovimentaEstoqueAtendimento() && !(atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name()))) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    carregarEquipamentosClienteAtendimento();
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                if (etapas.isSerialMac()) {
                    ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if (etapas.isSerialMac()) {
                ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
            }
        }
    }

    /**
     * Loads the customer's equipment for the attendance. Upgrade/downgrade uses the old contract,
     * since that is where the equipment being removed is registered; SAP logins use the SAP lookup
     * by customer.
     */
    private void consultarContratoAtendimento() {

        if (atendimento.getTipoServico().equalsIgnoreCase(TipoServico.UPGRADE_DOWNGRADE.getValor())) {
            if (login.getIntegraSap()) {
                ContratoUtil.buscarEquipamentosClienteSap(this, login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
            } else {
                ContratoUtil.buscarEquipamentosCliente(atendimento.getCodContratoAntigo(), this);
            }
        } else {
            if (login.getIntegraSap()) {
                ContratoUtil.buscarEquipamentosClienteSap(this, login, atendimento.getCodCliente(), atendimento.getCodContrato());
            } else {
                ContratoUtil.buscarEquipamentosCliente(atendimento.getCodContrato(), this);
            }
        }

    }

    /**
     * Back from the observation card in the full flow: the last enabled movement step, checked
     * from customer equipment down to equipment, else the initial step. The short flow does
     * nothing here.
     */
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        if (SuporteUtils.exigeEtapasCompletas(fechamento)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarEtapaMovEquipCliente();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarEtapaMovMaterial();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarEtapaMovEquipamento();
                } else {
                    mostrarEtapaInicial();
                }
            } else {
                mostrarEtapaInicial();
            }
        }
    }

    /**
     * Requires a non-blank observation and saves it. Then billed services come next when
     * Functions.hasExibeCobranca says so; else the full flow goes to the preview, and the short
     * flow to photos if required and missing, or to the preview.
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();

            if (Functions.hasExibeCobranca(fechamento, atendimento)) {

                ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.ServicoCobrancaCard.getPosicao());

            } else if (SuporteUtils.exigeEtapasCompletas(fechamento)) {

                atualizarPreview();
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);

            } else if (!etapas.isImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                voltarImagem.setVisibility(View.VISIBLE);
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            } else {
                atualizarPreview();
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
            }

        } else {
            String msg = getString(R.string.deve_fornecer_observacao);
            Functions.alertInfor(findViewById(R.id.drawer), msg);
        }
    }

    // Servico

    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<>();

        for (Servico servico : servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }

        dadosFechamento.setServicos(servicosIds);

        if (SuporteUtils.exigeEtapasCompletas(fechamento)) {

            atualizarPreview();
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);

        } else if (!etapas.isImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
            tirandoFoto = true;
            voltarImagem.setVisibility(View.VISIBLE);
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            atualizarPreview();
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        }

    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        // Returns from services to the observation card.
        ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.ObservacaoFechamento.getPosicao());
    }

    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {
        // Opens the services dialog, which picks from the available list into the selected list
        // and refreshes servicosLista.
        ServicosDialog.adicionarServicos(this, fechamento, servicosDisponiveis, servicosSelecionados, servicosLista);
    }

    // Preview
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (SuporteUtils.exigeEtapasCompletas(fechamento)) {
            if (etapas.isSerialMac()) {
                ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
            }
        } else {
            if (!etapas.isImagensAnexadas()) {
                tirandoFoto = true;
                voltarImagem.setVisibility(View.VISIBLE);
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            } else {
                if (etapas.isSerialMac()) {
                    ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
                }
            }
        }
    }

    /**
     * Asks for confirmation in a non-cancelable dialog; confirming runs confirmarFinalizacao,
     * cancelling leaves everything as is.
     */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), (di, i) -> onConfirmarFechamento(di, i))
                .setNegativeButton(getString(R.string.cancelar), (dialog, id) -> {
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onConfirmarFechamento(DialogInterface dialog, int id) {
        confirmarFinalizacao();
    }

    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {

        // Opens the signature screen again unless one is already active.
        if (!assinaturaAtiva) {
            AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
        }

    }

    /**
     * Sends the signature with the progress dialog open when one exists; otherwise asks the
     * technician to sign first.
     */
    @OnClick(R.id.finalizar_atendimento)
    public void finalizarAtendimentoEvent() {
        if (assinado) {
            alertaAnexarAssinatura.show();
            FechamentoSuporteApi.enviarAssinatura(this, login, atendimento, assinaturaImagem);
        } else {
            String msg = getString(R.string.deve_assinar_finalizar_atendimento);
            Functions.alertInfor(findViewById(R.id.drawer), msg);
        }
    }

    public void setAlertaPreviewFechamento(Dialog alertaPreviewFechamento) {
        this.alertaPreviewFechamento = alertaPreviewFechamento;
    }

    public Button getFinalizarAtendimento() {
        return finalizarAtendimento;
    }

    /**
     * Asks to confirm the mapped box; a blank description shows a message instead.
     */
    @OnClick(R.id.confirmarCaixa)
    public void confirmarCaixaEvent() {
        if (!atendimento.getDadosMapeamento().getDescricaoCaixa().trim().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.confirma_caixa));
            builder.setMessage(String.format("Confirma que a caixa escolhida é: '%s'", atendimento.getDadosMapeamento().getDescricaoCaixa()))
                    .setPositiveButton(getString(R.string.confirmar), (di, i) -> onConfirmarCaixa(di, i))
                    .setNegativeButton(getString(R.string.cancelar), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.validar_caixa_msg));
        }
    }

    /**
     * Marks the box confirmed in the UI and the flag; nothing is persisted here.
     */
    private void onConfirmarCaixa(DialogInterface dialog, int id) {
        confirmadoCaixa.setVisibility(View.VISIBLE);
        confirmarCaixa.setVisibility(View.GONE);
        caixaConfirmada = true;
    }

    /**
     * Asks to confirm the mapped port; a blank description asks the technician to add one through
     * the box change.
     */
    @OnClick(R.id.confirmarSaida)
    public void confirmarSaidaEvent() {

        if (!atendimento.getDadosMapeamento().getDescricaoSaida().trim().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.confirmacao_saida));
            builder.setMessage(String.format("Confirma que a saida escolhida é: '%s'", atendimento.getDadosMapeamento().getDescricaoSaida()))
                    .setPositiveButton(getString(R.string.confirmar), (di, i) -> onConfirmarSaida(di, i))
                    .setNegativeButton(getString(R.string.cancelar), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), "Não possui Saida, Adicione uma saida no Alterar Caixa.");
        }

    }

    /**
     * Marks the port confirmed and copies its code, plus the port number for OZ_MAP mappings and
     * the CM ids for Connect Master mappings, into dadosFechamento, then saves it.
     */
    private void onConfirmarSaida(DialogInterface dialog, int id) {
        confirmadoSaida.setVisibility(View.VISIBLE);
        confirmarSaida.setVisibility(View.GONE);
        dadosFechamento.setCodSaida(atendimento.getDadosMapeamento().getCodSaida());

        if (atendimento.getDadosMapeamento().getIntegradoraMapeamento() != null && atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")) {
            dadosFechamento.getDadosOzMap().setNumeroPorta(atendimento.getDadosMapeamento().getNumeroPorta());
        }

        if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
            dadosFechamento.setIdLocationCM(atendimento.getDadosMapeamento().getIdLocationCM());
            dadosFechamento.setIdComponenteCM(atendimento.getDadosMapeamento().getIdComponenteCM());
            dadosFechamento.setIdPortaComponenteCM(atendimento.getDadosMapeamento().getIdPortaComponenteCM());
        }

        saidaConfirmada = true;
        salvarDadosFechamento();
    }

    @OnClick(R.id.abrirLeitor)
    public void abrirLeitorEvent() {
        // lendoMacMovEquipamento stays false here, so the scan result fills the ONU MAC field.
        LeitorCodigoBarras.abrir(this);
    }

    /**
     * Moves the selected technician equipment when the autocomplete text is not blank. The item is
     * reloaded from the DAO by product code and checked by Functions.validaMovimentacaoEquipamento
     * against the rule on repeating a type; accepted items leave the autocomplete.
     */
    @OnClick(R.id.adicionarEquipamento)
    public void adicionaEquipamentoEvent() {
        if (equipamentoSelecionado != null && !equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Long selecionado = equipamentoSelecionado.getCodProduto();
            Equipamento equipamento = EquipamentoDao.buscarDoTecnico(login.getCodTecnico(), selecionado);
            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, equipamentosMovimentados, permiteVariasMovMesmoTipoEquip, login.getIntegraSap());
                if (permitido) {
                    equipamentosMovimentados.add(equipamento);
                    removerEquipamentoTecnico(equipamentoSelecionado);
                } else if (!permiteVariasMovMesmoTipoEquip) {
                    Functions.DialogPers(this, getString(R.string.nao_permitido_mov_equipamento_tipo), getString(R.string.btn_ok));
                }
            }
            // The list refreshes even when nothing was added.
            EquipamentosMovimentadosAdapter adapter = (EquipamentosMovimentadosAdapter) equipamentosLista.getAdapter();
            adapter.setEquipamentos(equipamentosMovimentados);
            adapter.notifyDataSetChanged();
        } else {
            String msg = getString(R.string.voce_deve_selecionar_equipamento_primeiro);
            Functions.alertInfor(findViewById(R.id.drawer), msg);
        }
    }

    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent() {
        SelecaoMaterialDialog.abrir(this, atendimento.getFilialSapTecnico());
    }

    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        // Flags the scan so onActivityResult hands the MAC to movement-by-MAC.
        lendoMacMovEquipamento = true;
        LeitorCodigoBarras.abrir(this);
    }

    /**
     * Handles barcode, camera and gallery results. Scans strip colons and need 12 valid
     * characters; photos consume the pending entry at contadorImagens or remove it on cancel;
     * gallery picks are copied into a new image file. The image card is shown afterwards for
     * non-scan requests.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        try {

            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && !lendoMacMovEquipamento) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (intentResult != null && intentResult.getContents() != null) {
                    // For example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", 12 characters, which
                    // passes the length check.
                    String macAddress = intentResult.getContents().replace(":", "");
                    if (macAddress.length() != 12 || !Functions.isValidMac(macAddress)) {
                        Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                        // An invalid scan clears the ONU field instead of keeping the old text.
                        macAddress = "";
                    }
                    macOnuText.setText(macAddress);
                }
            } else if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && lendoMacMovEquipamento) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (intentResult != null && intentResult.getContents() != null) {
                    String macAddress = intentResult.getContents().replace(":", "");
                    if (macAddress.length() == 12 && Functions.isValidMac(macAddress)) {
                        MovimentacaoPorMacDialog.adicionarPorMac(this, macAddress);
                        // The flag is cleared only after a valid MAC, so a bad scan keeps the next
                        // result routed to movement-by-MAC.
                        lendoMacMovEquipamento = false;
                    } else {
                        Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (!verificandoEquipamento && !lendoMacMovEquipamento) {
                tirandoFoto = true;
            }

            if (resultCode == RESULT_OK) {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // tirarFoto added this entry before the camera opened, and the camera wrote
                    // the image into its file.
                    File foto = imagensFechamento.get(contadorImagens).getArquivo();

                    String caminho = foto.getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeFile(caminho, options);
                    bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);

                    adicionarPreviewImagem(bitmap, contadorImagens);

                    if (++contadorImagens >= maxImagens) {
                        addImageDocumento.setVisibility(View.GONE);
                    }
                    // The path is persisted so carregarImagensSalvas can rebuild the grid later.
                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagens();
                }

                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked content is copied to a temporary file, then into a new image file
                    // named by type and contract.
                    File imagemTemp = ArquivoUtil.copiarDaUri(this, resultData.getData(), tipoImagemAtual, atendimento.getCodContrato());

                    if (imagemTemp != null) {

                        String tipoAtual;

                        if (tipoImagemAtual != null && !tipoImagemAtual.trim().equals("")) {
                            tipoAtual = tipoImagemAtual;
                        } else {
                            // A pick without a type is stored as PADRAO.
                            tipoAtual = "PADRAO";
                        }

                        tipoImagemAtual = tipoAtual;

                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoAtual, atendimento.getCodContrato());

                        ArquivoUtil.copiar(imagemTemp, imagemDst);
                        imagensFechamento.add(new ImagemFechamento(imagemDst, tipoImagemAtual));
                        tiposImagensSelecionadas.add(tipoImagemAtual);

                        String caminho = imagemDst.getAbsolutePath();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap bitmap = BitmapFactory.decodeFile(caminho, options);
                        bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);

                        adicionarPreviewImagem(bitmap, contadorImagens);

                        if (++contadorImagens >= maxImagens) {
                            addImageDocumento.setVisibility(View.GONE);
                        }

                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagens();
                    } else {
                        Functions.alertInfor(toolbar, "Eu Estou Null");
                    }

                }
            } else {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // A cancelled camera shot drops its pending entry and the type at the same
                    // index, so the lists match the grid again.
                    imagensFechamento.remove(contadorImagens);
                    tiposImagensSelecionadas.remove(contadorImagens);
                }

            }
        } catch (Exception e) {
            Functions.alertInfor(toolbar, e.toString());
            e.printStackTrace();

            // Same rollback when decoding or saving the new photo throws. The size check covers
            // results whose pending entry is gone.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo() && imagensFechamento.size() > contadorImagens) {
                imagensFechamento.remove(contadorImagens);
                tiposImagensSelecionadas.remove(contadorImagens);
            }
        }

        // Camera and gallery results end with only the images card visible; a scan stays on its step.
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
    }

    /**
     * Builds a full-screen dialog with a radio button per image type, marking types the closing
     * requires, and buttons for gallery, camera and cancel.
     */
    private void abrirDialogoImagem() {
        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();

        for (String tipo : tiposImagens) {
            RadioButton radioButton = new RadioButton(this);
            if (fechamento.getImagensFechamento() != null && fechamento.getImagensFechamento().size() > 0 && fechamento.getImagensFechamento().contains(tipo)) {
                radioButton.setText(String.format("%s (*OBRIGATÓRIO)", tipo));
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

        if (imageDialog.getWindow() == null) {
            // A dialog without a window cannot be sized, so this fails at once instead of later.
            throw new AssertionError();
        }

        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int cardWidth = size.x;
        int cardHeight = size.y;

        imageDialog.getWindow().setLayout(cardWidth, cardHeight);

        imageDialog.show();
    }

    /**
     * Reads the checked type, without the "required" suffix, and opens a chooser that offers both
     * content pickers; without a checked type a message is shown and the dialog stays open.
     */
    private void onGaleriaClick(List<RadioButton> radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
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
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)), CodigoRequisicao.GALERIA.getCodigo());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Reads the checked type and starts the camera for it; blank text falls back to PADRAO.
     */
    private void onTirarFotoClick(List<RadioButton> radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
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
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        // The dialog opens only when PermissaoUtil reports the needed permissions.
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);

        if (abrirDialogo) {
            abrirDialogoImagem();
        }
    }

    /**
     * Inflates a preview tile labeled with the photo's type and an uploaded/not-uploaded icon. It
     * is inserted at contadorImagens, so the caller must increment the counter afterwards to keep
     * grid children and imagensFechamento aligned.
     */
    private void adicionarPreviewImagem(Bitmap fotoDocumento, int index) {
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());

        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = temp.findViewById(R.id.tipo);

        tipo.setText(imagensFechamento.get(index).getTipo());

        if (imagensFechamento.get(index).isEnviada()) {
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }

        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener(view -> onPreviewImagemClick(view));
        gridImagens.addView(temp, contadorImagens);
    }

    /**
     * The tile's index among grid children is also its index in imagensFechamento.
     */
    private void onPreviewImagemClick(View view) {
        int i;
        for (i = 0; i < gridImagens.getChildCount() && !gridImagens.getChildAt(i).equals(view); i++) {
        }
        abrirPreviewImagem(i);
    }

    /**
     * Decodes the file at a quarter of its size and scales it to 380x350 for the preview.
     */
    private void abrirPreviewImagem(int posicao) {
        ImagemFechamento fotoFechamentoTemp = imagensFechamento.get(posicao);
        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        // The title shows a 1-based number; position 0 reads "Imagem X: 1".
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), posicao + 1));

        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(v -> imageDialog.dismiss());

        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(view -> onExcluirImagem(posicao, imageDialog, view));

        ImageView image = dialogView.findViewById(R.id.imagem);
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

        imageDialog.getWindow().setLayout(size.x, size.y);

        imageDialog.show();
    }

    /**
     * Deletes the photo at a grid position: drops the first saved path equal to its file and the
     * first matching type, saves, then removes the tile and the entry at the same index and
     * reopens the add button.
     */
    private void onExcluirImagem(int posicao, Dialog imageDialog, View view) {
        if (imagensFechamento.size() > 0) {
            int index = 0;
            boolean exclui = false;
            String imagemExcluir = imagensFechamento.get(posicao).getArquivo().getAbsolutePath();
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
            String tipo = imagensFechamento.get(posicao).getTipo();
            for (String temp : tiposImagensSelecionadas) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if (exclui) {
                tiposImagensSelecionadas.remove(index);
            }

            salvarImagens();
            gridImagens.removeViewAt(posicao);
            imagensFechamento.remove(posicao);
            contadorImagens--;
            addImageDocumento.setVisibility(View.VISIBLE);
        }
        imageDialog.dismiss();
    }

    /**
     * Persists the step flags for this attendance.
     */
    public void salvarEtapas() {
        EtapasDao.salvar(etapas);
    }

    public void salvarDadosFechamento() {
        DadosFechamentoDao.salvar(dadosFechamento);
    }

    public void salvarAtendimento() {
        AtendimentoDao.salvar(atendimento);
    }

    /**
     * Opens a non-cancelable full-screen list of the technician's equipment for choosing the ONU,
     * scrolled to the last choice; the confirm button applies the pick.
     */
    @OnClick(R.id.selecionarOnu)
    public void selecionarOnuEvent() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_onu, null);

        RecyclerView list = layout.findViewById(R.id.listOnu);
        Button cancelar = layout.findViewById(R.id.cancelar);
        Button confirmar = layout.findViewById(R.id.confirmar);

        Dialog dialog = new Dialog(this);

        dialog.setContentView(layout);
        dialog.setCancelable(false);

        EquipamentoOnuAdapter equipamentoOnuAdapter = new EquipamentoOnuAdapter(equipamentosTecnico, this, equipamentoOnu);
        list.setAdapter(equipamentoOnuAdapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);

        list.scrollToPosition(posicaoOnu);

        cancelar.setOnClickListener(v -> {
            dialog.dismiss();
        });

        confirmar.setOnClickListener(v -> confirmarSelecaoOnu(list, dialog, v));

        if (dialog.getWindow() == null) {
            throw new AssertionError();
        }
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int cardWidth = size.x;
        int cardHeight = size.y;
        dialog.getWindow().setLayout(cardWidth, cardHeight);

        alertaObtendoCaixa.dismiss();
        dialog.show();
    }

    /**
     * Applies the picked ONU: dashes and spaces in the MAC become colons for display (for example
     * "AA-BB CC" shows "AA:BB:CC"), the serial fills its field, and the raw MAC or serial is saved
     * according to the mode.
     */
    private void confirmarSelecaoOnu(RecyclerView list, Dialog dialog, View vs) {
        try {
            if ((equipamentoOnu = ((EquipamentoOnuAdapter) list.getAdapter()).getSelecionado()) != null) {
                posicaoOnu = ((EquipamentoOnuAdapter) list.getAdapter()).getPosicaoSelecionada();

                macOnuText.setText(equipamentoOnu.getMac().replace("-", ":").replace(" ", ":"));
                macOnu.setText(macOnuText.getText().toString());

                serialOnuText.setText(equipamentoOnu.getSerialNumber());
                if (modoIdentificacao.equals("Mac")) {
                    dadosFechamento.setMacOnu(equipamentoOnu.getMac());
                } else {
                    dadosFechamento.setMacOnu(equipamentoOnu.getSerialNumber());
                }
                salvarDadosFechamento();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.dismiss();
    }

    @OnClick(R.id.visualizarOS)
    public void visualizarOSEvent() {
        VisualizacaoOsUtil.visualizar(this, login, atendimento);
    }

    // Fechar

    @OnClick(R.id.fechar)
    public void fecharEvent() {
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    /**
     * Starts an equipment-change authorization unless one already succeeded. The mapping advance
     * button stays hidden until the result, and the call is posted so the progress dialog is shown
     * first.
     */
    @OnClick(R.id.trocouEquipamento)
    public void trocouEquipamentoEvent() {
        if (!autorizacaoRealizada) {
            alertaTrocouEquipamento.show();

            avancarDadosMapeamento.setVisibility(View.INVISIBLE);

            Handler h = new Handler();
            h.post(() ->

                    iniciarTrocaEquipamento()
            );
        } else {
            Functions.alertInfor(drawer, getString(R.string.autorizacao_realizada));
        }
    }

    private void iniciarTrocaEquipamento() {
        TrocaEquipamentoApi.iniciarTroca(this, login);
    }

    /**
     * Closes the progress dialog and shows the message. Success records the authorization and
     * shows the advance button again; an error keeps it hidden.
     */
    public void onTrocouEquipamentoResultado(String mensagem, boolean erro) {

        alertaTrocouEquipamento.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(mensagem)
                .setPositiveButton(R.string.btn_ok, (dialog, id) -> {
                });
        AlertDialog dialog = builder.create();
        dialog.show();

        if (erro) {
            avancarDadosMapeamento.setVisibility(View.INVISIBLE);
        } else {
            autorizacaoRealizada = true;
            avancarDadosMapeamento.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Enters equipment-check mode and opens the SAP verification fragment for the customer.
     */
    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        tirandoFoto = false;
        verificandoEquipamento = true;
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment.novaInstancia("Verificar Equipamento SAP", atendimento.getCodCliente(), login.getIntegraSap());
        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    @OnClick(R.id.provisionarEquipamento)
    public void provisionarEquipamentoEvent() {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.voce_deseja_realizar_provisionamento)
                .setPositiveButton(R.string.sim, (di, i) -> confirmarProvisionamento(di, i))
                .setNegativeButton(R.string.n_o, (di, i) -> recusarProvisionamento(di, i));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the provisioning fragment with the attendance, Wi-Fi, supplier, city, box code (null
     * without mapping) and ONU model data.
     */
    private void confirmarProvisionamento(DialogInterface dialog, int id) {

        String idCaixa = atendimento.getDadosMapeamento() == null ? null : atendimento.getDadosMapeamento().getCodCaixa();

        RealizaProvisionamento realizaProvisionamento = RealizaProvisionamento.novaInstancia(this, atendimento.getCodAtendimento(), atendimento.getNomeCliente(), atendimento.getWifiUsuario(), atendimento.getWifiSenha(), false, fornecedorSelecionado.getTipoEquipamento(), atendimento.getFornecedorEquipamentos(), atendimento.getCodContrato(), atendimento.getEnderecoContrato().getIdCidade(), idCaixa, modeloOnuSelecionado, modeloOnuAtivo);
        realizaProvisionamento.show(getSupportFragmentManager(), "");
    }

    private void recusarProvisionamento(DialogInterface dialog, int id) {
        // A refusal is recorded in the in-memory step flags; onPause persists them.
        etapas.setProvisionamentoRecusado(true);
    }

    public Etapas getEtapas() {
        return this.etapas;
    }

    /**
     * Asks where coordinates come from: the client option searches with the contract's
     * coordinates, the technician option replaces them with the device location first.
     */
    private void abrirDialogoObterCaixa(boolean isAlterarCaixa) {
        Dialog selecionaCaixaDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_obtencao_caixa, null);

        Button tecnico = dialogView.findViewById(R.id.tecnico);
        Button cliente = dialogView.findViewById(R.id.cliente);

        cliente.setOnClickListener(view -> onObterCaixaCliente(isAlterarCaixa, selecionaCaixaDialog, view));
        tecnico.setOnClickListener(view -> onObterCaixaTecnico(isAlterarCaixa, selecionaCaixaDialog, view));

        selecionaCaixaDialog.setContentView(dialogView);

        if (selecionaCaixaDialog.getWindow() == null) {
            throw new AssertionError();
        }

        selecionaCaixaDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int cardWidth = size.x;
        int cardHeight = size.y;

        selecionaCaixaDialog.getWindow().setLayout(cardWidth, cardHeight);

        selecionaCaixaDialog.show();
    }

    private void onObterCaixaCliente(boolean isAlterarCaixa, Dialog selecionaCaixaDialog, View view) {
        if (isAlterarCaixa) {
            buscarCaixasAlterar(false);
        } else {
            buscarCaixasAdicionar(false);
        }
        selecionaCaixaDialog.dismiss();
    }

    private void onObterCaixaTecnico(boolean isAlterarCaixa, Dialog selecionaCaixaDialog, View view) {
        if (isAlterarCaixa) {
            buscarCaixasAlterar(true);
        } else {
            buscarCaixasAdicionar(true);
        }
        selecionaCaixaDialog.dismiss();
    }

    @OnClick(R.id.alterarCaixa)
    public void alterarCaixaEvent() {
        abrirDialogoObterCaixa(true);
    }

    public void setAlertaObtendoCaixa(Dialog alertaObtendoCaixa) {
        this.alertaObtendoCaixa = alertaObtendoCaixa;
    }

    /**
     * Searches boxes near the contract coordinates, filling them from the last device location
     * when both are empty; with erro true the device location replaces them. Any failure or empty
     * answer retries once with erro true; the retry passes true, so it does not repeat.
     */
    public void buscarCaixasAlterar(boolean erro) {
        alertaObtendoCaixa.show();

        if (atendimento.getEnderecoContrato().getLatitude() == null || atendimento.getEnderecoContrato().getLatitude().isEmpty()) {
            if (atendimento.getEnderecoContrato().getLongitude() == null || atendimento.getEnderecoContrato().getLongitude().isEmpty()) {
                if (ultimaLocalizacao != null) {
                    atendimento.getEnderecoContrato().setLatitude(String.format("%s", ultimaLocalizacao.getLatitude()));
                    atendimento.getEnderecoContrato().setLongitude(String.format("%s", ultimaLocalizacao.getLongitude()));
                    salvarAtendimento();
                }
            }
        }

        if (erro) {
            if (ultimaLocalizacao != null) {
                atendimento.getEnderecoContrato().setLatitude(String.format("%s", ultimaLocalizacao.getLatitude()));
                atendimento.getEnderecoContrato().setLongitude(String.format("%s", ultimaLocalizacao.getLongitude()));
                salvarAtendimento();
            }
        }

        Call<CaixasApi> request = ConsultaApi.buscarCaixas(new CaixaRequest(login, atendimento.getEnderecoContrato().getLatitude(), atendimento.getEnderecoContrato().getLongitude(), atendimento.getIdTipoContrato(), atendimento.getCondominioCM()));

        if (request != null) {
            request.enqueue(new Callback<CaixasApi>() {
                @Override
                public void onResponse(@NonNull Call<CaixasApi> call, @NonNull Response<CaixasApi> response) {

                    if (response.isSuccessful()) {
                        CaixasApi caixasApi = response.body();

                        if (caixasApi != null && caixasApi.getCaixas().size() > 0) {
                            // Alterar a ordem das saidas
                            if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                                try {
                                    for (Caixa caixa : caixasApi.getCaixas()) {
                                        Collections.sort(caixa.getSaidas(), (o1, o2) -> {
                                            Long id1 = Long.parseLong(o1.getDescricaoSaida().split(" ")[1]);
                                            Long id2 = Long.parseLong(o2.getDescricaoSaida().split(" ")[1]);
                                            return id1.compareTo(id2);
                                        });
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                            caixas = caixasApi.getCaixas();
                            abrirDialogoAlterarCaixa();
                        } else {
                            alertaObtendoCaixa.dismiss();
                            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_ha_caixa_disponivel_proxima));

                            if (!erro) {
                                buscarCaixasAlterar(true);
                            }
                        }
                    } else {
                        alertaObtendoCaixa.dismiss();
                        Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));

                        if (!erro) {
                            buscarCaixasAlterar(true);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CaixasApi> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                    alertaObtendoCaixa.dismiss();

                    if (!erro) {
                        buscarCaixasAlterar(true);
                    }
                }
            });

        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
            alertaObtendoCaixa.dismiss();

            if (!erro) {
                buscarCaixasAlterar(true);
            }
        }
    }

    /**
     * Moves the customer equipment selected in the spinner, skipping duplicates by product code,
     * and removes it from the available list in both cases.
     */
    @OnClick(R.id.adicionarEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getSelectedItem();

        if (equipamentoClienteSelecionado != null) {
            boolean add = true;

            for (Equipamento equ : equipamentosClienteMovimentados) {
                if (equ.getCodProduto().longValue() == equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }

            if (add) {
                equipamentosClienteMovimentados.add(equipamentoClienteSelecionado);
            }

            removerEquipamentoDisponivel(equipamentoClienteSelecionado);
            equipamentoClienteSelecionado = null;
            ((EquipamentosClienteMovimentadosAdapter) equipamentosClienteLista.getAdapter()).setEquipamentos(equipamentosClienteMovimentados);
            equipamentosClienteLista.getAdapter().notifyDataSetChanged();
        } else {
            String msg = getString(R.string.voce_deve_selecionar_equipamento_primeiro);
            Functions.alertInfor(findViewById(R.id.drawer), msg);
        }
    }

    /**
     * Leaves check mode and goes back to the customer question when optional, else to the nearest
     * earlier movement step, else the initial step.
     */
    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        verificandoEquipamento = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
        } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaMovMaterial();
        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaMovEquipamento();
        } else {
            mostrarEtapaInicial();
        }
    }

    /**
     * Requires at least one customer equipment unless a document entry exists, then goes to
     * serial/MAC or the tenth card.
     */
    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {
        if (equipamentosClienteMovimentados.size() < 1 && atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            verificandoEquipamento = false;
            if (etapas.isSerialMac()) {
                ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
            }
        }
    }

    /**
     * Bound to both the seal and model fields, it saves on each change. The seal is saved when not
     * blank; with the model list active and a model picked, that model wins and the typed one is
     * ignored.
     */
    @OnTextChanged({R.id.lacre, R.id.modeloEquipamento})
    public void lacreModeloEquipamentoChanged(CharSequence charSequence) {
        if (!lacre.getText().toString().trim().equals("")) {
            dadosFechamento.setLacre(lacre.getText().toString());
            salvarDadosFechamento();
        }
        if (modeloOnuAtivo) {
            if (modeloOnuSelecionado != null && modeloOnuSelecionado.getDescricao() != null) {
                dadosFechamento.getDadosEquipamento().setModelo(modeloOnuSelecionado.getDescricao());
                salvarDadosFechamento();
                return;
            }
        }
        if (!modeloEquipamento.getText().toString().trim().equals("")) {
            dadosFechamento.getDadosEquipamento().setModelo(modeloEquipamento.getText().toString());
            salvarDadosFechamento();
        }
    }

    public void setAlertaAnexarAssinatura(Dialog alertaAnexarAssinatura) {
        this.alertaAnexarAssinatura = alertaAnexarAssinatura;
    }

    public Dialog getAlertaAnexarAssinatura() {
        return alertaAnexarAssinatura;
    }

    /**
     * Opens the change-box dialog with box, port and justification spinners. The port spinner is
     * rebuilt per box, and the justification type shows the seal field, the maintenance report, or
     * enables the change button directly.
     */
    private void abrirDialogoAlterarCaixa() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_alterar_caixa, null);

        Spinner caixaNova = layout.findViewById(R.id.caixaNova);
        Spinner saidaNova = layout.findViewById(R.id.saidaNova);
        Spinner motivo = layout.findViewById(R.id.motivo);
        // This local seal field shadows the screen's seal field inside the dialog.
        EditText lacre = layout.findViewById(R.id.lacre);
        EditText manutencao = layout.findViewById(R.id.manutencao);
        TextInputLayout manutencaoLabel = layout.findViewById(R.id.manutencaoLabel);
        TextInputLayout lacreLabel = layout.findViewById(R.id.lacreLabel);
        Button alterar = layout.findViewById(R.id.alterar);
        Button cancelar = layout.findViewById(R.id.cancelar);
        Button reportar = layout.findViewById(R.id.reportar);
        ProgressBar reportarProgress = layout.findViewById(R.id.reportarProgress);

        manutencaoLabel.setVisibility(View.GONE);
        lacreLabel.setVisibility(View.GONE);

        ArrayAdapter<Caixa> adapterCaixa = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, caixas);
        adapterCaixa.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        caixaNova.setAdapter(adapterCaixa);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For error justifications, typing a seal enables the change button; clearing it
                // hides the button again.
                if (s.toString().trim().equals("")) {
                    alterar.setVisibility(View.INVISIBLE);
                } else {
                    alterar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        lacre.addTextChangedListener(textWatcher);

        caixaNova.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                caixaSelecionada = caixas.get(position);
                saidas = caixaSelecionada.getSaidas();

                ArrayAdapter<Saida> adapterSaida = new ArrayAdapter<>(FechSupFibraActivity.this, R.layout.layout_item_simples_spinner, saidas);
                adapterSaida.setDropDownViewResource(R.layout.layout_item_simples_spinner);
                saidaNova.setAdapter(adapterSaida);

                saidaNova.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        saidaSelecionada = saidas.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<Justificativa> adapterJustificativa = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, justificativas);
        adapterJustificativa.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        motivo.setAdapter(adapterJustificativa);

        motivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                justificativaSelecionada = justificativas.get(position);

                // ERRO requires the wrong seal and MANUTENCAO requires a maintenance report, so
                // both start with the change button hidden.
                if (justificativaSelecionada.getTipo().equals(ConstantesFechamento.ERRO.getValor())) {
                    manutencaoLabel.setVisibility(View.GONE);
                    lacreLabel.setVisibility(View.VISIBLE);
                    reportar.setVisibility(View.GONE);
                    alterar.setVisibility(View.INVISIBLE);
                } else if (justificativaSelecionada.getTipo().equals(ConstantesFechamento.MANUTENCAO.getValor())) {
                    manutencaoLabel.setVisibility(View.VISIBLE);
                    lacreLabel.setVisibility(View.GONE);
                    reportar.setVisibility(View.VISIBLE);
                    alterar.setVisibility(View.INVISIBLE);
                } else {
                    manutencaoLabel.setVisibility(View.GONE);
                    lacreLabel.setVisibility(View.GONE);
                    reportar.setVisibility(View.GONE);
                    alterar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Dialog dialog = new Dialog(this);

        dialog.setContentView(layout);
        dialog.setCancelable(false);

        alterar.setOnClickListener(view -> onAlterarCaixaConfirmado(lacre, manutencao, dialog, view));

        cancelar.setOnClickListener(v -> dialog.dismiss());

        reportar.setOnClickListener(view -> reportarManutencao(manutencao, reportarProgress, reportar, layout, alterar, motivo, view));

        if (dialog.getWindow() == null) {
            throw new AssertionError();
        }

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        dialog.getWindow().setLayout(size.x, size.y);

        alertaObtendoCaixa.dismiss();
        dialog.show();
    }

    /**
     * Copies the chosen box and port into the attendance's mapping, with Connect Master ids when
     * that integration is on, or clears the CM ids in dadosFechamento otherwise. Both
     * confirmations are reset, so the technician must confirm the new box and port before the
     * mapping step advances.
     */
    private void onAlterarCaixaConfirmado(EditText lacre, EditText manutencao, Dialog dialog, View view) {
        atendimento.getDadosMapeamento().setCodCaixa(caixaSelecionada.getCodCaixa());
        atendimento.getDadosMapeamento().setDescricaoCaixa(caixaSelecionada.getDescricaoCaixa());
        atendimento.getDadosMapeamento().setCodSaida(saidaSelecionada.getCodSaida());
        atendimento.getDadosMapeamento().setDescricaoSaida(saidaSelecionada.getDescricaoSaida());
        atendimento.getDadosMapeamento().setNumeroPorta(saidaSelecionada.getNumeroPorta());

        if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
            atendimento.getDadosMapeamento().setIdLocationCM(caixaSelecionada.getIdLocationCM());
            atendimento.getDadosMapeamento().setIdComponenteCM(caixaSelecionada.getCodCaixa());
            atendimento.getDadosMapeamento().setIdPortaComponenteCM(saidaSelecionada.getCodSaida());
        } else {
            dadosFechamento.setIdLocationCM(null);
            dadosFechamento.setIdComponenteCM(null);
            dadosFechamento.setIdPortaComponenteCM(null);
        }

        new StringBuilder().append(justificativaSelecionada.getDescricao()).append(" - ")
                .append(justificativaSelecionada.getTipo().equals(ConstantesFechamento.ERRO.getValor())
                        ? "Lacre Errado: " + lacre.getText().toString()
                        : justificativaSelecionada.getTipo().equals(ConstantesFechamento.MANUTENCAO.getValor()) ? manutencao.getText().toString()
                        : justificativaSelecionada.getTipo()).toString();

        confirmadoSaida.setVisibility(View.GONE);
        confirmarSaida.setVisibility(View.VISIBLE);
        confirmadoCaixa.setVisibility(View.GONE);
        confirmarCaixa.setVisibility(View.VISIBLE);
        saidaConfirmada = false;
        caixaConfirmada = false;
        salvarDadosFechamento();
        salvarAtendimento();
        preencherDadosChegada();
        dialog.dismiss();
    }

    /**
     * Sends a maintenance report for the current box and port with the technician and timestamp;
     * the button is disabled and a progress bar shown while TrocaEquipamentoApi handles it. A
     * blank report shows a message.
     */
    private void enviarReporteManutencao(EditText manutencao, ProgressBar reportarProgress, Button reportar, View layout, Button alterar, Spinner motivo, View view) {
        if (!manutencao.getText().toString().trim().equals("")) {
            reportarProgress.setVisibility(View.VISIBLE);
            reportar.setEnabled(false);

            String mensagem = SuporteUtils.montarMensagemManutencao(atendimento.getDadosMapeamento().getCodCaixa(),
                    atendimento.getDadosMapeamento().getDescricaoCaixa(), atendimento.getDadosMapeamento().getCodSaida(),
                    atendimento.getDadosMapeamento().getDescricaoSaida(), manutencao.getText().toString(),
                    login.getNomeTecnico(), login.getUsuario(), DataUtil.dataHoraAtualFormatada());

            ReporteManutencao reporte = new ReporteManutencao(login, mensagem, login.getCodTecnico(), atendimento.getDadosMapeamento().getCodSaida(), atendimento.getIdTecnologia());

            TrocaEquipamentoApi.reportarManutencao(layout, reportar, alterar, reporte, motivo, manutencao, reportarProgress);
        } else {
            Functions.alertInfor(layout, getString(R.string.motivo_manutencao));
        }
    }

    /**
     * For closings that validate mapping, asks whether to add a box now; yes opens the box-source
     * dialog in add mode.
     */
    private void perguntarSemMapeamento() {
        if (fechamento.getValidaMapeamento()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.sem_mapeamento));
            builder.setMessage(getString(R.string.informa_sem_mapeamento))
                    .setPositiveButton(getString(R.string.sim), (di, i) -> onSemMapeamentoConfirmado(di, i))
                    .setNegativeButton(getString(R.string.n_o), (dialog, id) -> {
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void onSemMapeamentoConfirmado(DialogInterface dialog, int id) {
        reselecionarCaixa();
    }

    private void reselecionarCaixa() {
        abrirDialogoObterCaixa(false);
    }

    /**
     * Same search and single retry as buscarCaixasAlterar, but opens the add-box dialog and does
     * not reorder ports.
     */
    private void buscarCaixasAdicionar(boolean erro) {
        alertaObtendoCaixa.show();

        if (atendimento.getEnderecoContrato().getLatitude() == null || atendimento.getEnderecoContrato().getLatitude().isEmpty()) {
            if (atendimento.getEnderecoContrato().getLongitude() == null || atendimento.getEnderecoContrato().getLongitude().isEmpty()) {
                if (ultimaLocalizacao != null) {
                    atendimento.getEnderecoContrato().setLatitude(String.format("%s", ultimaLocalizacao.getLatitude()));
                    atendimento.getEnderecoContrato().setLongitude(String.format("%s", ultimaLocalizacao.getLongitude()));
                    salvarAtendimento();
                }
            }
        }

        if (erro) {
            if (ultimaLocalizacao != null) {
                atendimento.getEnderecoContrato().setLatitude(String.format("%s", ultimaLocalizacao.getLatitude()));
                atendimento.getEnderecoContrato().setLongitude(String.format("%s", ultimaLocalizacao.getLongitude()));
                salvarAtendimento();
            }
        }

        Call<CaixasApi> request = ConsultaApi.buscarCaixas(new CaixaRequest(login, atendimento.getEnderecoContrato().getLatitude(), atendimento.getEnderecoContrato().getLongitude(), atendimento.getIdTipoContrato(), atendimento.getCondominioCM()));

        if (request != null) {
            request.enqueue(new Callback<CaixasApi>() {
                @Override
                public void onResponse(@NonNull Call<CaixasApi> call, @NonNull Response<CaixasApi> response) {

                    if (response.isSuccessful()) {
                        CaixasApi caixasApi = response.body();

                        if (caixasApi != null && caixasApi.getCaixas().size() > 0) {
                            caixas = caixasApi.getCaixas();
                            abrirDialogoAdicionarCaixa();
                        } else {
                            alertaObtendoCaixa.dismiss();
                            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_ha_caixa_disponivel_proxima));

                            if (!erro) {
                                buscarCaixasAdicionar(true);
                            }
                        }
                    } else {
                        alertaObtendoCaixa.dismiss();
                        Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));

                        if (!erro) {
                            buscarCaixasAdicionar(true);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CaixasApi> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                    alertaObtendoCaixa.dismiss();

                    if (!erro) {
                        buscarCaixasAdicionar(true);
                    }
                }
            });

        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
            alertaObtendoCaixa.dismiss();

            if (!erro) {
                buscarCaixasAdicionar(true);
            }
        }
    }

    /**
     * Reuses the change-box layout with the justification, seal, maintenance and report widgets
     * hidden, relabeled for adding.
     */
    private void abrirDialogoAdicionarCaixa() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_alterar_caixa, null);

        Spinner caixaNova = layout.findViewById(R.id.caixaNova);
        Spinner saidaNova = layout.findViewById(R.id.saidaNova);
        LinearLayout motivoLayout = layout.findViewById(R.id.motivoLayout);
        TextInputLayout manutencaoLabel = layout.findViewById(R.id.manutencaoLabel);
        TextInputLayout lacreLabel = layout.findViewById(R.id.lacreLabel);
        TextView titulo = layout.findViewById(R.id.titulo);
        Button alterar = layout.findViewById(R.id.alterar);
        Button cancelar = layout.findViewById(R.id.cancelar);

        manutencaoLabel.setVisibility(View.GONE);
        lacreLabel.setVisibility(View.GONE);
        motivoLayout.setVisibility(View.GONE);

        Button reportar = layout.findViewById(R.id.reportar);
        reportar.setVisibility(View.GONE);

        titulo.setText(getText(R.string.adicionar_caixa));
        alterar.setText(getText(R.string.adicionar));

        ArrayAdapter<Caixa> adapterCaixa = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, caixas);
        adapterCaixa.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        caixaNova.setAdapter(adapterCaixa);

        caixaNova.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                caixaSelecionada = caixas.get(position);
                saidas = caixaSelecionada.getSaidas();

                ArrayAdapter<Saida> adapterSaida = new ArrayAdapter<>(FechSupFibraActivity.this, R.layout.layout_item_simples_spinner, saidas);
                adapterSaida.setDropDownViewResource(R.layout.layout_item_simples_spinner);
                saidaNova.setAdapter(adapterSaida);

                saidaNova.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        saidaSelecionada = saidas.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Dialog dialog = new Dialog(this);

        dialog.setContentView(layout);
        dialog.setCancelable(false);

        alterar.setOnClickListener(view -> onAdicionarCaixaConfirmado(dialog, view));
        cancelar.setOnClickListener(view -> onAdicionarCaixaCancelado(dialog, view));

        if (dialog.getWindow() == null) {
            throw new AssertionError();
        }

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        dialog.getWindow().setLayout(size.x, size.y);

        alertaObtendoCaixa.dismiss();
        dialog.show();
    }

    /**
     * Copies the chosen box and port into the mapping, saves the attendance and shows both confirm
     * buttons; the change button now opens the change flow instead of the add flow.
     */
    private void onAdicionarCaixaConfirmado(Dialog dialog, View view) {
        atendimento.getDadosMapeamento().setCodCaixa(caixaSelecionada.getCodCaixa());
        atendimento.getDadosMapeamento().setDescricaoCaixa(caixaSelecionada.getDescricaoCaixa());
        atendimento.getDadosMapeamento().setCodSaida(saidaSelecionada.getCodSaida());
        atendimento.getDadosMapeamento().setDescricaoSaida(saidaSelecionada.getDescricaoSaida());
        atendimento.getDadosMapeamento().setNumeroPorta(saidaSelecionada.getNumeroPorta());

        if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
            atendimento.getDadosMapeamento().setIdLocationCM(caixaSelecionada.getIdLocationCM());
            atendimento.getDadosMapeamento().setIdComponenteCM(caixaSelecionada.getCodCaixa());
            atendimento.getDadosMapeamento().setIdPortaComponenteCM(saidaSelecionada.getCodSaida());
        }

        salvarAtendimento();
        preencherDadosChegada();

        confirmarCaixa.setVisibility(View.VISIBLE);
        confirmarSaida.setVisibility(View.VISIBLE);
        alterarCaixa.setText(R.string.alterar_caixa);
        alterarCaixa.setOnClickListener(v -> onAlterarCaixaClick(v));
        dialog.dismiss();
    }

    private void onAlterarCaixaClick(View view) {
        alterarCaixaEvent();
    }

    /**
     * Cancelling keeps the confirm buttons invisible and the button bound to adding a box again.
     */
    private void onAdicionarCaixaCancelado(Dialog dialog, View view) {
        confirmarCaixa.setVisibility(View.INVISIBLE);
        confirmarSaida.setVisibility(View.INVISIBLE);
        alterarCaixa.setText(R.string.adicionar_caixa);
        alterarCaixa.setOnClickListener(v -> onAdicionarCaixaNovamenteClick(v));
        dialog.dismiss();
    }

    private void onAdicionarCaixaNovamenteClick(View view) {
        reselecionarCaixa();
    }

    /**
     * Shows the progress dialog, then posts the work so the dialog can draw before
     * processarFechamento runs on the main thread.
     */
    private void confirmarFinalizacao() {
        alertaPreviewFechamento.show();
        new Handler().post(() -> processarFechamento());
    }

    /**
     * Completes dadosFechamento from the attendance, login and screen: OZ_MAP mapping, branch,
     * cost center, start date, billing, reserved port, ONU identifier, movements, justification
     * and Wi-Fi data. It then saves, marks the data confirmed, locks the spinners and moves to the
     * signature or sends the closing.
     */
    private void processarFechamento() {
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        if (atendimento.getDadosMapeamento().getIntegradoraMapeamento() != null
                && atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")) {
            Log.i("Tag", "FechSupFibraActivity -> OZ_MAP");
            String codigoCaixa = atendimento.getDadosMapeamento().getCodCaixa();
            String codigoPorta = atendimento.getDadosMapeamento().getCodSaida();
            String numeroPorta = atendimento.getDadosMapeamento().getNumeroPorta();
            String descricaoCaixa = atendimento.getDadosMapeamento().getDescricaoCaixa();
            String descricaoSaida = atendimento.getDadosMapeamento().getDescricaoSaida();
            String enderecoContrato = atendimento.getEnderecoContrato().enderecoCompleto();
            dadosFechamento.getDadosOzMap().setCodigoCaixa(codigoCaixa);
            dadosFechamento.getDadosOzMap().setCodigoPorta(codigoPorta);
            dadosFechamento.getDadosOzMap().setNumeroPorta(numeroPorta);
            dadosFechamento.getDadosOzMap().setDescricaoCaixa(descricaoCaixa);
            dadosFechamento.getDadosOzMap().setDescricaoPorta(descricaoSaida);
            dadosFechamento.getDadosOzMap().setEndereco(enderecoContrato);
        }

        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setDataInicio(DataUtil.formatarParaEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(fechamento.getCodFechamento());

        // Billing: an unsolved closing on an attendance that bills unproductive visits gives "S";
        // otherwise "S" needs one selected service. For example a solved closing with 2 services
        // gives "S", with none "N".
        if (fechamento != null && fechamento.getGeraCobrancaVisita()) {
            if (!fechamento.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca(dadosFechamento.getServicos() != null && dadosFechamento.getServicos().size() > 0 ? "S" : "N");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        // Upgrade/downgrade attendances with moved equipment are billed regardless of the rule
        // above.
        if (atendimento.getTipoServico().contains(TipoServico.UPGRADE_DOWNGRADE.getValor()) && equipamentosMovimentados.size() >= 1) {
            dadosFechamento.setGeraCobranca("S");
        }

        if (atendimento.getReservaSaida()) {
            dadosFechamento.setCodSaida(atendimento.getDadosMapeamento().getCodSaida());
            if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                dadosFechamento.setIdLocationCM(atendimento.getDadosMapeamento().getIdLocationCM());
                dadosFechamento.setIdComponenteCM(atendimento.getDadosMapeamento().getIdComponenteCM());
                dadosFechamento.setIdPortaComponenteCM(atendimento.getDadosMapeamento().getIdPortaComponenteCM());
            }
        }

        // A blank stored identifier is taken from the field matching the current MAC/Serial mode.
        if (dadosFechamento.getMacOnu() == null || dadosFechamento.getMacOnu().trim().equals("")) {
            if (modoIdentificacao.equals("Mac")) {
                dadosFechamento.setMacOnu(macOnuText.getText().toString().trim());
            } else {
                dadosFechamento.setMacOnu(serialOnuText.getText().toString().trim());
            }
        }

        // Movements are sent only when flagged and non-empty; otherwise the flag is cleared so an
        // empty list is not reported as moved.
        if (dadosFechamento.isMovimentaMaterial() && !materiais.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setMateriaisSap(materiais);
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                // The raw casts let MovimentacaoMaterialItem objects go into a list declared for
                // MovimentacaoMaterial.
                for (Material mat : materiais) {
                    ((List) movimentacaoMaterials).add(new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }
                dadosFechamento.setMovimentacoesMaterial((List) movimentacaoMaterials);
            }
            dadosFechamento.setMovimentaMaterial(true);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }

        if (dadosFechamento.isMovimentaEquipamentoCliente() && !equipamentosClienteMovimentados.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosClienteSap(equipamentosClienteMovimentados);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();
                for (Equipamento equi : equipamentosClienteMovimentados) {
                    // Items with a catalog id and product id are sent with MAC, cost, product and
                    // catalog ids; others only with the product code.
                    if (equi.getIdItemCatalogo() != null && equi.getIdProduto() != null) {
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getMac(), equi.getValorCusto(), equi.getIdProduto(), equi.getIdItemCatalogo()));
                        continue;
                    }
                    ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacoesEquipamentoCliente((List) movimentacaoEquipamentosCliente);
            }
            dadosFechamento.setMovimentaEquipamentoCliente(true);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
        }

        if (dadosFechamento.isMovimentaEquipamento() && !equipamentosMovimentados.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosSap(equipamentosMovimentados);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                for (Equipamento equi : equipamentosMovimentados) {
                    ((List) movimentacaoEquipamentos).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacoesEquipamento((List) movimentacaoEquipamentos);
            }
            dadosFechamento.setMovimentaEquipamento(true);
        } else {
            dadosFechamento.setMovimentaEquipamento(false);
        }

        // Rescheduling formats the justification and the observation with the MOTIVO_REAGENDAMENTO
        // pattern and the closing's description; a closing done by the technician uses
        // TECNICO_REALIZOU_ATENDIMENTO with the technician's name.
        if (SuporteUtils.isReagendamento(fechamento)) {
            String justificativa;
            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();
            } else {
                justificativa = "";
            }
            ConstantesFechamento motivoReagendamento = ConstantesFechamento.MOTIVO_REAGENDAMENTO;
            justificativa = String.format(motivoReagendamento.getValor(), justificativa, fechamento.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            String observacao;
            if (atendimento.getObservacao() == null) {
                observacao = "";
            } else {
                observacao = atendimento.getObservacao();
            }
            String observacaoReagendamento = String.format(motivoReagendamento.getValor(), observacao, fechamento.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(observacaoReagendamento);
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else if (SuporteUtils.isRealizadoPorTecnico(fechamento)) {
            String justificativa;
            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();
            } else {
                justificativa = "";
            }
            justificativa = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(), justificativa, login.getNomeTecnico());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else {
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        }

        // Internal observation and serial/MAC are set from the fields after the branches, whatever
        // branch ran.
        dadosFechamento.setObservacaoInterna(obsFechamentoInsCon.getText().toString());
        dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        // Wi-Fi and serial data are included when the closing validates mapping and the attendance
        // has them.
        if (fechamento.getValidaMapeamento()) {
            if (atendimento.getSerialEquipamento() != null) {
                dadosFechamento.setSerialEquipamento(atendimento.getSerialEquipamento());
            }
            if (atendimento.getWifiUsuario() != null) {
                dadosFechamento.setWifiUsuario(atendimento.getWifiUsuario());
            }
            if (atendimento.getWifiSenha() != null) {
                dadosFechamento.setWifiSenha(atendimento.getWifiSenha());
            }
        }

        salvarDadosFechamento();
        etapas.setDadosConfirmados(true);
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);
        salvarEtapas();
        alertaPreviewFechamento.dismiss();

        // A required signature goes to the signature card (twelfth flag), opening the signature
        // screen if none exists; otherwise the closing is sent.
        if (fechamento.getAssinaturaDigitalObrigatoria()) {
            if (!assinaturaAtiva && !assinado) {
                AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
            }
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);
        } else if (!SuporteUtils.exigeEtapasCompletas(fechamento)) {
            if (fechamento.getAssinaturaDigitalObrigatoria()) {
                if (!assinaturaAtiva && !assinado) {
                    AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
                }
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);
            } else {
                enviarFechamento();
            }
        } else {
            enviarFechamento();
        }
    }

    /**
     * Shows the sending dialog and hands the completed payload to FechamentoSuporteApi.
     */
    private void enviarFechamento() {
        alertaFechamento.show();
        FechamentoSuporteApi.enviarFechamento(this, login, dadosFechamento);
    }

    /**
     * Callback from the contract lookup: stores the available customer equipment, rebuilds the
     * spinner and closes the loading dialog.
     */
    public void onEquipamentosClienteCarregados(List<Equipamento> equipamentos) {
        definirEquipamentosCliente(equipamentos);
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));
        adapterEquipamentos = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, equipamentosClienteDisponiveis);
        equipamentoCliente.setAdapter(adapterEquipamentos);
        alertaEquipamentosCliente.dismiss();
    }

    public void onEquipamentoClienteSelecionado(Integer position) {
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getItemAtPosition(position);
    }

    private void devolverEquipamentoTecnico(Equipamento equipamento) {
        adapterEquipamentoTecnico.add(equipamento);
    }

    /**
     * Removes the moved equipment with the same product code and returns it to the autocomplete,
     * then refreshes the list.
     */
    public void removerEquipamentoMovimentado(Equipamento equipamento) {
        if (equipamento != null) {
            int index;
            for (index = 0; index < equipamentosMovimentados.size()
                    && equipamentosMovimentados.get(index).getCodProduto().longValue() != equipamento.getCodProduto().longValue(); index++) {
            }
            equipamentosMovimentados.remove(index);
            devolverEquipamentoTecnico(equipamento);
        }
        EquipamentosMovimentadosAdapter adapter = (EquipamentosMovimentadosAdapter) equipamentosLista.getAdapter();
        adapter.setEquipamentos(equipamentosMovimentados);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the moved item from the suggestions and clears the typed text so the next add starts
     * empty.
     */
    private void removerEquipamentoTecnico(Equipamento equipamento) {
        adapterEquipamentoTecnico.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    /**
     * Removes the material with the same code and refreshes the list.
     */
    public void removerMaterial(Material material) {
        if (material != null) {
            int index;
            for (index = 0; index < materiais.size()
                    && materiais.get(index).getCodMaterial().longValue() != material.getCodMaterial().longValue(); index++) {
            }
            materiais.remove(index);
        }
        MateriaisMovimentadosAdapter adapter = (MateriaisMovimentadosAdapter) materiaisLista.getAdapter();
        adapter.setMateriais(materiais);
        adapter.notifyDataSetChanged();
    }

    /**
     * Finds the available item by product code, since the given object may be a different
     * instance, and removes it when found.
     */
    private void removerEquipamentoDisponivel(Equipamento equipamento) {
        boolean ok = false;
        int i;
        for (i = 0; i < adapterEquipamentos.getCount(); i++) {
            long codProduto = equipamento.getCodProduto();
            Equipamento item = adapterEquipamentos.getItem(i);
            if (codProduto == item.getCodProduto().longValue()) {
                ok = true;
                break;
            }
        }
        if (ok) {
            Equipamento equiRemove = adapterEquipamentos.getItem(i);
            adapterEquipamentos.remove(equiRemove);
        }
    }

    /**
     * Removes the moved customer equipment by product code, returns it to the available spinner
     * and refreshes the list.
     */
    public void removerEquipamentoCliente(Equipamento equipamento) {
        if (equipamento != null) {
            int index;
            for (index = 0; index < equipamentosClienteMovimentados.size() && (login.getIntegraSap()
                    ? equipamentosClienteMovimentados.get(index).getCodProduto().longValue() != equipamento.getCodProduto().longValue()
                    : equipamentosClienteMovimentados.get(index).getCodProduto().longValue() != equipamento.getCodProduto().longValue()); index++) {
            }
            equipamentosClienteMovimentados.remove(index);
            devolverEquipamentoCliente(equipamento);
        }
        EquipamentosClienteMovimentadosAdapter adapter = (EquipamentosClienteMovimentadosAdapter) equipamentosClienteLista.getAdapter();
        adapter.setEquipamentos(equipamentosClienteMovimentados);
        adapter.notifyDataSetChanged();
    }

    private void devolverEquipamentoCliente(Equipamento equipamento) {
        adapterEquipamentos.add(equipamento);
    }

    /**
     * Creates the image file, appends a pending photo and its type, and launches the camera to
     * write into it through the FileProvider. Without a camera app or a file, photo mode is set
     * but nothing is added.
     */
    private void tirarFoto(String tipo) {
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
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        String.format(ConstantesFechamento.PROVIDER.getValor(), getApplicationContext().getPackageName()),
                        photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                imagensFechamento.add(new ImagemFechamento(photoFile, tipo));
                tiposImagensSelecionadas.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    private void definirEquipamentosCliente(List<Equipamento> equipamentosCliente) {
        this.equipamentosClienteDisponiveis = equipamentosCliente;
    }

    /**
     * Returns 0 when nothing is remembered.
     */
    public Integer getCobrancaAnterior() {
        return cobrancaAnterior != null ? cobrancaAnterior : 0;
    }

    /**
     * When billing is recorded as "N", the chosen billed service is cleared along with the new
     * choice.
     */
    public void setCobrancaAnterior(Integer cobrancaAnterior) {
        this.cobrancaAnterior = cobrancaAnterior;
        if ("N".equals(dadosFechamento.getGeraCobranca())) {
            dadosFechamento.setIdServicoCobranca(null);
            Log.e("setCobrancaAnterior", "" + dadosFechamento.getIdServicoCobranca());
        }
    }

    public void setAlertaEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.alertaEquipamentosCliente = alertaEquipamentosCliente;
    }

    public Dialog getAtualizandoAtendimento() {
        return atualizandoAtendimento;
    }

    public void setAtualizandoAtendimento(Dialog atualizandoAtendimento) {
        this.atualizandoAtendimento = atualizandoAtendimento;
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

    /**
     * Enters equipment-check mode and opens the fragment to register customer equipment to remove.
     */
    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        tirandoFoto = false;
        verificandoEquipamento = true;
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.novaInstancia("Cadastra Equipamento", this, login.getIntegraSap());
        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Adds equipment registered by a fragment; unlike adicionaEquipamentoClienteEvent it does not
     * check for duplicates.
     */
    public void adicionarEquipamentoCliente(Equipamento equipamento) {
        this.equipamentosClienteMovimentados.add(equipamento);
        EquipamentosClienteMovimentadosAdapter equipamentosClienteAdapter = (EquipamentosClienteMovimentadosAdapter) equipamentosClienteLista.getAdapter();
        equipamentosClienteAdapter.setEquipamentos(equipamentosClienteMovimentados);
        equipamentosClienteAdapter.notifyDataSetChanged();
    }

    public Login getLogin() {
        return login;
    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        // Back from the equipment question goes to the initial step.
        mostrarEtapaInicial();
    }

    /**
     * Back from the material question: the equipment step when equipment moves, else the initial
     * step.
     */
    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaMovEquipamento();
        } else {
            mostrarEtapaInicial();
        }
    }

    /**
     * Back from the customer question: the nearest earlier movement step, else the initial step.
     */
    @OnClick(R.id.voltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaMovMaterial();
        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarEtapaMovEquipamento();
        } else {
            mostrarEtapaInicial();
        }
    }

    /**
     * Records the answer to the equipment question. Yes opens the equipment list; No goes to
     * material, customer equipment or serial/MAC following the rules; with no answer checked the
     * record is only saved.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        if (groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {

            dadosFechamento.setMovimentaEquipamento(Boolean.valueOf(true));
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);

        } else if (groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {

            dadosFechamento.setMovimentaEquipamento(Boolean.valueOf(false));

            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    carregarMateriaisAtendimento();
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {

                dadosFechamento.setMovimentaMaterial(false);

                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        carregarEquipamentosClienteAtendimento();
                        ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                    } else {
                        ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                    }
                } else {
                    dadosFechamento.setMovimentaEquipamentoCliente(false);

                    if (etapas.isSerialMac()) {
                        ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
                    } else {
                        ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
                    }
                }
            }
        }
        salvarDadosFechamento();
    }

    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        // Yes opens the material list and loads materials; any other state, including no answer,
        // counts as No.
        if (groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {

            dadosFechamento.setMovimentaMaterial(true);
            carregarMateriaisAtendimento();
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {

            dadosFechamento.setMovimentaMaterial(false);

            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    carregarEquipamentosClienteAtendimento();
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {

                dadosFechamento.setMovimentaEquipamentoCliente(false);

                if (etapas.isSerialMac()) {
                    ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
                }
            }
        }

        salvarDadosFechamento();
    }

    @OnClick(R.id.avancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        // Yes opens the customer list and loads equipment; any other state goes to serial/MAC or
        // the tenth card.
        if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()) {

            dadosFechamento.setMovimentaEquipamentoCliente(true);
            carregarEquipamentosClienteAtendimento();
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
        } else {

            dadosFechamento.setMovimentaEquipamentoCliente(false);

            if (etapas.isSerialMac()) {
                ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
            }
        }
        salvarDadosFechamento();
    }

    // Metodo Auxiliar
    private void mostrarEtapaMovEquipamento() {
        if (dadosFechamento.isMovimentaEquipamento()) {
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Shows the material list (seventh flag) when movement was chosen, else the question (sixth
     * flag).
     */
    private void mostrarEtapaMovMaterial() {
        if (dadosFechamento.isMovimentaMaterial()) {
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Shows the customer list (ninth flag) in check mode when movement was chosen, else the
     * question (eighth flag).
     */
    private void mostrarEtapaMovEquipCliente() {
        if (dadosFechamento.isMovimentaEquipamentoCliente()) {
            verificandoEquipamento = true;
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
        } else {
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Initial step: photos when required and missing; otherwise the connection card (second flag)
     * for suppliers that provision, else the first card.
     */
    private void mostrarEtapaInicial() {
        if (fechamento.getImagensConclusaoVisita() && !etapas.isImagensAnexadas()) {
            tirandoFoto = true;
            ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            if (fornecedorSelecionado != null && fornecedorSelecionado.isProvisiona()) {
                ControleEtapasFechamento.configurarVisibilidade(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            } else {
                ControleEtapasFechamento.configurarVisibilidade(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            }
        }
    }

    /**
     * Goes to the first movement step the rules allow, in the order equipment, material, customer
     * equipment: SIM opens the list directly, another value asks the question, NAO skips to the
     * next. Without stock movement, or with all rules NAO, it goes to serial/MAC or the tenth
     * card.
     */
    public void avancarEtapaMovimentacao() {

        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamento(true);
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    carregarMateriaisAtendimento();
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    carregarEquipamentosClienteAtendimento();
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                if (etapas.isSerialMac()) {
                    ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
                } else {
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if (etapas.isSerialMac()) {
                ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.SerialMacFechamentoCard.getPosicao());
            } else {
                ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE);
            }
        }
    }

    /**
     * Requires a serial or MAC, saves it and continues to photos when required and missing,
     * otherwise to the observation card.
     */
    @OnClick(R.id.avancarSerialMacFechamento)
    public void avancarSerialMacEvent() {
        if (!serialMacFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
            salvarDadosFechamento();
            if (!etapas.isImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.ImagensFechamento.getPosicao());
            } else {
                atualizarPreview();
                ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.ObservacaoFechamento.getPosicao());
            }
        } else {
            String msg = getString(R.string.deve_fornecer_serial_ou_mac);
            Functions.alertInfor(findViewById(R.id.drawer), msg);
        }
    }

    /**
     * With optional equipment movement, goes back to the image card; otherwise to the initial
     * step.
     */
    @OnClick(R.id.voltarSerialMacFechamento)
    public void voltarSerialMacEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            ControleEtapasFechamento.mostrarCard(ControleEtapasFechamento.Card.ImagensFechamento.getPosicao());
        } else {
            mostrarEtapaInicial();
        }
    }

    /**
     * Non-SAP logins load materials from the server with a progress dialog; SAP logins load
     * nothing here.
     */
    public void carregarMateriaisAtendimento() {
        if (!login.getIntegraSap()) {
            alertaObtendoMaterial.show();
            FechamentoSuporteApi.buscarMateriais(this, login);
        }
    }

    /**
     * Loads customer equipment only when nothing is available or moved yet, so revisiting the step
     * does not reload or reset the lists.
     */
    public void carregarEquipamentosClienteAtendimento() {
        if (adapterEquipamentos == null || adapterEquipamentos.isEmpty()) {
            if (equipamentosClienteMovimentados == null || equipamentosClienteMovimentados.isEmpty()) {
                alertaEquipamentosCliente.show();

                consultarContratoAtendimento();
                verificandoEquipamento = true;
            }
        }
    }

    public void setAlertaConectado(Dialog alertaConectado) {
        this.alertaConectado = alertaConectado;
    }

    public Dialog getAlertaAnexarImagens() {
        return alertaAnexarImagens;
    }

    public Dialog getAlertaAnexarImagensDialogo() {
        return alertaAnexarImagens;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }

    public Button getVoltarImagem() {
        return voltarImagem;
    }

    public Fechamento getFechamento() {
        return fechamento;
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

    public void setTiposImagens(List<String> tiposImagens) {
        this.tiposImagens = tiposImagens;
    }

    public void setJustificativas(List<Justificativa> justificativas) {
        this.justificativas = justificativas;
    }

    public LinearLayout getTesteConexaoLayout() {
        return testeConexaoLayout;
    }

    public Button getVerficarNovamente() {
        return verficarNovamente;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public Dialog getAlertaObtendoMaterial() {
        return alertaObtendoMaterial;
    }

    public List<Material> getMateriais() {
        return materiais;
    }

    /**
     * Releases the step controller and the view bindings when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ControleEtapasFechamento.limpar();
        unbinder.unbind();
    }
}
