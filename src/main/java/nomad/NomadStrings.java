package nomad;

import com.fs.starfarer.api.Global;

/**
 * Loads user-facing text from the strings json so it can be edited without recompiling.
 * Templates use %s placeholders, replaced in order by {@link #format}.
 */
public final class NomadStrings {

    private NomadStrings() {}

    /** Plain (no placeholder) string. */
    public static String get(String ns, String key) {
        String s = Global.getSettings().getString(ns, key);
        // A null lookup becomes an exception naming the namespace and key, so callers never get
        // null back.
        if (s == null) throw new IllegalStateException("Missing strings.json entry " + ns + ":" + key);
        return s;
    }

    /** Template with %s slots filled left-to-right from args. */
    public static String get(String ns, String key, Object... args) {
        return format(get(ns, key), args);
    }

    /**
     * Substitutes %s slots left-to-right from args. Throws when there are more args than slots;
     * leftover slots are kept as they are.
     */
    public static String format(String template, Object... args) {
        StringBuilder sb = new StringBuilder(template);
        int from = 0;
        for (Object arg : args) {
            int i = sb.indexOf("%s", from);
            if (i < 0) throw new IllegalStateException("Template has fewer %s slots than arguments: " + template);
            String value = String.valueOf(arg);
            sb.replace(i, i + 2, value);
            // Scanning resumes after the inserted text, so a %s inside an argument is left alone:
            // format("%s-%s", "a%s", "b") gives "a%s-b".
            from = i + value.length();
        }
        return sb.toString();
    }
}
