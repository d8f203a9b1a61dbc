/*
 * Draws one account row, with avatar, name, email, check mark and business badge, from XML
 * attributes read at construction. The constructor copies the styled attributes into the public
 * fields, inflates the row layout, binds the child views and calls refreshViews. Later changes to
 * the fields appear only after refreshViews is called again. The child views are bound only when
 * an AttributeSet is given, so without one the lateinit views stay unset and refreshViews would
 * throw.
 */
package com.obnevio.mine.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.Global
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import com.obnevio.oldEverTask.R
import java.util.logging.Logger

class AccountItemComponent @JvmOverloads constructor(
        context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {
    private val logger = Logger.getLogger(AccountItemComponent::class.java.simpleName)


    var mName: String? = null
    var mEmail: String? = null
    /**
     * The setter stores nothing, so mAvatar stays empty. The avatar shown always comes from the
     * account lookup in refreshViews.
     */
    var mAvatar: String = ""
        set(value) {
            // 头像在 refreshViews 中按当前账号加载
        }
    /**
     * isChecked controls the check mark, and the fragment's account click listeners read it to
     * skip switching to the row already selected.
     */
    var isChecked = false


    /**
     * business turns on the badge, removes the name's left margin and picks the account photo as
     * the avatar.
     */
    var business = false

    private lateinit var avatarIv: AvatarImageView
    private lateinit var nameLayout: LinearLayout
    private lateinit var nameTv: TextView
    private lateinit var emailTv: TextView
    private lateinit var checkedIv: ImageView
    private lateinit var badgeIv: ImageView

    init {
        // 具体布局内容获取
        attr?.let {
            // Attribute indices are positional within the AccountItemComponent styleable: 0 is the
            // avatar, 1 checked, 2 email, 3 business and 4 name.
            val t = context.obtainStyledAttributes(it, R.styleable.AccountItemComponent)
            t.getString(0)?.let { avatarUrl ->
                mAvatar = avatarUrl
            }
            mName = t.getString(4)
            mEmail = t.getString(2)
            isChecked = t.getBoolean(1, false)
            business = t.getBoolean(3, false)
            LayoutInflater.from(context).inflate(R.layout.mime_account_list_item, this, true)
            // findViewById
            avatarIv = findViewById(R.id.mime_item_account_avatar)
            nameLayout = findViewById(R.id.mime_item_middle)
            nameTv = findViewById(R.id.mime_item_account_name)
            emailTv = findViewById(R.id.mime_item_account_email)
            checkedIv = findViewById(R.id.mime_item_account_checked)
            badgeIv = findViewById(R.id.mime_item_account_avatar_badge)
            // 刷新
            refreshViews()
            // The typed array is recycled only after every attribute has been read.
            t.recycle()
        }
    }

    fun refreshViews() {
        val activeAccount = Global.accountManager().account.info()
        // If the active account is not a business user, the business row uses the account photo
        // and the personal row uses the discovery avatar. If it is a business user, both rows use
        // the account photo.
        val avatarUrl = if (!activeAccount.isBusinessUser()) {
            if (business) {
                Global.accountManager().account.info().getPhotoUrl()
            } else {
                DiscoveryUtils.getInstance().avatarUrl
            }
        } else {
            Global.accountManager().account.info().getPhotoUrl()
        }
        avatarIv.loadUrl(avatarUrl)
        nameTv.text = mName
        emailTv.text = mEmail
        checkedIv.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
        badgeIv.visibility = if (business) View.VISIBLE else View.GONE
        // The margins are rebuilt on each refresh. Personal rows get the horizontal left margin
        // and business rows get zero, with fixed top and bottom margins either way.
        val params = nameLayout.layoutParams as ConstraintLayout.LayoutParams
        val horizontal = resources.getDimensionPixelSize(R.dimen.ui_18_dp)
        val top = resources.getDimensionPixelSize(R.dimen.ui_17_dp)
        val bottom = resources.getDimensionPixelSize(R.dimen.ui_17_dp)
        params.setMargins(if (business) 0 else horizontal, top, 0, bottom)
        nameLayout.layoutParams = params

    }

}
