// Stand-in for Starsector's com.fs.starfarer.api.campaign.econ.MonthlyReport: the month's income tree.
package com.fs.starfarer.api.campaign.econ;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The month's finances: a tree of nodes, each with its income. The host pays
 * {@link #computeNet()} to the player at month end.
 */
public class MonthlyReport {

    /** A node of the report: a row with its income, and child rows by id. */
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
        /** The child rows by id, in order added. */
        public final Map<String, FDNode> children = new LinkedHashMap<String, FDNode>();

        /** The child with this id, created when missing. */
        public FDNode getChild(String id) {
            FDNode n = children.get(id);
            if (n == null) {
                n = new FDNode();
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

    /** Host hook: the month's net, every income in the tree (the mod books no upkeep). */
    public float computeNet() {
        return root.totalIncome();
    }
}
