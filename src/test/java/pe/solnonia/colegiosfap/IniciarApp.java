/*
 * Starts from ActivityVerificarLogin and builds each activity from the intent that the previous
 * one fired. It runs the main looper for up to three seconds to catch the next start, then prints
 * that screen's visible views, its newest toast and any dialog still showing. The loop ends when a
 * screen starts nothing within that window.
 */
package pe.solnonia.colegiosfap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): runs the app from its launcher against the stand-in server on a
 * device with Play services and a connection, follows each activity that it starts, and prints
 * each screen with its toasts and dialogs until the app waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        AyudaPrueba.prepararDispositivo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVerificarLogin.class);
        int toasts = 0;
        while (intent != null) {
            // The intent must name its component, since the next activity's class is loaded by
            // that name and must be an Activity subclass.
            Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(clase, intent).setup().get();
            // Cleared so that the wait below can tell whether this activity started another one.
            intent = null;
            long limite = System.currentTimeMillis() + 3000;
            // Each pass runs the tasks queued on the main looper and takes the next started
            // activity, if any. The 50 ms sleep gives work on other threads time to post to the
            // looper before the next pass.
            while (intent == null && System.currentTimeMillis() < limite) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Thread.sleep(50);
            }
            // Printed after the wait, so the dump shows the screen once its startup work has run.
            System.out.println("== " + clase.getSimpleName() + " \"" + activity.getTitle() + "\"");
            imprimir(activity.getWindow().getDecorView(), "   ");
            // The running count makes a toast print only once, under the screen that showed it. If
            // several toasts appear during one wait, only the text of the latest is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The latest dialog may come from an earlier screen, so it is printed only while it is
            // still showing.
            Dialog dialogo = ShadowDialog.getLatestDialog();
            if (dialogo != null && dialogo.isShowing()) {
                System.out.println("   diálogo:");
                imprimir(dialogo.getWindow().getDecorView(), "     ");
            }
        }
        System.out.println("== la app espera al usuario");
    }

    /**
     * Walks the view tree depth first, skipping INVISIBLE and GONE views along with their whole
     * subtrees. Children keep their parent's indent, so the output is flat. TextView subclasses
     * print their text and hint, image views and progress bars print their type, and any other
     * leaf prints nothing.
     */
    private static void imprimir(View vista, String sangria) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id, such as View.NO_ID (-1), print an empty name.
        String id = vista.getId() > 0 ? vista.getResources().getResourceEntryName(vista.getId()) : "";
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            System.out.println(sangria + vista.getClass().getSimpleName() + " " + id + ": \"" + texto.getText()
                    + "\"" + (texto.getHint() != null ? " (" + texto.getHint() + ")" : ""));
        } else if (vista instanceof ImageView || vista instanceof ProgressBar) {
            // Only an ImageView with no drawable is marked empty; a ProgressBar never is.
            boolean vacia = vista instanceof ImageView && ((ImageView) vista).getDrawable() == null;
            System.out.println(sangria + vista.getClass().getSimpleName() + " " + id + (vacia ? " (vacía)" : ""));
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i), sangria);
            }
        }
    }
}
