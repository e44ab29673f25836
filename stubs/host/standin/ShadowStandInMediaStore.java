package standin;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;

/**
 * Stand-in for the device's media scanner. The platform asks it for a content URI when an app
 * that targets SDK 23 hands a file: URI to the camera app; Robolectric has no media database to
 * hold the file, so the file stands for itself and the camera app writes it there.
 */
@Implements(MediaStore.class)
public class ShadowStandInMediaStore extends ShadowMediaStore {
    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return Uri.fromFile(file);
    }
}
