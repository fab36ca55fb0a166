/*
 * Holds the raw body of a Rest call and parses it on demand; an invalid body yields an empty
 * JSONObject, so callers meet missing keys, not parse errors.
 */
package pe.solnonia.colegiosfap.rest;

import org.json.JSONException;
import org.json.JSONObject;

import pe.solnonia.colegiosfap.util.Funciones;

public class RespuestaRest {

    private String result;

    public void setResult(String result) {
        this.result = result;
    }

    public String getStringResult() {
        return  result;
    }

    public JSONObject getJsonResult() {
        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult =  new JSONObject( result );
        } catch (JSONException e) {
            new Funciones().consoleLog("RespuestaRest JSONException", e.toString());
        }
        return jsonResult;
    }
}
