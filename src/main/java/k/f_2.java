package k;

/** Retrofit's Callback under the name some screens use: a for onResponse, b for onFailure. */
public interface f_2<T> {

    void a(d_2<T> call, t<T> response);

    void b(d_2<T> call, Throwable t);
}
