/*
 * Each time the screen comes to the front, it chains three backend calls: a token, then the
 * technician's login, then that technician's atendimentos. Each call starts only from the previous
 * one's successful callback, so a failure at any step ends the chain and puts its reason in the
 * mensagem text. New atendimentos are stored locally, listed in rows that run parallel to an
 * in-memory list, and counted in mensagem. A tapped row is resolved through TELAS to a closing
 * screen, which is started with the atendimento code after a first-opening status is saved.
 */
package br.net.rallazo.Activity.Atendimento;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.net.rallazo.Activity.Fechamento.Instalacao.Fibra.FechInstFibraActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Radio.FechInstRadioActivity;
import br.net.rallazo.Activity.Fechamento.Instalacao.Telefone.FechInstTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Fibra.FechMigraFibraActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Outros.FechMigraOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Radio.FechMigraRadioActivity;
import br.net.rallazo.Activity.Fechamento.Migracao.Telefonia.FechMigraTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Retirada.FechRetiradaActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.FechSupTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Interligacao.FechSupInterligActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Locacao.FechSupLocaActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.PontoUltra.FechSupPontoUltraActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Outros.FechSupOutrosActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Radio.FechSupRadioActivity;
import br.net.rallazo.Activity.Fechamento.Suporte.Fibra.FechSupFibraActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Telefone.FechTransfEndTelefoneActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Outros.FechTransfEndOutrosActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.FechTransfEndRadioActivity;
import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra.FechTransfEndFibraActivity;
import br.net.rallazo.Class.API.ApiResponse;
import br.net.rallazo.Class.Atendimento.Atendimento;
import br.net.rallazo.Class.Atendimento.StatusTecnicoAtendimento;
import br.net.rallazo.Class.Tecnico.Login;
import br.net.rallazo.Enum.ConstantesFechamento;
import br.net.rallazo.api.rest.AutenticacaoApi;
import br.net.rallazo.Util.DataUtil;
import br.net.rallazo.dao.atendimento.AtendimentoDao;
import br.net.rallazo.dao.atendimento.StatusTecnicoDao;
import br.net.rallazo.dao.tecnico.LoginDao;
import br.net.rallazo.rede.api.AtendimentoApi;
import br.net.rallazo.tecnico.alpha.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start: signs the technician of the settings in through the backend, keeps the login and the
 * technician's atendimentos, lists them and opens the closing screen of the one chosen.
 */
public class DetailOSActivity extends AppCompatActivity {

    /** "1" when the technician imports the PPPoE MAC at an installation, as the backend says. */
    public static String importaMacPppoe = "0";

    /** The closing screen of each "tipoAtendimento/tecnologia" (a removal: of its tipoAtendimento alone). */
    private static final Map<String, Class<?>> TELAS = new HashMap<>();

    static {
        // Only the removal has a key without a tecnologia, because abrirFechamento falls back to
        // TELAS.get(tipo). So tipo RETIRADA with tecnologia FIBRA misses "RETIRADA/FIBRA" and
        // still opens FechRetiradaActivity. Keys must match the backend's strings exactly, so a
        // pair such as INSTALACAO/OUTROS, which has neither a composed key nor a tipo-only key,
        // ends in the sem_tela_fechamento message.
        TELAS.put("RETIRADA", FechRetiradaActivity.class);
        TELAS.put("INSTALACAO/FIBRA", FechInstFibraActivity.class);
        TELAS.put("INSTALACAO/RADIO", FechInstRadioActivity.class);
        TELAS.put("INSTALACAO/TELEFONE", FechInstTelefoneActivity.class);
        TELAS.put("MIGRACAO/FIBRA", FechMigraFibraActivity.class);
        TELAS.put("MIGRACAO/RADIO", FechMigraRadioActivity.class);
        TELAS.put("MIGRACAO/TELEFONE", FechMigraTelefoneActivity.class);
        TELAS.put("MIGRACAO/OUTROS", FechMigraOutrosActivity.class);
        TELAS.put("SUPORTE/TELEFONE", FechSupTelefoneActivity.class);
        TELAS.put("SUPORTE/INTERLIGACAO", FechSupInterligActivity.class);
        TELAS.put("SUPORTE/LOCACAO", FechSupLocaActivity.class);
        TELAS.put("SUPORTE/OUTROS", FechSupOutrosActivity.class);
        TELAS.put("SUPORTE/PONTO_ULTRA", FechSupPontoUltraActivity.class);
        TELAS.put("SUPORTE/RADIO", FechSupRadioActivity.class);
        TELAS.put("SUPORTE/FIBRA", FechSupFibraActivity.class);
        TELAS.put("TRANSFERENCIA_ENDERECO/TELEFONE", FechTransfEndTelefoneActivity.class);
        TELAS.put("TRANSFERENCIA_ENDERECO/OUTROS", FechTransfEndOutrosActivity.class);
        TELAS.put("TRANSFERENCIA_ENDERECO/RADIO", FechTransfEndRadioActivity.class);
        TELAS.put("TRANSFERENCIA_ENDERECO/FIBRA", FechTransfEndFibraActivity.class);
    }

