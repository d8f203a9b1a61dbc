/*
 * Maps contact states to HandwritingHandler cases: began to 1, claimed to 2, others 0.
 */
package com.evernote.eninkcontrol.mutitouch;

class HandwritingTypeMap 
{
	static final int typeMap[];
	static {
		typeMap = new int[5];
		try { typeMap[TouchContact.BEGAN - 1] = 1; } catch (NoSuchFieldError e) { }
		try { typeMap[TouchContact.CLAIMED - 1] = 2; } catch (NoSuchFieldError e) { }
	}
}
