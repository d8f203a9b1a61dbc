/*
 * Commands a sharing screen accepts: save-button state, text, toasts and messages by string
 * resource, the recipient list and its empty state, the link and share dialog, public-link state,
 * loading and progress, and closing. Every method returns void.
 */
package com.evernote.sharing;

import androidx.annotation.StringRes;

import com.evernote.RequestData;

import presenter.BaseView;

import java.util.List;

public interface SharingView extends BaseView {

    void setSaveEnabled(boolean enabled);

    void dismiss();

    void showText(String text);

    void showToast(@StringRes int stringId);

    void showNotebook(RequestData requestData);

    void showErrorMessage(@StringRes int messageRes);

    void showMessage(@StringRes int messageRes);

    void showRecipients(List<NewSharingPresenter.ShareItem> recipients);

    void refreshRecipients();

    void finishActivity();

    void showEmptyState();

    void showLink(String linkId);

    void hideProgress2();

    void setPublicLinkEnabled(boolean enabled);

    void showShareDialog(String itemName, String shortUrl, boolean isPublic, String url);

    void setLoading(boolean value);
}
