/*
 * Gives the support screens their own names for FechamentoRequisicao's static methods. Four names
 * run inicializar, the full settings-and-stock load chosen by screen class. Two run
 * atualizarMateriais. The signature and closing sends pass their arguments through unchanged.
 */
package br.net.rallazo.requisicao.fechamento.envio;

import android.app.Activity;

import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Tecnico.Login;

import java.io.File;

/** FechamentoRequisicao under the names the support screens use. */
public class FechamentoApiHelper extends FechamentoRequisicao {

    public static void carregarConfiguracoes(Activity activity, Login login) {
        inicializar(activity, login);
    }

    public static void sincronizar(Activity activity, Login login) {
        inicializar(activity, login);
    }

    /**
     * Like verificaStatus below, this performs the same full load as carregarConfiguracoes; no
     * request of its own is made here.
     */
    public static void buscarPatrimonio(Activity activity, Login login) {
        inicializar(activity, login);
    }

    public static void verificaStatus(Activity activity, Login login) {
        inicializar(activity, login);
    }

    public static void buscarMateriais(Activity activity, Login login) {
        atualizarMateriais(activity, login);
    }

    public static void buscaMateriais(Activity activity, Login login) {
        atualizarMateriais(activity, login);
    }

    public static void enviaAssinatura(Activity activity, Login login, Atendimento atendimento, File assinatura) {
        enviarAssinatura(activity, login, atendimento, assinatura);
    }

    public static void enviaFechamento(Activity activity, Login login, DadosFechamento dadosFechamento) {
        enviarFechamento(activity, login, dadosFechamento);
    }
}
