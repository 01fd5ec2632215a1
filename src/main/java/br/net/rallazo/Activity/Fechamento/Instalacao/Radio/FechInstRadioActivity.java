/*
 * Walks a technician through closing a radio installation visit: choosing the closing type,
 * repeater, gateway and interface, collecting signal and activating the plan, attaching images,
 * moving equipment and materials, writing an observation, picking billed services, then
 * confirming, signing and sending. Visit, activation, step flags, closing data and image paths are
 * loaded from DAOs in onStart and saved back on pause, on back and after most changes.
 * atualizarEtapasTela picks the visible card from those flags and the closing type, and each
 * navigation button calls FechamentoStepper.exibirEtapas with eleven visibilities in a fixed step
 * order. Network work goes through FechamentoApi, AtivacaoApi and ServicoApi.
 */
package br.net.rallazo.Activity.Fechamento.Instalacao.Radio;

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
import android.text.Html;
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
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FibraStepper;
import br.net.rallazo.Activity.dialog.instalacao.alerta.FechamentoDialogs;
import br.net.rallazo.Activity.dialog.instalacao.alerta.FechamentoRegras;
import br.net.rallazo.Adapter.CobrancaServicoListener;
import br.net.rallazo.Adapter.autocomplete.EquipamentoAutoCompleteAdapter;
import br.net.rallazo.Adapter.fechamento.TipoFechamentoItemListener;
import br.net.rallazo.Adapter.radio.GatewayListener;
import br.net.rallazo.Adapter.radio.RepetidoraListener;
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
import br.net.rallazo.Class.Fechamento.Ativacao.AtivarPlano;
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoEquipamento;
import br.net.rallazo.Class.Fechamento.Estoque.MovimentacaoMaterial;
import br.net.rallazo.Class.Fechamento.Etapas;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemSalva;
import br.net.rallazo.Class.Fechamento.Imagem.ImagensSalvas;
import br.net.rallazo.Class.Fechamento.Radio.Gateway.Gateway;
import br.net.rallazo.Class.Fechamento.Radio.Repetidor.Repetidor;
import br.net.rallazo.Class.Fechamento.mapeamento.gateway.GatewayItem;
import br.net.rallazo.Class.Fechamento.mapeamento.gateway.GatewayLista;
import br.net.rallazo.Class.Fechamento.mapeamento.interfaces.InterfaceItem;
import br.net.rallazo.Class.Fechamento.mapeamento.repetidora.RepetidoraItem;
import br.net.rallazo.Class.Fechamento.mapeamento.repetidora.RepetidoraLista;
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
import br.net.rallazo.Util.dialogs.InterfaceUtil;
import br.net.rallazo.Util.dialogs.assinatura.AssinaturaUtil;
import br.net.rallazo.Util.dialogo.assinatura.VisualizacaoOsUtil;
import br.net.rallazo.Util.dialogs.estoque.DispositivoUtil;
import br.net.rallazo.Util.dialogs.estoque.ImportacaoMaterialUtil;
import br.net.rallazo.Util.dialogs.leitor.LeitorCodigoUtil;
import br.net.rallazo.Util.dialogs.servico.ServicoUtil;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.api.rest.ServicoApi;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.ativacao.AtivarPlanoDao;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.dao.fechamento.DadosFechamentoDao;
import br.net.rallazo.dao.fechamento.EtapasDao;
import br.net.rallazo.dao.fechamento.ImagensSalvasDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.ui.estoque.adapter.EquipamentoAdapter;
import br.net.rallazo.ui.estoque.adapter.MaterialAdapter;
import br.net.rallazo.lista.servico.adapter.ServicoAdapter;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.servicos.requisicoes.fechamento.ativacao.AtivacaoApi;
import br.net.rallazo.Class.Fechamento.Mapeamento.Repetidora.RepetidoraOpcao;
import br.net.rallazo.Class.Fechamento.Mapeamento.Gateway.GatewayOpcao;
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
 * Keeps all closing state in fields instead of passing it between methods, so nearly every handler
 * reads and writes the same fields. The field comments below say which method fills each one and
 * which methods rely on it already being set.
 */
public class FechInstRadioActivity extends AppCompatActivity {
    /*Classes*/
    private Login login;
    /**
     * Closing type in use. selecionarTipoFechamento sets it by matching the spinner text to a
     * description, and configurarSpinnersFechamento sets it from the stored code once a closing
     * was already done. Most step handlers dereference it without a null check, so they rely on
     * one of those having run first.
     */
    private Fechamento fechamento;
    /**
     * Visit being closed, loaded in onCreate from the code in the intent and reloaded by
     * atualizarAtendimento. Its repeater, gateway and interface ids are read to preselect the
     * spinners and are written back once the technician's choice is applied.
     */
    private Atendimento atendimento;
    /**
     * Activation record of the visit; its dadosAtivacao holds the closing id, the interface id as
     * text and the collected signal, which the preview and the signal confirmation read.
     */
    private AtivarPlano ativarPlano;
    /**
     * Persisted step flags of the visit (closing done, finished, images attached, plan activated
     * or enabled, signed, has sale). atualizarEtapasTela decides the visible card from them, which
     * is why most changes are followed by salvarEtapas.
     */
    private Etapas etapas;
    /**
     * Materials picked for movement. The same list instance is handed to MaterialAdapter;
     * preencherDadosFechamento may swap in another list, so removerMaterial pushes the current one
     * back with setMateriais before refreshing.
     */
    private List<Material> materiaisSelecionados;
    /**
     * Equipment picked for movement, shared with EquipamentoAdapter in the same way. Its size also
     * decides whether an upgrade or downgrade visit is billed in salvarDadosFinalizacao.
     */
    private List<Equipamento> equipamentosSelecionados;
    /**
     * Last item chosen in the equipment autocomplete; adicionaEquipamentoEvent refuses to add
     * anything while it is null.
     */
    private Equipamento equipamentoSelecionado;
    /**
     * Closing payload built step by step (type position, billing, services, observation, movement
     * flags and lists) and persisted through DadosFechamentoDao. salvarDadosFinalizacao completes
     * it and mostrarAlertaFechamento sends it as it stands at that moment.
     */
    private DadosFechamento dadosFechamento;
    /**
     * Arrival record whose inicioAtividade is shown on screen and sent as the closing's start
     * time. When none is stored, a new record starting at the current date and time is used.
     */
    private StatusTecnicoAtendimento statusTecnico;
    /**
     * Signature image. carregarImagensSalvas restores it from the saved path, setArquivoAssinatura
     * can replace it, salvarAssinatura persists its path and finalizarAtendimentoEvent uploads it.
     */
    private File arquivoAssinatura;
    /**
     * Persisted record of this visit's image paths, with their sent state, and of the signature
     * path. Each successful camera or gallery result appends an entry, and excluirImagem removes
     * the entry whose path equals the deleted image's absolute path.
     */
    private ImagensSalvas imagensSalvas;
    /**
     * Images of this session in display order; index i matches the i-th child of gridImagens.
     * tirarFoto appends an entry before the camera returns, so while a capture is pending the list
     * holds one entry more than numeroImagens, located at index numeroImagens.
     */
    private List<ImagemFechamento> imagensFechamento;
    /**
     * Services the technician added; avancarServicoEvent copies their ids into dadosFechamento.
     */
    private List<Servico> servicosSelecionados;
    /**
     * Services offered for the current closing type. buscarServicos clears and refills this same
     * instance, which ServicoAdapter and ServicoUtil also receive.
     */
    private List<Servico> servicosDisponiveis;

    /*Listas */
    private List<String> tiposImagensAdicionadas;
    /**
     * Autocomplete source for equipment. An added item is removed from it and a removed item is
     * put back, so the suggestions only offer items not already picked.
     */
    private EquipamentoAutoCompleteAdapter equipamentosAdapter;

    private Unbinder unbinder;
    /**
     * Image type chosen in the picker before the gallery opens; onActivityResult reads it when the
     * GALERIA result arrives and uses PADRAO when it is blank.
     */
    private String tipoImagemSelecionada;
    /**
     * posicaoTipoFechamento is the spinner position of the closing type;
     * configurarSpinnersFechamento restores a billing choice only when it is not null.
     * posicaoServico keeps the last service spinner position.
     */
    private Integer posicaoServico, posicaoTipoFechamento;

    /*View */
    @BindView(R.id.obsFechamentoInsCon)
    EditText obsFechamentoInsCon;
    @BindView(R.id.selecionarInterface)
    Button selecionarInterface;
    @BindView(R.id.interfacePreview)
    TextView interfacePreview;
    @BindView(R.id.addImageEquiCli)
    LinearLayout addImageDocumento;
    @BindView(R.id.avancarAtivarPlano)
    Button avancarAtivarPlano;
    @BindView(R.id.imagensFechamentoCard)
    CardView imagensFechamentoCard;
    @BindView(R.id.verficarNovamente)
    Button verficarNovamente;
    @BindView(R.id.avancarMaterial)
    Button avancarMaterial;
    @BindView(R.id.avancarEquipamento)
    Button avancarEquipamento;
    @BindView(R.id.voltarMaterial)
    Button voltarMaterial;
    @BindView(R.id.equiClientLay)
    LinearLayout equiClientLay;
    @BindView(R.id.verificaConexaoCard)
    CardView verificaConexaoCard;
    @BindView(R.id.voltarEquipamento)
    Button voltarEquipamento;
    @BindView(R.id.voltarTemMovimentacaoMaterial)
    Button voltarTemMovimentacaoMaterial;
    @BindView(R.id.avancarTemMovimentacao)
    Button avancarTemMovimentacao;
    @BindView(R.id.voltarTemMovimentacao)
    Button voltarTemMovimentacao;
    @BindView(R.id.avancarImagem)
    Button avancarImagem;
    @BindView(R.id.voltarImagem)
    Button voltarImagem;
    @BindView(R.id.avancarTemMovimentacaoMaterial)
    Button avancarTemMovimentacaoMaterial;
    @BindView(R.id.temMovimentacaoMaterialCard)
    CardView temMovimentacaoMaterialCard;
    @BindView(R.id.simMovMaterial)
    RadioButton simMovMaterial;
    @BindView(R.id.naoMovMaterial)
    RadioButton naoMovMaterial;
    @BindView(R.id.groupSimNaoMaterial)
    RadioGroup groupSimNaoMaterial;
    @BindView(R.id.equipamentosLista)
    RecyclerView equipamentosLista;
    @BindView(R.id.temMovimentacaoEquipamentoCard)
    CardView temMovimentacaoEquipamentoCard;
    @BindView(R.id.movimentaMateriaisCard)
    CardView movimentaMateriaisCard;
    @BindView(R.id.simMov)
    RadioButton simMov;
    @BindView(R.id.naoMov)
    RadioButton naoMov;
    @BindView(R.id.groupSimNao)
    RadioGroup groupSimNao;
    @BindView(R.id.movimentaEquipamentosCard)
    CardView movimentaEquipamentosCard;
    @BindView(R.id.avancarObservacaoFechamento)
    Button avancarObservacaoFechamento;
    @BindView(R.id.voltarObservacaoFechamento)
    Button voltarObservacaoFechamento;
    @BindView(R.id.observacaoPreview)
    TextView observacaoPreview;
    @BindView(R.id.voltarVerificaConexao)
    Button voltarVerificaConexao;
    @BindView(R.id.observacaoFechamentoCard)
    CardView observacaoFechamentoCard;
    @BindView(R.id.visualizarOS)
    Button visualizarOS;
    @BindView(R.id.fecharAtendimento)
    Button fecharAtendimento;
    @BindView(R.id.avancarPreviewFechamento)
    Button avancarPreviewFechamento;
    @BindView(R.id.materiaisPreview)
    TextView materiaisPreview;
    @BindView(R.id.equipamentosPreview)
    TextView equipamentosPreview;
    @BindView(R.id.dataHoraChegada)
    TextView dataHoraChegada;
    @BindView(R.id.sinalPreview)
    TextView sinalPreview;
    @BindView(R.id.voltarPreviewFechamento)
    Button voltarPreviewFechamento;
    @BindView(R.id.previewFechamentoCard)
    CardView previewFechamentoCard;
    @BindView(R.id.assinaturaFechamento)
    CardView assinaturaFechamentoCard;
    /**
     * Signature preview; carregarImagensSalvas fills it from the saved file and
     * getPreviewAssinatura hands it to callers.
     */
    @BindView(R.id.assinatura_preview)
    ImageView previewAssinatura;
    @BindView(R.id.instalacaoConluidaCard)
    CardView instalacaoConluidaCard;
    @BindView(R.id.voltarTesteConexao)
    Button voltarTesteConexao;
    @BindView(R.id.drawer)
    DrawerLayout drawer;
    @BindView(R.id.finalizarAtendimento)
    Button finalizarAtendimento;
    @BindView(R.id.anexarImagemPreview)
    TextView anexarImagemPreview;
    @BindView(R.id.gateway)
    Spinner gateway;
    @BindView(R.id.repetidora)
    Spinner repetidora;
    @BindView(R.id.geraCobrancaLayout)
    LinearLayout geraCobrancaLayout;
    @BindView(R.id.cobrancaServico)
    Spinner cobrancaServico;
    @BindView(R.id.servicoCobranca)
    Spinner servicoCobranca;
    @BindView(R.id.servicoCobrancaLayout)
    LinearLayout servicoCobrancaLayout;
    @BindView(R.id.servicoCobrancaCard)
    CardView servicoCobrancaCard;
    @BindView(R.id.errorConexaoLabel)
    TextView errorConexaoLabel;
    @BindView(R.id.dadosMapeamento)
    LinearLayout dadosMapeamento;
    @BindView(R.id.materiaisLista)
    RecyclerView materiaisLista;
    @BindView(R.id.gridImagens)
    GridLayout gridImagens;
    @BindView(R.id.equipamentosAutoComplete)
    AutoCompleteTextView equipamentosAutoComplete;
    @BindView(R.id.tipoFechamento)
    Spinner tipoFechamento;
    @BindView(R.id.servicosLista)
    RecyclerView servicosLista;
    @BindView(R.id.errorVerificaConexao)
    TextView errorVerificaConexao;
    @BindView(R.id.testeConexaoLayout)
    LinearLayout testeConexaoLayout;
    /**
     * Progress indicator switched through mostrarProgresso.
     */
    @BindView(R.id.obtendoDados)
    ProgressBar obtendoDados;

    @BindView(R.id.visualizarOSAssinada)
    CardView visualizarOSAssinadaCard;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Repeater, gateway and interface currently chosen. Reloading a list nulls the matching
     * selection, and carregarInterfaces, aplicarInterface and avancarAtivarPlanoEvent dereference
     * them, so they expect the selection events to have run first.
     */
    private RepetidoraItem repetidoraSelecionada;
    private GatewayItem gatewaySelecionado;
    private InterfaceItem interfaceSelecionada;

