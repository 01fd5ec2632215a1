package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * What it receives is logged, kept in memory (recebidos) and its files written under target/recebidos.
 */
public final class Backend {

    private final JsonObject dados;
    private final JsonObject recebidos = new JsonObject();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final HttpServer testeVelocidade;

    private Backend(int porta, Path seed) throws IOException {
        dados = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", this::atender);
        server.start();
        testeVelocidade = TesteVelocidade.iniciar(9090);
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
        if (testeVelocidade != null) testeVelocidade.stop(0);
    }

    /**
     * What was received of one kind: imagens, assinaturas, fechamentos, equipamentosCadastrados,
     * ativacoes, provisionamentos, manutencoes or importacoesPppoe.
     */
    public JsonArray recebidos(String tipo) {
        synchronized (dados) {
            return recebidos.has(tipo) ? recebidos.getAsJsonArray(tipo).deepCopy() : new JsonArray();
        }
    }

    private void atender(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String corpo;
        try (InputStream in = troca.getRequestBody()) {
            corpo = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Object resposta;
        int status = 200;
        synchronized (dados) {
            if (caminho.equals("token")) {
                resposta = token(JsonParser.parseString(corpo).getAsJsonObject());
            } else if (caminho.equals("caixas/busca")) {
                resposta = caixasProximas(JsonParser.parseString(corpo).getAsJsonObject());
            } else if (caminho.equals("versao")) {
                resposta = dados.get("versao");
            } else if (!tokens.contains(String.valueOf(troca.getRequestHeaders().getFirst("token")))) {
                resposta = null;
                status = 401;
            } else {
                JsonObject objeto = corpo.isEmpty() ? new JsonObject() : JsonParser.parseString(corpo).getAsJsonObject();
                resposta = responder(troca.getRequestMethod(), caminho, parametros(troca.getRequestURI().getRawQuery()), objeto);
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

    private JsonElement responder(String metodo, String caminho, Map<String, String> parametros, JsonObject corpo) throws IOException {
        String[] p = caminho.split("/");
        if (caminho.matches("tecnicos/[^/]+")) {
            return primeiro("tecnicos", "usuario", p[1]);
        }
        if (caminho.matches("tecnicos/\\d+/atendimentos")) {
            return todos("atendimentos", "codTecnico", p[1]);
        }
        if (caminho.equals("fechamentos/configuracao")) {
            return dados.get("configuracaoFechamento");
        }
        if (caminho.matches("fechamentos/-?\\d+/servicos")) {
            JsonObject servicos = new JsonObject();
            servicos.add("servicos", todos("servicosFechamento", "codFechamento", p[1]));
            return servicos;
        }
        if (caminho.matches("contratos/\\d+/equipamentos")) {
            return todos("equipamentosContrato", "codContrato", p[1]);
        }
        if (caminho.matches("sap/clientes/\\d+/equipamentos")) {
            return todos("equipamentosSap", "codCliente", p[2]);
        }
        if (metodo.equals("GET") && caminho.matches("sap/equipamentos/[^/]+")) {
            for (JsonElement item : todos("equipamentosSap", "codCliente", parametros.get("codCliente"))) {
                JsonObject equipamento = item.getAsJsonObject();
                if (p[2].equalsIgnoreCase(texto(equipamento, "mac")) || p[2].equalsIgnoreCase(texto(equipamento, "serialNumber"))) {
                    return equipamento;
                }
            }
            return null;
        }
        if (metodo.equals("POST") && caminho.equals("sap/equipamentos")) {
            corpo.addProperty("codProduto", dados.getAsJsonArray("equipamentosSap").size() + 90001);
            dados.getAsJsonArray("equipamentosSap").add(corpo);
            return receber("equipamentosCadastrados", corpo);
        }
        if (metodo.equals("POST") && caminho.matches("atendimentos/\\d+/(imagens|assinatura)")) {
            Path pasta = Files.createDirectories(Paths.get("target", "recebidos", p[1]));
            Files.write(pasta.resolve(Paths.get(texto(corpo, "nome")).getFileName()), Base64.getDecoder().decode(texto(corpo, "conteudo")));
            corpo.remove("conteudo");
            corpo.addProperty("codAtendimento", Long.parseLong(p[1]));
            corpo.addProperty("arquivo", pasta.resolve(texto(corpo, "nome")).toString());
            return receber(p[2].equals("imagens") ? "imagens" : "assinaturas", corpo);
        }
        if (metodo.equals("POST") && caminho.matches("atendimentos/\\d+/fechamento")) {
            primeiro("atendimentos", "codAtendimento", p[1]).getAsJsonObject().addProperty("fechado", true);
            return receber("fechamentos", corpo);
        }
        if (caminho.matches("atendimentos/\\d+/ordem-servico")) {
            return ordemServico(p[1]);
        }
        return instalacao(metodo, caminho, parametros, corpo);
    }

    /** What the installation screens ask: stock, ONU models, box reasons and reports, the radio map, activation. */
    private JsonElement instalacao(String metodo, String caminho, Map<String, String> parametros, JsonObject corpo) {
        String[] p = caminho.split("/");
        if (metodo.equals("GET") && caminho.matches("atendimentos/\\d+")) {
            return primeiro("atendimentos", "codAtendimento", p[1]);
        }
        if (caminho.matches("tecnicos/\\d+/(equipamentos|materiais)")) {
            return todos(p[2].equals("equipamentos") ? "estoqueEquipamentos" : "estoqueMateriais", "codTecnico", p[1]);
        }
        if (caminho.equals("fornecedores/modelos-onu")) {
            return objeto("resposta", todos("modelosOnu", "fornecedor", parametros.getOrDefault("fornecedor", "")));
        }
        if (caminho.equals("caixas/justificativas")) {
            return dados.get("justificativas");
        }
        if (metodo.equals("POST") && caminho.equals("caixas/manutencao")) {
            return receber("manutencoes", corpo);
        }
        if (metodo.equals("POST") && caminho.matches("atendimentos/\\d+/troca-equipamento")) {
            return autorizarTroca(p[1]);
        }
        if (caminho.matches("atendimentos/\\d+/repetidoras")) {
            return objeto("repetidoras", dados.get("repetidoras"));
        }
        if (caminho.matches("repetidoras/\\d+/gateways")) {
            return objeto("gateways", todos("gateways", "idRepetidora", p[1]));
        }
        if (caminho.matches("interfaces/\\d+/sinal")) {
            for (JsonElement gateway : dados.getAsJsonArray("gateways")) {
                JsonArray interfaces = todos(gateway.getAsJsonObject(), "interfaces", "id", p[1]);
                if (interfaces.size() > 0) {
                    return objeto("sinal", interfaces.get(0).getAsJsonObject().get("sinal"));
                }
            }
            return null;
        }
        if (metodo.equals("POST") && caminho.equals("atendimentos/pppoe/importacao")) {
            return importarPppoe(texto(corpo, "codAtendimento"));
        }
        if (metodo.equals("POST") && caminho.matches("atendimentos/\\d+/provisionamento")) {
            corpo.addProperty("codAtendimento", Long.parseLong(p[1]));
            receber("provisionamentos", corpo);
            String equipamento = String.join(" ", texto(corpo, "tipoEquipamento"), texto(corpo, "modeloOnu"), texto(corpo, "mac")).trim();
            return objeto("mensagem", new JsonPrimitive("Equipamento provisionado" + (equipamento.isEmpty() ? "" : ": " + equipamento)));
        }
        if (metodo.equals("POST") && caminho.matches("atendimentos/\\d+/ativacao")) {
            JsonObject atendimento = primeiro("atendimentos", "codAtendimento", p[1]).getAsJsonObject();
            atendimento.addProperty("statusContrato", "Habilitado");
            mapearSaida(atendimento, texto(corpo.getAsJsonObject("dadosAtivacao"), "idSaidaCaixaEscolhida"));
            return receber("ativacoes", corpo);
        }
        return null;
    }

    /** Maps the atendimento to the box output chosen on its activation, when there is one. */
    private void mapearSaida(JsonObject atendimento, String codSaida) {
        for (JsonElement caixa : dados.getAsJsonArray("caixas")) {
            for (JsonElement saida : todos(caixa.getAsJsonObject(), "saidas", "codSaida", codSaida)) {
                JsonObject mapeamento = atendimento.has("dadosMapeamento") ? atendimento.getAsJsonObject("dadosMapeamento") : new JsonObject();
                for (String campo : new String[] {"codCaixa", "descricaoCaixa"}) {
                    mapeamento.add(campo, caixa.getAsJsonObject().get(campo));
                }
                for (String campo : new String[] {"codSaida", "descricaoSaida", "numeroPorta"}) {
                    mapeamento.add(campo, saida.getAsJsonObject().get(campo));
                }
                mapeamento.addProperty("mapeamento", texto(mapeamento, "descricaoCaixa") + " / " + texto(mapeamento, "descricaoSaida"));
                atendimento.add("dadosMapeamento", mapeamento);
            }
        }
    }

    /** The authorisation to swap the customer's equipment on a support visit, given once. */
    private JsonObject autorizarTroca(String codAtendimento) {
        return umaVez("trocasEquipamento", codAtendimento, "SUPORTE|TRANSFERENCIA_ENDERECO", "um suporte ou transferência de endereço",
                "A troca de equipamento do atendimento " + codAtendimento + " já foi autorizada.", "Troca de equipamento autorizada.");
    }

    /** The PPPoE MAC of an installation's connection, imported once. */
    private JsonObject importarPppoe(String codAtendimento) {
        return umaVez("importacoesPppoe", codAtendimento, "INSTALACAO", "uma instalação",
                "O MAC PPPoE do atendimento " + codAtendimento + " já foi importado.", "MAC PPPoE importado");
    }

    /** Keeps a request that an atendimento of those kinds (a pattern) may make once, answering an error or success text. */
    private JsonObject umaVez(String tipo, String codAtendimento, String tipoAtendimento, String descricaoTipo, String repetido, String sucesso) {
        JsonElement atendimento = primeiro("atendimentos", "codAtendimento", codAtendimento);
        JsonObject resposta = new JsonObject();
        if (atendimento == null || !texto(atendimento.getAsJsonObject(), "tipoAtendimento").matches(tipoAtendimento)) {
            resposta.addProperty("error", "Atendimento " + codAtendimento + " não é " + descricaoTipo + " deste técnico.");
        } else if (todos(recebidos, tipo, "codAtendimento", codAtendimento).size() > 0) {
            resposta.addProperty("error", repetido);
        } else {
            JsonObject item = new JsonObject();
            item.addProperty("codAtendimento", Long.parseLong(codAtendimento));
            receber(tipo, item);
            resposta.addProperty("sucesso", sucesso);
        }
        return resposta;
    }

    /** The boxes within 300 m of the position asked, nearest first. */
    private JsonObject caixasProximas(JsonObject busca) {
        JsonArray caixas = new JsonArray();
        if (!texto(busca, "latitude").isEmpty() && !texto(busca, "longitude").isEmpty()) {
            double latitude = busca.get("latitude").getAsDouble();
            double longitude = busca.get("longitude").getAsDouble();
            List<JsonObject> proximas = new ArrayList<>();
            for (JsonElement caixa : dados.getAsJsonArray("caixas")) {
                if (distancia(caixa.getAsJsonObject(), latitude, longitude) <= 300) {
                    proximas.add(caixa.getAsJsonObject());
                }
            }
            proximas.sort(Comparator.comparingDouble(caixa -> distancia(caixa, latitude, longitude)));
            proximas.forEach(caixas::add);
        }
        System.out.println("backend: boxes near " + busca + ": " + caixas.size());
        return objeto("caixas", caixas);
    }

    /** Metres between a box and a position (equirectangular, enough for a few hundred metres). */
    private static double distancia(JsonObject caixa, double latitude, double longitude) {
        double dy = Math.toRadians(caixa.get("latitude").getAsDouble() - latitude);
        double dx = Math.toRadians(caixa.get("longitude").getAsDouble() - longitude) * Math.cos(Math.toRadians(latitude));
        return Math.sqrt(dx * dx + dy * dy) * 6_371_000;
    }

    private static JsonObject objeto(String campo, JsonElement valor) {
        JsonObject objeto = new JsonObject();
        objeto.add(campo, valor);
        return objeto;
    }

    /** Keeps and logs what arrived; answers it back. */
    private JsonObject receber(String tipo, JsonObject item) {
        if (!recebidos.has(tipo)) {
            recebidos.add(tipo, new JsonArray());
        }
        recebidos.getAsJsonArray(tipo).add(item);
        System.out.println("backend: received " + tipo + " " + item);
        return item;
    }

    /** The service order of an atendimento, from its data and the closing, signature and photos received. */
    private JsonObject ordemServico(String codAtendimento) {
        JsonArray fechamentos = todos(recebidos, "fechamentos", "codAtendimento", codAtendimento);
        if (fechamentos.size() == 0) {
            return null;
        }
        JsonObject atendimento = primeiro("atendimentos", "codAtendimento", codAtendimento).getAsJsonObject();
        JsonObject fechamento = fechamentos.get(fechamentos.size() - 1).getAsJsonObject();
        String descricao = "";
        for (JsonElement tipo : atendimento.getAsJsonArray("fechamentos")) {
            if (texto(tipo.getAsJsonObject(), "codFechamento").equals(texto(fechamento, "codFechamento"))) {
                descricao = texto(tipo.getAsJsonObject(), "descricaoFechamento");
            }
        }
        StringBuilder documento = new StringBuilder()
                .append("OS ").append(codAtendimento).append(" - ").append(texto(atendimento, "tipoAtendimento")).append('\n')
                .append("Cliente: ").append(texto(atendimento, "nomeCliente")).append('\n')
                .append("Contrato: ").append(texto(atendimento, "codContrato")).append('\n')
                .append("Fechamento: ").append(descricao).append('\n')
                .append("Início: ").append(texto(fechamento, "inicioAtividade")).append('\n')
                .append("Observação: ").append(texto(fechamento, "observacao")).append('\n')
                .append("Serial/MAC: ").append(texto(fechamento, "serialMac")).append('\n')
                .append("Serviços: ").append(descricoes(fechamento.getAsJsonArray("servicosIds"))).append('\n')
                .append(lista("Equipamentos retirados", fechamento, "equipamentosCliente", "movimentacoesEquipamentoCliente"))
                .append(lista("Equipamentos instalados", fechamento, "equipamentos", "movimentacaoEquipamentos"))
                .append(lista("Materiais", fechamento, "materiais", "movimentacaoMateriais"))
                .append("Fotos: ").append(todos(recebidos, "imagens", "codAtendimento", codAtendimento).size()).append('\n')
                .append("Assinado pelo cliente: ").append(todos(recebidos, "assinaturas", "codAtendimento", codAtendimento).size() > 0 ? "sim" : "não");
        JsonObject ordem = new JsonObject();
        ordem.addProperty("documento", documento.toString());
        return ordem;
    }

    /** A line of the service order for the items the closing sent under either name; none when it sent neither. */
    private String lista(String titulo, JsonObject fechamento, String completos, String movimentados) {
        JsonArray itens = fechamento.has(completos) ? fechamento.getAsJsonArray(completos)
                : fechamento.has(movimentados) ? fechamento.getAsJsonArray(movimentados) : null;
        return itens == null ? "" : titulo + ": " + descricoes(itens) + '\n';
    }

    /**
     * Services by their description, equipment by description and MAC (or product code), materials
     * by description and quantity; "nenhum" for none.
     */
    private String descricoes(JsonArray itens) {
        StringBuilder texto = new StringBuilder();
        for (int i = 0; itens != null && i < itens.size(); i++) {
            JsonElement item = itens.get(i);
            JsonElement servico = item.isJsonObject() ? null : primeiro("servicosFechamento", "idServico", item.getAsString());
            JsonObject objeto = item.isJsonObject() ? item.getAsJsonObject() : servico == null ? new JsonObject() : servico.getAsJsonObject();
            texto.append(i == 0 ? "" : "; ").append(objeto.has("descricao") ? texto(objeto, "descricao") : item.toString())
                    .append(objeto.has("mac") ? " (" + texto(objeto, "mac") + ")" : objeto.has("codProduto") ? " (" + texto(objeto, "codProduto") + ")"
                            : objeto.has("quantidadeMaterial") ? " (" + texto(objeto, "quantidadeMaterial") + " " + texto(objeto, "unidade") + ")" : "");
        }
        return texto.length() == 0 ? "nenhum" : texto.toString();
    }

    private static String texto(JsonObject objeto, String campo) {
        return objeto.has(campo) && !objeto.get(campo).isJsonNull() ? objeto.get(campo).getAsString() : "";
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> parametros = new HashMap<>();
        if (query != null) {
            for (String par : query.split("&")) {
                String[] chaveValor = par.split("=", 2);
                parametros.put(chaveValor[0], chaveValor.length > 1 ? chaveValor[1] : "");
            }
        }
        return parametros;
    }

    /** The first item of a list of the data whose field has that value. */
    private JsonElement primeiro(String lista, String campo, String valor) {
        JsonArray itens = todos(lista, campo, valor);
        return itens.size() == 0 ? null : itens.get(0);
    }

    /** The items of a list of the data whose field has that value. */
    private JsonArray todos(String lista, String campo, String valor) {
        return todos(dados, lista, campo, valor);
    }

    private static JsonArray todos(JsonObject origem, String lista, String campo, String valor) {
        JsonArray itens = new JsonArray();
        if (!origem.has(lista)) {
            return itens;
        }
        for (JsonElement item : origem.getAsJsonArray(lista)) {
            if (texto(item.getAsJsonObject(), campo).equals(valor)) {
                itens.add(item);
            }
        }
        return itens;
    }
}
