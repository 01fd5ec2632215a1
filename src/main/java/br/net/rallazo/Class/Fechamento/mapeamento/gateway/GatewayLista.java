package br.net.rallazo.Class.Fechamento.mapeamento.gateway;

import br.net.rallazo.Class.Fechamento.Mapeamento.Gateway.GatewayOpcao;

import java.util.ArrayList;
import java.util.List;

/** The gateways of a radio repeater, as the backend lists them. */
public class GatewayLista {

    private final List<GatewayOpcao> gateways = new ArrayList<>();

    public List<GatewayOpcao> getGateways() {
        return new ArrayList<>(gateways);
    }
}
