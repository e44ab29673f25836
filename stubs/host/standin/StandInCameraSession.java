// Stand-in for the device camera behind a camera2 capture session, for Robolectric runs. Robolectric's
// own session shadow takes requests and answers none; this one answers each request once on its
// handler: the result reports the focus locked when the request starts a focus lock (else focusing)
// and the exposure converged, and a request aimed at a stand-in reader's surface first gets a real
// JPEG picture at that reader's size through StandInImageReader. Use with @Config(shadows = StandInCameraSession.class).
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.TotalCaptureResultBuilder;

@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class StandInCameraSession extends ShadowCameraCaptureSessionImpl {
    @RealObject private CameraCaptureSessionImpl session;

    @Implementation
    @Override
    protected int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) {
        return answer(request, callback, handler);
    }

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CaptureCallback callback, Handler handler) {
        return answer(request, callback, handler);
    }

    private int answer(CaptureRequest request, CaptureCallback callback, Handler handler) {
        Handler target = handler != null ? handler : new Handler(Looper.myLooper());
        target.post(() -> {
            for (Surface surface : request.getTargets()) {
                int[] size = StandInImageReader.sizeOf(surface);
                if (size != null) {
                    ByteBuffer jpeg = ByteBuffer.wrap(picture(size[0], size[1]));
                    StandInImageReader.deliver(surface, new ByteBuffer[] {jpeg}, new int[] {0}, new int[] {0});
                }
            }
            Integer trigger = request.get(CaptureRequest.CONTROL_AF_TRIGGER);
            boolean locking = trigger != null && trigger == CaptureRequest.CONTROL_AF_TRIGGER_START;
            if (callback != null) {
                callback.onCaptureCompleted(session, request, TotalCaptureResultBuilder.newBuilder()
                        .set(CaptureResult.CONTROL_AF_STATE, locking
                                ? CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                                : CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED)
                        .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
                        .build());
            }
        });
        return 1;
    }

    // A plain scene at the reader's size: grey ground with a dark upright figure in the middle.
    private static byte[] picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        new Canvas(bitmap).drawRect(width * 7 / 16, height / 6, width * 9 / 16, height * 5 / 6, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
