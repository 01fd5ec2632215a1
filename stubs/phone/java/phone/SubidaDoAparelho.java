package phone;

import android.content.Intent;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Up navigation (Activity.navigateUpTo) is the system's work, which Robolectric does not do: this
 * shadow hands the up intent to the phone, which closes the screen and returns to its parent.
 */
@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
public class SubidaDoAparelho {

    static Intent pedido;

    @Implementation
    protected boolean navigateUpTo(IBinder token, Intent destino, String tipo, int resultado, Intent dados) {
        pedido = destino;
        return true;
    }
}