    /*Alerts */
    private Dialog alertaConectado, alertaObtendoDados, alertaAnexarAssinatura, alertaAnexarImagens;
    /**
     * Progress and status dialogs. None is built in this class; they arrive only through the
     * setters near the end, and each must be set before the code that shows or dismisses it runs.
     */
    private Dialog alertaAtualizandoMaterial, alertaObtendoSinal;
    private Dialog alertaObtendoEquipamento, alertaObtendoAssinatura, alertaPreviewFechamento;
    private Dialog alertaFechamento, atualizandoAtendimento;
    private Dialog alertaMovimentacaoSAP;
    /*Configuracoes */
    private final int maxImagens = 6;
    /**
     * Last billing spinner position; null until configurarSpinnersFechamento or
     * setCobrancaAnterior sets it, and getCobrancaAnterior reports null as 0.
     */
    private Integer cobrancaAnterior = null;

    /**
     * Repeater and gateway lists, empty until replaced through setRepetidoras and setGateways.
     * carregarRepetidoras and carregarGateways build the spinner adapters from whatever these hold
     * at that moment.
     */
    private RepetidoraLista repetidoras = new RepetidoraLista();
    private GatewayLista gateways = new GatewayLista();
    /**
     * Number of image previews in the grid. It is also the index of the pending camera entry in
     * imagensFechamento and the insertion position of the next preview, so it must move in step
     * with both.
     */
    private int numeroImagens = 0;
    /**
     * tirandoFoto keeps atualizarEtapasTela on the image step instead of moving past it. assinado
     * records that a signature file exists and gates finalizarAtendimentoEvent.
     */
    private Boolean tirandoFoto = false, assinado = false;
    /**
     * Image types offered in the picker dialog, starting from the default list and replaceable
     * through setTiposImagens.
     */
    private List<String> tiposImagens = Functions.getTiposImagensPadroes();

    /**
     * While true, the next repeater or gateway selection event applies the visit's stored id
     * instead of the picked position; each flag is cleared after its first use.
     */
    private boolean repetidoraInicial = true, gatewayInicial = true;
    /**
     * assinaturaAtiva blocks a second signature request while one is showing or a signature was
     * restored; lendoCodigoBarras marks that a barcode scan was launched from the equipment step.
     */
    private boolean assinaturaAtiva = false, lendoCodigoBarras = false;
    /********************************************************************************************************
     * Iniciando a activity
     ********************************************************************************************************/
    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible again, for instance on return from the
        // camera, gallery or scanner, so all state below is reloaded from the DAOs. The order
        // matters because later calls read what earlier ones loaded.
        super.onStart();
        // The stepper must be bound before any exibirEtapas call, including the ones reached
        // through the spinner setup further down.
        FechamentoStepper.iniciar(this);
        FechamentoDialogs.bindActivity(this);
        FechamentoApi.buscarDadosIniciais(this, login);

