/*
 * Models one message recipient that is shown as a bubble and passed between Android components in
 * a Parcel. An instance comes from a provider and contact type, from an avatar RecipientEntry, or
 * from a Parcel. The Parcel constructor must read values back in exactly the order writeToParcel
 * writes them. Equality and hashing cover every field except userLevel, and bindAvatar loads the
 * avatar URL into a bubble view.
 */
package com.evernote.messaging.recipient;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.account.ContactType;

import com.evernote.client.Account;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.RecipientEntry;
import com.evernote.ui.bubblefield.BubbleField;
import com.obnevio.oldEverTask.R;

import messaging.recipient.providers.RecipientProvider;
import messaging.recipient.providers.RecipientSource;

public class RecipientItem implements Parcelable, BubbleField.BubbleItem {
  /**
   * Only the provider's name goes into a Parcel. Reading back looks that name up with
   * RecipientSource.valueOf, so the written name must be the name of a RecipientSource constant.
   */
  public RecipientProvider identityProvider;

  public String displayName;
  public String recipientId;
  public ContactType service;
  public int userLevel;
  public String avatarUrl;
  public String contactInfo;
  /**
   * May be null. In a Parcel, null is stored as -1, so a stored value of -1 also reads back as
   * null.
   */
  public Long linkedId;

  @Override
  public void bindAvatar(View view) {
    // Nothing is loaded when there is no URL or the view has no avatar child, so the view keeps
    // whatever it already showed.
    if (avatarUrl != null) {
      AvatarImageView avatarImage = view.findViewById(R.id.avatar);
      if (avatarImage != null) {
        avatarImage.loadUrl(avatarUrl);
      }
    }
  }

  /** A recipient the account knows: one of its identities in the same business. */
  public boolean isKnown(Account account) {
    // Delegates to the account's messaging helper, asking isContactBlocked with this recipient's
    // id and service. No other field takes part.
    return account.getMessagingHelper().isContactBlocked(recipientId, service);
  }

  public boolean matchesAccount(Account account) {
    // Uses the same lookup key as isKnown, recipientId plus service, but asks isContactAllowed.
    return account.getMessagingHelper().isContactAllowed(recipientId, service);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RecipientItem that = (RecipientItem) o;

    // recipientId and service are required: a null recipientId throws here, and service is
    // compared by identity. userLevel is not compared, so two items that differ only in level are
    // equal.
    if (!recipientId.equals(that.recipientId)) return false;
    if (service != that.service) return false;
    if (contactInfo != null ? !contactInfo.equals(that.contactInfo) : that.contactInfo != null)
      return false;
    if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
      return false;
    if (avatarUrl != null ? !avatarUrl.equals(that.avatarUrl) : that.avatarUrl != null)
      return false;
    if (identityProvider != null ? !identityProvider.equals(that.identityProvider) : that.identityProvider != null)
      return false;
    return linkedId != null ? linkedId.equals(that.linkedId) : that.linkedId == null;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares and leaves out userLevel, so equal items get
    // equal hashes. A null recipientId or service throws.
    int result = recipientId.hashCode();
    result = 31 * result + service.hashCode();
    result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
    result = 31 * result + (avatarUrl != null ? avatarUrl.hashCode() : 0);
    result = 31 * result + (contactInfo != null ? contactInfo.hashCode() : 0);
    result = 31 * result + (identityProvider != null ? identityProvider.hashCode() : 0);
    result = 31 * result + (linkedId != null ? linkedId.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Returns null when no display name was set.
    return displayName;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the Parcel constructor read for read: provider name, name, id,
    // service value, level, avatar, contact info, linked id.
    dest.writeValue(identityProvider != null ? identityProvider.getName() : null);
    dest.writeValue(displayName);
    dest.writeValue(recipientId);
    // service must be non-null here. It is stored as its int value and restored with
    // ContactType.findByValue.
    dest.writeInt(service.getValue());
    dest.writeInt(userLevel);
    dest.writeValue(avatarUrl);
    dest.writeValue(contactInfo);
    if (linkedId == null) {
      dest.writeLong(-1);
    } else {
      dest.writeLong(linkedId);
    }
  }

  public RecipientItem() {
  }

  public RecipientItem(RecipientProvider identityProvider, String displayName, String recipientId, ContactType service) {
    this.identityProvider = identityProvider;
    this.displayName = displayName;
    this.recipientId = recipientId;
    this.service = service;
  }

  public RecipientItem(RecipientEntry recipientEntry) {
    // An item built from an avatar entry is always an Identities-sourced EVERNOTE contact.
    this.identityProvider = RecipientSource.Identities.getProvider();
    this.service = ContactType.EVERNOTE;
    this.displayName = recipientEntry.name;
    // userLevel keeps its default of 0 unless the entry is selected. The entry's count also
    // becomes the id, so a count of 7 gives recipientId "7".
    if (recipientEntry.selected) {
      this.userLevel = recipientEntry.count;
    }
    this.recipientId = String.valueOf(recipientEntry.count);
    this.avatarUrl = recipientEntry.address;
  }

  protected RecipientItem(Parcel in) {
    // Every value read with readValue is a String, so String's class loader is enough here.
    final ClassLoader cl = String.class.getClassLoader();
    String source = (String) in.readValue(cl);
    this.identityProvider = RecipientSource.valueOf(source).getProvider();
    this.displayName = (String) in.readValue(cl);
    this.recipientId = (String) in.readValue(cl);
    this.service = ContactType.findByValue(in.readInt());
    this.userLevel = in.readInt();
    this.avatarUrl = (String) in.readValue(cl);
    this.contactInfo = (String) in.readValue(cl);
    // Reverses the -1 marker that writeToParcel writes for a null linkedId.
    Long temp = in.readLong();
    this.linkedId = temp == -1 ? null : temp;
  }

  public static final Parcelable.Creator<RecipientItem> CREATOR = new Parcelable.Creator<RecipientItem>() {
    @Override
    public RecipientItem createFromParcel(Parcel source) {
      return new RecipientItem(source);
    }

    @Override
    public RecipientItem[] newArray(int size) {
      return new RecipientItem[size];
    }
  };
}
