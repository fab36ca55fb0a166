package pe.solnonia.colegiosfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static pe.solnonia.colegiosfap.AyudaPrueba.assertActividad;
import static pe.solnonia.colegiosfap.AyudaPrueba.esperar;
import static pe.solnonia.colegiosfap.AyudaPrueba.esperarActividad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.solnonia.colegiosfap.util.DatosSesion;

@RunWith(RobolectricTestRunner.class)
public class ActivityIdentificadorClienteTest {

    @Test
    public void identificaPorIdEscrito() throws Exception {
        AyudaPrueba.prepararDispositivo();
        ActivityIdentificadorCliente activity = Robolectric.setupActivity(ActivityIdentificadorCliente.class);
        // ConfigApp.CLIENTE_PERSONALIZADO is true: the fixed-client screen is opened.
        assertActividad(ActivityIdentificadorClientePersonalizado.class, esperarActividad());

        AyudaPrueba.escribir(activity, R.id.txtIdentificadorId, "   ");
        activity.findViewById(R.id.btnIdentificadorContinuar).performClick();
        assertEquals(activity.getString(R.string.identificador_act_msj_id_vacio), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        AyudaPrueba.escribir(activity, R.id.txtIdentificadorId, "999999");
        activity.findViewById(R.id.btnIdentificadorContinuar).performClick();
        esperar(() -> "No existe un colegio con el ID 999999".equals(ShadowToast.getTextOfLatestToast()));

        AyudaPrueba.escribir(activity, R.id.txtIdentificadorId, "270402");
        activity.findViewById(R.id.btnIdentificadorContinuar).performClick();
        assertActividad(ActivityLogin.class, esperarActividad());
        assertEquals("270402", DatosSesion.getInstance().getIdCliente());
        assertEquals("#2E7D32", DatosSesion.getInstance().getColorFondoBarra());

        // Cancelling the progress dialog cancels the request: its toast, and no screen follows.
        activity.findViewById(R.id.btnIdentificadorContinuar).performClick();
        ShadowDialog.getLatestDialog().cancel();
        AyudaPrueba.esperarSinActividad();
        assertEquals(activity.getString(R.string.act_msj_rest_cancelado), ShadowToast.getTextOfLatestToast());
    }
}
