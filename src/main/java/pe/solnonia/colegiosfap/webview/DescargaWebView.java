/*
 * Starts a file download that the WebView hands off, using the system DownloadManager.
 * descargarArchivo stores the download's URL, user agent, content disposition and MIME type in
 * fields, then asks PermisoAlmacenamiento to check storage permission. The helper's success()
 * override calls descargar, which copies those fields into a DescargaAjax task. The task shows a
 * toast, builds and enqueues the request on a background thread, and shows an error toast only if
 * that fails. The activity's permission results reach the helper through
 * onRequestPermissionsResultDescarga.
 */
package pe.solnonia.colegiosfap.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;

import pe.solnonia.colegiosfap.R;
import pe.solnonia.colegiosfap.util.Funciones;
import pe.solnonia.colegiosfap.util.PermisoAlmacenamiento;

public class DescargaWebView {
    private static final Funciones objFunciones = new Funciones();
    private PermisoAlmacenamiento permisoAlmacenamiento;

    private Activity d_activity;
    /**
     * Public request codes for the two storage permission requests. WebViewClass compares incoming
     * result codes with these to route results here.
     */
    public static int requestCodeAlmacenamiento = 10;
    public static int requestCodeAlmacenamiento2 = 20;

    private String d_url ;
    private String d_userAgent;
    private String d_contentDisposition;
    private String d_mimeType;
    private long d_contentLength;

    /**
     * Returns true once the request is enqueued. The download itself then runs inside
     * DownloadManager and is not tracked here.
     */
    private class DescargaAjax extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Toast.makeText(d_activity.getApplicationContext(),
                    d_activity.getString(R.string.toast_descargando), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // This download's own values, as they were when it started; a later call may change the fields.
            String d_url = strings[0], d_userAgent = strings[1], d_contentDisposition = strings[2], d_mimeType = strings[3];
            boolean exito;
            try {

                // Absolute path of the public Downloads folder, ending in a slash so a file name
                // can be appended.
                String carpetaDeDescarga= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+
                        Environment.DIRECTORY_DOWNLOADS+"/";

                String guessFileName=URLUtil.guessFileName(d_url, d_contentDisposition, d_mimeType);
                objFunciones.crearCarpeta(new File(carpetaDeDescarga));
                // The same name is used for the notification title and for the file under
                // Downloads, so what the user sees matches the saved file.
                String nuevoNombreArchivo=objFunciones.nuevoNombreArchivo(carpetaDeDescarga,guessFileName);

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(d_url));
                request.setMimeType(d_mimeType);

                // Sends the WebView's cookies for this URL, so a download behind the site's login
                // is fetched within the same session.
                String cookies = CookieManager.getInstance().getCookie(d_url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", d_userAgent);
                request.setDescription(String.format(d_activity.getString(R.string.title_descargando_nom_file), nuevoNombreArchivo));
                request.setTitle(nuevoNombreArchivo);
                request.allowScanningByMediaScanner();
                // The notification stays visible while downloading and after the download
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        nuevoNombreArchivo);
                DownloadManager dm = (DownloadManager) d_activity.getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                exito= true;
            } catch (Exception ex) {
                exito=false;
            }
            return exito;
        }

        @Override
        protected void onPostExecute(Boolean exito) {
            if (!exito) {
                Toast.makeText(d_activity.getApplicationContext(),
                        d_activity.getString(R.string.toast_error_descarga), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public DescargaWebView(Activity activity) {
        d_activity =activity;
        permisoAlmacenamiento = new PermisoAlmacenamiento(activity,
                PermisoAlmacenamiento.TIPO_DESCARGAR,
                requestCodeAlmacenamiento,
                requestCodeAlmacenamiento2) {
            @Override
            public void success() {
                descargar();
            }
        };
    }

    /**
     * Forwards the activity's permission results to the storage helper created in the constructor.
     */
    public void onRequestPermissionsResultDescarga(int requestCode, String[] permissions, int[] grantResults) {
        permisoAlmacenamiento.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }


    /**
     * descargar reads the fields only when success() runs. If this is called again before that,
     * the latest values are the ones downloaded.
     */
    public void descargarArchivo(String url, String userAgent,
                                 String contentDisposition, String mimeType, long contentLength) {

        d_url =url;
        d_userAgent=userAgent;
        d_contentDisposition =contentDisposition;
        d_mimeType =mimeType;
        d_contentLength=contentLength;

        permisoAlmacenamiento.verificarPermiso();
    }

    private void descargar(){
        // The d_ fields are passed as parameters, so each download keeps its own values.
        String params[] = {d_url, d_userAgent, d_contentDisposition, d_mimeType};
        DescargaAjax descargaAjaxAsync = new DescargaAjax();
        // From Honeycomb on, execute() runs tasks one at a time. The thread pool lets several
        // downloads be prepared at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            descargaAjaxAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            descargaAjaxAsync.execute(params);
        }
    }

}
