package br.net.rallazo.Class.Fechamento.Mapeamento.Gateway;

import br.net.rallazo.Class.Fechamento.mapeamento.gateway.GatewayItem;

/** A gateway of a repeater (GatewayItem), under the name the radio migration screen uses. */
public class GatewayOpcao extends GatewayItem {

    public Long getIdGateway() {
        return getId();
    }
}
