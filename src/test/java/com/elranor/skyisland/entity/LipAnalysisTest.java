/*
 * Builds synthetic WAV takes out of silence and square waves, runs them through LipAnalysis and
 * LipService, and checks the key points, per-frame characters, grouped lip arrays and mouth-code
 * string they give. take writes the samples with FileOperations and returns the file path. analyse
 * calls setFilePath, getBasicList, calculateKeyPoint and calculateCharArray on one LipAnalysis, in
 * that order. The expected values follow from the run table in take: frame i spans 160-sample
 * chunks i and i+1, so a take of n frames holds n+1 chunks.
 */
package com.elranor.skyisland.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elranor.skyisland.util.ArrayListTransformations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LipAnalysisTest {

    /**
     * A WAV take of 160-sample chunks: silence, then square waves whose zero crossings per frame
     * (two chunks) are 40 ('a'), then silence, then 160 ('f'), 10 ('e') and 80 ('!'), each after a
     * silence (a word runs to the next silence or key point and takes its most frequent character),
     * then silence up to the given number of frames.
     */
    static String take(int frames) {
        // Each pair is {chunks of 160 samples, square-wave period in samples}, and period 0 is
        // silence. A period gives two sign changes, so period 16 gives 160/16*2 = 20 crossings per
        // chunk, or 40 per frame ('a'). Period 4 gives 160 per frame, 64 gives 10 and 8 gives 80.
        // The fixed runs add up to 340 chunks, and the last run fills the rest up to frames+1
        // chunks.
        int[][] runs = {{40, 0}, {100, 16}, {40, 0}, {76, 4}, {4, 0}, {36, 64}, {4, 0}, {40, 8}, {frames + 1 - 340, 0}};
        short[] pcm = new short[(frames + 1) * 160];
        int at = 0;
        for (int[] run : runs) {
            for (int end = at + run[0] * 160; at < end; at++) {
                // The running index at carries across runs, so each period starts wherever the
                // previous run left off. Within a period, the first half of the samples is +5000
                // and the second half -5000.
                pcm[at] = (short) (run[1] == 0 ? 0 : at % run[1] < run[1] / 2 ? 5000 : -5000);
            }
        }
        FileOperations file = new FileOperations();
        file.fileOutputInit();
        file.writToFile(new ArrayListTransformations().shortArratToByteArray(pcm));
        file.closeOutputFile();
        return file.getFileOutputPath();
    }

    static LipAnalysis analyse(String path) {
        LipAnalysis lip = new LipAnalysis();
        lip.setFilePath(path);
        lip.getBasicList();
        lip.calculateKeyPoint();
        lip.calculateCharArray();
        return lip;
    }

    @Test
    public void keyPointsCharactersAndFrameGroups() {
        LipAnalysis lip = analyse(take(407));

        // A key point where a voice starts out of silence (the frame half silent, half voiced).
        List<Integer> keys = new ArrayList<Integer>();
        for (int i = 0; i < lip.getKeyPoint().size(); i++) {
            if (lip.getKeyPoint().get(i) == 1) keys.add(i);
        }
        // Frame 39 pairs silent chunk 39 with voiced chunk 40. Chunks 140-179, 256-259 and 296-299
        // are silent, which gives the key points at 179, 259 and 299.
        assertEquals("[39, 179, 259, 299]", keys.toString());

        char[] chars = lip.getReturnChar();
        assertEquals(407, chars.length);
        // A word takes its most frequent character, and '!' gives way to the next one: the '!' run
        // takes the 'a' of its half-voiced first frame.
        assertEquals("#afea#", "" + chars[10] + chars[80] + chars[200] + chars[280] + chars[320] + chars[380]);

        // 20 groups of 3 (6, 7 and 7 frames, the most frequent character), one
        // more for the residue of 7 and the closing '#'.
        char[] lips = lip.getLipArray();
        // Frames 0-399 make 20 groups, or 60 characters. The residue of 7 frames adds one
        // character, and the closing '#' makes 62.
        assertEquals(62, lips.length);
        // Offset 12 is group 4 (frames 80-99) of the first voiced run. Offset 48 is group 16
        // (frames 320-339), inside the '!' run, which reads as 'a'.
        assertEquals("aaa", new String(lips, 12, 3));
        assertEquals("aaa", new String(lips, 48, 3));
        assertEquals('#', lips[61]);
        // 405 frames leave a residue of 5, which adds nothing (61). 413 frames leave 13, which
        // adds two (63).
        assertEquals(61, analyse(take(405)).getLipArray().length);
        assertEquals(63, analyse(take(413)).getLipArray().length);
    }

    @Test
    public void lipServiceMouthCodesAndStringRoundTrip() {
        LipService service = LipService.getInstance();
        service.getLipArray(take(407));
        String lips = service.getLipString();
        // 'a' opens the mouth wide (3), 'e' less (2), 'f' and '!' least (1), silence shuts it (0).
        assertEquals("0,0,0,0,0,0,3,3,3", lips.substring(0, 17));
        // Index 12 is group 4 ('a'). Index 30 is group 10, frames 200-219 in the period-4 run
        // ('f'). Index 42 is group 14, frames 280-299 in the period-64 run ('e').
        assertEquals(3, service.getLipRealArray(12));
        assertEquals(1, service.getLipRealArray(30));
        assertEquals(2, service.getLipRealArray(42));

        // setlipRealArray parses a comma list back into char codes, so feeding it getLipString
        // output must reproduce the same string.
        service.setlipRealArray("1,0,2");
        assertArrayEquals(new char[]{1, 0, 2}, service.getLipRealArray());
        service.setlipRealArray(lips);
        assertEquals(lips, service.getLipString());

        // a take under 400 frames has no lip data, which gives an empty string
        service.getLipArray(take(350));
        assertEquals("", service.getLipString());
    }
}
