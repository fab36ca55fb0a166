/*
 * Drives the app's WebView: it sets the view up, decides where each link goes, and builds the
 * requests the view loads. Links under the client URL are loaded by cargarPagina. It adds the
 * custom User-Agent header, posts the stored credentials for the login page, and installs a logout
 * client for the logout page. All other links open in another app. cargarPagina keeps the current
 * and previous URLs in urlReload and urlReloadAnt for reloads and downloads, and shows a local
 * error page when offline. The hosting activity forwards its activity and permission results
 * through the public methods, which route them to the chrome client or the download helper.
 */
package pe.solnonia.colegiosfap.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import pe.solnonia.colegiosfap.ActivityIdentificadorCliente;
import pe.solnonia.colegiosfap.R;
import pe.solnonia.colegiosfap.util.ConexionInternet;
import pe.solnonia.colegiosfap.util.DatosSesion;
import pe.solnonia.colegiosfap.util.Funciones;

public class WebViewClass {
    private static final String USER_AGENT = "cubicolapp";

    private String TAG_NAME="webView";
    private WebView mWebView;
    private Activity mActivity;
    private ProgressBar progressBar;
    private FrameLayout progressBarLayout;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private ConexionInternet conexionInternet = new ConexionInternet();

    private ChomeClientWebView chomeClientWebView;
    private DescargaWebView descargaWebView;

    private String userAgent;
    /**
     * Session values are read once, when this object is created. Later changes in DatosSesion are
     * not seen here.
     */
    private String urlCliente = DatosSesion.getInstance().getUrlCliente();
    private String urlLogin = DatosSesion.getInstance().getUrlLoginWebView();
    private String urlCerrarSesion = DatosSesion.getInstance().getUrlCerrarSesionWebView();

    private String usuario = DatosSesion.getInstance().getUsuario();
    private String contrasena = DatosSesion.getInstance().getContrasena();
    private String versionApp;
    private String hashGcm = DatosSesion.getInstance().getTokenGcm();
    private Funciones funciones = new Funciones();

    /**
     * Prefix of the data URL loaded by errorWebView. onPageStarted uses it to skip the progress
     * overlay for that page.
     */
    private final String urlLocal = "data:text/html";
    /**
     * urlReload is the last page cargarPagina loaded, and urlReloadAnt is the one before it.
     * cargarPagina shifts the old value into urlReloadAnt before storing the new one.
     */
    private String urlReload="";
    private String urlReloadAnt="";

    public WebViewClass(final Activity activity,
                        WebView myWebView,
                        FrameLayout layoutProgressBarWebView,
                        ProgressBar progressBarWebView,
                        SwipeRefreshLayout swipeRefreshLayoutWebView) {
        mWebView=myWebView;
        mActivity=activity;
        progressBarLayout=layoutProgressBarWebView;
        progressBar=progressBarWebView;
        mySwipeRefreshLayout=swipeRefreshLayoutWebView;

        // The app token goes in front of the WebView's default agent, e.g. "cubicolapp Mozilla/5.0
        // ...". The same string is sent as a header and handed to downloads.
        userAgent=USER_AGENT+" "+mWebView.getSettings().getUserAgentString();
        versionApp=funciones.versionApp(activity);
        chomeClientWebView=new ChomeClientWebView(activity);
        descargaWebView=new DescargaWebView(activity);
        config();
    }

