package br.net.rallazo.Activity.Teste;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import br.net.rallazo.tecnico.alpha.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connectivity checks against ServerConfig.SERVER_PADRAO (address and ping host from the settings,
 * as in SpeedTestActivity), run in order off the main thread, each shown as OK or FALHOU with a
 * detail: the device has an active network (ConnectivityManager); the ping host resolves
 * (InetAddress); a TCP connection to it on the download URL's port opens (time in ms); the server
 * answers a download of 1 byte with HTTP 200. Every check runs even when an earlier one failed.
 */
public class ConnectivityTestActivity extends AppCompatActivity {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Button verificar;
    private CardView resultado;
    private TextView redeAtiva;
    private TextView resolucaoHost;
    private TextView conexaoTcp;
    private TextView respostaHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectivity_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.teste_conectividade_titulo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        verificar = findViewById(R.id.verificarConectividade);
        resultado = findViewById(R.id.resultadoConectividadeCard);
        redeAtiva = findViewById(R.id.redeAtivaTeste);
        resolucaoHost = findViewById(R.id.resolucaoHostTeste);
        conexaoTcp = findViewById(R.id.conexaoTcpTeste);
        respostaHttp = findViewById(R.id.respostaHttpTeste);
        TextView servidor = findViewById(R.id.servidorTeste);
        servidor.setText(SpeedTestActivity.urlDownload(this, 1));
        verificar.setOnClickListener(v -> verificar());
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

    private void verificar() {
        verificar.setEnabled(false);
        resultado.setVisibility(View.VISIBLE);
        redeAtiva.setText(R.string.teste_verificando);
        resolucaoHost.setText(R.string.teste_aguardando);
        conexaoTcp.setText(R.string.teste_aguardando);
        respostaHttp.setText(R.string.teste_aguardando);
        String host = getString(R.string.host_ping_teste);
        String url = SpeedTestActivity.urlDownload(this, 1);
        executor.execute(() -> {
            mostrar(redeAtiva, verificarRede(), resolucaoHost);
            mostrar(resolucaoHost, verificarResolucao(host), conexaoTcp);
            mostrar(conexaoTcp, verificarConexao(host, url), respostaHttp);
            mostrar(respostaHttp, verificarHttp(url), null);
            runOnUiThread(() -> verificar.setEnabled(true));
        });
    }

    /** Shows a check's line and marks the next check (if any) as running. */
    private void mostrar(TextView campo, String texto, TextView proximo) {
        runOnUiThread(() -> {
            campo.setText(texto);
            if (proximo != null) {
                proximo.setText(R.string.teste_verificando);
            }
        });
    }

    private String ok(String detalhe) {
        return getString(R.string.teste_ok, detalhe);
    }

    private String falhou(String detalhe) {
        return getString(R.string.teste_falhou, detalhe);
    }

    /** The active network, as ConnectivityManager reports it. */
    @SuppressWarnings("deprecation")
    private String verificarRede() {
        try {
            ConnectivityManager conectividade = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo rede = conectividade == null ? null : conectividade.getActiveNetworkInfo();
            if (rede == null || !rede.isConnected()) {
                return falhou(getString(R.string.teste_sem_rede));
            }
            return ok(getString(R.string.teste_rede, rede.getTypeName()));
        } catch (Exception e) {
            return falhou(SpeedTestActivity.motivo(e));
        }
    }

    /** The ping host's address. */
    private String verificarResolucao(String host) {
        try {
            return ok(getString(R.string.teste_endereco, host, InetAddress.getByName(host).getHostAddress()));
        } catch (Exception e) {
            return falhou(SpeedTestActivity.motivo(e));
        }
    }

    /** The time to open a TCP connection to the ping host on the download URL's port. */
    private String verificarConexao(String host, String url) {
        try {
            int porta = SpeedTestActivity.porta(url);
            long inicio = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, porta), SpeedTestActivity.TEMPO_LIMITE_MS);
                return ok(getString(R.string.teste_conexao_ms, host, porta, (System.nanoTime() - inicio) / 1_000_000));
            }
        } catch (Exception e) {
            return falhou(SpeedTestActivity.motivo(e));
        }
    }

    /** The server's answer to a download of 1 byte; anything but 200 fails. */
    private String verificarHttp(String url) {
        try {
            long bytes = SpeedTestActivity.baixar(url);
            return ok(getString(R.string.teste_http_ok, 200, bytes));
        } catch (Exception e) {
            return falhou(SpeedTestActivity.motivo(e));
        }
    }
}
