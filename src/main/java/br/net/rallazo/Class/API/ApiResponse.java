package br.net.rallazo.Class.API;

/** The backend's answer to a token request. */
public class ApiResponse {

    private String token;

    public String getToken() {
        return token;
    }
}
