package app.recording;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.audio.record.bean.RecordMark;

import java.io.File;
import java.util.List;

/**
 * The note screen's audio recorder as the editor drives it: its panel, start and stop, the marks
 * set while recording and the recorded file.
 */
public interface AudioRecordingControl {
    void onResume();

    void onPause();

    List<RecordMark> getMarks();

    void onStopRequested();

    void onSaveAndStop();

    void start(Context context, Runnable startRunnable, Runnable stopRunnable, long startTime);

    void showView(ViewGroup root);

    /** Stops recording and gives the recorded file, or null when nothing was recorded. */
    File stopAndGetFile(Context context);

    void onDestroy();
}
