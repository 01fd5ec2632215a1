/*
 * Sends a closing's requests to the backend and steers the calling screen through each answer.
 * Every public method branches on the screen's runtime class and pulls that screen's dialog,
 * advance button and Etapas. It then hands a private helper the callbacks that name the screen's
 * own methods. The helpers run the request through ApiClient.executar; on failure they close the
 * dialog and show avisar's message. Across calls, the shared state is each screen's Etapas, whose
 * image, signature and finished flags are set and saved only after the backend accepts, and the
 * local stock that the stock loads write through EquipamentoDao and MaterialDao.
 */
package br.net.rallazo.requisicao.fechamento.envio;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;
import android.view.View;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.CardsFechamento;
import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechamentoStepper;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.ControleEtapas;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaCards;
import br.net.rallazo.Activity.comum.fechamento.regras.RegrasFechamento;
import br.net.rallazo.Activity.dialog.instalacao.alerta.FechamentoRegras;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Fechamento.ConfiguracaoFechamento;
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Etapas;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.api.rest.ApiClient;
import br.net.rallazo.api.rest.FechamentoApi;
import br.net.rallazo.dao.estoque.EquipamentoDao;
import br.net.rallazo.dao.estoque.MaterialDao;
import br.net.rallazo.rede.api.AtendimentoApi;
import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.FechMigraTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraCards;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechamentoPainel;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosViewManager;
import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.FechSupTelefoneActivity;
import br.net.rallazo.Activity.helper.fechamento.suporte.FechamentoTipoChecker;
import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.ControleCards;
import br.net.rallazo.Activity.Fechamento.Suporte.Interligacao.FechSupInterligActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Locacao.FechSupLocaActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.PontoUltra.FechSupPontoUltraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Outros.FechSupOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Radio.FechSupRadioActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.ControleEtapasFechamento;
import br.net.rallazo.Activity.dialog.fechamento.suporte.SuporteUtils;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone.FechTransfEndTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Outros.FechTransfEndOutrosActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone.NavegacaoEtapas;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Outros.VisibilidadeCards;
import br.net.rallazo.Activity.Fechamento.Retirada.auxiliar.TipoFechamentoUtil;
import br.net.rallazo.Activity.helper.fechamento.comum.TipoFechamentoHelper;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.FechTransfEndRadioActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;
import br.net.rallazo.dao.fechamento.EtapasDao;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The closing's requests to the backend (settings, the technician's stock, photos, signature, the
 * closing itself); each answer goes back to the screen through its public methods, which differ
 * from screen to screen.
 */
public class FechamentoRequisicao {

    /**
     * Short aliases for View.GONE and View.VISIBLE. In every positional visibility list below
     * exactly one argument is VISIBLE, and that position is the card or step left on screen; for
     * example, VISIBLE ninth of eleven arguments shows only the ninth step.
     */
    private static final int GONE = View.GONE;
    private static final int VISIBLE = View.VISIBLE;

