/*
 * Runs the multi-step closing flow for one service call (atendimento). The call is found in the
 * local store by the code passed in the launching intent. Choosing a closing type in the
 * tipoFechamento spinner fetches that type's services from the web API. The type then decides
 * which cards VisibilidadeCards shows, stepping through mapping data, photos, equipment, material
 * and client-equipment movements (each set to SIM, NAO or OPCIONAL by the call's movement rule),
 * serial/MAC, observation, billed services, preview, signature and sending. Progress flags
 * (etapas), the closing payload (dadosFechamento) and the attached images are saved through DAOs
 * after most steps and again on pause or back, so reopening the screen resumes where it stopped.
 * Helper classes call back into the public methods and setters, and onStart must run before any
 * step handler because it loads etapas, dadosFechamento and the dialogs those handlers show.
 */
package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Outros;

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
import br.net.rallazo.Activity.TransferenciaEnderecoDialogs.EnderecoDialogs;
import br.net.rallazo.Activity.suporte.fechamento.transferencia.FechamentoTipos;
import br.net.rallazo.Adapter.CobrancaListener;
import br.net.rallazo.Adapter.EquipamentoClienteSelecaoListener;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.servico.ServicoListener;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoSelectedListener3;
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
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoBarras;
import br.net.rallazo.Util.dialogs.estoque.EquipamentoMacUtil;
import br.net.rallazo.Util.dialogs.estoque.MaterialSelecaoUtil;
import br.net.rallazo.Util.dialogs.servico.SelecaoServicos;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.BuscaServicosApi;
import br.net.rallazo.requisicao.BuscaContratoHelper;
import br.net.rallazo.helper.atendimento.fechamento.ServicoAtendimentoHelper;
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

public class FechTransfEndOutrosActivity extends AppCompatActivity {

    /**
     * Bound by ButterKnife in onCreate; R.id.drawer is also looked up by id in several handlers as
     * the anchor view for Functions.alertInfor messages.
     */
    @BindView(R.id.drawer)
    DrawerLayout drawer;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Search field over the technician's equipment; carregaEquipamentosAutoComplete installs its
     * adapter, and a chosen item is removed from that adapter, and put back by
     * adicionaEquipamentoRemovido, so the same unit cannot be picked twice.
     */
    @BindView(R.id.equipamentos_autocomplete)
    AutoCompleteTextView equipamentosAutoComplete;
    /**
     * Shows equipamentosTecnico through EquipamentoAdapter; every change to that list is followed
     * by atualizaEquipamentos and notifyDataSetChanged on this adapter.
     */
    @BindView(R.id.equipamentos_recycler_view)
    RecyclerView equipamentosLista;
    /**
     * Preview texts are rebuilt by atualizaPreview from the in-memory lists and by
     * carregaPreviewFechamento from the saved dadosFechamento.
     */
    @BindView(R.id.equipamentos_preview)
    TextView equipamentosPreview;
    @BindView(R.id.movimenta_equipamento_card)
    CardView movimentaEquipamentosCard;
    @BindView(R.id.materiais_recycler_view)
    RecyclerView materiaisLista;
    @BindView(R.id.materiais_preview)
    TextView materiaisPreview;
    @BindView(R.id.movimenta_material_card)
    CardView movimentaMateriaisCard;
    @BindView(R.id.serial_mac_fechamento_card)
    CardView serialMacFechamentoCard;
    /**
     * Read when advancing from the serial/MAC card and read again by preencheDadosFechamento, so
     * the text in the field at finalization is what gets sent.
     */
    @BindView(R.id.serial_mac_fechamento_edit_text)
    EditText serialMacFechamentoInsCon;
    /**
     * Prefilled by configuraStatusChegada only while empty; its text becomes both the closing
     * observation and the technician observation in the payload.
     */
    @BindView(R.id.observacao_fechamento_edit_text)
    EditText obsFechamentoInsCon;
    @BindView(R.id.observacao_fechamento_card)
    CardView observacaoFechamentoCard;
    @BindView(R.id.observacao_preview)
    TextView observacaoPreview;
    /**
     * Items are closing-type descriptions in atendimento.getFechamentos() order; selections are
     * mapped back to a Fechamento by matching the description, so two types with the same
     * description resolve to the first.
     */
    @BindView(R.id.tipo_fechamento)
    Spinner tipoFechamento;
    /**
     * Yes/no spinner filled from R.array.sim_nao; its position, not its text, is what gets stored
     * as posicaoCobranca.
     */
    @BindView(R.id.cobranca_servico)
    Spinner cobrancaServico;
    @BindView(R.id.tipo_fechamento_geraCobranca_layout)
    LinearLayout geraCobrancaLayout;
    @BindView(R.id.preview_fechamento_card)
    CardView previewFechamentoCard;
    @BindView(R.id.assinatura_ok)
    CardView assinaturaFechamentoCard;
    @BindView(R.id.preview_assinatura)
    ImageView previewAssinatura;
    @BindView(R.id.data_hora_chegada)
    TextView dataHoraChegada;
    @BindView(R.id.anexar_imagem_preview)
    TextView anexarImagemPreview;
    @BindView(R.id.imagens_fechamento_card)
    CardView imagensFechamentoCard;
    @BindView(R.id.gridView_imagens)
    GridLayout gridImagens;
    @BindView(R.id.addImageDocumento)
    LinearLayout addImageDocumento;

    /**
     * Answer read by avancarTemMovimentacaoEvent; if neither button is checked that handler
     * changes no step and only saves dadosFechamento.
     */
    @BindView(R.id.groupSimNaoMov)
    RadioGroup groupSimNao;

    @BindView(R.id.simMov)
    RadioButton simMov;

    @BindView(R.id.naoMov)
    RadioButton naoMov;

    @BindView(R.id.temMovimentacaoCard)
    CardView temMovimentacaoEquipamentoCard;

    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;

    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;

    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;

    /**
     * Answer read by avancarTemMovimentacaoMaterialEvent, which treats anything other than the yes
     * button, including no selection, as no.
     */
    @BindView(R.id.groupSimNaoMovMaterial)
    RadioGroup groupSimNaoMaterial;

    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;

    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;

    @BindView(R.id.temMovimentacaoMaterialCard)
    CardView temMovimentacaoMaterialCard;

    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;

    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;

    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;

    @BindView(R.id.avancarSerialMacFechamento)
    Button avancarSerialMacFechamento;

    @BindView(R.id.voltar_equipamento_cliente)
    Button voltarEquipamentoCliente;

    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;

    @BindView(R.id.voltarSerialMacFechamento)
    Button voltarSerialMacFechamento;

    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;

    @BindView(R.id.avancarDadosMapeamento)
    Button avancarDadosMapeamento;

    @BindView(R.id.voltarImagem)
    Button voltarImagem;

    @BindView(R.id.avancarImagem)
    Button avancarImagem;

    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;

    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;

    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;

    /**
     * Answer read by avancarTemMovimentacaoEquiClienteEvent; as with materials, only the yes
     * button counts as yes.
     */
    @BindView(R.id.groupSimNaoMovEquiCliente)
    RadioGroup groupSimNaoEquiCliente;

    @BindView(R.id.simMovEquiCliente)
    RadioButton simMovEquiCliente;

    @BindView(R.id.naoMovEquiCliente)
    RadioButton naoMovEquiCliente;

    @BindView(R.id.temMovimentacaoEquipamentoClienteCard)
    CardView temMovimentacaoEquipamentoClienteCard;

    @BindView(R.id.voltarTemMovimentacaoEquiCliente)
    Button voltarTemMovimentacaoEquiCliente;

    @BindView(R.id.avancarTemMovimentacaoEquiCliente)
    Button avancarTemMovimentacaoEquiCliente;

    @BindView(R.id.movimenta_equipamento_cliente_card)
    CardView movimentaEquipamentosClienteCard;

    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;

    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;

    @BindView(R.id.servicoCobranca_cobranca_layout)
    LinearLayout servicoCobrancaLayout;

    @BindView(R.id.equi_client_lay)
    LinearLayout equiClientLay;

    @BindView(R.id.equipamento_cliente)
    Spinner equipamentoCliente;

    @BindView(R.id.avancar_equipamento_cliente)
    Button avancarEquipamentoCliente;

    @BindView(R.id.equipamentos_cliente_recycler_view)
    RecyclerView equipamentosClienteLista;

    @BindView(R.id.equipamentos_cliente_preview)
    TextView equipamentosClientePreview;

    @BindView(R.id.visualizarOSAssinadaCard)
    CardView visualizarOSAssinadaCard;

    @BindView(R.id.servicos_recycler_view)
    RecyclerView servicosLista;

    @BindView(R.id.dadosMapeamentoCard)
    CardView dadosMapeamentoCard;

    /**
     * Loaded once in onCreate; getIntegraSap() chooses between the SAP path and the local-store
     * path in nearly every movement and payload step.
     */
    private Login login;
    private Atendimento atendimento;
    /**
     * Persisted progress flags for this call, loaded or created in onStart;
     * atualizaVisibilidadeCards reads them to decide which card to resume on.
     */
    private Etapas etapas;

    /**
     * Set by selecionaFechamento or, for an already finalized closing, by
     * configuraSpinnerFechamentos; most step handlers dereference it, so they rely on a type
     * having been chosen first.
     */
    private Fechamento fechamentoSelecionado;

    /**
     * Closing payload filled step by step and saved through DadosFechamentoDao;
     * preencheDadosFechamento completes it before enviaFechamento hands it off.
     */
    private DadosFechamento dadosFechamento;
    /**
     * Equipment the technician moves out, filled from the autocomplete or the barcode path;
     * carregaPreviewFechamento may replace it with a list rebuilt from dadosFechamento.
     */
    private List<br.net.rallazo.Class.Estoque.Equipamento.Equipamento> equipamentosTecnico;
    private br.net.rallazo.Class.Estoque.Equipamento.Equipamento equipamentoSelecionado;
    private List<Material> materiais;
    /**
     * Cleared and refilled in place on each service fetch rather than reassigned, so the instance
     * passed to ServicoAdapter and SelecaoServicos keeps holding the current services.
     */
    private List<Servico> servicosDisponiveis;
    private List<Servico> servicosAdicionados;
    /**
     * One entry per attached image, in the same order as the children of gridImagens; abreCamera
     * appends the pending photo here before the camera returns, so it sits at index
     * quantidadeImagens.
     */
    private List<ImagemFechamento> imagensDocumento;

