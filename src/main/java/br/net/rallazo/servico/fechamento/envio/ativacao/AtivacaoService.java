/*
 * Sends the closing screens' plan activation requests through ApiClient.executar and sends each
 * answer back to the screen that asked. Every public method tests the calling Activity against the
 * screen classes it knows, using instanceof, then calls that screen's own getters and callbacks,
 * so a screen that isn't listed sends no request at all. Most failures end in avisar, going
 * through falhou first when a progress dialog must be closed. reportarManutencao instead shows its
 * outcome inside the box change dialog. The only shared state is the static gatewaysPedidos, which
 * buscarGateways sets through jaPedido and gatewaysFalharam clears; every screen sees the same
 * value.
 */
package br.net.rallazo.servico.fechamento.envio.ativacao;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Fechamento.Ativacao.AtivarPlano;
import br.net.rallazo.Class.Fechamento.manutencao.ReporteManutencao;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.api.rest.ApiClient;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.rede.api.AtendimentoApi;
import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosViewManager;
import br.net.rallazo.Activity.Fechamento.Suporte.Radio.FechSupRadioActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.FechTransfEndRadioActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;

import java.util.function.Consumer;

/**
 * The plan activation's requests to the backend: the box change reasons and maintenance reports,
 * the radio map and signal, and the activation itself. Each answer goes back to the screen through
 * its public methods.
 */
public class AtivacaoService {

    /** The screen and repeater whose gateways were last asked for. */
    private static String gatewaysPedidos;

    /** Loads the reasons a technician may give for changing the mapped box. */
    public static void prepararAtivacao(Activity activity, Login login) {
        // Only the four fibre screens ask for the reasons. Each branch needs its own cast because
        // setJustificativas is called on the concrete screen class, and on failure that screen
        // gets the server-error dialog.
        if (activity instanceof FechInstFibraActivity) {
            FechInstFibraActivity tela = (FechInstFibraActivity) activity;
            ApiClient.executar(AtendimentoApi::buscarJustificativas, tela::setJustificativas, erro -> avisar(tela, erro));
        } else if (activity instanceof FechMigraFibraActivity) {
            FechMigraFibraActivity tela = (FechMigraFibraActivity) activity;
            ApiClient.executar(AtendimentoApi::buscarJustificativas, tela::setJustificativas, erro -> avisar(tela, erro));
        } else if (activity instanceof FechSupFibraActivity) {
            FechSupFibraActivity tela = (FechSupFibraActivity) activity;
            ApiClient.executar(AtendimentoApi::buscarJustificativas, tela::setJustificativas, erro -> avisar(tela, erro));
        } else if (activity instanceof FechTransfEndFibraActivity) {
            FechTransfEndFibraActivity tela = (FechTransfEndFibraActivity) activity;
            ApiClient.executar(AtendimentoApi::buscarJustificativas, tela::setJustificativas, erro -> avisar(tela, erro));
        }
    }

    /**
     * Runs exactly the same request as prepararAtivacao, under the name other callers use.
     */
    public static void buscarJustificativas(Activity activity, Login login) {
        prepararAtivacao(activity, login);
    }

