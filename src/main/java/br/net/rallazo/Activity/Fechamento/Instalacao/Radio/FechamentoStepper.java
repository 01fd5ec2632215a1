package br.net.rallazo.Activity.Fechamento.Instalacao.Radio;

import android.widget.Button;

import br.net.rallazo.Activity.Fechamento.ExibicaoCards;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Shows the steps of the radio installation closing one at a time. exibirEtapas takes the
 * visibility of the eleven steps of the flow (cliente, teste, imagem, tem movimentação de
 * equipamento, equipamento, tem movimentação de material, material, observação, preview,
 * assinatura, finalizado); the service card is shown alone. exibirPassos takes the visibility of
 * the step buttons, in BOTOES order.
 */
public class FechamentoStepper {

    public enum Etapa {
        ObservacaoFechamento(7),
        ServicoCobrancaCard(11);

        private final int posicao;

        Etapa(int posicao) {
            this.posicao = posicao;
        }

        public int getPosicao() {
            return posicao;
        }
    }

    private static final int[] ETAPAS = {
            R.id.ativarPlanoCard, R.id.verificaConexaoCard, R.id.imagensFechamentoCard, R.id.temMovimentacaoEquipamentoCard,
            R.id.movimentaEquipamentosCard, R.id.temMovimentacaoMaterialCard, R.id.movimentaMateriaisCard,
            R.id.observacaoFechamentoCard, R.id.previewFechamentoCard, R.id.assinaturaFechamento, R.id.instalacaoConluidaCard,
            R.id.servicoCobrancaCard};

    private static final int[] BOTOES = {
            R.id.voltarTesteConexao, R.id.avancarTesteConexao, R.id.avancarImagem, R.id.voltarEquipamento,
            R.id.avancarEquipamento, R.id.voltarMaterial, R.id.avancarMaterial, R.id.voltarImagem,
            R.id.voltarObservacaoFechamento, R.id.avancarObservacaoFechamento, R.id.voltarPreviewFechamento,
            R.id.finalizarAtendimento, R.id.avancarPreviewFechamento};

    private static FechInstRadioActivity activity;

    public static void iniciar(FechInstRadioActivity fechInstRadioActivity) {
        activity = fechInstRadioActivity;
    }

    public static void liberar() {
        activity = null;
    }

    public static void exibirEtapas(int... visibilidades) {
        ExibicaoCards.exibir(activity, ETAPAS, visibilidades);
    }

    public static void exibirEtapa(int posicao) {
        ExibicaoCards.exibirSomente(activity, ETAPAS, posicao);
    }

    public static void exibirPassos(int... visibilidades) {
        ExibicaoCards.definir(activity, BOTOES, visibilidades);
    }

    public static void setTextoBotaoAvancar(String texto) {
        ((Button) activity.findViewById(R.id.avancarPreviewFechamento)).setText(texto);
    }
}
