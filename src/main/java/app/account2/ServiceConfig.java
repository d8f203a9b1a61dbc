/*
 * Holds a configuration record made of strings, on/off switches and nested BilingualText messages,
 * and converts it to and from a Thrift protocol stream. Each value has a getter, a setter, an
 * isSet query and a setIsSet method. Strings and nested messages count as present when they are
 * non-null, while the fifteen booleans record presence in one shared flag array with slots 0 to
 * 14. read fills fields from the stream one header at a time and calls validate when it meets the
 * stop marker; write calls validate first, then emits every present field in ascending id order
 * and ends with a stop marker. equals compares presence and value field by field, so a switch that
 * was never set differs from one explicitly set to false.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift structure describing the service configuration: the service host,
 * several service URLs and a set of feature switches.
 *
 * serviceHost, marketingUrl, supportUrl and accountEmailDomain are required;
 * all other fields are optional. Whether a boolean field was set is tracked
 * in __isset_vector, the other fields count as set when they are not null.
 */
public class ServiceConfig implements TBase<ServiceConfig>{
    /**
     * Each descriptor pairs a wire name, a Thrift type and a numeric field id, and write emits it
     * as the header before the value. read matches incoming fields only by id and type, so the
     * name string plays no part in decoding and the id is what must stay stable.
     */
    private static final TField SERVICE_HOST_DESC = new TField("serviceHost", TType.STRING, (short)1);
    private static final TField MARKETING_URL_DESC = new TField("marketingUrl", TType.STRING, (short)2);
    private static final TField SUPPORT_URL_DESC = new TField("supportUrl", TType.STRING, (short)3);
    private static final TField ACCOUNT_EMAIL_DOMAIN_DESC = new TField("accountEmailDomain", TType.STRING, (short)4);
    /**
     * Ids 14 and 15 are declared among the low ids, but the order of emission comes from the
     * sequence of blocks in write, which places these two after id 13 and before id 16.
     */
    private static final TField CARDSCAN_URL_DESC = new TField("cardscanUrl", TType.STRING, (short)14);
    private static final TField ANNOUNCEMENTS_URL_DESC = new TField("announcementsUrl", TType.STRING, (short)15);
    /**
     * The boolean descriptors with ids 5 to 13 map in the same order onto __isset_vector slots 0
     * to 8, so id 5 uses slot 0 and id 13 uses slot 8.
     */
    private static final TField ENABLE_FACEBOOK_SHARING_DESC = new TField("enableFacebookSharing", TType.BOOL, (short)5);
    private static final TField ENABLE_GIFT_SUBSCRIPTIONS_DESC = new TField("enableGiftSubscriptions", TType.BOOL, (short)6);
    private static final TField ENABLE_SUPPORT_TICKETS_DESC = new TField("enableSupportTickets", TType.BOOL, (short)7);
    private static final TField ENABLE_SHARED_NOTEBOOKS_DESC = new TField("enableSharedNotebooks", TType.BOOL, (short)8);
    private static final TField ENABLE_SINGLE_NOTE_SHARING_DESC = new TField("enableSingleNoteSharing", TType.BOOL, (short)9);
    private static final TField ENABLE_SPONSORED_ACCOUNTS_DESC = new TField("enableSponsoredAccounts", TType.BOOL, (short)10);
    private static final TField ENABLE_TWITTER_SHARING_DESC = new TField("enableTwitterSharing", TType.BOOL, (short)11);
    private static final TField ENABLE_LINKED_IN_SHARING_DESC = new TField("enableLinkedInSharing", TType.BOOL, (short)12);
    private static final TField ENABLE_PUBLIC_NOTEBOOKS_DESC = new TField("enablePublicNotebooks", TType.BOOL, (short)13);
    /**
     * Ids 16 to 19 continue the flag numbering at slots 9 to 12, because the slot index skips the
     * string ids 14 and 15.
     */
    private static final TField ENABLE_GOOGLE_DESC = new TField("enableGoogle", TType.BOOL, (short)16);
    private static final TField IS_SHOW_YX_REGISTER_DESC = new TField("isShowYXRegister", TType.BOOL, (short)17);
    private static final TField IS_SHOW_YX_LOGIN_DESC = new TField("isShowYXLogin", TType.BOOL, (short)18);
    private static final TField IS_SHOW_EN_REGISTER_DESC = new TField("isShowENRegister", TType.BOOL, (short)19);
    /**
     * STRUCT descriptors carry BilingualText values, which serialize their own fields after the
     * header that write emits from this descriptor.
     */
    private static final TField YX_REGISTER_VIEW_MSG_DESC = new TField("YXRegisterViewMsg", TType.STRUCT, (short)20);
    private static final TField YX_LOGIN_VIEW_MSG_DESC = new TField("YXLoginViewMsg", TType.STRUCT, (short)21);
    /**
     * Id 22 uses flag slot 13, and the last switch, id 27, uses slot 14.
     */
    private static final TField IS_SHOW_EN_LOGIN_DESC = new TField("isShowENLogin", TType.BOOL, (short)22);
    private static final TField EN_LOGIN_VIEW_MSG_DESC = new TField("ENLoginViewMsg", TType.STRUCT, (short)23);
    private static final TField YX_LOGIN_EN_ENTRANCE_MSG_DESC = new TField("YXLoginENEntranceMsg", TType.STRUCT, (short)24);
    private static final TField WEB_UI_URL_DESC = new TField("webUiUrl", TType.STRING, (short)25);
    private static final TField CONFIG_URL_DESC = new TField("configUrl", TType.STRING, (short)26);
    private static final TField SHARE_ENABLED_DESC = new TField("shareEnabled", TType.BOOL, (short)27);

