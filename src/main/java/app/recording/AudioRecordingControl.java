package app.recording;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.audio.record.bean.RecordMark;

import java.io.File;
import java.util.List;

/**
 * The audio recording panel of the note editor, as its host drives it: shown in a root view,
 * started and stopped, told of the host's resume, pause and destroy; the marks taken while
 * recording and the recorded file are read back from it.
 */
public interface AudioRecordingControl {

    /** Puts the panel in the given root view. */
    void showView(ViewGroup root);

    /** Starts recording; the runnables run as recording starts and stops, startTime in milliseconds. */
    void start(Context context, Runnable startRunnable, Runnable stopRunnable, long startTime);

    /** Stops recording and returns the audio file, or null when nothing was recorded. */
    File stopAndGetFile(Context context);

    /** The host asks to stop recording. */
    void onStopRequested();

    /** Saves what is open and stops, as the host leaves the recording. */
    void onSaveAndStop();

    /** The marks taken so far, in order. */
    List<RecordMark> getMarks();

    void onResume();

    void onPause();

    void onDestroy();
}
