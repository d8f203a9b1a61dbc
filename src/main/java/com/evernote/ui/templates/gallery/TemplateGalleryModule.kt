package com.evernote.ui.templates.gallery

class TemplateGalleryModule
