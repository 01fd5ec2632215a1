/*
 * Holds the fixed settings for the one speed-test server, SERVER_PADRAO. Each constant carries an
 * id, a display name, a test type, a base URL, download and upload path templates, a ping host and
 * coordinates, and getters expose most of these.
 */
package br.net.rallazo.Enum;

import androidx.annotation.NonNull;

public enum ServerConfig {

  /**
   * The download and upload paths begin with ":9090", so each one is appended to the URL to give a
   * port-qualified address. The %s placeholder in each takes the transfer size.
   */
  SERVER_PADRAO(1, "Minha Conexao ExampleNet",
      TestServerType.MINHA_CONEXAO,
      "https://speedtest.example",
      ":9090/download?size=%s&nocache=1592484924323-1_1592484924323",
      ":9090/upload?size=%s&nocache=1592484953207-5",
      "speedtest.example",
      "-19.0000000", "-42.0000000");

  private final Integer serverId;
  private final String name;
  private final TestServerType testType;

  private final String url;
  private final String downloadPath;
  private final String uploadPath;
  private final String pingHost;
  private final String latitude;
  private final String longitude;

  ServerConfig(
      Integer value,
      String nome,
      TestServerType tipoServidorTeste,
      String url,
      String download,
      String upload,
      String ping,
      String latitude,
      String longitude
  ) {
    this.serverId = value;
    this.name = nome;
    this.testType = tipoServidorTeste;
    this.url = url;
    this.downloadPath = download;
    this.uploadPath = upload;
    this.pingHost = ping;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public String getLatitude() {
    return latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public String getUrl() {
    return url;
  }

  public String getDownloadPath() {
    return downloadPath;
  }

  public String getUploadPath() {
    return uploadPath;
  }

  public String getPingHost() {
    return pingHost;
  }

  @NonNull
  @Override
  public String toString() {
    // Returns the numeric id rather than the name, so string conversion of SERVER_PADRAO gives
    // "1".
    return serverId.toString();
  }

}
