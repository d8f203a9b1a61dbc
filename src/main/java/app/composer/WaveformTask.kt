/*
 * Builds a list of random waveform samples on the io scheduler. It then hands them, with the
 * attachment, to the callback on the Android main thread.
 */
package app.composer

import com.evernote.note.composer.Attachment

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.random.Random

class WaveformTask(
    private val attachment: Attachment,
    private val callback: AttachmentInserter,
    private val sampleCount: Int
) {
    private val maxValue = 10
    fun generateSamples(sampleCount: Int): List<Double> {
        val samples = mutableListOf<Double>()
        // The inclusive range yields sampleCount + 1 samples, for example 51 for 50.
        for (i in 0..sampleCount) {
            // Each value is nextInt(10)/10 - 0.5, so it lies from -0.5 to 0.4. US symbols keep the
            // decimal point parseable. For example, 3 gives -0.2.
            val sample = DecimalFormat(
                "#.0", DecimalFormatSymbols(Locale.US)
            ).format(1.0 * Random.nextInt(maxValue) / maxValue - 0.5 ).toDouble()
            samples.add(sample)
        }
        return samples
    }

    fun execute() {
        Single.create<List<Double>> { emitter ->
                val samples: List<Double> = generateSamples(sampleCount)
                emitter.onSuccess(samples)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data ->
                    callback.insertAttachment(
                        null,
                        attachment,
                        data
                    )
                }
        }
    }
