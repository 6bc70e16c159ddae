/*
 * Loads tunes from the /tunes resource, one per line, into Melody objects and plays them by index.
 * After two letters for the BPM, each line holds four letters per note: two for frequency and two
 * for duration. Each pair is decoded as a base-16 value with 'A' as zero. initSoundSystem must run
 * before playTune, since melodies is filled only there.
 */
package game;

import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

public class SoundPlayer
{
    static Melody[] melodies;
    static boolean debug = false;
    private static int currentTune;

    public static void initSoundSystem()
    {
        if(debug)System.out.println("Initialising sound system");
        loadTunes();
    }


    private static void loadTunes()
    {
         if(debug)System.out.println("Get Properties");

        ResourceReader r = new ResourceReader(new Object().getClass().getResourceAsStream("/tunes"));
        String[] tunes = r.readLineArray();
        try
        {
            r.close();
        }
        catch(Exception e)
        {
        }
        // Slot i holds line i, so tune ids are line numbers counted from zero. Lines shorter than
        // two characters leave their slot null.
        melodies = new Melody[tunes.length];
        if(debug)System.out.println(tunes.length + " Tunes");
        for(int i = 0; i < tunes.length; ++i)
        {
             if(debug)System.out.println("----------------------------------");
             if(debug)System.out.println(tunes[i]);
            // A line too short for the BPM, such as the empty one after a final line break, holds
            // no tune.
            if(tunes[i].length() >= 2) melodies[i] = parseTune(tunes[i]);
        }
        System.out.println("finished sound system init");
    }

    private static Melody parseTune(String tunedata)
    {
        // A tail shorter than four characters is ignored. For example, a length of 11 gives (11 -
        // 2) / 4 = 2 notes, and one character is dropped.
        int nnotes = (tunedata.length() - 2) / 4;
        int[] notes = new int[nnotes];
        int position = 2;
        int bpm = decodeValue(tunedata.charAt(0), tunedata.charAt(1));
        MelodyComposer melodyComposer = new MelodyComposer();
        melodyComposer.setBPM(bpm);
         if(debug)System.out.println("bpm:" + bpm);
        for(int i = 0; i < nnotes; ++i)
        {
            int freq = decodeValue(tunedata.charAt(position), tunedata.charAt(position + 1));
            position += 2;
            int duration = decodeValue(tunedata.charAt(position), tunedata.charAt(position + 1));
            position += 2;
            try
            {
                // A note that the composer rejects is skipped, and the rest of the tune is kept.
                melodyComposer.appendNote(freq, duration);
            }
            catch(Exception e)
            {
            }
        }
        return melodyComposer.getMelody();
    }

    private static int decodeValue(char c1, char c2)
    {
        // The first letter is the high digit. For example, 'B','C' gives (1 << 4) + 2 = 18, and
        // 'A','A' gives 0.
        return ((c1 - 'A') << 4) + (c2 - 'A');
    }

    public static void playTune(int id)
    {
        melodies[id].play();
        currentTune = id;
         if(debug)System.out.println("Playing simple sound " + id);
    }

    /**
     * Stops playback through the static Melody.stop().
     */
    public static final void stopTune()
    {
         Melody.stop();
    }
}
