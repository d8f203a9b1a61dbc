package com.evernote.android.plurals

/**
 * Fills plural-aware templates: `{NAME}` is replaced by the value of NAME, and `{NAME_PLURAL:form0|form1|...}`
 * by the form that the language's plural rule picks for that value (a number). A missing parameter or a
 * non-numeric plural value throws.
 */
internal class PlurrImpl(private val language: String) {

    fun format(template: String, params: Map<String, String>): String {
        val out = StringBuilder()
        var i = 0
        while (i < template.length) {
            val open = template.indexOf('{', i)
            if (open < 0) {
                out.append(template, i, template.length)
                break
            }
            out.append(template, i, open)
            val close = closingBrace(template, open)
            val body = template.substring(open + 1, close)
            val colon = body.indexOf(':')
            if (colon > 0 && body.substring(0, colon).endsWith("_PLURAL")) {
                val name = body.substring(0, colon - "_PLURAL".length)
                val count = (params[name] ?: throw IllegalArgumentException("No value for $name")).trim().toLong()
                val forms = body.substring(colon + 1).split('|')
                out.append(format(forms[minOf(pluralIndex(count), forms.size - 1)], params))
            } else {
                out.append(params[body] ?: throw IllegalArgumentException("No value for $body"))
            }
            i = close + 1
        }
        return out.toString()
    }

    /** Names and values alternate: name1, value1, name2, value2, ... */
    fun format(template: String, args: Array<out String>): String {
        require(args.size % 2 == 0) { "Names and values must come in pairs" }
        val params = HashMap<String, String>()
        for (k in args.indices step 2) {
            params[args[k]] = args[k + 1]
        }
        return format(template, params)
    }

    private fun closingBrace(template: String, open: Int): Int {
        var depth = 0
        for (k in open until template.length) {
            when (template[k]) {
                '{' -> depth++
                '}' -> if (--depth == 0) return k
            }
        }
        throw IllegalArgumentException("Unclosed { in $template")
    }

    /** The index of the plural form for count in this language. */
    private fun pluralIndex(count: Long): Int {
        val n = Math.abs(count)
        return when (language) {
            "zh", "ja", "ko", "vi", "th", "id", "ms" -> 0
            "fr", "pt" -> if (n > 1) 1 else 0
            "ru", "uk", "be" -> when {
                n % 10 == 1L && n % 100 != 11L -> 0
                n % 10 in 2..4 && (n % 100 < 10 || n % 100 >= 20) -> 1
                else -> 2
            }
            else -> if (n == 1L) 0 else 1
        }
    }
}
