package br.net.rallazo.api.rest;

import br.net.rallazo.App;
import br.net.rallazo.tecnico.alpha.R;

import k.d_2;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the Retrofit interfaces of the backend, at the address the settings give. */
public final class ApiClient {

    private static Retrofit retrofit;

    private ApiClient() {
    }

    public static synchronized <T> T criar(Class<T> servico) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.getInstancia().getString(R.string.url_api))
                    .addCallAdapterFactory(new d_2.Adaptador())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(servico);
    }
}
