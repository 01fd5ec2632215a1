/*
 * Confirms and runs ONU provisioning for a closing screen: the factory packs visit, customer,
 * Wi-Fi, equipment and box data into a map, the dialog shows a summary with the last provisioning
 * date, and the positive button sends the map to the backend. On success the screen's steps are
 * marked provisioned and saved; installation and fibre migration screens, and any unlisted screen
 * type, then go on to plan activation, while the other listed screens stop after a message. The
 * screen lives in a field, the data also in the arguments so a recreated dialog can restore it.
 */
package br.net.rallazo.Activity.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
import br.net.rallazo.Class.Atendimento.FornecedorEquipamento;
import br.net.rallazo.Class.Fechamento.Etapas;
import br.net.rallazo.Class.Fechamento.modeloOnu.ModeloOnu;
import br.net.rallazo.Util.DataUtil;
import br.net.rallazo.Util.Functions;
import br.net.rallazo.api.rest.ApiClient;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.rede.api.AtendimentoApi;
import br.net.rallazo.servico.fechamento.envio.ativacao.AtivacaoService;
import br.net.rallazo.tecnico.alpha.R;
import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.FechMigraTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.FechSupTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone.FechTransfEndTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ONU provisioning: shows what will be configured on the customer's ONU (Wi-Fi, equipment, model,
 * box) and asks the backend to provision it; once done, the screen's closing counts it as
 * provisioned and the plan is activated.
 */
public class RealizaProvisionamento extends DialogFragment {

    /**
     * Not in the arguments; null after recreation until onCreateDialog takes the hosting activity.
     */
    private AppCompatActivity activity;
    /**
     * Filled by novaInstancia; provisionar adds the "mac" key just before sending, so the request
     * carries everything shown plus that.
     */
    private final Map<String, Object> provisionamento = new HashMap<>();

    public static RealizaProvisionamento novaInstancia(AppCompatActivity activity, Long codAtendimento, String nomeCliente,
                                                       String wifiUsuario, String wifiSenha, boolean telefonia, String tipoEquipamento,
                                                       List<FornecedorEquipamento> fornecedores, Long codContrato, Long idCidade,
                                                       String idCaixa, ModeloOnu modeloOnu, boolean utilizaModeloOnu) {
        RealizaProvisionamento fragmento = new RealizaProvisionamento();
        fragmento.activity = activity;
        Map<String, Object> dados = fragmento.provisionamento;
        dados.put("codAtendimento", codAtendimento);
        dados.put("nomeCliente", nomeCliente);
        dados.put("wifiUsuario", wifiUsuario);
        dados.put("wifiSenha", wifiSenha);
        dados.put("telefonia", telefonia);
        dados.put("tipoEquipamento", tipoEquipamento);
        // Only the count goes into the map, keeping it serializable: null gives 0, a list of three
        // suppliers gives 3.
        dados.put("fornecedores", fornecedores == null ? 0 : fornecedores.size());
        dados.put("codContrato", codContrato);
        dados.put("idCidade", idCidade);
        dados.put("idCaixa", idCaixa);
        // The model's description is sent only when utilizaModeloOnu is true and a model was
        // given; otherwise the key holds null and the summary shows "-".
        dados.put("modeloOnu", utilizaModeloOnu && modeloOnu != null ? modeloOnu.getDescricao() : null);
        Bundle args = new Bundle();
        // A copy goes into the arguments, so keys added later to the field map are not in it.
        args.putSerializable("provisionamento", new HashMap<>(dados));
        fragmento.setArguments(args);
        return fragmento;
    }

    public static RealizaProvisionamento newInstance(AppCompatActivity activity, Long codAtendimento, String nomeCliente,
                                                     String wifiUsuario, String wifiSenha, boolean telefonia, String tipoEquipamento,
                                                     List<FornecedorEquipamento> fornecedores, Long codContrato, Long idCidade,
                                                     String idCaixa, ModeloOnu modeloOnu, boolean utilizaModeloOnu) {
        return novaInstancia(activity, codAtendimento, nomeCliente, wifiUsuario, wifiSenha, telefonia, tipoEquipamento,
                fornecedores, codContrato, idCidade, idCaixa, modeloOnu, utilizaModeloOnu);
    }

