// The device's MediaStore.Images.Media.getBitmap, for the start command's host and the tests that
// name it (Robolectric's answers a fixed 100x100 picture for any URI): decodes the picture really at
// the URI, as Android does; a missing one throws.
package host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream input = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
