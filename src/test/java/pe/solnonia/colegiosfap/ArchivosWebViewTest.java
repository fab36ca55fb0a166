/*
 * Tests downloads and file attachments from the portal pages, each gated on
 * WRITE_EXTERNAL_STORAGE. The download listener and the chrome client each ask with their own
 * request codes, and responder hands the user's answer back through the activity's
 * onRequestPermissionsResult, which routes it by that code. The refusal test walks the whole
 * sequence: a plain refusal, a rationale dialog that asks again, and finally a dialog that sends
 * the user to the app's settings.
 */
package pe.solnonia.colegiosfap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** Downloads and file attach from the pages, with the storage permission first. */
@RunWith(RobolectricTestRunner.class)
public class ArchivosWebViewTest {
    private static final String PERMISO = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private ActivityMainFragment activity;
    private WebView pagina;

    @Before
    public void abrirPaginaPrincipal() throws Exception {
        AyudaPrueba.iniciarSesion("alumno01", "clave01");
        activity = Robolectric.setupActivity(ActivityMainFragment.class);
        pagina = activity.findViewById(R.id.webViewContenido);
    }

    /** The user's answer to the last permission request, which the system hands back to the activity. */
    private void responder(boolean concedido) {
        // Recording the grant lets later permission checks see it, which the second attach below
        // needs to open the chooser without asking again.
        if (concedido) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISO);
        }
        // The code is read from the last request, so the answer reaches whichever request the app
        // just made.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{PERMISO}, new int[]{concedido ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private String mensajeDelDialogo() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void pulsarContinuar() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work and the dialog's dismissal run from the main looper, so it is idled
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void descargar(String url) {
        // The disposition names boleta.pdf and the MIME type is application/pdf, the values the
        // download request is checked against below.
        shadowOf(pagina).getDownloadListener().onDownloadStart(url, "navegador", "attachment; filename=boleta.pdf",
                "application/pdf", 1024);
    }

    @Test
    public void descargaConPermisoCookiesYNombreLibre() throws Exception {
        String url = "http://colegio180801.example/portal/boleta";
        // The download request must carry this cookie under the header name "cookie".
        CookieManager.getInstance().setCookie(url, "sesion=abc123");
        // As on a device, the public Downloads folder lies in the external storage directory.
        Path almacenamiento = RuntimeEnvironment.getTempDirectory().create("almacenamiento");
        ShadowEnvironment.setExternalStorageDirectory(almacenamiento);
        ShadowEnvironment.setExternalStoragePublicDirectory(almacenamiento);
        File descargas = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        descargas.mkdirs();
        // A boleta.pdf already exists in Downloads, so the download must take the next free name,
        // boleta(1).pdf.
        new File(descargas, "boleta.pdf").createNewFile();

        descargar(url);
        // 10 is the download's first request code; it differs from the attach codes, 30 and 40, so
        // the activity can route each answer.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        responder(true);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Waits, polling the main looper, until DownloadManager holds exactly one request.
        AyudaPrueba.esperar(() -> shadowOf(dm).getRequestCount() == 1);

        ShadowDownloadManager.ShadowRequest pedido = shadowOf(shadowOf(dm).getRequest(0));
        // Title and destination both use boleta(1).pdf: the disposition's boleta.pdf with (1)
        // added before the extension, because that name was taken.
        assertEquals(url + " application/pdf boleta(1).pdf", pedido.getUri() + " " + pedido.getMimeType() + " " + pedido.getTitle());
        assertEquals(Uri.fromFile(new File(descargas, "boleta(1).pdf")), pedido.getDestination());
        assertTrue(pedido.getRequestHeaders().contains(new Pair<>("cookie", "sesion=abc123")));
        // The header copies the WebView's current User-Agent string.
        assertTrue(pedido.getRequestHeaders().contains(
                new Pair<>("User-Agent", pagina.getSettings().getUserAgentString())));
    }

    @Test
    public void rechazadoPideDeNuevoConSuDialogoYLuegoLlevaALosAjustes() {
        descargar("http://colegio180801.example/portal/boleta");
        responder(false);

        // Refused once, the system asks for a rationale: the "descarga" dialog, whose Continue asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISO, true);
        descargar("http://colegio180801.example/portal/boleta");
        assertEquals(activity.getString(R.string.dialog_msj_permiso_sd_descarga), mensajeDelDialogo());
        pulsarContinuar();
        // 20 is the code of the request made again from the rationale dialog.
        assertEquals(20, shadowOf(activity).getLastRequestedPermission().requestCode);
        responder(false);

        // A refusal with no rationale left, as after "don't ask again", shows a third dialog whose
        // Continue opens this app's details in Settings instead of asking.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISO, false);
        descargar("http://colegio180801.example/portal/boleta");
        assertEquals(activity.getString(R.string.dialog_msj_permiso_sd_descarga_3), mensajeDelDialogo());
        pulsarContinuar();
        Intent ajustes = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:pe.solnonia.colegiosfap",
                ajustes.getAction() + " " + ajustes.getDataString());
    }

    @Test
    public void adjuntaElArchivoElegido() {
        // A one-element array lets the lambda store what the page receives.
        final Uri[][] entregado = new Uri[1][];
        ValueCallback<Uri[]> callback = valor -> entregado[0] = valor;

        // The rationale shows first, so the attach dialog's Continue makes the request with code
        // 40.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISO, true);
        shadowOf(pagina).getWebChromeClient().onShowFileChooser(pagina, callback, null);
        assertEquals(activity.getString(R.string.dialog_msj_permiso_sd_adjuntar), mensajeDelDialogo());
        pulsarContinuar();
        assertEquals(40, shadowOf(activity).getLastRequestedPermission().requestCode);
        responder(true);

        // The chooser wraps an ACTION_GET_CONTENT intent in its EXTRA_INTENT extra.
        ShadowActivity.IntentForResult selector = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, selector.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) selector.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri archivo = Uri.parse("content://documentos/tarea.docx");
        // The result comes back through the activity with the chooser's own request code, which
        // ChomeClientWebView matches before answering the page.
        activity.onActivityResult(selector.requestCode, Activity.RESULT_OK, new Intent().setData(archivo));
        assertArrayEquals(new Uri[]{archivo}, entregado[0]);

        // With the permission granted, the chooser opens at once; a cancelled choice gives the page null.
        shadowOf(pagina).getWebChromeClient().onShowFileChooser(pagina, callback, null);
        int codigo = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // A cancelled result with null data still answers the page, so the page is not left
        // waiting.
        activity.onActivityResult(codigo, Activity.RESULT_CANCELED, null);
        assertNull(entregado[0]);
    }
}
