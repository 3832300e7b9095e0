/*
 * Checks that a component map parsed by ThemeHelper.ComponentLoadTask redirects lookups by
 * component name to the theme's own resource ids, for a file drawable, a colour and an integer.
 * The parsed map lives in the static ThemeHelper.componentDrawables, so the @After method clears
 * it to keep it out of other tests.
 */
package com.android.launcher3.dramerio.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.launcher3.dramerio.model.ThemePackage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ThemePackageRemapTest {

    @After
    public void forgetComponents() {
        ThemeHelper.componentDrawables.clear();
    }

    @Test
    public void componentsJsonRemapsEveryLookup() throws Exception {
        // the component map as assets/components.json gives it
        new ThemeHelper.ComponentLoadTask(null).parseComponents(new ByteArrayInputStream((
                "[{\"component\": \"phone\", \"drawable\": \"dialer\"},"
                        + " {\"component\": \"appsFolderTextColor\", \"drawable\": \"label\"},"
                        + " {\"component\": \"transparency_percentage\", \"drawable\": \"alpha\"}]")
                .getBytes(StandardCharsets.UTF_8)));
        // Loading looks for the package com.example.remap in this folder under files/themes.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "themes/com_example_remap");
        dir.mkdirs();
        // A relative path, resolved against the working directory of the test run; the copied PNG
        // is a real image that can be decoded.
        Files.copy(new File("stubs/stubserver/data/themes/neon/iconback.png").toPath(), new File(dir, "dialer.png").toPath());
        Files.write(new File(dir, "resources.json").toPath(), ("[{\"id\": \"dialer\", \"type\": \"file\", \"value\": \"dialer.png\"},"
                + " {\"id\": \"label\", \"type\": \"color\", \"value\": \"#123456\"},"
                + " {\"id\": \"alpha\", \"type\": \"integer\", \"value\": \"80\"}]").getBytes(StandardCharsets.UTF_8));
        ThemePackage theme = new ThemePackage("Remap", "com.example.remap", null);
        boolean[] loaded = new boolean[1];
        // Loading runs asynchronously; the loop sleeps 10 ms and idles the main looper up to 100
        // times until the callback sets loaded[0].
        theme.loadWithCallback(RuntimeEnvironment.getApplication(), message -> loaded[0] = true);
        for (int i = 0; i < 100 && !loaded[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // phone maps to dialer, whose value is dialer.png, so drawable, bitmap and absolute path
        // all resolve.
        assertNotNull(theme.getDrawable("phone"));
        assertNotNull(theme.getBitmap("phone"));
        assertEquals(new File(dir, "dialer.png").getAbsolutePath(), theme.resolvePath("phone"));
        // #123456 is read with full alpha, giving 0xFF123456.
        assertEquals(0xFF123456, theme.appsFolderTextColor.getColor());
        assertEquals(80, theme.transparencyPercentage.getInteger());
        // A name that is in neither the map nor resources.json gives null.
        assertNull(theme.getDrawable("dialer_missing"));
    }
}