    /**
     * These four strings are the required fields; null means absent, and validate throws if any of
     * them is null when read finishes or before write starts.
     */
    private String serviceHost;
    private String marketingUrl;
    private String supportUrl;
    private String accountEmailDomain;
    /**
     * A primitive boolean defaults to false, so its value cannot tell whether it was ever
     * assigned; the matching __isset_vector slot records that instead.
     */
    private boolean enableFacebookSharing;
    private boolean enableGiftSubscriptions;
    private boolean enableSupportTickets;
    private boolean enableSharedNotebooks;
    private boolean enableSingleNoteSharing;
    private boolean enableSponsoredAccounts;
    private boolean enableTwitterSharing;
    private boolean enableLinkedInSharing;
    private boolean enablePublicNotebooks;
    /**
     * Optional strings are absent when null and are emitted by write only when non-null.
     */
    private String cardscanUrl;
    private String announcementsUrl;
    private boolean enableGoogle;
    private boolean isShowYXRegister;
    private boolean isShowYXLogin;
    private boolean isShowENRegister;
    /**
     * Nested messages are absent when null; read replaces each one with a new instance rather than
     * filling an existing object.
     */
    private BilingualText YXRegisterViewMsg;
    private BilingualText YXLoginViewMsg;
    private boolean isShowENLogin;
    private BilingualText ENLoginViewMsg;
    private BilingualText YXLoginENEntranceMsg;
    private String webUiUrl;
    private String configUrl;
    private boolean shareEnabled;

    /**
     * Leaves every string and message null and every presence flag cleared, so the result fails
     * validate and write throws on it until the four required strings are assigned.
     */
    public ServiceConfig() {
    }

    /**
     * Sets only the four required strings and leaves every optional field and switch unset. Null
     * arguments are accepted here and only cause an exception later, when validate runs inside
     * read or write.
     */
    public ServiceConfig(
        String serviceHost, 
        String marketingUrl, 
        String supportUrl, 
        String accountEmailDomain)
    {
        // The delegated constructor runs first, and the flag array is allocated by its field
        // initializer before any constructor body, even though it is declared at the end of the
        // class.
        this();
        this.serviceHost = serviceHost;
        this.marketingUrl = marketingUrl;
        this.supportUrl = supportUrl;
        this.accountEmailDomain = accountEmailDomain;
    }

    public String getServiceHost() {
        return this.serviceHost;
    }

    /**
     * Passing null makes the field absent, with the same effect as setServiceHostIsSet(false).
     */
    public void setServiceHost(String serviceHost) {
        this.serviceHost = serviceHost;
    }

    /**
     * Presence of a string field is derived from the reference itself, so no flag slot is
     * involved.
     */
    public boolean isSetServiceHost() {
        return this.serviceHost != null;
    }

    /**
     * Only false has an effect, clearing the value; true cannot mark a null string as present,
     * because presence is read back from the reference.
     */
    public void setServiceHostIsSet(boolean value) {
        if (!value) {
            this.serviceHost = null;
        }
    }

    public String getMarketingUrl() {
        return this.marketingUrl;
    }

    /**
     * Passing null here leaves the record unable to pass validate, since this field is required.
     */
    public void setMarketingUrl(String marketingUrl) {
        this.marketingUrl = marketingUrl;
    }

    /**
     * A false result here makes validate throw, so write emits nothing for such a record.
     */
    public boolean isSetMarketingUrl() {
        return this.marketingUrl != null;
    }

    /**
     * Clearing turns the field absent; setting true does nothing, because a non-null value is
     * already present and a null one stays absent.
     */
    public void setMarketingUrlIsSet(boolean value) {
        if (!value) {
            this.marketingUrl = null;
        }
    }

    public String getSupportUrl() {
        return this.supportUrl;
    }

    /**
     * A null argument removes this required value, and the next validate call rejects the record.
     */
    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    /**
     * A false result makes validate throw its third check; the first two required strings are
     * checked before it.
     */
    public boolean isSetSupportUrl() {
        return this.supportUrl != null;
    }

    public void setSupportUrlIsSet(boolean value) {
        if (!value) {
            this.supportUrl = null;
        }
    }

    public String getAccountEmailDomain() {
        return this.accountEmailDomain;
    }

    /**
     * Assigning null here removes the fourth required value.
     */
    public void setAccountEmailDomain(String accountEmailDomain) {
        this.accountEmailDomain = accountEmailDomain;
    }

    /**
     * validate checks the required strings in the order serviceHost, marketingUrl, supportUrl,
     * accountEmailDomain, so the exception names the first one that is null; with only this one
     * missing the message names accountEmailDomain.
     */
    public boolean isSetAccountEmailDomain() {
        return this.accountEmailDomain != null;
    }

    public void setAccountEmailDomainIsSet(boolean value) {
        if (!value) {
            this.accountEmailDomain = null;
        }
    }

    /**
     * Returns false both when the switch was set to false and when it was never set;
     * isSetEnableFacebookSharing tells the two cases apart.
     */
    public boolean isEnableFacebookSharing() {
        return this.enableFacebookSharing;
    }

    /**
     * Assigning always marks the field present, so even a call with false makes write emit field 5
     * and makes equals treat the record as different from a fresh one.
     */
    public void setEnableFacebookSharing(boolean enableFacebookSharing) {
        this.enableFacebookSharing = enableFacebookSharing;
        setEnableFacebookSharingIsSet(true);
    }

