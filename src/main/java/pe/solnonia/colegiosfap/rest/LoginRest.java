/*
 * Logs a user in through three chained requests and, when the device's push token has changed, a
 * fourth. obtener-token yields a token for the identificar call, whose datos_cliente supplies the
 * login service URL and a second token used to post usuario, contrasena and the app version. On a
 * login success with Play Services available, the session receives client, user and URL data plus
 * the menu HTML. Then actualizar-dispositivo registers the new push token before success(); with
 * an unchanged or null token success() is called directly. A failure status forwards the server's
 * log, and other statuses or JSON errors forward string resources.
 */
package pe.solnonia.colegiosfap.rest;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pe.solnonia.colegiosfap.R;
import pe.solnonia.colegiosfap.util.DatosSesion;
import pe.solnonia.colegiosfap.util.Funciones;

public abstract class LoginRest {

    private static final String TAG = "LoginRest";
    private String idCliente;
    private String usuario;
    private String contrasena;
    /**
     * Read once when the object is built, so it holds the push token stored before this login; it
     * is compared with the current token and sent as hash_ant.
     */
    private String tokenGcmActual = DatosSesion.getInstance().getTokenGcm();
    private String versionApp;
    private Funciones funciones = new Funciones();
    private Activity activity;
    private Rest restDatosCliente    = null;
    private Rest restLogin          = null;
    private Rest restObtenerToken;
    private String msgErrorJson;
    private String msgErrorServer;

    private String tokenRestLogin;
    private String urlLogin;

    public LoginRest(Activity activity) {
        msgErrorJson   = activity.getString( R.string.class_rest_msj_error_json );
        msgErrorServer = activity.getString( R.string.class_rest_msj_error_server);
        this.activity   = activity;
        versionApp      = funciones.versionApp(activity);
        restObtenerToken = new Rest("http://api.example/principal/servicios") {
            @Override
            public void response(RespuestaRest res) {
                try {
                    String tokenRest = res.getJsonResult().getString("token");
                    obtenerDatosCliente( tokenRest );
                } catch (JSONException e) {
                    e.printStackTrace();
                    error(msgErrorJson);
                }
            }
        };
    }

    /**
     * Credentials are kept in fields because they are only sent two responses later, in
     * respuestaDatosCliente.
     */
    public void ejecutar(String idCliente, String usuario, String contrasena) {
        this.idCliente  = idCliente;
        this.usuario    = usuario;
        this.contrasena = contrasena;
        obtenerToken();
    }

    public void cancelar() {
        // Only requests already created can be cancelled; the device update request is local to
        // its method and is not reached here.
        restObtenerToken.cancelar();
        if (restDatosCliente != null){
            restDatosCliente.cancelar();
        }
        if(restLogin != null){
            restLogin.cancelar();
        }
    }

    private void obtenerToken() {
        HashMap<String, String> paramsToken = new HashMap<>();
        paramsToken.put("accion", "obtener-token");
        restObtenerToken.setParams(paramsToken);
        restObtenerToken.ejecutar();
    }

    private void obtenerDatosCliente( String tokenRest ) {
        restDatosCliente =  new Rest("http://api.example/principal/servicios") {
            @Override
            public void response(RespuestaRest res) {
                // Parsing is delegated so the login request can be started with datos_cliente at
                // hand.
                respuestaDatosCliente( res.getJsonResult() );
            }
        };
        HashMap<String, String> paramsLogin = new HashMap<>();
        paramsLogin.put("accion","identificar");
        paramsLogin.put("id", idCliente);
        restDatosCliente.setToken(tokenRest);
        restDatosCliente.setParams(paramsLogin);
        restDatosCliente.ejecutar();
    }

