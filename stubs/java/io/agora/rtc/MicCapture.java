// Part of the stand-in for the Agora RTC engine (see RtcEngine.java): this user's microphone, read through the
// platform's AudioRecord as 16 kHz mono PCM. The engine reads it without blocking whenever it needs a level (volume
// indication, statistics) and takes the loudest sample of what was read as the level, 0 to 255.
package io.agora.rtc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

final class MicCapture {

    static final int SAMPLE_RATE = 16000;

    private AudioRecord record;
    private final short[] buffer = new short[SAMPLE_RATE / 5];
    private int level;
    private long bytesRead;

    /** false when the microphone cannot be opened or does not start recording. */
    synchronized boolean start() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, buffer.length * 2));
        } catch (IllegalArgumentException | SecurityException e) {
            record = null;
            return false;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            stop();
            return false;
        }
        record.startRecording();
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            stop();
            return false;
        }
        return true;
    }

    synchronized void stop() {
        if (record != null) {
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.stop();
            }
            record.release();
            record = null;
        }
        level = 0;
    }

    /** The level of what was captured since the last read; the last level when nothing new was captured. */
    synchronized int level() {
        if (record == null) {
            return 0;
        }
        int read = record.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING);
        if (read > 0) {
            int peak = 0;
            for (int i = 0; i < read; i++) {
                peak = Math.max(peak, Math.abs((int) buffer[i]));
            }
            level = Math.min(255, peak * 255 / Short.MAX_VALUE);
            bytesRead += read * 2L;
        }
        return level;
    }

    /** Bytes of PCM read since the last call. */
    synchronized long takeBytesRead() {
        long bytes = bytesRead;
        bytesRead = 0;
        return bytes;
    }
}
