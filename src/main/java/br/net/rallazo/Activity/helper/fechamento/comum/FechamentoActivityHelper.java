package br.net.rallazo.Activity.helper.fechamento.comum;

import android.app.Activity;

import br.net.rallazo.Activity.TransferenciaEnderecoDialogs.EnderecoDialogs;

/** EnderecoDialogs.setupDialogs under the name the radio address-transfer screen uses. */
public class FechamentoActivityHelper {

    public static void configurar(Activity activity) {
        EnderecoDialogs.setupDialogs(activity);
    }
}
