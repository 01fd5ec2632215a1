package br.net.rallazo.Activity.suporte.fechamento.transferencia;

import br.net.rallazo.Activity.Fechamento.Retirada.auxiliar.TipoFechamentoUtil;
import br.net.rallazo.Class.Atendimento.Fechamento;

/** The closing-type rules (TipoFechamentoUtil) under the names the other-services address-transfer screen uses. */
public class FechamentoTipos extends TipoFechamentoUtil {

    public static boolean exigeDadosMapeamento(Fechamento fechamento) {
        return isFechamentoCompleto(fechamento);
    }

    public static boolean isRealizadoPorTecnico(Fechamento fechamento) {
        return isTecnicoRealizouAtendimento(fechamento);
    }
}