        // Without a stored arrival record, a new one starting now is used; it is not saved here.
        statusTecnico = StatusTecnicoDao.buscar(atendimento.getCodAtendimento());
        if (statusTecnico == null) {
            statusTecnico = new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.getDataHoraAtual());
        }

        ativarPlano = AtivarPlanoDao.buscar(atendimento.getCodAtendimento());
        if (ativarPlano == null) {
            ativarPlano = new AtivarPlano(atendimento.getCodAtendimento());
        }

        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        // A new step record treats the plan as enabled unless the contract still awaits
        // installation, and is saved at once so later reads find it.
        if(etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setPlanoHabilitado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        }
        // Must run after etapas is loaded, because it reads and updates the images-attached flag.
        carregarImagensSalvas();

        // A new closing record is created for the visit and its company but is only persisted
        // later, in onPause or when a step saves it.
        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if(dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(this.atendimento.getCodAtendimento(),
                    this.atendimento.getIdEmpresa());
        }
        AtivacaoApi.buscarRepetidoras(this, login);
        // atualizarDadosChegada reads the observation from dadosFechamento, and
        // configurarSpinnersFechamento reads both etapas and dadosFechamento, so both must follow
        // the loads above.
        atualizarDadosChegada();
        configurarSpinnersFechamento();
        ocultarTesteConexao();
    }



    /********************************************************************************************************
     * Salvando dados ao pausar a activity
     ********************************************************************************************************/
    @Override
    protected void onPause() {
        // Persists visit, steps, closing data and image record, then the signature path, which
        // salvarAssinatura writes into the same image record and saves again. The activation
        // record is saved by the steps that change it and by onBackPressed.
        super.onPause();
        salvarAtendimento();
        salvarEtapas();
        salvarDadosFechamento();
        salvarImagensSalvas();
        salvarAssinatura();

    }

    /********************************************************************************************************
     * Buscando o atendimento informado
     * @param codAtendimento Código do atendimento
     ********************************************************************************************************/
    public void atualizarAtendimento(Long codAtendimento) {
        // Reloads the visit by code and rebuilds every record that depends on it. With no record,
        // or a record without code, the screen is left through onBackPressed.
        atendimento = AtendimentoDao.buscar(codAtendimento);
        if(atendimento == null || atendimento.getCodAtendimento() == null) {
            onBackPressed();
            return;
        }

        // Only informs the technician; the reload continues.
        if(Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor())) {
            Functions.alertInfor(getDrawer(), getString(R.string.nao_possivel_habilitar_plano));
        }

        ativarPlano = AtivarPlanoDao.buscar(atendimento.getCodAtendimento());
        if(ativarPlano == null) {
            ativarPlano = new AtivarPlano(atendimento.getCodAtendimento());
        }

        // A new record enables the plan unless the contract awaits installation. An existing
        // record is re-evaluated by a stricter rule, enabled only when the contract status equals
        // HABILITADO. Both paths save so atualizarEtapasTela sees the new value.
        etapas = EtapasDao.buscar(atendimento.getCodAtendimento());
        if(etapas == null) {
            etapas = new Etapas(atendimento.getCodAtendimento());
            etapas.setPlanoHabilitado(!Objects.equals(atendimento.getStatusContrato(), StatusContrato.AGUARDANDO_INSTALACAO.getValor()));
            salvarEtapas();
        } else {
            etapas.setPlanoHabilitado(Objects.equals(atendimento.getStatusContrato(), StatusContrato.HABILITADO.getValor()));
            salvarEtapas();
        }

        dadosFechamento = DadosFechamentoDao.buscar(atendimento.getCodAtendimento());
        if(dadosFechamento == null) {
            dadosFechamento = new DadosFechamento(atendimento.getCodAtendimento(), atendimento.getIdEmpresa());
        }
        // Rebuilds the spinners and arrival data for the reloaded records, then closes the loading
        // dialog, which must already have been set through setAlertaObtendoDados.
        configurarSpinnersFechamento();
        atualizarDadosChegada();
        ocultarTesteConexao();
        alertaObtendoDados.dismiss();
    }

    /********************************************************************************************************
     * Inicializando a activity
     * @param savedInstanceState  Estado salvo
     ********************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds views and builds the empty lists; the records that depend on the visit are loaded
        // in onStart, which runs after this.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fech_inst_radio);
        // The screen stays on for the whole flow; onBackPressed clears the flag on the way out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ButterKnife has to bind before any view field is touched; onDestroy releases the binding
        // through unbinder.
        unbinder = ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        login = LoginDao.buscar();

        // A missing extra gives code 0, and a code with no stored visit makes requireNonNull
        // throw, ending onCreate there.
        Long codAtendimento = getIntent().getLongExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), 0L);
        atendimento = AtendimentoDao.buscar(codAtendimento);
        Objects.requireNonNull(atendimento);
        // A visit already closed goes straight back through onBackPressed.
        if(atendimento.getFechado()) {
            onBackPressed();
        }

        // The lists must exist before configurarListas, which hands these very instances to the
        // adapters.
        equipamentosSelecionados = new ArrayList<>();
        materiaisSelecionados = new ArrayList<>();
        servicosDisponiveis = new ArrayList<>();
        servicosSelecionados = new ArrayList<>();
        imagensFechamento = new ArrayList<>();
        configurarListas();

        tiposImagensAdicionadas = new ArrayList<>();

        // Both billing layouts start hidden.
        geraCobrancaLayout.setVisibility(View.GONE);
        servicoCobrancaLayout.setVisibility(View.GONE);
    }

    /********************************************************************************************************
     * Carregando as imagens e a assinatura salvas do atendimento
     ********************************************************************************************************/
    private void carregarImagensSalvas() {
        // Without a stored record an empty one is created and saved at once, so nothing is
        // restored on a first entry.
        imagensSalvas = ImagensSalvasDao.buscar(atendimento.getCodAtendimento());
        if(imagensSalvas == null) {
            imagensSalvas = new ImagensSalvas(atendimento.getCodAtendimento());
            salvarImagensSalvas();
        } else {
            // A blank path means no signature. When the file is found, the signature counts as
            // done, its preview is shown, and assinaturaAtiva prevents a new signature request.
            if(imagensSalvas.getAssinatura() != null && !imagensSalvas.getAssinatura().trim().equals("")) {
                arquivoAssinatura = ArquivoUtil.obterArquivo(imagensSalvas.getAssinatura());
                if(arquivoAssinatura != null) {
                    assinado = true;
                    assinaturaAtiva = true;
                    previewAssinatura.setImageBitmap(BitmapFactory.decodeFile(arquivoAssinatura.getAbsolutePath()));
                }
            }

            // Images are rebuilt only while the step is not marked attached; once it is, this
            // block is skipped.
            if(!etapas.getImagensAnexadas() && imagensSalvas.getImagens() != null) {
                // Starts true and turns false when the list is empty or any image is unsent, so
                // the step counts as attached only when at least one image exists and every one
                // was sent.
                boolean fotosEnviadas = true;
                if(imagensSalvas.getImagens().size() <= 0) {
                    fotosEnviadas = false;
                }
                for(ImagemSalva caminho: imagensSalvas.getImagens()) {
                    if(!caminho.isEnviada()) {
                        fotosEnviadas = false;
                    }
                    // Entries whose path is the literal text null are skipped.
                    if(!caminho.getCaminho().equalsIgnoreCase("null")) {
                        File imagem = ArquivoUtil.obterArquivo(caminho.getCaminho());
                        // A path that ArquivoUtil.obterArquivo cannot resolve to a file (null) is
                        // skipped.
                        if(imagem != null) {
                            /*Evitando adicionar a mesma imagem mais de uma vez*/
                            boolean permitido = true;
                            // onStart can run this again while imagensFechamento still holds the
                            // session's images, so a file already listed, compared by file name,
                            // is not added a second time.
                            for(ImagemFechamento temp: imagensFechamento) {
                                if(temp.getArquivo().getName().equals(imagem.getName())) {
                                    permitido = false;
                                    break;
                                }
                            }
                            if(permitido) {
                                String tipo;
                                // The type is the file name's part before the first underscore:
                                // TIPO_1234.jpg gives TIPO. A name without underscore yields the
                                // whole name, and only a name made entirely of underscores splits
                                // into an empty array and gets PADRAO.
                                if(imagem.getName().split("_").length >= 1) {
                                    tipo = imagem.getName().split("_")[0];
                                } else {
                                    tipo = "PADRAO";
                                }
                                imagensFechamento.add(new ImagemFechamento(imagem, tipo, caminho.isEnviada()));
                                tiposImagensAdicionadas.add(tipo);

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // inSampleSize 4 decodes at a quarter of the width and height, and
                                // the result is then stretched to an 80x80 thumbnail.
                                options.inSampleSize = 4;
                                Bitmap compressed = Bitmap.createScaledBitmap(
                                        BitmapFactory.decodeFile(caminho.getCaminho(), options), 80, 80, true);

                                // The new entry sits at index numeroImagens, which
                                // adicionarPreviewImagem reads for the type label and the sent
                                // icon.
                                adicionarPreviewImagem(compressed, numeroImagens);

                                numeroImagens++;
                                if(numeroImagens >= maxImagens) {
                                    addImageDocumento.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                // Only a fully sent set clears tirandoFoto; the computed flag is stored either way
                // and saved.
                if(fotosEnviadas) {
                    tirandoFoto = false;
                }
                etapas.setImagensAnexadas(fotosEnviadas);
                salvarEtapas();
            }
        }
    }

    /********************************************************************************************************
     * Salvando a assinatura gerada
     ********************************************************************************************************/
    public void salvarAssinatura() {
        // Does nothing while no signature file exists.
        if(arquivoAssinatura != null) {
            this.imagensSalvas.setAssinatura(arquivoAssinatura.getAbsolutePath());
            salvarImagensSalvas();
        }
    }

    /********************************************************************************************************
     * Salvando as imagens do atendimento
     ********************************************************************************************************/
    private void salvarImagensSalvas() {
        ImagensSalvasDao.salvar(this.imagensSalvas);
    }

    /********************************************************************************************************
     * Ocultando o layout do teste de conexao
     ********************************************************************************************************/
    private void ocultarTesteConexao() {
        voltarTesteConexao.setVisibility(View.GONE);
        voltarVerificaConexao.setVisibility(View.GONE);
        equiClientLay.setVisibility(View.GONE);
    }

    /********************************************************************************************************
     * Salvando os dados e retornando à tela anterior
     ********************************************************************************************************/
    @Override
    public void onBackPressed() {
        /*Salvando os dados, removendo a opção de manter a tela ligada e voltando a activity*/
        salvarAtendimento();
        // Everything, including the activation record, is persisted before the keep-screen-on flag
        // is cleared and the parent screen opened. onCreate also comes here for an already closed
        // visit.
        salvarAtivacao();
        salvarDadosFechamento();
        salvarEtapas();
        salvarImagensSalvas();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // NavUtils opens the parent activity declared for this one and finishes this screen.
        NavUtils.navigateUpFromSameTask(this);
    }

    /********************************************************************************************************
     * Configurando o menu da Toolbar
     ********************************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_return, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /********************************************************************************************************
     * Detectando seleção do menu
     * @param item Botão selecionado
     ********************************************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The return item only finishes the activity, skipping the saves of onBackPressed; onPause
        // still persists most state. Every item is reported as handled.
        if (item.getItemId() == R.id.menu_return) {
            finish();
        }
        return true;
    }

    /********************************************************************************************************
     * Configurando os spinners de tipos de fechamento e de cobrança
     ********************************************************************************************************/
    private void configurarSpinnersFechamento() {
        // The spinner lists descriptions in the order of atendimento.getFechamentos(). A closing
        // already done is located by its stored code, which also sets this.fechamento.
        List<Fechamento> fechamentoList = atendimento.getFechamentos();

        List<String> listFechamento = new ArrayList<>();
        for(Fechamento fechamento: fechamentoList) {
            listFechamento.add(fechamento.getDescricaoFechamento());
            if(etapas.isFechamentoRealizado()) {
                if(dadosFechamento.getCodFechamento() != null &&
                        fechamento.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    // Position is the index of the matching description; a match on the third
                    // closing type gives 2.
                    posicaoTipoFechamento = listFechamento.size() - 1;
                    this.fechamento = fechamento;
                }
            }
        }

        // A Spinner reports its selection to the listener after an adapter is set, so
        // TipoFechamentoItemListener can fire during this setup.
        tipoFechamento.setOnItemSelectedListener(new TipoFechamentoItemListener(this));
        ArrayAdapter<String> adapterTipoFechamento = new ArrayAdapter<>(this,
                R.layout.layout_item_simples_spinner, listFechamento);
        adapterTipoFechamento.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        tipoFechamento.setAdapter(adapterTipoFechamento);

        if(posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
        }

        // Once a closing is done the chosen type is locked.
        if(etapas.isFechamentoRealizado() && posicaoTipoFechamento != null) {
            tipoFechamento.setSelection(posicaoTipoFechamento);
            tipoFechamento.setEnabled(false);
        }

        /*Atualizando dados dos fechamentos*/
        if (dadosFechamento.getPosicaoTipoFechamento() != null) {
            // Applied last, the position stored in dadosFechamento wins over the selections set
            // above.
            tipoFechamento.setSelection(dadosFechamento.getPosicaoTipoFechamento());
        }

        // The billing listener receives the technician's name; its choices come from the sim_nao
        // array.
        cobrancaServico.setOnItemSelectedListener(new CobrancaServicoListener(this, login.getNomeTecnico()));
        ArrayAdapter<String> adapterCobrancaServico = new ArrayAdapter<>(this,
                R.layout.layout_item_simples_spinner, this.getResources().getStringArray(R.array.sim_nao));
        adapterCobrancaServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        cobrancaServico.setAdapter(adapterCobrancaServico);

        if(posicaoTipoFechamento != null) {
            // Billing position priority: the one stored in dadosFechamento, then cobrancaAnterior,
            // then a default. With neither present and getGeraCobrancaVisitaUpgradeDowngrade
            // false, position 2 is selected; with it true, position 1.
            if(dadosFechamento.getPosicaoCobranca() != null) {
                cobrancaAnterior = dadosFechamento.getPosicaoCobranca();
                cobrancaServico.setSelection(cobrancaAnterior);
            } else {
                if(cobrancaAnterior != null) {
                    cobrancaServico.setSelection(cobrancaAnterior);
                } else {
                    cobrancaServico.setSelection(atendimento.getGeraCobrancaVisitaUpgradeDowngrade() ? 1 : 2);
                }
            }
            /*Atualizando dados do atendimento*/
            if(etapas.isFechamentoRealizado() && dadosFechamento.getPosicaoCobranca() != null) {
                cobrancaServico.setEnabled(false);
            }
        } else {
            // With no known type position, billing falls back to 0 and the spinner keeps its
            // default selection.
            cobrancaAnterior = 0;
        }
    }

    /********************************************************************************************************
     * Configurando a listas de repetidoras
     ********************************************************************************************************/
    public void carregarRepetidoras() {
        // View fields can be null once onDestroy's unbind has run, so a late call does nothing.
        if(repetidora != null) {
            repetidora.setOnItemSelectedListener(new RepetidoraListener(this));

            // Items are cast to RepetidoraItem when selected, so repetidoras.getRepetidoras() must
            // hold RepetidoraItem objects.
            ArrayAdapter<RepetidoraOpcao> adapterRepetidora = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner,
                    repetidoras.getRepetidoras());
            adapterRepetidora.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            repetidora.setAdapter(adapterRepetidora);

            // Reloading the list clears the current repeater until the next selection event, which
            // restores the stored one again.
            repetidoraSelecionada = null;
            repetidoraInicial = true;
        }
    }

    /********************************************************************************************************
     * Configurando a repetidora atribuida ao contrato
     * @param position Posição no Spinner
     ********************************************************************************************************/
    public void selecionarRepetidora(Integer position) {
        // On the first selection event, the contract's stored repeater is applied by id. Later
        // events take the item the user picked. Clearing repetidoraInicial makes the stored value
        // apply only once per loaded list.
        if(repetidoraInicial && atendimento.getIdRepetidora() != null) {
            // Linear search by id; an index equal to the list size means not found. With ids 10,
            // 20, 30 and a stored 20, index ends at 1.
            int index = 0;
            if (atendimento.getIdRepetidora() != null) {
                while (index < repetidoras.getRepetidoras().size() &&
                        atendimento.getIdRepetidora().longValue() !=
                                ((RepetidoraItem) repetidoras.getRepetidoras().get(index)).getId().longValue()) {
                    index++;
                }
            }
            repetidoraInicial = false;
            if (index < repetidoras.getRepetidoras().size()) {
                // Moving the spinner can fire another selection event, which now takes the plain
                // branch and reads the same item.
                repetidora.setSelection(index);
                repetidoraSelecionada = (RepetidoraItem) repetidoras.getRepetidoras().get(index);
            } else {
                // When the stored id is not in the list, the position of the event is used.
                repetidoraSelecionada = (RepetidoraItem) repetidora.getItemAtPosition(position);
            }
        } else {
            repetidoraSelecionada = (RepetidoraItem) repetidora.getItemAtPosition(position);
        }
        // Every repeater selection, initial or not, requests the gateway list again.
        AtivacaoApi.buscarGateways(this, login);
    }

    /********************************************************************************************************
     * Configurando a listas de gateways
     ********************************************************************************************************/
    public void carregarGateways() {
        // Resetting the gateway and interface keeps an interface of the previous gateway from
        // being applied. gatewayInicial is not reset here, unlike repetidoraInicial, so the stored
        // gateway is applied only to the first gateway list loaded in this activity.
        if(gateway != null) {
            gateway.setOnItemSelectedListener(new GatewayListener(FechInstRadioActivity.this));

            ArrayAdapter<GatewayOpcao> adapterGateways = new ArrayAdapter<>(this, R.layout.layout_item_simples_spinner,
                    gateways.getGateways());
            adapterGateways.setDropDownViewResource(R.layout.layout_item_simples_spinner);
            gateway.setAdapter(adapterGateways);

            gatewaySelecionado = null;
            interfaceSelecionada = null;
        }
    }

    /********************************************************************************************************
     * Configurando o gateway atribuido ao contrato
     * @param position Posição no Spinner
     ********************************************************************************************************/
    public void selecionarGateway(Integer position) {
        // Same lookup as for the repeater: the first event applies the visit's stored gateway id
        // when it is in the list, otherwise the event's position.
        if(gatewayInicial && atendimento.getIdGateway() != null) {
            int index = 0;
            if (atendimento.getIdGateway() != null) {
                while (index < gateways.getGateways().size() &&
                        atendimento.getIdGateway().longValue() !=
                                ((GatewayItem) gateways.getGateways().get(index)).getId().longValue()) {
                    index++;
                }
            }
            gatewayInicial = false;
            if (index < gateways.getGateways().size()) {
                gateway.setSelection(index);
                gatewaySelecionado = (GatewayItem) gateways.getGateways().get(index);
            } else {
                gatewaySelecionado = (GatewayItem) gateway.getItemAtPosition(position);
            }
            // Only the initial selection restores the stored interface; a gateway picked later
            // leaves interfaceSelecionada unchanged, for selecionaInterfaceEvent to choose.
            carregarInterfaces();
        } else {
            gatewaySelecionado = (GatewayItem) gateway.getItemAtPosition(position);
        }
    }

    /********************************************************************************************************
     * Configurando a interfaces atribuida ao contrato
     ********************************************************************************************************/
    private void carregarInterfaces() {
        // Restores the visit's stored interface from the selected gateway. Without a stored id or
        // a match nothing is applied and interfaceSelecionada keeps its value.
        if(atendimento.getIdInterface() != null) {
            int index = 0;
            while (index < gatewaySelecionado.getInterfaces().size() &&
                    atendimento.getIdInterface().longValue() !=
                            ((InterfaceItem) gatewaySelecionado.getInterfaces().get(index)).getId().longValue()) {
                index++;
            }
            if (index >= gatewaySelecionado.getInterfaces().size()) {
                return;
            }
            interfaceSelecionada = (InterfaceItem) gatewaySelecionado.getInterfaces().get(index);

            // Writes repeater, gateway and interface back to the visit, so repetidoraSelecionada
            // must already be set, and stores the interface id as text in the activation data
            // before saving both records.
            this.atendimento.setIdRepetidora(repetidoraSelecionada.getId());
            this.atendimento.setIdGateway(gatewaySelecionado.getId());
            this.atendimento.setIdInterface(interfaceSelecionada.getId());

            this.ativarPlano.getDadosAtivacao().setIDInterface(interfaceSelecionada.getId().toString());
            salvarAtendimento();
            salvarAtivacao();

            interfacePreview.setText(interfaceSelecionada.toString());
        }
    }

    /********************************************************************************************************
     * Alterando a visibilidade do progresso de obtenção de dados
     ********************************************************************************************************/
    public void mostrarProgresso(int value) {
        // value is a View visibility constant such as View.GONE; the null check covers calls after
        // onDestroy's unbind.
        if(obtendoDados != null) obtendoDados.setVisibility(value);
    }

    /********************************************************************************************************
     * Carrega lista de equipamentos
     * @param patrimonioTecnico Lista de equipamentos do técnico
     ********************************************************************************************************/
    public void carregarEquipamentos(PatrimonioTecnico patrimonioTecnico) {
        // Source of the suggestions: the equipment in patrimonioTecnico when given; otherwise the
        // technician's local stock, filtered by the visit's SAP branch when the login integrates
        // with SAP.
        if(equipamentosAutoComplete != null) {
            List<Equipamento> equipamentos;
            if(patrimonioTecnico != null && patrimonioTecnico.getEquipamentos() != null) {
                equipamentos = patrimonioTecnico.getEquipamentos();
            } else {
                if(login.getIntegraSap()) {
                    equipamentos = EquipamentoDao.listarPorFilial(login.getCodTecnico(), this.atendimento.getFilialSapTecnico());
                } else {
                    equipamentos = EquipamentoDao.listar(login.getCodTecnico());
                }
            }
            equipamentosAdapter = new EquipamentoAutoCompleteAdapter(this,
                    android.R.layout.simple_list_item_1, equipamentos);
            equipamentosAutoComplete.setAdapter(equipamentosAdapter);
            // Suggestions appear from the first typed character.
            equipamentosAutoComplete.setThreshold(1);
            // Choosing a suggestion adds it at once through onEquipamentoSelecionado.
            equipamentosAutoComplete.setOnItemClickListener((adapterView, view, i, l1) ->
                    onEquipamentoSelecionado(adapterView, view, i, l1));
        }

        // The loading dialog is closed whether or not the list was built; a failure while
        // dismissing is only printed.
        try {
            if (alertaObtendoEquipamento != null)
                alertaObtendoEquipamento.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************************************************************************************************
     * Evento de seleção de equipamento dentro da lista
     * @param adapterView Adapter do item selecionado
     * @param view    View do item
     * @param i       Índice
     * @param l       Identificador
     ********************************************************************************************************/
    private void onEquipamentoSelecionado(AdapterView adapterView, View view, int i, long l) {
        // i is the position in the adapter's current, possibly filtered, list, so the item is read
        // from the adapter and not from the source list.
        equipamentoSelecionado = equipamentosAdapter.getItem(i);
        adicionaEquipamentoEvent();
    }

    /********************************************************************************************************
     * Atualizando dados de chegada em tela
     ********************************************************************************************************/
    private void atualizarDadosChegada() {
        // Reloads the arrival record instead of trusting the field, so a record saved in the
        // meantime is shown.
        this.statusTecnico = StatusTecnicoDao.buscar(this.atendimento.getCodAtendimento());
        if (this.statusTecnico == null) {
            this.statusTecnico = new StatusTecnicoAtendimento(this.atendimento.getCodAtendimento(), DataUtil.getDataHoraAtual());
        }
        dataHoraChegada.setText(DataUtil.formatarDataHora(this.statusTecnico.getInicioAtividade()));

        // A stored non-blank observation replaces the field's text; otherwise whatever was typed
        // stays.
        obsFechamentoInsCon.setText(
                dadosFechamento.getObservacao() != null && !dadosFechamento.getObservacao().trim().equals("") ?
                        dadosFechamento.getObservacao() : obsFechamentoInsCon.getText()
        );
    }

    /**
     * Fills the preview card from current state: images attached as SIM or NAO, the collected
     * signal, one line per equipment and material from their toString, and the typed observation.
     */
    public void atualizarPreview() {
        anexarImagemPreview.setText((etapas.getImagensAnexadas() ? ConstantesFechamento.SIM :
                ConstantesFechamento.NAO).getValor());
        sinalPreview.setText(ativarPlano.getDadosAtivacao().getSinalColetado());
        String equi = "", mat = "";
        for(Equipamento equipamento: equipamentosSelecionados) {
            equi = equi.concat(String.format("%s \n", equipamento.toString()));
        }

        for(Material material: materiaisSelecionados) {
            mat = mat.concat(String.format("%s \n", material.toString()));
        }

        equipamentosPreview.setText(equi);
        materiaisPreview.setText(mat);
        observacaoPreview.setText(obsFechamentoInsCon.getText());
    }


    /********************************************************************************************************
     * Buscando os serviços do tipo de fechamento selecionado
     ********************************************************************************************************/
    private void buscarServicos() {
        // Two chained requests: a token first, then the services of the current closing type with
        // that token. Retrofit delivers both callbacks on the main thread, so they touch views and
        // fields directly.
        Call<ApiResponse> retornoToken = AutenticacaoApi.obterToken();
        retornoToken.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(FechInstRadioActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    return;
                }
                // this.fechamento is read when the token arrives, so a type changed in the
                // meantime is the one queried.
                Call<BuscaServicosResponse> retornoCall = ServicoApi.buscarServicos(fechamento.getCodFechamento(),
                        response.body().getToken());
                retornoCall.enqueue(new Callback<BuscaServicosResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<BuscaServicosResponse> call, @NonNull Response<BuscaServicosResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // possuiVenda is recomputed for each response: false, then true as
                            // soon as one service has isVenda equal to 1.
                            etapas.setPossuiVenda(false);
                            BuscaServicosResponse responseServicos = response.body();
                            // The same list instance is cleared and refilled so ServicoAdapter,
                            // which holds it, sees the new services; each starts unselected.
                            servicosDisponiveis.clear();
                            for (Servico servico : responseServicos.getServicos()) {
                                servico.setSelecionado(false);
                                servicosDisponiveis.add(servico);
                            }

                            for(Servico servico: responseServicos.getServicos()) {
                                if(servico.getIsVenda().equals("1")) {
                                    etapas.setPossuiVenda(true);
                                    break;
                                }
                            }

                            // The visit's services are replaced too, which carregarServicos turns
                            // into the service spinner after the steps are redrawn.
                            atendimento.setServicos(responseServicos.getServicos());
                            atualizarEtapasTela();
                            carregarServicos();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BuscaServicosResponse> call, @NonNull Throwable t) {
                        Toast.makeText(FechInstRadioActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                Toast.makeText(FechInstRadioActivity.this, "Não foi possível obter os serviços, tente novamente!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /********************************************************************************************************
     * Configurando preenchimento em tela da criação de um fechamento anterior
     ********************************************************************************************************/
    public void preencherDadosFechamento() {
        // Restores a finished closing into the locked spinners and preview. Each part has its own
        // try, so a failure in one still lets the others and the locking run; a null stored
        // closing code, for example, ends only the first part.
        try {
            // An empty Fechamento is used when no type matches the stored code.
            Fechamento fechamento = new Fechamento();

            for(Fechamento fech: atendimento.getFechamentos()) {
                if(fech.getCodFechamento().longValue() == dadosFechamento.getCodFechamento().longValue()) {
                    fechamento = fech;
                    break;
                }
            }

            // The type spinner is searched by description; with no match, index ends at the item
            // count.
            int index = 0;
            while (index < tipoFechamento.getAdapter().getCount() &&
                    !tipoFechamento.getAdapter().getItem(index).toString().equals(fechamento.getDescricaoFechamento())) {
                index++;
            }
            tipoFechamento.setSelection(index);

            // Billing is restored only for a type that generates visit billing.
            if(fechamento.getGeraCobrancaVisita()) {
                cobrancaServico.setSelection(dadosFechamento.getPosicaoCobranca());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);

        try {
            anexarImagemPreview.setText((etapas.getImagensAnexadas() ? ConstantesFechamento.SIM :
                    ConstantesFechamento.NAO).getValor());
            sinalPreview.setText(ativarPlano.getDadosAtivacao().getSinalColetado());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without SAP the stored movements hold only codes, so equipment and materials are
            // reloaded from the local DAOs. With SAP the full objects were stored in
            // dadosFechamento and are used directly.
            if(!login.getIntegraSap()) {
                if(dadosFechamento.getMovimentacoesEquipamento() != null) {
                    long [] codProdutos = new long[dadosFechamento.getMovimentacoesEquipamento().size()];
                    for (int i = 0; i < codProdutos.length; i++) {
                        codProdutos[i] = dadosFechamento.getMovimentacoesEquipamento()
                                .get(i).getCodProduto();
                    }
                    equipamentosSelecionados = EquipamentoDao.listarPorCodigos(codProdutos);
                }

                if(dadosFechamento.getMovimentacoesMaterial() != null) {
                    long [] codMateriaiss = new long[dadosFechamento.getMovimentacoesMaterial().size()];
                    for (int i = 0; i < codMateriaiss.length; i++) {
                        codMateriaiss[i] = ((MovimentacaoMaterialItem) dadosFechamento.getMovimentacoesMaterial()
                                .get(i)).getCodMaterial();
                    }
                    materiaisSelecionados = MaterialDao.listarPorCodigos(codMateriaiss);

                    // Quantities come from the stored movements by matching code: a movement of
                    // code 5 with quantity 3 sets quantity 3 on material 5.
                    for(Material mat: materiaisSelecionados) {
                        for(MovimentacaoMaterialItem temp: dadosFechamento.getMovimentacoesMaterial()) {
                            if(temp.getCodMaterial().longValue() == mat.getCodMaterial().longValue()) {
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
            // Same line format as atualizarPreview.
            String equi = "", mat = "";
            for(Equipamento equipamento: equipamentosSelecionados) {
                equi = equi.concat(String.format("%s \n", equipamento.toString()));
            }

            for(Material material: materiaisSelecionados) {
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

    /********************************************************************************************************
     * Método para tirar foto
     * @param tipo Tipo de imagem
     ********************************************************************************************************/
    private void tirarFoto(String tipo) {
        // Set before the camera intent is checked, so the image step stays active even when no
        // camera app answers.
        tirandoFoto = true;

        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // ArquivoUtil names the file from the type and contract; if creation fails, the
                // camera is not opened.
                photoFile = ArquivoUtil.criarArquivoImagem(this, tipo, atendimento.getCodContrato());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The camera writes into this file through a FileProvider URI whose authority is
                // the PROVIDER pattern filled with the package name.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        String.format(ConstantesFechamento.PROVIDER.getValor(), getApplicationContext().getPackageName()), photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                // The entry is added before the result arrives; onActivityResult finds it at index
                // numeroImagens and removes it when the capture is cancelled. With two images
                // shown, the pending entry sits at index 2.
                imagensFechamento.add(new ImagemFechamento(photoFile, tipo));
                tiposImagensAdicionadas.add(tipo);
                startActivityForResult(pictureIntent, CodigoRequisicao.FOTO.getCodigo());
            }
        }
    }

    /********************************************************************************************************
     * Evento de acesso a respostas externas a activity
     * @param requestCode Código de resposta do activity
     * @param resultCode Código de resultado do activity
     * @param resultData Dados retornados do activity
     ********************************************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Handles scanner, camera and gallery results, then, for every request other than a scan,
        // shows only the image step.
        super.onActivityResult(requestCode, resultCode, resultData);

        try {
            // lendoCodigoBarras is set by abrirLeitorMovEquipEvent and cleared when the equipment
            // step is left. A COD_BARRAS result that arrives without it is not parsed and goes
            // through the image handling instead.
            if(requestCode == CodigoRequisicao.COD_BARRAS.getCodigo() && lendoCodigoBarras) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultData);
                if(intentResult != null && intentResult.getContents() != null) {
                    // Colons are stripped and exactly 12 characters are required:
                    // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and goes to
                    // DispositivoUtil.adicionarPorMac, while any other length only shows a toast.
                    String macAddress = intentResult.getContents().replace(":", "");
                    if(macAddress.length() == 12) {
                        DispositivoUtil.adicionarPorMac(this, macAddress);
                    } else {
                        Toast.makeText(this, "MAC inválido, tente novamente!", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Any other request keeps the flow on the image step when atualizarEtapasTela runs
                // next.
                tirandoFoto = true;
            }

            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    // Reads the entry tirarFoto appended; its thumbnail is decoded at a quarter
                    // size and stretched to 80x80 as for restored images.
                    File foto = imagensFechamento.get(numeroImagens).getArquivo();
                    String caminho = foto.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap image = BitmapFactory.decodeFile(caminho, options);
                    Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                    adicionarPreviewImagem(compressed, numeroImagens);

                    numeroImagens++;
                    if (numeroImagens >= maxImagens) {
                        addImageDocumento.setVisibility(View.GONE);
                    }
                    // The path is persisted right away so carregarImagensSalvas can rebuild the
                    // grid on a later onStart.
                    imagensSalvas.getImagens().add(new ImagemSalva(foto));
                    salvarImagensSalvas();
                }

                if (requestCode == CodigoRequisicao.GALERIA.getCodigo()) {
                    // The picked content is first copied to a file for the chosen type, then
                    // copied again into a new image file; only the second file is listed and
                    // saved. When the first copy returns null nothing is added.
                    File imagemTemp = ArquivoUtil.copiarDaUri(this, resultData.getData(), tipoImagemSelecionada,
                            this.atendimento.getCodContrato());
                    if(imagemTemp != null) {
                        // A blank or missing type becomes PADRAO.
                        tipoImagemSelecionada = tipoImagemSelecionada == null ||
                                tipoImagemSelecionada.trim().equals("") ? "PADRAO" : tipoImagemSelecionada;
                        File imagemDst = ArquivoUtil.criarArquivoImagem(this, tipoImagemSelecionada,
                                this.atendimento.getCodContrato());
                        ArquivoUtil.copiarArquivo(imagemTemp, imagemDst);
                        imagensFechamento.add(new ImagemFechamento(imagemDst, tipoImagemSelecionada));
                        tiposImagensAdicionadas.add(tipoImagemSelecionada);

                        String caminho = imagemDst.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap image = BitmapFactory.decodeFile(caminho, options);
                        Bitmap compressed = Bitmap.createScaledBitmap(image, 80, 80, true);

                        adicionarPreviewImagem(compressed, numeroImagens);

                        numeroImagens++;

                        if (numeroImagens >= maxImagens) {
                            addImageDocumento.setVisibility(View.GONE);
                        }

                        imagensSalvas.getImagens().add(new ImagemSalva(imagemDst));
                        salvarImagensSalvas();
                    }
                }
            } else {
                // A cancelled capture drops the pending camera entry from both lists, keeping them
                // aligned with numeroImagens.
                if (requestCode == CodigoRequisicao.FOTO.getCodigo()) {
                    imagensFechamento.remove(numeroImagens);
                    tiposImagensAdicionadas.remove(numeroImagens);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure the pending camera entry is dropped only while it still exists, that
            // is when the list is longer than the count of shown images.
            if (requestCode == CodigoRequisicao.FOTO.getCodigo() && imagensFechamento.size() > numeroImagens) {
                imagensFechamento.remove(numeroImagens);
                tiposImagensAdicionadas.remove(numeroImagens);
            }
        }
        // Arguments follow the step order used in atualizarEtapasTela: cliente, teste, imagem, tem
        // movimentação de equipamento, movimentação de equipamento, tem movimentação de material,
        // movimentação de material, observação, preview, assinatura, finalizado. After the camera or
        // the gallery only the image step is left visible; a scan stays on its own step.
        if (requestCode != CodigoRequisicao.COD_BARRAS.getCodigo()) FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.VISIBLE, View.GONE,
                View.GONE,View.GONE, View.GONE, View.GONE, View.GONE,
                View.GONE, View.GONE);
    }

    /********************************************************************************************************
     * Mostrando o layout de mapeamento
     * @param validaMapeamento Booleano de exibição
     ********************************************************************************************************/
    private void setMapeamentoVisivel(boolean validaMapeamento) {
        int valida = validaMapeamento ? View.VISIBLE : View.GONE;
        dadosMapeamento.setVisibility(valida);
    }

    public void selecionarServico(Integer posicao) {
        // posicao indexes atendimento.getServicos(), the same list carregarServicos built the
        // spinner from.
        this.posicaoServico = posicao;
        dadosFechamento.setIdServico(atendimento.getServicos().get(posicao).getIdServico());
    }

    public void selecionarTipoFechamento(Integer posicao) {
        // Stores and saves the spinner position at once, so configurarSpinnersFechamento can
        // restore it later.
        this.posicaoTipoFechamento = posicao;
        dadosFechamento.setPosicaoTipoFechamento(this.posicaoTipoFechamento);
        salvarDadosFechamento();

        // The type is found by description, first match wins; if none matches, this.fechamento
        // keeps its previous value.
        String tipo = tipoFechamento.getItemAtPosition(posicao).toString();
        for(Fechamento fechamento: this.atendimento.getFechamentos()) {
            if(fechamento.getDescricaoFechamento().equals(tipo)) {
                this.fechamento = fechamento;
                break;
            }
        }

        // Starts the service request for the new type; its callback redraws the steps again when
        // the services arrive.
        buscarServicos();

        this.ativarPlano.getDadosAtivacao().setIdFechamento(fechamento.getCodFechamento());
        salvarAtivacao();

        // The mapping layout (repeater, gateway, interface) is shown only for types that validate
        // mapping.
        setMapeamentoVisivel(this.fechamento.getValidaMapeamento());
        atualizarEtapasTela();
    }

    public void carregarServicos() {
        // Rebuilt from atendimento.getServicos(), in the same order selecionarServico indexes.
        List<Servico> servicoList = atendimento.getServicos();

        List<String> listServico = new ArrayList<>();
        for(Servico servico: servicoList) {
            listServico.add(servico.getDescricao());
        }

        servicoCobranca.setOnItemSelectedListener(new ServicoListener(FechInstRadioActivity.this));
        ArrayAdapter<String> adapterServico = new ArrayAdapter<>(this,
                R.layout.layout_item_simples_spinner, listServico);
        adapterServico.setDropDownViewResource(R.layout.layout_item_simples_spinner);
        servicoCobranca.setAdapter(adapterServico);
    }

    /**
     * Picks the single card to show from the closing type, the step flags, tirandoFoto, the
     * visit's stock movement rule and lendoCodigoBarras. Every branch ends in one exibirEtapas
     * call whose eleven arguments follow the step order listed in onActivityResult.
     */
    private void atualizarEtapasTela() {

        int visibilidadeCliente, visibilidadeTeste, visibilidadeImagem;
        int visibilidadeTemMovEquipamento, visibilidadeMovEquipamento;
        int visibilidadeTemMovMaterial, visibilidadeMovMaterial;
        int visibilidadeObservacao, visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado;

        // All cards start hidden; each branch turns on exactly one, or none.
        visibilidadeCliente = visibilidadeTeste = visibilidadeImagem = View.GONE;
        visibilidadeTemMovEquipamento = visibilidadeMovEquipamento = View.GONE;
        visibilidadeTemMovMaterial = visibilidadeMovMaterial = visibilidadeObservacao = View.GONE;
        visibilidadePreview = visibilidadeAssinatura = visibilidadeFinalizado = View.GONE;

        /*Alterando a visibilidade dos campos de acordo com a etapa*/
        if(fechamento.getCodFechamento() == -100L) {        /* Caso o técnico não selecione um Tipo de fechamento*/
            FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                    visibilidadeImagem, visibilidadeTemMovEquipamento,
                    visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                    visibilidadeMovMaterial, visibilidadeObservacao,
                    visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
        } else if(etapas.isFinalizado()) {                    /* Etapa finalizada */
            // A finished visit shows only the finished card.
            visibilidadeFinalizado = View.VISIBLE;
            FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                    visibilidadeImagem, visibilidadeTemMovEquipamento,
                    visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                    visibilidadeMovMaterial, visibilidadeObservacao,
                    visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
        } else {
            // For types with activation, as FechamentoRegras.isHabilitacao decides from the type
            // and activation record, the observation step's back button is made visible before the
            // card is picked.
            if(FechamentoRegras.isHabilitacao(this.fechamento, this.ativarPlano)) {     /*  Para fechamento com habilitação: etapa Ativar Plano */
                voltarObservacaoFechamento.setVisibility(View.VISIBLE);

                // A closing already done leads either to the signature step or to the locked
                // preview, after preencherDadosFechamento refills it.
                if(etapas.isFechamentoRealizado()) {                 /*  Etapa Fechamento realizado: opção assinatura e finalizado*/
                    preencherDadosFechamento();

                    if(fechamento.getAssinaturaDigitalObrigatoria()) {
                        if(!etapas.isAssinado()) {
                            // A signature is requested only when none is in progress and none
                            // exists; the signature step shows either way.
                            if(!assinaturaAtiva && !assinado) {
                                AssinaturaUtil.solicitarAssinatura(this, this.atendimento.getCodAtendimento());
                            }
                            visibilidadeAssinatura = View.VISIBLE;
                            FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                    visibilidadeImagem, visibilidadeTemMovEquipamento,
                                    visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                    visibilidadeMovMaterial, visibilidadeObservacao,
                                    visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                        } else {
                            // Signed: the preview becomes the last step. setOnClickListener
                            // replaces the listener ButterKnife bound to
                            // avancarPreviewFechamentoEvent, so the button now sends the stored
                            // closing through mostrarAlertaFechamento without the confirmation
                            // dialog, and the back button is hidden.
                            FechamentoStepper.setTextoBotaoAvancar(getString(R.string.finalziar_atendimento));
                            avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                            avancarPreviewFechamento.setOnClickListener(this::onFinalizarAssinado);
                            /*Alterando a visibilidade dos campos de acordo com a etapa*/
                            voltarPreviewFechamento.setVisibility(View.GONE);
                            visibilidadePreview = View.VISIBLE;
                            FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                    visibilidadeImagem, visibilidadeTemMovEquipamento,
                                    visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                    visibilidadeMovMaterial, visibilidadeObservacao,
                                    visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                        }
                    } else {
                        /*Alterando a visibilidade dos campos de acordo com a etapa*/
                        FechamentoStepper.setTextoBotaoAvancar(getString(R.string.finalziar_atendimento));
                        // No signature required: the same final preview, with the same listener
                        // replacement.
                        avancarPreviewFechamento.setCompoundDrawables(null, null, null, null);
                        avancarPreviewFechamento.setOnClickListener(this::onFinalizarPadrao);
                        voltarPreviewFechamento.setVisibility(View.GONE);
                        visibilidadePreview = View.VISIBLE;
                        FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                visibilidadeImagem, visibilidadeTemMovEquipamento,
                                visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                visibilidadeMovMaterial, visibilidadeObservacao,
                                visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);

                    }
                } else {
                    // The flow is past the connection test when the contract no longer awaits
                    // installation or the plan was activated; otherwise the client card is shown.
                    if((this.atendimento.getStatusContrato() != null &&
                            !this.atendimento.getStatusContrato().equals(StatusContrato.AGUARDANDO_INSTALACAO.getValor()))
                            || etapas.isPlanoAtivado()) {
                        // Order of checks: a pending photo keeps the image step; required images
                        // not yet attached show the image step; then the equipment rule picks the
                        // list, the question card or, without stock movement, the observation.
                        if(!tirandoFoto) {
                            if(!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
                                visibilidadeImagem = View.VISIBLE;
                                FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                        visibilidadeImagem, visibilidadeTemMovEquipamento,
                                        visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                        visibilidadeMovMaterial, visibilidadeObservacao,
                                        visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                            } else {
                                if(atendimento.getMovimentaEstoqueAtendimento() &&
                                        !atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())){
                                    // Rule SIM goes straight to the equipment list; any other rule
                                    // except NAO asks first, unless a scan was launched, in which
                                    // case the list stays open for its result.
                                    if(atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                                        visibilidadeMovEquipamento = View.VISIBLE;
                                        FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                                visibilidadeImagem, visibilidadeTemMovEquipamento,
                                                visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                                visibilidadeMovMaterial, visibilidadeObservacao,
                                                visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                                    } else if(lendoCodigoBarras) {
                                        visibilidadeMovEquipamento = View.VISIBLE;
                                        FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                                visibilidadeImagem, visibilidadeTemMovEquipamento,
                                                visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                                visibilidadeMovMaterial, visibilidadeObservacao,
                                                visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                                    } else {
                                        visibilidadeTemMovEquipamento = View.VISIBLE;
                                        FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                                visibilidadeImagem, visibilidadeTemMovEquipamento,
                                                visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                                visibilidadeMovMaterial, visibilidadeObservacao,
                                                visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                                    }
                                } else {
                                    visibilidadeObservacao = View.VISIBLE;
                                    FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                            visibilidadeImagem, visibilidadeTemMovEquipamento,
                                            visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                            visibilidadeMovMaterial, visibilidadeObservacao,
                                            visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                                }

                            }
                        } else {
                            visibilidadeImagem = View.VISIBLE;
                            FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                    visibilidadeImagem, visibilidadeTemMovEquipamento,
                                    visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                    visibilidadeMovMaterial, visibilidadeObservacao,
                                    visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                        }
                        // The connection test layout is hidden in all these cases.
                        getTesteConexaoLayout().setVisibility(View.GONE);
                    } else { /* Teste de conexão */
                        // Connection step for contracts still awaiting installation without an
                        // activated plan.
                        visibilidadeCliente = View.VISIBLE;
                        FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                visibilidadeImagem, visibilidadeTemMovEquipamento,
                                visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                visibilidadeMovMaterial, visibilidadeObservacao,
                                visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                    }
                    /*Alterando o layout de acordo com os dados*/

                    FechamentoStepper.exibirPassos(View.VISIBLE, View.VISIBLE,
                            View.VISIBLE, View.VISIBLE, View.VISIBLE,
                            View.VISIBLE,View.VISIBLE, View.GONE, View.VISIBLE,
                            View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                    // Restores the avancar text and the forward icon that the finishing branches
                    // remove.
                    FechamentoStepper.setTextoBotaoAvancar(getString(R.string.avancar));
                    avancarPreviewFechamento.setCompoundDrawables(null,null,
                            this.getDrawable(R.drawable.icone_botao_prosseguir_24px),null);
                }
            } else {                                /* Tipos de fechamento sem habilitação */
                // Types without activation skip the connection test, the image gate and the
                // movement steps here: the observation comes first, or the image step while a
                // photo is pending.
                if(!etapas.isFechamentoRealizado()) {
                    if(!tirandoFoto) {
                        visibilidadeObservacao = View.VISIBLE;
                        FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                visibilidadeImagem, visibilidadeTemMovEquipamento,
                                visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                visibilidadeMovMaterial, visibilidadeObservacao,
                                visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                    } else {
                        visibilidadeImagem = View.VISIBLE;
                        FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                visibilidadeImagem, visibilidadeTemMovEquipamento,
                                visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                visibilidadeMovMaterial, visibilidadeObservacao,
                                visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                    }
                    /*Alterando o layout de acordo com os dados*/
                    FechamentoStepper.exibirPassos(View.VISIBLE, View.VISIBLE,
                            View.VISIBLE, View.VISIBLE, View.VISIBLE,
                            View.VISIBLE,View.VISIBLE, View.VISIBLE, View.GONE,
                            View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                    // Compared with the activation branch, exibirPassos above swaps its eighth and
                    // ninth values, and the advance text becomes the finish label without icon.
                    FechamentoStepper.setTextoBotaoAvancar(getString(R.string.finalziar_atendimento));
                    avancarPreviewFechamento.setCompoundDrawables(null,null,null,null);
                } else {
                    if(!etapas.isFinalizado()) {
                        // Closing done but not finished: locked preview whose button, as in the
                        // activation branch, is rebound to send directly.
                        preencherDadosFechamento();
                        FechamentoStepper.setTextoBotaoAvancar(getString(R.string.finalziar_atendimento));
                        avancarPreviewFechamento.setCompoundDrawables(null,null,null,null);
                        avancarPreviewFechamento.setOnClickListener(this::onFinalizarAlternativo);
                        /*Alterando a visibilidade dos campos de acordo com a etapa*/
                        voltarPreviewFechamento.setVisibility(View.GONE);
                        visibilidadePreview = View.VISIBLE;
                        FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                visibilidadeImagem, visibilidadeTemMovEquipamento,
                                visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                visibilidadeMovMaterial, visibilidadeObservacao,
                                visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                    } else {
                        visibilidadeFinalizado = View.VISIBLE;
                        FechamentoStepper.exibirEtapas(visibilidadeCliente, visibilidadeTeste,
                                visibilidadeImagem, visibilidadeTemMovEquipamento,
                                visibilidadeMovEquipamento, visibilidadeTemMovMaterial,
                                visibilidadeMovMaterial, visibilidadeObservacao,
                                visibilidadePreview, visibilidadeAssinatura, visibilidadeFinalizado);
                    }
                }
            }
        }
    }

    /**
     * The onFinalizar handlers all behave the same: each shows the sending dialog and sends
     * dadosFechamento as stored, without rebuilding it.
     */
    private void onFinalizarAssinado(View v) {
        mostrarAlertaFechamento();
    }

    private void onFinalizarPadrao(View v) {
        mostrarAlertaFechamento();
    }

    private void onFinalizarAlternativo(View v) {
        mostrarAlertaFechamento();
    }

    /**
     * Sets up the same locked final preview as the finishing branches of atualizarEtapasTela, with
     * the preview card shown alone and the button rebound to send directly.
     */
    public void prepararFinalizacao() {
        preencherDadosFechamento();
        FechamentoStepper.setTextoBotaoAvancar(getString(R.string.finalziar_atendimento));
        avancarPreviewFechamento.setCompoundDrawables(null,null,null,null);
        avancarPreviewFechamento.setOnClickListener(this::onFinalizarUnico);
        /*Alterando a visibilidade dos campos de acordo com a etapa*/
        voltarPreviewFechamento.setVisibility(View.GONE);
        FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                View.GONE,View.GONE, View.GONE, View.GONE, View.VISIBLE,
                View.GONE, View.GONE);
    }

    private void onFinalizarUnico(View v) {
        mostrarAlertaFechamento();
    }

    /********************************************************************************************************
     * Configurando as recyclerviews (equipamento, material e serviços)
     ********************************************************************************************************/
    private void configurarListas() {
        /*Carregando a lista de equipamentos*/
        equipamentosLista.setAdapter(new EquipamentoAdapter(equipamentosSelecionados, this));
        // Vertical linear layouts; each adapter receives the field list itself.
        RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        equipamentosLista.setLayoutManager(layout);

        /*Carregando a lista de materiais*/
        materiaisLista.setAdapter(new MaterialAdapter(materiaisSelecionados, this));
        RecyclerView.LayoutManager layout2 = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        materiaisLista.setLayoutManager(layout2);

        /*Carregando a lista de servicos*/
        servicosLista.setAdapter(new ServicoAdapter(servicosSelecionados, this, servicosDisponiveis));
        RecyclerView.LayoutManager layout3 = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        servicosLista.setLayoutManager(layout3);
    }

    /********************************************************************************************************
     * Evento de click do botão para adição de equipamento
     ********************************************************************************************************/
    @OnClick(R.id.adicionaEquipamento)
    public void adicionaEquipamentoEvent()  {
        // Requires both a chosen item and non-blank text, so clearing the field cancels the
        // choice.
        if(equipamentoSelecionado == null || equipamentosAutoComplete.getText().toString().trim().equals("")) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.voce_deve_selecionar_equipamento_primeiro));
        } else {
            Long selecionado = equipamentoSelecionado.getCodProduto();
            // The item is read again from the local DAO for this technician; if it is not found
            // nothing is added, but the list is still refreshed.
            Equipamento equipamento = EquipamentoDao.buscar(this.login.getCodTecnico(), selecionado);
            if(equipamento != null) {
                boolean permiteVariasMovMesmoTipoEquip = atendimento.getRegraMovimentacao().isPermiteVariasMovMesmoTipoEquip();
                // Functions.validaMovimentacaoEquipamento decides, against the current selection,
                // the multiple-same-type rule and SAP mode, whether this item may be added.
                boolean permitido = Functions.validaMovimentacaoEquipamento(equipamento, equipamentosSelecionados,
                        permiteVariasMovMesmoTipoEquip, login.getIntegraSap());
                if(permitido) {
                    equipamentosSelecionados.add(equipamento);
                    limparSelecaoEquipamento(equipamentoSelecionado);
                } else if(!permiteVariasMovMesmoTipoEquip) {
                    Functions.DialogPers(this,
                            getString(R.string.nao_permitido_mov_equipamento_tipo),
                            getString(R.string.btn_ok));
                }
            }
            ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter()))
                    .setEquipamentos(equipamentosSelecionados);
            Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
        }
    }

    /********************************************************************************************************
     * Método para remover equipamento da recyclerview
     * @param equipamento Equipamento selecionado
     ********************************************************************************************************/
    public void removerEquipamento(Equipamento equipamento) {
        // Finds the first selected item with the same product code, removes it and offers it again
        // in the autocomplete.
        if(equipamento != null) {
            int index = 0;

            while(index < equipamentosSelecionados.size() &&
                    !(equipamentosSelecionados.get(index).getCodProduto().longValue() ==
                            equipamento.getCodProduto().longValue())) {
                index++;
            }
            equipamentosSelecionados.remove(index);
            devolverEquipamento(equipamento);
        }
        ((EquipamentoAdapter) Objects.requireNonNull(equipamentosLista.getAdapter())).
                setEquipamentos(equipamentosSelecionados);
        Objects.requireNonNull(equipamentosLista.getAdapter()).notifyDataSetChanged();
    }

    /********************************************************************************************************
     * Método para limpar a seleção do Autocomplete de Equipamento
     * @param equipamento Equipamento selecionado
     ********************************************************************************************************/
    private void limparSelecaoEquipamento(Equipamento equipamento) {
        // Removes the added item from the suggestions and clears the text, so
        // adicionaEquipamentoEvent refuses until a new pick.
        equipamentosAdapter.remove(equipamento);
        equipamentosAutoComplete.setText("");
    }

    /********************************************************************************************************
     * Método para devolver equipamento para o Autocomplete de Equipamento
     * @param equipamento Equipamento selecionado
     ********************************************************************************************************/
    private void devolverEquipamento(Equipamento equipamento) {
        equipamentosAdapter.add(equipamento);
    }

    /********************************************************************************************************
     * Evento de click do botão para seleção de interface
     ********************************************************************************************************/
    @OnClick(R.id.selecionarInterface)
    public void selecionaInterfaceEvent() {
        // Choosing an interface needs a gateway with at least one interface; InterfaceUtil then
        // handles the picking.
        if(this.gatewaySelecionado == null || this.gatewaySelecionado.getInterfaces() == null ||
            this.gatewaySelecionado.getInterfaces().size() <= 0) {

            Functions.alertInfor(findViewById(R.id.drawer), "Esse gateway não possui Interface para selecionar...");
        } else {
            InterfaceUtil.selecionarInterface(this);
        }
    }

    /********************************************************************************************************
     * Evento de click do botão para seleção de material
     ********************************************************************************************************/
    @OnClick(R.id.selecionarMaterial)
    public void selecionarMaterialEvent() {
        // Materials are chosen through ImportacaoMaterialUtil with the technician's SAP branch of
        // this visit.
        ImportacaoMaterialUtil.selecionarMaterial(this, atendimento.getFilialSapTecnico());
    }

    /**
     * The flag is set before the scanner opens, so onActivityResult accepts the COD_BARRAS result
     * and atualizarEtapasTela keeps the equipment list visible meanwhile.
     */
    @OnClick(R.id.abrirLeitorMovEquip)
    public void abrirLeitorMovEquipEvent() {
        lendoCodigoBarras = true;
        LeitorCodigoUtil.abrirLeitor(this);
    }

    /********************************************************************************************************
     * Salvando ativação do cliente
     ********************************************************************************************************/
    public void salvarAtivacao() {
        AtivarPlanoDao.salvar(this.ativarPlano);
    }

    /********************************************************************************************************
     * Salvando etapas de atendimento
     ********************************************************************************************************/
    public void salvarEtapas() {
        EtapasDao.salvar(this.etapas);
    }

    /********************************************************************************************************
     * Salvando o fechamento de instalação
     ********************************************************************************************************/
    public void salvarDadosFechamento() {
        DadosFechamentoDao.salvar(this.dadosFechamento);
    }


    /********************************************************************************************************
     * Removendo material selecionado
     * @param material Material da recyclerview
     ********************************************************************************************************/
    public void removerMaterial(Material material) {
        // Removes the first selected material with the same code, then hands the list back to the
        // adapter.
        if(material != null) {
            int index = 0;
            while(index < materiaisSelecionados.size() &&
                    !(materiaisSelecionados.get(index).getCodMaterial().longValue() ==
                            material.getCodMaterial().longValue())) {
                index++;
            }
            materiaisSelecionados.remove(index);
        }
        ((MaterialAdapter) Objects.requireNonNull(materiaisLista.getAdapter())).setMateriais(materiaisSelecionados);
        Objects.requireNonNull(materiaisLista.getAdapter()).notifyDataSetChanged();
    }

    /********************************************************************************************************
     * Evento de avanço da ativação do plano
     ********************************************************************************************************/
    @OnClick(R.id.avancarAtivarPlano)
    public void avancarAtivarPlanoEvent() {
        // With mapping, an interface of the chosen gateway is required; the selection is written
        // to the visit, which also needs repetidoraSelecionada, and the signal is collected
        // through AtivacaoApi.
        if(this.fechamento.getValidaMapeamento()) {
            if(this.gatewaySelecionado == null || this.gatewaySelecionado.getInterfaces() == null || this.gatewaySelecionado.getInterfaces().size() == 0 ||
                    this.interfaceSelecionada == null) {
                Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_selecionar_uma_interface));
            } else {
                this.atendimento.setIdRepetidora(repetidoraSelecionada.getId());
                this.atendimento.setIdGateway(gatewaySelecionado.getId());
                this.atendimento.setIdInterface(interfaceSelecionada.getId());
                salvarAtendimento();

                AtivacaoApi.coletarSinal(this, login);
            }
        } else {
            // Without mapping no signal is collected: it is stored empty, so
            // mostrarConfirmacaoSinal shows the not-collected message.
            salvarAtendimento();
            ativarPlano.getDadosAtivacao().setSinalColetado("");
            salvarAtivacao();
            mostrarConfirmacaoSinal();
        }
    }

    public void mostrarConfirmacaoSinal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirmar_valor_sinal));
        String sinalMsg;
        // Null or empty signal gives the not-collected message. Otherwise the value is parsed as
        // an integer, and a non-numeric value makes Integer.parseInt throw. Bands: -76 or lower
        // muito ruim, -75 to -73 ruim, -72 to -70 regular, above -70 bom; so -74 is ruim and -65
        // bom.
        if(ativarPlano.getDadosAtivacao().getSinalColetado() == null ||
                ativarPlano.getDadosAtivacao().getSinalColetado().equals("")) {
            sinalMsg = String.format("Atenção, %s a qualidade do sinal de rádio não pode ser coletado.",
                    login.getNomeTecnico());
        } else {
            Integer sinal = Integer.parseInt(ativarPlano.getDadosAtivacao().getSinalColetado());
            if(sinal <= -76) {
                sinalMsg = String.format("A qualidade do sinal de rádio coletado está em <b>%s</b> (muito ruim), o que é abaixo do aceitável, o plano poderá ser ativado, porém um aviso será enviado para os gestores responsáveis, informando sobre a qualidade do sinal.", sinal);
            } else if(sinal <= -73) {
                sinalMsg = String.format("A qualidade do sinal de rádio coletado está em <b>%s</b> (ruim), o que é abaixo do aceitável, o plano poderá ser ativado, porém um aviso será enviado para os gestores responsáveis, informando sobre a qualidade do sinal.", sinal);
            } else if(sinal <= -70) {
                sinalMsg = String.format("A qualidade do sinal coletado está em <b>%s</b> (regular)", sinal);
            } else {
                sinalMsg = String.format("A qualidade do sinal coletado está em <b>%s</b> (bom)", sinal);
            }
        }

        // Html.fromHtml renders the bold value; confirming runs confirmarAtivacao, cancelling does
        // nothing.
        builder.setMessage(Html.fromHtml(sinalMsg))
                .setPositiveButton(getString(R.string.confirmar), (di,i) -> confirmarAtivacao(di, i))
                .setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {});
        builder.create().show();
    }

    private void confirmarAtivacao(DialogInterface dialog, int which) {
        // Stamps the closing type and visit into the activation data, plus the interface id when
        // mapping is validated, which then requires interfaceSelecionada. The record is saved
        // before AtivacaoApi.ativarPlano is called.
        this.ativarPlano.getDadosAtivacao().setIdFechamento(fechamento.getCodFechamento());
        this.ativarPlano.getDadosAtivacao().setCodAtendimento(this.atendimento.getCodAtendimento());
        if(this.fechamento.getValidaMapeamento()) {
            this.ativarPlano.getDadosAtivacao().setIDInterface(this.interfaceSelecionada.getId().toString());
        }
        salvarAtivacao();

        AtivacaoApi.ativarPlano(this, login);
    }

    /********************************************************************************************************
     * Evento de troca para tela de teste
     ********************************************************************************************************/
    @OnClick(R.id.avancarTesteConexao)
    public void avancarTesteEvent() {
        // Required images not yet attached send the flow to the image step; otherwise
        // avancarMovimentacao picks the movement step.
        if(fechamento.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE,View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE);
        } else {
            avancarMovimentacao();
        }
    }

    /********************************************************************************************************
     * Exibindo novamente o layout de teste de conexão
     ********************************************************************************************************/
    @OnClick(R.id.verficarNovamente)
    public void verficarNovamenteEvent() {
        // Shows the test layout again and hides this button.
        getTesteConexaoLayout().setVisibility(View.VISIBLE);
        getVerficarNovamente().setVisibility(View.GONE);
    }

    /********************************************************************************************************
     * Retornando da etapa de imagens
     ********************************************************************************************************/
    @OnClick(R.id.voltarImagem)
    public void voltarImagemEvent() {
        // Only types without activation return to the observation; for activation types the card
        // stays. tirandoFoto is cleared in both cases.
        if(!FechamentoRegras.isHabilitacao(this.fechamento, this.ativarPlano)) {
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE);
        }
        tirandoFoto = false;
    }

    /********************************************************************************************************
     * Evento de upload de imagens
     ********************************************************************************************************/
    @OnClick(R.id.avancarImagem)
    public void avancarImagemEvent() {
        // possuiTiposObrigatorios compares the closing's required types with the types added.
        // Required images with every type present: upload when any image exists, else move on.
        // Types missing: warning only. Optional images: upload when any exist, else clear
        // tirandoFoto and move on.
        boolean permitido = ArquivoUtil.possuiTiposObrigatorios(fechamento.getImagensFechamento(), tiposImagensAdicionadas);
        //Se a etapa estiver ativa, portanto é obrigatório ter as imagens
        if(fechamento.getImagensConclusaoVisita() && permitido) {
            if (imagensFechamento.size() > 0) {
                // The button is hidden and the upload dialog shown before enviarImagens starts.
                avancarImagem.setVisibility(View.GONE);
                alertaAnexarImagens.show();
                FechamentoApi.enviarImagens(this, login, atendimento, imagensFechamento);
            } else {
                avancarMovimentacao();
            }
        } else if(fechamento.getImagensConclusaoVisita() && !permitido){
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.voce_deve_todos_tipos_imagens));
        } else if(!fechamento.getImagensConclusaoVisita() && imagensFechamento.size() > 0) {
            avancarImagem.setVisibility(View.GONE);
            alertaAnexarImagens.show();
            FechamentoApi.enviarImagens(this, login, atendimento, imagensFechamento);
        } else if(!fechamento.getImagensConclusaoVisita()) {
            tirandoFoto = false;
            avancarMovimentacao();
        } else {
            atualizarPreview();
            FibraStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE,View.GONE, View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE);
        }
    }

    /********************************************************************************************************
     * Retornando da movimentação de equipamentos
     ********************************************************************************************************/
    @OnClick(R.id.voltarEquipamento)
    public void voltarEquipamentoEvent() {
        // Leaving the equipment step ends barcode mode. With OPCIONAL equipment movement the
        // question card returns; otherwise the image step, which changes nothing when images are
        // not due or already attached.
        lendoCodigoBarras = false;
        if(atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE);
        } else {
            mostrarEtapaImagem();
        }
    }

    /********************************************************************************************************
     * Evento de avanço a partir da movimentação de equipamentos
     ********************************************************************************************************/
    @OnClick(R.id.avancarEquipamento)
    public void avancarEquipamentoEvent() {
        // At least one item is required unless the visit already has a DocEntry. Then the material
        // rule decides: SIM refreshes materials and opens the list, any other rule except NAO asks
        // first, and NAO or no stock movement goes to the observation.
        if(equipamentosSelecionados.size() < 1 && atendimento.getDocEntry() == null) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_equipamento_alert));
        } else {
            lendoCodigoBarras = false;
            // Equipment movement is marked on even when the list is empty because a DocEntry
            // exists.
            dadosFechamento.setMovimentaEquipamento(true);
            if (atendimento.getMovimentaEstoqueAtendimento() &&
                    !atendimento.getRegraMovimentacao().getMovimentaMaterial()
                            .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    mostrarAlertaMaterial();
                    FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE);
                } else {
                    FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE);
                }
            } else {
                FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
                        View.GONE, View.GONE);
            }
        }
    }

    /********************************************************************************************************
     * Retornando para a movimentação de equipamentos
     ********************************************************************************************************/
    @OnClick(R.id.voltarMaterial)
    public void voltarMaterialEvent() {
        // Back from materials: the material question for OPCIONAL, the equipment step when
        // equipment moves, otherwise the image step.
        if(atendimento.getMovimentaEstoqueAtendimento()) {
            if (atendimento.getRegraMovimentacao().getMovimentaMaterial()
                    .equalsIgnoreCase(OpcaoMovimentacao.OPCIONAL.name())) {
                FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE);
            } else if(!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                mostrarMovimentacaoEquipamento();
            } else {
                mostrarEtapaImagem();
            }
        } else {
            mostrarEtapaImagem();
        }
    }

    /********************************************************************************************************
     * Evento de avanço para a observação de fechamento
     ********************************************************************************************************/
    @OnClick(R.id.avancarMaterial)
    public void avancarMaterialEvent() {
        // Materials are required only when movement was chosen and no DocEntry exists; passing
        // marks material movement on in every case.
        if(materiaisSelecionados.size() < 1 && atendimento.getDocEntry() == null && dadosFechamento.isMovimentaMaterial()) {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.movimentacao_material_alert));
        } else {
            dadosFechamento.setMovimentaMaterial(true);
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE);
        }
    }

    /********************************************************************************************************
     * Retornando a partir da observação de fechamento
     ********************************************************************************************************/
    @OnClick(R.id.voltarObservacaoFechamento)
    public void voltarObservacaoFechamentoEvent() {
        // Only activation types go back; the previous card is materials, then equipment, then
        // images, skipping each step whose rule is NAO.
        if(FechamentoRegras.isHabilitacao(this.fechamento, this.ativarPlano)) {
            if(atendimento.getMovimentaEstoqueAtendimento()) {
                if (!atendimento.getRegraMovimentacao().getMovimentaMaterial()
                        .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoMaterial();
                } else if(!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                    mostrarMovimentacaoEquipamento();
                } else {
                    mostrarEtapaImagem();
                }
            } else {
                mostrarEtapaImagem();
            }
        }
    }

    /********************************************************************************************************
     * Avançando a partir da observação de fechamento
     ********************************************************************************************************/
    @OnClick(R.id.avancarObservacaoFechamento)
    public void avancarObservacaoFechamentoEvent() {
        // A non-blank observation is required and saved before moving on. Next card: billing when
        // Functions.hasExibeCobranca allows it, the preview for activation types, the image step
        // when images are still due, otherwise the preview.
        if(!obsFechamentoInsCon.getText().toString().trim().equals("")) {
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
            salvarDadosFechamento();

            if(Functions.hasExibeCobranca(fechamento, atendimento)) {
                // The billing card is reached by its Etapa position instead of the eleven
                // visibilities.
                FechamentoStepper.exibirEtapa(FechamentoStepper.Etapa.ServicoCobrancaCard.getPosicao());
            } else if(FechamentoRegras.isHabilitacao(this.fechamento, this.ativarPlano)) {
                atualizarPreview();
                FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE,View.GONE, View.GONE, View.GONE, View.VISIBLE,
                        View.GONE, View.GONE);
            } else if(!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
                tirandoFoto = true;
                FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.VISIBLE, View.GONE,
                        View.GONE,View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE);
            } else {
                atualizarPreview();
                FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE,View.GONE, View.GONE, View.GONE, View.VISIBLE,
                        View.GONE, View.GONE);
            }
        } else {
            Functions.alertInfor(findViewById(R.id.drawer), getString(R.string.deve_fornecer_observacao));
        }
    }

    /********************************************************************************************************
     * Salvando os serviços selecionados e avançando
     ********************************************************************************************************/
    @OnClick(R.id.avancarServico)
    public void avancarServicoEvent() {
        // Service ids are copied in selection order into dadosFechamento without saving it here;
        // onPause and salvarDadosFinalizacao persist it. The next card follows the same rules as
        // after the observation, minus billing.
        List<Long> servicosIds = new ArrayList<>();
        for(Servico servico: servicosSelecionados) {
            servicosIds.add(servico.getIdServico());
        }
        dadosFechamento.setIdsServicos(servicosIds);

        Log.e("#avancarServicoEvent", "Entrou");

        if(FechamentoRegras.isHabilitacao(this.fechamento, this.ativarPlano)) {
            atualizarPreview();
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE,View.GONE, View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE);
        } else if(!etapas.getImagensAnexadas() && fechamento.getImagensConclusaoVisita()) {
            tirandoFoto = true;
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE,View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE);
        } else {
            atualizarPreview();
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE,View.GONE, View.GONE, View.GONE, View.VISIBLE,
                    View.GONE, View.GONE);
        }
    }

    /********************************************************************************************************
     * Evento de retorno para Observação de Fechamento
     ********************************************************************************************************/
    @OnClick(R.id.voltarServico)
    public void voltarServicoEvent() {
        FechamentoStepper.exibirEtapa(FechamentoStepper.Etapa.ObservacaoFechamento.getPosicao());
    }

    /********************************************************************************************************
     * Evento de adição de serviço
     ********************************************************************************************************/
    @OnClick(R.id.selecionarServicos)
    public void adicionarServicoEvent() {
        ServicoUtil.adicionarServico(this, fechamento, servicosDisponiveis, servicosSelecionados, servicosLista);
    }

    /********************************************************************************************************
     * Retornando a partir do preview do fechamento
     ********************************************************************************************************/
    @OnClick(R.id.voltarPreviewFechamento)
    public void voltarPreviewFechamentoEvent() {
        // Back from the preview: the observation for activation types, the image step when images
        // are not attached, otherwise the observation.
        if(FechamentoRegras.isHabilitacao(fechamento, ativarPlano)) {
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE);
        } else if(!etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE);
        } else {
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE);
        }
    }

    /********************************************************************************************************
     * Evento de troca para tela de finalizar
     ********************************************************************************************************/
    @OnClick(R.id.avancarPreviewFechamento)
    public void avancarPreviewFechamentoEvent() {
        // Non-cancellable confirmation; confirming runs iniciarFinalizacao. The finishing branches
        // of atualizarEtapasTela replace this handler on the same button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.confirmar_dados));
        builder.setMessage(getString(R.string.confrimar_dados_fechamento))
                .setPositiveButton(getString(R.string.confirmar),
                        (di, i) -> confirmarFinalizacao(di, i))
                .setNegativeButton(getString(R.string.cancelar),
                        (dialog, which) -> {});
        builder.create().show();
    }

    private void confirmarFinalizacao(DialogInterface dialog, int which) {
        iniciarFinalizacao();
    }

    /********************************************************************************************************
     * Evento de assinar novamente
     ********************************************************************************************************/
    @OnClick(R.id.assinarNovamente)
    public void assinarNovamenteEvent() {
        // A new signature is requested only while none is showing.
        if(!assinaturaAtiva) {
            AssinaturaUtil.solicitarAssinatura(this, this.atendimento.getCodAtendimento());
        }
    }

    /********************************************************************************************************
     * Evento de finalizar atendimento
     ********************************************************************************************************/
    @OnClick(R.id.finalizarAtendimento)
    public void finalizarAtendimentoEvent() {
        // Sending requires a signature; the upload dialog is shown before enviarAssinatura starts.
        if(assinado) {
            alertaAnexarAssinatura.show();
            FechamentoApi.enviarAssinatura(this, login, atendimento, arquivoAssinatura);
        } else {
            Functions.alertInfor(findViewById(R.id.drawer),
                    getString(R.string.deve_assinar_finalizar_atendimento));
        }
    }

    /********************************************************************************************************
     * Evento de visualizar OS
     ********************************************************************************************************/
    @OnClick(R.id.visualizarOS)
    public void visualizarOSEvent() {
        VisualizacaoOsUtil.visualizarOs(this, login, this.atendimento);
    }

    /********************************************************************************************************
     * Evento para atualizar tela de atendimentos
     ********************************************************************************************************/
    @OnClick(R.id.fecharAtendimento)
    public void fecharEvent() {
        Functions.atualizaAtendimentos(this, this.atendimento, login);
    }

    /********************************************************************************************************
     * Adiciona o preview da imagem à grade de imagens
     * @param fotoDocumento Imagem para ser exibida
     ********************************************************************************************************/
    private void adicionarPreviewImagem(Bitmap fotoDocumento, int index) {
        // index selects the imagensFechamento entry for the type label and the sent or unsent
        // icon, while the view is inserted at position numeroImagens; every caller passes
        // numeroImagens for both, so label and grid slot match.
        View temp = LayoutInflater.from(this).inflate(R.layout.preview_imagem, null);
        // A generated id keeps the inflated previews distinct inside the grid.
        temp.setId(View.generateViewId());

        ImageView imageView = temp.findViewById(R.id.foto);
        ImageView icon = temp.findViewById(androidx.media.R.id.icon);

        TextView tipo = temp.findViewById(R.id.tipo);
        tipo.setText(imagensFechamento.get(index).getTipo());

        if(imagensFechamento.get(index).isEnviada()) {
            icon.setImageDrawable(this.getDrawable(R.drawable.ic_ok_upload));
        } else {
            icon.setImageDrawable(this.getDrawable(R.drawable.ic_no_upload));
        }
        imageView.setImageBitmap(fotoDocumento);
        temp.setOnClickListener(this::onPreviewImagemClicado);
        gridImagens.addView(temp, numeroImagens);
    }

    private void onPreviewImagemClicado(View v) {
        // The clicked preview's grid position, found by identity, is its index in
        // imagensFechamento.
        int i = 0;
        while (i < gridImagens.getChildCount() && !gridImagens.getChildAt(i).equals(v)) {
            i++;
        }
        mostrarDialogImagem(i);
    }

    private void mostrarDialogImagem(final int posicao) {
        ImagemFechamento fotoFechamentoTemp = imagensFechamento.get(posicao);

        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_preview_imagem, null);

        TextView titulo = dialogView.findViewById(R.id.titulo);
        // Title shows the type and the 1-based position: position 0 of type PADRAO reads Imagem
        // PADRAO: 1.
        titulo.setText(String.format("Imagem %s: %s", fotoFechamentoTemp.getTipo(), posicao + 1));

        Button voltar = dialogView.findViewById(R.id.voltar);
        voltar.setOnClickListener((v1) -> imageDialog.dismiss());

        Button excluir = dialogView.findViewById(R.id.excluir);
        excluir.setOnClickListener(view -> excluirImagem(posicao, imageDialog, view));

        ImageView image = dialogView.findViewById(R.id.imagem);
        // The image is decoded at a quarter of its size, then scaled to 380x350 without keeping its aspect
        // ratio.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap compress = Bitmap.createScaledBitmap(
                BitmapFactory.decodeFile(fotoFechamentoTemp.getArquivo().getAbsolutePath(), options),
                380, 350, true);
        image.setImageBitmap(compress);

        imageDialog.setContentView(dialogView);

        // Without a window the dialog cannot be styled or sized, so an AssertionError is thrown.
        if (imageDialog.getWindow() == null) {
            throw new AssertionError();
        }
        imageDialog.getWindow()
                .setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cinza_translucido));

        // The dialog is sized to the default display.
        Display display =  getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        imageDialog.getWindow().setLayout(size.x, size.y);

        imageDialog.show();
    }

    private void excluirImagem(final int posicao, Dialog imageDialog, View view) {
        // The saved entry whose path equals the image's absolute path is removed from
        // imagensSalvas, and the first occurrence of its type from tiposImagensAdicionadas. With
        // types A, B, A, deleting either A image leaves B, A, so the count per type still drops by
        // one.
        if(imagensFechamento.size() > 0) {
            int index = 0;
            boolean exclui = false;
            final String imagemExcluir = imagensFechamento.get(posicao).getArquivo().getAbsolutePath();
            for(ImagemSalva temp: imagensSalvas.getImagens()) {
                if (temp.getCaminho().equals(imagemExcluir)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if(exclui) imagensSalvas.getImagens().remove(index);
            index = 0;
            exclui = false;
            final String tipo = imagensFechamento.get(posicao).getTipo();
            for (String temp : tiposImagensAdicionadas) {
                if(temp.equals(tipo)) {
                    exclui = true;
                    break;
                }
                index++;
            }
            if(exclui) tiposImagensAdicionadas.remove(index);
            salvarImagensSalvas();
            // Grid view and list entry share the position, so both are removed; the count drops
            // and the add button returns because the total is now below the limit.
            gridImagens.removeViewAt(posicao);
            imagensFechamento.remove(posicao);
            numeroImagens--;
            addImageDocumento.setVisibility(View.VISIBLE);

        }
        imageDialog.dismiss();
    }

    private void mostrarDialogSelecionarImagem() {
        Dialog imageDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selecionar_imagem, null);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
        List<RadioButton> radioButtons = new ArrayList<>();

        // One radio button per offered type, with the mandatory suffix when the closing type lists
        // it as required; the handlers strip that suffix to get the type back.
        for(String tipo: tiposImagens) {
            RadioButton radioButton = new RadioButton(this);
            if(this.fechamento.getImagensFechamento() != null &&
                    this.fechamento.getImagensFechamento().size() > 0) {
                if(this.fechamento.getImagensFechamento().contains(tipo)) {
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

        dialogView.findViewById(R.id.galeria).setOnClickListener(view ->
                onGaleriaSelecionada(radioButtons, radioGroup, imageDialog, view));
        dialogView.findViewById(R.id.tirarFoto).setOnClickListener(view ->
                onTirarFotoSelecionada(radioButtons, radioGroup, imageDialog, view));
        dialogView.findViewById(R.id.cancelar).setOnClickListener(v -> imageDialog.dismiss());

        imageDialog.setContentView(dialogView);

        if (imageDialog.getWindow() == null) {
            throw new AssertionError();
        }
        imageDialog.getWindow()
                .setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cinza_translucido));

        Display display =  getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        imageDialog.getWindow().setLayout(size.x, size.y);

        imageDialog.show();
    }

    private void onGaleriaSelecionada(List radioButtons, RadioGroup radioGroup,
                                      Dialog imageDialog, View v) {
        // The checked button gives the type; with none checked a warning is shown and nothing
        // opens.
        String texto = "PADRAO";
        boolean ok = false;

        for (RadioButton temp: (List<RadioButton>) radioButtons) {
            if(radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }
        if(ok) {
            // The type is stored for onActivityResult, then a chooser offers GET_CONTENT with the
            // media store PICK as an extra option, wrapped in a second chooser, under request code
            // GALERIA.
            tipoImagemSelecionada = texto.trim().equals("") ? "PADRAO" : texto.trim();
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");
            Intent pickIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.selecione_imagem));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

            startActivityForResult(Intent.createChooser(chooserIntent,
                    this.getString(R.string.selecione_imagem)),
                    CodigoRequisicao.GALERIA.getCodigo());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup,
                    getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    private void onTirarFotoSelecionada(List radioButtons, RadioGroup radioGroup,
                                        Dialog imageDialog, View v) {
        // Same type lookup as for the gallery, but the type goes straight to tirarFoto.
        String texto = "PADRAO";
        boolean ok = false;

        for (RadioButton temp: (List<RadioButton>) radioButtons) {
            if(radioGroup.getCheckedRadioButtonId() == temp.getId()) {
                texto = temp.getText().toString().replace(" (*OBRIGATÓRIO)", "");
                ok = true;
                break;
            }
        }
        if(ok) {
            tirarFoto(texto.trim().equals("") ? "PADRAO" : texto.trim());
            imageDialog.dismiss();
        } else {
            Functions.alertInfor(radioGroup,
                    getString(R.string.deve_selecionar_tipo_foto));
        }
    }

    /********************************************************************************************************
     * Chamado quando o ícone de '+' é clicado na tela fechamento. Abre a seleção de imagem
     ********************************************************************************************************/
    @OnClick(R.id.addImageEquiCli)
    public void addImageDocumentoEvent(View view) {
        // The dialog opens only when PermissaoUtil.verificarPermissoes returns true.
        boolean abrirDialogo = PermissaoUtil.verificarPermissoes(this, this);

        if(abrirDialogo) {
            mostrarDialogSelecionarImagem();
        }
    }

    /********************************************************************************************************
     * Inicia a ação finalizar atendimento, salvando os dados do fechamento
     ********************************************************************************************************/
    private void iniciarFinalizacao() {
        // The dialog is shown first and the save posted to this thread's looper, so it can appear
        // before salvarDadosFinalizacao runs and dismisses it.
        alertaPreviewFechamento.show();

        final Handler handler = new Handler();
        handler.post(() -> salvarDadosFinalizacao());
    }

    /*Método que irá salvar os dados do fechamento*/
    private void salvarDadosFinalizacao() {
        /*Salvando dados para o fluxo do app*/
        if(dadosFechamento == null) {
            // A missing record is rebuilt for the visit and company before being filled.
            dadosFechamento = new DadosFechamento(this.atendimento.getCodAtendimento(),
                    this.atendimento.getIdEmpresa());
        }
        // Fills branch, cost center, start time from the arrival record, technician and closing
        // code; this.fechamento must already be set at this point.
        dadosFechamento.setIdFilialSap(this.atendimento.getIdFilialSap());
        dadosFechamento.setCentroDeCusto(this.atendimento.getEnderecoContrato().getCentroDeCusto());
        dadosFechamento.setDataInicioAtividade(DataUtil.converterDataHora(this.statusTecnico.getInicioAtividade()));
        dadosFechamento.setCodTecnico(login.getCodTecnico());
        dadosFechamento.setCodFechamento(this.fechamento.getCodFechamento());

        // Billing: N when the type never bills; S when the type is not solved and the visit bills
        // unproductive visits; otherwise S only with at least one service. A solved type with two
        // service ids gives S; with none, N.
        String nao = "N";
        if(fechamento != null) {
            if (!fechamento.getGeraCobrancaVisita()) {
                dadosFechamento.setGeraCobranca(nao);
            } else if((!fechamento.isSolucionado() && atendimento.isEmiteCobrancaVisitaImprodutiva())) {
                dadosFechamento.setGeraCobranca("S");
            } else {
                dadosFechamento.setGeraCobranca((dadosFechamento.getIdsServicos() != null &&
                        dadosFechamento.getIdsServicos().size() > 0) ? "S" : nao);
            }
        } else {
            dadosFechamento.setGeraCobranca(nao);
        }

        // An upgrade or downgrade visit with any equipment is always billed, overriding the rule
        // above.
        if(atendimento.getTipoServico().contains(TipoServico.UPGRADE_DOWNGRADE.getValor()) &&
                equipamentosSelecionados.size() >= 1) {
            dadosFechamento.setGeraCobranca("S");
        }

        // Materials are sent only when flagged and non-empty, and the flag is recomputed to match.
        // SAP logins send the full objects; others send code-and-quantity items built here.
        if(dadosFechamento.isMovimentaMaterial() && !materiaisSelecionados.isEmpty()) {
            if(login.getIntegraSap()) {
                dadosFechamento.setMateriais(materiaisSelecionados);
            } else {
                List<MovimentacaoMaterial> movimentacaoMaterials = new ArrayList<>();
                for(Material mat: materiaisSelecionados) {
                    ((List) movimentacaoMaterials).add(
                            new MovimentacaoMaterialItem(mat.getCodMaterial(), mat.getQuantidadeMaterial())
                    );
                }
                dadosFechamento.setMovimentacoesMaterial((List) movimentacaoMaterials);
            }
            dadosFechamento.setMovimentaMaterial(true);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
        }

        // Same rule for equipment, whose items hold only the product code.
        if(dadosFechamento.isMovimentaEquipamento() && !equipamentosSelecionados.isEmpty()) {
            if(login.getIntegraSap()) {
                dadosFechamento.setEquipamentos(equipamentosSelecionados);
            } else {
                List<MovimentacaoEquipamento> movimentacaoEquipamentos = new ArrayList<>();
                for(Equipamento equi: equipamentosSelecionados) {
                    ((List) movimentacaoEquipamentos).add(
                            new MovimentacaoEquipamentoItem(equi.getCodProduto())
                    );
                }
                dadosFechamento.setMovimentacoesEquipamento((List) movimentacaoEquipamentos);
            }
            dadosFechamento.setMovimentaEquipamento(true);
        } else {
            dadosFechamento.setMovimentaEquipamento(false);
        }
        String justificativa, observacao;

        // Rescheduling types format the visit's rescheduling justification, or an empty text, with
        // the type description into MOTIVO_REAGENDAMENTO; the observation is the visit's own
        // observation formatted the same way, so the typed text is not sent as observation.
        if(FechamentoRegras.isReagendamento(this.fechamento, this.ativarPlano)) {
            justificativa = this.atendimento.getJustificativaReagendamento() != null &&
                    !this.atendimento.getJustificativaReagendamento().equals("") ?
                    this.atendimento.getJustificativaReagendamento() : "";
            justificativa = String.format(
                    ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), justificativa,
                    this.fechamento.getDescricaoFechamento()
            );
            dadosFechamento.setJustificativa(justificativa);

            observacao = atendimento.getObservacao() == null ? "" : atendimento.getObservacao();
            observacao = String.format(ConstantesFechamento.MOTIVO_REAGENDAMENTO.getValor(), observacao,
                    this.fechamento.getDescricaoFechamento());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(observacao);
        } else if(FechamentoRegras.isAtendimentoRealizado(fechamento, ativarPlano)){
            justificativa = this.atendimento.getJustificativaReagendamento() != null &&
                    !this.atendimento.getJustificativaReagendamento().equals("") ?
                    this.atendimento.getJustificativaReagendamento() : "";
            justificativa = String.format(
                    ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO.getValor(),
                    justificativa, login.getNomeTecnico());
            dadosFechamento.setJustificativa(justificativa);
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
        } else {
            dadosFechamento.setJustificativa("");
            dadosFechamento.setObservacao(obsFechamentoInsCon.getText().toString());
        }

        // The typed text is always kept as the technician's observation, whatever the branch above
        // set.
        dadosFechamento.setObservacaoTecnico(obsFechamentoInsCon.getText().toString());

        DadosFechamentoDao.salvar(dadosFechamento);

        // Marking the closing done makes later redraws go to the locked preview or the signature
        // step; the spinners are locked and the dialog of iniciarFinalizacao closed.
        etapas.setFechamentoRealizado(true);
        tipoFechamento.setEnabled(false);
        salvarEtapas();
        tipoFechamento.setEnabled(false);
        cobrancaServico.setEnabled(false);
        alertaPreviewFechamento.dismiss();

        // A mandatory signature shows the signature step, requesting one when none is showing or
        // present; the closing itself is not sent here.
        if(fechamento.getAssinaturaDigitalObrigatoria()) {
            /*Alterando a visibilidade dos campos de acordo com a etapa*/
            if(!assinaturaAtiva && !assinado) {
                AssinaturaUtil.solicitarAssinatura(this, this.atendimento.getCodAtendimento());
            }
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE,View.GONE, View.GONE, View.GONE, View.GONE,
                    View.VISIBLE, View.GONE);
        } else {
            // Without a mandatory signature the closing is sent right away on every path.
            if(!FechamentoRegras.isHabilitacao(this.fechamento, this.ativarPlano)) {
                if(fechamento.getAssinaturaDigitalObrigatoria()) {
                    /*Alterando a visibilidade dos campos de acordo com a etapa*/
                    if(!assinaturaAtiva && !assinado) {
                        AssinaturaUtil.solicitarAssinatura(this, this.atendimento.getCodAtendimento());
                    }
                    FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE,View.GONE, View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE);
                } else {
                    mostrarAlertaFechamento();
                }
            } else {
                mostrarAlertaFechamento();
            }
        }
    }

    private void mostrarAlertaFechamento() {
        // Requires alertaFechamento to be set; sends dadosFechamento as it is at this moment.
        alertaFechamento.show();
        FechamentoApi.enviarFechamento(this, login, dadosFechamento);
    }

    /********************************************************************************************************
     * Alterando dados de interface, repetidora e gateway do cliente
     ********************************************************************************************************/
    public void aplicarInterface() {
        // Applies the three selections to the visit and to the activation data; all three must be
        // set.
        this.atendimento.setIdRepetidora(this.repetidoraSelecionada.getId());
        this.atendimento.setIdGateway(this.gatewaySelecionado.getId());
        this.atendimento.setIdInterface(this.interfaceSelecionada.getId());

        this.ativarPlano.getDadosAtivacao().setIDInterface(interfaceSelecionada.getId().toString());

        this.interfacePreview.setText(this.interfaceSelecionada.toString());

        salvarAtendimento();
        salvarAtivacao();
    }

    /********************************************************************************************************
     * Salvando atendimento
     ********************************************************************************************************/
    public void salvarAtendimento() {
        AtendimentoDao.salvar(atendimento);
    }

    /**
     * Back from the equipment question goes to the image step, which changes nothing when images
     * are not due.
     */
    @OnClick(R.id.voltarTemMovimentacao)
    public void voltarTemMovimentacaoEvent() {
        mostrarEtapaImagem();
    }

    /**
     * Back from the material question: the equipment step when equipment moves, else the image
     * step.
     */
    @OnClick(R.id.voltarTemMovimentacaoMaterial)
    public void voltarTemMovimentacaoMaterialEvent() {
        if(!atendimento.getRegraMovimentacao().getMovimentaEquipamento().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
            mostrarMovimentacaoEquipamento();
        } else {
            mostrarEtapaImagem();
        }
    }

    /**
     * Sim opens the equipment list. Não turns equipment off and follows the material rule as in
     * avancarEquipamentoEvent. With nothing checked no card changes; the record is saved in every
     * case.
     */
    @OnClick(R.id.avancarTemMovimentacao)
    public void avancarTemMovimentacaoEvent() {
        if(groupSimNao.getCheckedRadioButtonId() == simMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(true);
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.VISIBLE,View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE);
        } else if(groupSimNao.getCheckedRadioButtonId() == naoMov.getId()) {
            dadosFechamento.setMovimentaEquipamento(false);
            if (!atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial().equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    mostrarAlertaMaterial();
                    FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE);
                } else {
                    FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE);
                }
            } else {
                FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
                        View.GONE, View.GONE);
            }
        }
       salvarDadosFechamento();
    }

    /**
     * Anything but sim, including nothing checked, counts as no and goes to the observation; the
     * record is saved either way.
     */
    @OnClick(R.id.avancarTemMovimentacaoMaterial)
    public void avancarTemMovimentacaoMaterialEvent() {
        if(groupSimNaoMaterial.getCheckedRadioButtonId() == simMovMaterial.getId()) {
            dadosFechamento.setMovimentaMaterial(true);
            mostrarAlertaMaterial();
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE);
        } else {
            dadosFechamento.setMovimentaMaterial(false);
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE);
        }
        salvarDadosFechamento();
    }

    /**
     * Equipment list when movement was chosen, otherwise the question card.
     */
    private void mostrarMovimentacaoEquipamento() {
        if(dadosFechamento.isMovimentaEquipamento()) {
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.VISIBLE,View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE);
        } else {
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.VISIBLE,
                    View.GONE,View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE);
        }
    }

    /**
     * Material list when movement was chosen, otherwise the question card.
     */
    private void mostrarMovimentacaoMaterial() {
        if(dadosFechamento.isMovimentaMaterial()) {
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE,
                    View.GONE, View.GONE);
        } else {
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE);
        }
    }

    /**
     * Shows the image step and sets tirandoFoto only when images are required and not yet
     * attached; otherwise the current card stays.
     */
    private void mostrarEtapaImagem() {
        if(fechamento.getImagensConclusaoVisita() && !etapas.getImagensAnexadas()) {
            tirandoFoto = true;
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE,View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE);
        }
    }

    /**
     * Step after images: equipment by its rule (SIM opens the list, other non-NAO rules ask), else
     * materials by the same pattern, else the observation. A visit that does not move stock gets a
     * notice and the observation.
     */
    public void avancarMovimentacao() {
        /*Se o atendimento movimentar estoque*/
        if(atendimento.getMovimentaEstoqueAtendimento()) {
            /*Se a movimentação não estiver marcada como não*/
            if (!atendimento.getRegraMovimentacao().getMovimentaEquipamento()
                        .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                /*Se a movimentação for marcada como sim*/
                if (atendimento.getRegraMovimentacao().getMovimentaEquipamento()
                        .equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    /*Mostrar equipamento*/
                    dadosFechamento.setMovimentaEquipamento(true);
                    FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.VISIBLE,View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE);
                } else {
                    /*Mostrar se tem movimentação*/
                    FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.VISIBLE,
                            View.GONE,View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE);
                }
            } else if (!atendimento.getRegraMovimentacao().getMovimentaMaterial()
                        .equalsIgnoreCase(OpcaoMovimentacao.NAO.name())) {
                if (atendimento.getRegraMovimentacao().getMovimentaMaterial()
                        .equalsIgnoreCase(OpcaoMovimentacao.SIM.name())) {
                    dadosFechamento.setMovimentaMaterial(true);
                    mostrarAlertaMaterial();
                    FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE);
                } else {
                    FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE);
                }
            } else {
                FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                        View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
                        View.GONE, View.GONE);
            }
        } else {
            // The notice does not stop the flow; the observation card is shown right after it.
            Functions.DialogPers(this, "Atendimento marcado para não movimentar estoque.", "Entendi");
            FechamentoStepper.exibirEtapas(View.GONE, View.GONE, View.GONE, View.GONE,
                    View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
                    View.GONE, View.GONE);
        }
    }

    /**
     * Without SAP the materials are refreshed through FechamentoApi behind the updating dialog;
     * with SAP nothing happens.
     */
    public void mostrarAlertaMaterial() {
        if(!login.getIntegraSap()) {
            alertaAtualizandoMaterial.show();
            FechamentoApi.atualizarMateriais(this, login);
        }
    }

    /*Getters and setters*/
    public AtivarPlano getAtivarPlano() {
        return ativarPlano;
    }

    public Etapas getEtapas() {
        return etapas;
    }

    public Dialog getAlertaObtendoDados() {
        return alertaObtendoDados;
    }

    public void setAlertaObtendoDados(Dialog alerta) {
        this.alertaObtendoDados = alerta;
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

    public Dialog getAlertaImagensAnexadas() {
        return alertaAnexarImagens;
    }

    public Atendimento getAtendimento() {
        return atendimento;
    }

    public Fechamento getFechamento() {
        return fechamento;
    }

    public Button getAvancarImagem() {
        return avancarImagem;
    }

    public Button getFinalizarAtendimento() {
        return finalizarAtendimento;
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

    /**
     * Replaces the list the next picker dialog is built from.
     */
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

    /**
     * true keeps atualizarEtapasTela on the image step.
     */
    public void setTirandoFoto(Boolean tirandoFoto) {
        this.tirandoFoto = tirandoFoto;
    }

    public LinearLayout getTesteConexaoLayout() {
        return testeConexaoLayout;
    }

    public Button getVerficarNovamente() {
        return verficarNovamente;
    }

    /**
     * A replaced list is only shown after carregarRepetidoras builds a new adapter from it.
     */
    public void setRepetidoras(RepetidoraLista repetidoras) {
        this.repetidoras = repetidoras;
    }

    /**
     * A replaced list is only shown after carregarGateways builds a new adapter from it.
     */
    public void setGateways(GatewayLista gateways) {
        this.gateways = gateways;
    }

    public RepetidoraItem getRepetidoraSelecionada() {
        return repetidoraSelecionada;
    }

    public InterfaceItem getInterfaceSelecionada() {
        return interfaceSelecionada;
    }

    public void setInterfaceSelecionada(InterfaceItem interfaceSelecionada) {
        this.interfaceSelecionada = interfaceSelecionada;
    }

    public Dialog getAlertaObtendoSinal() {
        return alertaObtendoSinal;
    }

    public void setAlertaObtendoSinal(Dialog alertaObtendoSinal) {
        this.alertaObtendoSinal = alertaObtendoSinal;
    }

    public Dialog getAlertaAnexarImagens() {
        return alertaAnexarImagens;
    }

    public void setAlertaAnexarImagens(Dialog alertaAnexarImagens) {
        this.alertaAnexarImagens = alertaAnexarImagens;
    }

    public void setAlertaAtualizandoMaterial(Dialog alertaAtualizandoMaterial) {
        this.alertaAtualizandoMaterial = alertaAtualizandoMaterial;
    }

    public Dialog getAlertaObtendoAssinatura() {
        return alertaObtendoAssinatura;
    }

    public void setAlertaObtendoAssinatura(Dialog alertaObtendoAssinatura) {
        this.alertaObtendoAssinatura = alertaObtendoAssinatura;
    }

    public GatewayItem getGatewaySelecionado() {
        return gatewaySelecionado;
    }

    public Button getAvancarAtivarPlano() {
        return avancarAtivarPlano;
    }

    public void setAlertaMovimentacaoSAP(Dialog alertaMovimentacaoSAP) {
        this.alertaMovimentacaoSAP = alertaMovimentacaoSAP;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public void setAlertaObtendoEquipamento(Dialog alertaObtendoEquipamento) {
        this.alertaObtendoEquipamento = alertaObtendoEquipamento;
    }

    public Dialog getAlertaAtualizandoMaterial() {
        return alertaAtualizandoMaterial;
    }

    public Login getLogin() {
        return login;
    }

    public RecyclerView getMateriaisLista() {
        return materiaisLista;
    }

    public EquipamentoAutoCompleteAdapter getEquipamentosAdapter() {
        return equipamentosAdapter;
    }

    public List<Material> getMateriaisSelecionados() {
        return materiaisSelecionados;
    }

    public void setEquipamentoSelecionado(Equipamento equipamentoSelecionado) {
        this.equipamentoSelecionado = equipamentoSelecionado;
    }

    /********************************************************************************************************
     * Dando reset ao estado dos view binders do ButterKnife e dos dialogs
     ********************************************************************************************************/
    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog, releases the stepper and unbinds the views, which sets
        // them to null; the null checks in the list loaders and mostrarProgresso let late
        // callbacks pass.
        super.onDestroy();

        if(alertaObtendoDados != null) {
            alertaObtendoDados.dismiss();
        }
        FechamentoStepper.liberar();
        unbinder.unbind();
    }

    public Integer getCobrancaAnterior() {
        return cobrancaAnterior != null ? cobrancaAnterior : 0;
    }

    public void setCobrancaAnterior(Integer cobrancaAnterior) {
        // A stored billing of N clears the chosen service. Before salvarDadosFinalizacao sets it,
        // a null geraCobranca leaves the service as it is.
        this.cobrancaAnterior = cobrancaAnterior;

        if("N".equals(dadosFechamento.getGeraCobranca())) {
            dadosFechamento.setIdServico(null);
        }
    }

}
