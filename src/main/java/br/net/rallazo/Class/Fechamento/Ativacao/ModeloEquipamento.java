/*
 * Holds an equipment model description with its supplier id; two name pairs reach the same
 * description.
 */
package br.net.rallazo.Class.Fechamento.Ativacao;

/** The customer's equipment model and its supplier, as the activation sends them. */
public class ModeloEquipamento {

    private String descricao;
    private Long idFornecedor;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Long getIdFornecedor() {
        return idFornecedor;
    }

    public void setIdFornecedor(Long idFornecedor) {
        this.idFornecedor = idFornecedor;
    }

    /**
     * Alias of getDescricao: setModelo("X") followed by getDescricao() returns "X", since both
     * pairs use the one field.
     */
    public String getModelo() {
        return descricao;
    }

    public void setModelo(String modelo) {
        this.descricao = modelo;
    }
}