    public boolean isSetEnableFacebookSharing() {
        // Slot 0 of __isset_vector belongs to this switch.
        return __isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored value but hides it from write and equals: after setting
     * true and then clearing, the getter still returns true while write omits field 5.
     */
    public void setEnableFacebookSharingIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public boolean isEnableGiftSubscriptions() {
        return this.enableGiftSubscriptions;
    }

    /**
     * Uses flag slot 1 and field id 6.
     */
    public void setEnableGiftSubscriptions(boolean enableGiftSubscriptions) {
        this.enableGiftSubscriptions = enableGiftSubscriptions;
        setEnableGiftSubscriptionsIsSet(true);
    }

    public boolean isSetEnableGiftSubscriptions() {
        return __isset_vector[1];
    }

    public void setEnableGiftSubscriptionsIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public boolean isEnableSupportTickets() {
        return this.enableSupportTickets;
    }

    /**
     * Uses flag slot 2 and field id 7.
     */
    public void setEnableSupportTickets(boolean enableSupportTickets) {
        this.enableSupportTickets = enableSupportTickets;
        setEnableSupportTicketsIsSet(true);
    }

    public boolean isSetEnableSupportTickets() {
        return __isset_vector[2];
    }

    public void setEnableSupportTicketsIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public boolean isEnableSharedNotebooks() {
        return this.enableSharedNotebooks;
    }

    /**
     * Uses flag slot 3 and field id 8.
     */
    public void setEnableSharedNotebooks(boolean enableSharedNotebooks) {
        this.enableSharedNotebooks = enableSharedNotebooks;
        setEnableSharedNotebooksIsSet(true);
    }

    public boolean isSetEnableSharedNotebooks() {
        return __isset_vector[3];
    }

    public void setEnableSharedNotebooksIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public boolean isEnableSingleNoteSharing() {
        return this.enableSingleNoteSharing;
    }

    /**
     * Uses flag slot 4 and field id 9.
     */
    public void setEnableSingleNoteSharing(boolean enableSingleNoteSharing) {
        this.enableSingleNoteSharing = enableSingleNoteSharing;
        setEnableSingleNoteSharingIsSet(true);
    }

    public boolean isSetEnableSingleNoteSharing() {
        return __isset_vector[4];
    }

    public void setEnableSingleNoteSharingIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public boolean isEnableSponsoredAccounts() {
        return this.enableSponsoredAccounts;
    }

    /**
     * Uses flag slot 5 and field id 10.
     */
    public void setEnableSponsoredAccounts(boolean enableSponsoredAccounts) {
        this.enableSponsoredAccounts = enableSponsoredAccounts;
        setEnableSponsoredAccountsIsSet(true);
    }

    public boolean isSetEnableSponsoredAccounts() {
        return __isset_vector[5];
    }

    public void setEnableSponsoredAccountsIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    public boolean isEnableTwitterSharing() {
        return this.enableTwitterSharing;
    }

    /**
     * Uses flag slot 6 and field id 11.
     */
    public void setEnableTwitterSharing(boolean enableTwitterSharing) {
        this.enableTwitterSharing = enableTwitterSharing;
        setEnableTwitterSharingIsSet(true);
    }

    public boolean isSetEnableTwitterSharing() {
        return __isset_vector[6];
    }

    public void setEnableTwitterSharingIsSet(boolean value) {
        __isset_vector[6] = value;
    }

    public boolean isEnableLinkedInSharing() {
        return this.enableLinkedInSharing;
    }

    /**
     * Uses flag slot 7 and field id 12.
     */
    public void setEnableLinkedInSharing(boolean enableLinkedInSharing) {
        this.enableLinkedInSharing = enableLinkedInSharing;
        setEnableLinkedInSharingIsSet(true);
    }

    public boolean isSetEnableLinkedInSharing() {
        return __isset_vector[7];
    }

    public void setEnableLinkedInSharingIsSet(boolean value) {
        __isset_vector[7] = value;
    }

    public boolean isEnablePublicNotebooks() {
        return this.enablePublicNotebooks;
    }

    /**
     * Uses flag slot 8 and field id 13, the last of the switches whose slot equals id minus five.
     */
    public void setEnablePublicNotebooks(boolean enablePublicNotebooks) {
        this.enablePublicNotebooks = enablePublicNotebooks;
        setEnablePublicNotebooksIsSet(true);
    }

    public boolean isSetEnablePublicNotebooks() {
        return __isset_vector[8];
    }

    public void setEnablePublicNotebooksIsSet(boolean value) {
        __isset_vector[8] = value;
    }

    public String getCardscanUrl() {
        return this.cardscanUrl;
    }

    /**
     * Optional field id 14; assigning null removes it from the output of write.
     */
    public void setCardscanUrl(String cardscanUrl) {
        this.cardscanUrl = cardscanUrl;
    }

    public boolean isSetCardscanUrl() {
        return this.cardscanUrl != null;
    }

    /**
     * Only false has an effect; presence otherwise follows the reference.
     */
    public void setCardscanUrlIsSet(boolean value) {
        if (!value) {
            this.cardscanUrl = null;
        }
    }

    public String getAnnouncementsUrl() {
        return this.announcementsUrl;
    }

    /**
     * Optional field id 15; null removes it.
     */
    public void setAnnouncementsUrl(String announcementsUrl) {
        this.announcementsUrl = announcementsUrl;
    }

    public boolean isSetAnnouncementsUrl() {
        return this.announcementsUrl != null;
    }

    public void setAnnouncementsUrlIsSet(boolean value) {
        if (!value) {
            this.announcementsUrl = null;
        }
    }

    public boolean isEnableGoogle() {
        return this.enableGoogle;
    }

    /**
     * Uses flag slot 9 and field id 16; from here on slot and id no longer differ by five, because
     * ids 14 and 15 are strings without slots.
     */
    public void setEnableGoogle(boolean enableGoogle) {
        this.enableGoogle = enableGoogle;
        setEnableGoogleIsSet(true);
    }

    public boolean isSetEnableGoogle() {
        return __isset_vector[9];
    }

    public void setEnableGoogleIsSet(boolean value) {
        __isset_vector[9] = value;
    }

    public boolean isIsShowYXRegister() {
        return this.isShowYXRegister;
    }

    /**
     * Uses flag slot 10 and field id 17.
     */
    public void setIsShowYXRegister(boolean isShowYXRegister) {
        this.isShowYXRegister = isShowYXRegister;
        setIsShowYXRegisterIsSet(true);
    }

    public boolean isSetIsShowYXRegister() {
        return __isset_vector[10];
    }

    public void setIsShowYXRegisterIsSet(boolean value) {
        __isset_vector[10] = value;
    }

    public boolean isIsShowYXLogin() {
        return this.isShowYXLogin;
    }

    /**
     * Uses flag slot 11 and field id 18.
     */
    public void setIsShowYXLogin(boolean isShowYXLogin) {
        this.isShowYXLogin = isShowYXLogin;
        setIsShowYXLoginIsSet(true);
    }

    public boolean isSetIsShowYXLogin() {
        return __isset_vector[11];
    }

    public void setIsShowYXLoginIsSet(boolean value) {
        __isset_vector[11] = value;
    }

    public boolean isIsShowENRegister() {
        return this.isShowENRegister;
    }

    /**
     * Uses flag slot 12 and field id 19.
     */
    public void setIsShowENRegister(boolean isShowENRegister) {
        this.isShowENRegister = isShowENRegister;
        setIsShowENRegisterIsSet(true);
    }

    public boolean isSetIsShowENRegister() {
        return __isset_vector[12];
    }

    public void setIsShowENRegisterIsSet(boolean value) {
        __isset_vector[12] = value;
    }

    public BilingualText getYXRegisterViewMsg() {
        return this.YXRegisterViewMsg;
    }

    /**
     * Stores the given reference itself, so later changes made through the caller's reference show
     * up here and in the output of write; null makes field 20 absent.
     */
    public void setYXRegisterViewMsg(BilingualText YXRegisterViewMsg) {
        this.YXRegisterViewMsg = YXRegisterViewMsg;
    }

    public boolean isSetYXRegisterViewMsg() {
        return this.YXRegisterViewMsg != null;
    }

    /**
     * Only false has an effect, dropping the nested message.
     */
    public void setYXRegisterViewMsgIsSet(boolean value) {
        if (!value) {
            this.YXRegisterViewMsg = null;
        }
    }

    public BilingualText getYXLoginViewMsg() {
        return this.YXLoginViewMsg;
    }

    /**
     * Stores the reference for field 21; null makes it absent.
     */
    public void setYXLoginViewMsg(BilingualText YXLoginViewMsg) {
        this.YXLoginViewMsg = YXLoginViewMsg;
    }

    public boolean isSetYXLoginViewMsg() {
        return this.YXLoginViewMsg != null;
    }

    public void setYXLoginViewMsgIsSet(boolean value) {
        if (!value) {
            this.YXLoginViewMsg = null;
        }
    }

    public boolean isIsShowENLogin() {
        return this.isShowENLogin;
    }

    /**
     * Uses flag slot 13 and field id 22; slots follow the order in which the boolean fields are
     * declared, not their ids.
     */
    public void setIsShowENLogin(boolean isShowENLogin) {
        this.isShowENLogin = isShowENLogin;
        setIsShowENLoginIsSet(true);
    }

    public boolean isSetIsShowENLogin() {
        return __isset_vector[13];
    }

    public void setIsShowENLoginIsSet(boolean value) {
        __isset_vector[13] = value;
    }

    public BilingualText getENLoginViewMsg() {
        return this.ENLoginViewMsg;
    }

    /**
     * Stores the reference for field 23; null makes it absent.
     */
    public void setENLoginViewMsg(BilingualText ENLoginViewMsg) {
        this.ENLoginViewMsg = ENLoginViewMsg;
    }

    public boolean isSetENLoginViewMsg() {
        return this.ENLoginViewMsg != null;
    }

    public void setENLoginViewMsgIsSet(boolean value) {
        if (!value) {
            this.ENLoginViewMsg = null;
        }
    }

    public BilingualText getYXLoginENEntranceMsg() {
        return this.YXLoginENEntranceMsg;
    }

    /**
     * Stores the reference for field 24; null makes it absent.
     */
    public void setYXLoginENEntranceMsg(BilingualText YXLoginENEntranceMsg) {
        this.YXLoginENEntranceMsg = YXLoginENEntranceMsg;
    }

    public boolean isSetYXLoginENEntranceMsg() {
        return this.YXLoginENEntranceMsg != null;
    }

    public void setYXLoginENEntranceMsgIsSet(boolean value) {
        if (!value) {
            this.YXLoginENEntranceMsg = null;
        }
    }

    public String getWebUiUrl() {
        return this.webUiUrl;
    }

    /**
     * Optional field id 25; null removes it.
     */
    public void setWebUiUrl(String webUiUrl) {
        this.webUiUrl = webUiUrl;
    }

    public boolean isSetWebUiUrl() {
        return this.webUiUrl != null;
    }

    public void setWebUiUrlIsSet(boolean value) {
        if (!value) {
            this.webUiUrl = null;
        }
    }

    public String getConfigUrl() {
        return this.configUrl;
    }

    /**
     * Optional field id 26; null removes it.
     */
    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public boolean isSetConfigUrl() {
        return this.configUrl != null;
    }

    public void setConfigUrlIsSet(boolean value) {
        if (!value) {
            this.configUrl = null;
        }
    }

    public boolean isShareEnabled() {
        return this.shareEnabled;
    }

    /**
     * Uses flag slot 14 and field id 27, the last slot of the fifteen-element array, so another
     * switch would need a larger array.
     */
    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
        setShareEnabledIsSet(true);
    }

