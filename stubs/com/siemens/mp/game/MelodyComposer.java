package com.siemens.mp.game;

import java.util.Vector;

/**
 * Stand-in for the Siemens phone's melody composer, which no registry serves; only the members
 * that SoundPlayer calls.
 *
 * Units: a note is a tone number as MIDP's Manager.playTone takes it, 0 to 127, with 69 the A
 * of 440 Hz; a length is in sixteenths of a beat, at the tempo set in beats per minute.
 */
public class MelodyComposer
{
    private int bpm = 120;
    // each note as {tone, milliseconds}
    private Vector notes = new Vector();

    public void setBPM(int bpm)
    {
        this.bpm = bpm;
    }

    /**
     * @throws IllegalArgumentException for a note outside 0 to 127 or a length under 1
     */
    public void appendNote(int note, int length)
    {
        if(note < 0 || note > 127 || length < 1)
        {
            throw new IllegalArgumentException("note " + note + " length " + length);
        }
        // a beat lasts 60000 / bpm ms, and a length is a sixteenth of it
        notes.addElement(new int[] {note, length * 60000 / (bpm * 16)});
    }

    public Melody getMelody()
    {
        int[][] copy = new int[notes.size()][];
        notes.copyInto(copy);
        return new Melody(copy);
    }
}
