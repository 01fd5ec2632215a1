package br.net.rallazo.Class.Atendimento;

/** Whether the closing moves the technician's equipment, the customer's equipment and materials: SIM, NAO or OPCIONAL. */
public class RegraMovimentacao {

    private String movimentaEquipamento;
    private String movimentaEquipamentoCliente;
    private String movimentaMaterial;
    private boolean permiteVariasMovMesmoTipoEquip;

    public String getMovimentaEquipamento() {
        return movimentaEquipamento;
    }

    public String getMovimentaEquipamentoCliente() {
        return movimentaEquipamentoCliente;
    }

    public String getMovimentaMaterial() {
        return movimentaMaterial;
    }

    public boolean isPermiteVariasMovMesmoTipoEquip() {
        return permiteVariasMovMesmoTipoEquip;
    }
}
