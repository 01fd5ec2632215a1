/*
 * Holds a single Login in the local store under the fixed key LOGADO; every read method forwards
 * to buscar.
 */
package br.net.rallazo.dao.tecnico;

import br.net.rallazo.Class.Tecnico.Login;

import io.objectbox.Box;

/** Keeps the technician signed in on this phone: one login. */
public class LoginDao {

    private static final long LOGADO = 1L;

    private static Box<Login> box() {
        // The key function ignores the login and always returns LOGADO, so every save lands on the
        // key that buscar reads.
        return Box.of(Login.class, login -> LOGADO);
    }

    public static Login buscar() {
        return box().get(LOGADO);
    }

    public static Login buscarLogin() {
        return buscar();
    }

    public static Login buscarLogado() {
        return buscar();
    }

    public static Login obterLogin() {
        return buscar();
    }

    public static void salvar(Login login) {
        box().put(login);
    }

    public static Login buscaLogin() {
        return buscar();
    }
}
