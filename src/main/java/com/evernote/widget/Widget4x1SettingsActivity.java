package com.evernote.widget;

/**
 * The settings of the 4x1 bar widget (type 0): the same screen as the 4x2 widget's, which reads
 * the widget's type from its settings.
 */
public class Widget4x1SettingsActivity extends Widget4x2SettingsActivity {
}
