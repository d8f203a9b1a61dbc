/*
 * Click handler that opens the topic list for the tag's name. It then records a tracking event
 * that carries the same name under the key tag_name.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

import com.evernote.client.tracker.Tracker2;
import com.obnevio.discoveryinxiang.model.TagInfo;

import java.util.HashMap;

final class TagClickListener implements View.OnClickListener {

	final TagInfo info;

	@Override
	public final void onClick(View view) {
		EverhubTopicListActivity.startTagList(view.getContext(), info.name);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tag_name", info.name);
		Tracker2.trackEventWithProps("discover", "shitang_tag", "click_tagpage_more", null, params);
	}

	TagClickListener(EverhubTagsActivity activity, TagInfo info) {
		this.info = info;
	}
}
