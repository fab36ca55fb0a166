/*
 * Drives the login form the way a user does and checks each outcome against the toasts and the
 * session singleton. Empty fields are rejected before any progress dialog opens. A wrong password
 * comes back from the server as a toast and leaves the stored user empty. Cancelling the progress
 * dialog aborts the request. The right password opens ActivityMainFragment and stores the
 * credentials, login URL, menu HTML and push token.
 */
package pe.solnonia.colegiosfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pe.solnonia.colegiosfap.AyudaPrueba.assertActividad;
import static pe.solnonia.colegiosfap.AyudaPrueba.escribir;
import static pe.solnonia.colegiosfap.AyudaPrueba.esperar;
import static pe.solnonia.colegiosfap.AyudaPrueba.esperarActividad;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.solnonia.colegiosfap.util.DatosSesion;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Test
    public void iniciaSesionConElServicioDelCliente() throws Exception {
        AyudaPrueba.identificarCliente();
        ActivityLogin activity = Robolectric.setupActivity(ActivityLogin.class);

        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(activity.getString(R.string.login_act_msj_usuario_vacio), ShadowToast.getTextOfLatestToast());
        escribir(activity, R.id.txtLoginUsuario, "padre01");
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(activity.getString(R.string.login_act_msj_contrasena_vacio), ShadowToast.getTextOfLatestToast());
        // With no progress dialog shown, neither empty-field check reached the network.
        assertNull(ShadowDialog.getLatestDialog());

        escribir(activity, R.id.txtLoginContrasena, "clave01");
        activity.findViewById(R.id.btnLogin).performClick();
        esperar(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected login stores no user, so the session stays logged out.
        assertTrue(DatosSesion.getInstance().getUsuario().isEmpty());

        // Cancelling the progress dialog cancels the login.
        activity.findViewById(R.id.btnLogin).performClick();
        // The request is now running on a real thread. Cancelling before it answers must keep it
        // from opening the main screen, which esperarSinActividad checks over half a second.
        ShadowDialog.getLatestDialog().cancel();
        AyudaPrueba.esperarSinActividad();
        assertEquals(activity.getString(R.string.act_msj_rest_cancelado), ShadowToast.getTextOfLatestToast());

        // The spaces are typed on purpose: the password stored below is clave02, so the input is
        // trimmed before it is sent and saved.
        escribir(activity, R.id.txtLoginContrasena, " clave02 ");
        activity.findViewById(R.id.btnLogin).performClick();
        assertActividad(ActivityMainFragment.class, esperarActividad());
        DatosSesion sesion = DatosSesion.getInstance();
        assertEquals("padre01 clave02 1808 http://colegio180801.example/portal/ingresar",
                String.join(" ", sesion.getUsuario(), sesion.getContrasena(), sesion.getClicod(), sesion.getUrlLoginWebView()));
        assertTrue(sesion.getMenuHtml().contains("AndroidJs.displayWebView('Pagos'"));
        // Kept only once the server took the push token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sesion.getTokenGcm());
    }
}