    private void respuestaDatosCliente( JSONObject data ) {
        try {
            String status = data.getString("status");
            if (status.equals("success")) {
                JSONObject jsonDatosCliente = data.getJSONObject("datos_cliente");
                // This token, not the one from obtener-token, authorises both the login request
                // and the device update, and both go to url_webservice.
                tokenRestLogin  = jsonDatosCliente.getString("token");
                urlLogin        = jsonDatosCliente.getString("url_webservice");
                restLogin = new Rest( urlLogin ) {
                    @Override
                    public void response(RespuestaRest res) {
                        // datos_cliente travels with the response because clicod and the session
                        // URLs are read from it only after login succeeds.
                        respuestaLogin( res.getJsonResult(), jsonDatosCliente );
                    }
                };

                HashMap<String, String> paramsLogin = new HashMap<>();
                paramsLogin.put("accion","login");
                paramsLogin.put("usuario", usuario);
                paramsLogin.put("contrasena", contrasena);
                paramsLogin.put("version_app", versionApp);

                restLogin.setToken(tokenRestLogin);
                restLogin.setParams(paramsLogin);
                restLogin.ejecutar();
            } else if(status.equals("failure")) {
                String msgError = data.getString("log");
                error(msgError);
            } else {
                error(msgErrorServer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            error(msgErrorJson);
        }
    }

    private void respuestaLogin( JSONObject dataLogin, JSONObject jsonDatosCliente ) {
        try {
            String status = dataLogin.getString("status");
            if (status.equals("success")) {
                JSONObject datos = dataLogin.getJSONObject("datos");
                String usuarioBD = datos.getString("usuario");
                Funciones funciones = new Funciones();
                // With Play Services unavailable nothing is written to the session and error
                // reports a string resource.
                if (funciones.checkPlayServices(activity, false)) {
                    // A null token skips the device update and goes straight to success.
                    final String tokenGcm = FirebaseInstanceId.getInstance().getToken();
                    // Values are written as they are read, so a missing later key leaves the
                    // earlier session values set when error is called.
                    DatosSesion.getInstance().setIdCliente(idCliente);
                    DatosSesion.getInstance().setUsuario(usuarioBD);
                    DatosSesion.getInstance().setContrasena(contrasena);
                    DatosSesion.getInstance().setClicod( jsonDatosCliente.getString("clicod") );
                    DatosSesion.getInstance().setUrlCliente( jsonDatosCliente.getString("url") );
                    DatosSesion.getInstance().setUrlInicioWebView( jsonDatosCliente.getString("url_inicio_webview") );
                    DatosSesion.getInstance().setUrlLoginWebView( jsonDatosCliente.getString("url_login_webview") );
                    DatosSesion.getInstance().setUrlCerrarSesionWebView( jsonDatosCliente.getString("url_cerrar_sesion") );
                    DatosSesion.getInstance().setMenuHtml( dataLogin.getString("menus") );

                    // si el token del dispositivo cambio, se registra en el servidor
                    if (tokenGcm != null && !tokenGcm.equals(tokenGcmActual) ) {
                        Rest restRegistrarDispositivo = new Rest(urlLogin) {
                          @Override
                          public void response(RespuestaRest res) {
                              JSONObject jsonResult = res.getJsonResult();
                              try {
                                  if (jsonResult.getString("status").equals("success")){
                                      // The session token changes only after the server accepts
                                      // it, so after a failed update the next login still sees a
                                      // difference and tries again.
                                      DatosSesion.getInstance().setTokenGcm( tokenGcm );
                                      success();
                                  } else {
                                      // A non-success update reports the generic server error even
                                      // though login already succeeded and the session is filled.
                                      error(msgErrorServer);
                                  }
                              } catch (JSONException e) {
                                  e.printStackTrace();
                                  error(msgErrorJson);
                              }
                          }
                        };
                        HashMap<String, String> paramsRegistrarDispositivo = new HashMap<>();
                        paramsRegistrarDispositivo.put("accion","actualizar-dispositivo");
                        paramsRegistrarDispositivo.put("usuario", usuarioBD);
                        paramsRegistrarDispositivo.put("hash", tokenGcm);
                        paramsRegistrarDispositivo.put("hash_ant", tokenGcmActual);

                        restRegistrarDispositivo.setToken(tokenRestLogin);
                        restRegistrarDispositivo.setParams(paramsRegistrarDispositivo);
                        restRegistrarDispositivo.ejecutar();
                    } else {
                        success();
                    }

                } else {
                    // The login itself succeeded here; only the missing Play Services stops it.
                    String msgError = activity.getString(R.string.act_msj_play_service_desabilitado);
                    error(msgError);
                }
            } else if(status.equals("failure")) {
                String msgError = dataLogin.getString("log");
                error(msgError);
            } else {
                error(msgErrorServer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            error(msgErrorJson);
        }
    }

    public abstract void success();
    public abstract void error(String mensaje);
}
