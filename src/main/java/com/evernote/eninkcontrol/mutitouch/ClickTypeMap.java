package com.evernote.eninkcontrol.mutitouch;

/**
 * Maps a contact's phase to the switch cases used by ClickHandler.
 */
class ClickTypeMap 
{
	/**
	 * Indexed by ActivationResult.ordinal(phase); entries stay 0 for phases without a case.
	 */
	static final int	typeMap[];
	static {
		typeMap = new int[5];
		// NoSuchFieldError is swallowed so a missing constant only leaves its slot at 0.
		try { typeMap[TouchContact.BEGAN - 1] = 1; } catch (NoSuchFieldError e) { }
		try { typeMap[TouchContact.CHANGED - 1] = 2; } catch (NoSuchFieldError e) { }
		try { typeMap[TouchContact.ENDED - 1] = 3; } catch (NoSuchFieldError e) { }
		try { typeMap[TouchContact.CLAIMED - 1] = 4; } catch (NoSuchFieldError e) { }
	}
};
