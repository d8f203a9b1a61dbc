/*
 * Holds two lookup tables that SpotlightDialog.layoutText uses to turn a policy value, through
 * ActivationResult.ordinal, into a case number for its switches. Each entry is filled in its own
 * try block, so a NoSuchFieldError skips only that entry, and any entry left unset stays 0,
 * sending the switch to its default branch.
 */
package com.evernote.help;

import enums.ActivationResult;

class SpotlightDialogMaps {
  static final int[] layoutTypeMap = new int[ActivationResult.values(5).length];
  static final int[] menuTypeMap;

  static {
    try {
      layoutTypeMap[ActivationResult.ordinal(1)] = 1;
    } catch (NoSuchFieldError e) {
    }

    try {
      layoutTypeMap[ActivationResult.ordinal(2)] = 2;
    } catch (NoSuchFieldError e) {
    }

    try {
      layoutTypeMap[ActivationResult.ordinal(3)] = 3;
    } catch (NoSuchFieldError e) {
    }

    try {
      layoutTypeMap[ActivationResult.ordinal(4)] = 4;
    } catch (NoSuchFieldError e) {
    }

    menuTypeMap = new int[ActivationResult.values(3).length];

    try {
      menuTypeMap[ActivationResult.ordinal(1)] = 1;
    } catch (NoSuchFieldError e) {
    }

    try {
      menuTypeMap[ActivationResult.ordinal(2)] = 2;
    } catch (NoSuchFieldError e) {
    }

  }
}
