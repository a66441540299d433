package com.zalletia.emylive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belnenex.businessclient.ContextApp;
import com.belnenex.businessclient.PathEncoder;
import com.belnenex.clientpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import standin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraScreensTest.ShadowJpegEncoder.class)
public class CameraScreensTest {

    /** The phone's JPEG encoder is native: here a frame's "JPEG" is its preview bytes, unless it fails. */
    @Implements(YuvImage.class)
    public static class ShadowJpegEncoder {
        static volatile boolean fails;
        @RealObject
        YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) throws IOException {
            if (fails) {
                return false;
            }
            out.write(image.getYuvData());
            return true;
        }
    }

    private BoxStandIn box;
    private final byte[] frame = new byte[2000];

    @Before
    public void connectToBox() throws Exception {
        box = new BoxStandIn("box", "sn=0x0000", 48689);
        ContextApp app = (ContextApp) RuntimeEnvironment.getApplication();
        app.setConnection(new Socket("127.0.0.1", box.getPort()), "127.0.0.1", "box", box.getPort());
        app.setSpeakerPort(box.getSpeakerPort());
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Arrays.fill(frame, (byte) 7);
    }

    @After
    public void closeBox() {
        box.close();
        ShadowJpegEncoder.fails = false;
        EMyLiveActivity9.camera = null;
        ECameraActivity.camera = null;
    }

    /** Gives the screen a surface, as the window does, and the camera one preview frame. */
    private Camera showPreview(Activity activity, int surfaceId) {
        SurfaceView view = activity.findViewById(surfaceId);
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 240);
        Camera camera = surfaceId == R.id.emylive_preview ? EMyLiveActivity9.camera : ECameraActivity.camera;
        shadowOf(camera).invokePreviewCallback(frame);
        return camera;
    }

    /** Closes the screen as the system does: pause, stop, destroy, then the surface goes. */
    private static void close(ActivityController<?> controller, int surfaceId) {
        SurfaceView view = controller.get().findViewById(surfaceId);
        controller.pause().stop().destroy();
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void liveScreenStreamsFramesAndSoundUntilItCloses() throws Exception {
        ActivityController<EMyLiveActivity9> live = Robolectric.buildActivity(EMyLiveActivity9.class).setup();
        showPreview(live.get(), R.id.emylive_preview);
        await(() -> box.packets.size() > 3 && box.sound.size() > 3);
        byte[] packet = box.packets.get(0);
        assertEquals(1450, packet.length);
        assertEquals(7, packet[30]);

        close(live, R.id.emylive_preview);
        Thread.sleep(400);
        int packets = box.packets.size();
        int sound = box.sound.size();
        Thread.sleep(400);
        assertEquals(packets, box.packets.size());
        assertEquals(sound, box.sound.size());
    }

    @Test
    public void pictureOnTheLiveScreenIsSavedAndSentAfterTheAuthLine() throws Exception {
        EMyLiveActivity9 live = Robolectric.buildActivity(EMyLiveActivity9.class).setup().get();
        Camera camera = showPreview(live, R.id.emylive_preview);
        live.findViewById(R.id.emylive_take).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        await(() -> box.awaitCommand("OpenImages", 0) != null);

        File[] saved = new File(live.storagePath, "belnenex_image").listFiles();
        assertEquals(1, saved.length);
        assertTrue(Arrays.equals(frame, Files.readAllBytes(saved[0].toPath())));
        List<String> commands = box.commands;
        assertTrue(commands.get(0).startsWith("auth\r\n"));
        assertTrue(commands.get(0).endsWith(" onelong"));
        assertTrue(commands.get(1).contains(PathEncoder.encode("[" + saved[0].getName() + "]")));
        assertTrue(live.isFinishing());
        saved[0].delete();
    }

    @Test
    public void pictureWhoseEncodeFailsIsNeitherSavedNorSent() throws Exception {
        ShadowJpegEncoder.fails = true;
        ActivityController<EMyLiveActivity9> live = Robolectric.buildActivity(EMyLiveActivity9.class).setup();
        Camera camera = showPreview(live.get(), R.id.emylive_preview);
        live.get().findViewById(R.id.emylive_take).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        close(live, R.id.emylive_preview);

        assertEquals(0, new File(live.get().storagePath, "belnenex_image").listFiles().length);
        assertTrue(box.commands.isEmpty());
        assertTrue(box.packets.isEmpty());
    }

    @Test
    public void photoOpensThePictureScreenWhereYesSendsIt() throws Exception {
        ECameraActivity cameraScreen = Robolectric.buildActivity(ECameraActivity.class).setup().get();
        Camera camera = showPreview(cameraScreen, R.id.ecamera_preview);
        cameraScreen.findViewById(R.id.ecamera_take).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        await(() -> cameraScreen.isFinishing());

        Intent shown = shadowOf(cameraScreen).getNextStartedActivity();
        assertEquals(PictureAcitvity.class.getName(), shown.getComponent().getClassName());
        File photo = new File(shown.getStringExtra("name"));
        assertTrue(photo.exists());

        PictureAcitvity picture = Robolectric.buildActivity(PictureAcitvity.class, shown).setup().get();
        picture.findViewById(R.id.btn_yes).performClick();
        String images = box.awaitCommand("OpenImages", 3000);
        assertNotNull(images);
        assertTrue(box.commands.get(0).startsWith("auth\r\n"));
        assertTrue(images.contains(PathEncoder.encode("[" + photo.getName() + "]")));
        assertTrue(picture.isFinishing());
        photo.delete();
    }

    @Test
    public void noDeletesThePhotoAndReopensTheCamera() throws Exception {
        File photo = File.createTempFile("mylive-", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(frame);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureAcitvity.class)
                .putExtra("name", photo.getPath()).putExtra("orientation", 270);
        PictureAcitvity picture = Robolectric.buildActivity(PictureAcitvity.class, intent).setup().get();
        picture.findViewById(R.id.btn_no).performClick();

        assertFalse(photo.exists());
        Intent next = shadowOf(picture).getNextStartedActivity();
        assertEquals(ECameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(picture.isFinishing());
        assertTrue(box.commands.isEmpty());
    }
}
