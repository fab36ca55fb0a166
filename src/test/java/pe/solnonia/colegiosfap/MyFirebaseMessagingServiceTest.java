/*
 * Checks that a push message raises a notification only when its hash equals the session's push
 * token, and that such a message also starts MyJobService. It then checks that tapping the
 * notification opens ActivityMainFragment, which posts its start page flagged as coming from a
 * notification, loads the message's URL and shows the message title. POSTs are caught by
 * ShadowWebViewPost.
 */
package pe.solnonia.colegiosfap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pe.solnonia.colegiosfap.firebase_gcm.MyFirebaseMessagingService;
import pe.solnonia.colegiosfap.firebase_gcm.MyJobService;
import pe.solnonia.colegiosfap.util.DatosSesion;

/**
 * Installing this shadow makes every WebView.postUrl call land in ShadowWebViewPost.posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebViewPost.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Sent as the message's url and expected later as the page that was loaded last.
     */
    private static final String NOTAS = "http://colegio180801.example/portal/notas";

    /** Google's push service starts the messaging service with the message's data. */
    private void recibir(String hash) {
        Intent mensaje = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("usuario", "alumno01").putExtra("hash", hash).putExtra("clicod", "1808")
                .putExtra("titulo", "Nueva nota").putExtra("descripcion", "Matemática: 18").putExtra("url", NOTAS);
        // startCommand calls onStartCommand directly, so the message has been handled by the time
        // this returns.
        Robolectric.buildService(MyFirebaseMessagingService.class, mensaje).create().startCommand(0, 1);
    }

    @Test
    public void notificaSoloLosMensajesDeLaSesion() throws Exception {
        AyudaPrueba.iniciarSesion("alumno01", "clave01");
        // The list is static and keeps earlier entries, so it is cleared after login. This way
        // index 0 below is the post made by the notification tap.
        ShadowWebViewPost.posts.clear();
        NotificationManager notificaciones = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A hash that differs from the session's token must raise no notification.
        recibir("otro-dispositivo");
        assertEquals(0, shadowOf(notificaciones).size());

        recibir(DatosSesion.getInstance().getTokenGcm());
        // Index 0 is this message's notification, because the first message raised none.
        Notification notificacion = shadowOf(notificaciones).getAllNotifications().get(0);
        assertEquals("Nueva nota: Matemática: 18",
                shadowOf(notificacion).getContentTitle() + ": " + shadowOf(notificacion).getContentText());
        // getNextStartedService gives the oldest start not yet taken, which must be the job
        // service started while the message was handled.
        assertEquals(MyJobService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Its tap: the start page, posted as from a notification, then the message's page and title.
        Intent toque = shadowOf(notificacion.contentIntent).getSavedIntent();
        // The activity is built from the intent saved in the notification's PendingIntent, as a
        // tap would send it.
        ActivityMainFragment activity = Robolectric.buildActivity(ActivityMainFragment.class, toque).setup().get();
        assertTrue(ShadowWebViewPost.posts.get(0).endsWith("&txtNotificacion=S"));
        WebView pagina = activity.findViewById(R.id.webViewContenido);
        assertEquals(NOTAS, shadowOf(pagina).getLastLoadedUrl());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed with animation off, so both happen at once, and the
        // title is checked only after that.
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals("Nueva nota", activity.getSupportActionBar().getTitle());
    }
}