    /**
     * After the reload, the last URL is loaded again through cargarPagina. A login page is
     * therefore posted again, and an offline state shows the error page instead.
     */
    public void recargarPagina() {
        mWebView.reload();
        cargarPagina(urlReload,false,false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void config() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setUserAgentString(userAgent);
        // Returning true from the listener consumes long presses, so no context menu or text
        // selection appears.
        mWebView.setLongClickable(false);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View arg0) {
                return true;
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String mUserAgent,
                                        String contentDisposition, String mimeType, long contentLength) {
                funciones.consoleLog("pagina onDownloadStart",url);
                // Following the download link already ran cargarPagina, which made urlReload the
                // file URL. Restoring the previous value keeps reloads on the page that held the
                // link. The custom userAgent is passed, not the one the WebView reports.
                urlReload=urlReloadAnt;
                descargaWebView.descargarArchivo(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });

        mWebView.setWebChromeClient(Objects.requireNonNull(chomeClientWebView).new mWebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Resetting to 0 and then adding newProgress leaves the bar at exactly
                // newProgress, from 0 to 100.
                progressBar.setProgress(0);
                progressBar.incrementProgressBy(newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                funciones.consoleLog(TAG_NAME,"onFormResubmission");
                // Resends POST data without asking the user, so reloading the posted login page
                // works.
                resend.sendToTarget();
            }
            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                funciones.consoleLog("pagina onPageStarted",url);
                super.onPageStarted(view, url, favicon);
                if(!url.startsWith(urlLocal)){
                    progressBarLayout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                funciones.consoleLog("pagina onPageFinished",url);
                progressBarLayout.setVisibility(View.GONE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads go through beforeLoadUrl, which always returns true, so the
                // WebView never loads a link by itself.
                return beforeLoadUrl(view,url);
            }
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return beforeLoadUrl(view,url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                errorWebView(errorCode,description,failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String description=error.getDescription().toString();
                String failingUrl=request.getUrl().toString();
                int errorCode=error.getErrorCode();
                // A failed image or script leaves the page; only the page itself gives the error page.
                if (request.isForMainFrame()) {
                    errorWebView(errorCode,description,failingUrl);
                }
            }
        });
    }

    /**
     * Client links go to cargarPagina so its headers and login posting apply. Other links become
     * an ACTION_VIEW intent. If no app can open that intent, startActivity throws and a toast is
     * shown instead.
     */
    private boolean beforeLoadUrl(WebView view,String url) {
        funciones.consoleLog("pagina beforeLoadUrl",url);
        if(perteneceA(url,urlCliente)) {
            cargarPagina(url,false,false);
        }else{
            try {
                Uri sourceLink = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, sourceLink);
                mActivity.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(mActivity,
                        mActivity.getString(R.string.toast_error_abrir_enlace_externo), Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    private boolean perteneceA(String url, String base) {
        if (!url.startsWith(base)) {
            return false;
        }
        String hostBase = Uri.parse(base).getHost();
        if (hostBase == null) {
            return true;
        }
        return hostBase.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private void cerrarSesion(){
        // Clears the stored session, opens the client identifier screen, and finishes this
        // activity so the back button doesn't return here.
        DatosSesion.getInstance().borrarDatos();
        Intent intent = new Intent(mActivity, ActivityIdentificadorCliente.class);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    public void cargarPaginaDesdeMenu(String url,Boolean esNotificacion){
        cargarPagina(url,true,esNotificacion);
    }

    private void cargarPagina(String url,Boolean esPaginaMenu,Boolean esNotificacion){
        funciones.consoleLog("pagina a cargar",url);
        if(conexionInternet.estaConectado(mActivity)){
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("User-Agent", userAgent);
            if(perteneceA(url,urlLogin)) {
                // When the user is not logged in, nothing is loaded, but urlReload still moves to
                // this URL below.
                if(DatosSesion.getInstance().estaLogueado()){
                    String notificacion="N";
                    if(esNotificacion){
                        notificacion="S";
                    }
                    String parteUsuario="txtUsuario="+Uri.encode(usuario);
                    String parteContrasena="&txtContrasena="+Uri.encode(contrasena);
                    String parteVersionApp="&txtVersionApp="+versionApp;
                    String parteHash="&txtHash="+hashGcm;
                    String parteNotificacion="&txtNotificacion="+notificacion;
                    // Example body:
                    // txtUsuario=user1&txtContrasena=x%26y&txtVersionApp=1.0&txtHash=abc&txtNotificacion=N.
                    // Only the user and password are URL-encoded.
                    String postData = parteUsuario + parteContrasena + parteVersionApp + parteHash + parteNotificacion;
                    mWebView.postUrl(url, postData.getBytes());
                }
            }else if(perteneceA(url,urlCerrarSesion)) {

                // Replaces the WebView client set in config. When the logout page finishes or its
                // main frame fails, the session is closed either way. After this, the link and
                // error handling from config no longer apply.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(final WebView view, final String url) {
                        cerrarSesion();
                    }
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                                                String failingUrl) {
                        cerrarSesion();
                    }
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        if (request.isForMainFrame()) {
                            cerrarSesion();
                        }
                    }
                });
                mWebView.loadUrl(url,extraHeaders);
            }else{
                mWebView.loadUrl(url,extraHeaders);
            }
            urlReloadAnt=urlReload;
            urlReload=url;
        }else{
            // Offline, only menu loads record the URL, so recargarPagina retries the menu choice.
            // An in-page link leaves urlReload on the current page.
            if(esPaginaMenu){
                urlReloadAnt=urlReload;
                urlReload=url;
            }
            errorWebView(0,"","");
        }
    }

    private void errorWebView(int errorCode, String description, String failingUrl){

        String mensaje="";
        // The connection is checked again here to choose between the load-error message and the
        // no-connection message.
        if(conexionInternet.estaConectado(mActivity)){
            mensaje="Error al cargar";
        }else{
            mensaje="Sin conexión a internet";
        }
        String html="<!DOCTYPE html><html lang='es'><head><meta charset='utf-8'></head><body>"+
                "<div style='text-align:center'>"+mensaje+"</div></body></html>";
        // Loading this data URL replaces the failed page in the view.
        mWebView.loadData(html, "text/html; charset=utf-8",null);
    }




    /**
     * Toggles the right sidebar between display block and none, if the page has
     * aside#sidebar-right.
     */
    public void sliderRight(){
        StringBuilder jsSliderRight = new StringBuilder();
        jsSliderRight.append("(function() {");
        jsSliderRight.append("if(document.querySelector('aside#sidebar-right')){");
        jsSliderRight.append("  if(document.querySelector('aside#sidebar-right').style.display!=='block'){");
        jsSliderRight.append("      (document.querySelector('aside#sidebar-right').style.display='block'); ");
        jsSliderRight.append("  }else{");
        jsSliderRight.append("      (document.querySelector('aside#sidebar-right').style.display='none');");
        jsSliderRight.append("  }");
        jsSliderRight.append("}");
        jsSliderRight.append("})();");
        String js="javascript:"+jsSliderRight.toString();
        // Before KitKat the script runs as a javascript: URL. evaluateJavascript gets the same
        // string, where "javascript:" parses as a statement label and has no effect.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl(js);
        } else {
            mWebView.evaluateJavascript(js, null);
        }
    }


    public void onActivityResultWebView(int requestCode, int resultCode, Intent data){
        chomeClientWebView.onActivityResultWebView( requestCode, resultCode, data);
    }

    /**
     * Routes results by request code, checking the chrome client's codes first and then the
     * download helper's; other codes are ignored. A code shared by both would go only to the
     * chrome client.
     */
    public void onRequestPermissionsResultWebView(int requestCode, String[] permissions, int[] grantResults){
        if(requestCode==ChomeClientWebView.requestCodeAlmacenamiento ||
                requestCode==ChomeClientWebView.requestCodeAlmacenamiento2){
            chomeClientWebView.onRequestPermissionsResultChomeClient(requestCode,permissions,grantResults);
        }else if(requestCode==DescargaWebView.requestCodeAlmacenamiento ||
                requestCode==DescargaWebView.requestCodeAlmacenamiento2){
            descargaWebView.onRequestPermissionsResultDescarga(requestCode,permissions,grantResults);
        }
    }
}
