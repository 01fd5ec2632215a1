package br.net.rallazo.Enum;

/**
 * Kinds of speed-test server.
 */
public enum TestServerType {
  MINHA_CONEXAO
}
