package templates

import config.ConfigurationManager

/**
 * Whether the note screen offers "save as template": the service's configuration switch, on
 * unless the configuration turns it off. The tier is checked when the user saves one.
 */
class TemplateConfig {
    fun isEnabled(): Boolean = ConfigurationManager.getInstance().get("templates_enabled", true)
}
