/*
 * Covers the startup check that decides where the app opens. With no session it goes to client
 * identification; with stored credentials it logs in again and opens the main screen. A stored
 * password the server refuses leads to the login form with the server's message. With no network
 * it shows an alert and sends nothing, and without Play services it shows that dialog and stays.
 */
package pe.solnonia.colegiosfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pe.solnonia.colegiosfap.AyudaPrueba.assertActividad;
import static pe.solnonia.colegiosfap.AyudaPrueba.esperarActividad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.solnonia.colegiosfap.util.DatosSesion;

@RunWith(RobolectricTestRunner.class)
public class ActivityVerificarLoginTest {

    @Test
    public void sinSesionAbreIdentificacion() throws Exception {
        // Only the device is prepared and no client is identified, so no session exists.
        AyudaPrueba.prepararDispositivo();
        Robolectric.setupActivity(ActivityVerificarLogin.class);
        assertActividad(ActivityIdentificadorCliente.class, esperarActividad());
    }

    @Test
    public void conSesionVuelveAIniciarSesion() throws Exception {
        AyudaPrueba.iniciarSesion("alumno01", "clave01");
        Robolectric.setupActivity(ActivityVerificarLogin.class);
        assertActividad(ActivityMainFragment.class, esperarActividad());

        // A stored password that the server no longer takes: its message, then the login form.
        DatosSesion.getInstance().setContrasena("otra");
        // Setting up the activity again reruns the check with the changed password.
        Robolectric.setupActivity(ActivityVerificarLogin.class);
        assertActividad(ActivityLogin.class, esperarActividad());
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinConexionMuestraAlertaYNoEnviaNada() throws Exception {
        AyudaPrueba.iniciarSesion("alumno01", "clave01");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityVerificarLogin activity = Robolectric.setupActivity(ActivityVerificarLogin.class);

        TextView mensaje = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.msj_error_internet), mensaje.getText().toString());
        // The bar shows only while the request runs.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBarVerificarLogin).getVisibility());
        // No activity started, so the check stops at the alert.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sinPlayServicesMuestraSuDialogoYSeQueda() {
        // prepararDispositivo is not called, so the Play services package is not installed and the
        // check stops at Play's own dialog.
        ActivityVerificarLogin activity = Robolectric.setupActivity(ActivityVerificarLogin.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
