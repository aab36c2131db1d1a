/*
 * Decides whether a console button id needs a confirm step and fills in that step. It asks the
 * Overview, Works and Autoforge tabs in that fixed order, and the first tab that claims the id
 * supplies the prompt and the accept label.
 */
package nomad.ui;

import com.fs.starfarer.api.ui.TooltipMakerAPI;

import nomad.data.NomadFleetData;

public final class NomadConfirm {

    private NomadConfirm() {}

    public static boolean needed(Object data) {
        return NomadOverviewTab.needsConfirm(data)
                || NomadWorksTab.needsConfirm(data)
                || NomadAutoforgeTab.needsConfirm(data);
    }

    public static void prompt(Object data, TooltipMakerAPI tt, NomadFleetData fd) {
        if (NomadOverviewTab.needsConfirm(data))        NomadOverviewTab.confirmPrompt(data, tt, fd);
        else if (NomadWorksTab.needsConfirm(data))      NomadWorksTab.confirmPrompt(data, tt, fd);
        else if (NomadAutoforgeTab.needsConfirm(data))  NomadAutoforgeTab.confirmPrompt(data, tt, fd);
    }

    /**
     * The Works label is used only for string ids containing "scrap*", so this check assumes Works
     * confirm ids are strings. Other Works confirms fall through to the later checks and the
     * generic label.
     */
    public static String acceptLabel(Object data) {
        if (NomadOverviewTab.needsConfirm(data)) return "脱离";
        if (NomadWorksTab.needsConfirm(data) && ((String) data).contains("scrap*")) return "拆解";
        if (NomadAutoforgeTab.needsConfirm(data)) return "清空";
        return "确认";
    }

    public static String cancelLabel() {
        return "取消";
    }
}
