/*
 * Checks that identifying through the customized screen fills the session singleton with the fixed
 * client's ID, its shield image URL and six app colors, all as the local ServidorServicios answers
 * them.
 */
package pe.solnonia.colegiosfap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pe.solnonia.colegiosfap.util.DatosSesion;

@RunWith(RobolectricTestRunner.class)
public class ActivityIdentificadorClientePersonalizadoTest {

    @Test
    public void identificaAlClienteFijo() throws Exception {
        AyudaPrueba.identificarCliente();

        DatosSesion sesion = DatosSesion.getInstance();
        assertEquals("180801", sesion.getIdCliente());
        assertEquals("http://colegio180801.example/img/escudo.png", sesion.getUrlEscudoCliente());
        // The six colors are joined in getter order (app background, bar, button, menu, input
        // text, button text), so one comparison shows which of them differs.
        assertEquals("#E8EEF7 #1E50A0 #C62828 #16396F #212121 #FFFFFF",
                String.join(" ", sesion.getColorFondoApp(), sesion.getColorFondoBarra(), sesion.getColorFondoBoton(),
                        sesion.getColorFondoMenu(), sesion.getColorTextoInput(), sesion.getColorTextoBoton()));
    }
}
