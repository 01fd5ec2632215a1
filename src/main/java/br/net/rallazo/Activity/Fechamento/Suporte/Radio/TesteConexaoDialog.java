/*
 * Binds a screen that has both a mapping card and a connection-test card to the shared card
 * control, choosing between two id sets by probing the layout. Its subclasses for fibre support
 * and address transfer inherit iniciar and the renamed forwarders, so all of them write the same
 * static state in ControleCards.
 */
package br.net.rallazo.Activity.Fechamento.Suporte.Radio;

import android.app.Activity;

import br.net.rallazo.Activity.Fechamento.Suporte.Telefone.ControleCards;
import br.net.rallazo.tecnico.alpha.R;

/**
 * ControleCards for the screens with a connection-test step (support radio, and fibre through
 * ControleEtapasFechamento; address transfer through ControleCards and CardsFechamento): thirteen
 * steps, the connection test second.
 */
public class TesteConexaoDialog extends ControleCards {

    /**
     * Positions in the fifteen-card list that iniciar loads; each is one more than in
     * ControleCards.Card because the connection-test card sits at 1, e.g. observation is 9 here
     * against 8 there. getPosicao and getIndice return the same value.
     */
    public enum Card {
        ImagensFechamento(2),
        ObservacaoFechamento(9),
        SerialMacFechamentoCard(13),
        ServicoCobrancaCard(14);

        private final int posicao;

        Card(int posicao) {
            this.posicao = posicao;
        }

        public int getPosicao() {
            return posicao;
        }

        public int getIndice() {
            return posicao;
        }
    }

    /**
     * Probes for verificaConexaoCard: when the layout lacks it, the unsuffixed ids are used. Both
     * sets pass the thirteen mapping-step buttons and name avancarPreviewFechamento as the label
     * target.
     */
    public static void iniciar(Activity tela) {
        // The fibre screens name their cards without the "Card" suffix.
        if (tela.findViewById(R.id.verificaConexaoCard) == null) {
            usar(tela, new int[]{
                    R.id.dadosMapeamento, R.id.verificaConexao, R.id.imagensFechamento, R.id.temMovimentacaoEquipamento,
                    R.id.movimentaEquipamentos, R.id.temMovimentacaoMaterial, R.id.movimentaMateriais, R.id.temMovimentacaoEquipamentoCliente,
                    R.id.movimentaEquipamentosCliente, R.id.observacaoFechamento, R.id.previewFechamento, R.id.assinaturaFechamento,
                    R.id.visualizarOSAssinada, R.id.serialMacFechamento, R.id.servicoCobrancaCard}, BOTOES_COM_MAPEAMENTO, R.id.avancarPreviewFechamento);
        } else {
            usar(tela, new int[]{
                    R.id.dadosMapeamentoCard, R.id.verificaConexaoCard, R.id.imagensFechamentoCard, R.id.temMovimentacaoEquipamentoCard,
                    R.id.movimentaEquipamentosCard, R.id.temMovimentacaoMaterialCard, R.id.movimentaMateriaisCard,
                    R.id.temMovimentacaoEquipamentoClienteCard, R.id.movimentaEquipamentosClienteCard, R.id.observacaoFechamentoCard,
                    R.id.previewFechamentoCard, R.id.assinaturaFechamentoCard, R.id.visualizarOSAssinadaCard, R.id.serialMacFechamentoCard,
                    R.id.servicoCobrancaCard}, BOTOES_COM_MAPEAMENTO, R.id.avancarPreviewFechamento);
        }
    }

    /**
     * Same as configurarVisibilidade: both pass the values to the cards.
     */
    public static void mostrarCards(int... visibilidades) {
        exibirCards(visibilidades);
    }

    public static void configurarVisibilidade(int... visibilidades) {
        exibirCards(visibilidades);
    }

    public static void mostrarCard(int posicao) {
        exibirCard(posicao);
    }

    /**
     * These values go to the buttons, in BOTOES_COM_MAPEAMENTO order, not to the cards.
     */
    public static void configurarCards(int... visibilidades) {
        configurarIndicadores(visibilidades);
    }

    public static void setTextoFinalizar(String texto) {
        setTextoAvancarPreview(texto);
    }
}