    public boolean isSetShareEnabled() {
        return __isset_vector[14];
    }

    public void setShareEnabledIsSet(boolean value) {
        __isset_vector[14] = value;
    }

    @Override
    public boolean equals(Object other) {
        // The type test also returns false for null, because instanceof is false on a null
        // reference.
        if (!(other instanceof ServiceConfig))
            return false;
        // Same instance means every field matches, so the per-field checks are skipped.
        if (this == other)
            return true;
        ServiceConfig that = (ServiceConfig) other;

        // Each block follows one rule: if neither side has the field it is ignored; if only one
        // side has it the records differ; if both have it the values must be equal. For example,
        // serviceHost "a" against null returns false, and null against null moves on to the next
        // field.
        boolean this_present_serviceHost = true && this.isSetServiceHost();
        boolean that_present_serviceHost = true && that.isSetServiceHost();
        if (this_present_serviceHost || that_present_serviceHost) {
            if (!(this_present_serviceHost && that_present_serviceHost))
                return false;
            if (!this.serviceHost.equals(that.serviceHost))
                return false;
        }

        boolean this_present_marketingUrl = true && this.isSetMarketingUrl();
        boolean that_present_marketingUrl = true && that.isSetMarketingUrl();
        if (this_present_marketingUrl || that_present_marketingUrl) {
            if (!(this_present_marketingUrl && that_present_marketingUrl))
                return false;
            if (!this.marketingUrl.equals(that.marketingUrl))
                return false;
        }

        boolean this_present_supportUrl = true && this.isSetSupportUrl();
        boolean that_present_supportUrl = true && that.isSetSupportUrl();
        if (this_present_supportUrl || that_present_supportUrl) {
            if (!(this_present_supportUrl && that_present_supportUrl))
                return false;
            if (!this.supportUrl.equals(that.supportUrl))
                return false;
        }

        boolean this_present_accountEmailDomain = true && this.isSetAccountEmailDomain();
        boolean that_present_accountEmailDomain = true && that.isSetAccountEmailDomain();
        if (this_present_accountEmailDomain || that_present_accountEmailDomain) {
            if (!(this_present_accountEmailDomain && that_present_accountEmailDomain))
                return false;
            if (!this.accountEmailDomain.equals(that.accountEmailDomain))
                return false;
        }

        boolean this_present_cardscanUrl = true && this.isSetCardscanUrl();
        boolean that_present_cardscanUrl = true && that.isSetCardscanUrl();
        if (this_present_cardscanUrl || that_present_cardscanUrl) {
            if (!(this_present_cardscanUrl && that_present_cardscanUrl))
                return false;
            if (!this.cardscanUrl.equals(that.cardscanUrl))
                return false;
        }

        boolean this_present_announcementsUrl = true && this.isSetAnnouncementsUrl();
        boolean that_present_announcementsUrl = true && that.isSetAnnouncementsUrl();
        if (this_present_announcementsUrl || that_present_announcementsUrl) {
            if (!(this_present_announcementsUrl && that_present_announcementsUrl))
                return false;
            if (!this.announcementsUrl.equals(that.announcementsUrl))
                return false;
        }

        // Boolean presence comes from the flags, so a record with setEnableFacebookSharing(false)
        // called is unequal to a fresh record even though both getters return false; when both
        // flags are clear, differing stored values are ignored.
        boolean this_present_enableFacebookSharing = true && this.isSetEnableFacebookSharing();
        boolean that_present_enableFacebookSharing = true && that.isSetEnableFacebookSharing();
        if (this_present_enableFacebookSharing || that_present_enableFacebookSharing) {
            if (!(this_present_enableFacebookSharing && that_present_enableFacebookSharing))
                return false;
            if (this.enableFacebookSharing != that.enableFacebookSharing)
                return false;
        }

        boolean this_present_enableGiftSubscriptions = true && this.isSetEnableGiftSubscriptions();
        boolean that_present_enableGiftSubscriptions = true && that.isSetEnableGiftSubscriptions();
        if (this_present_enableGiftSubscriptions || that_present_enableGiftSubscriptions) {
            if (!(this_present_enableGiftSubscriptions && that_present_enableGiftSubscriptions))
                return false;
            if (this.enableGiftSubscriptions != that.enableGiftSubscriptions)
                return false;
        }

        boolean this_present_enableSupportTickets = true && this.isSetEnableSupportTickets();
        boolean that_present_enableSupportTickets = true && that.isSetEnableSupportTickets();
        if (this_present_enableSupportTickets || that_present_enableSupportTickets) {
            if (!(this_present_enableSupportTickets && that_present_enableSupportTickets))
                return false;
            if (this.enableSupportTickets != that.enableSupportTickets)
                return false;
        }

        boolean this_present_enableSharedNotebooks = true && this.isSetEnableSharedNotebooks();
        boolean that_present_enableSharedNotebooks = true && that.isSetEnableSharedNotebooks();
        if (this_present_enableSharedNotebooks || that_present_enableSharedNotebooks) {
            if (!(this_present_enableSharedNotebooks && that_present_enableSharedNotebooks))
                return false;
            if (this.enableSharedNotebooks != that.enableSharedNotebooks)
                return false;
        }

        boolean this_present_enableSingleNoteSharing = true && this.isSetEnableSingleNoteSharing();
        boolean that_present_enableSingleNoteSharing = true && that.isSetEnableSingleNoteSharing();
        if (this_present_enableSingleNoteSharing || that_present_enableSingleNoteSharing) {
            if (!(this_present_enableSingleNoteSharing && that_present_enableSingleNoteSharing))
                return false;
            if (this.enableSingleNoteSharing != that.enableSingleNoteSharing)
                return false;
        }

        boolean this_present_enableSponsoredAccounts = true && this.isSetEnableSponsoredAccounts();
        boolean that_present_enableSponsoredAccounts = true && that.isSetEnableSponsoredAccounts();
        if (this_present_enableSponsoredAccounts || that_present_enableSponsoredAccounts) {
            if (!(this_present_enableSponsoredAccounts && that_present_enableSponsoredAccounts))
                return false;
            if (this.enableSponsoredAccounts != that.enableSponsoredAccounts)
                return false;
        }

        boolean this_present_enableTwitterSharing = true && this.isSetEnableTwitterSharing();
        boolean that_present_enableTwitterSharing = true && that.isSetEnableTwitterSharing();
        if (this_present_enableTwitterSharing || that_present_enableTwitterSharing) {
            if (!(this_present_enableTwitterSharing && that_present_enableTwitterSharing))
                return false;
            if (this.enableTwitterSharing != that.enableTwitterSharing)
                return false;
        }

        boolean this_present_enableLinkedInSharing = true && this.isSetEnableLinkedInSharing();
        boolean that_present_enableLinkedInSharing = true && that.isSetEnableLinkedInSharing();
        if (this_present_enableLinkedInSharing || that_present_enableLinkedInSharing) {
            if (!(this_present_enableLinkedInSharing && that_present_enableLinkedInSharing))
                return false;
            if (this.enableLinkedInSharing != that.enableLinkedInSharing)
                return false;
        }

        boolean this_present_enablePublicNotebooks = true && this.isSetEnablePublicNotebooks();
        boolean that_present_enablePublicNotebooks = true && that.isSetEnablePublicNotebooks();
        if (this_present_enablePublicNotebooks || that_present_enablePublicNotebooks) {
            if (!(this_present_enablePublicNotebooks && that_present_enablePublicNotebooks))
                return false;
            if (this.enablePublicNotebooks != that.enablePublicNotebooks)
                return false;
        }

        // Fields are compared in a fixed order, and the first mismatch returns; the order affects
        // only which check stops the loop, not the result.
        boolean this_present_enableGoogle = true && this.isSetEnableGoogle();
        boolean that_present_enableGoogle = true && that.isSetEnableGoogle();
        if (this_present_enableGoogle || that_present_enableGoogle) {
            if (!(this_present_enableGoogle && that_present_enableGoogle))
                return false;
            if (this.enableGoogle != that.enableGoogle)
                return false;
        }

        boolean this_present_isShowYXRegister = true && this.isSetIsShowYXRegister();
        boolean that_present_isShowYXRegister = true && that.isSetIsShowYXRegister();
        if (this_present_isShowYXRegister || that_present_isShowYXRegister) {
            if (!(this_present_isShowYXRegister && that_present_isShowYXRegister))
                return false;
            if (this.isShowYXRegister != that.isShowYXRegister)
                return false;
        }

        boolean this_present_isShowYXLogin = true && this.isSetIsShowYXLogin();
        boolean that_present_isShowYXLogin = true && that.isSetIsShowYXLogin();
        if (this_present_isShowYXLogin || that_present_isShowYXLogin) {
            if (!(this_present_isShowYXLogin && that_present_isShowYXLogin))
                return false;
            if (this.isShowYXLogin != that.isShowYXLogin)
                return false;
        }

        boolean this_present_isShowENRegister = true && this.isSetIsShowENRegister();
        boolean that_present_isShowENRegister = true && that.isSetIsShowENRegister();
        if (this_present_isShowENRegister || that_present_isShowENRegister) {
            if (!(this_present_isShowENRegister && that_present_isShowENRegister))
                return false;
            if (this.isShowENRegister != that.isShowENRegister)
                return false;
        }

        // Nested messages are compared with BilingualText.equals once both are non-null.
        boolean this_present_YXRegisterViewMsg = true && this.isSetYXRegisterViewMsg();
        boolean that_present_YXRegisterViewMsg = true && that.isSetYXRegisterViewMsg();
        if (this_present_YXRegisterViewMsg || that_present_YXRegisterViewMsg) {
            if (!(this_present_YXRegisterViewMsg && that_present_YXRegisterViewMsg))
                return false;
            if (!this.YXRegisterViewMsg.equals(that.YXRegisterViewMsg))
                return false;
        }

        boolean this_present_YXLoginViewMsg = true && this.isSetYXLoginViewMsg();
        boolean that_present_YXLoginViewMsg = true && that.isSetYXLoginViewMsg();
        if (this_present_YXLoginViewMsg || that_present_YXLoginViewMsg) {
            if (!(this_present_YXLoginViewMsg && that_present_YXLoginViewMsg))
                return false;
            if (!this.YXLoginViewMsg.equals(that.YXLoginViewMsg))
                return false;
        }

        boolean this_present_isShowENLogin = true && this.isSetIsShowENLogin();
        boolean that_present_isShowENLogin = true && that.isSetIsShowENLogin();
        if (this_present_isShowENLogin || that_present_isShowENLogin) {
            if (!(this_present_isShowENLogin && that_present_isShowENLogin))
                return false;
            if (this.isShowENLogin != that.isShowENLogin)
                return false;
        }

        boolean this_present_ENLoginViewMsg = true && this.isSetENLoginViewMsg();
        boolean that_present_ENLoginViewMsg = true && that.isSetENLoginViewMsg();
        if (this_present_ENLoginViewMsg || that_present_ENLoginViewMsg) {
            if (!(this_present_ENLoginViewMsg && that_present_ENLoginViewMsg))
                return false;
            if (!this.ENLoginViewMsg.equals(that.ENLoginViewMsg))
                return false;
        }

        boolean this_present_YXLoginENEntranceMsg = true && this.isSetYXLoginENEntranceMsg();
        boolean that_present_YXLoginENEntranceMsg = true && that.isSetYXLoginENEntranceMsg();
        if (this_present_YXLoginENEntranceMsg || that_present_YXLoginENEntranceMsg) {
            if (!(this_present_YXLoginENEntranceMsg && that_present_YXLoginENEntranceMsg))
                return false;
            if (!this.YXLoginENEntranceMsg.equals(that.YXLoginENEntranceMsg))
                return false;
        }

        boolean this_present_webUiUrl = true && this.isSetWebUiUrl();
        boolean that_present_webUiUrl = true && that.isSetWebUiUrl();
        if (this_present_webUiUrl || that_present_webUiUrl) {
            if (!(this_present_webUiUrl && that_present_webUiUrl))
                return false;
            if (!this.webUiUrl.equals(that.webUiUrl))
                return false;
        }

        boolean this_present_configUrl = true && this.isSetConfigUrl();
        boolean that_present_configUrl = true && that.isSetConfigUrl();
        if (this_present_configUrl || that_present_configUrl) {
            if (!(this_present_configUrl && that_present_configUrl))
                return false;
            if (!this.configUrl.equals(that.configUrl))
                return false;
        }

        boolean this_present_shareEnabled = true && this.isSetShareEnabled();
        boolean that_present_shareEnabled = true && that.isSetShareEnabled();
        if (this_present_shareEnabled || that_present_shareEnabled) {
            if (!(this_present_shareEnabled && that_present_shareEnabled))
                return false;
            if (this.shareEnabled != that.shareEnabled)
                return false;
        }

        // Reached only when every field has matching presence and, where present, an equal value.
        return true;
    }

