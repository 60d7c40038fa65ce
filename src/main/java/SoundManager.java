import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Manages all sound effects used by the client.
 * Handles loading, playing, and closing of audio clips.
 */
public final class SoundManager {

    /**
     * Array of sound effect file names to load.
     */
    private final static String[] soundFileNames = {
            "roll.wav",
            "move.wav",
            "yourturn.wav",
            "chat.wav",
            "double.wav",
            "invitation.wav",
            "cannotmove.wav",
            "bye.wav",
            "newgame.wav",
            "pickup.wav",
            "disconnect.wav",
            "friend.wav",
            "watcher.wav",
            "resign.wav",
            "undo.wav",
            "finished.wav",
            "shakedice.wav",
            "welcome.wav"
    };


    /**
     * Array of loaded sound Clip objects.
     */
    final static Clip[] sounds = new Clip[soundFileNames.length];


    /**
     * Loads all sound effect files into memory as Clip objects.
     * @return true if all sounds were loaded successfully, false otherwise
     */
    public static boolean loadSounds() {

        boolean returnValue = true;

        try {
            // load the audio clips
            for (int i = 0; i < soundFileNames.length; i++) {
                // Each clip is stored at the same index as its file name, so playSound(i) plays
                // soundFileNames[i]. The first failing file ends the loop, and the later slots
                // stay as they were.
                sounds[i] = loadClip(AppContext.getInstance().peekChild("sound/" + soundFileNames[i]), i);
            }
        } catch (UnsupportedAudioFileException ex1) {
            // A failure is only reported through the return value. Clips loaded before the failure
            // stay open and can still be played.
            returnValue = false;
        } catch (IOException ex2) {
            returnValue = false;
        } catch (LineUnavailableException ex3) {
            returnValue = false;
        }

        return returnValue;
    }


    /**
     * Closes all open audio clips to free resources.
     */
    public static void closeSounds() {
        // close the audio clips
        for (int i = 0; i < soundFileNames.length; i++) {
            // Slots can be null when loading stopped early, so each one is checked before closing.
            if (sounds[i] != null && sounds[i].isOpen()) {
                sounds[i].close();
            }
        }
    }


    /**
     * Plays the sound effect at the specified index.
     * @param i the index of the sound to play
     */
    public static void playSound(int i) {

        try {
            // Sounds that are missing or closed are skipped silently. Calling start on a clip that
            // is already running does not restart it from the beginning.
            if (sounds[i] != null && sounds[i].isOpen()) {
                sounds[i].start();
            }
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // fall back to the last sound if the index is out of bounds
            i = sounds.length - 1;

            // An out-of-range index, negative or too large, plays the last sound in the table
            // (welcome.wav) instead of throwing.
            if (sounds[i] != null && sounds[i].isOpen()) {
                sounds[i].start();
            }
        }
    }


    /**
     * Loads an audio file as a Clip object, reusing the clip already open at the index.
     * @param resource the resource containing the audio data
     * @param index the index to use for the clip listener
     * @return the loaded Clip object
     * @throws UnsupportedAudioFileException if the audio format is not supported
     * @throws IOException if an I/O error occurs
     * @throws LineUnavailableException if no suitable audio line is available
     */
    private static Clip loadClip(Resource resource, int index) throws UnsupportedAudioFileException, IOException, LineUnavailableException {

        Clip clip = sounds[index];

        // A clip that is already open is reused, so calling loadSounds again does not open a
        // second line for the same sound.
        if (clip == null || !clip.isOpen()) {

            AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(resource.toUrl());
            try {
                AudioFormat format = audioInputStream.getFormat();

                // convert to PCM_SIGNED if the encoding differs
                if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) {
                    // Sample size and frame size are doubled, for example 8-bit mono with a 1-byte
                    // frame becomes 16-bit with a 2-byte frame, big-endian. The sample rate and
                    // channel count are kept.
                    format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), format.getSampleSizeInBits() << 1, format.getChannels(), format.getFrameSize() << 1, format.getFrameRate(), true);
                    audioInputStream = AudioSystem.getAudioInputStream(format, audioInputStream);
                }

                // The buffer size is frame length times frame size, for example 22050 frames of 2
                // bytes give 44100 bytes. The frame length is cast to int before the multiply.
                DataLine.Info info = new DataLine.Info(Clip.class, audioInputStream.getFormat(), ((int) audioInputStream.getFrameLength() * format.getFrameSize()));
                clip = (Clip) AudioSystem.getLine(info);
                // The listener is attached before open, so it receives every event from this clip,
                // tagged with its index.
                clip.addLineListener(new ClipStopListener(index));
                clip.open(audioInputStream);
            } finally {
                // The clip holds its own copy of the data once open.
                audioInputStream.close();
            }
        }

        return clip;
    }

}
