package com.evernote.ui.templates.gallery

import templateapi.TemplateApiConfigFactory

class TemplateGalleryModule {
    /** Where the latest common editor page is fetched from; the base url of the html the server sends. */
    val url: String
        get() = TemplateApiConfigFactory.create().get().latestCeUrl
}
