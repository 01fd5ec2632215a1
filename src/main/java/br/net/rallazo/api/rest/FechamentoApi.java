/*
 * Maps the backend's closing endpoints through a Retrofit interface and exposes them as static
 * methods that return Calls not yet sent, each taking a token for its token header. servico goes
 * through ApiClient.criar, so these calls share the one Retrofit instance built there. The
 * Activity-taking methods return nothing and hand their arguments to FechamentoRequisicao instead.
 * A typical path is to get a token from AutenticacaoApi, then enqueue one of these Calls with it,
 * as ApiClient.executar does.
 */
package br.net.rallazo.api.rest;

import android.app.Activity;

import br.net.rallazo.Class.API.BuscaServicosResponse;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Fechamento.ConfiguracaoFechamento;
import br.net.rallazo.Class.Fechamento.ModeloOnuAtivoResponse;
import br.net.rallazo.Class.Fechamento.DadosFechamento;
import br.net.rallazo.Class.Fechamento.Imagem.ImagemFechamento;
import br.net.rallazo.Class.Fechamento.modeloOnu.RetornoModeloOnu;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.requisicao.fechamento.envio.FechamentoRequisicao;

import java.io.File;
import java.util.List;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's closing calls: services, settings and ONU models, and what a closing sends. The
 * radio screen also reaches the closing's requests (FechamentoRequisicao) through this name.
 */
public class FechamentoApi {

    /**
     * Paths are relative to the base URL that ApiClient reads from R.string.url_api, and every
     * method sends the token in a header named token.
     */
    interface Servico {
        @GET("fechamentos/{codFechamento}/servicos")
        Call<BuscaServicosResponse> buscarServicos(@Path("codFechamento") Long codFechamento, @Header("token") String token);

        @GET("fechamentos/configuracao")
        Call<ConfiguracaoFechamento> buscarConfiguracao(@Header("token") String token);

        /**
         * Same GET as buscarConfiguracao, read into ModeloOnuAtivoResponse instead; each method
         * returns its own Call, so the two are separate requests.
         */
        @GET("fechamentos/configuracao")
        Call<ModeloOnuAtivoResponse> verificarModeloOnuAtivo(@Header("token") String token);

        /**
         * The image goes as a JSON object of string keys and values; with Void, Retrofit discards
         * the answer body and only the status is left to check.
         */
        @POST("atendimentos/{codAtendimento}/imagens")
        Call<Void> enviarImagem(@Path("codAtendimento") Long codAtendimento, @Body Map<String, String> imagem, @Header("token") String token);

        @POST("atendimentos/{codAtendimento}/assinatura")
        Call<Void> enviarAssinatura(@Path("codAtendimento") Long codAtendimento, @Body Map<String, String> assinatura, @Header("token") String token);

        @POST("atendimentos/{codAtendimento}/fechamento")
        Call<Void> enviarFechamento(@Path("codAtendimento") Long codAtendimento, @Body DadosFechamento fechamento, @Header("token") String token);

        /**
         * fornecedor is sent as a query parameter, as in fornecedores/modelos-onu?fornecedor=X,
         * and Retrofit leaves it out when it is null.
         */
        @GET("fornecedores/modelos-onu")
        Call<RetornoModeloOnu> buscarModelosOnu(@Header("token") String token, @Query("fornecedor") String fornecedor);

        /**
         * The answer is read as a flat map from string to string.
         */
        @GET("atendimentos/{codAtendimento}/ordem-servico")
        Call<Map<String, String>> buscarOrdemServico(@Path("codAtendimento") Long codAtendimento, @Header("token") String token);
    }

    /**
     * criar is synchronized and builds Retrofit only on its first call; later calls only create
     * the interface proxy.
     */
    private static Servico servico() {
        return ApiClient.criar(Servico.class);
    }

    /**
     * These wrappers return the Call without sending it; the caller must enqueue or execute it,
     * and only once.
     */
    public static Call<BuscaServicosResponse> buscarServicos(Long codFechamento, String token) {
        return servico().buscarServicos(codFechamento, token);
    }

    public static Call<ConfiguracaoFechamento> buscarConfiguracao(String token) {
        return servico().buscarConfiguracao(token);
    }

    public static Call<ModeloOnuAtivoResponse> verificarModeloOnuAtivo(String token) {
        return servico().verificarModeloOnuAtivo(token);
    }

    public static Call<Void> enviarImagem(Long codAtendimento, Map<String, String> imagem, String token) {
        return servico().enviarImagem(codAtendimento, imagem, token);
    }

    /**
     * Overloaded: this one takes an already built map and a token, while the Activity version
     * below takes a File and a Login.
     */
    public static Call<Void> enviarAssinatura(Long codAtendimento, Map<String, String> assinatura, String token) {
        return servico().enviarAssinatura(codAtendimento, assinatura, token);
    }

    public static Call<Void> enviarFechamento(Long codAtendimento, DadosFechamento fechamento, String token) {
        return servico().enviarFechamento(codAtendimento, fechamento, token);
    }

    public static Call<Map<String, String>> buscarOrdemServico(Long codAtendimento, String token) {
        return servico().buscarOrdemServico(codAtendimento, token);
    }

    public static Call<RetornoModeloOnu> buscarModelosOnu(String token, String fornecedor) {
        return servico().buscarModelosOnu(token, fornecedor);
    }

    /**
     * From here on the methods return nothing and pass their arguments unchanged to
     * FechamentoRequisicao, so the result reaches the screen only through what that class does
     * with activity.
     */
    public static void buscarDadosIniciais(Activity activity, Login login) {
        FechamentoRequisicao.inicializar(activity, login);
    }

    public static void enviarImagens(Activity activity, Login login, Atendimento atendimento, List<ImagemFechamento> imagens) {
        FechamentoRequisicao.enviarImagens(activity, login, atendimento, imagens);
    }

    public static void enviarAssinatura(Activity activity, Login login, Atendimento atendimento, File assinatura) {
        FechamentoRequisicao.enviarAssinatura(activity, login, atendimento, assinatura);
    }

    /**
     * Unlike the enviarFechamento above, this returns no Call, so there is nothing for the caller
     * to enqueue.
     */
    public static void enviarFechamento(Activity activity, Login login, DadosFechamento dadosFechamento) {
        FechamentoRequisicao.enviarFechamento(activity, login, dadosFechamento);
    }

    public static void atualizarMateriais(Activity activity, Login login) {
        FechamentoRequisicao.atualizarMateriais(activity, login);
    }
}
