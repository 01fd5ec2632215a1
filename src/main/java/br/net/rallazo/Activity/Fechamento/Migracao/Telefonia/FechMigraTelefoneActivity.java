/*
 * Runs the closing wizard for a telephony migration service call, one step at a time. It reads the
 * call's code from the launching intent and loads it from local storage. It then restores saved
 * progress: Etapas holds step flags, DadosFechamento holds the data to send, ImagensSalvas holds
 * photo paths and the signature. Each button handler fills dadosFechamento and calls
 * CardsFechamento.exibir with twelve values, where exactly one 0 picks the visible step.
 * atualizarBotoesFechamento picks the step again from the saved flags and the fields tirandoFoto,
 * lendoCodigoBarras, movimentacaoEquipClienteAtiva, assinado and assinaturaAtiva.
 * montarDadosFechamento builds the final payload and salvarAssinatura2 sends it.
 */
package br.net.rallazo.Activity.Fechamento.Migracao.Telefonia;

import android.app.Activity;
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
import br.net.rallazo.Activity.dialog.instalacao.alerta.FechamentoRegras;
import br.net.rallazo.Activity.dialog.migracao.MigracaoDialogs;
import br.net.rallazo.Adapter.EquipamentoClienteSelectedListener;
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
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoEquipamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoMaterial;
import br.net.rallazo.Class.Fechamento.Etapas;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemSalva;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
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
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoBarrasUtil;
import br.net.rallazo.Util.dialogs.servico.SelecaoServicos;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.requisicao.BuscaContratoHelper;
import br.net.rallazo.remote.fechamento.envio.FechamentoRemoteApi;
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
import java.util.Date;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FechMigraTelefoneActivity extends AppCompatActivity {

    /**
     * The ButterKnife-bound views are null until ButterKnife.bind runs in onCreate, and they are
     * null again after unbinder.unbind in onDestroy, so no callback may touch them outside that
     * window.
     */
    @BindView(R.id.equipamento_lista)
    RecyclerView equipamentosLista;
    @BindView(R.id.materiais_lista)
    RecyclerView materiaisLista;
    @BindView(R.id.equipamento_cliente_lista)
    RecyclerView equipamentosClienteLista;
    @BindView(R.id.operadoras_lista)
    RecyclerView servicosLista;
    /**
     * Observation text typed by the technician: avancarObservacaoFechamentoEvent requires it to be
     * non-blank, atualizarPreviews copies it to the preview and montarDadosFechamento sends it as
     * observacaoFechamento.
     */
    @BindView(R.id.obs_fechamento_inst_con)
    EditText obsFechamentoInsCon;
    /**
     * Yes/no group read by avancarTemMovimentacaoEquiClienteEvent; any answer other than the
     * checked "sim" button counts as no, including nothing checked.
     */
    @BindView(R.id.group_sim_nao_equi_cliente)
    RadioGroup groupSimNaoEquiCliente;
    /**
     * Yes/no group read by avancarTemMovimentacaoMaterialEvent; as with the customer-equipment
     * group, an unchecked group falls into the "no" branch.
     */
    @BindView(R.id.group_sim_nao_material)
    RadioGroup groupSimNaoMaterial;
    @BindView(R.id.sim_mov_equi_cliente)
    RadioButton simMovEquiCliente;
    @BindView(R.id.nao_mov_equi_cliente)
    RadioButton naoMovEquiCliente;
    @BindView(R.id.sim_mov_material)
    RadioButton simMovMaterial;
    @BindView(R.id.nao_mov_material)
    RadioButton naoMovMaterial;

    @BindView(R.id.equipamentos_preview)
    TextView equipamentosPreview;
    @BindView(R.id.materiais_preview)
    TextView materiaisPreview;
    @BindView(R.id.preview_assinatura)
    ImageView previewAssinatura;
    @BindView(R.id.observacao_preview)
    TextView observacaoPreview;
    @BindView(R.id.equipamento_cliente_preview)
    TextView equipamentosClientePreview;
    @BindView(R.id.anexar_imagem_preview)
    TextView anexarImagemPreview;

    /**
     * Lists the descriptions of atendimento.getFechamentos in the same order, so a spinner
     * position equals the index in that list; selecionarTipoFechamento maps the chosen text back
     * to a Fechamento by description.
     */
    @BindView(R.id.tipo_equipamento)
    Spinner tipoFechamento;
    /**
     * The technician's own stock for equipment movement; picking an entry sets
     * equipamentoSelecionado and adds it at once through selecionarEquipamentoAutoComplete.
     */
    @BindView(R.id.equipamentos_auto_complete)
    AutoCompleteTextView equipamentosAutoComplete;
    /**
     * Customer equipment offered for pickup; its adapter is built only when
     * carregarEquipamentosCliente receives the fetched list, so it has no adapter before that.
     */
    @BindView(R.id.equipamento_cliente)
    Spinner equipamentoCliente;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.drawer)
    DrawerLayout drawer;
    /**
     * Holds one thumbnail view per entry of imagensCapturadas, in the same order, so a child index
     * doubles as an index into that list.
     */
    @BindView(R.id.gridImagens)
    GridLayout gridImagens;
    /**
     * Tapping this starts the image dialog; it is hidden once indiceImagem reaches limiteImagens
     * and shown again after any deletion.
     */
    @BindView(R.id.add_image_documento)
    LinearLayout addImageDocumento;

    @BindView(R.id.dados_mapeamento_card)
    CardView dadosMapeamentoCard;
    @BindView(R.id.movimenta_materiais_card)
    CardView movimentaMateriaisCard;
    @BindView(R.id.movimenta_equipamentos_card)
    CardView movimentaEquipamentosCard;
    @BindView(R.id.movimenta_equipamentos_cliente_card)
    CardView movimentaEquipamentosClienteCard;
    @BindView(R.id.servico_cobranca_card)
    CardView servicoCobrancaCard;
    @BindView(R.id.observacao_fechamento_card)
    CardView observacaoFechamentoCard;
    @BindView(R.id.imagens_fechamento_card)
    CardView imagensFechamentoCard;
    @BindView(R.id.preview_fechamento_card)
    CardView previewFechamentoCard;
    @BindView(R.id.assinatura_fechamento_card)
    CardView assinaturaFechamentoCard;
    @BindView(R.id.visualizar_os_assinada_card)
    CardView visualizarOSAssinadaCard;
    @BindView(R.id.tem_movimentacao_equipamento_card)
    CardView temMovimentacaoEquipamentoCard;
    @BindView(R.id.tem_movimentacao_material_card)
    CardView temMovimentacaoMaterialCard;
    @BindView(R.id.tem_movimentacao_equipamento_cliente_card)
    CardView temMovimentacaoEquipamentoClienteCard;

    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;
    @BindView(R.id.modeloEquipamento)
    TextView modeloEquipamento;
    @BindView(R.id.modeloEquipamentoLayout)
    LinearLayout modeloEquipamentoLayout;

    /**
     * Exposed through getFinalizarAtendimento so other helpers can reach it; its click sends the
     * signature only when assinado is set.
     */
    @BindView(R.id.finalizar_atendimento)
    Button finalizarAtendimento;

    @BindView(R.id.avancar_dados_mapeamento)
    Button avancarDadosMapeamento;
    @BindView(R.id.avancar_temMovimentacao)
    Button avancarTemMovimentacao;
    @BindView(R.id.voltar_tem_movimentacao)
    Button voltarTemMovimentacao;
    @BindView(R.id.sim_movimenta)
    RadioButton simMov;
    @BindView(R.id.nao_movimenta)
    RadioButton naoMov;
    /**
     * Read only by avancarTemMovimentacaoEvent, which compares the checked id with simMov and
     * naoMov and changes nothing when neither is checked.
     */
    @BindView(R.id.group_sim_nao)
    RadioGroup groupSimNao;
    @BindView(R.id.avancar_material)
    Button avancarMaterial;
    @BindView(R.id.voltar_material)
    Button voltarMaterial;
    @BindView(R.id.avancar_equi_cliente)
    Button avancarEquipamentoCliente;
    @BindView(R.id.voltar_equipamento_cliente)
    Button voltarEquipamentoCliente;
    @BindView(R.id.avancar_tem_mat)
    Button avancarTemMovimentacaoMaterial;
    @BindView(R.id.voltar_tem_mat)
    Button voltarTemMovimentacaoMaterial;
    @BindView(R.id.avancar_tem_equi_cliente)
    Button avancarTemMovimentacaoEquiCliente;
    @BindView(R.id.voltar_tem_equi_cliente)
    Button voltarTemMovimentacaoEquiCliente;
    @BindView(R.id.avancar_observacao_fechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.voltar_observacao_fechamento)
    Button voltarObservacaoFechamento;
    @BindView(R.id.avancar_imagem)
    Button avancarImagem;
    @BindView(R.id.voltar_imagem)
    Button voltarImagem;
    @BindView(R.id.avancar_preview_fechamento)
    Button avancarPreviewFechamento;
    @BindView(R.id.voltar_preview_fechamento)
    Button voltarPreviewFechamento;
    @BindView(R.id.avancar_equipamento)
    Button avancarEquipamento;
    @BindView(R.id.voltar_equipamento)
    Button voltarEquipamento;
    /**
     * Shown instead of avancarDadosMapeamento when the call provisions telephony (see onStart), so
     * the technician must go through the provisioning prompt first.
     */
    @BindView(R.id.provisionar_equipamento)
    Button provisionarEquipamento;
    @BindView(R.id.criar_equipamento)
    Button criarEquipamento;
    @BindView(R.id.verificar_equipamento)
    Button verificarEquipamento;


    /**
     * Released in onDestroy after CardsFechamento.liberar, which nulls the bound views.
     */
    private Unbinder unbinder;

    private Login login;
    /**
     * Loaded from AtendimentoDao in onCreate; nearly every method reads its rules
     * (getRegraMovimentacao, getMovimentaEstoqueAtendimento, getProvisionaTelefonia), so it must
     * be non-null from onStart on.
     */
    private Atendimento atendimento;
    /**
     * Gives the arrival time; a new instance made in carregarStatusChegada uses the current time
     * and is not saved here.
     */
    private StatusTecnicoAtendimento statusTecnico;
    /**
     * Working copy of the payload; persisted after most steps and in onPause, so the last saved
     * version is what carregarPreviewFechamento and the next start read back.
     */
    private DadosFechamento dadosFechamento;
    /**
     * Step flags (fechamentoSalvo, atendimentoFinalizado, imagensAnexadas, mapeamentoConcluido,
     * provisionado, semProvisionamento and others) that decide which step
     * atualizarBotoesFechamento shows.
     */
    private Etapas etapas;
    /**
     * Set from the spinner in selecionarTipoFechamento or restored in carregarTiposFechamento;
     * most handlers read it without a null check, so a closing type must be chosen before any step
     * button works.
     */
    private Fechamento fechamentoSelecionado;

    /**
     * The RecyclerView adapters in configurarListas get these same list objects, so add and remove
     * change what those lists show once notifyDataSetChanged runs.
     */
    private List<Equipamento> equipamentosMovimentados;
    private List<Material> materiaisMovimentados;
    /**
     * One entry per thumbnail in gridImagens; capturarFoto appends a placeholder before the camera
     * opens, so the last entry can exist before its photo does.
     */
    private List<ImagemFechamento> imagensCapturadas;
    private List<Equipamento> equipamentosCliente;
    /**
     * One type string per captured image, used by ArquivoUtil.possuiTiposObrigatorios to test that
     * every required type is present; deleting an image removes only one occurrence of its type.
     */
    private List<String> tiposImagensAdicionados;
    /**
     * Filled in place by buscarServicos, never reassigned, because the ServicoAdapter and
     * SelecaoServicos keep this same instance.
     */
    private List<Servico> servicosDisponiveis;
    private List<Servico> servicosSelecionados;

    private Equipamento equipamentoSelecionado;
    private Equipamento equipamentoClienteSelecionado;

    /**
     * None of these dialogs is created here: each arrives through its public setter, and show or
     * dismiss on one that was never set throws a NullPointerException.
     */
    private Dialog alertaFechamento;
    private Dialog alertaPreviewFechamento;
    private Dialog alertaEquipamentosCliente;
    private Dialog alertaMovimentacaoSAP;
    private Dialog alertaAnexarImagens;
    private Dialog alertaAnexarAssinatura;
    private Dialog atualizandoAtendimento;
    private Dialog alertaObtendoAssinatura;
    private Dialog alertaObtendoMaterial;
    private Dialog alertaObtendoEquipamento;

    /**
     * Stays null until a saved closing type is matched in carregarTiposFechamento or the user
     * picks one.
     */
    private Integer posicaoTipoFechamento;
    /**
     * Maximum number of images: once indiceImagem reaches 6 the add-image button is hidden.
     */
    private final int limiteImagens = 6;
    /**
     * Count of thumbnails shown and also the index in imagensCapturadas where the photo now being
     * taken sits; for example, with two thumbnails the camera placeholder is entry 2.
     */
    private int indiceImagem = 0;
    /**
     * While true, atualizarBotoesFechamento keeps the photo step (0 in second place) visible
     * instead of the next step.
     */
    private boolean tirandoFoto = false;
    /**
     * Set when a signature file exists; assinaturaAtiva is checked as well so the signature screen
     * is not opened a second time while one is already in progress.
     */
    private boolean assinado = false;
    private String tipoImagemAtual;
    private File arquivoAssinatura;
    /**
     * Image types offered in the selection dialog; setTiposImagens can replace the defaults.
     */
    private List<String> tiposImagensPadroes = Functions.getTiposImagensPadroes();
    /**
     * Set when the barcode reader opens so onActivityResult treats the result as a MAC scan
     * instead of a photo.
     */
    private boolean lendoCodigoBarras = false;
    private boolean assinaturaAtiva = false;
    /**
     * Set while the customer-equipment list is in use, so returning from another activity stays on
     * that step instead of switching to photos.
     */
    private boolean movimentacaoEquipClienteAtiva = false;
    private ImagensSalvas imagensSalvas;

    /**
     * Null until carregarEquipamentosCliente runs; removerDoAdapterCliente and
     * adicionarAoAdapterCliente both depend on it existing.
     */
    private ArrayAdapter<Equipamento> adapterEquipamentoCliente;
    private EquipamentoAutoCompleteAdapter equipamentoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fech_migra_telefone);

        // Keeps the display awake for the whole wizard; onBackPressed clears the flag before
        // leaving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        login = LoginDao.obterLogin();

        // A missing extra yields 0, which the lookup then resolves like any other code.
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0L);
        atendimento = AtendimentoDao.buscar(codAtendimento);
        // Without a stored call the activity navigates up through onBackPressed.
        if (atendimento == null || atendimento.getCodAtendimento() == null)
            onBackPressed();

        // The lists are created before configurarListas because the adapters keep these references
        // and later mutations rely on them.
        equipamentosMovimentados = new ArrayList<>();
        materiaisMovimentados = new ArrayList<>();
        imagensCapturadas = new ArrayList<>();
        equipamentosCliente = new ArrayList<>();
        configurarListas();

        servicosSelecionados = new ArrayList<>();
        servicosDisponiveis = new ArrayList<>();
        tiposImagensAdicionados = new ArrayList<>();

        // The adapter gets both the selected and available lists, so changes made elsewhere to
        // either list show up in it.
        servicosLista.setAdapter(new ServicoAdapter(servicosSelecionados, FechMigraTelefoneActivity.this, servicosDisponiveis));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        servicosLista.setLayoutManager(layout3);
        criarEquipamento.setVisibility(View.VISIBLE);
        verificarEquipamento.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The step helper and dialogs are set up on every start, and CardsFechamento.liberar
        // undoes the helper in onDestroy.
        CardsFechamento.iniciar(this);
        MigracaoDialogs.setupForActivity(this);

        FechamentoRemoteApi.carregarConfiguracoes(this, login);

        // Restores the step flags or creates them; a new record marks the contract as installed
        // for any status other than AGUARDANDO_INSTALACAO.
        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        if (etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setContratoInstalado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        }

        // Must run after etapas is loaded, since it reads and updates getImagensAnexadas.
        carregarImagensSalvas();

        // dadosFechamento has to exist before carregarStatusChegada and carregarTiposFechamento,
        // which both read it.
        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        carregarStatusChegada();
        carregarTiposFechamento();
        // null makes the list come from local storage, not from a received PatrimonioTecnico.
        atualizarEquipamentosTecnico(null);

        // Provisioning calls swap the mapping step's advance button for the provisioning button.
        provisionarEquipamento.setVisibility(atendimento.getProvisionaTelefonia() ? View.VISIBLE : View.GONE);
        avancarDadosMapeamento.setVisibility(atendimento.getProvisionaTelefonia() ? View.GONE : View.VISIBLE);

        Log.e("fechMigraTel", atendimento.getModeloEquipamento()+"/"+atendimento.getTipoEquipamento());
        // The model row shows only when both model and type are known; either one null hides it.
        if(atendimento.getModeloEquipamento() != null && atendimento.getTipoEquipamento() != null){
            modeloEquipamentoLayout.setVisibility(View.VISIBLE);
            modeloEquipamento.setText(atendimento.getModeloEquipamento());
        }else{
            modeloEquipamentoLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves all state on every pause, including when the camera, gallery or barcode reader
        // takes over, so progress survives if the process is killed.
        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamento();
        salvarImagensSalvas();
        salvarAssinatura();

    }

    /**
     * Restores the signature and the photos saved for this call, rebuilding thumbnails and
     * counters so that imagensCapturadas, tiposImagensAdicionados and gridImagens line up by
     * index.
     */
    private void carregarImagensSalvas() {
        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());

        if (imagensSalvas == null) {
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagensSalvas();
        } else {

            // A non-blank stored path whose file still exists counts as already signed, and its
            // bitmap fills the preview.
            if(imagensSalvas.getCaminhoAssinatura() != null && !imagensSalvas.getCaminhoAssinatura().trim().equals("")){
                arquivoAssinatura = ArquivoUtil.obterArquivo(imagensSalvas.getCaminhoAssinatura());
                if(arquivoAssinatura != null){
                    assinado = true;
                    assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(arquivoAssinatura.getAbsolutePath()));
                }

            }

            // Photos are reloaded only while the step is not marked as attached; once all were
            // sent the grid stays empty.
            if (!etapas.getImagensAnexadas() && imagensSalvas.getImagens() != null) {
                // Starts true only when at least one path is stored, then any unsent path makes it
                // false; with three paths of which one is unsent it ends false.
                boolean fotosEnviadas = imagensSalvas.getImagens().size() > 0;

                for (ImagemSalva caminho : imagensSalvas.getImagens()) {
                    if (!caminho.isEnviada())
                        fotosEnviadas = false;
                    // Paths are skipped when they hold the literal text "null" or their file
                    // cannot be obtained.
                    if (!caminho.getCaminho().equalsIgnoreCase("null")) {
                        File imagem = ArquivoUtil.obterArquivo(caminho.getCaminho());
                        if (imagem != null) {
                            boolean permitido = true;

                            // Matches on file name so a photo already in imagensCapturadas is not
                            // listed twice on a second onStart.
                            for (ImagemFechamento temp : imagensCapturadas) {
                                if (temp.getArquivo().getName().equals(imagem.getName())) {
                                    permitido = false;
                                    break;
                                }
                            }

                            if (permitido) {
                                String tipo;
                                // The type is the part of the file name before the first
                                // underscore; a file named FACHADA_1.jpg gives type FACHADA.
                                if (imagem.getName().split("_").length >= 1)
                                    tipo = imagem.getName().split("_")[0];
                                else
                                    tipo = "PADRAO";
                                imagensCapturadas.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                tiposImagensAdicionados.add(tipo);

                                // inSampleSize 4 decodes at a quarter of the width and height to
                                // save memory before scaling to the 80 by 80 thumbnail.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;
                                Bitmap compressed = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(caminho.getCaminho(), options), 80, 80, true);
                                adicionarPreviewImagem(compressed, indiceImagem);
                                // Counts the restored image; the sixth one hides the add button
                                // because limiteImagens is 6.
                                if (++indiceImagem >= limiteImagens) {
                                    addImageDocumento.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                // Once all photos are sent, or the customer-equipment step is active, leaving
                // photo mode lets atualizarBotoesFechamento move past the photo step.
                if(movimentacaoEquipClienteAtiva || fotosEnviadas) {
                    tirandoFoto = false;
                }
                // The attached flag is stored again from what was found, so one unsent photo keeps
                // the upload step open.
                etapas.setImagensAnexadas(fotosEnviadas);
                salvarEtapas();
            }
        }

    }


    /**
     * Stores the signature path in imagensSalvas so carregarImagensSalvas can restore it after a
     * restart; nothing is written when no file exists.
     */
    public void salvarAssinatura(){
        if(arquivoAssinatura != null){
            imagensSalvas.setCaminhoAssinatura(arquivoAssinatura.getAbsolutePath());
            salvarImagensSalvas();
        }
    }

    private void salvarImagensSalvas() {
        ImagensSalvasDao.salvar(imagensSalvas);
    }

    /**
     * Saves the same records as onPause except the signature path, then turns off keep-screen-on
     * and goes to the parent activity set in the manifest.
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

        // The return item finishes without saving here; onPause still runs and persists state.
        if (item.getItemId() == R.id.menu_return)
            finish();

        return true;
    }

    /**
     * Fills the closing-type spinner and, when a closing was already saved, restores and locks the
     * earlier choice.
     */
    private void carregarTiposFechamento() {

        List<Fechamento> fechamentoList = atendimento.getFechamentos();
        List<String> listFechamento = new ArrayList<>();

        for (Fechamento fechamento : fechamentoList) {

            listFechamento.add(fechamento.getDescricaoFechamento());

            // Only after the closing is saved is the saved code matched; the last list index is
            // the position of the matching description.
            if (etapas.isFechamentoSalvo()) {
                if (dadosFechamento.getCodFechamento() != null
                        && fechamento.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    posicaoTipoFechamento = listFechamento.size() - 1;
                    fechamentoSelecionado = fechamento;
                }
            }
        }

        // The listener is attached before the adapter and selection so that the initial selection
        // below reaches it too.
        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoSelectedListener(this));

        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);

        tipoFechamento.setAdapter(adapterTipoFechamento);

        if (posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
        }

        // Once saved, the type can no longer be changed from the spinner.
        if (etapas.isFechamentoSalvo() && posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
            tipoFechamento.setEnabled(false);
        }

        // A stored position set by selecionarTipoFechamento is applied last and overrides the
        // position found above.
        if(dadosFechamento.getPosicaoTipoFechamento() != null)
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());

    }

    /**
     * Refills the technician's equipment suggestions, either from a received PatrimonioTecnico or
     * from local storage, and closes the loading dialog that may be waiting for them.
     */
    public void atualizarEquipamentosTecnico(PatrimonioTecnico patrimonioTecnico) {

        if (equipamentosAutoComplete != null) {
            List<Equipamento> equipamentos;
            if (patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            } else {
                // With SAP integration the list is narrowed to the technician's SAP branch for
                // this call.
                if (login.getIntegraSap())
                    equipamentos = EquipamentoDao.listarPorTecnicoEFilial(login.getCodTecnico(), atendimento.getFilialSapTecnico());
                else
                    equipamentos = EquipamentoDao.listarPorTecnico(login.getCodTecnico());
            }
            equipamentoAdapter =
                    new EquipamentoAutoCompleteAdapter(this, android.R.layout.simple_list_item_1, equipamentos);
            equipamentosAutoComplete.setAdapter(equipamentoAdapter);
            // Suggestions appear from the first typed character.
            equipamentosAutoComplete.setThreshold(1);

            equipamentosAutoComplete.setOnItemClickListener(this::selecionarEquipamentoAutoComplete);
        }
        // Dismiss failures, such as a dialog that is no longer attached, are logged and ignored.
        try {
            if (alertaObtendoEquipamento != null)
                alertaObtendoEquipamento.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Choosing a suggestion adds it straight away through adicionaEquipamentoEvent, which also
     * clears the text box.
     */
    private void selecionarEquipamentoAutoComplete(AdapterView parent, View view, int position, long id) {
        equipamentoSelecionado = equipamentoAdapter.getItem(position);
        adicionaEquipamentoEvent();
    }

    /**
     * Shows the arrival time and fills the observation box once, only when it is empty.
     */
    private void carregarStatusChegada() {
        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());

        if (statusTecnico == null)
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.dataAtual());

        dataHoraChegada.setText(DataUtil.formatarDataHora(statusTecnico.getInicioAtividade()));

        String observacaoAtual = obsFechamentoInsCon.getText().toString().trim();
        if (observacaoAtual.equals("")) {
            // The call's own observation wins; otherwise the text saved in dadosFechamento is
            // used, otherwise an empty string.
            obsFechamentoInsCon.setText(atendimento.getObservacao() != null ? atendimento.getObservacao()
                    : dadosFechamento.getObservacao() != null ? dadosFechamento.getObservacao() : "");
        }
    }

    /**
     * Rebuilds the preview text from the in-memory lists, one toString per line, and the images
     * answer from etapas.
     */
    public void atualizarPreviews() {

        try {
            String equi = "";
            String mat = "";
            String equiCli = "";

            // SIM or NAO reflects only the imagensAnexadas flag, not how many images exist.
            ConstantesFechamento sn = etapas.getImagensAnexadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO;
            anexarImagemPreview.setText(sn.getValor());

            for (Equipamento equipamento : equipamentosMovimentados)
                equi += String.format("%s \n", equipamento.toString());

            for (Material material : materiaisMovimentados)
                mat += String.format("%s \n", material.toString());

            for (Equipamento equipamento : equipamentosCliente)
                equiCli += String.format("%s \n", equipamento.toString());

            equipamentosPreview.setText(equi);
            materiaisPreview.setText(mat);
            equipamentosClientePreview.setText(equiCli);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in its own try so the observation still shows if building the list texts throws.
        try {
            observacaoPreview.setText(obsFechamentoInsCon.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the services for fechamentoSelecionado, so it must run after a closing type is
     * chosen; both calls are asynchronous and the handlers run later.
     */
    private void buscarServicos() {
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();

        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                // The services request is issued only inside the token callback, so it always
                // carries the token just obtained.
                Call<BuscaServicosResponse> retornoCall = FechamentoApi.buscarServicos(fechamentoSelecionado.getCodFechamento(), response.body().getToken());

                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(Call<BuscaServicosResponse> call, Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // A successful reply clears servicosPendentes in etapas, which is not
                            // persisted here.
                            etapas.setServicosPendentes(false);
                            BuscaServicosResponse responseServicos = response.body();

                            // The available list is cleared and refilled in place because other
                            // components hold this instance; every service starts unselected.
                            servicosDisponiveis.clear();

                            for (Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicosDisponiveis.add(servico);
                            }

                            atendimento.setServicos(responseServicos.getServicos());

                            // Refreshes the step again, since the reply arrives after
                            // selecionarTipoFechamento has already done so once.
                            atualizarBotoesFechamento();
                        }
                    }

                    @Override
                    public void onFailure(Call<BuscaServicosResponse> call, Throwable t) {
                        Toast.makeText(FechMigraTelefoneActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(FechMigraTelefoneActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Rebuilds the preview from the saved dadosFechamento instead of the in-memory lists and locks
     * the spinner on the saved type; each part has its own try so one failure does not hide the
     * rest.
     */
    private void carregarPreviewFechamento() {

        try {

            // An empty Fechamento is the fallback when no entry matches the saved code.
            Fechamento fechamento = new Fechamento();
            for (Fechamento fech : atendimento.getFechamentos()) {
                if (fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }

            int index;
            for (index = 0; index < tipoFechamento.getAdapter().getCount(); index++) {
                if (tipoFechamento.getAdapter().getItem(index).toString().equals(fechamento.getDescricaoFechamento()))
                    break;
            }

            tipoFechamento.setSelection(index);
            tipoFechamento.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ConstantesFechamento sn = etapas.getImagensAnexadas() ? ConstantesFechamento.SIM : ConstantesFechamento.NAO;
            anexarImagemPreview.setText(sn.getValor());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String equi = "";
            String mat = "";
            String equiCli = "";

            // Without SAP only item codes are saved, so the full objects are read back from local
            // storage by code.
            if (!login.getIntegraSap()) {

                if (dadosFechamento.getMovimentacaoEquipamentos() != null) {
                    long[] codProdutos = new long[dadosFechamento.getMovimentacaoEquipamentos().size()];
                    for (int i = 0; i < codProdutos.length; i++)
                        codProdutos[i] = dadosFechamento.getMovimentacaoEquipamentos().get(i).getCodProduto();

                    equipamentosMovimentados = EquipamentoDao.buscarPorCodigos(codProdutos);
                }

                if (dadosFechamento.getMovimentacaoMateriais() != null) {
                    long[] codMateriaiss = new long[dadosFechamento.getMovimentacaoMateriais().size()];
                    for (int i = 0; i < codMateriaiss.length; i++)
                        codMateriaiss[i] = ((MovimentacaoMaterialItem) dadosFechamento.getMovimentacaoMateriais().get(i)).getCodMaterial();

                    materiaisMovimentados = MaterialDao.buscarPorCodigos(codMateriaiss);

                    // Copies each saved quantity onto the loaded material with the same code; a
                    // saved item with code 15 and quantity 3 gives material 15 a quantity of 3.
                    for (Material mat2 : materiaisMovimentados) {
                        for (MovimentacaoMaterialItem temp : dadosFechamento.getMovimentacaoMateriais()) {
                            if (temp.getCodMaterial().longValue() == mat2.getCodMaterial().longValue()) {
                                mat2.setQuantidadeMaterial(temp.getQuantidade());
                                break;
                            }
                        }
                    }
                }

            } else {
                // With SAP the full objects were saved, so they are used directly.
                equipamentosMovimentados = dadosFechamento.getEquipamentos();
                materiaisMovimentados = dadosFechamento.getMateriais();
            }

            for (Equipamento equipamento : equipamentosMovimentados)
                equi += String.format("%s \n", equipamento.toString());

            for (Material material : materiaisMovimentados)
                mat += String.format("%s \n", material.toString());

            if (login.getIntegraSap()) {
                equipamentosCliente = dadosFechamento.getEquipamentosCliente();
                for (Equipamento equipamento : equipamentosCliente)
                    equiCli += String.format("%s \n", equipamento.toString());
            } else {
                // Without SAP, customer equipment is listed by product code only, one per line.
                if (dadosFechamento.getMovimentacaoEquipamentosCliente() != null) {
                    for (MovimentacaoEquipamentoItem equipamento : dadosFechamento.getMovimentacaoEquipamentosCliente())
                        equiCli += String.format("%s \n", equipamento.getCodProduto());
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
     * Shows the preview as the last step, with a finish label and a listener that sends at once.
     */
    public void exibirPreviewFinalizacao() {
        carregarPreviewFechamento();
        CardsFechamento.definirTextoAvancar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
        // A view has a single click listener, so this replaces the ButterKnife binding and the tap
        // skips the confirmation dialog in avancarPreviewFechamentoEvent.
        avancarPreviewFechamento.setOnClickListener(this::onAvancarPreviewClick);
        voltarPreviewFechamento.setVisibility(View.GONE);
        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8);
    }

    private void onAvancarPreviewClick(View v) {
        salvarAssinatura2();
    }

    /**
     * Called when the spinner selection changes: stores the position, resolves the Fechamento by
     * description, starts the services fetch and refreshes the step.
     */
    public void selecionarTipoFechamento(Integer posicao) {
        posicaoTipoFechamento = posicao;

        dadosFechamento.setPosicaoTipoFechamento(posicao);
        salvarDadosFechamento();

        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();
        // The first closing whose description equals the selected text is taken, so two closings
        // with the same description resolve to the first.
        for (Fechamento fechamento : atendimento.getFechamentos()) {
            if (fechamento.getDescricaoFechamento().equals(tipo)) {
                fechamentoSelecionado = fechamento;
                break;
            }
        }

        buscarServicos();
        atualizarBotoesFechamento();
    }

    // Exibe o card da etapa conforme o estado salvo do fechamento
    private void atualizarBotoesFechamento() {
        // A closing whose code is -100 gets the pattern with no 0 at all.
        if (fechamentoSelecionado.getCodFechamento() == -100l) {
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8);

        } else if (etapas.isAtendimentoFinalizado()) {
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0);

        } else if (FechamentoRegras.exigeMovimentacao(fechamentoSelecionado)) {
            if (etapas.isFechamentoSalvo()) {
                carregarPreviewFechamento();

                // After the save, a required signature either opens the signature screen, when
                // neither a session nor a signature exists, or, once etapas records it as signed,
                // shows the preview with a send-now listener.
                if (fechamentoSelecionado.getAssinaturaDigitalObrigatoria()){
                    if(!etapas.isAssinado()){
                        if(!assinaturaAtiva){
                            if(!assinado)
                                AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
                        }
                        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8);
                    }else{
                        CardsFechamento.definirTextoAvancar(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                        avancarPreviewFechamento.setOnClickListener(this::confirmarPreviewAssinatura);
                        voltarPreviewFechamento.setVisibility(View.GONE);
                        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8);
                    }
                }else{
                    CardsFechamento.definirTextoAvancar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(this::confirmarPreviewSemAssinatura);
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8);
                }

            } else if (!tirandoFoto) {
                // Before the save, the active customer-equipment list comes first, then barcode
                // reading, then the first step; the photo step replaces all three while
                // tirandoFoto is set.
                if(movimentacaoEquipClienteAtiva)
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8);
                else if(lendoCodigoBarras)
                    CardsFechamento.exibir(8, 8, 8, 0, 8, 8, 8, 8, 8, 8, 8, 8);
                else
                    CardsFechamento.exibir(0, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8);
            } else {
                CardsFechamento.exibir(8, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8);
            }


        } else {

            // For closings that need no movement, the unsaved state shows the step in ninth place
            // or the photo step, and sets the button pattern with the finish label.
            if (!etapas.isFechamentoSalvo()) {
                if (!tirandoFoto)
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
                else
                    CardsFechamento.exibir(8, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8);

                CardsFechamento.definirBotoes(0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 8, 0);

                CardsFechamento.definirTextoAvancar(getString(R.string.finalziar_atendimento));

                avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
            } else {
                // A saved closing that is not finished yet shows the preview, whose advance button
                // now sends directly.
                if (!etapas.isAtendimentoFinalizado()) {

                    carregarPreviewFechamento();
                    CardsFechamento.definirTextoAvancar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                    avancarPreviewFechamento.setOnClickListener(this::confirmarPreviewComServicos);
                    voltarPreviewFechamento.setVisibility(View.GONE);
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8);

                } else {
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0);
                }
            }
        }
    }

    /**
     * All three preview listeners send dadosFechamento directly through salvarAssinatura2; they
     * differ only in the branch of atualizarBotoesFechamento that sets them.
     */
    private void confirmarPreviewAssinatura(View v){
        salvarAssinatura2();
    }

    private void confirmarPreviewSemAssinatura(View v){
        salvarAssinatura2();
    }


    private void confirmarPreviewComServicos(View v){
        salvarAssinatura2();
    }

    /**
     * Attaches the movement adapters to the shared lists; every later change calls atualizarLista
     * and notifyDataSetChanged to redraw.
     */
    private void configurarListas() {

        equipamentosLista.setAdapter(new EquipamentoAdapter(equipamentosMovimentados, this));
        RecyclerView.LayoutManager layout1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosLista.setLayoutManager(layout1);

        materiaisLista.setAdapter(new MaterialAdapter(materiaisMovimentados, this));
        RecyclerView.LayoutManager layout2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        materiaisLista.setLayoutManager(layout2);

        equipamentosClienteLista.setAdapter(new EquipamentoClienteAdapter(equipamentosCliente, this));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        equipamentosClienteLista.setLayoutManager(layout3);
    }

    //MAPEAMENTO
    @OnClick(R.id.avancar_dados_mapeamento)
    public void avancarDadosMapeamentoEvent() {
        // For provisioning calls: provisioned moves on; a provisioning that was refused asks
        // whether to activate the plan without it; otherwise the technician is told to provision
        // first.
        if (atendimento.getProvisionaTelefonia()) {
            if (etapas.isProvisionado()) {
                concluirMapeamento();
            } else if (etapas.isSemProvisionamento()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(R.string.atencao);
                builder.setMessage(R.string.ativar_plano_sem_provisionamento)
                        .setPositiveButton(R.string.sim, this::onAtivarPlanoSim)
                        .setNegativeButton(R.string.n_o, this::onAtivarPlanoNao);
                builder.create().show();
            } else {
                Functions.alertInfor(drawer, getString(R.string.provisionar_equipamento_primeiro));
            }
        } else {
            concluirMapeamento();
        }
    }

    private void onAtivarPlanoSim(DialogInterface dialog, int which) {
        concluirMapeamento();
    }

    /**
     * Answering no goes back to the provisioning question instead of advancing.
     */
    private void onAtivarPlanoNao(DialogInterface dialog, int which) {
        provisionarEquipamentoEvent();
    }

    /**
     * Marks mapping done and saves, then shows the photo step when the closing requires images not
     * yet attached, otherwise starts movement.
     */
    private void concluirMapeamento() {
        etapas.setMapeamentoConcluido(true);
        salvarEtapas();
        salvarDadosFechamento();

        if(fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()){
            CardsFechamento.exibir(8, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8);
        }else{
            proximaEtapaMovimentacao();
        }
    }

    //IMAGENS
    @OnClick(R.id.voltar_imagem)
    public void voltarImagemEvent() {
        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
        tirandoFoto = false;
    }

    /**
     * Decides between uploading photos, blocking on missing required types, or moving on, based on
     * whether the closing requires images and which types were captured.
     */
    @OnClick(R.id.avancar_imagem)
    public void avancarImagemEvent() {
        // True when every required type appears among the captured types; for instance, required
        // FACHADA and ROTEADOR with only FACHADA captured gives false.
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamentoSelecionado.getImagensFechamento(), tiposImagensAdicionados);
        if (fechamentoSelecionado.getImagensConclusaoVisita() && permitido) {
            if (imagensCapturadas.size() > 0) {
                // The button is hidden while the upload runs so a second tap cannot start another
                // upload; the upload result is handled outside this class.
                avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                FechamentoRemoteApi.enviarImagens(this, login, atendimento, imagensCapturadas);
            } else {
                proximaEtapaMovimentacao();
            }

        } else if (fechamentoSelecionado.getImagensConclusaoVisita() && !permitido) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_todos_tipos_imagens));
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita() && imagensCapturadas.size() > 0) {
            avancarImagem.setVisibility(View.GONE);
            alertaAnexarImagens.show();
            FechamentoRemoteApi.enviarImagens(this, login, atendimento, imagensCapturadas);
        } else if (!fechamentoSelecionado.getImagensConclusaoVisita()) {
            // With no images to send, closings that need movement go to the movement steps and the
            // others go straight to the preview.
            tirandoFoto = false;
            if (FechamentoRegras.exigeMovimentacao(fechamentoSelecionado))
                proximaEtapaMovimentacao();
            else {
                atualizarPreviews();
                CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8);
            }
        } else {
            atualizarPreviews();
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8);
        }
    }

    //MOVIMENTACAO
    @OnClick(R.id.voltar_equipamento)
    public void voltarEquipamentoEvent() {
        lendoCodigoBarras = false;
        // An optional equipment rule returns to the yes/no question in third place; any other rule
        // goes back toward photos.
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            CardsFechamento.exibir(8, 8, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8);
        } else {
            voltarParaImagens();
        }
    }

    @OnClick(R.id.avancar_equipamento)
    public void avancarEquipamentoEvent() {
        // At least one equipment is required unless the call already has a docEntry.
        if (equipamentosMovimentados.size() < 1 && atendimento.getDocEntry() == null) {

            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));

        } else {

            lendoCodigoBarras = false;
            dadosFechamento.setMovimentaEquipamento(true);

            // Equipment leads to materials when stock moves and the material rule is not NAO; SIM
            // fetches materials and opens the list, OPCIONAL asks first.
            if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    abrirSelecaoMateriais();
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8, 8);
                } else
                    CardsFechamento.exibir(8, 8, 8, 8, 0, 8, 8, 8, 8, 8, 8, 8);
            } else {

                // When materials are skipped, customer equipment follows by the same SIM,
                // OPCIONAL, NAO logic, and after that the ninth-position step.
                if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        abrirSelecaoEquipamentosCliente();
                        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8);
                    } else
                        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8);
                } else {
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
                }
            }
        }
    }

    @OnClick(R.id.voltar_material)
    public void voltarMaterialEvent() {

        // Goes back to the material question when materials are optional, else to the equipment
        // step when equipment moves, else toward photos.
        if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            CardsFechamento.exibir(8, 8, 8, 8, 0, 8, 8, 8, 8, 8, 8, 8);
        } else if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            voltarMovimentacaoEquipamento();
        } else {
            voltarParaImagens();
        }
    }

    @OnClick(R.id.avancar_material)
    public void avancarMaterialEvent() {
        if (atendimento.getMovimentaEstoqueAtendimento()) {

            // As with equipment, a material is required unless a docEntry exists.
            if (materiaisMovimentados.size() < 1 && atendimento.getDocEntry() == null) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
            } else {

                if (atendimento.getMovimentaEstoqueAtendimento() && !atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {

                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        abrirSelecaoEquipamentosCliente();
                        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8);
                    } else
                        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8);
                } else {
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
                }
            }
        } else {
            // Calls marked to move no stock show a notice and jump to the ninth-position step.
            Functions.DialogPers(this, "Atendimento marcado para n\u00e3o movimentar estoque.", "Entendi");
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);

        }
    }

    @OnClick(R.id.voltar_observacao_fechamento)
    public void voltarObservacaoFechamentoEvent() {
        // Walks back to the most recent movement step the rules enable, checking customer
        // equipment, then materials, then equipment, then photos; closings without movement do
        // nothing here.
        if (FechamentoRegras.exigeMovimentacao(fechamentoSelecionado)) {
            if (atendimento.getMovimentaEstoqueAtendimento()) {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    voltarMovimentacaoEquipCliente();
                } else {
                    if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        voltarMovimentacaoMaterial();
                    } else {
                        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                            voltarMovimentacaoEquipamento();
                        } else {
                            voltarParaImagens();
                        }
                    }
                }
            } else {
                voltarParaImagens();
            }
        }
    }

    @OnClick(R.id.avancar_observacao_fechamento)
    public void avancarObservacaoFechamentoEvent() {
        // The observation is required; blank text after trimming is refused, but the untrimmed
        // text is stored.
        if (!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();
            // When billing applies the services step comes next; otherwise the preview, or the
            // photo step if required images are still missing.
            if (Functions.hasExibeCobranca(fechamentoSelecionado, atendimento)) {
                CardsFechamento.exibirCard(CardsFechamento.Card.ServicoCobrancaCard.getIndice());
            } else {
                if (FechamentoRegras.exigeMovimentacao(fechamentoSelecionado)) {
                    atualizarPreviews();
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8);
                } else if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
                    tirandoFoto = true;
                    voltarImagem.setVisibility(View.VISIBLE);
                    CardsFechamento.exibir(8, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8);
                } else {
                    atualizarPreviews();
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8);
                }
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    //SERVICOS
    @OnClick(R.id.avancar_servico_cobranca)
    public void avancarServicoEvent() {
        // Only service ids go into dadosFechamento; they are saved with it later, for example in
        // onPause or montarDadosFechamento.
        List<Long> servicosIds = new ArrayList<>();
        for (Servico servico : servicosSelecionados)
            servicosIds.add(servico.getIdServico());

        dadosFechamento.setServicos(servicosIds);

        if (FechamentoRegras.exigeMovimentacao(fechamentoSelecionado)) {
            atualizarPreviews();
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8);
        } else if (!etapas.getImagensAnexadas() && fechamentoSelecionado.getImagensConclusaoVisita()) {
            tirandoFoto = true;
            voltarImagem.setVisibility(View.VISIBLE);
            CardsFechamento.exibir(8, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8);
        } else {
            atualizarPreviews();
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8);
        }
    }

    @OnClick(R.id.voltar_servico_cobranca)
    public void voltarServicoEvent() {
        CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getIndice());
    }

    @OnClick(R.id.adicionar_servico)
    public void adicionarServicoEvent() {
        // The selection dialog gets the live lists and the RecyclerView so it can update them
        // directly.
        SelecaoServicos.exibir(this, fechamentoSelecionado, servicosDisponiveis, servicosSelecionados, servicosLista);
    }

    //PREVIEW
    @OnClick(R.id.voltar_preview_fechamento)
    public void voltarPreviewFechamentoEvent() {
        // Going back from the preview returns to the ninth-position step, unless images are still
        // missing for a closing without movement.
        if (FechamentoRegras.exigeMovimentacao(fechamentoSelecionado)) {
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
        } else if (!etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            voltarImagem.setVisibility(View.VISIBLE);
            CardsFechamento.exibir(8, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8);
        } else {
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
        }
    }

    @OnClick(R.id.avancar_preview_fechamento)
    public void avancarPreviewFechamentoEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar), this::onConfirmarSalvamento)
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                });
        builder.create().show();
    }


    private void onConfirmarSalvamento(DialogInterface dialog, int which) {
        iniciarSalvamentoFechamento();
    }

    //ASSINATURA
    @OnClick(R.id.assinar_novamente)
    public void assinarNovamenteEvent() {
        // Opens a new signature only when no signature session is active.
        if(!assinaturaAtiva)
            AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
    }

    @OnClick(R.id.finalizar_atendimento)
    public void finalizarAtendimentoEvent() {
        // The signature must exist before it can be uploaded; the dialog stays up until the upload
        // code dismisses it.
        if (assinado) {
            alertaAnexarAssinatura.show();
            FechamentoRemoteApi.enviarAssinatura(this, login, atendimento, arquivoAssinatura);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }


    //MOV EQUIPAMENTO
    @OnClick(R.id.adiciona_equipamento)
    public void adicionaEquipamentoEvent() {
        // Needs both a selected item and text in the box, so typing without picking a suggestion
        // is refused.
        if (equipamentoSelecionado == null || equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));

        } else {

            Long selecionado = equipamentoSelecionado.getCodProduto();

            // The item is read again from the technician's stock by code; when it is missing,
            // nothing is added but the list still redraws.
            Equipamento equipamento = EquipamentoDao.buscarDoTecnico(login.getCodTecnico(), selecionado);

            if (equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                // Functions.validaMovimentacaoEquipamento decides whether the item may join the
                // list, given whether several items of the same type are allowed and whether SAP
                // is in use.
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, equipamentosMovimentados, permiteVariasMovMesmoTipoEquip, login.getIntegraSap());

                if (permitido) {
                    equipamentosMovimentados.add(equipamento);
                    // The added item leaves the suggestions so it cannot be added twice;
                    // removerEquipamentoMov puts it back.
                    removerDoAutoComplete(equipamentoSelecionado);
                } else {
                    // A refusal is explained only when the rule forbids several items of one type.
                    if (!permiteVariasMovMesmoTipoEquip) {
                        Functions.DialogPers(this, getString(R.string.nao_permitido_mov_equipamento_tipo), getString(R.string.btn_ok));
                    }
                }
            }

            ((EquipamentoAdapter) equipamentosLista.getAdapter()).atualizarLista(equipamentosMovimentados);
            equipamentosLista.getAdapter().notifyDataSetChanged();
        }
    }

    //MOV MATERIAL
    @OnClick(R.id.selecionar_material)
    public void selecionarMaterialEvent() {
        MaterialSelecaoUtil.exibir(this, atendimento.getFilialSapTecnico());
    }

    @OnClick(R.id.abrir_leitor_mov_equip)
    public void abrirLeitorMovEquipEvent() {
        // Set before the reader opens so onActivityResult handles the reply as a MAC scan.
        lendoCodigoBarras = true;
        LeitorCodigoBarrasUtil.abrirLeitor(this);
    }

    /**
     * Builds a full-screen dialog where a type is picked and then either the gallery or the camera
     * is chosen.
     */
    private void exibirDialogSelecaoImagem() {
        final Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();

        for (String tipo : tiposImagensPadroes) {
            RadioButton radioButton = new RadioButton(this);

            // Types listed as required for this closing get a marker suffix, which is removed
            // again when the choice is read.
            if(fechamentoSelecionado.getImagensFechamento() != null && fechamentoSelecionado.getImagensFechamento().size() > 0){
                if(fechamentoSelecionado.getImagensFechamento().contains(tipo)){
                    radioButton.setText(String.format("%s (*OBRIGAT\u00d3RIO)", tipo));
                }else{
                    radioButton.setText(tipo);
                }
            }else{
                radioButton.setText(tipo);
            }

            radioGroup.addView(radioButton);

            radioButtons.add(radioButton);
        }

        dialogView.findViewById(R.id.galeria).setOnClickListener(view -> {
            String texto = "PADRAO";
            boolean ok = false;

            for (RadioButton temp : radioButtons) {
                if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                    // Strips the marker, so FACHADA (*OBRIGATÓRIO) becomes FACHADA.
                    texto = temp.getText().toString().replace(" (*OBRIGAT\u00d3RIO)", "");
                    ok = true;
                    break;
                }
            }

            if (ok) {
                // The type is kept in a field because the gallery result arrives later in
                // onActivityResult; blank text falls back to PADRAO.
                tipoImagemAtual = texto.trim().equals("") ? "PADRAO" : texto.trim();

                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");

                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");

                // The chooser offers content pickers and adds the gallery picker as an extra
                // initial choice.
                Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

                startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.selecione_imagem)),
                        CodigoRequisicao.GALERIA.getCodigo());

                imageDialog.dismiss();
            } else
                Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        });

        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(view -> {
            String texto = "PADRAO";
            boolean ok = false;

            for (RadioButton temp : radioButtons) {
                if (radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                    texto = temp.getText().toString().replace(" (*OBRIGAT\u00d3RIO)", "");
                    ok = true;
                    break;
                }
            }

            if (ok) {
                // The camera path passes the type directly to capturarFoto, which records it
                // before launching.
                capturarFoto(texto.trim().equals("") ? "PADRAO" : texto.trim());
                imageDialog.dismiss();
            } else
                Functions.alertInfor(radioGroup, getString(R.string.deve_selecionar_tipo_foto));
        });

        dialogView.findViewById(R.id.cancelar).setOnClickListener(v -> imageDialog.dismiss());

        imageDialog.setContentView(dialogView);
        // A dialog without a window cannot be sized, so this fails fast.
        if (imageDialog.getWindow() == null)
            throw new AssertionError();

        imageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.cinza_translucido));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The dialog is sized to the full display.
        imageDialog.getWindow().setLayout(width, height);
        imageDialog.show();
    }

    @OnClick(R.id.add_image_documento)
    public void addImageDocumentoEvent(View view) {
        // The dialog opens only when PermissaoUtil reports the permissions are granted.
        if (PermissaoUtil.verificarPermissoes(this, this))
            exibirDialogSelecaoImagem();
    }

    @OnClick(R.id.adiciona_equipamento_cliente)
    public void adicionaEquipamentoClienteEvent() {
        // Takes the spinner's current item; duplicates are detected by product code and not added
        // again.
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

            // The item leaves the spinner even when it was already listed, and the selection field
            // is reset.
            removerDoAdapterCliente(equipamentoClienteSelecionado);
            equipamentoClienteSelecionado = null;
            ((EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter()).atualizarLista(equipamentosCliente);
            equipamentosClienteLista.getAdapter().notifyDataSetChanged();
        } else
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
    }

    @OnClick(R.id.voltar_equipamento_cliente)
    public void voltarEquipamentoClienteEvent() {
        // Clearing the flag lets atualizarBotoesFechamento stop returning to this step.
        movimentacaoEquipClienteAtiva = false;
        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8);
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                voltarMovimentacaoMaterial();
            } else {
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    voltarMovimentacaoEquipamento();
                } else {
                    voltarParaImagens();
                }
            }
        }
    }

    @OnClick(R.id.avancar_equi_cliente)
    public void avancarEquipamentoClienteEvent() {
        // Advancing has no check, so the customer-equipment list may be empty;
        // montarDadosFechamento then sends the flag as false.
        movimentacaoEquipClienteAtiva = false;
        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
    }


    /**
     * Inflates one thumbnail with its type and upload icon; index must point at the matching entry
     * in imagensCapturadas.
     */
    private void adicionarPreviewImagem(Bitmap fotoDocumento, final int index) {

        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        temp.setId(View.generateViewId());

        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(R.id.icon);
        TextView tipo = temp.findViewById(R.id.tipo);

        tipo.setText(imagensCapturadas.get(index).getTipo());

        if (imagensCapturadas.get(index).isEnviada())
            icon.setImageDrawable(getDrawable(R.drawable.ic_ok_upload));
        else
            icon.setImageDrawable(getDrawable(R.drawable.ic_no_upload));

        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener(this::onPreviewImagemClick);
        // Inserted at the current count, which equals index at every call site, so grid order
        // follows list order.
        gridImagens.addView(temp, indiceImagem);
    }

    /**
     * The tapped view's position among the grid children is used as the image index, which holds
     * as long as grid and list are changed together.
     */
    private void onPreviewImagemClick(View v) {
        int i;
        for (i = 0; i < gridImagens.getChildCount(); i++) {
            if (gridImagens.getChildAt(i).equals(v))
                break;
        }
        exibirPreviewImagem(i);
    }

    private void exibirPreviewImagem(final int posicao) {
        final ImagemFechamento fotoFechamentoTemp = imagensCapturadas.get(posicao);
        final Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        // The number shown is 1-based: position 0 is shown as image 1.
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), posicao + 1));

        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener(v1 -> imageDialog.dismiss());

        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(view -> excluirImagem(posicao, imageDialog, view));

        ImageView image = dialogView.findViewById(R.id.imagem);

        // The file is decoded at a quarter of its size and then scaled to 380 by 350 for the dialog.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options), 380, 350, true);

        image.setImageBitmap(compress);

        imageDialog.setContentView(dialogView);
        if (imageDialog.getWindow() == null)
            throw new AssertionError();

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
     * Deletes one image from the saved paths, the type list, the grid and imagensCapturadas, then
     * lowers the counter and shows the add button again.
     */
    private void excluirImagem(int posicao, Dialog imageDialog, View v12) {
        if (imagensCapturadas.size() > 0) {
            int index = 0;

            boolean exclui = false;
            String imagemExcluir = imagensCapturadas.get(posicao).getArquivo().getAbsolutePath();

            // Finds the saved path equal to the image's absolute path; with no match the saved
            // list is left as is.
            for (ImagemSalva temp : imagensSalvas.getImagens()) {
                if (temp.getCaminho().equals(imagemExcluir)) {
                    exclui = true;
                    break;
                }
                index++;
            }

            if (exclui)
                imagensSalvas.getImagens().remove(index);

            index = 0;
            exclui = false;
            String tipo = imagensCapturadas.get(posicao).getTipo();

            // Removes only the first entry of the type; with two FACHADA images, deleting one
            // leaves FACHADA counted once, so the required-type check still passes.
            for (String temp : tiposImagensAdicionados) {
                if (temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                index++;
            }

            if (exclui)
                tiposImagensAdicionados.remove(index);

            salvarImagensSalvas();
            gridImagens.removeViewAt(posicao);
            imagensCapturadas.remove(posicao);
            indiceImagem--;
            addImageDocumento.setVisibility(View.VISIBLE);
        }
        imageDialog.dismiss();
    }

    /**
     * Shows the progress dialog, then posts the build to this thread's queue so the dialog can
     * appear before the work runs.
     */
    private void iniciarSalvamentoFechamento() {
        alertaPreviewFechamento.show();
        new Handler().post(this::montarDadosFechamento);
    }

    private void montarDadosFechamento() {

        if (dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }

        // Header fields come from the call, the arrival status and the login; the chosen closing's
        // code is copied too.
        dadosFechamento.setIdFilialSap(atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setDataChegada(DataUtil.formatarParaEnvio(statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(fechamentoSelecionado.getCodFechamento());


        // Billing: an unsolved visit on a call that bills unproductive visits is billed; otherwise
        // billing follows whether any service was chosen, so a solved visit with two services is
        // billed and one with none is not.
        if(fechamentoSelecionado != null && fechamentoSelecionado.getGeraCobrancaVisita()){
            if(!fechamentoSelecionado.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva()){
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca((dadosFechamento.getServicos() != null && dadosFechamento.getServicos().size() > 0) ? "S" : "N");
            }
        } else {
            dadosFechamento.setGeraCobranca("N");
        }

        // The flag is sent as true only when materials were requested and at least one is listed;
        // otherwise it goes out false.
        if (dadosFechamento.isMovimentaMaterial() && !materiaisMovimentados.isEmpty()) {
            if (login.getIntegraSap()) {
                if (dadosFechamento.isMovimentaMaterial())
                    dadosFechamento.setMateriais(materiaisMovimentados);
            } else {
                // Without SAP only code and quantity per material are sent.
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                for (Material mat : materiaisMovimentados)
                    ((List) movimentacaoMaterials).add(new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial()));

                dadosFechamento.setMovimentacaoMateriais((List) movimentacaoMaterials);
            }
            dadosFechamento.setMovimentaMaterial(true);

        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }

        if (dadosFechamento.isMovimentaEquipamento() && !equipamentosMovimentados.isEmpty()) {
            if (login.getIntegraSap()) {
                dadosFechamento.setEquipamentos(equipamentosMovimentados);
            } else {
                // Without SAP each equipment becomes an item holding only its product code.
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                for (Equipamento equi : equipamentosMovimentados)
                    ((List) movimentacaoEquipamentos).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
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
                List<MovimentacaoEquipamento> movimentacaoEquipamentosCliente = new ArrayList<>();
                // Customer equipment with both a catalog id and a product id is sent with MAC,
                // cost and ids; otherwise only its product code.
                for (Equipamento equi : equipamentosCliente) {
                    if (equi.getIdItemCatalogo() == null || equi.getIdProduto() == null) {
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getCodProduto()));
                    } else {
                        ((List) movimentacaoEquipamentosCliente).add(new MovimentacaoEquipamentoItem(equi.getMac(), equi.getValorCusto(), equi.getIdProduto(), equi.getIdItemCatalogo()));
                    }
                }
                dadosFechamento.setMovimentacaoEquipamentosCliente((List) movimentacaoEquipamentosCliente);
            }
            dadosFechamento.setMovimentaEquipamentoCliente(true);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
        }

        // For a rescheduling, justification and observation both wrap the closing description with
        // the call's own texts through the MOTIVO_REAGENDAMENTO template, so the typed observation
        // is not the observation sent.
        if (FechamentoRegras.isReagendamento(fechamentoSelecionado)) {

            String justificativa = atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("") ? atendimento.getJustificativaReagendamento() : "";
            justificativa = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), justificativa, fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);

            String observacao = atendimento.getObservacao() == null ? "" : atendimento.getObservacao();
            observacao = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), observacao, fechamentoSelecionado.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(observacao);
        } else if (FechamentoRegras.isRealizadoPeloTecnico(fechamentoSelecionado)) {
            String justificativa = atendimento.getJustificativaReagendamento() != null && !atendimento.getJustificativaReagendamento().equals("") ? atendimento.getJustificativaReagendamento() : "";
            dadosFechamento.setJustificativa(String.format(ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(), justificativa, login.getNomeTecnico()));


            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
        } else {
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
        }


        // The typed text is always sent here, whatever the branch above put in observacao.
        dadosFechamento.setObservacaoFechamento(obsFechamentoInsCon.getText().toString());

        // Serial and Wi-Fi fields are copied only when present, so values already in
        // dadosFechamento are kept instead of being replaced with null.
        if (atendimento.getSerialEquipamento() != null) {
            dadosFechamento.setSerialEquipamento(atendimento.getSerialEquipamento());
        }

        if (atendimento.getWifiUsuario() != null) {
            dadosFechamento.setWifiUsuario(atendimento.getWifiUsuario());
        }

        if (atendimento.getWifiSenha() != null) {
            dadosFechamento.setWifiSenha(atendimento.getWifiSenha());
        }

        // The data is saved before etapas records the closing as saved, and the spinner is locked.
        salvarDadosFechamento();
        etapas.setFechamentoSalvo(true);
        tipoFechamento.setEnabled(false);
        salvarEtapas();

        alertaPreviewFechamento.dismiss();

        // A required signature opens the signature screen, unless one is active or done, and shows
        // the signature step; otherwise the payload is sent straight away.
        if(fechamentoSelecionado.getAssinaturaDigitalObrigatoria()){
            if(!assinaturaAtiva){
                if(!assinado)
                    AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
            }
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8);
        }else{
            if(!FechamentoRegras.exigeMovimentacao(fechamentoSelecionado)){
                if(fechamentoSelecionado.getAssinaturaDigitalObrigatoria()){
                    if(!assinaturaAtiva){
                        if(!assinado)
                            AssinaturaUtil.abrirAssinatura(this, atendimento.getCodAtendimento());
                    }
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8);
                }else{
                    salvarAssinatura2();
                }
            }else{
                salvarAssinatura2();
            }
        }

    }

    /**
     * Shows alertaFechamento and hands dadosFechamento to the remote sender; the dialog is
     * dismissed by code outside this class.
     */
    private void salvarAssinatura2(){
        alertaFechamento.show();
        FechamentoRemoteApi.enviarFechamento(this, login, dadosFechamento);
    }

    /**
     * Receives the fetched customer equipment, builds the spinner adapter from it and closes the
     * loading dialog shown by abrirSelecaoEquipamentosCliente.
     */
    public void carregarEquipamentosCliente(List<Equipamento> equipamentos) {
        equipamentoCliente.setOnItemSelectedListener(new EquipamentoClienteSelectedListener(this));

        adapterEquipamentoCliente = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, equipamentos);
        equipamentoCliente.setAdapter(adapterEquipamentoCliente);
        alertaEquipamentosCliente.dismiss();
    }

    public void selecionarEquipamentoCliente(Integer position) {
        // Called by the spinner listener; adicionaEquipamentoClienteEvent reads the selection
        // again on its own.
        equipamentoClienteSelecionado = (Equipamento) equipamentoCliente.getItemAtPosition(position);
    }

    private void adicionarAoAutoComplete(Equipamento equipamento) {
        equipamentoAdapter.add(equipamento);
    }

    /**
     * Removes the first entry with the same product code, returns the item to the suggestions and
     * redraws the list.
     */
    public void removerEquipamentoMov(Equipamento equipamento) {
        if (equipamento != null) {
            int index;
            for (index = 0; index < equipamentosMovimentados.size(); index++) {
                if (equipamentosMovimentados.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue())
                    break;
            }

            equipamentosMovimentados.remove(index);
            adicionarAoAutoComplete(equipamento);
        }

        ((EquipamentoAdapter) equipamentosLista.getAdapter()).atualizarLista(equipamentosMovimentados);
        equipamentosLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Clearing the text also makes adicionaEquipamentoEvent refuse until a new item is picked.
     */
    private void removerDoAutoComplete(Equipamento equipamento) {
        equipamentoAdapter.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    /**
     * Removes the first material with the same code; unlike equipment, it is not returned to any
     * picker.
     */
    public void removerMaterial(Material material) {
        if (material != null) {
            int index;
            for (index = 0; index < materiaisMovimentados.size(); index++) {
                if (materiaisMovimentados.get(index).getCodMaterial().longValue() == material.getCodMaterial().longValue())
                    break;
            }

            materiaisMovimentados.remove(index);
        }

        ((MaterialAdapter) materiaisLista.getAdapter()).atualizarLista(materiaisMovimentados);
        materiaisLista.getAdapter().notifyDataSetChanged();
    }

    /**
     * Searches by product code and removes the adapter's own instance, because ArrayAdapter.remove
     * matches with equals and a different object could fail to match.
     */
    private void removerDoAdapterCliente(Equipamento equipamento) {
        boolean ok = false;
        int i;
        for (i = 0; i < adapterEquipamentoCliente.getCount(); i++) {
            if (equipamento.getCodProduto().longValue() == adapterEquipamentoCliente.getItem(i).getCodProduto().longValue()) {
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
     * Removes the first entry with the same product code and puts the item back into the spinner.
     */
    public void removerEquipamentoCliente(Equipamento equipamento) {
        if (equipamento != null) {
            int index;
            for (index = 0; index < equipamentosCliente.size(); index++) {
                if (equipamentosCliente.get(index).getCodProduto().longValue() == equipamento.getCodProduto().longValue())
                    break;
            }

            equipamentosCliente.remove(index);
            adicionarAoAdapterCliente(equipamento);
        }

        ((EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter()).atualizarLista(equipamentosCliente);
        equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }

    private void adicionarAoAdapterCliente(Equipamento equipamento) {
        adapterEquipamentoCliente.add(equipamento);
    }

    /**
     * Opens the camera for a new photo of the given type, writing into a file shared through
     * FileProvider.
     */
    private void capturarFoto(String tipo) {
        tirandoFoto = true;

        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens when no app can take a picture.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = ArquivoUtil.criarArquivoImagem(this, tipo, atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The authority is the PROVIDER template filled with the package name and must
                // match the provider declared in the manifest.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        String.format(ConstantesFechamento.PROVIDER.getValor(), getApplicationContext().getPackageName()),
                        photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                // The entry is added before launch so onActivityResult can find it at
                // indiceImagem; it is removed again when the camera is cancelled or fails.
                imagensCapturadas.add(new ImagemFechamento(photoFile, tipo));
                tiposImagensAdicionados.add(tipo);

                this.startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        try {

            if (requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && lendoCodigoBarras) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if (intentResult != null) {
                    if (intentResult.getContents() != null) {
                        // Colons are removed and exactly 12 characters are required, so
                        // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and is looked up.
                        String macAddress = intentResult.getContents().replace(":", "");
                        if (macAddress.length() == 12) {
                            EquipamentoMacUtil.buscarPorMac(this, macAddress);
                        } else {
                            Toast.makeText(this, "MAC inv\u00e1lido, tente novamente!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // Other replies set photo mode unless the customer-equipment step or barcode
                // reading is active.
                if(!movimentacaoEquipClienteAtiva && !lendoCodigoBarras)
                    tirandoFoto = true;
            }

            if (resultCode == Activity.RESULT_OK) {

                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // The placeholder added by capturarFoto sits at indiceImagem, and the camera
                    // wrote the photo into its file.
                    File foto = imagensCapturadas.get(indiceImagem).getArquivo();
                    String caminho = foto.getAbsolutePath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap image = BitmapFactory.decodeFile(caminho, options);

                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                    adicionarPreviewImagem(compressed, indiceImagem);

                    // The sixth photo hides the add button.
                    if (++indiceImagem >= limiteImagens) {
                        addImageDocumento.setVisibility(View.GONE);
                    }
                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagensSalvas();
                }

                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked content is copied to a temporary file, then copied again into a
                    // new file named by type so that its name carries the type prefix.
                    File imagemTemp = ArquivoUtil.copiarDeUri(this, resultData.getData(), tipoImagemAtual, atendimento.getCodContrato());
                    if (imagemTemp != null) {
                        tipoImagemAtual = tipoImagemAtual != null && !tipoImagemAtual.trim().equals("") ? tipoImagemAtual : "PADRAO";
                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoImagemAtual, atendimento.getCodContrato());
                        ArquivoUtil.copiar(imagemTemp, imagemDst);

                        imagensCapturadas.add(new ImagemFechamento(imagemDst, tipoImagemAtual));
                        tiposImagensAdicionados.add(tipoImagemAtual);

                        String caminho = imagemDst.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap image = BitmapFactory.decodeFile(caminho, options);

                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                        adicionarPreviewImagem(compressed, indiceImagem);

                        if (++indiceImagem >= limiteImagens) {
                            addImageDocumento.setVisibility(View.GONE);
                        }
                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagensSalvas();
                    }
                }
            } else {
                // A cancelled photo removes its placeholder and its type, keeping the lists the
                // same length as the grid.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    imagensCapturadas.remove(indiceImagem);
                    tiposImagensAdicionados.remove(indiceImagem);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On an error the camera placeholder is dropped as well.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo() && imagensCapturadas.size() > indiceImagem) {
                imagensCapturadas.remove(indiceImagem);
                tiposImagensAdicionados.remove(indiceImagem);
            }
        }

        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) CardsFechamento.exibir(8, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8);
    }

    /**
     * Public so other helpers can persist the flags after changing them through getEtapas.
     */
    public void salvarEtapas() {
        EtapasDao.salvar(etapas);
    }

    public void salvarDadosFechamento() {
        DadosFechamentoDao.salvar(dadosFechamento);
    }

    @OnClick(R.id.visualizar_os_assinada)
    public void visualizarOSEvent() {
        // Shows the signed service order for this call.
        OrdemServicoViewer.visualizar(this, login, atendimento);
    }

    @OnClick(R.id.botao_fechar)
    public void fecharEvent() {
        // Handed to Functions.atualizaAtendimentos with the call and the login.
        Functions.atualizaAtendimentos(this, atendimento, login);
    }

    public void salvarAtendimento() {
        AtendimentoDao.salvar(atendimento);
    }

    @OnClick(R.id.verificar_equipamento)
    public void verificarEquipamentoEvent(){
        // Opens the SAP check fragment for this customer under the tag VESAP.
        VerificaEquipamentoSapFragment verificaEquipamentoRetirada =
                VerificaEquipamentoSapFragment.newInstance("Verificar Equipamento SAP",
                atendimento.getCodCliente(), login.getIntegraSap());

        verificaEquipamentoRetirada.show(getSupportFragmentManager(), "VESAP");

    }

    @OnClick(R.id.provisionar_equipamento)
    public void provisionarEquipamentoEvent() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.voce_deseja_realizar_provisionamento)
                .setPositiveButton(R.string.sim, this::onSimProvisionar)
                .setNegativeButton(R.string.n_o, this::onNaoProvisionar);
        builder.create().show();
    }

    /**
     * Starts provisioning with the call's customer, Wi-Fi and contract data.
     */
    private void onSimProvisionar(DialogInterface dialog, int which) {
        RealizaProvisionamento realizaProvisionamento = RealizaProvisionamento.newInstance(this, atendimento.getCodAtendimento(), atendimento.getNomeCliente(), atendimento.getWifiUsuario(), atendimento.getWifiSenha(), true, null, null, atendimento.getCodContrato(), atendimento.getEnderecoContrato().getIdCidade(), null);
        realizaProvisionamento.show(getSupportFragmentManager(), "");
    }

    private void onNaoProvisionar(DialogInterface dialog, int which) {
        // Only sets the flag; it reaches storage at the next salvarEtapas, for example in onPause.
        etapas.setSemProvisionamento(true);
    }

    @OnClick(R.id.criar_equipamento)
    public void criarEquipamentoEvent(){
        // Opens the fragment that registers equipment to be picked up, under the tag CASAP.
        CadastraEquipamentoRetirada cadastraEquipamentoRetirada = CadastraEquipamentoRetirada.newInstance("Cadastra Equipamento",
                this, login.getIntegraSap());

        cadastraEquipamentoRetirada.show(getSupportFragmentManager(), "CASAP");
    }

    /**
     * Entry point for a newly registered item; unlike adicionaEquipamentoClienteEvent it does not
     * check for duplicates.
     */
    public void adicionarEquipamentoClienteLista(Equipamento equipamento){
        equipamentosCliente.add(equipamento);
        ((EquipamentoClienteAdapter) equipamentosClienteLista.getAdapter()).atualizarLista(equipamentosCliente);
        equipamentosClienteLista.getAdapter().notifyDataSetChanged();
    }


    @OnClick(R.id.voltar_tem_movimentacao)
    public void voltarTemMovimentacaoEvent() {
        voltarParaImagens();
    }

    /**
     * Goes back from the material question to the equipment step when equipment moves, else toward
     * photos.
     */
    @OnClick(R.id.voltar_tem_mat)
    public void voltarTemMovimentacaoMaterialEvent() {

        if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            voltarMovimentacaoEquipamento();
        } else {
            voltarParaImagens();
        }
    }

    @OnClick(R.id.voltar_tem_equi_cliente)
    public void voltarTemMovimentacaoEquiClienteEvent() {
        if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            voltarMovimentacaoMaterial();
        } else {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                voltarMovimentacaoEquipamento();
            } else {
                voltarParaImagens();
            }
        }
    }

    @OnClick(R.id.avancar_temMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        // A yes answer marks equipment movement and opens the equipment list; a no answer moves on
        // by the material and customer-equipment rules; with nothing checked nothing changes, but
        // the data is still saved.
        if (groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(true);
            CardsFechamento.exibir(8, 8, 8, 0, 8, 8, 8, 8, 8, 8, 8, 8);
        } else if (groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    abrirSelecaoMateriais();
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8, 8);
                } else
                    CardsFechamento.exibir(8, 8, 8, 8, 0, 8, 8, 8, 8, 8, 8, 8);
            } else {
                dadosFechamento.setMovimentaMaterial(false);
                if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaEquipamentoCliente(true);
                        abrirSelecaoEquipamentosCliente();
                        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8);
                    } else {
                        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8);
                    }
                } else {
                    dadosFechamento.setMovimentaEquipamentoCliente(false);
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
                }
            }
        }

        salvarDadosFechamento();
    }


    @OnClick(R.id.avancar_tem_mat)
    public void avancarTemMovimentacaoMaterialEvent() {
        // A yes answer fetches materials and opens the list; anything else skips to customer
        // equipment by its rule, or to the ninth-position step.
        if (groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            dadosFechamento.setMovimentaMaterial(true);
            abrirSelecaoMateriais();
            CardsFechamento.exibir(8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8, 8);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamentoCliente(true);
                    abrirSelecaoEquipamentosCliente();
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8);
                } else
                    CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8);
            } else {
                dadosFechamento.setMovimentaEquipamentoCliente(false);
                CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
            }

        }

        salvarDadosFechamento();
    }

    @OnClick(R.id.avancar_tem_equi_cliente)
    public void avancarTemMovimentacaoEquiClienteEvent() {
        // A yes answer fetches customer equipment and opens the list; anything else goes to the
        // ninth-position step.
        if (groupSimNaoEquiCliente.getCheckedRadioButtonId() == simMovEquiCliente.getId()) {
            dadosFechamento.setMovimentaEquipamentoCliente(true);
            abrirSelecaoEquipamentosCliente();
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8);
        } else {
            dadosFechamento.setMovimentaEquipamentoCliente(false);
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
        }

        salvarDadosFechamento();
    }

    /**
     * Returns to the equipment list when movement was accepted, otherwise to its question.
     */
    private void voltarMovimentacaoEquipamento() {
        if (dadosFechamento.isMovimentaEquipamento()) {
            CardsFechamento.exibir(8, 8, 8, 0, 8, 8, 8, 8, 8, 8, 8, 8);
        } else {
            CardsFechamento.exibir(8, 8, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8);
        }
    }

    private void voltarMovimentacaoMaterial() {
        if (dadosFechamento.isMovimentaMaterial()) {
            CardsFechamento.exibir(8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8, 8);
        } else {
            CardsFechamento.exibir(8, 8, 8, 8, 0, 8, 8, 8, 8, 8, 8, 8);
        }
    }

    /**
     * Going back into the customer-equipment list sets the active flag again so refreshes stay on
     * it.
     */
    private void voltarMovimentacaoEquipCliente() {
        if (dadosFechamento.isMovimentaEquipamentoCliente()) {
            movimentacaoEquipClienteAtiva = true;
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8);
        } else {
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8);
        }
    }

    /**
     * Acts only while required images are still missing; otherwise the current step stays visible.
     */
    private void voltarParaImagens() {
        if (fechamentoSelecionado.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            CardsFechamento.exibir(8, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8);
        }
    }

    /**
     * Chooses the first movement step the rules allow, in the order equipment, materials, customer
     * equipment; SIM opens the list, OPCIONAL asks, NAO skips.
     */
    public void proximaEtapaMovimentacao() {
        if (atendimento.getMovimentaEstoqueAtendimento()) {
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaEquipamento(true);
                    CardsFechamento.exibir(8, 8, 8, 0, 8, 8, 8, 8, 8, 8, 8, 8);
                } else {
                    CardsFechamento.exibir(8, 8, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8);
                }
            } else {
                if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                        dadosFechamento.setMovimentaMaterial(true);
                        abrirSelecaoMateriais();
                        CardsFechamento.exibir(8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8, 8);
                    } else
                        CardsFechamento.exibir(8, 8, 8, 8, 0, 8, 8, 8, 8, 8, 8, 8);
                } else {
                    if (!atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                        if (atendimento.getRegraMovimentacao().getMovimentaEquipamentoCliente().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                            dadosFechamento.setMovimentaEquipamentoCliente(true);
                            abrirSelecaoEquipamentosCliente();
                            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8);
                        } else
                            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 0, 8, 8, 8, 8, 8);
                    } else {
                        CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
                    }
                }
            }
        } else {
            Functions.DialogPers(this, "Atendimento marcado para n\u00e3o movimentar estoque.", "Entendi");
            CardsFechamento.exibir(8, 8, 8, 8, 8, 8, 8, 8, 0, 8, 8, 8);
        }
    }

    /**
     * Materials are fetched only without SAP; with SAP, selecionarMaterialEvent opens the
     * selection for the technician's branch.
     */
    public void abrirSelecaoMateriais() {
        if (!login.getIntegraSap()) {
            alertaObtendoMaterial.show();
            FechamentoRemoteApi.buscarMateriais(this, login);
        }
    }

    public void abrirSelecaoEquipamentosCliente() {
        // Fetches only when neither the spinner nor the chosen list has items, so returning to the
        // step does not load again.
        if (adapterEquipamentoCliente == null || adapterEquipamentoCliente.isEmpty()) {
            if (equipamentosCliente == null || equipamentosCliente.isEmpty()) {
                alertaEquipamentosCliente.show();
                // SAP looks up by customer and old contract; otherwise only the old contract code
                // is used.
                if (login.getIntegraSap())
                    BuscaContratoHelper.buscarEquipamentosClienteSap(this, login, atendimento.getCodCliente(), atendimento.getCodContratoAntigo());
                else
                    BuscaContratoHelper.buscarEquipamentosCliente(atendimento.getCodContratoAntigo(), this);
                movimentacaoEquipClienteAtiva = true;
            }
        }
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Fechamento getFechamentoSelecionado() {
        return fechamentoSelecionado;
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

    /**
     * Set while a signature session is open so the signature screen is not opened twice.
     */
    public void setAssinaturaAtiva(boolean assinaturaAtiva) {
        this.assinaturaAtiva = assinaturaAtiva;
    }

    public StatusTecnicoAtendimento getStatusTecnico() {
        return statusTecnico;
    }

    /**
     * Replaces the types offered by exibirDialogSelecaoImagem; it affects only dialogs opened
     * afterwards.
     */
    public void setTiposImagens(List<String> tiposImagens) {
        tiposImagensPadroes = tiposImagens;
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

    public Dialog getAlertaImagens() {
        return alertaAnexarImagens;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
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

    public File getArquivoAssinatura() {
        return arquivoAssinatura;
    }

    public void setArquivoAssinatura(File assinaturaImagem) {
        this.arquivoAssinatura = assinaturaImagem;
    }

    /**
     * Lets other code switch photo mode, which atualizarBotoesFechamento reads.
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

    public Button getFinalizarAtendimento() {
        return finalizarAtendimento;
    }

    public void setAlertaMovimentacaoSAP(Dialog alertaMovimentacaoSAP) {
        this.alertaMovimentacaoSAP = alertaMovimentacaoSAP;
    }

    public Login getLogin() {
        return login;
    }

    public void setAlertaEquipamentosCliente(Dialog alertaEquipamentosCliente) {
        this.alertaEquipamentosCliente = alertaEquipamentosCliente;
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

    public EquipamentoAutoCompleteAdapter getAdapterEquipamento() {
        return equipamentoAdapter;
    }

    public List<Material> getMateriaisMovimentados() {
        return materiaisMovimentados;
    }

    public void setEquipamentoTecnicoSelecionado(Equipamento equipamentoTecnicoSelecionado) {
        this.equipamentoSelecionado = equipamentoTecnicoSelecionado;
    }

    public Date getUltimoProvisionamento() {
        return atendimento.getUltimoProvisionamento();
    }

    /**
     * Stores the date on the call and persists it at once.
     */
    public void salvarUltimoProvisionamento(Date date) {
        atendimento.setUltimoProvisionamento(date);
        salvarAtendimento();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the step helper before unbinding, since unbind nulls the bound views.
        CardsFechamento.liberar();
        unbinder.unbind();
    }

}
