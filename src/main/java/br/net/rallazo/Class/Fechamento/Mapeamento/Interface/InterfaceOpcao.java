package br.net.rallazo.Class.Fechamento.Mapeamento.Interface;

import br.net.rallazo.Class.Fechamento.mapeamento.interfaces.InterfaceItem;

/** An interface of a gateway (InterfaceItem), under the name the radio migration screen uses. */
public class InterfaceOpcao extends InterfaceItem {

    public Long getIdInterface() {
        return getId();
    }
}
