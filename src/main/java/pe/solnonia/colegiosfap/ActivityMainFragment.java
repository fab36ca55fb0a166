package pe.solnonia.colegiosfap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import pe.solnonia.colegiosfap.adapter.AdapterMenuLateralVacio;
import pe.solnonia.colegiosfap.util.DatosSesion;
import pe.solnonia.colegiosfap.util.Funciones;

/**
 * Hosts the content WebView fragment and a side drawer whose header is an HTML menu.
 */
public class ActivityMainFragment extends AppCompatActivity {

    private ActionBar actionBar;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;  // DrawerLayout used for navigation drawer
    private ListView mDrawerList; // ListView used for navigation
                                  // items of drawer
    private CharSequence mTitle; // used to store app title

    /**
     * Static, so one instance is shared by every instance of this activity.
     */
    private static final Funciones _funciones = new Funciones();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_fragment);

        // Must run before inicioApp, because redirectFragmentWebView closes the drawer through
        // mDrawerLayout, which is set here.
        configActivity();

        // On recreation the fragment manager restores the current fragment, so the start page is
        // loaded only on first creation.
        if (savedInstanceState == null) {
            inicioApp();
        }
    }


    private void inicioApp(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {//Viene desde una notificación
            Boolean esNotificacion = extras.getBoolean("notificacion");
            // The "notificacion" flag is false when absent. The home page is committed first and
            // then replaced by the notification page in the same container.
            if(esNotificacion){
                String url = DatosSesion.getInstance().getUrlLoginWebView();
                redirectFragmentWebView("Inicio", url, true);

                String titulo = extras.getString("titulo");
                String urlNotificacion = extras.getString("url");
                redirectFragmentWebView(titulo, urlNotificacion, false);
            }
        }else{
            String url = DatosSesion.getInstance().getUrlLoginWebView();
            redirectFragmentWebView("Inicio", url, false);
        }
    }


    /**
     * Replaces the content fragment. tituloMenu becomes the action bar title once the drawer
     * closes.
     */
    private void redirectFragmentWebView(String tituloMenu, String url, Boolean esNotificacion){
        //Creamos la clase Fragment
        Fragment fragment = new FragmentWebView();

        //Controlar los datos que se envien al fragment
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("esNotificacion", esNotificacion);
        fragment.setArguments(bundle);

        //Enviamos el fragment a la activity
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace() drops the previous fragment, so only one page fragment lives in
        // frame_container.
        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();


        mTitle = tituloMenu;
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    public void configActivity(){
        //Configuración del theme:
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(DatosSesion.getInstance().getColorFondoBarra())));

        ////INICIO: MenúLateral
        //Estilos de la cabecera del menúlateral, debe ir antes de asignarle el Adapeter
        View head_menulateral = getLayoutInflater().inflate(R.layout.adapter_head_menulateral,null);
        WebView menuWeb = (WebView) head_menulateral.findViewById(R.id.menuWeb);
        menuWeb.setBackgroundColor(Color.parseColor(DatosSesion.getInstance().getColorFondoBarra()));
        WebSettings webSettings = menuWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes WebAppInterface to the menu page's JavaScript as window.AndroidJs.
        menuWeb.addJavascriptInterface(new WebAppInterface(), "AndroidJs");
        // Loaded as is, not as a data: URL, so a '#' or '%' in the HTML is not read as URL syntax.
        menuWeb.loadDataWithBaseURL(null, DatosSesion.getInstance().getMenuHtml(), "text/html", "utf-8", null);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_menulateral);
        mDrawerList.setBackgroundColor(Color.parseColor(DatosSesion.getInstance().getColorFondoMenu()));
        mDrawerList.addHeaderView(head_menulateral);
        mDrawerList.setAdapter(new AdapterMenuLateralVacio(this));

        // getting the title of the app
        mTitle = getTitle();
        // configuring the mDrawerToggle object
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,
            null, R.string.app_name, R.string.app_name) {

            // if drawer is closed
            public void onDrawerClosed(View view) {
                //Cambia el titulo por el definido
                actionBar.setTitle(mTitle);
                supportInvalidateOptionsMenu(); // recreate options menu
            }
            // if the drawer is open
            public void onDrawerOpened(View drawerView) {
                actionBar.setTitle(getString(R.string.app_name)); // change action bar title
                supportInvalidateOptionsMenu(); // recreate options menu
            }
        };

        // Shows the drawer icon in the home position. Its taps reach mDrawerToggle in
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true); // enabling the
                // back button
        actionBar.setHomeButtonEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        ////FIN: MenúLateral
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded to whatever fragment currently fills frame_container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sincronizamos el estado de toggle después de restaurar el estado onRestoreInstanceState
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Paso de configuración del controlador de cambios
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    //Corresponde a la action bar superior
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // El controlador de toggle pasa los eventos de los seleccionados
        // ítem primero.

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumed the home tap by opening or closing the drawer.
            return true;
        }

        // obtener el ID del elemento seleccionado
        switch (item.getItemId()) {
        }

        return super.onOptionsItemSelected(item);
    }

    //Corresponde a la action bar superior
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Si el cajón de navegación está abierto, se ocultan todas las acciones.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        // Hides every action while the drawer is open. The drawer callbacks call
        // supportInvalidateOptionsMenu so this runs again.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(!drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {
        // The WebView lives in the current fragment's layout, so it is looked up on each press and
        // may be null.
        final WebView mWebView = (WebView) findViewById(R.id.webViewContenido);
        // WebView history is walked back first, and the exit prompt appears only when there is
        // none.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set alert dialog message
            alertDialogBuilder.setMessage(getString(R.string.dialog_msj_salir_app))
            .setNegativeButton(getString(R.string.dialog_cancelar), null)
            .setPositiveButton(getString(R.string.dialog_aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Aceptar para cerrar la app
                    ActivityMainFragment.super.onBackPressed();

                    // Runs after the default back behavior has started finishing the activity.
                    _funciones.finalizarProcesosApp();
                }
            })
            .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Si se necesita eliminar algo al salir de la app, se debe programar aquí
    }


    private class WebAppInterface {
        /**
         * Called from the menu HTML as AndroidJs.displayWebView(texto, url). texto becomes the
         * title shown when the drawer closes.
         */
        @JavascriptInterface
        public void displayWebView(final String texto, final String url) {
            // JavaScript calls arrive on the WebView's bridge thread; the fragment and drawer need the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    redirectFragmentWebView(texto, url, false);
                }
            });
        }
    }

}
