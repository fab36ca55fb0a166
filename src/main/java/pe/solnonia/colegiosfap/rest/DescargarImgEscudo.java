/*
 * Supplies the client crest bitmap to a subclass through setImagen, preferring a cached copy in
 * the session over a fresh download. A cached string younger than five days is turned back into a
 * bitmap on a background thread. Otherwise, if the device is online, the image is fetched from the
 * crest URL stored in the session, handed to setImagen, and stored back in the session with the
 * time of the request. If the cache is stale or empty and there is no connection, setImagen is not
 * called.
 */
package pe.solnonia.colegiosfap.rest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import java.io.InputStream;
import java.net.URL;

import pe.solnonia.colegiosfap.util.ConexionInternet;
import pe.solnonia.colegiosfap.util.DatosSesion;

public abstract class DescargarImgEscudo {

    private ConexionInternet conexionInternet = new ConexionInternet();
    private Activity activity;
    private Long millisFechaActual;

    public DescargarImgEscudo(Activity activity){
        this.activity = activity;
    }

    public void cargarImagen(String... params) {

        String  imgEscudoString     = DatosSesion.getInstance().getImgEscudoString();
        long    millisFechaAnterior = DatosSesion.getInstance().getTimeEscudoCliente();
        long    millisPorDia        = 86400000L;
        // Expiry is the stored time plus five days: saved at 1,000,000,000,000 ms, the cache stays
        // valid until 1,000,432,000,000 ms (5 × 86,400,000 added).
        long    millisFechaAnteriorExpire   = millisFechaAnterior + ( (millisPorDia * 5) );
        // Kept in a field so the download's onPostExecute records when this request started as the
        // new cache time.
        millisFechaActual           = System.currentTimeMillis();

        if (!imgEscudoString.isEmpty() && millisFechaActual <= millisFechaAnteriorExpire) {
            CargarImagenPreferencias myAjaxAsync = new CargarImagenPreferencias(imgEscudoString);
            // From Honeycomb on, execute() runs tasks one after another, so the thread pool
            // executor lets this load run beside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                myAjaxAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                myAjaxAsync.execute(params);
            }
        }else if (conexionInternet.estaConectado(activity)){
            DownloadImage myAjaxAsync = new DownloadImage();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                myAjaxAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                myAjaxAsync.execute(params);
            }
        }
    }

    public abstract void setImagen(Bitmap imagen);

    private class DownloadImage extends AsyncTask<String,Void,Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            // The params passed to cargarImagen are not read; the URL always comes from the
            // session.
            String imageURL = DatosSesion.getInstance().getUrlEscudoCliente();
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download leaves result null, so setImagen is not called and the cached
            // image and its timestamp stay as they were.
            if (result != null){
                try {
                    setImagen( result );

                    DatosSesion.getInstance().setImgEscudo( result );
                    DatosSesion.getInstance().setTimeEscudoCliente( millisFechaActual );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class CargarImagenPreferencias extends AsyncTask<String,Void,Bitmap> {

        private String imgEscudoString;

        public CargarImagenPreferencias(String img){
            imgEscudoString = img;
        }

        @Override
        protected Bitmap doInBackground(String... URL) {
            Bitmap bitmap = DatosSesion.getInstance().getImgEscudo(imgEscudoString);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Whatever the session returns, null included, is passed straight to setImagen.
            setImagen(result);
        }
    }
}
