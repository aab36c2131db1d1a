// Stand-in for Starsector's com.fs.starfarer.api.campaign.econ.MonthlyReport: the month's income and upkeep tree.
package com.fs.starfarer.api.campaign.econ;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The month's finances: a tree of nodes, each with its income and upkeep. The host pays
 * {@link #computeNet()} to the player at month end.
 */
public class MonthlyReport {

    /** A node of the report: a row with income and upkeep, and child rows by id. */
    public static class FDNode {
        /** The row's label. */
        public String name;
        /** The row's key or owner data. */
        public Object custom;
        /** More data for the row's owner. */
        public Object custom2;
        /** The row's icon sprite. */
        public String icon;
        /** Credits earned this month. */
        public float income;
        /** Credits spent this month. */
        public float upkeep;
        /** The parent row, null for the root. */
        public FDNode parent;
        /** The child rows by id, in order added. */
        public final Map<String, FDNode> children = new LinkedHashMap<String, FDNode>();

        /** The child with this id, created when missing. */
        public FDNode getChild(String id) {
            FDNode n = children.get(id);
            if (n == null) {
                n = new FDNode();
                n.parent = this;
                children.put(id, n);
            }
            return n;
        }

        /** Income of this row and every row below it. */
        public float totalIncome() {
            float sum = income;
            for (FDNode c : children.values()) sum += c.totalIncome();
            return sum;
        }

        /** Upkeep of this row and every row below it. */
        public float totalUpkeep() {
            float sum = upkeep;
            for (FDNode c : children.values()) sum += c.totalUpkeep();
            return sum;
        }
    }

    private final FDNode root = new FDNode();

    /** The root node. */
    public FDNode getRoot() {
        return root;
    }

    /** The node at this path of ids below the root, created where missing. */
    public FDNode getNode(String... path) {
        return getNode(root, path);
    }

    /** The node at this path of ids below {@code parent}, created where missing. */
    public FDNode getNode(FDNode parent, String... path) {
        FDNode n = parent;
        for (String id : path) n = n.getChild(id);
        return n;
    }

    /** Host hook: the month's net, every income less every upkeep in the tree. */
    public float computeNet() {
        return root.totalIncome() - root.totalUpkeep();
    }
}
