package br.net.rallazo.Util.dialogo.estoque;

import br.net.rallazo.Util.dialogs.estoque.EquipamentoMacUtil;

/** The lookup of scanned equipment (EquipamentoMacUtil) under the name the fibre address-transfer screen uses. */
public class EquipamentoLeitorDialog extends EquipamentoMacUtil {
}
