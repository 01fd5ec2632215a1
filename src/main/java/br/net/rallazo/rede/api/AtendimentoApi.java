package br.net.rallazo.rede.api;

import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Estoque.Equipamento.Equipamento;
import br.net.rallazo.api.rest.ApiClient;

import java.util.List;
import java.util.Map;

import k.d_2;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The backend's atendimento queries and the customer's equipment (of the contract, or in SAP). */
public class AtendimentoApi {

    interface Servico {
        @GET("tecnicos/{codTecnico}/atendimentos")
        d_2<List<Atendimento>> buscarAtendimentos(@Path("codTecnico") Long codTecnico, @Header("token") String token);

        @GET("contratos/{codContrato}/equipamentos")
        d_2<List<Equipamento>> buscarEquipamentosContrato(@Path("codContrato") Long codContrato, @Header("token") String token);

        @GET("sap/clientes/{codCliente}/equipamentos")
        d_2<List<Equipamento>> buscarEquipamentosSap(@Path("codCliente") Long codCliente, @Query("codContrato") Long codContrato, @Header("token") String token);

        @GET("sap/equipamentos/{serialMac}")
        d_2<Equipamento> verificarEquipamentoSap(@Path("serialMac") String serialMac, @Query("codCliente") Long codCliente, @Header("token") String token);

        @POST("sap/equipamentos")
        d_2<Equipamento> cadastrarEquipamentoSap(@Body Map<String, String> equipamento, @Header("token") String token);
    }

    private static Servico servico() {
        return ApiClient.criar(Servico.class);
    }

    public static d_2<List<Atendimento>> buscarAtendimentos(Long codTecnico, String token) {
        return servico().buscarAtendimentos(codTecnico, token);
    }

    public static d_2<List<Equipamento>> buscarEquipamentosContrato(Long codContrato, String token) {
        return servico().buscarEquipamentosContrato(codContrato, token);
    }

    public static d_2<List<Equipamento>> buscarEquipamentosSap(Long codCliente, Long codContrato, String token) {
        return servico().buscarEquipamentosSap(codCliente, codContrato, token);
    }

    public static d_2<Equipamento> verificarEquipamentoSap(String serialMac, Long codCliente, String token) {
        return servico().verificarEquipamentoSap(serialMac, codCliente, token);
    }

    public static d_2<Equipamento> cadastrarEquipamentoSap(Map<String, String> equipamento, String token) {
        return servico().cadastrarEquipamentoSap(equipamento, token);
    }
}
