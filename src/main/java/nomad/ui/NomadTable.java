package nomad.ui;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Column-table helpers: a header row, a row cursor whose cells the caller places itself
 * against {@link NomadColumns.Layout} offsets, number highlighting, and a plain text tip.
 */
public final class NomadTable {

    private NomadTable() {}

    /** Maps a column alignment to the engine alignment; anything else is left-aligned. */
    static Alignment toAlignment(NomadColumns.Align a) {
        if (a == NomadColumns.Align.MID)
            return Alignment.MID;
        if (a == NomadColumns.Align.RIGHT)
            return Alignment.RMID;
        return Alignment.LMID;
    }

    /**
     * A header row: one grey label per column that has a header, on a panel ruled by
     * {@link NomadRowChrome#rule}, entered in {@code body}.
     */
    public static void header(CustomPanelAPI parent, TooltipMakerAPI body, NomadColumns.Layout cols,
                              float width, float rowH, float textY, float pad) {
        // The header panel gets a rule plugin built from the base color.
        final CustomPanelAPI head = parent.createCustomPanel(width, rowH, NomadRowChrome.rule(null, NomadUi.base(), 110));
        for (int i = 0; i < cols.count(); i++) {
            final String title = cols.header(i);
            // A column with no header is skipped, and the other headers still sit at their own
            // column x.
            if (title == null)
                continue;
            // At least 24 px wide, so a header over a very narrow column still has room for its
            // text.
            final TooltipMakerAPI cell = head.createUIElement(Math.max(24f, cols.w(i)), rowH, false);
            cell.addPara(title, NomadUi.gray(), 0f).setAlignment(toAlignment(cols.align(i)));
            head.addUIElement(cell).inTL(cols.x(i), textY);
        }
        body.addCustom(head, pad);
    }

    /** One row, authored as one cell at a time (see {@link #row}); {@link #end()} enters it. */
    public static final class Row {

        private final CustomPanelAPI row;
        private final TooltipMakerAPI body;
        private final NomadColumns.Layout cols;
        private final float rowH, pad;

        private Row(CustomPanelAPI row, TooltipMakerAPI body, NomadColumns.Layout cols,
                    float rowH, float pad) {
            this.row = row;
            this.body = body;
            this.cols = cols;
            this.rowH = rowH;
            this.pad = pad;
        }

        /** The row's own panel. */
        public CustomPanelAPI panel() {
            return row;
        }

        /** A standard-height cell in column {@code col}, un-placed. */
        public TooltipMakerAPI cell(int col) {
            // The cell is only created; the caller must enter it through place.
            return row.createUIElement(cols.w(col), rowH, false);
        }

        /** A cell of an explicit height. */
        public TooltipMakerAPI cell(int col, float h) {
            return row.createUIElement(cols.w(col), h, false);
        }

        /** A column-wide custom panel whose content the given plugin paints. */
        public CustomPanelAPI cellPanel(int col, float h, CustomUIPanelPlugin plugin) {
            return row.createCustomPanel(cols.w(col), h, plugin);
        }

        /** Enter {@code el} in column {@code col} at vertical offset {@code y}. */
        public Row place(TooltipMakerAPI el, int col, float y) {
            row.addUIElement(el).inTL(cols.x(col), y);
            return this;
        }

        /** Enter a bare component (e.g. a selection checkbox) in column {@code col}. */
        public Row placeComp(UIComponentAPI comp, int col, float y) {
            row.addComponent(comp).inTL(cols.x(col), y);
            return this;
        }

        /** Enter the row in the body. Every Row must end here. */
        public void end() {
            // A row that never reaches end is never added to the body and does not show.
            body.addCustom(row, pad);
        }
    }

    /**
     * A row panel of {@code width} x {@code rowH} drawn by {@code plugin}; returns a cursor
     * for its cells. {@code end()} enters it in the body.
     */
    public static Row row(CustomPanelAPI parent, TooltipMakerAPI body, NomadColumns.Layout cols,
                   float width, float rowH, NomadRowChrome plugin, float pad) {
        final CustomPanelAPI row = parent.createCustomPanel(width, rowH, plugin);
        return new Row(row, body, cols, rowH, pad);
    }

    /**
     * Matches "x2", "1,500", "12.5%" and "3.2.1"; a leading minus is not part of a match, so "-5"
     * yields "5".
     */
    private static final Pattern NUM = Pattern.compile("x?\\d+(?:[.,]\\d+)*%?");

    /** Highlight every number in {@code text} in one {@code color}. */
    public static void highlightNumbers(LabelAPI label, String text, Color color) {
        final List<String> hits = new ArrayList<String>();
        final Matcher m = NUM.matcher(text);
        while (m.find())
            hits.add(m.group());
        // A label with no numbers keeps its existing highlight settings.
        if (!hits.isEmpty()) {
            label.setHighlightColor(color);
            label.setHighlight(hits.toArray(new String[0]));
        }
    }

    /** A default-width tip showing one paragraph of {@code markdown}. */
    public static NomadTip tip(String markdown, final float pad) {
        return new NomadTip() {
            @Override
            public void createTooltip(TooltipMakerAPI t, boolean expanded, Object data) {
                // The text is passed to addPara as-is.
                t.addPara(markdown, pad);
            }
        };
    }
}
