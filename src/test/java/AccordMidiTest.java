/*
 * Checks that AccordMidi.parseMidi turns a standard MIDI file into Accord's compact byte stream,
 * with its tempo, duration and harm fields, and that Accord's m key and special piece 15 use what
 * it reads. Each test builds a Sequence with javax.sound.midi, writes it to a file, parses it back
 * and checks the bytes or their count. In these results a delay of 80 stands for one second of
 * music, and durations count 8000 per second.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import java.awt.Event;
import java.io.File;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;

public class AccordMidiTest {

    static void add(Track track, int command, int key, int value, long tick) throws Exception {
        track.add(new MidiEvent(new ShortMessage(command, 0, key, value), tick));
    }

    static void tempo(Track track, int usPerQuarter, long tick) throws Exception {
        // The tempo meta event carries microseconds per quarter note as three big-endian bytes, so
        // 500000 (120 quarters a minute) is written as 0x07, 0xA1, 0x20.
        byte[] d = {(byte) (usPerQuarter >> 16), (byte) (usPerQuarter >> 8), (byte) usPerQuarter};
        track.add(new MidiEvent(new MetaMessage(0x51, d, 3), tick));
    }

    // two tracks at 480 ticks a quarter note; the tempo doubles after 2 s
    static File twoTracks(File file) throws Exception {
        Sequence seq = new Sequence(Sequence.PPQ, 480);
        // Track t0 holds only tempo changes and the notes are split over t1 and t2, so the parser
        // has to merge all tracks by tick.
        Track t0 = seq.createTrack(), t1 = seq.createTrack(), t2 = seq.createTrack();
        tempo(t0, 500000, 0);
        // At 0.5 s a quarter, tick 1920 is four quarters, 2 s in; after it a quarter lasts 0.25 s.
        tempo(t0, 250000, 1920);
        add(t1, ShortMessage.PROGRAM_CHANGE, 2, 0, 0);
        add(t1, ShortMessage.NOTE_ON, 60, 90, 0);
        add(t1, ShortMessage.NOTE_OFF, 60, 0, 960);
        add(t2, ShortMessage.NOTE_ON, 64, 80, 480);
        add(t2, ShortMessage.NOTE_ON, 64, 0, 1920);      // velocity 0: a note-off
        add(t2, ShortMessage.NOTE_ON, 67, 70, 960);
        add(t2, ShortMessage.NOTE_OFF, 67, 0, 1920);
        // 5760 - 1920 = 3840 ticks, eight quarters at 0.25 s, puts this note at 4 s; its off 480
        // ticks later ends the piece at 4.25 s, which is 34000 at 8000 a second.
        add(t1, ShortMessage.NOTE_ON, 48, 60, 5760);     // 2 s later
        add(t1, ShortMessage.NOTE_OFF, 48, 0, 6240);
        MidiSystem.write(seq, 1, file);
        return file;
    }

    @Test
    public void convertsTracksTempoAndDelaysToAccordsFormat() throws Exception {
        File file = twoTracks(File.createTempFile("accord", ".mid"));
        AccordMidi piece = AccordMidi.parseMidi(file.getPath());
        file.delete();
        // Each event is a status with the voice in its low bits, then key, velocity and the delay
        // to the next event; the last has no delay. Note 64 gets voice 1 because voice 0 still
        // holds 60, and 0x81 32 gives 1 × 128 + 32 = 160, the 2 s gap.
        assertArrayEquals(new byte[] {0,
            (byte) 0x90, 60, 90, 40,
            (byte) 0x91, 64, 80, 40,
            (byte) 0x90, 60, 0, 0,
            (byte) 0x90, 67, 70, 80,                     // the off went first: voice 0 is free
            (byte) 0x91, 64, 0, 0,
            (byte) 0x90, 67, 0, (byte) 0x81, 32,         // 160 ticks in two bytes
            (byte) 0x90, 48, 60, 20,
            (byte) 0x90, 48, 0}, piece.midi);
        assertEquals(100, piece.tempo);
        assertEquals(34000, piece.duration);             // 4.25 s
        assertEquals(2, piece.harm);
    }

    @Test
    public void aNoteWithoutAFreeVoiceIsLeftOut() throws Exception {
        // With no tempo event the MIDI default of 120 quarters a minute applies, so 96 ticks are
        // 0.5 s: a delay of 40 and a duration of 4000.
        Sequence seq = new Sequence(Sequence.PPQ, 96);
        Track track = seq.createTrack();
        add(track, ShortMessage.PROGRAM_CHANGE, 40, 0, 0);
        int[] keys = {60, 62, 64, 65, 67};
        for (int key : keys) {
            add(track, ShortMessage.NOTE_ON, key, 50, 0);
            add(track, ShortMessage.NOTE_OFF, key, 0, 96);
        }
        File file = File.createTempFile("accord", ".mid");
        MidiSystem.write(seq, 0, file);
        AccordMidi piece = AccordMidi.parseMidi(file.getPath());
        file.delete();
        // The leading byte, four ons of four bytes, and four offs of three bytes of which the
        // first three carry a delay byte: 32 in all.
        assertEquals(1 + 4 * 4 + 4 * 3 + 3, piece.midi.length);   // 67 and its off left out
        // Index 13 starts the fourth event, so 65 sits in voice 3; with voices 0 to 3 all held, 67
        // finds none free.
        assertEquals((byte) 0x93, piece.midi[13]);
        assertEquals(65, piece.midi[14]);
        assertEquals(9, piece.harm);                              // program 40: keep the wave
        assertEquals(4000, piece.duration);
    }

    @Test
    public void missingOrEmptyFilesAreNotRead() throws Exception {
        // A missing path and a file whose only event is a tempo change both give null.
        assertNull(AccordMidi.parseMidi("no-such-file.midi"));
        File file = File.createTempFile("accord", ".mid");
        Sequence seq = new Sequence(Sequence.PPQ, 96);
        tempo(seq.createTrack(), 500000, 0);
        MidiSystem.write(seq, 0, file);
        assertNull(AccordMidi.parseMidi(file.getPath()));
        file.delete();
    }

    @Test
    public void mKeyReadsInputMidiAndTheMidiPiecePlaysIt() throws Exception {
        File input = new File("input.midi");
        // The test is skipped when input.midi already exists, because the finally block deletes
        // that file.
        assumeFalse(input.exists());
        Accord acc = new Accord();
        AppletHost host = new AppletHost(acc, 610, 440);
        String[] said = new String[1];
        // Copies the message inside the same event-thread task, before a repaint can clear it.
        Runnable m = () -> {
            acc.handleEvent(new Event(acc, 0, Event.KEY_PRESS, 0, 0, 'm', 0));
            said[0] = acc.message;
        };
        try {
            AppletHost.onEdt(m);
            assertEquals("MIDI not read, see Java console", said[0]);
            twoTracks(input);
            AppletHost.onEdt(m);
            assertEquals("MIDI read in", said[0]);
            AppletHost.onEdt(() -> acc.doSpecial(15));
            // The 34000 samples of the piece plus 800 more.
            assertEquals(34000 + 800, acc.sampleSpecial.length);
            
        } finally {
            input.delete();
            host.dispose();
        }
    }
}
