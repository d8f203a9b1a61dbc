/*
 * Builds the catalogue of features each service tier offers and answers questions about it. A
 * static initializer, run once when the class loads, fills four ordered tier lists (basic, plus,
 * premium, pro) and three maps from feature class to a tier-specific upsell entry. While doing so
 * it reads account info, AccountFeatures.isNewQuotaEnabled() and the "showAdsInPricingTier"
 * preference, so which optional entries exist is fixed at class load. The public methods read this
 * state: they return tier lists through copyList, optionally with one feature class moved to the
 * front by moveToFront, and look up single upsell entries. They also test membership through
 * listContainsFeature, pick the tier to offer as an upgrade, and map a tier to its theme color.
 */
package com.evernote.tiers;

import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.draft.AccountFeatures;

import app.account.ServiceLevel;

import com.evernote.Evernote;
import com.evernote.util.CollectionUtil;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import logging.Logger2;
import com.evernote.AppPreferences;
import tiering.ServiceLevelHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FeatureCatalog {
    /**
     * Shared logger for the warnings raised when a lookup gets a null or empty argument, or finds
     * no list for a tier.
     */
    protected static final Logger2 log = new Logger2(FeatureCatalog.class.getSimpleName(), null);

    /**
     * Ordered feature lists, one per tier, written only inside the static initializer. The add
     * order is the order returned by the getters until moveToFront pulls one entry forward. The
     * same FeatureFlag object can sit in several lists, for example passcodeFeature is in all
     * four.
     */
    private static List<FeatureFlag> basicFeatures = new ArrayList<>();
    private static List<FeatureFlag> plusFeatures = new ArrayList<>();
    private static List<FeatureFlag> premiumFeatures = new ArrayList<>();
    private static List<FeatureFlag> proFeatures = new ArrayList<>();

    /**
     * Fixed upsell list built with double-brace initialization, which creates an anonymous
     * ArrayList subclass, and then wrapped as unmodifiable. Any add or remove on it throws
     * UnsupportedOperationException, which is why getUpsellFeatures copies it before reordering.
     * Each entry carries the ServiceLevel passed as its last argument.
     */
    public static final List<FeatureFlag> upsellFeatures = Collections.unmodifiableList(new ArrayList<FeatureFlag>() {{
        add(new FeatureFlag("DEVICE_COUNT", R.string.unlimited_device_count_upsell, -1, -1, ServiceLevel.BASIC));
        add(new FeatureFlag("QUOTA_LEVEL", R.string.basic_quota_upsell, -1, -1, ServiceLevel.BASIC));
        add(new FeatureFlag("OFFLINE", R.string.offline_access_upsell, -1, -1, ServiceLevel.PLUS));
        add(new FeatureFlag("EMAIL", R.string.save_email, -1, -1, ServiceLevel.PLUS));
        add(new FeatureFlag("SEARCH", R.string.search_feature_upsell, -1, -1, ServiceLevel.PREMIUM));
        add(new FeatureFlag("PRESENTATION", R.string.presentation_feature_upsell, -1, -1, ServiceLevel.PREMIUM));
        add(new FeatureFlag("ANNOTATE_PDFS", R.string.annotation_feature, -1, -1, ServiceLevel.PREMIUM));
        add(new FeatureFlag("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, -1, -1, ServiceLevel.PREMIUM));
        add(new FeatureFlag("NOTE_VERSIONING", R.string.note_versioning_feature, -1, -1, ServiceLevel.PREMIUM));
        add(new FeatureFlag("CONTEXT", R.string.context_feature, -1, -1, ServiceLevel.PREMIUM));
    }});

    /**
     * Upsell lookups keyed by feature class, used only by getFeatureForServiceLevel. Each map gets
     * the same nine keys in the static initializer. CONTEXT is in upsellFeatures but in none of
     * these maps, so a lookup for it returns null.
     */
    private static Map<String, FeatureFlag> basicFeatureMap = new HashMap<>();
    private static Map<String, FeatureFlag> plusFeatureMap = new HashMap<>();
    private static Map<String, FeatureFlag> premiumFeatureMap = new HashMap<>();

    /**
     * The three DEVICE_COUNT entries that head the tier lists. syncFeature heads basic,
     * plusDeviceFeature heads plus, and premiumDeviceFeature heads both premium and pro.
     */
    private static FeatureFlag syncFeature,
            plusDeviceFeature,
            premiumDeviceFeature;

    static {
        // Shared flags built once and then added to several tier lists. Any change to one of these
        // objects shows up in every tier that holds it.
        final FeatureFlag passcodeFeature = new FeatureFlag("PASSCODE",
                R.string.passcode,
                R.string.passcode_description,
                R.string.puck_skittles_lock);

        final FeatureFlag sharingFeature = new FeatureFlag("SHARE",
                R.string.sharing_feature,
                R.string.sharing_description,
                R.string.puck_shared);

        final FeatureFlag emailFeature = new FeatureFlag("EMAIL",
                R.string.save_email,
                R.string.save_email_description,
                R.string.puck_forward_email);

        final FeatureFlag clipperFeature = new FeatureFlag("CLIPPER",
                R.string.clipper_feature,
                R.string.clipper_description,
                R.string.puck_clipper);

        final FeatureFlag templateFeature = new FeatureFlag("TEMPLATE",
                R.string.custom_templates,
                R.string.custom_templates_description,
                R.string.puck_custom_template,
                true);

        final FeatureFlag multiPlatformFeature = new FeatureFlag("MULTI_PLATFORM",
                R.string.platforms,
                R.string.platforms_description,
                R.string.puck_evernote_logo);

        final FeatureFlag everPenFeature = new FeatureFlag("EVER_PEN",
                R.string.ever_pen,
                R.string.ever_pen_description,
                R.string.puck_ever_pen,
                true);

        final FeatureFlag everScanFeature = new FeatureFlag("EVER_SCAN",
                R.string.ever_scan,
                R.string.ever_scan_description,
                R.string.puck_ever_scan,
                true);

        final FeatureFlag offlineNotebookFeature = new FeatureFlag("OFFLINE",
                R.string.offline_access,
                R.string.offline_description,
                R.string.puck_offline_notebook);

        final FeatureFlag noAdsFeature = new FeatureFlag("NO_ADS",
                R.string.no_ads,
                R.string.no_ads_description,
                R.string.puck_ads);
        final FeatureFlag boutiqueBook = new FeatureFlag("BOUTIQUE_BOOK_READING",
                R.string.boutique_book_reading_feature,
                R.string.boutique_book_reading_description,
                R.string.puck_zhangyue_reader);

        final FeatureFlag coopSpaceFeature = new FeatureFlag("COOPERATION_SPACE",
                R.string.cooperation_space_feature,
                R.string.cooperation_space_description,
                R.string.puck_cooperation_space,
                true);
        final FeatureFlag moreCoopSpaceFeature = new FeatureFlag("MORE_COOPERATION_SPACE_SIZE",
                R.string.cooperation_space_size_feature,
                R.string.cooperation_space_size_description,
                R.string.puck_cooperation_space,
                true);

        final FeatureFlag proTaskFeature = new FeatureFlag("PRO_TASK",
                R.string.pro_task_feature,
                R.string.pro_task_feature_description,
                R.string.puck_task_pro,
                true);

        // The three SUPER_NOTE flags share a feature class but differ in text. Basic and plus both
        // get supernoteFeature, premium gets supernoteFeaturePremium and pro gets
        // supernoteFeaturePro. Every lookup here matches on feature class only, so each variant
        // answers the same membership test.
        final FeatureFlag supernoteFeature = new FeatureFlag("SUPER_NOTE",
                R.string.supernote_basic,
                R.string.supernote_basic_description,
                R.string.puck_super_note, true);

        final FeatureFlag supernoteFeaturePremium = new FeatureFlag("SUPER_NOTE",
                R.string.supernote_premium,
                R.string.supernote_premium_description,
                R.string.puck_super_note, true);

        final FeatureFlag supernoteFeaturePro = new FeatureFlag("SUPER_NOTE",
                R.string.supernote_pro,
                R.string.supernote_pro_description,
                R.string.puck_super_note, true);

        // Four SUPER_NOTE_TEMPLATE variants, one per tier, following the same pattern as
        // SUPER_NOTE: one class, different text.
        final FeatureFlag magicNoteFeature = new FeatureFlag("SUPER_NOTE_TEMPLATE",
                R.string.supernote_template_basic,
                R.string.supernote_template_basic_description,
                R.string.puck_super_note_template, true);

        final FeatureFlag magicNoteFeaturePlus = new FeatureFlag("SUPER_NOTE_TEMPLATE",
                R.string.supernote_template_plus,
                R.string.supernote_template_plus_description,
                R.string.puck_super_note_template, true);

        final FeatureFlag magicNoteFeaturePremium = new FeatureFlag("SUPER_NOTE_TEMPLATE",
                R.string.supernote_template_premium,
                R.string.supernote_template_premium_description,
                R.string.puck_super_note_template, true);

        final FeatureFlag magicNoteFeaturePro = new FeatureFlag("SUPER_NOTE_TEMPLATE",
                R.string.supernote_template_pro,
                R.string.supernote_template_pro_description,
                R.string.puck_super_note_template, true);

        syncFeature = new FeatureFlag("DEVICE_COUNT",
                R.string.sync_feature,
                R.string.sync_description,
                R.string.puck_laptop_mobile);

        plusDeviceFeature = new FeatureFlag("DEVICE_COUNT",
                R.string.unlimited_device_count,
                R.string.unlimited_device_count_description,
                R.string.puck_laptop_mobile_plus);

        premiumDeviceFeature = new FeatureFlag("DEVICE_COUNT",
                R.string.unlimited_device_count,
                R.string.unlimited_device_count_description,
                R.string.puck_laptop_mobile_plus);

        // Read once here and never re-read. It decides whether the OCR, OCR_IMAGES_PDF,
        // TASK_LIST_COUNT, TASK_COUNT, PRO_TASK, EVER_PEN, EVER_SCAN and
        // MORE_COOPERATION_SPACE_SIZE entries exist. A later change to the toggle has no effect
        // until the class is loaded again.
        final boolean newQuotaAndUnlimitedNotebookSharing = AccountFeatures.isNewQuotaEnabled();

        // basic features
        basicFeatures.add(syncFeature);
        // Each tier builds its own QUOTA_LEVEL flag, because the quota text differs per tier.
        final FeatureFlag quotaLevelFeature = new FeatureFlag("QUOTA_LEVEL",
                R.string.basic_quota,
                R.string.basic_quota_description,
                R.string.puck_super_size_uploads);
        basicFeatures.add(quotaLevelFeature);
        basicFeatures.add(supernoteFeature);
        basicFeatures.add(magicNoteFeature);

        // This runs during class initialization, so the account must already be reachable when
        // FeatureCatalog is first touched. Any exception thrown here leaves the static initializer
        // as an ExceptionInInitializerError, and after that the class cannot be used. Only the
        // basic tier gets an OCR entry through this check.
        if (Global2.accountManager().getAccount().getInfo().isBasicOcrAvailable()) {
            final FeatureFlag unlimitedOcrFeature = new FeatureFlag("OCR",
                    R.string.basic_ocr,
                    R.string.basic_ocr_description,
                    R.string.puck_ocr);
            basicFeatures.add(unlimitedOcrFeature);
        }
        // Added to the basic tier unconditionally, unlike the OCR entry above.
        final FeatureFlag textInImagesFeature = new FeatureFlag("OCR_IMAGE",
                R.string.text_in_images,
                R.string.text_in_images_description,
                R.string.puck_image_search);
        basicFeatures.add(textInImagesFeature);
        basicFeatures.add(multiPlatformFeature);
        basicFeatures.add(clipperFeature);
        basicFeatures.add(sharingFeature);
        basicFeatures.add(passcodeFeature);

        // plus features
        plusFeatures.add(plusDeviceFeature);

        final FeatureFlag plusQuotaLevelFeature = new FeatureFlag("QUOTA_LEVEL",
                R.string.plus_quota,
                R.string.plus_quota_description,
                R.string.puck_super_size_uploads);
        plusFeatures.add(plusQuotaLevelFeature);
        plusFeatures.add(supernoteFeature);
        plusFeatures.add(magicNoteFeaturePlus);

        // Plus gets its OCR entries only when the new-quota toggle is on. One of them uses the
        // class OCR_IMAGES_PDF, which no other list holds. getMinimumServiceLevel relies on that:
        // for a basic user, this class is the case that returns PLUS.
        if (newQuotaAndUnlimitedNotebookSharing) {
            final FeatureFlag plusOcrFeature = new FeatureFlag("OCR",
                    R.string.plus_ocr,
                    R.string.plus_ocr_description,
                    R.string.puck_ocr);
            plusFeatures.add(plusOcrFeature);
            final FeatureFlag plusTextInImagesFeature = new FeatureFlag("OCR_IMAGES_PDF",
                    R.string.plus_ocr_letter,
                    R.string.plus_ocr_letter_description,
                    R.string.puck_image_search);
            plusFeatures.add(plusTextInImagesFeature);
        }

        plusFeatures.add(multiPlatformFeature);
        // EVER_PEN and EVER_SCAN follow MULTI_PLATFORM in the plus, premium and pro lists whenever
        // the toggle is on, so their position stays the same across tiers.
        if (newQuotaAndUnlimitedNotebookSharing) {
            plusFeatures.add(everPenFeature);
            plusFeatures.add(everScanFeature);
        }

        plusFeatures.add(offlineNotebookFeature);
        plusFeatures.add(clipperFeature);
        plusFeatures.add(emailFeature);
        // Plus has its own EMAIL_CS text. Premium and pro both use the premium_email_cs strings.
        FeatureFlag plustIR = new FeatureFlag("EMAIL_CS",
                R.string.email_cs,
                R.string.email_cs_description,
                R.string.puck_premium_support);
        plusFeatures.add(plustIR);

        plusFeatures.add(sharingFeature);

        plusFeatures.add(passcodeFeature);
        plusFeatures.add(boutiqueBook);

        // The same preference is read three times, once per paid tier, with false as the default.
        // Basic never gets NO_ADS.
        if( AppPreferences.getInstance().getBoolean("showAdsInPricingTier", false)) {
            plusFeatures.add(noAdsFeature);
        }

        // premium features
        premiumFeatures.add(premiumDeviceFeature);

        // The premium list uses the same class names as plus for shared entries. A class present
        // in both lists counts as premium in getMinimumServiceLevel.
        final FeatureFlag premiumQuotaLevelFeature = new FeatureFlag("QUOTA_LEVEL",
                R.string.premium_quota,
                R.string.premium_quota_description,
                R.string.puck_super_size_uploads);
        premiumFeatures.add(premiumQuotaLevelFeature);
        premiumFeatures.add(supernoteFeaturePremium);
        premiumFeatures.add(magicNoteFeaturePremium);

        // Task and OCR entries for premium exist only when the toggle is on. Without it, premium
        // has no OCR entry at all.
        if (newQuotaAndUnlimitedNotebookSharing) {
            final FeatureFlag premiumTaskListFeature = new FeatureFlag("TASK_LIST_COUNT",
                    R.string.premium_task_list,
                    R.string.premium_task_list_description,
                    R.string.puck_task_list,
                    true);
            premiumFeatures.add(premiumTaskListFeature);

            final FeatureFlag premiumTaskFeature = new FeatureFlag("TASK_COUNT",
                    R.string.premium_task,
                    R.string.premium_task_description,
                    R.string.puck_task,
                    true);
            premiumFeatures.add(premiumTaskFeature);

            final FeatureFlag premiumOcrFeature = new FeatureFlag("OCR",
                    R.string.premium_ocr,
                    R.string.premium_ocr_description,
                    R.string.puck_ocr,
                    true);
            premiumFeatures.add(premiumOcrFeature);
        }

        final FeatureFlag searchFeature = new FeatureFlag("SEARCH",
                R.string.search_feature,
                R.string.search_feature_description,
                R.string.puck_document_search);
        premiumFeatures.add(searchFeature);
        premiumFeatures.add(templateFeature);

        // COOPERATION_SPACE is added to premium unconditionally. Pro does not get this flag;
        // instead it gets MORE_COOPERATION_SPACE_SIZE, and only when the toggle is on.
        premiumFeatures.add(coopSpaceFeature);

        premiumFeatures.add(multiPlatformFeature);
        if (newQuotaAndUnlimitedNotebookSharing) {
            premiumFeatures.add(everPenFeature);
            premiumFeatures.add(everScanFeature);
        }
        premiumFeatures.add(offlineNotebookFeature);
        premiumFeatures.add(clipperFeature);
        premiumFeatures.add(emailFeature);
        // Built inline because premium needs no other reference to this flag.
        premiumFeatures.add(new FeatureFlag("EMAIL_CS",
                R.string.premium_email_cs,
                R.string.premium_email_cs_description,
                R.string.puck_premium_support));

        final FeatureFlag annotatePdfFeature = new FeatureFlag("ANNOTATE_PDFS",
                R.string.annotation_feature,
                R.string.annotation_description,
                R.string.puck_annotate);
        premiumFeatures.add(annotatePdfFeature);

        final FeatureFlag scanBizCardFeature = new FeatureFlag("SCAN_BIZ_CARDS",
                R.string.scan_biz_cards_feature,
                R.string.scan_biz_cards_description,
                R.string.puck_skittles_biz_cam);
        premiumFeatures.add(scanBizCardFeature);

        final FeatureFlag presentationFeature = new FeatureFlag("PRESENTATION",
                R.string.presentation_feature,
                R.string.presentation_description,
                R.string.puck_presentation_mode);
        premiumFeatures.add(presentationFeature);

        final FeatureFlag versioningFeature = new FeatureFlag("NOTE_VERSIONING",
                R.string.note_versioning_feature,
                R.string.note_versioning_description,
                R.string.puck_clip_again);
        premiumFeatures.add(versioningFeature);

        final FeatureFlag contextFeature = new FeatureFlag("CONTEXT",
                R.string.context_feature,
                R.string.context_description,
                R.string.puck_context);
        premiumFeatures.add(contextFeature);
        premiumFeatures.add(sharingFeature);

        premiumFeatures.add(passcodeFeature);
        premiumFeatures.add(boutiqueBook);
        if( AppPreferences.getInstance().getBoolean("showAdsInPricingTier", false)) {
            premiumFeatures.add(noAdsFeature);
        }

        // pro features
        proFeatures.add(premiumDeviceFeature);

        final FeatureFlag proQuotaLevelFeature = new FeatureFlag("QUOTA_LEVEL",
            R.string.pro_quota,
            R.string.pro_quota_description,
            R.string.puck_super_size_uploads);
        proFeatures.add(proQuotaLevelFeature);
        proFeatures.add(supernoteFeaturePro);
        proFeatures.add(magicNoteFeaturePro);

        // Pro repeats the premium task and OCR entries with pro text. It also gets proTaskFeature,
        // which no other tier list holds.
        if (newQuotaAndUnlimitedNotebookSharing) {
            final FeatureFlag premiumTaskListFeature = new FeatureFlag("TASK_LIST_COUNT",
                R.string.pro_task_list,
                R.string.pro_task_list_description,
                R.string.puck_task_list,
                true);
            proFeatures.add(premiumTaskListFeature);

            final FeatureFlag premiumTaskFeature = new FeatureFlag("TASK_COUNT",
                R.string.pro_task,
                R.string.pro_task_description,
                R.string.puck_task,
                true);
            proFeatures.add(premiumTaskFeature);
            proFeatures.add(proTaskFeature);

            final FeatureFlag premiumOcrFeature = new FeatureFlag("OCR",
                R.string.pro_ocr,
                R.string.pro_ocr_description,
                R.string.puck_ocr,
                true);
            proFeatures.add(premiumOcrFeature);
        }

        // Pro builds its own SEARCH, ANNOTATE_PDFS, SCAN_BIZ_CARDS, PRESENTATION, NOTE_VERSIONING
        // and CONTEXT flags, using the same resources as premium. Lookups compare classes only, so
        // these separate objects behave like the premium ones in every method here.
        final FeatureFlag proSearchFeature = new FeatureFlag("SEARCH",
            R.string.search_feature,
            R.string.search_feature_description,
            R.string.puck_document_search);
        proFeatures.add(proSearchFeature);
        proFeatures.add(templateFeature);

        if (newQuotaAndUnlimitedNotebookSharing) {
            proFeatures.add(moreCoopSpaceFeature);
        }

        proFeatures.add(multiPlatformFeature);
        if (newQuotaAndUnlimitedNotebookSharing) {
            proFeatures.add(everPenFeature);
            proFeatures.add(everScanFeature);
        }
        proFeatures.add(offlineNotebookFeature);
        proFeatures.add(clipperFeature);
        proFeatures.add(emailFeature);
        FeatureFlag proIR = new FeatureFlag("EMAIL_CS",
            R.string.premium_email_cs,
            R.string.premium_email_cs_description,
            R.string.puck_premium_support);
        proFeatures.add(proIR);

        final FeatureFlag proAnnotatePdfFeature = new FeatureFlag("ANNOTATE_PDFS",
            R.string.annotation_feature,
            R.string.annotation_description,
            R.string.puck_annotate);
        proFeatures.add(proAnnotatePdfFeature);

        final FeatureFlag proScanBizCardFeature = new FeatureFlag("SCAN_BIZ_CARDS",
            R.string.scan_biz_cards_feature,
            R.string.scan_biz_cards_description,
            R.string.puck_skittles_biz_cam);
        proFeatures.add(proScanBizCardFeature);

        final FeatureFlag proPresentationFeature = new FeatureFlag("PRESENTATION",
            R.string.presentation_feature,
            R.string.presentation_description,
            R.string.puck_presentation_mode);
        proFeatures.add(proPresentationFeature);

        final FeatureFlag proVersioningFeature = new FeatureFlag("NOTE_VERSIONING",
            R.string.note_versioning_feature,
            R.string.note_versioning_description,
            R.string.puck_clip_again);
        proFeatures.add(proVersioningFeature);

        final FeatureFlag proContextFeature = new FeatureFlag("CONTEXT",
            R.string.context_feature,
            R.string.context_description,
            R.string.puck_context);
        proFeatures.add(proContextFeature);
        proFeatures.add(sharingFeature);

        proFeatures.add(passcodeFeature);
        proFeatures.add(boutiqueBook);
        if( AppPreferences.getInstance().getBoolean("showAdsInPricingTier", false)) {
            proFeatures.add(noAdsFeature);
        }

        // upsell features
        // basic features

        // DEVICE_COUNT upsell
        FeatureFlag basicUpsellDeviceCount = new FeatureFlag("DEVICE_COUNT",
                R.string.up_to_2_devices,
                R.string.up_to_2_devices_desc,
                R.string.puck_desktop,
                ServiceLevel.BASIC);
        // The map key is a separate string literal from the flag's own feature class. The two must
        // match, or getFeatureForServiceLevel will find the entry under a different name than the
        // flag reports. The trailing ServiceLevel records the tier this entry is tied to: BASIC
        // for DEVICE_COUNT and QUOTA_LEVEL, PLUS for OFFLINE and EMAIL, PREMIUM for the rest.
        basicFeatureMap.put("DEVICE_COUNT", basicUpsellDeviceCount);

        // QUOTA_LEVEL upsell
        final FeatureFlag basicUpsellQuota = new FeatureFlag("QUOTA_LEVEL",
                R.string.monthly_quota,
                R.string.monthly_quota_desc,
                R.string.puck_super_size_uploads,
                ServiceLevel.BASIC);
        basicFeatureMap.put("QUOTA_LEVEL", basicUpsellQuota);

        // OFFLINE upsell
        final FeatureFlag basicUpsellOffline = new FeatureFlag("OFFLINE",
                R.string.access_offline_basic,
                R.string.access_offline_desc,
                R.string.puck_offline_notebook, ServiceLevel.PLUS);
        // Basic users get the access_offline_basic and forward_email_basic titles. The plus and
        // premium maps use access_offline and forward_email for the same classes.
        basicFeatureMap.put("OFFLINE", basicUpsellOffline);

        // EMAIL upsell
        final FeatureFlag basicUpsellEmail = new FeatureFlag("EMAIL",
                R.string.forward_email_basic,
                R.string.forward_email_desc,
                R.string.puck_email, ServiceLevel.PLUS);
        basicFeatureMap.put("EMAIL", basicUpsellEmail);

        // SEARCH upsell
        final FeatureFlag basicUpsellSearch = new FeatureFlag("SEARCH",
                R.string.search_in_docs,
                R.string.search_in_docs_desc,
                R.string.puck_search_note, ServiceLevel.PREMIUM);
        basicFeatureMap.put("SEARCH", basicUpsellSearch);

        // PRESENTATION upsell
        final FeatureFlag basicUpsellPresent = new FeatureFlag("PRESENTATION",
                R.string.present_notes,
                R.string.present_notes_desc,
                R.string.puck_presentation_mode, ServiceLevel.PREMIUM);
        basicFeatureMap.put("PRESENTATION", basicUpsellPresent);

        // ANNOTATE_PDFS upsell
        final FeatureFlag basicUpsellAnnotate = new FeatureFlag("ANNOTATE_PDFS",
                R.string.annotate_pdf,
                R.string.annotate_pdf_desc,
                R.string.puck_annotate, ServiceLevel.PREMIUM);
        basicFeatureMap.put("ANNOTATE_PDFS", basicUpsellAnnotate);

        // SCAN_BIZ_CARDS upsell
        final FeatureFlag basicUpsellBiz = new FeatureFlag("SCAN_BIZ_CARDS",
                R.string.scan_business_cards,
                R.string.scan_business_cards_desc,
                R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM);
        basicFeatureMap.put("SCAN_BIZ_CARDS", basicUpsellBiz);

        // NOTE_VERSIONING upsell
        final FeatureFlag basicUpsellNoteVers = new FeatureFlag("NOTE_VERSIONING",
                R.string.note_history,
                R.string.note_history_desc,
                R.string.puck_note_history, ServiceLevel.PREMIUM);
        basicFeatureMap.put("NOTE_VERSIONING", basicUpsellNoteVers);

        // plus features
        // DEVICE_COUNT upsell
        final FeatureFlag plusUpsellDeviceCount = new FeatureFlag("DEVICE_COUNT",
                R.string.unlimited_devices,
                R.string.unlimited_devices_desc,
                R.string.puck_desktop, ServiceLevel.BASIC);
        // The plus map has the same keys and tier tags as the basic map. Only DEVICE_COUNT,
        // OFFLINE and EMAIL use different titles; the other six entries match basic text for text.
        plusFeatureMap.put("DEVICE_COUNT", plusUpsellDeviceCount);

        // QUOTA_LEVEL upsell
        final FeatureFlag plusUpsellQuota = new FeatureFlag("QUOTA_LEVEL",
                R.string.monthly_quota,
                R.string.monthly_quota_desc,
                R.string.puck_super_size_uploads, ServiceLevel.BASIC);
        plusFeatureMap.put("QUOTA_LEVEL", plusUpsellQuota);

        // OFFLINE upsell
        final FeatureFlag plusUpsellOffline = new FeatureFlag("OFFLINE",
                R.string.access_offline,
                R.string.access_offline_desc,
                R.string.puck_offline_notebook, ServiceLevel.PLUS);
        plusFeatureMap.put("OFFLINE", plusUpsellOffline);

        // EMAIL upsell
        final FeatureFlag plusUpsellEmail = new FeatureFlag("EMAIL",
                R.string.forward_email,
                R.string.forward_email_desc,
                R.string.puck_email, ServiceLevel.PLUS);
        plusFeatureMap.put("EMAIL", plusUpsellEmail);

        // SEARCH upsell
        final FeatureFlag plusUpsellSearch = new FeatureFlag("SEARCH",
                R.string.search_in_docs,
                R.string.search_in_docs_desc,
                R.string.puck_search_note, ServiceLevel.PREMIUM);
        plusFeatureMap.put("SEARCH", plusUpsellSearch);

        // PRESENTATION upsell
        final FeatureFlag plusUpsellPresent = new FeatureFlag("PRESENTATION",
                R.string.present_notes,
                R.string.present_notes_desc,
                R.string.puck_presentation_mode, ServiceLevel.PREMIUM);
        plusFeatureMap.put("PRESENTATION", plusUpsellPresent);

        // ANNOTATE_PDFS upsell
        final FeatureFlag plusUpsellAnnotate = new FeatureFlag("ANNOTATE_PDFS",
                R.string.annotate_pdf,
                R.string.annotate_pdf_desc,
                R.string.puck_annotate, ServiceLevel.PREMIUM);
        plusFeatureMap.put("ANNOTATE_PDFS", plusUpsellAnnotate);

        // SCAN_BIZ_CARDS upsell
        final FeatureFlag plusUpsellBiz = new FeatureFlag("SCAN_BIZ_CARDS",
                R.string.scan_business_cards,
                R.string.scan_business_cards_desc,
                R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM);
        plusFeatureMap.put("SCAN_BIZ_CARDS", plusUpsellBiz);

        // NOTE_VERSIONING upsell
        final FeatureFlag plusUpsellNoteVers = new FeatureFlag("NOTE_VERSIONING",
                R.string.note_history,
                R.string.note_history_desc,
                R.string.puck_note_history, ServiceLevel.PREMIUM);
        plusFeatureMap.put("NOTE_VERSIONING", plusUpsellNoteVers);

        // premium features
        // DEVICE_COUNT upsell
        final FeatureFlag premiumUpsellDeviceCount = new FeatureFlag("DEVICE_COUNT",
                R.string.unlimited_devices,
                R.string.unlimited_devices_desc,
                R.string.puck_desktop, ServiceLevel.BASIC);
        // The premium map keeps the same keys and tier tags as the other maps. It switches SEARCH,
        // PRESENTATION, ANNOTATE_PDFS, SCAN_BIZ_CARDS and NOTE_VERSIONING to the _premium title
        // strings, while their descriptions stay the shared ones.
        premiumFeatureMap.put("DEVICE_COUNT", premiumUpsellDeviceCount);

        // QUOTA_LEVEL upsell
        final FeatureFlag premiumUpsellQuota = new FeatureFlag("QUOTA_LEVEL",
                R.string.monthly_quota,
                R.string.monthly_quota_desc,
                R.string.puck_super_size_uploads, ServiceLevel.BASIC);
        premiumFeatureMap.put("QUOTA_LEVEL", premiumUpsellQuota);

        // OFFLINE upsell
        final FeatureFlag premiumUpsellOffline = new FeatureFlag("OFFLINE",
                R.string.access_offline,
                R.string.access_offline_desc,
                R.string.puck_offline_notebook, ServiceLevel.PLUS);
        premiumFeatureMap.put("OFFLINE", premiumUpsellOffline);

        // EMAIL upsell
        final FeatureFlag premiumUpsellEmail = new FeatureFlag("EMAIL",
                R.string.forward_email,
                R.string.forward_email_desc,
                R.string.puck_email, ServiceLevel.PLUS);
        premiumFeatureMap.put("EMAIL", premiumUpsellEmail);

        // SEARCH upsell
        final FeatureFlag premiumUpsellSearch = new FeatureFlag("SEARCH",
                R.string.search_in_docs_premium,
                R.string.search_in_docs_desc,
                R.string.puck_search_note, ServiceLevel.PREMIUM);
        premiumFeatureMap.put("SEARCH", premiumUpsellSearch);

        // PRESENTATION upsell
        final FeatureFlag premiumUpsellPresent = new FeatureFlag("PRESENTATION",
                R.string.present_notes_premium,
                R.string.present_notes_desc,
                R.string.puck_presentation_mode, ServiceLevel.PREMIUM);
        premiumFeatureMap.put("PRESENTATION", premiumUpsellPresent);

        // ANNOTATE_PDFS upsell
        final FeatureFlag premiumUpsellAnnotate = new FeatureFlag("ANNOTATE_PDFS",
                R.string.annotate_pdf_premium,
                R.string.annotate_pdf_desc,
                R.string.puck_annotate, ServiceLevel.PREMIUM);
        premiumFeatureMap.put("ANNOTATE_PDFS", premiumUpsellAnnotate);

        // SCAN_BIZ_CARDS upsell
        final FeatureFlag premiumUpsellBiz = new FeatureFlag("SCAN_BIZ_CARDS",
                R.string.scan_business_cards_premium,
                R.string.scan_business_cards_desc,
                R.string.puck_skittles_biz_cam, ServiceLevel.PREMIUM);
        premiumFeatureMap.put("SCAN_BIZ_CARDS", premiumUpsellBiz);

        // NOTE_VERSIONING upsell
        final FeatureFlag premiumUpsellNoteVers = new FeatureFlag("NOTE_VERSIONING",
                R.string.note_history_premium,
                R.string.note_history_desc,
                R.string.puck_note_history, ServiceLevel.PREMIUM);
        premiumFeatureMap.put("NOTE_VERSIONING", premiumUpsellNoteVers);
    }

    /**
     * @return A list of basic features.
     */
    public static List<FeatureFlag> getBasicFeatures() {
        // getAllFeaturesForServiceLevel passes this result straight to moveToFront, which reorders
        // the list it is given in place.
        return CollectionUtil.copyList(basicFeatures);
    }

    /**
     * @param serviceLevel desired service level for features
     * @param featureClass moved to the front of the list, can be NULL
     * @return upsell feature flags
     */
    public static List<FeatureFlag> getUpsellFeatures(ServiceLevel serviceLevel, @Nullable String featureClass) {
        // TextUtils.isEmpty covers both null and "". Membership is checked against the tier's own
        // list, not against upsellFeatures. Example: PLUS with "OFFLINE" passes, because
        // plusFeatures holds OFFLINE, and the copy comes back with OFFLINE first. PRO with
        // "OFFLINE" fails, because serviceLevelContainsFeature returns false for PRO, so the fixed
        // order is returned.
        if (!TextUtils.isEmpty(featureClass) && serviceLevelContainsFeature(serviceLevel, featureClass)) {
            // A mutable copy is required, because moveToFront removes through the iterator and
            // upsellFeatures is unmodifiable. If the class is absent from upsellFeatures, this
            // copy is returned in the original order.
            ArrayList<FeatureFlag> list = new ArrayList<>(upsellFeatures);
            moveToFront(list, featureClass);
            return list;
        } else {
            // Returns the shared unmodifiable list itself, so a caller that tries to change it
            // gets UnsupportedOperationException.
            return upsellFeatures;
        }
    }

    /**
     *
     * @param serviceLevel desired service level for features
     * @param featureClass moved to the front of the list, can be NULL
     * @return list of subscription specific feature flags
     */
    public static List<FeatureFlag> getAllFeaturesForServiceLevel(ServiceLevel serviceLevel, String featureClass) {
        List<FeatureFlag> featureList = null;
        // Switching on a null serviceLevel throws NullPointerException here, so null is not a
        // valid argument.
        switch (serviceLevel) {
            case BASIC:
                featureList = getBasicFeatures();
                moveToFront(featureList, featureClass);
                break;
            case PLUS:
                featureList = getPlusFeatures();
                moveToFront(featureList, featureClass);
                break;
            case PREMIUM:
                featureList = getPremiumFeatures();
                moveToFront(featureList, featureClass);
                break;
            case PRO:
                // PRO has no public getter, so the static list is passed to copyList directly, as
                // the other getters do.
                featureList = CollectionUtil.copyList(proFeatures);
                moveToFront(featureList, featureClass);
                break;
            // Any other level, BUSINESS for example, leaves featureList null and falls through to
            // the empty-list path below.
            default:
        }

        // An empty list is returned rather than null, so callers can always iterate. The warning
        // is logged for unknown tiers; the tier lists here are never empty, since each gets a
        // DEVICE_COUNT entry.
        if (featureList == null || featureList.isEmpty()) {
            log.warn("getAllFeaturesListForServiceLevel - featureList is empty or null; returning empty list", null);
            featureList = new ArrayList<>();
        }

        return featureList;
    }

    /**
     * A null featureClass leaves the list untouched. Otherwise the first entry with that class is
     * removed and reinserted at index 0, and later entries with the same class stay where they
     * are. Example: for [DEVICE_COUNT, QUOTA_LEVEL, SUPER_NOTE] with "QUOTA_LEVEL", the result is
     * [QUOTA_LEVEL, DEVICE_COUNT, SUPER_NOTE]. The list must support removal and insertion, and
     * the same list object is returned.
     */
    private static List<FeatureFlag> moveToFront(List<FeatureFlag> featureList, String featureClass) {
        if (featureClass != null) {
            FeatureFlag featureFlag = null;
            Iterator<FeatureFlag> iterator = featureList.iterator();
            while (iterator.hasNext()) {
                FeatureFlag item = iterator.next();
                // Called on each entry's featureClass, so every flag in the list needs a non-null
                // class. The argument is already known to be non-null at this point.
                if (item.featureClass.equals(featureClass)) {
                    featureFlag = item;
                    iterator.remove();
                    // Stopping at the first match keeps the scan short and moves only one entry.
                    break;
                }
            }

            // When nothing matches, the list is left in its original order and nothing is added.
            if (featureFlag != null) {
                featureList.add(0, featureFlag);
            }
        }

        return featureList;
    }

    /**
     * @return A list of plus features.
     */
    public static List<FeatureFlag> getPlusFeatures() {
        return CollectionUtil.copyList(plusFeatures);
    }

    /**
     * @return A list of premium features.
     */
    public static List<FeatureFlag> getPremiumFeatures() {
        return CollectionUtil.copyList(premiumFeatures);
    }

    public static FeatureFlag getFeatureForServiceLevel(ServiceLevel serviceLevel, String featureClass) {
        FeatureFlag feature = null;
        switch (serviceLevel) {
            case BASIC:
            default:
                // BASIC shares this branch with every level that has no case, including PRO and
                // BUSINESS, so those levels get the basic upsell entries.
                feature = basicFeatureMap.get(featureClass);
                break;
            case PLUS:
                feature = plusFeatureMap.get(featureClass);
                break;
            case PREMIUM:
                feature = premiumFeatureMap.get(featureClass);
                break;
        }

        // Returns null when the map lacks the class, for example CONTEXT, or an empty or null
        // featureClass. Callers must handle a null result.
        return feature;
    }

    /**
     * @param featureClass The service feature class to be checked for in the various feature lists for service tiers.
     * @param serviceLevel The current service tier of the user.
     * @return The tier that could theoretically be upgraded to provide the feature.
     */
    public static ServiceLevel getMinimumServiceLevel(ServiceLevel serviceLevel, String featureClass) {
        // Any tier other than BASIC skips the list checks entirely; the answer then comes from
        // ServiceLevelHelper alone.
        if (serviceLevel != ServiceLevel.BASIC) {
            return ServiceLevelHelper.getUpgradeServiceLevel();
        }

        // Premium is checked before plus, so any class in both lists takes this branch. Example:
        // BASIC with "OFFLINE" finds OFFLINE in premiumFeatures and returns
        // getUpgradeServiceLevel(), never PLUS.
        if (listContainsFeature(getPremiumFeatures(), featureClass)) {
            // THe feature is at least premium, maybe plus, definitely not basic
            return ServiceLevelHelper.getUpgradeServiceLevel();
        }
        // Reached only for classes missing from the premium list. Example: with the new-quota
        // toggle on, BASIC with "OCR_IMAGES_PDF" is found only in plusFeatures and returns PLUS.
        if (isPlusFeature(featureClass)) {
            // The feature is at most plus, maybe basic, definitely not premium
            return ServiceLevel.PLUS;
        }

        // An unknown, null or empty class ends here, since listContainsFeature returns false for
        // each of them in both checks above.
        return ServiceLevelHelper.getUpgradeServiceLevel();
    }
    
    
    /**
     * @param serviceLevel A service level value.
     * @return The theme color for the service level.
     */
    @ColorInt
    public static int getTierColor(@NonNull ServiceLevel serviceLevel) {
        int colorId;

        // A null serviceLevel throws NullPointerException on this switch. BUSINESS shares the
        // premium color, and any level without a case gets the basic gray.
        switch (serviceLevel) {
            case PRO:
                colorId = R.color.pro_tier_ship_gray;
                break;
            case PREMIUM:
            case BUSINESS:
                colorId = R.color.premium_tier_green;
                break;
            case PLUS:
                colorId = R.color.plus_tier_blue;
                break;
            case BASIC:
            default:
                colorId = R.color.basic_tier_gray;
                break;
        }

        // Resolves the color resource through the application context, so the color follows the
        // app's current resources rather than any one screen.
        return ContextCompat.getColor(Evernote.getAppContext(), colorId);
    }

    /**
     *
     * @param featureList list with features in which the feature class will be searched for
     * @param featureClass feature class in question
     * @return true if the feature class is in the feature list, otherwise false
     */
    private static boolean listContainsFeature(List<FeatureFlag> featureList, String featureClass) {
        // Null and "" both return false, with a warning. The warning text names a different
        // method, which is worth knowing when searching logs.
        if (TextUtils.isEmpty(featureClass)) {
            log.warn("isFeatureInFeatureListForServiceLevel - featureClass is empty; returning false", null);
            return false;
        }

        // A linear scan that compares feature class only, so any variant sharing the class counts
        // as a match, for example any SUPER_NOTE entry.
        for (FeatureFlag flag : featureList) {
            if (flag.featureClass.equals(featureClass)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Whether the feature class is in the full feature list of the given tier (the tier carousel
     * opens on a requested tier only when it holds the highlighted feature).
     */
    public static boolean tierContainsFeature(ServiceLevel serviceLevel, String featureClass) {
        // Unlike serviceLevelContainsFeature, this goes through getAllFeaturesForServiceLevel, so
        // PRO is checked against the pro list. BUSINESS yields an empty list plus a warning, and
        // so returns false.
        return listContainsFeature(getAllFeaturesForServiceLevel(serviceLevel, null), featureClass);
    }

	/**
	 * Plus membership is checked in the plus list only. A class found here may also be in premium;
	 * getMinimumServiceLevel checks premium first for that reason.
	 */
	public static boolean isPlusFeature(String featureClass) {
        return listContainsFeature(getPlusFeatures(), featureClass);
    }

    /**
     * Determines if a service level contains a feature
     * @param serviceLevel The service level to check
     * @param featureClass The feature to check for
     * @return A boolean indicating if the feature is in service level
     */
    public static boolean serviceLevelContainsFeature(ServiceLevel serviceLevel, String featureClass) {
        // Guarding null here keeps the comparisons below from needing their own checks.
        // getUpsellFeatures depends on this to return its fixed list for a null level.
        if (serviceLevel == null) {
            log.warn("serviceLevelContainsFeature - serviceLevel is null; returning false", null);
            return false;
        }

        // Same empty check as listContainsFeature, repeated so the warning names this method.
        if (TextUtils.isEmpty(featureClass)) {
            log.warn("serviceLevelContainsFeature - featureClass is emptying; returning false", null);
            return false;
        }

        // Each branch checks exactly one tier's own list; there is no fall-through to lower tiers.
        if (serviceLevel == ServiceLevel.BASIC) {
            return listContainsFeature(getBasicFeatures(), featureClass);
        }

        if (serviceLevel == ServiceLevel.PLUS) {
            return isPlusFeature(featureClass);
        }

        if (serviceLevel == ServiceLevel.PREMIUM) {
            return listContainsFeature(getPremiumFeatures(), featureClass);
        }

        // PRO, BUSINESS and any other level return false here, even though proFeatures exists. Use
        // tierContainsFeature when pro membership matters.
        return false;
    }
}
