/*
 * Checks, through the login screen under Robolectric, that the client's crest is downloaded and
 * stored in DatosSesion as a string with the time it was saved. It then checks that a later
 * display keeps that time even when the URL changes, and that the crest is fetched and saved anew
 * once the stored time is six days old.
 */
package pe.solnonia.colegiosfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static pe.solnonia.colegiosfap.AyudaPrueba.esperar;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pe.solnonia.colegiosfap.util.DatosSesion;

@RunWith(RobolectricTestRunner.class)
public class DescargarImgEscudoTest {

    /**
     * Each call builds a new ActivityLogin, so each call makes one fresh attempt to load the
     * crest. It then polls until the crest view turns visible and requires that view to hold a
     * drawable.
     */
    private ImageView mostrarEscudo() throws Exception {
        ImageView escudo = Robolectric.setupActivity(ActivityLogin.class).findViewById(R.id.imgEscudoLogin);
        esperar(() -> escudo.getVisibility() == View.VISIBLE);
        assertNotNull(escudo.getDrawable());
        return escudo;
    }

    @Test
    public void descargaElEscudoYLoGuardaCincoDias() throws Exception {
        AyudaPrueba.identificarCliente();
        DatosSesion sesion = DatosSesion.getInstance();

        // The first display must give a drawable 64 wide and leave a non-empty crest string in the
        // session.
        assertEquals(64, mostrarEscudo().getDrawable().getIntrinsicWidth());
        assertFalse(sesion.getImgEscudoString().isEmpty());
        long guardado = sesion.getTimeEscudoCliente();

        // Within five days it comes from the preferences, even where the URL no longer answers.
        sesion.setUrlEscudoCliente("http://colegio180801.example/img/ninguno.png");
        mostrarEscudo();
        assertEquals(guardado, (long) sesion.getTimeEscudoCliente());

        // Past five days it is downloaded again.
        sesion.setUrlEscudoCliente("http://colegio180801.example/img/escudo.png");
        // 6 * 86400000L is 518,400,000 ms, so the saved time is moved six days back, past the
        // five-day window.
        sesion.setTimeEscudoCliente(guardado - 6 * 86400000L);
        mostrarEscudo();
        // The new download may finish after the view is shown, so the test waits until the stored
        // time changes before it asserts.
        esperar(() -> sesion.getTimeEscudoCliente() != guardado - 6 * 86400000L);
        assertNotEquals(guardado - 6 * 86400000L, (long) sesion.getTimeEscudoCliente());
    }
}
