/*
 * Runs the closing of one field service visit as a sequence of cards on one screen. It loads the
 * visit by the code passed in the intent and restores the locally saved Etapas, DadosFechamento,
 * AtivarPlano and ImagensSalvas records. The technician then fills ONU identity, seal, signal, box
 * and port, photos, stock movements, observation, services and signature, after which
 * montarDadosFechamento assembles the closing and FechamentoService sends it.
 * FechMigraFibraCards.exibirCards switches the visible card, atualizarBotoesEtapa picks one from
 * the Etapas flags, and the four records are written back through their DAOs on pause and back.
 */
package br.net.rallazo.Activity.Fechamento.Migracao.Fibra;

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

import br.net.rallazo.Activity.Fragment.CadastraEquipamentoRetirada;
import br.net.rallazo.Activity.Fragment.RealizaProvisionamento;
import br.net.rallazo.Activity.Fragment.VerificaEquipamentoSapFragment;
import br.net.rallazo.Activity.dialog.migracao.MigracaoDialogs;
import br.net.rallazo.Activity.comum.fechamento.regras.RegrasFechamento;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.MacOnuTextWatcher;
import br.net.rallazo.Adapter.MacOuSerialSelectedListener;
import br.net.rallazo.Adapter.ModeloOnuSelectedListener;
import br.net.rallazo.Adapter.TipoFornecedorAdapter;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener;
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
import br.net.rallazo.Util.dialog.documento.AssinaturaDialog;
import br.net.rallazo.Util.dialogos.assinatura.VisualizarOsDialog;
import br.net.rallazo.Util.dialogos.estoque.EquipamentoPorMacDialog;
import br.net.rallazo.Util.dialogo.estoque.SelecionarMaterialDialog;
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoBarras;
import br.net.rallazo.Util.dialogos.servico.SelecionarServicoDialog;
import br.net.rallazo.rede.api.AtendimentoApi;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.ativacao.AtivarPlanoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.ui.estoque.adapter.EquipamentoClienteAdapter;
import br.net.rallazo.lista.estoque.adapter.EquipamentoMovimentadoAdapter;
import br.net.rallazo.lista.estoque.adapter.MaterialMovimentadoAdapter;
import br.net.rallazo.lista.onu.adapter.OnuAdapter;
import br.net.rallazo.lista.servico.adapter.ServicoAdapter;
import br.net.rallazo.servico.EquipamentoClienteService;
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
 * The activity keeps its working state in fields rather than in saved instance state; the durable
 * copy is the set of DAO records keyed by the visit code, so a recreated activity rebuilds itself
 * from them in onStart.
 */
public class FechMigraFibraActivity extends AppCompatActivity {

    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;

    @BindView(R.id.saidaPreview)
    TextView saidaPreview;

    @BindView(R.id.caixaPreview)
    TextView caixaPreview;

    @BindView(R.id.confirmadoCaixa)
    ImageView confirmadoCaixa;

    /**
     * Shown until the box is confirmed; confirmarCaixaSelecionada and atualizarBotoesCaixa swap it
     * with the confirmadoCaixa tick, and INVISIBLE is used where the row must keep its space.
     */
    @BindView(R.id.confirmarCaixa)
    Button confirmarCaixa;

    @BindView(R.id.descricaoCaixa)
    TextView descricaoCaixa;

    @BindView(R.id.descricaoSaida)
    TextView descricaoSaida;

    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;

    /**
     * Holds the MAC typed, scanned or picked from the ONU list; a MacOnuTextWatcher is attached in
     * onCreate, and salvarAtivacao and montarDadosFechamento read this field only while
     * tipoIdentificacaoOnu is "Mac".
     */
    @BindView(R.id.macOnuText)
    EditText macOnuText;

    /**
     * Read instead of macOnuText whenever tipoIdentificacaoOnu is "Serial"; confirmarSelecaoOnu
     * fills both fields so switching mode afterwards still finds a value.
     */
    @BindView(R.id.serialOnuText)
    EditText serialOnuText;

    /**
     * Changes are mirrored into ativarPlano and dadosFechamento by lacreChanged, but only while
     * the trimmed text is non-blank, so clearing the field leaves the last stored seal in place.
     */
    @BindView(R.id.lacre)
    EditText lacre;

    /**
     * Yes/no answer read by avancarTemMovimentacaoEvent; if neither button is checked that handler
     * moves to no card and only saves dadosFechamento.
     */
    @BindView(R.id.groupSimNao)
    RadioGroup groupSimNao;

    /**
     * Read by avancarTemMovimentacaoMaterialEvent, where anything other than the yes button counts
     * as no, including no choice at all.
     */
    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;

    /**
     * Read by avancarTemMovimentacaoEquiClienteEvent; as with materials, an unchecked group is
     * treated as no.
     */
    @BindView(R.id.groupSimNaoEquiCliente)
    RadioGroup groupSimNaoEquiCliente;

    @BindView(R.id.simMov)
    RadioButton simMov;

    @BindView(R.id.naoMov)
    RadioButton naoMov;

    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;

    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;

    @BindView(R.id.simMovEquiCliente)
    RadioButton simMovEquiCliente;

    @BindView(R.id.naoMovEquiCliente)
    RadioButton naoMovEquiCliente;

    @BindView(R.id.criarEquipamento)
    Button criarEquipamento;

    @BindView(R.id.verificarEquipamento)
    Button verificarEquipamento;

    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;

    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;

    /**
     * Every text change is written to ativarPlano by qualidadeSinalChanged, blank included;
     * atualizarPreviews falls back to the stored signal when this field is blank.
     */
    @BindView(R.id.qualidadeSinal)
    EditText qualidadeSinal;

    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;

    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;

    /**
     * Offers "Mac" at position 0 and "Serial" at position 1; MacOuSerialSelectedListener forwards
     * the position to selecionarTipoIdentificacao.
     */
    @BindView(R.id.mac_ou_serial)
    Spinner macOuSerialSpinner;

    /**
     * Suggests the technician's equipment after one typed character; choosing a suggestion adds it
     * straight to equipamentosMovimentados through selecionarEquipamentoTecnico.
     */
    @BindView(R.id.equipamentosSpinner)
    AutoCompleteTextView equipamentosAutoComplete;

    /**
     * Shows equipamentosMovimentados through EquipamentoMovimentadoAdapter; the handlers that
     * change the list pass it back to the adapter before notifyDataSetChanged.
     */
    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;

    /**
     * Shows equipamentosClienteMovimentados; the remove callback of its adapter lands in
     * removerEquipamentoCliente.
     */
    @BindView(R.id.equipamentosClienteLista)
    RecyclerView equipamentosClienteLista;

    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;

    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;

    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;

    @BindView(R.id.avancarEquipamentoCliente)
    Button avancarEquipamentoCliente;

    @BindView(R.id.confirmarSaida)
    Button confirmarSaida;

    @BindView(R.id.confirmadoSaida)
    ImageView confirmadoSaida;

    /**
     * Backed by adapterEquipamentoCliente, built in carregarEquipamentosCliente; items move
     * between this spinner and equipamentosClienteMovimentados as the technician adds or removes
     * them.
     */
    @BindView(R.id.equipamentoCliente)
    Spinner equipamentoCliente;

    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;

    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;

    @BindView(R.id.equipamentosClientePreview)
    TextView equipamentosClientePreview;

    /**
     * Used by atualizarPreviews as the source of the MAC preview text, unlike
     * preencherPreviewsFechamento, which reads the stored MAC from dadosFechamento.
     */
    @BindView(R.id.macOnu)
    TextView macOnu;

    @BindView(R.id.macOnuPreview)
    TextView macOnuPreview;

    @BindView(R.id.lacrePreview)
    TextView lacrePreview;

    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;

    @BindView(R.id.sinalPreview)
    TextView sinalPreview;

    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;

    @BindView(R.id.testeConexaoLayout)
    LinearLayout testeConexaoLayout;

    @BindView(R.id.errorConexaoLabel)
    TextView errorConexaoLabel;

    @BindView(R.id.errorVerificaConexao)
    TextView errorVerificaConexao;

    @BindView(R.id.voltarTesteConexao)
    Button voltarTesteConexao;

    @BindView(R.id.voltarVerificaConexao)
    Button voltarVerificaConexao;

    @BindView(R.id.verficarNovamente)
    Button verficarNovamente;

    @BindView(R.id.verificaConexao)
    CardView verificaConexaoCard;

    @BindView(R.id.assinaturaFechamento)
    CardView assinaturaFechamentoCard;

    @BindView(R.id.previewAssinatura)
    ImageView previewAssinatura;

    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;

    @BindView(R.id.temMovimentacaoEquipamento)
    CardView temMovimentacaoEquipamentoCard;

    @BindView(R.id.movimentaEquipamentos)
    CardView movimentaEquipamentosCard;

    @BindView(R.id.temMovimentacaoMaterial)
    CardView temMovimentacaoMaterialCard;

    @BindView(R.id.temMovimentacaoEquipamentoCliente)
    CardView temMovimentacaoEquipamentoClienteCard;

    @BindView(R.id.movimentaEquipamentosCliente)
    CardView movimentaEquipamentosClienteCard;

    @BindView(R.id.movimentaMateriais)
    CardView movimentaMateriaisCard;

    @BindView(R.id.dadosMapeamento)
    CardView dadosMapeamentoCard;

    /**
     * Toggled by exibirMapeamento from the chosen closing type's validaMapeamento flag each time a
     * type is selected.
     */
    @BindView(R.id.dadosMapeamento1)
    LinearLayout dadosMapeamento;

    @BindView(R.id.imagensFechamento)
    CardView imagensFechamentoCard;

    @BindView(R.id.observacaoFechamento)
    CardView observacaoFechamentoCard;

    @BindView(R.id.previewFechamento)
    CardView previewFechamentoCard;

    @BindView(R.id.visualizarOSAssinada)
    CardView visualizarOSAssinadaCard;

    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;

    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;

    @BindView(R.id.avancarTemMovimentacaoEquiCliente)
    Button avancarTemMovimentacaoEquiCliente;

    @BindView(R.id.voltarTemMovimentacaoEquiCliente)
    Button voltarTemMovimentacaoEquiCliente;

    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;

    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;

    @BindView(R.id.avancarDadosMapeamento)
    Button avancarDadosMapeamento;

    /**
     * Swapped with avancarDadosMapeamento by selecionarFornecedor: visible only when the chosen
     * supplier provisions equipment.
     */
    @BindView(R.id.provisionarEquipamento)
    Button provisionarEquipamento;

    @BindView(R.id.avancarImagem)
    Button avancarImagem;

    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;

    /**
     * Bound to avancarPreviewFechamentoEvent, but several flows call setOnClickListener on it with
     * a direct send; a View keeps only one click listener, so from then on the confirmation dialog
     * no longer appears.
     */
    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;

    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;

    @BindView(R.id.voltarEquipamento)
    Button voltarEquipamento;

    @BindView(R.id.voltarEquipamentoCliente)
    Button voltarEquipamentoCliente;

    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;

    @BindView(R.id.voltarImagem)
    Button voltarImagem;

