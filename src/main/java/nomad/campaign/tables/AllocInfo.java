package nomad.campaign.tables;

import nomad.campaign.econ.AllocRow;

/** Read-only access to the orbit-allocation table's text columns. */
public final class AllocInfo {
    private AllocInfo() {}

    public static String name(String id) {
        AllocRow r = AllocTable.row(id);
        // Without a row or with a blank name, the id itself is shown in readable form.
        return r == null || r.name.isEmpty() ? humanize(id) : r.name;
    }

    public static String effect(String id) {
        AllocRow r = AllocTable.row(id);
        return r == null ? "" : r.effect;
    }

    /** The registered sprite key, or "" for no icon. */
    public static String iconKey(String id) {
        AllocRow r = AllocTable.row(id);
        return r == null ? "" : r.icon;
    }

    /** The mod that contributed this row, or "" if unknown. */
    public static String sourceMod(String id) {
        AllocRow r = AllocTable.row(id);
        return r == null ? "" : r.sourceMod;
    }

    /**
     * For example, "orbital_farm" becomes "Orbital Farm". Leading, trailing or doubled underscores
     * add no extra spaces, and the rest of each word keeps its case.
     */
    private static String humanize(String snake) {
        if (snake == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String p : snake.split("_")) {
            if (p.isEmpty()) continue;
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append(' ');
        }
        return sb.toString().trim();
    }
}
