/*
 * Robolectric tests of the atendimento list screen, each run against a local stub backend that is
 * started before it and stopped after it. The stub listens on the port taken from the app's
 * url_api string, so the screen's own API calls reach it. It serves data from
 * stubs/backend/dados.json. One test checks the rows, the header message, a stored address and the
 * screen opened by a row click. The other calls the API directly with a wrong token and expects
 * HTTP 401.
 */
package br.net.rallazo.Activity.Atendimento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.rede.api.AtendimentoApi;
import br.net.rallazo.tecnico.alpha.R;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailOSActivityTest {

    private Backend backend;

    @Before
    public void iniciarBackend() throws Exception {
        // Reading the port from the same resource the app uses keeps the stub and the app's
        // requests on one address.
        String url = RuntimeEnvironment.getApplication().getString(R.string.url_api);
        // The data path is relative, so it resolves against the test run's working directory.
        backend = Backend.iniciar(Uri.parse(url).getPort(), Paths.get("stubs/backend/dados.json"));
    }

    @After
    public void pararBackend() {
        // Stopping after every test lets the next test start its own backend on the same port.
        backend.parar();
    }

    /**
     * Polls at most 500 times with a 10 ms sleep, so it gives up after roughly 5 seconds. Each
     * round idles the main Looper so callbacks posted to the UI thread, such as an arrived
     * response filling the list, actually run. On timeout it returns quietly, and the assertions
     * that follow report the failure.
     */
    static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 500 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listaOsAtendimentosDoTecnicoEAbreATelaDoTipo() throws Exception {
        DetailOSActivity activity = Robolectric.buildActivity(DetailOSActivity.class).setup().get();
        ListView lista = activity.findViewById(R.id.listaAtendimentos);
        TextView mensagem = activity.findViewById(R.id.mensagem);
        esperar(() -> lista.getCount() > 0);

        // 33 rows are expected, the first one formatted as "#<code> <name> - <type> /
        // <technology>", and no row may start with "#2001".
        assertEquals(33, lista.getCount());
        assertEquals("#1001 Maria Souza - RETIRADA / FIBRA", lista.getItemAtPosition(0));
        for (int i = 0; i < lista.getCount(); i++) {
            assertTrue(!lista.getItemAtPosition(i).toString().startsWith("#2001"));
        }
        assertEquals("João Silva: 33 atendimentos", mensagem.getText().toString());
        // The third comma-separated part of atendimento 1019's full contract address must be
        // "Lavras". This shows that loading the list also saved the data through AtendimentoDao.
        assertEquals("Lavras", AtendimentoDao.buscar(1019L).getEnderecoContrato().enderecoCompleto().split(", ")[2]);

        // performItemClick with a null view still fires the list's click listener. Position 15,
        // the sixteenth row, must start the address-transfer fibre closing screen.
        lista.performItemClick(null, 15, 0);
        assertEquals("br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chamadaComTokenErradoERecusada() throws Exception {
        // Called without any screen; "errado" must be refused with 401.
        assertEquals(401, AtendimentoApi.buscarAtendimentos(1L, "errado").execute().code());
    }
}
