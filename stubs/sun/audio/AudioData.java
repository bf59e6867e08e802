/*
 * Stand-in for sun.audio.AudioData, which the JDK no longer has: holds a
 * buffer of 8000 Hz, 8-bit mu-law, mono samples for AudioPlayer to play.
 */
package sun.audio;

public class AudioData {

    byte[] buffer;

    public AudioData(byte[] buffer) {
        this.buffer = buffer;
    }
}
