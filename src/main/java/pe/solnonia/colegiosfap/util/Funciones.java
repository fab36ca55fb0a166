package pe.solnonia.colegiosfap.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;

public class Funciones {

    /**
     * El metodo <b>consoleLog</b> está reservado para mensajes de prueba; no
     * imprime nada.
     */
    public void consoleLog(String tag, String msg) {
    }

    /**
     * El metodo <b>checkPlayServices</b> es para verificar si existe plataforma
     * Google Play Service (GMS).
     */
    public boolean checkPlayServices(final Activity activity, boolean mostrarMensaje) {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        boolean resultado = true;

        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                if (mostrarMensaje)
                    apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                            .show();
            } else
                consoleLog("checkPlayServices", "Dispositivo no soportado.");
            resultado = false;
        }
        return resultado;
    }

    /**
     * El método <b>versionApp</b> obtiene la versión de app instalado en el
     * dispositivo.
     * return string, en forma de numeros, ejemplo 1.1
     */
    public String versionApp(Activity activity) {
        PackageInfo pInfo;
        String version = "1.0";

        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * El método <b>existeCarpeta</b> verifica si existe la carpeta.
     */
    private boolean existeCarpeta(File carpeta) {
        boolean existe = false;
        if (carpeta.exists()) {
            existe = true;
        }
        return existe;
    }

    /**
     * El método <b>crearCarpeta</b> crea la carpeta si no existe.
     */
    public void crearCarpeta(File carpeta) {
        if (!existeCarpeta(carpeta)) {
            carpeta.mkdir();
        }
    }

    /**
     * La función <b>obtenerNombreArchivo</b> obtiene el nombre de archivo sin
     * la extensión.
     */
    public String obtenerNombreArchivo(String archivo) {
        String nombreArch;
        int index = archivo.lastIndexOf(".");
        if (index > 0)
            nombreArch = archivo.substring(0, index);
        else
            nombreArch = archivo;

        return nombreArch;
    }

    /**
     * La función <b>obtenerExtensionArchivo</b> obtiene la extensión del
     * archivo.
     */
    public String obtenerExtensionArchivo(String rutaArchivo) {
        String extensionArchivo = "";
        int index = rutaArchivo.lastIndexOf(".");
        if (index > 0) {
            extensionArchivo = rutaArchivo.substring(index + 1);
        }
        return extensionArchivo;
    }

    /**
     * La función <b>nuevoNombreArchivo</b> obtiene un nuevo nombre para el
     * archivo si es que ya existe.
     */
    public String nuevoNombreArchivo(String directory,
                                     String file) {
        String nombreSinExtension = "";
        String extensionArchivo = ".";
        String newNameFile = "";
        File newFile;

        nombreSinExtension = obtenerNombreArchivo(file);
        extensionArchivo += obtenerExtensionArchivo(file);
        if (file.lastIndexOf(".") <= 0) {
            extensionArchivo = "";
        }
        newNameFile = nombreSinExtension.concat(extensionArchivo);
        newFile = new File(directory, newNameFile);
        int i = 1;
        /*
        * Recorre un bucle validando si existe un archivo con el mismo nombre
		* si existe agrega un contador después del nombre del archivo en
		* paréntesis y evalúa nuevamente
		*/
        while (newFile.exists() && i < Integer.MAX_VALUE) {
            newNameFile = nombreSinExtension + "(" + i + ")"
                    + extensionArchivo;
            newFile = new File(directory, newNameFile);
            i++;
        }
        return newNameFile;
    }


    public void finalizarProcesosApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
