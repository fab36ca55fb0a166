/*
 * Keeps app-wide session and branding data in a private SharedPreferences file, reached through
 * the static instance that onCreate stores. Each setter writes one key and commits it at once.
 * Each string getter reads with an empty default and normalises the result through
 * obtenerValorPreferencias. The shield image is kept as Base64 PNG text, converted by the private
 * encode and decode helpers. borrarDatos and estaLogueado build on the user, password and token
 * accessors to end and to test a login.
 */
package pe.solnonia.colegiosfap.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class DatosSesion extends Application {

    /**
     * Default returned by every string getter and the value borrarDatos writes. estaLogueado
     * compares against it, so a user counts as logged in only when the stored name differs from
     * it.
     */
    private String VALOR_VACIO = "";
    /**
     * Name of the private preferences file holding all values below. Changing it would start from
     * an empty file and leave previously stored data unread.
     */
    private String ARCHIVO_PREFERENCIAS = "archivo_data_sesion";

    /**
     * Set only in onCreate, so it stays null until the framework creates this Application.
     * getSettings dereferences it, so no accessor may run earlier.
     */
    private static DatosSesion instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static DatosSesion getInstance() {
        return instance;
    }

    /**
     * Reads through the static instance rather than this, so every accessor shares the same file
     * whichever object it is called on. MODE_PRIVATE limits the file to this app.
     */
    private SharedPreferences getSettings() {
        return instance.getSharedPreferences(ARCHIVO_PREFERENCIAS, Context.MODE_PRIVATE);
    }

    public void setUrlEscudoCliente(String UrlEscudoCliente) {
        // Every setter follows this pattern: edit, put one key, commit. commit writes
        // synchronously, and its boolean result is ignored here.
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("UrlEscudoCliente", UrlEscudoCliente);
        editor.commit();
    }

    public String getUrlEscudoCliente() {
        // Every string getter follows this pattern: read with the empty default, then normalise
        // through obtenerValorPreferencias, so a missing key, an empty value or the text "null"
        // all come back as "".
        String UrlEscudoCliente = getSettings().getString("UrlEscudoCliente", VALOR_VACIO);
        return obtenerValorPreferencias(UrlEscudoCliente);
    }

    public void setTimeEscudoCliente(Long timeEscudoCliente) {
        SharedPreferences.Editor editor = getSettings().edit();
        // The Long is unboxed for putLong, so passing null throws a NullPointerException.
        editor.putLong("timeEscudoCliente", timeEscudoCliente);
        editor.commit();
    }

    public Long getTimeEscudoCliente() {
        // Returns 0 when nothing was stored yet. The primitive is boxed on return, so the result
        // is never null.
        long timeEscudoCliente = getSettings().getLong("timeEscudoCliente", 0);
        return timeEscudoCliente;
    }

    public void setImgEscudo(Bitmap imgEscudo) {
        // The bitmap is stored as Base64 text of its PNG encoding, because SharedPreferences holds
        // only primitives and strings.
        String str_bitmap = encodeToBase64(imgEscudo);
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("imgEscudo", str_bitmap);
        editor.commit();
    }

    /**
     * Obtiene el imagen del Escudo en String
     *
     * @return imgEscudo
     */
    public String getImgEscudoString() {
        // Returns the Base64 text, or "" when no shield was saved. Pass it to getImgEscudo to get
        // the Bitmap back.
        String imgEscudo = getSettings().getString("imgEscudo", VALOR_VACIO);
        return obtenerValorPreferencias(imgEscudo);
    }

    /**
     * Obtiene el imagen del Escudo en Bitmap
     *
     * @return imgEscudo
     */
    public Bitmap getImgEscudo(String imgEscudo) {
        // Does not read preferences itself: the caller supplies the string, normally from
        // getImgEscudoString. For "", Base64.decode yields zero bytes and BitmapFactory returns
        // null.
        return decodeFromBase64(imgEscudo);
    }

    /**
     * Convierte el imgEscudo a string
     *
     * @param image imgEscudo
     * @return imgEscudo a string
     */
    private static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect and the shield round-trips
        // without loss.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // DEFAULT inserts line breaks in long output. decodeFromBase64 uses the same flag, which
        // accepts them.
        String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        return imageEncoded;
    }


    /**
     * Convierte el imgEscudo de string a bitmap
     *
     * @param input imgEscudo string
     * @return imgEscudo
     */
    private static Bitmap decodeFromBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    public void setColorFondoApp(String colorFondoApp) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("colorFondoApp", colorFondoApp);
        editor.commit();
    }

    public String getColorFondoApp() {
        String colorFondoApp = getSettings().getString("colorFondoApp", VALOR_VACIO);
        return obtenerValorPreferencias(colorFondoApp);
    }

    public void setColorFondoBarra(String colorFondoBarra) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("colorFondoBarra", colorFondoBarra);
        editor.commit();
    }

    public String getColorFondoBarra() {
        String colorFondoBarra = getSettings().getString("colorFondoBarra", VALOR_VACIO);
        return obtenerValorPreferencias(colorFondoBarra);
    }

    public void setColorFondoBoton(String colorFondoBoton) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("colorFondoBoton", colorFondoBoton);
        editor.commit();
    }

    public String getColorFondoBoton() {
        String colorFondoBoton = getSettings().getString("colorFondoBoton", VALOR_VACIO);
        return obtenerValorPreferencias(colorFondoBoton);
    }

    public void setColorFondoMenu(String colorFondoMenu) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("colorFondoMenu", colorFondoMenu);
        editor.commit();
    }

    public String getColorFondoMenu() {
        String colorFondoMenu = getSettings().getString("colorFondoMenu", VALOR_VACIO);
        return obtenerValorPreferencias(colorFondoMenu);
    }

    public void setColorTextoInput(String colorTextoInput) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("colorTextoInput", colorTextoInput);
        editor.commit();
    }

    public String getColorTextoInput() {
        String colorTextoInput = getSettings().getString("colorTextoInput", VALOR_VACIO);
        return obtenerValorPreferencias(colorTextoInput);
    }

    public void setColorTextoBoton(String colorTextoBoton) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("colorTextoBoton", colorTextoBoton);
        editor.commit();
    }

    public String getColorTextoBoton() {
        String colorTextoBoton = getSettings().getString("colorTextoBoton", VALOR_VACIO);
        return obtenerValorPreferencias(colorTextoBoton);
    }

    public void setUsuario(String usuario) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("usuario", usuario);
        editor.commit();
    }

    public String getUsuario() {
        String usuario = getSettings().getString("usuario", VALOR_VACIO);
        return obtenerValorPreferencias(usuario);
    }

    public void setContrasena(String contrasena) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("contrasena", contrasena);
        editor.commit();
    }

    public String getContrasena() {
        String contrasena = getSettings().getString("contrasena", VALOR_VACIO);
        return obtenerValorPreferencias(contrasena);
    }

    public void setIdCliente(String idCliente) {
        SharedPreferences.Editor editor = getSettings().edit();
        // Stored under "idcliente". Several keys differ in spelling from their method names
        // (url_cliente, url_login_webview, token_gcm), so changing a key loses the values saved
        // under the old one.
        editor.putString("idcliente", idCliente);
        editor.commit();
    }

    public String getIdCliente() {
        String idCliente = getSettings().getString("idcliente", VALOR_VACIO);
        return obtenerValorPreferencias(idCliente);
    }

    public void setClicod(String clicod) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("clicod", clicod);
        editor.commit();
    }

    public String getClicod() {
        String clicod = getSettings().getString("clicod", VALOR_VACIO);
        return obtenerValorPreferencias(clicod);
    }


    public void setUrlCliente(String urlCliente) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("url_cliente", urlCliente);
        editor.commit();
    }

    public String getUrlCliente() {
        String urlCliente = getSettings().getString("url_cliente", VALOR_VACIO);
        return obtenerValorPreferencias(urlCliente);
    }

    public void setUrlLoginWebView(String urlLoginWebView) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("url_login_webview", urlLoginWebView);
        editor.commit();
    }

    public String getUrlLoginWebView() {
        String urlLoginWebView = getSettings().getString("url_login_webview", VALOR_VACIO);
        return obtenerValorPreferencias(urlLoginWebView);
    }

    public void setUrlInicioWebView(String urlInicioWebView) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("urlInicioWebView", urlInicioWebView);
        editor.commit();
    }

    public String getUrlInicioWebView() {
        String urlInicioWebView = getSettings().getString("urlInicioWebView", VALOR_VACIO);
        return obtenerValorPreferencias(urlInicioWebView);
    }

    public void setUrlCerrarSesionWebView(String urlCerrarSesionWebView) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("url_cerrar_sesion_webview", urlCerrarSesionWebView);
        editor.commit();
    }

    public String getUrlCerrarSesionWebView() {
        String urlCerrarSesionWebView = getSettings().getString("url_cerrar_sesion_webview", VALOR_VACIO);
        return obtenerValorPreferencias(urlCerrarSesionWebView);
    }


    public void setMenuHtml(String menuHtml) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("menu_html", menuHtml);
        editor.commit();
    }

    public String getMenuHtml() {
        String menuHtml = getSettings().getString("menu_html", VALOR_VACIO);
        return obtenerValorPreferencias(menuHtml);
    }


    public void setTokenGcm(String tokenGcm) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("token_gcm", tokenGcm);
        editor.commit();
    }

    public String getTokenGcm() {
        // The token is stored under "token_gcm". borrarDatos resets it to "" on logout.
        String idRegistroGCM = getSettings().getString("token_gcm", VALOR_VACIO);
        return obtenerValorPreferencias(idRegistroGCM);
    }

    /**
     * Clears only the token, user name and password. Colors, shield, client codes, URLs and menu
     * HTML stay stored for the next login.
     */
    public void borrarDatos() {
        setTokenGcm(VALOR_VACIO);
        setUsuario(VALOR_VACIO);
        setContrasena(VALOR_VACIO);
    }

    public boolean estaLogueado() {
        // getUsuario already maps a missing key or the text "null" to "". For example, a stored
        // "null" counts as logged out, while "u123" counts as logged in.
        return !getUsuario().equals(VALOR_VACIO);
    }

    /**
     * Checks if the string returned from the Preference is not vacio. to avoid
     * bug checking only equivalent VALOR_VACIO ""
     */
    private String obtenerValorPreferencias(String valorPreferencias) {
        // Returns "" for an empty value or the literal string "null", and the value unchanged
        // otherwise. For example, "#FFFFFF" comes back as is.
        return valorPreferencias.equals(VALOR_VACIO)
                || valorPreferencias.equals("null")
                || valorPreferencias == null ? "" : valorPreferencias;
    }
}