    /**
     * Client equipment chosen for movement; filled from the spinner, the creation fragment or
     * adicionaEquipamentoCliente, and converted into payload items at finalization.
     */
    private List<Equipamento> equipamentosClienteSelecionados;

    /**
     * Cap on previews: once quantidadeImagens reaches 6 the add-image button is hidden, and
     * deleting any image shows it again.
     */
    final private int maxImagens = 6;
    /**
     * Count of previews in gridImagens; it doubles as the index of the next entry in
     * imagensDocumento and as the grid insertion position.
     */
    private int quantidadeImagens;

    /**
     * When true, the photo step is treated as the current one: atualizaVisibilidadeCards and
     * several back/advance paths return to the images position because of it.
     */
    private Boolean tirandoFoto = Boolean.valueOf(false);
    /**
     * Set when a signature file exists; finalizarAtendimentoEvent only uploads when true, and it
     * keeps the signature dialog from being reopened.
     */
    private Boolean assinado = Boolean.valueOf(false);

    private File assinaturaImagem;
    /**
     * Holds the image type across the gallery round-trip, because the gallery result carries no
     * type; onActivityResult reads it to name the copied file.
     */
    private String tipoImagemSelecionada;
    /**
     * Types offered in the image-selection dialog; starts with Functions.getTiposImagensPadroes()
     * and can be replaced through setTiposImagens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();
    private EquipamentoAutoCompleteAdapter equipamentoAutoCompleteAdapter;
    /**
     * One type string per attached image, checked by ArquivoUtil.possuiTiposObrigatorios against
     * the closing type's required image types before upload.
     */
    private List<String> tiposImagensAnexadas;

    /**
     * Marks the client-equipment step as current so atualizaVisibilidadeCards resumes there and
     * onActivityResult does not switch to the photo step.
     */
    private boolean etapaEquipamentoCliente;
    /**
     * Set through setAssinaturaAtiva; while true the signature dialog is not opened again, even
     * when the flow passes a signature step.
     */
    private boolean assinaturaAtiva;
    /**
     * Set when the barcode reader opens; onActivityResult only parses a barcode result while it is
     * true, and atualizaVisibilidadeCards resumes on the equipment list position.
     */
    private boolean lendoCodigoBarras;
    private Dialog alertaObtendoEquipamento;
    private StatusTecnicoAtendimento statusTecnico;

    private Dialog alertaFechamento;
    private Equipamento equipamentoClienteSelecionado;
    private Dialog alertaEquipamentosCliente;
    private Dialog alertaPreviewFechamento;
    private Dialog alertaMovimentacaoSAP;
    private Dialog alertaAnexarImagens;
    private Dialog alertaAnexarAssinatura;
    private Dialog alertaObtendoAssinatura;
    private Dialog alertaObtendoMaterial;
    /**
     * Last billing yes/no position, reapplied to cobrancaServico when onStart rebuilds the
     * spinners and no position was stored in dadosFechamento.
     */
    private Integer cobrancaAnterior;
    private Unbinder unbinder;
    private Dialog atualizandoAtendimento;
    /**
     * Spinner position of the chosen closing type, set on selection or derived from the saved code
     * of a finalized closing.
     */
    private Integer posicaoFechamento;
    private List<br.net.rallazo.Class.Estoque.Equipamento.Equipamento> equipamentosCliente;
    private ArrayAdapter<br.net.rallazo.Class.Estoque.Equipamento.Equipamento> adapterEquipamentoCliente;
    /**
     * Stored record of the image paths and signature path for this call, loaded by
     * carregaImagensSalvas and rewritten after each add or delete.
     */
    private ImagensSalvas imagensSalvas;


    /**
     * Binds the views, loads the login and the call, and creates the empty lists that
     * configuraListas hands to the RecyclerView adapters; step state is loaded later in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the annotated views up in
        // it.
        setContentView(R.layout.activity_fech_transfend_outros);
        // Keeps the display on while the closing is in progress; onBackPressed clears the flag
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        unbinder = ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // Pegando o atendimento clicado!
        login = LoginDao.buscaLogin();

        // Defaults to 0 when the extra is missing, and that value is then used for the lookup.
        long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getTexto(), 0);
        atendimento = AtendimentoDao.buscaAtendimento(codAtendimento);
        // If no stored call matches, the screen leaves through onBackPressed, which saves and
        // navigates up to the parent screen.
        if (atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }

        // These lists must exist before configuraListas, which passes these same instances to the
        // adapters.
        this.equipamentosTecnico = new ArrayList<>();
        this.materiais = new ArrayList<>();
        this.servicosDisponiveis = new ArrayList<>();
        this.servicosAdicionados = new ArrayList<>();
        this.imagensDocumento = new ArrayList<>();
        this.equipamentosClienteSelecionados = new ArrayList<>();

        configuraListas();

        // Created here so carregaImagensSalvas, called from onStart, can append the types of the
        // restored images.
        tiposImagensAnexadas = new ArrayList<>();

        // Both billing layouts start hidden whatever the chosen type; nothing shown in this class
        // makes them visible again.
        geraCobrancaLayout.setVisibility(View.GONE);

        servicoCobrancaLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on first display and again whenever the screen returns from the camera, gallery,
     * barcode reader or another activity, so everything here must tolerate running more than once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The card helper is started before anything below changes card visibility; onDestroy
        // calls finaliza to match.
        VisibilidadeCards.inicia(this);

        // Runs before any step can show a dialog field; those fields are otherwise only assigned
        // through the public setters near the end of the class.
        EnderecoDialogs.setupDialogs(this);

        ServicoAtendimentoHelper.carregaDadosTecnico(this, login);

        // Etapas are keyed by the call code; a new record counts the contract as installed unless
        // its status equals AGUARDANDO_INSTALACAO, and it is saved at once so later loads find it.
        etapas = EtapasDao.buscaEtapas(atendimento.getCodAtendimento());
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setContratoInstalado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getStatus()));
            salvaEtapas();
        }

        // Must follow the etapas load because it reads and updates etapas.getImagensAnexadas().
        carregaImagensSalvas();

        // A missing payload is only created in memory here; it reaches the store the next time
        // salvaDadosFechamento runs.
        dadosFechamento = DadosFechamentoDao.buscaDadosFechamento(atendimento.getCodAtendimento());
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        // Spinner setup needs etapas and dadosFechamento already loaded, and
        // configuraStatusChegada reads the stored observation from dadosFechamento.
        configuraSpinnerFechamentos();
        configuraStatusChegada();
        ocultaEquipamentosCliente();
    }

    /**
     * Writes the call, the etapas, the payload, the image list and the signature path, so leaving
     * the screen by any route keeps the progress.
     */
    @Override
    protected void onPause() {
        super.onPause();

        salvaAtendimento();

        salvaEtapas();

        salvaDadosFechamento();

        salvaImagensSalvas();

        salvaAssinatura();
    }

