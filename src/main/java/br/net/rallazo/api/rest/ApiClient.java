package br.net.rallazo.api.rest;

import android.os.Handler;
import android.os.Looper;

import br.net.rallazo.App;
import br.net.rallazo.tecnico.alpha.R;

import br.net.rallazo.Class.API.ApiResponse;

import java.util.function.Consumer;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit interfaces of the backend, at the address the settings give. Their callbacks
 * run on the main thread, as Retrofit's own do on Android.
 */
public final class ApiClient {

    private static final Handler PRINCIPAL = new Handler(Looper.getMainLooper());

    private static Retrofit retrofit;

    private ApiClient() {
    }

    public static synchronized <T> T criar(Class<T> servico) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.getInstancia().getString(R.string.url_api))
                    .callbackExecutor(PRINCIPAL::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(servico);
    }

    /**
     * Gets a token, then makes the call with it: the body of a successful answer goes to sucesso,
     * anything else to falha with what went wrong.
     */
    public static <T> void executar(Function<String, Call<T>> chamada, Consumer<T> sucesso, Consumer<String> falha) {
        AutenticacaoApi.obterToken().enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    falha.accept("HTTP " + response.code());
                    return;
                }
                chamada.apply(response.body().getToken()).enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(Call<T> call, Response<T> response) {
                        if (response.isSuccessful()) {
                            sucesso.accept(response.body());
                        } else {
                            falha.accept("HTTP " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<T> call, Throwable t) {
                        falha.accept(t.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                falha.accept(t.getMessage());
            }
        });
    }
}
