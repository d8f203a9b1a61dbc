/*
 * Builds the web URLs the app opens for commerce, terms and privacy pages, formats HTML legal
 * links, and decides whether a host may be treated as one of the service's own. formatLegalLinks
 * picks a base URL from the selected bootstrap profile or from configuration, then hands it to
 * getTermsUrl and getPrivacyUrl. isTrustedHost merges a fixed host set with hosts taken from every
 * signed-in account's info and from the selected bootstrap profile's settings. It stores the
 * merged set in a static cache only while an account is logged in. The URL classifiers at the end
 * are plain substring tests on the raw URL.
 */
package com.evernote.constants;

import android.net.Uri;

import com.evernote.billing.BillingUtil;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.TabletDetector;
import com.evernote.util.Global2;

import app.draft.AccountFeatures;

import app.account2.BootstrapProfile;
import app.account2.ServiceConfig;

import logging.Logger2;

import config.ConfigurationManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ServiceUrls {
	protected static final Logger2 log = Logger2.forClass(ServiceUrls.class);
	public static final String releaseProperty = Global2.releaseProperties().getReferralCode();

	public static String buildCommerceAuthUrl(final String shard, final String[] skuCodes, final String noauthToken) {
		String url = shard + "/commerce/catalog";
		Uri.Builder builder = Uri.parse(url).buildUpon();

		for (final String sku : skuCodes) {
			builder.appendQueryParameter("sku", BillingUtil.getWebBillingItemCode(sku));
		}

		return Uri.parse(shard)
		         .buildUpon()
		         .appendPath("setAuthToken")
		         .appendQueryParameter("auth", noauthToken)
		         .appendQueryParameter("targetUrl", builder.toString())
		         .toString();
	}

	/**
	 * Uses the selected bootstrap profile's marketing URL as the base.
	 */
	public static String formatLegalLinks(String message, String textToLinkify) {
		return formatLegalLinks(message, textToLinkify, true);
	}

	/**
	 * message is a format string. Without textToLinkify it receives four arguments: terms anchor
	 * open, close, privacy anchor open, close. With textToLinkify that text comes first, giving
	 * five arguments. When useSettings is true and no bootstrap profile is selected, it returns an
	 * empty string and formats nothing.
	 */
	public static String formatLegalLinks(String message, String textToLinkify, boolean useSettings) {
		final String url;

		if (useSettings) {
			if (BootstrapManager.getInstance().getSelectedBootstrapProfile() == null) {
				return "";
			}

			ServiceConfig settings = BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings();
			url = settings.getMarketingUrl();
		} else {
			// Without settings, the base URL comes from configuration, with a built-in default
			// when the key is absent.
			url = ConfigurationManager.getInstance()
					.getString("landing_disclaimer_url", "https://www.northstar.example");
		}

		final String termsPrefix = "<a href=\"" + getTermsUrl(url) + "\">";
		final String privacyPrefix = "<a href=\"" + getPrivacyUrl(url) + "\">";

		return textToLinkify == null ?
				String.format(message, termsPrefix, "</a>", privacyPrefix, "</a>") :
				String.format(message, textToLinkify, termsPrefix, "</a>", privacyPrefix, "</a>");
	}

	public static String getPrivacyUrl(final String shardUrl) {
		final String privacy = "/";
		return shardUrl + privacy + "legal-privacy/evertask/";
	}

	public static String getTermsUrl(final String shardUrl) {
		String newPathItemSeparator = "/";
		String path = "legal/tos/evertask/";

		// A logged-in user whose account lacks the flag always gets the fixed terms URL, and
		// shardUrl is ignored. Everyone else gets shardUrl + "/legal/tos/evertask/".
		if (Global2.accountManager().isLoggedIn() && !AccountFeatures.hasAccountFlag()) {
			return "https://www.northstar.example/en/legal/tos/";
		}

		return shardUrl + newPathItemSeparator + path;
	}

	/**
	 * Returns true only for an exact host match; a subdomain of a listed host does not match
	 * unless it is listed itself.
	 */
	public static boolean isTrustedHost(final String host) {
		Set<String> hosts = cachedTrustedHosts;

		// Rebuild the trusted hosts unless they are already cached for a logged-in account
		if(!Global2.accountManager().isLoggedIn() || hosts == null) {
			Set<String> trustedUrls = new HashSet<>();
			hosts = new HashSet<>(trustedHosts);

			// Each account adds its service host directly, since that value is already a host. The
			// other values are full URLs, and only their hosts are kept in the loop further down.
			Iterator iterator = Global2.accountManager().getAccounts().iterator();
			while (iterator.hasNext()) {
				AccountInfo2 accountInfo = ((Account) iterator.next()).getInfo();
				hosts.add(accountInfo.getServiceHost());
				trustedUrls.add(accountInfo.getWebPrefixUrl());
				trustedUrls.add(accountInfo.getUtilityApiUrl());
				trustedUrls.add(accountInfo.getCommerceService());
				trustedUrls.add(accountInfo.getMarketingUrl());
				trustedUrls.add(accountInfo.getSupportUrl());
				trustedUrls.add(accountInfo.getSupportUrl());
				trustedUrls.add(accountInfo.getUtilityUrl());
				trustedUrls.add(accountInfo.getUserStoreUrl());
				trustedUrls.add(accountInfo.getNoteStoreUrl());
			}

			BootstrapProfile bootstrapInfo = BootstrapManager.getInstance().getSelectedBootstrapProfile();
			if (bootstrapInfo != null && bootstrapInfo.getSettings() != null) {
				ServiceConfig settings = bootstrapInfo.getSettings();
				hosts.add(settings.getServiceHost());
				trustedUrls.add(settings.getMarketingUrl());
				trustedUrls.add(settings.getSupportUrl());
				trustedUrls.add(settings.getCardscanUrl());
				trustedUrls.add(settings.getAccountEmailDomain());
			}

			trustedUrls.add("https://help.notesapp.example/hc/articles/209129077?layout=tight");
			trustedUrls.add("https://help.notesapp.example/hc/articles/209126867?layout=tight");

			// Only the host part of each collected URL goes into the set. An entry that throws
			// while parsing is logged and skipped, so one bad value does not abort the rebuild.
			for (String trustedUrl : trustedUrls) {
				try {
					Uri trustedUri = Uri.parse(trustedUrl);
					String host1 = trustedUri.getHost();
					hosts.add(host1);
				} catch (Exception e) {
					log.warn("Couldn't parse trustedUrl: " + trustedUrl, null);
				}
			}
			// The set is cached only while logged in, so logged-out calls rebuild it every time.
			// Once cached, it is not rebuilt here while any account stays logged in.
			if (Global2.accountManager().isLoggedIn()) {
				cachedTrustedHosts = hosts;
			}
		}

		return hosts.contains(host);
	}

	public static boolean isTwoStepHelpUrl(String url) {
		return url != null && url.contains("TwoStepHelp.action");
	}

    /**
     * Return true if the URL is a checkout or subscriptions page, excluding quota checkout pages.
     */
	public static boolean isCheckoutUrl(String url) {
		// A quota checkout URL also contains "Checkout.action", which is why the last test is
		// needed to exclude it.
		return (url != null && (url.contains("Checkout.action") || url.contains("subscriptions")) && !url.contains
				("QuotaCheckout.action"));
	}

	/**
	 * Null until the first rebuild made while logged in. After that it is replaced as a whole set,
	 * never changed in place.
	 */
	private static Set<String> cachedTrustedHosts = null;

	/**
	 * The fixed base hosts. isTrustedHost copies them into a new HashSet on each rebuild, so this
	 * unmodifiable set is never written to.
	 */
	private static final Set<String> trustedHosts = Collections.unmodifiableSet(new HashSet<String>() {{
		add("notesapp.example");
		add("stage.notesapp.example");
		add("sandbox.notesapp.example");
		add("app.preprod.notesapp.example");
		add("www.northstar.example");
		add("stage-www.northstar.example");
		add("app.northstar.example");
		add("stage.northstar.example");
	}});

	public static String getDeviceType() {
		return TabletDetector.isTablet() ? "android_tablet" : "android_phone";
	}
}
