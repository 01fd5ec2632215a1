package br.net.rallazo;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import backend.Backend;
import br.net.rallazo.tecnico.alpha.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import phone.Telefone;

/** A screen test: the app from its start on the phone stand-in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class TelaTeste {

    protected Backend backend;
    protected final Telefone telefone = new Telefone();

    @Before
    public void ligar() throws Exception {
        ligarBackend();
        telefone.ligar();
    }

    protected void ligarBackend() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.url_api);
        backend = Backend.iniciar(Uri.parse(url).getPort(), Paths.get("stubs/backend/dados.json"));
    }

    @After
    public void desligar() {
        backend.parar();
    }

    protected void comandos(String... linhas) throws Exception {
        for (String linha : linhas) {
            telefone.comando(linha);
        }
    }

    protected View view(int id) {
        return telefone.tela().findViewById(id);
    }

    protected String texto(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected boolean visivel(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the newest message dialog. */
    protected String mensagem() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the snackbar shown on the screen or, failing that, on the newest dialog. */
    protected String aviso() {
        View aviso = view(R.id.snackbar_text);
        if (aviso == null) {
            aviso = ShadowDialog.getLatestDialog().findViewById(R.id.snackbar_text);
        }
        return ((TextView) aviso).getText().toString();
    }

    /** The one item of that kind the backend received. */
    protected JsonObject recebido(String tipo) {
        JsonArray itens = backend.recebidos(tipo);
        assertEquals(1, itens.size());
        return itens.get(0).getAsJsonObject();
    }

    /** A photo of that type from the camera, through the photo dialog. */
    protected void foto(String tipo) throws Exception {
        comandos("tap addImageDocumento", "check \"" + tipo + "\"", "tap tirarFoto", "photo");
    }
}
