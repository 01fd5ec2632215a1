package br.net.rallazo.Activity.Fechamento.TransferenciaEndereco.Radio;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Suporte.Radio.TesteConexaoDialog;
import br.net.rallazo.tecnico.alpha.R;

/** The radio address-transfer screen's thirteen steps, the connection test second (the fibre one's too), as the radio support screen's (TesteConexaoDialog), with this screen's card ids. */
public class ControleCards extends TesteConexaoDialog {

    public static void iniciar(Activity tela) {
        usar(tela, new int[]{
                R.id.dadosMapeamentoCard, R.id.verificaConexaoCard, R.id.imagensFechamentoCard, R.id.temMovimentacaoEquipamentoCard,
                R.id.movimentaEquipamentosCard, R.id.temMovimentacaoMaterialCard, R.id.movimentaMateriaisCard,
                R.id.temMovimentacaoEquipamentoClienteCard, R.id.movimentaEquipamentosClienteCard, R.id.observacaoFechamentoCard,
                R.id.previewFechamentoCard, R.id.assinaturaFechamentoCard, R.id.visualizarOSAssinadaCard, R.id.serialMacFechamentoCard,
                R.id.servicoCobrancaCard}, BOTOES_COM_MAPEAMENTO, R.id.avancarPreviewFechamento);
    }
}