    @Override
    public int hashCode() {
        // Returns the same value for every record, which stays consistent with equals because
        // equal records always share a hash.
        return 0;
    }

    /**
     * Reads field headers until the stop marker, assigning each recognized field whose wire type
     * matches and skipping all others. Fields absent from the stream keep whatever values and
     * flags this object already had, so reading into a reused instance can leave earlier values in
     * place.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        TField field;
        while (true)
        {
            // Each pass consumes one field header; the loop ends only at the stop marker or when
            // the protocol throws.
            field = iprot.readFieldBegin();
            // At the stop marker the required strings are checked; if one is missing,
            // TProtocolException is thrown after the other fields have already been assigned to
            // this object.
            if (field.type == TType.STOP) { 
                validate();
                return;
            }
            // Dispatch uses the id alone, so a field id repeated in the stream overwrites the
            // earlier value.
            switch (field.id) {
                case 1: // serviceHost
                    // A known id with an unexpected wire type is skipped rather than rejected;
                    // serviceHost sent as an integer leaves serviceHost unchanged, which then
                    // fails validate if it was null.
                    if (field.type == TType.STRING) {
                        this.serviceHost = iprot.readString();
                    } else { 
                        // Consumes the unexpected value so the next header starts at the right
                        // position; the depth argument is the largest int, so nested values are
                        // skipped however deep they go.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2: // marketingUrl
                    if (field.type == TType.STRING) {
                        this.marketingUrl = iprot.readString();
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3: // supportUrl
                    if (field.type == TType.STRING) {
                        this.supportUrl = iprot.readString();
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4: // accountEmailDomain
                    if (field.type == TType.STRING) {
                        this.accountEmailDomain = iprot.readString();
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5: // enableFacebookSharing
                    if (field.type == TType.BOOL) {
                        this.enableFacebookSharing = iprot.readBool();
                        // The flag must be raised as well, otherwise write would drop the value
                        // and equals would ignore it.
                        setEnableFacebookSharingIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6: // enableGiftSubscriptions
                    if (field.type == TType.BOOL) {
                        this.enableGiftSubscriptions = iprot.readBool();
                        setEnableGiftSubscriptionsIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7: // enableSupportTickets
                    if (field.type == TType.BOOL) {
                        this.enableSupportTickets = iprot.readBool();
                        setEnableSupportTicketsIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8: // enableSharedNotebooks
                    if (field.type == TType.BOOL) {
                        this.enableSharedNotebooks = iprot.readBool();
                        setEnableSharedNotebooksIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9: // enableSingleNoteSharing
                    if (field.type == TType.BOOL) {
                        this.enableSingleNoteSharing = iprot.readBool();
                        setEnableSingleNoteSharingIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10: // enableSponsoredAccounts
                    if (field.type == TType.BOOL) {
                        this.enableSponsoredAccounts = iprot.readBool();
                        setEnableSponsoredAccountsIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11: // enableTwitterSharing
                    if (field.type == TType.BOOL) {
                        this.enableTwitterSharing = iprot.readBool();
                        setEnableTwitterSharingIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12: // enableLinkedInSharing
                    if (field.type == TType.BOOL) {
                        this.enableLinkedInSharing = iprot.readBool();
                        setEnableLinkedInSharingIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 13: // enablePublicNotebooks
                    if (field.type == TType.BOOL) {
                        this.enablePublicNotebooks = iprot.readBool();
                        setEnablePublicNotebooksIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 14: // cardscanUrl
                    if (field.type == TType.STRING) {
                        this.cardscanUrl = iprot.readString();
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 15: // announcementsUrl
                    if (field.type == TType.STRING) {
                        this.announcementsUrl = iprot.readString();
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 16: // enableGoogle
                    if (field.type == TType.BOOL) {
                        this.enableGoogle = iprot.readBool();
                        setEnableGoogleIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 17: // isShowYXRegister
                    if (field.type == TType.BOOL) {
                        this.isShowYXRegister = iprot.readBool();
                        setIsShowYXRegisterIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 18: // isShowYXLogin
                    if (field.type == TType.BOOL) {
                        this.isShowYXLogin = iprot.readBool();
                        setIsShowYXLoginIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 19: // isShowENRegister
                    if (field.type == TType.BOOL) {
                        this.isShowENRegister = iprot.readBool();
                        setIsShowENRegisterIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 20: // YXRegisterViewMsg
                    if (field.type == TType.STRUCT) {
                        // A fresh instance is created for each occurrence, so a previously held
                        // message object is never changed by reading; the nested read consumes the
                        // stream through the inner stop marker.
                        this.YXRegisterViewMsg = new BilingualText();
                        this.YXRegisterViewMsg.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 21: // YXLoginViewMsg
                    if (field.type == TType.STRUCT) {
                        this.YXLoginViewMsg = new BilingualText();
                        this.YXLoginViewMsg.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 22: // isShowENLogin
                    if (field.type == TType.BOOL) {
                        this.isShowENLogin = iprot.readBool();
                        setIsShowENLoginIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 23: // ENLoginViewMsg
                    if (field.type == TType.STRUCT) {
                        this.ENLoginViewMsg = new BilingualText();
                        this.ENLoginViewMsg.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 24: // YXLoginENEntranceMsg
                    if (field.type == TType.STRUCT) {
                        this.YXLoginENEntranceMsg = new BilingualText();
                        this.YXLoginENEntranceMsg.read(iprot);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 25: // webUiUrl
                    if (field.type == TType.STRING) {
                        this.webUiUrl = iprot.readString();
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 26: // configUrl
                    if (field.type == TType.STRING) {
                        this.configUrl = iprot.readString();
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 27: // shareEnabled
                    if (field.type == TType.BOOL) {
                        this.shareEnabled = iprot.readBool();
                        setShareEnabledIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Unknown ids are skipped, so streams carrying fields this class does not
                    // define still decode.
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Checks the required strings, then writes a header and value for each present field in
     * ascending id order and ends with a stop marker.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        // Runs before any output, so a record missing a required string throws before anything
        // reaches the protocol.
        validate();

        // After validate succeeds these four conditions always hold, so the required fields are
        // always emitted.
        if (this.serviceHost != null) {
            oprot.writeFieldBegin(SERVICE_HOST_DESC);
            oprot.writeString(this.serviceHost);
        }
        if (this.marketingUrl != null) {
            oprot.writeFieldBegin(MARKETING_URL_DESC);
            oprot.writeString(this.marketingUrl);
        }
        if (this.supportUrl != null) {
            oprot.writeFieldBegin(SUPPORT_URL_DESC);
            oprot.writeString(this.supportUrl);
        }
        if (this.accountEmailDomain != null) {
            oprot.writeFieldBegin(ACCOUNT_EMAIL_DOMAIN_DESC);
            oprot.writeString(this.accountEmailDomain);
        }
        // Switches are guarded by their flags, not their values: a flagged false is written, an
        // unflagged true is not.
        if (isSetEnableFacebookSharing()) {
            oprot.writeFieldBegin(ENABLE_FACEBOOK_SHARING_DESC);
            oprot.writeBool(this.enableFacebookSharing);
        }
        if (isSetEnableGiftSubscriptions()) {
            oprot.writeFieldBegin(ENABLE_GIFT_SUBSCRIPTIONS_DESC);
            oprot.writeBool(this.enableGiftSubscriptions);
        }
        if (isSetEnableSupportTickets()) {
            oprot.writeFieldBegin(ENABLE_SUPPORT_TICKETS_DESC);
            oprot.writeBool(this.enableSupportTickets);
        }
        if (isSetEnableSharedNotebooks()) {
            oprot.writeFieldBegin(ENABLE_SHARED_NOTEBOOKS_DESC);
            oprot.writeBool(this.enableSharedNotebooks);
        }
        if (isSetEnableSingleNoteSharing()) {
            oprot.writeFieldBegin(ENABLE_SINGLE_NOTE_SHARING_DESC);
            oprot.writeBool(this.enableSingleNoteSharing);
        }
        if (isSetEnableSponsoredAccounts()) {
            oprot.writeFieldBegin(ENABLE_SPONSORED_ACCOUNTS_DESC);
            oprot.writeBool(this.enableSponsoredAccounts);
        }
        if (isSetEnableTwitterSharing()) {
            oprot.writeFieldBegin(ENABLE_TWITTER_SHARING_DESC);
            oprot.writeBool(this.enableTwitterSharing);
        }
        if (isSetEnableLinkedInSharing()) {
            oprot.writeFieldBegin(ENABLE_LINKED_IN_SHARING_DESC);
            oprot.writeBool(this.enableLinkedInSharing);
        }
        if (isSetEnablePublicNotebooks()) {
            oprot.writeFieldBegin(ENABLE_PUBLIC_NOTEBOOKS_DESC);
            oprot.writeBool(this.enablePublicNotebooks);
        }
        // Both conditions reduce to the same null test, because isSetCardscanUrl checks for a
        // non-null reference.
        if ((this.cardscanUrl != null) &&
            (isSetCardscanUrl())) {
            oprot.writeFieldBegin(CARDSCAN_URL_DESC);
            oprot.writeString(this.cardscanUrl);
        }
        if ((this.announcementsUrl != null) &&
            (isSetAnnouncementsUrl())) {
            oprot.writeFieldBegin(ANNOUNCEMENTS_URL_DESC);
            oprot.writeString(this.announcementsUrl);
        }
        if (isSetEnableGoogle()) {
            oprot.writeFieldBegin(ENABLE_GOOGLE_DESC);
            oprot.writeBool(this.enableGoogle);
        }
        if (isSetIsShowYXRegister()) {
            oprot.writeFieldBegin(IS_SHOW_YX_REGISTER_DESC);
            oprot.writeBool(this.isShowYXRegister);
        }
        if (isSetIsShowYXLogin()) {
            oprot.writeFieldBegin(IS_SHOW_YX_LOGIN_DESC);
            oprot.writeBool(this.isShowYXLogin);
        }
        if (isSetIsShowENRegister()) {
            oprot.writeFieldBegin(IS_SHOW_EN_REGISTER_DESC);
            oprot.writeBool(this.isShowENRegister);
        }
        // The nested message writes its own fields after this header.
        if ((this.YXRegisterViewMsg != null) &&
            (isSetYXRegisterViewMsg())) {
            oprot.writeFieldBegin(YX_REGISTER_VIEW_MSG_DESC);
            this.YXRegisterViewMsg.write(oprot);
        }
        if ((this.YXLoginViewMsg != null) &&
            (isSetYXLoginViewMsg())) {
            oprot.writeFieldBegin(YX_LOGIN_VIEW_MSG_DESC);
            this.YXLoginViewMsg.write(oprot);
        }
        if (isSetIsShowENLogin()) {
            oprot.writeFieldBegin(IS_SHOW_EN_LOGIN_DESC);
            oprot.writeBool(this.isShowENLogin);
        }
        if ((this.ENLoginViewMsg != null) &&
            (isSetENLoginViewMsg())) {
            oprot.writeFieldBegin(EN_LOGIN_VIEW_MSG_DESC);
            this.ENLoginViewMsg.write(oprot);
        }
        if ((this.YXLoginENEntranceMsg != null) &&
            (isSetYXLoginENEntranceMsg())) {
            oprot.writeFieldBegin(YX_LOGIN_EN_ENTRANCE_MSG_DESC);
            this.YXLoginENEntranceMsg.write(oprot);
        }
        if ((this.webUiUrl != null) &&
            (isSetWebUiUrl())) {
            oprot.writeFieldBegin(WEB_UI_URL_DESC);
            oprot.writeString(this.webUiUrl);
        }
        if ((this.configUrl != null) &&
            (isSetConfigUrl())) {
            oprot.writeFieldBegin(CONFIG_URL_DESC);
            oprot.writeString(this.configUrl);
        }
        if (isSetShareEnabled()) {
            oprot.writeFieldBegin(SHARE_ENABLED_DESC);
            oprot.writeBool(this.shareEnabled);
        }
        // The stop marker ends the field list; the read loop relies on it both to exit and to
        // trigger validate.
        oprot.writeFieldStop();
    }

    /**
     * Only the four required strings are checked; switches and optional fields may be absent in
     * any combination.
     */
    public void validate() throws TException {
        // check for required fields
        if (!isSetServiceHost()) {
            // The message appends this record's toString result after the field name.
            throw new TProtocolException("Required field 'serviceHost' is unset! Struct:" + toString());
        }
        if (!isSetMarketingUrl()) {
            throw new TProtocolException("Required field 'marketingUrl' is unset! Struct:" + toString());
        }
        if (!isSetSupportUrl()) {
            throw new TProtocolException("Required field 'supportUrl' is unset! Struct:" + toString());
        }
        if (!isSetAccountEmailDomain()) {
            throw new TProtocolException("Required field 'accountEmailDomain' is unset! Struct:" + toString());
        }
    }

    /**
     * One presence flag per boolean field, slots 0 to 8 for ids 5 to 13, 9 to 12 for ids 16 to 19,
     * 13 for id 22 and 14 for id 27; all start false, so a new record has no switch present.
     */
    private boolean[] __isset_vector = new boolean[15];

}
