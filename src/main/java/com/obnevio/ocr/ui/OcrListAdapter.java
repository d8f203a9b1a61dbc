/*
 * Binds OcrImage entries into OCR list rows. setData replaces the adapter's own list with a copy,
 * and each bind picks a panel from the image type, sets the checkbox icon, thumbnail and text, and
 * attaches two click handlers: the checkbox flips the image's selection and asks the fragment to
 * refresh the select-all label, and the result area opens the detail screen for a successful
 * result or retries a failed one through the fragment's presenter. Binding any row past the
 * identifying state enables the fragment's buttons.
 */
package com.obnevio.ocr.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

import presenter.PathNodeBase;

public class OcrListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never replaced, only cleared and refilled, so getItemCount always counts the list that
     * onBindViewHolder indexes.
     */
    private List<OcrImage> items = new ArrayList<>();
    private OcrIdentifyListFragment fragment;

    public OcrListAdapter(OcrIdentifyListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Copies the references, not the OcrImage objects, so selection or text changes on an image
     * show here at once while added or removed items need another setData; callers must notify the
     * adapter afterward.
     */
    public void setData(List<OcrImage> imageList) {
        items.clear();
        items.addAll(imageList);
    }

    /**
     * Looks up the row's views once so each bind reuses them.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar identifyingContainer;   // 在识别中
        private LinearLayout identifiedContainer;   // 完成ocr识别
        private LinearLayout failedContainer;       // 识别错误容器
        private LinearLayout noContentContainer;    // 没有识别到文字
        private ImageView selectCheckbox;           // 是否被选中
        private ImageView thumbnailView;            // 缩略图
        private TextView textView;                  // 识别结果

        public ItemViewHolder(@NonNull View view) {
            super(view);

            identifyingContainer = view.findViewById(R.id.ocr_item_identifying_container);
            identifiedContainer = view.findViewById(R.id.ocr_item_identified_container);
            failedContainer = view.findViewById(R.id.identify_failed_container);
            noContentContainer = view.findViewById(R.id.identify_no_content_container);
            selectCheckbox = view.findViewById(R.id.ocr_checkbox_select);
            thumbnailView = view.findViewById(R.id.ocr_img_thumbnail);
            textView = view.findViewById(R.id.ocr_text);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports no rows.
        if(items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder makes only ItemViewHolder, so this check passes for every holder of
        // this adapter.
        if(holder instanceof ItemViewHolder) {
            OcrImage image = items.get(position);
            // The click handler below reads the type again at click time, so a later setType
            // changes what a tap does.
            int type = image.getType();
            // 控制状态区域（0: 识别中, 1: 识别成功, 2: 识别失败, 3: 无文字）
            if (type == 0) {
                ((ItemViewHolder) holder).identifiedContainer.setVisibility(View.GONE);
                ((ItemViewHolder) holder).identifyingContainer.setVisibility(View.VISIBLE);
            } else {
                // 至少有一个item有了ocr识别结果（包括无文字和原因识别错误），将全选和保存按钮设置为可用
                fragment.enableButtons();
                ((ItemViewHolder) holder).identifiedContainer.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).identifyingContainer.setVisibility(View.GONE);
                // Types 1, 3 and 2 each choose which of the text, the no-content panel and the
                // failed panel shows; any other non-zero type leaves those three views as a
                // recycled holder last set them.
                if (type == 1) {
                    ((ItemViewHolder) holder).textView.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).failedContainer.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).noContentContainer.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).textView.setEnabled(true);
                } else if (type == 3) {
                    ((ItemViewHolder) holder).textView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).failedContainer.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).noContentContainer.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).textView.setEnabled(true);
                } else if (type == 2) {
                    ((ItemViewHolder) holder).textView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).failedContainer.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).noContentContainer.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).textView.setEnabled(false);
                }
            }
            // 控制checkbox
            int checkboxResId = image.isSelected() ? R.drawable.vd_ic_ocr_selected : R.drawable.vd_ic_ocr_unselect;
            ((ItemViewHolder) holder).selectCheckbox.setImageResource(checkboxResId);

            // 控制缩略图
            ((ItemViewHolder) holder).thumbnailView.setImageBitmap(image.getThumbnail());

            // 控制正文
            ((ItemViewHolder) holder).textView.setText(image.getText());

            // 为多选框添加监听事件
            if (image.getType() == 1) {
                ((ItemViewHolder) holder).identifiedContainer.setClickable(true);
            } else {
                ((ItemViewHolder) holder).identifiedContainer.setClickable(false);
            }

            ((ItemViewHolder) holder).selectCheckbox.setOnClickListener(new View.OnClickListener() {
                // Updates only this row's icon rather than notifying the adapter; the fragment
                // then rescans every image for the select-all label.
                @Override
                public void onClick(View v) {
                    // 反转选中/未选中
                    image.setSelected(!image.isSelected());
                    // 根据选中状态更改样式
                    int resId = image.isSelected() ? R.drawable.vd_ic_ocr_selected : R.drawable.vd_ic_ocr_unselect;
                    ((ItemViewHolder) holder).selectCheckbox.setImageResource(resId);
                    // 选中或不选中都重新检查当前状态，统一交给fragment处理
                    fragment.refreshSelectAllButton();
                }
            });
            // 跳转至Detail界面，可编辑且将编辑结果返回给批量识别界面。
            ((ItemViewHolder) holder).identifiedContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A successful result opens the detail screen with the batch flag true,
                    // passing the image so the edit can come back matched by its path.
                    if (image.getType() == 1) {
                        OcrIdentifyDetailActivity.startDetailForResult(
                                fragment.requireActivity(),
                                image,
                                fragment.isFromNote(),
                                true);
                    } else if (image.getType() == 2) { //如果是失败结果，点击则重新刷新
                        // Setting type 0 and redrawing the row shows the spinner at once; the
                        // presenter, when present, then runs recognition again on this image.
                        image.setType(0);
                        OcrListAdapter.this.notifyItemChanged(position);

                        PathNodeBase presenter = fragment.getPresenter();
                        if(presenter != null) {
                            presenter.retryIdentify(image);
                        }
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View iteminflate = ViewAndStringUtils.inflateView(parent, R.layout.ocr_identify_list_item, parent, false);
        return new ItemViewHolder(iteminflate);
    }

}
