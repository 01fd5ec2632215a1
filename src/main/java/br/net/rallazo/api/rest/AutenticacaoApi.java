/*
 * Declares the Retrofit endpoints for the token request and the technician lookup, and wraps them
 * in static methods that return Calls not yet sent. obterToken sends the app's username and
 * password from string resources. buscarLogin needs a token from it, passed in the token header.
 * autenticar and obtemToken return the same request as obterToken.
 */
package br.net.rallazo.api.rest;

import br.net.rallazo.App;
import br.net.rallazo.Class.API.ApiResponse;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.tecnico.alpha.R;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The backend's token, with the app's credentials from the settings, and the technician. */
public class AutenticacaoApi {

    interface Servico {
        @POST("token")
        Call<ApiResponse> obterToken(@Body Map<String, String> credenciais);

        @GET("tecnicos/{usuario}")
        Call<Login> buscarLogin(@Path("usuario") String usuario, @Header("token") String token);
    }

    /**
     * Each call builds a new map and a new Call, which as a Retrofit Call can be sent only once;
     * the body is JSON with the keys usuario and senha.
     */
    public static Call<ApiResponse> obterToken() {
        Map<String, String> credenciais = new HashMap<>();
        credenciais.put("usuario", App.getInstancia().getString(R.string.api_usuario));
        credenciais.put("senha", App.getInstancia().getString(R.string.api_senha));
        return ApiClient.criar(Servico.class).obterToken(credenciais);
    }

    /**
     * usuario fills the {usuario} path segment, so for "joao" the request goes to tecnicos/joao.
     */
    public static Call<Login> buscarLogin(String usuario, String token) {
        return ApiClient.criar(Servico.class).buscarLogin(usuario, token);
    }

    public static Call<ApiResponse> autenticar() {
        return obterToken();
    }

    public static Call<ApiResponse> obtemToken() {
        return obterToken();
    }
}