    /**
     * Bound to alterarCaixaEvent, yet atualizarBotoesCaixa, confirmarAdicionarCaixa and
     * cancelarAdicionarCaixa replace its listener, switching it between the add-box and change-box
     * flows.
     */
    @BindView(R.id.alterarCaixa)
    Button alterarCaixa;

    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.drawer)
    DrawerLayout drawer;

    /**
     * Child i is the thumbnail of imagens.get(i): adicionarPreviewFoto inserts at index
     * numeroImagens and excluirImagem removes the same position from both.
     */
    @BindView(R.id.gridDocumentos)
    GridLayout gridImagens;

    @BindView(R.id.fornecedor)
    Spinner fornecedorSpinner;

    @BindView(R.id.modelo_onu)
    Spinner modeloOnuSpinner;

    @BindView(R.id.modelo_onu_layout)
    LinearLayout modeloOnuLayout;

    @BindView(R.id.modeloEquipamentoLayout)
    LinearLayout modeloEquipamentoLayout;

    /**
     * Free-text model used when utilizaModeloOnu is false; when true, verificarModeloOnu hides it
     * and the model comes from modeloOnuSpinner.
     */
    @BindView(R.id.modeloEquipamento)
    EditText modeloEquipamento;

    @BindView(R.id.macTextLayout)
    LinearLayout macTextLayout;

    @BindView(R.id.serialTextLayout)
    LinearLayout serialTextLayout;

    @BindView(R.id.macSelLayout)
    LinearLayout macSelLayout;

    /**
     * Closing type currently chosen; set by configurarTiposFechamento when the closing was already
     * filled, or by selecionarTipoFechamento. Most step handlers dereference it, so they assume a
     * type has been selected first.
     */
    private Fechamento fechamento;

    private AtivarPlano ativarPlano;

    private Unbinder unbinder;

    /**
     * ONU picked in the selection dialog; passed back to OnuAdapter so the dialog reopens with it
     * marked.
     */
    private Equipamento equipamentoOnuSelecionado;

    /**
     * List position of the last confirmed ONU, used to scroll the dialog back to it; starts at 0.
     */
    private int posicaoOnu;

    private Login login;

    private Atendimento atendimento;

    private FusedLocationProviderClient localizacaoClient;

    private LocationRequest requisicaoLocalizacao;

    private LocationCallback callbackLocalizacao;

    /**
     * Latest fix delivered to callbackLocalizacao; null until the first update after onResume, and
     * in that case salvarAtivacao and the box searches keep whatever coordinates are already
     * stored.
     */
    private Location localizacaoAtual;

    private StatusTecnicoAtendimento statusTecnico;

    /**
     * Filled in place by buscarServicosFechamento; the same list object is handed to
     * ServicoAdapter and SelecionarServicoDialog, so it is cleared and refilled, never reassigned.
     */
    private List<Servico> servicos;

    /**
     * Services the technician picked; avancarServicoEvent copies their ids into dadosFechamento,
     * and montarDadosFechamento reads that list to decide on billing.
     */
    private List<Servico> servicosSelecionados;

    /**
     * One entry per image type added, appended alongside imagens when a photo or gallery file is
     * added; ArquivoUtil.contemTodosTipos checks it against the closing's required types, and
     * excluirImagem removes the first entry equal to the deleted image's type.
     */
    private List<String> tiposImagensAdicionadas;

    /**
     * Adapter of the autocomplete; rebuilt by atualizarEquipamentosTecnico, and items leave or
     * return to it as equipment is moved or removed.
     */
    private EquipamentoAutoCompleteAdapter adapterEquipamentoTecnico;

    /**
     * Technician equipment for the ONU selection dialog; when built from a PatrimonioTecnico it
     * keeps only items with a non-blank MAC, unlike the list given to the autocomplete.
     */
    private List<Equipamento> equipamentosTecnico;

    /**
     * Spinner adapter over equipamentosClienteDisponiveis; abrirDialogoEquipamentoCliente treats
     * it being null or empty as the sign that customer equipment still has to be fetched.
     */
    private ArrayAdapter<Equipamento> adapterEquipamentoCliente;

    private List<Equipamento> equipamentosClienteDisponiveis;

    /**
     * Equipment the technician moves out of stock; created in onCreate before configurarListas so
     * the adapter starts with this list, and montarDadosFechamento converts it for sending.
     */
    private List<Equipamento> equipamentosMovimentados;

    /**
     * Customer equipment collected on this visit; filled from the spinner, from
     * CadastraEquipamentoRetirada via adicionarEquipamentoClienteMovimentado, or restored by
     * preencherPreviewsFechamento.
     */
    private List<Equipamento> equipamentosClienteMovimentados;

    /**
     * Materials used, each carrying its quantity; removerMaterial and the material adapter work on
     * this list.
     */
    private List<Material> materiais;

    /**
     * Set by a suggestion click or by setEquipamentoTecnicoSelecionado; it stays set after adding,
     * so adicionaEquipamentoEvent also checks the autocomplete text, which
     * removerEquipamentoTecnico empties.
     */
    private Equipamento equipamentoTecnicoSelecionado;

    private Equipamento equipamentoClienteSelecionado;

    /**
     * Supplier shown in fornecedorSpinner; its isProvisiona flag decides whether the mapping step
     * needs provisioning first.
     */
    private FornecedorEquipamento fornecedorSelecionado;

    /**
     * ONU model from modeloOnuSpinner; salvarAtivacao stores its description when utilizaModeloOnu
     * is on, or null when none was picked.
     */
    private ModeloOnu modeloOnuSelecionado;

    /**
     * At six thumbnails the add-image button is hidden; excluirImagem shows it again after any
     * deletion.
     */
    private final int limiteImagens = 6;

    /**
     * Count of thumbnails shown and also the index in imagens of a photo still waiting for the
     * camera, because capturarFoto appends before the camera returns. Example: with two confirmed
     * photos numeroImagens is 2 and the pending photo is imagens.get(2).
     */
    private int numeroImagens = 0;

    /**
     * While true, atualizarBotoesEtapa keeps the image card open instead of moving on; set when a
     * capture or gallery pick starts or images are required, cleared when leaving the image step.
     */
    private boolean tirandoFoto = false;

    /**
     * The dialogs below have no assignment in this class except through their public setters;
     * every method that calls show or dismiss on one assumes its setter already ran.
     */
    private Dialog dialogoAlerta;

    private Dialog dialogoProgresso;

    private Dialog dialogoEquipamentosCliente;

    private Dialog dialogoMovimentacaoSap;

    private Dialog dialogoObtendoEquipamento;

    private Dialog dialogoObtendoCaixa;

    private Dialog dialogoObtendoMaterial;

    private Dialog dialogoAnexarImagens;

    private Dialog dialogoPreviewFechamento;

    private Dialog dialogoAtualizandoAtendimento;

    private Dialog dialogoFechamento;

    private Dialog dialogoAnexarAssinatura;

    private Dialog dialogoObtendoAssinatura;

    /**
     * Signature image file; restored from the saved path in carregarImagensSalvas and written back
     * by salvarAssinatura.
     */
    private File arquivoAssinatura;

    /**
     * Step flags persisted per visit (plan active, images attached, closing filled, provisioned,
     * finished and others) that atualizarBotoesEtapa reads to choose the card.
     */
    private Etapas etapas;

    /**
     * Closing payload built up across the steps and persisted after most edits;
     * montarDadosFechamento completes it before sending.
     */
    private DadosFechamento dadosFechamento;

    /**
     * Images of this closing in thumbnail order; an unconfirmed camera photo can sit at its end,
     * see numeroImagens.
     */
    private List<ImagemFechamento> imagens;

    /**
     * Spinner position of the chosen closing type; configurarTiposFechamento sets it when the
     * stored closing code matches a type.
     */
    private Integer posicaoTipoFechamento;

    /**
     * Set from outside through setAssinaturaAtiva; while true, the flows that would open
     * AssinaturaDialog skip it.
     */
    private boolean assinaturaAtiva = false;

    /**
     * Image types offered in the image dialog; starts with Functions.getTiposImagensPadroes and
     * can be replaced through setTiposImagens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();

    /**
     * Persisted record of the signature path and image paths with their sent flags;
     * carregarImagensSalvas rebuilds the thumbnails from it.
     */
    private ImagensSalvas imagensSalvas;

    /**
     * Type chosen before opening the gallery; onActivityResult names the copied file by it and
     * falls back to "PADRAO" when blank.
     */
    private String tipoImagemSelecionada;

    /**
     * Boxes returned by the last box search; the change and add dialogs index into this list and
     * into the chosen box's saidas.
     */
    private List<Caixa> caixas;

    private List<Saida> saidas;

    private Caixa caixaSelecionada;

    private Saida saidaSelecionada;

    /**
     * True once a signature exists, either restored from disk or set through setAssinado;
     * finalizarAtendimentoEvent refuses to send the signature without it.
     */
    private boolean assinado = false;

    /**
     * Box and port confirmations; salvarAtivacao accepts a reserved port on a mapping-validated
     * closing only when both are true, and changing the box resets them.
     */
    private boolean caixaConfirmada = false;

    private boolean saidaConfirmada = false;

    /**
     * Reasons shown in the change-box dialog; starts empty and is replaced through
     * setJustificativas.
     */
    private List<Justificativa> justificativas = new ArrayList<>();

    private Justificativa justificativaSelecionada;

    /**
     * Set true by verificarNovamenteEvent and false by avancarTesteConexaoEvent.
     */
    private boolean verificandoNovamente = false;

    /**
     * Tells onActivityResult which scan this is: true for the movement scan, whose MAC looks up
     * equipment, false for the ONU scan, whose MAC fills macOnuText.
     */
    private boolean abrindoLeitorMovimentacao = false;

    /**
     * Comes from the remote closing configuration; decides whether the ONU model is a spinner
     * choice or the free-text field.
     */
    private boolean utilizaModeloOnu = false;

    /**
     * True while customer equipment is being fetched or shown; atualizarBotoesEtapa then keeps
     * that card, and onActivityResult leaves tirandoFoto alone.
     */
    private boolean aguardandoEquipamentoCliente = false;

    /**
     * Either "Mac" or "Serial"; chooses which text field feeds the ONU identity stored for
     * activation and closing.
     */
    private String tipoIdentificacaoOnu = "Mac";

    /**
     * Public and false by default; atualizarBotoesCaixa asks about closing without mapping only
     * when it is true.
     */
    public boolean permiteSemMapeamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before setContentView, but the response is delivered on the main thread after
        // onCreate returns, so the views its callback touches are bound by then.
        verificarModeloOnu();
        setContentView(R.layout.activity_fech_migra_fibra);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Binding must precede every use of the @BindView fields below, including configurarListas
        // and the adapters.
        this.unbinder = ButterKnife.bind(this);
        setSupportActionBar(this.toolbar);

        this.login = LoginDao.buscarLogado();
        // A missing extra yields 0, which the DAO lookup below is expected to miss, sending the
        // technician back.
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0);
        this.atendimento = AtendimentoDao.buscar(codAtendimento);

        // Without a stored visit nothing else can be built, so the screen leaves before any list
        // or adapter is created.
        if (this.atendimento == null || this.atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }

        // The lists are created before configurarListas because the adapters receive these exact
        // list objects.
        this.equipamentosMovimentados = new ArrayList<>();
        this.materiais = new ArrayList<>();
        this.imagens = new ArrayList<>();
        this.equipamentosClienteMovimentados = new ArrayList<>();
        this.equipamentosTecnico = new ArrayList<>();

        configurarListas();

        this.servicos = new ArrayList<>();
        this.servicosSelecionados = new ArrayList<>();
        this.tiposImagensAdicionadas = new ArrayList<>();
        // The adapter gets the selected list and the full service list; buscarServicosFechamento
        // later fills the latter in place.
        ServicoAdapter adapterServicos = new ServicoAdapter(this.servicosSelecionados, this, this.servicos);
        servicosLista.setAdapter(adapterServicos);
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layout3);

        EditText macOnuText = this.macOnuText;
        macOnuText.addTextChangedListener(new MacOnuTextWatcher(macOnuText));
        this.criarEquipamento.setVisibility(View.VISIBLE);
        this.verificarEquipamento.setVisibility(View.VISIBLE);

        // The callback overwrites localizacaoAtual with each location in a batch, so the last one
        // delivered wins; updates start in onResume and stop in onPause.
        localizacaoClient = LocationServices.getFusedLocationProviderClient(this);
        callbackLocalizacao = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    localizacaoAtual = location;
                }
            }
        };
    }

    /**
     * Fetches a token, then the closing configuration, and shows either the ONU model spinner or
     * the free-text model. On any failure or empty body nothing changes, so utilizaModeloOnu stays
     * false and the free-text model stays in use.
     */
    private void verificarModeloOnu() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                Call<ConfiguracaoFechamento> retornoCall = FechamentoApi.buscarConfiguracao(response.body().getToken());
                retornoCall.enqueue(new Callback<ConfiguracaoFechamento>() {
                    @Override
                    public void onResponse(Call<ConfiguracaoFechamento> call, Response<ConfiguracaoFechamento> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isUtilizaModeloOnu()) {
                                modeloOnuLayout.setVisibility(View.VISIBLE);
                                utilizaModeloOnu = true;
                                Log.e("debug", "utilizaModeloOnu-" + utilizaModeloOnu);
                                modeloEquipamento.setVisibility(View.GONE);
                            } else {
                                modeloOnuLayout.setVisibility(View.GONE);
                                utilizaModeloOnu = false;
                                Log.e("debug", "utilizaModeloOnu-" + utilizaModeloOnu);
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
     * Requests updates on the main looper so callbackLocalizacao writes localizacaoAtual on the UI
     * thread that reads it.
     */
    private void iniciarAtualizacaoLocalizacao() {
        localizacaoClient.requestLocationUpdates(criarRequisicaoLocalizacao(), callbackLocalizacao, Looper.getMainLooper());
    }

    /**
     * Paired with iniciarAtualizacaoLocalizacao through the same callback object, which is what
     * removeLocationUpdates needs to find the request.
     */
    private void pararAtualizacaoLocalizacao() {
        localizacaoClient.removeLocationUpdates(callbackLocalizacao);
    }

    /**
     * Builds the request once and reuses it: updates every 10000 ms, never faster than every 5000
     * ms, with high-accuracy priority.
     */
    protected LocationRequest criarRequisicaoLocalizacao() {

        if (this.requisicaoLocalizacao != null) {
            return this.requisicaoLocalizacao;
        }
        this.requisicaoLocalizacao = LocationRequest.create();

        this.requisicaoLocalizacao.setInterval(10000);

        this.requisicaoLocalizacao.setFastestInterval(5000);

        this.requisicaoLocalizacao.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return this.requisicaoLocalizacao;
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Card and dialog helpers are set up first because the remote calls below and
        // configurarTiposFechamento can lead to exibirCards and dialog use.
        FechMigraFibraCards.inicializar(this);
        MigracaoDialogs.setupForActivity(this);
        // Both calls receive the activity and login; the equipment list shown before any result
        // comes from the local DAO through atualizarEquipamentosTecnico(null) at the end.
        FechamentoService.buscarPatrimonioTecnico(this, this.login);
        AtivacaoService.buscarJustificativas(this, this.login);

        this.ativarPlano = AtivarPlanoDao.buscar(this.atendimento.getCodAtendimento());

        // A fresh activation record is made when none is stored; its integrated mapping part is
        // created only for the integrator value checked here, which is the same condition under
        // which later code writes to getDadosMapeamentoIntegrado.
        if (this.ativarPlano == null) {
            this.ativarPlano = new AtivarPlano(this.atendimento.getCodAtendimento());
            if (this.atendimento.getDadosMapeamento().getIntegradoraMapeamento() != null){
                if (this.atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")){
                    this.ativarPlano.createDadosMapeamentoIntegrado();
                }
            }
        }

        this.etapas = EtapasDao.buscar(this.atendimento.getCodAtendimento());
        // A new Etapas marks the plan active unless the contract is still awaiting installation,
        // and is saved at once so later reads find it.
        if (this.etapas == null) {
            this.etapas = new Etapas(this.atendimento.getCodAtendimento());
            this.etapas.setPlanoAtivo(!Objects.equals(this.atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        }

        // Must follow the Etapas load, because carregarImagensSalvas reads isImagensAnexadas and
        // may update it.
        carregarImagensSalvas();

        this.dadosFechamento = DadosFechamentoDao.buscar(this.atendimento.getCodAtendimento());
        if (this.dadosFechamento == null) {
            this.dadosFechamento = new DadosFechamento(this.atendimento.getCodAtendimento(), this.atendimento.getIdEmpresa());
        }

        // Needs etapas and dadosFechamento loaded: setting the spinner adapter leads to
        // selecionarTipoFechamento, which writes dadosFechamento, and restores the supplier
        // position stored there.
        configurarTiposFechamento();
        preencherCamposFechamento();

        configurarLayoutMac();

        // Passing null fills the lists from the local DAO instead of a PatrimonioTecnico.
        atualizarEquipamentosTecnico(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamento();
        persistirImagensSalvas();
        salvarAssinatura();
        pararAtualizacaoLocalizacao();
    }

    @Override
    protected void onResume() {
        super.onResume();

        iniciarAtualizacaoLocalizacao();
    }

    /**
     * Reloads the visit after it has changed elsewhere. Unlike onStart, an existing Etapas gets
     * planoAtivo recomputed as whether the contract status equals HABILITADO. It ends by
     * dismissing dialogoProgresso, so the caller must have set and shown that dialog.
     */
    public void atualizarAtendimento(Long codAtendimento) {
        this.atendimento = AtendimentoDao.buscar(codAtendimento);

        if (this.atendimento == null || this.atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }

        // The warning only informs; the flow continues and the Etapas below still records the plan
        // as inactive.
        if (Objects.equals(this.atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor())) {
            Functions.alertInfor(this.getDrawer(), getString(R.string.nao_possivel_habilitar_plano));
        }

        this.ativarPlano = AtivarPlanoDao.buscar(this.atendimento.getCodAtendimento());
        if (this.ativarPlano == null) {
            this.ativarPlano = new AtivarPlano(this.atendimento.getCodAtendimento());
        }

        this.etapas = EtapasDao.buscar(this.atendimento.getCodAtendimento());
        if (this.etapas == null) {
            this.etapas = new Etapas(this.atendimento.getCodAtendimento());
            this.etapas.setPlanoAtivo(!Objects.equals(this.atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        } else {
            this.etapas.setPlanoAtivo(Objects.equals(this.atendimento.getStatusContrato(), StatusContrato.HABILITADO.getValor()));
            salvarEtapas();
        }

        this.dadosFechamento = DadosFechamentoDao.buscar(this.atendimento.getCodAtendimento());
        if (this.dadosFechamento == null) {
            this.dadosFechamento = new DadosFechamento(this.atendimento.getCodAtendimento(), this.atendimento.getIdEmpresa());
        }

        configurarTiposFechamento();
        preencherCamposFechamento();

        configurarLayoutMac();

        this.dialogoProgresso.dismiss();
    }

    /**
     * Restores the signature and, unless images are already marked attached, rebuilds thumbnails
     * from the saved paths. Images count as sent only when the list is non-empty and every entry
     * is sent; with two saved images, one unsent, fotosEnviadas ends false.
     */
    private void carregarImagensSalvas() {
        this.imagensSalvas = ImagensSalvasDao.buscar(this.atendimento.getCodAtendimento());

        if (this.imagensSalvas == null) {
            this.imagensSalvas = new ImagensSalvas(this.atendimento.getCodAtendimento());
            persistirImagensSalvas();
        } else {

            // A blank or missing path leaves the signature flags false; a file that resolves turns
            // on assinado and assinaturaAtiva and shows its preview.
            if (this.imagensSalvas.getCaminhoAssinatura() != null && !this.imagensSalvas.getCaminhoAssinatura().trim().equals("")) {
                this.arquivoAssinatura = ArquivoUtil.obterArquivo(this.imagensSalvas.getCaminhoAssinatura());
                if (this.arquivoAssinatura != null) {
                    this.assinado = true;
                    this.assinaturaAtiva = true;
                    this.previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(this.arquivoAssinatura.getAbsolutePath()));
                }
            }

            if (!this.etapas.isImagensAnexadas() && this.imagensSalvas.getImagens() != null) {
                boolean fotosEnviadas = this.imagensSalvas.getImagens().size() > 0;
                for (ImagemSalva caminho : this.imagensSalvas.getImagens()) {

                    if (!caminho.isEnviada()) {
                        fotosEnviadas = false;
                    }

                    // Entries whose path is the text "null" are skipped but still count toward
                    // fotosEnviadas above.
                    if (!caminho.getCaminho().equalsIgnoreCase("null")) {
                        File imagem = ArquivoUtil.obterArquivo(caminho.getCaminho());
                        if (imagem != null) {
                            boolean permitido = true;

                            // Matching by file name keeps a second onStart from adding the same
                            // image twice, since imagens survives while the activity lives.
                            for (ImagemFechamento temp : this.imagens) {
                                if (temp.getArquivo().getName().equals(imagem.getName())) {
                                    permitido = false;
                                    break;
                                }
                            }

                            if (permitido) {
                                String tipo;
                                // The type is the part before the first underscore, so a file
                                // named "FACHADA_123.jpg" becomes type "FACHADA"; only a name made
                                // entirely of underscores splits to nothing and gets "PADRAO".
                                if (imagem.getName().split("_").length >= 1) {
                                    tipo = imagem.getName().split("_")[0];
                                } else {
                                    tipo = "PADRAO";
                                }

                                this.imagens.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                this.tiposImagensAdicionadas.add(tipo);

                                // Decoding at a quarter of each side keeps memory low before
                                // scaling to the 80x80 thumbnail.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;

                                Bitmap compressed = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(caminho.getCaminho(), options), 80, 80, true);
                                adicionarPreviewFoto(compressed, this.numeroImagens);
                                this.numeroImagens++;

                                if (this.numeroImagens >= this.limiteImagens) {
                                    this.addImageDocumento.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                // Leaving photo mode here lets atualizarBotoesEtapa move past the image card when
                // all images were sent or customer equipment is pending.
                if (this.aguardandoEquipamentoCliente || fotosEnviadas) {
                    this.tirandoFoto = false;
                }
                // Records whether every saved image was sent, so a partly sent set keeps the image
                // step open on the next start.
                this.etapas.setImagensAnexadas(fotosEnviadas);
                salvarEtapas();
            }
        }
    }

    /**
     * Only stores the path when a signature file exists; the image itself is already on disk.
     */
    public void salvarAssinatura() {
        if (this.arquivoAssinatura != null) {
            this.imagensSalvas.setCaminhoAssinatura(this.arquivoAssinatura.getAbsolutePath());
            persistirImagensSalvas();
        }
    }

    private void persistirImagensSalvas() {
        ImagensSalvasDao.salvar(this.imagensSalvas);
    }

    /**
     * Returns the ONU field to MAC mode and hides the two back buttons; tipoIdentificacaoOnu is
     * not changed here, so it still follows the last spinner choice.
     */
    private void configurarLayoutMac() {
        this.voltarTesteConexao.setVisibility(View.GONE);
        this.voltarVerificaConexao.setVisibility(View.GONE);
        this.macTextLayout.setVisibility(View.VISIBLE);
        this.serialTextLayout.setVisibility(View.GONE);
        this.macSelLayout.setVisibility(View.GONE);
    }

    /**
     * Saves every record, ativarPlano included, then drops the keep-screen-on flag and navigates
     * to the parent screen.
     */
    @Override
    public void onBackPressed() {
        salvarAtendimento();
        salvarAtivacaoPlano();
        salvarDadosFechamento();
        salvarEtapas();
        persistirImagensSalvas();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * finish() leaves without onBackPressed's extra saves; onPause still persists the visit,
     * steps, closing data, images and signature, but not ativarPlano.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_return: {
                this.finish();
                break;
            }
        }
        return true;
    }

    /**
     * Fills the closing-type spinner from the visit's closings and restores the previous choice,
     * then sets up the MAC or serial spinner, the supplier spinner and the model text. The
     * selection listeners are attached before adapters, so the spinner's first selection reaches
     * selecionarTipoFechamento and selecionarFornecedor.
     */
    private void configurarTiposFechamento() {
        List<Fechamento> fechamentoList = this.atendimento.getFechamentos();
        ArrayList<String> listFechamento = new ArrayList<>();
        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());

            // Once the closing is filled, the type whose code equals the stored code is remembered
            // and the spinner is locked so the type cannot change.
            if (this.etapas.isFechamentoPreenchido()) {
                if (this.dadosFechamento.getCodFechamento() != null
                        && fechamento.getCodFechamento().longValue() == this.dadosFechamento.getCodFechamento().longValue()) {
                    this.posicaoTipoFechamento = listFechamento.size() - 1;
                    this.fechamento = fechamento;
                }
            }
        }

        this.tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener(this));

        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        this.tipoFechamento.setAdapter(adapterTipoFechamento);
        if (this.posicaoTipoFechamento != null)
            this.tipoFechamento.setSelection(this.posicaoTipoFechamento);

        if (this.etapas.isFechamentoPreenchido()) {
            if (this.posicaoTipoFechamento != null) {
                this.tipoFechamento.setSelection(this.posicaoTipoFechamento);
                this.tipoFechamento.setEnabled(false);
            }
        }

        // A position stored in dadosFechamento wins over the one found by code.
        if (this.dadosFechamento.getPosicaoTipoFechamento() != null) {
            this.tipoFechamento.setSelection(this.dadosFechamento.getPosicaoTipoFechamento());
        }

        this.macOuSerialSpinner.setOnItemSelectedListener(new MacOuSerialSelectedListener(this));

        ArrayAdapter<String> adapterMacOuSerial = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, Arrays.asList("Mac", "Serial"));
        adapterMacOuSerial.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        this.macOuSerialSpinner.setAdapter(adapterMacOuSerial);

        this.modeloOnuSpinner.setOnItemSelectedListener(new ModeloOnuSelectedListener(this));

        // The size check repeats isEmpty; the block runs only with at least one supplier.
        if (this.atendimento.getFornecedorEquipamentos() != null && !this.atendimento.getFornecedorEquipamentos().isEmpty()
                && this.atendimento.getFornecedorEquipamentos().size() >= 1) {

            // Sorting by id gives a stable order, so stored positions keep pointing at the same
            // supplier across starts.
            this.atendimento.getFornecedorEquipamentos().sort(Comparator.comparing(FornecedorEquipamento::getId));

            this.fornecedorSpinner.setOnItemSelectedListener(new TipoFornecedorAdapter(this));
            ArrayAdapter<FornecedorEquipamento> adapterFornecedor = new ArrayAdapter<>(this,
                    R.layout.layout_item_simples_spinner, this.atendimento.getFornecedorEquipamentos());
            adapterFornecedor.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            this.fornecedorSpinner.setAdapter(adapterFornecedor);

            //Trecho adicionado para setar valor do adapter anteriormente selecionado
            if (this.dadosFechamento.getPosicaoFornecedor() != null) {
                fornecedorSpinner.setSelection(this.dadosFechamento.getPosicaoFornecedor());
            } else {

                if (this.atendimento.getIdFornecedorEquipamento() != null) {

                    // Finds the first supplier whose id equals the visit's; with ids sorted to [1,
                    // 2, 3] and visit supplier 3 the position is 2, and an id not in the list
                    // falls back to 0.
                    int position = IntStream.range(0, atendimento.getFornecedorEquipamentos().size())
                            .filter(this::fornecedorDoAtendimento)
                            .findFirst()
                            .orElse(0);

                    fornecedorSpinner.setSelection(position);
                    this.dadosFechamento.setPosicaoFornecedor(position);

                    this.fornecedorSelecionado = (FornecedorEquipamento) this.fornecedorSpinner.getItemAtPosition(this.dadosFechamento.getPosicaoFornecedor());
                } else {
                    fornecedorSpinner.setSelection(0);
                    this.dadosFechamento.setPosicaoFornecedor(0);

                    this.fornecedorSelecionado = (FornecedorEquipamento) this.fornecedorSpinner.getItemAtPosition(this.dadosFechamento.getPosicaoFornecedor());
                }
            }

            //Adiciona o modelo do equipamento caso já tenha um selecionado anteriormente
            if (this.atendimento.getModeloEquipamento() != null && !this.atendimento.getModeloEquipamento().isEmpty()) {//Caso o atendimento já venha com o Modelo Equipamento
                // A model already on the visit wins; otherwise the model saved in dadosFechamento,
                // otherwise blank.
                this.modeloEquipamento.setText(this.atendimento.getModeloEquipamento());
            } else {
                if (this.dadosFechamento.getModeloEquipamento() != null) {
                    this.modeloEquipamento.setText(this.dadosFechamento.getModeloEquipamento().getDescricao());
                } else {
                    this.modeloEquipamento.setText("");
                }
            }

        } else {
            // Without suppliers there is no model or provisioning step, so only the plain advance
            // button stays.
            this.modeloEquipamentoLayout.setVisibility(View.GONE);
            this.provisionarEquipamento.setVisibility(View.GONE);
            this.avancarDadosMapeamento.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used as the IntStream filter above; compares the boxed ids with equals.
     */
    private boolean fornecedorDoAtendimento(int i) {
        return atendimento.getFornecedorEquipamentos().get(i).getId().equals(atendimento.getIdFornecedorEquipamento());
    }

    /**
     * Fetches the ONU models of the given supplier description and fills modeloOnuSpinner.
     * utilizaModeloOnu is read when the token arrives, so if the configuration call has not
     * answered yet nothing is loaded. An empty model list keeps the previous adapter.
     */
    private void carregarModelosOnu(final String fornecedor) {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        final FechMigraFibraActivity activity = this;
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                if (utilizaModeloOnu) {
                    modeloOnuLayout.setVisibility(View.VISIBLE);
                    Call<RetornoModeloOnu> retornoCall = FechamentoApi.buscarModelosOnu(response.body().getToken(), fornecedor);
                    retornoCall.enqueue(new Callback<RetornoModeloOnu>() {
                        @Override
                        public void onResponse(Call<RetornoModeloOnu> call, Response<RetornoModeloOnu> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                List<ModeloOnu> modelosOnu = response.body().getResposta();
                                if (modelosOnu.size() > 0) {
                                    ArrayAdapter<ModeloOnu> adapterModeloOnu = new ArrayAdapter<>(activity,
                                            R.layout.layout_item_simples_spinner, modelosOnu);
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
     * Position 1 selects serial mode; any other position selects MAC mode and shows only the
     * matching field.
     */
    public void selecionarTipoIdentificacao(Integer posicao) {
        if (posicao.equals(1)) {
            this.tipoIdentificacaoOnu = "Serial";
            this.macTextLayout.setVisibility(View.GONE);
            this.serialTextLayout.setVisibility(View.VISIBLE);
        } else {
            this.tipoIdentificacaoOnu = "Mac";
            this.macTextLayout.setVisibility(View.VISIBLE);
            this.serialTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds two lists: equipamentosTecnico for the ONU dialog and the autocomplete's list. From a
     * PatrimonioTecnico the first keeps only items with a non-blank MAC while the second keeps
     * all; example, three items of which one has a blank MAC give two ONU rows and three
     * suggestions.
     */
    public void atualizarEquipamentosTecnico(PatrimonioTecnico patrimonioTecnico) {
        if (this.equipamentosAutoComplete != null) {
            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                List<Equipamento> temp = new ArrayList<>();
                for (Equipamento equipamento : patrimonioTecnico.getEquipamentos()) {
                    if (equipamento.getMac() != null && !equipamento.getMac().trim().equals("")) {
                        temp.add(equipamento);
                    }
                }
                this.equipamentosTecnico = temp;
            } else {
                // Without a PatrimonioTecnico both lists come from the local DAO, by branch filial
                // when the login's getIntegraSap flag is set, otherwise by technician.
                if (this.login.getIntegraSap()) {
                    this.equipamentosTecnico = EquipamentoDao.listarPorFilial(this.login.getCodTecnico(), this.atendimento.getFilialSapTecnico());
                } else {
                    this.equipamentosTecnico = EquipamentoDao.listarPorTecnico(this.login.getCodTecnico());
                }
            }

            List<Equipamento> equipamentos;
            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            } else {
                if (this.login.getIntegraSap()) {
                    equipamentos = EquipamentoDao.listarPorFilial(this.login.getCodTecnico(), this.atendimento.getFilialSapTecnico());
                } else {
                    equipamentos = EquipamentoDao.listarPorTecnico(this.login.getCodTecnico());
                }
            }

            this.adapterEquipamentoTecnico = new EquipamentoAutoCompleteAdapter(this, android.R.layout.simple_list_item_1, equipamentos);

            this.equipamentosAutoComplete.setAdapter(this.adapterEquipamentoTecnico);

            // A threshold of 1 shows suggestions from the first typed character.
            this.equipamentosAutoComplete.setThreshold(1);
            this.equipamentosAutoComplete.setOnItemClickListener((view, view1, i, l) -> selecionarEquipamentoTecnico(view, view1, i, l));
        }
        // Failures to dismiss are printed and ignored, so a dialog that was never shown or already
        // closed does not stop the update.
        try {
            if (this.dialogoObtendoEquipamento != null) {
                this.dialogoObtendoEquipamento.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picking a suggestion both stores it and runs the add handler, so no extra tap is needed.
     */
    private void selecionarEquipamentoTecnico(AdapterView parent, View view, int position, long id) {
        this.equipamentoTecnicoSelecionado = this.adapterEquipamentoTecnico.getItem(position);
        adicionaEquipamentoEvent();
    }

    /**
     * Fills the form fields from the stored records without overwriting what the technician
     * already typed. The arrival time comes from the saved technician status or, when none is
     * stored, the current date.
     */
    private void preencherCamposFechamento() {
        this.statusTecnico = StatusTecnicoDao.buscar(this.atendimento.getCodAtendimento());
        if (this.statusTecnico == null) {
            this.statusTecnico = new StatusTecnicoAtendimento(this.atendimento.getCodAtendimento(), DataUtil.dataAtual());
        }

        this.dataHoraChegada.setText(DataUtil.formatarDataHora(this.statusTecnico.getInicioAtividade()));

        // Seal priority: non-blank seal in dadosFechamento, then the visit's seal, then empty.
        if (this.lacre.getText().toString().trim().equals("")) {
            this.lacre.setText(this.dadosFechamento.getLacre() != null && !this.dadosFechamento.getLacre().trim().equals("") ? this.dadosFechamento.getLacre() : this.atendimento.getLacre() != null ? this.atendimento.getLacre() : "");
        }

        if (this.qualidadeSinal.getText().toString().trim().equals("")) {
            this.qualidadeSinal.setText(this.ativarPlano != null && this.ativarPlano.getDadosAtivacao() != null && this.ativarPlano.getDadosAtivacao().getSinalColetado() != null ? this.ativarPlano.getDadosAtivacao().getSinalColetado() : "");
        }

        // The stored closing MAC is used whenever non-null, even if blank, before falling back to
        // the visit's MAC.
        if (this.macOnuText.getText().toString().trim().equals("")) {
            this.macOnuText.setText(this.dadosFechamento.getMacOnu() != null ? this.dadosFechamento.getMacOnu() : this.atendimento.getMac_onu() != null ? this.atendimento.getMac_onu() : "");
        }

        // The observation is replaced only by a non-blank stored value; otherwise the current text
        // is written back unchanged.
        this.obsFechamentoInsCon.setText(this.dadosFechamento.getObservacao() != null && !this.dadosFechamento.getObservacao().trim().equals("") ? this.dadosFechamento.getObservacao() : this.obsFechamentoInsCon.getText());

        if (atendimento.getDadosMapeamento() != null) {
            this.descricaoCaixa.setText(this.atendimento.getDadosMapeamento().getDescricaoCaixa());
            this.descricaoSaida.setText(this.atendimento.getDadosMapeamento().getDescricaoSaida());
        }
    }

    /**
     * Sets the box and port buttons from the visit. Without a reserved port, or for a condominium
     * address, both count as confirmed. With a reserved port and both descriptions, they count as
     * confirmed only when dadosFechamento already holds the port code. With missing descriptions
     * the button turns into add-box.
     */
    private void atualizarBotoesCaixa() {
        if (this.atendimento.getReservaSaida()) {
            if (this.atendimento.getEnderecoContrato().isCondominio()) {
                this.confirmadoSaida.setVisibility(View.VISIBLE);
                this.confirmarSaida.setVisibility(View.GONE);
                this.confirmadoCaixa.setVisibility(View.VISIBLE);
                this.confirmarCaixa.setVisibility(View.GONE);
                this.alterarCaixa.setVisibility(View.GONE);
                this.saidaConfirmada = true;
                this.caixaConfirmada = true;
            } else {
                if (this.atendimento.getDadosMapeamento().getDescricaoCaixa() != null && !this.atendimento.getDadosMapeamento().getDescricaoCaixa().trim().equals("")
                        && this.atendimento.getDadosMapeamento().getDescricaoSaida() != null && !this.atendimento.getDadosMapeamento().getDescricaoSaida().trim().equals("")) {
                    if (this.dadosFechamento.getCodSaida() != null) {
                        this.confirmadoSaida.setVisibility(View.VISIBLE);
                        this.confirmarSaida.setVisibility(View.GONE);
                        this.confirmadoCaixa.setVisibility(View.VISIBLE);
                        this.confirmarCaixa.setVisibility(View.GONE);
                        this.saidaConfirmada = true;
                        this.caixaConfirmada = true;
                    }
                } else {

                    this.confirmarCaixa.setVisibility(View.INVISIBLE);
                    this.confirmarSaida.setVisibility(View.INVISIBLE);

                    this.alterarCaixa.setText(R.string.adicionar_caixa);
                    this.alterarCaixa.setOnClickListener(this::adicionarCaixa);
                    // Offers the no-mapping prompt only when nothing is confirmed, the closing
                    // requires activation, the plan is not active and permiteSemMapeamento is
                    // true.
                    if (!this.caixaConfirmada && !this.saidaConfirmada && RegrasFechamento.exigeAtivacao(this.fechamento, this.ativarPlano) && !this.etapas.isPlanoAtivo() && permiteSemMapeamento){
                            perguntarSemMapeamento();
                    }
                }
            }
        } else {
            this.confirmadoSaida.setVisibility(View.VISIBLE);
            this.confirmarSaida.setVisibility(View.GONE);
            this.confirmadoCaixa.setVisibility(View.VISIBLE);
            this.confirmarCaixa.setVisibility(View.GONE);
            this.alterarCaixa.setVisibility(View.GONE);
            this.saidaConfirmada = true;
            this.caixaConfirmada = true;
        }
    }

    private void adicionarCaixa(View v) {
        abrirSeletorCaixa();
    }

    /**
     * Copies the current form into the preview card; each group has its own try so a failure in
     * one leaves the others filled.
     */
    public void atualizarPreviews() {
        try {
            this.caixaPreview.setText(this.descricaoCaixa.getText());
            this.saidaPreview.setText(this.descricaoSaida.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.macOnuPreview.setText(this.macOnu.getText());
            // The preview prefers the stored seal and falls back to the field; the signal preview
            // uses the stored signal only when the field is blank.
            this.lacrePreview.setText((this.dadosFechamento.getLacre() != null) ? this.dadosFechamento.getLacre() : this.lacre.getText());
            this.sinalPreview.setText((this.qualidadeSinal.getText().toString().trim().equals("")) ?
                    this.ativarPlano.getDadosAtivacao().getSinalColetado() : this.qualidadeSinal.getText());
            this.anexarImagemPreview.setText((this.etapas.isImagensAnexadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String equiCli = "";
            String equi = "";
            String mat = "";
            // Each item becomes its toString followed by a space and newline, one per line.
            for (Equipamento equipamento : this.equipamentosMovimentados) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : this.materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }

            for (Equipamento equipamento : this.equipamentosClienteMovimentados) {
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
            e.printStackTrace();
        }
    }

    /**
     * Fetches the services of the chosen closing type and refreshes the cards. The closing is read
     * when the token arrives, so a later type change affects the request. The shared list is
     * cleared and refilled in place, with every service unselected, and the same services are put
     * on the visit.
     */
    private void buscarServicosFechamento() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                Call<BuscaServicosResponse> retornoCall = AtendimentoApi.buscarServicos(fechamento.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Clearing the pending flag before atualizarBotoesEtapa lets the card
                            // logic see that services are loaded.
                            etapas.setServicosPendentes(false);
                            BuscaServicosResponse responseServicos = response.body();
                            servicos.clear();
                            for (Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicos.add(servico);
                            }
                            atendimento.setServicos(responseServicos.getServicos());

                            atualizarBotoesEtapa();
                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Functions.alertInfor(getDrawer(), "Não foi possível obter os serviços.");
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechMigraFibraActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fills the preview from the stored closing rather than the form and locks the type spinner.
     * If no type matches the stored code, an empty Fechamento is used and the spinner search finds
     * no description.
     */
    private void preencherPreviewsFechamento() {
        try {
            Fechamento fechamento = new Fechamento();
            for (Fechamento fech : this.atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == this.dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }

            int index;
            for (index = 0; index < this.tipoFechamento.getAdapter().getCount(); index++) {
                if (this.tipoFechamento.getAdapter().getItem(index).toString().equals(fechamento.getDescricaoFechamento())) {
                    break;
                }
            }
            this.tipoFechamento.setSelection(index);
            this.tipoFechamento.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Mapping previews are replaced only for a non-condominium address with a reserved
            // port.
            if (!this.atendimento.getEnderecoContrato().isCondominio() && this.atendimento.getReservaSaida()) {
                this.caixaPreview.setText(this.atendimento.getDadosMapeamento().getDescricaoCaixa());
                this.saidaPreview.setText(this.atendimento.getDadosMapeamento().getDescricaoSaida());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.macOnuPreview.setText(this.dadosFechamento.getMacOnu());
            this.lacrePreview.setText((this.dadosFechamento.getLacre()));
            this.anexarImagemPreview.setText((this.etapas.isImagensAnexadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getValor());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Without the getIntegraSap flag the stored movements hold only codes, so items are
            // reloaded from the DAOs and each material gets its stored quantity; with the flag the
            // full lists come straight from dadosFechamento.
            if (!login.getIntegraSap()) {

                if (this.dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    long[] codProdutos = new long[this.dadosFechamento.getMovimentacaoEquipamentos().size()];
                    for (int i = 0; i < codProdutos.length; i++) {
                        codProdutos[i] = this.dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();
                    }
                    this.equipamentosMovimentados = EquipamentoDao.listarPorCodigos(codProdutos);
                }

                if (this.dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[this.dadosFechamento.getMovimentacaoMateriais().size()];
                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = this.dadosFechamento.getMovimentacaoMateriais().get(i).getCodMaterial();
                    }
                    this.materiais = MaterialDao.listarPorCodigos(codMateriaiss);

                    // Matches each reloaded material to its movement by code and copies the
                    // quantity; the first match wins.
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
                this.equipamentosMovimentados = this.dadosFechamento.getEquipamentos();
                this.materiais = this.dadosFechamento.getMateriais();
            }

            String equi = "";
            String mat = "";
            for (Equipamento equipamento : this.equipamentosMovimentados) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : this.materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }

            String equiCli = "";
            if (login.getIntegraSap()) {
                this.equipamentosClienteMovimentados = this.dadosFechamento.getEquipamentosCliente();
                for (Equipamento equipamento : this.equipamentosClienteMovimentados) {
                    equiCli = equiCli.concat(String.format("%s \n", equipamento.toString()));
                }
            } else {
                // Without the flag, customer equipment previews list only product codes.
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
     * Public entry that shows the preview card in send mode: the advance button loses its arrow
     * and sends without the confirmation dialog.
     */
    public void prepararPreviewFechamento() {

        preencherPreviewsFechamento();
        FechMigraFibraCards.setTextoAvancar(getString(R.string.finalziar_atendimento));
        this.avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        this.avancarPreviewFechamento.setOnClickListener(this::finalizarAposPreview);
        this.voltarPreviewFechamento.setVisibility(View.GONE);

        // exibirCards takes thirteen visibilities, one per card slot in argument order; comments
        // here number them 1 to 13. Slot 11 is the preview card.
        FechMigraFibraCards.exibirCards(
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
                View.VISIBLE,
                View.GONE,
                View.GONE
        );
    }

    private void finalizarAposPreview(View v) {
        enviarFechamento();
    }

    private void exibirMapeamento(boolean validaMapeamento) {
        this.dadosMapeamento.setVisibility(validaMapeamento ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the chosen position, resolves the closing by description, then fetches its services,
     * refreshes cards, mapping visibility and box buttons. Two closings with the same description
     * resolve to the first; a description with no match keeps the previous closing.
     */
    public void selecionarTipoFechamento(Integer posicao) {
        this.posicaoTipoFechamento = posicao;
        this.dadosFechamento.setPosicaoTipoFechamento(posicao);
        salvarDadosFechamento();
        String tipo = this.tipoFechamento.getItemAtPosition(posicao).toString();
        for (Fechamento fechamento : this.atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                this.fechamento = fechamento;
                break;
            }
        }

        buscarServicosFechamento();
        atualizarBotoesEtapa();
        exibirMapeamento(this.fechamento.getValidaMapeamento());
        atualizarBotoesCaixa();
    }

    /**
     * Stores the supplier position, loads its ONU models, writes its id into the activation model
     * and saves both records. The provisioning button replaces the advance button only for
     * suppliers that provision.
     */
    public void selecionarFornecedor(Integer posicao) {
        this.dadosFechamento.setPosicaoFornecedor(posicao);
        salvarDadosFechamento();

        this.fornecedorSelecionado = (FornecedorEquipamento) this.fornecedorSpinner.getItemAtPosition(posicao);
        carregarModelosOnu(this.fornecedorSelecionado.getDescricao());

        this.ativarPlano.getDadosAtivacao().getModeloEquipamento().setIdFornecedor(this.fornecedorSelecionado.getId());
        this.dadosFechamento.setModeloEquipamento(this.ativarPlano.getDadosAtivacao().getModeloEquipamento());
        salvarDadosFechamento();
        salvarAtivacaoPlano();

        if (this.fornecedorSelecionado != null && this.fornecedorSelecionado.isProvisiona()) {
            this.avancarDadosMapeamento.setVisibility(View.GONE);
            this.provisionarEquipamento.setVisibility(View.VISIBLE);
        } else {
            this.avancarDadosMapeamento.setVisibility(View.VISIBLE);
            this.provisionarEquipamento.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the model at that spinner position; it is read by salvarAtivacao and passed to the
     * provisioning fragment.
     */
    public void selecionarModeloOnu(Integer posicao) {
        this.modeloOnuSelecionado = (ModeloOnu) this.modeloOnuSpinner.getItemAtPosition(posicao);
    }

    /**
     * Chooses the visible card from the closing type and the Etapas flags, with slots numbered as
     * at prepararPreviewFechamento. A closing code of -100 hides all thirteen slots; a finished
     * visit shows only slot 13.
     */
    private void atualizarBotoesEtapa() {
        if (this.fechamento.getCodFechamento() == -100L) {
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            if (this.etapas.isFinalizado()) {
                FechMigraFibraCards.exibirCards(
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
                        View.GONE,
                        View.GONE,
                        View.VISIBLE
                );
            } else {

                // Closings that require activation: once filled, the preview is loaded, and a
                // required signature not yet attached opens the signature dialog, unless a
                // signature is active or done, on slot 12.
                if (RegrasFechamento.exigeAtivacao(this.fechamento, this.ativarPlano)) {
                    this.voltarObservacaoFechamento.setVisibility(View.VISIBLE);
                    if (this.etapas.isFechamentoPreenchido()) {
                        preencherPreviewsFechamento();
                        if (this.fechamento.getAssinaturaDigitalObrigatoria()) {
                            if (!this.etapas.isAssinaturaAnexada()) {
                                if (!this.assinaturaAtiva && !this.assinado) {
                                    AssinaturaDialog.abrir(this, this.atendimento.getCodAtendimento());
                                }
                                FechMigraFibraCards.exibirCards(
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
                                        View.GONE,
                                        View.VISIBLE,
                                        View.GONE
                                );
                            } else {
                                // With the signature attached and the visit not finished, the
                                // preview is shown in send mode.
                                if (!this.etapas.isFinalizado()) {
                                    FechMigraFibraCards.setTextoAvancar(getString(R.string.finalziar_atendimento));
                                    this.avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                                    this.avancarPreviewFechamento.setOnClickListener(this::finalizarAposAssinatura);
                                    this.voltarPreviewFechamento.setVisibility(View.GONE);
                                    FechMigraFibraCards.exibirCards(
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
                                            View.VISIBLE,
                                            View.GONE,
                                            View.GONE
                                    );
                                } else {
                                    FechMigraFibraCards.exibirCards(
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
                                            View.GONE,
                                            View.GONE,
                                            View.VISIBLE
                                    );
                                }
                            }
                        } else {
                            // Without a required signature the filled closing goes straight to the
                            // preview in send mode.
                            FechMigraFibraCards.setTextoAvancar(getString(R.string.finalziar_atendimento));
                            this.avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                            this.avancarPreviewFechamento.setOnClickListener(this::finalizarAposValidacao);
                            this.voltarPreviewFechamento.setVisibility(View.GONE);
                            FechMigraFibraCards.exibirCards(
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
                                    View.VISIBLE,
                                    View.GONE,
                                    View.GONE
                            );
                        }
                    } else {
                        this.voltarImagem.setVisibility(View.GONE);
                        // Before the closing is filled, an active plan leads into photos and
                        // movements; otherwise slot 1 opens.
                        if ((this.atendimento.getStatusContrato() != null && this.atendimento.getStatusContrato().equals(StatusContrato.HABILITADO.getValor())) || this.etapas.isPlanoAtivo()) {
                            if (!this.tirandoFoto) {
                                // Customer equipment being fetched keeps slot 9; a movement scan
                                // in progress keeps slot 5.
                                if (this.aguardandoEquipamentoCliente) {
                                    FechMigraFibraCards.exibirCards(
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
                                            View.GONE,
                                            View.GONE,
                                            View.GONE
                                    );
                                } else if (this.abrindoLeitorMovimentacao) {
                                    FechMigraFibraCards.exibirCards(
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
                                            View.GONE,
                                            View.GONE,
                                            View.GONE
                                    );
                                } else {

                                    // Required images not yet attached keep slot 3; otherwise the
                                    // next movement step is chosen by
                                    // mostrarProximaEtapaMovimentacao.
                                    if (!this.etapas.isImagensAnexadas() && this.fechamento.getImagensConclusaoVisita()) {
                                        FechMigraFibraCards.exibirCards(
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
                                                View.GONE,
                                                View.GONE,
                                                View.GONE
                                        );
                                    } else {
                                        mostrarProximaEtapaMovimentacao();
                                    }
                                }
                            } else {
                                FechMigraFibraCards.exibirCards(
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
                                        View.GONE,
                                        View.GONE,
                                        View.GONE
                                );
                            }
                        } else {
                            FechMigraFibraCards.exibirCards(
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
                                    View.GONE,
                                    View.GONE,
                                    View.GONE
                            );
                        }

                        // In these unfilled activation steps the advance button reads advance and
                        // shows the forward arrow.
                        FechMigraFibraCards.setTextoAvancar(getString(R.string.avancar));

                        this.avancarPreviewFechamento.setCompoundDrawables(null, null, getDrawable(R.drawable.icone_botao_prosseguir_24px), null);
                    }
                } else {
                    // Closings without activation: before filling, photo mode keeps slot 3,
                    // otherwise slot 10; the advance button reads finalize with no icon.
                    this.voltarImagem.setVisibility(View.VISIBLE);
                    this.voltarObservacaoFechamento.setVisibility(View.GONE);
                    if (!this.etapas.isFechamentoPreenchido()) {
                        if (this.tirandoFoto) {
                            this.voltarImagem.setVisibility(View.VISIBLE);
                            FechMigraFibraCards.exibirCards(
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
                                    View.GONE,
                                    View.GONE,
                                    View.GONE
                            );
                        } else {
                            FechMigraFibraCards.exibirCards(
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
                                    View.GONE,
                                    View.GONE
                            );
                        }

                        FechMigraFibraCards.setTextoAvancar(getString(R.string.finalziar_atendimento));

                        this.avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    } else {
                        // Filled but not finished shows the preview in send mode; finished shows
                        // slot 13.
                        if (!this.etapas.isFinalizado()) {
                            preencherPreviewsFechamento();
                            FechMigraFibraCards.setTextoAvancar(getString(R.string.finalziar_atendimento));
                            this.avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                            this.avancarPreviewFechamento.setOnClickListener(this::finalizarAposConfirmacao);
                            this.voltarPreviewFechamento.setVisibility(View.GONE);
                            FechMigraFibraCards.exibirCards(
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
                                    View.VISIBLE,
                                    View.GONE,
                                    View.GONE
                            );
                        } else {
                            FechMigraFibraCards.exibirCards(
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
     * The three finalizar handlers differ only in the path that installed them; each sends the
     * closing directly.
     */
    private void finalizarAposAssinatura(View v) {
        enviarFechamento();
    }

    private void finalizarAposValidacao(View v) {
        enviarFechamento();
    }

    private void finalizarAposConfirmacao(View v) {
        enviarFechamento();
    }

    /**
     * Gives each RecyclerView its adapter over the activity's list and a vertical layout; must run
     * after the lists are created.
     */
    private void configurarListas() {

        this.equipamentosLista.setAdapter(new EquipamentoMovimentadoAdapter(this.equipamentosMovimentados, this));

        RecyclerView.LayoutManager layout1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.equipamentosLista.setLayoutManager(layout1);

        this.materiaisLista.setAdapter(new MaterialMovimentadoAdapter(this.materiais, this));

        RecyclerView.LayoutManager layout2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.materiaisLista.setLayoutManager(layout2);

        this.equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(this.equipamentosClienteMovimentados, this));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.equipamentosClienteLista.setLayoutManager(layout3);
    }

    /**
     * For a provisioning supplier, activation goes on only after provisioning, or after the
     * technician confirms going on without it once provisioning was refused; otherwise a message
     * asks to provision first. Other suppliers go straight to salvarAtivacao.
     */
    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {

        if (this.fornecedorSelecionado != null && this.fornecedorSelecionado.isProvisiona()) {

            if (this.etapas.isProvisionado()) {
                salvarAtivacao(false);
            } else if (this.etapas.isProvisionamentoRecusado()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(R.string.atencao);
                builder.setMessage(R.string.ativar_plano_sem_provisionamento)
                        .setPositiveButton(R.string.sim, this::confirmarSemProvisionamento)
                        .setNegativeButton(R.string.n_o, this::recusarSemProvisionamento);
                final AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Functions.alertInfor(this.drawer, getString(R.string.provisionar_equipamento_primeiro));
            }
        } else {
            salvarAtivacao(false);
        }
    }

    /**
     * Yes keeps the refusal and activates without provisioning.
     */
    private void confirmarSemProvisionamento(DialogInterface dialog, int which) {

        salvarAtivacao(false);
    }

    /**
     * No restarts the provisioning question.
     */
    private void recusarSemProvisionamento(DialogInterface dialog, int which) {
        provisionarEquipamentoEvent();
    }

    /**
     * Copies the form into the activation record, checks it is complete, persists all records,
     * then either opens provisioning or activates the plan. An incomplete form only shows a
     * message and saves nothing. The location is written only when a fix exists.
     */
    private void salvarAtivacao(boolean isProvisionamento) {

        if (this.localizacaoAtual != null) {
            this.ativarPlano.getDadosAtivacao().setLatitude(String.format("%s", localizacaoAtual.getLatitude()));
            this.ativarPlano.getDadosAtivacao().setLongitude(String.format("%s", localizacaoAtual.getLongitude()));
        }
        this.ativarPlano.getDadosAtivacao().setLacre(this.lacre.getText().toString().trim());
        if (tipoIdentificacaoOnu.equals("Mac")) {
            this.ativarPlano.getDadosAtivacao().setMaconu(this.macOnuText.getText().toString().trim());
        } else {
            this.ativarPlano.getDadosAtivacao().setMaconu(this.serialOnuText.getText().toString().trim());
        }
        this.ativarPlano.getDadosAtivacao().setSinalColetado(this.qualidadeSinal.getText().toString().trim());
        // With ONU models in use the description comes from the chosen model, or null when none is
        // chosen, which fails the check below for visits with suppliers.
        if (this.utilizaModeloOnu) {
            this.ativarPlano.getDadosAtivacao().getModeloEquipamento().setDescricao(this.modeloOnuSelecionado != null ? this.modeloOnuSelecionado.getDescricao() : null);
        } else {
            this.ativarPlano.getDadosAtivacao().getModeloEquipamento().setDescricao(this.modeloEquipamento.getText().toString().trim());
        }

        // The chosen port is copied only for a non-condominium address with a reserved port; the
        // extra component ids only when the mapping uses isIntegraConnectMaster.
        if (!this.atendimento.getEnderecoContrato().isCondominio() && this.atendimento.getReservaSaida()) {
            this.ativarPlano.getDadosAtivacao().setSaidaCaixaEscolhida(this.atendimento.getDadosMapeamento().getDescricaoSaida());
            this.ativarPlano.getDadosAtivacao().setIdSaidaCaixaEscolhida(this.atendimento.getDadosMapeamento().getCodSaida());
            this.ativarPlano.getDadosAtivacao().setDescricaoCaixaEscolhida(this.atendimento.getDadosMapeamento().getDescricaoCaixa());
            if (this.atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                this.ativarPlano.getDadosAtivacao().setIdLocationCM(this.atendimento.getDadosMapeamento().getIdLocationCM());
                this.ativarPlano.getDadosAtivacao().setIdComponenteCM(this.atendimento.getDadosMapeamento().getIdComponenteCM());
                this.ativarPlano.getDadosAtivacao().setIdPortaComponenteCM(this.atendimento.getDadosMapeamento().getIdPortaComponenteCM());
            }
        }
        this.ativarPlano.getDadosAtivacao().setIdFechamento(this.fechamento.getCodFechamento());

        // Requires a non-blank signal, a closing id, a non-blank seal and a non-blank ONU
        // identity. A reserved port on a mapping-validated closing needs a chosen port with box
        // and port confirmed, unless the address is a condominium. Visits with suppliers also need
        // a model description and a supplier id; for example a visit without suppliers passes with
        // signal, seal and MAC alone.
        if (this.ativarPlano != null && this.ativarPlano.getDadosAtivacao() != null && (!this.atendimento.getReservaSaida() ||
                !this.fechamento.getValidaMapeamento() || (this.ativarPlano.getDadosAtivacao().getIdSaidaCaixaEscolhida() != null &&
                this.caixaConfirmada && this.saidaConfirmada) || this.atendimento.getEnderecoContrato().isCondominio()) && this.ativarPlano.getDadosAtivacao().getSinalColetado() != null && !this.ativarPlano.getDadosAtivacao().getSinalColetado().trim().equals("")
                && this.ativarPlano.getDadosAtivacao().getIdFechamento() != null && this.ativarPlano.getDadosAtivacao().getLacre() != null && !this.ativarPlano.getDadosAtivacao().getLacre().trim().equals("")
                && this.ativarPlano.getDadosAtivacao().getMaconu() != null && !this.ativarPlano.getDadosAtivacao().getMaconu().trim().equals("")
                && (this.atendimento.getFornecedorEquipamentos() == null || this.atendimento.getFornecedorEquipamentos().size() <= 0 || (this.ativarPlano.getDadosAtivacao().getModeloEquipamento().getDescricao() != null &&
                !this.ativarPlano.getDadosAtivacao().getModeloEquipamento().getDescricao().trim().equals("") && this.ativarPlano.getDadosAtivacao().getModeloEquipamento().getIdFornecedor() != null))) {

            if (tipoIdentificacaoOnu.equals("Mac")) {
                this.dadosFechamento.setMacOnu(this.macOnuText.getText().toString().trim());
            } else {
                this.dadosFechamento.setMacOnu(this.serialOnuText.getText().toString().trim());
            }
            this.dadosFechamento.setLacre(this.lacre.getText().toString().trim());
            // The port code reaches dadosFechamento for any reserved port, condominium or not.
            if (this.atendimento.getReservaSaida()) {
                this.dadosFechamento.setCodSaida(this.atendimento.getDadosMapeamento().getCodSaida());
                if (this.atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                    this.dadosFechamento.setIdLocationCM(this.atendimento.getDadosMapeamento().getIdLocationCM());
                    this.dadosFechamento.setIdComponenteCM(this.atendimento.getDadosMapeamento().getIdComponenteCM());
                    this.dadosFechamento.setIdPortaComponenteCM(this.atendimento.getDadosMapeamento().getIdPortaComponenteCM());
                }
            }

            // For the integrator value checked here, the box, port, port number, descriptions and
            // full address are copied into the activation's integrated mapping part that onStart
            // created.
            if (this.atendimento.getDadosMapeamento().getIntegradoraMapeamento() != null){
                if (this.atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")){
                    Log.i("Tag", "Entrou OZMAP ativarPlano FechSupFibraActivity");
                    String codigoCaixa = this.atendimento.getDadosMapeamento().getCodCaixa();
                    String codigoPorta = this.atendimento.getDadosMapeamento().getCodSaida();
                    String numeroPorta = this.atendimento.getDadosMapeamento().getNumeroPorta();
                    String descricaoCaixa = this.atendimento.getDadosMapeamento().getDescricaoCaixa();
                    String descricaoSaida = this.atendimento.getDadosMapeamento().getDescricaoSaida();
                    String enderecoContrato = this.atendimento.getEnderecoContrato().enderecoCompleto();

                    this.ativarPlano.getDadosMapeamentoIntegrado().setCodigoCaixa(codigoCaixa);
                    this.ativarPlano.getDadosMapeamentoIntegrado().setCodigoPorta(codigoPorta);
                    this.ativarPlano.getDadosMapeamentoIntegrado().setNumeroPorta(numeroPorta);
                    this.ativarPlano.getDadosMapeamentoIntegrado().setDescricaoCaixa(descricaoCaixa);
                    this.ativarPlano.getDadosMapeamentoIntegrado().setDescricaoPorta(descricaoSaida);
                    this.ativarPlano.getDadosMapeamentoIntegrado().setEndereco(enderecoContrato);

                }
            }

            // The visit keeps the confirmed identity so later screens and reloads show it.
            this.atendimento.setMac_onu(this.dadosFechamento.getMacOnu());

            salvarEtapas();
            salvarDadosFechamento();
            salvarAtivacaoPlano();
            salvarAtendimento();

            // Provisioning opens the RealizaProvisionamento fragment with the visit, Wi-Fi data,
            // supplier type, suppliers, contract, city, box code and chosen model.
            if (isProvisionamento) {
                String idCaixa = this.atendimento.getDadosMapeamento() != null ?
                        this.atendimento.getDadosMapeamento().getCodCaixa() : null;

                RealizaProvisionamento realizaProvisionamento = RealizaProvisionamento.newInstance(this,
                        this.atendimento.getCodAtendimento(), this.atendimento.getNomeCliente(), this.atendimento.getWifiUsuario(),
                        this.atendimento.getWifiSenha(), false, this.fornecedorSelecionado.getTipoEquipamento(),
                        this.atendimento.getFornecedorEquipamentos(), this.atendimento.getCodContrato(),
                        this.atendimento.getEnderecoContrato().getIdCidade(),
                        idCaixa, this.modeloOnuSelecionado, utilizaModeloOnu);

                realizaProvisionamento.show(getSupportFragmentManager(), "");
            } else {
                AtivacaoService.ativarPlano(this, this.login);
            }
        } else {
            Functions.alertInfor(this.drawer, "Você deve preencher todos os campos.");
        }
    }

    /**
     * Skips the image step when images are already attached; otherwise opens slot 3 with its back
     * button hidden.
     */
    @OnClick(R.id.avancarTesteConexao)
    public void avancarTesteConexaoEvent() {
        if (this.etapas.isImagensAnexadas()) {
            mostrarProximaEtapaMovimentacao();
        } else {
            this.verificandoNovamente = false;
            this.voltarImagem.setVisibility(View.GONE);
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        }
    }

    /**
     * Shows the test area again and hides the retry button.
     */
    @OnClick(R.id.verficarNovamente)
    public void verificarNovamenteEvent() {
        this.getTesteConexaoLayout().setVisibility(View.VISIBLE);
        this.getVerficarNovamenteButton().setVisibility(View.GONE);
        this.verificandoNovamente = true;
    }

    /**
     * Leaves the image card for slot 10 and ends photo mode so atualizarBotoesEtapa does not
     * return to it.
     */
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        FechMigraFibraCards.exibirCards(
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
                View.GONE,
                View.GONE
        );
        this.tirandoFoto = false;
    }

    /**
     * Required images: all required types must be present, then any images are sent with a
     * progress dialog; with none, movements follow. Optional images are sent when present;
     * otherwise activation closings continue to movements and others go to the preview. While
     * sending, the advance button is hidden to avoid a second upload.
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        //Se a imagem for obrigatoria direciona para a tela de Movimentação
        boolean permitido = ArquivoUtil.contemTodosTipos(this.fechamento.getImagensFechamento(), this.tiposImagensAdicionadas);
        if (this.fechamento.getImagensConclusaoVisita() && permitido) {
            if (this.imagens.size() > 0) {
                this.avancarImagem.setVisibility(View.GONE);
                this.dialogoAnexarImagens.show();
                FechamentoService.enviarImagens(this, this.login, this.atendimento, this.imagens);
            } else {

                mostrarProximaEtapaMovimentacao();
            }
        } else if (this.fechamento.getImagensConclusaoVisita() && !permitido) {

            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.voce_deve_todos_tipos_imagens));
        } else if (!this.fechamento.getImagensConclusaoVisita() && this.imagens.size() > 0) {

            this.avancarImagem.setVisibility(View.GONE);
            this.dialogoAnexarImagens.show();
            FechamentoService.enviarImagens(this, this.login, this.atendimento, this.imagens);
        } else if (!this.fechamento.getImagensConclusaoVisita()) {

            this.tirandoFoto = false;
            if (RegrasFechamento.exigeAtivacao(this.fechamento, this.ativarPlano)) {
                mostrarProximaEtapaMovimentacao();
            } else {
                atualizarPreviews();
                FechMigraFibraCards.exibirCards(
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
                        View.VISIBLE,
                        View.GONE,
                        View.GONE
                );
            }
        } else {
            atualizarPreviews();
            FechMigraFibraCards.exibirCards(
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
                    View.VISIBLE,
                    View.GONE,
                    View.GONE
            );
        }
    }

    /**
     * With optional equipment movement the back button returns to the yes/no question in slot 4;
     * otherwise to the step before movements.
     */
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            mostrarTelaAnterior();
        }
    }

    /**
     * Needs at least one equipment unless the visit already has a DocEntry. The next step checks
     * material and then customer equipment: a SIM rule opens the list directly, an optional rule
     * opens its question, and with both rules NAO or no stock movement slot 10 opens.
     */
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {
        if (this.equipamentosMovimentados.size() < 1 && this.atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            this.dadosFechamento.setMovimentaEquipamento(true);
            if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaMaterial(true);
                    abrirDialogoMovimentacaoMaterial();
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }

            } else if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                    abrirDialogoEquipamentoCliente();
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }
            } else {
                FechMigraFibraCards.exibirCards(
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
                        View.GONE,
                        View.GONE
                );
            }
        }
    }

    /**
     * Optional material returns to its question in slot 6; otherwise back to equipment when that
     * movement is not NAO, else to the step before movements.
     */
    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            mostrarTelaAnterior();
        }
    }

    /**
     * Needs at least one material unless a DocEntry exists, then follows the customer-equipment
     * rule the same way; without stock movement a notice is shown and slot 10 opens.
     */
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {
        if (this.atendimento.getMovimentaEstoqueAtendimento()) {
            if (this.materiais.size() < 1 && this.atendimento.getDocEntry() == null) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
            } else if (this.atendimento.getMovimentaEstoqueAtendimento() && !this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                    abrirDialogoEquipamentoCliente();
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }
            } else {
                FechMigraFibraCards.exibirCards(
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
                        View.GONE,
                        View.GONE
                );
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE
            );
        }
    }

    /**
     * Walks back through the movement steps, last enabled first, and does nothing for closings
     * without activation.
     */
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        if (RegrasFechamento.exigeAtivacao(this.fechamento, this.ativarPlano)) {
            if (this.atendimento.getMovimentaEstoqueAtendimento()) {
                if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoEquipamentoCliente();
                } else if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoMaterial();
                } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoEquipamento();
                } else {
                    mostrarTelaAnterior();
                }
            } else {
                mostrarTelaAnterior();
            }
        }
    }

    /**
     * A non-blank observation is required; it is saved before moving on. Next comes the services
     * card when billing is shown, then the preview for activation closings, then required images
     * not yet attached, otherwise the preview.
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!this.obsFechamentoInsCon.getText().toString().trim().equals("")) {
            this.dadosFechamento.setObservacao(this.obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();

            if (Functions.hasExibeCobranca(this.fechamento, this.atendimento)) {
                FechMigraFibraCards.exibirCard(FechMigraFibraCards.Card.ServicoCobrancaCard.getPosicao());
            } else if (RegrasFechamento.exigeAtivacao(this.fechamento, this.ativarPlano)) {
                atualizarPreviews();
                FechMigraFibraCards.exibirCards(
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
                        View.VISIBLE,
                        View.GONE,
                        View.GONE
                );
            } else if (!this.etapas.isImagensAnexadas() && this.fechamento.getImagensConclusaoVisita()) {
                this.tirandoFoto = true;
                this.voltarImagem.setVisibility(View.VISIBLE);
                FechMigraFibraCards.exibirCards(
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
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            } else {
                atualizarPreviews();
                FechMigraFibraCards.exibirCards(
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
                        View.VISIBLE,
                        View.GONE,
                        View.GONE
                );
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Stores the selected service ids; dadosFechamento is not saved here, so they reach storage at
     * the next save, such as onPause.
     */
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<>();

        for (Servico servico : this.servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }

        this.dadosFechamento.setServicos(servicosIds);

        // Activation closings go to the preview; others go to photos when required images are
        // missing, else to the preview.
        if (RegrasFechamento.exigeAtivacao(this.fechamento, this.ativarPlano)) {
            atualizarPreviews();
            FechMigraFibraCards.exibirCards(View.GONE,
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

            if (!this.etapas.isImagensAnexadas() && this.fechamento.getImagensConclusaoVisita()) {
                this.tirandoFoto = true;
                this.voltarImagem.setVisibility(View.VISIBLE);
                FechMigraFibraCards.exibirCards(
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
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            } else {
                atualizarPreviews();
                FechMigraFibraCards.exibirCards(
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
                        View.VISIBLE,
                        View.GONE,
                        View.GONE
                );
            }
        }
    }

    /**
     * Returns to the observation card by its enum position.
     */
    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        FechMigraFibraCards.exibirCard(FechMigraFibraCards.Card.ObservacaoFechamento.getPosicao());
    }

    /**
     * The dialog shares the service lists and the RecyclerView, so choices appear in the list
     * directly.
     */
    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {
        SelecionarServicoDialog.abrir(this, this.fechamento, this.servicos, this.servicosSelecionados, this.servicosLista);
    }

    /**
     * Activation closings return to slot 10; others return to photos unless images are attached,
     * then to slot 10.
     */
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (RegrasFechamento.exigeAtivacao(this.fechamento, this.ativarPlano)) {
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE
            );
        } else {
            if (!this.etapas.isImagensAnexadas()) {
                this.tirandoFoto = true;
                this.voltarImagem.setVisibility(View.VISIBLE);
                FechMigraFibraCards.exibirCards(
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
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            } else {
                FechMigraFibraCards.exibirCards(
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
                        View.GONE,
                        View.GONE
                );
            }
        }
    }

    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), this::confirmarEnvioFechamento)
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Confirm starts finalization; cancel closes the dialog with no change.
     */
    private void confirmarEnvioFechamento(DialogInterface dialog, int which) {
        iniciarFinalizacao();
    }

    /**
     * Does nothing while a signature is active, so only one signature dialog can be opened this
     * way.
     */
    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        if (!this.assinaturaAtiva) {
            AssinaturaDialog.abrir(this, this.atendimento.getCodAtendimento());
        }
    }

    /**
     * Uploads the signature file with a progress dialog; without a signature a message asks for
     * one.
     */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        if (this.assinado) {
            this.dialogoAnexarAssinatura.show();
            FechamentoService.enviarAssinatura(this, this.login, this.atendimento, this.arquivoAssinatura);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    /**
     * An empty box description shows a message instead of the dialog; confirming only flips
     * caixaConfirmada, which is not persisted.
     */
    @OnClick(R.id.confirmarCaixa)
    public void confirmarCaixaEvent() {
        if (!this.atendimento.getDadosMapeamento().getDescricaoCaixa().trim().equals("")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.confirma_caixa));
            builder.setMessage(String.format("Confirma que a caixa escolhida é: '%s'", this.atendimento.getDadosMapeamento().getDescricaoCaixa()))
                    .setPositiveButton(getString(R.string.confirmar), this::confirmarCaixaSelecionada)
                    .setNegativeButton(getString(R.string.cancelar), null);
            builder.create();
            builder.show();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.validar_caixa_msg));
        }
    }

    /**
     * Marks the box confirmed in memory; atualizarBotoesCaixa later recomputes it from the stored
     * port code.
     */
    private void confirmarCaixaSelecionada(DialogInterface dialog, int id) {
        this.confirmadoCaixa.setVisibility(View.VISIBLE);
        this.confirmarCaixa.setVisibility(View.GONE);

        this.caixaConfirmada = true;
    }

    /**
     * Confirms the port; unlike the box confirmation, the positive button also writes the port to
     * both records.
     */
    @OnClick(R.id.confirmarSaida)
    public void confirmarSaidaEvent() {
        if (!this.atendimento.getDadosMapeamento().getDescricaoSaida().trim().equals("")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.confirmacao_saida));
            builder.setMessage(String.format("Confirma que a saida escolhida é: '%s'", this.atendimento.getDadosMapeamento().getDescricaoSaida()))
                    .setPositiveButton(getString(R.string.confirmar), this::confirmarSaidaSelecionada)
                    .setNegativeButton(getString(R.string.cancelar), null);
            builder.create();
            builder.show();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), "Não possui Saida, Adicione uma saida no Alterar Caixa.");
        }
    }

    /**
     * Stores the port code and the chosen box and port in the activation record, copies the port
     * number to both integrated mapping parts for the integrator value checked here, and copies
     * the component ids when the mapping uses isIntegraConnectMaster, then persists both records.
     */
    private void confirmarSaidaSelecionada(DialogInterface dialog, int id) {
        this.confirmadoSaida.setVisibility(View.VISIBLE);
        this.confirmarSaida.setVisibility(View.GONE);

        this.dadosFechamento.setCodSaida(this.atendimento.getDadosMapeamento().getCodSaida());

        this.ativarPlano.getDadosAtivacao().setIdSaidaCaixaEscolhida(this.atendimento.getDadosMapeamento().getCodSaida());
        this.ativarPlano.getDadosAtivacao().setSaidaCaixaEscolhida(this.atendimento.getDadosMapeamento().getDescricaoSaida());
        this.ativarPlano.getDadosAtivacao().setDescricaoCaixaEscolhida(this.atendimento.getDadosMapeamento().getDescricaoCaixa());

        if (this.atendimento.getDadosMapeamento().getIntegradoraMapeamento() != null){
            if (this.atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")){
                this.ativarPlano.getDadosMapeamentoIntegrado().setNumeroPorta(this.atendimento.getDadosMapeamento().getNumeroPorta());
                this.dadosFechamento.getDadosMapeamentoIntegrado().setNumeroPorta(this.atendimento.getDadosMapeamento().getNumeroPorta());
            }
        }

        if (this.atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
            this.dadosFechamento.setIdLocationCM(this.atendimento.getDadosMapeamento().getIdLocationCM());
            this.dadosFechamento.setIdComponenteCM(this.atendimento.getDadosMapeamento().getIdComponenteCM());
            this.dadosFechamento.setIdPortaComponenteCM(this.atendimento.getDadosMapeamento().getIdPortaComponenteCM());
            this.ativarPlano.getDadosAtivacao().setIdPortaComponenteCM(this.atendimento.getDadosMapeamento().getIdPortaComponenteCM());
            this.ativarPlano.getDadosAtivacao().setIdComponenteCM(this.atendimento.getDadosMapeamento().getIdComponenteCM());
            this.ativarPlano.getDadosAtivacao().setIdLocationCM(this.atendimento.getDadosMapeamento().getIdLocationCM());
        }

        this.saidaConfirmada = true;

        salvarAtivacaoPlano();
        salvarDadosFechamento();
    }

    /**
     * Looks the chosen item up again for this technician by product code and adds it when
     * Functions.validaMovimentacaoEquipamento allows. A refusal shows a message only when several
     * movements of one type are not allowed. The list is refreshed even when nothing was added.
     */
    @OnClick(R.id.addEquipamento)
    public void adicionaEquipamentoEvent() {
        if (this.equipamentoTecnicoSelecionado != null && !this.equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Long selecionado = this.equipamentoTecnicoSelecionado.getCodProduto();
            Equipamento equipamento = EquipamentoDao.buscarPorTecnico(this.login.getCodTecnico(), selecionado);

            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = this.atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();

                //Verifica se o equipamento permite movimentacao e se permite varias movimentacoes de um mesmo tipo
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, this.equipamentosMovimentados, permiteVariasMovMesmoTipoEquip, this.login.getIntegraSap());
                if (permitido) {
                    this.equipamentosMovimentados.add(equipamento);
                    removerEquipamentoTecnico(this.equipamentoTecnicoSelecionado);
                } else {
                    if (!permiteVariasMovMesmoTipoEquip) {
                        Functions.DialogPers(this, getString(R.string.nao_permitido_mov_equipamento_tipo), getString(R.string.btn_ok));
                    }
                }
            }

            ((EquipamentoMovimentadoAdapter) this.equipamentosLista.getAdapter()).setEquipamentos(this.equipamentosMovimentados);
            this.equipamentosLista.getAdapter().notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * The material dialog is given the technician's branch filial from the visit.
     */
    @OnClick(R.id.movimentaMaterial)
    public void selecionarMaterialEvent() {
        SelecionarMaterialDialog.abrir(this, this.atendimento.getFilialSapTecnico());
    }

    /**
     * Marks the scan as a movement scan so onActivityResult looks the MAC up as equipment.
     */
    @OnClick(R.id.abrirLeitorCodBarrasMov)
    public void abrirLeitorMovEquipEvent() {
        this.abrindoLeitorMovimentacao = true;
        LeitorCodigoBarras.abrir(this);
    }

    /**
     * Builds a full-screen dialog with one radio button per image type; types required by the
     * closing get a suffix that abrirGaleria and tirarFotoDialogo strip again. The two buttons
     * pass the buttons and group so the chosen type can be read.
     */
    private void abrirDialogoImagem() {
        final Dialog imageDialog = new Dialog(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);

        List<RadioButton> radioButtons = new ArrayList<>();

        for (String tipo : this.tiposImagens) {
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

        dialogView.findViewById(R.id.galeria).setOnClickListener(view -> abrirGaleria(radioButtons, radioGroup, imageDialog, view));

        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(view -> tirarFotoDialogo(radioButtons, radioGroup, imageDialog, view));

        dialogView.findViewById(R.id.cancelar).setOnClickListener(v -> imageDialog.dismiss());

        imageDialog.setContentView(dialogView);
        // The window is needed below for background and size.
        if (imageDialog.getWindow() == null) {
            throw new AssertionError();
        }

        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        // Sizes the dialog to the whole display.
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        imageDialog.getWindow().setLayout(width, height);

        imageDialog.show();
    }

    /**
     * Requires a checked type, stores it for onActivityResult, then opens a chooser offering
     * GET_CONTENT and PICK for images under the gallery request code.
     */
    private void abrirGaleria(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View v) {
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
            this.tipoImagemSelecionada = (texto.trim().equals("")) ? "PADRAO" : texto.trim();

            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)),
                    CodigoRequisicao.GALERIA.getCodigo());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Same type check as abrirGaleria, then starts the camera for that type; a blank type becomes
     * "PADRAO".
     */
    private void tirarFotoDialogo(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View v) {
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
            capturarFoto((texto.trim().equals("")) ? "PADRAO" : texto.trim());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Opens the image dialog only when PermissaoUtil reports the permissions in place.
     */
    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);

        if (abrirDialogo) {
            abrirDialogoImagem();
        }
    }

    /**
     * Opens the box source choice in change mode, which leads to the change dialog with a reason.
     */
    @OnClick(R.id.alterarCaixa)
    public void alterarCaixaEvent() {
        mostrarOpcoesObtencaoCaixa(true);
    }

    /**
     * Shows the progress dialog, fills the address coordinates from the current fix when both are
     * blank, then requests boxes for them. With isErro true the current fix overwrites the
     * coordinates, so a request can use the technician's position. An empty, failed or unbuilt
     * request made with isErro false retries once with true.
     */
    public void buscarCaixasComMapeamento(boolean isErro) {
        this.dialogoObtendoCaixa.show();

        // Both latitude and longitude must be missing for this fill; an address with only one of
        // them keeps it.
        if ((this.atendimento.getEnderecoContrato().getLatitude() == null ||
                this.atendimento.getEnderecoContrato().getLatitude().isEmpty()) &&
                (this.atendimento.getEnderecoContrato().getLongitude() == null ||
                        this.atendimento.getEnderecoContrato().getLongitude().isEmpty())) {
            if (this.localizacaoAtual != null) {
                this.atendimento.getEnderecoContrato().setLatitude(String.format("%s",
                        localizacaoAtual.getLatitude()));
                this.atendimento.getEnderecoContrato().setLongitude(String.format("%s",
                        localizacaoAtual.getLongitude()));

                this.ativarPlano.getDadosAtivacao().setLatitude(String.format("%s",
                        localizacaoAtual.getLatitude()));
                this.ativarPlano.getDadosAtivacao().setLongitude(String.format("%s",
                        localizacaoAtual.getLongitude()));

                salvarAtivacaoPlano();
                salvarAtendimento();
            }
        }

        if (isErro) {
            if (this.localizacaoAtual != null) {
                this.atendimento.getEnderecoContrato().setLatitude(String.format("%s",
                        localizacaoAtual.getLatitude()));
                this.atendimento.getEnderecoContrato().setLongitude(String.format("%s",
                        localizacaoAtual.getLongitude()));

                this.ativarPlano.getDadosAtivacao().setLatitude(String.format("%s",
                        localizacaoAtual.getLatitude()));
                this.ativarPlano.getDadosAtivacao().setLongitude(String.format("%s",
                        localizacaoAtual.getLongitude()));

                salvarAtivacaoPlano();
                salvarAtendimento();
            }
        }

        Call<CaixasApi> request = AtendimentoApi.buscarCaixas(new CaixaRequest(this.login, this.atendimento.getEnderecoContrato().getLatitude(),
                this.atendimento.getEnderecoContrato().getLongitude(), this.atendimento.getIdTipoContrato(),
                this.atendimento.getCondominioCM()));

        if (request != null) {
            request.enqueue(new Callback<CaixasApi>() {
                @Override
                public void onResponse(@NonNull Call<CaixasApi> call, @NonNull Response<CaixasApi> response) {
                    if (response.isSuccessful()) {
                        CaixasApi caixasApi = response.body();

                        if (caixasApi == null || caixasApi.getCaixas().size() <= 0) {
                            dialogoObtendoCaixa.dismiss();
                            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_ha_caixa_disponivel_proxima));
                            if (!isErro) {
                                buscarCaixasComMapeamento(true);
                            }
                        } else {
                            // For mapping with isIntegraConnectMaster, each box's ports are sorted
                            // by the number after the first space, so "Porta 10" follows "Porta
                            // 2"; any parse error ends the sorting and the boxes keep the order
                            // reached so far.
                            if (atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                                try {
                                    for (Caixa caixa : caixasApi.getCaixas()) {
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
                            mostrarDialogoAlterarCaixa();
                        }
                    } else {
                        dialogoObtendoCaixa.dismiss();
                        Functions.alertInfor(findViewById(R.id.drawer),
                                getString(R.string.nao_foi_possivel_obter_caixas));
                        if (!isErro) {
                            buscarCaixasComMapeamento(true);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CaixasApi> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                    dialogoObtendoCaixa.dismiss();
                    if (!isErro) {
                        buscarCaixasComMapeamento(true);
                    }
                }
            });
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
            dialogoObtendoCaixa.dismiss();
            if (!isErro) {
                buscarCaixasComMapeamento(true);
            }
        }
    }

    /**
     * Adds the selected customer equipment once per product code and removes it from the spinner
     * even when it was already in the list.
     */
    @OnClick(R.id.addEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {
        this.equipamentoClienteSelecionado = (Equipamento) this.equipamentoCliente.getSelectedItem();
        if (this.equipamentoClienteSelecionado != null) {
            boolean add = true;
            for (Equipamento equ : this.equipamentosClienteMovimentados) {
                if (equ.getCodProduto().longValue() == this.equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }

            if (add) {
                this.equipamentosClienteMovimentados.add(this.equipamentoClienteSelecionado);
            }

            removerEquipamentoDoSpinner(this.equipamentoClienteSelecionado);
            this.equipamentoClienteSelecionado = null;

            ((EquipamentoClienteAdapter) this.equipamentosClienteLista.getAdapter()).setEquipamentos(this.equipamentosClienteMovimentados);
            this.equipamentosClienteLista.getAdapter().notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * Clears the waiting flag, then returns to the customer-equipment question when that movement
     * is optional, or else to the last enabled movement step.
     */
    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        this.aguardandoEquipamentoCliente = false;
        if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoMaterial();
        } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            mostrarTelaAnterior();
        }
    }

    /**
     * Clears the waiting flag and moves to slot 10.
     */
    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {
        this.aguardandoEquipamentoCliente = false;
        FechMigraFibraCards.exibirCards(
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
                View.GONE,
                View.GONE
        );
    }

    /**
     * Marks the scan as an ONU scan so the result fills macOnuText.
     */
    @OnClick(R.id.abrirLeitorCodBarras)
    public void abrirLeitorEvent() {
        this.abrindoLeitorMovimentacao = false;
        LeitorCodigoBarras.abrir(this);
    }

    /**
     * Saves only non-blank seals, to both records.
     */
    @OnTextChanged(R.id.lacre)
    public void lacreChanged(CharSequence charSequence) {
        if (!this.lacre.getText().toString().trim().equals("")) {

            this.ativarPlano.getDadosAtivacao().setLacre(this.lacre.getText().toString().trim());
            this.dadosFechamento.setLacre(this.lacre.getText().toString().trim());
            salvarAtivacaoPlano();
            salvarDadosFechamento();
        }
    }

    /**
     * Saves the trimmed signal on every change.
     */
    @OnTextChanged(R.id.qualidadeSinal)
    public void qualidadeSinalChanged(CharSequence charSequence) {
        this.ativarPlano.getDadosAtivacao().setSinalColetado(charSequence.toString().trim());
        salvarAtivacaoPlano();
    }

    /**
     * Inflates a thumbnail with the image type and an icon telling whether it was uploaded; the
     * index selects the image in imagens and the grid position is numeroImagens, and both callers
     * pass numeroImagens.
     */
    private void adicionarPreviewFoto(Bitmap fotoDocumento, final int index) {
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());
        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);

        TextView tipo = temp.findViewById(R.id.tipo);
        tipo.setText(this.imagens.get(index).getTipo());

        if (this.imagens.get(index).isEnviada()) {
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }
        imageView.setImageBitmap(fotoDocumento);

        temp.setOnClickListener(this::selecionarPreviewImagem);

        this.gridImagens.addView(temp, this.numeroImagens);
    }

    /**
     * The grid index of the tapped view equals its index in imagens, so it selects the image to
     * preview.
     */
    private void selecionarPreviewImagem(View v) {
        int i;
        for (i = 0; i < this.gridImagens.getChildCount(); i++) {
            if (this.gridImagens.getChildAt(i).equals(v)) {
                break;
            }
        }

        exibirPreviewImagem(i);
    }

    /**
     * Shows the image full screen with its type and 1-based number, such as "Imagem FACHADA: 2",
     * and a delete button.
     */
    private void exibirPreviewImagem(final int posicao) {
        final ImagemFechamento fotoFechamentoTemp = this.imagens.get(posicao);

        final Dialog imageDialog = new Dialog(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), posicao + 1));
        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(v1 -> imageDialog.dismiss());
        Button excluir = dialogView.findViewById(R.id.excluir);

        excluir.setOnClickListener(view -> excluirImagem(posicao, imageDialog, view));

        ImageView image = dialogView.findViewById(R.id.imagem);

        // The preview decodes the file at a quarter of its size, as the 80x80 tiles do, and scales
        // it to 380x350.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options), 380, 350, true);
        image.setImageBitmap(compress);

        imageDialog.setContentView(dialogView);
        if (imageDialog.getWindow() == null) {
            throw new AssertionError();
        }

        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        imageDialog.getWindow().setLayout(width, height);

        imageDialog.show();
    }

    /**
     * Removes the first saved record with the same path and the first entry of the same type, then
     * the thumbnail and image at that position, and shows the add button again. The file stays on
     * disk.
     */
    private void excluirImagem(final int posicao, Dialog imageDialog, View v1) {
        if (this.imagens.size() > 0) {
            int index = 0;
            boolean exclui = false;
            String imagemExcluir = this.imagens.get(posicao).getArquivo().getAbsolutePath();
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
            String tipo = this.imagens.get(posicao).getTipo();
            for (String temp : this.tiposImagensAdicionadas) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if (exclui) {
                this.tiposImagensAdicionadas.remove(index);
            }

            persistirImagensSalvas();
            this.gridImagens.removeViewAt(posicao);
            this.imagens.remove(posicao);
            this.numeroImagens--;
            this.addImageDocumento.setVisibility(View.VISIBLE);
        }

        imageDialog.dismiss();
    }

    /**
     * Builds the change-box dialog: a box spinner whose choice loads its ports, a reason spinner,
     * and seal and maintenance fields. Depends on caixas and justificativas already loaded and
     * dismisses the box-loading dialog before showing.
     */
    private void mostrarDialogoAlterarCaixa() {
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

        ArrayAdapter<Caixa> adapterCaixa = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, this.caixas);
        adapterCaixa.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        caixaNova.setAdapter(adapterCaixa);

        // For the ERRO reason, the change button appears only while a seal is typed; the watcher
        // hides it again when the field is blank.
        final TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().equals("")) {
                    alterar.setVisibility(View.INVISIBLE);
                } else {
                    alterar.setVisibility(View.VISIBLE);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        };

        lacre.addTextChangedListener(textWatcher);

        // Choosing a box rebuilds the port spinner and its listener, so saidaSelecionada always
        // refers to the current box's ports.
        caixaNova.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                caixaSelecionada = caixas.get(position);

                saidas = caixaSelecionada.getSaidas();

                ArrayAdapter<Saida> adapterSaida = new ArrayAdapter<>(FechMigraFibraActivity.this,
                        R.layout.layout_item_simples_spinner, saidas);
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

        ArrayAdapter<Justificativa> adapterTipoFechamento = new ArrayAdapter<>(this,
                R.layout.layout_item_simples_spinner, this.justificativas);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        motivo.setAdapter(adapterTipoFechamento);
        final Dialog dialog = new Dialog(this);

        motivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                justificativaSelecionada = justificativas.get(position);

                // ERRO asks for the seal, MANUTENCAO asks for a report and keeps change hidden,
                // and any other reason allows the change right away.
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

        dialog.setContentView(layout);
        dialog.setCancelable(false);

        alterar.setOnClickListener(view -> confirmarAlteracaoCaixa(lacre, manutencao, dialog, view));
        cancelar.setOnClickListener(v -> dialog.dismiss());

        reportar.setOnClickListener(view -> reportarManutencao(manutencao, reportarProgress, reportar, layout, alterar, motivo, view));

        if (dialog.getWindow() == null) {
            throw new AssertionError();
        }

        dialog.getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        dialog.getWindow().setLayout(width, height);

        this.dialogoObtendoCaixa.dismiss();

        dialog.show();
    }

    /**
     * Applies the chosen box and port to the visit's mapping and copies them into the component
     * ids for mapping with isIntegraConnectMaster, or clears those ids on the activation record
     * otherwise. It relies on both spinners having selected an item.
     */
    private void confirmarAlteracaoCaixa(EditText lacre, EditText manutencao, Dialog dialog, View v) {
        this.atendimento.getDadosMapeamento().setCodCaixa(this.caixaSelecionada.getCodCaixa());
        this.atendimento.getDadosMapeamento().setDescricaoCaixa(this.caixaSelecionada.getDescricaoCaixa());
        this.atendimento.getDadosMapeamento().setCodSaida(this.saidaSelecionada.getCodSaida());
        this.atendimento.getDadosMapeamento().setDescricaoSaida(this.saidaSelecionada.getDescricaoSaida());
        this.atendimento.getDadosMapeamento().setNumeroPorta(this.saidaSelecionada.getNumeroPorta());
        if (this.atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
            this.atendimento.getDadosMapeamento().setIdPortaComponenteCM(this.saidaSelecionada.getCodSaida());
            this.atendimento.getDadosMapeamento().setIdComponenteCM(this.caixaSelecionada.getCodCaixa());
            this.atendimento.getDadosMapeamento().setIdLocationCM(this.caixaSelecionada.getIdLocationCM());
        } else {
            this.ativarPlano.getDadosAtivacao().setIdLocationCM(null);
            this.ativarPlano.getDadosAtivacao().setIdComponenteCM(null);
            this.ativarPlano.getDadosAtivacao().setIdPortaComponenteCM(null);
        }

        // The reason text becomes the description plus a detail, such as "Desc - Lacre Errado:
        // 123" for ERRO, the maintenance text for MANUTENCAO, or the reason type otherwise.
        String justificativa = this.justificativaSelecionada.getDescricao() + " - " + (this.justificativaSelecionada.getTipo().equals(ConstantesFechamento.ERRO.getValor()) ?
                "Lacre Errado: " + lacre.getText().toString() : (this.justificativaSelecionada.getTipo().equals(ConstantesFechamento.MANUTENCAO.getValor()) ?
                manutencao.getText().toString() : this.justificativaSelecionada.getTipo()));

        // A changed box must be confirmed again, so both confirmations are reset and the stored
        // port and chosen port are cleared.
        this.confirmadoSaida.setVisibility(View.GONE);
        this.confirmarSaida.setVisibility(View.VISIBLE);

        this.confirmadoCaixa.setVisibility(View.GONE);
        this.confirmarCaixa.setVisibility(View.VISIBLE);

        this.ativarPlano.getDadosAtivacao().setJustificativaAlteracao(justificativa);

        this.saidaConfirmada = false;
        this.caixaConfirmada = false;

        this.dadosFechamento.setCodSaida(null);
        salvarDadosFechamento();

        this.ativarPlano.getDadosAtivacao().setIdSaidaCaixaEscolhida(null);
        this.ativarPlano.getDadosAtivacao().setSaidaCaixaEscolhida(null);
        this.ativarPlano.getDadosAtivacao().setDescricaoCaixaEscolhida(null);

        salvarAtivacaoPlano();

        salvarAtendimento();
        preencherCamposFechamento();

        dialog.dismiss();
    }

    /**
     * Sends a maintenance report for the current box and port; blank text shows a message instead.
     * The service receives the dialog's views so it can update them when done.
     */
    private void enviarReporteManutencao(EditText manutencao, ProgressBar reportarProgress,
                                         Button reportar, View layout, Button alterar, Spinner motivo, View v) {

        if (!manutencao.getText().toString().trim().equals("")) {
            reportarProgress.setVisibility(View.VISIBLE);
            reportar.setEnabled(false);

            String mensagem = RegrasFechamento.montarMensagemManutencao(this.atendimento.getDadosMapeamento().getCodCaixa(), this.atendimento.getDadosMapeamento().getDescricaoCaixa(),
                    this.atendimento.getDadosMapeamento().getCodSaida(), this.atendimento.getDadosMapeamento().getDescricaoSaida(),
                    manutencao.getText().toString(), this.login.getNomeTecnico(), this.login.getUsuario(), DataUtil.dataHoraAtual());

            ReporteManutencao temp = new ReporteManutencao(this.login, mensagem, this.login.getCodTecnico(),
                    this.atendimento.getDadosMapeamento().getCodSaida(), this.atendimento.getIdTecnologia());

            AtivacaoService.reportarManutencao(layout, reportar, alterar, temp, motivo, manutencao, reportarProgress);
        } else {
            Functions.alertInfor(layout, getString(R.string.motivo_manutencao));
        }
    }

    /**
     * Asks whether to proceed without mapping; yes opens the box source choice in add mode.
     */
    private void perguntarSemMapeamento() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sem_mapeamento));
        builder.setMessage(getString(R.string.informa_sem_mapeamento))
                .setPositiveButton(getString(R.string.sim), this::confirmarSemMapeamento)
                .setNegativeButton(getString(R.string.n_o), (dialog, which) -> {
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void confirmarSemMapeamento(DialogInterface dialog, int which) {
        abrirSeletorCaixa();
    }

    private void abrirSeletorCaixa() {
        mostrarOpcoesObtencaoCaixa(false);
    }

    /**
     * Same coordinate fill and single retry as buscarCaixasComMapeamento, but it skips port
     * sorting and opens the add-box dialog.
     */
    private void buscarCaixas(boolean isErro) {
        this.dialogoObtendoCaixa.show();

        if ((this.atendimento.getEnderecoContrato().getLatitude() == null ||
                this.atendimento.getEnderecoContrato().getLatitude().isEmpty()) &&
                (this.atendimento.getEnderecoContrato().getLongitude() == null ||
                        this.atendimento.getEnderecoContrato().getLongitude().isEmpty())) {
            if (this.localizacaoAtual != null) {
                this.atendimento.getEnderecoContrato().setLatitude(String.format("%s",
                        localizacaoAtual.getLatitude()));
                this.atendimento.getEnderecoContrato().setLongitude(String.format("%s",
                        localizacaoAtual.getLongitude()));

                this.ativarPlano.getDadosAtivacao().setLatitude(String.format("%s",
                        localizacaoAtual.getLatitude()));
                this.ativarPlano.getDadosAtivacao().setLongitude(String.format("%s",
                        localizacaoAtual.getLongitude()));

                salvarAtivacaoPlano();
                salvarAtendimento();
            }
        }

        if (isErro) {
            if (this.localizacaoAtual != null) {
                this.atendimento.getEnderecoContrato().setLatitude(String.format("%s",
                        localizacaoAtual.getLatitude()));
                this.atendimento.getEnderecoContrato().setLongitude(String.format("%s",
                        localizacaoAtual.getLongitude()));

                this.ativarPlano.getDadosAtivacao().setLatitude(String.format("%s",
                        localizacaoAtual.getLatitude()));
                this.ativarPlano.getDadosAtivacao().setLongitude(String.format("%s",
                        localizacaoAtual.getLongitude()));

                salvarAtivacaoPlano();
                salvarAtendimento();
            }
        }

        Call<CaixasApi> request = AtendimentoApi.buscarCaixas(new CaixaRequest(this.login, this.atendimento.getEnderecoContrato().getLatitude(),
                this.atendimento.getEnderecoContrato().getLongitude(), this.atendimento.getIdTipoContrato(),
                this.atendimento.getCondominioCM()));

        if (request != null) {
            request.enqueue(new Callback<CaixasApi>() {
                @Override
                public void onResponse(@NonNull Call<CaixasApi> call, @NonNull Response<CaixasApi> response) {
                    if (response.isSuccessful()) {
                        CaixasApi caixasApi = response.body();

                        if (caixasApi == null || caixasApi.getCaixas().size() <= 0) {
                            dialogoObtendoCaixa.dismiss();
                            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_ha_caixa_disponivel_proxima));
                            if (!isErro) {
                                buscarCaixas(true);
                            }
                        } else {
                            caixas = caixasApi.getCaixas();
                            mostrarDialogoAdicionarCaixa();
                        }
                    } else {
                        dialogoObtendoCaixa.dismiss();
                        Functions.alertInfor(findViewById(R.id.drawer),
                                getString(R.string.nao_foi_possivel_obter_caixas));
                        if (!isErro) {
                            buscarCaixas(true);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CaixasApi> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
                    dialogoObtendoCaixa.dismiss();
                    if (!isErro) {
                        buscarCaixas(true);
                    }
                }
            });
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.nao_foi_possivel_obter_caixas));
            dialogoObtendoCaixa.dismiss();
            if (!isErro) {
                buscarCaixas(true);
            }
        }
    }

    /**
     * Reuses the change-box layout without reason, seal, maintenance or report parts, retitled and
     * relabeled for adding.
     */
    private void mostrarDialogoAdicionarCaixa() {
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

        ArrayAdapter<Caixa> adapterCaixa = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, this.caixas);
        adapterCaixa.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        caixaNova.setAdapter(adapterCaixa);

        caixaNova.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                caixaSelecionada = caixas.get(position);

                saidas = caixaSelecionada.getSaidas();

                ArrayAdapter<Saida> adapterSaida = new ArrayAdapter<>(FechMigraFibraActivity.this,
                        R.layout.layout_item_simples_spinner, saidas);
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

        alterar.setOnClickListener(view -> confirmarAdicionarCaixa(dialog, view));
        cancelar.setOnClickListener(view -> cancelarAdicionarCaixa(dialog, view));

        if (dialog.getWindow() == null) {
            throw new AssertionError();
        }

        dialog.getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        dialog.getWindow().setLayout(width, height);

        this.dialogoObtendoCaixa.dismiss();

        dialog.show();
    }

    /**
     * Writes the chosen box and port to the visit's mapping without a reason and without clearing
     * confirmations, then shows both confirm buttons and turns the button into change-box.
     */
    private void confirmarAdicionarCaixa(Dialog dialog, View v) {
        this.atendimento.getDadosMapeamento().setCodCaixa(this.caixaSelecionada.getCodCaixa());
        this.atendimento.getDadosMapeamento().setDescricaoCaixa(this.caixaSelecionada.getDescricaoCaixa());
        this.atendimento.getDadosMapeamento().setCodSaida(this.saidaSelecionada.getCodSaida());
        this.atendimento.getDadosMapeamento().setDescricaoSaida(this.saidaSelecionada.getDescricaoSaida());
        this.atendimento.getDadosMapeamento().setNumeroPorta(this.saidaSelecionada.getNumeroPorta());
        if (this.atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
            this.atendimento.getDadosMapeamento().setIdLocationCM(this.caixaSelecionada.getIdLocationCM());
            this.atendimento.getDadosMapeamento().setIdComponenteCM(this.caixaSelecionada.getCodCaixa());
            this.atendimento.getDadosMapeamento().setIdPortaComponenteCM(this.saidaSelecionada.getCodSaida());
        }

        salvarAtendimento();
        preencherCamposFechamento();

        this.confirmarCaixa.setVisibility(View.VISIBLE);
        this.confirmarSaida.setVisibility(View.VISIBLE);

        this.alterarCaixa.setText(R.string.alterar_caixa);
        this.alterarCaixa.setOnClickListener(this::reabrirAlteracaoCaixa);

        dialog.dismiss();
    }

    /**
     * Later taps of the same button go through the change flow.
     */
    private void reabrirAlteracaoCaixa(View vs) {
        alterarCaixaEvent();
    }

    /**
     * Keeps the add-box label and leaves the confirm buttons invisible, so their space stays
     * reserved.
     */
    private void cancelarAdicionarCaixa(Dialog dialog, View v) {
        this.confirmarCaixa.setVisibility(View.INVISIBLE);
        this.confirmarSaida.setVisibility(View.INVISIBLE);

        this.alterarCaixa.setText(R.string.adicionar_caixa);
        this.alterarCaixa.setOnClickListener(this::abrirSeletorCaixaAposCancelar);

        dialog.dismiss();
    }

    private void abrirSeletorCaixaAposCancelar(View vs) {
        abrirSeletorCaixa();
    }

    /**
     * Shows the progress dialog, then posts the assembly to the main looper so the dialog can draw
     * before the work runs.
     */
    private void iniciarFinalizacao() {
        this.dialogoPreviewFechamento.show();
        new Handler().post(this::montarDadosFechamento);
    }

    /**
     * Completes dadosFechamento for sending and persists it, marks the closing filled and locks
     * the type. A required signature opens the signature card, and its dialog unless a signature
     * is active or done; otherwise the closing is sent.
     */
    private void montarDadosFechamento() {
        if (this.dadosFechamento == null) {
            this.dadosFechamento = new DadosFechamento(this.atendimento.getCodAtendimento(), this.atendimento.getIdEmpresa());
        }

        // For the integrator value checked here, the box, port, port number, descriptions and
        // address are copied into the closing's integrated mapping part.
        if (this.atendimento.getDadosMapeamento().getIntegradoraMapeamento() != null){
            if (this.atendimento.getDadosMapeamento().getIntegradoraMapeamento().equals("OZ_MAP")){
                Log.i("Tag", "FechMigraFibraActivity -> OZ_MAP");
                String codigoCaixa = this.atendimento.getDadosMapeamento().getCodCaixa();
                String codigoPorta = this.atendimento.getDadosMapeamento().getCodSaida();
                String numeroPorta = this.atendimento.getDadosMapeamento().getNumeroPorta();
                String descricaoCaixa = this.atendimento.getDadosMapeamento().getDescricaoCaixa();
                String descricaoSaida = this.atendimento.getDadosMapeamento().getDescricaoSaida();
                String enderecoContrato = this.atendimento.getEnderecoContrato().enderecoCompleto();

                this.dadosFechamento.getDadosMapeamentoIntegrado().setCodigoCaixa(codigoCaixa);
                this.dadosFechamento.getDadosMapeamentoIntegrado().setCodigoPorta(codigoPorta);
                this.dadosFechamento.getDadosMapeamentoIntegrado().setNumeroPorta(numeroPorta);
                this.dadosFechamento.getDadosMapeamentoIntegrado().setDescricaoCaixa(descricaoCaixa);
                this.dadosFechamento.getDadosMapeamentoIntegrado().setDescricaoPorta(descricaoSaida);
                this.dadosFechamento.getDadosMapeamentoIntegrado().setEndereco(enderecoContrato);
            }
        }

        this.dadosFechamento.setIdFilialSap(this.atendimento.getIdFilialSap());
        this.dadosFechamento.setCentroDeCusto(this.atendimento.getEnderecoContrato().getCentroDeCusto());
        this.dadosFechamento.setInicioAtividade(DataUtil.formatarParaEnvio(this.statusTecnico.getInicioAtividade()));
        this.dadosFechamento.setCodTecnico(this.login.getCodTecnico());
        this.dadosFechamento.setCodFechamento(this.fechamento.getCodFechamento());

        // Billing: closings that bill visits charge an unsolved visit when the visit emits
        // unproductive-visit charges, and otherwise charge only when services were chosen; for
        // example, a solved closing with two services gives "S".
        if (this.fechamento != null && this.fechamento.getGeraCobrancaVisita()) {
            if (!this.fechamento.isSolucionado() && this.atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                this.dadosFechamento.setGeraCobranca("S");
            } else {
                this.dadosFechamento.setGeraCobranca((this.dadosFechamento.getServicos() != null && this.dadosFechamento.getServicos().size() > 0) ? "S" : "N");
            }
        } else {
            this.dadosFechamento.setGeraCobranca("N");
        }

        if (this.atendimento.getReservaSaida()) {
            this.dadosFechamento.setCodSaida(this.atendimento.getDadosMapeamento().getCodSaida());
            if (this.atendimento.getDadosMapeamento().isIntegraConnectMaster()) {
                this.dadosFechamento.setIdPortaComponenteCM(this.atendimento.getDadosMapeamento().getIdPortaComponenteCM());
                this.dadosFechamento.setIdComponenteCM(this.atendimento.getDadosMapeamento().getIdComponenteCM());
                this.dadosFechamento.setIdLocationCM(this.atendimento.getDadosMapeamento().getIdLocationCM());
            }
        }

        // Stored MAC and seal win; the fields are used only when the stored values are blank.
        if (this.dadosFechamento.getMacOnu() == null || this.dadosFechamento.getMacOnu().trim().equals("")) {
            if (tipoIdentificacaoOnu.equals("Mac")) {
                this.dadosFechamento.setMacOnu(this.macOnuText.getText().toString().trim());
            } else {
                this.dadosFechamento.setMacOnu(this.serialOnuText.getText().toString().trim());
            }
        }
        if (this.dadosFechamento.getLacre() == null || this.dadosFechamento.getLacre().trim().equals("")) {
            this.dadosFechamento.setLacre(this.lacre.getText().toString().trim());
        }

        // A movement counts only when its flag is set and its list is non-empty; otherwise the
        // flag is turned off. With the getIntegraSap flag full objects are sent, otherwise code
        // items.
        if (this.dadosFechamento.isMovimentaMaterial() && !this.materiais.isEmpty()) {
            if (this.login.getIntegraSap()) {
                if (this.dadosFechamento.isMovimentaMaterial()) {
                    this.dadosFechamento.setMateriais(this.materiais);
                }
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                for (Material mat : this.materiais) {
                    ((List) movimentacaoMaterials).add(new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }
                this.dadosFechamento.setMovimentacaoMateriais((List) movimentacaoMaterials);
            }
            this.dadosFechamento.setMovimentaMaterial(true);
        } else {
            this.dadosFechamento.setMovimentaMaterial(false);
        }

        if (this.dadosFechamento.isMovimentaEquipamento() && !this.equipamentosMovimentados.isEmpty()) {
            if (this.login.getIntegraSap()) {
                this.dadosFechamento.setEquipamentos(this.equipamentosMovimentados);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                for (Equipamento equi : this.equipamentosMovimentados) {
                    ((List) movimentacaoEquipamentos).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }
                this.dadosFechamento.setMovimentacaoEquipamentos((List) movimentacaoEquipamentos);
            }
            this.dadosFechamento.setMovimentaEquipamento(true);
        } else {
            this.dadosFechamento.setMovimentaEquipamento(false);
        }

        if (this.dadosFechamento.isMovimentaEquipamentoCliente() && !this.equipamentosClienteMovimentados.isEmpty()) {
            if (this.login.getIntegraSap()) {
                this.dadosFechamento.setEquipamentosCliente(this.equipamentosClienteMovimentados);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();
                for (Equipamento equi : this.equipamentosClienteMovimentados) {

                    // Customer equipment carrying catalog and product ids is sent with MAC, cost
                    // and ids; the rest by product code only.
                    if (equi.getIdItemCatalogo() != null && equi.getIdProduto() != null) {
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getMac(),
                                equi.getValorCusto(), equi.getIdProduto(), equi.getIdItemCatalogo()));
                    } else {
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                    }
                }
                this.dadosFechamento.setMovimentacaoEquipamentosCliente((List) movimentacaoEquipamentosCliente);
            }
            this.dadosFechamento.setMovimentaEquipamentoCliente(true);
        } else {
            this.dadosFechamento.setMovimentaEquipamentoCliente(false);
        }

        String justificativa = "";

        // Rescheduling closings wrap the visit's rescheduling reason and the closing description
        // in the MOTIVO_REAGENDAMENTO format, and use the visit's observation, not the typed one,
        // formatted the same way.
        if (RegrasFechamento.isReagendamento(this.fechamento, this.ativarPlano)) {
            if (this.atendimento.getJustificativaReagendamento() != null && !this.atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = this.atendimento.getJustificativaReagendamento();
            }

            justificativa = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), justificativa, this.fechamento.getDescricaoFechamento());

            this.dadosFechamento.setJustificativa(justificativa);

            String observacao = "";
            if (this.atendimento.getObservacao() != null) {
                observacao = this.atendimento.getObservacao();
            }

            observacao = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), observacao, this.fechamento.getDescricaoFechamento());

            this.dadosFechamento.setJustificativa(justificativa);
            this.dadosFechamento.setJustificativa(justificativa);
            this.dadosFechamento.setObservacao(observacao);
        } else if (RegrasFechamento.isAtendimentoRealizado(this.fechamento, this.ativarPlano)) {
            if (this.atendimento.getJustificativaReagendamento() != null && !this.atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = this.atendimento.getJustificativaReagendamento();
            }

            justificativa = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(), justificativa, this.login.getNomeTecnico());

            this.dadosFechamento.setJustificativa(justificativa);

            this.dadosFechamento.setObservacao(this.obsFechamentoInsCon.getText().toString());
        } else {
            this.dadosFechamento.setJustificativa("");
            this.dadosFechamento.setObservacao(this.obsFechamentoInsCon.getText().toString());
        }

        // The typed observation is also kept as the technician's own observation for every closing
        // type.
        this.dadosFechamento.setObservacaoTecnico(this.obsFechamentoInsCon.getText().toString());

        if (this.atendimento.getSerialEquipamento() != null) {
            this.dadosFechamento.setSerialEquipamento(this.atendimento.getSerialEquipamento());
        }

        if (this.atendimento.getWifiUsuario() != null) {
            this.dadosFechamento.setWifiUsuario(this.atendimento.getWifiUsuario());
        }

        if (this.atendimento.getWifiSenha() != null) {
            this.dadosFechamento.setWifiSenha(this.atendimento.getWifiSenha());
        }

        salvarDadosFechamento();

        this.etapas.setFechamentoPreenchido(true);
        this.tipoFechamento.setEnabled(false);

        salvarEtapas();

        this.dialogoPreviewFechamento.dismiss();

        if (this.fechamento.getAssinaturaDigitalObrigatoria()) {
            if (!this.assinaturaAtiva && !this.assinado) {
                AssinaturaDialog.abrir(this, this.atendimento.getCodAtendimento());
            }
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.VISIBLE,
                    View.GONE
            );
        } else if (!RegrasFechamento.exigeAtivacao(this.fechamento, this.ativarPlano)) {
            if (this.fechamento.getAssinaturaDigitalObrigatoria()) {
                if (!this.assinaturaAtiva && !this.assinado) {
                    AssinaturaDialog.abrir(this, this.atendimento.getCodAtendimento());
                }
                FechMigraFibraCards.exibirCards(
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

    /**
     * Shows the sending dialog and hands the stored payload to FechamentoService.
     */
    private void enviarFechamento() {
        this.dialogoFechamento.show();
        FechamentoService.enviarFechamento(this, this.login, this.dadosFechamento);
    }

    /**
     * Fills the customer-equipment spinner from a fetched list and dismisses its loading dialog;
     * the ArrayAdapter is backed by this list, so adding or removing through the adapter changes
     * it too.
     */
    public void carregarEquipamentosCliente(List<Equipamento> equipamentos) {
        setEquipamentosClienteDisponiveis(equipamentos);
        this.equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));
        this.adapterEquipamentoCliente = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                this.equipamentosClienteDisponiveis);

        this.equipamentoCliente.setAdapter(this.adapterEquipamentoCliente);

        this.dialogoEquipamentosCliente.dismiss();
    }

    /**
     * Stores the equipment at that spinner position.
     */
    public void selecionarEquipamentoCliente(Integer position) {
        this.equipamentoClienteSelecionado = (Equipamento) this.equipamentoCliente.getItemAtPosition(position);
    }

    private void adicionarEquipamentoTecnico(Equipamento equipamento) {
        this.adapterEquipamentoTecnico.add(equipamento);
    }

    /**
     * Removes the first movement with the same product code and returns the equipment to the
     * autocomplete.
     */
    public void removerEquipamento(Equipamento equipamento) {
        if (equipamento != null) {
            int index;
            for (index = 0; index < this.equipamentosMovimentados.size(); index++) {
                if (this.equipamentosMovimentados.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }
            }
            this.equipamentosMovimentados.remove(index);

            adicionarEquipamentoTecnico(equipamento);
        }

        ((EquipamentoMovimentadoAdapter) this.equipamentosLista.getAdapter()).setEquipamentos(this.equipamentosMovimentados);
        this.equipamentosLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Clearing the text forces a new pick before the next add.
     */
    private void removerEquipamentoTecnico(Equipamento equipamento) {
        this.adapterEquipamentoTecnico.remove(equipamento);
        this.equipamentosAutoComplete.setText("");
    }

    /**
     * Removes the first material with the same code and refreshes the list.
     */
    public void removerMaterial(Material material) {
        if (material != null) {
            int index;
            for (index = 0; index < this.materiais.size(); index++) {
                if (this.materiais.get(index).getCodMaterial().longValue() == material.getCodMaterial().longValue()) {
                    break;
                }
            }
            this.materiais.remove(index);
        }

        ((MaterialMovimentadoAdapter) this.materiaisLista.getAdapter()).setMateriais(this.materiais);
        this.materiaisLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Removes the adapter's own item with the same product code, not the passed object, so a
     * different instance with the same code still leaves the spinner.
     */
    private void removerEquipamentoDoSpinner(Equipamento equipamento) {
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
     * Removes the first customer equipment with the same code and returns it to the spinner.
     */
    public void removerEquipamentoCliente(Equipamento equipamento) {
        if (equipamento != null) {
            int index;
            for (index = 0; index < this.equipamentosClienteMovimentados.size(); index++) {
                if (this.equipamentosClienteMovimentados.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }
            }
            this.equipamentosClienteMovimentados.remove(index);
            adicionarEquipamentoSpinner(equipamento);
        }

        ((EquipamentoClienteAdapter) this.equipamentosClienteLista.getAdapter()).setEquipamentos(this.equipamentosClienteMovimentados);
        this.equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    private void adicionarEquipamentoSpinner(Equipamento equipamento) {
        this.adapterEquipamentoCliente.add(equipamento);
    }

    /**
     * Appends the pending image and its type before the camera starts, at index numeroImagens, for
     * onActivityResult to confirm or remove. Without a camera app or with a failed file creation
     * nothing is added, yet photo mode stays on.
     */
    private void capturarFoto(String tipo) {
        this.tirandoFoto = true;

        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = ArquivoUtil.criarArquivoImagem(this, tipo, this.atendimento.getCodContrato());

            } catch (IOException ex) {

                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The authority is built from the PROVIDER pattern and the package name, and must
                // match the FileProvider the app declares.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        String.format(ConstantesFechamento.PROVIDER.getValor(), getApplicationContext().getPackageName()),
                        photoFile);

                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                this.imagens.add(new ImagemFechamento(photoFile, tipo));
                this.tiposImagensAdicionadas.add(tipo);

                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Routes barcode, camera and gallery results. An ONU scan removes colons and needs exactly 12
     * characters: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", while a shorter code clears the
     * field. A movement scan with 12 characters opens EquipamentoPorMacDialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        try {
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && !this.abrindoLeitorMovimentacao) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (intentResult != null && intentResult.getContents() != null) {

                    String macAddress = intentResult.getContents().replace(":", "");

                    if (macAddress.length() != 12) {

                        Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                        macAddress = "";
                    }

                    this.macOnuText.setText(macAddress);
                }
            } else if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && this.abrindoLeitorMovimentacao) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (intentResult != null && intentResult.getContents() != null) {

                    String macAddress = intentResult.getContents().replace(":", "");

                    if (macAddress.length() == 12) {
                        EquipamentoPorMacDialog.abrir(this, macAddress);
                    } else {

                        Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (!this.aguardandoEquipamentoCliente && !this.abrindoLeitorMovimentacao) {
                this.tirandoFoto = true;
            }

            if (resultCode == RESULT_OK) {
                // A confirmed photo is the pending entry at numeroImagens; it gets its thumbnail,
                // the count rises and its path is saved.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {

                    File foto = this.imagens.get(this.numeroImagens).getArquivo();
                    String caminho = foto.getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    Bitmap image = BitmapFactory.decodeFile(caminho, options);

                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                    this.adicionarPreviewFoto(compressed, this.numeroImagens);
                    this.numeroImagens++;

                    if (this.numeroImagens >= this.limiteImagens) {
                        this.addImageDocumento.setVisibility(View.GONE);
                    }

                    this.imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    persistirImagensSalvas();
                }

                // A gallery image is first copied to a temporary file, then copied to a new file
                // named by type, and recorded the same way as a camera photo.
                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {

                    File imagemTemp = ArquivoUtil.copiarDaGaleria(this, resultData.getData(), this.tipoImagemSelecionada,
                            this.atendimento.getCodContrato());

                    if (imagemTemp != null) {
                        this.tipoImagemSelecionada = (this.tipoImagemSelecionada == null || this.tipoImagemSelecionada.trim().equals("")) ?
                                "PADRAO" : this.tipoImagemSelecionada;

                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, this.tipoImagemSelecionada, this.atendimento.getCodContrato());
                        ArquivoUtil.copiarArquivo(imagemTemp, imagemDst);
                        this.imagens.add(new ImagemFechamento(imagemDst, this.tipoImagemSelecionada));
                        this.tiposImagensAdicionadas.add(this.tipoImagemSelecionada);

                        String caminho = imagemDst.getAbsolutePath();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;

                        Bitmap image = BitmapFactory.decodeFile(caminho, options);

                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                        this.adicionarPreviewFoto(compressed, this.numeroImagens);
                        this.numeroImagens++;

                        if (this.numeroImagens >= this.limiteImagens) {
                            this.addImageDocumento.setVisibility(View.GONE);
                        }

                        this.imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        persistirImagensSalvas();
                    }
                }
            } else {


                // A cancelled camera removes the pending entry from both lists.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    this.imagens.remove(this.numeroImagens);
                    this.tiposImagensAdicionadas.remove(this.numeroImagens);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            // After an error, a pending photo is removed only when one exists past the confirmed
            // count.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {

                if (this.imagens.size() > this.numeroImagens) {
                    this.imagens.remove(this.numeroImagens);
                    this.tiposImagensAdicionadas.remove(this.numeroImagens);
                }
            }
        }

        // A camera or gallery result ends with only the third card visible, also when it threw; a
        // barcode scan stays on its own card.
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) FechMigraFibraCards.exibirCards(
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
                View.GONE,
                View.GONE,
                View.GONE
        );
    }

    public void salvarEtapas() {
        EtapasDao.salvar(this.etapas);
    }

    public void salvarDadosFechamento() {
        DadosFechamentoDao.salvar(this.dadosFechamento);
    }

    public void salvarAtivacaoPlano() {
        AtivarPlanoDao.salvar(this.ativarPlano);
    }

    public void salvarAtendimento() {
        AtendimentoDao.salvar(this.atendimento);
    }

    /**
     * Opens a full-screen list of equipamentosTecnico, the MAC-filtered items, with the previous
     * choice marked and scrolled into view.
     */
    @OnClick(R.id.selecionarOnu)
    public void selecionarOnuEvent() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_onu, null);
        RecyclerView list = layout.findViewById(R.id.listOnu);
        Button cancelar = layout.findViewById(R.id.cancelar);
        Button confirmar = layout.findViewById(R.id.confirmar);

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(layout);
        dialog.setCancelable(false);

        list.setAdapter(new OnuAdapter(this.equipamentosTecnico, this,
                this.equipamentoOnuSelecionado));

        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        list.scrollToPosition(this.posicaoOnu);

        cancelar.setOnClickListener(v -> dialog.dismiss());

        confirmar.setOnClickListener(view1 -> confirmarSelecaoOnu(list, dialog, view1));

        if (dialog.getWindow() == null) {
            throw new AssertionError();
        }

        dialog.getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        dialog.getWindow().setLayout(width, height);

        this.dialogoObtendoCaixa.dismiss();

        dialog.show();
    }

    /**
     * Copies the chosen ONU into the fields, showing its MAC with dashes and spaces turned into
     * colons, so "AA-BB CC" becomes "AA:BB:CC". The raw MAC or serial is stored according to
     * tipoIdentificacaoOnu.
     */
    private void confirmarSelecaoOnu(RecyclerView list, Dialog dialog, View v) {
        try {
            this.equipamentoOnuSelecionado = ((OnuAdapter) list.getAdapter()).getEquipamentoSelecionado();

            if (this.equipamentoOnuSelecionado != null) {

                this.posicaoOnu = ((OnuAdapter) list.getAdapter()).getPosicaoSelecionada();

                this.macOnuText.setText(this.equipamentoOnuSelecionado.getMac().replace("-", ":").replace(" ", ":"));
                this.serialOnuText.setText(this.equipamentoOnuSelecionado.getSerialNumber());

                if (tipoIdentificacaoOnu.equals("Mac")) {
                    this.dadosFechamento.setMacOnu(this.equipamentoOnuSelecionado.getMac());
                } else {
                    this.dadosFechamento.setMacOnu(this.equipamentoOnuSelecionado.getSerialNumber());
                }
                salvarDadosFechamento();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.dismiss();
    }

    /**
     * Asks where the box search should take its position from; isAlterarCaixa picks the change
     * flow with a reason over the plain add flow.
     */
    private void mostrarOpcoesObtencaoCaixa(boolean isAlterarCaixa) {
        Dialog selecionaCaixaDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_obtencao_caixa, null);

        Button tecnico = dialogView.findViewById(R.id.tecnico);
        Button cliente = dialogView.findViewById(R.id.cliente);

        cliente.setOnClickListener(view -> escolherCaixaCliente(isAlterarCaixa, selecionaCaixaDialog, view));

        tecnico.setOnClickListener(view -> escolherCaixaTecnico(isAlterarCaixa, selecionaCaixaDialog, view));

        selecionaCaixaDialog.setContentView(dialogView);
        if (selecionaCaixaDialog.getWindow() == null) {
            throw new AssertionError();

        }

        selecionaCaixaDialog.getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        selecionaCaixaDialog.getWindow().setLayout(width, height);
        selecionaCaixaDialog.show();
    }

    /**
     * The customer option starts from the address coordinates, with isErro false.
     */
    private void escolherCaixaCliente(boolean isAlterarCaixa, Dialog selecionaCaixaDialog, View v1) {
        if (isAlterarCaixa) {
            buscarCaixasComMapeamento(false);
        } else {
            buscarCaixas(false);
        }
        selecionaCaixaDialog.dismiss();
    }

    /**
     * The technician option starts from the current fix, with isErro true, and so never retries.
     */
    private void escolherCaixaTecnico(boolean isAlterarCaixa, Dialog selecionaCaixaDialog, View v1) {
        if (isAlterarCaixa) {
            buscarCaixasComMapeamento(true);
        } else {
            buscarCaixas(true);
        }
        selecionaCaixaDialog.dismiss();
    }

    @OnClick(R.id.visualizarOS)
    public void visualizarOSEvent() {
        VisualizarOsDialog.abrir(this, this.login, this.atendimento);
    }

    /**
     * Refreshes the visits through Functions.atualizaAtendimentos with this activity.
     */
    @OnClick(R.id.fecharAtendimento)
    public void fecharEvent() {
        Functions.atualizaAtendimentos(this, this.atendimento, this.login);
    }

    /**
     * Opens the equipment check for the customer, passing the getIntegraSap flag.
     */
    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment.newInstance("Verificar Equipamento SAP",
                this.atendimento.getCodCliente(), this.login.getIntegraSap());
        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    @OnClick(R.id.provisionarEquipamento)
    public void provisionarEquipamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.voce_deseja_realizar_provisionamento)
                .setPositiveButton(R.string.sim, this::confirmarProvisionamento)
                .setNegativeButton(R.string.n_o, this::recusarProvisionamento);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Yes validates and saves the form, then opens provisioning.
     */
    private void confirmarProvisionamento(DialogInterface dialog, int which) {
        salvarAtivacao(true);
    }

    /**
     * No records the refusal in memory; it reaches storage at the next salvarEtapas.
     */
    private void recusarProvisionamento(DialogInterface dialog, int which) {
        this.etapas.setProvisionamentoRecusado(true);
    }

    /**
     * Opens the form for registering removed equipment; results come back through
     * adicionarEquipamentoClienteMovimentado.
     */
    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.newInstance("Cadastra Equipamento",
                this, this.login.getIntegraSap());
        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Adds without the product-code duplicate check used by the spinner path.
     */
    public void adicionarEquipamentoClienteMovimentado(Equipamento equipamento) {
        this.equipamentosClienteMovimentados.add(equipamento);
        ((EquipamentoClienteAdapter) this.equipamentosClienteLista.getAdapter()).setEquipamentos(this.equipamentosClienteMovimentados);
        this.equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        mostrarTelaAnterior();
    }

    /**
     * Returns to equipment when that movement is not NAO, else to the step before movements.
     */
    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            mostrarTelaAnterior();
        }
    }

    /**
     * Returns to the last enabled step among material and equipment, else to the step before
     * movements.
     */
    @OnClick(R.id.voltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoMaterial();
        } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            mostrarTelaAnterior();
        }
    }

    /**
     * Yes opens the equipment list; no moves on through material and customer equipment, with a
     * SIM rule opening the list directly and an optional rule opening its question. The answer is
     * saved in every case.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        if (this.groupSimNao.getCheckedRadioButtonId() == this.simMov.getId()) {
            this.dadosFechamento.setMovimentaEquipamento(true);
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else if (this.groupSimNao.getCheckedRadioButtonId() == this.naoMov.getId()) {
            this.dadosFechamento.setMovimentaEquipamento(false);

            if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaMaterial(true);
                    abrirDialogoMovimentacaoMaterial();
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }

            } else {

                this.dadosFechamento.setMovimentaMaterial(false);

                if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                        abrirDialogoEquipamentoCliente();
                        FechMigraFibraCards.exibirCards(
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
                                View.GONE,
                                View.GONE,
                                View.GONE
                        );
                    } else {
                        FechMigraFibraCards.exibirCards(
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
                                View.GONE,
                                View.GONE,
                                View.GONE
                        );
                    }
                } else {

                    this.dadosFechamento.setMovimentaEquipamentoCliente(false);
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE
                    );
                }
            }
        }
        salvarDadosFechamento();
    }

    /**
     * Yes opens material and loads it; anything else moves on to customer equipment or slot 10.
     */
    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        if (this.groupSimNaoMaterial.getCheckedRadioButtonId() == this.simMovMaterial.getId()) {
            this.dadosFechamento.setMovimentaMaterial(true);
            abrirDialogoMovimentacaoMaterial();
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            this.dadosFechamento.setMovimentaMaterial(false);
            if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                    abrirDialogoEquipamentoCliente();
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }
            } else {
                this.dadosFechamento.setMovimentaEquipamentoCliente(false);
                FechMigraFibraCards.exibirCards(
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
                        View.GONE,
                        View.GONE
                );
            }
        }
        salvarDadosFechamento();
    }

    /**
     * Yes opens customer equipment and fetches it; anything else goes to slot 10.
     */
    @OnClick(R.id.avancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        if (this.groupSimNaoEquiCliente.getCheckedRadioButtonId() == this.simMovEquiCliente.getId()) {
            this.dadosFechamento.setMovimentaEquipamentoCliente(true);
            abrirDialogoEquipamentoCliente();
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            this.dadosFechamento.setMovimentaEquipamentoCliente(false);
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE
            );
        }
        salvarDadosFechamento();
    }

    /**
     * Shows the list when movement was chosen, else its question.
     */
    private void mostrarMovimentacaoEquipamento() {
        if (this.dadosFechamento.isMovimentaEquipamento()) {
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        }
    }

    private void mostrarMovimentacaoMaterial() {
        if (this.dadosFechamento.isMovimentaMaterial()) {
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );

        } else {
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        }
    }

    /**
     * Showing the list again sets the waiting flag so atualizarBotoesEtapa keeps it.
     */
    private void mostrarMovimentacaoEquipamentoCliente() {
        if (this.dadosFechamento.isMovimentaEquipamentoCliente()) {
            this.aguardandoEquipamentoCliente = true;
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        }
    }

    /**
     * Goes back to photos when required images are missing, else to slot 2 for a provisioning
     * supplier; in any other case the card stays.
     */
    private void mostrarTelaAnterior() {
        if (this.fechamento.getImagensConclusaoVisita() && !this.etapas.isImagensAnexadas()) {
            this.tirandoFoto = true;
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE,
                    View.GONE
            );
        } else {
            if (this.fornecedorSelecionado != null && this.fornecedorSelecionado.isProvisiona()) {
                FechMigraFibraCards.exibirCards(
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
                        View.GONE,
                        View.GONE,
                        View.GONE
                );
            }
        }
    }

    /**
     * Picks the first movement step whose rule is not NAO, in the order equipment, material,
     * customer equipment. SIM forces the flag and opens the list; an optional rule opens the
     * question. With all three NAO, slot 10 opens.
     */
    public void mostrarProximaEtapaMovimentacao() {
        if (this.atendimento.getMovimentaEstoqueAtendimento()) {
            if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamento(true);

                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }
            } else if (!this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaMaterial(true);
                    abrirDialogoMovimentacaoMaterial();
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }
            } else if (!this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (this.atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    this.dadosFechamento.setMovimentaEquipamentoCliente(true);
                    abrirDialogoEquipamentoCliente();
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                } else {
                    FechMigraFibraCards.exibirCards(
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
                            View.GONE,
                            View.GONE,
                            View.GONE
                    );
                }
            } else {
                FechMigraFibraCards.exibirCards(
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
                        View.GONE,
                        View.GONE
                );
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            FechMigraFibraCards.exibirCards(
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
                    View.GONE,
                    View.GONE
            );
        }
    }

    /**
     * Only without the getIntegraSap flag does this fetch materials with a loading dialog.
     */
    public void abrirDialogoMovimentacaoMaterial() {
        if (!this.login.getIntegraSap()) {
            this.dialogoObtendoMaterial.show();
            FechamentoService.buscarMateriais(this, this.login);
        }
    }

    /**
     * Fetches customer equipment only when the spinner is empty and nothing has been collected,
     * using the branch service with the getIntegraSap flag, and sets the waiting flag.
     */
    public void abrirDialogoEquipamentoCliente() {
        if (this.adapterEquipamentoCliente == null || this.adapterEquipamentoCliente.isEmpty()) {
            if (this.equipamentosClienteMovimentados == null || this.equipamentosClienteMovimentados.isEmpty()) {
                this.dialogoEquipamentosCliente.show();
                if (this.login.getIntegraSap()) {
                    EquipamentoClienteService.buscarEquipamentosClienteSap(this, this.login, this.atendimento.getCodCliente(), this.atendimento.getCodContratoAntigo());
                } else {
                    EquipamentoClienteService.buscarEquipamentosCliente(this.atendimento.getCodContratoAntigo(), this);
                }
                this.aguardandoEquipamentoCliente = true;
            }
        }
    }

    public Etapas getEtapas() {
        return this.etapas;
    }

    public void setDialogoAlerta(Dialog alertaConectado) {
        this.dialogoAlerta = alertaConectado;
    }

    public Dialog getDialogoAnexarAssinatura() {
        return this.dialogoAnexarAssinatura;
    }

    public void setDialogoAnexarAssinatura(Dialog alertaAnexarAssinatura) {
        this.dialogoAnexarAssinatura = alertaAnexarAssinatura;
    }

    public Dialog getDialogoAnexarImagens() {
        return this.dialogoAnexarImagens;
    }

    public Atendimento getAtendimento() {
        return this.atendimento;
    }

    public Fechamento getFechamento() {
        return this.fechamento;
    }

    public Button getAvancarImagem() {
        return this.avancarImagem;
    }

    public DadosFechamento getDadosFechamento() {
        return this.dadosFechamento;
    }

    public Dialog getDialogoFechamento() {
        return this.dialogoFechamento;
    }

    public void setDialogoFechamento(Dialog alertaFechamento) {
        this.dialogoFechamento = alertaFechamento;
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
        return this.finalizarAtendimento;
    }

    public void setDialogoPreviewFechamento(Dialog alertaPreviewFechamento) {
        this.dialogoPreviewFechamento = alertaPreviewFechamento;
    }

    public Dialog getDialogoAtualizandoAtendimento() {
        return this.dialogoAtualizandoAtendimento;
    }

    public void setDialogoAtualizandoAtendimento(Dialog atualizandoAtendimento) {
        this.dialogoAtualizandoAtendimento = atualizandoAtendimento;
    }

    public void setDialogoObtendoCaixa(Dialog alertaObtendoCaixa) {
        this.dialogoObtendoCaixa = alertaObtendoCaixa;
    }

    public void setJustificativas(List<Justificativa> justificativas) {
        this.justificativas = justificativas;
    }

    public LinearLayout getTesteConexaoLayout() {
        return this.testeConexaoLayout;
    }

    public Button getVerficarNovamenteButton() {
        return this.verficarNovamente;
    }

    /**
     * Returns the same dialog as getDialogoAnexarImagens.
     */
    public Dialog getDialogoImagens() {
        return this.dialogoAnexarImagens;
    }

    public void setDialogoAnexarImagens(Dialog alertaAnexarImagens) {
        this.dialogoAnexarImagens = alertaAnexarImagens;
    }

    private void setEquipamentosClienteDisponiveis(List<Equipamento> equipamentosCliente) {
        this.equipamentosClienteDisponiveis = equipamentosCliente;
    }

    public void setAssinado(Boolean assinado) {
        this.assinado = assinado;
    }

    public ImageView getPreviewAssinatura() {
        return this.previewAssinatura;
    }

    public File getArquivoAssinatura() {
        return this.arquivoAssinatura;
    }

    public void setArquivoAssinatura(File assinaturaImagem) {
        this.arquivoAssinatura = assinaturaImagem;
    }

    public EditText getQualidadeSinalCampo() {
        return this.qualidadeSinal;
    }

    public AtivarPlano getAtivarPlano() {
        return this.ativarPlano;
    }

    public Dialog getDialogoProgresso() {
        return this.dialogoProgresso;
    }

    public void setDialogoProgresso(Dialog alerta) {
        this.dialogoProgresso = alerta;
    }

    public Login getLogin() {
        return this.login;
    }

    public void setDialogoEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.dialogoEquipamentosCliente = alertaEquipamentosCliente;
    }

    public Dialog getDialogoObtendoMaterial() {
        return this.dialogoObtendoMaterial;
    }

    public void setDialogoObtendoMaterial(Dialog alertaObtendoMaterial) {
        this.dialogoObtendoMaterial = alertaObtendoMaterial;
    }

    public void setTirandoFoto(Boolean tirandoFoto) {
        this.tirandoFoto = tirandoFoto;
    }

    public Dialog getDialogoObtendoAssinatura() {
        return this.dialogoObtendoAssinatura;
    }

    public void setDialogoObtendoAssinatura(Dialog alertaObtendoAssinatura) {
        this.dialogoObtendoAssinatura = alertaObtendoAssinatura;
    }

    public DrawerLayout getDrawer() {
        return this.drawer;
    }

    public void setDialogoMovimentacaoSap(Dialog alertaMovimentacaoSAP) {
        this.dialogoMovimentacaoSap = alertaMovimentacaoSAP;
    }

    public void setDialogoObtendoEquipamento(Dialog alertaObtendoEquipamento) {
        this.dialogoObtendoEquipamento = alertaObtendoEquipamento;
    }

    public RecyclerView getMateriaisLista() {
        return this.materiaisLista;
    }

    public EquipamentoAutoCompleteAdapter getAdapterEquipamentoTecnico() {
        return this.adapterEquipamentoTecnico;
    }

    public List<Material> getMateriais() {
        return this.materiais;
    }

    public void setEquipamentoTecnicoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoTecnicoSelecionado = equipamentoTecnicoSelecionado;
    }

    public Date getUltimoProvisionamento() {

        return this.atendimento.getUltimoProvisionamento();

    }

    /**
     * Stores the time on the visit and persists it at once.
     */
    public void setUltimoProvisionamento(Date  ultimoprovisionamento) {
        atendimento.setUltimoProvisionamento(ultimoprovisionamento);
        salvarAtendimento();
    }

    /**
     * Dismisses progress, releases the card helper and unbinds the views, after which the bound
     * fields must not be used.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.dialogoProgresso != null) {
            this.dialogoProgresso.dismiss();
        }

        FechMigraFibraCards.liberar();

        unbinder.unbind();
    }

    /**
     * Public wrapper that lets the change-box dialog's listener reach enviarReporteManutencao.
     */
    public void reportarManutencao(EditText manutencao, ProgressBar reportarProgress, Button reportar,
                                   View layout, Button alterar, Spinner motivo, View v) {
        enviarReporteManutencao(manutencao, reportarProgress, reportar, layout, alterar, motivo, v);
    }
}
