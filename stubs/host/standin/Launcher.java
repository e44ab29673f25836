package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the device's home screen: starts under Robolectric each launcher entry that the
 * manifest declares, in the orientation it asks for, and writes a PNG of its screen to
 * target/screens/&lt;Activity&gt;.png. Run it with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Launcher {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final String className;
    private final boolean landscape;

    public Launcher(String className, boolean landscape) {
        this.className = className;
        this.landscape = landscape;
    }

    /**
     * The launcher entries, read from the manifest as the launcher reads them, each started in a
     * fresh app.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> launcherEntries() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element manifest = factory.newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        List<Object[]> entries = new ArrayList<>();
        NodeList activities = manifest.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element entry = (Element) activities.item(i);
            if (isLauncher(entry)) {
                String name = entry.getAttributeNS(ANDROID, "name");
                // Only a name starting with "." gets the package put in front here; Android also
                // does that for names with no dot at all, which this passes to Class.forName
                // unchanged.
                entries.add(new Object[]{name.startsWith(".") ? manifest.getAttribute("package") + name : name,
                        "landscape".equals(entry.getAttributeNS(ANDROID, "screenOrientation"))});
            }
        }
        return entries;
    }

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(landscape ? "w1280dp-h720dp-land-mdpi" : "w720dp-h1280dp-port-mdpi");
        Activity activity = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File screens = new File("target/screens");
        screens.mkdirs();
        File png = new File(screens, className.substring(className.lastIndexOf('.') + 1) + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + className + ": " + png);
    }

    private static boolean isLauncher(Element activity) {
        NodeList categories = activity.getElementsByTagName("category");
        for (int i = 0; i < categories.getLength(); i++) {
            // Only the LAUNCHER category is looked for, anywhere inside the activity; a device
            // launcher also requires the MAIN action in the same intent filter, and this stub
            // never reads activity-alias entries.
            if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(i)).getAttributeNS(ANDROID, "name"))) {
                return true;
            }
        }
        return false;
    }
}
