/*
 * Four checks compare one CodigoFechamento constant's code with the closing's code, and
 * isFechamentoCompleto and isTecnicoRealizouAtendimento give the same answer as
 * isAtendimentoRealizado.
 */
package br.net.rallazo.Activity.Fechamento.Retirada.auxiliar;

import br.net.rallazo.Class.Atendimento.Fechamento;
import br.net.rallazo.Enum.CodigoFechamento;

/** Which flow a closing type takes, by its code. */
public class TipoFechamentoUtil {

    public static boolean isRetiradaEquipamento(Fechamento fechamento) {
        // The constant's code is the receiver of equals, so a closing whose code is null gives
        // false instead of throwing, while a null closing still throws.
        return CodigoFechamento.RETIRADA_EQUIPAMENTO.getCodigo().equals(fechamento.getCodFechamento());
    }

    public static boolean isReagendamento(Fechamento fechamento) {
        return CodigoFechamento.REAGENDAMENTO.getCodigo().equals(fechamento.getCodFechamento());
    }

    /** The closing type that concludes an installation and activates the customer's plan. */
    public static boolean isInstalacaoConcluida(Fechamento fechamento) {
        return CodigoFechamento.INSTALACAO_CONCLUIDA.getCodigo().equals(fechamento.getCodFechamento());
    }

    public static boolean isAtendimentoRealizado(Fechamento fechamento) {
        return CodigoFechamento.ATENDIMENTO_REALIZADO.getCodigo().equals(fechamento.getCodFechamento());
    }

    /**
     * Complete means the same as performed here: only the ATENDIMENTO_REALIZADO code counts.
     */
    public static boolean isFechamentoCompleto(Fechamento fechamento) {
        return isAtendimentoRealizado(fechamento);
    }

    public static boolean isTecnicoRealizouAtendimento(Fechamento fechamento) {
        return isAtendimentoRealizado(fechamento);
    }
}
