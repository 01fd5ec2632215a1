package br.net.rallazo.Activity.Fechamento.Instalacao.Telefone;

import android.widget.Button;

import br.net.rallazo.Activity.Fechamento.ExibicaoCards;
import br.net.rallazo.tecnico.alpha.R;

/**
 * Shows the steps of the telephone installation closing one at a time. exibirEtapas takes the
 * visibility of the ten steps of the flow (cliente, imagem, tem movimentação de
 * equipamento, equipamento, tem movimentação de material, material, observação, preview,
 * assinatura, finalizado); the service card is shown alone. exibirBotoes takes the visibility of
 * the step buttons, in BOTOES order.
 */
public class ControleEtapas {

    public enum EtapaFechamento {
        ObservacaoFechamento(6),
        ServicoCobrancaCard(10);

        private final int indice;

        EtapaFechamento(int indice) {
            this.indice = indice;
        }

        public int getIndice() {
            return indice;
        }
    }

    private static final int[] ETAPAS = {
            R.id.ativarPlanoCard, R.id.imagensFechamentoCard, R.id.temMovimentacaoEquipamentoCard,
            R.id.movimentaEquipamentosCard, R.id.temMovimentacaoMaterialCard, R.id.movimentaMateriaisCard,
            R.id.observacaoFechamentoCard, R.id.previewFechamentoCard, R.id.assinaturaFechamentoCard, R.id.instalacaoConluidaCard,
            R.id.servicoCobrancaCard};

    private static final int[] BOTOES = {
            R.id.avancarImagem, R.id.voltarEquipamento, R.id.avancarEquipamento, R.id.voltarMaterial,
            R.id.avancarMaterial, R.id.voltarTemMovimentacaoMaterial, R.id.voltarImagem, R.id.voltarObservacaoFechamento,
            R.id.avancarObservacaoFechamento, R.id.voltarPreviewFechamento, R.id.finalizarAtendimento,
            R.id.avancarPreviewFechamento};

    private static FechInstTelefoneActivity activity;

    public static void iniciar(FechInstTelefoneActivity fechInstTelefoneActivity) {
        activity = fechInstTelefoneActivity;
    }

    public static void limpar() {
        activity = null;
    }

    public static void exibirEtapas(int... visibilidades) {
        ExibicaoCards.exibir(activity, ETAPAS, visibilidades);
    }

    public static void exibirEtapa(int posicao) {
        ExibicaoCards.exibirSomente(activity, ETAPAS, posicao);
    }

    public static void exibirBotoes(int... visibilidades) {
        ExibicaoCards.definir(activity, BOTOES, visibilidades);
    }

    public static void setTextoBotaoAvancar(String texto) {
        ((Button) activity.findViewById(R.id.avancarPreviewFechamento)).setText(texto);
    }
}
