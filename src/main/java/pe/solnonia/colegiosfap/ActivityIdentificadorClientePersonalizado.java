/*
 * Identifies the client for the custom build without user input. On creation it sends the fixed
 * ConfigApp.CODIGO_CLIENTE through IdentificadorClienteRest and shows a progress bar while the
 * request runs. On success it opens ActivityLogin and finishes; on error it hides the bar and
 * shows the message in a toast, leaving the user on this screen.
 */
package pe.solnonia.colegiosfap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import pe.solnonia.colegiosfap.rest.IdentificadorClienteRest;
import pe.solnonia.colegiosfap.util.ConexionInternet;
import pe.solnonia.colegiosfap.util.ConfigApp;

public class ActivityIdentificadorClientePersonalizado extends AppCompatActivity {
    private static final String TAG = "ActivityIdentificadorClientePersonalizado";

    private ConexionInternet conexionInternet = new ConexionInternet();
    private Toast myToast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identificador_cliente_personalizado);

        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBarIdentificadorClientePersonalizado);
        // Hidden until a request is actually sent, so it does not spin when alertaConexion
        // refuses.
        progressBar.setVisibility(View.INVISIBLE);

        final IdentificadorClienteRest identificadorClienteRest = new IdentificadorClienteRest(this){
            @Override
            public void success() {
                progressBar.setVisibility(View.INVISIBLE);
                redirectLogin();
            }
            @Override
            public void error(String msgError) {
                progressBar.setVisibility(View.INVISIBLE);
                mostrarToast(msgError);
            }
        };

        //IDENTIFICADOR DE CLIENTE DE LA VERSIÓN PERSONALIZADA =========================================
        //Requiere conexión a internet
        final String idCliente = ConfigApp.CODIGO_CLIENTE;

        // Without a connection no request is made, and the screen stays with the bar hidden;
        // nothing here tries again later.
        if(conexionInternet.alertaConexion(this)){
            progressBar.setVisibility(View.VISIBLE);
            identificadorClienteRest.ejecutar(idCliente);
        }

    }

    /**
     * Cancels the previous toast before showing msg, so messages do not stack.
     */
    private void mostrarToast(String msg) {
        if (myToast != null) myToast.cancel();
        myToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        myToast.show();
    }

    private void redirectLogin(){
        Intent intent = new Intent(ActivityIdentificadorClientePersonalizado.this, ActivityLogin.class);
        startActivity(intent);
        finish();
    }
}
