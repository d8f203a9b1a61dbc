package com.evernote.eninkcontrol.mutitouch;

import enums.ActivationResult;

/**
 * Maps a contact's phase to the switch cases used by ClickHandler.
 */
class ClickTypeMap 
{
	/**
	 * Indexed by ActivationResult.indexOf(phase); entries stay 0 for phases without a case.
	 */
	static final int	typeMap[];
	static {
		typeMap = new int[android.support.v4.media.c.d().length];
		// NoSuchFieldError is swallowed so a missing constant only leaves its slot at 0.
		try { typeMap[ActivationResult.indexOf(2)] = 1; } catch (NoSuchFieldError e) { }
		try { typeMap[ActivationResult.indexOf(3)] = 2; } catch (NoSuchFieldError e) { }
		try { typeMap[ActivationResult.indexOf(4)] = 3; } catch (NoSuchFieldError e) { }
		try { typeMap[ActivationResult.indexOf(5)] = 4; } catch (NoSuchFieldError e) { }
	}
};