    /**
     * Loads the closing settings (the photo types offered and whether serial/MAC is asked for) and,
     * for the installation screens, the technician's equipment and materials.
     */
    public static void inicializar(Activity activity, Login login) {
        // The FechRetiradaActivity branch loads only the settings, never the stock. It and the
        // FechInstFibraActivity branch are the only two that copy isSerialMacObrigatorio into the
        // screen's Etapas.
        if (activity instanceof FechRetiradaActivity) {
            FechRetiradaActivity tela = (FechRetiradaActivity) activity;
            // getAtualizandoDialog is shown by configuracao before the request and dismissed when
            // the answer or the error arrives.
            configuracao(tela, tela.getAtualizandoDialog(), configuracao -> {
                // A null image-type list leaves the screen's current types in place, while an
                // empty but non-null list from the backend still replaces them.
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                // The flag is written before salvarEtapas, so the Etapas handed to it already
                // carries the backend's value.
                tela.getEtapas().setSerialMacObrigatorio(configuracao.isSerialMacObrigatorio());
                tela.salvarEtapas();
            });
        } else if (activity instanceof FechInstFibraActivity) {
            // FechInstFibraActivity also stores the serial/MAC flag and saves its Etapas before
            // starting the stock load, so the flag is saved even if the stock load then fails.
            FechInstFibraActivity tela = (FechInstFibraActivity) activity;
            configuracao(tela, tela.getAlertaAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                tela.getEtapas().setSerialMacObrigatorio(configuracao.isSerialMacObrigatorio());
                tela.salvarEtapas();
                // The stock load sits inside the settings success callback, so it starts only
                // after the settings arrive and never runs when they fail. Each later branch
                // follows the same nesting.
                estoque(tela, login, () -> tela.atualizarEquipamentos(null));
            });
        } else if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            // This screen shows a progress view instead of a dialog, so null goes in as the dialog
            // and both failure callbacks hide the view. A settings failure runs the outer
            // callback, and an equipment or materials failure runs the inner one. On success the
            // view is hidden inside pronto, after the equipment list has been loaded, so the
            // indicator also covers that refresh.
            tela.mostrarProgresso(VISIBLE);
            configuracao(tela, null, configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> {
                    tela.carregarEquipamentos(null);
                    tela.mostrarProgresso(GONE);
                }, () -> tela.mostrarProgresso(GONE));
            }, () -> tela.mostrarProgresso(GONE));
        } else if (activity instanceof FechInstTelefoneActivity) {
            // From here on the branches differ mainly in the getter for the loading dialog and in
            // the method that receives the refreshed equipment list. FechMigraRadioActivity
            // instead uses a progress view. None of these branches copies the serial/MAC flag;
            // they use only the image types and the stock.
            FechInstTelefoneActivity tela = (FechInstTelefoneActivity) activity;
            configuracao(tela, tela.getAlertaAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.carregarEquipamentos(null));
            });
        } else if (activity instanceof FechMigraFibraActivity) {
            FechMigraFibraActivity tela = (FechMigraFibraActivity) activity;
            configuracao(tela, tela.getDialogoAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.atualizarEquipamentosTecnico(null));
            });
        } else if (activity instanceof FechMigraRadioActivity) {
            FechMigraRadioActivity tela = (FechMigraRadioActivity) activity;
            // Uses the same progress handling as FechInstRadioActivity, through
            // mostrarObtendoDados: shown before the settings request, and hidden by whichever
            // outcome ends the chain.
            tela.mostrarObtendoDados(VISIBLE);
            configuracao(tela, null, configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> {
                    tela.carregarEquipamentosAutoComplete(null);
                    tela.mostrarObtendoDados(GONE);
                }, () -> tela.mostrarObtendoDados(GONE));
            }, () -> tela.mostrarObtendoDados(GONE));
        } else if (activity instanceof FechMigraTelefoneActivity) {
            FechMigraTelefoneActivity tela = (FechMigraTelefoneActivity) activity;
            configuracao(tela, tela.getAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.atualizarEquipamentosTecnico(null));
            });
        } else if (activity instanceof FechMigraOutrosActivity) {
            FechMigraOutrosActivity tela = (FechMigraOutrosActivity) activity;
            configuracao(tela, tela.getAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.carregarEquipamentos(null));
            });
        } else if (activity instanceof FechSupTelefoneActivity) {
            FechSupTelefoneActivity tela = (FechSupTelefoneActivity) activity;
            configuracao(tela, tela.getAlertaAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                // FechSupTelefoneActivity and FechSupFibraActivity refresh through
                // configurarEquipamentosAutoComplete. The method named in each branch is that
                // screen's own, so renaming it on a screen means changing the call here too.
                estoque(tela, login, () -> tela.configurarEquipamentosAutoComplete(null));
            });
        } else if (activity instanceof FechSupInterligActivity) {
            FechSupInterligActivity tela = (FechSupInterligActivity) activity;
            configuracao(tela, tela.getAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.carregarEquipamentos(null));
            });
        } else if (activity instanceof FechSupLocaActivity) {
            FechSupLocaActivity tela = (FechSupLocaActivity) activity;
            configuracao(tela, tela.getDialogAtualizando(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.carregarEquipamentos(null));
            });
        } else if (activity instanceof FechSupOutrosActivity) {
            FechSupOutrosActivity tela = (FechSupOutrosActivity) activity;
            // A null dialog means no loading dialog is shown or dismissed for this screen, and the
            // same holds for FechSupPontoUltraActivity below. Failures still reach avisar.
            configuracao(tela, null, configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.carregarEquipamentos(null));
            });
        } else if (activity instanceof FechSupPontoUltraActivity) {
            FechSupPontoUltraActivity tela = (FechSupPontoUltraActivity) activity;
            configuracao(tela, null, configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.carregarEquipamentos(null));
            });
        } else if (activity instanceof FechSupRadioActivity) {
            FechSupRadioActivity tela = (FechSupRadioActivity) activity;
            configuracao(tela, tela.getAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.carregarEquipamentos(null));
            });
        } else if (activity instanceof FechSupFibraActivity) {
            FechSupFibraActivity tela = (FechSupFibraActivity) activity;
            configuracao(tela, tela.getAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.configurarEquipamentosAutoComplete(null));
            });
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            FechTransfEndTelefoneActivity tela = (FechTransfEndTelefoneActivity) activity;
            configuracao(tela, tela.getAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.carregarEquipamentosAutoComplete(null));
            });
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            FechTransfEndOutrosActivity tela = (FechTransfEndOutrosActivity) activity;
            configuracao(tela, tela.getAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.carregaEquipamentosAutoComplete(null));
            });
        } else if (activity instanceof FechTransfEndRadioActivity) {
            FechTransfEndRadioActivity tela = (FechTransfEndRadioActivity) activity;
            configuracao(tela, tela.getAlertaAtualizando(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.carregarEquipamentosAutoComplete(null));
            });
        } else if (activity instanceof FechTransfEndFibraActivity) {
            FechTransfEndFibraActivity tela = (FechTransfEndFibraActivity) activity;
            configuracao(tela, tela.getAtualizandoAtendimento(), configuracao -> {
                if (configuracao.getTiposImagens() != null) {
                    tela.setTiposImagens(configuracao.getTiposImagens());
                }
                estoque(tela, login, () -> tela.carregarEquipamentosTecnico(null));
            });
        }
    }

    /**
     * This overload is for callers with nothing to undo on failure. The no-op Runnable takes
     * falha's place, and avisar still shows the error.
     */
    private static void configuracao(Activity tela, Dialog carregando, Consumer<ConfiguracaoFechamento> aplicar) {
        configuracao(tela, carregando, aplicar, () -> { });
    }

    /**
     * Shows the optional loading dialog before the request and dismisses it on both outcomes
     * before any callback, so aplicar and falha always run with the dialog already gone.
     */
    private static void configuracao(Activity tela, Dialog carregando, Consumer<ConfiguracaoFechamento> aplicar, Runnable falha) {
        // carregando may be null, as for screens with a progress view or no loading indicator;
        // each of its three uses is guarded.
        if (carregando != null) {
            carregando.show();
        }
        // FechamentoApi::buscarConfiguracao is the request factory. ApiClient.executar supplies
        // its token argument and passes the resulting ConfiguracaoFechamento to the success
        // callback.
        ApiClient.executar(FechamentoApi::buscarConfiguracao, configuracao -> {
            if (carregando != null) {
                carregando.dismiss();
            }
            // aplicar runs on every successful answer; the null check on the image types lives in
            // each caller's lambda.
            aplicar.accept(configuracao);
        }, erro -> {
            if (carregando != null) {
                carregando.dismiss();
            }
            // falha runs before avisar, so a screen's own cleanup, such as hiding its progress
            // view, happens before the error dialog opens.
            falha.run();
            avisar(tela, erro);
        });
    }

    /** The technician's equipment and materials from the backend, into the local stock. */
    private static void estoque(Activity tela, Login login, Runnable pronto) {
        // This overload supplies a no-op failure for screens that have no progress view to hide;
        // the error is still shown.
        estoque(tela, login, pronto, () -> { });
    }

    /**
     * Chains two requests. The technician's equipment is saved through EquipamentoDao before the
     * materials request starts, and pronto runs only after the materials are saved too. If the
     * equipment request fails, the materials are never asked for. If the materials request fails,
     * the equipment already saved stays, and pronto does not run.
     */
    private static void estoque(Activity tela, Login login, Runnable pronto, Runnable falha) {
        // A single handler serves both requests, so either failure runs falha first and then shows
        // the message the same way.
        Consumer<String> falhou = erro -> {
            falha.run();
            avisar(tela, erro);
        };
        // Both requests are keyed by login.getCodTecnico(), so login must not be null.
        ApiClient.executar(token -> AtendimentoApi.buscarEquipamentosTecnico(login.getCodTecnico(), token), equipamentos -> {
            EquipamentoDao.salvar(equipamentos);
            ApiClient.executar(token -> AtendimentoApi.buscarMateriaisTecnico(login.getCodTecnico(), token), materiais -> {
                MaterialDao.salvar(materiais);
                pronto.run();
            }, falhou);
        }, falhou);
    }

    /** Refreshes the technician's materials from the backend (no SAP integration). */
    public static void atualizarMateriais(Activity activity, Login login) {
        // Picks the screen's materials dialog by class. FechRetiradaActivity and any unlisted
        // screen get null, and the request still runs, just without a dialog. This method only
        // dismisses the dialog, on either outcome; it never shows it.
        Dialog carregando = activity instanceof FechInstFibraActivity ? ((FechInstFibraActivity) activity).getAlertaAtualizandoMaterial()
                : activity instanceof FechInstRadioActivity ? ((FechInstRadioActivity) activity).getAlertaAtualizandoMaterial()
                : activity instanceof FechInstTelefoneActivity ? ((FechInstTelefoneActivity) activity).getAlertaAtualizandoMaterial()
                : activity instanceof FechMigraFibraActivity ? ((FechMigraFibraActivity) activity).getDialogoObtendoMaterial()
                : activity instanceof FechMigraRadioActivity ? ((FechMigraRadioActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechMigraTelefoneActivity ? ((FechMigraTelefoneActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechMigraOutrosActivity ? ((FechMigraOutrosActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechSupTelefoneActivity ? ((FechSupTelefoneActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechSupInterligActivity ? ((FechSupInterligActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechSupLocaActivity ? ((FechSupLocaActivity) activity).getDialogObtendoMaterial()
                : activity instanceof FechSupOutrosActivity ? ((FechSupOutrosActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechSupPontoUltraActivity ? ((FechSupPontoUltraActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechSupRadioActivity ? ((FechSupRadioActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechSupFibraActivity ? ((FechSupFibraActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechTransfEndTelefoneActivity ? ((FechTransfEndTelefoneActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechTransfEndOutrosActivity ? ((FechTransfEndOutrosActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechTransfEndRadioActivity ? ((FechTransfEndRadioActivity) activity).getAlertaObtendoMaterial()
                : activity instanceof FechTransfEndFibraActivity ? ((FechTransfEndFibraActivity) activity).getAlertaObtendoMaterial() : null;
        // Unlike estoque, only the materials are fetched and no EquipamentoDao call is made. The
        // result is saved through MaterialDao.salvar, and no callback tells the screen to refresh.
        ApiClient.executar(token -> AtendimentoApi.buscarMateriaisTecnico(login.getCodTecnico(), token), materiais -> {
            MaterialDao.salvar(materiais);
            if (carregando != null) {
                carregando.dismiss();
            }
        }, erro -> {
            if (carregando != null) {
                carregando.dismiss();
            }
            // On failure the dialog closes first and then avisar shows the error; success shows no
            // message.
            avisar(activity, erro);
        });
    }

    /** Sends the photos not yet sent, one after the other, then moves on to the screen's next step. */
    public static void enviarImagens(Activity activity, Login login, Atendimento atendimento, List<ImagemFechamento> imagens) {
        // Every branch starts enviarImagem at index 0 with the screen's sending dialog and advance
        // button. Its completion runnable marks the images as attached through imagensEnviadas.
        // Then, in most branches, a rule on the chosen closing decides between the screen's
        // next-step method and refreshing the preview and showing its card.
        if (activity instanceof FechRetiradaActivity) {
            FechRetiradaActivity tela = (FechRetiradaActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getImagensDialog(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                tela.preencherPreview();
                // There is no rule here: after the images, this screen always shows its preview
                // card.
                FechRetiradaCards.exibirCard(FechRetiradaCards.Card.PreviewFechamentoCard.getIndice());
            });
        } else if (activity instanceof FechInstFibraActivity) {
            FechInstFibraActivity tela = (FechInstFibraActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                // There are three ways out. With plan activation the screen moves on. Otherwise,
                // if no observation exists yet, the observation card opens first. Otherwise the
                // preview is filled and shown. For example, a closing with a null observation and
                // no activation lands on the observation card.
                if (FechamentoRegras.isAtivacaoPlano(tela.getFechamento(), tela.getAtivarPlano())) {
                    tela.avancarMovimentacao();
                } else if (tela.getDadosFechamento().getObservacao() == null) {
                    CardsFechamento.exibirCard(CardsFechamento.Card.ObservacaoFechamento.getPosicao());
                } else {
                    tela.preencherPreview();
                    CardsFechamento.exibirCard(CardsFechamento.Card.PreviewFechamentoCard.getPosicao());
                }
            });
        } else if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                // When FechamentoRegras.isHabilitacao is true the screen advances; otherwise the
                // preview is refreshed and only the ninth of the eleven steps is left visible.
                if (FechamentoRegras.isHabilitacao(tela.getFechamento(), tela.getAtivarPlano())) {
                    tela.avancarMovimentacao();
                } else {
                    tela.atualizarPreview();
                    FechamentoStepper.exibirEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechInstTelefoneActivity) {
            FechInstTelefoneActivity tela = (FechInstTelefoneActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                // This screen's rule comes from RegrasFechamento rather than FechamentoRegras; the
                // other path shows the eighth of ten steps.
                if (RegrasFechamento.isFluxoSimplificado(tela.getFechamentoSelecionado(), tela.getAtivarPlano())) {
                    tela.avancarMovimentacao();
                } else {
                    tela.atualizarPreview();
                    ControleEtapas.exibirEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechMigraFibraActivity) {
            FechMigraFibraActivity tela = (FechMigraFibraActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getDialogoImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                // Same choice as the other migration screens: with activation, the next movement
                // step; otherwise the previews and the eleventh of thirteen cards.
                if (FechamentoRegras.isFechamentoAtivacao(tela.getFechamento(), tela.getAtivarPlano())) {
                    tela.mostrarProximaEtapaMovimentacao();
                } else {
                    tela.atualizarPreviews();
                    FechMigraFibraCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechMigraRadioActivity) {
            FechMigraRadioActivity tela = (FechMigraRadioActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaImagensAnexadas(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                // FechMigraRadioActivity reads getFechamentoSelecionado where the fiber migration
                // screen uses getFechamento; both pass the activate-plan flag as well.
                if (FechamentoRegras.isFechamentoAtivacao(tela.getFechamentoSelecionado(), tela.getAtivarPlano())) {
                    tela.proximaEtapaMovimentacao();
                } else {
                    tela.atualizarPreview();
                    FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechMigraTelefoneActivity) {
            FechMigraTelefoneActivity tela = (FechMigraTelefoneActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                // Unlike the neighbouring branches, the rule here takes only the selected closing,
                // not the activate-plan flag.
                if (FechamentoRegras.exigeMovimentacao(tela.getFechamentoSelecionado())) {
                    tela.proximaEtapaMovimentacao();
                } else {
                    tela.atualizarPreviews();
                    // The full class name is needed because the imported CardsFechamento is the
                    // one from the Instalacao.Fibra package; this one is in the Migracao.Telefonia
                    // package.
                    br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.CardsFechamento.exibirCard(9);
                }
            });
        } else if (activity instanceof FechMigraOutrosActivity) {
            FechMigraOutrosActivity tela = (FechMigraOutrosActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagensDialogo(), tela.getBotaoAvancarImagem(), () -> {
                // This screen gets an empty Runnable in place of a save, so imagensEnviadas sets
                // the flag on its Etapas but no save call follows. Its signature and closing
                // branches do the same.
                imagensEnviadas(tela.getEtapas(), () -> { }, tela::setTirandoFoto);
                if (FechamentoRegras.isFechamentoAtivacao(tela.getFechamento(), tela.getAtivarPlano())) {
                    tela.mostrarProximaEtapaMovimentacao();
                } else {
                    tela.atualizarPreview();
                    FechMigraOutrosViewManager.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechSupTelefoneActivity) {
            FechSupTelefoneActivity tela = (FechSupTelefoneActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getBotaoAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                // From here to the end of the method, each rule takes only the closing, never the
                // activate-plan flag, and comes from a different helper class per screen.
                if (FechamentoTipoChecker.exigeMovimentacao(tela.getFechamento())) {
                    tela.avancarParaProximaEtapa();
                } else {
                    tela.atualizarPreview();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechSupInterligActivity) {
            FechSupInterligActivity tela = (FechSupInterligActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getBotaoAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                if (FechamentoTipoChecker.exigeMapeamento(tela.getFechamento())) {
                    tela.avancarParaMovimentacao();
                } else {
                    tela.preencherPreview();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechSupLocaActivity) {
            FechSupLocaActivity tela = (FechSupLocaActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getDialogAnexarImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                if (FechamentoTipoChecker.isComMovimentacao(tela.getFechamentoSelecionado())) {
                    tela.avancarMovimentacao();
                } else {
                    tela.atualizarPreview();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechSupOutrosActivity) {
            FechSupOutrosActivity tela = (FechSupOutrosActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                if (FechamentoTipoChecker.possuiFluxoDireto(tela.getFechamento())) {
                    tela.abrirMovimentacaoEstoque();
                } else {
                    tela.atualizarPreview();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechSupPontoUltraActivity) {
            FechSupPontoUltraActivity tela = (FechSupPontoUltraActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getBotaoAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                if (FechamentoTipoChecker.exigeDadosMapeamento(tela.getFechamentoSelecionado())) {
                    tela.avancarMovimentacao();
                } else {
                    tela.preencherPreview();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechSupRadioActivity) {
            FechSupRadioActivity tela = (FechSupRadioActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                if (FechamentoTipoChecker.isFechamentoVisita(tela.getFechamentoSelecionado())) {
                    tela.avancarParaMovimentacao();
                } else {
                    tela.preencherPreview();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechSupFibraActivity) {
            FechSupFibraActivity tela = (FechSupFibraActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                if (SuporteUtils.exigeEtapasCompletas(tela.getFechamento())) {
                    tela.avancarEtapaMovimentacao();
                } else {
                    tela.atualizarPreview();
                    ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            FechTransfEndTelefoneActivity tela = (FechTransfEndTelefoneActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                if (TipoFechamentoUtil.isFechamentoCompleto(tela.getFechamento())) {
                    tela.avancarAposMovimentacao();
                } else {
                    tela.atualizarPreview();
                    NavegacaoEtapas.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            FechTransfEndOutrosActivity tela = (FechTransfEndOutrosActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvaEtapas, tela::setTirandoFoto);
                if (TipoFechamentoUtil.isFechamentoCompleto(tela.getFechamento())) {
                    tela.avancaParaMovimentacao();
                } else {
                    tela.atualizaPreview();
                    VisibilidadeCards.setVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechTransfEndRadioActivity) {
            FechTransfEndRadioActivity tela = (FechTransfEndRadioActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getAvancarImagemButton(), () -> {
                // This screen's Etapas is saved through EtapasDao.salvar directly instead of a
                // screen method; its signature and closing branches do the same.
                imagensEnviadas(tela.getEtapas(), () -> EtapasDao.salvar(tela.getEtapas()), tela::setTirandoFoto);
                if (TipoFechamentoHelper.isFluxoCompleto(tela.getFechamento())) {
                    tela.avancarMovimentacao();
                } else {
                    tela.montarPreview();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        } else if (activity instanceof FechTransfEndFibraActivity) {
            FechTransfEndFibraActivity tela = (FechTransfEndFibraActivity) activity;
            enviarImagem(tela, atendimento, imagens, 0, tela.getAlertaAnexarImagens(), tela.getAvancarImagem(), () -> {
                imagensEnviadas(tela.getEtapas(), tela::salvarEtapas, tela::setTirandoFoto);
                if (RegrasFechamento.isFluxoCompleto(tela.getFechamento())) {
                    tela.avancarMovimentacoes();
                } else {
                    tela.atualizarPreview();
                    ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE, GONE, GONE);
                }
            });
        }
    }

    /**
     * Sets the flag first so the save includes it, and clears the screen's photo flag last.
     */
    private static void imagensEnviadas(Etapas etapas, Runnable salvarEtapas, Consumer<Boolean> setTirandoFoto) {
        etapas.setImagensAnexadas(true);
        salvarEtapas.run();
        setTirandoFoto.accept(false);
    }

    /**
     * Sends the images one at a time by recursion. Each step either skips an image already marked
     * as sent, or posts it and recurses from the success callback. As a result, at most one upload
     * is in flight and the list order is kept. Trace for [A sent, B, C]: index 0 skips A, 1 sends
     * B and marks it, 2 sends C, and 3 equals the size, which finishes. If C fails, the chain
     * stops with B marked, so calling again with the same list resends only C.
     */
    private static void enviarImagem(Activity tela, Atendimento atendimento, List<ImagemFechamento> imagens, int indice,
                                     Dialog enviando, View avancar, Runnable concluido) {
        // Completion also covers an empty list: index 0 equals size 0, so the dialog closes, the
        // advance button shows and concluido runs at once. enviando and avancar are used here
        // without a null check, so callers must pass both.
        if (indice == imagens.size()) {
            // The order is dismiss, button, then concluido, so the next card is shown with the
            // sending dialog already gone.
            enviando.dismiss();
            avancar.setVisibility(VISIBLE);
            concluido.run();
            return;
        }
        ImagemFechamento imagem = imagens.get(indice);
        // Images sent by an earlier run are skipped without a request; this is what lets a retry
        // after a failure resume where it stopped.
        if (imagem.isEnviada()) {
            enviarImagem(tela, atendimento, imagens, indice + 1, enviando, avancar, concluido);
            return;
        }
        Map<String, String> corpo;
        // A file that cannot be read ends the chain through the same failure path as a rejected
        // upload, before any request for this image.
        try {
            corpo = arquivo(imagem.getArquivo());
        } catch (IOException e) {
            falhou(tela, enviando, avancar, e.getMessage());
            return;
        }
        // The body holds nome and conteudo from arquivo plus this image's tipo.
        corpo.put("tipo", imagem.getTipo());
        // The upload is keyed by the atendimento's code.
        ApiClient.executar(token -> FechamentoApi.enviarImagem(atendimento.getCodAtendimento(), corpo, token), ok -> {
            // The image is marked only after the backend accepts it and before moving on, so a
            // later failure still leaves it counted as sent.
            imagem.setEnviada(true);
            enviarImagem(tela, atendimento, imagens, indice + 1, enviando, avancar, concluido);
        }, erro -> falhou(tela, enviando, avancar, erro));
    }

    /**
     * Closes the dialog, makes the button visible again when there is one, and shows the message
     * through avisar.
     */
    private static void falhou(Activity tela, Dialog enviando, View botao, String erro) {
        enviando.dismiss();
        if (botao != null) {
            botao.setVisibility(VISIBLE);
        }
        avisar(tela, erro);
    }

    /** Sends the customer's signature, then offers to send the closing. */
    public static void enviarAssinatura(Activity activity, Login login, Atendimento atendimento, File assinatura) {
        // Each branch passes the screen's signature dialog, its Etapas, how to save them and the
        // screen method that opens the closing step once the signature is accepted.
        if (activity instanceof FechRetiradaActivity) {
            FechRetiradaActivity tela = (FechRetiradaActivity) activity;
            // configurarBotaoFinalizar runs only after the backend has accepted the signature and
            // the Etapas have been saved.
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAssinaturaDialog(), tela.getEtapas(), tela::salvarEtapas,
                    tela::configurarBotaoFinalizar);
        } else if (activity instanceof FechInstFibraActivity) {
            FechInstFibraActivity tela = (FechInstFibraActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::exibirPreviewFinalizacao);
        } else if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::prepararFinalizacao);
        } else if (activity instanceof FechInstTelefoneActivity) {
            FechInstTelefoneActivity tela = (FechInstTelefoneActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::configurarFinalizacao);
        } else if (activity instanceof FechMigraFibraActivity) {
            FechMigraFibraActivity tela = (FechMigraFibraActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getDialogoAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::prepararPreviewFechamento);
        } else if (activity instanceof FechMigraRadioActivity) {
            FechMigraRadioActivity tela = (FechMigraRadioActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::mostrarPreviewFinalizacao);
        } else if (activity instanceof FechMigraTelefoneActivity) {
            FechMigraTelefoneActivity tela = (FechMigraTelefoneActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::exibirPreviewFinalizacao);
        } else if (activity instanceof FechMigraOutrosActivity) {
            FechMigraOutrosActivity tela = (FechMigraOutrosActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), () -> { },
                    tela::mostrarPreviewFechamento);
        } else if (activity instanceof FechSupTelefoneActivity) {
            FechSupTelefoneActivity tela = (FechSupTelefoneActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::exibirPreviewFechamento);
        } else if (activity instanceof FechSupInterligActivity) {
            FechSupInterligActivity tela = (FechSupInterligActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::configurarPreviewFinalizacao);
        } else if (activity instanceof FechSupLocaActivity) {
            FechSupLocaActivity tela = (FechSupLocaActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getDialogAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::prepararFinalizacao);
        } else if (activity instanceof FechSupOutrosActivity) {
            FechSupOutrosActivity tela = (FechSupOutrosActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::exibirFinalizacao);
        } else if (activity instanceof FechSupPontoUltraActivity) {
            FechSupPontoUltraActivity tela = (FechSupPontoUltraActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::exibirPreviewFechamento);
        } else if (activity instanceof FechSupRadioActivity) {
            FechSupRadioActivity tela = (FechSupRadioActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::mostrarFinalizar);
        } else if (activity instanceof FechSupFibraActivity) {
            FechSupFibraActivity tela = (FechSupFibraActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::mostrarTelaFinal);
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            FechTransfEndTelefoneActivity tela = (FechTransfEndTelefoneActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::mostrarPreviewFinal);
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            FechTransfEndOutrosActivity tela = (FechTransfEndOutrosActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvaEtapas,
                    tela::exibeFinalizacao);
        } else if (activity instanceof FechTransfEndRadioActivity) {
            FechTransfEndRadioActivity tela = (FechTransfEndRadioActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(),
                    () -> EtapasDao.salvar(tela.getEtapas()), tela::exibirConfirmacaoFinalizacao);
        } else if (activity instanceof FechTransfEndFibraActivity) {
            FechTransfEndFibraActivity tela = (FechTransfEndFibraActivity) activity;
            enviarArquivoAssinatura(tela, atendimento, assinatura, tela.getAlertaAnexarAssinatura(), tela.getEtapas(), tela::salvarEtapas,
                    tela::exibirPreviewFinalizacao);
        }
    }

    /**
     * Reads the signature file first; if that fails, no request is made, the dialog closes and the
     * error is shown. On success the dialog closes, assinado is set and saved, and only then does
     * finalizar run, so the flag is saved before the next step opens.
     */
    private static void enviarArquivoAssinatura(Activity tela, Atendimento atendimento, File assinatura, Dialog enviando,
                                                Etapas etapas, Runnable salvarEtapas, Runnable finalizar) {
        Map<String, String> corpo;
        try {
            // The whole signature file goes into one body, so the same Base64 size growth as for
            // photos applies.
            corpo = arquivo(assinatura);
        } catch (IOException e) {
            // botao is null because the signature and closing sends have no advance button to
            // bring back.
            falhou(tela, enviando, null, e.getMessage());
            return;
        }
        // The signature is posted under the atendimento's code, and the body has only nome and
        // conteudo, with no tipo.
        ApiClient.executar(token -> FechamentoApi.enviarAssinatura(atendimento.getCodAtendimento(), corpo, token), ok -> {
            enviando.dismiss();
            etapas.setAssinado(true);
            salvarEtapas.run();
            finalizar.run();
        }, erro -> falhou(tela, enviando, null, erro));
    }

    /** Sends the closing; once the backend has it, the atendimento is finished. */
    public static void enviarFechamento(Activity activity, Login login, DadosFechamento dadosFechamento) {
        // Each branch passes the screen's closing dialog and Etapas and a final step that shows
        // the last card. Every positional visibility list here has VISIBLE in its last position,
        // and FechRetiradaActivity shows its VisualizarOSAssinadaCard instead.
        if (activity instanceof FechRetiradaActivity) {
            FechRetiradaActivity tela = (FechRetiradaActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getFechamentoDialog(), tela.getEtapas(), tela::salvarEtapas,
                    () -> FechRetiradaCards.exibirCard(FechRetiradaCards.Card.VisualizarOSAssinadaCard.getIndice()));
        } else if (activity instanceof FechInstFibraActivity) {
            FechInstFibraActivity tela = (FechInstFibraActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> CardsFechamento.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> FechamentoStepper.exibirEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechInstTelefoneActivity) {
            FechInstTelefoneActivity tela = (FechInstTelefoneActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> ControleEtapas.exibirEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechMigraFibraActivity) {
            FechMigraFibraActivity tela = (FechMigraFibraActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getDialogoFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> FechMigraFibraCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechMigraRadioActivity) {
            FechMigraRadioActivity tela = (FechMigraRadioActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> FechamentoPainel.mostrarEtapas(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechMigraTelefoneActivity) {
            FechMigraTelefoneActivity tela = (FechMigraTelefoneActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.CardsFechamento.exibir(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechMigraOutrosActivity) {
            FechMigraOutrosActivity tela = (FechMigraOutrosActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), () -> { },
                    () -> FechMigraOutrosViewManager.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechSupTelefoneActivity) {
            FechSupTelefoneActivity tela = (FechSupTelefoneActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechSupInterligActivity) {
            FechSupInterligActivity tela = (FechSupInterligActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechSupLocaActivity) {
            FechSupLocaActivity tela = (FechSupLocaActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getDialogFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechSupOutrosActivity) {
            FechSupOutrosActivity tela = (FechSupOutrosActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechSupPontoUltraActivity) {
            FechSupPontoUltraActivity tela = (FechSupPontoUltraActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechSupRadioActivity) {
            FechSupRadioActivity tela = (FechSupRadioActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechSupFibraActivity) {
            FechSupFibraActivity tela = (FechSupFibraActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> ControleEtapasFechamento.configurarVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            FechTransfEndTelefoneActivity tela = (FechTransfEndTelefoneActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> NavegacaoEtapas.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechTransfEndOutrosActivity) {
            FechTransfEndOutrosActivity tela = (FechTransfEndOutrosActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvaEtapas,
                    () -> VisibilidadeCards.setVisibilidade(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechTransfEndRadioActivity) {
            FechTransfEndRadioActivity tela = (FechTransfEndRadioActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), () -> EtapasDao.salvar(tela.getEtapas()),
                    () -> ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        } else if (activity instanceof FechTransfEndFibraActivity) {
            FechTransfEndFibraActivity tela = (FechTransfEndFibraActivity) activity;
            enviarDados(tela, dadosFechamento, tela.getAlertaFechamento(), tela.getEtapas(), tela::salvarEtapas,
                    () -> ControleCards.exibirCards(GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, GONE, VISIBLE));
        }
    }

    /**
     * Posts the whole DadosFechamento under its own atendimento code, so no Atendimento object is
     * needed here. Only on success are the dialog closed, finalizado set and saved, and the final
     * card shown. On failure setFinalizado is not called, and the dialog closes with the error
     * shown.
     */
    private static void enviarDados(Activity tela, DadosFechamento dadosFechamento, Dialog enviando, Etapas etapas,
                                    Runnable salvarEtapas, Runnable finalizado) {
        // dadosFechamento supplies both the code in the request and the request body.
        ApiClient.executar(token -> FechamentoApi.enviarFechamento(dadosFechamento.getCodAtendimento(), dadosFechamento, token), ok -> {
            enviando.dismiss();
            etapas.setFinalizado(true);
            salvarEtapas.run();
            finalizado.run();
        }, erro -> falhou(tela, enviando, null, erro));
    }

    /** A file as the backend takes it: its name and its bytes in Base64. */
    private static Map<String, String> arquivo(File arquivo) throws IOException {
        // The whole file is read into memory, and Base64 grows it by a third, rounded up to whole
        // 4-character groups. For example, a 3,000,000-byte photo becomes a 4,000,000-character
        // conteudo, and a 10-byte file becomes 16 characters. NO_WRAP keeps the string on one
        // line, with no line breaks.
        Map<String, String> corpo = new HashMap<>();
        // nome carries only the file's name, not its path.
        corpo.put("nome", arquivo.getName());
        // An unreadable file throws IOException out of this method; both callers turn it into
        // their failure path.
        corpo.put("conteudo", Base64.encodeToString(Files.readAllBytes(arquivo.toPath()), Base64.NO_WRAP));
        return corpo;
    }

    /**
     * This package-private method is the single place for the server-error dialog: the fixed
     * prefix followed by the error text from the request or the file read.
     */
    static void avisar(Activity activity, String erro) {
        Functions.DialogPers(activity, "Falha na comunicação com o servidor: " + erro, "OK");
    }
}
