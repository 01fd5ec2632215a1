/*
 * Pairs an atendimento code with its activation data; the map integration part is made only on
 * request.
 */
package br.net.rallazo.Class.Fechamento.Ativacao;

/** The plan activation of an atendimento, kept until it is sent. */
public class AtivarPlano {

    private Long codAtendimento;
    private DadosAtivacao dadosAtivacao = new DadosAtivacao();
    private DadosMapeamentoIntegrado dadosMapeamentoIntegrado;

    public AtivarPlano(Long codAtendimento) {
        this.codAtendimento = codAtendimento;
    }

    public Long getCodAtendimento() {
        return codAtendimento;
    }

    public DadosAtivacao getDadosAtivacao() {
        return dadosAtivacao;
    }

    public DadosMapeamentoIntegrado getDadosMapeamentoIntegrado() {
        return dadosMapeamentoIntegrado;
    }

    /**
     * Replaces any earlier instance with an empty one. Until this is called,
     * getDadosMapeamentoIntegrado returns null, unlike the lazy getter in DadosFechamento.
     */
    public void createDadosMapeamentoIntegrado() {
        dadosMapeamentoIntegrado = new DadosMapeamentoIntegrado();
    }
}
