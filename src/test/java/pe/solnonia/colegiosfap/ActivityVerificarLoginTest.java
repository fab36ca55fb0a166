package pe.solnonia.colegiosfap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityVerificarLoginTest {

    @Test
    public void sinSesionAbreIdentificacion() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        ActivityVerificarLogin activity = Robolectric.setupActivity(ActivityVerificarLogin.class);

        assertEquals(ActivityIdentificadorCliente.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
