/*
 * Adds an id and a list of interfaces to a Gateway. The list is handed out as a copy or as null
 * when none was set.
 */
package br.net.rallazo.Class.Fechamento.mapeamento.gateway;

import br.net.rallazo.Class.Fechamento.Mapeamento.Interface.InterfaceOpcao;
import br.net.rallazo.Class.Fechamento.Radio.Gateway.Gateway;
import br.net.rallazo.Class.Fechamento.mapeamento.interfaces.InterfaceItem;
import java.util.ArrayList;
import java.util.List;

/** A gateway of a repeater, with its interfaces. */
public class GatewayItem extends Gateway {

    private Long id;
    private List<InterfaceOpcao> interfaces;

    public Long getId() {
        return id;
    }

    public List<InterfaceOpcao> getInterfaces() {
        // Null stays null, so callers must check it; otherwise edits to the returned copy leave
        // this item's list unchanged.
        return interfaces == null ? null : new ArrayList<>(interfaces);
    }
}
