/*
 * Exercises the main screen after a real login made before each test: the POST that opens the
 * portal, the colors taken from the session, the side menu's JavaScript bridge, the rules its
 * WebViewClient applies to links and errors, the options menu and the back button.
 * ShadowWebViewPost records the WebView's POSTs in a static list, which each test clears first
 * because a static list outlives a single test. Pages are never rendered; every check reads the
 * content WebView through pagina() and Robolectric's shadow.
 */
package pe.solnonia.colegiosfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pe.solnonia.colegiosfap.AyudaPrueba.assertActividad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.solnonia.colegiosfap.util.DatosSesion;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebViewPost.class)
public class ActivityMainFragmentTest {
    /**
     * Base of every portal URL the tests expect; the session's login URL, served at
     * identification, is this base plus ingresar.
     */
    private static final String PAGINAS = "http://colegio180801.example/portal/";
    /** A page's image that fails to load, as the WebView reports it. */
    private static final WebResourceRequest PETICION_DE_IMAGEN = new WebResourceRequest() {
        public Uri getUrl() { return Uri.parse(PAGINAS + "img/foto.png"); }
        // Not the main frame: errors from such subresources load no error page and do not
        // interrupt a logout, as the tests below check.
        public boolean isForMainFrame() { return false; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return false; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
    };
    /**
     * Paired with PETICION_DE_IMAGEN; only the request's subresource origin matters to the
     * assertions.
     */
    private static final WebResourceError ERROR_DE_RED = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
        public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
    };
    private ActivityMainFragment activity;

    @Before
    public void iniciarSesion() throws Exception {
        ShadowWebViewPost.posts.clear();
        // The ampersand in the password checks that the login POST URL-encodes it, which shows up
        // as clave%2605 below.
        AyudaPrueba.iniciarSesion("madre01", "clave&05");
        activity = Robolectric.setupActivity(ActivityMainFragment.class);
    }

    private WebView pagina() {
        return activity.findViewById(R.id.webViewContenido);
    }