    /**
     * Kept in step with the adapter: both are cleared together and filled in the same loop, so row
     * i in the ListView is atendimentos.get(i).
     */
    private final List<Atendimento> atendimentos = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView mensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_os);
        mensagem = findViewById(R.id.mensagem);
        ListView lista = findViewById(R.id.listaAtendimentos);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        lista.setAdapter(adapter);
        // The clicked position indexes atendimentos directly, which relies on the parallel filling
        // described above.
        lista.setOnItemClickListener((parent, view, position, id) -> abrirFechamento(atendimentos.get(position)));
    }

    @Override
    protected void onResume() {
        // Runs again whenever the screen returns to the front, for example after a closing screen
        // finishes, so the list and its fechado marks are reloaded each time.
        super.onResume();
        AutenticacaoApi.obterToken().enqueue(new Resposta<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    // The same token is passed on to the login call and from there to the
                    // atendimentos call.
                    buscarTecnico(response.body().getToken());
                } else {
                    falhou("token");
                }
            }
        });
    }

    private void buscarTecnico(String token) {
        AutenticacaoApi.buscarLogin(getString(R.string.usuario_tecnico), token).enqueue(new Resposta<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                if (response.isSuccessful()) {
                    // The login is saved and importaMacPppoe is replaced before the atendimentos
                    // are requested, so both already hold the new values while that last call is
                    // pending.
                    LoginDao.salvar(response.body());
                    importaMacPppoe = response.body().getImportaMacPppoe();
                    buscarAtendimentos(response.body(), token);
                } else {
                    falhou(getString(R.string.usuario_tecnico));
                }
            }
        });
    }

    private void buscarAtendimentos(Login login, String token) {
        AtendimentoApi.buscarAtendimentos(login.getCodTecnico(), token).enqueue(new Resposta<List<Atendimento>>() {
            @Override
            public void onResponse(Call<List<Atendimento>> call, Response<List<Atendimento>> response) {
                if (!response.isSuccessful()) {
                    falhou(String.valueOf(login.getCodTecnico()));
                    return;
                }
                // Both are emptied only after a successful answer, so a failed reload leaves the
                // previous rows on screen. Clearing before the loop keeps a second resume from
                // doubling the rows.
                atendimentos.clear();
                adapter.clear();
                for (Atendimento atendimento : response.body()) {
                    // An atendimento already stored under its code is not saved again, so the
                    // stored copy stays as it was, while the row is built from the backend's
                    // version.
                    if (AtendimentoDao.buscar(atendimento.getCodAtendimento()) == null) {
                        AtendimentoDao.salvar(atendimento);
                    }
                    atendimentos.add(atendimento);
                    // For example, code 123, tipo SUPORTE, tecnologia RADIO and fechado true give
                    // "#123 <nomeCliente> - SUPORTE / RADIO (<atendimento_fechado>)"; a null or
                    // false fechado adds nothing.
                    adapter.add("#" + atendimento.getCodAtendimento() + " " + atendimento.getNomeCliente() + " - "
                            + atendimento.getTipoAtendimento() + " / " + atendimento.getTecnologia()
                            + (Boolean.TRUE.equals(atendimento.getFechado()) ? " (" + getString(R.string.atendimento_fechado) + ")" : ""));
                }
                mensagem.setText(getString(R.string.atendimentos_tecnico, login.getNomeTecnico(), atendimentos.size()));
            }
        });
    }

    private void abrirFechamento(Atendimento atendimento) {
        String tipo = atendimento.getTipoAtendimento();
        // The "tipo/tecnologia" key wins, the tipo-only entry is the default, and with neither
        // present tela is null.
        Class<?> tela = TELAS.getOrDefault(tipo + "/" + atendimento.getTecnologia(), TELAS.get(tipo));
        if (tela == null) {
            mensagem.setText(getString(R.string.sem_tela_fechamento, tipo, atendimento.getTecnologia()));
            return;
        }
        // The status with the current time is written only on the first opening of that code, so
        // later taps keep the first time.
        if (StatusTecnicoDao.buscar(atendimento.getCodAtendimento()) == null) {
            StatusTecnicoDao.salvar(new StatusTecnicoAtendimento(atendimento.getCodAtendimento(), DataUtil.agora()));
        }
        // Only the atendimento code travels to the closing screen, under the
        // ConstantesFechamento.COD_ATENDIMENTO key.
        startActivity(new Intent(this, tela).putExtra(ConstantesFechamento.COD_ATENDIMENTO.getValor(), atendimento.getCodAtendimento()));
    }

    /**
     * Writes into the same view that holds the count, so a failure message replaces it.
     */
    private void falhou(String motivo) {
        mensagem.setText(getString(R.string.falha_carregar_atendimentos, motivo));
    }

    /** A backend answer whose failure is shown on the screen. */
    private abstract class Resposta<T> implements Callback<T> {
        @Override
        public void onFailure(Call<T> call, Throwable erro) {
            // Retrofit calls this when the call itself fails, as on a network error; an HTTP error
            // status still arrives in onResponse, which each caller tests with isSuccessful. Being
            // an inner class, it can reach this activity's falhou.
            falhou(erro.getMessage());
        }
    }
}
