/*
 * Holds the recorder settings and the output file for one recording, read by
 * AudioRecorder.prepareRecording. After recording, renameWithDuration appends d and the duration
 * to the file name and switches the object to the renamed file. parseId recovers the numeric id
 * from a name made of a prefix and an id.
 */
package com.privetra.audio;

import com.privetra.track.Logger;

import java.io.File;

public class AudioOutput {
    private final int audioSource;
    private final int outputFormat;
    /**
     * Stays 0 until parseId succeeds.
     */
    private long id;
    private final int audioEncoder;
    private final int sampleRate;
    private final int bitRate;
    private File file;
    private long duration;

    public AudioOutput(int audioSource, int outputFormat, int audioEncoder, int sampleRate, int bitRate, File file) {
        this.audioSource = audioSource;
        this.outputFormat = outputFormat;
        this.audioEncoder = audioEncoder;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.file = file;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public int getOutputFormat() {
        return outputFormat;
    }

    public int getAudioEncoder() {
        return audioEncoder;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public File getFile() {
        return file;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The field switches to the new path whatever renameTo returns, and the result is only logged;
     * for example /x/m42 with 4500 ms becomes /x/m42d4500.
     */
    public void renameWithDuration(long durationInMillis) {
        final String originPath = file.getAbsolutePath();
        final File newFile = new File(originPath + "d" + durationInMillis);
        final boolean result = file.renameTo(newFile);
        Logger.debug("Output", "Rename to: %s, %b", newFile, result);
        file = newFile;
        this.duration = durationInMillis;
    }

    public void parseId() {
        try {
            // Strips every m and p from the name, so m42 gives 42; a name with any other character
            // fails to parse, is logged, and leaves id unchanged.
            id = Long.parseLong(file.getName().replace("m", "").replace("p", ""));
        } catch (Exception e) {
            Logger.error("Output", e);
        }
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Output{" +
                "audioSource=" + audioSource +
                ", outputFormat=" + outputFormat +
                ", id=" + id +
                ", audioEncoder=" + audioEncoder +
                ", sampleRate=" + sampleRate +
                ", bitRate=" + bitRate +
                ", file=" + file +
                ", duration=" + duration +
                '}';
    }
}