    @Test
    public void muestraElMenuYLaPaginaDeInicio() throws Exception {
        // The first POST is the portal login: user, encoded password, app version, the session's
        // push token as txtHash, and txtNotificacion.
        assertEquals(PAGINAS + "ingresar?txtUsuario=madre01&txtContrasena=clave%2605&txtVersionApp=1.0&txtHash="
                + DatosSesion.getInstance().getTokenGcm() + "&txtNotificacion=N", ShadowWebViewPost.posts.get(0));

        // The action bar keeps its background in a private field, so reflection reads it to
        // compare with the bar color served for the client, #1E50A0; the side menu uses the menu
        // color, #16396F.
        Field fondoBarra = android.support.v7.widget.ActionBarContainer.class.getDeclaredField("mBackground");
        fondoBarra.setAccessible(true);
        Object barra = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        assertEquals(Color.parseColor("#1E50A0"), ((ColorDrawable) fondoBarra.get(barra)).getColor());
        ListView menu = activity.findViewById(R.id.list_menulateral);
        assertEquals(Color.parseColor("#16396F"), ((ColorDrawable) menu.getBackground()).getColor());

        // The drawer's WebView shows the menu HTML stored at login, and its entries call back
        // through the AndroidJs object registered on it.
        WebView menuWeb = activity.findViewById(R.id.menuWeb);
        assertEquals(DatosSesion.getInstance().getMenuHtml(), shadowOf(menuWeb).getLastLoadDataWithBaseURL().data);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened so that choosing an entry has a drawer to close; the page is
        // checked only after the closing frames run below.
        drawer.openDrawer(GravityCompat.START, false);
        Object androidJs = shadowOf(menuWeb).getJavascriptInterface("AndroidJs");
        Method displayWebView = androidJs.getClass().getMethod("displayWebView", String.class, String.class);
        // The bridge object's class may not be public, so setAccessible lets reflection invoke its
        // method.
        displayWebView.setAccessible(true);
        displayWebView.invoke(androidJs, "Notas", PAGINAS + "notas");
        // Robolectric draws no frames: the test draws the drawer's closing animation.
        for (int frame = 0; frame < 60; frame++) {
            // Sixty steps of 16 ms advance the main looper's clock by 960 ms in total, with
            // computeScroll run after each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertEquals(PAGINAS + "notas", shadowOf(pagina()).getLastLoadedUrl());
        // The first argument of displayWebView becomes the action bar title, and the second is the
        // URL loaded.
        assertEquals("Notas", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void abreLosEnlacesDelColegioEnLaAppYLosDemasFuera() throws Exception {
        WebView pagina = pagina();
        WebViewClient cliente = shadowOf(pagina).getWebViewClient();
        // True means the client loads the link itself, and a URL under the portal stays in the
        // WebView.
        assertTrue(cliente.shouldOverrideUrlLoading(pagina, PAGINAS + "horario"));
        assertEquals(PAGINAS + "horario", shadowOf(pagina).getLastLoadedUrl());
        // Loads made by the client carry an extra User-Agent header that begins with "cubicolapp"
        // and a space.
        assertTrue(shadowOf(pagina).getLastAdditionalHttpHeaders().get("User-Agent").startsWith("cubicolapp "));
        View capa = activity.findViewById(R.id.layoutProgressBarWebView);
        // The loading overlay follows the page: it is shown when the page starts and hidden when
        // it finishes.
        cliente.onPageStarted(pagina, PAGINAS + "horario", null);
        assertEquals(View.VISIBLE, capa.getVisibility());
        cliente.onPageFinished(pagina, PAGINAS + "horario");
        assertEquals(View.GONE, capa.getVisibility());

        // This host begins with the portal's host name, so a check comparing only the start of the
        // URL string would keep it in the app; instead it is sent out in an ACTION_VIEW intent.
        assertTrue(cliente.shouldOverrideUrlLoading(pagina, "http://colegio180801.example.otro.example/"));
        Intent ver = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://colegio180801.example.otro.example/", ver.getAction() + " " + ver.getDataString());
        // From here Robolectric starts only intents that some activity resolves, so a scheme
        // nothing handles fails and the client shows its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        cliente.shouldOverrideUrlLoading(pagina, "desconocido:enlace");
        assertEquals(activity.getString(R.string.toast_error_abrir_enlace_externo), ShadowToast.getTextOfLatestToast());

        // An error on a subresource leaves the page alone, with no error HTML loaded.
        cliente.onReceivedError(pagina, PETICION_DE_IMAGEN, ERROR_DE_RED);
        assertNull(shadowOf(pagina).getLastLoadData());
        // The older error callback reports no frame; for the page's own URL, the client loads its
        // error HTML.
        cliente.onReceivedError(pagina, WebViewClient.ERROR_HOST_LOOKUP, "error", PAGINAS + "horario");
        assertTrue(shadowOf(pagina).getLastLoadData().data.contains("Error al cargar"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric reports no connection, and a portal link then
        // loads the offline notice instead of the page.
        shadowOf(cm).setActiveNetworkInfo(null);
        cliente.shouldOverrideUrlLoading(pagina, PAGINAS + "notas");
        assertTrue(shadowOf(pagina).getLastLoadData().data.contains("Sin conexión a internet"));
    }

    @Test
    public void menuDeOpciones() throws Exception {
        // RoboMenu lets onCreatePanelMenu inflate the options menu, so its items can be looked up
        // by id.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        WebView pagina = pagina();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_inicio));
        assertEquals(PAGINAS + "inicio", shadowOf(pagina).getLastLoadedUrl());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_sidebar_right));
        // The right sidebar is toggled by JavaScript run in the page, aimed at
        // aside#sidebar-right.
        assertTrue(shadowOf(pagina).getLastEvaluatedJavascript().contains("aside#sidebar-right"));

        // Following the link records notas as the current page. The blank load after it shows that
        // refresh loads that remembered URL, not the one shown last, and also calls reload once.
        shadowOf(pagina).getWebViewClient().shouldOverrideUrlLoading(pagina, PAGINAS + "notas");
        pagina.loadUrl("about:blank");
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refrescar_webview));
        assertEquals(PAGINAS + "notas", shadowOf(pagina).getLastLoadedUrl());
        assertEquals(1, shadowOf(pagina).getReloadInvocations());

        // Logout takes two steps: the portal's salir page loads first, and the session is cleared
        // only when that page finishes.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_cerrar_sesion));
        assertEquals(PAGINAS + "salir", shadowOf(pagina).getLastLoadedUrl());
        // A subresource error in between does not cut the logout short, so the session is still
        // logged in.
        shadowOf(pagina).getWebViewClient().onReceivedError(pagina, PETICION_DE_IMAGEN, ERROR_DE_RED);
        assertTrue(DatosSesion.getInstance().estaLogueado());
        shadowOf(pagina).getWebViewClient().onPageFinished(pagina, PAGINAS + "salir");
        assertFalse(DatosSesion.getInstance().estaLogueado());
        // Logging out empties the stored password and returns to client identification.
        assertEquals("", DatosSesion.getInstance().getContrasena());
        assertActividad(ActivityIdentificadorCliente.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void atrasRecorreElHistorialYLuegoPreguntaAntesDeSalir() {
        // While the page has history, back goes to the previous page.
        shadowOf(pagina()).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(pagina()).getGoBackInvocations());

        shadowOf(pagina()).setCanGoBack(false);
        // With no history left, back asks before leaving, and the negative button closes the
        // dialog and keeps the activity running.
        activity.onBackPressed();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView mensaje = dialogo.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.dialog_msj_salir_app), mensaje.getText().toString());
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // An AlertDialog's button dismisses it through a message on the main looper, so the looper
        // is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogo.isShowing());
        assertFalse(activity.isFinishing());
    }
}
