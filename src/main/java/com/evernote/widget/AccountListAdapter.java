/*
 * Adapts a list of accounts for a list or spinner and picks a binder per position from the
 * account's linked state. Linked accounts are shown through name binders, which get a display name
 * and a business name. Other accounts go through account binders, which get the account and its
 * display name. Each kind has its own binder and layout for the closed view and for the drop-down,
 * and helper lookups find positions by equality or by linked state.
 */
package com.evernote.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.evernote.client.Account;

import java.util.List;

/**
 * List adapter for Evernote accounts (that contains both local and linked accounts)
 */
public class AccountListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so every count, item and lookup below reads the caller's list as it
	 * stands at the time of the call.
	 */
	protected List<Account> accounts;

	protected AccountItemBinder localItemViews;
	protected AccountItemBinder localDropDownViews;
	protected NameItemBinder linkedItemViews;
	protected NameItemBinder linkedDropDownViews;

	/**
	 * The four resource ids map one to one onto the four binders: local and linked, each with a
	 * closed-view layout and a drop-down layout.
	 */
	public AccountListAdapter(Activity context, List<Account> accounts, int localItemResourceId, int localDropdownResourceId,
			int linkedITemResourceId, int linkedDropDownResourceId) {
		this.accounts = accounts;

		localItemViews = new AccountItemBinder(localItemResourceId);
		localDropDownViews = new AccountItemBinder(localDropdownResourceId);
		linkedItemViews = new NameItemBinder(linkedITemResourceId);
		linkedDropDownViews = new NameItemBinder(linkedDropDownResourceId);
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot rather than an account and shifts
		// if the list is reordered.
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		Account account = accounts.get(position);
		// Linked accounts get a name item with the business name; all others get an account item
		// that carries the account itself.
		if (account.isLinked()) {
			return linkedDropDownViews.bindView(convertView, parent, buildLinkedItem(account));
		}
		return localDropDownViews.bindView(convertView, parent, buildLocalItem(account));
	}

	@NonNull
	private NameItemBinder.NameItem buildLinkedItem(Account account) {
		NameItemBinder.NameItem linkedItem = new NameItemBinder.NameItem();
		linkedItem.name = account.getInfo().getDisplayName();
		linkedItem.businessName = account.getInfo().getBusinessName();
		return linkedItem;
	}

	@NonNull
	private AccountItemBinder.AccountItem buildLocalItem(Account account) {
		AccountItemBinder.AccountItem localItem = new AccountItemBinder.AccountItem();
		localItem.account = account;
		localItem.title = account.getInfo().getDisplayName();
		account.getInfo().getEmail();
		return localItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Account account = accounts.get(position);
		if (account.isLinked()) {
			return linkedItemViews.bindView(convertView, parent, buildLinkedItem(account));
		}
		return localItemViews.bindView(convertView, parent, buildLocalItem(account));
	}

	/**
	 * Returns index of the first account in the list that matches to the account specified.
	 */
	public int indexOf(Account account) {
		// A null account never matches, so it short-circuits to -1 without comparing.
		if (null == account) {
			return -1;
		}
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).equals(account)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns index of the first local account at the list. Or -1 if no local accounts found.
	 */
	public int indexOfFirstLocal() {
		// Example: for a list of linked, local, local this returns 1, while indexOfFirstLinked
		// returns 0.
		for (int i = 0; i < accounts.size(); i++) {
			if (!accounts.get(i).isLinked()) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns index of the first linked account at the list. Or -1 if no linked accounts found.
	 */
	public int indexOfFirstLinked() {
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).isLinked()) {
				return i;
			}
		}

		return -1;
	}

	public Account getAccount(int position) {
		return accounts.get(position);
	}

}
