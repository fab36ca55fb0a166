/*
 * Decides how the client code is obtained before login. When ConfigApp.CLIENTE_PERSONALIZADO is
 * set, it hands over to ActivityIdentificadorClientePersonalizado at once. Otherwise, if the
 * session already holds a client ID, it goes straight to ActivityLogin. If not, it shows a form
 * whose button sends the entered ID through IdentificadorClienteRest. A successful request opens
 * the login screen, while an error or a cancelled progress dialog shows a toast. Each path that
 * leaves the screen calls finish(), so this activity is removed from the back stack.
 */
package pe.solnonia.colegiosfap;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import pe.solnonia.colegiosfap.rest.IdentificadorClienteRest;
import pe.solnonia.colegiosfap.util.ConexionInternet;
import pe.solnonia.colegiosfap.util.ConfigApp;
import pe.solnonia.colegiosfap.util.DatosSesion;

public class ActivityIdentificadorCliente extends AppCompatActivity {
    private static final String TAG = "ActivityIdentificadorCliente";

    private ConexionInternet conexionInternet = new ConexionInternet();
    /**
     * The toast currently shown, kept so that each new message cancels the previous one instead of
     * queueing behind it.
     */
    private Toast myToast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ////Identificar al cliente para la versión personalizada, y remover la siguiente actividad
        if (ConfigApp.CLIENTE_PERSONALIZADO) {
            Intent intent = new Intent(this, ActivityIdentificadorClientePersonalizado.class);
            startActivity(intent);
            finish();
            // Returns before setContentView, so this layout is never inflated when the
            // personalised screen takes over.
            return;
        }

        ////Identificar al cliente con un ID variado, dependiendo del tipo de APP:
        setContentView(R.layout.activity_identificador_cliente);
        //Ingresar el ID del cliente solo la primera vez
        //Luego se debe verificar si ya existe el ID
        if(DatosSesion.getInstance().getIdCliente().isEmpty()){
            final EditText txtIdentificadorId = (EditText) findViewById(R.id.txtIdentificadorId);
            Button btnIdentificadorContinuar = (Button) findViewById(R.id.btnIdentificadorContinuar);

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.identificador_act_msj_progress));
            // Cancelable, so the back key dismisses the dialog, which fires the cancel listener
            // below and stops the request.
            progressDialog.setCancelable(true);

            // An anonymous subclass lets the request's outcome drive this screen's dialog and
            // navigation, and both callbacks dismiss the dialog first.
            final IdentificadorClienteRest identificadorClienteRest = new IdentificadorClienteRest(this){
                @Override
                public void success() {
                    progressDialog.dismiss();
                    redirectLogin();
                }
                @Override
                public void error(String msgError) {
                    progressDialog.dismiss();
                    mostrarToast(msgError);
                }
            };

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    identificadorClienteRest.cancelar();
                    mostrarToast(getString(R.string.act_msj_rest_cancelado));
                }
            });

            btnIdentificadorContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed, so input made only of spaces counts as empty and is rejected with a
                    // toast.
                    final String idCliente = txtIdentificadorId.getText().toString().trim();

                    if(idCliente.isEmpty()) {
                        mostrarToast(getString(R.string.identificador_act_msj_id_vacio));
                    }else{
                        // Hides any earlier validation toast before a new request starts.
                        if (myToast != null) myToast.cancel();
                        // The request is sent only when alertaConexion returns true; otherwise the
                        // dialog is not shown and the form stays as it is.
                        if(conexionInternet.alertaConexion(ActivityIdentificadorCliente.this)){
                            progressDialog.show();
                            identificadorClienteRest.ejecutar(idCliente);
                        }
                    }

                }
            });

        }else{
            redirectLogin();
        }
    }

    /**
     * Replaces any visible toast with msg, and is shared by the validation, error and cancel
     * paths.
     */
    private void mostrarToast(String msg) {
        if (myToast != null) myToast.cancel();
        myToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        myToast.show();
    }

    private void redirectLogin(){
        Intent intent = new Intent(ActivityIdentificadorCliente.this, ActivityLogin.class);
        startActivity(intent);
        finish();
    }
}
