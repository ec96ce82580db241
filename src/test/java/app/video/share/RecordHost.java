package app.video.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;

import com.ss.union.login.sdk.activity.MobileActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * The host's part in a recording: the system's capture prompt and the device's encoder.
 */
public class RecordHost {

    /**
     * The system's side of the capture prompt: an accepted prompt gives a projection whose system
     * service takes every call.
     */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {

        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Every call on the projection's service succeeds: boolean methods return true, int
            // methods 0, everything else null.
            IMediaProjection service = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class[]{IMediaProjection.class}, (proxy, method, args) -> {
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                    });
            // The projection is built on the test application rather than on a real system
            // service.
            return new MediaProjection(RuntimeEnvironment.getApplication(), service);
        }
    }

    /**
     * Opens the activity the game started (the SDK's capture prompt) and answers the system's
     * prompt in it; returns the prompt's activity.
     */
    public static Activity answerPrompt(Activity game, int resultCode) {
        // The game must already have started the SDK's prompt activity, or there is no intent to
        // open it with.
        Intent started = shadowOf(game).getNextStartedActivity();
        Activity prompt = Robolectric.buildActivity(MobileActivity.class, started).setup().get();
        // The prompt starts the system's capture request for a result; that request is answered
        // right here.
        Intent capture = shadowOf(prompt).getNextStartedActivityForResult().intent;
        // RESULT_OK accepts the capture and RESULT_CANCELED refuses it.
        shadowOf(prompt).receiveResult(capture, resultCode, new Intent());
        return prompt;
    }

    /**
     * Lets the clock run on by ms and every looper do what is due.
     */
    public static void settle(long ms) {
        // The clock is moved first so delayed messages are due when the loopers run.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        // All loopers, so the recorder's own threads do their work too.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // The main looper runs again to deliver answers the other loopers posted during the loop.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device's encoder wrote durationMs of its portrait screen (1080x1920, stored turned by 90
     * degrees) into the file.
     */
    public static String encode(String path, long durationMs) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The bytes are never read; the retriever shadow answers from the metadata registered
            // for this path.
            out.write(new byte[4096]);
        }
        // Stored as 1920x1080 with rotation 90, which shows as the 1080x1920 portrait screen.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return path;
    }
}
