/*
 * Checks VideoGroup's natural ordering for season lists. Groups whose title has a number as its
 * second word sort by that number, highest first. A group without one comes after, whichever side
 * of compareTo it is on, and a null title compares equal.
 */
package uz.netco.pojo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class VideoGroupTest {

    private static VideoGroup group(String title) {
        return new VideoGroup(title, new ArrayList<>());
    }

    @Test
    public void seasonsSortByTheirNumberHighestFirst() {
        // The test expects Сезон 3a to rank as 3, between 10 and 2.
        List<VideoGroup> groups = Arrays.asList(group("Сезон 1"), group("Сезон 10"), group("Сезон 2"), group("Сезон 3a"));
        Collections.sort(groups);
        assertEquals("Сезон 10", groups.get(0).getTitle());
        assertEquals("Сезон 3a", groups.get(1).getTitle());
        assertEquals("Сезон 2", groups.get(2).getTitle());
        assertEquals("Сезон 1", groups.get(3).getTitle());
    }

    @Test
    public void aTitleWithoutANumberSortsAfterOnEitherSide() {
        assertEquals(1, group("Видео").compareTo(group("Сезон 1")));
        assertEquals(-1, group("Сезон 1").compareTo(group("Видео")));
        assertEquals(-1, new uz.yudin.oleg.netco_player.pojo.VideoGroup("Сезон 1", null)
                .compareTo(new uz.yudin.oleg.netco_player.pojo.VideoGroup("Видео", null)));
    }

    @Test
    public void aDigitOutsideTheSecondWordIsNoNumber() {
        // A number in the first word does not count, so this group ranks as having none and
        // follows Сезон 1.
        List<VideoGroup> groups = Arrays.asList(group("2 сезон"), group("Сезон 1"));
        Collections.sort(groups);
        assertEquals("Сезон 1", groups.get(0).getTitle());
    }

    @Test
    public void aNullTitleComparesEqual() {
        assertEquals(0, group(null).compareTo(group("Сезон 1")));
        assertEquals(0, group("Сезон 1").compareTo(group(null)));
    }
}
