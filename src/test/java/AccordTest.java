/*
 * Drives the Accord applet inside an AppletHost frame with synthetic AWT events and checks tuning
 * arithmetic, chord building, pitch references, sound modes, typed values, special pieces, sample
 * files and the stand-alone exits. Every event goes through send, which handles it on the event
 * thread and keeps the message it leaves in said. Notes are indexed in circle-of-fifths order; hz
 * and cents read the tuned frequencies from AccordNote.notes, the private freq field is read by
 * reflection, and frequency estimates pitch from 8000-a-second mu-law samples.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;

public class AccordTest {

    // circle of fifths order of AccordNote.notes
    static final int C = 0, G = 1, D = 2, A = 3, E = 4, B = 5, Fs = 6, Eb = 9, F = 11;

    Accord acc;
    AppletHost host;
    String said; // the message of the last event, before a repaint shows and clears it

    /**
     * The stub that answers parameters is only installed when name, value pairs are passed.
     */
    Accord start(String... params) throws Exception {
        acc = new Accord();
        host = new AppletHost(acc, 610, 440, params);
        return acc;
    }

    @After
    public void close() throws Exception {
        // host stays null in a test that never calls start, such as the stand-alone one.
        if (host != null)
            host.dispose();
    }

    /**
     * Reading acc.message in the same event-thread task catches it before a repaint clears it.
     */
    void send(int id, int x, int y, int key, int modifiers) throws Exception {
        AppletHost.onEdt(() -> {
            acc.handleEvent(new Event(acc, 0, id, x, y, key, modifiers));
            said = acc.message;
        });
    }

    void click(int x, int y, int modifiers) throws Exception {
        send(Event.MOUSE_DOWN, x, y, 0, modifiers);
        send(Event.MOUSE_UP, x, y, 0, modifiers);
    }

    void click(AccordBouton button) throws Exception {
        click(button.x, button.y, 0);
    }

    void type(String keys) throws Exception {
        for (char k : keys.toCharArray())
            send(Event.KEY_PRESS, 0, 0, k, 0);
    }

    static double hz(int note) {
        return AccordNote.notes[note].hz;
    }

    // the interval from one note up to another, in cents
    static double cents(int from, int to) {
        // 1200 × log2 of the ratio, folded into 0 to 1200 by adding 1200 and taking the remainder,
        // so an interval down to a lower note counts as its inversion upward: about -702 cents
        // from G down to C becomes 498.
        double c = 1200 * Math.log(hz(to) / hz(from)) / Math.log(2);
        return (c + 1200) % 1200;
    }

    double[] requested() throws Exception {
        // freq is private; its length is the number of notes in the current chord.
        Field f = Accord.class.getDeclaredField("freq");
        f.setAccessible(true);
        return (double[]) f.get(acc);
    }

    // frequency of mu-law samples from their sign changes
    static double frequency(byte[] sample, int length) {
        // The mu-law sign bit is 0x80; a sine crosses zero twice a cycle, so 880 changes over 8000
        // samples give 880 × 8000 / 8000 / 2 = 440 Hz.
        int changes = 0;
        for (int i = 1; i < length; i++)
            if (((sample[i] ^ sample[i - 1]) & 0x80) != 0)
                changes++;
        return changes * 8000.0 / length / 2;
    }

    /**
     * "0" selects a pure sine so the sign-change count is not thrown off by harmonics, and A sits
     * at index 3.
     */
    @Test
    public void clickingANotePlaysItsFrequency() throws Exception {
        start();
        type("0");                          // a pure sine
        click(acc.A);
        assertEquals(3, acc.selected);
        assertTrue(acc.doPlay());
        assertEquals(440, frequency(acc.sample, acc.lgt), 1);
        assertFalse(acc.doPlay());          // "play" plays once
    }

    @Test
    public void shiftClicksBuildAChordWithItsIntervals() throws Exception {
        start();
        click(acc.C);
        click(acc.E.x, acc.E.y, Event.SHIFT_MASK);
        click(acc.G.x, acc.G.y, Event.SHIFT_MASK);
        assertEquals(3, requested().length);
        AppletHost.render(acc);
        // Equal temperament gives 400 cents for the third, 14 above the pure 386.3, and 700 for
        // the fifth, 2 below the pure 702.
        assertEquals(400, AccordNote.computedIntCents[1]);
        assertEquals(14, AccordNote.computedDevCents[1]);   // from the pure third
        assertEquals(700, AccordNote.computedIntCents[2]);
        assertEquals(-2, AccordNote.computedDevCents[2]);

        click(acc.just);
        AppletHost.render(acc);
        assertEquals(386, AccordNote.computedIntCents[1]);
        assertEquals(0, AccordNote.computedDevCents[1]);
        assertEquals(702, AccordNote.computedIntCents[2]);

        // B makes a fourth note; D then is refused, and the chord stays at four.
        click(acc.B.x, acc.B.y, Event.SHIFT_MASK);
        click(acc.D.x, acc.D.y, Event.SHIFT_MASK);
        assertEquals("! Maximum 4 notes (for now)", said);
        assertEquals(4, requested().length);
    }

    @Test
    public void chordOctaveRules() throws Exception {
        start();
        click(acc.A);
        // The added C lies below A, so its frequency is doubled while A keeps 440 as the main
        // note.
        click(acc.C.x, acc.C.y, Event.SHIFT_MASK);      // below A: raised an octave
        assertEquals(2 * hz(C), requested()[1], 1e-9);
        assertEquals(440, requested()[0], 1e-9);

        click(acc.B);
        // A added above B would be 880 Hz, past the limit, so the whole chord drops an octave: B/2
        // and 440.
        click(acc.A.x, acc.A.y, Event.SHIFT_MASK);      // raised above 757 Hz: all down an octave
        assertEquals(hz(B) / 2, requested()[0], 1e-9);
        assertEquals(440, requested()[1], 1e-9);

        // Shift-clicking the main note removes it from the chord.
        click(acc.B.x, acc.B.y, Event.SHIFT_MASK);      // the main note removed: A takes over
        assertEquals(A, acc.selected);
        assertEquals(1, requested().length);
    }

    @Test
    public void eachTuningGivesItsCharacteristicInterval() throws Exception {
        start();
        // Each row is a tuning button, two notes and the cents between them: 701.955 is a pure
        // fifth (3:2), 407.820 the Pythagorean third (81:64), 386.314 a pure third (5:4), 884.359
        // a pure sixth (5:3), 315.641 a pure minor third (6:5); 698.045 and 696.090 are the fifth
        // narrowed by 3.910 and 5.865 cents.
        Object[][] rules = {
            {acc.pythag, C, G, 701.955}, {acc.pythag, C, E, 407.820},
            {acc.just, C, E, 386.314}, {acc.just, C, A, 884.359},
            {acc.salinas, C, Eb, 315.641},      // pure minor third
            {acc.meant, C, E, 386.314},         // pure major third
            {acc.silber, C, Fs, 590.224},       // pure 45/32
            {acc.kirnb, C, E, 386.314}, {acc.kirnb, Eb, 10, 701.955},
            {acc.valotti, C, G, 698.045}, {acc.valotti, B, Fs, 701.955},
            {acc.werkm, C, G, 696.090}, {acc.werkm, E, B, 701.955},
            {acc.equal, C, G, 700.000}, {acc.equal, C, E, 400.000},
        };
        for (Object[] rule : rules) {
            click((AccordBouton) rule[0]);
            assertEquals(((AccordBouton) rule[0]).label, (double) rule[3],
                         cents((int) rule[1], (int) rule[2]), 0.002);
        }
    }

    @Test
    public void pitchReferences() throws Exception {
        start();
        click(acc.just);
        click(acc.a440);
        assertEquals(440, hz(A), 1e-9);
        // 415.305 is 440 × 2^(-1/12), one equal semitone down; 466.164 is one semitone up.
        click(acc.a415);
        assertEquals(415.305, hz(A), 1e-3);
        click(acc.a466);
        assertEquals(466.164, hz(A), 1e-3);

        click(acc.E);
        double e = hz(E);
        click(acc.slctd);
        click(acc.pythag);
        assertEquals(e, hz(E), 1e-9);           // the selected note keeps its frequency
        click(acc.none);
        click(acc.slctd);
        assertEquals(AccordBouton.mainSelect, acc.free.selected()); // nothing selected: free

        // Each term is the note's cents above A minus its baseCents moved down by 900 and folded,
        // plus A's offset from 440 in cents; over 12 notes a sum of 0 means no mean deviation, and
        // -1200 means a mean of -100 cents, a semitone down.
        for (Object[] mean : new Object[][] {{acc.m440, 0.0}, {acc.m415, -1200.0}}) {
            click((AccordBouton) mean[0]);
            double sum = 0;                     // mean deviation from equal A-440
            for (int i = 0; i < 12; i++)
                sum += cents(A, i) - (AccordNote.notes[i].baseCents - 900 + 1200) % 1200
                       + 1200 * Math.log(hz(A) / 440) / Math.log(2);
            assertEquals((double) mean[1], sum, 0.1);
        }

        click(acc.free);
        double a = hz(A);
        click(acc.equal);
        // The 5.865 cent drop matches A moving from its Pythagorean place, 905.865 cents above C
        // (27:16), to its equal place of 900 cents, with C held.
        assertEquals(a * Math.pow(2, -5.865 / 1200), hz(A), 1e-6); // pitch left as it was
    }

    @Test
    public void soundModes() throws Exception {
        start();
        click(acc.A);
        // In repeat mode doPlay keeps returning true until stop, which also clears sounding.
        click(acc.repeat);
        assertTrue(acc.doPlay());
        assertTrue(acc.doPlay());               // repeats
        click(acc.stop);
        assertFalse(acc.doPlay());
        assertFalse(acc.sounding);
        click(acc.play);
        click(acc.A);
        assertTrue(acc.doPlay());
        assertFalse(acc.doPlay());
    }

    @Test
    public void arrowKeysRetuneMoveAndRotate() throws Exception {
        start();
        // Moving the mouse over A makes it the target of the arrow keys; the plain and shifted UP
        // together raise it by 6 cents.
        send(Event.MOUSE_MOVE, acc.A.x, acc.A.y, 0, 0);
        send(Event.KEY_ACTION, 0, 0, Event.UP, 0);
        send(Event.KEY_ACTION, 0, 0, Event.UP, Event.SHIFT_MASK);
        assertEquals(6, AccordNote.notes[A].adjustCents, 0);
        assertEquals(AccordBouton.unSelect, acc.equal.selected()); // no longer equal

        send(Event.MOUSE_MOVE, 100, 400, 0, 0);
        send(Event.KEY_ACTION, 0, 0, Event.DOWN, 0);
        assertEquals("! Cursor not on note", said);
        double c = hz(C);
        // With META the whole pitch moves down one cent, so C becomes C × 2^(-1/1200); once a440
        // fixes the reference, ALT is refused.
        send(Event.KEY_ACTION, 0, 0, Event.DOWN, Event.META_MASK);   // the whole pitch
        assertEquals(c * Math.pow(2, -1 / 1200.0), hz(C), 1e-9);
        click(acc.a440);
        send(Event.KEY_ACTION, 0, 0, Event.DOWN, Event.ALT_MASK);
        assertEquals("! Pitch is constrained", said);

        click(acc.C);
        send(Event.KEY_ACTION, 0, 0, Event.RIGHT, 0);
        assertEquals(G, acc.selected);          // up a fifth
        send(Event.KEY_ACTION, 0, 0, Event.LEFT, Event.SHIFT_MASK);
        assertEquals(Fs, acc.selected);         // down a semitone
        // ALT with RIGHT rotates the tuning one step round the circle, so A's +6 cents now sit on
        // E, a fifth above A.
        send(Event.KEY_ACTION, 0, 0, Event.RIGHT, Event.ALT_MASK);
        assertEquals(1, AccordNote.currentRotation);
        assertEquals(6, AccordNote.notes[E].adjustCents, 0); // A's tuning moved a fifth up
    }

    @Test
    public void typedValuesAndTheirParseError() throws Exception {
        start();
        // These coordinates fall on A's frequency field; seven backspaces clear "440.000" and the
        // newline commits 450, after which dataEntryNote is -1.
        click(520, 95, 0);                      // A's frequency
        assertEquals("440.000", acc.dataEntry);
        type("\b\b\b\b\b\b\b450\n");
        assertEquals(450, hz(A), 1e-9);
        assertEquals(-1, acc.dataEntryNote);

        click(470, 55, 0);                      // G's cents
        type("\b\b\b\b\b-2\n");
        assertEquals(-2, AccordNote.notes[G].adjustCents, 1e-9);

        click(acc.milli.x + 20, acc.milli.y, 0);
        assertEquals("1004.000", acc.dataEntry);
        // Eight backspaces clear "1004.000"; "4..0" fails to parse, the field stays open, and four
        // backspaces clear it for 1000.
        type("\b\b\b\b\b\b\b\b4..0\n");
        assertEquals("! Cannot parse value; please correct", said);
        type("\b\b\b\b1000\n");
        assertEquals(1000, acc.milliFreq, 0);
    }

    @Test
    public void specialPiecesAndMilliwatt() throws Exception {
        start();
        // midiPiece is static, so it is cleared here to make piece 15 find no MIDI whatever
        // earlier tests loaded.
        Accord.midiPiece = null;
        long[] turnoff = new long[1];
        AppletHost.onEdt(() -> { turnoff[0] = acc.doSpecial(10); said = acc.message; });
        assertTrue(turnoff[0] > System.currentTimeMillis());
        // Piece 10 fills 60000 samples, 7.5 s at 8000 a second, and returns a turn-off time in the
        // future; piece 15 with no MIDI returns 1.
        assertEquals(60000, acc.sampleSpecial.length);
        assertEquals("Transpo=none, equal ", said);
        assertTrue(frequency(acc.sampleSpecial, 60000) > 100);   // not silence
        AppletHost.onEdt(() -> { turnoff[0] = acc.doSpecial(15); said = acc.message; });
        assertEquals(1, turnoff[0]);
        assertEquals("No MIDI available", said);

        acc.doOther(12);
        // doOther(12) fills sampleMilli with a 1004 Hz tone, the milliwatt frequency shown above
        // as 1004.000.
        assertEquals(1004, frequency(acc.sampleMilli, acc.sampleMilli.length), 1);
    }

    @Test
    public void keysSetOctaveWaveLengthAndCustomTunings() throws Exception {
        start();
        // "-" halves the multiplier, so A sounds at 220 Hz until "+" restores 1.0; "l" makes the
        // sample 16000 long, 2 s at 8000 a second.
        type("-");
        assertEquals("Octave down: mult=0.5", said);
        type("0");
        click(acc.A);
        acc.doPlay();
        assertEquals(220, frequency(acc.sample, acc.lgt), 1);
        type("+");
        assertEquals("Octave up: mult=1.0", said);
        type("l");
        assertEquals(16000, acc.sample.length);

        type("A");                              // stand-alone: the built-in test string
        assertEquals("name", acc.custom.label);
        assertEquals(AccordBouton.mainSelect, acc.custom.selected());
        assertEquals(11, AccordNote.notes[F].adjustCents, 0);
        click(acc.pythag);
        // With pythag active, "x" copies it into custom, so clicking custom after equal brings
        // back the pure fifth.
        type("x");                              // copies the tuning into custom
        assertEquals("user", acc.custom.label);
        click(acc.equal);
        click(acc.custom);
        assertEquals(701.955, cents(C, G), 0.002);

        type("~");
        assertEquals(AccordBouton.unSelect, acc.custom.selected());
        type("r");
        click(acc.A);
        assertEquals("Enter frequencies in Java console", said);
    }

    @Test
    public void appletParametersGiveTunings() throws Exception {
        // Parameter A lists 12 cent offsets in fifths order; E at index 4 is -14, so C to E is 400
        // - 14 = 386. B has only two values, and C holds a non-number.
        start("A", "Mean;0;-3;-7;-10;-14;-17;-21;-24;-27;10;7;3",
              "B", "Short;1;2", "C", "Bad;0;x;0;0;0;0;0;0;0;0;0;0");
        // The stub answers with the code base file:/applets/.
        assertTrue(acc.appletBase.startsWith("file:"));
        type("A");
        assertEquals("Mean", acc.custom.label);
        assertEquals(386, cents(C, E), 0.5);
        type("B");
        assertEquals("! Not enough data in parm: B", said);
        type("C");
        assertEquals("errored", acc.custom.label);
        type("D");
        assertEquals("! No such parm: D", said);
        type("a");
        assertNull(acc.samplesFile);            // stand-alone only
    }

    @Test
    public void samplesAreWrittenToSamplesAu() throws Exception {
        start();
        File au = new File("samples.au");
        try {
            type("p");                          // no special piece played yet
            assertEquals("! No special play to write", said);
            click(acc.A);
            acc.doPlay();
            type("a");
            acc.samplesFile.close();
            assertEquals("Sample written", said);
            // A 32-byte header, then 8000 sample bytes with 300 on each side; the header gives the
            // magic, the data offset 32, the data size 8600, encoding 1 and 8000 samples a second.
            assertEquals(32 + 300 + 8000 + 300, au.length());
            try (DataInputStream in = new DataInputStream(new FileInputStream(au))) {
                assertEquals(0x2e736e64, in.readInt());     // ".snd"
                assertEquals(32, in.readInt());
                assertEquals(8600, in.readInt());
                assertEquals(1, in.readInt());              // mu-law
                assertEquals(8000, in.readInt());
            }
        } finally {
            au.delete();
        }
    }

    @Test
    public void closeBoxAndQuitEndTheStandAloneProgram() throws Exception {
        SecurityManager none = System.getSecurityManager();
        // This manager turns System.exit into a SecurityException carrying the status and allows
        // everything else, so the test survives the exits it provokes; the finally block restores
        // the previous manager.
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
            public void checkPermission(Permission p) { }
        });
        try {
            Accord.main(new String[0]);
            Frame window = null;
            for (Frame f : Frame.getFrames())
                if (f.getTitle().equals("Accord") && f.isDisplayable())
                    window = f;
            // Accord.main shows the applet as the first component of a frame titled "Accord".
            acc = (Accord) window.getComponent(0);
            try {
                window.handleEvent(new Event(window, Event.WINDOW_DESTROY, null));
                throw new AssertionError("the close box did not end the program");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
            try {
                // (560, 425) falls on the Quit button.
                acc.handleEvent(new Event(acc, 0, Event.MOUSE_DOWN, 560, 425, 0, 0));
                acc.handleEvent(new Event(acc, 0, Event.MOUSE_UP, 560, 425, 0, 0));
                throw new AssertionError("Quit did not end the program");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
            window.dispose();
        } finally {
            System.setSecurityManager(none);
        }
    }
}
