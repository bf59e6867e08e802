/*
 * Reads a Standard MIDI File through javax.sound.midi and re-encodes its notes as a byte stream of
 * delays and three-byte events on four voices. parseMidi creates the object and calls convert,
 * which merges all tracks, follows tempo changes, assigns voices and fills midi, duration and
 * harm. Any exception prints the reason and yields null.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
A piece read from a Standard MIDI File, converted to the format of
Accord's own pieces (see Accord.majorPiece and Accord.doSpecial).
*/

final class AccordMidi
{
    byte[] midi;
    /**
     * Divides the sample count in convert, so at 8000 samples per second and the default 100 one
     * tick is 12.5 ms.
     */
    int tempo = 100; // samples per tick
    int duration;    // samples
    int harm = 9;    // harmonics level; 9 keeps the current wave

/**
Reads fileName; on any failure says why and returns null.
*/

    static AccordMidi parseMidi(String fileName)
// ------------------------------------------
    {
        try
        {
            AccordMidi piece = new AccordMidi();
            piece.convert(MidiSystem.getSequence(new File(fileName)));
            return piece;
        }
        catch(Exception e)
        {
            System.out.println("MIDI file " + fileName + " not read: " + e);
            return null;
        }
    }

/**
Gives the note-ons of all tracks, in time order, a free one of the
4 voices; a note-off goes to the voice that plays its key.
*/

    void convert(Sequence seq) throws Exception
// ------------------------------------------
    {
        ArrayList<MidiEvent> events = new ArrayList<MidiEvent>();
        for(Track track : seq.getTracks())
            for(int i = 0; i < track.size(); i++)
                events.add(track.get(i));
        // At equal ticks note-offs sort first, so a voice released at a tick can take a note
        // starting at that tick.
        events.sort((a, b) -> (a.getTick() != b.getTick())
                ? Long.compare(a.getTick(), b.getTick())
                : Boolean.compare(!isNoteOff(a.getMessage()), !isNoteOff(b.getMessage())));

        // PPQ starts at 500000 microseconds per quarter until a tempo event; for SMPTE the
        // division type is frames per second, e.g. 25 fps at resolution 40 gives 1000 microseconds
        // per tick.
        double usPerTick = (seq.getDivisionType() == Sequence.PPQ)
            ? 500000. / seq.getResolution()
            : 1e6 / (seq.getDivisionType() * seq.getResolution());
        double us = 0;
        long lastTick = 0;
        boolean programSeen = false;
        int[] voiceKey = {-1, -1, -1, -1};
        long firstTicks = -1;
        long lastTicks = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); // leading delay

        for(MidiEvent event : events)
        {
            // Time is added at the old rate before a tempo event changes usPerTick, so the change
            // only affects later gaps.
            us += (event.getTick() - lastTick) * usPerTick;
            lastTick = event.getTick();
            MidiMessage msg = event.getMessage();
            if(msg instanceof MetaMessage && ((MetaMessage) msg).getType() == 0x51
                    && seq.getDivisionType() == Sequence.PPQ)
            {
                byte[] d = ((MetaMessage) msg).getData();
                // The tempo event holds microseconds per quarter note as three big-endian bytes.
                usPerTick = (double) (((d[0] & 255) << 16) | ((d[1] & 255) << 8)
                                      | (d[2] & 255)) / seq.getResolution();
            }
            if(! (msg instanceof ShortMessage)) continue;
            ShortMessage sm = (ShortMessage) msg;
            if(sm.getCommand() == ShortMessage.PROGRAM_CHANGE && ! programSeen)
            {
                programSeen = true;
                // Only the first program change counts, capped at 9.
                harm = Math.min(sm.getData1(), 9);
            }
            boolean off = isNoteOff(sm);
            if(! off && sm.getCommand() != ShortMessage.NOTE_ON) continue;

            int voice = -1;
            // Counting down leaves the lowest matching voice; a note-on looks for a free voice
            // (-1), a note-off for its key.
            for(int v = 3; v >= 0; v--)
                if(voiceKey[v] == (off ? sm.getData1() : -1)) voice = v;
            if(voice < 0) continue; // no free voice: note left out
            voiceKey[voice] = off ? -1 : sm.getData1();

            // One second is 8000 samples, so at tempo 100 it becomes 80 ticks.
            long ticks = Math.round(us * 8000 / 1e6 / tempo);
            if(firstTicks < 0)
                firstTicks = lastTicks = ticks;
            else
            {
                // Delays of 128 or more take two bytes, high 7 bits flagged with 0x80: 300 gives
                // 0x82, 0x2C. Beyond 16383 the cap holds lastTicks back, so the rest carries to
                // the next event.
                int delay = (int) Math.min(ticks - lastTicks, 16383);
                lastTicks += delay;
                if(delay >= 128) out.write(0x80 | (delay >> 7));
                out.write(delay & 127);
            }
            out.write(0x90 | voice);
            out.write(sm.getData1());
            out.write(off ? 0 : sm.getData2());
        }
        if(firstTicks < 0)
            throw new Exception("no notes");
        midi = out.toByteArray();
        // Spans the first to the last note event, in samples.
        duration = (int) (lastTicks - firstTicks) * tempo;
    }

    static boolean isNoteOff(MidiMessage msg)
// ---------------------------------------
    {
        if(! (msg instanceof ShortMessage)) return false;
        ShortMessage sm = (ShortMessage) msg;
        // A note-on with velocity 0 counts as a note-off.
        return sm.getCommand() == ShortMessage.NOTE_OFF
            || (sm.getCommand() == ShortMessage.NOTE_ON && sm.getData2() == 0);
    }
}
