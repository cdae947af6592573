package com.dalvivia.funnyvoice.main;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone as uncompressed 16-bit mono PCM into a WAV file. The RIFF sizes are
 * written when recording stops. stop and release may be called again later; they do no harm and
 * never delete the recording.
 */
public class ExtAudioRecorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int HEADER_SIZE = 44;

    private enum State {INITIALIZING, READY, RECORDING, STOPPED}

    private final AudioRecord audioRecord;
    private final byte[] buffer;
    private volatile State state = State.INITIALIZING;
    private String filePath;
    private RandomAccessFile file;
    private Thread readThread;
    private long startTime;
    private long dataSize;

    /**
     * Only the uncompressed recorder exists; compressed recording is not provided.
     */
    public static ExtAudioRecorder getInstanse(boolean compressed) {
        if (compressed) {
            throw new UnsupportedOperationException("compressed recording is not provided");
        }
        return new ExtAudioRecorder();
    }

    private ExtAudioRecorder() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        buffer = new byte[bufferSize];
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
    }

    public void setOutputFile(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Opens the file and writes a header whose sizes say "no data" until stop.
     */
    public void prepare() {
        if (state != State.INITIALIZING || filePath == null
                || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }
        try {
            file = new RandomAccessFile(filePath, "rw");
            file.setLength(0);
            file.write(header(0));
            state = State.READY;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (state != State.READY) {
            return;
        }
        audioRecord.startRecording();
        startTime = SystemClock.elapsedRealtime();
        state = State.RECORDING;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "ExtAudioRecorder");
        readThread.start();
    }

    /**
     * Takes from the microphone only as many samples as the time since start holds, so the file
     * stays bounded even where read does not block; after stop it catches up once and ends.
     */
    private void readLoop() {
        while (true) {
            boolean last = state != State.RECORDING;
            long due = (SystemClock.elapsedRealtime() - startTime) * SAMPLE_RATE / 1000 * 2 - dataSize;
            while (due > 0) {
                int read = audioRecord.read(buffer, 0, (int) Math.min(due, buffer.length));
                if (read <= 0) {
                    break;
                }
                try {
                    file.write(buffer, 0, read);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                dataSize += read;
                due -= read;
            }
            if (last) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Ends the recording and writes the final sizes into the header.
     */
    public void stop() {
        if (state != State.RECORDING) {
            return;
        }
        state = State.STOPPED;
        try {
            readThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        try {
            file.seek(0);
            file.write(header(dataSize));
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        stop();
        if (state == State.READY) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            state = State.STOPPED;
        }
        audioRecord.release();
    }

    private static byte[] header(long dataSize) {
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        putLittleEndian(h, 4, 36 + dataSize, 4);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putLittleEndian(h, 16, 16, 4);
        putLittleEndian(h, 20, 1, 2);
        putLittleEndian(h, 22, 1, 2);
        putLittleEndian(h, 24, SAMPLE_RATE, 4);
        putLittleEndian(h, 28, SAMPLE_RATE * 2, 4);
        putLittleEndian(h, 32, 2, 2);
        putLittleEndian(h, 34, 16, 2);
        putAscii(h, 36, "data");
        putLittleEndian(h, 40, dataSize, 4);
        return h;
    }

    private static void putAscii(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putLittleEndian(byte[] target, int offset, long value, int length) {
        for (int i = 0; i < length; i++) {
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
