/*
 * Extends FechamentoRegras so its static rules isAtivacaoPlano and isRealizadoPorTecnico can be
 * called unqualified under other names. isFluxoCompleto is the one method here that goes to
 * TipoFechamentoUtil instead.
 */
package br.net.rallazo.Activity.comum.fechamento.regras;

import br.net.rallazo.Activity.Fechamento.Retirada.auxiliar.TipoFechamentoUtil;
import br.net.rallazo.Activity.dialog.instalacao.alerta.FechamentoRegras;
import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Fechamento.Ativacao.AtivarPlano;

/** FechamentoRegras under the names the telephone installation and the fibre and radio migration screens use. */
public class RegrasFechamento extends FechamentoRegras {

    /**
     * isFluxoInstalacao, exigeAtivacao and isFluxoSimplificado share one body, so they always
     * agree; to change one of them, change its body here rather than isAtivacaoPlano.
     */
    public static boolean isFluxoInstalacao(Fechamento fechamento, AtivarPlano ativarPlano) {
        return isAtivacaoPlano(fechamento, ativarPlano);
    }

    public static boolean exigeAtivacao(Fechamento fechamento, AtivarPlano ativarPlano) {
        return isAtivacaoPlano(fechamento, ativarPlano);
    }

    public static boolean isFluxoSimplificado(Fechamento fechamento, AtivarPlano ativarPlano) {
        return isAtivacaoPlano(fechamento, ativarPlano);
    }

    public static boolean isFluxoCompleto(Fechamento fechamento) {
        return TipoFechamentoUtil.isAtendimentoRealizado(fechamento);
    }

    /**
     * Same name as TipoFechamentoUtil's method used by isFluxoCompleto, but it calls
     * isRealizadoPorTecnico instead.
     */
    public static boolean isAtendimentoRealizado(Fechamento fechamento) {
        return isRealizadoPorTecnico(fechamento);
    }
}
