/*
 * Hosts one page in a WebView and hands all loading and navigation to WebViewClass. The URL and
 * the notification flag arrive in the arguments bundle and are loaded when the view is built. The
 * options menu then reloads the page, opens the home or logout URL from DatosSesion, or toggles
 * the right sidebar through the same WebViewClass. Permission and activity results received by the
 * fragment are passed on to it as well.
 */
package pe.solnonia.colegiosfap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import pe.solnonia.colegiosfap.util.DatosSesion;
import pe.solnonia.colegiosfap.webview.WebViewClass;

public class FragmentWebView extends Fragment {

    private View rootView;
    /**
     * Created in onCreateView; the menu, permission and result handlers all use it, so they depend
     * on the view having been built first.
     */
    private WebViewClass _webViewClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        setHasOptionsMenu(true); //Habilitar el menu en el fragment

        // The arguments must be set before the fragment is added, since getArguments() returns
        // null otherwise; a missing esNotificacion key reads as false.
        String url = getArguments().getString("url");
        Boolean esNotificacion = getArguments().getBoolean("esNotificacion");

        //Controlar WebView
        FrameLayout layoutProgressBarWebView = (FrameLayout) rootView.findViewById(R.id.layoutProgressBarWebView);
        ProgressBar progressBarWebView = (ProgressBar) rootView.findViewById(R.id.progressBarWebView);

        WebView webView = (WebView) rootView.findViewById(R.id.webViewContenido);


        SwipeRefreshLayout swipeRefreshLayoutWebView = null;
        _webViewClass = new WebViewClass(getActivity(),webView,layoutProgressBarWebView,progressBarWebView,swipeRefreshLayoutWebView);

        // Runs on every onCreateView, so rebuilding the view loads the URL from the arguments
        // again.
        _webViewClass.cargarPaginaDesdeMenu(url, esNotificacion);

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the activity's inflater, and this callback runs only because
        // setHasOptionsMenu(true) was called in onCreateView.
        getActivity().getMenuInflater().inflate(R.menu.menu_webview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean accion;
        // Each handled item returns true to consume the click, while unknown items go to the
        // superclass.
        switch(item.getItemId()) {
            case R.id.menu_inicio:
                String url = DatosSesion.getInstance().getUrlInicioWebView();
                _webViewClass.cargarPaginaDesdeMenu(url, false);
                accion = true;
                break;
            case R.id.menu_sidebar_right:
                _webViewClass.sliderRight();
                accion = true;
                break;
            case R.id.menu_refrescar_webview:
                _webViewClass.recargarPagina();
                accion = true;
                break;
            case R.id.menu_cerrar_sesion:
                // Reuses the url variable declared in the menu_inicio case, because all cases
                // share one switch scope.
                url = DatosSesion.getInstance().getUrlCerrarSesionWebView();
                _webViewClass.cargarPaginaDesdeMenu(url, false);
                accion = true;
                break;
            default:
                accion = super.onOptionsItemSelected(item);
                break;
        }
        return accion;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The host activity's onRequestPermissionsResult forwards to whichever fragment sits in
        // frame_container, which ends here.
        _webViewClass.onRequestPermissionsResultWebView(requestCode,permissions,grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        _webViewClass.onActivityResultWebView(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Eliminar algo al salir del fragment, de la app no porque ya se definió en la Activity
    }
}
