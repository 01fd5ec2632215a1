/*
 * Checks the camera permission and asks for it when it is missing. True means photos can start
 * now. False means a request was sent, and its answer reaches the activity's permission-result
 * callback with request code 100.
 */
package br.net.rallazo.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** The camera permission the photos need: true when granted, else it is asked for. */
public class PermissaoUtil {

    /**
     * The request code the activity must match when the permission result comes back.
     */
    private static final int REQUISICAO = 100;

    public static boolean verificarPermissoes(Activity activity, Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request runs asynchronously, so this call returns false at once, before the user
        // answers.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUISICAO);
        return false;
    }

    public static boolean verificaPermissoes(Activity activity, Context context) {
        // Same check and request as verificarPermissoes.
        return verificarPermissoes(activity, context);
    }
}
