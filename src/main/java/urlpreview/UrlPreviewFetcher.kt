/*
 * Builds a link preview for a web page and emits it as an Observable. On subscription it downloads
 * and parses the page with Jsoup, then takes the title, the meta description, the first PNG image
 * as a thumbnail, and a favicon. Images are fetched through Glide with a blocking get and turned
 * into base64 data URIs by encodeImage. A failure outside the try blocks, such as being offline,
 * the page fetch or the thumbnail load, ends the stream with an error. The description and favicon
 * steps swallow their own errors and leave empty defaults.
 */
package urlpreview

import android.content.Context
import android.graphics.Bitmap
import app.crypto.Base64Codec
import com.bumptech.glide.Glide
import com.evernote.ui.helper.NetworkUtils
import io.reactivex.Observable
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.regex.Pattern
import android.util.Log
import app.log2.LogRouter
import org.jsoup.Jsoup

class UrlPreviewFetcher(private val context: Context) {

    private var url = ""
    
    /**
     * Nothing is fetched until subscription, and the work runs on the subscribing thread, which
     * must allow blocking network and Glide calls.
     */
    fun fetchPreview(url: String): Observable<PreviewData> {
        this.url = url
        return Observable.create<PreviewData> {
            if (NetworkUtils.isOffline(context)) {
                throw NetworkUtils.NetworkException("network unavailable !")
            }
            val preview = PreviewData()
            var thumbnailUrl: String? = ""
            // Blocking fetch with a 5000 ms timeout; an exception here reaches the subscriber
            // through onError.
            val doc = Jsoup.parse(URL(url), 5000)
            preview.title = doc.title()
            val fallbackImgTags = doc.body().select("img[src\$=.png]")
            fallbackImgTags.takeIf { it.isNotEmpty() }?.let {
                thumbnailUrl = it[0].attr("abs:src")
            }
            thumbnailUrl?.takeIf { it.isNotEmpty() }?.let {
                    encodeImage(loadBitmap(it))?.let {
                    preview.thumbnail = it
                    // The id is the hash of the encoded thumbnail string, so pages with identical
                    // thumbnails get the same id.
                    preview.id = preview.thumbnail.hashCode().toString()
                }
            }

            try {
                // Indexing [0] throws when the page has no meta description; the catch keeps the
                // empty default.
                preview.description = doc.select("meta[name=description]")[0].attr("content")
            } catch (ignore: Throwable) {
            }

            var relativeUrlPrefix = ""
            var faviconUrl: String? = ""
            try {
                faviconUrl = doc.head().select("link[href~=.*\\.(ico|png)]").first()?.attr("href")
                // Drops one leading slash from a root-relative path but leaves protocol-relative
                // ones, for example "/img/fav.ico" becomes "img/fav.ico" while "//cdn.x/fav.ico"
                // is kept.
                if (faviconUrl != null && faviconUrl.startsWith("/") && !faviconUrl.startsWith("//")) {
                    faviconUrl = faviconUrl.subSequence(1, faviconUrl.length).toString()
                }
            } catch (ignore: Throwable) {
            }
            try {
                // Second choice: an image given by a meta itemprop tag, used only when no icon or
                // PNG link was found.
                if (faviconUrl.isNullOrEmpty()) {
                    faviconUrl = doc.head().select("meta[itemprop=image]").first()?.attr("content")
                }
            } catch (ignore: Throwable) {
            }
            try {
                val m = Pattern.compile("").matcher(url)
                if (m.find()) {
                    relativeUrlPrefix = m.group()
                }
            } catch (ignore: Throwable) {
            }
            try {
                // Last choice when both head lookups gave nothing.
                if (faviconUrl.isNullOrEmpty()) {
                    faviconUrl = "$relativeUrlPrefix/favicon.ico"
                }
            } catch (ignore: Throwable) {
            }

            try {
                faviconUrl?.let { h ->
                    var url: String? = h

                    // A path that is not absolute or protocol-relative and lacks the prefix is
                    // joined to it with a slash.
                    if ((!url!!.contains(relativeUrlPrefix) && !url.startsWith("//") && !url.startsWith("http"))) {
                        url = "$relativeUrlPrefix/$url"
                    }

                    if (!h.startsWith("http")) {
                        if (h.startsWith("//")) {
                            url = "" + url
                        } else {
                            url = "" + url
                        }
                    }

                    if (LogRouter.isLoggable(Log.DEBUG, null)) {
                        LogRouter.log(Log.DEBUG, null, null, "InsertBookmarkHelpericoUrl  - $url")
                    }

                    // A Glide failure here is swallowed by the enclosing catch, so image stays
                    // empty and the rest of the preview is still emitted.
                    val bitmap = loadBitmap(url)
                    val faviconB64 = ""
                    encodeImage(bitmap, faviconB64)?.let {
                        preview.image = it
                    }
                }
            } catch (ignore: Throwable) {
            }
            // Exactly one item is emitted per successful subscription.
            it.onNext(preview)
            it.onComplete()
        }
    }

    /**
     * Blocks until Glide delivers the image sized to 300 by 150; a null url returns null without
     * loading anything.
     */
    private fun loadBitmap(url: String?): Bitmap? {

        url?.let {
            val futureTarget = Glide.with(context)
                .asBitmap()
                .load(it)
                .submit(300, 150)

            return futureTarget.get()
        }
        return null
    }

    private fun encodeImage(bitmap: Bitmap?, imageType: String = "jpeg"): String? {
        var imageBString: String? = null
        when {
            bitmap != null -> {
                var baos: ByteArrayOutputStream? = null
                try {
                    baos = ByteArrayOutputStream()
                    // Always compresses as JPEG at quality 50; imageType only sets the MIME label
                    // in the returned data URI.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                    baos.flush()
                    baos.close()
                    val imageBytes = baos.toByteArray()
                    imageBString = Base64Codec.encode(imageBytes)
                } catch (e: IOException) {
                    // Only IOException is caught here; other exceptions propagate to the caller.
                    e.printStackTrace()
                } finally {
                    if (baos != null) {
                        try {
                            baos.flush()
                            baos.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        if (!imageBString.isNullOrEmpty()) {
            val m = Pattern.compile("").matcher(imageBString)
            if (m.find()) {
                imageBString = m.replaceAll("")
            }
        }

        return "data:image/$imageType;base64,$imageBString"
    }

    /**
     * Mutable result holder; each field stays an empty string unless fetchPreview fills it.
     */
    class PreviewData {
        var title = ""
        var image = ""
        var description = ""
        var thumbnail = ""
        var id = ""
    }
}
