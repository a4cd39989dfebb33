/*
 * Runs the nimm MIDlet headlessly under MicroEmulator, takes the current displayable as the game
 * screen, feeds it key codes through keyPressed and checks the screen's public fields. A fresh
 * MIDlet is started before every test, so field values set by one test never reach another. Tests
 * often overwrite hromady directly to set up a position before pressing keys.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class nimmTest {
    nimm.GameMidletScreen screen;

    /**
     * Returns null while no MIDlet or display is registered, so the polling loop below can call it
     * before startup finishes.
     */
    static Object current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return (access == null || access.getDisplayAccess() == null) ? null : access.getDisplayAccess().getCurrent();
    }

    @Before
    public void startInHost() throws Exception {
        // Each test gets a MIDlet of its own, so the exit test ends none that another test uses.
        Object before = current();
        Headless.main(new String[] {"--appclassloader", "system", "nimm"});
        // Polls up to 200 times at 50 ms (about 10 s) until the displayable differs from the
        // previous test's one and is a GameMidletScreen.
        for (int i = 0; i < 200 && (current() == before || !(current() instanceof nimm.GameMidletScreen)); ++i)
            Thread.sleep(50);
        screen = (nimm.GameMidletScreen) current();
    }

    void press(int... keys) {
        for (int key : keys)
            screen.keyPressed(key);
    }

    @Test
    public void startShowsTitleThenThreeHeaps() throws Exception {
        // The title phase is checked at once, then polled for up to 60 × 50 ms = 3 s until it
        // ends.
        assertTrue(screen.zacatek);
        for (int i = 0; i < 60 && screen.zacatek; ++i)
            Thread.sleep(50);
        assertFalse(screen.zacatek);
        for (int heap : screen.hromady)
            assertTrue(heap >= 10 && heap <= 59);

        // Pausing and resuming keeps the game on the same screen.
        press('3', '*');
        // Cloned so that the later comparison checks values, not the same array object.
        int[] heaps = screen.hromady.clone();
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        CountDownLatch shown = new CountDownLatch(1);
        Display.getDisplay(screen.mydlet).callSerially(shown::countDown); // after a queued setCurrent
        shown.await();
        assertSame(screen, current());
        assertArrayEquals(heaps, screen.hromady);
    }

    @Test
    public void moveTakesFromHeapAndMachineAnswers() {
        screen.hromady = new int[] {15, 20, 30};
        // Traced by the tests, '*' picks heap 0, '0' heap 1 and '#' heap 2.
        press('3', '*'); // amount first: 12,20,30, from which the machine can win
        assertEquals(3, screen.hracbere);
        assertEquals(0, screen.hrachromada);
        assertArrayEquals(new int[] {10, 20, 30}, screen.hromady);
        // 10,20,30 gives 0^0^0 = 0 in the table, so it is lost for the side to move.
        assertFalse(screen.pole_vyher[10][20][30]);
        press('0', '2'); // heap first: 10,18,30
        assertEquals(2, screen.hracbere);
        assertEquals(1, screen.hrachromada);
        // The machine then took 2 from heap 0: 8,18,30 gives 8^8^0 = 0, handing the player a lost
        // position.
        assertArrayEquals(new int[] {8, 18, 30}, screen.hromady);

        screen.hromady = new int[] {11, 20, 30};
        press('1', '*'); // leaves a lost position: the machine takes at random
        int[] before = {10, 20, 30};
        // The expected heaps are rebuilt from the machine's recorded heap and amount, since its
        // move is random.
        before[screen.strojhromada] -= screen.strojbere;
        assertTrue(screen.strojbere >= 1 && screen.strojbere <= 9);
        assertArrayEquals(before, screen.hromady);
    }

    @Test
    public void moveOverHeapIsRejectedAndRetriedOnNextKey() {
        screen.hromady = new int[] {10, 5, 20};
        // Taking 9 from heap 1, which holds 5, sets chyba and leaves the heaps as they were.
        press('9', '0');
        assertTrue(screen.chyba);
        assertArrayEquals(new int[] {10, 5, 20}, screen.hromady);
        press('*'); // the amount is kept: 9 from heap 0
        assertFalse(screen.chyba);
        assertEquals(9, screen.hracbere);
        assertEquals(0, screen.hrachromada);
    }

    @Test
    public void takingTheLastWins() {
        screen.hromady = new int[] {0, 0, 13};
        press('3', '#'); // leaves 10: the machine cannot win
        // The machine took 1 to 9 from 10, so the rest of heap 2 fits in one digit key.
        press('0' + screen.hromady[2], '#');
        assertArrayEquals(new int[] {0, 0, 0}, screen.hromady);
        assertEquals(0, screen.strojbere); // paint: the player won

        screen.hromady = new int[] {0, 0, 5};
        // Leaves 4 in heap 2, which the machine takes in full.
        press('1', '#');
        assertArrayEquals(new int[] {0, 0, 0}, screen.hromady);
        assertEquals(4, screen.strojbere); // paint: the machine won
    }

    @Test
    public void newGameClearsMovesAndDealsHeaps() {
        press('3', '*');
        // Held by reference, because the new game must install a different array.
        int[] old = screen.hromady;
        press(-7);
        assertNotSame(old, screen.hromady);
        for (int heap : screen.hromady)
            assertTrue(heap >= 10 && heap <= 59);
        assertEquals(0, screen.hracbere);
        assertEquals(-1, screen.hrachromada);
        assertEquals(0, screen.strojbere);
        assertEquals(-1, screen.strojhromada);
    }

    @Test
    public void exitEndsMidlet() {
        assertSame(screen.mydlet, MIDletBridge.getCurrentMIDlet());
        press(-11);
        // After key -11 the bridge no longer reports this MIDlet as current.
        assertNotSame(screen.mydlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void tableMarksLostPositionsAsNimSumZero() {
        // Taking 1 to 9 from a heap of n has Grundy number n % 10, so a position is lost
        // exactly when the three of them XOR to 0.
        for (int a = 0; a < 61; ++a)
            for (int b = 0; b < 61; ++b)
                for (int c = 0; c < 61; ++c)
                    assertEquals(((a % 10) ^ (b % 10) ^ (c % 10)) != 0, screen.pole_vyher[a][b][c]);
    }
}
