/*
 * Checks CheckUtils.getInsertIndex as a sorted-insert search: each EPC goes in at the index it
 * returns, the list must end up ordered by unsigned byte value, and looking up an EPC already
 * present returns its position and sets the flag.
 */
package id.co.sydevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class CheckUtilsTest {

    private static UHFTAGInfo tag(String epc) {
        return new UHFTAGInfo("", epc, "", "", "-50", 0);
    }

    @Test
    public void insertsKeepTheListSortedByUnsignedBytesAndAnEqualTagIsReported() {
        List<UHFTAGInfo> tags = new ArrayList<>();
        // One-element array serving as an out-parameter for the equal-tag flag.
        boolean[] isExistEqual = new boolean[1];
        // A prefix sorts before the longer key, and a byte above 0x7F after every ASCII one.
        for (String epc : new String[] {"E3", "\u00c9", "E1", "F0", "E2", "E10"}) {
            int index = CheckUtils.getInsertIndex(tags, tag(epc), isExistEqual);
            assertFalse(isExistEqual[0]);
            tags.add(index, tag(epc));
        }
        assertEquals(Arrays.asList("E1", "E10", "E2", "E3", "F0", "\u00c9"),
                tags.stream().map(UHFTAGInfo::getEPC).collect(Collectors.toList()));

        // E2 sits third, after E1 and E10, so the lookup answers 2 and sets the flag.
        assertEquals(2, CheckUtils.getInsertIndex(tags, tag("E2"), isExistEqual));
        assertTrue(isExistEqual[0]);
    }
}
