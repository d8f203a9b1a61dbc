/*
 * Runs the batch OCR list: onCreateView reads image paths from the host intent, creates a
 * PathNodeBase presenter with this fragment as its CardHandler and starts recognition on the first
 * path only. Presenter callbacks add or replace entries in imageList, and a result for a known
 * path appends an entry for the next path, so the list grows one image at a time; each change is
 * pushed to OcrListAdapter as a copy. Selection lives on the OcrImage objects, and edits from the
 * detail screen return through onActivityResult, matched by image path.
 */
package com.obnevio.ocr.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.Logger2;
import app.ocr.OcrManager;
import presenter.CardHandler;
import presenter.PathNodeBase;

public class OcrIdentifyListFragment
        extends EvernoteFragment
        implements CardHandler, View.OnClickListener {
    protected final static Logger2 LOGGER = Logger2.getLogger(OcrIdentifyListFragment.class);
    private Toolbar ocrToolbar;
    OcrIdentifyListActivity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private OcrListAdapter adapter;
    private TextView saveButton;

    // image container
    List<OcrImage> imageList = new ArrayList<>();

    // 是否已全选
    boolean allSelected = false;
    TextView selectAllButton;

    /**
     * Null until onCreateView finds a non-empty path list, and again after onDestroy, so callers
     * such as OcrListAdapter check it before use.
     */
    private PathNodeBase presenter;

    /**
     * The full ordered path list from the intent; imageList holds entries only for paths reached
     * so far.
     */
    private List<String> imagePaths = new ArrayList<>();
    private boolean fromNote = false;

    // ==============================================================================================
    // UI data define ACTION
    // ==============================================================================================
    private void updateAdapter(List<OcrImage> items) {
        // Does nothing until onCreateView has created the adapter; setData copies the list, so the
        // adapter sees later list changes only after another call here.
        if(adapter != null) {
            adapter.setData(items);
            adapter.notifyDataSetChanged();
        }
    }

    static void refreshAdapterFor( OcrIdentifyListFragment fragment,  List<OcrImage> items ) {
        if(fragment.adapter != null) {
            fragment.adapter.setData(items);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onImageAdded(OcrImage ocrImage) {
        // Appends without checking for an entry with the same image path.
        imageList.add(ocrImage);
        updateAdapter(imageList);
    }

    public PathNodeBase getPresenter() {
        return presenter;
    }

    public boolean isFromNote() {
        return fromNote;
    }

    // ==============================================================================================
    // Created for Callbacks
    // ==============================================================================================
    public void enableButtons() {
        if (selectAllButton != null) {
            selectAllButton.setEnabled(true);
        }
        if (saveButton != null) {
            saveButton.setEnabled(true);
        }
    }

    // ==============================================================================================
    // UI Data define ACTION
    // ==============================================================================================
    public void refreshSelectAllButton() {
        // Stops at the first unselected item, e.g. three items with the second unselected end with
        // the flag false; an empty list leaves it true, so the label then offers unselect all.
        boolean isAllSelected = true;
        Iterator<OcrImage> iterImgItem = imageList.iterator();

        while(iterImgItem.hasNext()) {
            OcrImage imageItem = iterImgItem.next();
            if(!imageItem.isSelected()) {
                isAllSelected = false;
                break;
            }
        }
        // The flag follows the current selection, so the toggle and the label agree.
        allSelected = isAllSelected;
        if(selectAllButton != null) {
            selectAllButton.setText(
                    isAllSelected ? R.string.ocr_toolbar_btn_unselect_all :
                            R.string.ocr_toolbar_btn_select_all
            );
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onIdentifyResult(int requestCode, String path, OcrImage imgItem) {
        LOGGER.info("identifyResult", null);

        // Results with no image or an empty path are ignored.
        if(imgItem != null && !TextUtils.isEmpty(path)) {

            // Built in imageList order, so an index found here is the same index in imageList.
            List<String> paths = new ArrayList<>();
            for(OcrImage item : imageList) {
                paths.add(item.getImagePath());
            }

            if( paths.contains(path)) { //已有识别结果更新ImgItem的结果
                // The same index is then used in imagePaths, which matches while entries were
                // appended in intent order. Example: imagePaths [a, b, c] and imageList [a]; a
                // result for a replaces index 0, index becomes 1, b is absent, so an entry for b
                // is appended; a later result for c gives index 3, not below size 3, so nothing is
                // appended.
                int index = paths.indexOf(path);
                imageList.set(index, imgItem);
                ++index;
                if(imagePaths.size() > index) {
                    String nextPath = imagePaths.get(index);
                    if (!paths.contains(nextPath)) {
                        // createOcrImage may return null, and then no entry is added for that
                        // path.
                        OcrImage nextImg = presenter.createOcrImage(nextPath);
                        if (nextImg != null) imageList.add(nextImg);
                    }
                }
            } else {
                imageList.add(imgItem); //  index之外(增加)的item
            }
            updateAdapter(imageList);
        }
    }

    // ==============================================================================================
    // Override ACTION
    // ==============================================================================================
    @Override
    protected String getFragmentName() {
        return "OcrIdentifyListFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code; 2 is what OcrIdentifyDetailFragment
        // sets when returning an edited image.
        switch (resultCode) {
            case 2: //处理从OcrIdentifyDetailActivity结果回来后更新值
                if(data == null)  break;

                OcrImage ocrImage = data.getParcelableExtra("EXTRA_OCR_ONE_IMG");
                // copyList is a shallow copy, so setText below changes the same object held in
                // imageList too; the copy is what the adapter receives.
                ArrayList<OcrImage> copyList = new ArrayList<>();
                copyList.addAll(imageList);
                boolean changed = false;
                // Only the first entry with the same path and different text is updated; when the
                // text is unchanged the adapter is not refreshed.
                for( int i = 0; i < imageList.size(); i++ ) {
                    OcrImage item = imageList.get(i);
                    if( item != null
                            && TextUtils.equals(item.getImagePath(), ocrImage.getImagePath())
                            && !TextUtils.equals(item.getText(), ocrImage.getText()) ) {
                        item.setText(ocrImage.getText());
                        copyList.set(i, item);
                        changed = true;
                        break;
                    }
                }
                if(changed && adapter != null) {
                    adapter.setData(copyList);
                    adapter.notifyDataSetChanged();
                }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires an OcrIdentifyListActivity host; onCreateView relies on this field for
        // the toolbar and the intent.
        activity = (OcrIdentifyListActivity)context;
    }

    @Override
    public void onClick(View v) {
        if( v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_save_to_note : //保存选中项为笔记
                Tracker2.trackEvent( "ocr",
                        "save_to_note",
                        "batch_ocr",
                        null );
                // Collects selected items in list order; with none selected only the toast is
                // shown and nothing goes to OcrManager.
                ArrayList<OcrImage> selectedList = new ArrayList<>();
                for(OcrImage item : imageList) {
                    if(item.isSelected()) {
                        selectedList.add(item);
                    }
                }
                if(selectedList.isEmpty()) {
                    ToastUtils.showShortResource(R.string.ocr_toast_please_select_one_item);
                    break;
                }

                // 返回选中的识别结果
                OcrManager.getInstance().returnOcrImages(selectedList);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker2.trackEvent( "ocr",
                "success_batch_ocr",
                "batch_ocr",
                null );
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater,
                              @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ocr_identify_list_fragment, container, false);

        ocrToolbar = activity.findViewById(R.id.toolbar_ocr_identify_list);
        activity.setSupportActionBar(ocrToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectAllButton = activity.findViewById(R.id.toolbar_right_btn_select);

        ocrToolbar.setNavigationOnClickListener( v -> activity.finish() );

        // Runs only on a click, after adapter and saveButton below are assigned. Example: three
        // unselected items and the flag false; a tap selects all three, sets the flag, shows
        // unselect all and enables save, and a second tap clears them and disables save. With an
        // empty list save stays disabled whichever way the flag turns.
        selectAllButton.setOnClickListener( v -> {
                 allSelected = !allSelected;

                 List<OcrImage> selectedItems = new ArrayList<>();
                 if( imageList != null && !imageList.isEmpty()) {
                     for(OcrImage imgItem : imageList) {
                         imgItem.setSelected(allSelected);
                         if(imgItem.isSelected()) {
                             selectedItems.add(imgItem);
                         }
                     }
                 }

                 adapter.setData(imageList);
                 adapter.notifyDataSetChanged();

                 selectAllButton.setText(allSelected ? R.string.ocr_toolbar_btn_unselect_all
                         : R.string.ocr_toolbar_btn_select_all);

                 // 更新保存到笔记按钮的状态
                saveButton.setEnabled(!selectedItems.isEmpty());
        });

        saveButton = rootView.findViewById(R.id.btn_save_to_note);
        // Starts disabled; enableButtons turns it on once a finished row is bound, and the
        // select-all tap then sets it from the selection.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.ocr_identify_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        adapter = new OcrListAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // 每次创建都清空数据源
        imageList.clear();
        // These lists are fields and outlive the view, so a recreated view would otherwise add to
        // entries from the previous one.
        imagePaths.clear();

        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                List<String> pathsList = intent.getStringArrayListExtra("EXTRA_OCR_IMGS");
                fromNote = intent.getBooleanExtra("EXTRA_FROM_NOTE", false);
                if (pathsList != null && pathsList.size() > 0) {
                    imagePaths.addAll(pathsList);
                    presenter = new PathNodeBase(this);
                    // Recognition starts with the first path only; entries for later paths are
                    // appended one by one from onIdentifyResult.
                    presenter.startIdentify(pathsList.get(0));
                    presenter.setImagePaths(pathsList);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling after release makes later null checks, such as the adapter's retry, skip the
        // released presenter.
        if(presenter != null) {
            presenter.release();

            presenter = null;
        }
    }

}
