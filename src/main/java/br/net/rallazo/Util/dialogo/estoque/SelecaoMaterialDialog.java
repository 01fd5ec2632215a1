package br.net.rallazo.Util.dialogo.estoque;

import br.net.rallazo.Util.dialogs.estoque.MaterialSelecaoUtil;

/** The material picker (MaterialSelecaoUtil) under the name the fibre support screen uses. */
public class SelecaoMaterialDialog extends MaterialSelecaoUtil {
}
