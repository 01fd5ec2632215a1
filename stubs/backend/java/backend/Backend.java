package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the provider's server, written from the app's calls: a small HTTP server on loopback
 * whose data come from one seed file (stubs/backend/dados.json). It issues tokens for the app's
 * credentials and refuses a call without a valid one, answers each query from the data by its
 * arguments, and keeps what it receives.
 *
 * Start: java backend.Backend [port] [seed file]; the port defaults to 8099, as the app's url_api.
 */
public final class Backend {

    private final JsonObject dados;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    private Backend(int porta, Path seed) throws IOException {
        dados = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public static Backend iniciar(int porta, Path seed) throws IOException {
        return new Backend(porta, seed);
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/backend/dados.json");
        iniciar(porta, seed);
        System.out.println("backend: http://127.0.0.1:" + porta + "/ with " + seed);
    }

    public void parar() {
        server.stop(0);
    }

    private void atender(HttpExchange troca) throws IOException {
        String[] caminho = troca.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String corpo;
        try (InputStream in = troca.getRequestBody()) {
            corpo = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Object resposta;
        int status = 200;
        synchronized (dados) {
            if (caminho[0].equals("token")) {
                resposta = token(JsonParser.parseString(corpo).getAsJsonObject());
            } else if (!tokens.contains(String.valueOf(troca.getRequestHeaders().getFirst("token")))) {
                resposta = null;
                status = 401;
            } else {
                resposta = responder(troca.getRequestMethod(), caminho);
            }
        }
        if (resposta == null && status == 200) {
            status = 404;
        }
        byte[] bytes = resposta == null ? new byte[0] : new Gson().toJson(resposta).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println("backend: " + troca.getRequestMethod() + " " + troca.getRequestURI() + " -> " + status);
    }

    /** A token for the app's credentials, or none. */
    private JsonObject token(JsonObject credenciais) {
        JsonObject cliente = dados.getAsJsonObject("cliente");
        if (!cliente.equals(credenciais)) {
            return null;
        }
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString());
        tokens.add(token.get("token").getAsString());
        return token;
    }

    private JsonElement responder(String metodo, String[] caminho) {
        if (metodo.equals("GET") && caminho[0].equals("tecnicos") && caminho.length == 2) {
            return primeiro("tecnicos", "usuario", caminho[1]);
        }
        if (metodo.equals("GET") && caminho[0].equals("tecnicos") && caminho.length == 3 && caminho[2].equals("atendimentos")) {
            return todos("atendimentos", "codTecnico", caminho[1]);
        }
        return null;
    }

    /** The first item of a list of the data whose field has that value. */
    private JsonElement primeiro(String lista, String campo, String valor) {
        JsonArray itens = todos(lista, campo, valor);
        return itens.size() == 0 ? null : itens.get(0);
    }

    /** The items of a list of the data whose field has that value. */
    private JsonArray todos(String lista, String campo, String valor) {
        JsonArray itens = new JsonArray();
        for (JsonElement item : dados.getAsJsonArray(lista)) {
            if (item.getAsJsonObject().get(campo).getAsString().equals(valor)) {
                itens.add(item);
            }
        }
        return itens;
    }
}
