package pe.solnonia.colegiosfap.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import pe.solnonia.colegiosfap.R;

public class ConexionInternet {

    public ConexionInternet() {
    }

    /**
     * El método <b>verificarLogin</b> es para el Login, si no hay coneción,
     * muestra un mensaje y finaliza los procesos de la app.
     *
     * @param ctx contexto
     * @return boolean, devuelve conectado = true, no conectado = false
     */
    public final boolean verificarLogin(final Context ctx) {

        boolean bConectado = estaConectado(ctx);
        final Funciones funciones = new Funciones();

        if (!bConectado) {
            AlertDialog.Builder ab = new AlertDialog.Builder(ctx);
            ab.setMessage(ctx.getString(R.string.msj_error_internet))
                    .setPositiveButton(ctx.getString(R.string.dialog_aceptar),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    funciones.finalizarProcesosApp();
                                }
                            }).show();
        }
        return bConectado;
    }

    /**
     * El método <b>alertaConexion</b> es para validar la conexion a internet.
     *
     * @param ctx contexto
     * @return boolean, devuelve conectado = true, no conectado = false
     */
    public final boolean alertaConexion(Context ctx) {

        boolean bConectado = estaConectado(ctx);

        if (!bConectado) {
            AlertDialog.Builder ab = new AlertDialog.Builder(ctx);
            ab.setMessage(ctx.getString(R.string.msj_error_internet))
                    .setPositiveButton(ctx.getString(R.string.dialog_aceptar), null).show();
        }
        return bConectado;
    }

    /**
     * El método <b>estaConectado</b> comprueba si existe conexion a internet.
     *
     * @param ctx contexto
     * @return boolean, devuelve conectado = true, no conectado = false
     */
    public final boolean estaConectado(Context ctx) {
        boolean resultado = false;

        ConnectivityManager cm;
        cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info != null) {
                if (info.isConnected())
                    resultado = true;
            }
        }
        return resultado;
    }
}
