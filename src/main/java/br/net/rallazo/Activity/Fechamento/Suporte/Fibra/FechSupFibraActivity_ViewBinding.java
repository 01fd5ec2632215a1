/*
 * Connects the views of FechSupFibraActivity's layout to that activity's fields and wires its
 * buttons and two text fields to handler methods on the same activity, under the Butter Knife
 * Unbinder contract. The constructor looks up each view by id in the source view, casts it to the
 * declared class and stores it on the activity. Interactive views also get a debounced click
 * listener or a TextWatcher that forwards to an activity method. The binding keeps its own
 * reference to every view that got a listener, so unbind can detach those listeners even after it
 * has nulled the activity's fields. The constructor must run once on the UI thread after the
 * layout exists, and unbind may follow at most once, because a second call throws.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.Fibra;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.tecnico.alpha.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FechSupFibraActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. It becomes null in unbind, and that null is what
   * makes a second unbind throw instead of running again.
   */
  private FechSupFibraActivity target;

  /**
   * Kept so unbind can clear this button's click listener. The activity's addImageDocumento field
   * points at the same view, but unbind nulls that field before it reaches the listeners, so this
   * reference is the one that gets used.
   */
  private View viewAddImageDocumento;

  /**
   * The lacre EditText held as a plain View. unbind casts it back to TextView to remove
   * lacreTextWatcher, so this view and the watcher field below are cleared together.
   */
  private View viewLacre;

  /**
   * The exact watcher instance registered in the constructor. removeTextChangedListener finds the
   * listener by that instance, so building a new TextWatcher at unbind time would leave the
   * registered one attached.
   */
  private TextWatcher lacreTextWatcher;

  /**
   * Same role as viewLacre, for the modeloEquipamento EditText. It is paired with its own watcher
   * field below.
   */
  private View viewModeloEquipamento;

  /**
   * A separate watcher object from lacreTextWatcher, even though both call the same activity
   * method, so each can be removed from its own view.
   */
  private TextWatcher modeloEquipamentoTextWatcher;

  /**
   * Each view field from here down holds a button that got a DebouncingOnClickListener in the
   * constructor. It exists only so unbind can set that listener back to null.
   */
  private View viewConfirmarCaixa;

  private View viewConfirmarSaida;

  private View viewAvancarImagem;

  private View viewAvancarObservacaoFechamento;

  private View viewAvancarDadosMapeamento;

  private View viewVerficarNovamente;

  private View viewAvancarEquipamento;

  private View viewVoltarMaterial;

  private View viewAvancarMaterial;

  private View viewVoltarImagem;

  private View viewVoltarObservacaoFechamento;

  private View viewVoltarPreviewFechamento;

  private View viewAvancarPreviewFechamento;

  private View viewFinalizarAtendimento;

  private View viewAlterarCaixa;

  private View viewVoltarTemMovimentacao;

  private View viewAvancarTemMovimentacao;

  private View viewVoltarEquipamentoCliente;

  private View viewAvancarEquipamentoCliente;

  private View viewVoltarTesteConexao;

  /**
   * This button's click goes to voltarTesteConexaoEvent, the same handler used by
   * viewVoltarTesteConexao. The two buttons therefore behave identically, but each listener is
   * still cleared separately.
   */
  private View viewVoltarVerificaConexao;

  private View viewTrocouEquipamento;

  private View viewVerificarEquipamento;

  private View viewProvisionarEquipamento;

  private View viewCriarEquipamento;

  private View viewVoltarTemMovimentacaoMaterial;

  private View viewAvancarTemMovimentacaoMaterial;

  private View viewVoltarTemMovimentacaoEquiCliente;

  private View viewAvancarTemMovimentacaoEquiCliente;

  private View viewAvancarSerialMacFechamento;

  private View viewVoltarSerialMacFechamento;

  /**
   * From here to the last field, the constructor never stores these views on the activity. It only
   * attaches a handler to them, so these fields are the binding's only reference for removing
   * those listeners.
   */
  private View viewAvancarTesteConexao;

  private View viewVoltarEquipamento;

  private View viewAvancarServico;

  private View viewVoltarServico;

  private View viewAdicionarServico;

  private View viewAssinarNovamente;

  private View viewAbrirLeitorCodBarras;

  private View viewAddEquipamento;

  private View viewMovimentaMaterial;

  private View viewAbrirLeitorCodBarrasMov;

  private View viewAddEquipamentoCliente;

  private View viewSelecionarOnu;

  private View viewVisualizarOS;

  private View viewFecharAtendimento;

  /**
   * Binds in a fixed order. Each findRequired call throws if the id is absent from source or the
   * view has the wrong class, so a layout missing any one of these ids fails here rather than
   * later through a null field. A failure midway leaves the fields and listeners set before it in
   * place, and no binding object is returned that could unbind them.
   */
  @UiThread
  public FechSupFibraActivity_ViewBinding(FechSupFibraActivity target, View source) {
    // Stored so that unbind can reach the activity's fields later. The anonymous listeners below
    // capture the target parameter itself, not this field.
    this.target = target;

    // The quoted description goes into the library's error message when the id is missing or the
    // cast fails, so it names the activity field to look at.
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'drawer'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.modeloOnuLayout = Utils.findRequiredViewAsType(source, R.id.modelo_onu_layout, "field 'modeloOnuLayout'", LinearLayout.class);
    target.modeloOnuSpinner = Utils.findRequiredViewAsType(source, R.id.modelo_onu, "field 'modeloOnuSpinner'", Spinner.class);
    target.testeConexaoLayout = Utils.findRequiredViewAsType(source, R.id.testeConexaoLayout, "field 'testeConexaoLayout'", LinearLayout.class);
    // Looked up as a plain View first because the same object is needed three times: cast into the
    // activity field, kept in viewAddImageDocumento, and given the click listener. The description
    // names both the field and the handler method.
    View view = Utils.findRequiredView(source, R.id.addImageDocumento, "field 'addImageDocumento' and method 'addImageDocumentoEvent'");
    target.addImageDocumento = Utils.castView(view, R.id.addImageDocumento, "field 'addImageDocumento'", LinearLayout.class);
    viewAddImageDocumento = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click has been
    // released on the main thread. That guard is shared by all such listeners, so a
    // near-simultaneous tap on a second button is dropped as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Of all the click handlers bound here, this is the only one that receives the clicked
        // view. Every other doClick calls a no-argument method.
        target.addImageDocumentoEvent(p0);
      }
    });
    // Plain lookups with no listener. These fields are only cast and assigned here, and unbind
    // merely sets them to null.
    target.geraCobrancaLayout = Utils.findRequiredViewAsType(source, R.id.geraCobrancaLayout, "field 'geraCobrancaLayout'", LinearLayout.class);
    target.servicoCobrancaLayout = Utils.findRequiredViewAsType(source, R.id.servicoCobrancaLayout, "field 'servicoCobrancaLayout'", LinearLayout.class);
    target.macSelLayout = Utils.findRequiredViewAsType(source, R.id.macSelLayout, "field 'macSelLayout'", LinearLayout.class);
    target.macTextLayout = Utils.findRequiredViewAsType(source, R.id.macTextLayout, "field 'macTextLayout'", LinearLayout.class);
    target.serialTextLayout = Utils.findRequiredViewAsType(source, R.id.serialTextLayout, "field 'serialTextLayout'", LinearLayout.class);
    target.macOuSerialSpinner = Utils.findRequiredViewAsType(source, R.id.mac_ou_serial, "field 'macOuSerialSpinner'", Spinner.class);
    target.serialOnuText = Utils.findRequiredViewAsType(source, R.id.serialOnuText, "field 'serialOnuText'", EditText.class);
    target.dadosMapeamento1Layout = Utils.findRequiredViewAsType(source, R.id.dadosMapeamento1Layout, "field 'dadosMapeamento1Layout'", LinearLayout.class);
    target.dadosMapeamento2Layout = Utils.findRequiredViewAsType(source, R.id.dadosMapeamento2Layout, "field 'dadosMapeamento2Layout'", LinearLayout.class);
    // The only one of the five dadosMapeamento layouts bound as ConstraintLayout. The cast fails
    // at bind time if that layout element is some other ViewGroup type.
    target.dadosMapeamento3Layout = Utils.findRequiredViewAsType(source, R.id.dadosMapeamento3Layout, "field 'dadosMapeamento3Layout'", ConstraintLayout.class);
    target.dadosMapeamento4Layout = Utils.findRequiredViewAsType(source, R.id.dadosMapeamento4Layout, "field 'dadosMapeamento4Layout'", LinearLayout.class);
    target.dadosMapeamento5Layout = Utils.findRequiredViewAsType(source, R.id.dadosMapeamento5Layout, "field 'dadosMapeamento5Layout'", LinearLayout.class);
    target.modeloEquipamentoLayout = Utils.findRequiredViewAsType(source, R.id.modeloEquipamentoLayout, "field 'modeloEquipamentoLayout'", LinearLayout.class);
    // The card fields are read from ids without the Card suffix. For example, dadosMapeamentoCard
    // comes from R.id.dadosMapeamento, so searching the layout for the field name will not find
    // it.
    target.dadosMapeamentoCard = Utils.findRequiredViewAsType(source, R.id.dadosMapeamento, "field 'dadosMapeamentoCard'", CardView.class);
    target.verificaConexaoCard = Utils.findRequiredViewAsType(source, R.id.verificaConexao, "field 'verificaConexaoCard'", CardView.class);
    target.imagensFechamentoCard = Utils.findRequiredViewAsType(source, R.id.imagensFechamento, "field 'imagensFechamentoCard'", CardView.class);
    target.movimentaEquipamentosCard = Utils.findRequiredViewAsType(source, R.id.movimentaEquipamentos, "field 'movimentaEquipamentosCard'", CardView.class);
    target.movimentaMateriaisCard = Utils.findRequiredViewAsType(source, R.id.movimentaMateriais, "field 'movimentaMateriaisCard'", CardView.class);
    target.observacaoFechamentoCard = Utils.findRequiredViewAsType(source, R.id.observacaoFechamento, "field 'observacaoFechamentoCard'", CardView.class);
    target.previewFechamentoCard = Utils.findRequiredViewAsType(source, R.id.previewFechamento, "field 'previewFechamentoCard'", CardView.class);
    target.assinaturaFechamentoCard = Utils.findRequiredViewAsType(source, R.id.assinaturaFechamento, "field 'assinaturaFechamentoCard'", CardView.class);
    target.temMovimentacaoEquipamentoCard = Utils.findRequiredViewAsType(source, R.id.temMovimentacaoEquipamento, "field 'temMovimentacaoEquipamentoCard'", CardView.class);
    target.movimentaEquipamentosClienteCard = Utils.findRequiredViewAsType(source, R.id.movimentaEquipamentosCliente, "field 'movimentaEquipamentosClienteCard'", CardView.class);
    target.visualizarOSAssinadaCard = Utils.findRequiredViewAsType(source, R.id.visualizarOSAssinada, "field 'visualizarOSAssinadaCard'", CardView.class);
    // Here the field and id names differ: gridImagens receives the GridLayout whose id is
    // gridDocumentos.
    target.gridImagens = Utils.findRequiredViewAsType(source, R.id.gridDocumentos, "field 'gridImagens'", GridLayout.class);
    target.groupSimNao = Utils.findRequiredViewAsType(source, R.id.groupSimNao, "field 'groupSimNao'", RadioGroup.class);
    target.simMov = Utils.findRequiredViewAsType(source, R.id.simMov, "field 'simMov'", RadioButton.class);
    target.naoMov = Utils.findRequiredViewAsType(source, R.id.naoMov, "field 'naoMov'", RadioButton.class);
    target.tipoFechamento = Utils.findRequiredViewAsType(source, R.id.tipoFechamento, "field 'tipoFechamento'", Spinner.class);
    target.servicoCobranca = Utils.findRequiredViewAsType(source, R.id.servicoCobranca, "field 'servicoCobranca'", Spinner.class);
    target.cobrancaServico = Utils.findRequiredViewAsType(source, R.id.cobrancaServico, "field 'cobrancaServico'", Spinner.class);
    target.equipamentoCliente = Utils.findRequiredViewAsType(source, R.id.equipamentoCliente, "field 'equipamentoCliente'", Spinner.class);
    target.fornecedorSpinner = Utils.findRequiredViewAsType(source, R.id.fornecedor, "field 'fornecedorSpinner'", Spinner.class);
    // An AutoCompleteTextView is bound from the id equipamentosSpinner. The declared class decides
    // the cast, not the id name, so the layout element must really be an AutoCompleteTextView.
    target.equipamentosAutoComplete = Utils.findRequiredViewAsType(source, R.id.equipamentosSpinner, "field 'equipamentosAutoComplete'", AutoCompleteTextView.class);
    target.obsFechamentoInsCon = Utils.findRequiredViewAsType(source, R.id.obsFechamentoInsCon, "field 'obsFechamentoInsCon'", EditText.class);
    // Both the EditText field and the text listener come from this one lookup. The view is also
    // remembered in viewLacre so that the watcher can be removed in unbind.
    view = Utils.findRequiredView(source, R.id.lacre, "field 'lacre' and method 'lacreModeloEquipamentoChanged'");
    target.lacre = Utils.castView(view, R.id.lacre, "field 'lacre'", EditText.class);
    viewLacre = view;
    // onTextChanged forwards to the activity, after the edit is applied. The watcher is registered
    // right after it is built, and the EditText is cast to TextView to do that.
    lacreTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Called once the text has changed (typed or set from code), so the handler reads the new text.
        target.lacreModeloEquipamentoChanged(p0);
      }

      // Left empty because only onTextChanged forwards to the activity. The interface still
      // requires beforeTextChanged and afterTextChanged to be implemented.
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(lacreTextWatcher);
    // Bound between the two watched fields but given no watcher, so edits to macOnuText call
    // nothing on the activity through this binding.
    target.macOnuText = Utils.findRequiredViewAsType(source, R.id.macOnuText, "field 'macOnuText'", EditText.class);
    // Same handler as lacre, wired the same way.
    view = Utils.findRequiredView(source, R.id.modeloEquipamento, "field 'modeloEquipamento' and method 'lacreModeloEquipamentoChanged'");
    target.modeloEquipamento = Utils.castView(view, R.id.modeloEquipamento, "field 'modeloEquipamento'", EditText.class);
    viewModeloEquipamento = view;
    // A second anonymous instance rather than reusing lacreTextWatcher, so that each EditText has
    // its own listener object that unbind can remove independently.
    modeloEquipamentoTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Called once the text has changed (typed or set from code), so the handler reads the new text.
        target.lacreModeloEquipamentoChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(modeloEquipamentoTextWatcher);
    // Labels and preview texts are bound as TextView with no listener. Writing their contents is
    // left entirely to the activity.
    target.dataHoraChegada = Utils.findRequiredViewAsType(source, R.id.dataHoraChegada, "field 'dataHoraChegada'", TextView.class);
    target.descricaoCaixa = Utils.findRequiredViewAsType(source, R.id.descricaoCaixa, "field 'descricaoCaixa'", TextView.class);
    target.descricaoSaida = Utils.findRequiredViewAsType(source, R.id.descricaoSaida, "field 'descricaoSaida'", TextView.class);
    target.macOnu = Utils.findRequiredViewAsType(source, R.id.macOnu, "field 'macOnu'", TextView.class);
    target.caixaPreview = Utils.findRequiredViewAsType(source, R.id.caixaPreview, "field 'caixaPreview'", TextView.class);
    target.saidaPreview = Utils.findRequiredViewAsType(source, R.id.saidaPreview, "field 'saidaPreview'", TextView.class);
    target.macOnuPreview = Utils.findRequiredViewAsType(source, R.id.macOnuPreview, "field 'macOnuPreview'", TextView.class);
    target.sinalPreview = Utils.findRequiredViewAsType(source, R.id.sinalPreview, "field 'sinalPreview'", TextView.class);
    target.anexarImagemPreview = Utils.findRequiredViewAsType(source, R.id.anexarImagemPreview, "field 'anexarImagemPreview'", TextView.class);
    target.equipamentosPreview = Utils.findRequiredViewAsType(source, R.id.equipamentosPreview, "field 'equipamentosPreview'", TextView.class);
    target.materiaisPreview = Utils.findRequiredViewAsType(source, R.id.materiaisPreview, "field 'materiaisPreview'", TextView.class);
    target.observacaoPreview = Utils.findRequiredViewAsType(source, R.id.observacaoPreview, "field 'observacaoPreview'", TextView.class);
    target.errorVerificaConexao = Utils.findRequiredViewAsType(source, R.id.errorVerificaConexao, "field 'errorVerificaConexao'", TextView.class);
    target.errorConexaoLabel = Utils.findRequiredViewAsType(source, R.id.errorConexaoLabel, "field 'errorConexaoLabel'", TextView.class);
    target.equipamentosClientePreview = Utils.findRequiredViewAsType(source, R.id.equipamentosClientePreview, "field 'equipamentosClientePreview'", TextView.class);
    target.lacrePreview = Utils.findRequiredViewAsType(source, R.id.lacrePreview, "field 'lacrePreview'", TextView.class);
    // The three lists are only looked up. No adapter or layout manager is set here, so a
    // RecyclerView shows nothing until the activity attaches them.
    target.equipamentosLista = Utils.findRequiredViewAsType(source, R.id.equipamentosLista, "field 'equipamentosLista'", RecyclerView.class);
    target.materiaisLista = Utils.findRequiredViewAsType(source, R.id.materiaisLista, "field 'materiaisLista'", RecyclerView.class);
    target.equipamentosClienteLista = Utils.findRequiredViewAsType(source, R.id.equipamentosClienteLista, "field 'equipamentosClienteLista'", RecyclerView.class);
    // Two ImageViews that are bound but have no click handling of their own. The clickable
    // controls next to them are the confirmarCaixa and confirmarSaida buttons below.
    target.confirmadoCaixa = Utils.findRequiredViewAsType(source, R.id.confirmadoCaixa, "field 'confirmadoCaixa'", ImageView.class);
    target.confirmadoSaida = Utils.findRequiredViewAsType(source, R.id.confirmadoSaida, "field 'confirmadoSaida'", ImageView.class);
    // Same shape as addImageDocumento, but confirmarCaixaEvent takes no arguments, so the clicked
    // view p0 is dropped.
    view = Utils.findRequiredView(source, R.id.confirmarCaixa, "field 'confirmarCaixa' and method 'confirmarCaixaEvent'");
    target.confirmarCaixa = Utils.castView(view, R.id.confirmarCaixa, "field 'confirmarCaixa'", Button.class);
    viewConfirmarCaixa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmarCaixaEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirmarSaida, "field 'confirmarSaida' and method 'confirmarSaidaEvent'");
    target.confirmarSaida = Utils.castView(view, R.id.confirmarSaida, "field 'confirmarSaida'", Button.class);
    viewConfirmarSaida = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmarSaidaEvent();
      }
    });
    // This and the following buttons share one shape: findRequiredView with a description naming
    // field and method, castView to Button, keep the view, then attach a listener that calls a
    // no-argument handler. Which card the activity shows next is decided in the handler, not here.
    view = Utils.findRequiredView(source, R.id.avancarImagem, "field 'avancarImagem' and method 'avancarImagemEvent'");
    target.avancarImagem = Utils.castView(view, R.id.avancarImagem, "field 'avancarImagem'", Button.class);
    viewAvancarImagem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarImagemEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarObservacaoFechamento, "field 'avancarObservacaoFechamento' and method 'avancarObservacaoFechamentoEvent'");
    target.avancarObservacaoFechamento = Utils.castView(view, R.id.avancarObservacaoFechamento, "field 'avancarObservacaoFechamento'", Button.class);
    viewAvancarObservacaoFechamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarObservacaoFechamentoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarDadosMapeamento, "field 'avancarDadosMapeamento' and method 'avancarDadosMapeamentoEvent'");
    target.avancarDadosMapeamento = Utils.castView(view, R.id.avancarDadosMapeamento, "field 'avancarDadosMapeamento'", Button.class);
    viewAvancarDadosMapeamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarDadosMapeamentoEvent();
      }
    });
    // The field and view id are spelled verficarNovamente, while the handler is
    // verificarNovamenteEvent. Renaming either side means changing the matching description string
    // and call here as well.
    view = Utils.findRequiredView(source, R.id.verficarNovamente, "field 'verficarNovamente' and method 'verificarNovamenteEvent'");
    target.verficarNovamente = Utils.castView(view, R.id.verficarNovamente, "field 'verficarNovamente'", Button.class);
    viewVerficarNovamente = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verificarNovamenteEvent();
      }
    });
    // avancarEquipamento gets an activity field, but its counterpart voltarEquipamento is bound
    // further down with no field at all.
    view = Utils.findRequiredView(source, R.id.avancarEquipamento, "field 'avancarEquipamento' and method 'avancarEquipamentoEvent'");
    target.avancarEquipamento = Utils.castView(view, R.id.avancarEquipamento, "field 'avancarEquipamento'", Button.class);
    viewAvancarEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarEquipamentoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.voltarMaterial, "field 'voltarMaterial' and method 'voltarMaterialEvent'");
    target.voltarMaterial = Utils.castView(view, R.id.voltarMaterial, "field 'voltarMaterial'", Button.class);
    viewVoltarMaterial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarMaterialEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarMaterial, "field 'avancarMaterial' and method 'avancarMaterialEvent'");
    target.avancarMaterial = Utils.castView(view, R.id.avancarMaterial, "field 'avancarMaterial'", Button.class);
    viewAvancarMaterial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarMaterialEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.voltarImagem, "field 'voltarImagem' and method 'voltarImagemEvent'");
    target.voltarImagem = Utils.castView(view, R.id.voltarImagem, "field 'voltarImagem'", Button.class);
    viewVoltarImagem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarImagemEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.voltarObservacaoFechamento, "field 'voltarObservacaoFechamento' and method 'voltarObservacaoFechamentoEvent'");
    target.voltarObservacaoFechamento = Utils.castView(view, R.id.voltarObservacaoFechamento, "field 'voltarObservacaoFechamento'", Button.class);
    viewVoltarObservacaoFechamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarObservacaoFechamentoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.voltarPreviewFechamento, "field 'voltarPreviewFechamento' and method 'voltarPreviewFechamentoEvent'");
    target.voltarPreviewFechamento = Utils.castView(view, R.id.voltarPreviewFechamento, "field 'voltarPreviewFechamento'", Button.class);
    viewVoltarPreviewFechamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarPreviewFechamentoEvent();
      }
    });
    // The preview card has its own avancar/voltar pair, and each calls a different handler.
    view = Utils.findRequiredView(source, R.id.avancarPreviewFechamento, "field 'avancarPreviewFechamento' and method 'avancarPreviewFechamentoEvent'");
    target.avancarPreviewFechamento = Utils.castView(view, R.id.avancarPreviewFechamento, "field 'avancarPreviewFechamento'", Button.class);
    viewAvancarPreviewFechamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarPreviewFechamentoEvent();
      }
    });
    // finalizarAtendimento and the fecharAtendimento button at the end of the constructor are
    // separate buttons with separate handlers, finalizarAtendimentoEvent and fecharEvent.
    view = Utils.findRequiredView(source, R.id.finalizarAtendimento, "field 'finalizarAtendimento' and method 'finalizarAtendimentoEvent'");
    target.finalizarAtendimento = Utils.castView(view, R.id.finalizarAtendimento, "field 'finalizarAtendimento'", Button.class);
    viewFinalizarAtendimento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finalizarAtendimentoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.alterarCaixa, "field 'alterarCaixa' and method 'alterarCaixaEvent'");
    target.alterarCaixa = Utils.castView(view, R.id.alterarCaixa, "field 'alterarCaixa'", Button.class);
    viewAlterarCaixa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alterarCaixaEvent();
      }
    });
    // The three TemMovimentacao avancar/voltar pairs (this one, the Material pair and the
    // EquiCliente pair further down) each call their own handler. None of the six shares a method.
    view = Utils.findRequiredView(source, R.id.voltarTemMovimentacao, "field 'voltarTemMovimentacao' and method 'voltarTemMovimentacaoEvent'");
    target.voltarTemMovimentacao = Utils.castView(view, R.id.voltarTemMovimentacao, "field 'voltarTemMovimentacao'", Button.class);
    viewVoltarTemMovimentacao = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarTemMovimentacaoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarTemMovimentacao, "field 'avancarTemMovimentacao' and method 'avancarTemMovimentacaoEvent'");
    target.avancarTemMovimentacao = Utils.castView(view, R.id.avancarTemMovimentacao, "field 'avancarTemMovimentacao'", Button.class);
    viewAvancarTemMovimentacao = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarTemMovimentacaoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.voltarEquipamentoCliente, "field 'voltarEquipamentoCliente' and method 'voltarEquipamentoClienteEvent'");
    target.voltarEquipamentoCliente = Utils.castView(view, R.id.voltarEquipamentoCliente, "field 'voltarEquipamentoCliente'", Button.class);
    viewVoltarEquipamentoCliente = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarEquipamentoClienteEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarEquipamentoCliente, "field 'avancarEquipamentoCliente' and method 'avancarEquipamentoClienteEvent'");
    target.avancarEquipamentoCliente = Utils.castView(view, R.id.avancarEquipamentoCliente, "field 'avancarEquipamentoCliente'", Button.class);
    viewAvancarEquipamentoCliente = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarEquipamentoClienteEvent();
      }
    });
    // voltarTesteConexaoEvent is also attached to voltarVerificaConexao just below, so any change
    // to that handler affects both buttons.
    view = Utils.findRequiredView(source, R.id.voltarTesteConexao, "field 'voltarTesteConexao' and method 'voltarTesteConexaoEvent'");
    target.voltarTesteConexao = Utils.castView(view, R.id.voltarTesteConexao, "field 'voltarTesteConexao'", Button.class);
    viewVoltarTesteConexao = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarTesteConexaoEvent();
      }
    });
    // The description names voltarTesteConexaoEvent rather than a handler of its own, and the
    // listener calls that same method.
    view = Utils.findRequiredView(source, R.id.voltarVerificaConexao, "field 'voltarVerificaConexao' and method 'voltarTesteConexaoEvent'");
    target.voltarVerificaConexao = Utils.castView(view, R.id.voltarVerificaConexao, "field 'voltarVerificaConexao'", Button.class);
    viewVoltarVerificaConexao = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarTesteConexaoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.trocouEquipamento, "field 'trocouEquipamento' and method 'trocouEquipamentoEvent'");
    target.trocouEquipamento = Utils.castView(view, R.id.trocouEquipamento, "field 'trocouEquipamento'", Button.class);
    viewTrocouEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trocouEquipamentoEvent();
      }
    });
    // previewAssinatura is an ImageView with no listener. The assinarNovamente button bound later
    // is the clickable control for it.
    target.previewAssinatura = Utils.findRequiredViewAsType(source, R.id.previewAssinatura, "field 'previewAssinatura'", ImageView.class);
    // The field is named alterarCaixaGuideline but reads the Guideline whose id is
    // bottomPositionRightAl.
    target.alterarCaixaGuideline = Utils.findRequiredViewAsType(source, R.id.bottomPositionRightAl, "field 'alterarCaixaGuideline'", Guideline.class);
    // verificarEquipamento, provisionarEquipamento and criarEquipamento each get their own
    // listener and handler. The debounce guard is still shared across them, as with every
    // DebouncingOnClickListener.
    view = Utils.findRequiredView(source, R.id.verificarEquipamento, "field 'verificarEquipamento' and method 'verificarEquipamentoEvent'");
    target.verificarEquipamento = Utils.castView(view, R.id.verificarEquipamento, "field 'verificarEquipamento'", Button.class);
    viewVerificarEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verificarEquipamentoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.provisionarEquipamento, "field 'provisionarEquipamento' and method 'provisionarEquipamentoEvent'");
    target.provisionarEquipamento = Utils.castView(view, R.id.provisionarEquipamento, "field 'provisionarEquipamento'", Button.class);
    viewProvisionarEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.provisionarEquipamentoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.criarEquipamento, "field 'criarEquipamento' and method 'criarEquipamentoEvent'");
    target.criarEquipamento = Utils.castView(view, R.id.criarEquipamento, "field 'criarEquipamento'", Button.class);
    viewCriarEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.criarEquipamentoEvent();
      }
    });
    target.temMovimentacaoMaterialCard = Utils.findRequiredViewAsType(source, R.id.temMovimentacaoMaterial, "field 'temMovimentacaoMaterialCard'", CardView.class);
    target.temMovimentacaoEquipamentoClienteCard = Utils.findRequiredViewAsType(source, R.id.temMovimentacaoEquipamentoCliente, "field 'temMovimentacaoEquipamentoClienteCard'", CardView.class);
    view = Utils.findRequiredView(source, R.id.voltarTemMovimentacaoMaterial, "field 'voltarTemMovimentacaoMaterial' and method 'voltarTemMovimentacaoMaterialEvent'");
    target.voltarTemMovimentacaoMaterial = Utils.castView(view, R.id.voltarTemMovimentacaoMaterial, "field 'voltarTemMovimentacaoMaterial'", Button.class);
    viewVoltarTemMovimentacaoMaterial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarTemMovimentacaoMaterialEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarTemMovimentacaoMaterial, "field 'avancarTemMovimentacaoMaterial' and method 'avancarTemMovimentacaoMaterialEvent'");
    target.avancarTemMovimentacaoMaterial = Utils.castView(view, R.id.avancarTemMovimentacaoMaterial, "field 'avancarTemMovimentacaoMaterial'", Button.class);
    viewAvancarTemMovimentacaoMaterial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarTemMovimentacaoMaterialEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.voltarTemMovimentacaoEquiCliente, "field 'voltarTemMovimentacaoEquiCliente' and method 'voltarTemMovimentacaoEquiClienteEvent'");
    target.voltarTemMovimentacaoEquiCliente = Utils.castView(view, R.id.voltarTemMovimentacaoEquiCliente, "field 'voltarTemMovimentacaoEquiCliente'", Button.class);
    viewVoltarTemMovimentacaoEquiCliente = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarTemMovimentacaoEquiClienteEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarTemMovimentacaoEquiCliente, "field 'avancarTemMovimentacaoEquiCliente' and method 'avancarTemMovimentacaoEquiClienteEvent'");
    target.avancarTemMovimentacaoEquiCliente = Utils.castView(view, R.id.avancarTemMovimentacaoEquiCliente, "field 'avancarTemMovimentacaoEquiCliente'", Button.class);
    viewAvancarTemMovimentacaoEquiCliente = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarTemMovimentacaoEquiClienteEvent();
      }
    });
    // Radio groups and their buttons are bound without a checked-change listener. Nothing in this
    // class reacts to a selection change.
    target.groupSimNaoMaterial = Utils.findRequiredViewAsType(source, R.id.groupSimNaoMaterial, "field 'groupSimNaoMaterial'", RadioGroup.class);
    target.simMovMaterial = Utils.findRequiredViewAsType(source, R.id.simMovMaterial, "field 'simMovMaterial'", RadioButton.class);
    target.naoMovMaterial = Utils.findRequiredViewAsType(source, R.id.naoMovMaterial, "field 'naoMovMaterial'", RadioButton.class);
    target.groupSimNaoEquiCliente = Utils.findRequiredViewAsType(source, R.id.groupSimNaoEquiCliente, "field 'groupSimNaoEquiCliente'", RadioGroup.class);
    target.simMovEquiCliente = Utils.findRequiredViewAsType(source, R.id.simMovEquiCliente, "field 'simMovEquiCliente'", RadioButton.class);
    target.naoMovEquiCliente = Utils.findRequiredViewAsType(source, R.id.naoMovEquiCliente, "field 'naoMovEquiCliente'", RadioButton.class);
    target.serialMacFechamentoCard = Utils.findRequiredViewAsType(source, R.id.serialMacFechamento, "field 'serialMacFechamentoCard'", CardView.class);
    // The handler name avancarSerialMacEvent drops the Fechamento part of the id and field name.
    // The same applies to voltarSerialMacEvent below.
    view = Utils.findRequiredView(source, R.id.avancarSerialMacFechamento, "field 'avancarSerialMacFechamento' and method 'avancarSerialMacEvent'");
    target.avancarSerialMacFechamento = Utils.castView(view, R.id.avancarSerialMacFechamento, "field 'avancarSerialMacFechamento'", Button.class);
    viewAvancarSerialMacFechamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarSerialMacEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.voltarSerialMacFechamento, "field 'voltarSerialMacFechamento' and method 'voltarSerialMacEvent'");
    target.voltarSerialMacFechamento = Utils.castView(view, R.id.voltarSerialMacFechamento, "field 'voltarSerialMacFechamento'", Button.class);
    viewVoltarSerialMacFechamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarSerialMacEvent();
      }
    });
    // Unlike lacre and modeloEquipamento, this EditText gets no TextWatcher, so typing in it
    // triggers nothing through this binding.
    target.serialMacFechamentoInsCon = Utils.findRequiredViewAsType(source, R.id.serialMacFechamentoInsCon, "field 'serialMacFechamentoInsCon'", EditText.class);
    target.servicosLista = Utils.findRequiredViewAsType(source, R.id.servicosLista, "field 'servicosLista'", RecyclerView.class);
    target.servicoCobrancaCard = Utils.findRequiredViewAsType(source, R.id.servicoCobrancaCard, "field 'servicoCobrancaCard'", CardView.class);
    // From here on, the lookups only wire a handler. The description names just the method, no
    // activity field receives the view, and the view field set next is the only reference the
    // binding keeps.
    view = Utils.findRequiredView(source, R.id.avancarTesteConexao, "method 'avancarTesteConexaoEvent'");
    viewAvancarTesteConexao = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarTesteConexaoEvent();
      }
    });
    // voltarEquipamento has no field on the activity, unlike avancarEquipamento. Nothing set by
    // this class lets the activity hide or disable it through a field.
    view = Utils.findRequiredView(source, R.id.voltarEquipamento, "method 'voltarEquipamentoEvent'");
    viewVoltarEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarEquipamentoEvent();
      }
    });
    // The servico avancar, voltar and adicionar buttons are all handler-only, while their list
    // servicosLista and card servicoCobrancaCard were bound as fields above.
    view = Utils.findRequiredView(source, R.id.avancarServico, "method 'avancarServicoEvent'");
    viewAvancarServico = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarServicoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.voltarServico, "method 'voltarServicoEvent'");
    viewVoltarServico = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarServicoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.adicionarServico, "method 'adicionarServicoEvent'");
    viewAdicionarServico = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adicionarServicoEvent();
      }
    });
    // assinarNovamente is handler-only. The signature preview it relates to by name,
    // previewAssinatura, was bound as an ImageView field earlier.
    view = Utils.findRequiredView(source, R.id.assinarNovamente, "method 'assinarNovamenteEvent'");
    viewAssinarNovamente = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.assinarNovamenteEvent();
      }
    });
    // There are two reader buttons with different handlers: this one calls abrirLeitorEvent, and
    // abrirLeitorCodBarrasMov below calls abrirLeitorMovEquipEvent.
    view = Utils.findRequiredView(source, R.id.abrirLeitorCodBarras, "method 'abrirLeitorEvent'");
    viewAbrirLeitorCodBarras = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.abrirLeitorEvent();
      }
    });
    // The handler name adicionaEquipamentoEvent differs from the id addEquipamento. The
    // description string records the method name that must exist on the activity.
    view = Utils.findRequiredView(source, R.id.addEquipamento, "method 'adicionaEquipamentoEvent'");
    viewAddEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adicionaEquipamentoEvent();
      }
    });
    // The id movimentaMaterial leads to selecionarMaterialEvent, not to a method named after the
    // id.
    view = Utils.findRequiredView(source, R.id.movimentaMaterial, "method 'selecionarMaterialEvent'");
    viewMovimentaMaterial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selecionarMaterialEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.abrirLeitorCodBarrasMov, "method 'abrirLeitorMovEquipEvent'");
    viewAbrirLeitorCodBarrasMov = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.abrirLeitorMovEquipEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.addEquipamentoCliente, "method 'adicionaEquipamentoClienteEvent'");
    viewAddEquipamentoCliente = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adicionaEquipamentoClienteEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.selecionarOnu, "method 'selecionarOnuEvent'");
    viewSelecionarOnu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selecionarOnuEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.visualizarOS, "method 'visualizarOSEvent'");
    viewVisualizarOS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.visualizarOSEvent();
      }
    });
    // The last binding. Once this listener is attached, every view with a listener has a matching
    // view field that unbind clears.
    view = Utils.findRequiredView(source, R.id.fecharAtendimento, "method 'fecharEvent'");
    viewFecharAtendimento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fecharEvent();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local because this.target is cleared on the next line, but the activity fields
    // still have to be reached through it.
    FechSupFibraActivity target = this.target;
    // A second unbind arrives here with target already null and throws instead of repeating the
    // teardown on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field nulling, so even if a later step throws, the binding already counts
    // as cleared and cannot be unbound again.
    this.target = null;

    // Nulling these drops the activity's references to the view tree. Any activity code that
    // touches one of these fields after unbind sees null.
    target.drawer = null;
    target.toolbar = null;
    target.modeloOnuLayout = null;
    target.modeloOnuSpinner = null;
    target.testeConexaoLayout = null;
    target.addImageDocumento = null;
    target.geraCobrancaLayout = null;
    target.servicoCobrancaLayout = null;
    target.macSelLayout = null;
    target.macTextLayout = null;
    target.serialTextLayout = null;
    target.macOuSerialSpinner = null;
    target.serialOnuText = null;
    target.dadosMapeamento1Layout = null;
    target.dadosMapeamento2Layout = null;
    target.dadosMapeamento3Layout = null;
    target.dadosMapeamento4Layout = null;
    target.dadosMapeamento5Layout = null;
    target.modeloEquipamentoLayout = null;
    target.dadosMapeamentoCard = null;
    target.verificaConexaoCard = null;
    target.imagensFechamentoCard = null;
    target.movimentaEquipamentosCard = null;
    target.movimentaMateriaisCard = null;
    target.observacaoFechamentoCard = null;
    target.previewFechamentoCard = null;
    target.assinaturaFechamentoCard = null;
    target.temMovimentacaoEquipamentoCard = null;
    target.movimentaEquipamentosClienteCard = null;
    target.visualizarOSAssinadaCard = null;
    target.gridImagens = null;
    target.groupSimNao = null;
    target.simMov = null;
    target.naoMov = null;
    target.tipoFechamento = null;
    target.servicoCobranca = null;
    target.cobrancaServico = null;
    target.equipamentoCliente = null;
    target.fornecedorSpinner = null;
    target.equipamentosAutoComplete = null;
    target.obsFechamentoInsCon = null;
    // The activity's lacre field is nulled here, but its watcher stays attached until the
    // viewLacre step below, which uses the binding's own reference to the same view.
    target.lacre = null;
    target.macOnuText = null;
    target.modeloEquipamento = null;
    target.dataHoraChegada = null;
    target.descricaoCaixa = null;
    target.descricaoSaida = null;
    target.macOnu = null;
    target.caixaPreview = null;
    target.saidaPreview = null;
    target.macOnuPreview = null;
    target.sinalPreview = null;
    target.anexarImagemPreview = null;
    target.equipamentosPreview = null;
    target.materiaisPreview = null;
    target.observacaoPreview = null;
    target.errorVerificaConexao = null;
    target.errorConexaoLabel = null;
    target.equipamentosClientePreview = null;
    target.lacrePreview = null;
    target.equipamentosLista = null;
    target.materiaisLista = null;
    target.equipamentosClienteLista = null;
    target.confirmadoCaixa = null;
    target.confirmadoSaida = null;
    target.confirmarCaixa = null;
    target.confirmarSaida = null;
    target.avancarImagem = null;
    target.avancarObservacaoFechamento = null;
    target.avancarDadosMapeamento = null;
    target.verficarNovamente = null;
    target.avancarEquipamento = null;
    target.voltarMaterial = null;
    target.avancarMaterial = null;
    target.voltarImagem = null;
    target.voltarObservacaoFechamento = null;
    target.voltarPreviewFechamento = null;
    target.avancarPreviewFechamento = null;
    target.finalizarAtendimento = null;
    target.alterarCaixa = null;
    target.voltarTemMovimentacao = null;
    target.avancarTemMovimentacao = null;
    target.voltarEquipamentoCliente = null;
    target.avancarEquipamentoCliente = null;
    target.voltarTesteConexao = null;
    target.voltarVerificaConexao = null;
    target.trocouEquipamento = null;
    target.previewAssinatura = null;
    target.alterarCaixaGuideline = null;
    target.verificarEquipamento = null;
    target.provisionarEquipamento = null;
    target.criarEquipamento = null;
    target.temMovimentacaoMaterialCard = null;
    target.temMovimentacaoEquipamentoClienteCard = null;
    target.voltarTemMovimentacaoMaterial = null;
    target.avancarTemMovimentacaoMaterial = null;
    target.voltarTemMovimentacaoEquiCliente = null;
    target.avancarTemMovimentacaoEquiCliente = null;
    target.groupSimNaoMaterial = null;
    target.simMovMaterial = null;
    target.naoMovMaterial = null;
    target.groupSimNaoEquiCliente = null;
    target.simMovEquiCliente = null;
    target.naoMovEquiCliente = null;
    target.serialMacFechamentoCard = null;
    target.avancarSerialMacFechamento = null;
    target.voltarSerialMacFechamento = null;
    target.serialMacFechamentoInsCon = null;
    target.servicosLista = null;
    target.servicoCobrancaCard = null;

    // Listener removal goes through the binding's own view fields. The activity fields were nulled
    // above, and the handler-only buttons never had an activity field. Clearing each listener also
    // breaks the view-to-activity chain, because every listener captured the activity.
    viewAddImageDocumento.setOnClickListener(null);
    viewAddImageDocumento = null;
    ((TextView) viewLacre).removeTextChangedListener(lacreTextWatcher);
    lacreTextWatcher = null;
    viewLacre = null;
    ((TextView) viewModeloEquipamento).removeTextChangedListener(modeloEquipamentoTextWatcher);
    modeloEquipamentoTextWatcher = null;
    viewModeloEquipamento = null;
    // From this point, a click on any of these buttons reaches no handler, because its listener is
    // null.
    viewConfirmarCaixa.setOnClickListener(null);
    viewConfirmarCaixa = null;
    viewConfirmarSaida.setOnClickListener(null);
    viewConfirmarSaida = null;
    viewAvancarImagem.setOnClickListener(null);
    viewAvancarImagem = null;
    viewAvancarObservacaoFechamento.setOnClickListener(null);
    viewAvancarObservacaoFechamento = null;
    viewAvancarDadosMapeamento.setOnClickListener(null);
    viewAvancarDadosMapeamento = null;
    viewVerficarNovamente.setOnClickListener(null);
    viewVerficarNovamente = null;
    viewAvancarEquipamento.setOnClickListener(null);
    viewAvancarEquipamento = null;
    viewVoltarMaterial.setOnClickListener(null);
    viewVoltarMaterial = null;
    viewAvancarMaterial.setOnClickListener(null);
    viewAvancarMaterial = null;
    viewVoltarImagem.setOnClickListener(null);
    viewVoltarImagem = null;
    viewVoltarObservacaoFechamento.setOnClickListener(null);
    viewVoltarObservacaoFechamento = null;
    viewVoltarPreviewFechamento.setOnClickListener(null);
    viewVoltarPreviewFechamento = null;
    viewAvancarPreviewFechamento.setOnClickListener(null);
    viewAvancarPreviewFechamento = null;
    viewFinalizarAtendimento.setOnClickListener(null);
    viewFinalizarAtendimento = null;
    viewAlterarCaixa.setOnClickListener(null);
    viewAlterarCaixa = null;
    viewVoltarTemMovimentacao.setOnClickListener(null);
    viewVoltarTemMovimentacao = null;
    viewAvancarTemMovimentacao.setOnClickListener(null);
    viewAvancarTemMovimentacao = null;
    viewVoltarEquipamentoCliente.setOnClickListener(null);
    viewVoltarEquipamentoCliente = null;
    viewAvancarEquipamentoCliente.setOnClickListener(null);
    viewAvancarEquipamentoCliente = null;
    viewVoltarTesteConexao.setOnClickListener(null);
    viewVoltarTesteConexao = null;
    // Cleared on its own even though it shares voltarTesteConexaoEvent with
    // viewVoltarTesteConexao. Each button was given a separate listener object.
    viewVoltarVerificaConexao.setOnClickListener(null);
    viewVoltarVerificaConexao = null;
    viewTrocouEquipamento.setOnClickListener(null);
    viewTrocouEquipamento = null;
    viewVerificarEquipamento.setOnClickListener(null);
    viewVerificarEquipamento = null;
    viewProvisionarEquipamento.setOnClickListener(null);
    viewProvisionarEquipamento = null;
    viewCriarEquipamento.setOnClickListener(null);
    viewCriarEquipamento = null;
    viewVoltarTemMovimentacaoMaterial.setOnClickListener(null);
    viewVoltarTemMovimentacaoMaterial = null;
    viewAvancarTemMovimentacaoMaterial.setOnClickListener(null);
    viewAvancarTemMovimentacaoMaterial = null;
    viewVoltarTemMovimentacaoEquiCliente.setOnClickListener(null);
    viewVoltarTemMovimentacaoEquiCliente = null;
    viewAvancarTemMovimentacaoEquiCliente.setOnClickListener(null);
    viewAvancarTemMovimentacaoEquiCliente = null;
    viewAvancarSerialMacFechamento.setOnClickListener(null);
    viewAvancarSerialMacFechamento = null;
    viewVoltarSerialMacFechamento.setOnClickListener(null);
    viewVoltarSerialMacFechamento = null;
    // These views are reachable only through the binding, so this is the binding's only chance to
    // clear their listeners.
    viewAvancarTesteConexao.setOnClickListener(null);
    viewAvancarTesteConexao = null;
    viewVoltarEquipamento.setOnClickListener(null);
    viewVoltarEquipamento = null;
    viewAvancarServico.setOnClickListener(null);
    viewAvancarServico = null;
    viewVoltarServico.setOnClickListener(null);
    viewVoltarServico = null;
    viewAdicionarServico.setOnClickListener(null);
    viewAdicionarServico = null;
    viewAssinarNovamente.setOnClickListener(null);
    viewAssinarNovamente = null;
    viewAbrirLeitorCodBarras.setOnClickListener(null);
    viewAbrirLeitorCodBarras = null;
    viewAddEquipamento.setOnClickListener(null);
    viewAddEquipamento = null;
    viewMovimentaMaterial.setOnClickListener(null);
    viewMovimentaMaterial = null;
    viewAbrirLeitorCodBarrasMov.setOnClickListener(null);
    viewAbrirLeitorCodBarrasMov = null;
    viewAddEquipamentoCliente.setOnClickListener(null);
    viewAddEquipamentoCliente = null;
    viewSelecionarOnu.setOnClickListener(null);
    viewSelecionarOnu = null;
    viewVisualizarOS.setOnClickListener(null);
    viewVisualizarOS = null;
    // After the last listener is cleared and its field nulled, this object holds no views and no
    // activity, so keeping it around does not keep the layout alive.
    viewFecharAtendimento.setOnClickListener(null);
    viewFecharAtendimento = null;
  }
}
