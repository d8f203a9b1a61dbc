package share2;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.oldEverTask.R;

/**
 * Lists the share destinations, each with a label, an icon and a 'not installed' message resource.
 * SMS, Email and CopyLink carry 0 for all three, and WECHAT_FAVORITE reuses WECHAT's label and
 * icon.
 */
public enum ShareTarget {
    WECHAT(R.string.share_to_wechat,R.drawable.share_to_wechat_selector,R.string.wechat_not_installed_official_notebook),
    MOMENTS(R.string.share_to_moments,R.drawable.share_to_moments_selector,R.string.wechat_not_installed_official_notebook),
    WECHAT_FAVORITE(R.string.share_to_wechat,R.drawable.share_to_wechat_selector,R.string.wechat_not_installed_official_notebook),
    QQ(R.string.share_to_qq,R.drawable.share_to_qq_selector,R.string.qq_not_installed),
    QZONE(R.string.share_to_qzone,R.drawable.share_to_qzone_selector,R.string.qq_not_installed),
    WEIBO(R.string.share_to_weibo,R.drawable.share_to_weibo_selector,R.string.weibo_not_installed),
    SMS(0,0,0),
    Email(0,0,0),
    CopyLink(0,0,0);

    /**
     * These fields are public and not final, so a change made through any reference affects every
     * user of that constant.
     */
    @DrawableRes
    public int drawableId;

    @StringRes
    public int notInstalled;

    @StringRes
    public int desc;


    /**
     * Arguments come in the order label, icon, not-installed message, which differs from the field
     * order above. New constants must follow this order.
     */
    ShareTarget(@StringRes int desc,@DrawableRes int drawableId, @StringRes int notInstalled) {
        this.desc = desc;
        this.drawableId = drawableId;
        this.notInstalled = notInstalled;
    }

}
