/*
 * Runs a step-by-step closing screen for one fiber installation order. The order is loaded by the
 * code passed in the Intent, and saved progress is rebuilt from the local DAOs: activation data
 * (AtivarPlano), step flags (Etapas), closing data (DadosFechamento) and saved image paths. Each
 * handler validates its inputs, copies them into these shared objects, saves them and shows the
 * next card through CardsFechamento, so work can resume after onPause, onBackPressed or a new
 * start. Network calls first fetch a token from AutenticacaoApi and then call the feature API.
 * Uploads, activation and the final send are passed to FechamentoService and AtivacaoService
 * together with this activity. The closing type chosen in the first spinner decides which branch
 * of atualizarCards and of each forward or back handler runs.
 */
package br.net.rallazo.Activity.Fechamento.Instalacao.Fibra;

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
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Activity.Atendimento.DetailOSActivity;
import br.net.rallazo.Activity.Fragment.RealizaProvisionamento;
import br.net.rallazo.Activity.Teste.ConnectivityTestActivity;
import br.net.rallazo.Activity.Teste.SpeedTestActivity;
import br.net.rallazo.Activity.dialog.instalacao.alerta.FechamentoDialogs;
import br.net.rallazo.Activity.dialog.instalacao.alerta.FechamentoRegras;
import br.net.rallazo.Adapter.CobrancaServicoSelectedListener;
import br.net.rallazo.Adapter.MacMascaraWatcher;
import br.net.rallazo.Adapter.MacOuSerialSelectedListener;
import br.net.rallazo.Adapter.ModeloOnuSelectedListener;
import br.net.rallazo.Adapter.TipoFornecedorAdapter;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener;
import br.net.rallazo.Adapter.servico.ServicoCobrancaSelectedListener;
import br.net.rallazo.App;
import br.net.rallazo.Class.API.ApiRequestPPPoe;
import br.net.rallazo.Class.API.ApiResponse;
import br.net.rallazo.Class.API.BuscaServicosResponse;
import br.net.rallazo.Class.API.MacPppoeImportar;
import br.net.rallazo.Class.API.Versao;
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
import br.net.rallazo.Class.Fechamento.Ativacao.AtivarPlano;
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
import br.net.rallazo.Class.Fechamento.movimentacao.EquipamentoMovimentado;
import br.net.rallazo.Class.Fechamento.movimentacao.MaterialMovimentado;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Enum.CodigoFechamento;
import br.net.rallazo.Enum.CodigoRequisicao;
import br.net.rallazo.Enum.ConstantesFechamento;
import br.net.rallazo.Enum.StatusAtendimento;
import br.net.rallazo.Enum.StatusContrato;
import br.net.rallazo.Enum.TipoServico;
import br.net.rallazo.Enum.OpcaoMovimentacao;
import br.net.rallazo.Util.ArquivoUtil;
import br.net.rallazo.Util.DataUtil;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.Util.PermissaoUtil;
import br.net.rallazo.Util.dialog.documento.AssinaturaDialog;
import br.net.rallazo.Util.dialog.documento.OrdemServicoDialog;
import br.net.rallazo.Util.dialog.estoque.EquipamentoMacDialog;
import br.net.rallazo.Util.dialog.estoque.MaterialDialog;
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoBarras;
import br.net.rallazo.Util.dialog.servico.ServicoDialog;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoAtendimentoDao;
import br.net.rallazo.dao.ativacao.AtivarPlanoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.AutenticacaoDao;
import br.net.rallazo.lista.estoque.adapter.EquipamentoListaAdapter;
import br.net.rallazo.lista.estoque.adapter.MaterialListaAdapter;
import br.net.rallazo.lista.onu.adapter.OnuListaAdapter;
import br.net.rallazo.lista.servico.adapter.ServicoListaAdapter;
import br.net.rallazo.rede.api.AtendimentoApi;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.rede.api.VersaoApi;
import br.net.rallazo.service.envio.fechamento.FechamentoService;
import br.net.rallazo.servico.fechamento.envio.ativacao.AtivacaoService;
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
 * Keeps the whole wizard state in fields. The loaded Atendimento and its saved companions
 * (ativarPlano, etapas, dadosFechamento, imagensSalvas) hold the values, and preencherCampos and
 * configurarSpinners refill the views from them. Views are injected by ButterKnife in onCreate and
 * released in onDestroy, so no view field may be used before bind or after unbind.
 */
