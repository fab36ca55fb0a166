/*
 * Sends one form-encoded POST per ejecutar call on an AsyncTask and passes the body to the
 * subclass's response method on the main thread. setToken and setParams must be called before
 * ejecutar: a non-empty token goes in a "token" header and the params become the URL-encoded body.
 * A non-200 status or an I/O error yields an empty body, which RespuestaRest turns into an empty
 * JSON object.
 */
package pe.solnonia.colegiosfap.rest;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import pe.solnonia.colegiosfap.util.Funciones;

public abstract class Rest{

    private static final String TAG = "Rest";
    private Funciones funciones = new Funciones();
    /**
     * One RespuestaRest is reused, so each completion overwrites the previous body.
     */
    private RespuestaRest _RespuestaRest = new RespuestaRest();
    private String  urlServicio;
    private String  token = "";
    /**
     * Set in onPreExecute and cleared on completion or cancellation; while it is true ejecutar
     * does nothing, so one instance runs one request at a time.
     */
    private boolean enEjecucion = false;
    private HashMap<String, String> mData = new HashMap<>();
    private ajaxAsync myAjaxAsync = null;

    public Rest(String url){
        urlServicio=url;
    }

    public void setToken(String token){
        this.token = token;
    }

    public void setParams(HashMap<String, String> data){
        mData=data;
    }

    public void ejecutar(String... params){
        if(!enEjecucion){
            myAjaxAsync = new ajaxAsync();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                myAjaxAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }else{
                myAjaxAsync.execute(params);
            }
        }
    }

    public void cancelar(){
        if (myAjaxAsync != null) {
            // cancel(true) may interrupt the worker thread, and onCancelled then runs instead of
            // onPostExecute, so response is not called.
            myAjaxAsync.cancel(true);
        }
    }

    private class ajaxAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // solo se registran los nombres de los parametros, no sus valores
            funciones.consoleLog(TAG, urlServicio + " ->" + mData.keySet().toString());
            enEjecucion=true;
        }

        @Override
        protected void onCancelled() {
            enEjecucion=false;
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = "";
            try{
                URL url = new URL(urlServicio);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Reads stop after 10 s without data and connecting gives up after 15 s; either
                // ends in the IOException branch with an empty body.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The empty default means no header is sent unless setToken supplied a value.
                if(!token.isEmpty()){
                    conn.setRequestProperty("token", token);
                }
                OutputStream os = conn.getOutputStream();
                // With no params nothing is written and the request body is empty.
                if (!mData.isEmpty()){
                    Uri.Builder builder = new Uri.Builder();
                    Iterator<String> iterator = mData.keySet().iterator();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        // appendQueryParameter encodes each key and value; e.g. accion=login and
                        // usuario=ana become "accion=login&usuario=ana", in HashMap iteration
                        // order, which is not fixed.
                        builder.appendQueryParameter(key, mData.get(key));
                    }
                    String query = builder.build().getEncodedQuery();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                }
                os.close();
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder builderResponse = new StringBuilder();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined without
                    // separators.
                    while ((line=br.readLine()) != null) {
                        builderResponse.append(line);
                    }
                    response = builderResponse.toString();
                    br.close();
                } else {
                    response="";
                }
            }catch(IOException e){
                funciones.consoleLog(TAG, "response Exception:" + e.toString());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // la respuesta puede contener tokens, solo se registra su longitud
            funciones.consoleLog(TAG, "result length: " + (result != null ? result.length() : 0));
            // Cleared before response runs, so a callback may call ejecutar again on this
            // instance.
            enEjecucion = false;
            _RespuestaRest.setResult( result );
            response( _RespuestaRest );
        }
    }

    public abstract void response(RespuestaRest respuesta);

}
