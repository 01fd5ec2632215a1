/*
 * Each predicate is a one-line delegation to the TipoFechamentoUtil tests for concluded
 * installation, rescheduling or visit carried out. Several are aliases that return exactly what
 * another returns, and only the activation group also needs a non-null plan. The Date overload of
 * montarMensagemManutencao formats the date and hands off to the String overload, which builds the
 * text.
 */
package br.net.rallazo.Activity.dialog.instalacao.alerta;

import br.net.rallazo.Activity.Fechamento.Retirada.auxiliar.TipoFechamentoUtil;
import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Class.Fechamento.Ativacao.AtivarPlano;
import br.net.rallazo.Util.DataUtil;

import java.util.Date;

/** Which flow an installation closing type takes, and the text of a box maintenance report. */
public class FechamentoRegras {

    /** The closing concludes the installation: the plan is activated before the closing is sent. */
    public static boolean isAtivacaoPlano(Fechamento fechamento, AtivarPlano ativarPlano) {
        // The null test comes first, so with no plan the answer is false and the closing type is
        // not consulted.
        return ativarPlano != null && TipoFechamentoUtil.isInstalacaoConcluida(fechamento);
    }

    /**
     * Same result as isAtivacaoPlano, as are isFluxoMovimentacao and isHabilitacao.
     */
    public static boolean isFechamentoAtivacao(Fechamento fechamento, AtivarPlano ativarPlano) {
        return isAtivacaoPlano(fechamento, ativarPlano);
    }

    public static boolean isFluxoMovimentacao(Fechamento fechamento, AtivarPlano ativarPlano) {
        return isAtivacaoPlano(fechamento, ativarPlano);
    }

    /** The closing type that concludes the work: its stock is moved before the preview. */
    public static boolean exigeMovimentacao(Fechamento fechamento) {
        // Unlike isAtivacaoPlano, this needs no plan: a concluded installation with a null plan
        // gives true here but false there.
        return TipoFechamentoUtil.isInstalacaoConcluida(fechamento);
    }

    public static boolean isReagendamento(Fechamento fechamento) {
        return TipoFechamentoUtil.isReagendamento(fechamento);
    }

    public static boolean isRealizadoPorTecnico(Fechamento fechamento) {
        return TipoFechamentoUtil.isAtendimentoRealizado(fechamento);
    }

    public static boolean isRealizadoPeloTecnico(Fechamento fechamento) {
        return TipoFechamentoUtil.isAtendimentoRealizado(fechamento);
    }

    public static boolean isHabilitacao(Fechamento fechamento, AtivarPlano ativarPlano) {
        return isAtivacaoPlano(fechamento, ativarPlano);
    }

    /**
     * Gives the same answer as the one-argument overload for any plan, null included.
     */
    public static boolean isReagendamento(Fechamento fechamento, AtivarPlano ativarPlano) {
        return TipoFechamentoUtil.isReagendamento(fechamento);
    }

    public static boolean isRealizadoPorTecnico(Fechamento fechamento, AtivarPlano ativarPlano) {
        return TipoFechamentoUtil.isAtendimentoRealizado(fechamento);
    }

    public static boolean isAtendimentoRealizado(Fechamento fechamento, AtivarPlano ativarPlano) {
        return isRealizadoPorTecnico(fechamento, ativarPlano);
    }

    public static String montarMensagemManutencao(String codCaixa, String descricaoCaixa, String codSaida, String descricaoSaida,
                                                  String texto, String nomeTecnico, String usuario, Date data) {
        // DataUtil.formatarDataHora turns the Date into the text that fills the last slot of the
        // message.
        return montarMensagemManutencao(codCaixa, descricaoCaixa, codSaida, descricaoSaida, texto, nomeTecnico, usuario, DataUtil.formatarDataHora(data));
    }

    public static String montarMensagemManutencao(String codCaixa, String descricaoCaixa, String codSaida, String descricaoSaida,
                                                  String texto, String nomeTecnico, String usuario, String dataHora) {
        // Each description comes before its code in parentheses, followed by the text, then the
        // technician's name with the user in parentheses, then the date. For example, box code
        // "C7" described as "Rua A" gives "caixa Rua A (C7)".
        return String.format("Manutenção na caixa %s (%s), saída %s (%s) - %s - reportado por %s (%s) em %s",
                descricaoCaixa, codCaixa, descricaoSaida, codSaida, texto, nomeTecnico, usuario, dataHora);
    }
}
