package br.net.rallazo.Activity.Helper.Fechamento.Comum;

import android.app.Activity;

import br.net.rallazo.Activity.TransferenciaEnderecoDialogs.EnderecoDialogs;

/** EnderecoDialogs.setupDialogs under the name the telephone address-transfer screen uses. */
public class FechamentoTelaHelper {

    public static void configurar(Activity activity) {
        EnderecoDialogs.setupDialogs(activity);
    }
}
