/*
 * Guides a technician through closing one service call card by card: closing type and billing,
 * optional movements of technician equipment, materials and client equipment, serial or MAC,
 * observation, images, preview, signature and submission. ControleCards shows the cards, and
 * atualizarLayoutPorFechamento picks which card to restore from the persisted Etapas flags plus
 * the in-memory flags tirandoFoto, leitorMovEquipAtivo and
 * movimentacaoEquipamentoClienteAndamento. Progress lives in Etapas, DadosFechamento and
 * ImagensSalvas, reloaded in onStart and written back in onPause and onBackPressed, so the flow
 * resumes where it stopped. Remote calls first fetch a token from AutenticacaoApi, and helper
 * classes work through this activity's public getters, setters and callbacks.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.Telefone;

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
import br.net.rallazo.Activity.Fragment.RealizaProvisionamento;
import br.net.rallazo.Activity.Fragment.VerificaEquipamentoSapFragment;
import br.net.rallazo.Activity.helper.fechamento.suporte.FechamentoTipoChecker;
import br.net.rallazo.Activity.dialog.suporte.SuporteDialogs;
import br.net.rallazo.Adapter.CobrancaListener;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.ModeloOnuSelectedListener;
import br.net.rallazo.Adapter.TipoFornecedorAdapter;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener2;
import br.net.rallazo.Adapter.servico.ServicoListener;
import br.net.rallazo.Class.API.ApiResponse;
import br.net.rallazo.Class.API.BuscaServicosResponse;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Atendimento.FornecedorEquipamento;
import br.net.rallazo.Class.Atendimento.Servico;
import br.net.rallazo.Class.Atendimento.StatusTecnicoAtendimento;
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
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoEquipamentoItem;
import br.net.rallazo.Class.Fechamento.movimentacao.MovimentacaoMaterialItem;
import br.net.rallazo.Class.Fechamento.modeloOnu.ModeloOnu;
import br.net.rallazo.Class.Fechamento.modeloOnu.RetornoModeloOnu;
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
import br.net.rallazo.api.rest.FechamentoApi;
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
import br.net.rallazo.lista.servico.adapter.ServicoAdapter;
import br.net.rallazo.service.ContratoEquipamentoService;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoApiHelper;
import br.net.rallazo.requisicao.fechamento.imagem.FechamentoServico;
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
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The whole closing flow is held in mutable fields of this activity. ButterKnife binds the view
 * fields in onCreate and unbinds them in onDestroy, so every view field below can be used only
 * between those two calls.
 */
public class FechSupTelefoneActivity extends AppCompatActivity {

    /**
     * Installed as the support action bar in onCreate, which is where the menu_return item
     * inflated by onCreateOptionsMenu is shown.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.drawer)
    DrawerLayout drawer;

    /**
     * Holds only the description strings of atendimento.getFechamentos(). Positions are turned
     * back into Fechamento objects by comparing description text, so when two closings share a
     * description, the first one in the list is the one chosen.
     */
    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;

    /**
     * Backed by the R.array.sim_nao strings. Its selected position is what
     * dadosFechamento.getPosicaoCobranca() stores and what cobrancaAnterior remembers between
     * starts.
     */
    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;

    @BindView(R.id.modeloEquipamento)
    EditText modeloEquipamento;

    /**
     * Suggests the technician's stock equipment through equipamentosAdapter. Picking a suggestion
     * immediately tries to add it through adicionaEquipamentoEvent.
     */
    @BindView(R.id.equipamentosSelector)
    AutoCompleteTextView equipamentosAutoComplete;

    @BindView(R.id.equipamentoList)
    RecyclerView equipamentosLista;

    @BindView(R.id.equipamentoListPreview)
    TextView equipamentosPreview;

    @BindView(R.id.materiaisList)
    RecyclerView materiaisLista;

    @BindView(R.id.materiaisListPreview)
    TextView materiaisPreview;

    @BindView(R.id.equipamentoCliente)
    Spinner equipamentoCliente;

    @BindView(R.id.equipamentoClienteList)
    RecyclerView equipamentosClienteLista;

    @BindView(R.id.equipamentoClientePreview)
    TextView equipamentosClientePreview;

    /**
     * Each yes/no group is read only when its advance button is pressed. For material and client
     * equipment an unchecked group counts as no, but for equipment neither branch runs and only
     * the save happens.
     */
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

    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;

    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;

    @BindView(R.id.simMovEquiCliente)
    RadioButton simMovEquiCliente;

    @BindView(R.id.naoMovEquiCliente)
    RadioButton naoMovEquiCliente;

    @BindView(R.id.temMovimentacaoEquipamentoCard)
    CardView temMovimentacaoEquipamentoCard;

    @BindView(R.id.temMovimentacaoMaterialCard)
    CardView temMovimentacaoMaterialCard;

    @BindView(R.id.temMovimentacaoEquipamentoClienteCard)
    CardView temMovimentacaoEquipamentoClienteCard;

    @BindView(R.id.dadosMapeamentoCard)
    CardView dadosMapeamentoCard;

    @BindView(R.id.movimentaEquipamentosCard)
    CardView movimentaEquipamentosCard;

    @BindView(R.id.movimentaMateriaisCard)
    CardView movimentaMateriaisCard;

    @BindView(R.id.movimentaEquipamentosClienteCard)
    CardView movimentaEquipamentosClienteCard;

    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;

    @BindView(R.id.imagensFechamentoCard)
    CardView imagensFechamentoCard;

    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;

    @BindView(R.id.servicoList)
    RecyclerView servicosLista;

    @BindView(R.id.observacaoFechamentoCard)
    CardView observacaoFechamentoCard;

    @BindView(R.id.previewFechamentoCard)
    CardView previewFechamentoCard;

    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;

    @BindView(R.id.modeloEquipamentoLayout)
    LinearLayout modeloEquipamentoLayout;

    @BindView(R.id.serialMacFechamentoCard)
    CardView serialMacFechamentoCard;

    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;

    /**
     * Child i of this grid is the preview of fotosFechamento.get(i). onImagemPreviewClick and
     * excluirImagemFechamento both use the child position directly as the list index.
     */
    @BindView(R.id.gridImagens)
    GridLayout gridImagens;

    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;

    @BindView(R.id.avancarDadosMapeamento)
    Button avancarDadosMapeamento;

    @BindView(R.id.voltarImagem)
    Button voltarImagem;

    @BindView(R.id.avancarImagem)
    Button avancarImagem;

    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;

    @BindView(R.id.avancarEquipamentoCliente)
    Button avancarEquipamentoCliente;

    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;

    @BindView(R.id.voltarEquipamentoCliente)
    Button voltarEquipamentoCliente;

    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;

    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;

    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;

    @BindView(R.id.provisionarEquipamento)
    Button provisionarEquipamento;

    /**
     * Its text becomes the closing observation. preencherDadosChegada fills it only while it is
     * blank, so text typed before a restart is kept.
     */
    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;

    /**
     * Read when the serial/MAC card advances and again in montarDadosFechamento, which writes its
     * current text whatever the closing type.
     */
    @BindView(R.id.serialMacFechamentoInsCon)
    EditText serialMacFechamentoInsCon;

    @BindView(R.id.criarEquipamento)
    Button criarEquipamento;

    @BindView(R.id.verificarEquipamento)
    Button verificarEquipamento;

    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;

    @BindView(R.id.assinaturaFechamentoCard)
    CardView assinaturaFechamentoCard;

    @BindView(R.id.previewAssinatura)
    ImageView previewAssinatura;

    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;

    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;

    @BindView(R.id.voltarTemMovimentacaoEquiCliente)
    Button voltarTemMovimentacaoEquiCliente;

    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;

    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;

    @BindView(R.id.avancarTemMovimentacaoEquiCliente)
    Button avancarTemMovimentacaoEquiCliente;

    @BindView(R.id.avancarSerialMacFechamento)
    Button avancarSerialMacFechamento;

    @BindView(R.id.voltarSerialMacFechamento)
    Button voltarSerialMacFechamento;

    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;

    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;

    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;

    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;

    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;

    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;

    /**
     * Items are FornecedorEquipamento objects, so getItemAtPosition can be cast straight back. Its
     * position is persisted as dadosFechamento's posicaoFornecedor.
     */
    @BindView(R.id.fornecedorSpinner)
    Spinner fornecedorSpinner;

    @BindView(R.id.modeloOnuLayout)
    LinearLayout modeloOnuLayout;

    /**
     * Refilled for each supplier by carregarModelosOnuPorFornecedor. The chosen model is kept in
     * modeloOnuSelecionado and handed to RealizaProvisionamento.
     */
    @BindView(R.id.modeloOnuSpinner)
    Spinner modeloOnuSpinner;

