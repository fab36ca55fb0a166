/*
 * Checks that ActivityIdentificadorCliente, when a client ID is already stored, skips its own
 * form, starts the customized identification screen and finishes itself.
 */
package pe.solnonia.colegiosfap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pe.solnonia.colegiosfap.AyudaPrueba.assertActividad;
import static pe.solnonia.colegiosfap.AyudaPrueba.esperarActividad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pe.solnonia.colegiosfap.util.DatosSesion;

@RunWith(RobolectricTestRunner.class)
public class ActivityIdentificadorClienteTest {

    @Test
    public void conIdGuardadoAbreSoloLaPantallaDelClienteFijo() throws Exception {
        // A client ID stays stored, as after a logout.
        AyudaPrueba.identificarCliente();
        // Guards the precondition, so a failure here points at identification rather than at the
        // activity under test.
        assertFalse(DatosSesion.getInstance().getIdCliente().isEmpty());

        ActivityIdentificadorCliente activity = Robolectric.setupActivity(ActivityIdentificadorCliente.class);
        assertActividad(ActivityIdentificadorClientePersonalizado.class, esperarActividad());
        // Half a second with no second start shows the customized screen is opened only once.
        AyudaPrueba.esperarSinActividad();
        assertTrue(activity.isFinishing());
    }
}
