package com.evernote.eninkcontrol.mutitouch;

import enums.ActivationResult;

class HandwritingTypeMap 
{
	/**
	 * Only phases 2 and 5 are mapped, to cases 1 and 2; every other entry stays 0.
	 */
	static final int typeMap[];
	static {
		typeMap = new int[android.support.v4.media.c.d().length];
		try { typeMap[ActivationResult.indexOf(2)] = 1; } catch (NoSuchFieldError e) { }
		try { typeMap[ActivationResult.indexOf(5)] = 2; } catch (NoSuchFieldError e) { }
	}
}
