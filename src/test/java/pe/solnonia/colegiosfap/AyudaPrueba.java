package pe.solnonia.colegiosfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import servidorescolar.ServidorServicios;

/**
 * What the tests share: a device with Play services whose HTTP reaches the stand-in server, and
 * the waits for the app's requests, which finish on real threads.
 */
final class AyudaPrueba {
    private static ServidorServicios servidor;

    private AyudaPrueba() {
    }

    static void prepararDispositivo() throws Exception {
        if (servidor == null) {
            servidor = new ServidorServicios(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(servidor.getPuerto()));
        }
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void esperar(Callable<Boolean> condicion) throws Exception {
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("la condición no se cumplió");
            }
            Thread.sleep(20);
        }
    }

    /** The next activity that the app starts, once it starts one. */
    static Intent esperarActividad() throws Exception {
        final Intent[] siguiente = new Intent[1];
        esperar(() -> (siguiente[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return siguiente[0];
    }

    /** Gives the app's requests time to answer, then checks that no activity was started. */
    static void esperarSinActividad() throws Exception {
        long limite = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static void assertActividad(Class<? extends Activity> esperada, Intent intent) {
        assertEquals(esperada.getName(), intent.getComponent().getClassName());
    }

    static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** Identifies the fixed client through the app's own screen, which then opens the login form. */
    static void identificarCliente() throws Exception {
        prepararDispositivo();
        Robolectric.setupActivity(ActivityIdentificadorClientePersonalizado.class);
        assertActividad(ActivityLogin.class, esperarActividad());
    }

    /** Identifies the fixed client and logs in through the app's own screens, as a user does. */
    static void iniciarSesion(String usuario, String contrasena) throws Exception {
        identificarCliente();
        ActivityLogin login = Robolectric.setupActivity(ActivityLogin.class);
        escribir(login, R.id.txtLoginUsuario, usuario);
        escribir(login, R.id.txtLoginContrasena, contrasena);
        login.findViewById(R.id.btnLogin).performClick();
        assertActividad(ActivityMainFragment.class, esperarActividad());
    }
}
