// Stand-in for Starsector's com.fs.starfarer.api.impl.campaign.shared.SharedData: campaign-wide data (the report).
package com.fs.starfarer.api.impl.campaign.shared;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MonthlyReport;

/** Campaign-wide data kept in the sector's persistent data: the current monthly report. */
public class SharedData {

    /** The persistent-data key it is kept under. */
    public static final String KEY = "core_sharedData";

    private static SharedData noSector;

    private MonthlyReport currentReport = new MonthlyReport();

    /** The current sector's data, created on first use. */
    public static SharedData getData() {
        if (Global.getSector() == null) {
            if (noSector == null) noSector = new SharedData();
            return noSector;
        }
        Object o = Global.getSector().getPersistentData().get(KEY);
        if (o instanceof SharedData) return (SharedData) o;
        SharedData d = new SharedData();
        Global.getSector().getPersistentData().put(KEY, d);
        return d;
    }

    /** This month's report. */
    public MonthlyReport getCurrentReport() {
        return currentReport;
    }

    /** Host hook: closes this month's report and starts an empty one; returns the closed report. */
    public MonthlyReport rollOverReport() {
        MonthlyReport done = currentReport;
        currentReport = new MonthlyReport();
        return done;
    }
}
