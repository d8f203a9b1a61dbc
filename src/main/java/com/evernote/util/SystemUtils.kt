package com.evernote.util

/**
 * The system helpers the application component hands out (ApplicationComponent.systemUtils()); its callers ask it
 * for no member.
 */
class SystemUtils
