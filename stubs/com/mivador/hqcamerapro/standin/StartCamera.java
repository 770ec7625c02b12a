// The start: the host's part in starting the app on the stand-in phone. It creates the real
// MainActivity as Android would, runs it past its delayed start and saves a picture of the screen.
package com.mivador.hqcamerapro.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivador.hqcamerapro.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class StartCamera {

    @Test
    public void start() throws Exception {
        StandInPhone.install(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks due within two seconds of looper time, without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Camera screen saved to " + file.getAbsolutePath());
    }
}
