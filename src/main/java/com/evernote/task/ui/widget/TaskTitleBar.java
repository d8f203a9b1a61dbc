/*
 * Provides a title bar inflated from task_title_bar that holds a left icon, a title with an
 * optional icon, a right-side menu and a reminder badge. The constructor caches every child view
 * once, and each setter then toggles visibility and click listeners on those cached views.
 * setRightMenuState chooses between a single menu icon, a row of three items reported through
 * MenuItemCallback, or neither. Hiding a control usually also clears its listener, so hidden views
 * do not react to taps.
 */
package com.evernote.task.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;

public class TaskTitleBar extends ConstraintLayout {

    private TextView titleText;
    private ImageView leftIcon;
    private ImageView titleIcon;
    private ImageView menuIcon;
    private ImageView firstIcon, secondIcon, thirdIcon;
    private LinearLayout menuListLayout;
    private TextView reminderNum;
    private ImageView reminderIcon;

    /**
     * Receives taps on the three icons of the menu list. It is registered only when
     * setRightMenuState is called with type 1 and a non-null callback.
     */
    public interface MenuItemCallback {

        public void onFirstItemClick();

        public void onSecondItemClick();

        public void onThirdItemClick();
    }

    public TaskTitleBar(Context context) {
        this(context, null);
    }

    public TaskTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout directly into this ConstraintLayout and caches the child views. Every
     * setter depends on these fields, so the layout must contain all the ids used here.
     */
    public TaskTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.task_title_bar, this);
        menuListLayout = (LinearLayout) findViewById(R.id.ll_menu_list);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleIcon = (ImageView) findViewById(R.id.iv_title_icon);
        menuIcon = (ImageView) findViewById(R.id.iv_menu);
        firstIcon = (ImageView) findViewById(R.id.iv_first);
        secondIcon = (ImageView) findViewById(R.id.iv_second);
        thirdIcon = (ImageView) findViewById(R.id.iv_third);
        reminderNum = findViewById(R.id.tv_reminder_num);
        reminderIcon = findViewById(R.id.iv_reminder);
    }

    public void setCustomTitle(String title) {
        // An empty title, as judged by StringUtils.isEmpty, is shown as blank text instead of
        // being passed to setText.
        if (StringUtils.isEmpty(title)) {
            titleText.setText("");
        } else {
            titleText.setText(title);
        }
    }

    public void setTitleState(String title, boolean showIcon, OnClickListener listener) {
        setCustomTitle(title);
        titleIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        // The title and its icon are clickable only when the icon is shown and a listener exists.
        // In every other case, any earlier listener on both views is removed.
        if (!showIcon || listener == null) {
            titleText.setOnClickListener(null);
            titleIcon.setOnClickListener(null);
        } else {
            titleText.setOnClickListener(listener);
            titleIcon.setOnClickListener(listener);
        }
    }

    public void setLeftIconState(@DrawableRes int iconResId, OnClickListener listener) {
        leftIcon.setImageResource(iconResId);
        leftIcon.setOnClickListener(listener);
    }

    public void setLeftIconVisibility(boolean show) {
        leftIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Type 0 shows the single menu icon and hides the list. Type 1 hides the icon and shows the
     * three-item list. Any other value hides both, while still passing iconResId, which is then
     * unused.
     */
    public void setRightMenuState(int menuType, @DrawableRes int iconResId, OnClickListener listener, MenuItemCallback callback) {
        switch (menuType) {
            // single menu icon
            case 0:
                setMenuIconState(true, iconResId, listener);
                setMenuItemsState(false, null);
                break;
            // list of three menu items
            case 1:
                setMenuIconState(false, iconResId, null);
                setMenuItemsState(true, callback);
                break;
            default:
                setMenuIconState(false, iconResId, null);
                setMenuItemsState(false, null);
                break;
        }
    }

    /**
     * When hidden, only the visibility and the listener change. The previous image is kept until
     * the icon is shown again with a new resource.
     */
    private void setMenuIconState(boolean visible, @DrawableRes int iconResId, OnClickListener listener) {
        if (visible) {
            menuIcon.setVisibility(View.VISIBLE);
            menuIcon.setImageResource(iconResId);
            menuIcon.setOnClickListener(listener);
        } else {
            menuIcon.setVisibility(View.GONE);
            menuIcon.setOnClickListener(null);
        }
    }

    private void setMenuItemsState(boolean visible, MenuItemCallback callback) {
        // A null callback always hides the list, even when visible is true. The method then
        // returns without touching the three item listeners.
        if (callback == null) {
            menuListLayout.setVisibility(View.GONE);
            return;
        }
        if (visible) {
            menuListLayout.setVisibility(View.VISIBLE);
            // Each item gets a fresh anonymous listener that captures the callback, so a later
            // call replaces the earlier callback on all three items.
            firstIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onFirstItemClick();
                }
            });
            secondIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSecondItemClick();
                }
            });
            thirdIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onThirdItemClick();
                }
            });
        } else {
            menuListLayout.setVisibility(View.GONE);
            firstIcon.setOnClickListener(null);
            secondIcon.setOnClickListener(null);
            thirdIcon.setOnClickListener(null);
        }
    }

    public void setReminderState(int number, OnClickListener listener) {
        // Examples of the badge: 5 shows "5" on ic_red_round; 42 shows "42" on ic_red_round_4; 150
        // is capped to "99+" on ic_red_round_4. A value of 0 or less hides the badge and icon,
        // clears the text and background, and removes the listener.
        if (number > 0) {
            reminderIcon.setVisibility(View.VISIBLE);
            reminderNum.setVisibility(View.VISIBLE);
            reminderNum.setText(number > 99 ? "99+" : String.valueOf(number));
            reminderNum.setBackgroundResource(number < 10 ? R.drawable.ic_red_round : R.drawable.ic_red_round_4);
            reminderIcon.setOnClickListener(listener);
        } else {
            reminderIcon.setVisibility(View.GONE);
            reminderNum.setVisibility(View.GONE);
            reminderNum.setText("");
            reminderNum.setBackgroundResource(0);
            reminderIcon.setOnClickListener(null);
        }
    }

    /**
     * Exposes the cached menu icon view so callers can work with it directly, for example to
     * anchor a popup.
     */
    public ImageView getMenuIcon() {
        return menuIcon;
    }
    public void setMenuIcon(@DrawableRes int iconId) {
        menuIcon.setImageResource(iconId);
    }

}
