/*
 * Robolectric tests that drive the HuluTrack singleton end to end. Each test resets the singleton
 * through reflection and builds a temporary directory of empty JPEG files named by millisecond
 * timestamp. It then checks what scrawl, add/remove, track, decoding, frame grabbing and face
 * detection return. The stopped helper lets cancellation tests see a partial result.
 */
package com.quavevex.track;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class HuluTrackTest {

    private static final String MEDIA = "src/test/resources/media/";
    private final Context context = RuntimeEnvironment.getApplication();
    private final File model = new File(context.getExternalFilesDir(null), "rslt_iter512_far7_tree4_SjtAflw.bin");
    private HuluTrack track;

    @Before
    public void startApp() throws Exception {
        // Clearing the private static instance field makes getInstance build a fresh object, so
        // targets added in one test never carry into the next.
        Field instance = HuluTrack.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        track = HuluTrack.getInstance(context);
    }

    // n empty frames, step ms apart
    private static String frames(int n, int step) throws Exception {
        String dir = Files.createTempDirectory("t").toString();
        // Names are i * step, so frames(3, 5) creates 0.jpg, 5.jpg and 10.jpg.
        for (int i = 0; i < n; i++) new File(dir, i * step + ".jpg").createNewFile();
        return dir;
    }

    // Calls stop until job, on a second thread, ends
    private static <T> T stopped(Callable<T> job, Runnable stop) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        // The job runs on its own thread while this thread keeps calling stop until the job is
        // done, so a stop issued before the job starts is simply repeated rather than lost.
        new Thread(task).start();
        while (!task.isDone()) stop.run();
        return task.get();
    }

    @Test
    public void getInstanceCopiesTheFaceModelOnce() {
        assertTrue(model.length() > 0);
        assertSame(track, HuluTrack.getInstance(context));
    }

    @Test
    public void bgraToYuv() {
        byte[] bgra = new byte[16]; // 2 x 2 red pixels (B, G, R, A)
        // Sets bytes 2 and 3 of each 4-byte pixel, R and A, to 255, leaving B and G at 0.
        for (int i = 2; i < 16; i += 4) bgra[i] = bgra[i + 1] = -1;
        // Expects four luma bytes, one per pixel, then a single chroma pair for the whole 2x2
        // block.
        assertArrayEquals(new byte[]{82, 82, 82, 82, 90, (byte) 240}, YUVUtils.BgraToYuv(bgra, 2, 2));
    }

    @Test
    public void scrawlKeepsTheOriginals() throws Exception {
        String dir = frames(0, 0);
        var boxes = track.scrawl(frames(2, 1000), 640, 360, dir).values();
        assertEquals(2, boxes.size());
        for (TrackBox box : boxes)
            assertTrue(box.width == 640 && box.height == 360 && box.localPath.startsWith(dir) && new File(box.localPath).exists());
    }

    @Test
    public void addRemoveAndReleaseTargets() throws Exception {
        String frames = frames(2, 1000);
        // The first target is removed at once, so only the second, whose id is kept, appears in
        // each tracked frame.
        track.remove(track.add(new ScrawlBox(1, 2, 3, 4, "a", 0, 640, 360)));
        String second = track.add(new ScrawlBox(5, 6, 7, 8, "b", 1000, 640, 360));
        var tracked = track.track(frames);
        assertEquals(2, tracked.size());
        for (TrackBox[] boxes : tracked.values())
            assertEquals(second + " 5.0 6.0 7.0 8.0 b 1", boxes[0].boxId + " " + boxes[0].x + " " + boxes[0].y + " "
                    + boxes[0].width + " " + boxes[0].height + " " + boxes[0].localPath + " " + boxes.length);
        track.release();
        // After release no targets remain, so frame 0 maps to an empty array.
        assertEquals(0, track.track(frames).get("0").length);
    }

    @Test
    public void trackTenSecondAndStopTrack() throws Exception {
        String frames = frames(3000, 5);
        // 3000 frames 5 ms apart span 0 to 14995 ms, and timestamps 0 through 9995 give 2000
        // frames.
        assertEquals(2000, track.trackTenSecond(frames).size());
        assertTrue(stopped(() -> track.track(frames), track::stopTrack).size() < 3000);
    }

    @Test
    public void decodeAndCancel() throws Exception {
        String frames = frames(0, 0);
        assertEquals(3, Decoder.decode(MEDIA + "three.mp4", frames).size());
        assertTrue(stopped(() -> Decoder.decode(MEDIA + "long.mp4", frames), Decoder::cancel).size() < 900);
    }

    @Test
    public void getFrameAndCover() throws Exception {
        String dir = frames(0, 0);
        TrackFrame frame = track.getFrame(MEDIA + "three.mp4", 1500, dir);
        assertEquals("1500 32 24", frame.timeStamp + " " + frame.width + " " + frame.height);
        assertNull(track.getFrame(MEDIA + "three.mp4", 5000, dir));
        frame = track.getCoverFromTS(MEDIA, dir);
        assertEquals("0 32 24", frame.timeStamp + " " + frame.width + " " + frame.height);
    }

    @Test
    public void trackVideoFaceNeedsTheModel() throws Exception {
        String frames = frames(2, 1000);
        assertEquals(Map.of("0", "1", "1000", "2"), track.trackVideoFace(frames));
        model.delete();
        assertTrue(track.trackVideoFace(frames).isEmpty());
    }

    @Test
    public void detectFaceByImage() {
        // A face yields 212 floats, that is 106 x,y points, while an image with no face yields an
        // empty array.
        assertEquals(212, track.detectFaceByImage(MEDIA + "face.png", 16, 16, 0).length);
        assertEquals(0, track.detectFaceByImage(MEDIA + "plain.png", 16, 16, 0).length);
    }
}
