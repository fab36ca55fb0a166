/*
 * Decides where the app starts. It requires checkPlayServices to pass. Then, if DatosSesion
 * reports a logged-in session, it loads the crest and repeats the login with the stored client ID,
 * user and password through LoginRest. That opens ActivityMainFragment on success, or
 * ActivityLogin with a toast on error. Without a session it opens ActivityIdentificadorCliente,
 * and every redirect finishes this activity.
 */
package pe.solnonia.colegiosfap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import pe.solnonia.colegiosfap.rest.DescargarImgEscudo;
import pe.solnonia.colegiosfap.rest.LoginRest;
import pe.solnonia.colegiosfap.util.ConexionInternet;
import pe.solnonia.colegiosfap.util.DatosSesion;
import pe.solnonia.colegiosfap.util.Funciones;

public class ActivityVerificarLogin extends AppCompatActivity {
    private ImageView imagenLogoEscudo;

    private ConexionInternet conexionInternet = new ConexionInternet();
    private Funciones funciones = new Funciones();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verificar_login);

        final ProgressBar progressBarVerificar = (ProgressBar)findViewById(R.id.progressBarVerificarLogin);
        // Made visible only once the login with stored credentials is actually sent.
        progressBarVerificar.setVisibility(View.INVISIBLE);

        // When this returns false, nothing below runs and the activity stays open with no
        // redirect.
        if (funciones.checkPlayServices(this, true)) {

            if(DatosSesion.getInstance().estaLogueado()){
                //Cargamos el logo:
                imagenLogoEscudo = (ImageView) findViewById(R.id.imgEscudoVerificarLogin);
                DescargarImgEscudo dImg = new DescargarImgEscudo(this){
                    @Override
                    public void setImagen(Bitmap result){
                        imagenLogoEscudo.setImageBitmap(result);
                    }
                };
                dImg.cargarImagen();

                String idCliente = DatosSesion.getInstance().getIdCliente();
                String usuario = DatosSesion.getInstance().getUsuario();
                String contrasena = DatosSesion.getInstance().getContrasena();

                //Volver a iniciar sesión con los datos guardados:
                final LoginRest loginRestVerificar = new LoginRest(this){
                    @Override
                    public void success() {
                        redirectMainApp();
                    }
                    @Override
                    public void error(String msgError) {
                        // Shows the error, then sends the user to the manual login form.
                        Toast.makeText(ActivityVerificarLogin.this,msgError,Toast.LENGTH_SHORT).show();
                        redirectLogin();
                    }
                };

                // If verificarLogin returns false, no request is made, the bar stays hidden and
                // the screen is not left.
                if(conexionInternet.verificarLogin(this)){
                    progressBarVerificar.setVisibility(View.VISIBLE);
                    loginRestVerificar.ejecutar(idCliente,usuario,contrasena);
                }

            }else{
                redirectIdentificador();
            }
        }
    }


    private void redirectMainApp(){
        Intent intent = new Intent(this, ActivityMainFragment.class);
        startActivity(intent);
        finish();
    }

    private void redirectIdentificador(){
        Intent intent = new Intent(this, ActivityIdentificadorCliente.class);
        startActivity(intent);
        finish();
    }
    /**
     * Used only after a failed re-login, so the user types credentials again while ActivityLogin
     * reads the client ID already stored in the session.
     */
    private void redirectLogin(){
        Intent intent = new Intent(this, ActivityLogin.class);
        startActivity(intent);
        finish();
    }
}
