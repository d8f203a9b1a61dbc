/*
 * Holds up to nine optional URL strings carried as a Thrift struct, each under a field id from 1
 * to 9. Presence is modeled only by null: the isSet methods test for non-null, the IsSet setters
 * can only clear a field, and write emits only the non-null fields in id order before a stop byte.
 * read fills fields by id and skips mismatched types and unknown ids, so an instance that is read
 * and then written reproduces the fields it recognized. equals compares field by field and treats
 * two unset fields as equal, while hashCode returns a constant.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class ServerUrls implements TBase<ServerUrls> {
    /**
     * A binary protocol writes only the type and id of each descriptor. The ids set in the static
     * block therefore fix wire compatibility, and the names do not.
     */
    private static final TField COMMUNICATION_ENGINE_URL_FIELD_DESC;
    private static final TField MESSAGE_STORE_URL_FIELD_DESC;
    private static final TField NOTE_STORE_URL_FIELD_DESC;
    private static final TField USER_STORE_URL_FIELD_DESC;
    private static final TField USER_WEB_SOCKET_URL_FIELD_DESC;
    private static final TField UTILITY_URL_FIELD_DESC;
    private static final TField WEB_API_URL_PREFIX_FIELD_DESC;
    private static final TField WORKSPACE_DASHBOARD_URL_FIELD_DESC;
    private static final TField WORKSPACE_DIRECTORY_URL_FIELD_DESC;
    /**
     * Each URL is absent exactly when it is null; there are no separate presence flags.
     */
    private String communicationEngineUrl;
    private String messageStoreUrl;
    private String noteStoreUrl;
    private String userStoreUrl;
    private String userWebSocketUrl;
    private String utilityUrl;
    private String webApiUrlPrefix;
    private String workspaceDashboardUrl;
    private String workspaceDirectoryUrl;

    static {
        // The ids 1 to 9 are assigned out of declaration order. Both read and write follow id
        // order, starting with noteStoreUrl at 1.
        COMMUNICATION_ENGINE_URL_FIELD_DESC = new TField("communicationEngineUrl", TType.STRING, (short) 7);
        MESSAGE_STORE_URL_FIELD_DESC = new TField("messageStoreUrl", TType.STRING, (short) 5);
        NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short) 1);
        USER_STORE_URL_FIELD_DESC = new TField("userStoreUrl", TType.STRING, (short) 3);
        USER_WEB_SOCKET_URL_FIELD_DESC = new TField("userWebSocketUrl", TType.STRING, (short) 6);
        UTILITY_URL_FIELD_DESC = new TField("utilityUrl", TType.STRING, (short) 4);
        WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short) 2);
        WORKSPACE_DASHBOARD_URL_FIELD_DESC = new TField("workspaceDashboardUrl", TType.STRING, (short) 8);
        WORKSPACE_DIRECTORY_URL_FIELD_DESC = new TField("workspaceDirectoryUrl", TType.STRING, (short) 9);
    }

    public ServerUrls() {
        super();
    }

    /**
     * The instanceof test runs first, so a null argument returns false before the identity
     * shortcut is reached.
     */
    public boolean equals(Object other) {
        if(!(other instanceof ServerUrls)) {
            return false;
        }

        if(this == other) {
            return true;
        }

        ServerUrls that = (ServerUrls)other;
        // For each field, a match requires both sides unset, or both set with equal strings. For
        // example, a noteStoreUrl of "a" compared against a null one returns false.
        boolean thisSet = this.isSetNoteStoreUrl();
        boolean thatSet = that.isSetNoteStoreUrl();
        if(thisSet || thatSet) {
            if(!thisSet || !thatSet) {
                return false;
            }

            // Both values are non-null at this point, so calling equals on this.noteStoreUrl
            // cannot hit a null.
            if(!this.noteStoreUrl.equals(that.noteStoreUrl)) {
                return false;
            }
        }

        // The remaining blocks repeat the same test in field-id order 2 through 9. A new field
        // needs its own block here, as well as a case in read and a branch in write.
        thisSet = this.isSetWebApiUrlPrefix();
        thatSet = that.isSetWebApiUrlPrefix();
        if(thisSet || thatSet) {
            if(!thisSet || !thatSet) {
                return false;
            }

            if(!this.webApiUrlPrefix.equals(that.webApiUrlPrefix)) {
                return false;
            }
        }

        thisSet = this.isSetUserStoreUrl();
        thatSet = that.isSetUserStoreUrl();
        if(thisSet || thatSet) {
            if(!thisSet || !thatSet) {
                return false;
            }

            if(!this.userStoreUrl.equals(that.userStoreUrl)) {
                return false;
            }
        }

        thisSet = this.isSetUtilityUrl();
        thatSet = that.isSetUtilityUrl();
        if(thisSet || thatSet) {
            if(!thisSet || !thatSet) {
                return false;
            }

            if(!this.utilityUrl.equals(that.utilityUrl)) {
                return false;
            }
        }

        thisSet = this.isSetMessageStoreUrl();
        thatSet = that.isSetMessageStoreUrl();
        if(thisSet || thatSet) {
            if(!thisSet || !thatSet) {
                return false;
            }

            if(!this.messageStoreUrl.equals(that.messageStoreUrl)) {
                return false;
            }
        }

        thisSet = this.isSetUserWebSocketUrl();
        thatSet = that.isSetUserWebSocketUrl();
        if(thisSet || thatSet) {
            if(!thisSet || !thatSet) {
                return false;
            }

            if(!this.userWebSocketUrl.equals(that.userWebSocketUrl)) {
                return false;
            }
        }

        thisSet = this.isSetCommunicationEngineUrl();
        thatSet = that.isSetCommunicationEngineUrl();
        if(thisSet || thatSet) {
            if(!thisSet || !thatSet) {
                return false;
            }

            if(!this.communicationEngineUrl.equals(that.communicationEngineUrl)) {
                return false;
            }
        }

        thisSet = this.isSetWorkspaceDashboardUrl();
        thatSet = that.isSetWorkspaceDashboardUrl();
        if(thisSet || thatSet) {
            if(!thisSet || !thatSet) {
                return false;
            }

            if(!this.workspaceDashboardUrl.equals(that.workspaceDashboardUrl)) {
                return false;
            }
        }

        thisSet = this.isSetWorkspaceDirectoryUrl();
        thatSet = that.isSetWorkspaceDirectoryUrl();
        if(thisSet || thatSet) {
            if(!thisSet || !thatSet) {
                return false;
            }

            if(!this.workspaceDirectoryUrl.equals(that.workspaceDirectoryUrl)) {
                return false;
            }
        }

        // Reached only when all nine fields matched under the rule above, including when every
        // field is unset on both sides.
        return true;
    }

    /**
     * Each getter returns the stored reference, which is null whenever the field is unset.
     */
    public String getCommunicationEngineUrl() {
        return this.communicationEngineUrl;
    }

    public String getMessageStoreUrl() {
        return this.messageStoreUrl;
    }

    public String getNoteStoreUrl() {
        return this.noteStoreUrl;
    }

    public String getUserStoreUrl() {
        return this.userStoreUrl;
    }

    public String getUserWebSocketUrl() {
        return this.userWebSocketUrl;
    }

    public String getUtilityUrl() {
        return this.utilityUrl;
    }

    public String getWebApiUrlPrefix() {
        return this.webApiUrlPrefix;
    }

    public String getWorkspaceDashboardUrl() {
        return this.workspaceDashboardUrl;
    }

    public String getWorkspaceDirectoryUrl() {
        return this.workspaceDirectoryUrl;
    }

    /**
     * Returns 0 for every instance, so equal objects always share a hash. Hash-based collections,
     * however, cannot tell instances apart by hash.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Each isSet method is a plain null test, so setting a field to null through its setter makes
     * it unset.
     */
    public boolean isSetCommunicationEngineUrl() {
        return this.communicationEngineUrl != null;
    }

    public boolean isSetMessageStoreUrl() {
        return this.messageStoreUrl != null;
    }

    public boolean isSetNoteStoreUrl() {
        return this.noteStoreUrl != null;
    }

    public boolean isSetUserStoreUrl() {
        return this.userStoreUrl != null;
    }

    public boolean isSetUserWebSocketUrl() {
        return this.userWebSocketUrl != null;
    }

    public boolean isSetUtilityUrl() {
        return this.utilityUrl != null;
    }

    public boolean isSetWebApiUrlPrefix() {
        return this.webApiUrlPrefix != null;
    }

    public boolean isSetWorkspaceDashboardUrl() {
        return this.workspaceDashboardUrl != null;
    }

    public boolean isSetWorkspaceDirectoryUrl() {
        return this.workspaceDirectoryUrl != null;
    }

    @Override
    public void read(TProtocol inputProtocol) throws TException {
        Objects.requireNonNull(inputProtocol);
        while(true) {
            TField field = inputProtocol.readFieldBegin();
            if(field.type == TType.STOP) {
                break;
            }

            switch(field.id) {
                case 1: {
                    // A field id 1 arriving with any other type is skipped instead of being read
                    // as a string, leaving noteStoreUrl as it was.
                    if(field.type == TType.STRING) {
                        this.noteStoreUrl = inputProtocol.readString();
                        break;
                    }

                    // The depth limit 2147483647 is Integer.MAX_VALUE, so the skipped value is
                    // consumed whole however deeply it nests.
                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                case 2: {
                    if(field.type == TType.STRING) {
                        this.webApiUrlPrefix = inputProtocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                case 3: {
                    if(field.type == TType.STRING) {
                        this.userStoreUrl = inputProtocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                case 4: {
                    if(field.type == TType.STRING) {
                        this.utilityUrl = inputProtocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                case 5: {
                    if(field.type == TType.STRING) {
                        this.messageStoreUrl = inputProtocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                case 6: {
                    if(field.type == TType.STRING) {
                        this.userWebSocketUrl = inputProtocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                case 7: {
                    if(field.type == TType.STRING) {
                        this.communicationEngineUrl = inputProtocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                case 8: {
                    if(field.type == TType.STRING) {
                        this.workspaceDashboardUrl = inputProtocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                case 9: {
                    if(field.type == TType.STRING) {
                        this.workspaceDirectoryUrl = inputProtocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                // Ids outside 1 to 9 are skipped, so data from a peer that sends extra fields
                // still decodes.
                default: {
                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                }
            }
        }
    }

    /**
     * Passing null here clears the field, the same as setCommunicationEngineUrlIsSet(false).
     */
    public void setCommunicationEngineUrl(String communicationEngineUrl) {
        this.communicationEngineUrl = communicationEngineUrl;
    }

    /**
     * Presence is carried by the value itself, so true cannot mark a field set and does nothing,
     * while false clears the field to null. For example, after
     * setCommunicationEngineUrlIsSet(false), isSetCommunicationEngineUrl() returns false and write
     * omits id 7.
     */
    public void setCommunicationEngineUrlIsSet(boolean isIt) {
        if(isIt) {
            return;
        }

        this.communicationEngineUrl = null;
    }

    public void setMessageStoreUrl(String messageStoreUrl) {
        this.messageStoreUrl = messageStoreUrl;
    }

    /**
     * Same rule as the other IsSet methods: false unsets messageStoreUrl, and true changes
     * nothing.
     */
    public void setMessageStoreUrlIsSet(boolean isIt) {
        if(isIt) {
            return;
        }

        this.messageStoreUrl = null;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public void setNoteStoreUrlIsSet(boolean isIt) {
        if(isIt) {
            return;
        }

        this.noteStoreUrl = null;
    }

    public void setUserStoreUrl(String userStoreUrl) {
        this.userStoreUrl = userStoreUrl;
    }

    public void setUserStoreUrlIsSet(boolean isIt) {
        if(isIt) {
            return;
        }

        this.userStoreUrl = null;
    }

    public void setUserWebSocketUrl(String userWebSocketUrl) {
        this.userWebSocketUrl = userWebSocketUrl;
    }

    public void setUserWebSocketUrlIsSet(boolean isIt) {
        if(isIt) {
            return;
        }

        this.userWebSocketUrl = null;
    }

    public void setUtilityUrl(String utilityUrl) {
        this.utilityUrl = utilityUrl;
    }

    public void setUtilityUrlIsSet(boolean isIt) {
        if(isIt) {
            return;
        }

        this.utilityUrl = null;
    }

    public void setWebApiUrlPrefix(String webApiUrlPrefix) {
        this.webApiUrlPrefix = webApiUrlPrefix;
    }

    public void setWebApiUrlPrefixIsSet(boolean isIt) {
        if(isIt) {
            return;
        }

        this.webApiUrlPrefix = null;
    }

    public void setWorkspaceDashboardUrl(String workspaceDashboardUrl) {
        this.workspaceDashboardUrl = workspaceDashboardUrl;
    }

    public void setWorkspaceDashboardUrlIsSet(boolean isIt) {
        if(isIt) {
            return;
        }

        this.workspaceDashboardUrl = null;
    }

    public void setWorkspaceDirectoryUrl(String workspaceDirectoryUrl) {
        this.workspaceDirectoryUrl = workspaceDirectoryUrl;
    }

    /**
     * As with each IsSet method above, only false has an effect: it clears workspaceDirectoryUrl,
     * so write then omits id 9.
     */
    public void setWorkspaceDirectoryUrlIsSet(boolean isIt) {
        if(isIt) {
            return;
        }

        this.workspaceDirectoryUrl = null;
    }

    @Override
    public void write(TProtocol outputProtocol) throws TException {
        Objects.requireNonNull(outputProtocol);
        // Example: with only noteStoreUrl and utilityUrl set, the output is header id 1 and its
        // string, then header id 4 and its string, then the stop byte.
        if(this.isSetNoteStoreUrl()) {
            outputProtocol.writeFieldBegin(ServerUrls.NOTE_STORE_URL_FIELD_DESC);
            outputProtocol.writeString(this.noteStoreUrl);
        }

        if(this.isSetWebApiUrlPrefix()) {
            outputProtocol.writeFieldBegin(ServerUrls.WEB_API_URL_PREFIX_FIELD_DESC);
            outputProtocol.writeString(this.webApiUrlPrefix);
        }

        if(this.isSetUserStoreUrl()) {
            outputProtocol.writeFieldBegin(ServerUrls.USER_STORE_URL_FIELD_DESC);
            outputProtocol.writeString(this.userStoreUrl);
        }

        if(this.isSetUtilityUrl()) {
            outputProtocol.writeFieldBegin(ServerUrls.UTILITY_URL_FIELD_DESC);
            outputProtocol.writeString(this.utilityUrl);
        }

        if(this.isSetMessageStoreUrl()) {
            outputProtocol.writeFieldBegin(ServerUrls.MESSAGE_STORE_URL_FIELD_DESC);
            outputProtocol.writeString(this.messageStoreUrl);
        }

        if(this.isSetUserWebSocketUrl()) {
            outputProtocol.writeFieldBegin(ServerUrls.USER_WEB_SOCKET_URL_FIELD_DESC);
            outputProtocol.writeString(this.userWebSocketUrl);
        }

        if(this.isSetCommunicationEngineUrl()) {
            outputProtocol.writeFieldBegin(ServerUrls.COMMUNICATION_ENGINE_URL_FIELD_DESC);
            outputProtocol.writeString(this.communicationEngineUrl);
        }

        if(this.isSetWorkspaceDashboardUrl()) {
            outputProtocol.writeFieldBegin(ServerUrls.WORKSPACE_DASHBOARD_URL_FIELD_DESC);
            outputProtocol.writeString(this.workspaceDashboardUrl);
        }

        if(this.isSetWorkspaceDirectoryUrl()) {
            outputProtocol.writeFieldBegin(ServerUrls.WORKSPACE_DIRECTORY_URL_FIELD_DESC);
            outputProtocol.writeString(this.workspaceDirectoryUrl);
        }

        // stop marker ending the struct
        ((TBinaryProtocol)outputProtocol).writeByte(((byte)0));
    }
}
