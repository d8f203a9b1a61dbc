package com.evernote.sharing.profile;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;

/**
 * Adds nothing of its own; all behaviour is inherited from TiPresenter.
 */
public class ProfileSharingBridge extends TiPresenter<TiView> {
}
