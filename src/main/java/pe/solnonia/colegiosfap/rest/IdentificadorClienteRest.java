/*
 * Identifies a client by chaining two POST requests to the same service: an obtener-token call,
 * then an identificar call that sends the client id with that token. On a success status the
 * client id, crest URL and six colours from datos_cliente are written to the session and success()
 * is called. A failure status reports the server's log text, while any other status or malformed
 * JSON reports a string resource through error(). ejecutar starts the chain; cancelar stops
 * whichever requests have been created.
 */
package pe.solnonia.colegiosfap.rest;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pe.solnonia.colegiosfap.R;
import pe.solnonia.colegiosfap.util.DatosSesion;

public abstract class IdentificadorClienteRest {

    /**
     * Set by ejecutar and read again when the second response arrives, since the session write
     * happens in that callback.
     */
    private String  idCliente;
    private Rest    restObtenerToken;
    private Rest    restDatosCliente    = null;
    private String  msgErrorJson;
    private String  msgErrorServer;

    public IdentificadorClienteRest(Activity activity) {
        msgErrorJson   = activity.getString( R.string.class_rest_msj_error_json );
        msgErrorServer = activity.getString( R.string.class_rest_msj_error_server);
        restObtenerToken = new Rest("http://api.example/principal/servicios") {
            @Override
            public void response(RespuestaRest res) {
                try {
                    // A missing token, including the empty object RespuestaRest gives for an
                    // unreadable body, ends the chain through error with the JSON message.
                    String token = res.getJsonResult().getString("token");
                    obtenerDatosCliente(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error(msgErrorJson);
                }
            }
        };
    }

    public void ejecutar(String idCliente) {
        this.idCliente = idCliente;
        obtenerToken();
    }

    public void cancelar() {
        restObtenerToken.cancelar();
        // The second request exists only after a token has arrived, so before that only the first
        // can be cancelled.
        if (restDatosCliente != null){
            restDatosCliente.cancelar();
        }
    }

    private void obtenerToken() {
        HashMap<String, String> paramsToken = new HashMap<>();
        paramsToken.put("accion", "obtener-token");
        restObtenerToken.setParams(paramsToken);
        restObtenerToken.ejecutar();
    }

    private void obtenerDatosCliente(String token) {
        // A new Rest is built for each token, so the field refers to the latest identification
        // request.
        restDatosCliente =  new Rest("http://api.example/principal/servicios") {
            @Override
            public void response(RespuestaRest res) {
                JSONObject data = res.getJsonResult();
                try {
                    String status = data.getString("status");
                    if (status.equals("success")) {
                        JSONObject jsonDatosCliente = data.getJSONObject("datos_cliente");
                        // Fields are read and written one at a time, so if a later colour key is
                        // missing, the earlier values are already in the session when error is
                        // called.
                        DatosSesion.getInstance().setIdCliente(idCliente);
                        DatosSesion.getInstance().setUrlEscudoCliente( jsonDatosCliente.getString("escudo") );
                        DatosSesion.getInstance().setColorFondoApp( jsonDatosCliente.getString("color_1") );
                        DatosSesion.getInstance().setColorFondoBarra( jsonDatosCliente.getString("color_2") );
                        DatosSesion.getInstance().setColorFondoBoton( jsonDatosCliente.getString("color_3") );
                        DatosSesion.getInstance().setColorFondoMenu( jsonDatosCliente.getString("color_4") );
                        DatosSesion.getInstance().setColorTextoInput( jsonDatosCliente.getString("color_5") );
                        DatosSesion.getInstance().setColorTextoBoton( jsonDatosCliente.getString("color_6") );
                        success();
                    } else if(status.equals("failure")) {
                        String msgError = data.getString("log");
                        error(msgError);
                    } else {
                        // Any status other than success or failure is reported with the generic
                        // server message.
                        error(msgErrorServer);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    error(msgErrorJson);
                }
            }
        };

        HashMap<String, String> paramsLogin = new HashMap<>();
        paramsLogin.put("accion","identificar");
        paramsLogin.put("id", idCliente);
        restDatosCliente.setToken(token);
        restDatosCliente.setParams(paramsLogin);
        restDatosCliente.ejecutar();
    }

    public abstract void success();
    public abstract void error(String mensaje);
}
