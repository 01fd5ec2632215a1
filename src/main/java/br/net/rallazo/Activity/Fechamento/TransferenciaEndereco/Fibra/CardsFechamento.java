package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Fibra;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio.ControleCards;
import br.net.rallazo.tecnico.alpha.R;

/** The fibre address-transfer screen's thirteen steps, the connection test second, as the radio one's (ControleCards). */
public class CardsFechamento extends ControleCards {

    public static void inicializar(Activity tela) {
        usar(tela, new int[]{
                R.id.dadosMapeamento, R.id.verificaConexao, R.id.imagensFechamento, R.id.temMovimentacaoEquipamento,
                R.id.movimentaEquipamentos, R.id.temMovimentacaoMaterial, R.id.movimentaMateriais, R.id.temMovimentacaoEquipamentoCliente,
                R.id.movimentaEquipamentosCliente, R.id.observacaoFechamento, R.id.previewFechamento, R.id.assinaturaFechamento,
                R.id.visualizarOSAssinada, R.id.serialMacFechamento, R.id.servicoCobrancaCard}, BOTOES_COM_MAPEAMENTO, R.id.avancarPreviewFechamento);
    }

    public static void configurarBotoes(int... visibilidades) {
        configurarCards(visibilidades);
    }
}
