/*
 * Connects the views of one inflated layout to FechTransfEndFibraActivity and sends their click
 * and text events to the activity's handlers, using ButterKnife's helpers. The constructor looks
 * up each view by id, casts it to the type the activity field expects, and writes it into that
 * field. Click handlers go through DebouncingOnClickListener, and the lacre and modeloEquipamento
 * fields get TextWatchers. The binding keeps its own reference to every view that has a listener,
 * so unbind can detach each listener after clearing the activity's fields. unbind must run at most
 * once per binding, and the constructor must run on the UI thread.
 */
package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra;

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
import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.tecnico.alpha.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the activity and the listener-bearing views between construction and unbind. It implements
 * Unbinder, so the caller keeps the instance and later calls unbind to release the views.
 */
public class FechTransfEndFibraActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind. unbind treats null as the sign that the bindings
   * were already cleared.
   */
  private FechTransfEndFibraActivity target;

  /**
   * Kept apart from target.addImageDocumento because unbind nulls that field before it detaches
   * the click listener, and it still needs this reference to do so.
   */
  private View viewAddImageDocumento;

  /**
   * Stored as a plain View, so unbind has to cast it back to TextView before removing the watcher.
   */
  private View viewLacre;

  /**
   * The exact watcher instance that was added. removeTextChangedListener only detaches a listener
   * when it is given that same object, so it must survive until unbind.
   */
  private TextWatcher lacreTextWatcher;

  /**
   * The second EditText whose edits go to lacreModeloEquipamentoChanged, stored as a View like
   * viewLacre.
   */
  private View viewModeloEquipamento;

  /**
   * Separate from lacreTextWatcher even though both call the same activity method, because each
   * TextView needs its own registered instance to remove.
   */
  private TextWatcher modeloEquipamentoTextWatcher;

  private View viewConfirmarCaixa;

  private View viewConfirmarSaida;

  private View viewAvancarImagem;

  private View viewAvancarObservacaoFechamento;

  private View viewAvancarDadosMapeamento;

  /**
   * Spelled as the layout id verficarNovamente, while the handler it triggers is named
   * verificarNovamenteEvent.
   */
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

  private View viewVoltarTesteConexao;

  /**
   * Its click runs voltarTesteConexaoEvent, the same handler as viewVoltarTesteConexao. Two
   * different buttons therefore lead to the same step.
   */
  private View viewVoltarVerificaConexao;

  private View viewTrocouEquipamento;

  private View viewProvisionarEquipamento;

  private View viewVoltarTemMovimentacaoMaterial;

  private View viewAvancarTemMovimentacaoMaterial;

  private View viewVoltarTemMovimentacao;

  private View viewAvancarTemMovimentacao;

  private View viewVoltarTemMovimentacaoEquiCliente;

  private View viewAvancarTemMovimentacaoEquiCliente;

  private View viewVoltarEquipamentoCliente;

  private View viewAvancarEquipamentoCliente;

  private View viewAvancarSerialMacFechamento;

  private View viewVoltarSerialMacFechamento;

  /**
   * From here on the views are bound for their click only and have no field on the activity. Each
   * of these binding fields is the only reference kept to its view.
   */
  private View viewAvancarTesteConexao;

  private View viewVoltarEquipamento;

  private View viewAvancarServico;

  private View viewVoltarServico;

  private View viewAdicionarServico;

  private View viewAssinarNovamente;

  private View viewAbrirLeitorCodBarras;

  private View viewAbrirLeitorCodBarrasMov;

  private View viewAddEquipamento;

  private View viewMovimentaMaterial;

  private View viewSelecionarOnu;

  /**
   * Bound to the visualizarOS id. Its separate handler visualizarOSEvent is unrelated to the
   * visualizarOSAssinadaCard field.
   */
  private View viewVisualizarOS;

  /**
   * Runs fecharEvent. It is not the same as viewFinalizarAtendimento, which runs
   * finalizarAtendimentoEvent.
   */
  private View viewFecharAtendimento;

  private View viewAddEquipamentoCliente;

  private View viewVerificarEquipamento;

  private View viewCriarEquipamento;

  /**
   * Must run after the layout holding all these ids is set on the activity. The first missing id
   * or wrong view type throws IllegalStateException, and bindings made before that point stay in
   * place. Steps that only fill fields can be reordered freely. The view-then-listener groups must
   * stay together, because each group reuses the local variable view.
   */
  @UiThread
  public FechTransfEndFibraActivity_ViewBinding(final FechTransfEndFibraActivity target,
                                                View source) {
    // Saved first so unbind can later find the activity and check it has not run already.
    this.target = target;

    // Reused for each id that needs both a field and a listener: it holds the found view while it
    // is cast, stored and given its listener.
    View view;
    // findRequiredViewAsType finds the view under source and casts it in one step. It throws
    // IllegalStateException quoting the field description if the id is absent or the view has
    // another type.
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'drawer'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.testeConexaoLayout = Utils.findRequiredViewAsType(source, R.id.testeConexaoLayout, "field 'testeConexaoLayout'", LinearLayout.class);
    // findRequiredView only looks the view up. Its description names both the field and the
    // method, so a missing id reports both uses in the error.
    view = Utils.findRequiredView(source, R.id.addImageDocumento, "field 'addImageDocumento' and method 'addImageDocumentoEvent'");
    // castView then checks that the found view is a LinearLayout before the activity field is
    // assigned.
    target.addImageDocumento = Utils.castView(view, R.id.addImageDocumento, "field 'addImageDocumento'", LinearLayout.class);
    // Kept here so the listener can still be detached after unbind nulls target.addImageDocumento.
    viewAddImageDocumento = view;
    // DebouncingOnClickListener keeps one shared enabled flag for all its instances. After a click
    // it ignores further clicks on any debounced view until a posted reset runs on the main
    // thread, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The only click handler here that receives the clicked view. Every other handler is
        // called with no arguments.
        target.addImageDocumentoEvent(p0);
      }
    });
    // Like the lookups that follow, this only fills a field. The activity decides what to do with
    // the view, and no listener is attached here.
    target.geraCobrancaLayout = Utils.findRequiredViewAsType(source, R.id.geraCobrancaLayout, "field 'geraCobrancaLayout'", LinearLayout.class);
    target.macSelLayout = Utils.findRequiredViewAsType(source, R.id.macSelLayout, "field 'macSelLayout'", LinearLayout.class);
    target.macTextLayout = Utils.findRequiredViewAsType(source, R.id.macTextLayout, "field 'macTextLayout'", LinearLayout.class);
    target.modeloEquipamentoLayout = Utils.findRequiredViewAsType(source, R.id.modeloEquipamentoLayout, "field 'modeloEquipamentoLayout'", LinearLayout.class);
    // The field dadosMapeamento is read from id dadosMapeamento1, while the next line reads id
    // dadosMapeamento into dadosMapeamentoCard. Changing either id in the layout means changing
    // the matching line here.
    target.dadosMapeamento = Utils.findRequiredViewAsType(source, R.id.dadosMapeamento1, "field 'dadosMapeamento'", LinearLayout.class);
    // Most section cards are found through ids without a Card suffix, and their fields add one, as
    // here.
    target.dadosMapeamentoCard = Utils.findRequiredViewAsType(source, R.id.dadosMapeamento, "field 'dadosMapeamentoCard'", CardView.class);
    target.verificaConexaoCard = Utils.findRequiredViewAsType(source, R.id.verificaConexao, "field 'verificaConexaoCard'", CardView.class);
    target.imagensFechamentoCard = Utils.findRequiredViewAsType(source, R.id.imagensFechamento, "field 'imagensFechamentoCard'", CardView.class);
    target.movimentaEquipamentosCard = Utils.findRequiredViewAsType(source, R.id.movimentaEquipamentos, "field 'movimentaEquipamentosCard'", CardView.class);
    target.movimentaMateriaisCard = Utils.findRequiredViewAsType(source, R.id.movimentaMateriais, "field 'movimentaMateriaisCard'", CardView.class);
    target.observacaoFechamentoCard = Utils.findRequiredViewAsType(source, R.id.observacaoFechamento, "field 'observacaoFechamentoCard'", CardView.class);
    target.previewFechamentoCard = Utils.findRequiredViewAsType(source, R.id.previewFechamento, "field 'previewFechamentoCard'", CardView.class);
    target.assinaturaFechamentoCard = Utils.findRequiredViewAsType(source, R.id.assinaturaFechamento, "field 'assinaturaFechamentoCard'", CardView.class);
    target.visualizarOSAssinadaCard = Utils.findRequiredViewAsType(source, R.id.visualizarOSAssinada, "field 'visualizarOSAssinadaCard'", CardView.class);
    // The field gridImagens comes from the layout id gridDocumentos.
    target.gridImagens = Utils.findRequiredViewAsType(source, R.id.gridDocumentos, "field 'gridImagens'", GridLayout.class);
    target.tipoFechamento = Utils.findRequiredViewAsType(source, R.id.tipoFechamento, "field 'tipoFechamento'", Spinner.class);
    target.cobrancaServico = Utils.findRequiredViewAsType(source, R.id.cobrancaServico, "field 'cobrancaServico'", Spinner.class);
    target.fornecedorSpinner = Utils.findRequiredViewAsType(source, R.id.fornecedor, "field 'fornecedorSpinner'", Spinner.class);
    // The id is equipamentosSpinner but the view must be an AutoCompleteTextView. A Spinner at
    // that id would fail the cast.
    target.equipamentosAutoComplete = Utils.findRequiredViewAsType(source, R.id.equipamentosSpinner, "field 'equipamentosAutoComplete'", AutoCompleteTextView.class);
    target.serialTextLayout = Utils.findRequiredViewAsType(source, R.id.serialTextLayout, "field 'serialTextLayout'", LinearLayout.class);
    // The layout id mac_ou_serial uses underscores. The Java field uses camel case.
    target.macOuSerialSpinner = Utils.findRequiredViewAsType(source, R.id.mac_ou_serial, "field 'macOuSerialSpinner'", Spinner.class);
    target.serialOnuText = Utils.findRequiredViewAsType(source, R.id.serialOnuText, "field 'serialOnuText'", EditText.class);
    target.obsFechamentoInsCon = Utils.findRequiredViewAsType(source, R.id.obsFechamentoInsCon, "field 'obsFechamentoInsCon'", EditText.class);
    // Looked up through findRequiredView because this view needs a field and a text listener.
    view = Utils.findRequiredView(source, R.id.lacre, "field 'lacre' and method 'lacreModeloEquipamentoChanged'");
    target.lacre = Utils.castView(view, R.id.lacre, "field 'lacre'", EditText.class);
    viewLacre = view;
    // An anonymous class that captures the final target parameter, not this.target. If a text
    // event arrives after unbind, it still reaches the activity until the watcher is removed.
    lacreTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called once the text has changed (typed or set from code), so the handler reads the new text.
        target.lacreModeloEquipamentoChanged(s);
      }

      // Left empty; the handler only needs the text after the change.
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Left empty as well, so the handler never sees the Editable and cannot modify the text from
      // this callback.
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(lacreTextWatcher);
    // Uses the same handler as lacre. lacreModeloEquipamentoChanged receives only the new text, so
    // that argument alone does not tell it which of the two fields changed.
    view = Utils.findRequiredView(source, R.id.modeloEquipamento, "field 'modeloEquipamento' and method 'lacreModeloEquipamentoChanged'");
    target.modeloEquipamento = Utils.castView(view, R.id.modeloEquipamento, "field 'modeloEquipamento'", EditText.class);
    viewModeloEquipamento = view;
    // A second watcher with the same body, needed because each TextView must be detached with its
    // own instance.
    modeloEquipamentoTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called once the text has changed (typed or set from code), so the handler reads the new text.
        target.lacreModeloEquipamentoChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(modeloEquipamentoTextWatcher);
    // The layout ids modelo_onu_layout and modelo_onu use underscores, unlike most ids in this
    // layout.
    target.modeloOnuLayout = Utils.findRequiredViewAsType(source, R.id.modelo_onu_layout, "field 'modeloOnuLayout'", LinearLayout.class);
    target.modeloOnuSpinner = Utils.findRequiredViewAsType(source, R.id.modelo_onu, "field 'modeloOnuSpinner'", Spinner.class);
    target.macOnuText = Utils.findRequiredViewAsType(source, R.id.macOnuText, "field 'macOnuText'", EditText.class);
    // The text views below, through lacrePreview, are only written into fields. Anything shown in
    // them is set by the activity.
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
    target.mapeamento = Utils.findRequiredViewAsType(source, R.id.mapeamento, "field 'mapeamento'", TextView.class);
    // The RecyclerViews are bound as is. Adapters and layout managers are not set here, so the
    // activity must supply them before any list is shown.
    target.equipamentosLista = Utils.findRequiredViewAsType(source, R.id.equipamentosLista, "field 'equipamentosLista'", RecyclerView.class);
    target.materiaisLista = Utils.findRequiredViewAsType(source, R.id.materiaisLista, "field 'materiaisLista'", RecyclerView.class);
    // ImageView fields. Whatever they display is decided by the activity.
    target.confirmadoCaixa = Utils.findRequiredViewAsType(source, R.id.confirmadoCaixa, "field 'confirmadoCaixa'", ImageView.class);
    target.confirmadoSaida = Utils.findRequiredViewAsType(source, R.id.confirmadoSaida, "field 'confirmadoSaida'", ImageView.class);
    // A Button with both a field and a click handler. castView fails if the layout puts a
    // different view type at this id.
    view = Utils.findRequiredView(source, R.id.confirmarCaixa, "field 'confirmarCaixa' and method 'confirmarCaixaEvent'");
    target.confirmarCaixa = Utils.castView(view, R.id.confirmarCaixa, "field 'confirmarCaixa'", Button.class);
    viewConfirmarCaixa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Called with no arguments. The handler has to read any state it needs from the activity's
        // fields.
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
    // From here the forward and back buttons of each section follow the same find, cast, store and
    // listen sequence. Only the id, the field and the handler change.
    view = Utils.findRequiredView(source, R.id.avancarImagem, "field 'avancarImagem' and method 'avancarImagemEvent'");
    target.avancarImagem = Utils.castView(view, R.id.avancarImagem, "field 'avancarImagem'", Button.class);
    viewAvancarImagem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarImagemEvent();
      }
    });
    // Moves forward from the closing-notes section through avancarObservacaoFechamentoEvent.
    view = Utils.findRequiredView(source, R.id.avancarObservacaoFechamento, "field 'avancarObservacaoFechamento' and method 'avancarObservacaoFechamentoEvent'");
    target.avancarObservacaoFechamento = Utils.castView(view, R.id.avancarObservacaoFechamento, "field 'avancarObservacaoFechamento'", Button.class);
    viewAvancarObservacaoFechamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarObservacaoFechamentoEvent();
      }
    });
    // Moves forward from the mapping section through avancarDadosMapeamentoEvent.
    view = Utils.findRequiredView(source, R.id.avancarDadosMapeamento, "field 'avancarDadosMapeamento' and method 'avancarDadosMapeamentoEvent'");
    target.avancarDadosMapeamento = Utils.castView(view, R.id.avancarDadosMapeamento, "field 'avancarDadosMapeamento'", Button.class);
    viewAvancarDadosMapeamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarDadosMapeamentoEvent();
      }
    });
    // The field and id use the spelling verficarNovamente. The handler is verificarNovamenteEvent.
    view = Utils.findRequiredView(source, R.id.verficarNovamente, "field 'verficarNovamente' and method 'verificarNovamenteEvent'");
    target.verficarNovamente = Utils.castView(view, R.id.verficarNovamente, "field 'verficarNovamente'", Button.class);
    viewVerficarNovamente = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verificarNovamenteEvent();
      }
    });
    // Moves forward from the equipment section; its counterpart voltarEquipamento is bound later,
    // for its click only.
    view = Utils.findRequiredView(source, R.id.avancarEquipamento, "field 'avancarEquipamento' and method 'avancarEquipamentoEvent'");
    target.avancarEquipamento = Utils.castView(view, R.id.avancarEquipamento, "field 'avancarEquipamento'", Button.class);
    viewAvancarEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarEquipamentoEvent();
      }
    });
    // Back and forward for the materials section are bound as a pair, voltarMaterial then
    // avancarMaterial.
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
    // The images section's back button. avancarImagem, bound earlier, is its forward button.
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
    // The preview section's back and forward buttons come next, followed by finalizarAtendimento.
    view = Utils.findRequiredView(source, R.id.voltarPreviewFechamento, "field 'voltarPreviewFechamento' and method 'voltarPreviewFechamentoEvent'");
    target.voltarPreviewFechamento = Utils.castView(view, R.id.voltarPreviewFechamento, "field 'voltarPreviewFechamento'", Button.class);
    viewVoltarPreviewFechamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarPreviewFechamentoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarPreviewFechamento, "field 'avancarPreviewFechamento' and method 'avancarPreviewFechamentoEvent'");
    target.avancarPreviewFechamento = Utils.castView(view, R.id.avancarPreviewFechamento, "field 'avancarPreviewFechamento'", Button.class);
    viewAvancarPreviewFechamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarPreviewFechamentoEvent();
      }
    });
    // finalizarAtendimentoEvent is separate from fecharEvent, which is bound to the
    // fecharAtendimento id further down.
    view = Utils.findRequiredView(source, R.id.finalizarAtendimento, "field 'finalizarAtendimento' and method 'finalizarAtendimentoEvent'");
    target.finalizarAtendimento = Utils.castView(view, R.id.finalizarAtendimento, "field 'finalizarAtendimento'", Button.class);
    viewFinalizarAtendimento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finalizarAtendimentoEvent();
      }
    });
    // Runs alterarCaixaEvent. The alterarCaixaGuideline field is bound on its own below and has no
    // listener.
    view = Utils.findRequiredView(source, R.id.alterarCaixa, "field 'alterarCaixa' and method 'alterarCaixaEvent'");
    target.alterarCaixa = Utils.castView(view, R.id.alterarCaixa, "field 'alterarCaixa'", Button.class);
    viewAlterarCaixa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alterarCaixaEvent();
      }
    });
    // voltarTesteConexaoEvent is bound here and again for voltarVerificaConexao right after.
    view = Utils.findRequiredView(source, R.id.voltarTesteConexao, "field 'voltarTesteConexao' and method 'voltarTesteConexaoEvent'");
    target.voltarTesteConexao = Utils.castView(view, R.id.voltarTesteConexao, "field 'voltarTesteConexao'", Button.class);
    viewVoltarTesteConexao = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarTesteConexaoEvent();
      }
    });
    // The method named in the description is voltarTesteConexaoEvent, not one named after
    // voltarVerificaConexao. Both back buttons run the same code.
    view = Utils.findRequiredView(source, R.id.voltarVerificaConexao, "field 'voltarVerificaConexao' and method 'voltarTesteConexaoEvent'");
    target.voltarVerificaConexao = Utils.castView(view, R.id.voltarVerificaConexao, "field 'voltarVerificaConexao'", Button.class);
    viewVoltarVerificaConexao = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarTesteConexaoEvent();
      }
    });
    // Runs trocouEquipamentoEvent with no arguments.
    view = Utils.findRequiredView(source, R.id.trocouEquipamento, "field 'trocouEquipamento' and method 'trocouEquipamentoEvent'");
    target.trocouEquipamento = Utils.castView(view, R.id.trocouEquipamento, "field 'trocouEquipamento'", Button.class);
    viewTrocouEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trocouEquipamentoEvent();
      }
    });
    // Only the ImageView field is set. This binding loads no image into it.
    target.previewAssinatura = Utils.findRequiredViewAsType(source, R.id.previewAssinatura, "field 'previewAssinatura'", ImageView.class);
    // A Guideline from ConstraintLayout, read from the id bottomPositionRightAl. Its position is
    // left for the activity to change.
    target.alterarCaixaGuideline = Utils.findRequiredViewAsType(source, R.id.bottomPositionRightAl, "field 'alterarCaixaGuideline'", Guideline.class);
    // Runs provisionarEquipamentoEvent.
    view = Utils.findRequiredView(source, R.id.provisionarEquipamento, "field 'provisionarEquipamento' and method 'provisionarEquipamentoEvent'");
    target.provisionarEquipamento = Utils.castView(view, R.id.provisionarEquipamento, "field 'provisionarEquipamento'", Button.class);
    viewProvisionarEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.provisionarEquipamentoEvent();
      }
    });
    // Cards for the question steps about moving equipment and materials. Their buttons are bound
    // just below.
    target.temMovimentacaoEquipamentoCard = Utils.findRequiredViewAsType(source, R.id.temMovimentacaoEquipamento, "field 'temMovimentacaoEquipamentoCard'", CardView.class);
    target.temMovimentacaoMaterialCard = Utils.findRequiredViewAsType(source, R.id.temMovimentacaoMaterial, "field 'temMovimentacaoMaterialCard'", CardView.class);
    // Back and forward for the material-movement question. The answer itself is read from
    // groupSimNaoMaterial, which has no listener.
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
    // Back and forward for the equipment-movement question, whose answer is in groupSimNao.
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
    // RadioGroups and RadioButtons are bound with no change listener. The activity must read the
    // checked state itself, usually when a forward button is pressed.
    target.groupSimNaoMaterial = Utils.findRequiredViewAsType(source, R.id.groupSimNaoMaterial, "field 'groupSimNaoMaterial'", RadioGroup.class);
    target.simMovMaterial = Utils.findRequiredViewAsType(source, R.id.simMovMaterial, "field 'simMovMaterial'", RadioButton.class);
    target.naoMovMaterial = Utils.findRequiredViewAsType(source, R.id.naoMovMaterial, "field 'naoMovMaterial'", RadioButton.class);
    target.groupSimNao = Utils.findRequiredViewAsType(source, R.id.groupSimNao, "field 'groupSimNao'", RadioGroup.class);
    target.simMov = Utils.findRequiredViewAsType(source, R.id.simMov, "field 'simMov'", RadioButton.class);
    target.naoMov = Utils.findRequiredViewAsType(source, R.id.naoMov, "field 'naoMov'", RadioButton.class);
    // A Spinner with no selection listener here. Its value is read by the activity.
    target.equipamentoCliente = Utils.findRequiredViewAsType(source, R.id.equipamentoCliente, "field 'equipamentoCliente'", Spinner.class);
    // The third yes/no group, for customer equipment, follows the same pattern as the two before
    // it.
    target.groupSimNaoEquiCliente = Utils.findRequiredViewAsType(source, R.id.groupSimNaoEquiCliente, "field 'groupSimNaoEquiCliente'", RadioGroup.class);
    target.simMovEquiCliente = Utils.findRequiredViewAsType(source, R.id.simMovEquiCliente, "field 'simMovEquiCliente'", RadioButton.class);
    target.naoMovEquiCliente = Utils.findRequiredViewAsType(source, R.id.naoMovEquiCliente, "field 'naoMovEquiCliente'", RadioButton.class);
    target.temMovimentacaoEquipamentoClienteCard = Utils.findRequiredViewAsType(source, R.id.temMovimentacaoEquipamentoCliente, "field 'temMovimentacaoEquipamentoClienteCard'", CardView.class);
    // Back and forward for the customer-equipment question.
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
    // The customer-equipment section card, with its own back and forward buttons.
    target.movimentaEquipamentosClienteCard = Utils.findRequiredViewAsType(source, R.id.movimentaEquipamentosCliente, "field 'movimentaEquipamentosClienteCard'", CardView.class);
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
    // The customer-equipment list, bound the same way as equipamentosLista. Its adapter is not set
    // here.
    target.equipamentosClienteLista = Utils.findRequiredViewAsType(source, R.id.equipamentosClienteLista, "field 'equipamentosClienteLista'", RecyclerView.class);
    // servicoCobranca and cobrancaServico are two different Spinner fields with two different ids.
    target.servicoCobranca = Utils.findRequiredViewAsType(source, R.id.servicoCobranca, "field 'servicoCobranca'", Spinner.class);
    target.servicoCobrancaLayout = Utils.findRequiredViewAsType(source, R.id.servicoCobrancaLayout, "field 'servicoCobrancaLayout'", LinearLayout.class);
    target.serialMacFechamentoCard = Utils.findRequiredViewAsType(source, R.id.serialMacFechamento, "field 'serialMacFechamentoCard'", CardView.class);
    // The field is avancarSerialMacFechamento, but its handler has the shorter name
    // avancarSerialMacEvent.
    view = Utils.findRequiredView(source, R.id.avancarSerialMacFechamento, "field 'avancarSerialMacFechamento' and method 'avancarSerialMacEvent'");
    target.avancarSerialMacFechamento = Utils.castView(view, R.id.avancarSerialMacFechamento, "field 'avancarSerialMacFechamento'", Button.class);
    viewAvancarSerialMacFechamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarSerialMacEvent();
      }
    });
    // Its back counterpart likewise runs voltarSerialMacEvent.
    view = Utils.findRequiredView(source, R.id.voltarSerialMacFechamento, "field 'voltarSerialMacFechamento' and method 'voltarSerialMacEvent'");
    target.voltarSerialMacFechamento = Utils.castView(view, R.id.voltarSerialMacFechamento, "field 'voltarSerialMacFechamento'", Button.class);
    viewVoltarSerialMacFechamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarSerialMacEvent();
      }
    });
    // An EditText for the serial/MAC step. The binding attaches no watcher to it, unlike lacre and
    // modeloEquipamento.
    target.serialMacFechamentoInsCon = Utils.findRequiredViewAsType(source, R.id.serialMacFechamentoInsCon, "field 'serialMacFechamentoInsCon'", EditText.class);
    target.servicosLista = Utils.findRequiredViewAsType(source, R.id.servicosLista, "field 'servicosLista'", RecyclerView.class);
    target.servicoCobrancaCard = Utils.findRequiredViewAsType(source, R.id.servicoCobrancaCard, "field 'servicoCobrancaCard'", CardView.class);
    // The description names only the method, so a missing id is reported as a missing method
    // binding. This view is not assigned to any activity field, only to viewAvancarTesteConexao.
    view = Utils.findRequiredView(source, R.id.avancarTesteConexao, "method 'avancarTesteConexaoEvent'");
    viewAvancarTesteConexao = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avancarTesteConexaoEvent();
      }
    });
    // A click-only binding, like the rest of the constructor.
    view = Utils.findRequiredView(source, R.id.voltarEquipamento, "method 'voltarEquipamentoEvent'");
    viewVoltarEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.voltarEquipamentoEvent();
      }
    });
    // Forward and back for the services step, then the add button, each without an activity field.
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
    // Runs adicionarServicoEvent, which is separate from the servicosLista field bound above.
    view = Utils.findRequiredView(source, R.id.adicionarServico, "method 'adicionarServicoEvent'");
    viewAdicionarServico = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adicionarServicoEvent();
      }
    });
    // Runs assinarNovamenteEvent. The previewAssinatura ImageView is bound separately as a field.
    view = Utils.findRequiredView(source, R.id.assinarNovamente, "method 'assinarNovamenteEvent'");
    viewAssinarNovamente = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.assinarNovamenteEvent();
      }
    });
    // Two barcode-reader buttons with different handlers: abrirLeitorEvent here, and
    // abrirLeitorMovEquipEvent for the movement variant next.
    view = Utils.findRequiredView(source, R.id.abrirLeitorCodBarras, "method 'abrirLeitorEvent'");
    viewAbrirLeitorCodBarras = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.abrirLeitorEvent();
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
    // The id is addEquipamento but the handler is named adicionaEquipamentoEvent.
    view = Utils.findRequiredView(source, R.id.addEquipamento, "method 'adicionaEquipamentoEvent'");
    viewAddEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adicionaEquipamentoEvent();
      }
    });
    // The id movimentaMaterial runs selecionarMaterialEvent. It is distinct from the
    // movimentaMateriaisCard field.
    view = Utils.findRequiredView(source, R.id.movimentaMaterial, "method 'selecionarMaterialEvent'");
    viewMovimentaMaterial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selecionarMaterialEvent();
      }
    });
    // Runs selecionarOnuEvent. The ONU model spinner and MAC fields bound above are not touched
    // here.
    view = Utils.findRequiredView(source, R.id.selecionarOnu, "method 'selecionarOnuEvent'");
    viewSelecionarOnu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selecionarOnuEvent();
      }
    });
    // Runs visualizarOSEvent with no arguments.
    view = Utils.findRequiredView(source, R.id.visualizarOS, "method 'visualizarOSEvent'");
    viewVisualizarOS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.visualizarOSEvent();
      }
    });
    // Runs fecharEvent. The similar finalizarAtendimento button was bound earlier to its own
    // handler.
    view = Utils.findRequiredView(source, R.id.fecharAtendimento, "method 'fecharEvent'");
    viewFecharAtendimento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fecharEvent();
      }
    });
    // The customer-equipment counterpart of addEquipamento, running
    // adicionaEquipamentoClienteEvent.
    view = Utils.findRequiredView(source, R.id.addEquipamentoCliente, "method 'adicionaEquipamentoClienteEvent'");
    viewAddEquipamentoCliente = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adicionaEquipamentoClienteEvent();
      }
    });
    // Runs verificarEquipamentoEvent.
    view = Utils.findRequiredView(source, R.id.verificarEquipamento, "method 'verificarEquipamentoEvent'");
    viewVerificarEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verificarEquipamentoEvent();
      }
    });
    // The last binding. If any id above was missing, this point is never reached.
    view = Utils.findRequiredView(source, R.id.criarEquipamento, "method 'criarEquipamentoEvent'");
    viewCriarEquipamento = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.criarEquipamentoEvent();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the method keep using the activity after the field is cleared below.
    FechTransfEndFibraActivity target = this.target;
    // A null field means unbind already ran; the IllegalStateException makes repeated calls
    // visible.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so a repeated call fails at the check above even if this one
    // throws later.
    this.target = null;

    // Each field the constructor assigned on the activity is set to null, so the activity stops
    // holding views. After this, any activity code that reads these fields sees null.
    target.drawer = null;
    target.toolbar = null;
    target.testeConexaoLayout = null;
    // Clearing this field leaves the click listener attached. It is removed further down through
    // viewAddImageDocumento.
    target.addImageDocumento = null;
    target.geraCobrancaLayout = null;
    target.macSelLayout = null;
    target.macTextLayout = null;
    target.modeloEquipamentoLayout = null;
    target.dadosMapeamento = null;
    target.dadosMapeamentoCard = null;
    target.verificaConexaoCard = null;
    target.imagensFechamentoCard = null;
    target.movimentaEquipamentosCard = null;
    target.movimentaMateriaisCard = null;
    target.observacaoFechamentoCard = null;
    target.previewFechamentoCard = null;
    target.assinaturaFechamentoCard = null;
    target.visualizarOSAssinadaCard = null;
    target.gridImagens = null;
    target.tipoFechamento = null;
    target.cobrancaServico = null;
    target.fornecedorSpinner = null;
    target.equipamentosAutoComplete = null;
    target.serialTextLayout = null;
    target.macOuSerialSpinner = null;
    target.serialOnuText = null;
    target.obsFechamentoInsCon = null;
    // lacre and modeloEquipamento are cleared here, but their watchers stay attached until
    // viewLacre and viewModeloEquipamento are handled below.
    target.lacre = null;
    target.modeloEquipamento = null;
    target.modeloOnuLayout = null;
    target.modeloOnuSpinner = null;
    target.macOnuText = null;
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
    target.mapeamento = null;
    target.equipamentosLista = null;
    target.materiaisLista = null;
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
    target.voltarTesteConexao = null;
    target.voltarVerificaConexao = null;
    target.trocouEquipamento = null;
    target.previewAssinatura = null;
    // The Guideline reference is cleared as well, though no listener was ever attached to it.
    target.alterarCaixaGuideline = null;
    target.provisionarEquipamento = null;
    target.temMovimentacaoEquipamentoCard = null;
    target.temMovimentacaoMaterialCard = null;
    target.voltarTemMovimentacaoMaterial = null;
    target.avancarTemMovimentacaoMaterial = null;
    target.voltarTemMovimentacao = null;
    target.avancarTemMovimentacao = null;
    target.groupSimNaoMaterial = null;
    target.simMovMaterial = null;
    target.naoMovMaterial = null;
    target.groupSimNao = null;
    target.simMov = null;
    target.naoMov = null;
    target.equipamentoCliente = null;
    target.groupSimNaoEquiCliente = null;
    target.simMovEquiCliente = null;
    target.naoMovEquiCliente = null;
    target.temMovimentacaoEquipamentoClienteCard = null;
    target.voltarTemMovimentacaoEquiCliente = null;
    target.avancarTemMovimentacaoEquiCliente = null;
    target.movimentaEquipamentosClienteCard = null;
    target.voltarEquipamentoCliente = null;
    target.avancarEquipamentoCliente = null;
    target.equipamentosClienteLista = null;
    target.servicoCobranca = null;
    target.servicoCobrancaLayout = null;
    target.serialMacFechamentoCard = null;
    target.avancarSerialMacFechamento = null;
    target.voltarSerialMacFechamento = null;
    target.serialMacFechamentoInsCon = null;
    target.servicosLista = null;
    // The last activity field. From here on, only the binding's own view references are used.
    target.servicoCobrancaCard = null;

    // Each click listener is set to null before its reference is dropped. Dropping the reference
    // first would leave no way to reach the view and clear its listener.
    viewAddImageDocumento.setOnClickListener(null);
    // Clicks that arrive after this point do nothing, since the view has no listener left.
    viewAddImageDocumento = null;
    ((TextView) viewLacre).removeTextChangedListener(lacreTextWatcher);
    // The watcher is removed from viewLacre before this field is nulled. removeTextChangedListener
    // needs the same instance that was added, and a null argument would detach nothing.
    lacreTextWatcher = null;
    // The view reference is cleared last, after its watcher.
    viewLacre = null;
    ((TextView) viewModeloEquipamento).removeTextChangedListener(modeloEquipamentoTextWatcher);
    // The same watcher-then-view order as for lacre.
    modeloEquipamentoTextWatcher = null;
    viewModeloEquipamento = null;
    // Every other view holds only a click listener, so each one gets the same two-step release.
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
    viewVoltarTesteConexao.setOnClickListener(null);
    viewVoltarTesteConexao = null;
    // Releases the second button that pointed at voltarTesteConexaoEvent. Its listener is a
    // separate instance from viewVoltarTesteConexao's, so each must be cleared.
    viewVoltarVerificaConexao.setOnClickListener(null);
    viewVoltarVerificaConexao = null;
    viewTrocouEquipamento.setOnClickListener(null);
    viewTrocouEquipamento = null;
    viewProvisionarEquipamento.setOnClickListener(null);
    viewProvisionarEquipamento = null;
    viewVoltarTemMovimentacaoMaterial.setOnClickListener(null);
    viewVoltarTemMovimentacaoMaterial = null;
    viewAvancarTemMovimentacaoMaterial.setOnClickListener(null);
    viewAvancarTemMovimentacaoMaterial = null;
    viewVoltarTemMovimentacao.setOnClickListener(null);
    viewVoltarTemMovimentacao = null;
    viewAvancarTemMovimentacao.setOnClickListener(null);
    viewAvancarTemMovimentacao = null;
    viewVoltarTemMovimentacaoEquiCliente.setOnClickListener(null);
    viewVoltarTemMovimentacaoEquiCliente = null;
    viewAvancarTemMovimentacaoEquiCliente.setOnClickListener(null);
    viewAvancarTemMovimentacaoEquiCliente = null;
    viewVoltarEquipamentoCliente.setOnClickListener(null);
    viewVoltarEquipamentoCliente = null;
    viewAvancarEquipamentoCliente.setOnClickListener(null);
    viewAvancarEquipamentoCliente = null;
    viewAvancarSerialMacFechamento.setOnClickListener(null);
    viewAvancarSerialMacFechamento = null;
    viewVoltarSerialMacFechamento.setOnClickListener(null);
    viewVoltarSerialMacFechamento = null;
    // From here the views have no activity field, so these binding fields are the only path back
    // to them for clearing.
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
    viewAbrirLeitorCodBarrasMov.setOnClickListener(null);
    viewAbrirLeitorCodBarrasMov = null;
    viewAddEquipamento.setOnClickListener(null);
    viewAddEquipamento = null;
    viewMovimentaMaterial.setOnClickListener(null);
    viewMovimentaMaterial = null;
    viewSelecionarOnu.setOnClickListener(null);
    viewSelecionarOnu = null;
    viewVisualizarOS.setOnClickListener(null);
    viewVisualizarOS = null;
    viewFecharAtendimento.setOnClickListener(null);
    viewFecharAtendimento = null;
    viewAddEquipamentoCliente.setOnClickListener(null);
    viewAddEquipamentoCliente = null;
    viewVerificarEquipamento.setOnClickListener(null);
    viewVerificarEquipamento = null;
    viewCriarEquipamento.setOnClickListener(null);
    // The last reference is dropped. The binding then holds no views, watchers or activity, and
    // any further unbind call throws.
    viewCriarEquipamento = null;
  }
}
