package pe.solnonia.colegiosfap.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import pe.solnonia.colegiosfap.R;

/**
 * Esta clase separa los tipos de operaciones para los permisos, ya sea
 * para descargar, adjuntar archivos, etc.
 * <p>
 * La clase PermisoAlmacenamiento contiene los atributos y métodos necesarios
 * para verificar, solicitar y procesar un permiso. Se compone de do cuando SDk 6.0
 * a más, para atras no se realiza ninguna operación.
 * <p>
 * Para llamar a esta clase es exclusivamente instanciarlo: cuando el usuario
 * descargue algún archivo o realice un evento que esté relacionado con el
 * almacenamiento.
 */

public abstract class PermisoAlmacenamiento {
    public static final String TIPO_DESCARGAR = "descargar";
    public static final String TIPO_ADJUNTAR = "adjuntar";

    private SharedPreferences permissionStatus;

    private Activity mActivity;
    private String tipo;
    private int MY_WRITE_EXTERNAL_STORAGE;
    private int MY_WRITE_EXTERNAL_STORAGE_2;

    public PermisoAlmacenamiento(Activity activity,
                                 String tipo,
                                 int MY_WRITE_EXTERNAL_STORAGE,
                                 int MY_WRITE_EXTERNAL_STORAGE_2) {
        mActivity = activity;
        this.tipo = tipo;
        this.MY_WRITE_EXTERNAL_STORAGE = MY_WRITE_EXTERNAL_STORAGE;
        this.MY_WRITE_EXTERNAL_STORAGE_2 = MY_WRITE_EXTERNAL_STORAGE_2;
        permissionStatus = activity.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
    }

    /**
     * El método <b>tienePermisoAlmacenamiento</b> es para verificar si existe los
     * permisos de escritura SE_ALMACENAMIENTO SDK 6.0 a más, si es menor, retorna
     * automaticamente TRUE.
     */
    private boolean tienePermisoAlmacenamiento() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return writePermission == PackageManager.PERMISSION_GRANTED;
        } else
            return true;
    }

    /**
     * El método <b>verificarPermiso</b> se ejecuta solamente antes de una
     * operación que requiera sea en adjuntar o descarga un archivo y similares.
     */
    public void verificarPermiso() {
        // Verifica si está habilitado el permiso.
        if (tienePermisoAlmacenamiento()) {
            success();
        } else {
            // Volver a solicitar permiso al usuario.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                alertaSegundoIntento();
            } else {
				/*
				 * Si es true, se hizo el primer y segundo intento y podemos
				 * enviarlo a la configuración de permisos.
				 * 
				 * Si es false se realiza el dos intentos para pedir permisos y
				 * consultar si desea permitir permisos.
				 */
                if (permissionStatus.getBoolean("tercer_intento", false)) {
                    alertaConfiguracion();
                } else {
                    // Primera vez que se muestra el mensaje de permisos, sin
                    // marcar el check No preguntar por esta función.
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_WRITE_EXTERNAL_STORAGE);
                }
            }
        }
    }

    /**
     * Devuelve la respuesta asignada por el usuario dependiendo de la elección:
     * SI o NO.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == MY_WRITE_EXTERNAL_STORAGE) {
            // La elección es SI.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                success();
            }
        } else if (requestCode == MY_WRITE_EXTERNAL_STORAGE_2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                success();
            } else {
                // No concedió el permiso al realizar la operación. Guarda
                // preferencia del intento.
				/*
				 * No concedió el permiso en una operación de escritura en SD.
				 * Guarda preferencia del intento este caso el tercer intento
				 * como nunca funcionaria. Guarda la información del tercer
				 * intento.
				 */
                SharedPreferences.Editor editor = permissionStatus.edit();
                editor.putBoolean("tercer_intento", true);
                editor.commit();
            }
        }
    }

    /**
     * Muestra el mensaje (alertDialog) para poder conceder los permisos para
     * escritura.
     */
    private void alertaSegundoIntento() {
        String tituloAlerta = null;
        if (tipo.equals(TIPO_ADJUNTAR)) {
            tituloAlerta = mActivity.getString(R.string.dialog_msj_permiso_sd_adjuntar);
        } else if (tipo.equals(TIPO_DESCARGAR)) {
            tituloAlerta = mActivity.getString(R.string.dialog_msj_permiso_sd_descarga);
        }
        AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
        ab.setMessage(tituloAlerta)
                .setPositiveButton(mActivity.getString(R.string.dialog_continuar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(mActivity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_WRITE_EXTERNAL_STORAGE_2);
                            }
                        }).setNegativeButton(mActivity.getString(R.string.dialog_ahora_no), null).show();
    }

    /**
     * El método <b>alertaConfiguracion</b> aparecerá muestra el mensaje
     * (alertDialog) y redirecciona a los ajustes de permisos, en caso se
     * niegue.
     */
    private void alertaConfiguracion() {
        String tituloAlerta = null;
        if (tipo.equals(TIPO_ADJUNTAR)) {
            tituloAlerta = mActivity.getString(R.string.dialog_msj_permiso_sd_adjuntar_3);
        } else if (tipo.equals(TIPO_DESCARGAR)) {
            tituloAlerta = mActivity.getString(R.string.dialog_msj_permiso_sd_descarga_3);
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
        ab.setMessage(tituloAlerta)
                .setPositiveButton(mActivity.getString(R.string.dialog_continuar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings();
                    }
                }).setNegativeButton(mActivity.getString(R.string.dialog_ahora_no), null).show();
    }

    /**
     * Redirecciona a los ajustes de permisos para que elija SI o NO si quiere
     * conceder el permiso.
     */
    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + mActivity.getPackageName());
        intent.setData(uri);
        mActivity.startActivity(intent);
    }

    public abstract void success();

}
