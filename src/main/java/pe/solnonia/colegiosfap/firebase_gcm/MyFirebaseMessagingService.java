/*
 * Receives push messages and, when a data payload is present, shows a system notification and
 * queues a background job. The notification is posted only if the message's usuario, hash and
 * clicod fields each equal the values held in the session singleton and the session reports a
 * logged-in user. Tapping it opens ActivityMainFragment with the message's title, URL and a
 * notificacion flag in its extras.
 */
package pe.solnonia.colegiosfap.firebase_gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import pe.solnonia.colegiosfap.ActivityMainFragment;
import pe.solnonia.colegiosfap.R;
import pe.solnonia.colegiosfap.util.DatosSesion;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingServ";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages without data fields take neither step, and sendNotification runs before the job
        // is scheduled.
        if (remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage.getData());
            scheduleJob();
        }

        if (remoteMessage.getNotification() != null) {
        }
    }

    private void scheduleJob() {
        // Schedules a one-off job that runs MyJobService under a fixed tag.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                            .setService(MyJobService.class)
                            .setTag("my-job-tag")
                            .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
    }

    private void sendNotification(Map<String, String> data) {

        // datos de la sesion actual
        String gUsuario = DatosSesion.getInstance().getUsuario();
        String gTokenGcm = DatosSesion.getInstance().getTokenGcm();
        String gClicod = DatosSesion.getInstance().getClicod();

        // datos que llegan en el mensaje
        String  usuario     = data.get("usuario");
        String  keygcm      = data.get("hash");
        String  clicod      = data.get("clicod");
        String  titulo      = data.get("titulo");
        String  descripcion = data.get("descripcion");
        String  url         = data.get("url");

        // el mensaje debe coincidir con la sesion actual
        boolean bolUsuario  = (usuario instanceof String && gUsuario instanceof String) ? usuario.equals(gUsuario) : false;
        boolean bolTokenGcm = (keygcm instanceof String && gTokenGcm instanceof String) ? keygcm.equals(gTokenGcm) : false;
        boolean bolCliente  = (clicod instanceof String && gClicod instanceof String) ? clicod.equals(gClicod) : false;
        boolean estaLogeado = DatosSesion.getInstance().estaLogueado();

        // All four conditions must hold: a logged-out session blocks the notification even when
        // every field matches.
        Boolean permiteNotificar = (estaLogeado && bolUsuario && bolTokenGcm && bolCliente) ? true : false;

        // si permite notificar
        if (permiteNotificar){

            Bundle parametro = new Bundle();
            parametro.putString("titulo", titulo);
            parametro.putString("url", url);
            parametro.putBoolean("notificacion", true);

            // permite echar andar mas de una notificacion al mismo tiempo
            int NOTIFICACION_ID = (int)System.currentTimeMillis();

            Intent intent = new Intent(this, ActivityMainFragment.class);

            // A distinct action makes each Intent unequal under filter comparison, so getActivity
            // with request code 0 creates a new PendingIntent instead of reusing one that carries
            // another notification's extras.
            intent.setAction("" + NOTIFICACION_ID);// evitar que pase parametros entre notificaciones
            intent.putExtras(parametro);
            // If ActivityMainFragment is already in the task, the activities above it are cleared
            // and it receives this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notificacion)
                    .setContentTitle( titulo )
                    .setContentText( descripcion )
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The same time-based ID is used here, so each accepted message adds its own entry.
            notificationManager.notify(NOTIFICACION_ID /* ID of notification */, notificationBuilder.build());
        }


    }
}
