/*
 * Converts UserInfo to and from JSON objects through Moshi. fromJson reads names in any order and
 * records in a bit mask which defaulted properties appeared. It then calls the synthetic defaults
 * constructor of UserInfo by reflection, so an absent status, userType, userDeviceID or clientID
 * takes its declared default. The constructor lookup is cached in a volatile field shared across
 * calls, and toJson writes all eight fields in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class UserInfoJsonAdapter(moshi: Moshi) : JsonAdapter<UserInfo>() {
  /**
   * Position in this list is the when branch index below, and for the defaulted fields it also
   * equals the bit cleared in mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userID", "name", "color", "avatarUrl",
      "status", "userType", "userDeviceID", "clientID")

  /**
   * Serves userID, name and avatarUrl, where a JSON null is accepted and kept.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
      "userID")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "color")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "status")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(),
      "clientID")

  /**
   * Volatile, so a constructor found by one thread is seen by the others; two racing threads may
   * each look it up, and the last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<UserInfo>? = null

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): UserInfo {
    var userID: String? = null
    var name: String? = null
    var color: String? = null
    var avatarUrl: String? = null
    // While a defaulted property is unread its bit stays set, and the constructor then uses the
    // declared default instead of the value passed here.
    var status: Int? = 0
    var userType: Int? = 0
    var userDeviceID: String? = null
    var clientID: Long? = 0L
    // Each property with a default value that was read clears its bit, so the default is not applied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userID = nullableStringAdapter.fromJson(reader)
        1 -> name = nullableStringAdapter.fromJson(reader)
        2 -> color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color", "color", reader)
        3 -> avatarUrl = nullableStringAdapter.fromJson(reader)
        4 -> {
          status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
          // 0xffffffef clears only bit 4, the position of status among the constructor parameters.
          // For example, reading status and clientID leaves mask0 at 0xffffff6f.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          userType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userType", "userType", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // userDeviceID has a default but still rejects an explicit JSON null, unlike userID.
          userDeviceID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userDeviceID", "userDeviceID",
              reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          clientID = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientID", "clientID", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Looks up the constructor from the eight property types plus an int mask and the marker
    // parameter, then stores it for later calls.
    val localConstructor: Constructor<UserInfo> = this.constructorRef ?:
        UserInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
        Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Passes mask0 after the eight values and null for the marker. color alone is required without
    // a default, so its absence throws here. For input holding only color, mask0 stays -1 and all
    // four defaults apply.
    return localConstructor.newInstance(
        userID,
        name,
        color ?: throw Util.missingProperty("color", "color", reader),
        avatarUrl,
        status,
        userType,
        userDeviceID,
        clientID,
        mask0,
        null
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value: UserInfo?) {
    // A null user must be written through a nullSafe wrapper instead.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userID")
    nullableStringAdapter.toJson(writer, value.userID)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("color")
    stringAdapter.toJson(writer, value.color)
    writer.name("avatarUrl")
    nullableStringAdapter.toJson(writer, value.avatarUrl)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.name("userType")
    intAdapter.toJson(writer, value.userType)
    writer.name("userDeviceID")
    stringAdapter.toJson(writer, value.userDeviceID)
    writer.name("clientID")
    longAdapter.toJson(writer, value.clientID)
    writer.endObject()
  }

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("UserInfo").append(')') }
}
