/*
 * Shows the login form, styled with the colours held in DatosSesion and the crest image fetched by
 * DescargarImgEscudo. Pressing the button checks that user and password are non-empty after
 * trimming. Then, if alertaConexion allows it, it shows a cancelable progress dialog and sends the
 * client ID, user and password through LoginRest. Success opens ActivityMainFragment and finishes
 * this screen, while an error or a cancel closes the dialog and reports through a single, replaced
 * toast.
 */
package pe.solnonia.colegiosfap;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import pe.solnonia.colegiosfap.rest.DescargarImgEscudo;
import pe.solnonia.colegiosfap.rest.LoginRest;
import pe.solnonia.colegiosfap.util.ConexionInternet;
import pe.solnonia.colegiosfap.util.DatosSesion;

public class ActivityLogin extends AppCompatActivity {
    /**
     * Set in onCreate and read later by the image callback.
     */
    private ImageView imagenLogoEscudo;

    private Toast myToast = null;
    private ConexionInternet conexionInternet = new ConexionInternet();
    /**
     * Read once when the activity object is constructed, so a client ID saved afterwards in
     * DatosSesion is not seen by this instance.
     */
    private String idCliente = DatosSesion.getInstance().getIdCliente();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //Colors:
        RelativeLayout fondo = (RelativeLayout) findViewById(R.id.loginFondoApp);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // session colour must be in a form it accepts, such as #RRGGBB.
        fondo.setBackgroundColor(Color.parseColor(DatosSesion.getInstance().getColorFondoApp()));


        //Cargamos el logo:
        imagenLogoEscudo = (ImageView) findViewById(R.id.imgEscudoLogin);
        // Kept hidden until setImagen delivers a bitmap, so nothing shows in its place while the
        // crest loads.
        imagenLogoEscudo.setVisibility(View.INVISIBLE);
        DescargarImgEscudo dImg = new DescargarImgEscudo(this){
            @Override
            public void setImagen(Bitmap result){
                imagenLogoEscudo.setVisibility(View.VISIBLE);
                imagenLogoEscudo.setImageBitmap(result);
            }
        };
        dImg.cargarImagen();

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.login_act_iniciando_sesion));
        // Cancelable, so back dismisses it and the listener below stops the login request.
        progressDialog.setCancelable(true);

        final LoginRest loginRest = new LoginRest(this){
            @Override
            public void success() {
                progressDialog.dismiss();
                redirectMainApp();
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
                //Detener peticiones
                loginRest.cancelar();
                mostrarToast(getString(R.string.act_msj_rest_cancelado));
            }
        });

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setBackgroundColor(Color.parseColor(DatosSesion.getInstance().getColorFondoBoton()));
        btnLogin.setTextColor(Color.parseColor(DatosSesion.getInstance().getColorTextoBoton()));
        final EditText txtUsuario = (EditText) findViewById(R.id.txtLoginUsuario);
        txtUsuario.setTextColor(Color.parseColor(DatosSesion.getInstance().getColorTextoInput()));
        final EditText txtContrasena = (EditText) findViewById(R.id.txtLoginContrasena);
        txtContrasena.setTextColor(Color.parseColor(DatosSesion.getInstance().getColorTextoInput()));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String usuario = txtUsuario.getText().toString().trim();
                final String contrasena = txtContrasena.getText().toString().trim();
                // Checks the user first, so with both fields blank only the missing-user message
                // appears.
                if(usuario.isEmpty()){
                    mostrarToast(getString(R.string.login_act_msj_usuario_vacio));
                }else if(contrasena.isEmpty()) {
                    mostrarToast(getString(R.string.login_act_msj_contrasena_vacio));
                }else{
                    if (myToast != null) myToast.cancel();
                    if(conexionInternet.alertaConexion(ActivityLogin.this)){
                        progressDialog.show();
                        // idCliente is the value captured when the activity was constructed, not
                        // one read again from DatosSesion.
                        loginRest.ejecutar(idCliente,usuario,contrasena);
                    }
                }

            }
        });

    }

    private void redirectMainApp(){
        Intent intent = new Intent(this, ActivityMainFragment.class);
        startActivity(intent);
        finish();
    }

    /**
     * Cancels any visible toast before showing msg, so rapid errors replace each other instead of
     * piling up.
     */
    private void mostrarToast(String msg) {
        if (myToast != null) myToast.cancel();
        myToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        myToast.show();
    }


}