public class FechInstFibraActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Unbinder unbinder;

    @BindView(R.id.drawer)
    DrawerLayout drawer;


    /// Dialogs
    private Dialog alerta;

    /**
     * Read only by validarMapeamento. When it is true, and the closing activates a plan that is
     * not active yet and the order has no mapped box and exit, the no-mapping alert is offered. No
     * code in this class assigns it, so it keeps its default of false unless another class sets
     * it.
     */
    public boolean exibirAlertaMapeamento;
    private final int limiteImagens = 6;
    /**
     * Last chosen position of the charge spinner, null until configurarSpinners or
     * setCobrancaAnterior sets it. configurarSpinners prefers the position saved in
     * dadosFechamento, then this value, and only then a default; getCobrancaAnterior reads null as
     * 0.
     */
    private Integer cobrancaAnterior = null;
    /////

    //Models
    private Atendimento atendimento;
    /**
     * Closing type chosen in the tipoFechamento spinner. Most card routing and validation branch
     * on it, so any handler that reads it assumes onTipoFechamentoSelecionado, or
     * configurarSpinners with saved data, has already run.
     */
    private Fechamento fechamentoSelecionado;
    private Login login;
    /////


    @BindView(R.id.testeConexaoLayout)
    LinearLayout testeConexaoLayout;
    @BindView(R.id.verificaConexaoCard)
    CardView verificaConexaoCard;
    @BindView(R.id.errorVerificaConexao)
    TextView errorVerificaConexao;
    @BindView(R.id.errorConexaoLabel)
    TextView errorConexaoLabel;
    @BindView(R.id.verficarNovamente)
    Button verficarNovamente;
    @BindView(R.id.voltarTesteConexao)
    Button voltarTesteConexao;
    @BindView(R.id.voltarVerificaConexao)
    Button voltarVerificaConexao;
    @BindView(R.id.serialMacFechamentoCard)
    CardView serialMacFechamentoCard;
    @BindView(R.id.imagensFechamentoCard)
    CardView imagensFechamentoCard;
    @BindView(R.id.observacaoFechamentoCard)
    CardView observacaoFechamentoCard;
    @BindView(R.id.previewFechamentoCard)
    CardView previewFechamentoCard;
    @BindView(R.id.instalacaoConluidaCard)
    CardView instalacaoConluidaCard;


    @BindView(R.id.qualidadeSinal)
    EditText qualidadeSinal;
    @BindView(R.id.lacre)
    EditText lacre;
    @BindView(R.id.groupSimNao)
    RadioGroup groupSimNao;
    @BindView(R.id.simMov)
    RadioButton simMov;
    @BindView(R.id.naoMov)
    RadioButton naoMov;
    @BindView(R.id.temMovimentacaoEquipamentoCard)
    CardView temMovimentacaoEquipamentoCard;
    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;
    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;
    @BindView(R.id.movimentaEquipamentosCard)
    CardView movimentaEquipamentosCard;
    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;
    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;
    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;
    @BindView(R.id.equipamentosAutoComplete)
    AutoCompleteTextView equipamentosAutoComplete;
    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;
    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;
    @BindView(R.id.voltarEquipamento)
    Button voltarEquipamento;

    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;
    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;
    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;
    @BindView(R.id.temMovimentacaoMaterialCard)
    CardView temMovimentacaoMaterialCard;
    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;
    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;
    @BindView(R.id.movimentaMateriaisCard)
    CardView movimentaMateriaisCard;
    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;
    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;
    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;

    @BindView(R.id.serialTextLayout)
    LinearLayout serialTextLayout;
    @BindView(R.id.avancarSerialMacFechamento)
    Button avancarSerialMacFechamento;
    @BindView(R.id.voltarSerialMacFechamento)
    Button voltarSerialMacFechamento;
    @BindView(R.id.serialMacFechamentoInsCon)
    EditText serialMacFechamentoInsCon;

    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;
    @BindView(R.id.gridImagens)
    GridLayout gridImagens;
    @BindView(R.id.avancarImagem)
    Button avancarImagem;
    @BindView(R.id.voltarImagem)
    Button voltarImagem;

    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;
    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;


    @BindView(R.id.previewAssinatura)
    ImageView previewAssinatura;
    @BindView(R.id.fecharAtendimento)
    Button fecharAtendimento;
    @BindView(R.id.visualizarOS)
    Button visualizarOS;
    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;

    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;
    @BindView(R.id.caixaPreview)
    TextView caixaPreview;
    @BindView(R.id.saidaPreview)
    TextView saidaPreview;
    @BindView(R.id.sinalPreview)
    TextView sinalPreview;
    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;
    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;
    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;
    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;
    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;
    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;
    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;
    @BindView(R.id.assinaturaFechamentoCard)
    CardView assinaturaFechamentoCard;

    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;
    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;
    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;
    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;
    ///////



    /// Dialog
    private Dialog alertaConectado;
    private Dialog alertaAnexarImagens;
    private Dialog alertaAnexarAssinatura;
    private Dialog alertaPreviewFechamento;
    private Dialog alertaFechamento;
    private Dialog alertaAtualizandoAtendimento;
    private Dialog alertaObtendoCaixa;
    private Dialog alertaAtualizandoMaterial;
    private Dialog alertaObtendoEquipamento;
    private Dialog alertaObtendoAssinatura;
    private Dialog alertaMovimentacaoSAP;
    ////

    private List<Equipamento> equipamentosMovimentados;
    private List<Material> materiaisMovimentados;
    private List<Servico> servicosDisponiveis;
    private List<Servico> servicosSelecionados;
    private EquipamentoAutoCompleteAdapter equipamentoAdapter;
    private Equipamento equipamentoSelecionado;
    private Equipamento onuSelecionada;
    /**
     * Adapter position of the ONU confirmed in the picker. It is only used to scroll the list back
     * to that entry when the picker opens again, and it starts at 0.
     */
    private int posicaoOnuSelecionada;
    private List<Equipamento> equipamentosOnu;
    private AtivarPlano ativarPlano;
    private Etapas etapas;
    private DadosFechamento dadosFechamento;
    /**
     * Spinner position of the closing type, set from saved data in configurarSpinners or by
     * onTipoFechamentoSelecionado. While it is null, configurarSpinners does not restore the
     * charge spinner and sets cobrancaAnterior to 0 instead.
     */
    private Integer posicaoTipoFechamento;
    private Integer posicaoServico;

    /**
     * Images attached on this screen, index-aligned with the preview tiles in gridImagens. The
     * entry at index quantidadeImagens is the pending camera file that abrirCamera reserves, and
     * onActivityResult either turns it into a preview or removes it.
     */
    private List<ImagemFechamento> imagens;
    /**
     * Number of images that already have a preview tile. It is also the index of the next tile and
     * of a pending camera file in imagens. Reaching 6 hides the add-image button, and
     * excluirImagem decrements it and shows the button again.
     */
    private int quantidadeImagens = 0;

    /**
     * tirandoFoto marks that the user is in the image step or just came back from the camera or
     * gallery; while it is set, atualizarCards keeps the images card instead of moving ahead.
     * assinado becomes true once a signature file exists, and finalizarAtendimentoEvent refuses to
     * upload without it.
     */
    private Boolean tirandoFoto = false, assinado = false;
    private File assinaturaImagem;
    /**
     * Image type chosen before opening the gallery. The picked image arrives later in
     * onActivityResult, and the chooser Intent carries no type, so the type is kept here. A blank
     * value falls back to PADRAO.
     */
    private String tipoImagemGaleria;

    /**
     * Types offered as radio buttons in abrirSelecaoImagem. It starts with
     * Functions.getTiposImagensPadroes() and can be replaced through setTiposImagens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();
    /**
     * One entry per attached image, duplicates allowed. avancarImagemEvent checks it against the
     * closing's required types with ArquivoUtil.possuiTiposObrigatorios, and excluirImagem removes
     * the first entry of the deleted image's type.
     */
    private List<String> tiposImagensAnexadas;

    @BindView(R.id.dadosMapeamento)
    LinearLayout dadosMapeamento;
    @BindView(R.id.descricaoCaixa)
    TextView descricaoCaixa;
    @BindView(R.id.descricaoSaida)
    TextView descricaoSaida;
    @BindView(R.id.alterarCaixa)
    Button alterarCaixa;
    @BindView(R.id.confirmarCaixa)
    Button confirmarCaixa;
    @BindView(R.id.confirmarSaida)
    Button confirmarSaida;
    @BindView(R.id.confirmadoCaixa)
    ImageView confirmadoCaixa;
    @BindView(R.id.confirmadoSaida)
    ImageView confirmadoSaida;
    //

    private List<Caixa> caixas;
    private List<Saida> saidas;
    /**
     * Box chosen in the add-box or change-box dialog. The box spinner listener sets it and
     * replaces saidas with that box's exits, so the confirm handlers read caixaSelecionada and
     * saidaSelecionada as a pair.
     */
    private Caixa caixaSelecionada;
    private Saida saidaSelecionada;
    /**
     * Reason chosen in the change-box dialog. Its tipo decides whether the seal field, the
     * maintenance field with the report button, or neither is shown, and its description starts
     * justificativaAlteracao.
     */
    private Justificativa justificativaSelecionada;

    /**
     * Arrival record of this order. preencherCampos loads it or creates one stamped with the
     * current time; its start time fills dataHoraChegada and the closing payload, and fecharEvent
     * sets its status to REVERTER_OS.
     */
    private StatusTecnicoAtendimento statusTecnicoAtendimento;
    //ONU
    @BindView(R.id.macOuSerialSpinner)
    Spinner macOuSerialSpinner;
    @BindView(R.id.macSelLayout)
    LinearLayout macSelLayout;
    @BindView(R.id.avancarAtivarPlano)
    Button avancarAtivarPlano;
    //TextView Preview
    @BindView(R.id.macOnuPreview)
    TextView macOnuPreview;
    @BindView(R.id.lacrePreview)
    TextView lacrePreview;

    //-----------------------
    private ImagensSalvas imagensSalvas;
    /**
     * Text built by confirmarAlteracaoCaixa as "reason - detail". validarAtivacao copies it into
     * the activation data only when that data has no justification yet.
     */
    private String justificativaAlteracao;

    @BindView(R.id.fornecedorSpinner)
    Spinner fornecedorSpinner;
    @BindView(R.id.equiClientLay)
    LinearLayout equiClientLay;
    @BindView(R.id.provisionarEquipamento)
    Button provisionarEquipamento;

    /**
     * assinaturaAtiva is set by carregarImagensSalvas when a stored signature file is found, or
     * through setAssinaturaAtiva; together with assinado it keeps the signature dialog from
     * opening again. caixaConfirmada and saidaConfirmada come from the confirm dialogs or
     * validarMapeamento, and validarAtivacao needs both when the exit is reserved and mapping is
     * validated.
     */
    private boolean assinaturaAtiva = false, caixaConfirmada = false, saidaConfirmada = false;

    //------------------------
    private List<Justificativa> justificativas = new ArrayList<>();

    @BindView(R.id.macOnu)
    TextView macOnu;
    @BindView(R.id.serialOnuText)
    EditText serialOnuText;
    @BindView(R.id.macOnuText)
    EditText macOnuText;

    //MAC Import
    @BindView(R.id.importarMacPpoe)
    Button importarMacPpoe;
    /**
     * Either "Mac" or "Serial", set by onMacOuSerialSelecionado. validarAtivacao and confirmarOnu
     * use it to choose whether the MAC field or the serial field supplies the maconu value.
     */
    private String tipoIdentificacaoOnu = "Mac";
    @BindView(R.id.macTextLayout)
    LinearLayout macTextLayout;

    /**
     * Becomes true only after the import call answers with a non-null sucesso.
     * avancarAtivarPlanoEvent blocks activation while DetailOSActivity.importaMacPppoe is "1" and
     * this is false. It is not saved, so every new instance of the activity starts with false.
     */
    private boolean macPppoeImportado = false;
    @BindView(R.id.modeloEquipamentoLayout)
    LinearLayout modeloEquipamentoLayout;
    @BindView(R.id.modeloEquipamento)
    EditText modeloEquipamento;

    @BindView(R.id.modeloOnuLayout)
    LinearLayout modeloOnuLayout;
    @BindView(R.id.modeloOnuSpinner)
    Spinner modeloOnuSpinner;

    /**
     * utilizaModeloOnu mirrors the server setting fetched in validaFavoritosOnu; when true the ONU
     * model must come from modeloOnuSpinner, otherwise from the free-text model field.
     * leitorMovimentacaoEquipamento tells onActivityResult which scan a barcode belongs to: false
     * fills the ONU MAC field, true looks up equipment to move.
     */
    private boolean utilizaModeloOnu = false, leitorMovimentacaoEquipamento = false;

    //Provisiona
    private FornecedorEquipamento fornecedorEquipamento;
    /**
     * ONU model picked in modeloOnuSpinner. When utilizaModeloOnu is true, validarAtivacao stops
     * while this is null, and it is passed to the provisioning fragment.
     */
    private ModeloOnu modeloOnu;

    //Location
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Created in onCreate, registered by iniciarAtualizacoesLocalizacao and removed by
     * pararAtualizacoesLocalizacao.
     */
    private LocationCallback locationCallback;
    /**
     * Latest location delivered to locationCallback. It is null until the first update arrives;
     * until then validarAtivacao and the box searches keep the coordinates already stored.
     */
    private Location localizacaoAtual;
    /**
     * Built lazily by getLocationRequest and reused for every registration.
     */
    protected LocationRequest locationRequest;

    /**
     * Sets up the screen for the order whose code comes in the Intent extra. If no stored order
     * with a code is found, it navigates back at once and skips the rest, so the later lifecycle
     * methods assume atendimento is set. validaFavoritosOnu is started before setContentView, but
     * Retrofit delivers its callbacks later on the main thread, after ButterKnife.bind has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        validaFavoritosOnu();
        setContentView(R.layout.activity_fech_inst_fibra);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        login = AutenticacaoDao.buscarLogin();

        // An absent extra yields 0. The check below treats a lookup that finds nothing, or finds a
        // record without a code, as a reason to leave.
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0l);
        atendimento = AtendimentoDao.buscar(codAtendimento);
        if(atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }
        // configurarListas passes these list instances to the list adapters, so they must exist
        // before it runs.
        equipamentosMovimentados = new ArrayList<>();
        materiaisMovimentados = new ArrayList<>();
        servicosDisponiveis = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();
        imagens = new ArrayList<>();
        equipamentosOnu = new ArrayList<>();
        configurarListas();
        tiposImagensAnexadas = new ArrayList<>();

        // Both charge-related layouts start hidden.
        geraCobrancaLayout.setVisibility(View.GONE);
        servicoCobrancaLayout.setVisibility(View.GONE);

        // The mask watcher is attached before any text is set, so the values that preencherCampos,
        // the scanner and confirmarOnu write later also pass through it.
        macOnuText.addTextChangedListener(new MacMascaraWatcher(macOnuText));

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Keeps only the last location of each batch. A null result is ignored, so an earlier
        // location is not lost.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location: locationResult.getLocations()) {
                    localizacaoAtual = location;
                }
            }
        };
    }

    /**
     * Asks the server whether closings use a fixed list of ONU models. On success it either shows
     * modeloOnuLayout, sets utilizaModeloOnu and hides the free-text model field, or hides the
     * model layout and clears the flag. Any failed or empty reply leaves the layout as inflated
     * and the flag false. The configuration call is made only after the token call succeeds.
     */
    private void validaFavoritosOnu(){
            Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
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
                            if(response.isSuccessful() && response.body() != null){
                                if (response.body().isUtilizaModeloOnu()) {
                                    FechInstFibraActivity.this.modeloOnuLayout.setVisibility(View.VISIBLE);
                                    FechInstFibraActivity.this.utilizaModeloOnu = true;
                                    Log.e("debug","utilizaModeloOnu-"+FechInstFibraActivity.this.utilizaModeloOnu);
                                    FechInstFibraActivity.this.modeloEquipamento.setVisibility(View.GONE);
                                } else {
                                    FechInstFibraActivity.this.modeloOnuLayout.setVisibility(View.GONE);
                                    FechInstFibraActivity.this.utilizaModeloOnu = false;
                                    Log.e("debug","utilizaModeloOnu-"+FechInstFibraActivity.this.utilizaModeloOnu);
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
     * Updates are delivered on the main looper, so locationCallback writes localizacaoAtual on the
     * same thread that reads it.
     */
    private void iniciarAtualizacoesLocalizacao() {
        fusedLocationClient.requestLocationUpdates(getLocationRequest(), locationCallback, Looper.getMainLooper());
    }

    private void pararAtualizacoesLocalizacao() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * High-accuracy updates about every 10 seconds, accepted as often as every 5 seconds. The
     * request is built once and cached in locationRequest.
     */
    protected LocationRequest getLocationRequest() {
        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        return locationRequest;
    }



    /**
     * Rebuilds the screen state on every start. It passes this activity to CardsFechamento,
     * FechamentoDialogs, FechamentoService and AtivacaoService, then loads or creates the
     * per-order records, restores images and signature, and refills spinners and fields. Order
     * matters: etapas must exist before carregarImagensSalvas, which reads and saves it, and
     * dadosFechamento must be loaded before configurarSpinners and preencherCampos, which read it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CardsFechamento.vincular(this);
        FechamentoDialogs.bindActivity(this);
        FechamentoService.prepararFechamento(this, login);
        AtivacaoService.prepararAtivacao(this, login);

        ativarPlano = AtivarPlanoDao.buscar(atendimento.getCodAtendimento());
        // With no saved activation data a new record is created. When the mapping integrator
        // equals the literal tested here, it also gets an integrated-mapping block, which
        // validarAtivacao fills later.
        if (ativarPlano == null) {
            ativarPlano = new AtivarPlano(atendimento.getCodAtendimento());
            if(atendimento.getDadosMapeamento().getIntegradoraMapeamento() != null && atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")){
               ativarPlano.createDadosMapeamentoIntegrado();
            }
        }
        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        // A new step record starts with planoAtivo true unless the contract status equals the
        // awaiting-installation description, and it is saved at once.
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setPlanoAtivo(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getDescricao()));
            salvarEtapas();
        }
        // Needs etapas, so it runs after the step record is ready; it restores the signature and
        // image previews from the saved paths.
        carregarImagensSalvas();
        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }
        configurarSpinners();

        preencherCampos();

        configurarLayoutsIniciais();

        // A null argument makes atualizarEquipamentos read the technician's equipment from the
        // local store instead of a server list.
        atualizarEquipamentos(null);
        if (etapas.isPlanoAtivo() || StatusContrato.HABILITADO.toString().equalsIgnoreCase(atendimento.getStatusContrato())){
            pararAtualizacoesLocalizacao();
        }
    }


    /**
     * Saves every record the screen edits and stops location updates, so input is kept when the
     * camera, the scanner or another app takes over. onStart reloads these same records when the
     * user returns. The activation data is not saved here; onBackPressed and the handlers that
     * change it save it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamento();
        salvarImagens();
        salvarAssinatura();
        pararAtualizacoesLocalizacao();
    }

    /**
     * Location updates run only while the activity is in the foreground; onPause stops them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        iniciarAtualizacoesLocalizacao();
    }

    /**
     * Shows msg in a one-button dialog whose button only closes it.
     */
    public void exibirMensagem(String msg) {
        Functions.DialogPers(this, msg, "Ok", (dialog, which) -> {});
    }

    /**
     * Asks the server to import the PPPoE MAC for the order, unless macImportado says this already
     * happened. A failed token call, or a transport failure of either call, shows the same error
     * message. A reply with a non-null sucesso sets macPppoeImportado; any other body shows the
     * server's error text. An unsuccessful status or an empty body from the import call shows
     * nothing.
     */
    public void importarMacPppoe(Long codAtendimento, boolean macImportado) {
        if (macImportado) {
            exibirMensagem("Mac PPPoE já importado");
        } else {
            ApiRequestPPPoe toSend = new ApiRequestPPPoe(codAtendimento);
            Log.e("mac", toSend.toString());
            Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
            retornoToken.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        exibirMensagem("Não foi possível importar o Mac PPPoE");
                        return;
                    }
                    Call<MacPppoeImportar> retornoCall = AtendimentoApi.importarMacPppoe(response.body().getToken(), toSend);
                    retornoCall.enqueue(new Callback<MacPppoeImportar>() {
                        @Override
                        public void onResponse(Call<MacPppoeImportar> call, Response<MacPppoeImportar> response) {
                            Log.e("mac", "" + response.body());
                            if (response.isSuccessful()) {
                                if(response.body() != null) {
                                    MacPppoeImportar mac = response.body();
                                    if(mac.getSucesso() != null) {
                                        Log.e("mac", "sucesso");
                                        exibirMensagem("Mac PPPoE importado com sucesso");
                                        macPppoeImportado = true;
                                    }else{
                                        exibirMensagem(response.body().getError());
                                        Log.e("mac", "faio");
                                    }
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<MacPppoeImportar> call, Throwable t) {
                            exibirMensagem("Não foi possível importar o Mac PPPoE");
                        }
                    });
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    exibirMensagem("Não foi possível importar o Mac PPPoE");
                }
            });
        }
    }
    /**
     * Reloads the order from the local store and refreshes the records and views that onStart
     * handles. Unlike onStart, an existing step record gets planoAtivo recomputed as true only for
     * the HABILITADO contract description, and the step record is always saved. It ends by
     * dismissing alerta, so setAlerta must have been called before.
     */
    public void recarregarAtendimento(Long codAtendimento) {
        atendimento = AtendimentoDao.buscar(codAtendimento);
        if(atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }
        // This is only a warning; the reload continues even while the contract still awaits
        // installation.
        if(Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getDescricao())){
            Functions.alertInfor(getDrawer(), getString(R.string.nao_possivel_habilitar_plano));
        }

        ativarPlano = AtivarPlanoDao.buscar(atendimento.getCodAtendimento());
        if (ativarPlano == null) {
            ativarPlano = new AtivarPlano(atendimento.getCodAtendimento());
            if(atendimento.getDadosMapeamento().getIntegradoraMapeamento() != null && atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")){
                ativarPlano.createDadosMapeamentoIntegrado();
            }
        }
        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setPlanoAtivo(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getDescricao()));
        }else{
            etapas.setPlanoAtivo(Objects.equals(atendimento.getStatusContrato(), StatusContrato.HABILITADO.getDescricao()));
        }
        salvarEtapas();
        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        configurarSpinners();

        preencherCampos();

        configurarLayoutsIniciais();
        alerta.dismiss();
    }

    /**
     * Restores the signature and image previews from the saved paths of this order, creating and
     * saving an empty record when none exists. Images are restored only while etapas says they are
     * not all attached. Afterwards imagensAnexadas is true only if there was at least one saved
     * entry and every entry is marked sent; for example, three saved images with one unsent leave
     * it false.
     */
    private void carregarImagensSalvas() {
        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());
        if (imagensSalvas == null){
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagens();
        } else {
           //Assinatura
            if (imagensSalvas.getAssinatura() != null && !imagensSalvas.getAssinatura().trim().equals("")
                    && (assinaturaImagem = ArquivoUtil.buscarArquivo(imagensSalvas.getAssinatura())) != null) {
                assinado = true;
                assinaturaAtiva = true;
                previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(assinaturaImagem.getAbsolutePath()));
            }
            if (!etapas.getImagensAnexadas() && imagensSalvas.getImagens() != null) {
                boolean fotosEnviadas = imagensSalvas.getImagens().size() > 0;
                for (ImagemSalva caminho : imagensSalvas.getImagens()) {
                    if(!caminho.isEnviada()){
                        fotosEnviadas = false;
                    }
                    // Entries saved with the text "null" as their path have no file and are
                    // skipped, but their sent flag still counted above.
                    if (!caminho.getCaminho().equalsIgnoreCase("null")) {
                        File imagem = ArquivoUtil.buscarArquivo(caminho.getCaminho());
                        if (imagem != null) {
                            boolean addCaminho = true;
                            // Files already listed by name are skipped, so running this again on a
                            // later onStart does not duplicate previews.
                            for (ImagemFechamento temp : imagens) {
                                if (temp.getArquivo().getName().equals(imagem.getName())) {
                                    addCaminho = false;
                                    break;
                                }
                            }
                            if (addCaminho) {
                                String tipo;
                                // The type is the text before the first underscore: a file named
                                // FACHADA_1234.jpg gives FACHADA, and a name without underscores
                                // is used whole as the type.
                                if (imagem.getName().split("_").length >= 1) {
                                    tipo = imagem.getName().split("_")[0];
                                } else {
                                    tipo = "PADRAO";
                                }
                                imagens.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                tiposImagensAnexadas.add(tipo);

                                // inSampleSize 4 decodes at a quarter of the width and height, a
                                // sixteenth of the pixels, before scaling to the 80x80 thumbnail,
                                // which keeps memory low for camera-sized photos.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;

                                Bitmap newBitmap = Bitmap.createScaledBitmap(
                                    BitmapFactory.decodeFile(caminho.getCaminho(),
                                        options),
                                        80,
                                        80,
                                        true);

                                adicionarPreviewImagem(newBitmap, quantidadeImagens);

                                quantidadeImagens++;
                                // At six images the add-image button is hidden; excluirImagem
                                // shows it again.
                                if (quantidadeImagens >= 6) {
                                    addImageDocumento.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                // The image step counts as done only when every saved image was already uploaded;
                // the step flag is then saved.
                if (fotosEnviadas) {
                    tirandoFoto = false;
                }
                etapas.setImagensAnexadas(fotosEnviadas);
                salvarEtapas();
            }
        }
    }
    /**
     * Stores the signature file path in the saved-images record and saves it; without a signature
     * file nothing is written.
     */
    public void salvarAssinatura() {
        if (assinaturaImagem != null) {
            imagensSalvas.setAssinatura(assinaturaImagem.getAbsolutePath());
            salvarImagens();
        }
    }

    /**
     * Shows the box and exit block only for closing types that validate mapping;
     * onTipoFechamentoSelecionado calls it.
     */
    private void exibirDadosMapeamento(boolean isAtivo) {
        int visibility;
        if (isAtivo) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        dadosMapeamento.setVisibility(visibility);
    }

    /**
     * Hides the back buttons of the connection test and the equipment-client and MAC-selection
     * blocks, and shows the MAC field instead of the serial field, which matches the default
     * tipoIdentificacaoOnu of Mac. It runs after preencherCampos on every start and reload.
     */
    private void configurarLayoutsIniciais(){
        voltarTesteConexao.setVisibility(View.GONE);
        voltarVerificaConexao.setVisibility(View.GONE);
        equiClientLay.setVisibility(View.GONE);
        macTextLayout.setVisibility(View.VISIBLE);
        serialTextLayout.setVisibility(View.GONE);
        macSelLayout.setVisibility(View.GONE);
    }

    //back
    @Override
    public void onBackPressed() {
        // Saves every record, including the activation data that onPause leaves out, then clears
        // the keep-screen-on flag set in onCreate. NavUtils.navigateUpFromSameTask returns to the
        // parent activity declared for this one.
        salvarAtendimento();
        salvarAtivarPlano();
        salvarDadosFechamento();
        salvarEtapas();
        salvarImagens();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NavUtils.navigateUpFromSameTask(this);
    }

    //toolbar

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The return item calls finish directly, without the saves that onBackPressed does; onPause
     * still runs and saves everything except the activation data. Every item is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_return:
                finish();
                break;
        }
        return true;
    }

    //Métodos

    private void configurarSpinners() {
        // Lists the descriptions of the order's closings. When closing data was already saved, it
        // remembers the position and object of the closing whose code matches the saved code.
        List<Fechamento> fechamentoList = atendimento.getFechamentos();
        List<String> listFechamento = new ArrayList<>();
        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());
            if (etapas.isDadosFechamentoSalvos() && dadosFechamento.getCodFechamento() != null) {
                if (fechamento.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    posicaoTipoFechamento = listFechamento.size() - 1;
                    fechamentoSelecionado = fechamento;
                }
            }
        }

        // Android Spinners report their initial selection after layout, so the listener attached
        // here also receives the restored position.
        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener(this));


        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);
        // Selections are applied in rising priority: the position of the saved closing code, the
        // same position with the spinner locked once closing data is saved, and last the position
        // stored in dadosFechamento, which wins when present.
        if (posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
        }
        if (etapas.isDadosFechamentoSalvos()) {
            if (posicaoTipoFechamento != null) {
                tipoFechamento.setSelection(posicaoTipoFechamento);
                tipoFechamento.setEnabled(false);
            }
        }
        if(dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }

        cobrancaServico.setOnItemSelectedListener(new CobrancaServicoSelectedListener(this, login.getNomeTecnico()));

        // The charge spinner lists the sim_nao string array.
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, getResources().getStringArray(R.array.sim_nao));
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);
        // The charge spinner is restored only when a closing type is known. The saved charge
        // position wins, then the previous in-memory choice; otherwise position 1 is used for
        // orders that charge visits on upgrade or downgrade, and 2 for the rest. The spinner is
        // locked once closing data is saved with a charge position.
        if (posicaoTipoFechamento != null) {
            if (dadosFechamento.getPosicaoCobranca() != null) {
                cobrancaAnterior = dadosFechamento.getPosicaoCobranca();
                cobrancaServico.setSelection(cobrancaAnterior);
            } else if (cobrancaAnterior != null) {
                cobrancaServico.setSelection(cobrancaAnterior);
            } else {
                cobrancaServico.setSelection(atendimento.getGeraCobrancaVisitaUpgradeDowngrade() ? 1 : 2);
            }
            if (etapas.isDadosFechamentoSalvos() && dadosFechamento.getPosicaoCobranca() != null) {
                cobrancaServico.setEnabled(false);
            }
        } else {
            // Without a closing type the previous charge choice resets to 0.
            cobrancaAnterior = 0;
        }

        macOuSerialSpinner.setOnItemSelectedListener(new MacOuSerialSelectedListener(this));
        // Position 0 is Mac and position 1 is Serial, which is what onMacOuSerialSelecionado
        // expects.
        ArrayAdapter<String> adapterMacOuSerial = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, Arrays.asList("Mac", "Serial"));
        adapterMacOuSerial.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        macOuSerialSpinner.setAdapter(adapterMacOuSerial);

        modeloOnuSpinner.setOnItemSelectedListener(new ModeloOnuSelectedListener(this));

        // Suppliers are sorted by id before being shown, so any stored posicaoFornecedor refers to
        // this sorted order.
        if(atendimento.getFornecedorEquipamentos() != null && !atendimento.getFornecedorEquipamentos().isEmpty() && atendimento.getFornecedorEquipamentos().size() >= 1) {
            atendimento.getFornecedorEquipamentos().sort(Comparator.comparing(FornecedorEquipamento::getId));

            fornecedorSpinner.setOnItemSelectedListener(new TipoFornecedorAdapter(this));
            ArrayAdapter<FornecedorEquipamento> adapterFornecedor = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, atendimento.getFornecedorEquipamentos());
            adapterFornecedor.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            fornecedorSpinner.setAdapter(adapterFornecedor);

            //Modelo Onu
            if(dadosFechamento.getPosicaoFornecedor() != null){
                // A saved supplier position is reused as it is.
                fornecedorSpinner.setSelection(dadosFechamento.getPosicaoFornecedor());
                this.fornecedorEquipamento = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());
            }else{
                // Without a saved position, the supplier whose id equals the order's
                // idFornecedorEquipamento is chosen, and the position is stored.
                // findFirst().orElse(0) falls back to the first one: with sorted ids [3, 7, 9],
                // order supplier 7 gives index 1 and 5 gives 0.
                if(atendimento.getIdFornecedorEquipamento() != null) {
                    int index = IntStream
                            .range(0, atendimento.getFornecedorEquipamentos().size())
                            .filter(i -> atendimento.getFornecedorEquipamentos().get(i).getId().equals(atendimento.getIdFornecedorEquipamento()))
                            .findFirst()
                            .orElse(0);
                    fornecedorSpinner.setSelection(index);
                    dadosFechamento.setPosicaoFornecedor(index);
                }else{
                    fornecedorSpinner.setSelection(0);
                    dadosFechamento.setPosicaoFornecedor(0);
                }
                this.fornecedorEquipamento = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());
            }
            ////
            if(this.fornecedorEquipamento != null) {
                // A supplier that provisions, on an order not provisioned yet, swaps the activate
                // button for the provision button; any other case shows activate.
                if (this.fornecedorEquipamento.isProvisiona() && !etapas.isProvisionado()) {
                    avancarAtivarPlano.setVisibility(View.GONE);
                    provisionarEquipamento.setVisibility(View.VISIBLE);
                } else {
                    avancarAtivarPlano.setVisibility(View.VISIBLE);
                    provisionarEquipamento.setVisibility(View.GONE);
                }
            }

            // The model text prefers the order's own model and falls back to the description saved
            // in dadosFechamento.
            if(atendimento.getModeloEquipamento() != null && !atendimento.getModeloEquipamento().isEmpty()){
                modeloEquipamento.setText(atendimento.getModeloEquipamento());
            }else{
                modeloEquipamento.setText((dadosFechamento.getModeloEquipamento() != null) ? dadosFechamento.getModeloEquipamento().getDescricao() : "");
            }

        }else{
            modeloEquipamentoLayout.setVisibility(View.GONE);
            provisionarEquipamento.setVisibility(View.GONE);
            avancarAtivarPlano.setVisibility(View.VISIBLE);
        }

        avancarAtivarPlano.setVisibility(View.VISIBLE);
        // Saves dadosFechamento because the supplier position may have been set above.
        salvarDadosFechamento();
    }

    /**
     * Refills the equipment autocomplete and the ONU list. With a patrimonioTecnico that carries
     * equipment, the ONU list keeps only items with a non-blank MAC, while the autocomplete gets
     * all of them. Otherwise both come from the local store, filtered by the technician's branch
     * when getIntegraSap() is true. Last, it closes alertaObtendoEquipamento when one was set and
     * ignores any error from dismiss.
     */
    public void atualizarEquipamentos(PatrimonioTecnico patrimonioTecnico) {
        // The view is null before ButterKnife binds and after onDestroy unbinds, so the lists are
        // rebuilt only while the screen is bound.
        if(equipamentosAutoComplete != null) {
            if(patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                List<Equipamento> temp = new ArrayList<>();
                for (Equipamento equipamento : patrimonioTecnico.getEquipamentos()) {
                    if (equipamento.getMac() != null && !equipamento.getMac().trim().equals("")) {
                        temp.add(equipamento);
                    }
                }
                equipamentosOnu = temp;
            } else {
                if(login.getIntegraSap()) {
                    equipamentosOnu = EquipamentoDao.buscarPorTecnicoFilialSap(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                } else {
                    equipamentosOnu = EquipamentoDao.buscarPorTecnico(login.getCodTecnico());
                }
            }
            List<Equipamento> equipamentos =
                    (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null)
                            ? patrimonioTecnico.getEquipamentos()
                            : login.getIntegraSap()
                            ? EquipamentoDao.buscarPorTecnicoFilialSap(login.getCodTecnico(), atendimento.getFilialSapTecnico())
                            : EquipamentoDao.buscarPorTecnico(login.getCodTecnico());
            // A new adapter replaces the old one each time, so items that removerDoAutoComplete
            // took out are listed again after a refresh.
            equipamentoAdapter = new EquipamentoAutoCompleteAdapter(this, android.R.layout.simple_list_item_1, equipamentos);
            equipamentosAutoComplete.setAdapter(equipamentoAdapter);
            // Suggestions appear from the first typed character. Picking one sets
            // equipamentoSelecionado and adds it to the moved list at once.
            equipamentosAutoComplete.setThreshold(1);
            equipamentosAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
                equipamentoSelecionado = equipamentoAdapter.getItem(position);
                adicionaEquipamentoEvent();
            });
        }
        try {
            if(alertaObtendoEquipamento != null) {
                alertaObtendoEquipamento.dismiss();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from the first non-empty source, in this order: the order record, the saved
     * activation data, then the saved closing data. Signal, seal, MAC and model are filled only
     * while the field is empty, so typed text survives a return to the screen; the observation is
     * always overwritten. Example: with no ONT signal on the order, activation signal "-19.5" and
     * closing signal "-20", the signal field shows -19.5.
     */
    private void preencherCampos() {
        statusTecnicoAtendimento = StatusTecnicoAtendimentoDao.buscar(atendimento.getCodAtendimento());
        // With no arrival record, one is created with the current time; it is not saved here.
        if (statusTecnicoAtendimento == null) {
            statusTecnicoAtendimento = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.agora());
        }
        dataHoraChegada.setText(DataUtil.formatarDataHora(statusTecnicoAtendimento.getInicioAtividade()));

        if (qualidadeSinal.getText().toString().trim().equals("")) {
            qualidadeSinal.setText(
                    (atendimento.getSinalONT() != null) ? "" + atendimento.getSinalONT() : (ativarPlano.getDadosAtivacao().getSinalColetado() != null && !ativarPlano.getDadosAtivacao().getSinalColetado().isEmpty()) ? ativarPlano.getDadosAtivacao().getSinalColetado() : (dadosFechamento.getSinalColetado() != null && !dadosFechamento.getSinalColetado().isEmpty()) ? dadosFechamento.getSinalColetado() : ""
            );
        }
        if(lacre.getText().toString().trim().isEmpty()) {
            lacre.setText((atendimento.getLacre() != null && !atendimento.getLacre().isEmpty()) ? atendimento.getLacre() : (ativarPlano.getDadosAtivacao().getLacre() != null && !ativarPlano.getDadosAtivacao().getLacre().isEmpty()) ? ativarPlano.getDadosAtivacao().getLacre() : (dadosFechamento.getLacre() != null && !dadosFechamento.getLacre().isEmpty()) ? dadosFechamento.getLacre() : "");
        }
        if (macOnuText.getText().toString().trim().equals("")) {
            macOnuText.setText(
                   (atendimento.getMac_onu() != null && !atendimento.getMac_onu().isEmpty()) ? atendimento.getMac_onu() : (ativarPlano.getDadosAtivacao().getMaconu() != null && !ativarPlano.getDadosAtivacao().getMaconu().isEmpty())? ativarPlano.getDadosAtivacao().getMaconu() : (dadosFechamento.getMacOnu() != null && !dadosFechamento.getMacOnu().isEmpty()) ? dadosFechamento.getMacOnu() : ""
            );
        }

        // Both the activation data and the closing data must carry a model object, because their
        // descriptions are read here without a null check.
        if(modeloEquipamento.getText().toString().trim().isEmpty()) {
            modeloEquipamento.setText(
                    (atendimento.getModeloEquipamento() != null && !atendimento.getModeloEquipamento().isEmpty()) ? atendimento.getModeloEquipamento() : (ativarPlano.getDadosAtivacao().getModeloEquipamento().getDescricao() != null && !ativarPlano.getDadosAtivacao().getModeloEquipamento().getDescricao().isEmpty()) ? ativarPlano.getDadosAtivacao().getModeloEquipamento().getDescricao() : (dadosFechamento.getModeloEquipamento().getDescricao() != null && !dadosFechamento.getModeloEquipamento().getDescricao().isEmpty()) ? dadosFechamento.getModeloEquipamento().getDescricao() : ""
            );
        }

        obsFechamentoInsCon.setText(
                (atendimento.getObservacao() != null && !atendimento.getObservacao().isEmpty()) ? atendimento.getObservacao() : (dadosFechamento.getObservacao() != null && !dadosFechamento.getObservacao().isEmpty()) ? dadosFechamento.getObservacao() : ""
        );

        // Box and exit texts come only from the order's mapping; confirmarAlteracaoCaixa and
        // confirmarAdicaoCaixa call this method to show a new box.
        if(atendimento.getDadosMapeamento() != null) {
            descricaoCaixa.setText(atendimento.getDadosMapeamento().getDescricaoCaixa());
            descricaoSaida.setText(atendimento.getDadosMapeamento().getDescricaoSaida());
        }
    }

    /**
     * Sets the confirmation state of box and exit for the chosen closing. Without a reserved exit
     * both count as confirmed. With one, a condominium address is confirmed at once and its exit
     * copied into the activation data. A mapped box and exit are confirmed only if an exit was
     * already chosen in the activation data. With no mapping, the confirm buttons are hidden and
     * the change button becomes an add-box button, and the no-mapping alert may be offered.
     */
    private void validarMapeamento() {
        if(atendimento.getReservaSaida()){
            if (atendimento.getEnderecoContrato().isCondominio()) {
                confirmadoSaida.setVisibility(View.VISIBLE);
                confirmarSaida.setVisibility(View.GONE);

                confirmadoCaixa.setVisibility(View.VISIBLE);
                confirmarCaixa.setVisibility(View.GONE);

                alterarCaixa.setVisibility(View.GONE);

                // For condominiums the exit code and description come straight from the order's
                // mapping, with no user confirmation.
                ativarPlano.getDadosAtivacao().setIdSaidaCaixaEscolhida(atendimento.getDadosMapeamento().getCodSaida());
                ativarPlano.getDadosAtivacao().setSaidaCaixaEscolhida(atendimento.getDadosMapeamento().getDescricaoSaida());

                saidaConfirmada = true;
                caixaConfirmada = true;
            } else if ((atendimento.getDadosMapeamento().getDescricaoCaixa() != null && !atendimento.getDadosMapeamento().getDescricaoCaixa().trim().equals(""))
                    && (atendimento.getDadosMapeamento().getDescricaoSaida() != null && !atendimento.getDadosMapeamento().getDescricaoSaida().trim().equals(""))) {
                if (ativarPlano != null && ativarPlano.getDadosAtivacao().getIdSaidaCaixaEscolhida() != null) {
                    confirmadoSaida.setVisibility(View.VISIBLE);
                    confirmarSaida.setVisibility(View.GONE);

                    confirmadoCaixa.setVisibility(View.VISIBLE);
                    confirmarCaixa.setVisibility(View.GONE);

                    saidaConfirmada = true;
                    caixaConfirmada = true;
                }
            } else {
                // INVISIBLE rather than GONE keeps the space of the buttons in the layout while
                // there is nothing to confirm.
                confirmarCaixa.setVisibility(View.INVISIBLE);
                confirmarSaida.setVisibility(View.INVISIBLE);
                alterarCaixa.setText(R.string.adicionar_caixa);
                // The button now leads to buscarCaixasAdicao(false), which searches with the
                // stored address coordinates and retries from the device position only if that
                // search fails or finds nothing.
                alterarCaixa.setOnClickListener(null);
                alterarCaixa.setOnClickListener(view -> onAdicionarCaixaClick(view));

                // The alert is offered only when the closing activates a plan, the plan is not
                // active yet and exibirAlertaMapeamento is set.
                if (FechamentoRegras.isAtivacaoPlano(fechamentoSelecionado, ativarPlano) && !etapas.isPlanoAtivo() && exibirAlertaMapeamento) {
                    exibirAlertaSemMapeamento();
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


    /**
     * Click target that validarMapeamento installs on the box button when the order has no box.
     */
    private void onAdicionarCaixaClick(View v) {
        buscarCaixasAdicao(false);
    }

    //Métodos Para mostrar na Tela
    public void preencherPreview() {
        // Copies the current values into the preview card. Box and exit come from the visible
        // texts; signal, seal and MAC from the activation data, with the closing data as fallback;
        // and equipment and materials as one line each from their toString. Unlike
        // preencherPreviewFechamentoSalvo, this reads the in-memory lists and does not reload
        // them.
        caixaPreview.setText(descricaoCaixa.getText());
        saidaPreview.setText(descricaoSaida.getText());
        sinalPreview.setText(ativarPlano.getDadosAtivacao().getSinalColetado() != null && !ativarPlano.getDadosAtivacao().getSinalColetado().isEmpty() ? ativarPlano.getDadosAtivacao().getSinalColetado() : (dadosFechamento.getSinalColetado() != null && !dadosFechamento.getSinalColetado().isEmpty()) ? dadosFechamento.getSinalColetado() : "");
        lacrePreview.setText(ativarPlano.getDadosAtivacao().getLacre() != null && !ativarPlano.getDadosAtivacao().getLacre().isEmpty() ? ativarPlano.getDadosAtivacao().getLacre() : (dadosFechamento.getLacre() != null && !dadosFechamento.getLacre().isEmpty()) ? dadosFechamento.getLacre() : "");
        macOnuPreview.setText(ativarPlano.getDadosAtivacao().getMaconu() != null && !ativarPlano.getDadosAtivacao().getMaconu().isEmpty() ? ativarPlano.getDadosAtivacao().getMaconu() : (dadosFechamento.getMacOnu() != null && !dadosFechamento.getMacOnu().isEmpty()) ? dadosFechamento.getMacOnu() : "");
        // The image line shows yes or no from the step flag, not from the number of images.
        anexarImagemPreview.setText((etapas.getImagensAnexadas()) ? ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());
        String equi = "";
        String mat = "";
        for (Equipamento equipamento : equipamentosMovimentados) {
            equi = equi.concat(String.format("%s \n", equipamento.toString()));
        }
        for (Material material : materiaisMovimentados) {
            mat = mat.concat(String.format("%s \n", material.toString()));
        }
        equipamentosPreview.setText(equi);
        materiaisPreview.setText(mat);
        observacaoPreview.setText(obsFechamentoInsCon.getText());
    }

    /**
     * Loads the services for the selected closure type. It resets their selection, replaces
     * servicosDisponiveis, and marks possuiServicoVenda when any service has isVenda "1". A token
     * or service failure is only told to the technician.
     */
    private void buscarServicos() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // A token reply with an error status or an empty body returns without any message;
                // only transport failures reach the toasts below.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                Call<BuscaServicosResponse> retornoCall = AtendimentoApi.buscarServicos(fechamentoSelecionado.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            etapas.setPossuiServicoVenda(false);
                            BuscaServicosResponse responseServicos = response.body();
                            servicosDisponiveis.clear();
                            // Every service is copied unselected into servicosDisponiveis, the
                            // same list object that configurarListas passed to ServicoListaAdapter
                            // and that adicionarServicoEvent passes to ServicoDialog.
                            for(Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicosDisponiveis.add(servico);
                            }
                            for (Servico servico : responseServicos.getServicos()) {
                                if (servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiServicoVenda(true);
                                    break;
                                }
                            }
                            // The order keeps the full list; configurarSpinnerServicos builds the
                            // spinner from it and onServicoSelecionado indexes it by spinner
                            // position.
                            atendimento.setServicos(responseServicos.getServicos());
                            atualizarCards();
                            configurarSpinnerServicos();
                        }
                    }
                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechInstFibraActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechInstFibraActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    //Métodos Para setar os valores nas views quando o fechamento já foi salvo
    public void preencherPreviewFechamentoSalvo() {
        // Refills the preview from the saved closing data, for screens reached after
        // salvarFechamento. Each block has its own try/catch, so a failing part, for example one
        // with no saved closing code, only leaves that part of the preview empty; the other parts
        // are still filled and both spinners are still locked.
        try {
            Fechamento fechamento = new Fechamento();
            for (Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }
            // Finds the spinner position by the closing's description, the same text
            // configurarSpinners put into the spinner.
            int i = 0;
            for (i = 0; i < tipoFechamento.getAdapter().getCount(); i++) {
                if (tipoFechamento.getAdapter().getItem(i).toString().equals(fechamento.getDescricaoFechamento())) {
                    break;
                }
            }
            tipoFechamento.setSelection(i);
            // The saved charge position is applied again only for closing types that charge
            // visits.
            if (fechamento.getGeraCobrancaVisita()) {
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);
        try {
            // This preview prefers the order's ONT signal to the activation signal, and the
            // closing data's seal to the activation seal, an order that differs from
            // preencherPreview.
            macOnuPreview.setText(ativarPlano != null && ativarPlano.getDadosAtivacao() != null && ativarPlano.getDadosAtivacao().getMaconu() != null ? ativarPlano.getDadosAtivacao().getMaconu() :(atendimento.getMac_onu() != null) ? atendimento.getMac_onu() : "");
            sinalPreview.setText((atendimento.getSinalONT() != null) ? "" + atendimento.getSinalONT() : (ativarPlano != null && ativarPlano.getDadosAtivacao() != null && ativarPlano.getDadosAtivacao().getSinalColetado() != null) ? ativarPlano.getDadosAtivacao().getSinalColetado() : "");
            lacrePreview.setText((dadosFechamento.getLacre() != null) ? dadosFechamento.getLacre() : (ativarPlano != null && ativarPlano.getDadosAtivacao().getLacre() != null) ? ativarPlano.getDadosAtivacao().getLacre() : (atendimento.getLacre() != null) ? atendimento.getLacre() : "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            anexarImagemPreview.setText((etapas.getImagensAnexadas()) ?  ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Equipamentos e materiais
        String mat = "";
        try {
            // Without getIntegraSap() the closing stores only codes, so equipment and materials
            // are loaded again from the local store by those codes, and each material gets back
            // its saved quantity. With it, the full objects stored in dadosFechamento are used.
            if(!login.getIntegraSap()) {
                if (dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    // For example, two moved equipment entries with product codes 10 and 42 give
                    // codProdutos {10, 42} for buscarPorCodigos.
                    long[] codProdutos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];
                    for (int i = 0; i < codProdutos.length; i++) {
                        codProdutos[i] = dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();
                    }
                    equipamentosMovimentados = EquipamentoDao.buscarPorCodigos(codProdutos);
                }

                if (dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacaoMateriais().size()];
                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = dadosFechamento.getMovimentacaoMateriais().get(i).getCodMaterial();
                    }
                    materiaisMovimentados = MaterialDao.buscarPorCodigos(codMateriaiss);
                    // Quantities are matched by material code; a material without a saved entry
                    // keeps the quantity that the store returned.
                    for (Material material : materiaisMovimentados) {
                        for (MaterialMovimentado temp : dadosFechamento.getMovimentacaoMateriais()) {
                            if (temp.getCodMaterial().longValue() == material.getCodMaterial().longValue()) {
                                material.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }
            } else {
                equipamentosMovimentados = dadosFechamento.getEquipamentos();
                materiaisMovimentados = dadosFechamento.getMateriais();
            }
            String equi = "";
            for (Equipamento equipamento : equipamentosMovimentados) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : materiaisMovimentados) {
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
     * Starts the camera so it writes a full-size photo into a new file of the given type. The file
     * is added to imagens and its type to tiposImagensAnexadas before the camera opens, at index
     * quantidadeImagens; onActivityResult keeps it on RESULT_OK or removes that slot otherwise. If
     * no camera app exists or the file cannot be created, nothing is added, but tirandoFoto stays
     * true.
     */
    private void abrirCamera(String tipoImagem) {
        tirandoFoto = true;
        Intent fotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (fotoIntent.resolveActivity(getPackageManager()) != null) {
            File imagem = null;
            try {
                imagem = ArquivoUtil.criarArquivoImagem(this, tipoImagem, atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (imagem != null) {
                Uri imagemUri = null;
                try {
                    // FileProvider turns the file into a content URI that the camera app may write
                    // to; the authority is the PROVIDER pattern filled with this package name.
                    imagemUri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            String.format(ConstantesFechamento.PROVIDER.getValor(), getApplicationContext().getPackageName()),
                            imagem);
                } catch (Exception ex) {
                    Log.i("Tag", "Entrou no openCameraIntent catch ex: " + ex);
                    ex.printStackTrace();
                }
                fotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagemUri);
                imagens.add(new ImagemFechamento(imagem, tipoImagem));
                tiposImagensAnexadas.add(tipoImagem);
                startActivityForResult(fotoIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Handles four kinds of result: a barcode for the ONU MAC, a barcode for equipment to move, a
     * camera photo and a gallery pick. Barcodes lose their colons and must then be exactly 12
     * characters, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and is accepted. Photos and gallery
     * images become an 80x80 preview, count toward quantidadeImagens and are saved in
     * imagensSalvas; a cancelled photo removes the slot that abrirCamera reserved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The flag set by abrirLeitorEvent or abrirLeitorMovEquipEvent decides what the same
            // request code means.
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && !leitorMovimentacaoEquipamento) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (result.getContents() != null) {
                        String temp = result.getContents().replace(":", "");
                        // An invalid code also clears the MAC field instead of keeping the old
                        // value.
                        if (temp.length() != 12) {
                            Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                            temp = "";
                        }
                        macOnuText.setText(temp);
                    }
                }
            }else if(requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && leitorMovimentacaoEquipamento){
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (result.getContents() != null) {
                        String macAddress = result.getContents().replace(":", "");
                        if (macAddress.length() == 12) {
                            // A valid MAC from the movement scanner goes to
                            // EquipamentoMacDialog.buscarPorMac together with this activity.
                            EquipamentoMacDialog.buscarPorMac(this, macAddress);
                        }else{
                            Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }else {
                // Any result that is not a barcode marks the image step as in progress, so
                // atualizarCards keeps showing the images card.
                tirandoFoto = true;
            }
            if (resultCode == RESULT_OK) {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // The file reserved by abrirCamera is at index quantidadeImagens, because
                    // every earlier index already has a preview.
                    File foto = imagens.get(quantidadeImagens).getArquivo();
                    String currentPhotoPath = foto.getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    Bitmap newBitmap = BitmapFactory.decodeFile(currentPhotoPath,
                            options);

                    newBitmap = Bitmap.createScaledBitmap(newBitmap, 80, 80, true);

                    adicionarPreviewImagem(newBitmap, quantidadeImagens);

                    quantidadeImagens++;
                    if (quantidadeImagens >= 6) {
                        addImageDocumento.setVisibility(View.GONE);
                    }
                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagens();
                }
                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked content is first copied to a temporary file of the chosen type,
                    // then copied again into a new image file, which is the one kept, previewed
                    // and saved. A null temporary copy leaves everything unchanged.
                    File imagemTemp = ArquivoUtil.copiarDaGaleria(this, data.getData(), this.tipoImagemGaleria, atendimento.getCodContrato());
                    if (imagemTemp != null) {
                        this.tipoImagemGaleria = (this.tipoImagemGaleria != null && !this.tipoImagemGaleria.trim().equals("")) ? this.tipoImagemGaleria : "PADRAO";
                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, this.tipoImagemGaleria, atendimento.getCodContrato());
                        ArquivoUtil.copiarArquivo(imagemTemp, imagemDst);
                        imagens.add(new ImagemFechamento(imagemDst, this.tipoImagemGaleria));
                        tiposImagensAnexadas.add(this.tipoImagemGaleria);
                        String currentPhotoPath = imagemDst.getAbsolutePath();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;

                        Bitmap newBitmap = BitmapFactory.decodeFile(currentPhotoPath,
                                options);

                        newBitmap = Bitmap.createScaledBitmap(newBitmap, 80, 80, true);

                        adicionarPreviewImagem(newBitmap, quantidadeImagens);

                        quantidadeImagens++;
                        if (quantidadeImagens >= 6) {
                            addImageDocumento.setVisibility(View.GONE);
                        }
                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagens();
                    }
                }
            } else {
                // A cancelled or failed capture removes the slot that abrirCamera reserved; a
                // cancelled gallery pick added nothing, so nothing is removed.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    imagens.remove(quantidadeImagens);
                    tiposImagensAnexadas.remove(quantidadeImagens);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // After an exception, the reserved photo slot is removed only if it is still there,
            // that is while imagens has more entries than there are previews.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                if (imagens.size() > quantidadeImagens) {
                    imagens.remove(quantidadeImagens);
                    tiposImagensAnexadas.remove(quantidadeImagens);
                }
            }
        }

        // After the camera or the gallery the images card is the one left visible; a scan stays on
        // its own card.
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) CardsFechamento.exibirCards(
                View.GONE,
                View.GONE,
                View.VISIBLE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE,
                View.GONE
        );

    }

    //Métodos do Spinner

    public void onServicoSelecionado(Integer position) {
        // position indexes atendimento.getServicos(), the list the service spinner was built from
        // in configurarSpinnerServicos. The chosen service id goes into dadosFechamento, which is
        // not saved here.
        posicaoServico = position;
        dadosFechamento.setIdServico(atendimento.getServicos().get(position).getIdServico());
    }

    /**
     * Handles a closing-type choice. It stores and saves the position, takes the first closing
     * whose description equals the spinner text, loads its services, records its code in the
     * activation data and refreshes the mapping block. Card routing happens later, when a services
     * reply calls atualizarCards.
     */
    public void onTipoFechamentoSelecionado(Integer position) {
        posicaoTipoFechamento = position;
        dadosFechamento.setPosicaoTipoFechamento(position);
        salvarDadosFechamento();
        String tipo = tipoFechamento.getItemAtPosition(position).toString();
        // If no description matches, fechamentoSelecionado keeps its previous value.
        for (Fechamento fechamento : atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                fechamentoSelecionado = fechamento;
                Log.e("tipoFechamento", "" + fechamentoSelecionado.getCodFechamento());
                Log.e("tipoFechamento", "" + CodigoFechamento.INSTALACAO_CONCLUIDA);
                break;
            }
        }

        buscarServicos();

        //Ativar Plano
        ativarPlano.getDadosAtivacao().setIdFechamento(fechamentoSelecionado.getCodFechamento());
        // This chain fetches the same services as buscarServicos, but only updates the sale flag
        // and the order's service list before atualizarCards. A failure of the service call still
        // runs atualizarCards with the current state.
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                Call<BuscaServicosResponse> retornoCall = AtendimentoApi.buscarServicos(fechamentoSelecionado.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            etapas.setPossuiServicoVenda(false);
                            BuscaServicosResponse responseServicos = response.body();
                            for (Servico servico : responseServicos.getServicos()) {
                                if (servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiServicoVenda(true);
                                    break;
                                }
                            }
                            atendimento.setServicos(responseServicos.getServicos());
                            atualizarCards();
                        }
                    }
                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        atualizarCards();
                    }
                });
            }
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechInstFibraActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
        // Runs right after the calls are queued, so the activation data is saved with the new
        // closing code before any reply arrives.
        salvarAtivarPlano();
        //

        validarMapeamento();
        // The box and exit block is shown only for closing types that validate mapping.
        exibirDadosMapeamento((fechamentoSelecionado.getValidaMapeamento()));

    }

    //ONU

    public void onMacOuSerialSelecionado(Integer position) {
        // Position 1 (Serial) swaps the MAC field for the serial field; any other position goes
        // back to Mac.
        if (position.equals(1)) {
            tipoIdentificacaoOnu = "Serial";
            macTextLayout.setVisibility(View.GONE);
            serialTextLayout.setVisibility(View.VISIBLE);
        } else {
            tipoIdentificacaoOnu = "Mac";
            macTextLayout.setVisibility(View.VISIBLE);
            serialTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the service spinner from the descriptions of atendimento.getServicos() in the same
     * order, so a spinner position is also an index into that list for onServicoSelecionado.
     */
    public void configurarSpinnerServicos() {
        List<Servico> servicoList = atendimento.getServicos();
        List<String> listServico = new ArrayList<>();
        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }

        servicoCobranca.setOnItemSelectedListener(new ServicoCobrancaSelectedListener(this));

        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listServico);
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        servicoCobranca.setAdapter(adapterServico);
    }

    /**
     * Loads the ONU models of the given supplier into modeloOnuSpinner, but only if
     * utilizaModeloOnu is set when the token arrives. An empty list or a failed call keeps
     * whatever adapter the spinner had before.
     */
    private void buscarModelosOnu(String fornecedor) {
            Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
            // Kept for the adapter below, because this inside the callbacks refers to the
            // anonymous Callback.
            FechInstFibraActivity activity = this;
            retornoToken.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    if (utilizaModeloOnu) {
                        FechInstFibraActivity.this.modeloOnuLayout.setVisibility(View.VISIBLE);
                        Call<RetornoModeloOnu> retornoCall = FechamentoApi.buscarModelosOnu(response.body().getToken(),fornecedor);
                        retornoCall.enqueue(new Callback<RetornoModeloOnu>() {
                            @Override
                            public void onResponse(Call<RetornoModeloOnu> call, Response<RetornoModeloOnu> response) {
                                if (response.isSuccessful() && response.body() != null) {
                                    List<ModeloOnu> modelosOnu = response.body().getResposta();
                                    if(modelosOnu.size() > 0){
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
     * Stores and saves the supplier position, loads that supplier's ONU models, writes the
     * supplier id into the activation data's model and gives that model to the closing data; both
     * records are saved. A provisioning supplier shows the provision button instead of activate.
     * Unlike configurarSpinners, this does not check whether provisioning already happened.
     */
    public void onFornecedorSelecionado(Integer position) {
        dadosFechamento.setPosicaoFornecedor(position);
        salvarDadosFechamento();
        // getDescricao is called before the null check below, so the item at this position must
        // not be null.
        this.fornecedorEquipamento = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(position);
        buscarModelosOnu(this.fornecedorEquipamento.getDescricao());
        if(this.fornecedorEquipamento != null) {
            ativarPlano.getDadosAtivacao().getModeloEquipamento().setIdFornecedor(this.fornecedorEquipamento.getId());
            dadosFechamento.setModeloEquipamento(ativarPlano.getDadosAtivacao().getModeloEquipamento());
            salvarDadosFechamento();
            salvarAtivarPlano();
            atualizarBotaoProvisionar();
            if (this.fornecedorEquipamento.isProvisiona()) {
                avancarAtivarPlano.setVisibility(View.GONE);
                provisionarEquipamento.setVisibility(View.VISIBLE);
            } else {
                avancarAtivarPlano.setVisibility(View.VISIBLE);
                provisionarEquipamento.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cast holds because buscarModelosOnu fills this spinner with an ArrayAdapter of
     * ModeloOnu.
     */
    public void onModeloOnuSelecionado(Integer position) {
        modeloOnu = (ModeloOnu) modeloOnuSpinner.getItemAtPosition(position);
    }

    private void atualizarBotaoProvisionar() {
        if (fornecedorEquipamento != null && fornecedorEquipamento.isProvisiona()) {
            provisionarEquipamento.setVisibility(View.VISIBLE);
        } else {
            provisionarEquipamento.setVisibility(View.GONE);
        }
    }

    //Métodos para alternar entre os Cards
    private void atualizarCards() {
        // Chooses the card for the current closing type and saved steps. A closing code of -100
        // hides every card; a finished order shows only the eleventh card; plan-activation
        // closings go to the signature, the final preview or the first unfinished work step; other
        // closings go to serial/MAC, the eighth card or images, or to the final preview once data
        // is saved. Each exibirCards call passes eleven visibility values, and several branches
        // also change the preview button's text, icon and click target.
        if (fechamentoSelecionado.getCodFechamento().longValue() == -100L) {
            //ocultar
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );

        } else {
            if (etapas.isAtendimentoFinalizado()) {
                    CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE
                );
            } else {
                // For plan-activation closings the PPPoE import button is shown only while
                // DetailOSActivity.importaMacPppoe equals "1".
                if (FechamentoRegras.isAtivacaoPlano(fechamentoSelecionado, ativarPlano)) {
                    voltarObservacaoFechamento.setVisibility(View.VISIBLE);
                    if(DetailOSActivity.importaMacPppoe.equals("1")){
                        importarMacPpoe.setVisibility(View.VISIBLE);
                    }else{
                        importarMacPpoe.setVisibility(View.GONE);
                    }
                    // Once the closing data is saved the flow only finishes. A required signature
                    // that is not attached opens AssinaturaDialog, unless one is active or done,
                    // and shows the tenth card. With the signature, an unsent and still open order
                    // shows the preview with a finalize button; a sent or closed order shows the
                    // eleventh card.
                    if (etapas.isDadosFechamentoSalvos()) {
                        preencherPreviewFechamentoSalvo();
                        if(fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                            if (!etapas.isAssinaturaAnexada()) {
                                if (!assinaturaAtiva && !assinado) {
                                    AssinaturaDialog.abrir(this, atendimento.getCodAtendimento());
                                }
                                CardsFechamento.exibirCards(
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
                                        View.GONE
                                );
                            } else {
                                if (!etapas.isFechamentoEnviado() && !atendimento.getFechado()) {
                                    CardsFechamento.definirTextoAvancar(getString(R.string.finalziar_atendimento));
                                    // Passing nulls removes the forward arrow that the normal step
                                    // flow puts on this button.
                                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                                    avancarPreviewFechamento.setOnClickListener(view -> onFinalizarAssinadoClick(view));
                                    voltarPreviewFechamento.setVisibility(View.GONE);
                                    CardsFechamento.exibirCards(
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
                                    CardsFechamento.exibirCards(
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.VISIBLE
                                    );
                                }
                            }
                        }else{
                            CardsFechamento.definirTextoAvancar(getString(R.string.finalziar_atendimento));
                            avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                            avancarPreviewFechamento.setOnClickListener(view -> onFinalizarSemAssinaturaClick(view));
                            voltarPreviewFechamento.setVisibility(View.GONE);
                            CardsFechamento.exibirCards(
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
                        // Closing data not saved yet. An active plan, or a contract status that is
                        // not awaiting installation, starts at the connection test for
                        // provisioning suppliers, and otherwise at images, serial/MAC, the
                        // equipment scan or the stock steps. Any other case shows the first card.
                        boolean exibeVoltarImagem = false;
                        if (atendimento.getStatusContrato() != null && !atendimento.getStatusContrato().equals(StatusContrato.AGUARDANDO_INSTALACAO.getDescricao()) || etapas.isPlanoAtivo()){
                            // tirandoFoto takes precedence, so a user coming back from the camera
                            // stays on the images card.
                            if (fornecedorEquipamento != null && fornecedorEquipamento.isProvisiona() && !tirandoFoto) {
                                errorConexaoLabel.setVisibility(View.GONE);
                                errorVerificaConexao.setVisibility(View.GONE);
                                // The connection test returns to its first look: error texts and
                                // the retry and back buttons are hidden and the test layout is
                                // shown.
                                getTesteConexaoLayout().setVisibility(View.VISIBLE);
                                verficarNovamente.setVisibility(View.GONE);
                                voltarVerificaConexao.setVisibility(View.GONE);
                                voltarTesteConexao.setVisibility(View.GONE);
                                CardsFechamento.exibirCards(
                                        View.GONE,
                                        View.VISIBLE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE
                                );
                                voltarEquipamento.setVisibility(View.VISIBLE);
                                exibeVoltarImagem = true;
                            } else if (!tirandoFoto) {
                                if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                                    CardsFechamento.exibirCards(
                                            View.GONE,
                                            View.GONE,
                                            View.VISIBLE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE
                                    );
                                } else if(etapas.isSolicitaSerialMac()){
                                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                                }else if(leitorMovimentacaoEquipamento){
                                    CardsFechamento.exibirCards(
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.VISIBLE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE,
                                            View.GONE
                                    );
                                } else {
                                    avancarMovimentacao();
                                }
                            } else {
                                CardsFechamento.exibirCards(
                                        View.GONE,
                                        View.GONE,
                                        View.VISIBLE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE
                                );
                            }
                        } else {
                            CardsFechamento.exibirCards(
                                View.VISIBLE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE
                            );
                        }

                        // Thirteen visibility values are passed in the same order each time; only
                        // the eighth depends on whether the connection test card was chosen above.
                        CardsFechamento.definirBotoes(
                                View.VISIBLE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.GONE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.VISIBLE,
                                exibeVoltarImagem ? View.VISIBLE : View.GONE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.GONE,
                                View.VISIBLE
                        );
                        CardsFechamento.definirTextoAvancar(getString(R.string.avancar));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, getDrawable(R.drawable.icone_botao_prosseguir_24px), null);
                    }
                } else {
                    // Closings that do not activate a plan. Before saving they start at serial/MAC
                    // when requested, otherwise at the eighth card, or at images while tirandoFoto
                    // is set. Once saved, an unfinished order shows the preview with its button
                    // calling enviarFechamento.
                    if (!etapas.isDadosFechamentoSalvos()) {
                        if (!tirandoFoto) {
                            if(etapas.isSolicitaSerialMac()){
                                CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getPosicao());
                            }else{
                                CardsFechamento.exibirCards(
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE,
                                        View.VISIBLE,
                                        View.GONE,
                                        View.GONE,
                                        View.GONE
                                );
                            }
                        } else {
                            CardsFechamento.exibirCards(
                                    View.GONE,
                                    View.GONE,
                                    View.VISIBLE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE
                            );
                        }
                        CardsFechamento.definirBotoes(
                                View.VISIBLE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.GONE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.GONE,
                                View.VISIBLE
                        );
                        CardsFechamento.definirTextoAvancar(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    } else {
                        if (!etapas.isAtendimentoFinalizado()) {
                            preencherPreviewFechamentoSalvo();
                            CardsFechamento.definirTextoAvancar(getString(R.string.finalziar_atendimento));
                            avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                            avancarPreviewFechamento.setOnClickListener(view -> onFinalizarOutroFechamentoClick(view));
                            voltarPreviewFechamento.setVisibility(View.GONE);
                            CardsFechamento.exibirCards(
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
                            CardsFechamento.exibirCards(
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
                                    View.GONE,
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

        }
    }

    /**
     * Like onFinalizarSemAssinaturaClick and onFinalizarOutroFechamentoClick, this only calls
     * enviarFechamento.
     */
    private void onFinalizarAssinadoClick(View v) {
        enviarFechamento();
    }



    private void onFinalizarSemAssinaturaClick(View v) {
        enviarFechamento();
    }

    private void onFinalizarOutroFechamentoClick(View v) {
        enviarFechamento();

    }

    /**
     * Shows the saved-data preview with its button turned into a finalize action that calls
     * enviarFechamento and the back button hidden; the ninth card is the only one left visible.
     */
    public void exibirPreviewFinalizacao() {
        preencherPreviewFechamentoSalvo();
        CardsFechamento.definirTextoAvancar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        avancarPreviewFechamento.setOnClickListener(view -> onFinalizarClick(view));
        voltarPreviewFechamento.setVisibility(View.GONE);
        CardsFechamento.exibirCards(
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

    private void onFinalizarClick(View v) {
        enviarFechamento();
    }

    //Métodos do RecyclerView

    private void configurarListas() {
        // Each list gets a vertical LinearLayoutManager and an adapter built on the activity's own
        // list objects; the services adapter also receives servicosDisponiveis.
        equipamentosLista.setAdapter(new EquipamentoListaAdapter(equipamentosMovimentados, this));
        RecyclerView.LayoutManager layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        equipamentosLista.setLayoutManager(layout);

        materiaisLista.setAdapter(new MaterialListaAdapter(materiaisMovimentados, this));
        RecyclerView.LayoutManager layout2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        materiaisLista.setLayoutManager(layout2);

        servicosLista.setAdapter(new ServicoListaAdapter(servicosSelecionados, this, servicosDisponiveis));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        servicosLista.setLayoutManager(layout3);
    }

    //Métodos
    @OnClick
    public void adicionaEquipamentoEvent() {
        // Adds the selected equipment to the moved list. It needs a selection and either text in
        // the autocomplete or an active movement scan. The item is read again from the
        // technician's stock by product code, and Functions.validaMovimentacaoEquipamento decides
        // whether it may be moved. A refusal is explained only when the order forbids several
        // movements of the same type. The list view is refreshed whenever there is a selection.
        if (equipamentoSelecionado != null && (!equipamentosAutoComplete.getText().toString().trim().equals("") || leitorMovimentacaoEquipamento)) {
            Long selecionado = equipamentoSelecionado.getCodProduto();
            Equipamento equipamento = EquipamentoDao.buscarPorTecnicoProduto(login.getCodTecnico(), selecionado);
            if(equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, equipamentosMovimentados, permiteVariasMovMesmoTipoEquip, login.getIntegraSap());
                if (permitido) {
                    equipamentosMovimentados.add(equipamento);
                    removerDoAutoComplete(equipamentoSelecionado);
                } else if(!permiteVariasMovMesmoTipoEquip) {
                    Functions.DialogPers(this, getString(R.string.nao_permitido_mov_equipamento_tipo), getString(R.string.btn_ok));
                }
            }
            ((EquipamentoListaAdapter) equipamentosLista.getAdapter()).atualizarLista(equipamentosMovimentados);
            equipamentosLista.getAdapter().notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * Removes the first moved item with the same product code, puts it back into the autocomplete
     * and refreshes the list. The item must be in the list; a null argument only refreshes the
     * view.
     */
    public void removerEquipamento(Equipamento equipamento) {
        if (equipamento != null) {
            int i = 0;
            for (i = 0; i < equipamentosMovimentados.size(); i++) {
                if (equipamentosMovimentados.get(i).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }
            }
            equipamentosMovimentados.remove(i);
            adicionarAoAutoComplete(equipamento);
        }
        ((EquipamentoListaAdapter) equipamentosLista.getAdapter()).atualizarLista(equipamentosMovimentados);
        equipamentosLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Removes the item so it is not offered again, and clears the typed text.
     */
    private void removerDoAutoComplete(Equipamento equipamento) {
        equipamentoAdapter.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    private void adicionarAoAutoComplete(Equipamento equipamento) {
        equipamentoAdapter.add(equipamento);
    }

    //Botões
    @OnTextChanged
    public void qualidadeSinalChanged(CharSequence inputText) {
        // Copies each non-empty signal text into both the closing data and the activation data
        // without saving them; clearing the field keeps the last value.
        if (!inputText.toString().isEmpty()) {
            dadosFechamento.setSinalColetado(inputText.toString());
            ativarPlano.getDadosAtivacao().setSinalColetado(inputText.toString());
        }
    }
    /**
     * Bound to both the seal field and the model field, so an edit to either copies both. A
     * non-blank seal goes trimmed to the activation data and untrimmed to the closing data, and a
     * non-blank model description is copied the same way; the closing data is saved after each
     * copy. Blank fields leave the stored values as they are.
     */
    @OnTextChanged(value = {R.id.lacre, R.id.modeloEquipamento})
    public void lacreModeloEquipamentoChanged(CharSequence charSequence) {
        if (!lacre.getText().toString().trim().equals("")) {
            ativarPlano.getDadosAtivacao().setLacre(lacre.getText().toString().trim());
            dadosFechamento.setLacre(lacre.getText().toString());
            salvarDadosFechamento();
        }

        if (!modeloEquipamento.getText().toString().trim().equals("")) {
            ativarPlano.getDadosAtivacao().getModeloEquipamento().setDescricao(modeloEquipamento.getText().toString().trim());
            dadosFechamento.getModeloEquipamento().setDescricao(modeloEquipamento.getText().toString());
            salvarDadosFechamento();
        }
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
     * Saves the image-path record; it is called after every image change so paths survive a
     * restart.
     */
    private void salvarImagens() {
        ImagensSalvasDao.salvar(imagensSalvas);
    }

    /**
     * Removes the first moved material with the same code and refreshes the list; a null argument
     * only refreshes. The material must be in the list.
     */
    public void removerMaterial(Material material) {
        if (material != null) {
            int i = 0;
            for (i = 0; i < materiaisMovimentados.size(); i++) {
                if (materiaisMovimentados.get(i).getCodMaterial().longValue() == material.getCodMaterial().longValue()) {
                    break;
                }
            }
            materiaisMovimentados.remove(i);
        }
        ((MaterialListaAdapter) materiaisLista.getAdapter()).atualizarLista(materiaisMovimentados);
        materiaisLista.getAdapter().notifyDataSetChanged();
    }

    //Métodos para os botões
    @OnClick(R.id.avancarAtivarPlano)
    public void avancarAtivarPlanoEvent() {
        // Activate button. While the PPPoE import is switched on and not done it only shows a
        // message. Non-provisioning suppliers and provisioned orders go straight to
        // validarAtivacao(false). For a provisioning supplier not provisioned yet, an earlier
        // refusal opens a choice between activating without provisioning and provisioning now;
        // otherwise the user is told to provision first.
        if (DetailOSActivity.importaMacPppoe.equals("1") && !macPppoeImportado) {
            exibirMensagem("É necessário importar o mac PPPoE");
        } else {
            if (fornecedorEquipamento != null && fornecedorEquipamento.isProvisiona()) {
                if (etapas.isProvisionado()) {
                    validarAtivacao(false);
                } else {
                    if (etapas.isProvisionamentoRecusado()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle(R.string.atencao);
                        builder.setMessage(R.string.ativar_plano_sem_provisionamento)
                                .setPositiveButton(R.string.sim, (dialog, which) -> onAtivarSemProvisionamentoClick(dialog, which))
                                .setNegativeButton(R.string.n_o, (dialog, which) -> onProvisionarClick(dialog, which));
                        builder.create().show();
                    } else {
                        Functions.alertInfor(drawer, getString(R.string.provisionar_equipamento_primeiro));
                    }
                }
            } else {
                validarAtivacao(false);
            }
        }
    }

    private void onAtivarSemProvisionamentoClick(DialogInterface dialog, int which) {
        validarAtivacao(false);
    }

    private void onProvisionarClick(DialogInterface dialog, int which) {
        provisionarEquipamentoEvent();
    }

    /**
     * Collects the activation fields from the form and checks them. If all are present, it copies
     * them into the closing data, saves every record, and then either opens the provisioning
     * fragment (provisionar true) or asks AtivacaoService to activate the plan. Required: mapping
     * confirmed, not required or a condominium; a signal; a closing code; a seal; a MAC or serial;
     * and, when the order lists suppliers, a model description with a supplier id. Any gap shows
     * one generic message.
     */
    private void validarAtivacao(boolean provisionar) {
        // Coordinates are set only when a location has been received; otherwise earlier values
        // stay.
        if(localizacaoAtual != null){
            ativarPlano.getDadosAtivacao().setLatitude(String.format("%s", localizacaoAtual.getLatitude()));
            ativarPlano.getDadosAtivacao().setLongitude(String.format("%s", localizacaoAtual.getLongitude()));
        }

        ativarPlano.getDadosAtivacao().setLacre(lacre.getText().toString().trim());
        if (tipoIdentificacaoOnu.equals("Mac")) {
            ativarPlano.getDadosAtivacao().setMaconu(macOnuText.getText().toString().trim());
        } else {
            ativarPlano.getDadosAtivacao().setMaconu(serialOnuText.getText().toString().trim());
        }
        ativarPlano.getDadosAtivacao().setSinalColetado(qualidadeSinal.getText().toString().trim());

        Log.e("debug","entrou no seta modelo");
        // When models come from the server list, having none selected stops here with the generic
        // message.
        if(utilizaModeloOnu && modeloOnu == null) {
            Functions.alertInfor(drawer, "Você deve fornecer todas as informações.");
            return;
        }
        if(utilizaModeloOnu) {
            ativarPlano.getDadosAtivacao().getModeloEquipamento().setDescricao(modeloOnu.getDescricao());
        }else{
            ativarPlano.getDadosAtivacao().getModeloEquipamento().setDescricao(modeloEquipamento.getText().toString().trim());
        }
        Log.e("debug","entrou no seta modelo->"+ativarPlano.getDadosAtivacao().getModeloEquipamento().getDescricao());

        // Exit and box data are copied from the order's mapping only for reserved exits outside
        // condominiums; validarMapeamento already copied condominium exits.
        if(!atendimento.getEnderecoContrato().isCondominio()) {
            if (atendimento.getReservaSaida()) {
                ativarPlano.getDadosAtivacao().setSaidaCaixaEscolhida(atendimento.getDadosMapeamento().getDescricaoSaida());
                ativarPlano.getDadosAtivacao().setIdSaidaCaixaEscolhida(atendimento.getDadosMapeamento().getCodSaida());
                ativarPlano.getDadosAtivacao().setDescricaoCaixaEscolhida(atendimento.getDadosMapeamento().getDescricaoCaixa());
                if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                    ativarPlano.getDadosAtivacao().setIdPortaComponenteCM(atendimento.getDadosMapeamento().getIdPortaComponenteCM());
                    ativarPlano.getDadosAtivacao().setIdComponenteCM(atendimento.getDadosMapeamento().getIdComponenteCM());
                    ativarPlano.getDadosAtivacao().setIdLocationCM(atendimento.getDadosMapeamento().getIdLocationCM());
                }
            }
        }
        ativarPlano.getDadosAtivacao().setIdFechamento(fechamentoSelecionado.getCodFechamento());
        if (ativarPlano != null && ativarPlano.getDadosAtivacao() != null
                && ((!atendimento.getReservaSaida()
                || (!fechamentoSelecionado.getValidaMapeamento())
                || ((ativarPlano.getDadosAtivacao().getIdSaidaCaixaEscolhida() != null && caixaConfirmada && saidaConfirmada) || atendimento.getEnderecoContrato().isCondominio())
                ))
                && (ativarPlano.getDadosAtivacao().getSinalColetado() != null && !ativarPlano.getDadosAtivacao().getSinalColetado().trim().equals(""))
                && ativarPlano.getDadosAtivacao().getIdFechamento() != null
                && (ativarPlano.getDadosAtivacao().getLacre() != null && !ativarPlano.getDadosAtivacao().getLacre().trim().equals(""))
                && (ativarPlano.getDadosAtivacao().getMaconu() != null && !ativarPlano.getDadosAtivacao().getMaconu().trim().equals(""))
                && (atendimento.getFornecedorEquipamentos().size() <= 0 ||
                        ( ativarPlano.getDadosAtivacao().getModeloEquipamento().getDescricao() != null && !ativarPlano.getDadosAtivacao().getModeloEquipamento().getDescricao().trim().equals("") && ativarPlano.getDadosAtivacao().getModeloEquipamento().getIdFornecedor() != null)
                   )
                ) {
                    // The signal is turned negative: minus signs are removed and the absolute
                    // value is negated, so "19.5" and "-19.5" both become -19.5. Text that is not
                    // a number makes parseDouble throw.
                    String sinal = String.format("%s", (Math.abs(Double.parseDouble(qualidadeSinal.getText().toString().replaceAll("-", ""))) * -1));
                    ativarPlano.getDadosAtivacao().setSinalColetado(sinal);
                    dadosFechamento.setSinalColetado(sinal);
                    if (tipoIdentificacaoOnu.equals("Mac")) {
                        dadosFechamento.setMacOnu(macOnuText.getText().toString().trim());
                    } else {
                        dadosFechamento.setMacOnu(serialOnuText.getText().toString().trim());
                    }

                    dadosFechamento.setLacre(lacre.getText().toString().trim());
                    dadosFechamento.setModeloEquipamento(ativarPlano.getDadosAtivacao().getModeloEquipamento());

                    // CM ids and the exit code go into the closing only when the exit is reserved
                    // and the closing validates mapping.
                    if(atendimento.getReservaSaida() && fechamentoSelecionado.getValidaMapeamento()) {
                        if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                            dadosFechamento.setIdLocationCM(atendimento.getDadosMapeamento().getIdLocationCM());
                            dadosFechamento.setIdComponenteCM(atendimento.getDadosMapeamento().getIdComponenteCM());
                            dadosFechamento.setIdPortaComponenteCM(atendimento.getDadosMapeamento().getIdPortaComponenteCM());
                        }
                        dadosFechamento.setCodSaida(atendimento.getDadosMapeamento().getCodSaida());
                    }

                    // The order record also gets the MAC or serial, and it is saved just below.
                    atendimento.setMac_onu(dadosFechamento.getMacOnu());

                    // A justification already in the activation data is kept;
                    // justificativaAlteracao fills it only when it is empty.
                    if (ativarPlano.getDadosAtivacao().getJustificativaAlteracao() == null || ativarPlano.getDadosAtivacao().getJustificativaAlteracao().equals("")) {
                        ativarPlano.getDadosAtivacao().setJustificativaAlteracao(justificativaAlteracao);
                    }
                    salvarEtapas();
                    salvarDadosFechamento();
                    salvarAtivarPlano();
                    salvarAtendimento();
                    Log.e("Ativar", "Ativar:" + atendimento.getDadosMapeamento().getIntegradoraMapeamento());
                    // For the integrator literal tested here, box, exit, port and full address are
                    // copied into the integrated-mapping block; this happens after the saves
                    // above.
                    if(atendimento.getDadosMapeamento().getIntegradoraMapeamento() != null && atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")){
                        String codigoCaixa = atendimento.getDadosMapeamento().getCodCaixa();
                        String codigoPorta = atendimento.getDadosMapeamento().getCodSaida();
                        String numeroPorta = atendimento.getDadosMapeamento().getNumeroPorta();
                        String descricaoCaixa = atendimento.getDadosMapeamento().getDescricaoCaixa();
                        String descricaoSaida = atendimento.getDadosMapeamento().getDescricaoSaida();
                        String enderecoContrato = atendimento.getEnderecoContrato().enderecoCompleto();
                        ativarPlano.getDadosMapeamentoIntegrado().setCodigoCaixa(codigoCaixa);
                        ativarPlano.getDadosMapeamentoIntegrado().setCodigoPorta(codigoPorta);
                        ativarPlano.getDadosMapeamentoIntegrado().setNumeroPorta(numeroPorta);
                        ativarPlano.getDadosMapeamentoIntegrado().setDescricaoCaixa(descricaoCaixa);
                        ativarPlano.getDadosMapeamentoIntegrado().setDescricaoPorta(descricaoSaida);
                        ativarPlano.getDadosMapeamentoIntegrado().setEndereco(enderecoContrato);
                    }

                    if (provisionar) {
                        String idCaixa = null;
                        if (atendimento.getDadosMapeamento() != null) {
                            idCaixa = atendimento.getDadosMapeamento().getCodCaixa();
                        }
                        // The provisioning fragment gets the client's name, Wi-Fi credentials,
                        // supplier data, contract, city, box code (null without mapping) and the
                        // ONU model choice.
                        RealizaProvisionamento realizaProvisionamento = RealizaProvisionamento.novaInstancia(this, atendimento.getCodAtendimento(), atendimento.getNomeCliente(),
                                atendimento.getWifiUsuario(), atendimento.getWifiSenha(), false, fornecedorEquipamento.getTipoEquipamento(), atendimento.getFornecedorEquipamentos(), atendimento.getCodContrato(), atendimento.getEnderecoContrato().getIdCidade(), idCaixa,  modeloOnu, utilizaModeloOnu);
                        realizaProvisionamento.show(getSupportFragmentManager(), "");
                    } else {
                        AtivacaoService.ativarPlano(this, login);
                    }
        } else {
            Functions.alertInfor(drawer, "Você deve fornecer todas as informações.");
        }
    }
    /**
     * Moves on after the connection test only on Wi-Fi. In debug builds it also needs an answer
     * from VersaoApi: any HTTP reply counts, a transport failure shows a message, and a null
     * request skips the check.
     */
    @OnClick
    public void avancarTesteEvent() {
        if(Functions.isConectadoWifi(this)) {
            if(App.isDebugMode()) {
                Call<Versao> request = VersaoApi.buscarVersao();
                if(request != null) {
                    request.enqueue(new Callback<Versao>() {
                        @Override
                        public void onResponse(@NonNull Call<Versao> call, @NonNull Response<Versao> response) {
                            avancarAposTeste();
                        }

                        @Override
                        public void onFailure(@NonNull Call<Versao> call, @NonNull Throwable t) {
                            Functions.DialogPers(FechInstFibraActivity.this,"Não foi possivel validar a Conexão, verifica se o cliente se encontra conectado.","OK");
                        }
                    });
                } else {
                    avancarAposTeste();
                }
            } else {
                avancarAposTeste();
            }
        } else {
            Functions.DialogPers(this,"Você deve estar conectado no WiFi para poder continuar.","OK");
        }
    }

    /**
     * After the test, images come first when the closing needs them and they are not attached;
     * otherwise the stock steps start.
     */
    private void avancarAposTeste() {
        if(fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            avancarMovimentacao();
        }
    }

    /**
     * Shows the test layout again and hides the retry button.
     */
    @OnClick
    public void verificarNovamenteEvent() {
        getTesteConexaoLayout().setVisibility(View.VISIBLE);
        getVerficarNovamente().setVisibility(View.GONE);
    }

    /**
     * Back from images. Closings that do not activate a plan return to the eighth card, and
     * provisioning suppliers return to the connection test card; for other activation closings no
     * card changes. tirandoFoto is cleared in every case, so atualizarCards stops holding the
     * images card.
     */
    @OnClick
    public void voltarImagemEvent(){
        if(!FechamentoRegras.isAtivacaoPlano(fechamentoSelecionado, ativarPlano)) {
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else if(fornecedorEquipamento != null) {
            if (fornecedorEquipamento.isProvisiona()) {
                CardsFechamento.exibirCards(
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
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
     * Needs a serial or MAC text, stores it untrimmed and saves it. Activation closings then go to
     * the observation card; other closings go to images when those are required and not attached,
     * and otherwise to observation.
     */
    @OnClick
    public void avancarSerialMacEvent() {
        if (!serialMacFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
            salvarDadosFechamento();
            if (FechamentoRegras.isAtivacaoPlano(fechamentoSelecionado, ativarPlano)) {
                preencherPreview();
                CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
            } else {
                if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                    tirandoFoto = true;
                    CardsFechamento.exibirCard(CardsFechamento.Card.ImagensFechamentoCard.getPosicao());

                } else {
                    preencherPreview();
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                }
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_serial_ou_mac));
        }
    }

    /**
     * Back from serial/MAC: orders whose equipment movement rule is OPCIONAL return to the images
     * card, others go through voltarEtapaInicial.
     */
    @OnClick
    public void voltarSerialMacEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())){
            CardsFechamento.exibirCard(CardsFechamento.Card.ImagensFechamentoCard.getPosicao());
        } else {
            voltarEtapaInicial();
        }
    }

    /**
     * Leaves the image step. When the closing requires images, every required type must be among
     * the attached types; the images are then uploaded through FechamentoService.enviarImagens
     * behind alertaAnexarImagens, or with none the stock steps start. Optional images are uploaded
     * when there are any. With nothing to upload, activation closings go to the stock steps and
     * others to the material question card.
     */
    @OnClick
    public void avancarImagemEvent() {
            boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamentoSelecionado.getImagensFechamento(), tiposImagensAnexadas);
            if (fechamentoSelecionado.getImagensConclusaoVisita() && permitido) {
                if (imagens.size() > 0) {
                    // The advance button is hidden while the upload runs.
                    avancarImagem.setVisibility(View.GONE);
                    alertaAnexarImagens.show();
                    FechamentoService.enviarImagens(this, login, atendimento, imagens);
                } else {
                    avancarMovimentacao();
                }
            } else if (fechamentoSelecionado.getImagensConclusaoVisita() && !permitido) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
            } else if (!fechamentoSelecionado.getImagensConclusaoVisita() && imagens.size() > 0){
                avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                FechamentoService.enviarImagens(this, login, atendimento, imagens);
            } else {
                if(!fechamentoSelecionado.getImagensConclusaoVisita()) {
                    tirandoFoto = false;
                    if (FechamentoRegras.isAtivacaoPlano(fechamentoSelecionado, ativarPlano)) {
                        avancarMovimentacao();
                    } else {
                        preencherPreview();
                        CardsFechamento.exibirCard(CardsFechamento.Card.TemMovimentacaoMaterialCard.getPosicao());
                    }
                } else {
                    preencherPreview();
                    CardsFechamento.exibirCard(CardsFechamento.Card.TemMovimentacaoMaterialCard.getPosicao());
                }
            }
    }

    /**
     * Back from the equipment list: OPCIONAL orders return to the images card, others go through
     * voltarEtapaInicial.
     */
    @OnClick
    public void voltarEquipamentoEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())){
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            voltarEtapaInicial();
        }
    }

    /**
     * Leaving the equipment list needs at least one moved item when equipment movement is on and
     * the order has no docEntry. Next comes the material list for mandatory materials, refreshed
     * from the server, the material question for optional ones, or the eighth card when the order
     * moves no stock or no materials.
     */
    @OnClick
    public void avancarEquipamentoEvent() {
        if (equipamentosMovimentados.size() < 1 && atendimento.getDocEntry() == null && dadosFechamento.isMovimentaEquipamento()) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            // Equipment movement is marked on even with an empty list; processarFechamento turns
            // it off again when the list is empty.
            dadosFechamento.setMovimentaEquipamento(true);
            if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    atualizarMateriais();
                    CardsFechamento.exibirCards(
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    CardsFechamento.exibirCards(
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }
            } else {
                CardsFechamento.exibirCards(
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            }
        }
    }

    /**
     * Back from materials returns to the equipment step, unless the order moves no stock or its
     * equipment rule is NAO.
     */
    @OnClick
    public void voltarMaterialEvent() {
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                voltarEtapaInicial();
            } else {
                exibirMovimentacaoEquipamento();
            }
        } else {
            voltarEtapaInicial();
        }
    }

    /**
     * Needs at least one material when material movement is on and the order has no docEntry, then
     * shows the eighth card.
     */
    @OnClick
    public void avancarMaterialEvent() {
        if (materiaisMovimentados.size() < 1 && atendimento.getDocEntry() == null && dadosFechamento.isMovimentaMaterial()) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
        } else {
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        }
    }

    /**
     * Works only for activation closings: optional materials return to the material question,
     * mandatory ones to the material list, and with neither materials nor equipment the flow goes
     * back to the start. For other closings this does nothing.
     */
    @OnClick
    public void voltarObservacaoFechamentoEvent() {
        if (FechamentoRegras.isAtivacaoPlano(fechamentoSelecionado, ativarPlano)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.TemMovimentacaoMaterialCard.getPosicao());
                } else {
                    if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                            voltarEtapaInicial();
                        } else {
                            exibirMovimentacaoEquipamento();
                        }
                    } else {
                        exibirMovimentacaoMaterial();
                    }
                }
            } else {
                voltarEtapaInicial();
            }
        }
    }

    /**
     * Needs an observation, stores it untrimmed and saves it. The charge/service card comes next
     * when Functions.hasExibeCobranca says so. Otherwise activation closings fill and show the
     * preview, and other closings show images first when those are required and not attached.
     */
    @OnClick
    public void avancarObservacaoFechamentoEvent() {
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();
            if (Functions.hasExibeCobranca(fechamentoSelecionado, atendimento)) {
                CardsFechamento.exibirCard(CardsFechamento.Card.ServicoCobrancaCard.getPosicao());
            } else {
                if (FechamentoRegras.isAtivacaoPlano(fechamentoSelecionado, ativarPlano)) {
                    preencherPreview();
                    CardsFechamento.exibirCards(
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
                    if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                        tirandoFoto = true;
                        CardsFechamento.exibirCards(
                                View.GONE,
                                View.GONE,
                                View.VISIBLE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE
                        );
                    } else {
                        preencherPreview();
                        CardsFechamento.exibirCards(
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
                }

            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Stores only the ids of the chosen services in dadosFechamento, which is not saved here, and
     * then routes as avancarObservacaoFechamentoEvent does after its charge check.
     */
    @OnClick
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<>();
        for(Servico servico : servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }
        dadosFechamento.setServicos(servicosIds);
        Log.e("#avancarServicoEvent", "Entrou");
        if(FechamentoRegras.isAtivacaoPlano(fechamentoSelecionado, ativarPlano)) {
            preencherPreview();
            CardsFechamento.exibirCards(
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
        }else {
            if(!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                CardsFechamento.exibirCards(
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            } else {
                preencherPreview();
                CardsFechamento.exibirCards(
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
        }
    }

    @OnClick
    public void voltarServicoEvent() {
        CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
    }

    @OnClick
    public void adicionarServicoEvent() {
        ServicoDialog.adicionar(this, fechamentoSelecionado, servicosDisponiveis, servicosSelecionados, servicosLista);
    }

    /**
     * Back from the preview: activation closings return to the eighth card; other closings return
     * to images when images are not attached, and otherwise to the eighth card.
     */
    @OnClick
    public void voltarPreviewFechamentoEvent() {
        if(FechamentoRegras.isAtivacaoPlano(fechamentoSelecionado, ativarPlano)){
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            if(!etapas.getImagensAnexadas()) {
                tirandoFoto = true;
                CardsFechamento.exibirCards(
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            } else {
                CardsFechamento.exibirCards(
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            }
        }
    }

    /**
     * Asks for confirmation before salvarFechamento; cancelling changes nothing. Several
     * atualizarCards branches replace this button's listener with a finalize handler, and then
     * this confirmation no longer runs.
     */
    @OnClick
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), (dialog, which) -> onConfirmarDadosClick(dialog, which))
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {});
        builder.create().show();
    }

    private void onConfirmarDadosClick(DialogInterface dialog, int which) {
        salvarFechamento();
    }

    /**
     * Opens the signature dialog only when none is active.
     */
    @OnClick
    public void assinarNovamenteEvent() {
        if(!assinaturaAtiva) {
            AssinaturaDialog.abrir(this, atendimento.getCodAtendimento());
        }
    }

    /**
     * With a signature present, it shows alertaAnexarAssinatura and uploads the signature file
     * through FechamentoService; otherwise it asks the user to sign first.
     */
    @OnClick
    public void finalizarAtendimentoEvent() {
        if (assinado) {
            alertaAnexarAssinatura.show();
            FechamentoService.enviarAssinatura(this, login, atendimento, assinaturaImagem);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    /**
     * Asks the user to confirm the mapped box by its name; confirming marks only the box as
     * confirmed. A blank description asks to validate the box instead. The description must not be
     * null.
     */
    @OnClick
    public void confirmarCaixaEvent(){
        if(!atendimento.getDadosMapeamento().getDescricaoCaixa().trim().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.confirma_caixa));
            builder.setMessage(String.format("Confirma que a caixa escolhida é: '%s'", atendimento.getDadosMapeamento().getDescricaoCaixa()))
                    .setPositiveButton(getString(R.string.confirmar), (dialog, which) -> onConfirmarCaixaClick(dialog, which))
                    .setNegativeButton(getString(R.string.cancelar), null);
            builder.create();
            builder.show();
        }else{
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.validar_caixa_msg));
        }
    }
    private void onConfirmarCaixaClick(DialogInterface dialog, int id){
        confirmadoCaixa.setVisibility(View.VISIBLE);
        confirmarCaixa.setVisibility(View.GONE);
        caixaConfirmada = true;
    }

    /**
     * Same confirmation for the exit; a blank exit description tells the user to add one through
     * the change-box button.
     */
    @OnClick
    public void confirmarSaidaEvent(){
        if(!atendimento.getDadosMapeamento().getDescricaoSaida().trim().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.confirmacao_saida));
            builder.setMessage(String.format("Confirma que a saida escolhida é: '%s'", atendimento.getDadosMapeamento().getDescricaoSaida()))
                    .setPositiveButton(getString(R.string.confirmar), (dialog, which) -> onConfirmarSaidaClick(dialog, which))
                    .setNegativeButton(getString(R.string.cancelar), null);
            builder.create();
            builder.show();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), "Não possui Saida, Adicione uma saida no Alterar Caixa.");
        }
    }

    /**
     * Confirming the exit stores it in the activation data: the exit id and description, the box
     * description, the port number for the integrated mapping and the CM ids when present. The
     * data is then saved. validarAtivacao later requires that exit id.
     */
    private void onConfirmarSaidaClick(DialogInterface dialog, int id) {
        confirmadoSaida.setVisibility(View.VISIBLE);
        confirmarSaida.setVisibility(View.GONE);

        ativarPlano.getDadosAtivacao().setIdSaidaCaixaEscolhida(atendimento.getDadosMapeamento().getCodSaida());
        ativarPlano.getDadosAtivacao().setSaidaCaixaEscolhida(atendimento.getDadosMapeamento().getDescricaoSaida());
        ativarPlano.getDadosAtivacao().setDescricaoCaixaEscolhida(atendimento.getDadosMapeamento().getDescricaoCaixa());

        if(atendimento.getDadosMapeamento().getIntegradoraMapeamento() != null && atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")){
            ativarPlano.getDadosMapeamentoIntegrado().setNumeroPorta(atendimento.getDadosMapeamento().getNumeroPorta());
        }

        if(atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
            ativarPlano.getDadosAtivacao().setIdComponenteCM(atendimento.getDadosMapeamento().getIdComponenteCM());
            ativarPlano.getDadosAtivacao().setIdPortaComponenteCM(atendimento.getDadosMapeamento().getIdPortaComponenteCM());
            ativarPlano.getDadosAtivacao().setIdLocationCM(atendimento.getDadosMapeamento().getIdLocationCM());
        }

        salvarAtivarPlano();

        saidaConfirmada = true;
    }

    /**
     * Opens the speed test screen; no result comes back to this activity.
     */
    @OnClick
    public void iniciarTesteVelocidade() {
        Intent intent = new Intent(this, SpeedTestActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the connectivity test screen; no result comes back to this activity.
     */
    @OnClick
    public void iniciarTesteConectividade() {
        Intent intent = new Intent(this, ConnectivityTestActivity.class);
        startActivity(intent);
    }

    /**
     * Inflates one preview tile for the image at position: its type label, an uploaded or
     * not-uploaded icon, and the thumbnail. The tile is inserted at index quantidadeImagens, which
     * callers also pass as position, so tile order matches imagens.
     */
    private void adicionarPreviewImagem(Bitmap fotoDocumento, int position) {
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());
        ImageView imageView = (ImageView) temp.findViewById(R.id.foto);
        // The icon is looked up with an id from the androidx media library resources, so the
        // preview layout must use that id.
        ImageView icon = (ImageView) temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = (TextView) temp.findViewById(R.id.tipo);
        tipo.setText(imagens.get(position).getTipo());
        if(imagens.get(position).isEnviada()) {
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }
        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener(view -> onPreviewImagemClick(view));
        gridImagens.addView(temp, quantidadeImagens);
    }

    /**
     * Finds the tapped tile's index in the grid; that index is also its index in imagens, because
     * tiles and list entries are added and removed together.
     */
    private void onPreviewImagemClick(View v) {
        int posicao = 0;
        for(; posicao < gridImagens.getChildCount(); posicao++) {
            if(gridImagens.getChildAt(posicao).equals(v)) {
                break;
            }
        }
        abrirImagem(posicao);
    }

    /**
     * Shows one image full screen with its type and 1-based number; the third image of type ONU is
     * titled "Imagem ONU: 3". It decodes at a quarter of each side and scales to 380x350. The
     * delete button calls excluirImagem for this index.
     */
    private void abrirImagem(int posicao) {
        ImagemFechamento fotoFechamentoTemp = imagens.get(posicao);

        Dialog imageDialog = new Dialog(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = (TextView) dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), posicao+1));

        Button voltar = (Button) dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(v1 -> imageDialog.dismiss());

        Button excluir = (Button) dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(view -> excluirImagem(posicao, imageDialog, view));

        ImageView image = (ImageView) dialogView.findViewById(R.id.imagem);
BitmapFactory.Options options = new BitmapFactory.Options();
options.inSampleSize = 4;

        Bitmap compress = Bitmap.createScaledBitmap(
                BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options),
                380,
                350,
                true);
        image.setImageBitmap(compress);

        imageDialog.setContentView(dialogView);

        //Arrumando o tamanho da janela
        if (imageDialog.getWindow() == null) {
            throw new AssertionError();
        }
        // The window gets a translucent grey background and is sized to the display's full width
        // and height.
        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        imageDialog.getWindow().setLayout(size.x,size.y);

        imageDialog.show();
    }

    /**
     * Deletes an image from each structure that tracks it: the saved-path record (matched by
     * absolute path), the first attached-type entry of the same type, the grid tile and imagens.
     * It then decrements quantidadeImagens and shows the add button again; the file on disk stays.
     * Example: with types [ONU, FACHADA, ONU], deleting the third image removes the first ONU
     * entry and leaves [FACHADA, ONU], the same count per type.
     */
    private void excluirImagem(int posicao, Dialog imageDialog, View view) {
        if (imagens.size() > 0) {
            int i = 0;
            boolean exclui = false;
            String imagemExcluir = imagens.get(posicao).getArquivo().getAbsolutePath();
            for (ImagemSalva temp : imagensSalvas.getImagens()) {
                if (temp.getCaminho().equals(imagemExcluir)) {
                    exclui = true;
                    break;
                }
                i++;
            }
            if (exclui) {
                imagensSalvas.getImagens().remove(i);
            }

            i = 0;
            exclui = false;
            String tipo = imagens.get(posicao).getTipo();
            for (String temp : tiposImagensAnexadas) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                i++;
            }
            if (exclui) {
                tiposImagensAnexadas.remove(i);
            }
            salvarImagens();
            gridImagens.removeViewAt(posicao);
            imagens.remove(posicao);
            quantidadeImagens--;
            addImageDocumento.setVisibility(View.VISIBLE);
        }
        imageDialog.dismiss();
    }

    //Selecionar Galeria
    private void abrirSelecaoImagem() {
        // Shows one radio button per type in tiposImagens, marking the types the closing requires
        // with "(*OBRIGATÓRIO)", plus gallery, camera and cancel buttons. RadioGroup gives
        // generated ids to children added without one, and the handlers compare those ids with the
        // checked id.
        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);
        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();
        for(String tipo : tiposImagens) {
            final RadioButton radioButton = new RadioButton(this);
            if(fechamentoSelecionado.getImagensFechamento() != null && fechamentoSelecionado.getImagensFechamento().size() > 0) {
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
        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(view -> tirarFoto(radioButtons, radioGroup, imageDialog, view));
        dialogView.findViewById(R.id.cancelar).setOnClickListener(v -> imageDialog.dismiss());

        imageDialog.setContentView(dialogView);

        //Arrumando o tamanho da janela
        if (imageDialog.getWindow() == null) {
            throw new AssertionError();
        }
        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        imageDialog.getWindow().setLayout(size.x,size.y);

        imageDialog.show();
    }
    /**
     * Needs a checked type. The type is the button text without the required marker, kept in
     * tipoImagemGaleria for onActivityResult. It then offers a chooser that combines
     * ACTION_GET_CONTENT with an ACTION_PICK intent for images, wrapped in a second chooser.
     */
    private void abrirGaleria(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View v) {
        String texto = "PADRAO";
        boolean ok = false;
        for(RadioButton temp : ((List<RadioButton>)radioButtons)) {
            if(radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }
        if(ok) {
            this.tipoImagemGaleria = (texto.trim().equals("")) ? "PADRAO" : texto.trim();

            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });

            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)), CodigoRequisicao.GALERIA.getCodigo());

            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }
    /**
     * Same type choice as abrirGaleria, but the type goes straight to abrirCamera.
     */
    private void tirarFoto(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View v) {
        String texto = "PADRAO";
        boolean ok = false;
        for(RadioButton temp : ((List<RadioButton>)radioButtons)) {
            if(radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }
        if(ok) {
            texto = (texto.trim().equals("")) ? "PADRAO" : texto.trim();
            abrirCamera(texto);
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Opens the image choice only when PermissaoUtil.verificarPermissoes returns true.
     */
    @OnClick
    public void addImageDocumentoEvent(View view) {
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);
        if (abrirDialogo) {
            abrirSelecaoImagem();
        }
    }

    //Alterar Caixa
    @OnClick
    public void alterarCaixaEvent(){
        // Asks whether to search boxes from the client's address or the technician's position, in
        // change mode.
        abrirObtencaoCaixa(true);
    }

    /**
     * Searches boxes near the order and opens the change dialog. The address coordinates are
     * filled from the current location when both are empty, and overwritten with it when semGeo is
     * true. An empty result, an error or a null request shows a message; on the first try (semGeo
     * false) it also retries once with semGeo true, that is from the device position.
     */
    private void buscarCaixasAlteracao(boolean semGeo) {
        Log.i("Tag", "Tentativa de alterar caixa alterarCaixaEvent");
        alertaObtendoCaixa.show();
        Log.e("Tag", "Aq" + atendimento.getEnderecoContrato());
        if ((atendimento.getEnderecoContrato().getLatitude() == null || atendimento.getEnderecoContrato().getLatitude().isEmpty())
                && (atendimento.getEnderecoContrato().getLongitude() == null || atendimento.getEnderecoContrato().getLongitude().isEmpty())) {
                if(localizacaoAtual != null) {
                    Log.e("Tag", "Aqui");
                    atendimento.getEnderecoContrato().setLatitude(String.format("%s", localizacaoAtual.getLatitude()));
                    atendimento.getEnderecoContrato().setLongitude(String.format("%s", localizacaoAtual.getLongitude()));

                    ativarPlano.getDadosAtivacao().setLatitude(String.format("%s", localizacaoAtual.getLatitude()));
                    ativarPlano.getDadosAtivacao().setLongitude(String.format("%s", localizacaoAtual.getLongitude()));

                    salvarAtivarPlano();
                    salvarAtendimento();
                }
        }
        if (semGeo) {
            if (localizacaoAtual != null) {
                atendimento.getEnderecoContrato().setLatitude(String.format("%s", localizacaoAtual.getLatitude()));
                atendimento.getEnderecoContrato().setLongitude(String.format("%s", localizacaoAtual.getLongitude()));

                ativarPlano.getDadosAtivacao().setLatitude(String.format("%s", localizacaoAtual.getLatitude()));
                ativarPlano.getDadosAtivacao().setLongitude(String.format("%s", localizacaoAtual.getLongitude()));

                salvarAtivarPlano();
                salvarAtendimento();
            }
        }
        // The request carries the login, the address coordinates (possibly just updated), the
        // contract type and the condominium CM value.
        Call<CaixasApi> request = AtendimentoApi.buscarCaixas(new CaixaRequest(login, atendimento.getEnderecoContrato().getLatitude(), atendimento.getEnderecoContrato().getLongitude(), atendimento.getIdTipoContrato(), atendimento.getCondominioCM()));
        if (request != null) {
            request.enqueue(new Callback<CaixasApi>() {
                @Override
                public void onResponse(@NonNull Call<CaixasApi> call, @NonNull Response<CaixasApi> response) {
                    if (response.isSuccessful()) {
                        CaixasApi caixasApi = response.body();
                        if (caixasApi != null && caixasApi.getCaixas().size() > 0) {
                            if(atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                                try {
                                    for (Caixa caixa : caixasApi.getCaixas()) {
                                        // For CM-integrated mapping, exits are ordered by the
                                        // number after the first space in their description, so
                                        // "Porta 2" comes before "Porta 10", which plain text
                                        // order would reverse. A description without such a number
                                        // throws, and the catch stops the sorting silently.
                                        Collections.sort(caixa.getSaidas(), (o1, o2) -> {
                                            Long id1 = Long.parseLong(o1.getDescricaoSaida().split(" ")[1]);
                                            Long id2 = Long.parseLong(o2.getDescricaoSaida().split(" ")[1]);
                                            return id1.compareTo(id2);
                                        });
                                    }
                                } catch (Exception ignored) { }
                            }
                            caixas = caixasApi.getCaixas();
                            abrirDialogAlterarCaixa();
                        } else {
                            alertaObtendoCaixa.dismiss();
                            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_ha_caixa_disponivel_proxima));
                            if (!semGeo) {
                                buscarCaixasAlteracao(true);
                            }
                        }
                    } else {
                        alertaObtendoCaixa.dismiss();
                        Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                        if (!semGeo) {
                            buscarCaixasAlteracao(true);
                        }
                    }
                }
                @Override
                public void onFailure(@NonNull Call<CaixasApi> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                    alertaObtendoCaixa.dismiss();
                    if (!semGeo) {
                        buscarCaixasAlteracao(true);
                    }
                }
            });
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
            alertaObtendoCaixa.dismiss();
            if (!semGeo) {
                buscarCaixasAlteracao(true);
            }
        }
    }

    @OnClick
    public void visualizarOSEvent() {
        OrdemServicoDialog.visualizar(this, login, atendimento);
    }

    /**
     * Sets the technician status to REVERTER_OS, saves it and hands the order to
     * Functions.atualizaAtendimentos.
     */
    @OnClick
    public void fecharEvent() {
        statusTecnicoAtendimento.setStatusAtendimento(StatusAtendimento.REVERTER_OS);
        StatusTecnicoAtendimentoDao.salvar(statusTecnicoAtendimento);
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    @OnClick
    public void importarMacPppoeEvent() {
        importarMacPppoe(atendimento.getCodAtendimento(), macPppoeImportado);
    }

    /**
     * Builds the change-box dialog from caixas and justificativas. Choosing a box fills the exit
     * spinner with its exits. The reason's type sets the extra input: ERRO asks for the seal and
     * shows the change button only once a seal is typed; MANUTENCAO asks for a description and
     * offers a report button; any other type shows the change button at once. The dialog replaces
     * the loading alert and cannot be cancelled from outside.
     */
    private void abrirDialogAlterarCaixa() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_alterar_caixa, null);
        Spinner caixaNova = (Spinner)dialogView.findViewById(R.id.caixaNova);
        Spinner saidaNova = (Spinner)dialogView.findViewById(R.id.saidaNova);
        Spinner motivo = (Spinner)dialogView.findViewById(R.id.motivo);
        EditText lacre = (EditText)dialogView.findViewById(R.id.lacre);
        EditText manutencao = (EditText)dialogView.findViewById(R.id.manutencao);
        TextInputLayout manutencaoLabel = (TextInputLayout)dialogView.findViewById(R.id.manutencaoLabel);
        TextInputLayout lacreLabel = (TextInputLayout)dialogView.findViewById(R.id.lacreLabel);
        Button alterar = (Button)dialogView.findViewById(R.id.alterar);
        Button cancelar = (Button)dialogView.findViewById(R.id.cancelar);
        Button reportar = (Button)dialogView.findViewById(R.id.reportar);
        ProgressBar reportarProgress = (ProgressBar) dialogView.findViewById(R.id.reportarProgress);

        manutencaoLabel.setVisibility(View.GONE);
        lacreLabel.setVisibility(View.GONE);

        ArrayAdapter<Caixa> adapterCaixa = new ArrayAdapter<Caixa>(this, R.layout.layout_item_simples_spinner, caixas);
        adapterCaixa.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        caixaNova.setAdapter(adapterCaixa);

        // The watcher sits on the dialog's own seal field; the local name lacre hides the activity
        // field of the same name.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().trim().equals("")) {
                    alterar.setVisibility(View.INVISIBLE);
                } else {
                    alterar.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        };
        lacre.addTextChangedListener(textWatcher);

        caixaNova.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                caixaSelecionada = caixas.get(position);
                saidas = caixaSelecionada.getSaidas();
                ArrayAdapter<Saida> adapterSaida = new ArrayAdapter<Saida>(FechInstFibraActivity.this, R.layout.layout_item_simples_spinner, saidas);
                adapterSaida.setDropDownViewResource(R.layout.layout_item_simples_spinner);
                saidaNova.setAdapter(adapterSaida);

                saidaNova.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        saidaSelecionada = saidas.get(position);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        ArrayAdapter<Justificativa> adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, justificativas);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        motivo.setAdapter(adapterTipoFechamento);
        motivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                justificativaSelecionada = justificativas.get(position);

                if(justificativaSelecionada.getTipo().equals(ConstantesFechamento.ERRO.getValor())) {
                    manutencaoLabel.setVisibility(View.GONE);
                    lacreLabel.setVisibility(View.VISIBLE);
                    reportar.setVisibility(View.GONE);
                    alterar.setVisibility(View.INVISIBLE);
                } else if(justificativaSelecionada.getTipo().equals(ConstantesFechamento.MANUTENCAO.getValor())) {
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

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);

        alterar.setOnClickListener(view -> confirmarAlteracaoCaixa(lacre, manutencao, dialog, view));

        cancelar.setOnClickListener(v -> dialog.dismiss());

        // onReportarClick below forwards to reportarManutencao with these same views.
        reportar.setOnClickListener(new ReportarClickListener(this, manutencao, reportarProgress, reportar, dialogView, alterar, motivo));

        //Arrumando o tamanho da janela
        if (dialog.getWindow() == null) {
            throw new AssertionError();
        }
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        dialog.getWindow().setLayout(size.x,size.y);

        alertaObtendoCaixa.dismiss();
        dialog.show();
    }

    /**
     * Puts the chosen box and exit into the order's mapping and builds the justification "reason -
     * detail". The detail is "Lacre Errado: " plus the typed seal for ERRO, the maintenance text
     * for MANUTENCAO, and the reason's type otherwise. It clears the exit chosen in the activation
     * data and resets both confirmations, so validarAtivacao waits for the new box and exit to be
     * confirmed.
     */
    private void confirmarAlteracaoCaixa(EditText lacre, EditText manutencao, Dialog dialog, View v) {
        atendimento.getDadosMapeamento().setCodCaixa(caixaSelecionada.getCodCaixa());
        atendimento.getDadosMapeamento().setDescricaoCaixa(caixaSelecionada.getDescricaoCaixa());
        atendimento.getDadosMapeamento().setCodSaida(saidaSelecionada.getCodSaida());
        atendimento.getDadosMapeamento().setDescricaoSaida(saidaSelecionada.getDescricaoSaida());
        atendimento.getDadosMapeamento().setNumeroPorta(saidaSelecionada.getNumeroPorta());

        if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
            atendimento.getDadosMapeamento().setIdComponenteCM(caixaSelecionada.getCodCaixa());
            atendimento.getDadosMapeamento().setIdLocationCM(caixaSelecionada.getIdLocationCM());
            atendimento.getDadosMapeamento().setIdPortaComponenteCM(saidaSelecionada.getCodSaida());
        } else {
            ativarPlano.getDadosAtivacao().setIdLocationCM(null);
            ativarPlano.getDadosAtivacao().setIdComponenteCM(null);
            ativarPlano.getDadosAtivacao().setIdPortaComponenteCM(null);
        }

        justificativaAlteracao = new StringBuilder().append(justificativaSelecionada.getDescricao())
                .append(" - ")
                .append((justificativaSelecionada.getTipo().equals(ConstantesFechamento.ERRO.getValor())) ? "Lacre Errado: " + lacre.getText().toString() : (justificativaSelecionada.getTipo().equals(ConstantesFechamento.MANUTENCAO.getValor())) ? manutencao.getText().toString() : justificativaSelecionada.getTipo())
                .toString();

        ativarPlano.getDadosAtivacao().setJustificativaAlteracao(justificativaAlteracao);


        ativarPlano.getDadosAtivacao().setIdSaidaCaixaEscolhida(null);
        ativarPlano.getDadosAtivacao().setSaidaCaixaEscolhida(null);
        ativarPlano.getDadosAtivacao().setDescricaoCaixaEscolhida(null);
        salvarAtendimento();
        salvarAtivarPlano();

        confirmadoSaida.setVisibility(View.GONE);
        confirmarSaida.setVisibility(View.VISIBLE);

        confirmadoCaixa.setVisibility(View.GONE);
        confirmarCaixa.setVisibility(View.VISIBLE);

        caixaConfirmada = false;
        saidaConfirmada = false;

        preencherCampos();

        dialog.dismiss();
    }

    /**
     * Reports maintenance for the box and exit currently mapped. With a description typed, it
     * shows progress, disables the report button and builds the message from box, exit, text,
     * technician and current time. It then passes the report and the dialog views to
     * AtivacaoService.reportarManutencao. An empty description shows a prompt instead.
     */
    private void reportarManutencao(EditText manutencao, ProgressBar reportarProgress, Button reportar, View dialogView, Button alterar, Spinner motivo, View view) {
        if(!manutencao.getText().toString().trim().equals("")) {
            reportarProgress.setVisibility(View.VISIBLE);
            reportar.setEnabled(false);

            String mensagem = FechamentoRegras.montarMensagemManutencao(atendimento.getDadosMapeamento().getCodCaixa(),
                    atendimento.getDadosMapeamento().getDescricaoCaixa(),
                    atendimento.getDadosMapeamento().getCodSaida(),
                    atendimento.getDadosMapeamento().getDescricaoSaida(),
                    manutencao.getText().toString(),
                    login.getNomeTecnico(), login.getUsuario(),
                    DataUtil.dataHoraAtual());

            ReporteManutencao temp = new ReporteManutencao(login, mensagem, login.getCodTecnico(), atendimento.getDadosMapeamento().getCodSaida(), atendimento.getIdTecnologia());
            AtivacaoService.reportarManutencao(dialogView, reportar, alterar, temp, motivo, manutencao, reportarProgress);
        } else {
            Functions.alertInfor(dialogView, getString(R.string.motivo_manutencao));
        }
    }

    /**
     * Offers to add a box when the order has no mapping; yes asks for the search source in add
     * mode.
     */
    private void exibirAlertaSemMapeamento() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sem_mapeamento));
        builder.setMessage(getString(R.string.informa_sem_mapeamento))
                .setPositiveButton(getString(R.string.sim), (dialog, which) -> onSemMapeamentoConfirmado(dialog, which))
                .setNegativeButton(getString(R.string.n_o), (dialog, which) -> {});
        builder.create().show();
    }
    private void onSemMapeamentoConfirmado(DialogInterface dialog, int which) {
        adicionarCaixa();
    }

    private void adicionarCaixa() {
        abrirObtencaoCaixa(false);
    }

    /**
     * Add-mode twin of buscarCaixasAlteracao: it fills coordinates the same way and retries once
     * from the device position, but sorts no exits and opens the add dialog on success. In the
     * semGeo branch only the order is saved here, not the activation data.
     */
    private void buscarCaixasAdicao(boolean semGeo) {
        Log.i("Tag", "Tentativa de alterar caixa adicionarCaixaEvent");
        alertaObtendoCaixa.show();
        if ((atendimento.getEnderecoContrato().getLatitude() == null || atendimento.getEnderecoContrato().getLatitude().isEmpty()) && (atendimento.getEnderecoContrato().getLongitude() == null || atendimento.getEnderecoContrato().getLongitude().isEmpty())) {
            if(localizacaoAtual != null) {
                atendimento.getEnderecoContrato().setLatitude(String.format("%s", localizacaoAtual.getLatitude()));
                atendimento.getEnderecoContrato().setLongitude(String.format("%s", localizacaoAtual.getLongitude()));

                ativarPlano.getDadosAtivacao().setLatitude(String.format("%s", localizacaoAtual.getLatitude()));
                ativarPlano.getDadosAtivacao().setLongitude(String.format("%s", localizacaoAtual.getLongitude()));

                salvarAtivarPlano();
                salvarAtendimento();
            }
        }

        if (semGeo) {
            if (localizacaoAtual != null) {
                atendimento.getEnderecoContrato().setLatitude(String.format("%s", localizacaoAtual.getLatitude()));
                atendimento.getEnderecoContrato().setLongitude(String.format("%s", localizacaoAtual.getLongitude()));

                ativarPlano.getDadosAtivacao().setLatitude(String.format("%s", localizacaoAtual.getLatitude()));
                ativarPlano.getDadosAtivacao().setLongitude(String.format("%s", localizacaoAtual.getLongitude()));
                salvarAtendimento();
            }
        }

        Call<CaixasApi> request = AtendimentoApi.buscarCaixas(new CaixaRequest(login, atendimento.getEnderecoContrato().getLatitude(), atendimento.getEnderecoContrato().getLongitude(), atendimento.getIdTipoContrato(), atendimento.getCondominioCM()));
        if (request != null) {
            request.enqueue(new Callback<CaixasApi>() {
                @Override
                public void onResponse(@NonNull Call<CaixasApi> call, @NonNull Response<CaixasApi> response) {
                    if (response.isSuccessful()) {
                        CaixasApi caixasApi = response.body();
                        if (caixasApi != null && caixasApi.getCaixas().size() > 0) {
                            caixas = caixasApi.getCaixas();
                            abrirDialogAdicionarCaixa();
                        } else {
                            alertaObtendoCaixa.dismiss();
                            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_ha_caixas));
                            if (!semGeo) {
                                buscarCaixasAdicao(true);
                            }
                        }
                    } else {
                        alertaObtendoCaixa.dismiss();
                        Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                        if (!semGeo) {
                            buscarCaixasAdicao(true);
                        }
                    }
                }
                @Override
                public void onFailure(@NonNull Call<CaixasApi> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                    alertaObtendoCaixa.dismiss();
                    if (!semGeo) {
                        buscarCaixasAdicao(true);
                    }
                }
            });
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
            alertaObtendoCaixa.dismiss();
            if (!semGeo) {
                buscarCaixasAdicao(true);
            }
        }
    }

    /**
     * Reuses the change-box layout in add mode: the reason, seal, maintenance and report controls
     * are hidden and the title and button text changed. Choosing a box fills the exit spinner; the
     * buttons call confirmarAdicaoCaixa and cancelarAdicaoCaixa.
     */
    private void abrirDialogAdicionarCaixa() {
        Log.i("Tag", "Tentativa de alterar caixa");
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_alterar_caixa, null);
        Spinner caixaNova = (Spinner)dialogView.findViewById(R.id.caixaNova);
        Spinner saidaNova = (Spinner)dialogView.findViewById(R.id.saidaNova);
        LinearLayout motivoLayout = (LinearLayout) dialogView.findViewById(R.id.motivoLayout);
        TextInputLayout manutencaoLabel = (TextInputLayout) dialogView.findViewById(R.id.manutencaoLabel);
        TextInputLayout lacreLabel = (TextInputLayout) dialogView.findViewById(R.id.lacreLabel);
        TextView titulo = (TextView) dialogView.findViewById(R.id.titulo);
        Button alterar = (Button)dialogView.findViewById(R.id.alterar);
        Button cancelar = (Button)dialogView.findViewById(R.id.cancelar);

        manutencaoLabel.setVisibility(View.GONE);
        lacreLabel.setVisibility(View.GONE);
        motivoLayout.setVisibility(View.GONE);
        Button reportar = (Button) dialogView.findViewById(R.id.reportar);
        reportar.setVisibility(View.GONE);

        titulo.setText(getText(R.string.adicionar_caixa));
        alterar.setText(getText(R.string.adicionar));

        ArrayAdapter<Caixa> adapterCaixa = new ArrayAdapter<Caixa>(this, R.layout.layout_item_simples_spinner, caixas);
        adapterCaixa.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        caixaNova.setAdapter(adapterCaixa);
        Log.i("Tag", "caixas: " + caixas.toString());

        caixaNova.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                caixaSelecionada = caixas.get(position);
                saidas = caixaSelecionada.getSaidas();
                ArrayAdapter<Saida> adapterSaida = new ArrayAdapter<Saida>(FechInstFibraActivity.this, R.layout.layout_item_simples_spinner, saidas);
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
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);

        alterar.setOnClickListener(view -> confirmarAdicaoCaixa(dialog, view));

        cancelar.setOnClickListener(view -> cancelarAdicaoCaixa(dialog, view));

        //Arrumando o tamanho da janela
        if (dialog.getWindow() == null) {
            throw new AssertionError();
        }
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        dialog.getWindow().setLayout(size.x,size.y);

        alertaObtendoCaixa.dismiss();
        dialog.show();
    }

    /**
     * Writes the chosen box and exit into the order's mapping, with CM ids for CM-integrated
     * mapping, saves it and refreshes the texts. Both confirm buttons are then shown, so the user
     * still has to confirm box and exit, and the add button turns into a change button.
     */
    private void confirmarAdicaoCaixa(Dialog dialog, View v) {
        atendimento.getDadosMapeamento().setCodCaixa(caixaSelecionada.getCodCaixa());
        atendimento.getDadosMapeamento().setDescricaoCaixa(caixaSelecionada.getDescricaoCaixa());
        atendimento.getDadosMapeamento().setCodSaida(saidaSelecionada.getCodSaida());
        atendimento.getDadosMapeamento().setDescricaoSaida(saidaSelecionada.getDescricaoSaida());
        atendimento.getDadosMapeamento().setNumeroPorta(saidaSelecionada.getNumeroPorta());

        if(atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
            atendimento.getDadosMapeamento().setIdComponenteCM(caixaSelecionada.getCodCaixa());
            atendimento.getDadosMapeamento().setIdLocationCM(caixaSelecionada.getIdLocationCM());
            atendimento.getDadosMapeamento().setIdPortaComponenteCM(saidaSelecionada.getCodSaida());
        }

        salvarAtendimento();
        preencherCampos();

        confirmarCaixa.setVisibility(View.VISIBLE);
        confirmarSaida.setVisibility(View.VISIBLE);

        alterarCaixa.setText(R.string.alterar_caixa);
        alterarCaixa.setOnClickListener(null);
        alterarCaixa.setOnClickListener(view -> onAlterarCaixaClick(view));
        dialog.dismiss();
    }

    private void onAlterarCaixaClick(View view) {
        alterarCaixaEvent();
    }

    /**
     * Cancelling leaves the order without mapping, keeps the confirm buttons invisible and leaves
     * the button in add mode.
     */
    private void cancelarAdicaoCaixa(Dialog dialog, View v) {
        confirmarCaixa.setVisibility(View.INVISIBLE);
        confirmarSaida.setVisibility(View.INVISIBLE);
        alterarCaixa.setText(R.string.adicionar_caixa);
        alterarCaixa.setOnClickListener(null);
        alterarCaixa.setOnClickListener(view -> onAdicionarCaixaNovamenteClick(view));
        dialog.dismiss();
    }

    private void onAdicionarCaixaNovamenteClick(View view) {
        adicionarCaixa();
    }

    //Objetos
    public void salvarAtendimento() {
        AtendimentoDao.salvar(atendimento);
    }

    /**
     * Shows the saving alert and posts processarFechamento to this thread's queue, so the alert
     * can be drawn before the work runs.
     */
    private void salvarFechamento() {
        alertaPreviewFechamento.show();
        new Handler().post(() -> processarFechamento());
    }

    /**
     * Assembles the final closing payload in dadosFechamento: integrated mapping, branch and cost
     * centre, start time, technician, closing code, charge flag, mapping ids, moved materials and
     * equipment, justification, observation, serial and Wi-Fi data. It saves the data, marks
     * etapas as saved, locks both spinners, and then opens the signature step or sends the
     * closing.
     */
    private void processarFechamento() {
        if(dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        if(atendimento.getDadosMapeamento().getIntegradoraMapeamento() != null && atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")){
            Log.i("Tag", "FechFibraActivity -> OZ_MAP");
            String codigoCaixa = atendimento.getDadosMapeamento().getCodCaixa();
            String codigoPorta = atendimento.getDadosMapeamento().getCodSaida();
            String numeroPorta = atendimento.getDadosMapeamento().getNumeroPorta();
            String descricaoCaixa = atendimento.getDadosMapeamento().getDescricaoCaixa();
            String descricaoSaida = atendimento.getDadosMapeamento().getDescricaoSaida();
            String enderecoContrato = atendimento.getEnderecoContrato().enderecoCompleto();
            dadosFechamento.getDadosMapeamentoIntegrado().setCodigoCaixa(codigoCaixa);
            dadosFechamento.getDadosMapeamentoIntegrado().setCodigoPorta(codigoPorta);
            dadosFechamento.getDadosMapeamentoIntegrado().setNumeroPorta(numeroPorta);
            dadosFechamento.getDadosMapeamentoIntegrado().setDescricaoCaixa(descricaoCaixa);
            dadosFechamento.getDadosMapeamentoIntegrado().setDescricaoPorta(descricaoSaida);
            dadosFechamento.getDadosMapeamentoIntegrado().setEndereco(enderecoContrato);
        }

        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setInicioAtividade(DataUtil.formatarDataEnvio(statusTecnicoAtendimento.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(fechamentoSelecionado.getCodFechamento());

        // Closings that charge visits charge when unsolved and the order bills unproductive
        // visits; otherwise they charge only if services were chosen, so a solved visit with
        // services [12] gives S and one with none gives N. Other closings do not charge, except
        // under the upgrade/downgrade rule below, which forces S when at least one item of
        // equipment was moved.
        if(fechamentoSelecionado != null && fechamentoSelecionado.getGeraCobrancaVisita()) {
            if (!fechamentoSelecionado.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                    dadosFechamento.setGeraCobranca("S");
            } else  {
                    dadosFechamento.setGeraCobranca((dadosFechamento.getServicos() != null && dadosFechamento.getServicos().size() > 0) ? "S" : "N");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        // Atendimento de upgrade/downgrade com ao menos 1 equipamento movimentado gera cobrança
        if(atendimento.getTipoServico().contains(TipoServico.UPGRADE_DOWNGRADE.getDescricao())) {
            if(equipamentosMovimentados.size() >= 1) {
                dadosFechamento.setGeraCobranca("S");
            }
        }
        if(atendimento.getReservaSaida() && fechamentoSelecionado.getValidaMapeamento() ) {
            if(atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                dadosFechamento.setIdLocationCM(atendimento.getDadosMapeamento().getIdLocationCM());
                dadosFechamento.setIdComponenteCM(atendimento.getDadosMapeamento().getIdComponenteCM());
                dadosFechamento.setIdPortaComponenteCM(atendimento.getDadosMapeamento().getIdPortaComponenteCM());
            }
            dadosFechamento.setCodSaida(atendimento.getDadosMapeamento().getCodSaida());
        }

        // Only non-empty lists are sent. getIntegraSap() decides between full objects and
        // code-only records, and materials keep their quantity. An empty list turns the movement
        // flag off even when the user answered yes.
        if (dadosFechamento.isMovimentaMaterial() && !materiaisMovimentados.isEmpty()) {
            if(login.getIntegraSap()) {
                dadosFechamento.setMateriais(materiaisMovimentados);
            }else{
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                for (Material mat : materiaisMovimentados) {
                    ((List) movimentacaoMaterials).add(new MaterialMovimentado(mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }
                dadosFechamento.setMovimentacaoMateriais((List) movimentacaoMaterials);
            }
            dadosFechamento.setMovimentaMaterial(true);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }

        if (dadosFechamento.isMovimentaEquipamento() && !equipamentosMovimentados.isEmpty()) {
            if(login.getIntegraSap()) {
                dadosFechamento.setEquipamentos(equipamentosMovimentados);
            }else{
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                for (Equipamento equi : equipamentosMovimentados) {
                    ((List) movimentacaoEquipamentos).add(new EquipamentoMovimentado(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacaoEquipamentos((List) movimentacaoEquipamentos);
            }
            dadosFechamento.setMovimentaEquipamento(true);
        } else {
            dadosFechamento.setMovimentaEquipamento(false);
        }

        // Reschedule closings get a justification and an observation built from the
        // MOTIVO_REAGENDAMENTO pattern and the closing description. Closings done by the
        // technician use the TECNICO_REALIZOU_ATENDIMENTO pattern with the technician's name;
        // other closings get an empty justification. The closing observation and the serial are
        // then set from the form in every case.
        if (FechamentoRegras.isReagendamento(fechamentoSelecionado, ativarPlano)) {
            String justificativa;
            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();
            } else {
                justificativa = "";
            }
            justificativa = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), justificativa, fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            String observacao = (atendimento.getObservacao() == null) ? "" : atendimento.getObservacao();
            observacao = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), observacao, fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(observacao);
        } else if (FechamentoRegras.isRealizadoPorTecnico(fechamentoSelecionado, ativarPlano)) {
            String justificativa;
            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();
            } else {
                justificativa = "";
            }

            justificativa = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(), justificativa, login.getNomeTecnico());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao((obsFechamentoInsCon.getText().toString()));
            dadosFechamento.setSerialMac((serialMacFechamentoInsCon.getText().toString()));
        } else {
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObservacao((obsFechamentoInsCon.getText().toString()));
            dadosFechamento.setSerialMac((serialMacFechamentoInsCon.getText().toString()));
        }
        dadosFechamento.setObservacaoFechamento(obsFechamentoInsCon.getText().toString());
        dadosFechamento.setSerialMac((serialMacFechamentoInsCon.getText().toString()));

        if(atendimento.getSerialEquipamento() != null){
            dadosFechamento.setSerialEquipamento(atendimento.getSerialEquipamento());
        }
        if(atendimento.getWifiUsuario() != null) {
            dadosFechamento.setWifiUsuario(atendimento.getWifiUsuario());
        }
        if(atendimento.getWifiSenha() != null) {
           dadosFechamento.setWifiSenha(atendimento.getWifiSenha());
        }
        DadosFechamentoDao.salvar(dadosFechamento);
        etapas.setDadosFechamentoSalvos(true);
        tipoFechamento.setEnabled(false);
        salvarEtapas();

        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);
        alertaPreviewFechamento.dismiss();

        // A required signature stops here: the signature dialog opens unless one is active or
        // done, and the tenth card is shown for finalizarAtendimentoEvent to upload it. Without a
        // required signature the closing is sent at once.
        if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
            if (!assinaturaAtiva && !assinado) {
                AssinaturaDialog.abrir(this, atendimento.getCodAtendimento());
            }
            CardsFechamento.exibirCards(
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
                    View.GONE
            );
        } else {
            if (!FechamentoRegras.isAtivacaoPlano(fechamentoSelecionado, ativarPlano)) {
                if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!assinaturaAtiva && !assinado) {
                        AssinaturaDialog.abrir(this, atendimento.getCodAtendimento());
                    }
                    CardsFechamento.exibirCards(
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
     * Shows the closing alert and hands the data and this activity to
     * FechamentoService.enviarFechamento.
     */
    private void enviarFechamento() {
        alertaFechamento.show();
        FechamentoService.enviarFechamento(this, login, dadosFechamento);
    }

    /**
     * Opens the ONU picker over equipamentosOnu with the last confirmed ONU preselected and
     * scrolled into view; confirmar applies the adapter's choice.
     */
    @OnClick
    public void selecionarOnuEvent() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_onu, null);
        RecyclerView list = (RecyclerView) dialogView.findViewById(R.id.listOnu);
        Button cancelar = (Button) dialogView.findViewById(R.id.cancelar);
        Button confirmar = (Button) dialogView.findViewById(R.id.confirmar);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        list.setAdapter(new OnuListaAdapter(this.equipamentosOnu, this, this.onuSelecionada));
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        list.scrollToPosition(this.posicaoOnuSelecionada);
        cancelar.setOnClickListener(v -> dialog.dismiss());
        confirmar.setOnClickListener(view -> confirmarOnu(list, dialog, view));
        if (dialog.getWindow() == null) {
            throw new AssertionError();
        }
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        dialog.getWindow().setLayout(size.x, size.y);
        dialog.show();
    }

    /**
     * Copies the chosen ONU into the form: the MAC with dashes and spaces turned into colons, so
     * "AA-BB-CC-DD-EE-FF" becomes "AA:BB:CC:DD:EE:FF", and its serial. The activation data gets
     * the raw MAC or the serial, following tipoIdentificacaoOnu, and is saved. Errors are printed
     * and the dialog still closes.
     */
    private void confirmarOnu(RecyclerView list, Dialog dialog, View v) {
        try {
            this.onuSelecionada = ((OnuListaAdapter) list.getAdapter()).getOnuSelecionada();
            if (this.onuSelecionada != null) {
                this.posicaoOnuSelecionada = ((OnuListaAdapter) list.getAdapter()).getPosicaoSelecionada();
                this.macOnuText.setText(this.onuSelecionada.getMac().replace("-", ":").replace(" ", ":"));
                this.serialOnuText.setText(this.onuSelecionada.getSerialNumber());
                if (this.tipoIdentificacaoOnu.equals("Mac")) {
                    this.ativarPlano.getDadosAtivacao().setMaconu(this.onuSelecionada.getMac());
                } else {
                    this.ativarPlano.getDadosAtivacao().setMaconu(this.onuSelecionada.getSerialNumber());
                }
                salvarAtivarPlano();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * The flag tells onActivityResult to put the scanned code into the ONU MAC field.
     */
    @OnClick
    public void abrirLeitorEvent() {
        leitorMovimentacaoEquipamento = false;
        LeitorCodigoBarras.abrir(this);
    }

    /**
     * The flag tells onActivityResult to treat the scanned code as equipment to move.
     */
    @OnClick
    public void abrirLeitorMovEquipEvent() {
        leitorMovimentacaoEquipamento = true;
        LeitorCodigoBarras.abrir(this);
    }

    /**
     * Passes the technician's branch to MaterialDialog.selecionar.
     */
    @OnClick
    public void selecionarMaterialEvent(){
        MaterialDialog.selecionar(this, atendimento.getFilialSapTecnico());
    }

    //Obter caixa
    private void abrirObtencaoCaixa(final boolean isAlterarCaixa) {
        // Asks where to search boxes. The client button searches with the stored address
        // coordinates (semGeo false), using the device position only when the address has none.
        // The technician button uses the device position (semGeo true). isAlterarCaixa chooses
        // between change mode and add mode.
        Dialog selecionaCaixaDialog = new Dialog(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_obtencao_caixa, null);

        Button tecnico = (Button) dialogView.findViewById(R.id.tecnico);
        Button cliente = (Button) dialogView.findViewById(R.id.cliente);

        cliente.setOnClickListener(view -> onClienteClick(isAlterarCaixa, selecionaCaixaDialog, view));

        tecnico.setOnClickListener(view -> onTecnicoClick(isAlterarCaixa, selecionaCaixaDialog, view));

        selecionaCaixaDialog.setContentView(dialogView);

        //Arrumando o tamanho da janela
        if (selecionaCaixaDialog.getWindow() == null) {
            throw new AssertionError();
        }
        selecionaCaixaDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        selecionaCaixaDialog.getWindow().setLayout(size.x,size.y);

        selecionaCaixaDialog.show();
    }
    private void onClienteClick(boolean isAlterarCaixa, Dialog selecionaCaixaDialog, View view) {
        if (isAlterarCaixa) {
            buscarCaixasAlteracao(false);
        } else {
            buscarCaixasAdicao(false);
        }
        selecionaCaixaDialog.dismiss();
    }
    private void onTecnicoClick(boolean isAlterarCaixa, Dialog selecionaCaixaDialog, View view) {
        if(isAlterarCaixa) {
            buscarCaixasAlteracao(true);
        } else {
            buscarCaixasAdicao(true);
        }
        selecionaCaixaDialog.dismiss();
    }

    /**
     * Asks whether to provision. Yes checks the data and provisions through validarAtivacao(true);
     * no records the refusal in etapas without saving it, which lets avancarAtivarPlanoEvent later
     * offer activation without provisioning.
     */
    @OnClick
    public void provisionarEquipamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.voce_deseja_realizar_provisionamento)
                .setPositiveButton(R.string.sim, (dialog, which) -> onProvisionarConfirmado(dialog, which))
                .setNegativeButton(R.string.n_o, (dialog, which) -> onProvisionarRecusado(dialog, which));
        builder.create().show();
    }

    private void onProvisionarConfirmado(DialogInterface dialog, int which) {
        validarAtivacao(true);
    }

    private void onProvisionarRecusado(DialogInterface dialog, int which) {
        etapas.setProvisionamentoRecusado(true);
    }

    /**
     * Clears both provisioning flags and saves them before asking, so even a dismissed question
     * leaves the order marked as not provisioned. Yes opens the provisioning fragment directly,
     * without the checks and saves of validarAtivacao.
     */
    @OnClick
    public void reprovisionarEquipamentoEvent() {
        etapas.setProvisionado(false);
        etapas.setProvisionamentoRecusado(false);
        salvarEtapas();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.voce_deseja_realizar_provisionamento)
                .setPositiveButton(R.string.sim, (dialog, which) -> onReprovisionarConfirmado(dialog, which));
        builder.create().show();
    }

    private void onReprovisionarConfirmado(DialogInterface dialog, int which) {
        String idCaixa = null;
        if(atendimento.getDadosMapeamento() != null) {
            idCaixa = atendimento.getDadosMapeamento().getCodCaixa();
        }
        RealizaProvisionamento realizaProvisionamento = RealizaProvisionamento.novaInstancia(this, atendimento.getCodAtendimento(), atendimento.getNomeCliente(), atendimento.getWifiUsuario(), atendimento.getWifiSenha(), false, fornecedorEquipamento.getTipoEquipamento(), atendimento.getFornecedorEquipamentos(), atendimento.getCodContrato(), atendimento.getEnderecoContrato().getIdCidade(), idCaixa,  modeloOnu, utilizaModeloOnu);
        realizaProvisionamento.show(getSupportFragmentManager(), "");
    }

    /**
     * Back from the equipment question goes to the start of the flow.
     */
    @OnClick
    public void voltarTemMovimentacaoEvent() {
        voltarEtapaInicial();
    }

    /**
     * Back from the material question returns to equipment unless the equipment rule is NAO.
     */
    @OnClick
    public void voltarTemMovimentacaoMaterialEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
            voltarEtapaInicial();
        } else {
            exibirMovimentacaoEquipamento();
        }
    }

    /**
     * Equipment question: yes shows the equipment list. No then follows the material rule: NAO
     * goes to the eighth card, SIM to the refreshed material list, any other value to the material
     * question. With no radio checked, only the save runs.
     */
    @OnClick
    public void avancarTemMovimentacaoEvent() {
        if(groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(true);
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else if(groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(false);
            if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                CardsFechamento.exibirCards(
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            } else {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())){
                   dadosFechamento.setMovimentaMaterial(true);
                   atualizarMateriais();
                    CardsFechamento.exibirCards(
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    CardsFechamento.exibirCards(
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }
            }
        }
        salvarDadosFechamento();
    }

    /**
     * Material question: yes refreshes materials and shows the material list; anything else,
     * including no choice, turns material movement off and shows the eighth card.
     */
    @OnClick
    public void avancarTemMovimentacaoMaterialEvent() {
        if(groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            dadosFechamento.setMovimentaMaterial(true);
            atualizarMateriais();
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            dadosFechamento.setMovimentaMaterial(false);
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        }
        salvarDadosFechamento();
    }

    /**
     * Returns to equipment: the list when movement was chosen, otherwise the equipment question.
     */
    private void exibirMovimentacaoEquipamento() {
        if(dadosFechamento.isMovimentaEquipamento()) {
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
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
     * Returns to materials: the list when movement was chosen, otherwise the material question.
     */
    private void exibirMovimentacaoMaterial() {
        if(dadosFechamento.isMovimentaMaterial()) {
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        }
    }

    /**
     * Goes back to the first step of the flow: images when they are required and not attached, the
     * connection test for provisioning suppliers, or otherwise leaving the screen through
     * onBackPressed.
     */
    private void voltarEtapaInicial() {
        if(fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()){
            tirandoFoto = true;
            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            if (fornecedorEquipamento != null && fornecedorEquipamento.isProvisiona()) {
                CardsFechamento.exibirCards(
                        View.GONE,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            }else{
                onBackPressed();
            }
        }
    }

    /**
     * Starts the stock steps from the order's rules. When the order moves stock and the equipment
     * rule is NAO, materials follow: NAO goes to the eighth card, SIM to the refreshed list, any
     * other value to the question. Equipment SIM shows the equipment list with movement on, and
     * any other equipment value asks the question. Orders that move no stock get a notice and the
     * eighth card.
     */
    public void avancarMovimentacao() {
        if(atendimento.getMovimentaEstoqueAtendimento()) {
            if(atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if(atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                    CardsFechamento.exibirCards(
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    if(atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaMaterial(true);
                        atualizarMateriais();
                        CardsFechamento.exibirCards(
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.VISIBLE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE
                        );
                    } else {
                        CardsFechamento.exibirCards(
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.VISIBLE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE,
                                View.GONE
                        );
                    }
                }
            } else {
                if(atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamento(true);
                    CardsFechamento.exibirCards(
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    CardsFechamento.exibirCards(
                            View.GONE,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE,
                            View.GONE,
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
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");

            CardsFechamento.exibirCards(
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        }
    }

    /**
     * Only without getIntegraSap(): shows alertaAtualizandoMaterial and asks FechamentoService to
     * refresh the technician's materials. With it, nothing happens.
     */
    public void atualizarMateriais(){
        if (!login.getIntegraSap()){
            alertaAtualizandoMaterial.show();
            FechamentoService.atualizarMateriais(this, login);
        }

    }

    /**
     * Null reads as position 0.
     */
    public Integer getCobrancaAnterior() {
        return (cobrancaAnterior != null) ? cobrancaAnterior : 0;
    }

    /**
     * Stores the charge position; when the closing data already says not to charge (N), the chosen
     * service id is cleared.
     */
    public void setCobrancaAnterior(Integer integer) {
        cobrancaAnterior = integer;
        if("N".equals(dadosFechamento.getGeraCobranca())) {
            dadosFechamento.setIdServico(null);
            Log.e("setCobrancaAnterior", "" + dadosFechamento.getIdServico());
        }
    }

    public EditText getQualidadeSinal() {
        return qualidadeSinal;
    }

    public AtivarPlano getAtivarPlano() {
        return ativarPlano;
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Dialog getAlerta() {
        return alerta;
    }

    /**
     * recarregarAtendimento dismisses this dialog, so it must be set before that runs; onDestroy
     * also dismisses it when set.
     */
    public void setAlerta(Dialog alertaFinalizando) {
        alerta = alertaFinalizando;
    }

    //Conectado
    public void setAlertaConectado(Dialog alertaConectado) {
        this.alertaConectado = alertaConectado;
    }

    public void setTirandoFoto(Boolean valor) {
        tirandoFoto = valor;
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

    //Anexar imagens
    public Dialog getAlertaAnexarImagens() {
        return alertaAnexarImagens;
    }

    public Atendimento getAtendimento() {
        return atendimento;
    }

    public Fechamento getFechamento() {
        return fechamentoSelecionado;
    }

    public Button getAvancarImagem() {
        return avancarImagem;
    }

    public DadosFechamento getDadosFechamento() {
        return dadosFechamento;
    }

    //Alerta - Fechamento
    public Dialog getAlertaFechamento() {
        return alertaFechamento;
    }

    public void setAlertaFechamento(Dialog alertaFechamento) {
        this.alertaFechamento = alertaFechamento;
    }

    public StatusTecnicoAtendimento getStatusTecnicoAtendimento() {
        return statusTecnicoAtendimento;
    }

    public void setTiposImagens(List<String> imagensObrigatorias) {
        this.tiposImagens = imagensObrigatorias;
    }

    //Alerta
    public void setAlertaPreviewFechamento(Dialog alertaPreviewFechamento) {
        this.alertaPreviewFechamento = alertaPreviewFechamento;
    }

    //Método Assinatura
    public void setAssinaturaAtiva(boolean b) {
        assinaturaAtiva = b;
    }

    public Dialog getAlertaAtualizandoAtendimento() {
        return alertaAtualizandoAtendimento;
    }

    public void setAlertaAtualizandoAtendimento(Dialog alertaFotoAtualizados) {
        alertaAtualizandoAtendimento = alertaFotoAtualizados;
    }

    public void setAlertaObtendoCaixa(Dialog alertaObtendoCaixa) {
        this.alertaObtendoCaixa = alertaObtendoCaixa;
    }

    public void setJustificativas(List<Justificativa> justificativas) {
        this.justificativas = justificativas;
    }

    //Conexão
    public TextView getErrorVerificaConexao() {
        return errorVerificaConexao;
    }

    public LinearLayout getTesteConexaoLayout() {
        return testeConexaoLayout;
    }

    public Button getVerficarNovamente() {
        return verficarNovamente;
    }

    public TextView getErrorConexaoLabel() {
        return errorConexaoLabel;
    }

    public Dialog getDialogAnexarImagens() {
        return alertaAnexarImagens;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }


    public void setAlertaAtualizandoMaterial(Dialog alertaAtualizandoMaterial) {
        this.alertaAtualizandoMaterial = alertaAtualizandoMaterial;
    }

    public Dialog getAlertaAtualizandoMaterial() {
        return alertaAtualizandoMaterial;
    }

    //Imagens Assinatura
    public void setAssinado(Boolean assinado) {
        this.assinado = assinado;
    }

    public ImageView getPreviewAssinatura() {
        return previewAssinatura;
    }

    public File getAssinaturaImagem() {
        return assinaturaImagem;
    }

    public void setAssinaturaImagem(File assinaturTaImagem) {
        assinaturaImagem = assinaturTaImagem;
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

    public void setAlertaMovimentacaoSAP(Dialog alertAmovimentacaoSAP) {
        alertaMovimentacaoSAP = alertAmovimentacaoSAP;
    }

    public Login getLogin() {
        return login;
    }

    public void setAlertaObtendoEquipamento(Dialog dialog) {
        alertaObtendoEquipamento = dialog;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public EquipamentoAutoCompleteAdapter getEquipamentoAdapter() {
        return equipamentoAdapter;
    }

    public List<Material> getMateriais() {
        return materiaisMovimentados;
    }

    public void setEquipamentoSelecionado(Equipamento equipamentoSelecionado) {
        this.equipamentoSelecionado = equipamentoSelecionado;
    }
    public FornecedorEquipamento getFornecedorEquipamento(){
        return fornecedorEquipamento;
    }

    /**
     * The last provisioning time is kept on the order record.
     */
    public Date getUltimoProvisionamento() {
        return atendimento.getUltimoProvisionamento();
    }

    /**
     * Setting the time saves the order at once.
     */
    public void setUltimoProvisionamento(Date date) {
        atendimento.setUltimoProvisionamento(date);
        salvarAtendimento();
    }

    /**
     * Dismisses alerta so it does not outlive the window, undoes the CardsFechamento.vincular call
     * made in onStart, and unbinds the views; no view field may be used after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(alerta != null) {
            alerta.dismiss();
        }
        CardsFechamento.desvincular();
        this.unbinder.unbind();
    }

    /**
     * Public entry for the report button; it forwards its arguments unchanged to
     * reportarManutencao.
     */
    public void onReportarClick(EditText manutencao, ProgressBar progressBar, Button reportar, View dialogView, Button alterar, Spinner motivo, View view) {
        reportarManutencao(manutencao, progressBar, reportar, dialogView, alterar, motivo, view);
    }
}