    /**
     * Created only in onEquipamentosClienteCarregados. solicitarMovimentacaoEquipamentoCliente
     * accepts null here, but removerEquipamentoDaLista and devolverEquipamentoClienteAdapter
     * expect a loaded list.
     */
    private ArrayAdapter<Equipamento> adapterEquipamentoCliente;
    /**
     * Built in configurarEquipamentosAutoComplete. An equipment item leaves this adapter when it
     * is added to equipamentosSelecionados and comes back when it is removed, so the same item
     * cannot be offered twice.
     */
    private EquipamentoAutoCompleteAdapter equipamentosAdapter;
    /**
     * One entry per image preview, kept in the same order as gridImagens children. While the
     * camera is open, tirarFoto has already appended the pending entry, so the size can be
     * imagensAdicionadas plus one.
     */
    private List<ImagemFechamento> fotosFechamento;
    /**
     * Signature image file. Its absolute path is written into imagensSalvas by
     * salvarAssinaturaArquivo, and carregarImagensSalvas restores it from there.
     */
    private File assinatura;
    /**
     * One type string per added image. avancarImagemEvent passes it to
     * ArquivoUtil.contemTiposObrigatorios together with the closing's required types.
     */
    private List<String> tiposImagensAdicionadas;
    private StatusTecnicoAtendimento statusTecnico;
    private ImagensSalvas imagensSalvas;
    private Unbinder unbinder;
    /**
     * Type chosen in the image dialog before opening the gallery. The gallery result reaches
     * onActivityResult without it, so it has to be kept here.
     */
    private String tipoImagemAtual;
    /**
     * Persisted step flags for this service call (fechamento assembled, images attached, signature
     * sent, finalized and so on). Most navigation decisions read these flags.
     */
    private Etapas etapas;
    /**
     * This class never creates any of these dialogs. They arrive through the public setters near
     * the end of the class, so every show() or dismiss() on them relies on those setters having
     * run first.
     */
    private Dialog alertaAnexarAssinatura;
    private Dialog alertaAnexarImagens;
    private Dialog alertaFechamento;
    private Dialog alertaPreviewFechamento;
    private Dialog atualizandoAtendimento;
    private Dialog alertaMovimentacaoSAP;
    private Dialog alertaEquipamentosCliente;
    private Dialog alertaObtendoMaterial;
    private Dialog alertaObtendoEquipamento;
    private Dialog alertaObtendoAssinatura;
    /**
     * Item last picked in the equipment autocomplete. adicionaEquipamentoEvent reloads it from
     * EquipamentoDao before adding it.
     */
    private Equipamento equipamentoSelecionado;
    private Equipamento equipamentoClienteSelecionado;
    /**
     * Client equipment chosen for movement. Filled from the client-equipment spinner or by
     * adicionarEquipamentoCliente, and shown by EquipamentoClienteAdapter.
     */
    private List<Equipamento> equipamentosCliente;
    private Login login;
    /**
     * Materials chosen for movement, with their quantities. In the non-SAP path,
     * montarDadosFechamento turns them into MovimentacaoMaterialItem entries.
     */
    private List<Material> materiaisSelecionados;
    /**
     * Services the technician picked for billing. avancarServicoEvent copies their ids into
     * dadosFechamento.
     */
    private List<Servico> servicosSelecionados;
    /**
     * Every service returned for the current closing type. It is cleared and refilled in place by
     * buscarServicosFechamento, and it is the same instance that ServicoAdapter and
     * SelecaoServicos receive.
     */
    private List<Servico> servicosFechamento;
    private List<Equipamento> equipamentosSelecionados;
    /**
     * Closing type currently in effect. It is resolved from the spinner description or from the
     * saved code, and almost every navigation branch reads it.
     */
    private Fechamento fechamento;
    private Atendimento atendimento;
    /**
     * Spinner position of the restored or chosen closing type. It stays null until
     * configurarSpinners finds the saved code or a selection arrives.
     */
    private Integer posicaoTipoFechamento;
    /**
     * Last billing spinner position. It falls back to the saved position and is exposed as 0 by
     * getCobrancaAnterior while still null.
     */
    private Integer cobrancaAnterior;
    /**
     * The payload that is persisted and finally sent. It is filled step by step and completed in
     * montarDadosFechamento.
     */
    private DadosFechamento dadosFechamento;
    private final int limiteImagens = 6;
    /**
     * Count of previews in the grid, and therefore also the index at which the next image's list
     * entry and grid child go.
     */
    private int imagensAdicionadas = 0;
    /**
     * When true, atualizarLayoutPorFechamento restores the images card instead of a movement or
     * first card. It is set before opening the camera and cleared when leaving the images step.
     */
    private boolean tirandoFoto = false;
    /**
     * Signature captured for this call. finalizarAtendimentoEvent refuses to send without it.
     */
    private boolean assinado = false;
    /**
     * Image types offered in the type dialog. It starts from Functions.getTiposImagensPadroes()
     * and can be replaced through setTiposImagens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();
    /**
     * Set when the barcode reader is opened for equipment movement. onActivityResult handles
     * COD_BARRAS results only while it is true.
     */
    private boolean leitorMovEquipAtivo = false;
    /**
     * Supplier whose tipoEquipamento is passed to provisioning. It is set in configurarSpinners or
     * onFornecedorSelecionado.
     */
    private FornecedorEquipamento fornecedorSelecionado;
    private ModeloOnu modeloOnuSelecionado;
    /**
     * Mirrors the remote closing configuration. carregarModelosOnuPorFornecedor loads models only
     * when it is true.
     */
    private boolean modeloOnuHabilitado = false;
    /**
     * True while a signature capture is open or one already exists. It keeps
     * AssinaturaUtil.solicitarAssinatura from being called a second time.
     */
    private boolean assinaturaAtiva = false;

    /**
     * The configuration request is started before the layout is inflated and bound. Its callback
     * touches bound views, so it relies on arriving after ButterKnife.bind has run. A missing
     * extra makes the code 0L, and an atendimento that is not found sends the user back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verificarModeloOnuHabilitado();
        setContentView(R.layout.activity_fech_sup_telefone);
        // The screen stays on for the whole flow. Only onBackPressed clears this flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbinder = ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        login = LoginDao.buscarLogin();
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0L);
        atendimento = AtendimentoDao.buscar(codAtendimento);
        if (atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }
        // configurarListas hands these list instances to the RecyclerView adapters, so all of them
        // must exist before it runs.
        equipamentosSelecionados = new ArrayList<>();
        materiaisSelecionados = new ArrayList<>();
        servicosFechamento = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();
        fotosFechamento = new ArrayList<>();
        equipamentosCliente = new ArrayList<>();
        configurarListas();
        tiposImagensAdicionadas = new ArrayList<>();
        // Both billing layouts start hidden, and nothing in this class shows them.
        geraCobrancaLayout.setVisibility(GONE);
        servicoCobrancaLayout.setVisibility(GONE);

        // These two buttons start visible regardless of SAP integration. The fragments they open
        // receive login.getIntegraSap() and handle the difference.
        criarEquipamento.setVisibility(VISIBLE);
        verificarEquipamento.setVisibility(VISIBLE);
    }

    /**
     * Runs as a two-step chain: a token request first, then the closing configuration requested
     * with that token. When response.isSuccessful() holds and the body is not null, isModeloOnuHabilitado
     * decides between the ONU model spinner and the free-text model field. The b callbacks are
     * empty, so on that path the layout keeps its inflated state and modeloOnuHabilitado stays
     * false.
     */
    private void verificarModeloOnuHabilitado() {
        final Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                String token = response.body().getToken();

                final Call<ConfiguracaoFechamento> retornoCall = FechamentoApi.buscarConfiguracao(token);
                retornoCall.enqueue(new Callback<ConfiguracaoFechamento>() {
                    @Override
                    public void onResponse(Call<ConfiguracaoFechamento> call, Response<ConfiguracaoFechamento> response) {

                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isModeloOnuHabilitado()) {
                                modeloOnuLayout.setVisibility(VISIBLE);
                                modeloOnuHabilitado = true;
                                // With a model list in use, the free-text model field is hidden.
                                // The else branch does not show it again, so it keeps its layout
                                // visibility.
                                modeloEquipamento.setVisibility(GONE);
                            } else {
                                modeloOnuLayout.setVisibility(GONE);
                                modeloOnuHabilitado = false;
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
     * Runs on every return to the foreground. The order matters: ControleCards must be initialized
     * before any card call, Etapas must be loaded before carregarImagensSalvas reads it, and
     * dadosFechamento must exist before preencherDadosChegada and configurarSpinners use it.
     * Because onPause saved everything, reloading here loses nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ControleCards.inicializar(this);
        SuporteDialogs.setupForActivity(this);
        FechamentoApiHelper.carregarConfiguracoes(this, login);

        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        if (etapas == null) {
            // First visit for this call: the contract counts as active unless its status equals
            // the AGUARDANDO_INSTALACAO value. Saving right away means later starts take the
            // loaded branch.
            etapas = new Etapas(atendimento.getCodAtendimento());

            etapas.setContratoAtivo(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));

            salvarEtapas();
        }

        carregarImagensSalvas();

        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }
        // Initial provisioning visibility comes from the service call. configurarSpinners runs
        // afterwards and can hide the button again when there are no suppliers, and supplier
        // selection switches it by isProvisiona.
        provisionarEquipamento.setVisibility(atendimento.getProvisionaTelefonia() ? VISIBLE : GONE);
        preencherDadosChegada();

        configurarSpinners();


    }

    /**
     * Saves all three persisted records plus the service call. salvarAssinaturaArquivo runs last
     * and saves imagensSalvas a second time, now with the signature path.
     */
    @Override
    protected void onPause() {
        super.onPause();
        salvarAtendimentoLocal();
        salvarEtapas();
        salvarDadosFechamento();
        salvarImagensSalvas();
        salvarAssinaturaArquivo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A photo still waiting for the camera result is kept so a recreated screen can finish it.
        if (fotosFechamento != null && fotosFechamento.size() > imagensAdicionadas) {
            ImagemFechamento pendente = fotosFechamento.get(imagensAdicionadas);
            outState.putString("fotoPendenteCaminho", pendente.getArquivo().getAbsolutePath());
            outState.putString("fotoPendenteTipo", pendente.getTipo());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String caminho = savedInstanceState.getString("fotoPendenteCaminho");
        if (caminho != null && fotosFechamento.size() == imagensAdicionadas) {
            String tipo = savedInstanceState.getString("fotoPendenteTipo");
            fotosFechamento.add(new ImagemFechamento(new File(caminho), tipo));
            tiposImagensAdicionadas.add(tipo);
            tirandoFoto = true;
        }
    }

    /**
     * Restores the signature and the image previews from the persisted paths. A missing record is
     * created and saved empty. Previews are rebuilt only while Etapas does not yet mark the images
     * as attached.
     */
    private void carregarImagensSalvas() {
        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());
        if (imagensSalvas == null) {
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagensSalvas();
        } else {
            // A non-blank stored path whose file still exists counts as a finished signature.
            // Setting both flags stops later layout passes from asking for a new signature.
            if (imagensSalvas.getCaminhoAssinatura() != null && !imagensSalvas.getCaminhoAssinatura().trim().equals("")) {
                assinatura = ArquivoUtil.obterArquivo(imagensSalvas.getCaminhoAssinatura());
                if (assinatura != null) {
                    assinado = true;
                    assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(assinatura.getAbsolutePath()));
                }
            }

            if (!etapas.getImagensAnexadas() && imagensSalvas.getImagens() != null) {
                // Starts true only when there is at least one saved image, and any unsent entry
                // turns it false. Example: three saved images with one unsent give false, and an
                // empty list also gives false.
                boolean fotosEnviadas = imagensSalvas.getImagens().size() > 0;

                for (ImagemSalva caminho : imagensSalvas.getImagens()) {
                    if (!caminho.isEnviada()) fotosEnviadas = false;
                    // The unsent check above runs before this skip, so a literal "null" path still
                    // counts against fotosEnviadas even though it gets no preview.
                    if (caminho.getCaminho().equalsIgnoreCase("null")) continue;

                    File imagem = ArquivoUtil.obterArquivo(caminho.getCaminho());

                    if (imagem != null) {
                        boolean permitido = true;

                        // onStart can run several times on the same activity while fotosFechamento
                        // survives, so files already listed, matched by name, are not added a
                        // second time.
                        for (ImagemFechamento temp : fotosFechamento) {
                            if (temp.getArquivo().getName().equals(imagem.getName())) {
                                permitido = false;
                                break;
                            }
                        }

                        if (permitido) {
                            String tipo;

                            // The type is the part of the file name before the first underscore.
                            // Example: "TIPO_123.jpg" gives "TIPO", and a name without an
                            // underscore gives the whole name.
                            if(imagem.getName().split("_").length >= 1) {
                                tipo = imagem.getName().split("_")[0];
                            }else{
                                tipo = "PADRAO";
                            }

                            fotosFechamento.add(new ImagemFechamento(imagem,tipo, caminho.isEnviada()));
                            tiposImagensAdicionadas.add(tipo);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inSampleSize 4 decodes at a quarter of the width and height.
                            // Example: a 4000x3000 photo decodes at 1000x750 and is then scaled to
                            // the 80x80 thumbnail.
                            options.inSampleSize = 4;

                            Bitmap compressed = BitmapFactory.decodeFile(caminho.getCaminho(), options);

                            compressed = Bitmap.createScaledBitmap(compressed, 80, 80, true);

                            // The preview goes at the current count before the increment, which
                            // keeps grid child i matched with fotosFechamento entry i.
                            adicionarPreviewImagem(compressed, imagensAdicionadas);
                            imagensAdicionadas++;

                            // Six previews is the cap, so the add tile disappears once the grid
                            // holds six.
                            if (imagensAdicionadas >= 6) {
                                addImageDocumento.setVisibility(GONE);
                            }
                        }
                    }
                }

                // When every image is already sent, or client-equipment movement is in progress,
                // the images card must not be restored, so the photo flag is cleared.
                if (movimentacaoEquipamentoClienteAndamento || fotosEnviadas) tirandoFoto = false;

                etapas.setImagensAnexadas(fotosEnviadas);
                salvarEtapas();
            }
        }
    }

