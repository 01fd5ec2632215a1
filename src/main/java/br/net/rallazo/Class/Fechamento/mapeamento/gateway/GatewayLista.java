package br.net.rallazo.Class.Fechamento.mapeamento.gateway;

import br.net.rallazo.Class.Fechamento.Mapeamento.Gateway.GatewayOpcao;
import br.net.rallazo.Class.Fechamento.Radio.Gateway.Gateway;

import java.util.ArrayList;
import java.util.List;

/** The gateways of a radio repeater, as the backend lists them. */
public class GatewayLista {

    private final List<GatewayOpcao> gateways = new ArrayList<>();

    public List<Gateway> getGateways() {
        return new ArrayList<>(gateways);
    }
}
