/*
 * Gathers as static string constants a base service address, a set of key names and the two status
 * values failure and success. The private constructor blocks instantiation, so they are read only
 * through the class.
 */
package pe.solnonia.colegiosfap.rest;

public class RestConstantes {

    private RestConstantes() {
    }

    public static final String URLSERVICIOGENERAL = "http://servicios.example/principal/servicios";

    public static final String KEY_REST_LOGIN = "login";
    public static final String KEY_REST_IDENTIFICAR = "identificar";
    public static final String KEY_REST_OBTENER_TOKEN = "obtener-token";
    public static final String KEY_GET_STATUS = "status";
    public static final String KEY_GET_TOKEN = "token";
    public static final String KEY_GET_LOG = "log";
    public static final String KEY_ACCION = "accion";

    public static final String STATUS_FAILURE = "failure";
    public static final String STATUS_SUCCESS = "success";
}
