/*
 * Runs a note's recording panel: its buttons start, pause, resume and finish audio in a bound
 * RecordingService, a timer advances the duration text, and the service's amplitude callbacks
 * drive the volume meter. start posts startRecording to the main thread. startRecording resets the
 * panel, reads from the paywall data whether marks are allowed, and either starts an already bound
 * service or binds one whose connection later calls bindAndStart. Marks are timed from
 * elapsedSeconds, typed into an edit box and saved into the adapter list that getMarks returns.
 * getStatus supplies the recorder state, and the values 1 and 3 choose the branches in onClick.
 */
package app.recording;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.evernote.android.ce.javascript.initializers.SupernotePaywallBlockConfiguration;
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData;
import com.evernote.audio.RecordingService;
import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.MarkRecordAdapter;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;
import com.evernote.util.KeyboardUtils;
import com.evernote.widget.VolumeView;
import com.obnevio.oldEverTask.R;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.supernote.paywall.apiservice.PaywallApiService;
import com.obnevio.supernote.paywall.model.PaywallInfo;
import usage.UsageState;
import logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives the recording panel of a note: timer, volume meter and mark list. Audio goes through a
 * bound RecordingService. The live-transcription controllers are lost, so transcription is absent.
 */
public class RecordingController implements AudioRecordingControl, RecordingService.AmplitudeListener, View.OnClickListener {
    protected static final Logger2 LOG = new Logger2("RecordingController", null);
    /**
     * Holds milliseconds, not seconds: each timer tick adds 1000 and every display divides by
     * 1000, so 65000 shows as 65 seconds.
     */
    private int elapsedSeconds = 0;
    /**
     * Millisecond time of the mark being edited. It is -1 until a pause or a mark tap sets it, and
     * goes back to -1 on each start.
     */
    private int markPosition = -1;
    private TextView durationText;
    private TextView markDurationText;
    /**
     * True while a mark added during a pause is waiting for its text. A second mark tap in that
     * state removes the mark instead of adding another.
     */
    private AtomicBoolean markPending = new AtomicBoolean(false);
    /**
     * Kept from the last start so the ivStart branch of onClick can pass the same arguments to
     * start again.
     */
    private Runnable startRunnable;
    private Runnable stopRunnable;
    private long startTime;
    private EditText markEditText;
    private VolumeView volumeView;
    NewNoteFragment fragment;

    private ImageView pauseIcon;
    private RecyclerView markRecyclerView;
    private MarkRecordAdapter markAdapter;
    private ImageView recordMarkIcon;
    TextView recordMarkText;
    private LottieAnimationView transcribingAnimation;
    /**
     * 是否可添加标记
     */
    private boolean canAddMark = false;
    /**
     * Gets a fresh temp path on each start and is handed to the service as the output file.
     */
    private String currentFilePath = "";

