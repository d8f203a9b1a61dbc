/*
 * Type token for a list of channel info entries; constructor argument unused.
 */
package com.evernote.util;

import java.util.List;

import app.reflect.TypeToken;

class ChannelListTypeToken extends TypeToken<List<UpdateChecker.ChannelInfo>> {

    ChannelListTypeToken(UpdateChecker updateChecker) {
    }
}