    /**
     * Restores the signature and the attached images from the stored record, rebuilds the
     * previews, and records in etapas whether every image was already uploaded.
     */
    private void carregaImagensSalvas() {
        this.imagensSalvas = ImagensSalvasDao.buscaImagensSalvas(atendimento.getCodAtendimento());

        // With no stored record a fresh one is created and written at once, so later adds and
        // deletes always have a record to update.
        if (imagensSalvas == null) {
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvaImagensSalvas();
        } else {
            // A non-blank stored signature path whose file still exists counts as signed, which
            // stops the signature dialog from opening again and shows the saved image in the
            // preview.
            if (imagensSalvas.getCaminhoAssinatura() != null && !imagensSalvas.getCaminhoAssinatura().trim().equals("")) {
                assinaturaImagem = ArquivoUtil.buscaArquivo(imagensSalvas.getCaminhoAssinatura());
                if (assinaturaImagem != null) {
                    assinado = true;
                    assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(assinaturaImagem.getAbsolutePath()));
                }
            }

            // Images are only rebuilt while the step is not marked done; once etapas says they
            // were attached, the list stays empty and the grid shows nothing.
            if (!etapas.getImagensAnexadas() && imagensSalvas.getImagens() != null) {
                // Starts true and turns false as soon as any stored image is not sent; an empty
                // stored list also ends as false.
                boolean fotosEnviadas = true;
                if (imagensSalvas.getImagens().size() > 0) {
                    for (ImagemSalva caminho : imagensSalvas.getImagens()) {
                        if (!caminho.isEnviada())
                            fotosEnviadas = false;
                        // Entries whose path is the literal text "null" are skipped entirely.
                        if (!caminho.getCaminho().equalsIgnoreCase("null")) {
                            File imagem = ArquivoUtil.buscaArquivo(caminho.getCaminho());
                            if (imagem != null) {
                                boolean permitido = true;
                                // Duplicate check by file name, because onStart runs this again
                                // after every return from the camera or gallery while
                                // imagensDocumento still holds the earlier entries.
                                for (ImagemFechamento temp : imagensDocumento) {
                                    if (temp.getArquivo().getName().equals(imagem.getName())) {
                                        permitido = false;
                                        break;
                                    }
                                }
                                if (permitido) {
                                    String tipo;
                                    // The type is the file name up to its first underscore, so a
                                    // file named TIPO_abc.jpg gives the type TIPO.
                                    if (imagem.getName().split("_").length >= 1)
                                        tipo = imagem.getName().split("_")[0];
                                    else
                                        tipo = "PADRAO";

                                    imagensDocumento.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                    tiposImagensAnexadas.add(tipo);

                                    // inSampleSize 4 decodes at a quarter of the width and height
                                    // before scaling to an 80x80 thumbnail, so a 4000x3000 photo
                                    // is decoded at 1000x750 instead of full size.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 4;
                                    Bitmap compressed = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(caminho.getCaminho(), options), 80, 80, true);
                                    // The preview goes in at position quantidadeImagens, which is
                                    // the index of the entry just appended, keeping grid children
                                    // and imagensDocumento in the same order.
                                    adicionaPreviewImagem(compressed, quantidadeImagens);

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

                // When every stored image was already sent, the photo step is no longer treated as
                // current.
                if (fotosEnviadas)
                    tirandoFoto = Boolean.valueOf(false);

                // The flag ends true only if the stored list was non-empty and every entry was
                // sent, and it is saved so later starts skip this rebuild.
                etapas.setImagensAnexadas(fotosEnviadas);
                salvaEtapas();
            }
        }
    }

    /**
     * Spinner Serviço !!!
     **/
    public void configuraSpinnerServicos() {

        List<Servico> servicoList = atendimento.getServicos();
        List<String> listServico = new ArrayList<>();
        for (Servico servico : servicoList) {
            listServico.add(servico.getDescricao());
        }

        servicoCobranca.setOnItemSelectedListener(new ServicoListener(this));
        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listServico);
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        servicoCobranca.setAdapter(adapterServico);

    }

    /**
     * Obtém um token e busca no webservice os serviços do tipo de fechamento selecionado.
     */
    private void buscaServicosDoFechamento() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obtemToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(FechTransfEndOutrosActivity.this, "Falha ao buscar os serviços do fechamento, tente novamente!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Usando o token da resposta do servidor
                Call<BuscaServicosResponse> retornoCall = BuscaServicosApi.buscaServicosFechamento
                        (fechamentoSelecionado.getCodFechamento(), response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        // Se a resposta de buscar os serviços do fechamento não for nula...
                        if (response.isSuccessful() && response.body() != null) {
                            // The sale flag is reset before scanning, so a type whose services
                            // include no isVenda "1" clears a flag left by an earlier type.
                            etapas.setPossuiServicoVenda(false);
                            BuscaServicosResponse responseServicos = response.body();

                            // servicosDisponiveis recebem os servicos que a API trouxe.
                            servicosDisponiveis.clear();
                            for (Servico servico : responseServicos.getServicos()) {
                                // Every fetched service starts unselected; the technician picks
                                // them later through SelecaoServicos.
                                servico.setSelecionado(false);
                                servicosDisponiveis.add(servico);
                            }

                            for (Servico servico : responseServicos.getServicos()) {
                                if (servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiServicoVenda(true);
                                    break;
                                }
                            }

                            // Atribuindo servicos da API ao atendimento.
                            atendimento.setServicos(responseServicos.getServicos());

                            // Cards are recomputed because the fetch changed etapas; this is the
                            // second recomputation after selecionaFechamento's own call.
                            atualizaVisibilidadeCards();
                            // Montando o spinner dos serviços trazidos
                            configuraSpinnerServicos();

                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechTransfEndOutrosActivity.this, "Falha ao buscar os serviços do fechamento, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechTransfEndOutrosActivity.this, "Falha ao buscar os serviços do fechamento, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The position indexes atendimento.getServicos(), which has the same order as the spinner
     * items built in configuraSpinnerServicos.
     */
    public void selecionaServico(Integer posicao) {
        dadosFechamento.setIdServicoCobranca(atendimento.getServicos().get(posicao).getIdServico());
    }


    /**
     * Stores the absolute path only when a signature file exists; carregaImagensSalvas later reads
     * that path back to restore the signed state.
     */
    public void salvaAssinatura() {
        if (assinaturaImagem != null) {
            imagensSalvas.setCaminhoAssinatura(assinaturaImagem.getAbsolutePath());
            salvaImagensSalvas();
        }
    }

    private void salvaImagensSalvas() {
        ImagensSalvasDao.gravaImagensSalvas(imagensSalvas);
    }

    private void ocultaEquipamentosCliente() {
        equiClientLay.setVisibility(View.GONE);
    }

    /**
     * Persists the call, payload, etapas and image list, drops the keep-screen-on flag from
     * onCreate, and navigates up to the declared parent screen.
     */
    @Override
    public void onBackPressed() {
        salvaAtendimento();

        salvaDadosFechamento();

        salvaEtapas();

        salvaImagensSalvas();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu item finishes without the explicit saves of onBackPressed, leaving persistence to
     * onPause; returning true for every item means none reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_return) {
            finish();
        }
        return true;
    }
    /**Fechamento*/

    private void configuraSpinnerFechamentos() {
        List<Fechamento> fechamentoList = atendimento.getFechamentos();

        List<String> listFechamento = new ArrayList<>();
        for (Fechamento fechamento : fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());

            // SE JÁ ESTIVER FINALIZADO!!
            if (etapas.getFechamentoFinalizado() && dadosFechamento.getCodigoFechamento() != null) {
                if (fechamento.getCodFechamento().longValue() == dadosFechamento.getCodigoFechamento().longValue()) {
                    posicaoFechamento = listFechamento.size() - 1;
                    fechamentoSelecionado = fechamento;
                }
            }
        }

        // The listener reports spinner selections back into this activity, so setting the adapter
        // and the selections below drives the chosen-type logic.
        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener3(this));
        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);
        // Three selections apply in order and the last one wins: the derived position, the same
        // again when finalized, then any position stored in dadosFechamento.
        if (posicaoFechamento != null) {
            tipoFechamento.setSelection(posicaoFechamento);
        }
        if (etapas.getFechamentoFinalizado() && posicaoFechamento != null) {
            tipoFechamento.setSelection(posicaoFechamento);
            // Once finalized the type can no longer be changed by the technician.
            tipoFechamento.setEnabled(false);
        }
        if (dadosFechamento.getPosicaoTipoFechamento() != null) {
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }

        // The billing listener is given the technician's name along with this activity.
        cobrancaServico.setOnItemSelectedListener(new CobrancaListener(this, login.getNomeTecnico()));
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, getResources().getStringArray(R.array.sim_nao));
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);


        // A stored billing position takes precedence; otherwise the in-memory cobrancaAnterior
        // from an earlier onStart is reapplied.
        if (dadosFechamento.getPosicaoCobranca() != null) {
            cobrancaAnterior = dadosFechamento.getPosicaoCobranca();
            cobrancaServico.setSelection(cobrancaAnterior);
        } else {
            if (cobrancaAnterior != null) {
                cobrancaServico.setSelection(cobrancaAnterior);
            }
        }