    /**
     * Public, so signature helpers can call it as well. It records the absolute path that
     * carregarImagensSalvas later reopens.
     */
    public void salvarAssinaturaArquivo() {
        if (assinatura != null) {
            imagensSalvas.setCaminhoAssinatura(assinatura.getAbsolutePath());
            salvarImagensSalvas();
        }
    }

    private void salvarImagensSalvas() {
        ImagensSalvasDao.salvar(imagensSalvas);
    }

    /**
     * Saves everything before leaving, because navigating up finishes this screen. It clears the
     * keep-screen-on flag added in onCreate and goes to the parent activity through NavUtils.
     */
    @Override
    public void onBackPressed() {
        salvarAtendimentoLocal();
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

    /**
     * menu_return finishes without the explicit saves of onBackPressed; onPause still runs during
     * finish and persists the state. Every item is reported as handled.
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
     * Fills the closing-type, billing, ONU-model and supplier spinners and restores their saved
     * positions. It runs from onStart, so the saved values win over whatever was shown before the
     * pause.
     */
    private void configurarSpinners() {
        List<Fechamento> fechamentoList = atendimento.getFechamentos();
        ArrayList<String> listFechamento = new ArrayList<>();
        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());
            // Once the closing is assembled, the saved closing code picks both the spinner
            // position and the fechamento field, comparing the primitive code with the Long's
            // value.
            if (etapas.isFechamentoMontado() && dadosFechamento.getCodFechamento() != null && fechamento.getCodFechamento() == dadosFechamento.getCodFechamento().longValue()) {
                posicaoTipoFechamento = listFechamento.size() - 1;
                FechSupTelefoneActivity.this.fechamento = fechamento;
            }

        }

        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener2(this));
        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);
        // Selections are applied in this order: the position found from the saved code, the lock
        // once assembled, and finally the stored posicaoTipoFechamento, which overrides the
        // earlier ones when present.
        if (posicaoTipoFechamento != null)
            tipoFechamento.setSelection(posicaoTipoFechamento);

        if (etapas.isFechamentoMontado() && posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
            tipoFechamento.setEnabled(false);
        }

        if (dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }

        cobrancaServico.setOnItemSelectedListener(new CobrancaListener(this, login.getNomeTecnico()));
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, getResources().getStringArray(R.array.sim_nao));
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);
        if (dadosFechamento.getPosicaoCobranca() != null) {
            cobrancaAnterior = dadosFechamento.getPosicaoCobranca();
            cobrancaServico.setSelection(cobrancaAnterior);
        } else if (cobrancaAnterior != null) {
            cobrancaServico.setSelection(cobrancaAnterior);
        } else {
            // Without any saved or remembered value, the default billing position is 1 when
            // getGeraCobrancaVisitaUpgradeDowngrade is true and 2 otherwise.
            cobrancaServico.setSelection(atendimento.getGeraCobrancaVisitaUpgradeDowngrade() ? 1 : 2);
        }
        // After assembly, a saved billing choice is locked so it matches the payload already
        // built.
        if (etapas.isFechamentoMontado() && dadosFechamento.getPosicaoCobranca() != null) cobrancaServico.setEnabled(false);

        modeloOnuSpinner.setOnItemSelectedListener(new ModeloOnuSelectedListener(this));

        // The supplier spinner is configured only when the call has at least one supplier. Its
        // position is chosen from the saved position first, then the supplier whose id matches the
        // call, then 0.
        if (atendimento.getFornecedorEquipamentos() != null && !atendimento.getFornecedorEquipamentos().isEmpty() && atendimento.getFornecedorEquipamentos().size() >= 1) {
            atendimento.getFornecedorEquipamentos().sort(Comparator.comparing(FornecedorEquipamento::getId));

            fornecedorSpinner.setOnItemSelectedListener(new TipoFornecedorAdapter(this));
            ArrayAdapter<FornecedorEquipamento> adapterFornecedor = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, atendimento.getFornecedorEquipamentos());
            adapterFornecedor.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            fornecedorSpinner.setAdapter(adapterFornecedor);
            if (dadosFechamento.getPosicaoFornecedor() != null) {
                fornecedorSpinner.setSelection(dadosFechamento.getPosicaoFornecedor());
            } else if (atendimento.getIdFornecedorEquipamento() != null) {
                // Finds the first index whose supplier id equals the call's supplier id and falls
                // back to 0 when none matches. Example: ids [3, 7, 9] with call id 7 give position
                // 1.
                int position = IntStream.range(0, atendimento.getFornecedorEquipamentos().size())
                        .filter(indice -> fornecedorCorrespondeAtendimento(indice))
                        .findFirst()
                        .orElse(0);
                fornecedorSpinner.setSelection(position);
                dadosFechamento.setPosicaoFornecedor(position);
                fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());
            } else {
                fornecedorSpinner.setSelection(0);
                dadosFechamento.setPosicaoFornecedor(0);
                fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(dadosFechamento.getPosicaoFornecedor());
            }
        } else {
            // Without suppliers there is nothing to provision and no model to pick. This hiding
            // runs after onStart set the provisioning visibility, so it takes effect.
            modeloEquipamentoLayout.setVisibility(View.GONE);
            provisionarEquipamento.setVisibility(View.GONE);
        }
    }

    /**
     * Used as the IntStream filter in configurarSpinners. It compares ids with equals rather than
     * ==, because the ids are objects.
     */
    private boolean fornecedorCorrespondeAtendimento(int indice) {
        return atendimento.getFornecedorEquipamentos().get(indice).getId().equals(atendimento.getIdFornecedorEquipamento());
    }

    /**
     * Runs a token request and then the model list for the supplier description. Nothing happens
     * unless modeloOnuHabilitado is already true when the token arrives. An empty or failed answer
     * leaves the spinner with whatever adapter it already had.
     */
    private void carregarModelosOnuPorFornecedor(String fornecedor) {
        final Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                if (modeloOnuHabilitado) {
                    modeloOnuLayout.setVisibility(VISIBLE);
                    String token = response.body().getToken();
                    final Call<RetornoModeloOnu> retornoCall = FechamentoApi.buscarModelosOnu(token, fornecedor);
                    retornoCall.enqueue(new Callback<RetornoModeloOnu>() {
                        @Override
                        public void onResponse(Call<RetornoModeloOnu> call, Response<RetornoModeloOnu> response) {

                            if (response.isSuccessful() && response.body() != null) {
                                List<ModeloOnu> modelosOnu = response.body().getResposta();
                                if (modelosOnu.size() > 0) {
                                    ArrayAdapter<ModeloOnu> adapterModeloOnu = new ArrayAdapter<>(FechSupTelefoneActivity.this, R.layout.layout_item_simples_spinner, modelosOnu);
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
     * Descriptions are added in the same order as atendimento.getServicos(), so a spinner position
     * indexes that list directly in onServicoSelecionado.
     */
    public void configurarServicosSpinner() {
        List<Servico> servicoList = atendimento.getServicos();
        ArrayList<String> listServico = new ArrayList<>();
        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }

        servicoCobranca.setOnItemSelectedListener(new ServicoListener(this));
        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listServico);
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        servicoCobranca.setAdapter(adapterServico);
    }

    /**
     * Loads the services for the current closing type with a fresh token. A successful answer
     * replaces the service list, recomputes whether any of them is a sale, refreshes the layout
     * and rebuilds the service spinner.
     */
    private void buscarServicosFechamento() {
        final Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                final Call<BuscaServicosResponse> retornoCall = BuscaServicosApi.buscarServicos(fechamento.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {

                        if (response.isSuccessful() && response.body() != null) {
                            // The sale flag is reset first and then set on the first service whose
                            // getIsVenda equals "1", so a closing type without sale services
                            // clears a flag left by the previous type.
                            etapas.setPossuiServicoVenda(false);

                            BuscaServicosResponse responseServicos = response.body();

                            // Cleared and refilled in place, with every service marked unselected,
                            // so the adapter and selection dialog that hold this list see the new
                            // services.
                            servicosFechamento.clear();
                            for (Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicosFechamento.add(servico);
                            }

                            for (Servico servico : responseServicos.getServicos()) {
                                if (servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiServicoVenda(true);
                                    break;
                                }
                            }

                            // Must happen before configurarServicosSpinner, which builds its
                            // entries from atendimento.getServicos().
                            atendimento.setServicos(responseServicos.getServicos());

                            atualizarLayoutPorFechamento();

                            configurarServicosSpinner();
                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        servicosFechamento.clear();
                        atualizarLayoutPorFechamento();
                        Toast.makeText(FechSupTelefoneActivity.this, "Não foi possível carregar os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechSupTelefoneActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The position is valid only because the spinner was built from atendimento.getServicos() in
     * the same order.
     */
    public void onServicoSelecionado(Integer posicao) {
        dadosFechamento.setIdServico(atendimento.getServicos().get(posicao).getIdServico());
    }

    /**
     * Public, for callers that have a PatrimonioTecnico or null. The list comes from the
     * patrimonio when it has equipment; otherwise it comes from EquipamentoDao, filtered by the
     * technician's SAP branch when SAP integration is on. Suggestions start after one typed
     * character.
     */
    public void configurarEquipamentosAutoComplete(PatrimonioTecnico patrimonioTecnico) {
        if (equipamentosAutoComplete != null) {
            List<Equipamento> equipamentos;

            if(patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            }else {
                if(login.getIntegraSap()) equipamentos = EquipamentoDao.buscarPorTecnicoEFilial(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                else equipamentos = EquipamentoDao.buscarPorTecnico(login.getCodTecnico());
            }

           equipamentosAdapter = new EquipamentoAutoCompleteAdapter(this,
                   android.R.layout.simple_list_item_1, equipamentos);
           equipamentosAutoComplete.setAdapter(equipamentosAdapter);
           equipamentosAutoComplete.setThreshold(1);

           equipamentosAutoComplete.setOnItemClickListener((parent, view, position, id1) -> onEquipamentoAutoCompleteClick(parent, view, position, id1));
        }

        // Any failure while dismissing the loading dialog is only logged, so it never interrupts
        // setting up the autocomplete.
        try {
            if (alertaObtendoEquipamento != null) alertaObtendoEquipamento.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Choosing a suggestion adds it at once. The add path also requires non-blank text, which the
     * autocomplete has just filled.
     */
    private void onEquipamentoAutoCompleteClick(AdapterView parent, View view, int position, long id) {
        equipamentoSelecionado = equipamentosAdapter.getItem(position);

        adicionaEquipamentoEvent();
    }

    /**
     * Shows the arrival time. When no status record exists, the current time is used for this
     * screen only and is not saved here.
     */
    private void preencherDadosChegada() {
        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());
        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.dataHoraAtual());
        }

        this.dataHoraChegada.setText(DataUtil.formatarExibicao(statusTecnico.getInicioAtividade()));

        String observacaoAtual = this.obsFechamentoInsCon.getText().toString().trim();
        // Prefills the observation only while it is blank: the call's observation first, then the
        // saved closing observation, else empty.
        if (observacaoAtual.equals("")) {
            this.obsFechamentoInsCon.setText(atendimento.getObservacao() != null ? atendimento.getObservacao() : dadosFechamento.getObservacao() != null ? dadosFechamento.getObservacao() : "");
        }
    }

    /**
     * Builds the preview from the in-memory selections, one toString line per item, and marks
     * images as SIM or NAO from Etapas.
     */
    public void atualizarPreview() {
        try {
            String equi = "", mat = "", equiCli = "";

            this.anexarImagemPreview.setText(etapas.getImagensAnexadas() ? ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());

            for (Equipamento equipamento : equipamentosSelecionados) {
                equi += String.format("%s \n", equipamento.toString());
            }

            for (Material material : materiaisSelecionados) {
                mat += String.format("%s \n", material.toString());
            }

            for (Equipamento equipamento : equipamentosCliente) {
                equiCli += String.format("%s \n", equipamento.toString());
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
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        }
    }

    /**
     * Builds the preview from the persisted dadosFechamento rather than the in-memory lists, and
     * locks the type and billing spinners. Each section has its own try, so a failure in one (for
     * example a null saved closing code) is logged and the rest still runs.
     */
    private void preencherPreview() {
        try {
            Fechamento fechamento = new Fechamento();
            for (Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }

            int index = 0;
            // The spinner holds only description strings, so the matching position is found by
            // comparing each adapter item's text with the closing's description.
            while (index < tipoFechamento.getAdapter().getCount()) {
                if (tipoFechamento.getAdapter().getItem(index).toString().equals(fechamento.getDescricaoFechamento())) {
                    break;
                }

                index++;
            }

            tipoFechamento.setSelection(index);
            if (fechamento.getGeraCobrancaVisita()) {
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);
        try {
            this.anexarImagemPreview.setText(etapas.getImagensAnexadas() ? ConstantesFechamento.SIM.getValor() : ConstantesFechamento.NAO.getValor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Without SAP integration only product and material codes were saved, so the full
            // records are reloaded through the DAOs. With SAP the full lists were saved and are
            // used as they are.
            if (!login.getIntegraSap()) {
                if (dadosFechamento.getMovimentacaoEquipamentos() != null) {


                    // Items without a product code leave 0 in their slot. Example: codes [10,
                    // null, 12] give the array [10, 0, 12].
                    long[] codProdutos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];

                    for (int i = 0; i < codProdutos.length; i++) {
                        if (dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto() != null) {
                            codProdutos[i] = dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();
                        }

                    }

                    equipamentosSelecionados = EquipamentoDao.buscarPorCodigos(codProdutos);
                }

                if (dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacaoMateriais().size()];
                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = ((MovimentacaoMaterialItem) dadosFechamento.getMovimentacaoMateriais().get(i)).getCodMaterial();
                    }
                    materiaisSelecionados = MaterialDao.buscarPorCodigos(codMateriaiss);

                    // Each reloaded material gets the quantity from the saved movement item with
                    // the same material code.
                    for (Material mat : materiaisSelecionados) {
                        for (MovimentacaoMaterialItem temp : dadosFechamento.getMovimentacaoMateriais()) {
                            if (temp.getCodMaterial().longValue() == mat.getCodMaterial().longValue()) {
                                mat.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }

            } else {
                equipamentosSelecionados = dadosFechamento.getEquipamentos();
                materiaisSelecionados = dadosFechamento.getMateriais();
            }

            String equi = "", mat = "", equiCli = "";
            for (Equipamento equipamento : equipamentosSelecionados) {
                equi += String.format("%s \n", equipamento.toString());
            }

            for (Material material : materiaisSelecionados) {
                mat += String.format("%s \n", material.toString());
            }
            // Only the non-SAP branch builds client-equipment text, listing product codes. The SAP
            // branch swaps in the saved list and leaves that text empty.
            if (login.getIntegraSap()) {
                equipamentosCliente = dadosFechamento.getEquipamentosCliente();
            } else {
                if (dadosFechamento.getMovimentacaoEquipamentosCliente() != null) {
                    for (MovimentacaoEquipamentoItem equipamento : dadosFechamento.getMovimentacaoEquipamentosCliente()) {
                        equiCli += String.format("%s \n", equipamento.getCodProduto());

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
     * Public. It shows only the preview card and turns its advance button into a direct send.
     */
    public void exibirPreviewFechamento() {
        preencherPreview();
        ControleCards.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        // setOnClickListener replaces the listener ButterKnife installed for @OnClick, so from now
        // on this button sends directly instead of opening the confirmation dialog of
        // avancarPreviewFechamentoEvent.
        avancarPreviewFechamento.setOnClickListener(view -> onAvancarPreviewClick(view));
        voltarPreviewFechamento.setVisibility(View.GONE);
        ControleCards.exibirCards(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    private void onAvancarPreviewClick(View view) {
        enviarFechamentoAtendimento();
    }

    /**
     * Persists the chosen position and resolves the Fechamento by description. It then refreshes
     * the layout and fetches that type's services; their arrival refreshes the layout a second
     * time.
     */
    public void onTipoFechamentoSelecionado(Integer posicao) {
        posicaoTipoFechamento = posicao;
        dadosFechamento.setPosicaoTipoFechamento(posicao);
        salvarDadosFechamento();
        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();

        for (Fechamento fechamento : atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                this.fechamento = fechamento;
                break;
            }
        }

        atualizarLayoutPorFechamento();

        buscarServicosFechamento();
    }

    /**
     * Persists the supplier position, loads ONU models for the supplier description, and shows the
     * provisioning button only for suppliers marked isProvisiona.
     */
    public void onFornecedorSelecionado(Integer posicao) {
        dadosFechamento.setPosicaoFornecedor(posicao);
        salvarDadosFechamento();
        fornecedorSelecionado = (FornecedorEquipamento) fornecedorSpinner.getItemAtPosition(posicao);
        carregarModelosOnuPorFornecedor(fornecedorSelecionado.getDescricao());
        if (fornecedorSelecionado != null && fornecedorSelecionado.isProvisiona()) {
            provisionarEquipamento.setVisibility(VISIBLE);
        } else {
            provisionarEquipamento.setVisibility(GONE);
        }
    }

    public void onModeloOnuSelecionado(Integer posicao) {
        modeloOnuSelecionado = (ModeloOnu) modeloOnuSpinner.getItemAtPosition(posicao);
    }

    /**
     * Central card chooser. It checks, in order: the -100L code (every card hidden), a finalized
     * call (last card), closing types that require movement (preview, signature or the movement
     * step in progress), types without movement that are not yet assembled (serial or
     * observation), assembled but not finalized (preview), and finally the last card.
     */
    private void atualizarLayoutPorFechamento() {
        if (fechamento.getCodFechamento() == -100L) {
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else if (etapas.isAtendimentoFinalizado()) {
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE);
        } else if (FechamentoTipoChecker.exigeMovimentacao(fechamento)) {
            if (etapas.isFechamentoMontado()) {
                preencherPreview();

                // A required signature that is not yet sent shows the signature card. The capture
                // is requested only when none is open or already taken.
                if (fechamento.getAssinaturaDigitalObrigatoria()) {
                    if (!etapas.isAssinaturaEnviada()) {
                        if (!assinaturaAtiva && !assinado)
                            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);
                    } else {
                        ControleCards.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                        // Each branch installs its own listener on the advance button, replacing
                        // ButterKnife's, so pressing it sends the closing without the confirmation
                        // dialog.
                        avancarPreviewFechamento.setOnClickListener(view -> onPreviewAssinadoClick(view));
                        voltarPreviewFechamento.setVisibility(View.GONE);
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                    }
                } else {
                    ControleCards.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(view -> onPreviewSemAssinaturaClick(view));
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            } else if (!tirandoFoto) {
                if (movimentacaoEquipamentoClienteAndamento)
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                else if (leitorMovEquipAtivo)
                    ControleCards.exibirCards(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                else ControleCards.exibirCards(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            } else {
                ControleCards.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            }
        } else if (!etapas.isFechamentoMontado()) {
            if (!tirandoFoto) {
                if (etapas.isExigeSerialMac()) {
                    ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                }
            } else {
                ControleCards.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            }

            // Indicator visibilities for the non-movement flow, passed as twelve values in the
            // same order as the card arguments.
            ControleCards.configurarIndicadores(VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, VISIBLE, GONE, VISIBLE, VISIBLE, GONE, VISIBLE);
            ControleCards.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
            avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        } else if (!etapas.isAtendimentoFinalizado()) {
            preencherPreview();
            ControleCards.setTextoAvancarPreview(getString(R.string.finalziar_atendimento));
            avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
            avancarPreviewFechamento.setOnClickListener(view -> onPreviewSemMovimentacaoClick(view));
            voltarPreviewFechamento.setVisibility(View.GONE);
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        } else {
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE);
        }
    }

    /**
     * All three preview handlers send the closing. They differ only in which branch of
     * atualizarLayoutPorFechamento installs them.
     */
    private void onPreviewAssinadoClick(View view) {
        enviarFechamentoAtendimento();
    }

    private void onPreviewSemAssinaturaClick(View view) {
        enviarFechamentoAtendimento();
    }

    private void onPreviewSemMovimentacaoClick(View view) {
        enviarFechamentoAtendimento();
    }

    /**
     * Each list gets its adapter over the activity's own list plus a vertical LinearLayoutManager.
     * ServicoAdapter also receives the full service list next to the selected one.
     */
    private void configurarListas() {

        equipamentosLista.setAdapter(new EquipamentoAdapter(equipamentosSelecionados, this));
        RecyclerView.LayoutManager layoutEquipamentos = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosLista.setLayoutManager(layoutEquipamentos);


        materiaisLista.setAdapter(new MaterialAdapter(materiaisSelecionados, this));
        RecyclerView.LayoutManager layoutMateriais = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        materiaisLista.setLayoutManager(layoutMateriais);

        equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(equipamentosCliente, this));
        RecyclerView.LayoutManager layoutEquipamentosCliente = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosClienteLista.setLayoutManager(layoutEquipamentosCliente);


        servicosLista.setAdapter(new ServicoAdapter(servicosSelecionados, this, servicosFechamento));
        RecyclerView.LayoutManager layoutServicos = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layoutServicos);
    }

    /**
     * Marks the mapping step done and saves. Required images that are not yet attached come next;
     * otherwise the first enabled movement step follows.
     */
    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {
        etapas.setDadosMapeamentoConcluido(true);
        salvarEtapas();
        salvarDadosFechamento();
        if (fechamento.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            ControleCards.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            avancarParaProximaEtapa();
        }
    }

    /**
     * Going back from images returns to serial or observation when the type needs no movement,
     * otherwise to the first card. Clearing tirandoFoto stops the next layout pass from reopening
     * images.
     */
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        if (!FechamentoTipoChecker.exigeMovimentacao(fechamento)) {
            if (etapas.isExigeSerialMac()) {
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        } else {
            ControleCards.exibirCards(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }

        tirandoFoto = false;
    }

    /**
     * Handles five cases: required images with every required type and at least one photo
     * (upload), required images and no photos (continue), required types missing (warning),
     * optional images with photos (upload anyway), and optional images without photos (continue or
     * preview).
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        boolean permitido = ArquivoUtil.contemTiposObrigatorios(fechamento.getImagensFechamento(), tiposImagensAdicionadas);

        if (fechamento.getImagensConclusaoVisita() && permitido) {
            if (fotosFechamento.size() > 0) {
                // Hiding the button blocks a second tap from starting another upload. Nothing in
                // this class shows it again; getBotaoAvancarImagem exposes it to outside code.
                avancarImagem.setVisibility(GONE);

                alertaAnexarImagens.show();
                FechamentoServico.enviarImagens(this, login, atendimento, fotosFechamento);
            } else {
                avancarParaProximaEtapa();
            }
        } else if (fechamento.getImagensConclusaoVisita() && !permitido) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        } else if (!fechamento.getImagensConclusaoVisita() && fotosFechamento.size() > 0) {
            avancarImagem.setVisibility(View.GONE);

            alertaAnexarImagens.show();
            FechamentoServico.enviarImagens(this, login, atendimento, fotosFechamento);
        } else if (!fechamento.getImagensConclusaoVisita()) {
            tirandoFoto = false;
            if (FechamentoTipoChecker.exigeMovimentacao(fechamento)) {
                avancarParaProximaEtapa();
            } else {
                atualizarPreview();
                ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
            }
        } else {
            atualizarPreview();
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);

        }
    }

    /**
     * With an OPCIONAL equipment rule, going back lands on the yes/no equipment question (third
     * card); otherwise on the images or first card.
     */
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        leitorMovEquipAtivo = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            exibirLayoutAnterior();
        }
    }

    /**
     * At least one equipment item is needed unless the call already has a docEntry. Afterwards the
     * next enabled stage is chosen: material, then client equipment, then serial or observation.
     * SIM opens the list card directly, while OPCIONAL opens the yes/no question.
     */
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {

        if (equipamentosSelecionados.size() < 1 && atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            dadosFechamento.setMovimentaEquipamento(true);
            leitorMovEquipAtivo = false;
            if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {

                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    // Materials are requested before their card is shown, so the list can load
                    // while the card appears.
                    solicitarMovimentacaoMaterial();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    solicitarMovimentacaoEquipamentoCliente();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                if (etapas.isExigeSerialMac()) {
                    ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
    }

    /**
     * Going back from materials returns to their yes/no question when the rule is OPCIONAL,
     * otherwise to the equipment step if it is enabled, else to the earlier layout.
     */
    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            exibirLayoutMovEquipamento();
        } else {
            exibirLayoutAnterior();
        }
    }

    /**
     * When the call does not move stock, an info dialog is shown and the flow skips to serial or
     * observation. Otherwise at least one material is required unless a docEntry exists.
     */
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {

        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (materiaisSelecionados.size() < 1 && atendimento.getDocEntry() == null) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
            } else {
                if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        solicitarMovimentacaoEquipamentoCliente();
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                    } else {
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                    }
                } else {
                    if (etapas.isExigeSerialMac()) {
                        ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if (etapas.isExigeSerialMac()) {
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Upgrade/downgrade calls look up equipment on codContratoAntigo, all others on codContrato.
     * The SAP variant also needs the login and client code. The loading dialog shown before this
     * call is dismissed in onEquipamentosClienteCarregados.
     */
    private void buscarContratoEquipamentos() {
        if (atendimento.getTipoServico().equalsIgnoreCase(TipoServico.UPGRADE_DOWNGRADE.getValor())) {
            if (login.getIntegraSap()) {
                ContratoEquipamentoService.buscarEquipamentosSap(this, login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
            } else {
                ContratoEquipamentoService.buscarEquipamentos(atendimento.getCodContratoAntigo(), this);
            }
        } else {
            if (login.getIntegraSap()) {
                ContratoEquipamentoService.buscarEquipamentosSap(this, login, atendimento.getCodCliente(), atendimento.getCodContrato());
            } else {
                ContratoEquipamentoService.buscarEquipamentos(atendimento.getCodContrato(), this);
            }
        }
    }

    /**
     * Walks back to the latest enabled movement stage in reverse order: client equipment,
     * material, equipment, else the earlier layout. Closing types without movement do nothing
     * here.
     */
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        if (FechamentoTipoChecker.exigeMovimentacao(fechamento)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    exibirLayoutMovEquipamentoCliente();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    exibirLayoutMovMaterial();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    exibirLayoutMovEquipamento();
                } else {
                    exibirLayoutAnterior();
                }
            } else {
                exibirLayoutAnterior();
            }
        }
    }

    /**
     * A blank observation blocks progress, but the saved text keeps its surrounding whitespace.
     * Next comes billing when Functions.hasExibeCobranca says so, then preview for movement types,
     * then images still pending, else preview.
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();

            if (Functions.hasExibeCobranca(fechamento, atendimento)) {
                ControleCards.exibirCard(ControleCards.Card.ServicoCobrancaCard.getIndice());
            } else if (FechamentoTipoChecker.exigeMovimentacao(fechamento)) {
                atualizarPreview();
                ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
            } else if (!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                voltarImagem.setVisibility(View.VISIBLE);

                ControleCards.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
            } else {
                atualizarPreview();
                ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Only the service ids are stored. They are saved with the next salvarDadosFechamento, and
     * montarDadosFechamento uses them to decide billing.
     */
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<>();

        for (Servico servico : servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }

        dadosFechamento.setServicos(servicosIds);

        if (FechamentoTipoChecker.exigeMovimentacao(fechamento)) {
            atualizarPreview();
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        } else if (!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
            tirandoFoto = true;
            voltarImagem.setVisibility(View.VISIBLE);
            ControleCards.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            atualizarPreview();
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
        }
    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
    }

    /**
     * SelecaoServicos receives both lists and the RecyclerView, so the selection made there ends
     * up in servicosSelecionados and its list view.
     */
    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {
        SelecaoServicos.selecionar(this, fechamento, servicosFechamento, servicosSelecionados, servicosLista);
    }

    /**
     * Going back from the preview: movement types return to serial or observation, types without
     * movement reopen images while they are not attached, and everything else returns to serial or
     * observation.
     */
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (FechamentoTipoChecker.exigeMovimentacao(fechamento)) {
            if (etapas.isExigeSerialMac()) {
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        } else if (!etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            voltarImagem.setVisibility(View.VISIBLE);

            ControleCards.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            if (etapas.isExigeSerialMac()) {
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside. Only confirm starts the assembly, and the
     * cancel button does nothing.
     */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), (di, which) -> onConfirmarPreviewClick(di, which))
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> { });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onConfirmarPreviewClick(DialogInterface dialog, int which) {
        iniciarFinalizacao();
    }

    /**
     * A new capture opens only when none is active. assinaturaAtiva is changed from outside
     * through setAssinaturaAtiva.
     */
    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        if (!assinaturaAtiva)
            AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
    }

    /**
     * The signature file is sent only once a signature exists. Progress is shown in
     * alertaAnexarAssinatura while FechamentoApiHelper uploads it.
     */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        if (assinado) {
            alertaAnexarAssinatura.show();

            FechamentoApiHelper.enviarAssinatura(this, login, atendimento, assinatura);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    /**
     * Requires both a picked item and non-blank text. The item is reloaded from EquipamentoDao for
     * this technician and checked by Functions.validaMovimentacaoEquipamento. Accepted items leave
     * the autocomplete. Rejections show a dialog only when repeated movements of one type are not
     * allowed, and otherwise pass silently.
     */
    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent() {
        if (equipamentoSelecionado != null && !equipamentosAutoComplete.getText().toString().trim().equals("")) {

            Long selecionado = equipamentoSelecionado.getCodProduto();
            Equipamento equipamento = EquipamentoDao.buscar(login.getCodTecnico(), selecionado);
            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, equipamentosSelecionados, permiteVariasMovMesmoTipoEquip,login.getIntegraSap());

                if (permitido) {
                    equipamentosSelecionados.add(equipamento);
                    limparEquipamentoAutoComplete(equipamentoSelecionado);
                } else {
                    if (!permiteVariasMovMesmoTipoEquip) {
                        Functions.DialogPers(
                                this,
                                getString(R.string.nao_permitido_mov_equipamento_tipo),
                                getString(R.string.btn_ok)
                        );
                    }
                }
            }

            ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).atualizarLista(equipamentosSelecionados);
            // The list is refreshed in every case, including when the item was not found or was
            // rejected.
            Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent() {
        // Material selection is scoped to the technician's SAP branch through getFilialSapTecnico.
        MaterialSelecaoUtil.selecionarMaterial(this, atendimento.getFilialSapTecnico());
    }

    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        // The flag must be set before the reader opens, because onActivityResult accepts
        // COD_BARRAS results only while it is true.
        leitorMovEquipAtivo = true;
        LeitorCodigoBarras.abrirLeitor(this);
    }

    /**
     * Builds one radio button per image type and marks the closing's required types with "
     * (*OBRIGATÓRIO)", which both handlers strip again. RadioGroup gives each added child without
     * an id a generated one, which is what lets the handlers compare getCheckedRadioButtonId with
     * each button's id.
     */
    private void mostrarDialogoTipoImagem() {
        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);
        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);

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

        dialogView.findViewById(R.id.galeria).setOnClickListener(view -> onGaleriaSelecionada(radioButtons, radioGroup, imageDialog, view));
        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(view -> onTirarFotoSelecionada(radioButtons, radioGroup, imageDialog, view));

        dialogView.findViewById(R.id.cancelar).setOnClickListener(view -> imageDialog.dismiss());

        imageDialog.setContentView(dialogView);
        if (imageDialog.getWindow() == null) {
            throw new AssertionError();
        }
        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        // The dialog window is sized to the full display in pixels, taken from the default
        // display.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        imageDialog.getWindow().setLayout(width, height);
        imageDialog.show();
    }

    /**
     * Finds the checked type and stops with a warning when none is checked. The type is kept in
     * tipoImagemAtual because the gallery result arrives later without it. A chooser over
     * GET_CONTENT also offers the media-store PICK intent.
     */
    private void onGaleriaSelecionada(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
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
     * Same type lookup as the gallery handler. An empty type becomes "PADRAO", and the camera path
     * passes it straight to tirarFoto.
     */
    private void onTirarFotoSelecionada(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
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
     * The type dialog opens only when PermissaoUtil reports that the permissions are in place.
     */
    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);
        if (abrirDialogo) mostrarDialogoTipoImagem();
    }

    /**
     * Takes the spinner's current item. A product code already in the list is not added twice, and
     * the item is then removed from the spinner so it cannot be picked again.
     */
    @OnClick(R.id.adicionaEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {
        if ((equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getSelectedItem()) != null) {
            boolean add = true;

            for (Equipamento equ : equipamentosCliente) {
                if (equ.getCodProduto().longValue() == equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }

            if (add)
                equipamentosCliente.add(equipamentoClienteSelecionado);

            removerEquipamentoDaLista(equipamentoClienteSelecionado);
            equipamentoClienteSelecionado = null;

            ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizarLista(equipamentosCliente);
            Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();


        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * Clearing the in-progress flag keeps atualizarLayoutPorFechamento from restoring the
     * client-equipment card. Going back then lands on the question card when the rule is OPCIONAL,
     * else on the nearest earlier enabled stage.
     */
    @OnClick(R.id.voltarEquipamentoCliente)
    public void voltarEquipamentoClienteEvent() {
        movimentacaoEquipamentoClienteAndamento = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                exibirLayoutMovMaterial();
            } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                exibirLayoutMovEquipamento();
            } else {
                exibirLayoutAnterior();
            }
        }
    }

    /**
     * Needs at least one client item unless a docEntry exists. Leaving the step clears the
     * in-progress flag before moving to serial or observation.
     */
    @OnClick(R.id.avancarEquipamentoCliente)
    public void avancarEquipamentoClienteEvent() {

        if (equipamentosCliente.size() < 1 && atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            movimentacaoEquipamentoClienteAndamento = false;
            if (etapas.isExigeSerialMac()) {
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Inflates one preview tile, labelled with the type of fotosFechamento.get(index), with an
     * icon showing whether it was uploaded. The tile is inserted at position imagensAdicionadas,
     * which equals index at every call site.
     */
    private void adicionarPreviewImagem(Bitmap fotoDocumento, int index) {
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());
        ImageView imageView = (ImageView) temp.findViewById(R.id.foto);
        ImageView icon = (ImageView) temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = (TextView) temp.findViewById(R.id.tipo);
        tipo.setText(fotosFechamento.get(index).getTipo());

        if(fotosFechamento.get(index).isEnviada()){
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        }else{
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }

        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener(view -> onImagemPreviewClick(view));
        gridImagens.addView(temp, imagensAdicionadas);
    }

    /**
     * The clicked tile's child position doubles as the fotosFechamento index. If no child matches,
     * i ends at the child count.
     */
    private void onImagemPreviewClick(View view) {
        int i = 0;

        while (i < gridImagens.getChildCount()) {
            if (gridImagens.getChildAt(i).equals(view)) {
                break;
            }

            i++;
        }

        mostrarPreviewImagem(i);
    }

    /**
     * Shows a full-screen dialog with the image scaled to 380x350, which ignores the aspect ratio.
     * The title uses the 1-based position, for example position 0 gives "Imagem TIPO: 1".
     */
    private void mostrarPreviewImagem(int posicao) {
        ImagemFechamento fotoFechamentoTemp = fotosFechamento.get(posicao);
        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = (TextView) dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), (posicao + 1)));

        Button voltar = (Button) dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(view -> imageDialog.dismiss());

        Button excluir = (Button) dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(view -> excluirImagemFechamento(posicao, imageDialog, view));

        ImageView image = (ImageView) dialogView.findViewById(R.id.imagem);
BitmapFactory.Options options = new BitmapFactory.Options();
options.inSampleSize = 4;

        Bitmap compress = BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options);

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
        int width = size.x;
        int height = size.y;

        imageDialog.getWindow().setLayout(width, height);
        imageDialog.show();
    }

    /**
     * Removes the image at posicao from the saved paths (first exact path match), from the type
     * list (first equal type, not necessarily this photo's entry), from the grid and from
     * fotosFechamento, then decrements the count. No file is deleted here. The add tile reappears
     * because the grid is now below its cap.
     */
    private void excluirImagemFechamento(int posicao, Dialog imageDialog, View view) {
        if (fotosFechamento.size() > 0) {
            int index = 0;
            boolean exclui = false;
            String imagemExcluir = fotosFechamento.get(posicao).getArquivo().getAbsolutePath();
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
            String tipo = fotosFechamento.get(posicao).getTipo();
            for (String temp : tiposImagensAdicionadas) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }

                index++;
            }

            if (exclui) {
                tiposImagensAdicionadas.remove(index);
            }

            salvarImagensSalvas();

            gridImagens.removeViewAt(posicao);
            fotosFechamento.remove(posicao);
            imagensAdicionadas--;
            addImageDocumento.setVisibility(View.VISIBLE);
        }

        imageDialog.dismiss();
    }

    /**
     * Shows the progress dialog and posts the assembly to the current thread's looper, so the
     * dialog can draw before montarDadosFechamento runs.
     */
    private void iniciarFinalizacao() {
        alertaPreviewFechamento.show();
        new Handler().post(() -> montarDadosFechamento());
    }

    /**
     * Copies everything the closing needs into dadosFechamento, saves it, marks the closing as
     * assembled and locks the spinners. It then either asks for a signature or sends at once.
     */
    private void montarDadosFechamento() {
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }
        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setInicioAtividade(DataUtil.formatarEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(fechamento.getCodFechamento());

        // Billing is "S" only when the closing type bills visits and either the closing is not
        // solved while the call emits unproductive-visit charges, or services were selected.
        // Example: a solved closing with service ids [5] gives "S", and with no services "N".
        if (fechamento != null && fechamento.getGeraCobrancaVisita()) {

            if (!fechamento.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca(dadosFechamento.getServicos() != null && dadosFechamento.getServicos().size() > 0 ? "S" : "N");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        // The material flag ends true only when the list is non-empty, so a yes answer with
        // nothing selected is sent as false. SAP sends Material objects, otherwise code and
        // quantity items.
        if (dadosFechamento.isMovimentaMaterial() && !materiaisSelecionados.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setMateriais(materiaisSelecionados);
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                for (Material mat : materiaisSelecionados) {
                    ((List) movimentacaoMaterials).add(new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }
                dadosFechamento.setMovimentacaoMateriais((List) movimentacaoMaterials);
            }

            dadosFechamento.setMovimentaMaterial(true);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }

        if (dadosFechamento.isMovimentaEquipamentoCliente() && !equipamentosCliente.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosCliente(equipamentosCliente);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();
                for (Equipamento equi : equipamentosCliente) {
                    // Client items that have both a catalog id and a product id go with MAC, cost
                    // and both ids. Any other item goes with its product code only.
                    if (equi.getIdItemCatalogo() != null && equi.getIdProduto() != null) {
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getMac(), equi.getValorCusto(), equi.getIdProduto(), equi.getIdItemCatalogo()));
                    } else {
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                    }
                }
                dadosFechamento.setMovimentacaoEquipamentosCliente((List) movimentacaoEquipamentosCliente);
            }

            dadosFechamento.setMovimentaEquipamentoCliente(true);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
        }

        // Equipment follows the same rule as materials: the flag stays true only with at least one
        // item, SAP sends full objects, and the other path sends product codes only.
        if (dadosFechamento.isMovimentaEquipamento() && !equipamentosSelecionados.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentos(equipamentosSelecionados);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                for (Equipamento equi : equipamentosSelecionados) {
                    ((List) movimentacaoEquipamentos).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }

                dadosFechamento.setMovimentacaoEquipamentos((List) movimentacaoEquipamentos);
            }

            dadosFechamento.setMovimentaEquipamento(true);
        } else {
            dadosFechamento.setMovimentaEquipamento(false);
        }

        // Reschedule closings build both the justification and the observation from the
        // MOTIVO_REAGENDAMENTO pattern, filled with the earlier text (or empty) and the closing
        // description. Here the observation comes from the call, not from the text field.
        if (FechamentoTipoChecker.isReagendamento(fechamento)) {
            String justificativa;

            if (atendimento.getJustificativaReagendamento() == null || atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = "";
            } else {
                justificativa = atendimento.getJustificativaReagendamento();
            }

            justificativa = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), justificativa, fechamento.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            
            String observacao;
            if (atendimento.getObservacao() == null) {
                observacao = "";
            } else {
                observacao = atendimento.getObservacao();
            }

            observacao = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), observacao, fechamento.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(observacao);
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else if (FechamentoTipoChecker.isTecnicoRealizouAtendimento(fechamento)) {
            String justificativa;

            if (atendimento.getJustificativaReagendamento() == null || atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = "";
            } else {
                justificativa = atendimento.getJustificativaReagendamento();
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
        // Written after every branch, so the technician's observation and the serial/MAC always
        // come from the text fields.
        dadosFechamento.setObservacaoTecnico(obsFechamentoInsCon.getText().toString());
        dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        // Each of these three values is copied only when the call has it, so a value already saved
        // is not cleared by a null.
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
        // Once marked as assembled, atualizarLayoutPorFechamento takes its preview and signature
        // branches, and configurarSpinners locks the spinners on later starts.
        etapas.setFechamentoMontado(true);
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        salvarEtapas();
        alertaPreviewFechamento.dismiss();

        // A required signature shows the signature card, and the closing is then sent from there.
        // Without one, the closing is sent right away.
        if (fechamento.getAssinaturaDigitalObrigatoria()) {
            if (!assinaturaAtiva && !assinado) AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);
        } else if (!FechamentoTipoChecker.exigeMovimentacao(fechamento)) {
            if (fechamento.getAssinaturaDigitalObrigatoria()) {
                if (!assinaturaAtiva && !assinado)
                    AssinaturaUtil.solicitarAssinatura(this, atendimento.getCodAtendimento());
                ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE);
            } else {
                enviarFechamentoAtendimento();
            }
        } else {
            enviarFechamentoAtendimento();
        }
    }

    /**
     * Shows the sending dialog. FechamentoApiHelper takes over, and getAlertaFechamento exposes
     * the dialog so it can be dismissed from outside.
     */
    private void enviarFechamentoAtendimento() {
        alertaFechamento.show();
        FechamentoApiHelper.enviarFechamento(this, login, dadosFechamento);
    }

    /**
     * Public callback for loaded client equipment. Each call builds a new adapter, so earlier
     * spinner contents are replaced, and the loading dialog is dismissed.
     */
    public void onEquipamentosClienteCarregados(List<Equipamento> equipamentos) {
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));
        adapterEquipamentoCliente = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, equipamentos);
        equipamentoCliente.setAdapter(adapterEquipamentoCliente);

        alertaEquipamentosCliente.dismiss();
    }

    public void onEquipamentoClienteSelecionado(Integer position) {
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getItemAtPosition(position);
    }

    private void devolverEquipamentoAutoComplete(Equipamento equipamento) {
        equipamentosAdapter.add(equipamento);
    }

    /**
     * Removes the first item with the same product code and gives the item back to the
     * autocomplete. A null argument only refreshes the list.
     */
    public void removerEquipamentoSelecionado(Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;

            while (index < equipamentosSelecionados.size()) {
                if (equipamentosSelecionados.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }

                index++;
            }

            equipamentosSelecionados.remove(index);

            devolverEquipamentoAutoComplete(equipamento);
        }

        ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).atualizarLista(equipamentosSelecionados);
        Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Removing the item from the suggestions keeps it from being added twice, and clearing the
     * text makes the next add require a new pick.
     */
    private void limparEquipamentoAutoComplete(Equipamento equipamento) {
        equipamentosAdapter.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    /**
     * Removes the first material with the same code. Unlike equipment, it goes back to no source
     * list.
     */
    public void removerMaterialSelecionado(Material material) {

        if (material != null) {
            int index = 0;

            while (index < materiaisSelecionados.size()) {
                if (materiaisSelecionados.get(index).getCodMaterial().longValue() == material.getCodMaterial().longValue()) {
                    break;
                }

                index++;
            }

            materiaisSelecionados.remove(index);
        }

        ((MaterialAdapter) Objects.requireNonNull(materiaisLista.getAdapter())).atualizarLista(materiaisSelecionados);
        Objects.requireNonNull(materiaisLista.getAdapter()).notifyDataSetChanged();

    }

    /**
     * The loop index is kept after break to fetch the matching item. With no match, ok stays false
     * and nothing is removed.
     */
    private void removerEquipamentoDaLista(Equipamento equipamento) {

        boolean ok = false;
        int i = 0;
        for (i = 0; i < adapterEquipamentoCliente.getCount(); i++) {

            if (equipamento.getCodProduto().longValue() == Objects.requireNonNull(adapterEquipamentoCliente.getItem(i)).getCodProduto().longValue()) {
                ok = true;
                break;
            }
        }

        if (ok) {
            Equipamento equiRemove = adapterEquipamentoCliente.getItem(i);
            adapterEquipamentoCliente.remove(equiRemove);
        }

    }

    /**
     * Removes the first client item with the same product code and gives it back to the spinner so
     * it can be picked again.
     */
    public void removerEquipamentoCliente(Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;

            while (index < equipamentosCliente.size()) {
                if (equipamentosCliente.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }

                index++;
            }

            equipamentosCliente.remove(index);

            devolverEquipamentoClienteAdapter(equipamento);
        }

        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizarLista(equipamentosCliente);

        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
    }

    private void devolverEquipamentoClienteAdapter(Equipamento equipamento) {
        adapterEquipamentoCliente.add(equipamento);
    }

    /**
     * tirandoFoto is set before launching, so the layout pass after returning restores the images
     * card. Nothing happens unless a camera app resolves. The entry and its type are appended
     * before the camera returns, at index imagensAdicionadas, which onActivityResult uses to
     * finish it or remove it.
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
                // The FileProvider authority is the PROVIDER pattern formatted with this app's
                // package name, and the photo is written to the file created above.
                Uri photoURI = FileProvider.getUriForFile(
                        getApplicationContext(),
                        String.format(ConstantesFechamento.PROVIDER.getValor(), getApplicationContext().getPackageName()), photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                fotosFechamento.add(new ImagemFechamento(photoFile, tipo));
                tiposImagensAdicionadas.add(tipo);

                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /**
     * Handles barcode scans for equipment movement and camera or gallery results for images. Every
     * result, barcode included, ends on the images card.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        try {
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && leitorMovEquipAtivo) {

                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);

                if (intentResult != null && intentResult.getContents() != null) {

                    // Colons are stripped and exactly 12 characters are required. Example:
                    // "00:11:22:33:44:55" becomes "001122334455" and is looked up by
                    // EquipamentoMacUtil.
                    String macAddress = intentResult.getContents().replace(":", "");

                    if (macAddress.length() == 12) {

                        EquipamentoMacUtil.buscarPorMac(this, macAddress);

                    } else {
                        Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Any other result ends the scanner flow and sets the photo flag unless a
                // client-equipment movement is active.
                leitorMovEquipAtivo = false;
                if (!movimentacaoEquipamentoClienteAndamento)
                    tirandoFoto = true;
            }

            if (resultCode == RESULT_OK) {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // The pending entry that tirarFoto appended sits at index imagensAdicionadas.
                    // Example: with two previews, the list holds three entries and index 2 is the
                    // new photo; the count then becomes 3.
                    File foto = fotosFechamento.get(imagensAdicionadas).getArquivo();
                    String caminho = foto.getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    Bitmap image = BitmapFactory.decodeFile(caminho, options);

                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                    adicionarPreviewImagem(compressed, imagensAdicionadas);
                    imagensAdicionadas++;

                    if (imagensAdicionadas >= 6) {
                        addImageDocumento.setVisibility(GONE);
                    }

                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagensSalvas();
                }

                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The gallery image is first copied to a temporary file, then into a new file
                    // named for the chosen type. Unlike the camera, list entries are added only
                    // after the file exists.
                    File imagemTemp = ArquivoUtil.copiarImagemGaleria(this, resultData.getData(), tipoImagemAtual, atendimento.getCodContrato());

                    if (imagemTemp != null) {
                        tipoImagemAtual = (tipoImagemAtual == null || tipoImagemAtual.trim().equals("")) ? "PADRAO" : tipoImagemAtual;
                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoImagemAtual, atendimento.getCodContrato());
                        ArquivoUtil.copiarArquivo(imagemTemp, imagemDst);

                        fotosFechamento.add(new ImagemFechamento(imagemDst, tipoImagemAtual));
                        tiposImagensAdicionadas.add(tipoImagemAtual);

                        String caminho = imagemDst.getAbsolutePath();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;

                        Bitmap image = BitmapFactory.decodeFile(caminho, options);

                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                        adicionarPreviewImagem(compressed, imagensAdicionadas);
                        imagensAdicionadas++;

                        if (imagensAdicionadas >= 6) {
                            addImageDocumento.setVisibility(GONE);
                        }

                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagensSalvas();
                    }
                }
            } else {
                // A cancelled camera removes the pending entry at index imagensAdicionadas from
                // both lists, which keeps them aligned with the grid.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    fotosFechamento.remove(imagensAdicionadas);
                    tiposImagensAdicionadas.remove(imagensAdicionadas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure during a camera result, the same pending entry is removed, provided
            // it is there.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo() && fotosFechamento.size() > imagensAdicionadas) {
                fotosFechamento.remove(imagensAdicionadas);
                tiposImagensAdicionadas.remove(imagensAdicionadas);
            }
        }

        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) ControleCards.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
    }

    public void salvarEtapas() {
        EtapasDao.salvar(etapas);
    }

    public void salvarDadosFechamento() {
        DadosFechamentoDao.salvar(dadosFechamento);
    }

    @OnClick(R.id.visualizarOSAssinadaCard)
    public void visualizarOSEvent() {
        OrdemServicoViewer.visualizarOS(this, login, atendimento);
    }

    @OnClick(R.id.fechar)
    public void fecharEvent() {
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    public void salvarAtendimentoLocal() {
        AtendimentoDao.salvar(atendimento);
    }

    /**
     * The fragment gets the client code and the SAP flag; "VESAP" is its fragment-manager tag.
     */
    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment.novaInstancia("Verificar Equipamento SAP", atendimento.getCodCliente(), login.getIntegraSap());
        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Yes opens provisioning, and no records
     * the refusal.
     */
    @OnClick(R.id.provisionarEquipamento)
    public void provisionarEquipamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.voce_deseja_realizar_provisionamento)
                .setPositiveButton(R.string.sim, (di, which) -> onProvisionarConfirmado(di, which))
                .setNegativeButton(R.string.n_o, (di, which) -> onProvisionarRecusado(di, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Needs fornecedorSelecionado to be set, which configurarSpinners or onFornecedorSelecionado
     * do. modeloOnuSelecionado stays null until a model is picked.
     */
    private void onProvisionarConfirmado(DialogInterface dialog, int which) {
        RealizaProvisionamento realizaProvisionamento = RealizaProvisionamento.novaInstancia(this, atendimento.getCodAtendimento(), atendimento.getNomeCliente(), atendimento.getWifiUsuario(), atendimento.getWifiSenha(), true, fornecedorSelecionado.getTipoEquipamento(), atendimento.getFornecedorEquipamentos(), atendimento.getCodContrato(), atendimento.getEnderecoContrato().getIdCidade(), null, modeloOnuSelecionado, modeloOnuHabilitado);
        realizaProvisionamento.show(getSupportFragmentManager(), "");
    }

    private void onProvisionarRecusado(DialogInterface dialog, int which) {
        // Only changes the in-memory flag. It is persisted with the next salvarEtapas, for example
        // in onPause.
        etapas.setProvisionamentoRecusado(true);
    }

    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.novaInstancia("Cadastra Equipamento", this, login.getIntegraSap());
        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Public entry for equipment created elsewhere. Unlike adicionaEquipamentoClienteEvent it has
     * no duplicate check and does not touch the spinner.
     */
    public void adicionarEquipamentoCliente(Equipamento equipamento) {
        equipamentosCliente.add(equipamento);
        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizarLista(equipamentosCliente);

        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();


    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        exibirLayoutAnterior();
    }

    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        // Going back from the material question returns to the equipment step when it is enabled,
        // otherwise to the earlier layout.
        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            exibirLayoutMovEquipamento();
        } else {
            exibirLayoutAnterior();
        }
    }

    @OnClick(R.id.voltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        // Going back from the client-equipment question picks the nearest enabled earlier stage:
        // material, then equipment, then the earlier layout.
        if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            exibirLayoutMovMaterial();
        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            exibirLayoutMovEquipamento();
        } else {
            exibirLayoutAnterior();
        }
    }

    /**
     * Yes opens the equipment list. No clears the equipment flag and moves to the next enabled
     * stage: material, then client equipment, then serial or observation. The choice is saved in
     * every case.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        if (groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(true);
            ControleCards.exibirCards(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else if (groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    solicitarMovimentacaoMaterial();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                // Skipping material here also stores false, so a flag left from an earlier pass
                // does not stay on.
                dadosFechamento.setMovimentaMaterial(false);
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        solicitarMovimentacaoEquipamentoCliente();
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                    } else {
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                    }
                } else {
                    dadosFechamento.setMovimentaEquipamentoCliente(false);
                    if (etapas.isExigeSerialMac()) {
                        ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        }
        salvarDadosFechamento();
    }

    /**
     * Any answer other than yes counts as no. Client equipment is considered next, then serial or
     * observation.
     */
    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        if (groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            dadosFechamento.setMovimentaMaterial(true);
            solicitarMovimentacaoMaterial();
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    solicitarMovimentacaoEquipamentoCliente();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                } else {
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                dadosFechamento.setMovimentaEquipamentoCliente(false);

                if (etapas.isExigeSerialMac()) {
                    ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
        salvarDadosFechamento();
    }

    /**
     * Yes loads and shows client equipment. Anything else moves to serial or observation.
     */
    @OnClick(R.id.avancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()) {
            dadosFechamento.setMovimentaEquipamentoCliente(true);
            solicitarMovimentacaoEquipamentoCliente();
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);

            if (etapas.isExigeSerialMac()) {
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }
        salvarDadosFechamento();
    }

    /**
     * A blank serial/MAC blocks progress. Pending required images come next, otherwise the
     * observation card with the preview refreshed.
     */
    @OnClick(R.id.avancarSerialMacFechamento)
    public void avancarSerialMacEvent() {
        if (!serialMacFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
            salvarDadosFechamento();

            if (!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                ControleCards.exibirCard(ControleCards.Card.ImagensFechamento.getIndice());
            } else {
                atualizarPreview();
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_serial_ou_mac));
        }
    }

    /**
     * Going back with an OPCIONAL equipment rule reopens the images card. Otherwise it returns to
     * the images or first card.
     */
    @OnClick(R.id.voltarSerialMacFechamento)
    public void voltarSerialMacEvent() {
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            ControleCards.exibirCard(ControleCards.Card.ImagensFechamento.getIndice());
        } else {
            exibirLayoutAnterior();
        }
    }

    /**
     * Shows the equipment list when equipment movement was chosen, otherwise its yes/no question.
     */
    private void exibirLayoutMovEquipamento() {
        if (dadosFechamento.isMovimentaEquipamento()) {
            ControleCards.exibirCards(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    private void exibirLayoutMovMaterial() {
        if (dadosFechamento.isMovimentaMaterial()) {
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * True while client-equipment movement is loading or open. carregarImagensSalvas,
     * atualizarLayoutPorFechamento and onActivityResult read it to avoid jumping to the images
     * card.
     */
    private boolean movimentacaoEquipamentoClienteAndamento = false;

    /**
     * Showing the client list also marks the movement as in progress, so a restart returns to this
     * card.
     */
    private void exibirLayoutMovEquipamentoCliente() {
        if (dadosFechamento.isMovimentaEquipamentoCliente()) {
            movimentacaoEquipamentoClienteAndamento = true;
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
        } else {
            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Returns to images when they are required and not yet attached, setting the photo flag.
     * Otherwise it returns to the first card.
     */
    private void exibirLayoutAnterior() {
        if (fechamento.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            ControleCards.exibirCards(GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        } else {
            ControleCards.exibirCards(VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
        }
    }

    /**
     * Opens the first enabled movement stage in the order equipment, material, client equipment.
     * SIM opens the list card and OPCIONAL the yes/no question. When the call does not move stock,
     * or no stage is enabled, it goes to serial or observation.
     */
    public void avancarParaProximaEtapa() {
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamento(true);
                    ControleCards.exibirCards(GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                } else {
                    ControleCards.exibirCards(GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                }
            } else {
                if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaMaterial(true);
                        solicitarMovimentacaoMaterial();
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE);
                    } else {
                        ControleCards.exibirCards(GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE, GONE, GONE);
                    }
                } else {
                    if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                            dadosFechamento.setMovimentaEquipamentoCliente(true);
                            solicitarMovimentacaoEquipamentoCliente();
                            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE);
                        } else {
                            ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE, GONE, GONE, GONE);
                        }
                    } else {
                        if (etapas.isExigeSerialMac()) {
                            ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
                        } else {
                            ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
                        }
                    }
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if (etapas.isExigeSerialMac()) {
                ControleCards.exibirCard(ControleCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                ControleCards.exibirCard(ControleCards.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Only non-SAP logins fetch materials here, behind the loading dialog. With SAP, materials are
     * picked through MaterialSelecaoUtil.
     */
    public void solicitarMovimentacaoMaterial() {
        if (!login.getIntegraSap()) {
            alertaObtendoMaterial.show();

            FechamentoApiHelper.buscarMateriais(this, login);
        }
    }

    /**
     * Fetches only when both the spinner source and the chosen list are empty, so returning to
     * this step does not load again. Marks the movement as in progress.
     */
    public void solicitarMovimentacaoEquipamentoCliente() {
        if ((adapterEquipamentoCliente == null || adapterEquipamentoCliente.isEmpty()) && (equipamentosCliente == null || equipamentosCliente.isEmpty())) {
            alertaEquipamentosCliente.show();
            buscarContratoEquipamentos();
            movimentacaoEquipamentoClienteAndamento = true;
        }
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Fechamento getFechamento() {
        return fechamento;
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

    public Dialog getAlertaAtualizandoAtendimento() {
        return atualizandoAtendimento;
    }

    public void setAtualizandoAtendimento(Dialog atualizandoAtendimento) {
        this.atualizandoAtendimento = atualizandoAtendimento;
    }

    public Dialog getDialogAnexarImagens() {
        return alertaAnexarImagens;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }

    /**
     * A null is reported as position 0.
     */
    public Integer getCobrancaAnterior() {
        return cobrancaAnterior != null ? cobrancaAnterior : 0;
    }

    /**
     * Storing a new billing position clears the chosen service whenever the stored billing value
     * is "N".
     */
    public void setCobrancaAnterior(Integer cobrancaAnterior) {
        this.cobrancaAnterior = cobrancaAnterior;
        if ("N".equals(dadosFechamento.getGeraCobranca())) {
            dadosFechamento.setIdServico(null);
            Log.e("setCobrancaAnterior", "" + dadosFechamento.getIdServico());
        }
    }

    public void setAlertaEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.alertaEquipamentosCliente = alertaEquipamentosCliente;
    }

    public void setAlertaObtendoMaterial(Dialog alertaObtendoMaterial) {
        this.alertaObtendoMaterial = alertaObtendoMaterial;
    }

    /**
     * Assigning the Boolean unboxes it into the primitive field.
     */
    public void setAssinado(Boolean assinado) {
        this.assinado = assinado;
    }

    public ImageView getPreviewAssinatura() {
        return previewAssinatura;
    }

    public File getAssinatura() {
        return assinatura;
    }

    public void setAssinatura(File assinaturaImagem) {
        this.assinatura = assinaturaImagem;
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

    public EquipamentoAutoCompleteAdapter getEquipamentosAdapter() {
        return equipamentosAdapter;
    }

    public List<Material> getMateriais() {
        return materiaisSelecionados;
    }

    public void setEquipamentoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoSelecionado = equipamentoTecnicoSelecionado;
    }

    public Date getUltimoProvisionamento() {
        return atendimento.getUltimoProvisionamento();
    }

    /**
     * The new provisioning date is saved to the local record immediately rather than waiting for
     * onPause.
     */
    public void atualizarUltimoProvisionamento(Date date) {
        atendimento.setUltimoProvisionamento(date);
        salvarAtendimentoLocal();
    }

    /**
     * Card state is released before the views are unbound. After unbind the bound view fields no
     * longer point to views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ControleCards.liberar();
        unbinder.unbind();
    }
}
