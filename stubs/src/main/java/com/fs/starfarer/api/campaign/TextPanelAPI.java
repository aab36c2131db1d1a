// Stand-in for Starsector's com.fs.starfarer.api.campaign.TextPanelAPI: only what the mod uses.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.ui.LabelAPI;

import java.util.ArrayList;
import java.util.List;

/** The dialog's scrolling text: every paragraph added, in order. */
public class TextPanelAPI {
    private final List<String> paragraphs = new ArrayList<>();

    /** Adds a paragraph. */
    public LabelAPI addPara(String text) {
        paragraphs.add(text);
        return new LabelAPI("para", text, 600f);
    }

    /** Host: the paragraphs so far. */
    public List<String> getParagraphs() {
        return new ArrayList<>(paragraphs);
    }
}
