package k;

import retrofit2.Response;

/** Retrofit's Response under the name some screens use: a for body, d for isSuccessful. */
public final class t<T> {

    private final Response<T> response;

    t(Response<T> response) {
        this.response = response;
    }

    public T a() {
        return response.body();
    }

    public boolean d() {
        return response.isSuccessful();
    }
}
