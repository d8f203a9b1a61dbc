/*
 * Shows one OCR result in an editable field and hands the edit back to the caller. onAttach keeps
 * the host activity, onCreate reads the image and batch flag from the host's intent and logs a
 * view event, and onCreateView sets up the toolbar, leaves only the copy button visible and fills
 * the editor. saveResultAndFinish writes the edited text into the image, returns it with result
 * code 2 and finishes; the toolbar arrow, the host's back key and the save branch all end there.
 * It reads textEditor, so onCreateView must have run first.
 */
package com.obnevio.ocr.ui;

import com.evernote.provider.NotebookUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.Global2;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import ocr.note.OcrNoteSaver;

public class OcrIdentifyDetailFragment
        extends Fragment
        implements View.OnClickListener {

    static {
        Logger2.getLogger( OcrIdentifyDetailFragment.class );
    }

    private OcrIdentifyDetailActivity hostActivity;
    private View rootView;
    private OcrImage image = null;
    private boolean batchMode = false;
    private EditText textEditor;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an OcrIdentifyDetailActivity; any other host fails here with a
        // ClassCastException.
        hostActivity = (OcrIdentifyDetailActivity)context;
    }

    @Override
    public void onClick(View v) {
        if( v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ocr_footer_btn_copy :  //拷贝内容到剪切板
                // The event label records whether the text came from a batch or a single
                // recognition.
                if(batchMode) {
                    Tracker2.trackEvent( "ocr",
                            "copy_to_clipboard",
                            "view_batch_ocr",
                            null );
                } else {
                    Tracker2.trackEvent( "ocr",
                            "copy_to_clipboard",
                            "single_view",
                            null );
                }
                String textInEditor = textEditor.getText().toString();
                // The toast reports success or failure from copyToClipboard's return value.
                if(NetworkUtils.copyToClipboard(requireActivity(), textInEditor)) {
                    ToastUtils.showShortResource(R.string.ocr_toast_copy_success);
                } else {
                    ToastUtils.showShortResource(R.string.ocr_toast_copy_fail);
                }
                break;
            case R.id.ocr_footer_btn_save : //保存内容为笔记
                if(batchMode) {
                    Tracker2.trackEvent( "ocr",
                            "save_to_note",
                            "view_batch_ocr",
                            null );
                }
                // The note goes to the account's default notebook; its name is looked up only for
                // the toast, and a missing row makes String.format print "null" in its place.
                String notebookGuid = Global2.accountManager()
                        .getAccount()
                        .getSettings()
                        .getDefaultNotebookGuid();
                NotebookUtil.NotebookRow notebookRow = Global2.accountManager()
                        .getAccount()
                        .getNotebookHelper()
                        .getNotebookNameInfo(notebookGuid);
                String notebookName = notebookRow == null ? null : notebookRow.name;

                ToastUtils.showText(String.format( getString(R.string.ocr_toast_detail_saving_note),
                                    notebookName), 1);

                // The text is read before saveResultAndFinish, and finish() only schedules the
                // close, so the note saver below still runs with it after the result is set.
                textInEditor = textEditor.getText().toString();
                saveResultAndFinish();
                new OcrNoteSaver(
                        notebookGuid,
                        null,
                        textInEditor,
                        null,
                        null).saveAndOpen(false);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate in the fragment lifecycle, so hostActivity is already set
        // here.
        Intent intent = hostActivity.getIntent();
        if (intent != null) {
            image = intent.getParcelableExtra("EXTRA_OCR_ONE_IMG");
            intent.getBooleanExtra("EXTRA_FROM_NOTE", false);
            batchMode = intent.getBooleanExtra("EXTRA_FROM_SNAPSHOT", false);
        }

        if(batchMode) {
            Tracker2.trackEvent( "ocr",
                    "click_view",
                    "batch_ocr",
                    null );
        } else {
            Tracker2.trackEvent( "ocr",
                    "success_ocr",
                    "single_view",
                    null );
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ocr_identify_detail_fragment, container, false);
        // The toolbar belongs to the activity's layout, not this fragment's view, so it is found
        // through hostActivity; setSupportActionBar comes first so getSupportActionBar returns
        // this toolbar's action bar.
        Toolbar toolbar  = hostActivity.findViewById(R.id.toolbar_ocr_identify_detail);
        hostActivity.setSupportActionBar(toolbar);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new DetailBackClickListener(this));

        TextView copyButton = rootView.findViewById(R.id.ocr_footer_btn_copy);
        TextView saveButton = rootView.findViewById(R.id.ocr_footer_btn_save);
        View     dividerView = rootView.findViewById(R.id.ocr_footer_divider);


        // Only the copy button stays on screen; the save button still gets this fragment as its
        // listener.
        dividerView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        copyButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        textEditor = rootView.findViewById(R.id.ocr_detail_text);
        // Without an image the editor starts empty.
        textEditor.setText(image != null ? image.getText() : "");

        return rootView;
    }


    /**
     * 保存当前结果并退出
     */
    public void saveResultAndFinish() {
        String textResult = textEditor.getText().toString();
        // Without an image the returned intent carries a null image extra.
        if(image != null) {
            image.setText(textResult);
        }

        Intent returnData = new Intent();
        returnData.putExtra("EXTRA_OCR_ONE_IMG", image);
        // Result code 2 is the value OcrIdentifyListFragment.onActivityResult checks for.
        hostActivity.setResult(2, returnData);

        hostActivity.finish();
    }

}
