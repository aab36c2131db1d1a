package nomad.ui;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.HashMap;
import java.util.Map;

import nomad.NomadStrings;
import nomad.campaign.NomadDedication;
import nomad.campaign.NomadEcon;
import nomad.campaign.NomadSettings;
import nomad.campaign.econ.EconConstants;
import nomad.campaign.econ.NomadProduction;
import nomad.data.NomadFleetData;
import nomad.intel.NomadIntel;

/**
 * 说明书 tab — the player's manual.
 *
 * <p>The blocks are listed, in order, by the {@code man_blocks} string. Figures that depend on tuning
 * are filled from {@link EconConstants} (see {@link #fills()}), so the text follows the current values.
 */
public final class NomadManualTab {

    private static final float OPAD = 10f, PAD = 6f;

    private static final String CAT = "nomad_manual";
    private static final String ORDER = "man_blocks";
    private static final String HEAD_PREFIX = "man_head_";
    private static final String LADDER = "man_shortage_ladder";

    private NomadManualTab() {}

    public static TooltipMakerAPI build(CustomPanelAPI outer, float width, float height,
                                        NomadIntel ui, NomadFleetData fd) {
        TooltipMakerAPI tt = outer.createUIElement(width, height, true);
        Map<String, String> vals = fills();
        boolean firstPara = true;
        // Block keys are comma-separated and trimmed, and empty entries are skipped, so "a, ,b"
        // yields a and b.
        for (String key : NomadStrings.get(CAT, ORDER).split(",")) {
            key = key.trim();
            if (key.isEmpty()) continue;
            if (LADDER.equals(key)) {
                // The shortage table, built from the live constants.
                para(tt, shortageLadder(NomadEcon.constants()), PAD);
            } else if (key.startsWith(HEAD_PREFIX)) {
                head(tt, NomadStrings.get(CAT, key));
            } else {
                String text = fill(NomadStrings.get(CAT, key), vals);
                para(tt, text, firstPara ? OPAD : PAD);
            }
            // Cleared after every block, headings included, so only a paragraph that is the very
            // first block gets the larger OPAD.
            firstPara = false;
        }
        outer.addUIElement(tt).inTL(0, NomadTabbedPanels.BAR_HEIGHT);
        return tt;
    }

    private static void head(TooltipMakerAPI tt, String label) {
        tt.addSectionHeading(label, NomadUi.base(), NomadUi.dark(), Alignment.LMID, OPAD);
    }

    private static void para(TooltipMakerAPI tt, String text, float pad) {
        // addParaWithMarkup, because these bodies carry {{...}} highlight markup.
        tt.addParaWithMarkup(text, NomadUi.text(), pad);
    }

    /** The values the manual's {@code {name}} placeholders are filled from, read fresh on each build. */
    private static Map<String, String> fills() {
        EconConstants E = NomadEcon.constants();
        Map<String, String> v = new HashMap<String, String>();
        // The cast truncates. For example, a default of 33.7 is shown as "33%".
        v.put("dedication_default", (int) NomadDedication.defaults()[0] + "%");
        v.put("credits_units", NomadUi.i(E.creditsSaleUnitsPerAlloc));
        v.put("credits_price", NomadOverviewStores.pctRate(E.creditsSalePriceFrac));
        v.put("credits_min_fill", NomadOverviewStores.pctRate(E.creditsSaleMinFillFrac));
        v.put("autotransfer_in", NomadOverviewStores.pctRate(
                NomadSettings.getFloat("nomad_autotransfer_pull_below_frac", 0.5f)));
        return v;
    }

    /**
     * Substitutes {@code {name}} placeholders.
     *
     * <p>A single scan, not a loop of {@code replace}: a filled-in value is never scanned again, so a
     * value that contains a placeholder's token is not expanded a second time.
     *
     * <p>A placeholder without a value is left as written, so a missing fill stays visible.
     */
    private static String fill(String text, Map<String, String> vals) {
        // Text with no '{' at all is returned unchanged without building a copy.
        if (text.indexOf('{') < 0) return text;
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int open = text.indexOf('{', i);
            int close = open < 0 ? -1 : text.indexOf('}', open + 1);
            // If there is no further '{', or it has no closing '}', the rest is copied verbatim.
            if (open < 0 || close < 0) {
                out.append(text, i, text.length());
                break;
            }
            // Markup is not a placeholder. The {{...}} colour span matches the {word} shape exactly,
            // so it has to be recognised and passed through rather than looked up.
            boolean markup = open + 1 < text.length() && text.charAt(open + 1) == '{'
                    || close + 1 < text.length() && text.charAt(close + 1) == '}';
            String name = text.substring(open + 1, close);
            String val = markup ? null : vals.get(name);
            // Only the '{' is consumed, so text inside is scanned again. In "{a {b}" the name "a
            // {b" is unknown, and "{b}" is then filled on its own.
            if (val == null) {
                out.append(text, i, open + 1);
                i = open + 1;
                continue;
            }
            // The scan resumes after the '}', so the inserted value is never scanned again.
            out.append(text, i, open).append(val);
            i = close + 1;
        }
        return out.toString();
    }

    /**
     * What an unmet need costs, per resource: the efficiency multiplier, and the monthly resident loss
     * where there is one.
     */
    private static String shortageLadder(EconConstants E) {
        // The ladder lists resources in this fixed order, one line each.
        String[] res = {"food", "supplies", "domestic_goods", "luxury_goods", "heavy_machinery"};
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < res.length; k++) {
            NomadProduction.ShortageEffect e = NomadProduction.shortageEffect(res[k], E);
            sb.append("    ").append(NomadUi.commodityName(res[k]))
              .append(" {{").append(NomadOverviewTab.effMult(1f - e.efficiencyPenalty)).append("}}");
            // The resident-loss figure appears only for a positive attrition rate; otherwise the
            // line states there is none.
            if (e.attritionRate > 0f) {
                sb.append("，且每月损失 {{").append(NomadOverviewStores.pctRate(e.attritionRate)).append("}}")
                  .append(k == 0 ? " 的居民" : " 的居民");
            } else sb.append("，且无居民损失");
            // Newlines go only between entries, so the text has no trailing blank line.
            if (k < res.length - 1) sb.append('\n');
        }
        return sb.toString();
    }
}
