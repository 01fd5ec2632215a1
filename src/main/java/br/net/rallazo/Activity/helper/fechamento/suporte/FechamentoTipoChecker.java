package br.net.rallazo.Activity.helper.fechamento.suporte;

import br.net.rallazo.Activity.Fechamento.Retirada.auxiliar.TipoFechamentoUtil;
import br.net.rallazo.Class.Atendimento.Fechamento;

/**
 * Which flow a support closing type takes. The visit the technician carried out takes the full
 * flow (mapping, movement steps); the other types go from the serial/MAC or observation card to the
 * photos and the preview. Each support screen names these rules its own way.
 */
public class FechamentoTipoChecker {

    public static boolean isFechamentoVisita(Fechamento fechamento) {
        return TipoFechamentoUtil.isAtendimentoRealizado(fechamento);
    }

    public static boolean exigeMovimentacao(Fechamento fechamento) {
        return isFechamentoVisita(fechamento);
    }

    public static boolean exigeMapeamento(Fechamento fechamento) {
        return isFechamentoVisita(fechamento);
    }

    public static boolean isComMovimentacao(Fechamento fechamento) {
        return isFechamentoVisita(fechamento);
    }

    public static boolean exigeDadosMapeamento(Fechamento fechamento) {
        return isFechamentoVisita(fechamento);
    }

    public static boolean possuiFluxoDireto(Fechamento fechamento) {
        return isFechamentoVisita(fechamento);
    }

    public static boolean isReagendamento(Fechamento fechamento) {
        return TipoFechamentoUtil.isReagendamento(fechamento);
    }

    public static boolean isRealizadoPorTecnico(Fechamento fechamento) {
        return TipoFechamentoUtil.isAtendimentoRealizado(fechamento);
    }

    public static boolean isRealizado(Fechamento fechamento) {
        return isRealizadoPorTecnico(fechamento);
    }

    public static boolean isAtendimentoRealizado(Fechamento fechamento) {
        return isRealizadoPorTecnico(fechamento);
    }

    public static boolean isTecnicoRealizouAtendimento(Fechamento fechamento) {
        return isRealizadoPorTecnico(fechamento);
    }
}
