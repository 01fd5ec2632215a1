/*
 * Drives the step-by-step closing of a fibre address-transfer service call. It loads the call, its
 * saved step flags (Etapas), its closing data (DadosFechamento) and its saved image paths from
 * local DAOs. It then moves the technician through cards for mapping, connection test, images,
 * stock movements, serial/MAC, observation, billing services, preview and signature. Each Next or
 * Back handler reads the call's movement rules and flags to decide which card CardsFechamento
 * shows, and writes progress into dadosFechamento and etapas, which are saved on pause and on
 * back. Retrofit callbacks (tokens, ONU models, services, boxes) update views and fields when they
 * return, and montarDadosFechamento builds the payload that finalizarFechamento hands to
 * FechamentoService.
 */
package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra;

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
import android.text.Html;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Activity.Fragment.CadastraEquipamentoRetirada;
import br.net.rallazo.Activity.Fragment.RealizaProvisionamento;
import br.net.rallazo.Activity.Fragment.VerificaEquipamentoSapFragment;
import br.net.rallazo.Activity.TransferenciaEnderecoDialogs.EnderecoDialogs;
import br.net.rallazo.Activity.comum.fechamento.regras.RegrasFechamento;
import br.net.rallazo.Adapter.CobrancaServicoSelectedListener;
import br.net.rallazo.Adapter.EquipamentoClienteSelectedListener;
import br.net.rallazo.Adapter.MacOuSerialSelectedListener;
import br.net.rallazo.Adapter.MacTextWatcher;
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
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoEquipamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoMaterial;
import br.net.rallazo.Class.Fechamento.Etapas;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemSalva;
import br.net.rallazo.Class.Fechamento.Imagem.ImagensSalvas;
import br.net.rallazo.Class.Fechamento.ModeloOnuAtivoResponse;
import br.net.rallazo.Class.Fechamento.modeloOnu.ModeloOnu;
import br.net.rallazo.Class.Fechamento.modeloOnu.RetornoModeloOnu;
import br.net.rallazo.Class.Fechamento.movimentacao.ItemMovimentacaoEquipamento;
import br.net.rallazo.Class.Fechamento.movimentacao.ItemMovimentacaoMaterial;
import br.net.rallazo.Class.Fechamento.movimentacao.MaterialMovimentado;
import br.net.rallazo.Class.Fechamento.manutencao.ReporteManutencao;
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
import br.net.rallazo.Util.dialog.documento.AssinaturaDialog;
import br.net.rallazo.Util.dialog.documento.OrdemServicoDialog;
import br.net.rallazo.Util.dialogo.estoque.EquipamentoLeitorDialog;
import br.net.rallazo.Util.dialogo.estoque.SelecionarMaterialDialog;
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoBarras;
import br.net.rallazo.Util.dialogo.servico.AdicionarServicoDialog;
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
import br.net.rallazo.lista.onu.adapter.OnuAdapter;
import br.net.rallazo.lista.servico.adapter.ServicoAdapter;
import br.net.rallazo.rede.api.AtendimentoApi;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.servico.EquipamentoClienteService;
import br.net.rallazo.service.envio.fechamento.FechamentoService;
import br.net.rallazo.servico.integracao.fechamento.caixa.CaixaService;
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

public class FechTransfEndFibraActivity extends AppCompatActivity {

    /**
     * Cap on attached images. When numImagens reaches 6, both the restore path and
     * onActivityResult hide the add-image tile, and deleting an image shows it again.
     */
    private final int maxImagens = 6;
    @BindView(R.id.drawer)
    DrawerLayout drawer;
    @BindView(R.id.voltarSerialMacFechamento)
    Button voltarSerialMacFechamento;
    private Dialog alertaConectado;
    @BindView(R.id.avancarSerialMacFechamento)
    Button avancarSerialMacFechamento;
    @BindView(R.id.serialTextLayout)
    LinearLayout serialTextLayout;
    @BindView(R.id.serialOnuText)
    EditText serialOnuText;
    @BindView(R.id.confirmadoCaixa)
    ImageView confirmadoCaixa;
    @BindView(R.id.confirmadoSaida)
    ImageView confirmadoSaida;
    @BindView(R.id.confirmarCaixa)
    Button confirmarCaixa;
    @BindView(R.id.confirmarSaida)
    Button confirmarSaida;
    @BindView(R.id.descricaoCaixa)
    TextView descricaoCaixa;
    @BindView(R.id.descricaoSaida)
    TextView descricaoSaida;
    @BindView(R.id.mapeamento)
    TextView mapeamento;
    @BindView(R.id.dadosMapeamento1)
    LinearLayout dadosMapeamento;
    @BindView(R.id.bottomPositionRightAl)
    Guideline alterarCaixaGuideline;
    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;
    @BindView(R.id.modelo_onu)
    Spinner modeloOnuSpinner;
    /**
     * Per-call step flags, loaded in onStart from EtapasDao or created there. Most navigation
     * handlers read them to pick the next card, and they are saved on pause, on back and after
     * each step that changes them.
     */
    private Etapas etapas;
    /**
     * Closing data built up field by field as the technician moves through the cards. It is loaded
     * or created in onStart, written through salvarDadosFechamento, and completed by
     * montarDadosFechamento before it is sent.
     */
    private DadosFechamento dadosFechamento;
    /**
     * Fused location client, created in onCreate. Updates start in onResume and stop in onPause.
     */
    private FusedLocationProviderClient locationClient;
    @BindView(R.id.avancarImagem)
    Button avancarImagem;
    @BindView(R.id.caixaPreview)
    TextView caixaPreview;
    @BindView(R.id.saidaPreview)
    TextView saidaPreview;
    @BindView(R.id.macOnuPreview)
    TextView macOnuPreview;
    @BindView(R.id.lacrePreview)
    TextView lacrePreview;
    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;
    @BindView(R.id.macOnuText)
    EditText macOnuText;
    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;
    /**
     * Technician item last picked from the autocomplete. adicionaEquipamentoEvent refuses to add
     * while this is null.
     */
    private Equipamento equipamentoTecnicoSelecionado;
    /**
     * Technician equipment chosen for stock movement. After each add or remove it is pushed to
     * equipamentosLista's EquipamentoAdapter through setEquipamentos and notifyDataSetChanged.
     */
    private List<Equipamento> equipamentosSelecionados;
    /**
     * Materials chosen for movement. SelecionarMaterialDialog and other helpers reach this list
     * through getMateriaisSelecionados, and removerMaterial edits it.
     */
    private List<Material> materiaisSelecionados;
    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;
    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;
    @BindView(R.id.equipamentosSpinner)
    AutoCompleteTextView equipamentosAutoComplete;
    /**
     * Images attached in this session. Entry i matches tile i in gridImagens. tirarFoto appends an
     * entry before the camera returns, so while the camera is open the entry at index numImagens
     * is still pending.
     */
    private List<ImagemFechamento> imagensFechamento;
    /**
     * Type labels offered in the image picker. The constructor sets the defaults from
     * Functions.getTiposImagensPadroes, and setTiposImagens can replace them.
     */
    private List<String> tiposImagens;
    /**
     * Persisted record of the image paths and the signature path, kept through ImagensSalvasDao.
     */
    private ImagensSalvas imagensSalvas;
    /**
     * Type of each attached image, kept parallel to imagensFechamento. avancarImagemEvent passes
     * it to ArquivoUtil.possuiTiposObrigatorios together with the closing type's required image
     * types.
     */
    private List<String> tiposImagensEnviados;
    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;
    @BindView(R.id.mac_ou_serial)
    Spinner macOuSerialSpinner;
    @BindView(R.id.fornecedor)
    Spinner fornecedorSpinner;
    /**
     * Supplier currently chosen. It decides whether the provision button shows and whether Back
     * from images or mapping lands on the connection card.
     */
    private FornecedorEquipamento fornecedorSelecionado;
    /**
     * Spinner index of the chosen closing type, also stored in dadosFechamento.
     */
    private Integer posicaoTipoFechamento;
    /**
     * Last billing spinner position. getCobrancaAnterior returns 0 while it is null.
     */
    private Integer cobrancaAnterior;
    /**
     * Technician status for this call. It holds the activity start time shown as arrival time and
     * sent in the payload.
     */
    private StatusTecnicoAtendimento statusTecnico;
    /**
     * Closing type currently chosen. configurarSpinners sets it for a saved closing and
     * selecionarTipoFechamento sets it on each selection. Nearly every step handler dereferences
     * it.
     */
    private Fechamento fechamento;
    /**
     * Signature image file, restored from imagensSalvas or set through setAssinaturaImagem, and
     * sent by finalizarAtendimentoEvent.
     */
    private File assinaturaImagem;
    /**
     * When true, the signature dialog is not opened again. setAssinaturaAtiva toggles it, and a
     * restored signature also sets it.
     */
    private boolean assinaturaAtiva;
    /**
     * True once a signature exists. finalizarAtendimentoEvent refuses to send without it.
     */
    private Boolean assinado;
    @BindView(R.id.simMov)
    RadioButton simMov;
    @BindView(R.id.naoMov)
    RadioButton naoMov;
    @BindView(R.id.groupSimNao)
    RadioGroup groupSimNao;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;
    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;
    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;
    @BindView(R.id.simMovEquiCliente)
    RadioButton simMovEquiCliente;
    @BindView(R.id.naoMovEquiCliente)
    RadioButton naoMovEquiCliente;
    @BindView(R.id.groupSimNaoEquiCliente)
    RadioGroup groupSimNaoEquiCliente;
    @BindView(R.id.alterarCaixa)
    Button alterarCaixa;
    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;
    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;
    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;
    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;
    @BindView(R.id.dadosMapeamento)
    CardView dadosMapeamentoCard;
    @BindView(R.id.sinalPreview)
    TextView sinalPreview;
    @BindView(R.id.equipamentosClientePreview)
    TextView equipamentosClientePreview;
    @BindView(R.id.serialMacFechamentoInsCon)
    EditText serialMacFechamentoInsCon;
    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;
    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;
    @BindView(R.id.equipamentosClienteLista)
    RecyclerView equipamentosClienteLista;
    @BindView(R.id.equipamentoCliente)
    Spinner equipamentoCliente;
    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;
    @BindView(R.id.modelo_onu_layout)
    LinearLayout modeloOnuLayout;
    @BindView(R.id.lacre)
    EditText lacre;
    @BindView(R.id.macOnu)
    TextView macOnu;
    @BindView(R.id.modeloEquipamentoLayout)
    LinearLayout modeloEquipamentoLayout;
    @BindView(R.id.modeloEquipamento)
    EditText modeloEquipamento;
    private Dialog alertaAnexarAssinatura;
    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;
    @BindView(R.id.testeConexaoLayout)
    LinearLayout testeConexaoLayout;
    @BindView(R.id.voltarImagem)
    Button voltarImagem;
    @BindView(R.id.verficarNovamente)
    Button verficarNovamente;
    @BindView(R.id.voltarEquipamentoCliente)
    Button voltarEquipamentoCliente;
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
    @BindView(R.id.verificaConexao)
    CardView verificaConexaoCard;
    @BindView(R.id.temMovimentacaoEquipamento)
    CardView temMovimentacaoEquipamentoCard;
    @BindView(R.id.temMovimentacaoMaterial)
    CardView temMovimentacaoMaterialCard;
    @BindView(R.id.temMovimentacaoEquipamentoCliente)
    CardView temMovimentacaoEquipamentoClienteCard;
    @BindView(R.id.imagensFechamento)
    CardView imagensFechamentoCard;
    @BindView(R.id.previewFechamento)
    CardView previewFechamentoCard;
    @BindView(R.id.movimentaEquipamentos)
    CardView movimentaEquipamentosCard;
    @BindView(R.id.movimentaMateriais)
    CardView movimentaMateriaisCard;
    @BindView(R.id.movimentaEquipamentosCliente)
    CardView movimentaEquipamentosClienteCard;
    @BindView(R.id.serialMacFechamento)
    CardView serialMacFechamentoCard;
    @BindView(R.id.observacaoFechamento)
    CardView observacaoFechamentoCard;
    @BindView(R.id.macTextLayout)
    LinearLayout macTextLayout;
    @BindView(R.id.macSelLayout)
    LinearLayout macSelLayout;
    @BindView(R.id.avancarDadosMapeamento)
    Button avancarDadosMapeamento;
    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;
    @BindView(R.id.avancarEquipamentoCliente)
    Button avancarEquipamentoCliente;
    @BindView(R.id.provisionarEquipamento)
    Button provisionarEquipamento;
    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;
    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;
    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;
    @BindView(R.id.previewAssinatura)
    ImageView previewAssinatura;
    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;
    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;
    @BindView(R.id.visualizarOSAssinada)
    CardView visualizarOSAssinadaCard;
    @BindView(R.id.assinaturaFechamento)
    CardView assinaturaFechamentoCard;
    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;
    @BindView(R.id.errorVerificaConexao)
    TextView errorVerificaConexao;
    @BindView(R.id.errorConexaoLabel)
    TextView errorConexaoLabel;
    @BindView(R.id.voltarVerificaConexao)
    Button voltarVerificaConexao;
    @BindView(R.id.voltarTesteConexao)
    Button voltarTesteConexao;
    /**
     * Public flag read by verificarReservaSaida. The no-mapping alert only appears while it is
     * true.
     */
    public boolean podeMostrarMapeamento;
    @BindView(R.id.gridDocumentos)
    GridLayout gridImagens;
    // Dialogs
    private Dialog alertaAnexarImagens;
    private Dialog alertaFechamento;
    private Unbinder unbinder;
    /**
     * Number of image tiles in gridImagens. It is also the index where the next image goes in both
     * imagensFechamento and the grid.
     */
    private int numImagens;
    /**
     * Marks the image step as active, so atualizarEtapas brings the image card back when it
     * rebuilds the visible card, and the Back handlers know where to return.
     */
    private Boolean tirandoFoto;
    private Atendimento atendimento;
    private Login login;
    // Listas
    private List<Servico> servicosAtendimento;
    private List<Servico> servicosSelecionados;
    private Dialog atualizandoAtendimento;
    private List<Equipamento> equipamentosCliente;
    /**
     * Adapter of the client equipment still available to add. exibirEquipamentosCliente creates
     * it, and both removerEquipamentoClienteDisponivel and devolverEquipamentoCliente go through
     * it.
     */
    private ArrayAdapter<Equipamento> adapterEquipamentoCliente;
    private Equipamento equipamentoClienteSelecionado;
    /**
     * Client equipment chosen for removal, shown by equipamentosClienteLista and turned into
     * movement items in montarDadosFechamento.
     */
    private List<Equipamento> equipamentosClienteSelecionados;
    /**
     * Image type chosen before the gallery picker is launched, read back when the GALERIA result
     * arrives.
     */
    private String tipoImagemSelecionada;
    /**
     * Technician equipment used by the ONU picker dialog. When a patrimony is supplied it is
     * limited to items with a non-blank MAC.
     */
    private List<Equipamento> equipamentosTecnico;
    /**
     * Autocomplete adapter of technician equipment. Adding an item removes it from these
     * suggestions and removing it puts it back.
     */
    private EquipamentoAutoCompleteAdapter adapterEquipamentoTecnico;
    private List<Justificativa> justificativas;
    private Dialog alertaPreviewFechamento;
    /**
     * True while the client-equipment card is active. atualizarEtapas uses it to restore that
     * card, and onActivityResult uses it to avoid flagging the photo step.
     */
    private boolean emMovEquipamentoCliente;
    /**
     * Boxes from the last box lookup. The add and change dialogs index into this list by spinner
     * position.
     */
    private List<Caixa> caixas;
    /**
     * Outputs of the box selected in the dialog, refilled each time a box is chosen.
     */
    private List<Saida> saidas;
    private Caixa caixaSelecionada;
    private Saida saidaSelecionada;
    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;
    private Justificativa justificativaSelecionada;
    /**
     * True while the connection-test card should stay visible. atualizarEtapas checks it after
     * tirandoFoto.
     */
    private boolean verificaConexao;

