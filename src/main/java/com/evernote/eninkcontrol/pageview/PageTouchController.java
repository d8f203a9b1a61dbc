/*
 * Turns scroll gestures on the viewed page into page edits. Each onScroll passes the touch point
 * and radius to the page's toBounds methods, including the previous point and radius once one is
 * recorded, and queues the returned dirty area on the page. The first call of a gesture saves the
 * page and switches rendering to continuous; endGesture closes it and restores on-demand
 * rendering. Page changes are made under the page's write lock.
 */
package com.evernote.eninkcontrol.pageview;

import android.opengl.GLSurfaceView;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;

public class PageTouchController {

	private PageController pageView;
	private PageView2 activePage;
	float[] tmpPoint = new float[] { 0, 0 };
	/**
	 * −1 means no previous point, so the next onScroll uses toBounds instead of toBoundsWithWidth.
	 */
	float pinchSpan = -1;
	PUPointF focusPoint = new PUPointF();

	public PageTouchController(PageController v) {
		pageView = v;
		reset();
	}

	public void reset() {
		pinchSpan = -1;
		activePage = null;
	}

	public void endGesture() {

		if (activePage != null) {

            activePage.lockWrite();
			try {
				if (activePage.page.isLoaded()) {
					activePage.page.close();
					pageView.renderView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
					pageView.renderView.requestRender();
				}
			} finally {
				if (activePage != null) {
					activePage.rebuildRegions();
                    activePage.unlockWrite();
				}
				reset();
			}
		}
	}

	/**
	 * Requires an active page.
	 */
	public void stopAnimation() {
		activePage.refresh(0);
		reset();
		pageView.renderView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		pageView.renderView.requestRender();
	}

	public void onScroll(float fx, float fy, float radius, boolean _constantScale) {

		if (pageView.getViewedPage() != activePage) {
			reset();
			activePage = pageView.getViewedPage();
		}

		if (activePage == null) {
			return;
		}

		// When set, the point is mapped into page coordinates and radius is scaled by pixelSize;
		// if the mapping fails, the call is dropped.
		if (_constantScale) {
			tmpPoint[0] = fx;
			tmpPoint[1] = fy;

			if (!pageView.mapPointsToPage(activePage, tmpPoint)) {
				return;
			}
			fx = tmpPoint[0];
			fy = tmpPoint[1];
			radius *= pageView.pageGeometry.pixelSize;
		}

		PURectF dirtyRect = null;
        activePage.lockWrite();
		try {
			if (!activePage.page.isLoaded()) {
				activePage.page.save();
				pageView.renderView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				pageView.renderView.requestRender();
			}
			if (pinchSpan < 0) {
				dirtyRect = activePage.page.toBounds(fx, fy, radius, 20.0f);
			} else {
				dirtyRect = activePage.page.toBoundsWithWidth(focusPoint.x, focusPoint.y, pinchSpan, fx, fy, radius, 20.0f);
			}
            activePage.rebuildRegions();
		} finally {
            activePage.unlockWrite();
		}

		if (dirtyRect != null) {
			PageView2 page = pageView.getViewedPage();
			if (page != null) {
				page.addDirtyRect(dirtyRect);
			}
			focusPoint.set(fx, fy);
			pinchSpan = radius;
		}
	}
}
