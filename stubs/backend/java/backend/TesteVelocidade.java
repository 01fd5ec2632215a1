package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the speed-test server (ServerConfig.SERVER_PADRAO, whose host the app's
 * url_teste_velocidade and host_ping_teste settings point at this machine): a small HTTP server on
 * loopback that serves the speed-test screens' two paths.
 *
 * GET /download?size=N answers N bytes of data; POST /upload?size=N reads the whole body and answers
 * 200 with the number of bytes read. Other parameters (nocache) are ignored; anything else is 404,
 * a bad size 400. Each request is logged as one line. Backend starts it on port 9090.
 */
public final class TesteVelocidade {

    /** The largest download served, 100 MB. */
    private static final long MAXIMO = 100_000_000L;
    private static final byte[] BLOCO = new byte[64 * 1024];

    static {
        for (int i = 0; i < BLOCO.length; i++) {
            BLOCO[i] = (byte) (i * 31 + 7);
        }
    }

    private TesteVelocidade() {
    }

    /**
     * Listens on 127.0.0.1:porta. When the port is taken, logs it and returns null, so that whoever
     * starts it carries on without it.
     */
    static HttpServer iniciar(int porta) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        } catch (BindException e) {
            System.out.println("speedtest: port " + porta + " not available (" + e.getMessage() + "), not started");
            return null;
        }
        server.createContext("/", TesteVelocidade::atender);
        server.start();
        System.out.println("speedtest: http://127.0.0.1:" + porta + "/download?size=N and /upload?size=N");
        return server;
    }

    private static void atender(HttpExchange troca) throws IOException {
        String metodo = troca.getRequestMethod();
        String caminho = troca.getRequestURI().getPath();
        long bytes = 0;
        int status;
        try (InputStream in = troca.getRequestBody()) {
            if (metodo.equals("POST") && caminho.equals("/upload")) {
                byte[] buffer = new byte[64 * 1024];
                for (int lidos; (lidos = in.read(buffer)) != -1; ) {
                    bytes += lidos;
                }
                byte[] resposta = String.valueOf(bytes).getBytes(StandardCharsets.UTF_8);
                status = 200;
                troca.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                troca.sendResponseHeaders(status, resposta.length);
                try (OutputStream out = troca.getResponseBody()) {
                    out.write(resposta);
                }
            } else if (metodo.equals("GET") && caminho.equals("/download")) {
                long tamanho = tamanho(troca.getRequestURI().getRawQuery());
                if (tamanho < 0) {
                    status = 400;
                    troca.sendResponseHeaders(status, -1);
                } else {
                    status = 200;
                    troca.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    troca.getResponseHeaders().set("Cache-Control", "no-store");
                    troca.sendResponseHeaders(status, tamanho == 0 ? -1 : tamanho);
                    try (OutputStream out = troca.getResponseBody()) {
                        while (bytes < tamanho) {
                            int parte = (int) Math.min(BLOCO.length, tamanho - bytes);
                            out.write(BLOCO, 0, parte);
                            bytes += parte;
                        }
                    }
                }
            } else {
                status = 404;
                troca.sendResponseHeaders(status, -1);
            }
        } catch (IOException e) {
            System.out.println("speedtest: " + metodo + " " + troca.getRequestURI() + " failed after " + bytes + " bytes: " + e.getMessage());
            throw e;
        } finally {
            troca.close();
        }
        System.out.println("speedtest: " + metodo + " " + troca.getRequestURI() + " -> " + status + " (" + bytes + " bytes)");
    }

    /** The size parameter of a query, or -1 when it is missing, not a number or above MAXIMO. */
    private static long tamanho(String query) {
        if (query != null) {
            for (String par : query.split("&")) {
                String[] chaveValor = par.split("=", 2);
                if (chaveValor[0].equals("size") && chaveValor.length > 1) {
                    try {
                        long tamanho = Long.parseLong(chaveValor[1]);
                        return tamanho <= MAXIMO ? tamanho : -1;
                    } catch (NumberFormatException e) {
                        return -1;
                    }
                }
            }
        }
        return -1;
    }
}
