/*
 * Holds the stored record of one purchase attempt: both skus, the provider name, the owning user,
 * the dates, opaque extras, the billing state and the name of its preferences file. Equality and
 * hashing use only the provider sku, so records for the same sku match each other in lists and
 * hash sets. The state sets the lifecycle. Launched or invalid records count as stale. A record in
 * the pending-at-server state counts as pending unless its account still exists and reports no
 * pending purchase for that sku.
 */
package billing.transaction;

import com.evernote.client.Account;
import com.evernote.util.AppServices;

import java.util.Date;
import java.util.HashMap;

public class BillingTransaction {

  // Transaction unique id
  private String         transactionId;

  // Transaction creation date
  private Date           creationDate = new Date();

  // Transaction modification date
  private Date           modificationDate = new Date();

  // Evernote sku used when launching the provider billing
  private String         evernoteSku;

  // Provider sku used when launching the billing
  private String          providerSku;

  // Provider name
  private String          providerName;

  // Opaque data associated with this transaction
  private HashMap<String,String> extras;

  // Preference file name where the transaction data is stored
  private String          fileName;

  /**
   * Id of the owning account. isPendingTransaction uses it to look the account up, and the retry
   * loop uses it to find that account's billing provider.
   */
  private int             userId;

  // Billing state of the transaction
  public enum BillingState {
    /**
     * -1 is the value used when no state is stored, so a record read back without a state counts
     * as stale.
     */
    INVALID(-1),
    // Transaction created and billing launched with provider
    PROVIDER_BILLING_LAUNCHED(1),
    // Transaction pending at the server side for verification
    PENDING_AT_EVERNOTE_SERVER(2);
    private int mState;
    BillingState(int value) {
      mState = value;
    }

    /**
     * Linear search over the constants by their int value, for example 2 maps to
     * PENDING_AT_EVERNOTE_SERVER. An unknown id such as 3 throws a RuntimeException instead of
     * returning null.
     */
    public static BillingState fromInt(int id) {
      for (BillingState value : BillingState.values()) {
        if (id == value.getValue()) {
          return value;
        }
      }
      throw new RuntimeException("invalid billing state id");
    }

    public int getValue() {
      return mState;
    }
  }

  private BillingState    billingState;

  public String getProviderName() {
    return providerName;
  }

  public String getProviderSku() {
    return providerSku;
  }

  public BillingState getBillingState() {
    return billingState;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public String getEvernoteSku() {
    return evernoteSku;
  }

  /**
   * Compares only providerSku. It must therefore be set on this object before equals runs, and two
   * records with equal skus are equal even if every other field differs.
   */
  @Override
  public boolean equals(Object o) {
    if (o != null && o instanceof BillingTransaction) {
      BillingTransaction trx = (BillingTransaction) o;
      return this.providerSku.equals(trx.providerSku);
    } else {
      return false;
    }
  }

  public HashMap<String, String> getExtras() {
    return extras;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public Date getModificationDate() {
    return modificationDate;
  }

  @Override
  public int hashCode() {
    return providerSku.hashCode();
  }

  public String getFileName() {
    return fileName;
  }

  public int getUserId() {
    return userId;
  }

  /**
   * True only in the pending-at-server state, and then only if the account is gone (null) or its
   * info says the purchase for this provider sku is still pending. For example, a record whose
   * account was removed still counts as pending.
   */
  public boolean isPendingTransaction() {
    final Account account = AppServices.accountManager().getAccountById(userId);
    return ( billingState == BillingState.PENDING_AT_EVERNOTE_SERVER
        && (account == null || account.info().isPurchasePending(providerSku)));
  }

  /**
   * Stale means billing was launched with the provider but never reached the server-pending state,
   * or the state is INVALID. Loaders drop such records.
   */
  public boolean isStale() {
    return (billingState == BillingState.PROVIDER_BILLING_LAUNCHED || billingState == BillingState.INVALID);
  }

  public void setProviderName(String name) {
    providerName = name;
  }

  public void setProviderSku(String sku) {
    providerSku = sku;
  }

  public void setBillingState(BillingState state) {
    billingState = state;
  }

  public void setCreationDate(Date date) {
    creationDate = date;
  }

  public void setEvernoteSku(String sku) {
    evernoteSku = sku;
  }

  /**
   * Keeps the given map itself, so later changes to that map show up in this record and in what is
   * saved next.
   */
  public void setExtras(HashMap<String, String> extras) {
    this.extras = extras;
  }

  public void setTransactionId(String id) {
    transactionId = id;
  }

  public void setModificationDate(Date date) {
    modificationDate = date;
  }

  /**
   * Multi-line dump of every field plus each extra key and value, written into log messages. A
   * null extras map prints "no extras".
   */
  public String toString() {
    final StringBuilder sb = new StringBuilder();

    sb.append("\nPreffile = ").append(fileName);
    sb.append("\nId = ").append(transactionId);
    sb.append("\nCreation date = ").append(creationDate);
    sb.append("\nModification date = ").append(modificationDate);
    sb.append("\nEvernote sku = ").append(evernoteSku);
    sb.append("\nProvider sku = ").append(providerSku);
    sb.append("\nProvider name = ").append(providerName);
    sb.append("\nuser id = ").append(userId);
    sb.append("\nbilling state = ").append(billingState);
    if (extras != null) {
      sb.append("\nextras size   = ").append(extras.size());
      for(String key: extras.keySet()) {
        sb.append("\n extra: ").append(key).append(" = ").append(extras.get(key));
      }
    } else {
      sb.append("\nno extras");
    }

    return sb.toString();
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

}
