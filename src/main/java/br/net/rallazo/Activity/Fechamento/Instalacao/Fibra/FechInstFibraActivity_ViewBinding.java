/*
 * Connects an installation-closing screen's layout to its activity. The constructor looks up each
 * view by resource id in a root view, casts it, and stores it in a field of the activity. For
 * clickable views it attaches a click listener that calls one of the activity's handler methods.
 * For three text fields it attaches text watchers. The raw listener views and watchers are also
 * kept in private fields of this binding, so that unbind() can detach every listener and null
 * every activity field. Views must not be used through the activity after unbind(). A second
 * unbind() call fails.
 */
package br.net.rallazo.Activity.Fechamento.Instalacao.Fibra;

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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.net.rallazo.tecnico.alpha.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds one activity and the views it was bound to. Its state lives from the constructor until
 * unbind() clears it. The activity's own fields are written directly, so they must be visible to
 * this class, which shares the activity's package.
 */
public class FechInstFibraActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is set in the constructor and set to null at the start of unbind().
   * unbind() uses the null value to detect a repeated call.
   */
  private FechInstFibraActivity target;

  /**
   * Each private View field below keeps the raw view that received a listener. unbind() needs it
   * to take the listener off again, including for views that have no matching field on the
   * activity.
   */
  private View addImageDocumentoView;

  private View avancarSerialMacView;

  private View voltarSerialMacView;

  private View lacreView;

  /**
   * The exact watcher instance must be kept. removeTextChangedListener only removes the object
   * that was added, so a new watcher would leave the old one attached.
   */
  private TextWatcher lacreTextWatcher;

  /**
   * Raw view for the model field. Its watcher calls the same handler as the lacre watcher.
   */
  private View modeloEquipamentoView;

  /**
   * Kept so unbind() can detach this watcher, which is a separate instance from lacreTextWatcher.
   */
  private TextWatcher modeloEquipamentoTextWatcher;

  /**
   * Raw view for the signal-quality field, paired with the watcher below.
   */
  private View qualidadeSinalView;

  /**
   * Watcher that forwards each text change to qualidadeSinalChanged. It is kept so it can be
   * removed in unbind().
   */
  private TextWatcher qualidadeSinalTextWatcher;

  private View confirmarCaixaView;

  private View confirmarSaidaView;

  private View avancarImagemView;

  private View avancarObservacaoFechamentoView;

  private View avancarAtivarPlanoView;

  private View verficarNovamenteView;

  private View avancarEquipamentoView;

  private View voltarMaterialView;

  private View avancarMaterialView;

  private View voltarImagemView;

  private View voltarObservacaoFechamentoView;

  private View voltarPreviewFechamentoView;

  private View avancarPreviewFechamentoView;

  private View finalizarAtendimentoView;

  private View alterarCaixaView;

  private View visualizarOSView;

  private View fecharAtendimentoView;

  private View voltarEquipamentoView;

  private View provisionarEquipamentoView;

  private View voltarTemMovimentacaoMaterialView;

  private View avancarTemMovimentacaoMaterialView;

  private View voltarTemMovimentacaoView;

  private View avancarTemMovimentacaoView;

  /**
   * Click target for importarMacPppoeEvent. The handler name is spelled differently from the field
   * and id, and the binding keeps both spellings as they stand.
   */
  private View importarMacPpoeView;

  /**
   * From here down to reprovisionarView, the fields are for views that only get a click listener.
   * No matching field is assigned on the activity for them.
   */
  private View addEquipamentoView;

  private View avancarTesteConexaoView;

  private View avancarServicoView;

  private View voltarServicoView;

  private View adicionarServicoView;

  private View assinarNovamenteView;

  private View testeVelocidadeView;

  private View testeConectividadeView;

  private View selecionarOnuView;

  private View abrirLeitorCodBarrasView;

  private View abrirLeitorCodBarrasMovView;

  private View movimentaMaterialView;

  private View reprovisionarView;

  /**
   * Must run on the main thread, because it adds listeners to live views. The source is the root
   * whose hierarchy contains every id used here. If any id is missing, or a view has a different
   * type, the library lookup throws at once, and the binding is left half built.
   */
  @UiThread
  public FechInstFibraActivity_ViewBinding(FechInstFibraActivity target, View source) {
    this.target = target;

    // One local variable is reused for each view that needs both a field assignment and a
    // listener. It holds the uncast View between lookup and registration.
    View view;
    // The quoted description is only used in the error raised when the id is absent or the cast
    // fails. It names the activity field concerned.
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'drawer'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.testeConexaoLayout = Utils.findRequiredViewAsType(source, R.id.testeConexaoLayout, "field 'testeConexaoLayout'", LinearLayout.class);
    // A plain lookup comes first, followed by a separate cast. The raw View is needed twice: for
    // the cast into the activity field, and for listener registration and storage.
    view = Utils.findRequiredView(source, R.id.addImageDocumento, "field 'addImageDocumento' and method 'addImageDocumentoEvent'");
    target.addImageDocumento = Utils.castView(view, R.id.addImageDocumento, "field 'addImageDocumento'", LinearLayout.class);
    // Keeping the uncast reference lets unbind() clear the listener without going through the
    // activity field, which unbind() has already nulled by then.
    addImageDocumentoView = view;
    // The library's debouncing listener ignores a click that arrives while an earlier click is
    // still pending on the main thread. The handler therefore runs once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The only handler in this binding that receives the clicked view as an argument. All
        // other click handlers take no parameters.
        target.addImageDocumentoEvent(v);
      }
    });
    // Layout containers that are only referenced, never given listeners. The activity presumably
    // toggles or fills them itself.
    target.equiClientLay = Utils.findRequiredViewAsType(source, R.id.equiClientLay, "field 'equiClientLay'", LinearLayout.class);
    target.macSelLayout = Utils.findRequiredViewAsType(source, R.id.macSelLayout, "field 'macSelLayout'", LinearLayout.class);
    target.macTextLayout = Utils.findRequiredViewAsType(source, R.id.macTextLayout, "field 'macTextLayout'", LinearLayout.class);
    target.serialTextLayout = Utils.findRequiredViewAsType(source, R.id.serialTextLayout, "field 'serialTextLayout'", LinearLayout.class);
    target.modeloEquipamentoLayout = Utils.findRequiredViewAsType(source, R.id.modeloEquipamentoLayout, "field 'modeloEquipamentoLayout'", LinearLayout.class);
    target.dadosMapeamento = Utils.findRequiredViewAsType(source, R.id.dadosMapeamento, "field 'dadosMapeamento'", LinearLayout.class);
    // The resource id and the activity field name differ here (instalacaoConluida becomes
    // instalacaoConluidaCard). A rename of either side must update this lookup.
    target.instalacaoConluidaCard = Utils.findRequiredViewAsType(source, R.id.instalacaoConluida, "field 'instalacaoConluidaCard'", CardView.class);
    target.verificaConexaoCard = Utils.findRequiredViewAsType(source, R.id.verificaConexao, "field 'verificaConexaoCard'", CardView.class);
    target.imagensFechamentoCard = Utils.findRequiredViewAsType(source, R.id.imagensFechamento, "field 'imagensFechamentoCard'", CardView.class);
    target.serialMacFechamentoCard = Utils.findRequiredViewAsType(source, R.id.serialMacFechamento, "field 'serialMacFechamentoCard'", CardView.class);
    // Forward button on the serial/MAC card. It is bound to the activity field and to
    // avancarSerialMacEvent.
    view = Utils.findRequiredView(source, R.id.avancarSerialMacFechamento, "field 'avancarSerialMacFechamento' and method 'avancarSerialMacEvent'");
    target.avancarSerialMacFechamento = Utils.castView(view, R.id.avancarSerialMacFechamento, "field 'avancarSerialMacFechamento'", Button.class);
    avancarSerialMacView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avancarSerialMacEvent();
      }
    });
    // Back button on the same card, wired the same way to voltarSerialMacEvent.
    view = Utils.findRequiredView(source, R.id.voltarSerialMacFechamento, "field 'voltarSerialMacFechamento' and method 'voltarSerialMacEvent'");
    target.voltarSerialMacFechamento = Utils.castView(view, R.id.voltarSerialMacFechamento, "field 'voltarSerialMacFechamento'", Button.class);
    voltarSerialMacView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.voltarSerialMacEvent();
      }
    });
    // Plain EditText reference with no watcher. Its text is read by the activity rather than
    // pushed from here.
    target.serialMacFechamentoInsCon = Utils.findRequiredViewAsType(source, R.id.serialMacFechamentoInsCon, "field 'serialMacFechamentoInsCon'", EditText.class);
    // Card references are bound without listeners. Any step-to-step switching between them happens
    // through the activity's own handlers.
    target.movimentaEquipamentosCard = Utils.findRequiredViewAsType(source, R.id.movimentaEquipamentos, "field 'movimentaEquipamentosCard'", CardView.class);
    target.movimentaMateriaisCard = Utils.findRequiredViewAsType(source, R.id.movimentaMateriais, "field 'movimentaMateriaisCard'", CardView.class);
    target.observacaoFechamentoCard = Utils.findRequiredViewAsType(source, R.id.observacaoFechamento, "field 'observacaoFechamentoCard'", CardView.class);
    target.previewFechamentoCard = Utils.findRequiredViewAsType(source, R.id.previewFechamento, "field 'previewFechamentoCard'", CardView.class);
    target.assinaturaFechamentoCard = Utils.findRequiredViewAsType(source, R.id.assinaturaFechamento, "field 'assinaturaFechamentoCard'", CardView.class);
    target.visualizarOSAssinadaCard = Utils.findRequiredViewAsType(source, R.id.visualizarOSAssinada, "field 'visualizarOSAssinadaCard'", CardView.class);
    // The id is gridDocumentos but the field is gridImagens, so searching by one name will not
    // find the other.
    target.gridImagens = Utils.findRequiredViewAsType(source, R.id.gridDocumentos, "field 'gridImagens'", GridLayout.class);
    target.modeloOnuLayout = Utils.findRequiredViewAsType(source, R.id.modelo_onu_layout, "field 'modeloOnuLayout'", LinearLayout.class);
    // The id modelo_onu uses underscores, while the field uses camel case. The layout id is the
    // value that must match.
    target.modeloOnuSpinner = Utils.findRequiredViewAsType(source, R.id.modelo_onu, "field 'modeloOnuSpinner'", Spinner.class);
    target.tipoFechamento = Utils.findRequiredViewAsType(source, R.id.tipoFechamento, "field 'tipoFechamento'", Spinner.class);
    target.fornecedorSpinner = Utils.findRequiredViewAsType(source, R.id.fornecedor, "field 'fornecedorSpinner'", Spinner.class);
    target.macOuSerialSpinner = Utils.findRequiredViewAsType(source, R.id.mac_ou_serial, "field 'macOuSerialSpinner'", Spinner.class);
    // Despite the id name equipamentosSpinner, the view is cast to AutoCompleteTextView. If the
    // layout element type changes, the cast fails at bind time.
    target.equipamentosAutoComplete = Utils.findRequiredViewAsType(source, R.id.equipamentosSpinner, "field 'equipamentosAutoComplete'", AutoCompleteTextView.class);
    target.obsFechamentoInsCon = Utils.findRequiredViewAsType(source, R.id.obsFechamentoInsCon, "field 'obsFechamentoInsCon'", EditText.class);
    // The description lists both the field and the handler, so a lookup failure message mentions
    // both.
    view = Utils.findRequiredView(source, R.id.lacre, "field 'lacre' and method 'lacreModeloEquipamentoChanged'");
    target.lacre = Utils.castView(view, R.id.lacre, "field 'lacre'", EditText.class);
    lacreView = view;
    // Only onTextChanged carries a call. beforeTextChanged and afterTextChanged are empty, so the
    // handler runs once per edit, after the edit is applied.
    lacreTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the content with this edit applied. A programmatic setText also triggers this call.
        target.lacreModeloEquipamentoChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(lacreTextWatcher);
    // Bound to the same handler as lacre. A single method receives changes from both fields, and
    // the argument carries only the new text, not which field changed.
    view = Utils.findRequiredView(source, R.id.modeloEquipamento, "field 'modeloEquipamento' and method 'lacreModeloEquipamentoChanged'");
    target.modeloEquipamento = Utils.castView(view, R.id.modeloEquipamento, "field 'modeloEquipamento'", EditText.class);
    modeloEquipamentoView = view;
    modeloEquipamentoTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // As with lacre, this passes the text with the edit applied.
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
    // Each keystroke, paste or programmatic update of the signal-quality field reaches
    // qualidadeSinalChanged through onTextChanged below.
    view = Utils.findRequiredView(source, R.id.qualidadeSinal, "field 'qualidadeSinal' and method 'qualidadeSinalChanged'");
    target.qualidadeSinal = Utils.castView(view, R.id.qualidadeSinal, "field 'qualidadeSinal'", EditText.class);
    qualidadeSinalView = view;
    qualidadeSinalTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The handler sees the new value; clearing the field delivers "".
        target.qualidadeSinalChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(qualidadeSinalTextWatcher);
    // Text inputs for ONU identifiers. They are referenced without watchers, unlike the three
    // fields above.
    target.macOnuText = Utils.findRequiredViewAsType(source, R.id.macOnuText, "field 'macOnuText'", EditText.class);
    target.serialOnuText = Utils.findRequiredViewAsType(source, R.id.serialOnuText, "field 'serialOnuText'", EditText.class);
    // Read-only TextViews, mostly preview labels. The activity writes their text; nothing here
    // listens to them.
    target.dataHoraChegada = Utils.findRequiredViewAsType(source, R.id.dataHoraChegada, "field 'dataHoraChegada'", TextView.class);
    target.descricaoCaixa = Utils.findRequiredViewAsType(source, R.id.descricaoCaixa, "field 'descricaoCaixa'", TextView.class);
    target.descricaoSaida = Utils.findRequiredViewAsType(source, R.id.descricaoSaida, "field 'descricaoSaida'", TextView.class);
    target.macOnu = Utils.findRequiredViewAsType(source, R.id.macOnu, "field 'macOnu'", TextView.class);
    target.caixaPreview = Utils.findRequiredViewAsType(source, R.id.caixaPreview, "field 'caixaPreview'", TextView.class);
    target.saidaPreview = Utils.findRequiredViewAsType(source, R.id.saidaPreview, "field 'saidaPreview'", TextView.class);
    target.macOnuPreview = Utils.findRequiredViewAsType(source, R.id.macOnuPreview, "field 'macOnuPreview'", TextView.class);
    target.sinalPreview = Utils.findRequiredViewAsType(source, R.id.sinalPreview, "field 'sinalPreview'", TextView.class);
    target.lacrePreview = Utils.findRequiredViewAsType(source, R.id.lacrePreview, "field 'lacrePreview'", TextView.class);
    target.anexarImagemPreview = Utils.findRequiredViewAsType(source, R.id.anexarImagemPreview, "field 'anexarImagemPreview'", TextView.class);
    target.equipamentosPreview = Utils.findRequiredViewAsType(source, R.id.equipamentosPreview, "field 'equipamentosPreview'", TextView.class);
    target.materiaisPreview = Utils.findRequiredViewAsType(source, R.id.materiaisPreview, "field 'materiaisPreview'", TextView.class);
    target.observacaoPreview = Utils.findRequiredViewAsType(source, R.id.observacaoPreview, "field 'observacaoPreview'", TextView.class);
    // Error labels for the connection check. They are only referenced; visibility and text come
    // from the activity.
    target.errorVerificaConexao = Utils.findRequiredViewAsType(source, R.id.errorVerificaConexao, "field 'errorVerificaConexao'", TextView.class);
    target.errorConexaoLabel = Utils.findRequiredViewAsType(source, R.id.errorConexaoLabel, "field 'errorConexaoLabel'", TextView.class);
    // Only the RecyclerView reference is bound. Layout managers and adapters are not set in this
    // class.
    target.equipamentosLista = Utils.findRequiredViewAsType(source, R.id.equipamentosLista, "field 'equipamentosLista'", RecyclerView.class);
    target.materiaisLista = Utils.findRequiredViewAsType(source, R.id.materiaisLista, "field 'materiaisLista'", RecyclerView.class);
    // Image indicators paired with the confirmarCaixa and confirmarSaida buttons bound just below.
    target.confirmadoCaixa = Utils.findRequiredViewAsType(source, R.id.confirmadoCaixa, "field 'confirmadoCaixa'", ImageView.class);
    target.confirmadoSaida = Utils.findRequiredViewAsType(source, R.id.confirmadoSaida, "field 'confirmadoSaida'", ImageView.class);
    // From here on, each button follows the same pattern: lookup, cast into the activity field,
    // store the raw view, and attach a debounced click listener calling its handler.
    view = Utils.findRequiredView(source, R.id.confirmarCaixa, "field 'confirmarCaixa' and method 'confirmarCaixaEvent'");
    target.confirmarCaixa = Utils.castView(view, R.id.confirmarCaixa, "field 'confirmarCaixa'", Button.class);
    confirmarCaixaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmarCaixaEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirmarSaida, "field 'confirmarSaida' and method 'confirmarSaidaEvent'");
    target.confirmarSaida = Utils.castView(view, R.id.confirmarSaida, "field 'confirmarSaida'", Button.class);
    confirmarSaidaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmarSaidaEvent();
      }
    });
    // Image-step forward button, which calls avancarImagemEvent.
    view = Utils.findRequiredView(source, R.id.avancarImagem, "field 'avancarImagem' and method 'avancarImagemEvent'");
    target.avancarImagem = Utils.castView(view, R.id.avancarImagem, "field 'avancarImagem'", Button.class);
    avancarImagemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avancarImagemEvent();
      }
    });
    // Forward button on the closing-notes card.
    view = Utils.findRequiredView(source, R.id.avancarObservacaoFechamento, "field 'avancarObservacaoFechamento' and method 'avancarObservacaoFechamentoEvent'");
    target.avancarObservacaoFechamento = Utils.castView(view, R.id.avancarObservacaoFechamento, "field 'avancarObservacaoFechamento'", Button.class);
    avancarObservacaoFechamentoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avancarObservacaoFechamentoEvent();
      }
    });
    // Button that calls avancarAtivarPlanoEvent.
    view = Utils.findRequiredView(source, R.id.avancarAtivarPlano, "field 'avancarAtivarPlano' and method 'avancarAtivarPlanoEvent'");
    target.avancarAtivarPlano = Utils.castView(view, R.id.avancarAtivarPlano, "field 'avancarAtivarPlano'", Button.class);
    avancarAtivarPlanoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avancarAtivarPlanoEvent();
      }
    });
    // The field and id use the spelling verficarNovamente, while the handler is
    // verificarNovamenteEvent. Both names must be kept in step with their declarations.
    view = Utils.findRequiredView(source, R.id.verficarNovamente, "field 'verficarNovamente' and method 'verificarNovamenteEvent'");
    target.verficarNovamente = Utils.castView(view, R.id.verficarNovamente, "field 'verficarNovamente'", Button.class);
    verficarNovamenteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.verificarNovamenteEvent();
      }
    });
    // Forward button on the equipment step.
    view = Utils.findRequiredView(source, R.id.avancarEquipamento, "field 'avancarEquipamento' and method 'avancarEquipamentoEvent'");
    target.avancarEquipamento = Utils.castView(view, R.id.avancarEquipamento, "field 'avancarEquipamento'", Button.class);
    avancarEquipamentoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avancarEquipamentoEvent();
      }
    });
    // Material step back and forward buttons, bound in this order.
    view = Utils.findRequiredView(source, R.id.voltarMaterial, "field 'voltarMaterial' and method 'voltarMaterialEvent'");
    target.voltarMaterial = Utils.castView(view, R.id.voltarMaterial, "field 'voltarMaterial'", Button.class);
    voltarMaterialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.voltarMaterialEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarMaterial, "field 'avancarMaterial' and method 'avancarMaterialEvent'");
    target.avancarMaterial = Utils.castView(view, R.id.avancarMaterial, "field 'avancarMaterial'", Button.class);
    avancarMaterialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avancarMaterialEvent();
      }
    });
    // Back button on the image step.
    view = Utils.findRequiredView(source, R.id.voltarImagem, "field 'voltarImagem' and method 'voltarImagemEvent'");
    target.voltarImagem = Utils.castView(view, R.id.voltarImagem, "field 'voltarImagem'", Button.class);
    voltarImagemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.voltarImagemEvent();
      }
    });
    // Back button on the closing-notes card.
    view = Utils.findRequiredView(source, R.id.voltarObservacaoFechamento, "field 'voltarObservacaoFechamento' and method 'voltarObservacaoFechamentoEvent'");
    target.voltarObservacaoFechamento = Utils.castView(view, R.id.voltarObservacaoFechamento, "field 'voltarObservacaoFechamento'", Button.class);
    voltarObservacaoFechamentoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.voltarObservacaoFechamentoEvent();
      }
    });
    // Preview card navigation. Back comes first, then forward.
    view = Utils.findRequiredView(source, R.id.voltarPreviewFechamento, "field 'voltarPreviewFechamento' and method 'voltarPreviewFechamentoEvent'");
    target.voltarPreviewFechamento = Utils.castView(view, R.id.voltarPreviewFechamento, "field 'voltarPreviewFechamento'", Button.class);
    voltarPreviewFechamentoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.voltarPreviewFechamentoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarPreviewFechamento, "field 'avancarPreviewFechamento' and method 'avancarPreviewFechamentoEvent'");
    target.avancarPreviewFechamento = Utils.castView(view, R.id.avancarPreviewFechamento, "field 'avancarPreviewFechamento'", Button.class);
    avancarPreviewFechamentoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avancarPreviewFechamentoEvent();
      }
    });
    // Button that calls finalizarAtendimentoEvent.
    view = Utils.findRequiredView(source, R.id.finalizarAtendimento, "field 'finalizarAtendimento' and method 'finalizarAtendimentoEvent'");
    target.finalizarAtendimento = Utils.castView(view, R.id.finalizarAtendimento, "field 'finalizarAtendimento'", Button.class);
    finalizarAtendimentoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finalizarAtendimentoEvent();
      }
    });
    // Button that calls alterarCaixaEvent.
    view = Utils.findRequiredView(source, R.id.alterarCaixa, "field 'alterarCaixa' and method 'alterarCaixaEvent'");
    target.alterarCaixa = Utils.castView(view, R.id.alterarCaixa, "field 'alterarCaixa'", Button.class);
    alterarCaixaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.alterarCaixaEvent();
      }
    });
    // These two buttons are bound as fields but receive no listener in this class. Any click
    // behaviour for them must be attached elsewhere.
    target.voltarTesteConexao = Utils.findRequiredViewAsType(source, R.id.voltarTesteConexao, "field 'voltarTesteConexao'", Button.class);
    target.voltarVerificaConexao = Utils.findRequiredViewAsType(source, R.id.voltarVerificaConexao, "field 'voltarVerificaConexao'", Button.class);
    // Button that calls visualizarOSEvent.
    view = Utils.findRequiredView(source, R.id.visualizarOS, "field 'visualizarOS' and method 'visualizarOSEvent'");
    target.visualizarOS = Utils.castView(view, R.id.visualizarOS, "field 'visualizarOS'", Button.class);
    visualizarOSView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.visualizarOSEvent();
      }
    });
    // The field is fecharAtendimento but the handler is fecharEvent. The description string
    // records that pairing.
    view = Utils.findRequiredView(source, R.id.fecharAtendimento, "field 'fecharAtendimento' and method 'fecharEvent'");
    target.fecharAtendimento = Utils.castView(view, R.id.fecharAtendimento, "field 'fecharAtendimento'", Button.class);
    fecharAtendimentoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fecharEvent();
      }
    });
    // Back button on the equipment step.
    view = Utils.findRequiredView(source, R.id.voltarEquipamento, "field 'voltarEquipamento' and method 'voltarEquipamentoEvent'");
    target.voltarEquipamento = Utils.castView(view, R.id.voltarEquipamento, "field 'voltarEquipamento'", Button.class);
    voltarEquipamentoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.voltarEquipamentoEvent();
      }
    });
    // Button that calls provisionarEquipamentoEvent.
    view = Utils.findRequiredView(source, R.id.provisionarEquipamento, "field 'provisionarEquipamento' and method 'provisionarEquipamentoEvent'");
    target.provisionarEquipamento = Utils.castView(view, R.id.provisionarEquipamento, "field 'provisionarEquipamento'", Button.class);
    provisionarEquipamentoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.provisionarEquipamentoEvent();
      }
    });
    // Image view for the signature preview. It is bound with no listener.
    target.previewAssinatura = Utils.findRequiredViewAsType(source, R.id.previewAssinatura, "field 'previewAssinatura'", ImageView.class);
    // Cards for the yes/no movement questions, for equipment and for material.
    target.temMovimentacaoEquipamentoCard = Utils.findRequiredViewAsType(source, R.id.temMovimentacaoEquipamento, "field 'temMovimentacaoEquipamentoCard'", CardView.class);
    target.temMovimentacaoMaterialCard = Utils.findRequiredViewAsType(source, R.id.temMovimentacaoMaterial, "field 'temMovimentacaoMaterialCard'", CardView.class);
    // Back and forward buttons for the material-movement question card.
    view = Utils.findRequiredView(source, R.id.voltarTemMovimentacaoMaterial, "field 'voltarTemMovimentacaoMaterial' and method 'voltarTemMovimentacaoMaterialEvent'");
    target.voltarTemMovimentacaoMaterial = Utils.castView(view, R.id.voltarTemMovimentacaoMaterial, "field 'voltarTemMovimentacaoMaterial'", Button.class);
    voltarTemMovimentacaoMaterialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.voltarTemMovimentacaoMaterialEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarTemMovimentacaoMaterial, "field 'avancarTemMovimentacaoMaterial' and method 'avancarTemMovimentacaoMaterialEvent'");
    target.avancarTemMovimentacaoMaterial = Utils.castView(view, R.id.avancarTemMovimentacaoMaterial, "field 'avancarTemMovimentacaoMaterial'", Button.class);
    avancarTemMovimentacaoMaterialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avancarTemMovimentacaoMaterialEvent();
      }
    });
    // Back and forward buttons for the equipment-movement question card.
    view = Utils.findRequiredView(source, R.id.voltarTemMovimentacao, "field 'voltarTemMovimentacao' and method 'voltarTemMovimentacaoEvent'");
    target.voltarTemMovimentacao = Utils.castView(view, R.id.voltarTemMovimentacao, "field 'voltarTemMovimentacao'", Button.class);
    voltarTemMovimentacaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.voltarTemMovimentacaoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.avancarTemMovimentacao, "field 'avancarTemMovimentacao' and method 'avancarTemMovimentacaoEvent'");
    target.avancarTemMovimentacao = Utils.castView(view, R.id.avancarTemMovimentacao, "field 'avancarTemMovimentacao'", Button.class);
    avancarTemMovimentacaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avancarTemMovimentacaoEvent();
      }
    });
    // The radio groups and buttons get no change listener here. Their checked state has to be read
    // by the activity, for example from the forward handlers.
    target.groupSimNaoMaterial = Utils.findRequiredViewAsType(source, R.id.groupSimNaoMaterial, "field 'groupSimNaoMaterial'", RadioGroup.class);
    target.simMovMaterial = Utils.findRequiredViewAsType(source, R.id.simMovMaterial, "field 'simMovMaterial'", RadioButton.class);
    target.naoMovMaterial = Utils.findRequiredViewAsType(source, R.id.naoMovMaterial, "field 'naoMovMaterial'", RadioButton.class);
    target.groupSimNao = Utils.findRequiredViewAsType(source, R.id.groupSimNao, "field 'groupSimNao'", RadioGroup.class);
    target.simMov = Utils.findRequiredViewAsType(source, R.id.simMov, "field 'simMov'", RadioButton.class);
    target.naoMov = Utils.findRequiredViewAsType(source, R.id.naoMov, "field 'naoMov'", RadioButton.class);
    // The field and id use importarMacPpoe, while the handler is importarMacPppoeEvent.
    view = Utils.findRequiredView(source, R.id.importarMacPpoe, "field 'importarMacPpoe' and method 'importarMacPppoeEvent'");
    target.importarMacPpoe = Utils.castView(view, R.id.importarMacPpoe, "field 'importarMacPpoe'", Button.class);
    importarMacPpoeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.importarMacPppoeEvent();
      }
    });
    // Spinners, layouts, a list and a card for the service-charge step. All are references only.
    target.cobrancaServico = Utils.findRequiredViewAsType(source, R.id.cobrancaServico, "field 'cobrancaServico'", Spinner.class);
    target.geraCobrancaLayout = Utils.findRequiredViewAsType(source, R.id.geraCobrancaLayout, "field 'geraCobrancaLayout'", LinearLayout.class);
    target.servicoCobrancaLayout = Utils.findRequiredViewAsType(source, R.id.servicoCobrancaLayout, "field 'servicoCobrancaLayout'", LinearLayout.class);
    target.servicoCobranca = Utils.findRequiredViewAsType(source, R.id.servicoCobranca, "field 'servicoCobranca'", Spinner.class);
    target.servicosLista = Utils.findRequiredViewAsType(source, R.id.servicosLista, "field 'servicosLista'", RecyclerView.class);
    target.servicoCobrancaCard = Utils.findRequiredViewAsType(source, R.id.servicoCobrancaCard, "field 'servicoCobrancaCard'", CardView.class);
    // The description mentions only a method, so the activity has no field for this view. The raw
    // view is kept only so unbind() can clear its listener.
    view = Utils.findRequiredView(source, R.id.addEquipamento, "method 'adicionaEquipamentoEvent'");
    addEquipamentoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.adicionaEquipamentoEvent();
      }
    });
    // Listener-only view, like the one above. Its clicks call avancarTesteEvent.
    view = Utils.findRequiredView(source, R.id.avancarTesteConexao, "method 'avancarTesteEvent'");
    avancarTesteConexaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avancarTesteEvent();
      }
    });
    // Forward and back controls of the service step, both listener-only.
    view = Utils.findRequiredView(source, R.id.avancarServico, "method 'avancarServicoEvent'");
    avancarServicoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avancarServicoEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.voltarServico, "method 'voltarServicoEvent'");
    voltarServicoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.voltarServicoEvent();
      }
    });
    // Listener-only view that calls adicionarServicoEvent.
    view = Utils.findRequiredView(source, R.id.adicionarServico, "method 'adicionarServicoEvent'");
    adicionarServicoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.adicionarServicoEvent();
      }
    });
    // Listener-only view that calls assinarNovamenteEvent.
    view = Utils.findRequiredView(source, R.id.assinarNovamente, "method 'assinarNovamenteEvent'");
    assinarNovamenteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.assinarNovamenteEvent();
      }
    });
    // The two test buttons call iniciarTesteVelocidade and iniciarTesteConectividade. Neither has
    // a field on the activity.
    view = Utils.findRequiredView(source, R.id.testeVelocidade, "method 'iniciarTesteVelocidade'");
    testeVelocidadeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.iniciarTesteVelocidade();
      }
    });
    view = Utils.findRequiredView(source, R.id.testeConectividade, "method 'iniciarTesteConectividade'");
    testeConectividadeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.iniciarTesteConectividade();
      }
    });
    // Listener-only view that calls selecionarOnuEvent.
    view = Utils.findRequiredView(source, R.id.selecionarOnu, "method 'selecionarOnuEvent'");
    selecionarOnuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selecionarOnuEvent();
      }
    });
    // Two separate scanner-opening views, each routed to its own handler.
    view = Utils.findRequiredView(source, R.id.abrirLeitorCodBarras, "method 'abrirLeitorEvent'");
    abrirLeitorCodBarrasView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.abrirLeitorEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.abrirLeitorCodBarrasMov, "method 'abrirLeitorMovEquipEvent'");
    abrirLeitorCodBarrasMovView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.abrirLeitorMovEquipEvent();
      }
    });
    // The id is movimentaMaterial, but the handler is selecionarMaterialEvent.
    view = Utils.findRequiredView(source, R.id.movimentaMaterial, "method 'selecionarMaterialEvent'");
    movimentaMaterialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selecionarMaterialEvent();
      }
    });
    // The last listener-only view. Its clicks call reprovisionarEquipamentoEvent.
    view = Utils.findRequiredView(source, R.id.reprovisionar, "method 'reprovisionarEquipamentoEvent'");
    reprovisionarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reprovisionarEquipamentoEvent();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the instance field can be cleared before the activity's fields are
    // reset.
    FechInstFibraActivity target = this.target;
    // A second call finds null here and throws. After a successful unbind(), the binding cannot be
    // reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this first means that any exception in the following steps still leaves the binding
    // marked as cleared.
    this.target = null;

    // Every activity field assigned in the constructor is set back to null. Activity code that
    // touches a view after unbind() will get a NullPointerException.
    target.drawer = null;
    target.toolbar = null;
    target.testeConexaoLayout = null;
    target.addImageDocumento = null;
    target.equiClientLay = null;
    target.macSelLayout = null;
    target.macTextLayout = null;
    target.serialTextLayout = null;
    target.modeloEquipamentoLayout = null;
    target.dadosMapeamento = null;
    target.instalacaoConluidaCard = null;
    target.verificaConexaoCard = null;
    target.imagensFechamentoCard = null;
    target.serialMacFechamentoCard = null;
    target.avancarSerialMacFechamento = null;
    target.voltarSerialMacFechamento = null;
    target.serialMacFechamentoInsCon = null;
    target.movimentaEquipamentosCard = null;
    target.movimentaMateriaisCard = null;
    target.observacaoFechamentoCard = null;
    target.previewFechamentoCard = null;
    target.assinaturaFechamentoCard = null;
    target.visualizarOSAssinadaCard = null;
    target.gridImagens = null;
    target.modeloOnuLayout = null;
    target.modeloOnuSpinner = null;
    target.tipoFechamento = null;
    target.fornecedorSpinner = null;
    target.macOuSerialSpinner = null;
    target.equipamentosAutoComplete = null;
    target.obsFechamentoInsCon = null;
    target.lacre = null;
    target.modeloEquipamento = null;
    target.qualidadeSinal = null;
    target.macOnuText = null;
    target.serialOnuText = null;
    target.dataHoraChegada = null;
    target.descricaoCaixa = null;
    target.descricaoSaida = null;
    target.macOnu = null;
    target.caixaPreview = null;
    target.saidaPreview = null;
    target.macOnuPreview = null;
    target.sinalPreview = null;
    target.lacrePreview = null;
    target.anexarImagemPreview = null;
    target.equipamentosPreview = null;
    target.materiaisPreview = null;
    target.observacaoPreview = null;
    target.errorVerificaConexao = null;
    target.errorConexaoLabel = null;
    target.equipamentosLista = null;
    target.materiaisLista = null;
    target.confirmadoCaixa = null;
    target.confirmadoSaida = null;
    target.confirmarCaixa = null;
    target.confirmarSaida = null;
    target.avancarImagem = null;
    target.avancarObservacaoFechamento = null;
    target.avancarAtivarPlano = null;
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
    target.visualizarOS = null;
    target.fecharAtendimento = null;
    target.voltarEquipamento = null;
    target.provisionarEquipamento = null;
    target.previewAssinatura = null;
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
    target.importarMacPpoe = null;
    target.cobrancaServico = null;
    target.geraCobrancaLayout = null;
    target.servicoCobrancaLayout = null;
    target.servicoCobranca = null;
    target.servicosLista = null;
    target.servicoCobrancaCard = null;

    // The listeners still point at the activity. Removing them stops a late click from calling a
    // handler on an unbound activity, and drops the listener's reference to it.
    addImageDocumentoView.setOnClickListener(null);
    addImageDocumentoView = null;
    avancarSerialMacView.setOnClickListener(null);
    avancarSerialMacView = null;
    voltarSerialMacView.setOnClickListener(null);
    voltarSerialMacView = null;
    ((TextView) lacreView).removeTextChangedListener(lacreTextWatcher);
    // The watcher was removed on the line above using the stored instance. Only after that are the
    // watcher and the view reference dropped.
    lacreTextWatcher = null;
    lacreView = null;
    ((TextView) modeloEquipamentoView).removeTextChangedListener(modeloEquipamentoTextWatcher);
    // The same removal-then-clear order applies to the second watcher.
    modeloEquipamentoTextWatcher = null;
    modeloEquipamentoView = null;
    ((TextView) qualidadeSinalView).removeTextChangedListener(qualidadeSinalTextWatcher);
    // The third and last watcher is cleared the same way.
    qualidadeSinalTextWatcher = null;
    qualidadeSinalView = null;
    // Click listeners are cleared by passing null. Each stored view is then released.
    confirmarCaixaView.setOnClickListener(null);
    confirmarCaixaView = null;
    confirmarSaidaView.setOnClickListener(null);
    confirmarSaidaView = null;
    avancarImagemView.setOnClickListener(null);
    avancarImagemView = null;
    avancarObservacaoFechamentoView.setOnClickListener(null);
    avancarObservacaoFechamentoView = null;
    avancarAtivarPlanoView.setOnClickListener(null);
    avancarAtivarPlanoView = null;
    verficarNovamenteView.setOnClickListener(null);
    verficarNovamenteView = null;
    avancarEquipamentoView.setOnClickListener(null);
    avancarEquipamentoView = null;
    voltarMaterialView.setOnClickListener(null);
    voltarMaterialView = null;
    avancarMaterialView.setOnClickListener(null);
    avancarMaterialView = null;
    voltarImagemView.setOnClickListener(null);
    voltarImagemView = null;
    voltarObservacaoFechamentoView.setOnClickListener(null);
    voltarObservacaoFechamentoView = null;
    voltarPreviewFechamentoView.setOnClickListener(null);
    voltarPreviewFechamentoView = null;
    avancarPreviewFechamentoView.setOnClickListener(null);
    avancarPreviewFechamentoView = null;
    finalizarAtendimentoView.setOnClickListener(null);
    finalizarAtendimentoView = null;
    alterarCaixaView.setOnClickListener(null);
    alterarCaixaView = null;
    visualizarOSView.setOnClickListener(null);
    visualizarOSView = null;
    fecharAtendimentoView.setOnClickListener(null);
    fecharAtendimentoView = null;
    voltarEquipamentoView.setOnClickListener(null);
    voltarEquipamentoView = null;
    provisionarEquipamentoView.setOnClickListener(null);
    provisionarEquipamentoView = null;
    voltarTemMovimentacaoMaterialView.setOnClickListener(null);
    voltarTemMovimentacaoMaterialView = null;
    avancarTemMovimentacaoMaterialView.setOnClickListener(null);
    avancarTemMovimentacaoMaterialView = null;
    voltarTemMovimentacaoView.setOnClickListener(null);
    voltarTemMovimentacaoView = null;
    avancarTemMovimentacaoView.setOnClickListener(null);
    avancarTemMovimentacaoView = null;
    importarMacPpoeView.setOnClickListener(null);
    importarMacPpoeView = null;
    // Listener-only views are cleared here too. Their stored fields are the only references this
    // binding has to them.
    addEquipamentoView.setOnClickListener(null);
    addEquipamentoView = null;
    avancarTesteConexaoView.setOnClickListener(null);
    avancarTesteConexaoView = null;
    avancarServicoView.setOnClickListener(null);
    avancarServicoView = null;
    voltarServicoView.setOnClickListener(null);
    voltarServicoView = null;
    adicionarServicoView.setOnClickListener(null);
    adicionarServicoView = null;
    assinarNovamenteView.setOnClickListener(null);
    assinarNovamenteView = null;
    testeVelocidadeView.setOnClickListener(null);
    testeVelocidadeView = null;
    testeConectividadeView.setOnClickListener(null);
    testeConectividadeView = null;
    selecionarOnuView.setOnClickListener(null);
    selecionarOnuView = null;
    abrirLeitorCodBarrasView.setOnClickListener(null);
    abrirLeitorCodBarrasView = null;
    abrirLeitorCodBarrasMovView.setOnClickListener(null);
    abrirLeitorCodBarrasMovView = null;
    movimentaMaterialView.setOnClickListener(null);
    movimentaMaterialView = null;
    reprovisionarView.setOnClickListener(null);
    // After this line the binding holds no views, watchers or activity reference.
    reprovisionarView = null;
  }
}
