package pe.solnonia.colegiosfap.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import pe.solnonia.colegiosfap.R;
import pe.solnonia.colegiosfap.util.PermisoAlmacenamiento;

/**
 * Lets a page's file input attach a file, but only after storage permission is granted.
 * PermisoAlmacenamiento calls success() when it is, and that opens the file chooser.
 */
public class ChomeClientWebView {
    /**
     * WebViewClass sends a permission result here only when its code is one of these two. They
     * must differ from DescargaWebView's codes.
     */
    public static int requestCodeAlmacenamiento = 30;
    public static int requestCodeAlmacenamiento2 = 40;
    private static final int requestCodeSeleccionArchivo = 50;

    private PermisoAlmacenamiento permisoAlmacenamiento;
    private Activity c_activity;
    private ValueCallback<Uri[]> c_filePathCallback;

    public ChomeClientWebView(Activity activity) {
        c_activity = activity;
        permisoAlmacenamiento = new PermisoAlmacenamiento(activity,
                PermisoAlmacenamiento.TIPO_ADJUNTAR,
                requestCodeAlmacenamiento,
                requestCodeAlmacenamiento2) {
            @Override
            public void success() {
                seleccionarArchivo();
            }
        };
    }

    public class mWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // A page waits for an answer to each file input, so one left unanswered gets none.
            if (c_filePathCallback != null) {
                c_filePathCallback.onReceiveValue(null);
            }
            c_filePathCallback = filePathCallback;
            permisoAlmacenamiento.verificarPermiso();
            return true;
        }
    }

    private void seleccionarArchivo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        c_activity.startActivityForResult(Intent.createChooser(intent,
                c_activity.getString(R.string.title_adjuntar_archivo)), requestCodeSeleccionArchivo);
    }

    public void onRequestPermissionsResultChomeClient(int requestCode, String[] permissions, int[] grantResults) {
        permisoAlmacenamiento.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hands the chosen file to the page, or null when the choice was cancelled.
     */
    public void onActivityResultWebView(int requestCode, int resultCode, Intent data) {
        if (requestCode != requestCodeSeleccionArchivo || c_filePathCallback == null) {
            return;
        }
        Uri[] archivos = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            archivos = new Uri[]{data.getData()};
        }
        c_filePathCallback.onReceiveValue(archivos);
        c_filePathCallback = null;
    }
}
