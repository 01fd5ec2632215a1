package k;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit's Call under the name some screens use (E for enqueue with an f_2). Its callbacks run on
 * the main thread, as Retrofit's own do on Android.
 */
public class d_2<T> implements Call<T> {

    private static final Handler PRINCIPAL = new Handler(Looper.getMainLooper());

    private final Call<T> call;

    d_2(Call<T> call) {
        this.call = call;
    }

    public void E(f_2<T> callback) {
        enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                callback.a(d_2.this, new t<>(response));
            }

            @Override
            public void onFailure(Call<T> c, Throwable erro) {
                callback.b(d_2.this, erro);
            }
        });
    }

    @Override
    public void enqueue(Callback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                PRINCIPAL.post(() -> callback.onResponse(d_2.this, response));
            }

            @Override
            public void onFailure(Call<T> c, Throwable erro) {
                PRINCIPAL.post(() -> callback.onFailure(d_2.this, erro));
            }
        });
    }

    @Override
    public Response<T> execute() throws IOException {
        return call.execute();
    }

    @Override
    public boolean isExecuted() {
        return call.isExecuted();
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public boolean isCanceled() {
        return call.isCanceled();
    }

    @Override
    public d_2<T> clone() {
        return new d_2<>(call.clone());
    }

    @Override
    public Request request() {
        return call.request();
    }

    @Override
    public Timeout timeout() {
        return call.timeout();
    }

    /** Lets a Retrofit interface method return d_2. */
    public static final class Adaptador extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != d_2.class) {
                return null;
            }
            Type resposta = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, d_2<Object>>() {
                @Override
                public Type responseType() {
                    return resposta;
                }

                @Override
                public d_2<Object> adapt(Call<Object> call) {
                    return new d_2<>(call);
                }
            };
        }
    }
}
