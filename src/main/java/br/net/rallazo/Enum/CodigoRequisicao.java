package br.net.rallazo.Enum;

import com.google.zxing.integration.android.IntentIntegrator;

/** Request codes of the activities the closing screens start for a result. */
public enum CodigoRequisicao {
    FOTO(1),
    GALERIA(2),
    COD_BARRAS(IntentIntegrator.REQUEST_CODE);

    private final int codigo;

    CodigoRequisicao(int codigo) {
        this.codigo = codigo;
    }

    public int getCodigo() {
        return codigo;
    }

    public int getValor() {
        return getCodigo();
    }
}
