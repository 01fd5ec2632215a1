package br.net.rallazo.Activity.Fechamento.Instalacao.Fibra;

/** CardsFechamento under the name the radio screen imports: the fibre screen's cards by step. */
public class FibraStepper {

    public static void exibirEtapas(int... visibilidades) {
        CardsFechamento.exibirCards(visibilidades);
    }
}
