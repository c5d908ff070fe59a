/*
 * Drives SoundService end to end under Robolectric, with a Microphone as the AudioRecord source.
 * The tests cover recording, effects, preview playback, lip data and MP3 export. They also cover a
 * playback cut off by a new take, a microphone that fails to start, replay after a stop, and
 * unique file names. wavDataLength checks a WAV header, and await polls a flag while running the
 * main looper. flag builds the callbacks that set the flags, and field opens private fields by
 * reflection.
 */
package com.elranor.skyisland.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Looper;

import com.elranor.skyisland.Microphone;
import com.elranor.skyisland.util.OnCompleteCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {

    /** The data length of a WAV file, after checking that its header holds the lengths. */
    static int wavDataLength(String path) throws Exception {
        // The canonical 44-byte header is read in full: RIFF at 0, WAVE at 8, data at 36, with
        // little-endian lengths at 4 and 40.
        RandomAccessFile f = new RandomAccessFile(new File(path), "r");
        byte[] h = new byte[44];
        f.readFully(h);
        long size = f.length();
        f.close();
        assertEquals("RIFFWAVEdata", new String(h, 0, 4) + new String(h, 8, 4) + new String(h, 36, 4));
        // The RIFF size excludes its own 8-byte tag and length, and the data size excludes the
        // whole header. For 160000 data bytes the file is 160044 bytes long, the field at 4 holds
        // 160036 and the field at 40 holds 160000.
        assertEquals(size - 8, le(h, 4));
        assertEquals(size - 44, le(h, 40));
        return (int) (size - 44);
    }

    static int le(byte[] b, int at) {
        // The bytes are assembled little-endian, and & 0xff stops a byte above 127 from
        // sign-extending over the higher bits.
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    static void await(AtomicBoolean flag) throws InterruptedException {
        // The loop waits up to 300 × 50 ms = 15 s. Each idle runs what was posted to the main
        // looper, which is where callbacks posted there fire under Robolectric.
        for (int i = 0; i < 300 && !flag.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(flag.get());
    }

    @Test
    public void takeIsRecordedWithEffectsLipsPreviewAndMp3() throws Exception {
        ShadowAudioRecord.setSource(new Microphone());
        SoundService service = new SoundService(null);
        service.record();
        // A little over five seconds, which the take must report as 5.
        Thread.sleep(5300);
        final AtomicBoolean done = new AtomicBoolean();
        service.setOnRecordDoneCallback(flag(done));
        service.stopRecord();
        await(done);
        // The WAV path can appear after the done callback, so the test waits up to 5 s more for
        // it.
        for (int i = 0; i < 100 && service.getWavFilePath() == null; i++) Thread.sleep(50);

        assertEquals(5, service.getTimeLength());
        int data = wavDataLength(service.getWavFilePath());
        // The take must hold at least 32000 bytes per second.
        assertTrue(data >= 5 * 32000);
        // Each effect file holds the batches rendered from the queue: a read that ends after
        // stopRecord reaches the raw file only.
        int effect = 0;
        for (Configuration.AvailableFx fx : Configuration.AvailableFx.values()) {
            service.setFX(fx);
            effect = wavDataLength(service.getWavFilePath());
            // An effect file may fall short of the raw file by up to 8000 * 2 = 16000 bytes, half
            // a second at 32000 bytes per second.
            assertTrue(effect > data - 8000 * 2);
        }

        // The preview of the effect set last plays to its end and reports it on the main thread.
        final AtomicBoolean played = new AtomicBoolean();
        service.setOnCompleteListener(flag(played));
        service.play();
        await(played);

        // One lip value per third of 20 frames (of 160 samples), one for a residue of 6 to 12
        // frames, two above, and the closing one; loud frames open the mouth ("3"), still ones not.
        int frames = data / 320 - 1;
        int residue = frames % 20;
        String lips = LipService.getInstance().getLipString();
        assertEquals(frames / 20 * 3 + (residue > 12 ? 2 : residue > 5 ? 1 : 0) + 1, lips.split(",").length);
        assertTrue(lips.contains("3") && lips.contains("0"));

        final AtomicBoolean mp3 = new AtomicBoolean();
        service.setMp3DoneCallback(flag(mp3));
        service.toMp3File();
        await(mp3);
        // The exported file's data length must equal that of the last effect file written.
        assertEquals(effect, wavDataLength(service.getFilePath()));
    }

    @Test
    public void aPlaybackEndsAndReportsWhenANewTakeStartsUnderIt() throws Exception {
        ShadowAudioRecord.setSource(new Microphone());
        SoundService service = new SoundService(null);
        final AtomicBoolean played = new AtomicBoolean();
        service.setOnCompleteListener(flag(played));
        // a 20 s preview still playing when a new take starts
        service.play(LipAnalysisTest.take(2000));
        // Recording starts while the preview is playing, and await only passes if the completion
        // listener still fires.
        service.record();
        await(played);
        final AtomicBoolean done = new AtomicBoolean();
        service.setOnRecordDoneCallback(flag(done));
        service.stopRecord();
        await(done);
    }

    @Test
    public void stopEndsATakeWhoseMicrophoneFailedToStart() throws Exception {
        ShadowAudioRecord.setSource(new Microphone());
        SoundService service = new SoundService(null);
        service.record();
        // the microphone fails to start, as when another app holds it
        Object recorder = field(SoundService.class, "soundRecorder").get(service);
        Object mic = field(SoundRecorder.class, "audioRecord").get(recorder);
        field(AudioRecord.class, "mState").setInt(mic, AudioRecord.STATE_UNINITIALIZED);
        final AtomicBoolean done = new AtomicBoolean();
        service.setOnRecordDoneCallback(flag(done));
        service.stopRecord();
        await(done);
    }

    @Test
    public void aStoppedPlayerPlaysTheNextPathItIsGiven() throws Exception {
        String first = LipAnalysisTest.take(400), second = LipAnalysisTest.take(400);
        for (String path : new String[]{first, second}) {
            // Registers each path with a 1000 ms duration so the shadow player can prepare it and
            // reach its end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // as on a phone, a released player refuses every call
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
        });
        NotInPcmFormatPlayer player = new NotInPcmFormatPlayer(first);
        player.play();
        player.stop();
        player.setSoundPath(second);
        final AtomicBoolean played = new AtomicBoolean();
        player.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                played.set(true);
            }
        });
        player.play();
        // Advancing the main looper by 2 s passes the 1000 ms duration, so completion fires for
        // the second path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(played.get());
    }

    @Test
    public void namesMadeInARowAreAllDifferent() {
        // a take's nine WAV and seven MP3 names are made within about one millisecond
        Set<String> names = new HashSet<String>();
        // Set.add returns false on a repeat, so any duplicate among 10000 names in a row fails the
        // test.
        for (int i = 0; i < 10000; i++) {
            assertTrue(names.add(new FileNameBuilder().getVoiceFilePath()));
        }
    }

    static Field field(Class<?> type, String name) throws Exception {
        // setAccessible opens the private fields the test reads and writes.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static OnCompleteCallback flag(final AtomicBoolean flag) {
        return new OnCompleteCallback() {
            @Override
            public void callback() {
                flag.set(true);
            }
        };
    }
}
