package br.net.rallazo.Activity.Teste;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import br.net.rallazo.Enum.ServerConfig;
import br.net.rallazo.tecnico.alpha.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Speed test against ServerConfig.SERVER_PADRAO: latency, download and upload, each shown as it
 * arrives. The server's address and ping host come from the settings (url_teste_velocidade and
 * host_ping_teste, in place of the enum's getUrl() and getPingHost()); the paths, with their port,
 * from the enum, with the size in bytes put in their %s.
 *
 * Latency: the average time to open a TCP connection to the ping host on the download URL's port,
 * over AMOSTRAS_LATENCIA connections. Download: the time from the request to the last byte of a GET
 * of TAMANHO bytes. Upload: the time from the request to the answer of a POST of TAMANHO bytes.
 * Mbps = bytes * 8 / seconds / 1e6. The tests run one after the other off the main thread.
 */
public class SpeedTestActivity extends AppCompatActivity {

    /** Bytes downloaded and uploaded. */
    static final int TAMANHO = 2_000_000;
    static final int AMOSTRAS_LATENCIA = 4;
    static final int TEMPO_LIMITE_MS = 10_000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Button iniciar;
    private CardView resultado;
    private TextView latencia;
    private TextView download;
    private TextView upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.teste_velocidade_titulo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        iniciar = findViewById(R.id.iniciarTesteVelocidade);
        resultado = findViewById(R.id.resultadoVelocidadeCard);
        latencia = findViewById(R.id.latenciaTeste);
        download = findViewById(R.id.downloadTeste);
        upload = findViewById(R.id.uploadTeste);
        TextView servidor = findViewById(R.id.servidorTeste);
        servidor.setText(urlDownload(this, TAMANHO) + "\n" + urlUpload(this, TAMANHO));
        iniciar.setOnClickListener(v -> iniciarTeste());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    /** The download URL for that many bytes: the setting's address, then SERVER_PADRAO's path. */
    static String urlDownload(Context contexto, long bytes) {
        return contexto.getString(R.string.url_teste_velocidade) + String.format(Locale.ROOT, ServerConfig.SERVER_PADRAO.getDownloadPath(), bytes);
    }

    /** The upload URL for that many bytes. */
    static String urlUpload(Context contexto, long bytes) {
        return contexto.getString(R.string.url_teste_velocidade) + String.format(Locale.ROOT, ServerConfig.SERVER_PADRAO.getUploadPath(), bytes);
    }

    private void iniciarTeste() {
        iniciar.setEnabled(false);
        resultado.setVisibility(View.VISIBLE);
        latencia.setText(R.string.teste_medindo);
        download.setText(R.string.teste_aguardando);
        upload.setText(R.string.teste_aguardando);
        String host = getString(R.string.host_ping_teste);
        String urlDownload = urlDownload(this, TAMANHO);
        String urlUpload = urlUpload(this, TAMANHO);
        executor.execute(() -> {
            String textoLatencia;
            try {
                int porta = porta(urlDownload);
                double media = latenciaMedia(host, porta, AMOSTRAS_LATENCIA);
                textoLatencia = getString(R.string.teste_latencia_resultado, media, AMOSTRAS_LATENCIA, host, porta);
            } catch (Exception e) {
                textoLatencia = getString(R.string.teste_falha, motivo(e));
            }
            mostrar(latencia, textoLatencia, download);

            String textoDownload;
            try {
                long inicio = System.nanoTime();
                long bytes = baixar(urlDownload);
                textoDownload = velocidade(bytes, System.nanoTime() - inicio);
            } catch (Exception e) {
                textoDownload = getString(R.string.teste_falha, motivo(e));
            }
            mostrar(download, textoDownload, upload);

            String textoUpload;
            try {
                long inicio = System.nanoTime();
                enviar(urlUpload, TAMANHO);
                textoUpload = velocidade(TAMANHO, System.nanoTime() - inicio);
            } catch (Exception e) {
                textoUpload = getString(R.string.teste_falha, motivo(e));
            }
            mostrar(upload, textoUpload, null);
            runOnUiThread(() -> iniciar.setEnabled(true));
        });
    }

    /** Shows a result and marks the next test (if any) as being measured. */
    private void mostrar(TextView campo, String texto, TextView proximo) {
        runOnUiThread(() -> {
            campo.setText(texto);
            if (proximo != null) {
                proximo.setText(R.string.teste_medindo);
            }
        });
    }

    private String velocidade(long bytes, long nanos) {
        double segundos = nanos / 1e9;
        return getString(R.string.teste_velocidade_resultado, bytes * 8 / segundos / 1e6, bytes, segundos);
    }

    /** The URL's port, or its protocol's default port. */
    static int porta(String url) throws IOException {
        URL endereco = new URL(url);
        return endereco.getPort() != -1 ? endereco.getPort() : endereco.getDefaultPort();
    }

    /** Average time in ms to open a TCP connection to host:porta, over that many connections. */
    static double latenciaMedia(String host, int porta, int amostras) throws IOException {
        long total = 0;
        for (int i = 0; i < amostras; i++) {
            long inicio = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, porta), TEMPO_LIMITE_MS);
                total += System.nanoTime() - inicio;
            }
        }
        return total / 1e6 / amostras;
    }

    /** GETs the URL and reads the whole body; returns the bytes read. Anything but 200 fails. */
    static long baixar(String url) throws IOException {
        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        conexao.setConnectTimeout(TEMPO_LIMITE_MS);
        conexao.setReadTimeout(TEMPO_LIMITE_MS);
        conexao.setUseCaches(false);
        try {
            int codigo = conexao.getResponseCode();
            if (codigo != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + codigo);
            }
            long bytes = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = conexao.getInputStream()) {
                for (int lidos; (lidos = in.read(buffer)) != -1; ) {
                    bytes += lidos;
                }
            }
            return bytes;
        } finally {
            conexao.disconnect();
        }
    }

    /** POSTs that many bytes to the URL and reads the answer. Anything but 200 fails. */
    static void enviar(String url, int bytes) throws IOException {
        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        conexao.setConnectTimeout(TEMPO_LIMITE_MS);
        conexao.setReadTimeout(TEMPO_LIMITE_MS);
        conexao.setUseCaches(false);
        conexao.setDoOutput(true);
        conexao.setRequestMethod("POST");
        conexao.setRequestProperty("Content-Type", "application/octet-stream");
        conexao.setFixedLengthStreamingMode(bytes);
        try {
            byte[] buffer = new byte[64 * 1024];
            try (OutputStream out = conexao.getOutputStream()) {
                for (int restantes = bytes; restantes > 0; restantes -= buffer.length) {
                    out.write(buffer, 0, Math.min(buffer.length, restantes));
                }
            }
            int codigo = conexao.getResponseCode();
            if (codigo != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + codigo);
            }
            try (InputStream in = conexao.getInputStream()) {
                while (in.read(buffer) != -1) {
                    // the answer (the byte count) is only drained
                }
            }
        } finally {
            conexao.disconnect();
        }
    }

    /** The exception's message, or its class's name when it has none. */
    static String motivo(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