    // Movimentacao por leitor
    private boolean leitorMovEquip;
    /**
     * Location callback created in onCreate that keeps the latest fix in localizacaoAtual.
     */
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    /**
     * Last location fix, null until the first update arrives. Box lookups only overwrite the
     * address coordinates when it is non-null.
     */
    private Location localizacaoAtual;
    private Dialog alertaObtendoCaixa;
    private Dialog alertaMovimentacaoSAP;
    private Dialog alertaObtendoEquipamento;
    private Dialog alertaObtendoMaterial;
    /**
     * Whether ONU models are picked from a spinner instead of typed. The check started in onCreate
     * sets it, and it is read when saving the model and when loading models.
     */
    private boolean modeloOnuAtivo;

    /**
     * Set once a change-equipment authorization succeeds. trocouEquipamentoEvent then refuses to
     * ask again.
     */
    private boolean autorizacaoRealizada;
    private Dialog alertaTrocouEquipamento;
    @BindView(R.id.trocouEquipamento)
    Button trocouEquipamento;
    private Dialog alertaObtendoAssinatura;
    /**
     * ONU model chosen in the spinner. When modeloOnuAtivo is on, its description becomes the
     * saved model.
     */
    private ModeloOnu modeloOnuSelecionado;
    /**
     * Either "Mac" or "Serial". It picks whether the MAC field or the serial field becomes
     * dadosFechamento's MAC value.
     */
    private String tipoIdentificacaoOnu;

    /**
     * Box confirmation flag. avancarDadosMapeamentoEvent needs it, together with saidaConfirmada,
     * when the output is reserved.
     */
    private Boolean caixaConfirmada;

    /**
     * Output confirmation flag, set by onConfirmarSaida and by verificarReservaSaida's automatic
     * cases.
     */
    private Boolean saidaConfirmada;
    private Dialog alertaEquipamentosCliente;
    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;
    /**
     * ONU chosen in the ONU picker, passed back to the picker so it can show the current choice.
     */
    private Equipamento equipamentoOnuSelecionado;
    /**
     * Picker position of the chosen ONU, used to scroll the list to it when the picker reopens.
     */
    private int posicaoOnu;

    /**
     * Sets defaults before onCreate. Identification starts as Mac, image, signature and
     * confirmation state start cleared, and justificativas starts as an empty list so the motive
     * spinner always has a list to show.
     */
    public FechTransfEndFibraActivity() {
        this.tipoIdentificacaoOnu = "Mac";
        this.emMovEquipamentoCliente = false;
        this.numImagens = 0;
        this.tirandoFoto = false;
        this.assinado = false;
        this.tiposImagens = Functions.getTiposImagensPadroes();
        this.caixaConfirmada = false;
        this.saidaConfirmada = false;
        this.assinaturaAtiva = false;
        this.justificativas = new ArrayList<>();

        this.verificaConexao = false;

        this.leitorMovEquip = false;
        this.modeloOnuAtivo = false;
    }


    /**
     * Binds the views, loads the login and the call named by the COD_ATENDIMENTO extra, and leaves
     * through onBackPressed when no call is found. It then creates the working lists, hands them
     * to the adapters, sets the button layout according to getLoginPadrao, and prepares the
     * location callback that onResume starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the asynchronous check for ONU-model selection. Its callback shows or hides
        // modeloOnuLayout and sets modeloOnuAtivo.
        consultarModeloOnuAtivo();
        setContentView(R.layout.activity_fech_transfend_fibra);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        login = LoginDao.buscar();
        // Uses 0L when the intent carries no call code.
        long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0L);
        atendimento = AtendimentoDao.buscar(codAtendimento);

        // Without a call record or its code there is nothing to close. The return stops the rest
        // of setup from dereferencing atendimento.
        if (atendimento == null || atendimento.getCodAtendimento() == null){
            onBackPressed();
            return;
        }

        // These lists must exist before configurarListas, which passes them to the RecyclerView
        // adapters.
        this.equipamentosSelecionados = new ArrayList<>();
        this.materiaisSelecionados = new ArrayList<>();
        this.servicosAtendimento = new ArrayList<>();
        this.servicosSelecionados = new ArrayList<>();
        this.imagensFechamento = new ArrayList<>();
        this.equipamentosTecnico = new ArrayList<>();
        this.equipamentosClienteSelecionados = new ArrayList<>();

        configurarListas();

        // When getLoginPadrao is true, the guideline moves to the middle and the changed-equipment
        // button is shown. Otherwise the guideline goes to the edge and that button is gone.
        if (atendimento.getLoginPadrao()) {
            alterarCaixaGuideline.setGuidelinePercent(0.5f);


            trocouEquipamento.setVisibility(View.VISIBLE);
        } else {
            alterarCaixaGuideline.setGuidelinePercent(1.0f);
            trocouEquipamento.setVisibility(View.GONE);

        }

        // Created here, before onStart's carregarImagensSalvas adds the restored types to it.
        tiposImagensEnviados = new ArrayList<>();
        // Regra Cobrança
        geraCobrancaLayout.setVisibility(View.GONE);
        servicoCobrancaLayout.setVisibility(View.GONE);


        // Attaches MacTextWatcher to the MAC input.
        macOnuText.addTextChangedListener(new MacTextWatcher(macOnuText));

        // Each new activity instance needs a fresh change-equipment authorization.
        autorizacaoRealizada = false;

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Receives the location updates requested in iniciarAtualizacoesLocalizacao.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // A batch can hold several fixes. The loop leaves localizacaoAtual at the last one
                // in the list.
                for (Location location : locationResult.getLocations()) {
                    localizacaoAtual = location;
                }
            }
        };
    }


    /**
     * Two chained asynchronous calls: first fetch an auth token, then ask whether ONU-model
     * selection is active. Only a successful, non-null answer changes anything. A failed token, a
     * failed request or an empty body leaves modeloOnuAtivo false and the layout as it was.
     */
    private void consultarModeloOnuAtivo() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();

        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                Call<ModeloOnuAtivoResponse> retornoCall = FechamentoApi.verificarModeloOnuAtivo(response.body().getToken());