    /**
     * Set by the service connection and cleared on disconnect. While it is null, checkService
     * fails and getStatus reports 1.
     */
    RecordingService service;
    private LinearLayout rootLayout;
    private ImageView transcribeIcon;
    private EditText transcribeResult;
    /**
     * Bound to the main looper, so start can move its work onto the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Uses the looper of the thread that builds the controller. Each 101 message ticks once and
     * then posts the next 101, so the chain runs until removeMessages(101). Every extra 101 sent
     * while one is pending starts a second chain.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            elapsedSeconds = elapsedSeconds + 1000;
            durationText.setText(TimeFormat.WITH_HOURS.getTimeString(elapsedSeconds / 1000));
            if (msg.what == 101) {
                timerHandler.sendEmptyMessageDelayed(101, 1000);
            }
            return true;
        }
    });
    private LinearLayout transcribeContainer;
    private LinearLayout transcribingContainer;
    private ImageView transcribingMarkIcon;

    /**
     * Looks up the panel's views in rootView, which must be a LinearLayout, and routes every
     * button to onClick. Transcription starts with the idle container shown and the busy one
     * hidden.
     */
    public RecordingController(NewNoteFragment fragment, View rootView) {
        this.fragment = fragment;
        rootLayout = (LinearLayout) rootView;
        volumeView = rootView.findViewById(R.id.volumeView);
        durationText = rootView.findViewById(R.id.tvDuration);
        transcribeContainer = rootView.findViewById(R.id.container_audio_transcribe);
        transcribeIcon = rootView.findViewById(R.id.iv_audio_transcribe);
        transcribingContainer = rootView.findViewById(R.id.container_audio_transcribing);
        transcribingAnimation = rootView.findViewById(R.id.iv_audio_transcribing);
        transcribingMarkIcon = rootView.findViewById(R.id.iv_transcribing_mark);
        transcribeResult = rootView.findViewById(R.id.audio_transcribe_result);
        recordMarkIcon = rootView.findViewById(R.id.ivRecordMark);
        recordMarkText = rootView.findViewById(R.id.tvRecordMark);
        recordMarkIcon.setOnClickListener(this);
        recordMarkText.setOnClickListener(this);
        transcribingMarkIcon.setOnClickListener(this);
        transcribeIcon.setOnClickListener(this);
        transcribingAnimation.setOnClickListener(this);
        transcribeContainer.setVisibility(View.VISIBLE);
        transcribingContainer.setVisibility(View.GONE);
        markDurationText = rootView.findViewById(R.id.tvMarkDuration);
        markEditText = rootView.findViewById(R.id.etMark);
        markEditText.setOnEditorActionListener(editorActionListener);

        rootView.findViewById(R.id.ivStart).setOnClickListener(this);
        pauseIcon = rootView.findViewById(R.id.ivPause);
        pauseIcon.setOnClickListener(this);
        markRecyclerView = rootView.findViewById(R.id.recyclerView);
        // Marks appear top to bottom in the order they were added. The adapter's data list is the
        // one that getMarks exposes and saveMark edits.
        markRecyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.VERTICAL, false));
        markAdapter = new MarkRecordAdapter();
        markRecyclerView.setAdapter(markAdapter);
    }


    /**
     * On Done, saves the typed text at markPosition, clears and hides the input, and shows a
     * finished label that reverts to the hint after 500 ms. It returns true for every action, so
     * other editor actions are consumed with no effect.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (fragment instanceof SuperNoteFragment) {
                    SuperNoteFragment n = (SuperNoteFragment) fragment;
                    n.trackRteAction("audio_recoding_click_entertext");
                }
                // On the paused path the tap has already stored a mark at this position, so
                // saveMark replaces that entry's text. On the recording path nothing is stored
                // yet, so a new entry is added.
                saveMark(markPosition);
                markEditText.setText("");
                markEditText.setVisibility(View.GONE);
                markDurationText.setText("");
                Drawable drawable = rootLayout.getResources().getDrawable(R.drawable.ic_recording_mark_finish);
                recordMarkText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                recordMarkText.setText(fragment.getContext().getResources().getString(R.string.recording_mark_finish));
                recordMarkText.setVisibility(View.VISIBLE);
                KeyboardUtils.hideKeyboardForView(fragment.getContext(), markEditText);
                // Posted as a runnable on timerHandler, so removeMessages(101) does not cancel it.
                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordMarkText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        recordMarkText.setText(fragment.getContext().getResources().getString(R.string.recording_text_hint));
                    }
                }, 500);

            }
            return true;

        }
    };

    /**
     * Swaps the idle and busy transcription containers, starts or cancels the animation, and
     * always empties the result box. Each view is null-checked first.
     */
    private void setTranscribingState(boolean transcribing) {
        if (transcribingContainer != null) {
            transcribingContainer.setVisibility(transcribing ? View.VISIBLE : View.GONE);
        }
        if (transcribeContainer != null) {
            transcribeContainer.setVisibility(transcribing ? View.GONE : View.VISIBLE);
        }
        if (transcribingAnimation != null) {
            if (transcribing) {
                transcribingAnimation.playAnimation();
            } else {
                transcribingAnimation.cancelAnimation();
            }
        }
        if (transcribeResult != null) {
            transcribeResult.setText("");
        }

    }

    public void showTranscribeUi() {
        setTranscribingState(true);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Returns the mark area to its idle hint without saving anything. Callers that want to keep
     * the typed text call saveMark before this.
     */
    private void resetMarkInput() {
        KeyboardUtils.hideKeyboardForView(fragment.getContext(), markEditText);
        markEditText.setText("");
        markEditText.setVisibility(View.GONE);
        markDurationText.setText("");
        recordMarkText.setVisibility(View.VISIBLE);
        recordMarkText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        recordMarkText.setText(fragment.getContext().getResources().getString(R.string.recording_text_hint));
    }

    /**
     * Ends the transcription panel. Any text in the result box is first appended to the note,
     * because setTranscribingState clears it. The recording itself stops in stopAndGetFile.
     */
    private void stopRecording(boolean notify) {
        // The fragment has no context once it is detached; in that case the UI is left as it is.
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        if (transcribeResult != null && !TextUtils.isEmpty(transcribeResult.getText().toString())) {
            fragment.appendTranscribeText(transcribeResult.getText().toString());
        }
        setTranscribingState(false);
    }

    public void hideTranscribeUi() {
        setTranscribingState(false);
    }

    public void setTranscribeResult(String result) {
        if (transcribeResult != null) {
            transcribeResult.setText(result);
        }
    }

    @Override
    public List<RecordMark> getMarks() {
        // onClick and saveMark change marks through this returned list and then notify the adapter
        // themselves.
        return markAdapter.getData();
    }

    @Override
    public void onStopRequested() {
        // The returned file is not used here.
        stopAndGetFile(fragment.getContext());
    }

    @Override
    public void onSaveAndStop() {
        // Stores any text still being typed before the panel is hidden and the transcription text
        // is moved into the note.
        if (markEditText.getVisibility() == View.VISIBLE) {
            saveMark(markPosition);
        }
        rootLayout.setVisibility(View.GONE);
        stopRecording(true);
    }

    @Override
    public void start(Context context, Runnable startRunnable, Runnable stopRunnable, long startTime) {
        // Posting, rather than calling directly, makes startRecording run on the main thread
        // whichever thread calls start.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startRecording(RecordingController.this, context, startRunnable, stopRunnable, startTime);
            }
        });

    }

    /**
     * Resets the panel for a new take and starts audio. While a free trial is in use, canAddMark
     * is set to true. Otherwise it comes from the block list of the paywall entry that matches the
     * account's service level. Any exception is only logged, and canAddMark then keeps its
     * previous value.
     */
    static void startRecording(RecordingController controller, Context context, Runnable startRunnable, Runnable stopRunnable, long startTime) {
        controller.setTranscribeEnabled(true);
        try {
            PaywallInfo paywallInfo = PaywallApiService.getInstance().getPaywallInfo();
            int level = Global2.accountManager().getAccount().getInfo().getServiceLevel().getValue();
            if (paywallInfo.getFreeTrialStatus() != UsageState.USING.getCode()) {
                SupernotePaywallData currentPaywallData = null;
                for (SupernotePaywallData supernotePaywallData : paywallInfo.getPaywallData()) {
                    if (supernotePaywallData.getServiceLevel() == level) {
                        currentPaywallData = supernotePaywallData;
                        break;
                    }
                }
                // currentPaywallData stays null when no entry matches the level. This loop then
                // throws, and control goes to the catch below.
                for (SupernotePaywallBlockConfiguration blockData : currentPaywallData.getBlockDataList()) {
                    if (TextUtils.equals(blockData.getCode(), "recording.mark")) {
                        controller.canAddMark = blockData.getCanUseModel();
                        break;
                    }
                }
            } else {
                controller.canAddMark = true;
            }
        } catch (Exception e) {
            LOG.error("correctCanAddMarkStatus()::Got an error: " + e, null);
        }
        controller.startRunnable = startRunnable;
        controller.stopRunnable = stopRunnable;
        controller.startTime = startTime;
        controller.elapsedSeconds = 0;
        controller.markPosition = -1;
        // Clears marks left from the previous take through the adapter's data list, then refreshes
        // the list view.
        controller.markAdapter.getData().clear();
        controller.markAdapter.notifyDataSetChanged();
        controller.volumeView.reset();
        controller.resetMarkInput();
        controller.markPending.set(false);
        controller.recordMarkIcon.setImageResource(R.drawable.ic_recording_mark);
        controller.currentFilePath = NetworkUtils.getTempPath();
        controller.pauseIcon.setImageResource(R.drawable.ic_recording_start);
        controller.elapsedSeconds = 0;
        controller.durationText.setText(TimeFormat.WITH_HOURS.getTimeString(0));
        // Starts the once-a-second tick chain, so the first second appears after 1000 ms.
        controller.timerHandler.sendEmptyMessageDelayed(101, 1000);
        // Reuses a service bound earlier. Otherwise it makes a new binding, and recording starts
        // only when that binding connects.
        if (controller.service != null) {
            controller.bindAndStart(startRunnable, stopRunnable, startTime);
        } else {
            LOG.info("Starting service", null);

            // BIND_AUTO_CREATE creates the service if needed. Each call builds a new connection
            // that carries the start arguments.
            context.bindService(new Intent(context, RecordingService.class), new RecordingServiceConnection(controller, startRunnable, stopRunnable, startTime), Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Needs service to be non-null. The amplitude listener is set only after startRecording
     * succeeds, so after an IOException, which is only logged, the meter gets no updates.
     */
    protected void bindAndStart(Runnable startRunnable, Runnable stopRunnable, long startTime) {
        try {
            service.startRecording(currentFilePath, startRunnable, stopRunnable, startTime);
            service.setAmplitudeListener(this);
        } catch (IOException e) {
            LOG.info("playInService e = " + e.toString(), null);
            e.printStackTrace();
        }
    }

    @Override
    public void showView(ViewGroup root) {
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the clock and the recorder and returns the audio file, or null when no service is
     * bound.
     */
    @Override
    public File stopAndGetFile(Context context) {
        // The clock is reset and stopped even when no service is bound.
        elapsedSeconds = 0;
        timerHandler.removeMessages(101);
        if (checkService("stop()")) {
            return service.stopRecording();
        }
        return null;
    }

    /**
     * ivPause toggles between pause and resume. The mark buttons add or remove marks. ivStart
     * either restarts or finishes. Status 3 is read as paused.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPause:
                if (fragment instanceof SuperNoteFragment) {
                    SuperNoteFragment n = (SuperNoteFragment) fragment;
                    n.trackRteAction("audio_recoding_click_stop");
                }
                // Resume path: drops any pending mark state, then restarts the service, the meter
                // and the clock.
                if (getStatus() == 3) {
                    markPending.set(false);
                    recordMarkIcon.setImageResource(R.drawable.ic_recording_mark);
                    pauseIcon.setImageResource(R.drawable.ic_recording_start);
                    if (checkService("pause()")) {
                        service.resume();
                    }
                    volumeView.resume();
                    timerHandler.sendEmptyMessageDelayed(101, 1000);
                    setTranscribeEnabled(true);
                } else {
                    // Pause path: a mark being typed is saved first. Then markPosition is fixed at
                    // the pause time, so every mark added while paused uses that time.
                    pauseIcon.setImageResource(R.drawable.ic_recording_pause);
                    if (checkService("pause()")) {
                        service.pause();
                    }
                    if (markEditText.getVisibility() == View.VISIBLE) {
                        saveMark(markPosition);
                        resetMarkInput();
                    }
                    markPosition = elapsedSeconds;
                    volumeView.pause();
                    timerHandler.removeMessages(101);
                    setTranscribeEnabled(false);
                    // Closes the transcription panel and moves any result text into the note.
                    stopRecording(false);
                }
                break;
            // This case has no break at its end. It falls into the mark-button cases below unless
            // the recorder is paused with a mark pending, when the tap does nothing more. The
            // paywall check runs only when the fragment is the subclass tested here; any other
            // fragment may always add marks.
            case R.id.tvRecordMark:
                if (fragment instanceof SuperNoteFragment) {
                    SuperNoteFragment n = (SuperNoteFragment) fragment;
                    n.trackRteAction("audio_recoding_click_entertext");
                    if (!canAddMark) {
                        n.showPaywall("recording.mark");
                        break;
                    }
                }
                if (getStatus() == 3) {
                    if (markPending.get()) {
                        break;
                    }
                }
            case R.id.iv_transcribing_mark:
            case R.id.ivRecordMark:
                if (fragment instanceof SuperNoteFragment) {
                    SuperNoteFragment n = (SuperNoteFragment) fragment;
                    n.trackRteAction("audio_recoding_click_tagbutton");
                    if (!canAddMark) {
                        n.showPaywall("recording.mark");
                        break;
                    }
                }
                // Paused: the taps toggle. The first tap stores a mark at the pause time at once
                // and opens the input. The second tap removes the last mark from the list and from
                // the meter.
                if (getStatus() == 3) {
                    if (markPending.get()) {
                        recordMarkIcon.setImageResource(R.drawable.ic_recording_mark);
                        markPending.set(false);
                        if (markEditText.getVisibility() == View.VISIBLE) {
                            resetMarkInput();
                        }
                        try {
                            volumeView.removeMark();
                            // Removes the last entry, the one stored by the first tap. If the list
                            // is empty, the exception is logged and ignored.
                            getMarks().remove(getMarks().size() - 1);
                            markAdapter.notifyDataSetChanged();
                        } catch (Exception exception) {
                            Logger2.debug("remove mark at last position Exception = " + exception.toString());
                        }
                    } else {
                        recordMarkIcon.setImageResource(R.drawable.ic_recording_mark_pause);
                        markPending.set(true);
                        // Stored now so that Done, which uses the same markPosition, replaces its
                        // text. For example, a pause at 42000 ms gives a mark at 42 seconds.
                        saveMark(markPosition);
                        volumeView.addMark();
                        KeyboardUtils.showKeyboard(fragment.getContext(), markEditText);
                        markEditText.setVisibility(View.VISIBLE);
                        markDurationText.setText(TimeFormat.WITH_HOURS.getTimeString(markPosition / 1000));
                        markEditText.setText("");
                        markEditText.setFocusable(true);
                        markEditText.requestFocus();
                        recordMarkText.setVisibility(View.GONE);

                    }
                } else {
                    // Recording: each tap first stores any mark still being typed, then begins a
                    // new one at the current clock. The new mark enters the list only when Done, a
                    // pause or save-and-stop saves it.
                    recordMarkIcon.setImageResource(R.drawable.ic_recording_mark);
                    markPending.set(false);
                    if (markEditText.getVisibility() == View.VISIBLE) {
                        saveMark(markPosition);
                    }
                    KeyboardUtils.showKeyboard(fragment.getContext(), markEditText);
                    markEditText.setVisibility(View.VISIBLE);
                    volumeView.addMark();
                    markPosition = elapsedSeconds;
                    markDurationText.setText(TimeFormat.WITH_HOURS.getTimeString(markPosition / 1000));
                    markEditText.setText("");
                    markEditText.setFocusable(true);
                    markEditText.requestFocus();
                    recordMarkText.setVisibility(View.GONE);

                }
                break;
            case R.id.ivStart:
                if (fragment instanceof SuperNoteFragment) {
                    SuperNoteFragment n = (SuperNoteFragment) fragment;
                    n.trackRteAction("audio_recoding_click_finish");
                }
                // Status 1 starts a new take with the arguments kept from the last start. Any
                // other status finishes the recording through the fragment.
                if (getStatus() == 1) {
                    markPending.set(false);
                    recordMarkIcon.setImageResource(R.drawable.ic_recording_mark);
                    start(fragment.getContext(), startRunnable, stopRunnable, startTime);
                    setTranscribeEnabled(true);
                } else {
                    fragment.finishRecording();
                    setTranscribeEnabled(false);
                    stopRecording(true);
                }
                break;
            case R.id.iv_audio_transcribe:
                // Live transcription is absent: the tap does nothing.
                LOG.info("live transcription is not available", null);
                break;
            case R.id.iv_audio_transcribing:
                stopRecording(false);
                break;
        }
    }

    /**
     * Logs which operation found no service. The return value guards every service call.
     */
    private boolean checkService(String method) {
        if (service == null) {
            LOG.warn(method + " called while service is null", null);
        }
        return (service != null);
    }

    @Override
    public void onDestroy() {
        // No transcription controller to release; the recording stops in stopAndGetFile.
    }

    /**
     * Converts position from milliseconds to whole seconds. With an empty list it always adds.
     * Otherwise it replaces the last mark when position equals that mark's time times 1000, and
     * adds a new one if not. For example, with the last mark at 12, position 12000 replaces it,
     * while 12500 adds a second mark also shown at 12.
     */
    private void saveMark(int position) {
        LOG.info("RecordActivity onEditorAction = " + markEditText.getText().toString(), null);
        if (getMarks() == null || getMarks().size() <= 0) {
            RecordMark mark = new RecordMark(position / 1000, markEditText.getText().toString());
            markAdapter.addMark(mark);
            return;
        }
        RecordMark lastMark = getMarks().get(getMarks().size() - 1);
        RecordMark articleMark = new RecordMark(position / 1000, markEditText.getText().toString());
        // Compares as floats because the stored time is in seconds and position is in
        // milliseconds.
        if ((float) position != (lastMark.getTime() * 1000.0f)) {
            markAdapter.addMark(articleMark);
        } else {
            getMarks().set(getMarks().size() - 1, articleMark);
            markAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A disabled transcribe button is shown at half opacity.
     */
    private void setTranscribeEnabled(boolean enabled) {
        if (transcribeIcon != null) {
            transcribeIcon.setEnabled(enabled);
            transcribeIcon.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    /**
     * Maps an amplitude to a meter level. Below 10 the level is 0. Otherwise it is |amplitude -
     * 45| * 2 / 100, so 60 gives 0.30, 45 gives 0 and 20 gives 0.50.
     */
    public void updateVolume(double amplitude) {
        double amplitudeDb = 0.0;

        if (amplitude < 10) {
            amplitudeDb = 0;
        } else {
            amplitudeDb = Math.abs(amplitude - 45) * 2;
        }
        amplitude = amplitudeDb / 100.0;

        volumeView.setVolume((float) amplitude);
    }

    /**
     * Asks the bound service. Without one it reports 1, so onClick treats the panel as not
     * started.
     */
    public int getStatus() {
        if (checkService("status()")) {
            return service.getRecorderState();
        }
        // 1 is the not-started state; 3 is checked as the paused state
        return 1;
    }

}
