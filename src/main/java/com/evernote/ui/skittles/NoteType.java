/*
 * Lists the note kinds offered as creation shortcuts, each pairing a string resource with a
 * drawable or string resource, and builds the lists of kinds for the current account.
 * enabledValues picks one of four fixed arrays from the session's OCR and mind-map flags and the
 * account's limited state. The default-config methods assemble unmodifiable lists gated on account
 * state and sync sign-in. fromStringList and toStringArrayList convert between the enum and its
 * constant names, dropping deprecated and unparsable names when reading.
 */
package com.evernote.ui.skittles;

import app.draft.AccountFeatures;
import app.ui.EnumConverter;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum NoteType {
    TEXT(R.string.quick_note_skittle_text, R.drawable.redesign_vd_note_type_text),
    SUPER_NOTE(R.string.super_note, R.drawable.ic_supernote),
    AUDIO(R.string.quick_note_skittle_audio, R.drawable.redesign_ic_note_audio),
    LIBRARY(R.string.redesign_library, R.drawable.redesign_ic_note_libiary),
    REMINDER(R.string.quick_note_skittle_reminder, R.drawable.redesign_ic_note_reminder),
    ATTACHMENT(R.string.quick_note_skittle_attachment, R.drawable.redesign_ic_note_attach),
    CAMERA(R.string.quick_note_skittle_camera, R.drawable.redesign_ic_note_camera),
    HANDWRITING(R.string.quick_note_skittle_handwriting, R.drawable.redesign_ic_note_handwriting),
	OCR(R.string.quick_note_skittle_ocr, R.drawable.redesign_ic_note_ocr),
    MIND_MAP(R.string.quick_note_skittle_mind_map, R.drawable.redesign_ic_mindmap),

    @Deprecated
    DOCUMENT_CAMERA(R.string.quick_note_skittle_doc_cam, R.string.puck_skittles_doc_cam),
    @Deprecated
    BUSINESS_CARD_CAMERA(R.string.quick_note_skittle_biz_cam, R.string.puck_skittles_biz_cam),
    @Deprecated
    POST_IT_CAMERA(R.string.quick_note_skittle_post_it, R.string.puck_skittles_post_it_cam),
    @Deprecated
    SPEECH_TO_TEXT(R.string.quick_note_skittle_speech_to_text, R.string.puck_skittles_speech_to_text),
    @Deprecated
    WORK_CHAT(R.string.quick_note_skittle_work_chat, R.string.puck_skittles_work_chat);

	public final static String EXISTING_DEFAULT_CONFIG_ID = "existing_user_original_default";

	protected final static Logger2 LOGGER = Logger2.forClass(NoteType.class);

	/**
	 * Each of the four arrays adds one kind to the one before it: BASE_TYPES has 7 entries,
	 * OCR_TYPES adds OCR (8), LIBRARY_TYPES adds LIBRARY (9) and MIND_MAP_TYPES adds MIND_MAP
	 * (10).
	 */
	private static final NoteType BASE_TYPES[] = {
			NoteType.TEXT,
            NoteType.SUPER_NOTE,
			NoteType.AUDIO,
			NoteType.REMINDER,
			NoteType.ATTACHMENT,
			NoteType.CAMERA,
			NoteType.HANDWRITING
	};
	
	private static final NoteType OCR_TYPES[] = {
		NoteType.TEXT,
        NoteType.SUPER_NOTE,
		NoteType.AUDIO,
		NoteType.REMINDER,
		NoteType.ATTACHMENT,
		NoteType.CAMERA,
		NoteType.HANDWRITING,
		NoteType.OCR
	};
	
	private static final NoteType LIBRARY_TYPES[] = {
		NoteType.TEXT,
        NoteType.SUPER_NOTE,
		NoteType.AUDIO,
		NoteType.REMINDER,
		NoteType.ATTACHMENT,
		NoteType.CAMERA,
		NoteType.HANDWRITING,
		NoteType.OCR,
		NoteType.LIBRARY
	};

    private static final NoteType MIND_MAP_TYPES[] = {
            NoteType.TEXT,
            NoteType.SUPER_NOTE,
            NoteType.AUDIO,
            NoteType.REMINDER,
            NoteType.ATTACHMENT,
            NoteType.CAMERA,
            NoteType.HANDWRITING,
            NoteType.OCR,
            NoteType.LIBRARY,
            NoteType.MIND_MAP
    };


    private int mTextId;

	private int mIconId;

	NoteType(int textId, int iconId) {
		this.mTextId = textId;
		this.mIconId = iconId;
	}

	/**
	 * Returns one of the shared static arrays itself, so callers must not write into it. The
	 * mind-map flag is read only when OCR is enabled: OCR on, mind map off and a limited account
	 * give OCR_TYPES (no LIBRARY); OCR off gives BASE_TYPES whatever the other flags.
	 */
	public static NoteType[] enabledValues() {
		Account account = Global2.accountManager().getAccount();
		if (account.getSession().isOcrEnabled()) {
		    if (!account.getSession().isMindMapEnabled()) {
                if (account.isLimited()) {
                    return OCR_TYPES;
                } else {
                    return LIBRARY_TYPES;
                }
            } else {
		        return MIND_MAP_TYPES;
            }
		} else {
			return BASE_TYPES;
		}
	}
	
	/**
	 * Order is TEXT, SUPER_NOTE, HANDWRITING, AUDIO, ATTACHMENT, CAMERA, LIBRARY, MIND_MAP, with
	 * SUPER_NOTE and MIND_MAP only when account state is 3 and LIBRARY only when signed in for
	 * sync. For example, state 3 and signed in gives 8 entries; any other state and not signed in
	 * gives 5.
	 */
	public static List<NoteType> getDefaultConfigWithoutReminder() {
		final ArrayList<NoteType> configWithoutReminder = new ArrayList<>();
		configWithoutReminder.add(TEXT);
		if (EnumConverter.getAccountState() == 3) {
            configWithoutReminder.add(SUPER_NOTE);
		}
		configWithoutReminder.add(HANDWRITING);
		configWithoutReminder.add(AUDIO);
		configWithoutReminder.add(ATTACHMENT);
		configWithoutReminder.add(CAMERA);		

		if (EnumConverter.isSignedInForSync()) {
			configWithoutReminder.add(LIBRARY);
		}

		if (EnumConverter.getAccountState() == 3) {
            configWithoutReminder.add(MIND_MAP);
		}

		return Collections.unmodifiableList(configWithoutReminder);
	}
	
	/**
	 * Same leading six kinds as getDefaultConfigWithoutReminder, then OCR when the session enables
	 * it, then REMINDER always, then MIND_MAP. With state 3 and OCR on the result has 9 entries;
	 * with neither it has 6.
	 */
	public static List<NoteType> getNotetypeDefaultConfig() {
		final ArrayList<NoteType> configWithoutReminder = new ArrayList<>();
		configWithoutReminder.add(TEXT);
		if (EnumConverter.getAccountState() == 3) {
            configWithoutReminder.add(SUPER_NOTE);
		}
		configWithoutReminder.add(HANDWRITING);
		configWithoutReminder.add(AUDIO);
		configWithoutReminder.add(ATTACHMENT);
		configWithoutReminder.add(CAMERA);		

		if (Global2.accountManager().getAccount().getSession().isOcrEnabled()) {
			configWithoutReminder.add(OCR);
		}

		configWithoutReminder.add(REMINDER);

		if (EnumConverter.getAccountState() == 3) {
            configWithoutReminder.add(MIND_MAP);
		}

		return Collections.unmodifiableList(configWithoutReminder);
	}

	/**
	 * Holds LIBRARY only when the account flag is set and the user is signed in for sync;
	 * otherwise the list is empty but still unmodifiable.
	 */
	public static List<NoteType> getNotetypeDefaultDisableConfig() {
		final ArrayList<NoteType> disableConfig = new ArrayList<>();
		if (AccountFeatures.hasAccountFlag() && EnumConverter.isSignedInForSync()) {
			disableConfig.add(LIBRARY);
		}
		return Collections.unmodifiableList(disableConfig);
	}

    /**
     * Creates a new {@link NoteType} list based on the input List of strings.
     * Deprecated types and values that cannot be parsed are left out.
     *
     * @param strings names of note types, may be null
     * @return the parsed list, or null if {@code strings} is null
     */
    public static ArrayList<NoteType> fromStringList(List<String> strings) {
        ArrayList<NoteType> skittleTypes = null;
        if (strings != null) {
            skittleTypes = new ArrayList<NoteType>(strings.size());
            // Names must match a constant exactly, case included: "TEXT" gives TEXT while "text"
            // is logged and skipped. Duplicates are kept in input order.
            for (String string : strings) {
                try {
                    NoteType typeFromString = NoteType.valueOf(string);
                    switch (typeFromString) {
                        case DOCUMENT_CAMERA:
                        case BUSINESS_CARD_CAMERA:
                        case POST_IT_CAMERA:
                        case SPEECH_TO_TEXT:
                        case WORK_CHAT:
                            break;
                        default:
                            skittleTypes.add(typeFromString);
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    // Logging and carrying on means one bad name loses only that entry, not the
                    // rest of the list.
                    LOGGER.warn("Could not parse skittle value " + string, e);
                }
            }
        }
        return skittleTypes;
    }

    /**
     * Serialize a list of {@code NoteType}s to a list of Strings.  If the list is null
     * null will be returned.
     *
     * @param skittleTypes list to serialize from
     * @return list of String rep of the NoteType list or null
     */
    public static ArrayList<String> toStringArrayList(List<NoteType> skittleTypes) {
        ArrayList<String> strings = null;
        if (skittleTypes != null) {
            strings = new ArrayList<String>(skittleTypes.size());
            for (NoteType noteType : skittleTypes) {
                // Uses the constant name, which fromStringList reads back with valueOf; deprecated
                // kinds written here are dropped when read back.
                strings.add(noteType.name());
            }
        }
        return strings;
    }

	public int getIcon() {
		return mIconId;
	}

    /**
     * Resolves the text resource through the application context on each call rather than caching
     * the string.
     */
    public String getString() {
        return Evernote.getAppContext().getString(mTextId);
    }

	public int getText() {
		return mTextId;
	}
}
