/*
 * Every method passes its arguments straight on and returns the result unchanged. The three checks
 * go to FechamentoTipoChecker, and the message goes to FechamentoRegras.
 */
package br.net.rallazo.Activity.dialog.fechamento.suporte;

import br.net.rallazo.Activity.dialog.instalacao.alerta.FechamentoRegras;
import br.net.rallazo.Activity.helper.fechamento.suporte.FechamentoTipoChecker;
import br.net.rallazo.Class.Atendimento.Fechamento;

/** FechamentoTipoChecker and the box maintenance report under the names the fibre support screen uses. */
public class SuporteUtils {

    /**
     * Returns true exactly when FechamentoTipoChecker classes the closing as a visit.
     */
    public static boolean exigeEtapasCompletas(Fechamento fechamento) {
        return FechamentoTipoChecker.isFechamentoVisita(fechamento);
    }

    public static boolean isReagendamento(Fechamento fechamento) {
        return FechamentoTipoChecker.isReagendamento(fechamento);
    }

    public static boolean isRealizadoPorTecnico(Fechamento fechamento) {
        return FechamentoTipoChecker.isRealizadoPorTecnico(fechamento);
    }

    /**
     * Passes all eight strings on in the same order, so swapping two here would swap them in the
     * built message.
     */
    public static String montarMensagemManutencao(String codCaixa, String descricaoCaixa, String codSaida, String descricaoSaida,
                                                  String texto, String nomeTecnico, String usuario, String dataHora) {
        return FechamentoRegras.montarMensagemManutencao(codCaixa, descricaoCaixa, codSaida, descricaoSaida, texto, nomeTecnico, usuario, dataHora);
    }
}