    /**
     * Without a model: passes null and false, so modeloOnu is null in the map.
     */
    public static RealizaProvisionamento newInstance(AppCompatActivity activity, Long codAtendimento, String nomeCliente,
                                                     String wifiUsuario, String wifiSenha, boolean telefonia, String tipoEquipamento,
                                                     List<FornecedorEquipamento> fornecedores, Long codContrato, Long idCidade, String idCaixa) {
        return novaInstancia(activity, codAtendimento, nomeCliente, wifiUsuario, wifiSenha, telefonia, tipoEquipamento,
                fornecedores, codContrato, idCidade, idCaixa, null, false);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (activity == null) {
            activity = (AppCompatActivity) requireActivity();
        }
        // A fresh instance after recreation has an empty map and the saved copy refills it; an
        // instance from novaInstancia already holds data and skips this.
        if (provisionamento.isEmpty() && getArguments() != null) {
            Map<String, Object> salvos = (Map<String, Object>) getArguments().getSerializable("provisionamento");
            if (salvos != null) {
                provisionamento.putAll(salvos);
            }
        }
        // Null when the screen stores no date or is not one of the screens ultimoProvisionamento
        // knows; the summary then shows "-".
        Date ultimo = ultimoProvisionamento();
        String mensagem = getString(R.string.provisionamento_dados, valor("nomeCliente"), valor("tipoEquipamento"), valor("modeloOnu"),
                valor("wifiUsuario"), ultimo == null ? "-" : DataUtil.formatarDataHora(ultimo));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.provisionar_equipamento)
                .setMessage(mensagem)
                .setPositiveButton(R.string.provisionar, (dialog, which) -> {
                    // Dismissed first, with state loss allowed, so the request starts even if the
                    // activity has already saved its state; provisionar keeps working from this
                    // object's fields.
                    dismissAllowingStateLoss();
                    provisionar();
                })
                .setNegativeButton(R.string.cancelar, null)
                .create();
    }

    /**
     * Missing keys and null values both print as "-".
     */
    private Object valor(String campo) {
        return provisionamento.get(campo) == null ? "-" : provisionamento.get(campo);
    }

    /**
     * Only six screen types expose the last provisioning date; every other screen gets null.
     */
    private Date ultimoProvisionamento() {
        if (activity instanceof FechInstFibraActivity) {
            return ((FechInstFibraActivity) activity).getUltimoProvisionamento();
        } else if (activity instanceof FechSupFibraActivity) {
            return ((FechSupFibraActivity) activity).getUltimoProvisionamento();
        } else if (activity instanceof FechSupTelefoneActivity) {
            return ((FechSupTelefoneActivity) activity).getUltimoProvisionamento();
        } else if (activity instanceof FechTransfEndTelefoneActivity) {
            return ((FechTransfEndTelefoneActivity) activity).getUltimoProvisionamento();
        } else if (activity instanceof FechTransfEndFibraActivity) {
            return ((FechTransfEndFibraActivity) activity).getUltimoProvisionamento();
        }
        return activity instanceof FechInstTelefoneActivity ? ((FechInstTelefoneActivity) activity).getUltimoProvisionamento() : null;
    }

    private void provisionar() {
        // Captured once so the response callbacks act on the screen that was there at click time.
        AppCompatActivity tela = activity;
        Long codAtendimento = (Long) provisionamento.get("codAtendimento");
        // The ONU MAC comes from activation data on installation and migration fibre screens and
        // from the macOnuText view on support and address-transfer fibre screens; other screens
        // send no "mac" key.
        if (tela instanceof FechInstFibraActivity) {
            provisionamento.put("mac", ((FechInstFibraActivity) tela).getAtivarPlano().getDadosAtivacao().getMaconu());
        } else if (tela instanceof FechMigraFibraActivity) {
            provisionamento.put("mac", ((FechMigraFibraActivity) tela).getAtivarPlano().getDadosAtivacao().getMaconu());
        } else if (tela instanceof FechSupFibraActivity || tela instanceof FechTransfEndFibraActivity) {
            provisionamento.put("mac", ((TextView) tela.findViewById(R.id.macOnuText)).getText().toString());
        }
        // On error only a message dialog appears; the steps stay unmarked and nothing is
        // activated.
        ApiClient.executar(token -> AtendimentoApi.provisionar(codAtendimento, provisionamento, token), resposta -> {
            // Installation screens record the time of this provisioning, while the fibre migration
            // screen only marks and saves its steps; all three fall through to the message and
            // plan activation below.
            if (tela instanceof FechInstFibraActivity) {
                FechInstFibraActivity fibra = (FechInstFibraActivity) tela;
                provisionado(fibra.getEtapas(), fibra::salvarEtapas);
                fibra.setUltimoProvisionamento(new Date());
            } else if (tela instanceof FechInstTelefoneActivity) {
                FechInstTelefoneActivity telefone = (FechInstTelefoneActivity) tela;
                provisionado(telefone.getEtapas(), telefone::salvarEtapas);
                telefone.setUltimoProvisionamento(new Date());
            } else if (tela instanceof FechMigraFibraActivity) {
                FechMigraFibraActivity fibra = (FechMigraFibraActivity) tela;
                provisionado(fibra.getEtapas(), fibra::salvarEtapas);
            } else if (tela instanceof FechMigraTelefoneActivity) {
                // This screen activates nothing here: provisioned, its own advance goes on.
                FechMigraTelefoneActivity telefone = (FechMigraTelefoneActivity) tela;
                provisionado(telefone.getEtapas(), telefone::salvarEtapas);
                telefone.salvarUltimoProvisionamento(new Date());
                Toast.makeText(tela, resposta.get("mensagem"), Toast.LENGTH_LONG).show();
                // Calls the screen's mapping-step advance directly after the message; the return
                // then skips plan activation.
                telefone.avancarDadosMapeamentoEvent();
                return;
            } else if (tela instanceof FechSupFibraActivity) {
                // A support visit activates no plan: provisioned, the screen's own advance goes on.
                FechSupFibraActivity fibra = (FechSupFibraActivity) tela;
                provisionado(fibra.getEtapas(), fibra::salvarEtapas);
                fibra.setUltimoProvisionamento(new Date());
                Toast.makeText(tela, resposta.get("mensagem"), Toast.LENGTH_LONG).show();
                return;
            } else if (tela instanceof FechSupTelefoneActivity) {
                FechSupTelefoneActivity telefone = (FechSupTelefoneActivity) tela;
                provisionado(telefone.getEtapas(), telefone::salvarEtapas);
                // Same pattern as the fibre support branch, storing the date through
                // atualizarUltimoProvisionamento.
                telefone.atualizarUltimoProvisionamento(new Date());
                Toast.makeText(tela, resposta.get("mensagem"), Toast.LENGTH_LONG).show();
                return;
            } else if (tela instanceof FechTransfEndTelefoneActivity) {
                FechTransfEndTelefoneActivity telefone = (FechTransfEndTelefoneActivity) tela;
                provisionado(telefone.getEtapas(), telefone::salvarEtapas);
                telefone.setUltimoProvisionamento(new Date());
                Toast.makeText(tela, resposta.get("mensagem"), Toast.LENGTH_LONG).show();
                return;
            } else if (tela instanceof FechTransfEndFibraActivity) {
                FechTransfEndFibraActivity fibra = (FechTransfEndFibraActivity) tela;
                provisionado(fibra.getEtapas(), fibra::salvarEtapas);
                fibra.setUltimoProvisionamento(new Date());
                Toast.makeText(tela, resposta.get("mensagem"), Toast.LENGTH_LONG).show();
                return;
            }
            // Reached by the three branches above that do not return and by any screen type not
            // listed; the plan is activated with the login record from LoginDao.buscar.
            Toast.makeText(tela, resposta.get("mensagem"), Toast.LENGTH_LONG).show();
            AtivacaoService.ativarPlano(tela, LoginDao.buscar());
        }, erro -> Functions.DialogPers(tela, tela.getString(R.string.falha_provisionamento, erro), "OK"));
    }

    /**
     * Sets the flag before saving, so the stored steps already include it; in the other order the
     * save would keep the old state.
     */
    private static void provisionado(Etapas etapas, Runnable salvarEtapas) {
        etapas.setProvisionado(true);
        salvarEtapas.run();
    }
}