                retornoCall.enqueue(new Callback<ModeloOnuAtivoResponse>() {
                    @Override
                    public void onResponse(Call<ModeloOnuAtivoResponse> call, Response<ModeloOnuAtivoResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isAtivo()) {
                                // When model selection is active, the typed model field is hidden
                                // because the spinner replaces it.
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
                    public void onFailure(Call<ModeloOnuAtivoResponse> call, Throwable t) {

                    }
                });

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

            }
        });

    }

    /**
     * Updates are delivered on the main looper, so the callback writes localizacaoAtual on the
     * same thread as the UI code that reads it.
     */
    private void iniciarAtualizacoesLocalizacao() {
        locationClient.requestLocationUpdates(obterLocationRequest(),
                locationCallback,
                Looper.getMainLooper());
    }

    /**
     * Called from onPause, so location updates only run while the activity is in the foreground.
     */
    private void pararAtualizacoesLocalizacao() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Builds the request once and caches it: an update every 10000 ms, none faster than 5000 ms,
     * at high accuracy.
     */
    protected LocationRequest obterLocationRequest() {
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
     * Runs on every start, so this state is reloaded each time the activity becomes visible. Card
     * helpers and dialogs are set up, services receive this activity and the login, then step
     * flags, images, closing data, spinners, mapping fields and technician equipment are read back
     * in that order.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CardsFechamento.inicializar(this);
        EnderecoDialogs.setupDialogs(this);

        FechamentoService.inicializar(this, login);
        CaixaService.carregarDados(this, login);

        // A new Etapas is marked installed unless the contract status equals
        // AGUARDANDO_INSTALACAO. It is saved at once so later loads find it.
        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setInstalado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        }
        // Must run after etapas is set, because it reads and writes the imagensEnviadas flag.
        carregarImagensSalvas();

        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());

        if (dadosFechamento == null) {
            // A new DadosFechamento is created without being saved here. It is stored the next
            // time salvarDadosFechamento runs.
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }
        // configurarSpinners reads both etapas and dadosFechamento, so it runs only after both are
        // loaded.
        configurarSpinners();

        preencherDadosMapeamento();
        // Passing null makes the method load equipment from the local DAOs instead of from a
        // supplied patrimony.
        carregarEquipamentosTecnico(null);
    }

    /**
     * Saves the call, steps, closing data, image list and signature path, so progress survives the
     * activity being stopped or killed, then stops the location updates started in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamento();
        salvarImagensSalvas();
        salvarAssinatura();
        pararAtualizacoesLocalizacao();
    }

    /**
     * Location updates run only between onResume and onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        iniciarAtualizacoesLocalizacao();
    }

    /**
     * Restores the signature preview. While images are not marked sent, it also rebuilds
     * imagensFechamento, tiposImagensEnviados and the grid tiles from the stored paths.
     * etapas.imagensEnviadas ends true only if the stored list is non-empty and every entry is
     * sent. For example, two stored images with one unsent gives false.
     */
    private void carregarImagensSalvas() {
        this.imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());
        if (this.imagensSalvas == null) {
            this.imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagensSalvas();
        } else {
            // A null or blank path means no signature. A file found on disk marks the call as
            // signed and active, so the signature dialog is not reopened and
            // finalizarAtendimentoEvent can send it.
            if (this.imagensSalvas.getAssinatura() != null && !this.imagensSalvas.getAssinatura().trim().equals("")) {
                this.assinaturaImagem = ArquivoUtil.obterArquivo(this.imagensSalvas.getAssinatura());
                if (this.assinaturaImagem != null) {
                    this.assinado = true;
                    this.assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(this.assinaturaImagem.getAbsolutePath()));
                }
            }
            if (!etapas.isImagensEnviadas() && this.imagensSalvas.getImagens() != null) {
                boolean fotosEnviadas = true;
                File imagem;
                // An empty list does not count as all sent.
                if (this.imagensSalvas.getImagens().size() <= 0) {
                    fotosEnviadas = false;
                }
                for (ImagemSalva caminho : this.imagensSalvas.getImagens()) {
                    // A single unsent entry makes the whole set count as not sent.
                    if (!caminho.isEnviada()) {
                        fotosEnviadas = false;
                    }
                    // A stored path equal to the literal text "null" is skipped.
                    if (!caminho.getCaminho().equalsIgnoreCase("null")) {
                        imagem = ArquivoUtil.obterArquivo(caminho.getCaminho());
                        if (imagem != null) {
                            boolean permitido = true;
                            // Skips files whose name is already in imagensFechamento. This method
                            // runs on every onStart, so without this check the same image would be
                            // added again each time.
                            for (ImagemFechamento temp : imagensFechamento) {
                                if (temp.getArquivo().getName().equals(imagem.getName())) {
                                    permitido = false;
                                    break;
                                }
                            }
                            if (permitido) {
                                String tipo;
                                // The type is the file-name prefix before the first underscore.
                                // For example, "TIPO_123.jpg" gives "TIPO".
                                if (imagem.getName().split("_").length >= 1) {
                                    tipo = imagem.getName().split("_")[0];
                                } else {
                                    tipo = "PADRAO";
                                }

                                this.imagensFechamento.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                tiposImagensEnviados.add(tipo);

                                // Decoded at a quarter of the size (inSampleSize 4), then scaled
                                // to an 80x80 thumbnail for the grid.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;
                                Bitmap compressed = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(caminho.getCaminho(), options), 80, 80, true);
                                // The tile goes at index numImagens, which equals the new entry's
                                // position in imagensFechamento because both grow by one together.
                                adicionarPreviewImagem(compressed, numImagens);
                                numImagens++;
                                if (numImagens >= maxImagens) {
                                    addImageDocumento.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                // With every image sent, the image step is no longer pending, so atualizarEtapas
                // will not return to the image card.
                if (fotosEnviadas) {
                    tirandoFoto = false;
                }
                etapas.setImagensEnviadas(fotosEnviadas);
                salvarEtapas();
            }
        }
    }

    /**
     * Stores the signature file's absolute path in imagensSalvas, so carregarImagensSalvas can
     * restore it later.
     */
    public void salvarAssinatura() {
        if (this.assinaturaImagem != null) {
            this.imagensSalvas.setAssinatura(assinaturaImagem.getAbsolutePath());
            salvarImagensSalvas();
        }
    }

    private void salvarImagensSalvas() {
        ImagensSalvasDao.salvar(imagensSalvas);
    }

    public void salvarAtendimento() {
        AtendimentoDao.salvar(atendimento);
    }

    /**
     * Saves everything, clears the keep-screen-on flag set in onCreate, and navigates up to the
     * parent activity.
     */
    @Override
    public void onBackPressed() {
        salvarAtendimento();
        salvarDadosFechamento();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menu_return finishes the activity without the explicit saves done in onBackPressed.
        // onPause still runs on the way out.
        switch (item.getItemId()) {
            case R.id.menu_return:
                finish();
                break;
        }
        return true;
    }




    /**
     * Fills the closing-type, billing, MAC/serial and supplier spinners and restores their
     * positions from dadosFechamento. Once etapas.fechamentoSalvo is set, the closing type and the
     * billing choice are locked. A spinner can receive several setSelection calls in a row, and
     * the last one wins.
     */
    private void configurarSpinners() {
        List<Fechamento> fechamentoList = atendimento.getFechamentos();
        ArrayAdapter<String> adapterTipoFechamento;
        ArrayList<String> listFechamento = new ArrayList<>();
        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());
            // For a saved closing, finds the spinner index of the saved closing code and makes
            // that closing current.
            if ((etapas.isFechamentoSalvo()) && dadosFechamento.getCodFechamento() != null && (fechamento.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue())) {
                posicaoTipoFechamento = listFechamento.size() - 1;
                this.fechamento = fechamento;
            }
        }
        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener(this));
        adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);
        if (posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
        }
        if (etapas.isFechamentoSalvo() && posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
            tipoFechamento.setEnabled(false);
        }

        // A stored position, when present, overrides the one chosen above.
        if (dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }
        cobrancaServico.setOnItemSelectedListener(new CobrancaServicoSelectedListener(this, login.getNomeTecnico()));
        // Billing options come from R.array.sim_nao.
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<String>(this, R.layout.layout_item_simples_spinner, getResources().getStringArray(R.array.sim_nao));
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);
        // Restores the saved billing position, or else the last in-memory one, and records it as
        // cobrancaAnterior.
        if (dadosFechamento.getPosicaoCobranca() != null) {
            this.cobrancaAnterior = dadosFechamento.getPosicaoCobranca();
            cobrancaServico.setSelection(this.cobrancaAnterior);
        } else {
            if (this.cobrancaAnterior != null) {
                cobrancaServico.setSelection(this.cobrancaAnterior);
            }
        }

        // A saved closing with a recorded billing position can no longer change its billing
        // choice.
        if ((etapas.isFechamentoSalvo() && (dadosFechamento.getPosicaoCobranca() != null))) {
            cobrancaServico.setEnabled(false);
        }

        macOuSerialSpinner.setOnItemSelectedListener(new MacOuSerialSelectedListener(this));
        // Position 0 is Mac and 1 is Serial, which matches the test in
        // selecionarTipoIdentificacaoOnu.
        ArrayAdapter<String> adapterMacOuSerial = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, Arrays.asList("Mac", "Serial"));
        adapterMacOuSerial.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        macOuSerialSpinner.setAdapter(adapterMacOuSerial);


        modeloOnuSpinner.setOnItemSelectedListener(new ModeloOnuSelectedListener(this));



        // The supplier spinner is only set up when the call lists suppliers. Otherwise the model
        // field and the provision button are hidden.
        if (!(atendimento.getFornecedorEquipamentos() == null || atendimento.getFornecedorEquipamentos().isEmpty() || atendimento.getFornecedorEquipamentos().size() < 1)) {
            // Sorting by id keeps spinner positions stable between runs. That matters because
            // dadosFechamento stores a position, not an id.
            atendimento.getFornecedorEquipamentos().sort(Comparator.comparing(FornecedorEquipamento::getId));

            fornecedorSpinner.setOnItemSelectedListener(new TipoFornecedorAdapter(this));
            ArrayAdapter<FornecedorEquipamento> adapterFornecedor = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, atendimento.getFornecedorEquipamentos());
            adapterFornecedor.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            fornecedorSpinner.setAdapter(adapterFornecedor);
            // When the call carries a supplier id, the spinner selects the supplier with that id
            // and shows the call's model text.
            if (atendimento.getIdFornecedorEquipamento() != null) {
                for(int i = 0; i < atendimento.getFornecedorEquipamentos().size(); i++){
                    if (atendimento.getFornecedorEquipamentos().get(i).getId() == atendimento.getIdFornecedorEquipamento().longValue()) {
                        fornecedorSpinner.setSelection(i);
                        break;
                    }
                }

                modeloEquipamento.setText(atendimento.getModeloEquipamento());


            } else {
                // Otherwise the position saved in dadosFechamento is restored. Without one, index
                // 0 is selected and stored, so the next load restores it.
                if (dadosFechamento.getPosicaoFornecedor() != null) {
                    fornecedorSpinner.setSelection(dadosFechamento.getPosicaoFornecedor());

                } else if (atendimento.getIdFornecedorEquipamento() != null) {

                    // Index of the first supplier whose id matches the call's supplier id, or 0 if
                    // none matches.
                    int position = IntStream.range(0, atendimento.getFornecedorEquipamentos().size())
                            .filter(indice -> isFornecedorDoAtendimento(indice))
                            .findFirst()
                            .orElse(0);
                    dadosFechamento.setPosicaoFornecedor(position);
                    this.fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());
                } else {
                    fornecedorSpinner.setSelection(0);
                    dadosFechamento.setPosicaoFornecedor(0);
                    this.fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());

                }

            }


        } else {
            modeloEquipamentoLayout.setVisibility(View.GONE);
            provisionarEquipamento.setVisibility(View.GONE);
        }
    }


    /**
     * Compares the supplier at index i with the call's supplier id using equals on the boxed
     * values.
     */
    private boolean isFornecedorDoAtendimento(int i) {
        return atendimento.getFornecedorEquipamentos().get(i).getId().equals(atendimento.getIdFornecedorEquipamento());
    }

    /**
     * Fetches a token, then the ONU models for the given supplier description, and puts them in
     * the model spinner. Nothing happens unless modeloOnuAtivo is already true when the token
     * arrives. An empty model list leaves the previous adapter in place.
     */
    private void carregarModelosOnu(String fornecedor) {

        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();

        // Inside the anonymous callbacks, this refers to the callback, so the activity is captured
        // here for the adapter constructor.
        FechTransfEndFibraActivity activity = this;

        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (modeloOnuAtivo && response.isSuccessful() && response.body() != null) {
                    modeloOnuLayout.setVisibility(View.VISIBLE);

                    Call<RetornoModeloOnu> retornoCall =
                            FechamentoApi.buscarModelosOnu(response.body().getToken(), fornecedor);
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
     * Position 1 selects Serial. Any other position selects Mac. Each choice shows its own input
     * layout and hides the other.
     */
    public void selecionarTipoIdentificacaoOnu(Integer posicao) {
        if (posicao.equals(1)) {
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
     * Lists the call's service descriptions in the same order as atendimento.getServicos(), which
     * selecionarServicoCobranca indexes by position.
     */
    public void configurarServicosCobranca() {
        List<Servico> servicoList = atendimento.getServicos();
        ArrayAdapter<String> adapterServico;
        ArrayList<String> listServico = new ArrayList<>();
        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }
        servicoCobranca.setOnItemSelectedListener(new ServicoCobrancaSelectedListener(this));
        adapterServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listServico);
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        servicoCobranca.setAdapter(adapterServico);
    }

    /**
     * Fetches a token, then the services for the current closing code. servicosAtendimento is
     * refilled in place with each service marked unselected. possuiVenda is reset to false and
     * becomes true if any service has isVenda equal to "1". The call's services are replaced,
     * atualizarEtapas runs again, and the billing spinner is rebuilt. A token failure or a request
     * failure shows the same alert.
     */
    private void carregarServicos() {

        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();

        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Functions.alertInfor(findViewById(R.id.drawer), "Não foi possível carregar os serviços.");
                    return;
                }
                // fechamento is read when the token arrives, so the request uses the closing type
                // current at that moment.
                Call<BuscaServicosResponse> retornoCall =
                        AtendimentoApi.buscarServicos(fechamento.getCodFechamento(),
                                response.body().getToken());

                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            etapas.setPossuiVenda(false);
                            BuscaServicosResponse responseServicos = response.body();
                            // Cleared and refilled rather than replaced with a new list.
                            servicosAtendimento.clear();
                            for (Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicosAtendimento.add(servico);
                            }
                            for (Servico servico : responseServicos.getServicos()) {
                                // A single sale service is enough to mark the call as having a
                                // sale.
                                if (servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiVenda(true);
                                    break;
                                }
                            }

                            atendimento.setServicos(responseServicos.getServicos());
                            atualizarEtapas();
                            configurarServicosCobranca();

                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Functions.alertInfor(findViewById(R.id.drawer), "Não foi possível carregar os serviços.");
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Functions.alertInfor(findViewById(R.id.drawer), "Não foi possível carregar os serviços.");
            }
        });

    }

    /**
     * The position indexes atendimento.getServicos(), the same list and order
     * configurarServicosCobranca displayed.
     */
    public void selecionarServicoCobranca(Integer posicao) {
        dadosFechamento.setIdServicoCobranca(atendimento.getServicos().get(posicao).getIdServico());
    }

    /**
     * Fills the technician equipment used by the autocomplete and the ONU picker. With a
     * patrimony, equipamentosTecnico keeps only items with a non-blank MAC, while the autocomplete
     * gets the patrimony's full list. Without one, both come from the DAO: by branch when
     * login.getIntegraSap() is true, by technician otherwise. The loading dialog is dismissed at
     * the end if one was set.
     */
    public void carregarEquipamentosTecnico(PatrimonioTecnico patrimonioTecnico) {
        if (equipamentosAutoComplete != null) {
            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos()!=null) {
                List<Equipamento> temp = new ArrayList<>();
                for (Equipamento equipamento : patrimonioTecnico.getEquipamentos()) {
                    if (equipamento.getMac() != null && !equipamento.getMac().trim().equals("")) {
                        temp.add(equipamento);
                    }
                }
                equipamentosTecnico = temp;
            } else if (login.getIntegraSap()) {
                equipamentosTecnico = EquipamentoDao.buscarPorFilialSap(login.getCodTecnico(), atendimento.getFilialSapTecnico());
            } else {
                equipamentosTecnico = EquipamentoDao.buscarPorTecnico(login.getCodTecnico());
            }
            // Builds the autocomplete source with the same rule as above, except the patrimony
            // list is not filtered by MAC here.
            List<Equipamento> equipamentos = (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos()!=null) ? patrimonioTecnico.getEquipamentos() : (login.getIntegraSap() ? EquipamentoDao.buscarPorFilialSap(login.getCodTecnico(), atendimento.getFilialSapTecnico()) : EquipamentoDao.buscarPorTecnico(login.getCodTecnico()));
            this.adapterEquipamentoTecnico = new EquipamentoAutoCompleteAdapter(this, android.R.layout.simple_list_item_1, equipamentos);
            equipamentosAutoComplete.setAdapter(adapterEquipamentoTecnico);
            // Suggestions appear after the first typed character.
            equipamentosAutoComplete.setThreshold(1);
            equipamentosAutoComplete.setOnItemClickListener((parent, view, position, id) -> onEquipamentoTecnicoClick(parent, view, position, id));
        }
        // Dismissal errors are only logged, so the equipment already loaded stays in place.
        try {
            if (this.alertaObtendoEquipamento != null) {
                this.alertaObtendoEquipamento.dismiss();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Choosing a suggestion adds it right away, the same as pressing the add button.
     */
    private void onEquipamentoTecnicoClick(AdapterView parent, View view, int position, long id) {
        this.equipamentoTecnicoSelecionado = adapterEquipamentoTecnico.getItem(position);
        adicionaEquipamentoEvent();
    }

    /**
     * Loads or creates the technician status, with the start time set to now if new, and shows the
     * arrival time. Lacre, MAC and observation are filled only while empty. The mapping text is
     * rendered as HTML after its icon markup is replaced. The box and output labels come from the
     * call's mapping data.
     */
    private void preencherDadosMapeamento() {

        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());
        if (statusTecnico == null) {
            // A newly created status is not saved here. montarDadosFechamento later reads its
            // start time.
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.agora());
        }
        dataHoraChegada.setText(DataUtil.formatarDataHora(this.statusTecnico.getInicioAtividade()));

        // Only empty fields are filled, so text the technician typed survives the repeat calls
        // from onStart and after a box change. The saved lacre wins over the call's lacre when it
        // is not blank.
        if (lacre.getText().toString().trim().equals("")) {
            lacre.setText((dadosFechamento.getLacre() == null || dadosFechamento.getLacre().trim().equals("")) ? (this.atendimento.getLacre() != null ? this.atendimento.getLacre() : "") : dadosFechamento.getLacre());
        }
        // MAC ONU
        if (macOnuText.getText().toString().trim().equals("")) {
            // Only a null saved MAC falls back to the call's MAC. A blank but non-null saved MAC
            // still wins.
            macOnuText.setText(dadosFechamento.getMacOnu() != null ? dadosFechamento.getMacOnu() : (this.atendimento.getMac_onu() != null ? this.atendimento.getMac_onu() : ""));
        }
        // OBSERVACAO FECHAMENTO INSPEÇÃO E CONFORMIDADE
        if (obsFechamentoInsCon.getText().toString().trim().equals("")) {
            obsFechamentoInsCon.setText((dadosFechamento.getObservacao() == null || dadosFechamento.getObservacao().trim().equals("")) ? (this.atendimento.getObservacao() != null ? this.atendimento.getObservacao() : "") : dadosFechamento.getObservacao());
        }

        // Mapeamento
        try {
            // The icon markup found in the mapping text is swapped for plain spans, and square
            // brackets are removed, before Html.fromHtml renders it.
            String setaSub = "<i class='fa fa-chevron-right' aria-hidden='true'>";
            String seta = "<span style='font-size: larger;'>><span>";
            String circleSub = "<i class='fa fa-circle' aria-hidden='true' style='color : #808080'></i>";
            String circle = "<span style='font-size=2000px;'>₢</span>";

            this.mapeamento.setText(Html.fromHtml(atendimento.getDadosMapeamento().getMapeamento().replace(setaSub, seta).replace(circleSub, circle).replace("[", "").replace("]", "")));
        } catch (Exception e) {
            e.printStackTrace();
            if (atendimento.getDadosMapeamento()!=null && atendimento.getDadosMapeamento().getMapeamento()!=null) {
                mapeamento.setText(atendimento.getDadosMapeamento().getMapeamento());
            }

        }
        if (atendimento.getDadosMapeamento()!=null) {

            descricaoCaixa.setText(atendimento.getDadosMapeamento().getDescricaoCaixa());
            descricaoSaida.setText(atendimento.getDadosMapeamento().getDescricaoSaida());
        }
    }

    /**
     * Sets the box/output confirmation state. With no output reservation, or at a condominium
     * address, both count as confirmed. With a reservation and both descriptions filled, they are
     * confirmed only once dadosFechamento holds an output code. If a description is missing, the
     * confirm buttons go invisible, the change button becomes "add box", and the no-mapping alert
     * may open.
     */
    private void verificarReservaSaida() {
        // Quando não reserva saída, caixa e saída já ficam confirmadas.
        if ((this.atendimento.getReservaSaida())) {
            // For a condominium the change-box button is also hidden, since there is nothing to
            // choose.
            if (this.atendimento.getEnderecoContrato().isCondominio()) {
                confirmadoSaida.setVisibility(View.VISIBLE);
                confirmarSaida.setVisibility(View.GONE);
                confirmadoCaixa.setVisibility(View.VISIBLE);
                confirmarCaixa.setVisibility(View.GONE);
                alterarCaixa.setVisibility(View.GONE);
                saidaConfirmada = true;
                caixaConfirmada = true;
            } else {
                if (this.atendimento.getDadosMapeamento().getDescricaoCaixa() != null && !this.atendimento.getDadosMapeamento().getDescricaoCaixa().trim().equals("")
                        && this.atendimento.getDadosMapeamento().getDescricaoSaida() != null && !this.atendimento.getDadosMapeamento().getDescricaoSaida().trim().equals("")) {
                    // An output code already saved means a previous session confirmed it, so both
                    // flags come back true.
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
                    // Rewires the button to the add path until a box is added.
                    alterarCaixa.setOnClickListener((view) -> onAdicionarCaixaClick(view));
                    if (!(caixaConfirmada || saidaConfirmada)) {
                        if (RegrasFechamento.isFluxoCompleto(this.fechamento)) {
                            // The alert opens only for a full-flow closing with nothing confirmed,
                            // while the signature is not yet sent and podeMostrarMapeamento is
                            // true.
                            if (!(etapas.isAssinaturaEnviada() || !podeMostrarMapeamento)) {
                                exibirAlertaSemMapeamento();
                            }
                        }
                    }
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

    private void onAdicionarCaixaClick(View v) {
        adicionarCaixa();
    }

    /**
     * Copies what is on screen into the preview card: box and output labels, the macOnu text,
     * lacre, ONT signal, whether images were sent, one line per chosen equipment and material, and
     * the observation. Each block has its own try, so one failure still leaves the other blocks
     * filled.
     */
    public void atualizarPreview() {
        // CAIXA E SAIDA
        try {
            caixaPreview.setText(descricaoCaixa.getText());
            saidaPreview.setText(descricaoSaida.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // MAC ONU, LACRE, ANEXAR IMAGENS, e SINAL
        try {
            // Reads the macOnu TextView, which is separate from the macOnuText input.
            macOnuPreview.setText(macOnu.getText());
            lacrePreview.setText(lacre.getText());
            // A null ONT signal shows as empty text.
            sinalPreview.setText(atendimento.getSinalONT() != null ? atendimento.getSinalONT().toString() : "");
            anexarImagemPreview.setText(etapas.isImagensEnviadas() ? ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // EQUIPAMENTOS MOVIMENTADOS DO TÉCNICO E MATERIAIS MOVIMENTADOS
        try {
            String equi = "";
            String mat = "";
            for (Equipamento equipamento : this.equipamentosSelecionados) {
                // Each item becomes its toString followed by " \n", one per line.
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : this.materiaisSelecionados) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }
            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            // Client equipment is always left blank in this preview.
            equipamentosClientePreview.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // OBSERVACAO FECHAMENTO INSPEÇÃO E CONFORMIDADE
        try {
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the preview from saved data rather than screen fields, for a closing that is already
     * saved. It selects and locks the saved closing type and billing, and takes MAC, lacre and
     * observation from dadosFechamento. Equipment and materials are reloaded from their saved
     * codes through the DAOs, or taken directly from the saved lists when login.getIntegraSap() is
     * true.
     */
    private void carregarPreviewSalvo() {
        try {
            // An empty Fechamento stands in when no saved code matches, so the description search
            // below still has something to compare.
            Fechamento fechamento = new Fechamento();
            for (Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }

            int index = 0;

            // Linear search for the spinner index whose text equals the saved closing description.
            while (index < tipoFechamento.getAdapter().getCount() && !tipoFechamento.getAdapter().getItem(index).toString().equals(fechamento.getDescricaoFechamento())) {
                index++;
            }

            tipoFechamento.setSelection(index);

            // Billing is restored only for closing types that charge visits.
            if (fechamento.getGeraCobrancaVisita()) {
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Locked even if restoring the selection threw.
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        // MAC ONU, LACRE, ANEXAR IMAGENS, e SINAL
        try {
            sinalPreview.setText(atendimento.getSinalONT() != null ? atendimento.getSinalONT().toString() : "");
            macOnuPreview.setText(dadosFechamento.getMacOnu());
            lacrePreview.setText(dadosFechamento.getLacre());
            anexarImagemPreview.setText(etapas.isImagensEnviadas() ? ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // EQUIPAMENTOS MOVIMENTADOS DO TÉCNICO E MATERIAIS MOVIMENTADOS
        try {

            if (!login.getIntegraSap()) {

                if (dadosFechamento.getMovimentacoesEquipamento() != null) {
                    // Collects the saved product codes in order, so the DAO can return the
                    // matching equipment.
                    long[] codProdutos = new long[dadosFechamento.getMovimentacoesEquipamento().size()];
                    for (int i = 0; i < codProdutos.length; i++) {
                        codProdutos[i] = ((ItemMovimentacaoEquipamento) dadosFechamento.getMovimentacoesEquipamento().get(i)).getCodProduto();
                    }
                    equipamentosSelecionados = EquipamentoDao.buscarPorCodigos(codProdutos);
                }
                if (dadosFechamento.getMovimentacoesMaterial() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacoesMaterial().size()];
                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = ((ItemMovimentacaoMaterial) dadosFechamento.getMovimentacoesMaterial().get(i)).getCodMaterial();
                    }

                    materiaisSelecionados = MaterialDao.buscarPorCodigos(codMateriaiss);
                    // Each reloaded material gets the quantity from the saved movement with the
                    // same material code, overriding what the DAO returned.
                    for (Material mat : materiaisSelecionados) {
                        for (MaterialMovimentado temp : dadosFechamento.getMovimentacoesMaterial()) {
                            if (temp.getCodMaterial().longValue() == mat.getCodMaterial().longValue()) {
                                mat.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }
            } else {
                this.equipamentosSelecionados = dadosFechamento.getEquipamentosSap();
                this.materiaisSelecionados = dadosFechamento.getMateriaisSap();
            }
            String equi = "";
            String mat = "";
            for (Equipamento equipamento : this.equipamentosSelecionados) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : this.materiaisSelecionados) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }
            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // OBSERVACAO FECHAMENTO INSPEÇÃO E CONFORMIDADE
        try {
            observacaoPreview.setText(dadosFechamento.getObservacao());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only the preview card, filled from saved data. Its Next button is relabelled to finish
     * and rewired to finalizarFechamento, and Back is hidden.
     */
    public void exibirPreviewFinalizacao() {

        // Preview
        carregarPreviewSalvo();

        CardsFechamento.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
        // Removes any drawables from the button, leaving only the finish label.
        avancarPreviewFechamento.setCompoundDrawables(null,null,null,null);
        avancarPreviewFechamento.setOnClickListener((view)-> onFinalizarPreviewClick(view));
        voltarPreviewFechamento.setVisibility(View.GONE);
        CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    private void onFinalizarPreviewClick(View v) {
        finalizarFechamento();
    }

    /**
     * The mapping-data block is shown only for closing types that validate mapping.
     */
    private void exibirDadosMapeamento(boolean validaMapeamento) {
        dadosMapeamento.setVisibility(validaMapeamento ? View.VISIBLE : View.GONE);
    }


    /**
     * Called from the closing-type spinner listener. It stores the position, then finds the
     * Fechamento whose description matches (first match wins). In order, it re-evaluates the
     * visible card, toggles the mapping block, recomputes box/output confirmation, and reloads
     * services for the new code. atualizarEtapas runs once more when those services arrive.
     */
    public void selecionarTipoFechamento(Integer posicao) {

        posicaoTipoFechamento = posicao;
        dadosFechamento.setPosicaoTipoFechamento(posicao);
        salvarDadosFechamento();

        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();

        // Matching is by description, so two closing types with the same description resolve to
        // the first.
        for (Fechamento fechamento : atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                this.fechamento = fechamento;
                break;
            }
        }

        atualizarEtapas();

        exibirDadosMapeamento(this.fechamento.getValidaMapeamento());

        verificarReservaSaida();

        carregarServicos();
    }

    /**
     * Stores the position and the supplier, starts loading that supplier's ONU models, records its
     * id on the ONU equipment, and shows the provision button only for suppliers that provision.
     */
    public void selecionarFornecedor(Integer posicao) {
        dadosFechamento.setPosicaoFornecedor(posicao);
        this.fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(posicao);
        carregarModelosOnu(this.fornecedorSelecionado.getDescricao());
        if (this.fornecedorSelecionado != null) {
            dadosFechamento.getEquipamentoOnu().setIdFornecedor(this.fornecedorSelecionado.getId());
            salvarDadosFechamento();
            if (this.fornecedorSelecionado!=null && this.fornecedorSelecionado.isProvisiona()) {
                provisionarEquipamento.setVisibility(View.VISIBLE);
            } else {
                provisionarEquipamento.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Called by the model spinner listener. The stored model is read when the mapping card is
     * left.
     */
    public void selecionarModeloOnu(Integer posicao) {
        this.modeloOnuSelecionado = (ModeloOnu) modeloOnuSpinner.getItemAtPosition(posicao);
    }

    // Exibe o card correspondente ao ponto em que o fechamento parou.
    private void atualizarEtapas() {
        // A closing code of -100 hides every card.
        if (fechamento.getCodFechamento() == -100) {
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else if (etapas.isConcluido()) {
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
        } else {
            // Full flow. A saved closing goes to the signature card or to a preview with a finish
            // button. An unsaved one resumes the step flagged in memory.
            if (RegrasFechamento.isFluxoCompleto(this.fechamento)) {
                voltarObservacaoFechamento.setVisibility(View.VISIBLE);
                if (etapas.isFechamentoSalvo()) {
                    carregarPreviewSalvo();
                    // When a signature is required but not yet sent, the dialog opens unless one
                    // is active or a signature exists, and the signature card is shown.
                    if (this.fechamento.getAssinaturaDigitalObrigatoria()) {
                        if (!etapas.isAssinaturaEnviada()) {
                            if (!assinaturaAtiva && !assinado) {
                                AssinaturaDialog.exibir(this, this.atendimento.getCodAtendimento());
                            }
                            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
                        } else {
                            CardsFechamento.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                            avancarPreviewFechamento.setCompoundDrawables(null,null,null,null);
                            avancarPreviewFechamento.setOnClickListener((view)-> onFinalizarAssinadoClick(view));
                            voltarPreviewFechamento.setVisibility(View.GONE);
                            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                        }
                    } else {
                        CardsFechamento.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null,null,null,null);
                        avancarPreviewFechamento.setOnClickListener((view)-> onFinalizarSemAssinaturaClick(view));
                        voltarPreviewFechamento.setVisibility(View.GONE);
                        CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                    }
                } else {
                    Log.e("AAAA", "" + emMovEquipamentoCliente);

                    // Checked in this order: image step, connection test, client equipment,
                    // scanner equipment movement. If none applies, the mapping card is shown.
                    if (tirandoFoto) {
                        CardsFechamento.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    } else if (verificaConexao){
                        CardsFechamento.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    } else if (emMovEquipamentoCliente) {
                        CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                    } else if (leitorMovEquip){
                        CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    } else{
                        CardsFechamento.exibirCards(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }
                }
            } else {
                // Short flow. There is no Back on the observation card. An unsaved closing goes to
                // the serial/MAC card when that is required, otherwise to observation, or to the
                // image card while the photo step is active.
                voltarObservacaoFechamento.setVisibility(View.GONE);
                if (!etapas.isFechamentoSalvo()) {
                    if (!tirandoFoto) {
                        if (etapas.isExigeSerialMac()) {
                            CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
                        } else {
                            CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
                        }
                    } else {
                        CardsFechamento.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }
                    CardsFechamento.configurarBotoes(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                    CardsFechamento.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null,null,null,null);
                } else if (!etapas.isConcluido()) {
                    carregarPreviewSalvo();
                    CardsFechamento.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null,null,null,null);
                    avancarPreviewFechamento.setOnClickListener((view)-> onFinalizarSalvoClick(view));
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                } else {
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                }
            }

        }
    }

    private void onFinalizarAssinadoClick(View v) {
        finalizarFechamento();
    }

    private void onFinalizarSemAssinaturaClick(View v) {
        finalizarFechamento();
    }

    private void onFinalizarSalvoClick(View v) {
        finalizarFechamento();
    }

    /**
     * Attaches the four lists to their adapters, each with a vertical linear layout. The services
     * adapter also gets the call's full service list to choose from.
     */
    private void configurarListas() {
        // Serviços do atendimento
        servicosLista.setAdapter(new ServicoAdapter(servicosSelecionados, this, servicosAtendimento));
        RecyclerView.LayoutManager layoutManagerAdic4 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layoutManagerAdic4);
        // Equipamentos do técnico
        equipamentosLista.setAdapter(new EquipamentoAdapter(this.equipamentosSelecionados, this));
        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosLista.setLayoutManager(layoutManager2);
        // Materiais
        materiaisLista.setAdapter(new MaterialAdapter(this.materiaisSelecionados, this));
        RecyclerView.LayoutManager layoutManager3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        materiaisLista.setLayoutManager(layoutManager3);

        // Equipamentos do cliente selecionados
        equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(this.equipamentosClienteSelecionados, this));
        RecyclerView.LayoutManager layoutManager5 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosClienteLista.setLayoutManager(layoutManager5);
    }

    /**
     * Leaves the mapping card. When the closing type validates mapping, it records lacre, the MAC
     * or serial, the model and, for a reserved non-condominium output, the output code and
     * integration ids. It advances only when the output is not reserved, is confirmed with a code,
     * or the address is a condominium, and a closing code and non-blank lacre exist. The next card
     * is images if they are required and not sent, otherwise avancarMovimentacoes.
     */
    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {
        // The billing position is saved whichever branch runs.
        dadosFechamento.setPosicaoCobranca(cobrancaServico.getSelectedItemPosition());
        if (this.fechamento.getValidaMapeamento()) {
            dadosFechamento.setLacre(lacre.getText().toString().trim());

            // The serial goes into the same macOnu field when Serial identification is chosen.
            if (tipoIdentificacaoOnu.equals("Mac")) {
                dadosFechamento.setMacOnu(macOnuText.getText().toString().trim());
            } else {
                dadosFechamento.setMacOnu(serialOnuText.getText().toString().trim());
            }
            // When model selection is active and the spinner listener has set
            // modeloOnuSelecionado, its description is used; otherwise the typed model.
            if (modeloOnuAtivo && modeloOnuSelecionado != null) {
                dadosFechamento.getEquipamentoOnu().setModelo(modeloOnuSelecionado.getDescricao());
            } else {
                dadosFechamento.getEquipamentoOnu().setModelo(modeloEquipamento.getText().toString().trim());
            }

            // Output code and integration ids are copied only for a reserved output outside a
            // condominium.
            if ((!this.atendimento.getEnderecoContrato().isCondominio()) && this.atendimento.getReservaSaida()) {
                dadosFechamento.setCodSaida(this.atendimento.getDadosMapeamento().getCodSaida());
                if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                    dadosFechamento.setIdLocationCM(this.atendimento.getDadosMapeamento().getIdLocationCM());
                    dadosFechamento.setIdComponenteCM(this.atendimento.getDadosMapeamento().getIdComponenteCM());
                    dadosFechamento.setIdPortaComponenteCM(this.atendimento.getDadosMapeamento().getIdPortaComponenteCM());
                }
            }
            dadosFechamento.setCodFechamento(fechamento.getCodFechamento());
            // For example, a reserved output at a non-condominium address with a code set, where
            // the box is confirmed but the output is not, fails this test and shows the
            // fill-all-fields alert.
            if ((this.dadosFechamento != null) && ((!this.atendimento.getReservaSaida()) || ((this.dadosFechamento.getCodSaida() != null) && this.caixaConfirmada && this.saidaConfirmada) || this.atendimento.getEnderecoContrato().isCondominio()) && ((this.dadosFechamento.getCodFechamento() != null) && (this.dadosFechamento.getLacre() != null) && (!this.dadosFechamento.getLacre().trim().equals("")))) {
                // The recorded MAC or serial is also copied onto the call before both are saved.
                this.atendimento.setMac_onu(this.dadosFechamento.getMacOnu());
                etapas.setMapeamentoConfirmado(true);
                salvarEtapas();
                salvarDadosFechamento();
                salvarAtendimento();
                if (this.fechamento.getImagensConclusaoVisita() && !etapas.isImagensEnviadas()) {
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    avancarMovimentacoes();
                }
            } else {
                Functions.alertInfor(findViewById(R.id.drawer), "Você deve preencher todos os campos.");
            }
        } else {
            // Closing types that don't validate mapping advance with no field checks.
            etapas.setMapeamentoConfirmado(true);
            salvarEtapas();
            salvarDadosFechamento();
            salvarAtendimento();
            if (this.fechamento.getImagensConclusaoVisita() && !etapas.isImagensEnviadas()) {
                CardsFechamento.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else {
                avancarMovimentacoes();
            }
        }
    }

    /**
     * Clears the connection-test flag and returns to the serial/MAC card when required, otherwise
     * to observation.
     */
    @OnClick({R.id.voltarTesteConexao, R.id.voltarVerificaConexao})
    public void voltarTesteConexaoEvent() {
        verificaConexao = false;
        if (etapas.isExigeSerialMac()) {
            CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
        } else {
            CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
        }
    }

    /**
     * Leaves the connection-test card straight to a refreshed preview.
     */
    @OnClick(R.id.avancarTesteConexao)
    public void avancarTesteConexaoEvent() {
        verificaConexao = false;
        atualizarPreview();
        CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    /**
     * Shows the test layout and hides the retry and back buttons. Setting the flag lets
     * atualizarEtapas return to this card.
     */
    @OnClick(R.id.verficarNovamente)
    public void verificarNovamenteEvent() {
        getTesteConexaoLayout().setVisibility(View.VISIBLE);
        getVerficarNovamente().setVisibility(View.GONE);
        voltarVerificaConexao.setVisibility(View.GONE);
        verificaConexao = true;
    }

    /**
     * Short flow goes back to the serial/MAC card or observation. Full flow goes to the connection
     * card when the supplier provisions, otherwise to mapping. The photo step is cleared in every
     * case.
     */
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        if (!RegrasFechamento.isFluxoCompleto(this.fechamento)) {
            if (etapas.isExigeSerialMac()) {
                CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
            } else {
                CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
            }

        } else {
            if (this.fornecedorSelecionado!=null && this.fornecedorSelecionado.isProvisiona()) {
                CardsFechamento.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else {
                CardsFechamento.exibirCards(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            }

        }
        tirandoFoto = false;
    }

    /**
     * If images are required and every required type is present, it uploads when there are images
     * and otherwise moves on. If required types are missing, it alerts. If images are not required
     * but some are attached, it uploads them anyway. If none are required or attached, full flow
     * moves to the movement steps and short flow to the preview. An upload hides Next, shows the
     * attaching dialog and hands the list to FechamentoService.enviarImagens.
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamento.getImagensFechamento(), tiposImagensEnviados);
        if (this.fechamento.getImagensConclusaoVisita() && permitido) {
            if (imagensFechamento.size() > 0) {
                avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                FechamentoService.enviarImagens(this, login, atendimento, imagensFechamento);
            } else {
                avancarMovimentacoes();
            }
        } else if (this.fechamento.getImagensConclusaoVisita() && !permitido) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        } else if (!this.fechamento.getImagensConclusaoVisita() && imagensFechamento.size() > 0) {
            avancarImagem.setVisibility(View.GONE);
            alertaAnexarImagens.show();
            FechamentoService.enviarImagens(this, login, atendimento, imagensFechamento);
        } else if (!this.fechamento.getImagensConclusaoVisita()) {
            this.tirandoFoto = false;
            if (RegrasFechamento.isFluxoCompleto(this.fechamento)) {
                avancarMovimentacoes();
            } else {
                atualizarPreview();
                CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            }
        } else {
            atualizarPreview();
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        }
    }

    /**
     * With optional equipment movement, Back returns to the yes/no question card. Otherwise it
     * goes back to mapping.
     */
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            voltarDadosMapeamento();
        }
    }

    /**
     * Blocks when no equipment is chosen, the call has no DocEntry and equipment movement is on.
     * Otherwise it marks equipment movement on and moves to the first later step the call's rules
     * enable: materials, then client equipment, then serial/MAC or observation. SIM opens the
     * movement card directly, while OPCIONAL opens its yes/no card. For example, materials NAO and
     * client equipment SIM opens the client card and starts loading the list.
     */
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {
        if (equipamentosSelecionados.size() < 1 && atendimento.getDocEntry() == null && this.dadosFechamento.isMovimentaEquipamento()) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            dadosFechamento.setMovimentaEquipamento(true);
            if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    carregarMateriais();
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    emMovEquipamentoCliente = true;
                    carregarEquipamentosCliente();
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else if (etapas.isExigeSerialMac()) {
                CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
            } else {
                CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Returns to the equipment step when the rules move equipment, otherwise to mapping.
     */
    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                voltarMovimentacaoEquipamento();
            } else {
                voltarDadosMapeamento();
            }
        } else {
            voltarDadosMapeamento();
        }
    }

    /**
     * Requires at least one material unless the call has a DocEntry, then moves to client
     * equipment or to serial/MAC or observation. If the call doesn't move stock, a notice is shown
     * and the flow skips to serial/MAC or observation.
     */
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {
        if (this.atendimento.getMovimentaEstoqueAtendimento()) {
            if (materiaisSelecionados.size() < 1 && atendimento.getDocEntry() == null) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
            } else {
                if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        emMovEquipamentoCliente = true;
                        carregarEquipamentosCliente();
                        CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                    } else {
                        CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }
                } else if (etapas.isExigeSerialMac()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
                }
            }

        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if (etapas.isExigeSerialMac()) {
                CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
            } else {
                CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Only in full flow. Returns to the latest enabled movement step, checking client equipment,
     * then material, then equipment, and falls back to mapping.
     */
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        if (RegrasFechamento.isFluxoCompleto(this.fechamento)) {
            if (this.atendimento.getMovimentaEstoqueAtendimento()) {
                if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    voltarMovimentacaoEquipamentoCliente();
                } else {
                    if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        voltarMovimentacaoMaterial();
                    } else {
                        if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                            voltarMovimentacaoEquipamento();
                        } else {
                            voltarDadosMapeamento();
                        }

                    }

                }

            } else {
                voltarDadosMapeamento();
            }
        }
    }

    /**
     * Requires a non-blank observation and saves it as typed, untrimmed. Next comes the
     * billing-services card when Functions.hasExibeCobranca returns true. Otherwise full flow goes
     * to the preview, and short flow goes to images if they are still needed, or else to the
     * preview.
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();
            if (Functions.hasExibeCobranca(this.fechamento, this.atendimento)) {
                CardsFechamento.exibirCard(CardsFechamento.Card.ServicoCobrancaCard.getIndice());
            } else {
                if (RegrasFechamento.isFluxoCompleto(this.fechamento)) {
                    atualizarPreview();
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                } else if (!etapas.isImagensEnviadas() && this.fechamento.getImagensConclusaoVisita()) {
                    this.tirandoFoto = true;
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    atualizarPreview();
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
                }
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Stores the ids of the chosen services in dadosFechamento, then moves to the preview, or to
     * images for a short flow that still needs them.
     */
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<>();
        for (Servico servico : this.servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }
        dadosFechamento.setServicos(servicosIds);
        if (RegrasFechamento.isFluxoCompleto(this.fechamento)) {
            atualizarPreview();
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        } else if (!etapas.isImagensEnviadas() && this.fechamento.getImagensConclusaoVisita()) {
            this.tirandoFoto = true;
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            atualizarPreview();
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        }
    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
    }

    /**
     * The dialog receives the full and chosen service lists and the RecyclerView it updates.
     */
    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {
        AdicionarServicoDialog.exibir(this, this.fechamento, this.servicosAtendimento, this.servicosSelecionados, this.servicosLista);
    }

    /**
     * Full flow returns to the serial/MAC card or observation. Short flow returns to images while
     * they are not sent, otherwise to serial/MAC or observation.
     */
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (RegrasFechamento.isFluxoCompleto(this.fechamento)) {
            if (etapas.isExigeSerialMac()) {
                CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
            } else {
                CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
            }
        } else {
            if (!etapas.isImagensEnviadas()) {
                this.tirandoFoto = true;
                CardsFechamento.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else {
                if (etapas.isExigeSerialMac()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
    }

    /**
     * A non-cancellable confirmation. Only Confirm continues, through processarFechamento.
     */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), (dialog, which)-> onConfirmarDadosFechamento(dialog, which))
                .setNegativeButton(getString(R.string.cancelar), (dialog, which)-> {});
        builder.create().show();

    }

    private void onConfirmarDadosFechamento(DialogInterface dialog, int which) {
        processarFechamento();
    }

    /**
     * Opens the signature dialog only when none is already active.
     */
    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        if(!assinaturaAtiva) {
            AssinaturaDialog.exibir(this, this.atendimento.getCodAtendimento());
        }
    }

    /**
     * With a signature, shows the attaching dialog and sends the signature file through
     * FechamentoService. Without one, shows an alert.
     */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        if (assinado) {
            alertaAnexarAssinatura.show();
            FechamentoService.enviarAssinatura(this, login, atendimento, assinaturaImagem);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    /**
     * Asks the technician to confirm the box description. An empty description shows an alert
     * instead. Confirming only sets the flag and swaps the icons, and nothing is saved here.
     */
    @OnClick(R.id.confirmarCaixa)
    public void confirmarCaixaEvent() {
        if (!this.atendimento.getDadosMapeamento().getDescricaoCaixa().trim().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.confirma_caixa));
            builder.setMessage(String.format("Confirma que a caixa escolhida é: '%s'", this.atendimento.getDadosMapeamento().getDescricaoCaixa()))
                    .setPositiveButton(getString(R.string.confirmar), (dialog, which) -> onConfirmarCaixa(dialog, which))
                    .setNegativeButton(getString(R.string.cancelar), null);
            builder.create();
            builder.show();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.validar_caixa_msg));
        }
    }

    private void onConfirmarCaixa(DialogInterface dialog, int id) {
        confirmadoCaixa.setVisibility(View.VISIBLE);
        confirmarCaixa.setVisibility(View.GONE);
        caixaConfirmada = true;
    }

    /**
     * Same confirmation for the output. An empty description points the technician to the
     * change-box dialog.
     */
    @OnClick(R.id.confirmarSaida)
    public void confirmarSaidaEvent() {
        if (!this.atendimento.getDadosMapeamento().getDescricaoSaida().trim().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.confirmacao_saida));
            builder.setMessage(String.format("Confirma que a saida escolhida é: '%s'", this.atendimento.getDadosMapeamento().getDescricaoSaida()))
                    .setPositiveButton(getString(R.string.confirmar), (dialog, which) -> onConfirmarSaida(dialog, which))
                    .setNegativeButton(getString(R.string.cancelar), null);
            builder.create();
            builder.show();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), "Não possui Saida, Adicione uma saida no Alterar Caixa.");
        }
    }

    /**
     * Confirming the output copies its code, the port number when the mapping integrator matches
     * the one named in the code, and the location/component/port ids when that integration is on,
     * then saves.
     */
    private void onConfirmarSaida(DialogInterface dialog, int id) {
        confirmadoSaida.setVisibility(View.VISIBLE);
        confirmarSaida.setVisibility(View.GONE);
        dadosFechamento.setCodSaida(this.atendimento.getDadosMapeamento().getCodSaida());
        if (this.atendimento.getDadosMapeamento().getIntegradoraMapeamento() !=null && this.atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP") ){
            dadosFechamento.getDadosOzMap().setNumeroPorta(this.atendimento.getDadosMapeamento().getNumeroPorta());
        }
        if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
            dadosFechamento.setIdLocationCM(this.atendimento.getDadosMapeamento().getIdLocationCM());
            dadosFechamento.setIdComponenteCM(this.atendimento.getDadosMapeamento().getIdComponenteCM());
            dadosFechamento.setIdPortaComponenteCM(this.atendimento.getDadosMapeamento().getIdPortaComponenteCM());
        }
        saidaConfirmada = true;
        salvarDadosFechamento();

    }

    /**
     * Clearing leitorMovEquip makes the scan result fill the MAC field.
     */
    @OnClick(R.id.abrirLeitorCodBarras)
    public void abrirLeitorEvent() {
        leitorMovEquip = false;
        LeitorCodigoBarras.abrir(this);
    }

    /**
     * Setting leitorMovEquip makes the scan result look up equipment for movement.
     */
    @OnClick(R.id.abrirLeitorCodBarrasMov)
    public void abrirLeitorMovEquipEvent() {
        leitorMovEquip = true;
        LeitorCodigoBarras.abrir(this);
    }

    /**
     * Requires a picked item and non-blank autocomplete text. The item is re-read by product code
     * for this technician. If it is found and Functions.validaMovimentacaoEquipamento allows it
     * under the call's same-type rule, it is added and removed from the suggestions. A refusal
     * shows a dialog only when repeats of one type are not allowed. The list refreshes either way.
     */
    @OnClick(R.id.addEquipamento)
    public void adicionaEquipamentoEvent() {
        if ((this.equipamentoTecnicoSelecionado == null) || this.equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        } else {
            Long selecionado = this.equipamentoTecnicoSelecionado.getCodProduto();
            Equipamento equipamento = EquipamentoDao.buscarPorProduto(login.getCodTecnico(), selecionado);
            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = this.atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, this.equipamentosSelecionados, permiteVariasMovMesmoTipoEquip, login.getIntegraSap());
                if (permitido) {
                    this.equipamentosSelecionados.add(equipamento);
                    retirarEquipamentoTecnico(this.equipamentoTecnicoSelecionado);
                } else if (!permiteVariasMovMesmoTipoEquip) {
                    Functions.DialogPers(this, getString(R.string.nao_permitido_mov_equipamento_tipo), getString(R.string.btn_ok));
                }
            }
            EquipamentoAdapter adapter = (EquipamentoAdapter) this.equipamentosLista.getAdapter();
            adapter.setEquipamentos(this.equipamentosSelecionados);
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.movimentaMaterial)
    public void selecionarMaterialEvent() {
        // The dialog gets the technician's branch from the call.
        SelecionarMaterialDialog.exibir(this, atendimento.getFilialSapTecnico());
    }

    /**
     * Shows one radio button per image type, marking the types the closing requires with "
     * (*OBRIGATÓRIO)". The click handlers strip that suffix back off. The dialog fills the screen.
     */
    private void exibirDialogoSelecionarImagem() {
        final Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();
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
        imageDialog.getWindow().setLayout(size.x, size.y); //set layout
        imageDialog.show();
    }

    /**
     * Finds the checked radio button, strips the required-type suffix and stores the type, using
     * PADRAO when it is blank. It then launches a chooser that combines a content picker with the
     * gallery picker, using the GALERIA request code that onActivityResult reads. With nothing
     * checked, an alert is shown and the dialog stays open.
     */
    private void onGaleriaClick(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View v) {
        String texto = "PADRAO";
        boolean ok = false;
        for (RadioButton temp : (List<RadioButton>) radioButtons) {
            if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString();
                texto = texto.replace(" (*OBRIGATÓRIO)", "");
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
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Same type lookup as the gallery path, then takes a photo of that type. With nothing checked,
     * the dialog stays open with an alert.
     */
    private void onTirarFotoClick(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View v) {
        String texto = "PADRAO";
        boolean ok = false;
        for (RadioButton temp : (List<RadioButton>) radioButtons) {
            if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString();
                texto = texto.replace(" (*OBRIGATÓRIO)", "");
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
     * Opens the picker only when PermissaoUtil.verificarPermissoes returns true.
     */
    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);
        if (abrirDialogo) {
            exibirDialogoSelecionarImagem();
        }
    }

    @OnClick(R.id.alterarCaixa)
    public void alterarCaixaEvent() {
        exibirDialogoObtencaoCaixa(true);
    }


    /**
     * Looks up boxes near the address for the change-box dialog. When both stored coordinates are
     * blank they are filled from the last fix, and with isErro set the fix replaces them outright.
     * When the integration flag is on, each box's outputs are sorted by the number after the first
     * space in their description. Any failure shows an alert and, if isErro was false, retries
     * once with isErro true.
     */
    public void obterCaixasAlteracao(boolean isErro) {

        alertaObtendoCaixa.show();
        if (((this.atendimento.getEnderecoContrato().getLatitude() == null) || this.atendimento.getEnderecoContrato().getLatitude().isEmpty()) && ((this.atendimento.getEnderecoContrato().getLongitude() == null) || this.atendimento.getEnderecoContrato().getLongitude().isEmpty()) && this.localizacaoAtual != null) {
            this.atendimento.getEnderecoContrato().setLatitude(String.format("%s", this.localizacaoAtual.getLatitude()));
            this.atendimento.getEnderecoContrato().setLongitude(String.format("%s", this.localizacaoAtual.getLongitude()));
            salvarAtendimento();
        }
        if (isErro && this.localizacaoAtual != null) {
            this.atendimento.getEnderecoContrato().setLatitude(String.format("%s", this.localizacaoAtual.getLatitude()));
            this.atendimento.getEnderecoContrato().setLongitude(String.format("%s", this.localizacaoAtual.getLongitude()));
            salvarAtendimento();
        }
        Call<CaixasApi> request = AtendimentoApi.buscarCaixas(
                new CaixaRequest(login, this.atendimento.getEnderecoContrato().getLatitude(), this.atendimento.getEnderecoContrato().getLongitude(), this.atendimento.getIdTipoContrato(), this.atendimento.getCondominioCM()));
        if (request != null) {
            request.enqueue(new Callback<CaixasApi>() {
                @Override
                public void onResponse(@NonNull Call<CaixasApi> call, @NonNull Response<CaixasApi> response) {
                    if (response.isSuccessful()) {
                        CaixasApi caixasApi = response.body();
                        if (caixasApi != null && caixasApi.getCaixas().size() > 0) {
                            if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                                try {
                                    for (Caixa caixa : caixasApi.getCaixas()) {
                                        // For example, "Porta 10" parses to 10 and "Porta 2" to 2,
                                        // so "Porta 2" sorts first. A parse error stops the
                                        // sorting, and outputs not yet sorted keep their order.
                                        Collections.sort(caixa.getSaidas(), (o1, o2) -> {
                                            Long id1 = Long.parseLong(o1.getDescricaoSaida().split(" ")[1]);
                                            Long id2 = Long.parseLong(o2.getDescricaoSaida().split(" ")[1]);
                                            return id1.compareTo(id2);
                                        });
                                    }
                                } catch (Exception e) {

                                }

                            }
                            caixas = caixasApi.getCaixas();
                            exibirDialogoAlterarCaixa();
                        } else {
                            alertaObtendoCaixa.dismiss();
                            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_ha_caixa_disponivel_proxima));
                            // The retry passes true, so it can repeat at most once.
                            if (!isErro)
                                obterCaixasAlteracao(true);
                        }
                    } else {
                        alertaObtendoCaixa.dismiss();
                        Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                        if (!isErro)
                            obterCaixasAlteracao(true);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CaixasApi> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                    alertaObtendoCaixa.dismiss();
                    if (!isErro)
                        obterCaixasAlteracao(true);
                }
            });
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
            alertaObtendoCaixa.dismiss();
            if (!isErro)
                obterCaixasAlteracao(true);
        }
    }

    /**
     * Bound to both the lacre and model fields. Each change saves lacre if it is not blank, and
     * saves the model from the spinner when model selection is active and a model is chosen,
     * otherwise the typed model if it is not blank.
     */
    @OnTextChanged({R.id.lacre, R.id.modeloEquipamento})
    public void lacreModeloEquipamentoChanged(CharSequence charSequence) {
        if (!lacre.getText().toString().trim().equals("")) {
            dadosFechamento.setLacre(lacre.getText().toString());
            salvarDadosFechamento();
        }

        if (modeloOnuAtivo && modeloOnuSelecionado!=null && modeloOnuSelecionado.getDescricao()!=null) {
            dadosFechamento.getEquipamentoOnu().setModelo(modeloOnuSelecionado.getDescricao());
            salvarDadosFechamento();
        } else {
            if (!modeloEquipamento.getText().toString().trim().equals("")) {
                dadosFechamento.getEquipamentoOnu().setModelo(modeloEquipamento.getText().toString());
                salvarDadosFechamento();
            }
        }
    }

    /**
     * Inflates a tile holding the thumbnail, the type label and an uploaded or not-uploaded icon
     * taken from the entry at index. The tile is inserted at grid position numImagens.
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
        temp.setOnClickListener((view) -> onPreviewImagemClick(view));
        gridImagens.addView(temp, numImagens);
    }

    /**
     * The tile's position among the grid children is also its index in imagensFechamento.
     */
    private void onPreviewImagemClick(View v) {
        int index = 0;
        for (; index < gridImagens.getChildCount(); index++) {
            if (gridImagens.getChildAt(index).equals(v)) {
                break;
            }
        }
        exibirImagem(index);
    }

    /**
     * The title reads "Imagem", the type and the one-based position. Back closes the dialog and
     * Excluir deletes the image.
     */
    private void exibirImagem(int posicao) {
        ImagemFechamento fotoFechamentoTemp = imagensFechamento.get(posicao);
        final Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), posicao + 1));

        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(v -> imageDialog.dismiss());
        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener((view)-> onExcluirImagemClick(posicao, imageDialog, view));

        ImageView image = dialogView.findViewById(R.id.imagem);

        // The file is decoded here at a quarter of its size before scaling to 380x350 for the
        // dialog.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options), 380, 350, true);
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
     * Removes the first stored path equal to the file's absolute path, and the first occurrence of
     * its type from tiposImagensEnviados. Two images of one type therefore leave one of them
     * counted. The tile and list entry at posicao are then removed, numImagens drops, and the add
     * tile shows again.
     */
    private void onExcluirImagemClick(int posicao, Dialog imageDialog, View v) {
        if (this.imagensFechamento.size() > 0) {
            int index = 0;
            boolean exclui = false;
            String imagemExcluir = this.imagensFechamento.get(posicao).getArquivo().getAbsolutePath();
            for (ImagemSalva temp : this.imagensSalvas.getImagens()) {
                if (temp.getCaminho().equals(imagemExcluir)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if (exclui) {
                this.imagensSalvas.getImagens().remove(index);
            }
            index = 0;
            exclui = false;
            String tipo = this.imagensFechamento.get(posicao).getTipo();
            for (String temp : tiposImagensEnviados) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if (exclui) {
                this.tiposImagensEnviados.remove(index);
            }
            salvarImagensSalvas();
            gridImagens.removeViewAt(posicao);
            imagensFechamento.remove(posicao);
            numImagens--;
            addImageDocumento.setVisibility(View.VISIBLE);
        }
        imageDialog.dismiss();
    }

    /**
     * Builds the change-box dialog: a box spinner from caixas, an output spinner refilled for the
     * chosen box, and a motive spinner from justificativas. Motive ERRO shows the lacre field and
     * hides Change until lacre has text. MANUTENCAO shows the maintenance text and the report
     * button. Any other motive enables Change directly. The loading dialog is dismissed just
     * before this one shows.
     */
    private void exibirDialogoAlterarCaixa() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_alterar_caixa, null);
        Spinner caixaNova = layout.findViewById(R.id.caixaNova);
        Spinner saidaNova = layout.findViewById(R.id.saidaNova);

        Spinner motivo = layout.findViewById(R.id.motivo);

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

        // With ERRO, the Change button is visible only while the lacre field has non-blank text.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
                // Choosing a box replaces the output list. saidaSelecionada is then set by the
                // output spinner's own listener.
                caixaSelecionada = caixas.get(position);
                saidas = caixaSelecionada.getSaidas();

                ArrayAdapter<Saida> adapterSaida = new ArrayAdapter<>(FechTransfEndFibraActivity.this, R.layout.layout_item_simples_spinner, saidas);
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

        ArrayAdapter<Justificativa> adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, justificativas);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        motivo.setAdapter(adapterTipoFechamento);
        motivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                justificativaSelecionada = justificativas.get(position);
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

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(layout);
        dialog.setCancelable(false);
        alterar.setOnClickListener(view-> onAlterarCaixaClick(lacre, manutencao, dialog, view));
        cancelar.setOnClickListener(v -> dialog.dismiss());
        // ReportarManutencaoClickListener receives this activity and the dialog views it needs.
        reportar.setOnClickListener(new ReportarManutencaoClickListener(this, manutencao, reportarProgress, reportar, layout, alterar, motivo));


        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        } else {
            throw new AssertionError();
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        dialog.getWindow().setLayout(size.x, size.y);
        alertaObtendoCaixa.dismiss();
        dialog.show();
    }

    /**
     * Writes the chosen box and output into the call's mapping data, with the integration ids when
     * that integration is on, otherwise clearing dadosFechamento's ids. Both confirmations are
     * reset so the technician must confirm again. The data is saved and the labels refreshed.
     */
    private void onAlterarCaixaClick(EditText lacre, EditText manutencao, Dialog dialog, View v) {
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


        String obs = justificativaSelecionada.getDescricao() + " - " +
                (justificativaSelecionada.getTipo().equals(ConstantesFechamento.ERRO.getValor()) ?
                        "Lacre Errado: " + lacre.getText().toString() :
                        justificativaSelecionada.getTipo().equals(ConstantesFechamento.MANUTENCAO.getValor()) ?
                                manutencao.getText().toString() : justificativaSelecionada.getTipo());
        // The new box and output start unconfirmed, with both confirm buttons showing again.
        confirmadoSaida.setVisibility(View.GONE);
        confirmarSaida.setVisibility(View.VISIBLE);
        confirmadoCaixa.setVisibility(View.GONE);
        confirmarCaixa.setVisibility(View.VISIBLE);
        caixaConfirmada = false;
        saidaConfirmada = false;

        salvarDadosFechamento();
        salvarAtendimento();

        // Refreshes the labels from the updated mapping. Fields the technician already filled are
        // left alone.
        preencherDadosMapeamento();
        dialog.dismiss();

    }

    /**
     * Requires non-blank maintenance text. It shows progress, disables the report button, builds a
     * message from the current box and output, the text, the technician and the current time, and
     * sends it through CaixaService.reportarManutencao.
     */
    private void enviarReporteManutencao(EditText manutencao, ProgressBar reportarProgress, Button reportar, View layout, Button alterar, Spinner motivo, View v) {
        if (!manutencao.getText().toString().trim().equals("")) {
            reportarProgress.setVisibility(View.VISIBLE);
            reportar.setEnabled(false);
            String mensagem = RegrasFechamento.montarMensagemManutencao(this.atendimento.getDadosMapeamento().getCodCaixa(),
                    this.atendimento.getDadosMapeamento().getDescricaoCaixa(),
                    this.atendimento.getDadosMapeamento().getCodSaida(),
                    this.atendimento.getDadosMapeamento().getDescricaoSaida(),
                    manutencao.getText().toString(), this.login.getNomeTecnico(),
                    this.login.getUsuario(),
                    DataUtil.agoraFormatado());

            ReporteManutencao temp = new ReporteManutencao(this.login, mensagem, this.login.getCodTecnico(), this.atendimento.getDadosMapeamento().getCodSaida(), this.atendimento.getIdTecnologia());
            CaixaService.reportarManutencao(layout, reportar, alterar, temp, motivo, manutencao, reportarProgress);
        } else {
            Functions.alertInfor(layout, getString(R.string.motivo_manutencao));
        }
    }

    /**
     * Non-cancellable. Yes starts adding a box, No just closes.
     */
    private void exibirAlertaSemMapeamento() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sem_mapeamento));
        builder.setMessage(getString(R.string.informa_sem_mapeamento))
                .setPositiveButton(getString(R.string.sim), (dialog, which) -> onConfirmarSemMapeamento(dialog,which))
                .setNegativeButton(getString(R.string.n_o), (dialog, which) -> {});
        builder.create().show();
    }

    private void onConfirmarSemMapeamento(DialogInterface dialog, int which) {
        adicionarCaixa();
    }

    /**
     * false selects the add dialog rather than the change dialog.
     */
    private void adicionarCaixa() {
        exibirDialogoObtencaoCaixa(false);
    }

    /**
     * Same lookup as obterCaixasAlteracao, with the same coordinate and single-retry rules, but no
     * output sorting. On success it opens the add dialog.
     */
    private void obterCaixasAdicao(boolean isErro) {
        alertaObtendoCaixa.show();
        if (((this.atendimento.getEnderecoContrato().getLatitude() == null) || this.atendimento.getEnderecoContrato().getLatitude().isEmpty()) && ((this.atendimento.getEnderecoContrato().getLongitude() == null) || this.atendimento.getEnderecoContrato().getLongitude().isEmpty()) && this.localizacaoAtual != null) {
            this.atendimento.getEnderecoContrato().setLatitude(String.format("%s", this.localizacaoAtual.getLatitude()));
            this.atendimento.getEnderecoContrato().setLongitude(String.format("%s", this.localizacaoAtual.getLongitude()));
            salvarAtendimento();
        }
        if (isErro && this.localizacaoAtual != null) {
            this.atendimento.getEnderecoContrato().setLatitude(String.format("%s", this.localizacaoAtual.getLatitude()));
            this.atendimento.getEnderecoContrato().setLongitude(String.format("%s", this.localizacaoAtual.getLongitude()));
            salvarAtendimento();
        }
        Call<CaixasApi> request = AtendimentoApi.buscarCaixas(
                new CaixaRequest(login, this.atendimento.getEnderecoContrato().getLatitude(), this.atendimento.getEnderecoContrato().getLongitude(), this.atendimento.getIdTipoContrato(), this.atendimento.getCondominioCM()));
        if (request != null) {
            request.enqueue(new Callback<CaixasApi>() {
                @Override
                public void onResponse(@NonNull Call<CaixasApi> call, @NonNull Response<CaixasApi> response) {
                    if (response.isSuccessful()) {
                        CaixasApi caixasApi = response.body();
                        if ((caixasApi == null) || (caixasApi.getCaixas().size() <= 0)) {
                            alertaObtendoCaixa.dismiss();
                            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_ha_caixa_disponivel_proxima));
                            if (!isErro)
                                obterCaixasAdicao(true);
                            return;
                        }
                        caixas = caixasApi.getCaixas();
                        exibirDialogoAdicionarCaixa();
                        return;
                    }
                    alertaObtendoCaixa.dismiss();
                    Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                    if (!isErro)
                        obterCaixasAdicao(true);
                }

                @Override
                public void onFailure(@NonNull Call<CaixasApi> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                    alertaObtendoCaixa.dismiss();
                    if (!isErro)
                        obterCaixasAdicao(true);
                }
            });
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
            alertaObtendoCaixa.dismiss();
            if (!isErro)
                obterCaixasAdicao(true);
        }
    }

    /**
     * Reuses the change-box layout with the motive, lacre, maintenance and report controls hidden,
     * the title set to add box and the button to add.
     */
    private void exibirDialogoAdicionarCaixa() {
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
                ArrayAdapter<Saida> adapterSaida = new ArrayAdapter<>(FechTransfEndFibraActivity.this, R.layout.layout_item_simples_spinner, saidas);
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


        final Dialog dialog = new Dialog(this);

        dialog.setContentView(layout);
        dialog.setCancelable(false);
        alterar.setOnClickListener((view)-> onConfirmarAdicionarCaixaClick(dialog, view));
        cancelar.setOnClickListener((view)-> onCancelarAdicionarCaixaClick(dialog, view));


        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        } else {
            throw new AssertionError();
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        dialog.getWindow().setLayout(size.x, size.y);
        alertaObtendoCaixa.dismiss();
        dialog.show();
    }


    /**
     * Stores the chosen box and output on the call's mapping data, with integration ids when that
     * integration is on. dadosFechamento's ids are left as they were. Both confirm buttons are
     * shown and the add button becomes change-box.
     */
    private void onConfirmarAdicionarCaixaClick(Dialog dialog, View v) {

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
        preencherDadosMapeamento();
        confirmarCaixa.setVisibility(View.VISIBLE);
        confirmarSaida.setVisibility(View.VISIBLE);
        alterarCaixa.setText(R.string.alterar_caixa);
        alterarCaixa.setOnClickListener((vs)-> onAlterarCaixaButtonClick(vs));
        dialog.dismiss();

    }

    private void onAlterarCaixaButtonClick(View vs) {
        alterarCaixaEvent();
    }

    /**
     * Cancelling hides all four confirm indicators and keeps the button on the add path.
     */
    private void onCancelarAdicionarCaixaClick(Dialog dialog, View v) {
        confirmarCaixa.setVisibility(View.INVISIBLE);
        confirmarSaida.setVisibility(View.INVISIBLE);
        confirmadoCaixa.setVisibility(View.INVISIBLE);
        confirmadoSaida.setVisibility(View.INVISIBLE);
        alterarCaixa.setText(R.string.adicionar_caixa);
        alterarCaixa.setOnClickListener((view)-> onAdicionarCaixaButtonClick(view));
        dialog.dismiss();
    }

    private void onAdicionarCaixaButtonClick(View vs) {
        adicionarCaixa();
    }

    /**
     * Shows the progress dialog, then posts the assembly to the current thread's queue so the
     * dialog can appear before the work runs.
     */
    private void processarFechamento() {
        alertaPreviewFechamento.show();
        new Handler().post(()-> montarDadosFechamento());
    }

    /**
     * Builds the final payload in dadosFechamento from the call, the screen fields and the
     * selections. It then saves it, marks the closing saved and locks the closing type. Last, it
     * either opens the signature card or sends the closing.
     */
    private void montarDadosFechamento() {
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }
        // For one named mapping integrator, copies the box, port, descriptions and full address
        // into its dedicated block.
        if (atendimento.getDadosMapeamento().getIntegradoraMapeamento()!=null && atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")) {
            Log.i("Tag", "FechTransfEndFibraActivity -> OZ_MAP");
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
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setInicioAtividade(DataUtil.formatarParaEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(this.fechamento.getCodFechamento());

        // Billing is "S" when the type charges visits and is unsolved with unproductive-visit
        // billing enabled. Otherwise, for a type that charges visits, it is "S" only when services
        // were chosen, and it is "N" for types that don't charge. For example, a solved charging
        // type with two services gives "S", and with none gives "N".
        if (this.fechamento != null && this.fechamento.getGeraCobrancaVisita()) {
            if (!this.fechamento.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca((dadosFechamento.getServicos() != null && dadosFechamento.getServicos().size() > 0) ? "S" : "N");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }
        // With an output reservation, the current output code and integration ids overwrite
        // whatever was stored earlier.
        if (this.atendimento.getReservaSaida()) {
            dadosFechamento.setCodSaida(this.atendimento.getDadosMapeamento().getCodSaida());
            if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                dadosFechamento.setIdLocationCM(this.atendimento.getDadosMapeamento().getIdLocationCM());
                dadosFechamento.setIdComponenteCM(this.atendimento.getDadosMapeamento().getIdComponenteCM());
                dadosFechamento.setIdPortaComponenteCM(this.atendimento.getDadosMapeamento().getIdPortaComponenteCM());
            }
        }
        dadosFechamento.setLacre(lacre.getText().toString().trim());

        // A MAC or serial saved earlier is kept. Only an empty value is filled from the screen.
        if (dadosFechamento.getMacOnu() == null || dadosFechamento.getMacOnu().trim().equals("")) {

            if (tipoIdentificacaoOnu.equals("Mac")) {
                dadosFechamento.setMacOnu(macOnuText.getText().toString().trim());
            } else {
                dadosFechamento.setMacOnu(serialOnuText.getText().toString().trim());
            }
        }

        // Each movement is filled only when its flag is on and its list is not empty, otherwise
        // the flag is turned off. With login.getIntegraSap() true, whole objects go in. Otherwise
        // they become code-and-quantity items.
        if ((dadosFechamento.isMovimentaMaterial()) && !(materiaisSelecionados.isEmpty())) {
            if (login.getIntegraSap()) {
                if (dadosFechamento.isMovimentaMaterial()) {
                    dadosFechamento.setMateriaisSap(materiaisSelecionados);
                }
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                for (Material mat : materiaisSelecionados) {
                    ((List) movimentacaoMaterials).add((Object) new ItemMovimentacaoMaterial(mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }
                dadosFechamento.setMovimentacoesMaterial((List) movimentacaoMaterials);
            }
            dadosFechamento.setMovimentaMaterial(true);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }
        if ((dadosFechamento.isMovimentaEquipamento()) && !(equipamentosSelecionados.isEmpty())) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosSap(equipamentosSelecionados);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();

                for (Equipamento equi : equipamentosSelecionados) {
                    ((List) movimentacaoEquipamentos).add((Object) new ItemMovimentacaoEquipamento(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacoesEquipamento((List) movimentacaoEquipamentos);
            }
            dadosFechamento.setMovimentaEquipamento(true);
        } else {
            dadosFechamento.setMovimentaEquipamento(false);
        }
        // Client items with both catalog and product ids carry the MAC, cost, product and catalog.
        // The others carry only the product code.
        if ((dadosFechamento.isMovimentaEquipamentoCliente()) && !(equipamentosClienteSelecionados.isEmpty())) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosClienteSap(equipamentosClienteSelecionados);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();
                for (Equipamento equi : equipamentosClienteSelecionados) {
                    if (equi.getIdItemCatalogo() != null && equi.getIdProduto() != null) {
                        ((List) movimentacaoEquipamentosCliente).add((Object) new ItemMovimentacaoEquipamento(equi.getMac(), equi.getValorCusto(), equi.getIdProduto(), equi.getIdItemCatalogo()));
                    } else {
                        ((List) movimentacaoEquipamentosCliente).add((Object) new ItemMovimentacaoEquipamento(equi.getCodProduto()));
                    }
                }
                dadosFechamento.setMovimentacoesEquipamentoCliente((List) movimentacaoEquipamentosCliente);
            }
            dadosFechamento.setMovimentaEquipamentoCliente(true);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
        }

        // Observação
        if (RegrasFechamento.isReagendamento(this.fechamento)) {
            String justificativa = (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) ? atendimento.getJustificativaReagendamento() : "";
            justificativa = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), justificativa, this.fechamento.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);

            String observacao = (atendimento.getObservacao() == null) ? "" : atendimento.getObservacao();
            observacao = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), observacao, this.fechamento.getDescricaoFechamento());

            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(observacao);
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else if (RegrasFechamento.isAtendimentoRealizado(this.fechamento)) {
            String justificativa = (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) ? atendimento.getJustificativaReagendamento() : "";
            justificativa = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(), justificativa, login.getNomeTecnico());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else {
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        }


        // The technician's observation and the serial/MAC are always set from the screen fields.
        dadosFechamento.setObservacaoTecnico(obsFechamentoInsCon.getText().toString());
        dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        if (atendimento.getSerialEquipamento() != null) {
            dadosFechamento.setSerialEquipamento(atendimento.getSerialEquipamento());
        }
        if (atendimento.getWifiUsuario() != null) {
            dadosFechamento.setWifiUsuario(atendimento.getWifiUsuario());
        }
        if (atendimento.getWifiSenha() != null) {
            dadosFechamento.setWifiSenha(atendimento.getWifiSenha());
        }
        salvarDadosFechamento();
        // From here the closing counts as saved, so atualizarEtapas and configurarSpinners switch
        // to the saved-closing paths.
        etapas.setFechamentoSalvo(true);
        tipoFechamento.setEnabled(false);
        salvarEtapas();
        alertaPreviewFechamento.dismiss();
        // A required signature leads to the signature card, with the dialog opened unless one is
        // active or a signature exists. Otherwise the closing is sent right away.
        if (this.fechamento.getAssinaturaDigitalObrigatoria()) {
            if (!assinaturaAtiva && !assinado) {
                AssinaturaDialog.exibir(this, this.atendimento.getCodAtendimento());
            }
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
        } else {
            if (RegrasFechamento.isFluxoCompleto(this.fechamento)) {
                finalizarFechamento();
            } else {
                if (this.fechamento.getAssinaturaDigitalObrigatoria()) {
                    if (!assinaturaAtiva && !assinado) {
                        AssinaturaDialog.exibir(this, this.atendimento.getCodAtendimento());
                    }
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
                } else {
                    finalizarFechamento();
                }
            }
        }
    }


    /**
     * Shows the sending dialog and hands the assembled data to FechamentoService.enviarFechamento.
     */
    private void finalizarFechamento() {
        alertaFechamento.show();
        FechamentoService.enviarFechamento(this, login, dadosFechamento);
    }

    /**
     * Offers two sources. The client choice passes isErro false, so the address coordinates are
     * tried first. The technician choice passes true, so the current fix replaces them.
     */
    private void exibirDialogoObtencaoCaixa(boolean isAlterarCaixa) {
        final Dialog selecionaCaixaDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_obtencao_caixa, null);
        Button tecnico = dialogView.findViewById(R.id.tecnico);
        Button cliente = dialogView.findViewById(R.id.cliente);
        cliente.setOnClickListener((view)-> onObterPorClienteClick(isAlterarCaixa, selecionaCaixaDialog, view));
        tecnico.setOnClickListener((view)-> onObterPorTecnicoClick(isAlterarCaixa, selecionaCaixaDialog, view));
        selecionaCaixaDialog.setContentView(dialogView);
        if (selecionaCaixaDialog.getWindow() != null) {
            selecionaCaixaDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        } else {
            throw new AssertionError();
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        selecionaCaixaDialog.getWindow().setLayout(size.x, size.y);
        selecionaCaixaDialog.show();
    }

    private void onObterPorClienteClick(boolean isAlterarCaixa, Dialog selecionaCaixaDialog, View button) {
        if (isAlterarCaixa) {
            obterCaixasAlteracao(false);
        } else {
            obterCaixasAdicao(false);
        }
        selecionaCaixaDialog.dismiss();
    }

    private void onObterPorTecnicoClick(boolean isAlterarCaixa, Dialog selecionaCaixaDialog, View v) {
        if (isAlterarCaixa) {
            obterCaixasAlteracao(true);
        } else {
            obterCaixasAdicao(true);
        }
        selecionaCaixaDialog.dismiss();
    }

    /**
     * Puts the equipment back into the autocomplete suggestions.
     */
    private void devolverEquipamentoTecnico(Equipamento equipamento) {
        this.adapterEquipamentoTecnico.add(equipamento);
    }

    /**
     * Removes the first chosen item with the same product code, returns it to the suggestions, and
     * refreshes the list.
     */
    public void removerEquipamento(Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;
            while (index < this.equipamentosSelecionados.size() && this.equipamentosSelecionados.get(index).getCodProduto().longValue() != equipamento.getCodProduto().longValue()) {
                index++;
            }
            this.equipamentosSelecionados.remove(index);
            devolverEquipamentoTecnico(equipamento);
        }
        EquipamentoAdapter adapter = (EquipamentoAdapter) this.equipamentosLista.getAdapter();
        adapter.setEquipamentos(this.equipamentosSelecionados);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the item from the suggestions and clears the typed text, ready for the next pick.
     */
    private void retirarEquipamentoTecnico(Equipamento equipamento) {
        this.adapterEquipamentoTecnico.remove(equipamento);
        this.equipamentosAutoComplete.setText("");
    }

    /**
     * Removes the first chosen material with the same material code and refreshes the material
     * list.
     */
    public void removerMaterial(Material material) {
        if (material != null) {
            int index = 0;
            while (index < this.materiaisSelecionados.size() && this.materiaisSelecionados.get(index).getCodMaterial().longValue() != material.getCodMaterial().longValue()) {
                index++;
            }
            this.materiaisSelecionados.remove(index);
        }
        MaterialAdapter adapterLista = (MaterialAdapter) this.materiaisLista.getAdapter();
        adapterLista.setMateriais(this.materiaisSelecionados);
        adapterLista.notifyDataSetChanged();
    }

    /**
     * Marks the photo step, creates a file named for the type and contract, and passes its
     * FileProvider URI to the camera as the output. The entry and its type are added before the
     * camera returns, and onActivityResult removes them from index numImagens if the capture
     * fails. Nothing happens if no camera app resolves the intent.
     */
    private void tirarFoto(String tipo) {
        this.tirandoFoto = true;
        Intent pictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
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
                // "output" is the extra key the camera reads for the target URI.
                pictureIntent.putExtra("output", photoURI);
                imagensFechamento.add(new ImagemFechamento(photoFile, tipo));
                tiposImagensEnviados.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Handles barcode scans, camera captures and gallery picks. A scan meant for the MAC field has
     * its colons stripped and is accepted only at 12 characters. For example, "AA:BB:CC:DD:EE:FF"
     * becomes "AABBCCDDEEFF", and anything else clears the field with a toast. A scan for
     * equipment movement looks the equipment up by that MAC. A successful camera or gallery result
     * adds a tile, and a failed camera result drops the pending entry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        File imagemDst;
        try {
            IntentResult intentResult;
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && !this.leitorMovEquip) {
                intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                String macAddress = "";
                if ((intentResult != null) && (intentResult.getContents() != null)) {
                    macAddress = intentResult.getContents().replace(":", "");
                    if (macAddress.length() != 12) {
                        Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                        macAddress = "";
                    }
                    this.macOnuText.setText(macAddress);
                }
            } else if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && this.leitorMovEquip) {
                intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if ((intentResult != null) && (intentResult.getContents() != null)) {
                    String macAddress = intentResult.getContents().replace(":", "");
                    if (macAddress.length() == 12) {
                        EquipamentoLeitorDialog.buscarPorMac(this, macAddress);
                    } else {
                        Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (!emMovEquipamentoCliente && !this.leitorMovEquip) {
                this.tirandoFoto = true;
            }
            if (resultCode == RESULT_OK) {
                File foto;
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // The pending camera entry sits at index numImagens, because tirarFoto
                    // appended it when the count was that value.
                    foto = imagensFechamento.get(numImagens).getArquivo();
                    String caminho = foto.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap image = BitmapFactory.decodeFile(caminho, options);
                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                    adicionarPreviewImagem(compressed, numImagens);
                    numImagens++;
                    if (numImagens >= maxImagens) {
                        addImageDocumento.setVisibility(View.GONE);
                    }
                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagensSalvas();
                }

                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked image is first copied to a temporary file, then into a new file
                    // named for the type and contract, which becomes the stored image.
                    File imagemTemp = ArquivoUtil.copiarImagemGaleria(this, resultData.getData(), tipoImagemSelecionada, atendimento.getCodContrato());
                    if (imagemTemp != null) {
                        String str = this.tipoImagemSelecionada;
                        String tipoImagemFinal = "PADRAO";
                        if (str != null && !str.trim().equals("")) {
                            tipoImagemFinal = this.tipoImagemSelecionada;
                        }
                        this.tipoImagemSelecionada = tipoImagemFinal;
                        imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoImagemFinal, atendimento.getCodContrato());
                        ArquivoUtil.copiarArquivo(imagemTemp, imagemDst);
                        this.imagensFechamento.add(new ImagemFechamento(imagemDst, this.tipoImagemSelecionada));
                        this.tiposImagensEnviados.add(this.tipoImagemSelecionada);
                        String caminho = imagemDst.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap image = BitmapFactory.decodeFile(caminho, options);
                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                        adicionarPreviewImagem(compressed, numImagens);
                        this.numImagens++;
                        if (this.numImagens >= this.maxImagens) {
                            addImageDocumento.setVisibility(View.GONE);
                        }
                        this.imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagensSalvas();
                    }
                }
            } else if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                imagensFechamento.remove(numImagens);
                tiposImagensEnviados.remove(numImagens);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Same cleanup when decoding or copying throws. The size check stops remove from being
            // called when the pending entry is missing.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                if (imagensFechamento.size() > numImagens) {
                    imagensFechamento.remove(numImagens);
                    tiposImagensEnviados.remove(numImagens);
                }
            }
        }
        // Camera and gallery results end with only the image card shown; a scan stays on its step.
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) CardsFechamento.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
    }

    public void salvarEtapas() {
        EtapasDao.salvar(this.etapas);
    }

    public void salvarDadosFechamento() {
        DadosFechamentoDao.salvar(this.dadosFechamento);
    }

    /**
     * Lists equipamentosTecnico with the current choice marked and scrolls to the last chosen
     * position. Cancel closes without changes.
     */
    @OnClick(R.id.selecionarOnu)
    public void selecionarOnuEvent() {

        View layout = LayoutInflater.from(FechTransfEndFibraActivity.this).inflate(R.layout.dialog_selecionar_onu, null);

        RecyclerView list = layout.findViewById(R.id.listOnu);
        Button cancelar = layout.findViewById(R.id.cancelar);
        Button confirmar = layout.findViewById(R.id.confirmar);

        final Dialog dialog = new Dialog(FechTransfEndFibraActivity.this);
        dialog.setContentView(layout);
        dialog.setCancelable(false);

        list.setAdapter(new OnuAdapter(equipamentosTecnico, FechTransfEndFibraActivity.this, equipamentoOnuSelecionado));
        list.setLayoutManager(new LinearLayoutManager(FechTransfEndFibraActivity.this, RecyclerView.VERTICAL, false));

        list.scrollToPosition(posicaoOnu);
        cancelar.setOnClickListener((v)-> dialog.dismiss());


        confirmar.setOnClickListener((view)-> onConfirmarOnuClick(list, dialog, view));

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        } else {
            throw new AssertionError();
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        dialog.getWindow().setLayout(size.x, size.y);
        alertaObtendoCaixa.dismiss();
        dialog.show();

    }

    /**
     * Takes the adapter's selection and shows its MAC with dashes and spaces turned into colons
     * (for example, "AA-BB CC" becomes "AA:BB:CC") along with its serial. It then stores the raw
     * MAC or the serial, depending on the identification type. Errors are logged, and the dialog
     * always closes.
     */
    private void onConfirmarOnuClick(RecyclerView list, Dialog dialog, View v) {

        try {
            OnuAdapter adapterOnu = (OnuAdapter) list.getAdapter();
            equipamentoOnuSelecionado = adapterOnu.getSelecionado();
            if (equipamentoOnuSelecionado != null) {
                OnuAdapter adapterOnuAtual = (OnuAdapter) list.getAdapter();
                posicaoOnu = adapterOnuAtual.getPosicaoSelecionada();
                macOnuText.setText(equipamentoOnuSelecionado.getMac().replace("-", ":").replace(" ", ":"));
                serialOnuText.setText(equipamentoOnuSelecionado.getSerialNumber());

                if (tipoIdentificacaoOnu.equals("Mac")) {
                    dadosFechamento.setMacOnu(equipamentoOnuSelecionado.getMac());
                } else {
                    dadosFechamento.setMacOnu(equipamentoOnuSelecionado.getSerialNumber());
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
        OrdemServicoDialog.visualizar(this, login, this.atendimento);
    }

    @OnClick(R.id.fecharAtendimento)
    public void fecharEvent() {
        // Hands the call and login to Functions.atualizaAtendimentos.
        Functions.atualizaAtendimentos(this, atendimento, login);
    }


    /**
     * Works once per activity. It hides the mapping Next button while authorization is requested,
     * and retornoAutorizacaoTroca shows it again only on success.
     */
    @OnClick(R.id.trocouEquipamento)
    public void trocouEquipamentoEvent() {
        if (autorizacaoRealizada == false) {
            alertaTrocouEquipamento.show();
            avancarDadosMapeamento.setVisibility(View.INVISIBLE);
            new Handler().post(()-> iniciarAutorizacaoTroca());
        } else {
            Functions.alertInfor(drawer, getString(R.string.autorizacao_realizada));
        }

    }

    private void iniciarAutorizacaoTroca() {
        CaixaService.solicitarAutorizacaoTroca(this, login);
    }

    /**
     * Closes the waiting dialog and shows the message. An error keeps mapping Next hidden, while
     * success records the authorization and shows it.
     */
    public void retornoAutorizacaoTroca(String mensagem, boolean erro) {
        alertaTrocouEquipamento.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(mensagem)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {});
        builder.create().show();

        if (erro) {
            avancarDadosMapeamento.setVisibility(View.INVISIBLE);
        } else {
            autorizacaoRealizada = true;
            avancarDadosMapeamento.setVisibility(View.VISIBLE);
        }

    }

    @OnClick(R.id.provisionarEquipamento)
    public void provisionarEquipamentoEvent() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.voce_deseja_realizar_provisionamento)
                .setPositiveButton(R.string.sim, (di,which)-> onConfirmarProvisionamento(di,which))
                .setNegativeButton(R.string.n_o, (di,which)-> onRecusarProvisionamento(di,which));
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Passes the box code from the mapping data, or null when there is none, along with the call,
     * supplier and model details, to the provisioning fragment.
     */
    private void onConfirmarProvisionamento(DialogInterface dialog, int which) {
        String idCaixa = atendimento.getDadosMapeamento() != null ? atendimento.getDadosMapeamento().getCodCaixa() : null;

        RealizaProvisionamento realizaProvisionamento =
                RealizaProvisionamento.newInstance(this, atendimento.getCodAtendimento(),
                        atendimento.getNomeCliente(), atendimento.getWifiUsuario(),
                        atendimento.getWifiSenha(), false,
                        fornecedorSelecionado.getTipoEquipamento(), atendimento.getFornecedorEquipamentos(),
                        atendimento.getCodContrato(), atendimento.getEnderecoContrato().getIdCidade(),
                        idCaixa, modeloOnuSelecionado,
                        modeloOnuAtivo);
        realizaProvisionamento.show(getSupportFragmentManager(), "");
    }

    /**
     * A refusal is only set in memory and is stored at the next salvarEtapas.
     */
    private void onRecusarProvisionamento(DialogInterface dialog, int which) {
        etapas.setProvisionamentoRecusado(true);
    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        voltarDadosMapeamento();
    }

    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        // Back from the material question returns to the equipment step when equipment moves,
        // otherwise to mapping.
        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            voltarMovimentacaoEquipamento();
        } else {
            voltarDadosMapeamento();
        }
    }

    @OnClick(R.id.voltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        // Back from the client-equipment question returns to the latest enabled earlier step:
        // material, then equipment, then mapping.
        if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            voltarMovimentacaoMaterial();
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                voltarMovimentacaoEquipamento();
            } else {
                voltarDadosMapeamento();
            }
        }
    }

    /**
     * Yes opens the equipment card. No turns equipment off and moves to the next enabled step:
     * material, then client equipment, then serial/MAC or observation. With neither checked, it
     * only saves.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        if (groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(true);
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else if (groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    carregarMateriais();
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else {
                dadosFechamento.setMovimentaMaterial(false);
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        emMovEquipamentoCliente = true;
                        carregarEquipamentosCliente();
                        CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                    } else {
                        CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                    }
                } else {
                    dadosFechamento.setMovimentaEquipamentoCliente(false);
                    if (etapas.isExigeSerialMac()) {
                        CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
                    }
                }
            }

        }
        salvarDadosFechamento();
    }

    /**
     * Yes opens the material card and loads materials. Anything else turns materials off and
     * continues with client equipment or serial/MAC or observation.
     */
    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        if (groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            dadosFechamento.setMovimentaMaterial(true);
            carregarMateriais();
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    emMovEquipamentoCliente = true;
                    carregarEquipamentosCliente();
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else {
                dadosFechamento.setMovimentaEquipamentoCliente(false);
                if (etapas.isExigeSerialMac()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
        salvarDadosFechamento();
    }

    /**
     * Yes opens the client-equipment card and loads the list. Anything else turns it off and moves
     * to serial/MAC or observation.
     */
    @OnClick(R.id.avancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()) {
            dadosFechamento.setMovimentaEquipamentoCliente(true);
            emMovEquipamentoCliente = true;
            carregarEquipamentosCliente();
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
            if (etapas.isExigeSerialMac()) {
                CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
            } else {
                CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
            }
        }
        salvarDadosFechamento();
    }

    /**
     * Adds the selected client item unless one with the same product code is already chosen.
     * Either way the item is taken out of the available list and the chosen list refreshes.
     */
    @OnClick(R.id.addEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {
        this.equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getSelectedItem();
        if (equipamentoClienteSelecionado != null) {
            boolean add = true;
            for (Equipamento equ : equipamentosClienteSelecionados) {
                if (equ.getCodProduto().longValue() == equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }
            if (add) {
                equipamentosClienteSelecionados.add(equipamentoClienteSelecionado);
            }
            removerEquipamentoClienteDisponivel(equipamentoClienteSelecionado);
            equipamentoClienteSelecionado = null;
            EquipamentoClienteAdapter adapter = (EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter();
            adapter.setEquipamentos(equipamentosClienteSelecionados);
            adapter.notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }

    }

    /**
     * Leaving the client card clears its flag. Optional movement returns to its yes/no card,
     * otherwise to the latest enabled earlier step.
     */
    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        emMovEquipamentoCliente = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            voltarMovimentacaoMaterial();
        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            voltarMovimentacaoEquipamento();
        } else {
            voltarDadosMapeamento();
        }
    }

    /**
     * Requires at least one client item unless the call has a DocEntry, then moves to serial/MAC
     * or observation.
     */
    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {
        if (equipamentosClienteSelecionados.size() < 1 && atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            emMovEquipamentoCliente = false;
            if (etapas.isExigeSerialMac()) {
                CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
            } else {
                CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Removes the first available item with the same product code, if there is one.
     */
    private void removerEquipamentoClienteDisponivel(Equipamento equipamento) {
        boolean ok = false;
        int index = 0;
        while (index < this.adapterEquipamentoCliente.getCount()) {
            if (equipamento.getCodProduto().longValue() == this.adapterEquipamentoCliente.getItem(index).getCodProduto().longValue()) {
                ok = true;
                break;
            }
            index++;
        }
        if (ok) {
            Equipamento equiRemove = this.adapterEquipamentoCliente.getItem(index);
            this.adapterEquipamentoCliente.remove(equiRemove);
        }
    }

    /**
     * Removes the first chosen item with the same product code, returns it to the available list,
     * and refreshes the chosen list.
     */
    public void removerEquipamentoCliente(Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;
            while (index < this.equipamentosClienteSelecionados.size()) {
                if (this.login.getIntegraSap().booleanValue()) {
                    if (this.equipamentosClienteSelecionados.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                        break;
                    }
                }
                if (this.equipamentosClienteSelecionados.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }
                index++;
            }
            this.equipamentosClienteSelecionados.remove(index);
            devolverEquipamentoCliente(equipamento);
        }
        EquipamentoClienteAdapter adapter = (EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter();
        adapter.setEquipamentos(equipamentosClienteSelecionados);
        adapter.notifyDataSetChanged();
    }

    private void devolverEquipamentoCliente(Equipamento equipamento) {
        adapterEquipamentoCliente.add(equipamento);
    }

    /**
     * An upgrade/downgrade reads the equipment from the old contract, otherwise from the current
     * one. With login.getIntegraSap() true, the lookup also passes the login and client code.
     */
    private void buscarEquipamentosCliente() {
        if (atendimento.getTipoServico().equalsIgnoreCase(TipoServico.UPGRADE_DOWNGRADE.getValor())) {
            if (login.getIntegraSap()) {
                EquipamentoClienteService.buscarEquipamentosSap(this, login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
            } else {
                EquipamentoClienteService.buscarEquipamentos(atendimento.getCodContratoAntigo(), this);
            }
        } else if (login.getIntegraSap()) {
            EquipamentoClienteService.buscarEquipamentosSap(this, login, atendimento.getCodCliente(), atendimento.getCodContrato());
        } else {
            EquipamentoClienteService.buscarEquipamentos(atendimento.getCodContrato(), this);
        }
    }

    /**
     * Fetches only when nothing is available and nothing is chosen, so returning to the card
     * doesn't fetch again.
     */
    public void carregarEquipamentosCliente() {
        if (this.adapterEquipamentoCliente == null || this.adapterEquipamentoCliente.isEmpty()) {
            if (this.equipamentosClienteSelecionados == null || this.equipamentosClienteSelecionados.isEmpty()) {
                alertaEquipamentosCliente.show();
                buscarEquipamentosCliente();
                emMovEquipamentoCliente = true;
            }
        }
    }

    /**
     * Receives the fetched equipment, builds the available-items adapter that the add and remove
     * methods use, and closes the loading dialog.
     */
    public void exibirEquipamentosCliente(List<Equipamento> equipamentos) {
        this.setEquipamentosCliente(equipamentos);
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelectedListener(this));
        adapterEquipamentoCliente = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, equipamentosCliente);
        equipamentoCliente.setAdapter(adapterEquipamentoCliente);

        alertaEquipamentosCliente.dismiss();
    }

    public void selecionarEquipamentoCliente(Integer position) {
        this.equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getItemAtPosition(position);

    }

    /**
     * Clears the photo step and marks the client step, so atualizarEtapas stays on the client card
     * while the fragment is open.
     */
    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        tirandoFoto = false;
        emMovEquipamentoCliente = true;
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment.newInstance("Verificar Equipamento SAP", atendimento.getCodCliente(), login.getIntegraSap());
        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    /**
     * Same flags as verificarEquipamentoEvent, set before opening the registration fragment.
     */
    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        tirandoFoto = false;
        emMovEquipamentoCliente = true;
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.newInstance("Cadastra Equipamento", this, login.getIntegraSap());

        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Appends without a duplicate check, unlike adicionaEquipamentoClienteEvent.
     */
    public void adicionarEquipamentoCliente(Equipamento equipamento) {
        equipamentosClienteSelecionados.add(equipamento);
        EquipamentoClienteAdapter adapter = (EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter();
        adapter.setEquipamentos(equipamentosClienteSelecionados);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requires a non-blank serial/MAC. Next comes images when they are required and not sent,
     * otherwise observation with a refreshed preview.
     */
    @OnClick(R.id.avancarSerialMacFechamento)
    public void avancarSerialMacEvent() {
        if (!serialMacFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
            salvarDadosFechamento();
            if (!etapas.isImagensEnviadas() && this.fechamento.getImagensConclusaoVisita()) {
                this.tirandoFoto = true;
                CardsFechamento.exibirCard(CardsFechamento.Card.ImagensFechamento.getIndice());
            } else {
                atualizarPreview();
                CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_serial_ou_mac));
        }
    }

    @OnClick(R.id.voltarSerialMacFechamento)
    public void voltarSerialMacEvent() {
        // With optional equipment movement, Back goes to the image card, otherwise to mapping.
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            CardsFechamento.exibirCard(CardsFechamento.Card.ImagensFechamento.getIndice());
        } else {
            voltarDadosMapeamento();
        }
    }


    // Voltar cards
    private void voltarMovimentacaoEquipamento() {
        // Returns to the equipment card if equipment movement was chosen, otherwise to its yes/no
        // card.
        if (this.dadosFechamento.isMovimentaEquipamento()) {
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    private void voltarMovimentacaoEquipamentoCliente() {
        // Returns to the client-equipment card, marking that step active, if client movement was
        // chosen, otherwise to its yes/no card.
        if (this.dadosFechamento.isMovimentaEquipamentoCliente()) {
            emMovEquipamentoCliente = true;
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }

    }

    private void voltarMovimentacaoMaterial() {
        // Returns to the material card if material movement was chosen, otherwise to its yes/no
        // card.
        if (this.dadosFechamento.isMovimentaMaterial()) {
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    private void voltarDadosMapeamento() {
        // Goes to the image card while images are required and not sent. Otherwise it goes to the
        // connection card for a provisioning supplier, or to mapping.
        if (this.fechamento.getImagensConclusaoVisita() && !etapas.isImagensEnviadas()) {
            this.tirandoFoto = true;
            CardsFechamento.exibirCards(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            if (this.fornecedorSelecionado!=null && this.fornecedorSelecionado.isProvisiona()) {
                CardsFechamento.exibirCards(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else {
                CardsFechamento.exibirCards(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            }

        }
    }

    /**
     * Starts the movement steps. For the first rule that isn't NAO, checking equipment, then
     * material, then client equipment, SIM opens the movement card and OPCIONAL opens its yes/no
     * card. With every rule NAO it moves to serial/MAC or observation. A call that doesn't move
     * stock shows a notice and skips ahead the same way.
     */
    public void avancarMovimentacoes() {
        if (this.atendimento.getMovimentaEstoqueAtendimento()) {
            if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamento(true);

                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    carregarMateriais();
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                    carregarEquipamentosCliente();
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
                } else {
                    CardsFechamento.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                }
            } else {
                if (etapas.isExigeSerialMac()) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if (etapas.isExigeSerialMac()) {
                CardsFechamento.exibirCard(CardsFechamento.Card.SerialMacFechamentoCard.getIndice());
            } else {
                CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Materials are fetched only when login.getIntegraSap() is false. The loading dialog closes
     * elsewhere.
     */
    public void carregarMateriais() {
        if (!login.getIntegraSap()) {
            alertaObtendoMaterial.show();
            FechamentoService.buscarMateriais(this, login);
        }
    }

    public Etapas getEtapas() {
        return etapas;
    }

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
        return this.statusTecnico;
    }

    public void setAssinaturaAtiva(boolean assinaturaAtiva) {
        this.assinaturaAtiva = assinaturaAtiva;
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

    public Dialog getAtualizandoAtendimento() {
        return atualizandoAtendimento;
    }

    public void setAtualizandoAtendimento(Dialog atualizandoAtendimento) {
        this.atualizandoAtendimento = atualizandoAtendimento;
    }

    public void setAlertaObtendoCaixa(Dialog alertaObtendoCaixa) {
        this.alertaObtendoCaixa = alertaObtendoCaixa;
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

    public Dialog getDialogoAnexarImagens() {
        return this.alertaAnexarImagens;
    }
    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }





    /**
     * Returns 0 while no billing position has been recorded.
     */
    public Integer getCobrancaAnterior() {
        return (this.cobrancaAnterior != null) ? this.cobrancaAnterior : 0;
    }

    /**
     * When the payload's billing flag is "N", the billing service id is also cleared.
     */
    public void setCobrancaAnterior(Integer cobrancaAnterior) {
        this.cobrancaAnterior = cobrancaAnterior;
        if ("N".equals(dadosFechamento.getGeraCobranca())) {
            dadosFechamento.setIdServicoCobranca(null);
            Log.e("setCobrancaAnterior", "" + dadosFechamento.getIdServicoCobranca());
        }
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

    public void setAlertaMovimentacaoSAP(Dialog alertaMovimentacaoSAP) {
        this.alertaMovimentacaoSAP = alertaMovimentacaoSAP;
    }

    public void setAlertaTrocouEquipamento(Dialog alertaTrocouEquipamento) {
        this.alertaTrocouEquipamento = alertaTrocouEquipamento;
    }



    public Login getLogin() {
        return login;
    }

    public void setAlertaObtendoEquipamento(Dialog alertaObtendoEquipamento) {
        this.alertaObtendoEquipamento = alertaObtendoEquipamento;
    }



    public Dialog getAlertaObtendoMaterial() {
        return this.alertaObtendoMaterial;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public EquipamentoAutoCompleteAdapter getAdapterEquipamentoTecnico() {
        return adapterEquipamentoTecnico;
    }

    public List<Material> getMateriaisSelecionados() {
        return this.materiaisSelecionados;
    }

    public void setEquipamentoTecnicoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoTecnicoSelecionado = equipamentoTecnicoSelecionado;
    }


    public Date getUltimoProvisionamento() {
        return atendimento.getUltimoProvisionamento();
    }

    public void setAlertaEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.alertaEquipamentosCliente = alertaEquipamentosCliente;
    }

    /**
     * Updates the call's last provisioning time and saves the call at once.
     */
    public void setUltimoProvisionamento(Date date) {
        atendimento.setUltimoProvisionamento(date);
        salvarAtendimento();
    }

    private void setEquipamentosCliente(List<Equipamento> equipamentosCliente) {
        this.equipamentosCliente = equipamentosCliente;
    }


    /**
     * Releases CardsFechamento and unbinds the ButterKnife views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CardsFechamento.liberar();
        unbinder.unbind();
    }

    /**
     * Entry point for ReportarManutencaoClickListener, passing the dialog's views through to
     * enviarReporteManutencao.
     */
    public void onReportarManutencaoClick(EditText text, ProgressBar bar, Button button, View view, Button button1, Spinner spinner,
            View view1) {
        enviarReporteManutencao(text, bar, button, view, button1, spinner, view1);
    }


}
