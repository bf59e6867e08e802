/*
 * Stand-in for sun.audio.AudioDataStream, which the JDK no longer has: an
 * InputStream over the samples of an AudioData.
 */
package sun.audio;

import java.io.ByteArrayInputStream;

public class AudioDataStream extends ByteArrayInputStream {

    public AudioDataStream(AudioData data) {
        super(data.buffer);
    }
}
