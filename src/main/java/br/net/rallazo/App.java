package br.net.rallazo;

import android.app.Application;

import br.net.rallazo.tecnico.alpha.R;

import io.objectbox.Box;

/** The application: keeps itself for the parts that read the settings. */
public class App extends Application {

    private static App instancia;

    @Override
    public void onCreate() {
        super.onCreate();
        instancia = this;
        Box.abrir(getFilesDir());
    }

    public static App getInstancia() {
        return instancia;
    }

    public static boolean isDebugMode() {
        return instancia.getResources().getBoolean(R.bool.modo_debug);
    }
}
