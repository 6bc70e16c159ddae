package com.siemens.mp.game;

import javax.microedition.media.Manager;

/**
 * Stand-in for the Siemens phone's melody, which no registry serves; only the members that
 * SoundPlayer calls. It plays its notes in order on a thread of its own through MIDP's
 * Manager.playTone; notes and lengths are as MelodyComposer states them.
 */
public class Melody implements Runnable
{
    private static volatile Melody playing;

    // each note as {tone, milliseconds}
    private final int[][] notes;

    Melody(int[][] notes)
    {
        this.notes = notes;
    }

    /**
     * Starts this melody, in place of the one playing.
     */
    public void play()
    {
        playing = this;
        new Thread(this).start();
    }

    /**
     * Ends the melody that is playing.
     */
    public static void stop()
    {
        playing = null;
    }

    public void run()
    {
        try
        {
            for(int i = 0; i < notes.length && playing == this; i++)
            {
                Manager.playTone(notes[i][0], notes[i][1], 100);
                Thread.sleep(notes[i][1]);
            }
        }
        catch(Exception e)
        {
            // playTone may throw a MediaException, and the sleep ends when the MIDlet's threads are
            // interrupted at its end; the melody ends and the game goes on
            System.out.println("melody: " + e);
        }
    }
}