        // Billing is locked only when the closing is finalized and a billing position was stored.
        if (etapas.getFechamentoFinalizado() && dadosFechamento.getPosicaoCobranca() != null) {
            cobrancaServico.setEnabled(false);
        }

    }

    /**
     * Carregamento do AutoComplete!!! ::::
     *
     * @param patrimonioTecnico
     */
    public void carregaEquipamentosAutoComplete(PatrimonioTecnico patrimonioTecnico) {
        if (equipamentosAutoComplete != null) {
            List<br.net.rallazo.Class.Estoque.Equipamento.Equipamento> equipamentos;
            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            } else {

                if (login.getIntegraSap()) {
                    equipamentos = EquipamentoDao.buscaEquipamentosTecnicoSap(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                } else {
                    equipamentos = EquipamentoDao.buscaEquipamentosTecnico(login.getCodTecnico());
                }
            }
            equipamentoAutoCompleteAdapter = new EquipamentoAutoCompleteAdapter(this, android.R.layout.simple_list_item_1, equipamentos);
            equipamentosAutoComplete.setAdapter(equipamentoAutoCompleteAdapter);
            // A threshold of 1 shows suggestions from the first typed character.
            equipamentosAutoComplete.setThreshold(1);
            equipamentosAutoComplete.setOnItemClickListener((parent, view, position, id) ->
                    onEquipamentoAutoCompleteSelected(parent, view, position, id)
            );
        }
        // The dialog is dismissed after the list is installed; the try keeps a failed dismissal
        // from propagating.
        try {
            if (alertaObtendoEquipamento != null) {
                alertaObtendoEquipamento.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position refers to the adapter's current, possibly filtered, item list; the chosen item
     * is added to the movement list right away.
     */
    private void onEquipamentoAutoCompleteSelected(AdapterView parent, View view, int position, long id) {
        equipamentoSelecionado = equipamentoAutoCompleteAdapter.getItem(position);
        adicionaEquipamentoEvent();
    }

    /**
     * Shows the arrival time and prefills the observation field; a missing status record gets the
     * current time in memory only.
     */
    private void configuraStatusChegada() {
        statusTecnico = StatusTecnicoDao.buscaStatusTecnico(atendimento.getCodAtendimento());
        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.dataHoraAtual());
        }
        dataHoraChegada.setText(DataUtil.formataDataHora(Objects.requireNonNull(statusTecnico).getInicioAtividade()));
        String texto = obsFechamentoInsCon.getText().toString().trim();
        // Prefill happens only when the field is empty: the stored closing observation if
        // non-blank, else the call's observation, else empty; a stored "  " therefore falls
        // through to the call's observation.
        if (texto.equals("")) {
            obsFechamentoInsCon.setText(dadosFechamento.getObservacaoFechamento() != null && !dadosFechamento.getObservacaoFechamento().trim().equals("") ?
                    dadosFechamento.getObservacaoFechamento() :
                    (atendimento.getObservacao() != null) ? atendimento.getObservacao() : "");
        }
    }

    /**
     * Rebuilds the preview texts from the in-memory lists; each item is written as its toString
     * followed by " \n", so items A and B give "A \nB \n".
     */
    public void atualizaPreview() {
        try {
            anexarImagemPreview.setText((etapas.getImagensAnexadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getTexto());

            String equi = "";
            String mat = "";
            for (br.net.rallazo.Class.Estoque.Equipamento.Equipamento equipamento : equipamentosTecnico) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }
            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in its own try so the observation preview is still updated when the list section
        // throws.
        try {
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the preview from the saved payload rather than the screen: it selects the saved
     * type, restores billing, locks both spinners and reloads equipment and material.
     */
    private void carregaPreviewFechamento() {

        try {
            Fechamento fechamento = new Fechamento();
            // If no saved code exists this lookup throws, and the catch lets the rest of the
            // preview run with the spinner left as it was.
            for (Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodigoFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }

            int index;
            // The spinner index is found by matching the type's description against the adapter
            // items.
            for (index = 0; index < tipoFechamento.getAdapter().getCount(); index++) {
                if (tipoFechamento.getAdapter().getItem(index).toString().equals(fechamento.getDescricaoFechamento())) {
                    break;
                }
            }

            tipoFechamento.setSelection(index);

            // The billing position is only reapplied for types that bill the visit.
            if (fechamento.getGeraCobrancaVisita()) {
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        try {
            anexarImagemPreview.setText((etapas.getImagensAnexadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO).getTexto());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without SAP, only product and material codes were saved, so the full objects are
            // read back from the local store by those codes.
            if (!login.getIntegraSap()) {
                if (dadosFechamento.getMovimentacoesEquipamento() != null) {
                    long[] codProdutos = new long[dadosFechamento.getMovimentacoesEquipamento().size()];
                    for (int i = 0; i < codProdutos.length; i++) {
                        MovimentacaoEquipamentoItem temp = dadosFechamento.getMovimentacoesEquipamento().get(i);
                        codProdutos[i] = temp.getCodigoProduto();
                    }
                    equipamentosTecnico = EquipamentoDao.buscaEquipamentosPorCodigo(codProdutos);
                }
                if (dadosFechamento.getMovimentacoesMaterial() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacoesMaterial().size()];
                    for (int i = 0; i < codMateriaiss.length; i++) {
                        MovimentacaoMaterialItem temp = dadosFechamento.getMovimentacoesMaterial().get(i);
                        codMateriaiss[i] = temp.getCodigoMaterial();
                    }
                    materiais = MaterialDao.buscaMateriaisPorCodigo(codMateriaiss);
                    // Quantities are not in the store records, so each material takes the quantity
                    // of the saved item with the same code; saved item (10, 3) gives material 10 a
                    // quantity of 3.
                    for (Material mat : materiais) {
                        for (MovimentacaoMaterialItem temp : dadosFechamento.getMovimentacoesMaterial()) {
                            if (temp.getCodigoMaterial().longValue() == mat.getCodMaterial().longValue()) {
                                mat.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }
            } else {
                // With SAP the full lists were saved in the payload and are used as they are.
                equipamentosTecnico = dadosFechamento.getEquipamentosSap();
                materiais = dadosFechamento.getMateriaisSap();
            }

            String equi = "";
            String mat = "";
            for (br.net.rallazo.Class.Estoque.Equipamento.Equipamento equipamento : equipamentosTecnico) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }
            for (Material material : materiais) {
                mat = mat.concat(String.format("%s \n", material.toString()));
            }
            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            observacaoPreview.setText(dadosFechamento.getObservacaoFechamento());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the finalized preview with only the send action: the advance button is relabelled, its
     * icons removed, its click listener replaced by one that sends at once, and the back button
     * hidden.
     */
    public void exibeFinalizacao() {
        carregaPreviewFechamento();
        VisibilidadeCards.setTextoAvancar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        avancarPreviewFechamento.setOnClickListener((view) ->
                onAvancarPreviewClick(view)
        );
        voltarPreviewFechamento.setVisibility(View.GONE);
        VisibilidadeCards.setVisibilidade(
                View.GONE, View.GONE, View.GONE,
                View.GONE, View.GONE, View.GONE,
                View.GONE, View.GONE, View.GONE,
                View.VISIBLE, View.GONE, View.GONE
        );
    }

    private void onAvancarPreviewClick(View view) {
        enviaFechamento();
    }

    /**
     * Handles a type selection: the position is saved at once, the Fechamento is found by
     * description, cards are updated, and the type's services are fetched.
     */
    public void selecionaFechamento(Integer posicao) {
        posicaoFechamento = posicao;
        dadosFechamento.setPosicaoTipoFechamento(posicao);
        salvaDadosFechamento();
        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();
        for (Fechamento fechamento : atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                fechamentoSelecionado = fechamento;
                break;
            }
        }

        atualizaVisibilidadeCards();
        buscaServicosDoFechamento();
    }

    /**
     * Decides which card to show on (re)entry. Checks run in order: type code -100, already sent,
     * types that need mapping data, then the remaining types; within each, the finalized flag and
     * the tirandoFoto, lendoCodigoBarras and etapaEquipamentoCliente flags choose the resume
     * point.
     */
    private void atualizaVisibilidadeCards() {

        // A type code of -100 hides all twelve positions.
        if (fechamentoSelecionado.getCodFechamento() == -100) {
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else if (etapas.getAtendimentoEnviado()) {
            // A call already sent shows only the twelfth position, whatever the type.
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.VISIBLE);
        } else if (FechamentoTipos.exigeDadosMapeamento(fechamentoSelecionado)) {
            voltarObservacaoFechamento.setVisibility(View.VISIBLE);
            if (etapas.getFechamentoFinalizado()) {
                carregaPreviewFechamento();
                // Finalized with a required signature not yet attached: the dialog opens unless
                // one is active or a signature exists, and only the signature position is shown.
                if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!etapas.getAssinaturaAnexada()) {
                        if (!assinaturaAtiva && !assinado) {
                            AssinaturaUtil.abreDialogAssinatura(this, atendimento.getCodAtendimento());
                        }
                        VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.VISIBLE, View.GONE);
                    } else {
                        VisibilidadeCards.setTextoAvancar(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                        avancarPreviewFechamento.setOnClickListener((view) ->
                                onAvancarAssinaturaPreview(view)
                        );
                        voltarPreviewFechamento.setVisibility(View.GONE);
                        VisibilidadeCards.setVisibilidade(
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.VISIBLE, View.GONE, View.GONE
                        );
                    }
                } else {
                    VisibilidadeCards.setTextoAvancar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener((view) ->
                            onAvancarMovimentacaoPreview(view)
                    );
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    VisibilidadeCards.setVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE
                    );
                }
            } else {
                // Resume precedence for an unfinished mapping closing: photo step, then the
                // barcode equipment list, then the client equipment step, otherwise the first
                // position.
                if (tirandoFoto) {
                    VisibilidadeCards.setVisibilidade(View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else if (lendoCodigoBarras) {
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else if (etapaEquipamentoCliente) {
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    VisibilidadeCards.setVisibilidade(View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            }
        } else {
            // Types without mapping data start at serial/MAC or observation, so there is no
            // earlier step to go back to from observation.
            voltarObservacaoFechamento.setVisibility(View.GONE);

            if (!etapas.getFechamentoFinalizado()) {
                if (!tirandoFoto) {
                    // The serial/MAC card comes first only when etapas requires it; otherwise
                    // observation is the first card.
                    if (etapas.getExigeSerialMac()) {
                        VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
                    }
                } else {
                    VisibilidadeCards.setVisibilidade(View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
                VisibilidadeCards.configuraCards(
                        View.VISIBLE, View.VISIBLE, View.VISIBLE,
                        View.VISIBLE, View.VISIBLE, View.VISIBLE,
                        View.VISIBLE, View.VISIBLE, View.GONE,
                        View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE
                );
                VisibilidadeCards.setTextoAvancar(getString(R.string.finalziar_atendimento));
                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
            } else {
                // Finalized but not sent: preview with a send-only button and no back button.
                if (!etapas.getAtendimentoEnviado()) {
                    carregaPreviewFechamento();
                    VisibilidadeCards.setTextoAvancar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener((view) ->
                            onAvancarSimplesPreview(view)
                    );
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    VisibilidadeCards.setVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE
                    );
                } else {
                    VisibilidadeCards.setVisibilidade(
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE
                    );
                }
            }
        }
    }

    /**
     * All three send at once; they differ only in which branch of atualizaVisibilidadeCards
     * installs them.
     */
    private void onAvancarAssinaturaPreview(View view) {
        enviaFechamento();
    }

    private void onAvancarMovimentacaoPreview(View view) {
        enviaFechamento();
    }

    private void onAvancarSimplesPreview(View view) {
        enviaFechamento();
    }


    /**
     * Each RecyclerView gets its adapter over the list instance created in onCreate and a vertical
     * LinearLayoutManager; the handlers that change these lists refresh the matching adapter
     * afterwards.
     */
    private void configuraListas() {
        equipamentosLista.setAdapter(new EquipamentoAdapter(equipamentosTecnico, this));
        RecyclerView.LayoutManager layout1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosLista.setLayoutManager(layout1);

        materiaisLista.setAdapter(new MaterialAdapter(materiais, this));
        RecyclerView.LayoutManager layout2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        materiaisLista.setLayoutManager(layout2);

        equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(equipamentosClienteSelecionados, this));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosClienteLista.setLayoutManager(layout3);

        servicosLista.setAdapter(new ServicoAdapter(servicosAdicionados, this, servicosDisponiveis));
        RecyclerView.LayoutManager layout4 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layout4);
    }

    /**
     * Records the billing position, marks mapping data done and saves both records before choosing
     * the photo step or the movement steps.
     */
    @OnClick(R.id.avancarDadosMapeamento)
    public void avancarDadosMapeamentoEvent() {
        dadosFechamento.setPosicaoCobranca(cobrancaServico.getSelectedItemPosition());

        etapas.setDadosMapeamentoConcluidos(true);
        salvaEtapas();
        salvaDadosFechamento();

        // Photos come next only when the type requires them and they are not yet marked attached;
        // otherwise the flow goes straight to the movement steps.
        if (fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            VisibilidadeCards.setVisibilidade(View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            avancaParaMovimentacao();
        }
    }

    /**
     * Goes back from the photo step: types without mapping data return to serial/MAC or
     * observation, the others to the first position; tirandoFoto is cleared so a restart does not
     * land on photos.
     */
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        if (!FechamentoTipos.exigeDadosMapeamento(fechamentoSelecionado)) {
            if (etapas.getExigeSerialMac()) {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
            }
        } else {
            VisibilidadeCards.setVisibilidade(View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        }
        tirandoFoto = Boolean.valueOf(false);
    }

    /**
     * Advances from the photo step. The required types are checked first; a complete set with
     * images uploads them, a complete set without images moves on, an incomplete set shows an
     * alert; for types without required photos any images are still uploaded, otherwise the flow
     * moves on.
     */
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamentoSelecionado.getImagensFechamento(), tiposImagensAnexadas);
        if (fechamentoSelecionado.getImagensConclusaoVisita() && permitido) {
            if (imagensDocumento.size() > 0) {
                // Hiding the button while the upload runs stops a second tap from starting another
                // upload.
                avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                ServicoAtendimentoHelper.enviaImagens(this, login, atendimento, imagensDocumento);
            } else {
                avancaParaMovimentacao();
            }
        } else if (fechamentoSelecionado.getImagensConclusaoVisita() && !permitido) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita() && imagensDocumento.size() > 0) {
            avancarImagem.setVisibility(View.GONE);
            alertaAnexarImagens.show();
            ServicoAtendimentoHelper.enviaImagens(this, login, atendimento, imagensDocumento);
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita()) {
            // With no images and none required, the photo step is left: mapping types go to
            // movements, the others straight to the preview.
            tirandoFoto = Boolean.valueOf(false);
            if (FechamentoTipos.exigeDadosMapeamento(fechamentoSelecionado)) {
                avancaParaMovimentacao();
            } else {
                atualizaPreview();
                VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.VISIBLE, View.GONE, View.GONE);
            }
        } else {
            atualizaPreview();
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE, View.GONE);
        }
    }

    /**
     * With optional equipment movement the back step is the yes/no question position; otherwise
     * the flow returns to the photo step.
     */
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        lendoCodigoBarras = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            voltaParaImagens();
        }
    }

    /**
     * Leaves the equipment list and picks the next enabled step in the order material, client
     * equipment, then serial/MAC or observation; a SIM rule opens the list directly, any other
     * non-NAO rule opens its yes/no question.
     */
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {

        // An empty list blocks advancing only when the call has no docEntry and equipment is being
        // moved; a call with a docEntry may continue with nothing selected.
        if (equipamentosTecnico.size() < 1 && atendimento.getDocEntry() == null && dadosFechamento.isMovimentandoEquipamento()) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            lendoCodigoBarras = false;

            dadosFechamento.setMovimentandoEquipamento(true);

            // Rules are compared case-insensitively with the enum names, so a stored "sim" matches
            // SIM.
            if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentandoMaterial(true);
                    // Entering the material list also triggers the material fetch, which runs only
                    // without SAP.
                    abreDialogObtendoMaterial();
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            } else if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentandoEquipamentoCliente(true);
                    etapaEquipamentoCliente = true;
                    abreDialogEquipamentosCliente();
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            } else {
                if (etapas.getExigeSerialMac()) {
                    VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
    }

    /**
     * Goes back to the equipment step when stock is moved and equipment movement is not NAO;
     * otherwise back to the photo step.
     */
    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {

        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                voltaParaMovimentacaoEquipamento();
            } else {
                voltaParaImagens();
            }
        } else {
            voltaParaImagens();
        }
    }

    /**
     * Leaves the material step. With stock movement an empty list blocks unless the call has a
     * docEntry, then client equipment or serial/MAC or observation follows; without stock movement
     * a notice is shown and the flow skips ahead.
     */
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (materiais.size() < 1 && atendimento.getDocEntry() == null) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
            } else {
                if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentandoEquipamentoCliente(true);
                        etapaEquipamentoCliente = true;
                        abreDialogEquipamentosCliente();
                        VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.VISIBLE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    } else {
                        VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.VISIBLE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    }
                } else {
                    if (etapas.getExigeSerialMac()) {
                        VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if (etapas.getExigeSerialMac()) {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Only mapping types use this back step; it returns to the latest enabled movement step,
     * checking client equipment, then material, then equipment, before falling back to photos.
     */
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        if (FechamentoTipos.exigeDadosMapeamento(fechamentoSelecionado)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    voltaParaMovimentacaoEquipamentoCliente();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    voltaParaMovimentacaoMaterial();
                } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    voltaParaMovimentacaoEquipamento();
                } else {
                    voltaParaImagens();
                }
            } else {
                voltaParaImagens();
            }
        }
    }


    /**
     * Requires a non-blank observation but saves the text untrimmed, so "   " is rejected while "
     * ok " is stored as " ok ".
     */
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacaoFechamento(obsFechamentoInsCon.getText().toString());
            salvaDadosFechamento();
            // When billing applies the services card comes next; otherwise mapping types go to the
            // preview and the rest go to photos if still required.
            if (Functions.hasExibeCobranca(fechamentoSelecionado, atendimento)) {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ServicoCobrancaCard.getIndice());
            } else {
                if (FechamentoTipos.exigeDadosMapeamento(fechamentoSelecionado)) {
                    atualizaPreview();
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE);
                } else if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                    tirandoFoto = true;
                    VisibilidadeCards.setVisibilidade(View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    atualizaPreview();
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE);
                }
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /**
     * Collects the chosen service ids in list order into the payload; they are written to the
     * store by the next save, at the latest in preencheDadosFechamento.
     */
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        List<Long> servicosIds = new ArrayList<>();
        for (Servico servico : servicosAdicionados) {
            servicosIds.add(servico.getIdServico());
        }
        dadosFechamento.setIdsServicos(servicosIds);
        // Same next-step choice as after observation without billing: preview for mapping types,
        // photos if still required, otherwise preview.
        if (FechamentoTipos.exigeDadosMapeamento(fechamentoSelecionado)) {
            atualizaPreview();
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE, View.GONE);
        } else if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
            tirandoFoto = true;
            VisibilidadeCards.setVisibilidade(View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            atualizaPreview();
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE, View.GONE);
        }
    }

    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
    }

    /**
     * Passes the shared available and chosen lists and the RecyclerView so the selection dialog
     * works on the same instances this screen sends.
     */
    @OnClick(R.id.adicionarServico)
    public void adicionarServicoEvent() {
        SelecaoServicos.abreSelecaoServicos(this, fechamentoSelecionado, servicosDisponiveis, servicosAdicionados, servicosLista);
    }

    /**
     * Goes back from the preview: mapping types to serial/MAC or observation; the others to photos
     * while not attached, else to serial/MAC or observation.
     */
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        if (FechamentoTipos.exigeDadosMapeamento(fechamentoSelecionado)) {
            if (etapas.getExigeSerialMac()) {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
            }
        } else {
            if (!etapas.getImagensAnexadas()) {
                tirandoFoto = true;
                VisibilidadeCards.setVisibilidade(View.GONE, View.VISIBLE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE);
            } else {
                if (etapas.getExigeSerialMac()) {
                    VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
    }

    /**
     * The confirmation cannot be dismissed by tapping outside; confirming finalizes and cancelling
     * does nothing.
     */
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), (di, i) ->
                        onConfirmaFinalizacao(di, i)
                )
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                });
        builder.create().show();
    }

    private void onConfirmaFinalizacao(DialogInterface dialog, int which) {
        finalizaFechamento();
    }

    /**
     * Reopens the signature dialog only when none is already active.
     */
    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        if (!assinaturaAtiva) {
            AssinaturaUtil.abreDialogAssinatura(this, atendimento.getCodAtendimento());
        }
    }

    /**
     * Uploads the signature file only when one exists; otherwise the technician is told to sign
     * first.
     */
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {

        if (assinado) {
            alertaAnexarAssinatura.show();
            ServicoAtendimentoHelper.enviaAssinatura(this, login, atendimento, assinaturaImagem);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }

    }

    /**
     * Adds the searched equipment after reloading it from the local store by technician and
     * product code; Functions.validaMovimentacaoEquipamento decides whether it may join the list,
     * given whether several moves of the same type are allowed.
     */
    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent() {
        if (equipamentoSelecionado != null && !equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Long selecionado = equipamentoSelecionado.getCodProduto();

            br.net.rallazo.Class.Estoque.Equipamento.Equipamento equipamento = EquipamentoDao.buscaEquipamentoTecnico(login.getCodTecnico(), selecionado);

            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, equipamentosTecnico, permiteVariasMovMesmoTipoEquip, login.getIntegraSap());
                if (permitido) {
                    // An accepted item leaves the search adapter and the field is cleared, so it
                    // cannot be chosen again.
                    equipamentosTecnico.add(equipamento);
                    removeEquipamentoDaBusca(equipamentoSelecionado);
                } else {
                    // A refusal shows a dialog only when repeated moves of one type are forbidden;
                    // refusals for other reasons add nothing and show no message.
                    if (!permiteVariasMovMesmoTipoEquip) {
                        Functions.DialogPers(this,
                                getString(R.string.nao_permitido_mov_equipamento_tipo),
                                getString(R.string.btn_ok));
                    }
                }
            }

            ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).atualizaEquipamentos(equipamentosTecnico);
            Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();

        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent() {
        MaterialSelecaoUtil.abreSelecaoMaterial(this, atendimento.getFilialSapTecnico());
    }

    /**
     * The flag lets onActivityResult accept the barcode result and makes a restart resume on the
     * equipment list position.
     */
    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        lendoCodigoBarras = true;
        LeitorCodigoBarras.abreLeitor(this);
    }

    /**
     * Builds a full-screen dialog with one radio button per image type; types the closing requires
     * get the suffix " (*OBRIGATÓRIO)", so TIPO shows as "TIPO (*OBRIGATÓRIO)", and the gallery
     * and camera handlers strip it off again.
     */
    private void abreDialogSelecionarImagem() {

        Dialog imageDialog = new Dialog(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);
        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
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
        dialogView.findViewById(R.id.galeria).setOnClickListener((view) ->
                onGaleriaSelecionada(radioButtons, radioGroup, imageDialog, view)
        );
        dialogView.findViewById(R.id.tirarFoto).setOnClickListener((view) ->
                onTirarFotoSelecionada(radioButtons, radioGroup, imageDialog, view)
        );
        dialogView.findViewById(R.id.cancelar).setOnClickListener((view) -> imageDialog.dismiss());

        imageDialog.setContentView(dialogView);

        // A dialog without a window cannot be sized, so that case stops with an AssertionError.
        if (imageDialog.getWindow() == null)
            throw new AssertionError();


        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        // Ajustando o tamanho do dailog!!!!
        Display display = getWindowManager().getDefaultDisplay();
        // The dialog takes the full display size as reported by the default display.
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        imageDialog.getWindow().setLayout(width, height);
        imageDialog.show();
    }

    /**
     * Finds the checked button by id; RadioGroup gives generated ids to child buttons added
     * without one, so the ids match, and with nothing checked no id matches and the alert is
     * shown.
     */
    private void onGaleriaSelecionada(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
        String texto = "PADRAO";
        boolean ok = false;
        for (RadioButton temp : ((List<RadioButton>) radioButtons)) {
            if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }

        if (ok) {
            // The type is kept in a field because the gallery result does not carry it; a blank
            // type becomes "PADRAO".
            tipoImagemSelecionada = texto.trim().equals("") ? "PADRAO" : texto.trim();

            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            // The chooser offers the content picker with the media-store pick intent as an extra
            // option, and is wrapped in one more chooser before launch under the GALERIA request
            // code.
            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)), CodigoRequisicao.GALERIA.getCodigo());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /**
     * Same type lookup as the gallery handler, but the type goes straight to abreCamera because
     * the photo file is named before the camera opens.
     */
    private void onTirarFotoSelecionada(List radioButtons, RadioGroup radioGroup, Dialog imageDialog, View view) {
        String texto = "PADRAO";
        boolean ok = false;
        for (RadioButton temp : ((List<RadioButton>) radioButtons)) {
            if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }

        if (ok) {
            String tipo = texto.trim().equals("") ? "PADRAO" : texto.trim();
            abreCamera(tipo);
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        }
    }


    /**
     * The dialog opens only when PermissaoUtil reports the permissions as granted.
     */
    @OnClick(R.id.addImageDocumento)
    public void addImageDocumentoEvent(View view) {
        boolean abrirDialogo = PermissaoUtil.verificaPermissoes(this, this);
        if (abrirDialogo) {
            abreDialogSelecionarImagem();
        }
    }

    /**
     * Inflates one thumbnail with its own generated id, shows the type and an uploaded or
     * not-uploaded icon from imagensDocumento at index, and inserts it at position
     * quantidadeImagens; callers pass the same value for both.
     */
    private void adicionaPreviewImagem(Bitmap fotoDocumento, int index) {
        final View temp = LayoutInflater.from(FechTransfEndOutrosActivity.this).inflate(R.layout.preview_imagem, null);

        temp.setId(View.generateViewId()); // Gerando um id para cada layout.
        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);
        TextView tipo = temp.findViewById(R.id.tipo);
        tipo.setText(imagensDocumento.get(index).getTipo());

        if (imagensDocumento.get(index).isEnviado()) {
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));
        }

        imageView.setImageBitmap(fotoDocumento);

        temp.setOnClickListener((view) ->
                onPreviewImagemClick(view)
        );

        gridImagens.addView(temp, quantidadeImagens);
    }

    /**
     * The clicked view's position among the grid children is the index into imagensDocumento,
     * because both are kept in the same order.
     */
    private void onPreviewImagemClick(View view) {
        int indice;
        for (indice = 0; indice < gridImagens.getChildCount(); indice++) {
            if (gridImagens.getChildAt(indice).equals(view)) {
                break;
            }
        }
        abreDialogPreviewImagem(indice);
    }

    /**
     * Shows one image with a one-based title, so position 0 of type TIPO reads "Imagem TIPO: 1";
     * the file is decoded at a quarter of its size and scaled to 380x350.
     */
    private void abreDialogPreviewImagem(int posicao) {
        ImagemFechamento fotoFechamentoTemp = imagensDocumento.get(posicao);

        Dialog imageDialog = new Dialog(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);
        TextView titulo = dialogView.findViewById(R.id.titulo);
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), (posicao + 1)));
        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener((view) -> imageDialog.dismiss());
        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener((view) ->
                excluiImagem(posicao, imageDialog, view)
        );
        ImageView image = dialogView.findViewById(R.id.imagem);

        //preenchendo a dialog com os dados necessários...
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = Bitmap.createScaledBitmap(
                BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options),
                380, 350, true);
        image.setImageBitmap(compress);

        imageDialog.setContentView(dialogView);

        if (imageDialog.getWindow() == null)
            throw new AssertionError();

        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));
        // Ajustando o tamanho do dailog!!!!
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        imageDialog.getWindow().setLayout(width, height);
        imageDialog.show();
    }

    /**
     * Deletes the image at posicao from the stored record, the type list, the grid and
     * imagensDocumento, then re-enables adding; with an empty list it only closes the dialog.
     */
    private void excluiImagem(int posicao, Dialog imageDialog, View view) {
        if (imagensDocumento.size() > 0) {
            int index = 0;
            boolean exclui = false;
            String imagemExcluir = imagensDocumento.get(posicao).getArquivo().getAbsolutePath();
            // The stored entry is matched by absolute path, and only the first match is removed.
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
            // The first entry of the same type is removed, not necessarily the one added with this
            // image; since only the count per type matters, [A, B, A] minus one A gives [B, A]
            // either way.
            for (String temp : tiposImagensAnexadas) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if (exclui) {
                tiposImagensAnexadas.remove(index);
            }

            salvaImagensSalvas();

            gridImagens.removeViewAt(posicao);
            imagensDocumento.remove(posicao);

            // Dropping below the maximum makes the add button visible again.
            quantidadeImagens--;
            addImageDocumento.setVisibility(View.VISIBLE);
        }
        imageDialog.dismiss();
    }

    /**
     * Shows the progress dialog, then posts the payload work to the current thread's queue through
     * a new Handler so the dialog can be drawn first.
     */
    private void finalizaFechamento() {
        alertaPreviewFechamento.show();

        new Handler().post(() ->
                preencheDadosFechamento()
        );
    }

    /**
     * Completes the payload from the call, login, status and chosen type, converts the movement
     * lists, writes type-specific justification and observation, marks the closing finalized, then
     * asks for a signature or sends.
     */
    private void preencheDadosFechamento() {
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        dadosFechamento.setFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setDataInicioAtividade(DataUtil.formataDataEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodigoTecnico(login.getCodTecnico());
        dadosFechamento.setCodigoFechamento(fechamentoSelecionado.getCodFechamento());

        // Billing rule: a billing type that is unsolved on a call that bills unproductive visits
        // gives "S"; otherwise "S" only when services were chosen, so a solved type with services
        // [5] gives "S" and with none gives "N"; non-billing types give "N".
        if (fechamentoSelecionado != null && fechamentoSelecionado.getGeraCobrancaVisita()) {
            if (!fechamentoSelecionado.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva()) {
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca(dadosFechamento.getIdsServicos() != null && dadosFechamento.getIdsServicos().size() > 0 ? "S" : "N");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        if (dadosFechamento.isMovimentandoMaterial() && !materiais.isEmpty()) {

            // With SAP the material objects are stored as they are; without SAP each becomes an
            // item with code and quantity, the form carregaPreviewFechamento reads back.
            if (login.getIntegraSap()) {
                if (dadosFechamento.isMovimentandoMaterial()) {
                    dadosFechamento.setMateriaisSap(materiais);
                }
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                for (Material mat : materiais) {
                    ((List) movimentacaoMaterials).add(new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial()));
                }
                dadosFechamento.setMovimentacoesMaterial((List) movimentacaoMaterials);
            }
            dadosFechamento.setMovimentandoMaterial(true);
        } else {
            dadosFechamento.setMovimentandoMaterial(false);
        }

        // Equipment is converted the same way, keeping only product codes without SAP; an empty
        // list turns the equipment flag off.
        if (dadosFechamento.isMovimentandoEquipamento() && !equipamentosTecnico.isEmpty()) {

            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosSap(equipamentosTecnico);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                for (br.net.rallazo.Class.Estoque.Equipamento.Equipamento equi : equipamentosTecnico) {
                    ((List) movimentacaoEquipamentos).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                }
                dadosFechamento.setMovimentacoesEquipamento((List) movimentacaoEquipamentos);
            }
            dadosFechamento.setMovimentandoEquipamento(true);
        } else {
            dadosFechamento.setMovimentandoEquipamento(false);
        }

        // Client equipment with both catalog and product ids is sent with MAC, cost and both ids;
        // otherwise only the product code is sent.
        if (dadosFechamento.isMovimentandoEquipamentoCliente() && !equipamentosClienteSelecionados.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentosClienteSap(equipamentosClienteSelecionados);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();
                for (Equipamento equi : equipamentosClienteSelecionados) {
                    if (equi.getIdItemCatalogo() != null && equi.getIdProduto() != null) {
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(
                                equi.getMac(), equi.getValorCusto(), equi.getIdProduto(), equi.getIdItemCatalogo()
                        ));
                    } else {
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                    }
                }
                dadosFechamento.setMovimentacoesEquipamentoCliente((List) movimentacaoEquipamentosCliente);
            }
            dadosFechamento.setMovimentandoEquipamentoCliente(true);
        } else {
            dadosFechamento.setMovimentandoEquipamentoCliente(false);
        }


        // Rescheduling types get a justification formatted from MOTIVO_REAGENDAMENTO with the
        // call's justification, or empty, and the type description, and a closing observation
        // formatted the same way from the call's observation.
        if (FechamentoTipos.isReagendamento(fechamentoSelecionado)) {
            String justificativa;

            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();
            } else {
                justificativa = "";
            }
            justificativa = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getTexto(),
                    justificativa,
                    fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);


            String observacao;

            if (atendimento.getObservacao() == null) {
                observacao = "";
            } else {
                observacao = atendimento.getObservacao();
            }
            String observacaoReagendamento = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getTexto(),
                    observacao,
                    fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(observacaoReagendamento);
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else if (FechamentoTipos.isRealizadoPorTecnico(fechamentoSelecionado)) {
            String justificativa;

            if (atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("")) {
                justificativa = atendimento.getJustificativaReagendamento();
            } else {
                justificativa = "";
            }
            justificativa = String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getTexto(),
                    justificativa, login.getNomeTecnico());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        } else {
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
        }
        // The typed observation always goes to observacaoTecnico, so for rescheduling types it is
        // kept next to the formatted closing observation.
        dadosFechamento.setObservacaoTecnico(obsFechamentoInsCon.getText().toString());
        dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());

        // The payload is written before the finalized flag is set and saved, and the type spinner
        // is locked at the same time.
        salvaDadosFechamento();
        etapas.setFechamentoFinalizado(true);
        tipoFechamento.setEnabled(false);
        salvaEtapas();
        alertaPreviewFechamento.dismiss();

        // A required signature shows the signature position and opens the dialog unless one is
        // active or a signature exists; otherwise the payload is sent right away.
        if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
            if (!assinaturaAtiva && !assinado) {
                AssinaturaUtil.abreDialogAssinatura(this, atendimento.getCodAtendimento());
            }
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.VISIBLE, View.GONE);
        } else {
            if (!FechamentoTipos.exigeDadosMapeamento(fechamentoSelecionado)) {
                if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()) {
                    if (!assinaturaAtiva && !assinado) {
                        AssinaturaUtil.abreDialogAssinatura(this, atendimento.getCodAtendimento());
                    }
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE);
                } else {
                    enviaFechamento();
                }
            } else {
                enviaFechamento();
            }
        }
    }

    /**
     * Shows the sending dialog and hands the payload to the helper; the dialog is exposed through
     * getAlertaFechamento and nothing here dismisses it.
     */
    private void enviaFechamento() {
        alertaFechamento.show();
        ServicoAtendimentoHelper.enviaDadosFechamento(this, login, dadosFechamento);
    }

    /**
     * Returns a removed unit to the search adapter so it can be chosen again.
     */
    private void adicionaEquipamentoRemovido(br.net.rallazo.Class.Estoque.Equipamento.Equipamento equipamento) {
        equipamentoAutoCompleteAdapter.add(equipamento);
    }

    /**
     * Removes the first list entry with the same product code, returns the unit to the search, and
     * always refreshes the list adapter.
     */
    public void removeEquipamentoTecnico(br.net.rallazo.Class.Estoque.Equipamento.Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;
            for (; index < equipamentosTecnico.size(); index++) {
                if (equipamentosTecnico.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue()) {
                    break;
                }
            }
            equipamentosTecnico.remove(index);
            adicionaEquipamentoRemovido(equipamento);
        }

        ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).atualizaEquipamentos(equipamentosTecnico);
        Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Clearing the text also clears the field's filter input after an add.
     */
    private void removeEquipamentoDaBusca(br.net.rallazo.Class.Estoque.Equipamento.Equipamento equipamento) {
        equipamentoAutoCompleteAdapter.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    /**
     * Removes the first material with the same code; unlike equipment, the removed material is not
     * returned to any picker.
     */
    public void removeMaterial(Material material) {
        if (material != null) {
            int index = 0;
            for (; index < materiais.size(); index++) {
                if (materiais.get(index).getCodMaterial().longValue() == material.getCodMaterial().longValue()) {
                    break;
                }
            }
            materiais.remove(index);
        }

        ((MaterialAdapter) Objects.requireNonNull(materiaisLista.getAdapter())).atualizaMateriais(materiais);
        Objects.requireNonNull(materiaisLista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Starts a photo capture into a new file named from the type and contract; tirandoFoto is set
     * first so the flow resumes on the photo step.
     */
    private void abreCamera(String tipo) {
        tirandoFoto = true;

        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing is launched when no app can handle the capture intent.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = ArquivoUtil.criaArquivoImagem(FechTransfEndOutrosActivity.this, tipo, atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The authority is ConstantesFechamento.PROVIDER formatted with the package name,
                // and the camera writes into the file behind this URI.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), String.format(ConstantesFechamento.PROVIDER.getTexto(), getApplicationContext().getPackageName()), photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The pending image and its type are appended before launch so onActivityResult
                // finds them at index quantidadeImagens and can remove them if the capture fails.
                imagensDocumento.add(new ImagemFechamento(photoFile, tipo));
                tiposImagensAnexadas.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            } else {
                Toast.makeText(this, "Não foi possível criar o arquivo da foto, tente novamente!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles barcode, camera and gallery results. Barcodes are used only while the reader flag is
     * set; a successful photo or gallery pick becomes a thumbnail and a stored entry; a failed or
     * cancelled photo drops the entries abreCamera appended.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        try {
            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && lendoCodigoBarras) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (intentResult != null) {
                    if (intentResult.getContents() != null) {
                        // Colons are removed and exactly 12 characters are required, so
                        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and is looked up, while
                        // shorter input shows a toast.
                        String macAddress = intentResult.getContents().replace(":", "");
                        if (macAddress.length() == 12) {
                            EquipamentoMacUtil.buscaEquipamentoPorMac(this, macAddress);
                        } else {
                            Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo() || requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    lendoCodigoBarras = false;
                }
                // Any other result makes the photo step current unless the client equipment step
                // or the barcode reader is active.
                if (!etapaEquipamentoCliente && !lendoCodigoBarras) {
                    tirandoFoto = true;
                }
            }
            if (resultCode == RESULT_OK) {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {

                    // The captured photo is the pending entry abreCamera appended at index
                    // quantidadeImagens.
                    File foto = imagensDocumento.get(quantidadeImagens).getArquivo();
                    String caminho = foto.getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    Bitmap image = BitmapFactory.decodeFile(caminho, options);
                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                    adicionaPreviewImagem(compressed, quantidadeImagens);

                    quantidadeImagens++;
                    if (quantidadeImagens >= maxImagens) {
                        addImageDocumento.setVisibility(View.GONE);
                    }

                    // The stored record gains the photo only after a successful capture and is
                    // written at once, so a restart restores it.
                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvaImagensSalvas();
                }
                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked content is first written to a temporary file, then copied into a
                    // file named from the type like camera photos; a null temporary file adds
                    // nothing.
                    File imagemTemp = ArquivoUtil.criaArquivoGaleria(
                            FechTransfEndOutrosActivity.this, resultData.getData(),
                            tipoImagemSelecionada, atendimento.getCodContrato()
                    );
                    if (imagemTemp != null) {
                        // A null or blank type becomes "PADRAO" before the destination file is
                        // named.
                        tipoImagemSelecionada = tipoImagemSelecionada == null || tipoImagemSelecionada.trim().equals("") ? "PADRAO" : tipoImagemSelecionada;
                        File imagemDst = ArquivoUtil.criaArquivoImagem(
                                FechTransfEndOutrosActivity.this, tipoImagemSelecionada,
                                atendimento.getCodContrato()
                        );
                        ArquivoUtil.copiaArquivo(imagemTemp, imagemDst);

                        imagensDocumento.add(new ImagemFechamento(imagemDst, tipoImagemSelecionada));
                        tiposImagensAnexadas.add(tipoImagemSelecionada);

                        String caminho = imagemDst.getAbsolutePath();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;

                        Bitmap image = BitmapFactory.decodeFile(caminho, options);
                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);
                        adicionaPreviewImagem(compressed, quantidadeImagens);

                        quantidadeImagens++;
                        if (quantidadeImagens >= maxImagens) {
                            addImageDocumento.setVisibility(View.GONE);
                        }

                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvaImagensSalvas();
                    }
                }
            } else {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // An int argument selects List.remove(int), so these calls remove by position
                    // the entries abreCamera appended.
                    imagensDocumento.remove(quantidadeImagens);
                    tiposImagensAnexadas.remove(quantidadeImagens);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cleanup after an exception applies only to camera requests and only when the
            // pending entry exists.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo() && imagensDocumento.size() > quantidadeImagens) {
                imagensDocumento.remove(quantidadeImagens);
                tiposImagensAnexadas.remove(quantidadeImagens);
            }
        }
        // Camera and gallery results end with only the second position visible, the one the photo
        // step uses; a scan stays on its step.
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) VisibilidadeCards.setVisibilidade(View.GONE, View.VISIBLE, View.GONE,
                View.GONE, View.GONE, View.GONE,
                View.GONE, View.GONE, View.GONE,
                View.GONE, View.GONE, View.GONE);
    }

    /**
     * Public so the helpers can persist progress flags after their own steps.
     */
    public void salvaEtapas() {
        EtapasDao.gravaEtapas(etapas);
    }

    public void salvaDadosFechamento() {
        DadosFechamentoDao.gravaDadosFechamento(dadosFechamento);
    }

    @OnClick(R.id.visualizarOSEvent)
    public void visualizarOSEvent() {
        OrdemServicoViewer.visualizaOrdemServico(this, login, atendimento);
    }


    @OnClick(R.id.fecharEvent)
    public void fecharEvent() {
        Functions
                .atualizaAtendimentos(this, atendimento, login);
    }

    /**
     * Persists the call, including the service list replaced by buscaServicosDoFechamento.
     */
    public void salvaAtendimento() {
        AtendimentoDao.gravaAtendimento(atendimento);
    }

    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        voltaParaImagens();
    }

    /**
     * Back from the material question goes to the equipment step when equipment movement is not
     * NAO, otherwise to photos.
     */
    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            voltaParaMovimentacaoEquipamento();
        } else {
            voltaParaImagens();
        }
    }


    /**
     * Handles the equipment yes/no question: yes opens the equipment list; no clears the equipment
     * flag and moves to the next enabled step, clearing the flags of steps it skips; the payload
     * is saved in all cases.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        if (groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            dadosFechamento.setMovimentandoEquipamento(true);
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else if (groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            dadosFechamento.setMovimentandoEquipamento(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentandoMaterial(true);
                    abreDialogObtendoMaterial();
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            } else {
                dadosFechamento.setMovimentandoMaterial(false);
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentandoEquipamentoCliente(true);
                        etapaEquipamentoCliente = true;
                        abreDialogEquipamentosCliente();
                        VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.VISIBLE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    } else {
                        VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.VISIBLE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    }
                } else {
                    dadosFechamento.setMovimentandoEquipamentoCliente(false);
                    if (etapas.getExigeSerialMac()) {
                        VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        }
        salvaDadosFechamento();
    }

    /**
     * Any answer other than yes, including none, counts as no and passes on to client equipment or
     * serial/MAC or observation.
     */
    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {

        if (groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            dadosFechamento.setMovimentandoMaterial(true);
            abreDialogObtendoMaterial();
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            dadosFechamento.setMovimentandoMaterial(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentandoEquipamentoCliente(true);
                    etapaEquipamentoCliente = true;
                    abreDialogEquipamentosCliente();
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            } else {
                dadosFechamento.setMovimentandoEquipamentoCliente(false);
                if (etapas.getExigeSerialMac()) {
                    VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
                } else {
                    VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
                }
            }
        }
        salvaDadosFechamento();
    }

    /**
     * Requires a non-blank serial or MAC, saves it untrimmed, then opens photos if still required;
     * otherwise it rebuilds the preview and shows the observation card.
     */
    @OnClick(R.id.avancarSerialMacFechamento)
    public void avancarSerialMacEvent() {
        if (!serialMacFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setSerialMac(serialMacFechamentoInsCon.getText().toString());
            salvaDadosFechamento();
            if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ImagensFechamento.getIndice());
            } else {
                atualizaPreview();
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_serial_ou_mac));
        }
    }

    @OnClick(R.id.voltarSerialMacFechamento)
    public void voltarSerialMacEvent() {

        // With optional equipment movement the back step is the photo card; otherwise
        // voltaParaImagens picks photos or the first position.
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ImagensFechamento.getIndice());
        } else {
            voltaParaImagens();
        }
    }

    /**
     * Returns to the equipment list when the technician chose to move equipment, otherwise to the
     * equipment question.
     */
    private void voltaParaMovimentacaoEquipamento() {
        if (dadosFechamento.isMovimentandoEquipamento()) {
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Same rule for material: the list when moving material, otherwise the material question.
     */
    private void voltaParaMovimentacaoMaterial() {
        if (dadosFechamento.isMovimentandoMaterial()) {
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Returns to photos, setting tirandoFoto, while they are required and not attached; otherwise
     * shows the first position.
     */
    private void voltaParaImagens() {
        if (fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            VisibilidadeCards.setVisibilidade(View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            VisibilidadeCards.setVisibilidade(View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * Opens the first enabled movement step, checking equipment then material, else serial/MAC or
     * observation; client equipment is reached only from those later steps.
     */
    public void avancaParaMovimentacao() {
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentandoEquipamento(true);
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                } else {
                    VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.VISIBLE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                }
            } else {
                if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentandoMaterial(true);
                        abreDialogObtendoMaterial();
                        VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.VISIBLE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    } else {
                        VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                                View.GONE, View.VISIBLE, View.GONE,
                                View.GONE, View.GONE, View.GONE,
                                View.GONE, View.GONE, View.GONE);
                    }
                } else {
                    if (etapas.getExigeSerialMac()) {
                        VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
                    } else {
                        VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
                    }
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            if (etapas.getExigeSerialMac()) {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Only logins without SAP fetch materials here with a loading dialog; with SAP,
     * selecionarMaterialEvent picks materials by the technician's SAP branch instead.
     */
    public void abreDialogObtendoMaterial() {
        if (!login.getIntegraSap()) { // Se não for SAP, busca os materiais.
            alertaObtendoMaterial.show();
            ServicoAtendimentoHelper.buscaMateriais(this, login);
        }
    }

    /**
     * Yes opens the client equipment step and triggers its fetch; any other answer clears the flag
     * and goes to serial/MAC or observation; the payload is saved either way.
     */
    @OnClick(R.id.avancarTemMovimentacaoEquiCliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()) {
            dadosFechamento.setMovimentandoEquipamentoCliente(true);
            etapaEquipamentoCliente = true;
            abreDialogEquipamentosCliente();
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            dadosFechamento.setMovimentandoEquipamentoCliente(false);
            if (etapas.getExigeSerialMac()) {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
            }
        }

        salvaDadosFechamento();
    }

    /**
     * Adds the spinner's current item unless one with the same product code is already listed,
     * then removes it from the spinner and clears the selection.
     */
    @OnClick(R.id.adicionaEquipamentoCliente)
    public void adicionaEquipamentoClienteEvent() {
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getSelectedItem();
        if (equipamentoClienteSelecionado != null) {

            boolean add = true;
            for (Equipamento equ : equipamentosClienteSelecionados) {
                if (equ.getCodProduto().longValue() == equipamentoClienteSelecionado.getCodProduto().longValue()) {
                    add = false;
                    break;
                }
            }
            if (add)
                equipamentosClienteSelecionados.add(equipamentoClienteSelecionado);

            removeEquipamentoClienteDoSpinner(equipamentoClienteSelecionado);
            equipamentoClienteSelecionado = null;

            ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizaEquipamentosCliente(equipamentosClienteSelecionados);
            Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        }
    }

    /**
     * Leaves the client equipment step flag off, then goes back to the question when that movement
     * is optional, otherwise to the latest enabled earlier step.
     */
    @OnClick(R.id.voltar_equipamento_cliente)
    public void voltarEquipamentoClienteEvent() {
        etapaEquipamentoCliente = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                voltaParaMovimentacaoMaterial();
            } else {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    voltaParaMovimentacaoEquipamento();
                } else {
                    voltaParaImagens();
                }
            }
        }
    }

    /**
     * An empty list blocks advancing unless the call has a docEntry; advancing clears the step
     * flag before choosing serial/MAC or observation.
     */
    @OnClick(R.id.avancar_equipamento_cliente)
    public void avancarEquipamentoClienteEvent() {

        if (equipamentosClienteSelecionados.size() < 1 && atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            etapaEquipamentoCliente = false;
            if (etapas.getExigeSerialMac()) {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.SerialMacFechamentoCard.getIndice());
            } else {
                VisibilidadeCards.mostraCard(VisibilidadeCards.Card.ObservacaoFechamento.getIndice());
            }
        }
    }

    /**
     * Finds the adapter's own element by product code and removes that instance, so the result
     * does not depend on the passed object being the same instance.
     */
    private void removeEquipamentoClienteDoSpinner(br.net.rallazo.Class.Estoque.Equipamento.Equipamento equipamento) {
        boolean ok = false;
        int i = 0;
        for (; i < adapterEquipamentoCliente.getCount(); i++) {
            if (equipamento.getCodProduto().longValue() == Objects.requireNonNull(adapterEquipamentoCliente.getItem(i)).getCodProduto().longValue()) {
                ok = true;
                break;
            }
        }

        if (ok) {
            br.net.rallazo.Class.Estoque.Equipamento.Equipamento equiRemove = adapterEquipamentoCliente.getItem(i);
            adapterEquipamentoCliente.remove(equiRemove);
        }
    }

    /**
     * Removes the first selected unit with the same product code and puts the passed unit back
     * into the spinner.
     */
    public void removeEquipamentoCliente(Equipamento equipamento) {
        if (equipamento != null) {
            int index = 0;
            for (; index < equipamentosClienteSelecionados.size(); index++) {
                if (login.getIntegraSap() ? equipamentosClienteSelecionados.get(index).getCodProduto().longValue() ==
                        equipamento.getCodProduto().longValue() : (equipamentosClienteSelecionados.get(index).getCodProduto().longValue() ==
                        equipamento.getCodProduto().longValue()))
                    break;
            }
            equipamentosClienteSelecionados.remove(index);
            adicionaEquipamentoNoSpinner(equipamento);
        }

        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizaEquipamentosCliente(equipamentosClienteSelecionados);
        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
    }

    private void adicionaEquipamentoNoSpinner(br.net.rallazo.Class.Estoque.Equipamento.Equipamento equipamento) {
        adapterEquipamentoCliente.add(equipamento);
    }

    /**
     * Upgrade/downgrade calls load equipment from the old contract, others from the current one;
     * with SAP the lookup also uses the client code.
     */
    private void buscaEquipamentosCliente() {
        if (atendimento.getTipoServico().equalsIgnoreCase(TipoServico.UPGRADE_DOWNGRADE.getTipo())) {
            if (login.getIntegraSap()) {
                BuscaContratoHelper.buscaEquipamentosClienteSap(this, login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
            } else {
                BuscaContratoHelper.buscaEquipamentosContrato(atendimento.getCodContratoAntigo(), this);
            }
        } else {
            if (login.getIntegraSap()) {
                BuscaContratoHelper.buscaEquipamentosClienteSap(this, login, atendimento.getCodCliente(), atendimento.getCodContrato());
            } else {
                BuscaContratoHelper.buscaEquipamentosContrato(atendimento.getCodContrato(), this);
            }
        }
    }

    /**
     * Fetches only when the spinner has nothing and nothing was chosen yet, so re-entering the
     * step does not fetch again.
     */
    public void abreDialogEquipamentosCliente() {
        if ((adapterEquipamentoCliente == null || adapterEquipamentoCliente.isEmpty()) && (equipamentosClienteSelecionados == null || equipamentosClienteSelecionados.isEmpty())) {
            alertaEquipamentosCliente.show();
            buscaEquipamentosCliente();
            etapaEquipamentoCliente = true;
        }
    }

    /**
     * Receives the fetched equipment, installs a new spinner adapter over that list and closes the
     * loading dialog opened by abreDialogEquipamentosCliente.
     */
    public void carregaEquipamentosClienteSpinner(List<br.net.rallazo.Class.Estoque.Equipamento.Equipamento> equipamentos) {
        setEquipamentosCliente(equipamentos);
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelecaoListener(this));
        adapterEquipamentoCliente = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, equipamentosCliente);
        equipamentoCliente.setAdapter(adapterEquipamentoCliente);
        alertaEquipamentosCliente.dismiss();
    }

    public void selecionaEquipamentoCliente(Integer position) {
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getItemAtPosition(position);
    }

    /**
     * Both flags are set so that returning from the fragment resumes on the client equipment step
     * instead of photos.
     */
    @OnClick(R.id.verificarEquipamento)
    public void verificarEquipamentoEvent() {
        tirandoFoto = false;
        etapaEquipamentoCliente = true;
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada = VerificaEquipamentoSapFragment
                .novaInstancia("Verificar Equipamento SAP", atendimento.getCodCliente(), login.getIntegraSap());
        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");
    }

    /**
     * Same flags as verificarEquipamentoEvent, then opens the creation fragment with this activity
     * and the SAP setting.
     */
    @OnClick(R.id.criarEquipamento)
    public void criarEquipamentoEvent() {
        tirandoFoto = false;
        etapaEquipamentoCliente = true;
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada
                .criaInstancia("Cadastra Equipamento", this, login.getIntegraSap());
        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Unlike the spinner path, this add does not check for an existing unit with the same product
     * code.
     */
    public void adicionaEquipamentoCliente(Equipamento equipamento) {
        equipamentosClienteSelecionados.add(equipamento);

        ((EquipamentoClienteAdapter) Objects.requireNonNull(equipamentosClienteLista.getAdapter())).atualizaEquipamentosCliente(equipamentosClienteSelecionados);
        Objects.requireNonNull(equipamentosClienteLista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Returns to the client equipment list, restoring its step flag, when that movement was
     * chosen; otherwise to its question.
     */
    private void voltaParaMovimentacaoEquipamentoCliente() {

        if (dadosFechamento.isMovimentandoEquipamentoCliente()) {
            etapaEquipamentoCliente = true;
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        } else {
            VisibilidadeCards.setVisibilidade(View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE);
        }
    }


    /**
     * Back from the client equipment question goes to the material step when material movement is
     * not NAO, else to equipment, else to photos.
     */
    @OnClick(R.id.voltarTemMovimentacaoEquiCliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            voltaParaMovimentacaoMaterial();
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                voltaParaMovimentacaoEquipamento();
            } else {
                voltaParaImagens();
            }
        }
    }

    public void setAlertaEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.alertaEquipamentosCliente = alertaEquipamentosCliente;
    }

    private void setEquipamentosCliente(List<br.net.rallazo.Class.Estoque.Equipamento.Equipamento> equipamentosCliente) {
        this.equipamentosCliente = equipamentosCliente;
    }

    public Etapas getEtapas() {
        return etapas;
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
        return fechamentoSelecionado;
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

    public StatusTecnicoAtendimento getStatusTecnicoAtendimento() {
        return statusTecnico;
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

    /**
     * Returns the same field as getAlertaAnexarImagens.
     */
    public Dialog getAlertaAnexarImagensDialog() {
        return alertaAnexarImagens;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }

    /**
     * Returns 0 when no billing position was recorded yet.
     */
    public Integer getCobrancaAnteriorValor() {
        return (cobrancaAnterior != null) ? cobrancaAnterior : 0;
    }

    /**
     * When the payload's billing value is "N" the chosen billing service id is cleared; that value
     * is whatever preencheDadosFechamento or the stored payload last set.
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

    public EquipamentoAutoCompleteAdapter getEquipamentoAutoCompleteAdapter() {
        return equipamentoAutoCompleteAdapter;
    }

    public List<Material> getMateriais() {
        return materiais;
    }

    public void setEquipamentoSelecionado(br.net.rallazo.Class.Estoque.Equipamento.Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoSelecionado = equipamentoTecnicoSelecionado;
    }

    /**
     * Pairs with VisibilidadeCards.inicia from onStart, and unbinds the views only after the
     * superclass has been destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VisibilidadeCards.finaliza();
        unbinder.unbind();
    }

}
