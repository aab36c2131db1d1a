/*
 * Builds the History sub-tab as a scrollable element: a section heading, a one-column table
 * header, then one ruled row per history entry in list order, or a gray placeholder when the
 * history is empty. The element is added to the panel below the tab bar and returned.
 */
package nomad.ui;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.List;

import nomad.data.NomadFleetData;
import nomad.intel.NomadIntel;

/** The "History" sub-tab: the fleet log as a one-column {@link NomadTable}. */
public final class NomadHistoryTab {

    /**
     * Gap above the section heading.
     */
    private static final float OPAD = 10f;
    private static final float PAD = 3f;

    // Table presentation.
    private static final float HEAD_H = 20f;
    /**
     * Each history row has this fixed height.
     */
    private static final float ROW_H = 22f;

    private NomadHistoryTab() {}

    public static TooltipMakerAPI build(CustomPanelAPI panelRef, float width, float height,
                                 NomadIntel intel, NomadFleetData data) {
        // Scrollable element.
        TooltipMakerAPI ui = panelRef.createUIElement(width, height, true);

        ui.addSectionHeading("船队日志", NomadUi.base(), NomadUi.dark(), Alignment.MID, OPAD);

        List<String> hist = data.getHistory();

        float cw = NomadUi.contentW(width);
        // A single remainder column with a 120-pixel minimum takes the whole content width.
        NomadColumns.Layout cols = NomadColumns.solve(0f, cw, 0f,
                NomadColumns.Column.remainder("Entry", 120f, NomadColumns.Align.LEFT));
        NomadTable.header(panelRef, ui, cols, cw, HEAD_H, 2f, PAD);

        // The header is still drawn when the history is empty.
        if (hist.isEmpty()) {
            ui.addPara("暂无记录。", NomadUi.gray(), PAD);
        } else {
            for (String msg : hist) {
                NomadTable.Row r = NomadTable.row(panelRef, ui, cols, cw, ROW_H,
                        NomadRowChrome.rule(null, NomadUi.dark(), 55), 2f);
                TooltipMakerAPI cell = r.cell(0);
                cell.addPara(msg, NomadUi.text(), PAD);
                r.place(cell, 0, 0f).end();
            }
        }
        // Offset by the tab bar's height so the list starts below the tab strip.
        panelRef.addUIElement(ui).inTL(0f, NomadTabbedPanels.BAR_HEIGHT);

        return ui;
    }
}
