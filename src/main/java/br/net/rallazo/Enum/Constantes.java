/*
 * Points six names at constants of ConstantesFechamento, so code using this class gets the very
 * same enum instances, and == comparisons match. ERRO and MANUTENCAO have no alias here.
 */
package br.net.rallazo.Enum;

/** The closing screens' constants under the name the removal screen uses: those of ConstantesFechamento. */
public final class Constantes {

    public static final ConstantesFechamento COD_ATENDIMENTO = ConstantesFechamento.COD_ATENDIMENTO;
    public static final ConstantesFechamento PROVIDER = ConstantesFechamento.PROVIDER;
    public static final ConstantesFechamento SIM = ConstantesFechamento.SIM;
    public static final ConstantesFechamento NAO = ConstantesFechamento.NAO;
    public static final ConstantesFechamento MOTIVO_REAGENDAMENTO = ConstantesFechamento.MOTIVO_REAGENDAMENTO;
    public static final ConstantesFechamento TECNICO_REALIZOU_ATENDIMENTO = ConstantesFechamento.TECNICO_REALIZOU_ATENDIMENTO;

    /**
     * Private, so the class cannot be instantiated.
     */
    private Constantes() {
    }
}
