package br.net.rallazo.Activity.helper.fechamento.comum;

import br.net.rallazo.Activity.Fechamento.Retirada.auxiliar.TipoFechamentoUtil;
import br.net.rallazo.Class.Atendimento.Fechamento;

/** The closing-type rules (TipoFechamentoUtil) under the names the radio address-transfer screen uses. */
public class TipoFechamentoHelper extends TipoFechamentoUtil {

    public static boolean isFluxoCompleto(Fechamento fechamento) {
        return isFechamentoCompleto(fechamento);
    }

    public static boolean isTecnicoRealizou(Fechamento fechamento) {
        return isTecnicoRealizouAtendimento(fechamento);
    }
}
