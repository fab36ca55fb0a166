/*
 * Stand-in for the school's web service (http://api.example/principal/servicios and each client's
 * url_webservice), a server that can't be had here. A small HTTP server on the JDK's own
 * com.sun.net.httpserver, answering from its data file, datos.json beside it, in the protocol that
 * the app's rest/ classes speak: form-encoded POST parameters, the "token" request header, JSON
 * answers. A GET of a client's crest URL answers the placeholder escudo.png beside it. The JVM's
 * proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=its port) points the app's HTTP at it.
 */
package servidorescolar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ServidorServicios implements HttpHandler {
    private static final String URL_PRINCIPAL = "http://api.example/principal/servicios";

    private final JSONArray clientes;
    private final Set<String> tokensPrincipal = new HashSet<>();
    private final Map<String, JSONObject> tokensCliente = new HashMap<>();
    private final HttpServer servidor;

    public ServidorServicios(int puerto) throws IOException, JSONException {
        clientes = new JSONObject(new String(leer("datos.json"), "UTF-8")).getJSONArray("clientes");
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", this);
        servidor.start();
    }

    /** Runs on its own, on the port given (8080 when none) until stopped. */
    public static void main(String[] args) throws Exception {
        ServidorServicios servidor = new ServidorServicios(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor en 127.0.0.1:" + servidor.getPuerto()
                + " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + servidor.getPuerto() + ")");
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // Proxied, the request line holds the absolute URL; direct, the Host header names it.
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                boolean esEscudo = buscar(clientes, "escudo", url) != null;
                responder(exchange, esEscudo ? 200 : 404, "image/png", esEscudo ? leer("escudo.png") : new byte[0]);
                return;
            }
            Map<String, String> parametros = leerParametros(exchange.getRequestBody());
            String token = exchange.getRequestHeaders().getFirst("token");
            JSONObject cliente = buscar(clientes, "url_webservice", url);
            JSONObject respuesta;
            if (URL_PRINCIPAL.equals(url)) {
                respuesta = servicioPrincipal(parametros, token);
            } else if (cliente != null) {
                respuesta = servicioCliente(cliente, parametros, token);
            } else {
                responder(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            responder(exchange, 200, "application/json; charset=utf-8", respuesta.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            responder(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    private JSONObject servicioPrincipal(Map<String, String> parametros, String token) throws JSONException {
        String accion = parametros.get("accion");
        if ("obtener-token".equals(accion)) {
            String nuevoToken = UUID.randomUUID().toString();
            tokensPrincipal.add(nuevoToken);
            return new JSONObject().put("token", nuevoToken);
        }
        if (!"identificar".equals(accion)) {
            return fallo("Acción desconocida: " + accion);
        }
        if (token == null || !tokensPrincipal.contains(token)) {
            return fallo("Token no válido");
        }
        JSONObject cliente = buscar(clientes, "id", parametros.get("id"));
        if (cliente == null) {
            return fallo("No existe un colegio con el ID " + parametros.get("id"));
        }
        JSONObject datosCliente = new JSONObject(cliente.toString());
        datosCliente.remove("id");
        datosCliente.remove("usuarios");
        String tokenCliente = UUID.randomUUID().toString();
        tokensCliente.put(tokenCliente, cliente);
        datosCliente.put("token", tokenCliente);
        return new JSONObject().put("status", "success").put("datos_cliente", datosCliente);
    }

    private JSONObject servicioCliente(JSONObject cliente, Map<String, String> parametros, String token)
            throws JSONException {
        if (token == null || tokensCliente.get(token) != cliente) {
            return fallo("Token no válido");
        }
        String accion = parametros.get("accion");
        JSONObject usuario = buscar(cliente.getJSONArray("usuarios"), "usuario", parametros.get("usuario"));
        if ("login".equals(accion)) {
            if (usuario == null || !usuario.getString("contrasena").equals(parametros.get("contrasena"))) {
                return fallo("Usuario o contraseña incorrectos");
            }
            return new JSONObject().put("status", "success")
                    .put("datos", new JSONObject().put("usuario", usuario.getString("usuario")))
                    .put("menus", usuario.getString("menus"));
        }
        if ("actualizar-dispositivo".equals(accion)) {
            if (usuario == null) {
                return fallo("Usuario desconocido");
            }
            usuario.put("hash", parametros.get("hash"));
            return new JSONObject().put("status", "success");
        }
        return fallo("Acción desconocida: " + accion);
    }

    private static JSONObject fallo(String log) throws JSONException {
        return new JSONObject().put("status", "failure").put("log", log);
    }

    private static JSONObject buscar(JSONArray lista, String clave, String valor) throws JSONException {
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).getString(clave).equals(valor)) {
                return lista.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> leerParametros(InputStream cuerpo) throws IOException {
        Map<String, String> parametros = new HashMap<>();
        for (String par : new String(leerTodo(cuerpo), "UTF-8").split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                parametros.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"),
                        URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
            }
        }
        return parametros;
    }

    private static void responder(HttpExchange exchange, int estado, String tipo, byte[] cuerpo) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", tipo);
        exchange.sendResponseHeaders(estado, cuerpo.length > 0 ? cuerpo.length : -1);
        try (OutputStream salida = exchange.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    private static byte[] leer(String archivo) throws IOException {
        try (InputStream entrada = ServidorServicios.class.getResourceAsStream(archivo)) {
            return leerTodo(entrada);
        }
    }

    private static byte[] leerTodo(InputStream entrada) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] bloque = new byte[8192];
        for (int n; (n = entrada.read(bloque)) > 0; ) {
            bytes.write(bloque, 0, n);
        }
        return bytes.toByteArray();
    }
}
