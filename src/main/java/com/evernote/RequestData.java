package com.evernote;

import java.util.HashMap;
import java.util.Map;

/**
 * A named request with extra data.
 */
public class RequestData {

    //request name
    public String name = null;

    //extra data
    public Map<String, Object> extras = new HashMap<String, Object>();
}
