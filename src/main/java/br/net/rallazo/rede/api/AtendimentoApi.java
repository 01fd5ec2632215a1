/*
 * Wraps the backend's REST endpoints for atendimentos, equipment, boxes, the radio map and
 * activation behind static methods. Each method returns a Retrofit Call that has not yet run.
 * Every method except buscarServicos asks servico() for an implementation of the inner interface
 * and calls the method of the same name; buscarServicos forwards to FechamentoApi instead. The
 * caller runs the request with execute or enqueue and reads the body itself. Every endpoint except
 * buscarCaixas sends the token as a header.
 */
package br.net.rallazo.rede.api;

import br.net.rallazo.Class.API.ApiRequestPPPoe;
import br.net.rallazo.Class.API.BuscaServicosResponse;
import br.net.rallazo.Class.API.MacPppoeImportar;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Atendimento.Justificativa;
import br.net.rallazo.Class.Caixa.CaixaRequest;
import br.net.rallazo.Class.Caixa.CaixasApi;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.Class.Estoque.Material.Material;
import br.net.rallazo.Class.Fechamento.Ativacao.AtivarPlano;
import br.net.rallazo.Class.Fechamento.manutencao.ReporteManutencao;
import br.net.rallazo.Class.Fechamento.mapeamento.gateway.GatewayLista;
import br.net.rallazo.Class.Fechamento.mapeamento.repetidora.RepetidoraLista;
import br.net.rallazo.api.rest.ApiClient;
import br.net.rallazo.api.rest.FechamentoApi;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's atendimento queries and the customer's equipment (of the contract, or in SAP); the
 * technician's stock; and what an installation needs: boxes near a position, the radio map, the
 * collected signal, the plan activation and the ONU provisioning.
 */
public class AtendimentoApi {

    interface Servico {
        @GET("tecnicos/{codTecnico}/atendimentos")
        Call<List<Atendimento>> buscarAtendimentos(@Path("codTecnico") Long codTecnico, @Header("token") String token);

        @GET("contratos/{codContrato}/equipamentos")
        Call<List<Equipamento>> buscarEquipamentosContrato(@Path("codContrato") Long codContrato, @Header("token") String token);

        /**
         * codContrato goes in the query string; Retrofit leaves a query parameter out when its
         * value is null.
         */
        @GET("sap/clientes/{codCliente}/equipamentos")
        Call<List<Equipamento>> buscarEquipamentosSap(@Path("codCliente") Long codCliente, @Query("codContrato") Long codContrato, @Header("token") String token);

        /**
         * The serial or MAC is a path segment. Retrofit percent-encodes path values by default, so
         * a value containing a slash stays one segment.
         */
        @GET("sap/equipamentos/{serialMac}")
        Call<Equipamento> verificarEquipamentoSap(@Path("serialMac") String serialMac, @Query("codCliente") Long codCliente, @Header("token") String token);

        /**
         * The new equipment is sent as a plain string map body.
         */
        @POST("sap/equipamentos")
        Call<Equipamento> cadastrarEquipamentoSap(@Body Map<String, String> equipamento, @Header("token") String token);

        @GET("atendimentos/{codAtendimento}")
        Call<Atendimento> buscarAtendimento(@Path("codAtendimento") Long codAtendimento, @Header("token") String token);

        @GET("tecnicos/{codTecnico}/equipamentos")
        Call<List<Equipamento>> buscarEquipamentosTecnico(@Path("codTecnico") Long codTecnico, @Header("token") String token);

        @GET("tecnicos/{codTecnico}/materiais")
        Call<List<Material>> buscarMateriaisTecnico(@Path("codTecnico") Long codTecnico, @Header("token") String token);

        /**
         * Here the token comes before the body, unlike the other methods.
         */
        @POST("atendimentos/pppoe/importacao")
        Call<MacPppoeImportar> importarMacPppoe(@Header("token") String token, @Body ApiRequestPPPoe requisicao);

        /**
         * No token header: this is the one request sent without it.
         */
        @POST("caixas/busca")
        Call<CaixasApi> buscarCaixas(@Body CaixaRequest requisicao);

        @GET("caixas/justificativas")
        Call<List<Justificativa>> buscarJustificativas(@Header("token") String token);

        /**
         * With Call<Void> the caller gets no body, only the response status.
         */
        @POST("caixas/manutencao")
        Call<Void> reportarManutencao(@Body ReporteManutencao reporte, @Header("token") String token);

        /**
         * The answer is kept as a raw Gson JsonObject rather than mapped to a class.
         */
        @POST("atendimentos/{codAtendimento}/troca-equipamento")
        Call<JsonObject> autorizarTrocaEquipamento(@Path("codAtendimento") Long codAtendimento, @Header("token") String token);

        @GET("atendimentos/{codAtendimento}/repetidoras")
        Call<RepetidoraLista> buscarRepetidoras(@Path("codAtendimento") Long codAtendimento, @Header("token") String token);

