package pe.solnonia.colegiosfap.util;

/**
 * Esta clase contiene configuraciones importantes que determina en el código de
 * la app (Java) el proceso que se debe seguir.
 */
public class ConfigApp {

    private ConfigApp() {
    }

    /**
     * <b>CODIGO_CLIENTE</b>
     * Verificar el codigo del cliente
     */
    public static final String CODIGO_CLIENTE = "180801";

    /**
     * <b>CLIENTE_PERSONALIZADO</b>
     * Si es <b>TRUE</b> la app sera personalizada, es decir se determina por el
     * codigo de CODIGO_CLIENTE.
     * Si es <b>FALSE</b> la app sera un demo, es decir para probar el login de
     * todos los clientes.
     */
    public static final boolean CLIENTE_PERSONALIZADO = true;
}
