/*
 * Wraps a MediaRecorder for one recording at a time and keeps a state code. The code is 1 at
 * creation and after an error or a size or duration limit, 2 after start or resume, 3 after pause
 * and 4 after stop. start replaces any previous recorder and configures, prepares and starts a new
 * one. stop ends it and returns the output file, and getAmplitude can be polled in between.
 * Exceptions in these methods are printed and swallowed, so callers learn of failures only through
 * the state and the callbacks.
 */
package com.evernote.audio;

import android.media.MediaRecorder;

import com.evernote.ui.helper.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class AudioRecorder {
    protected static final Logger2 LOG = new Logger2("AudioPlayerService", null);
    private final long maxFileSize;
    /**
     * Replaced by start and null after stop, which the other methods check.
     */
    private MediaRecorder recorder = new MediaRecorder();
    private File outputFile;
    private List<File> recordedFiles;
    private Runnable errorCallback;
    private Runnable infoCallback;
    /**
     * pause, resume and stop set the code before checking for a recorder, so it changes even when
     * there is none.
     */
    private int state;

    public AudioRecorder(Runnable errorCallback, Runnable infoCallback, long maxFileSize) {
        this.recordedFiles = new ArrayList();
        this.state = 1;
        this.errorCallback = errorCallback;
        this.infoCallback = infoCallback;
        this.maxFileSize = maxFileSize;
    }

    /**
     * Converts the peak since the last poll to decibels as 20·log10: a peak of 1000 gives 60, and
     * a peak of 1 or less gives 0 instead of a negative or infinite value.
     */
    public double getAmplitude() {
        double amplitude = 0.0D;

        try {
            if (this.recorder != null) {
                amplitude = (double) this.recorder.getMaxAmplitude();
                if (amplitude > 1.0D) {
                    amplitude = Math.log10(amplitude) * 20.0D;
                } else {
                    amplitude = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return amplitude;
    }

    public int getState() {
        return this.state;
    }

    public void pause() {
        try {
            this.state = 3;
            if (this.recorder == null) {
                LOG.warn("stopRecording called without an active recording", null);
                return;
            }

            this.recorder.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void resume() {
        try {
            this.state = 2;
            if (this.recorder == null) {
                LOG.warn("stopRecording called without an active recording", null);
                return;
            }

            this.recorder.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void start(String path) {
        try {
            if (this.recorder != null) {
                // Any earlier recorder is released first, so its resources are freed before the
                // new one.
                this.recorder.release();
            }
            this.recorder = new MediaRecorder();
            // Source, format and encoder are set in the order MediaRecorder requires, before the
            // output file, the size limit and prepare.
            this.recorder.setAudioSource(1);
            this.recorder.setOutputFormat(2);
            this.recorder.setAudioEncoder(3);
            this.recorder.setOnErrorListener((mediaRecorder, what, extra) -> {
                this.errorCallback.run();
                this.state = 1;
            });
            this.recorder.setOnInfoListener((mediaRecorder, what, extra) -> {

                // Only reaching the duration or file-size limit counts; other info codes are
                // ignored.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    this.infoCallback.run();
                    this.state = 1;
                }
            });
            this.outputFile = new File(NetworkUtils.getFilePath(path, true));
            this.recorder.setOutputFile(this.outputFile.getAbsolutePath());
            this.recorder.setMaxFileSize(this.maxFileSize);
            this.recorder.prepare();
            this.recorder.start();
            // Set only after start succeeds; a failure leaves the earlier code.
            this.state = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public File stop() {
        try {
            this.state = 4;
            if (this.recorder == null) {
                LOG.warn("stopRecording called without an active recording", null);
                return null;
            }

            // The finally block resets and releases the recorder even when stop throws, as it can
            // for a recording with no data.
            try {
                this.recorder.stop();
            } finally {
                this.recorder.reset();
                this.recorder.release();
                this.recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the file even if stopping failed; only a missing recorder gives null.
        return this.outputFile;
    }
}
