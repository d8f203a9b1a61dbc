package priteto

import android.content.Context
import android.provider.Settings

class SettingsPriteToDetector(private val context: Context): PriteToDetector {

  override fun detect(): PriteTo {
    val defaultInputMethod = Settings.Secure.getString(context.contentResolver,
        Settings.Secure.DEFAULT_INPUT_METHOD)

    // A missing or empty setting gives UNKNOWN itself, not a CustomPriteTo with an empty id.
    return if(defaultInputMethod == null || defaultInputMethod.isEmpty()) {
      KnownPriteTo.UNKNOWN
    } else {
      val detectedPriteTo = KnownPriteTo.fromId(defaultInputMethod)
      // Unlisted ids are wrapped so the raw id is kept, while toSupportedPriteTo still maps
      // them to UNKNOWN.
      if(detectedPriteTo == KnownPriteTo.UNKNOWN) {
        CustomPriteTo(defaultInputMethod)
      } else {
        detectedPriteTo
      }
    }
  }
}
