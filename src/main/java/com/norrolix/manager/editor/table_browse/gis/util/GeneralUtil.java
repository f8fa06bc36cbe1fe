package com.norrolix.manager.editor.table_browse.gis.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers of the GIS viewer page.
 */
public class GeneralUtil {

    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    /**
     * Names hold only letters, digits and underscores. Text such as "${a-b}" or "${}" is left as
     * it is.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z0-9_]+)\\}");

    /**
     * Replaces each ${name} in the text by what the resolver gives for the name; a null answer
     * leaves nothing in its place.
     */
    public static String replaceVariables(String text, Function<String, String> resolver) {
        Matcher matcher = VARIABLE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = resolver.apply(matcher.group(1));
            // quoteReplacement makes $ and \ in the value appear literally, not as group
            // references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        // Copies the text after the last match, or the whole text when nothing matched.
        matcher.appendTail(result);
        return result.toString();
    }
}
