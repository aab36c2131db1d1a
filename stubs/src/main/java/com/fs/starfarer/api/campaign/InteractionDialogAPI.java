// Stand-in for Starsector's com.fs.starfarer.api.campaign.InteractionDialogAPI: only what the mod uses.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.ui.UIPanelAPI;
import com.fs.starfarer.ui.CoreUI;

/**
 * An open interaction dialog: its target, plugin, text, options and escape option, and its own
 * core UI (the docked screens and their bottom bar).
 */
public class InteractionDialogAPI {
    private final CampaignUIAPI campaignUI;
    private final InteractionDialogPlugin plugin;
    private final SectorEntityToken target;
    private final TextPanelAPI textPanel = new TextPanelAPI();
    private final OptionPanelAPI optionPanel = new OptionPanelAPI();
    private String escapeText;
    private Object escapeData;
    private CoreUI coreUI;

    /** A dialog with {@code target} run by {@code plugin}; open it with CampaignUIAPI.showInteractionDialog. */
    public InteractionDialogAPI(CampaignUIAPI campaignUI, InteractionDialogPlugin plugin, SectorEntityToken target) {
        this.campaignUI = campaignUI;
        this.plugin = plugin;
        this.target = target;
    }

    /** The entity the dialog is with. */
    public SectorEntityToken getInteractionTarget() {
        return target;
    }

    /** The plugin running the dialog. */
    public InteractionDialogPlugin getPlugin() {
        return plugin;
    }

    /** The text. */
    public TextPanelAPI getTextPanel() {
        return textPanel;
    }

    /** The options. */
    public OptionPanelAPI getOptionPanel() {
        return optionPanel;
    }

    /** The option picked when the player presses Escape. */
    public void setOptionOnEscape(String text, Object data) {
        escapeText = text;
        escapeData = data;
    }

    /** Echoes the picked option into the text. */
    public void addOptionSelectedText(Object data) {
        String text = optionPanel.getOptionText(data);
        textPanel.addPara("> " + (text == null ? String.valueOf(data) : text));
    }

    /** Closes the dialog. */
    public void dismiss() {
        if (coreUI != null) coreUI.closeTab();
        campaignUI.dialogDismissed(this);
    }

    /** The dialog's own core UI (created on first use). */
    public UIPanelAPI getCoreUI() {
        if (coreUI == null) {
            coreUI = new CoreUI(campaignUI, this, campaignUI.getCore().getPosition().getWidth(),
                    campaignUI.getCore().getPosition().getHeight());
        }
        return coreUI;
    }

    /** Host: picks the option with this text; false if there is none. */
    public boolean selectOption(String text) {
        if (!optionPanel.hasOption(text)) return false;
        plugin.optionSelected(text, optionPanel.getOptionData(text));
        return true;
    }

    /** Host: the dialog as text: paragraphs, then the options. */
    public String print() {
        StringBuilder sb = new StringBuilder();
        sb.append("Dialog with ").append(target == null ? "nothing" : target.getName()).append('\n');
        for (String p : textPanel.getParagraphs()) sb.append("  ").append(p).append('\n');
        for (String o : optionPanel.getOptionTexts()) sb.append("  <").append(o).append(">\n");
        return sb.toString();
    }
}
