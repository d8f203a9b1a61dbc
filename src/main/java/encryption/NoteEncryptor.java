/*
 * Builds CRYPT JavascriptCommand builders that carry decrypt requests, and AES-encrypts crypt-tag
 * JSON entries in place. The key and the crypt-info object are fields filled by setters. So
 * setCryptKey must come before encryptCryptTags, and setCryptInfo before either decrypt builder.
 */
package encryption;

import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand;
import com.evernote.util.JsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteEncryptor {
    private String cryptKey;

    /**
     * Nests the given text and the current cryptInfo under a decrypt entry; cryptInfo itself is
     * not changed.
     */
    public JavascriptCommand.Builder buildDecryptCommand(String plainText) throws JSONException {
        JavascriptCommand.Builder command = new JavascriptCommand.Builder(JavascriptCommand.CeCommand.CRYPT);
        JSONObject builder = JsonBuilder.single("decrypt",
                JsonBuilder.single("plainText", plainText)
                        .put("cryptInfo", this.cryptInfo));
        command.setData(builder);
        return command;
    }

    public JavascriptCommand.Builder buildDecryptCommandFromCryptInfo(String plainText) throws JSONException {
        // Writes the text into the shared cryptInfo object, so it stays there for later calls and
        // for any other holder of that object.
        this.cryptInfo.put("plainText", plainText);
        JavascriptCommand.Builder command = new JavascriptCommand.Builder(JavascriptCommand.CeCommand.CRYPT);
        JSONObject builder = JsonBuilder.single("decrypt", this.cryptInfo);
        command.setData(builder);
        return command;
    }

    private JSONObject cryptInfo;

    // Replaces the plain text of every entry with its AES cipher text.
    public JSONArray encryptCryptTags(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject cryptTag = array.getJSONObject(i);
            // getString throws JSONException for an entry without plainText, and the earlier
            // entries are left already converted.
            String plainText = cryptTag.getString("plainText");
            String cipherText = EvernoteEncryption.encryptAes(plainText, cryptKey);
            cryptTag.remove("plainText");
            cryptTag.put("cipherText", cipherText).put("length", "128").put("cipher", "AES");
        }
        return array;
    }

    public void setCryptInfo(JSONObject cryptInfo) {
        this.cryptInfo = cryptInfo;
    }

    public void setCryptKey(String cryptKey) {
        this.cryptKey = cryptKey;
    }
}
