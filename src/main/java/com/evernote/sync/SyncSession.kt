package com.evernote.sync

/**
 * Marker for the per-account sync session that LinkedAccount carries. No caller asks it for a member.
 */
interface SyncSession
