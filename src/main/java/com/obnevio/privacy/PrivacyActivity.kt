/*
 * Shows the terms of service or the privacy policy in a full-screen activity, as HTML loaded from
 * a raw resource, with a toolbar icon that closes it. start() passes the document type as an
 * intent extra. onCreate reads that type, sets the title and hands PrivacyHtmlLoader to an Rx
 * Single. SpannedTextConsumer then writes the result into contentView through getContentView.
 */
package com.obnevio.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.oldEverTask.R
import io.reactivex.internal.operators.single.SingleFromCallable

class PrivacyActivity : BetterFragmentActivity() {

    private lateinit var contentView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy)
        contentView = findViewById(R.id.privacy_content)

        // Type 0 means terms of service, and is also the value when the extra is missing; any
        // other value means the privacy policy, which matches the choice PrivacyHtmlLoader makes.
        val serviceType = intent.getIntExtra("privacy_service_type", 0)
        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        mToolbar!!.setNavigationIcon(R.drawable.ic_banner_close)
        mToolbar!!.setNavigationOnClickListener(FinishClickListener(this))
        mToolbar!!.title = if (serviceType == 0) "服务条款" else "隐私条款"
        setSupportActionBar(mToolbar)

        // The raw resource is read on the subscribeOn scheduler and applied through
        // SpannedTextConsumer; the empty Spanned is what an error shows.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleFromCallable(PrivacyHtmlLoader(this, serviceType)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(Html.fromHtml(""))
                .subscribe(SpannedTextConsumer(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
    }

    /**
     * Read by SpannedTextConsumer on the main thread once loading ends.
     */
    fun getContentView(): TextView = contentView

    override fun isPinLockable() = true

    companion object {

        @JvmStatic
        fun start(context: Context, serviceType: Int) {
            val intent = Intent()
            intent.setClass(context, PrivacyActivity::class.java)
            intent.putExtra("privacy_service_type", serviceType)
            context.startActivity(intent)
        }
    }
}