        @GET("repetidoras/{idRepetidora}/gateways")
        Call<GatewayLista> buscarGateways(@Path("idRepetidora") Long idRepetidora, @Header("token") String token);

        /**
         * Takes the interface id in the path and the atendimento in the query; the signal comes
         * back as a string-to-string map.
         */
        @GET("interfaces/{idInterface}/sinal")
        Call<Map<String, String>> coletarSinal(@Path("idInterface") Long idInterface, @Query("codAtendimento") Long codAtendimento, @Header("token") String token);

        @POST("atendimentos/{codAtendimento}/ativacao")
        Call<Void> ativarPlano(@Path("codAtendimento") Long codAtendimento, @Body AtivarPlano ativarPlano, @Header("token") String token);

        /**
         * The body is a map of mixed values, and the reply is read as a string map.
         */
        @POST("atendimentos/{codAtendimento}/provisionamento")
        Call<Map<String, String>> provisionar(@Path("codAtendimento") Long codAtendimento, @Body Map<String, Object> provisionamento, @Header("token") String token);
    }

    /**
     * Asks ApiClient for a Servico implementation each time a request method runs; nothing is
     * cached in this class.
     */
    private static Servico servico() {
        return ApiClient.criar(Servico.class);
    }

    /**
     * codTecnico fills the path placeholder; the list comes back as the body when the call
     * succeeds.
     */
    public static Call<List<Atendimento>> buscarAtendimentos(Long codTecnico, String token) {
        return servico().buscarAtendimentos(codTecnico, token);
    }

    public static Call<List<Equipamento>> buscarEquipamentosContrato(Long codContrato, String token) {
        return servico().buscarEquipamentosContrato(codContrato, token);
    }

    public static Call<List<Equipamento>> buscarEquipamentosSap(Long codCliente, Long codContrato, String token) {
        return servico().buscarEquipamentosSap(codCliente, codContrato, token);
    }

    public static Call<Equipamento> verificarEquipamentoSap(String serialMac, Long codCliente, String token) {
        return servico().verificarEquipamentoSap(serialMac, codCliente, token);
    }

    public static Call<Equipamento> cadastrarEquipamentoSap(Map<String, String> equipamento, String token) {
        return servico().cadastrarEquipamentoSap(equipamento, token);
    }

    /**
     * Not part of Servico: the services of a closing come from FechamentoApi, keyed by
     * codFechamento rather than codAtendimento.
     */
    public static Call<BuscaServicosResponse> buscarServicos(Long codFechamento, String token) {
        return FechamentoApi.buscarServicos(codFechamento, token);
    }

    public static Call<Atendimento> buscarAtendimento(Long codAtendimento, String token) {
        return servico().buscarAtendimento(codAtendimento, token);
    }

    public static Call<List<Equipamento>> buscarEquipamentosTecnico(Long codTecnico, String token) {
        return servico().buscarEquipamentosTecnico(codTecnico, token);
    }

    public static Call<List<Material>> buscarMateriaisTecnico(Long codTecnico, String token) {
        return servico().buscarMateriaisTecnico(codTecnico, token);
    }

    public static Call<MacPppoeImportar> importarMacPppoe(String token, ApiRequestPPPoe requisicao) {
        return servico().importarMacPppoe(token, requisicao);
    }

    /** The boxes with free outputs near a position; the backend answers this without a token. */
    public static Call<CaixasApi> buscarCaixas(CaixaRequest requisicao) {
        return servico().buscarCaixas(requisicao);
    }

    public static Call<List<Justificativa>> buscarJustificativas(String token) {
        return servico().buscarJustificativas(token);
    }

    public static Call<Void> reportarManutencao(ReporteManutencao reporte, String token) {
        return servico().reportarManutencao(reporte, token);
    }

    public static Call<JsonObject> autorizarTrocaEquipamento(Long codAtendimento, String token) {
        return servico().autorizarTrocaEquipamento(codAtendimento, token);
    }

    public static Call<RepetidoraLista> buscarRepetidoras(Long codAtendimento, String token) {
        return servico().buscarRepetidoras(codAtendimento, token);
    }

    public static Call<GatewayLista> buscarGateways(Long idRepetidora, String token) {
        return servico().buscarGateways(idRepetidora, token);
    }

    public static Call<Map<String, String>> coletarSinal(Long idInterface, Long codAtendimento, String token) {
        return servico().coletarSinal(idInterface, codAtendimento, token);
    }

    /**
     * Sends the AtivarPlano record as the body, the same type that AtivarPlanoDao keeps locally.
     */
    public static Call<Void> ativarPlano(Long codAtendimento, AtivarPlano ativarPlano, String token) {
        return servico().ativarPlano(codAtendimento, ativarPlano, token);
    }

    /**
     * provisionamento is sent as given; the reply map holds whatever keys the backend returns.
     */
    public static Call<Map<String, String>> provisionar(Long codAtendimento, Map<String, Object> provisionamento, String token) {
        return servico().provisionar(codAtendimento, provisionamento, token);
    }
}