    /**
     * Sends the screen's activation; once the backend has enabled the plan, the atendimento's
     * contract status is brought up to date and the screen reloads it.
     */
    public static void ativarPlano(Activity activity, Login login) {
        // Each branch supplies the screen's plan data, its own progress dialog and its reload
        // method. The dialog getters have a different name on each screen. FechInstRadioActivity
        // and FechMigraFibraActivity reload through atualizarAtendimento, the other screens
        // through recarregarAtendimento. Any other screen sends nothing.
        if (activity instanceof FechInstFibraActivity) {
            FechInstFibraActivity tela = (FechInstFibraActivity) activity;
            ativar(tela, tela.getAtivarPlano(), tela.getAlerta(), tela::recarregarAtendimento);
        } else if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            ativar(tela, tela.getAtivarPlano(), tela.getAlertaObtendoDados(), tela::atualizarAtendimento);
        } else if (activity instanceof FechInstTelefoneActivity) {
            FechInstTelefoneActivity tela = (FechInstTelefoneActivity) activity;
            ativar(tela, tela.getAtivarPlano(), tela.getAlertaAtualizacao(), tela::recarregarAtendimento);
        } else if (activity instanceof FechMigraFibraActivity) {
            FechMigraFibraActivity tela = (FechMigraFibraActivity) activity;
            ativar(tela, tela.getAtivarPlano(), tela.getDialogoProgresso(), tela::atualizarAtendimento);
        } else if (activity instanceof FechMigraRadioActivity) {
            FechMigraRadioActivity tela = (FechMigraRadioActivity) activity;
            ativar(tela, tela.getAtivarPlano(), tela.getDialogCarregando(), tela::recarregarAtendimento);
        } else if (activity instanceof FechMigraOutrosActivity) {
            // This screen reloads nothing itself: its plan counts as active and the photos follow.
            FechMigraOutrosActivity tela = (FechMigraOutrosActivity) activity;
            ativar(tela, tela.getAtivarPlano(), tela.getAlertaGeral(), cod -> {
                // Closes the dialog that ativar opened, since ativar itself only closes it when a
                // request fails.
                tela.getAlertaGeral().dismiss();
                tela.getEtapas().setContratoAtivo(true);
                FechMigraOutrosViewManager.exibirCards(View.GONE, View.VISIBLE);
            });
        }
    }

    /**
     * Chains two requests: first the activation, then, only if that succeeds, a fetch of the same
     * atendimento from the backend. The dialog is shown before the first request. falhou closes it
     * if either request fails; on success, closing it is left to recarregar.
     */
    private static void ativar(Activity tela, AtivarPlano ativarPlano, Dialog ativando, Consumer<Long> recarregar) {
        // The code is read once and captured by both requests, the local lookup and the callback,
        // so all four use the same atendimento.
        Long codAtendimento = ativarPlano.getCodAtendimento();
        ativando.show();
        ApiClient.executar(token -> AtendimentoApi.ativarPlano(codAtendimento, ativarPlano, token),
                ok -> ApiClient.executar(token -> AtendimentoApi.buscarAtendimento(codAtendimento, token), remoto -> {
                    // Only the contract status is copied from the remote atendimento onto the
                    // stored one, and every other local field is kept. The copy is saved before
                    // recarregar runs, so a screen that reloads from AtendimentoDao reads the new
                    // status. Example: for code 42 the activation of 42 succeeds, 42 is fetched,
                    // the local 42 gets the remote status and is saved, then recarregar receives
                    // 42.
                    Atendimento atendimento = AtendimentoDao.buscar(codAtendimento);
                    atendimento.setStatusContrato(remoto.getStatusContrato());
                    AtendimentoDao.salvar(atendimento);
                    recarregar.accept(codAtendimento);
                }, erro -> falhou(tela, ativando, erro)),
                erro -> falhou(tela, ativando, erro));
    }

    /**
     * Sends a box maintenance report from the box change dialog; once it is received the change
     * may be confirmed.
     */
    public static void reportarManutencao(View dialogView, Button reportar, Button alterar, ReporteManutencao reporte,
                                          Spinner motivo, EditText manutencao, ProgressBar progresso) {
        ApiClient.executar(token -> AtendimentoApi.reportarManutencao(reporte, token), ok -> {
            // On success the report can't be sent twice. The report button is hidden and the
            // reason and text fields are locked, and only then does the change button appear.
            progresso.setVisibility(View.GONE);
            reportar.setVisibility(View.GONE);
            manutencao.setEnabled(false);
            motivo.setEnabled(false);
            alterar.setVisibility(View.VISIBLE);
            Functions.alertInfor(dialogView, "Manutenção reportada.");
        }, erro -> {
            // On failure the fields stay editable and the report button is enabled again, so the
            // technician can send the report once more. The error text is shown in the box change
            // dialog itself, not in a separate dialog.
            progresso.setVisibility(View.GONE);
            reportar.setEnabled(true);
            Functions.alertInfor(dialogView, "Falha ao reportar a manutenção: " + erro);
        });
    }

    /** The radio repeaters that can serve the radio screen's atendimento. */
    public static void buscarRepetidoras(Activity activity, Login login) {
        // Four radio screens are served. Each stores the list first and then calls its own display
        // method, whose name differs from screen to screen. The atendimento code is read inside
        // the request lambda, when ApiClient.executar runs it.
        if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            ApiClient.executar(token -> AtendimentoApi.buscarRepetidoras(tela.getAtendimento().getCodAtendimento(), token), repetidoras -> {
                tela.setRepetidoras(repetidoras);
                tela.carregarRepetidoras();
            }, erro -> avisar(tela, erro));
        } else if (activity instanceof FechMigraRadioActivity) {
            // The migration screen displays the list through configurarRepetidoras; the
            // address-transfer screen below uses preencherRepetidoras.
            FechMigraRadioActivity tela = (FechMigraRadioActivity) activity;
            ApiClient.executar(token -> AtendimentoApi.buscarRepetidoras(tela.getAtendimento().getCodAtendimento(), token), repetidoras -> {
                tela.setRepetidoras(repetidoras);
                tela.configurarRepetidoras();
            }, erro -> avisar(tela, erro));
        } else if (activity instanceof FechSupRadioActivity) {
            FechSupRadioActivity tela = (FechSupRadioActivity) activity;
            ApiClient.executar(token -> AtendimentoApi.buscarRepetidoras(tela.getAtendimento().getCodAtendimento(), token), repetidoras -> {
                tela.setRepetidoras(repetidoras);
                tela.carregarRepetidoras();
            }, erro -> avisar(tela, erro));
        } else if (activity instanceof FechTransfEndRadioActivity) {
            FechTransfEndRadioActivity tela = (FechTransfEndRadioActivity) activity;
            ApiClient.executar(token -> AtendimentoApi.buscarRepetidoras(tela.getAtendimento().getCodAtendimento(), token), repetidoras -> {
                tela.setRepetidoras(repetidoras);
                tela.preencherRepetidoras();
            }, erro -> avisar(tela, erro));
        }
    }

    /** Whether this screen last asked for this repeater's gateways; notes the request when not. */
    private static boolean jaPedido(Activity tela, Long idRepetidora) {
        // Example: a screen with identity hash 118 and repeater 7 gives "118/7". A second call
        // with the same screen and 7 returns true, while repeater 9 replaces the key with "118/9"
        // and returns false. Only one key is kept for all screens, so asking for 7, then 9, then 7
        // again sends a request for 7 again. A null id becomes "118/null" through string
        // concatenation and still works as a key.
        String pedido = System.identityHashCode(tela) + "/" + idRepetidora;
        if (pedido.equals(gatewaysPedidos)) {
            return true;
        }
        // The key is stored before the request is sent, so a repeat call made while the first
        // answer is still pending is skipped too.
        gatewaysPedidos = pedido;
        return false;
    }

    /**
     * The gateways of the repeater the radio screen has selected; a second request for the repeater
     * that screen already asked for is not made again, so that its answer can't reset the gateway
     * chosen from the first.
     */
    public static void buscarGateways(Activity activity, Login login) {
        // With no repeater selected, nothing is sent and the stored key stays unchanged, because
        // the null check runs before jaPedido. A failure goes through gatewaysFalharam, so the
        // same repeater can be asked for again.
        if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            if (tela.getRepetidoraSelecionada() == null || jaPedido(tela, tela.getRepetidoraSelecionada().getId())) {
                return;
            }
            ApiClient.executar(token -> AtendimentoApi.buscarGateways(tela.getRepetidoraSelecionada().getId(), token), gateways -> {
                tela.setGateways(gateways);
                tela.carregarGateways();
            }, erro -> gatewaysFalharam(tela, erro));
        } else if (activity instanceof FechMigraRadioActivity) {
            // The migration, support and address-transfer branches follow the same rules as the
            // installation branch. They differ only in the method that displays the gateways:
            // configurarGateways, carregarGateways and preencherGateways.
            FechMigraRadioActivity tela = (FechMigraRadioActivity) activity;
            if (tela.getRepetidoraSelecionada() == null || jaPedido(tela, tela.getRepetidoraSelecionada().getId())) {
                return;
            }
            ApiClient.executar(token -> AtendimentoApi.buscarGateways(tela.getRepetidoraSelecionada().getId(), token), gateways -> {
                tela.setGateways(gateways);
                tela.configurarGateways();
            }, erro -> gatewaysFalharam(tela, erro));
        } else if (activity instanceof FechSupRadioActivity) {
            FechSupRadioActivity tela = (FechSupRadioActivity) activity;
            if (tela.getRepetidoraSelecionada() == null || jaPedido(tela, tela.getRepetidoraSelecionada().getId())) {
                return;
            }
            ApiClient.executar(token -> AtendimentoApi.buscarGateways(tela.getRepetidoraSelecionada().getId(), token), gateways -> {
                tela.setGateways(gateways);
                tela.carregarGateways();
            }, erro -> gatewaysFalharam(tela, erro));
        } else if (activity instanceof FechTransfEndRadioActivity) {
            FechTransfEndRadioActivity tela = (FechTransfEndRadioActivity) activity;
            if (tela.getRepetidoraSelecionada() == null || jaPedido(tela, tela.getRepetidoraSelecionada().getId())) {
                return;
            }
            ApiClient.executar(token -> AtendimentoApi.buscarGateways(tela.getRepetidoraSelecionada().getId(), token), gateways -> {
                tela.setGateways(gateways);
                tela.preencherGateways();
            }, erro -> gatewaysFalharam(tela, erro));
        }
    }

    /** Collects the signal of the customer's radio on the chosen interface, then asks to confirm it. */
    public static void coletarSinal(Activity activity, Login login) {
        // Only the installation and migration radio screens collect a signal. The request uses the
        // interface selected on the screen and the atendimento code. The collecting dialog is
        // shown before the request and is closed first on both outcomes.
        if (activity instanceof FechInstRadioActivity) {
            FechInstRadioActivity tela = (FechInstRadioActivity) activity;
            Dialog coletando = tela.getAlertaObtendoSinal();
            coletando.show();
            ApiClient.executar(token -> AtendimentoApi.coletarSinal(tela.getInterfaceSelecionada().getId(),
                    tela.getAtendimento().getCodAtendimento(), token), sinal -> {
                coletando.dismiss();
                // The value under the "sinal" key of the answer is stored in the activation data
                // and saved through the screen before the confirmation prompt opens.
                tela.getAtivarPlano().getDadosAtivacao().setSinalColetado(sinal.get("sinal"));
                tela.salvarAtivacao();
                tela.mostrarConfirmacaoSinal();
            }, erro -> falhou(tela, coletando, erro));
        } else if (activity instanceof FechMigraRadioActivity) {
            FechMigraRadioActivity tela = (FechMigraRadioActivity) activity;
            Dialog coletando = tela.getAlertaObtendoSinal();
            coletando.show();
            ApiClient.executar(token -> AtendimentoApi.coletarSinal(tela.getInterfaceSelecionada().getId(),
                    tela.getAtendimento().getCodAtendimento(), token), sinal -> {
                coletando.dismiss();
                // The migration screen saves through persistirAtivacaoPlano instead of
                // salvarAtivacao; the rest is the same as the installation branch.
                tela.getAtivarPlano().getDadosAtivacao().setSinalColetado(sinal.get("sinal"));
                tela.persistirAtivacaoPlano();
                tela.mostrarConfirmacaoSinal();
            }, erro -> falhou(tela, coletando, erro));
        }
    }

    /**
     * Closes the progress dialog before the error dialog opens, so only the error is left on the
     * screen.
     */
    private static void falhou(Activity tela, Dialog dialogo, String erro) {
        dialogo.dismiss();
        avisar(tela, erro);
    }

    /** A failed request is no longer noted as made, so picking the same repeater asks again. */
    private static void gatewaysFalharam(Activity tela, String erro) {
        // The key is shared, so this clears it whichever screen made the request, and that
        // screen's next call for any repeater is sent again.
        gatewaysPedidos = null;
        avisar(tela, erro);
    }

    private static void avisar(Activity activity, String erro) {
        // Every error reaches the technician with the same prefix, followed by the error text
        // ApiClient hands over, and a single OK button.
        Functions.DialogPers(activity, "Falha na comunicação com o servidor: " + erro, "OK");
    }
}
