// Stand-in for Starsector's com.fs.starfarer.api.campaign.OptionPanelAPI: only what the mod uses.
package com.fs.starfarer.api.campaign;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The dialog's options: text and data, in the order added. */
public class OptionPanelAPI {
    private final Map<String, Object> options = new LinkedHashMap<>();

    /** Adds an option. */
    public void addOption(String text, Object data) {
        options.put(text, data);
    }

    /** Removes every option. */
    public void clearOptions() {
        options.clear();
    }

    /** Host: the option texts, in order. */
    public List<String> getOptionTexts() {
        return new ArrayList<>(options.keySet());
    }

    /** Host: whether an option has this text. */
    public boolean hasOption(String text) {
        return options.containsKey(text);
    }

    /** Host: the data of the option with this text, or null. */
    public Object getOptionData(String text) {
        return options.get(text);
    }

    /** Host: the text of the option with this data, or null. */
    public String getOptionText(Object data) {
        for (Map.Entry<String, Object> e : options.entrySet()) {
            if (e.getValue() == null ? data == null : e.getValue().equals(data)) return e.getKey();
        }
        return null;
    }
}
