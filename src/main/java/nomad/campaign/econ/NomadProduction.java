/*
 * Computes a fleet economy's monthly figures from an EconConstants table: output per unit of
 * space, output multipliers from works and equipment, input needs, staff demand, shortage
 * penalties, resident growth or loss, storage caps, credit sales, mining and autoforge points.
 * Output multipliers are built as lists of Contributor terms and folded: additive terms in one
 * group add onto 1, and the group factors multiply together. The class keeps no mutable state.
 * Each method reads only its arguments and the constants and returns a new value or collection. A
 * typical month runs effectiveWorks to fit works into space, production and inputs for output and
 * material use, then productionEfficiency or efficiencyContributors to scale by staffing and
 * shortages.
 */
package nomad.campaign.econ;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NomadProduction {

    /**
     * Used as the float tolerance for every near-zero or near-equal check in the class, not only
     * for works space: need checks, shortage penalties, sale floors and resident thresholds.
     */
    private static final float WORKS_SPACE_EPS = 0.0001f;

    private NomadProduction() {
    }

    /**
     * A null list is treated as empty, so callers may pass null for "no works" or "no equipment".
     */
    public static boolean has(List<String> ids, String id) {
        return ids != null && ids.contains(id);
    }

    /**
     * Moves a multiplier toward 1 in proportion to share. Share 0 gives 1, share 1 gives
     * yieldMult, and yieldMult 1.5 with share 0.5 gives 1 + 0.5 * 0.5 = 1.25. Only the part above
     * or below 1 is scaled.
     */
    private static float scaleMult(float yieldMult, float share) {
        return 1f + (yieldMult - 1f) * share;
    }

    /**
     * Exposes the same interpolation used inside the yield fold, so displayed values match what
     * production applies.
     */
    public static float displayScaledMult(float yieldMult, float share) {
        return scaleMult(yieldMult, share);
    }

    /**
     * Additive bonuses scale linearly: a 0.4 bonus at share 0.5 shows as 0.2.
     */
    public static float displayScaledBonus(float yieldBonus, float share) {
        return yieldBonus * share;
    }

    /**
     * Capped at 1 so a scaled reduction never exceeds 100%. Reduction 0.6 at share 2 gives 1.2,
     * which is clamped to 1.
     */
    public static float displayScaledReduction(float inputReduction, float share) {
        return Math.min(1f, inputReduction * share);
    }

    /**
     * Returns 0 before computing multipliers when the commodity has no positive base yield, so
     * multipliers cannot turn a zero yield into output.
     */
    public static float uniformYieldPerSpace(String commod, List<String> works, List<String> equip, boolean story, EconConstants c) {
        float base = baseYieldPerSpace(commod, story, c);
        if (base <= 0f) return 0f;
        return base * yieldMultiplier(commod, works, equip, story, c);
    }

    /**
     * yield100 is read as output per 100 space and divided down to per space. A value of 50 gives
     * 0.5 per space, then the story multiplier is applied. Zero or negative yields return 0.
     */
    public static float baseYieldPerSpace(String commod, boolean story, EconConstants c) {
        float per100 = c.yield100(commod);
        float perSpace = per100 / 100f;
        if (perSpace <= 0f) return 0f;
        return perSpace * c.yieldMult(story);
    }

    /**
     * Folds the contributors from yieldContributors into one factor. Equipment and works that do
     * not apply to the commodity add no terms, so the result is 1.
     */
    public static float yieldMultiplier(String commod, List<String> works, List<String> equip, boolean story, EconConstants c) {
        return foldYield(commod, works, equip, story, c);
    }

    private static float foldYield(String commod, List<String> works, List<String> equip, boolean story, EconConstants c) {
        return fold(yieldContributors(commod, works, equip, story, c));
    }

    /**
     * One term of a multiplier. An additive term adds its value to its group, which starts from 1.
     * A non-additive term sets its group's factor outright. Group numbers decide which terms add
     * together and which multiply.
     */
    public static final class Contributor {
        public final String id;
        public final boolean additive;
        public final float value;
        public final int group;

        Contributor(String id, boolean additive, float value, int group) {
            this.id = id;
            this.additive = additive;
            this.value = value;
            this.group = group;
        }
    }

    /**
     * Groups are kept in first-seen order. An additive term adds to the group's current value, or
     * to 1 if the group is new. A non-additive term replaces the current value. The result is the
     * product of all group values, and an empty list gives 1. Example: group 0 adds 0.2 and 0.3 to
     * reach 1.5, group 1 sets 1.25, and the result is 1.875.
     */
    public static float fold(List<Contributor> cs) {
        Map<Integer, Float> groupScale = new LinkedHashMap<Integer, Float>();
        for (Contributor c : cs) {
            if (c.additive) {
                float cur = groupScale.containsKey(c.group) ? groupScale.get(c.group) : 1f;
                groupScale.put(c.group, cur + c.value);
            } else {
                groupScale.put(c.group, c.value);
            }
        }
        float mult = 1f;
        for (float s : groupScale.values()) mult *= s;
        return mult;
    }

    /**
     * Builds an additive term in group g.
     */
    private static Contributor add(String id, float bonus, int g) {
        return new Contributor(id, true, bonus, g);
    }

    /**
     * Builds a term that sets group g's factor to value.
     */
    private static Contributor mul(String id, float value, int g) {
        return new Contributor(id, false, value, g);
    }

    /**
     * g is a one-element array so that this method and addItemContributors share one rising group
     * counter. The three internal ids for mining, autoforge and credits return early with only
     * their own terms. Other commodities get works terms first, then item terms. Works terms scale
     * by the works effect multiplier wm and item terms by the item multiplier im.
     */
    public static List<Contributor> yieldContributors(String commod, List<String> works, List<String> equip, boolean story, EconConstants c) {
        List<Contributor> out = new ArrayList<Contributor>();
        float wm = c.worksEffectMult(story);
        float im = c.itemEffectMult(story);
        int[] g = new int[1];
        if ("nomad_mining".equals(commod)) {
            if (has(equip, "mantle_bore")) {
                out.add(add("mantle_bore", c.itemMantleBoreMining * im, g[0]++));
            }
            return out;
        }
        if ("nomad_autoforge".equals(commod)) {
            boolean cryo = has(equip, "cryoarithmetic_engine");
            boolean pristine = has(equip, "pristine_nanoforge");
            // A corrupted nanoforge counts only when no pristine one is fitted, so the two never
            // stack.
            boolean corrupt = !pristine && has(equip, "corrupted_nanoforge");
            if (cryo || pristine || corrupt) {
                // The cryoarithmetic engine and the nanoforge share one group, so their bonuses
                // add. For example 0.2 and 0.3 give 1.5, and the foundry annex, in its own group,
                // then multiplies that.
                int stackG = g[0]++;
                if (cryo) out.add(add("cryoarithmetic_engine", c.itemCryoarithmeticAutoforgeSpeed * im, stackG));
                if (pristine) out.add(add("pristine_nanoforge", c.itemPristineNanoforgeAutoforge * im, stackG));
                else if (corrupt) out.add(add("corrupted_nanoforge", c.itemCorruptedNanoforgeAutoforge * im, stackG));
            }
            if (has(works, "foundry_annex")) {
                out.add(mul("foundry_annex", c.foundryAnnexAutoforgeMult, g[0]++));
            }
            return out;
        }
        if ("nomad_credits".equals(commod)) {
            if (has(equip, "dealmaker_holosuite")) {
                out.add(add("dealmaker_holosuite", c.itemDealmakerCredits * im, g[0]++));
            }
            return out;
        }
        // The guild hall bonus applies to every ordinary commodity, unlike the commodity-specific
        // works below.
        if (has(works, "guild_hall")) {
            out.add(add("guild_hall", c.guildHallYieldBonus * wm, g[0]++));
        }
        if ("food".equals(commod) && has(works, "hydroponics_ring")) {
            // For these works, scaleMult scales only the excess over 1 by wm. A 1.5 multiplier
            // with wm 0.5 becomes 1.25.
            out.add(mul("hydroponics_ring", scaleMult(c.hydroYieldMult, wm), g[0]++));
        }
        if ("supplies".equals(commod) && has(works, "forge_vat")) {
            out.add(mul("forge_vat", scaleMult(c.forgeVatSuppliesMult, wm), g[0]++));
        }
        if ("fuel".equals(commod) && has(works, "fuel_still")) {
            out.add(mul("fuel_still", scaleMult(c.fuelStillYieldMult, wm), g[0]++));
        }
        if (("metals".equals(commod) || "rare_metals".equals(commod)) && has(works, "refinery")) {
            out.add(mul("refinery", scaleMult(c.refineryYieldMult, wm), g[0]++));
        }
        addItemContributors(out, commod, equip, im, c, g);
        return out;
    }

    /**
     * Adds item terms for food, luxury goods and supplies. Any other commodity gets none.
     */
    private static void addItemContributors(List<Contributor> out, String commod, List<String> equip, float im, EconConstants c, int[] g) {
        if ("food".equals(commod)) {
            // The food group number is reserved even when neither item is fitted. fold only sees
            // groups that have terms, so an empty group leaves the result unchanged.
            int stackG = g[0]++;
            if (has(equip, "soil_nanites")) out.add(add("soil_nanites", c.itemSoilNanitesFood * im, stackG));
            if (has(equip, "biofactory_embryo")) out.add(add("biofactory_embryo", c.itemBiofactoryFood * im, stackG));
        } else if ("luxury_goods".equals(commod)) {
            if (has(equip, "biofactory_embryo")) out.add(add("biofactory_embryo", c.itemBiofactoryLuxury * im, g[0]++));
        } else if ("supplies".equals(commod)) {
            // As with autoforge, a pristine nanoforge takes precedence over a corrupted one.
            if (has(equip, "pristine_nanoforge")) out.add(add("pristine_nanoforge", c.itemPristineNanoforgeSupplies * im, g[0]++));
            else if (has(equip, "corrupted_nanoforge")) out.add(add("corrupted_nanoforge", c.itemCorruptedNanoforgeSupplies * im, g[0]++));
        }
    }

    /**
     * Passes null equipment, so no item efficiency terms appear.
     */
    public static List<Contributor> efficiencyContributors(float staffing, boolean story, boolean trivial,
                                                     Map<String, Float> stock, Map<String, Float> inbound,
                                                     float shareFood, float shareDomestic, float shareSupplies,
                                                     float shareHeavyMachinery, float shareLuxury, EconConstants c) {
        return efficiencyContributors(staffing, story, trivial, stock, inbound,
                shareFood, shareDomestic, shareSupplies, shareHeavyMachinery, shareLuxury, null, c);
    }

    /**
     * Lists each factor in production efficiency for display or folding. Staffing comes first as a
     * fixed factor. A story or trivial factor is added only when it differs from 1. Fitted
     * efficiency items share one group so their values add. Each unmet need adds its own 1 -
     * penalty factor, named by the commodity id.
     */
    public static List<Contributor> efficiencyContributors(float staffing, boolean story, boolean trivial,
                                                     Map<String, Float> stock, Map<String, Float> inbound,
                                                     float shareFood, float shareDomestic, float shareSupplies,
                                                     float shareHeavyMachinery, float shareLuxury,
                                                     List<String> equip, EconConstants c) {
        List<Contributor> out = new ArrayList<Contributor>();
        int g[] = new int[1];
        out.add(mul(EFF_STAFFING, staffing, g[0]++));
        float storyMult = c.storyProductionMult(story, trivial);
        if (storyMult != 1f) {
            out.add(mul(trivial ? EFF_TRIVIAL : EFF_STORY, storyMult, g[0]++));
        }
        // -1 means no group has been taken yet. A group number is drawn only when the first
        // matching item appears, so the numbering has no gaps when no items match.
        int effG = -1;
        for (Map.Entry<String, Float> e : c.itemEfficiency.entrySet()) {
            if (has(equip, e.getKey())) {
                if (effG < 0) effG = g[0]++;
                out.add(add(e.getKey(), e.getValue(), effG));
            }
        }
        addEffPenalty(out, c.effPenalty("food"), stock, inbound, "food", shareFood, g);
        addEffPenalty(out, c.effPenalty("domestic_goods"), stock, inbound, "domestic_goods", shareDomestic, g);
        addEffPenalty(out, c.effPenalty("supplies"), stock, inbound, "supplies", shareSupplies, g);
        addEffPenalty(out, c.effPenalty("heavy_machinery"), stock, inbound, "heavy_machinery", shareHeavyMachinery, g);
        addEffPenalty(out, c.effPenalty("luxury_goods"), stock, inbound, "luxury_goods", shareLuxury, g);
        return out;
    }

    /**
     * Adds the efficiency values of fitted items onto 1 and floors the result at 0. Values -0.3
     * and +0.1 give 0.8, and a total below -1 gives 0 rather than a negative factor.
     */
    public static float itemEfficiencyMult(List<String> equip, EconConstants c) {
        float sum = 0f;
        for (Map.Entry<String, Float> e : c.itemEfficiency.entrySet()) {
            if (has(equip, e.getKey())) sum += e.getValue();
        }
        return Math.max(0f, 1f + sum);
    }

    private static void addEffPenalty(List<Contributor> out, float penalty, Map<String, Float> stock,
                                      Map<String, Float> inbound, String commod, float share, int[] g) {
        float f = needPenaltyFactor(penalty, stock, inbound, commod, share);
        // Factors that are effectively 1 are left out, so the list shows only active penalties.
        // The threshold absorbs float noise.
        if (f < 0.999999f) out.add(mul(commod, f, g[0]++));
    }

    /**
     * Ids for the staffing and story terms. Need penalties use the commodity id itself.
     */
    public static final String EFF_STAFFING = "nomad_eff_staffing";
    public static final String EFF_STORY = "nomad_eff_story";
    public static final String EFF_TRIVIAL = "nomad_eff_trivial";

    /**
     * Output is efficiency × yield per space × space. Efficiency 0.8, 0.5 per space and 10 space
     * give 4. Zero or negative space or efficiency gives 0 before the yield is computed.
     */
    public static float production(String commod, float space, float efficiency, List<String> works,
                                   List<String> equip, boolean story, EconConstants c) {
        if (space <= 0f || efficiency <= 0f) {
            return 0f;
        }
        float perSpace = uniformYieldPerSpace(commod, works, equip, story, c);
        if (perSpace <= 0f) {
            return 0f;
        }
        return efficiency * perSpace * space;
    }

    /**
     * The inverse of production. Target 4 with efficiency 0.8 and 0.5 per space needs 4 / 0.4 = 10
     * space. A zero target needs no space. Infinity means no amount of space reaches a positive
     * target.
     */
    public static float spaceForProduction(String commod, float target, float efficiency, List<String> works,
                                           List<String> equip, boolean story, EconConstants c) {
        if (target <= 0f) {
            return 0f;
        }
        float perSpace = uniformYieldPerSpace(commod, works, equip, story, c);
        if (perSpace <= 0f || efficiency <= 0f) {
            return Float.POSITIVE_INFINITY;
        }
        return target / (efficiency * perSpace);
    }

    /**
     * When throttled, output is limited to what fits after this period's use: room = cap - held +
     * need. Cap 100, held 90 and need 5 give room 15, so a wanted 20 becomes 15. Negative room
     * gives 0. Unthrottled or non-positive requests pass through unchanged.
     */
    public static float effectiveProduction(float wanted, boolean throttled,
                                            float cap, float held, float need) {
        if (!throttled || wanted <= 0f) return wanted;
        float room = cap - held + need;
        return Math.max(0f, Math.min(wanted, room));
    }

    /**
     * Output and input rates of one production line, both per unit of allocated space and for the
     * whole allocation, each per month.
     */
    public static final class AllocLineRates {
        public final String output;
        public final float outputPerAllocMonth;
        public final float outputTotalMonth;
        public final Map<String, Float> inputPerAllocMonth;
        public final Map<String, Float> inputTotalMonth;

        AllocLineRates(String output, float outputPerAllocMonth, float outputTotalMonth,
                       Map<String, Float> inputPerAllocMonth, Map<String, Float> inputTotalMonth) {
            this.output = output;
            this.outputPerAllocMonth = outputPerAllocMonth;
            this.outputTotalMonth = outputTotalMonth;
            this.inputPerAllocMonth = inputPerAllocMonth;
            this.inputTotalMonth = inputTotalMonth;
        }
    }

    /**
     * Inputs scale by ratio = min(1, efficiency / efficiencyWasteFloor), not by efficiency itself.
     * Below the floor, inputs fall in proportion. At or above it, full nominal inputs are used
     * while output still tracks efficiency. With a floor of 0.5, efficiency 0.25 gives ratio 0.5,
     * and efficiency 0.8 gives ratio 1 while output is 0.8 of nominal.
     */
    public static AllocLineRates producibleRates(String commod, float space, float efficiency,
                                                 List<String> works, List<String> equip,
                                                 boolean story, EconConstants c) {
        float perSpace = uniformYieldPerSpace(commod, works, equip, story, c);
        float outputPerAllocMonth = perSpace * Math.max(0f, efficiency);
        float outputTotalMonth = production(commod, space, efficiency, works, equip, story, c);
        float ratio = Math.min(1f, Math.max(0f, efficiency) / c.efficiencyWasteFloor);
        float inputPerAllocMonth = perSpace * ratio;
        // The total output goes through production, which returns 0 for non-positive space or
        // efficiency. The input total clamps space at 0 on its own.
        float inputTotalMonth = perSpace * Math.max(0f, space) * ratio;
        Map<String, Float> inPerAlloc = new LinkedHashMap<String, Float>();
        Map<String, Float> inTotal = new LinkedHashMap<String, Float>();
        // Each input ratio, meaning units of input per unit of output, is multiplied by the
        // ratio-scaled nominal output rate to get units of input.
        for (Map.Entry<String, Float> e : inputs(commod, works, equip, story, c).entrySet()) {
            inPerAlloc.put(e.getKey(), e.getValue() * inputPerAllocMonth);
            inTotal.put(e.getKey(), e.getValue() * inputTotalMonth);
        }
        return new AllocLineRates(commod, outputPerAllocMonth, outputTotalMonth, inPerAlloc, inTotal);
    }

    /**
     * Copies the base ratios into a new map, so the reductions below do not change the constants
     * table. A commodity with no inputs gives an empty map.
     */
    public static Map<String, Float> inputs(String commod, List<String> works, List<String> equip,
                                            boolean story, EconConstants c) {
        Map<String, Float> m = new LinkedHashMap<String, Float>();
        Map<String, Float> base = c.inputs.get(commod);
        if (base == null) return m;
        for (Map.Entry<String, Float> e : base.entrySet()) m.put(e.getKey(), e.getValue());

        // Fuel still and synchrotron reductions apply one after the other. Each is capped at 100%.
        // Reductions of 0.25 and 0.2 leave 0.75 × 0.8 = 0.6 of the volatiles.
        if ("fuel".equals(commod) && m.containsKey("volatiles")) {
            float v = m.get("volatiles");
            if (has(works, "fuel_still")) {
                v *= 1f - Math.min(1f, c.fuelStillVolatilesReduction * c.worksEffectMult(story));
            }
            if (has(equip, "synchrotron")) {
                v *= 1f - Math.min(1f, c.itemSynchrotronFuelInput * c.itemEffectMult(story));
            }
            m.put("volatiles", Math.max(0f, v));
        }
        if ("metals".equals(commod) || "rare_metals".equals(commod)) {
            // Metals draw on ore and rare metals on rare ore. Nothing is reduced if the base table
            // does not list that input.
            String inKey = "metals".equals(commod) ? "ore" : "rare_ore";
            if (m.containsKey(inKey)) {
                float x = m.get(inKey);
                if (has(works, "refinery")) {
                    x *= 1f - Math.min(1f, c.refineryInputReduction * c.worksEffectMult(story));
                }
                if (has(equip, "catalytic_core")) {
                    x *= 1f - Math.min(1f, c.itemCatalyticCoreOreInput * c.itemEffectMult(story));
                }
                m.put(inKey, Math.max(0f, x));
            }
        }
        return m;
    }

    /**
     * Treats the first key of the constants' input map, in that map's iteration order, as the
     * primary input. Returns null when there are no inputs.
     */
    public static String inputCommodity(String commod, EconConstants c) {
        Map<String, Float> base = c.inputs.get(commod);
        if (base == null || base.isEmpty()) return null;
        return base.keySet().iterator().next();
    }

    /**
     * Reads the primary input's ratio after works and equipment reductions, or 0 when there is no
     * input.
     */
    public static float inputRatio(String commod, List<String> works, List<String> equip,
                                   boolean story, EconConstants c) {
        String in = inputCommodity(commod, c);
        if (in == null) return 0f;
        Float r = inputs(commod, works, equip, story, c).get(in);
        return r == null ? 0f : r;
    }

    /**
     * Each commodity's worker count is multiplied by that commodity's staff need. Null and
     * non-positive counts are skipped. The fixed staff of every known work is then added.
     */
    public static float staffDemand(Map<String, Float> working, List<String> works, EconConstants c) {
        float staff = 0f;
        if (working != null) {
            for (Map.Entry<String, Float> e : working.entrySet()) {
                Float n = e.getValue();
                if (n != null && n > 0f) staff += n * c.staff(e.getKey());
            }
        }
        return staff + worksStaff(works, c);
    }

    /**
     * Drone savings come off the gross first and cannot take it below 0. The core multiplier then
     * applies. Gross 100, savings 10 and a 0.2 alpha core give 90 × 0.8 = 72.
     */
    public static float staffDemand(Map<String, Float> working, List<String> works,
                                    List<String> equip, boolean story, EconConstants c) {
        float gross = staffDemand(working, works, c);
        float saved = droneReplicatorStaffSaved(works, equip, c);
        return Math.max(0f, gross - saved) * coreStaffMult(equip, story, c);
    }

    /**
     * Only the militia gunners and damage control watch works count. A duplicate id in works is
     * counted each time it appears, and unknown ids are skipped.
     */
    private static float droneReplicatorStaffSaved(List<String> works, List<String> equip, EconConstants c) {
        if (works == null || !has(equip, "drone_replicator")) return 0f;
        float saved = 0f;
        for (String id : works) {
            if (!"militia_gunners".equals(id) && !"damage_control_watch".equals(id)) continue;
            EconConstants.WorkSpec ws = c.works.get(id);
            if (ws != null) saved += ws.staff * c.itemDroneReplicatorStaff;
        }
        return saved;
    }

    /**
     * The same saving for a single work, so a per-work figure matches the total.
     */
    public static float droneReplicatorStaffSavedForWork(String workId, List<String> equip, EconConstants c) {
        if (workId == null || !has(equip, "drone_replicator")) return 0f;
        if (!"militia_gunners".equals(workId) && !"damage_control_watch".equals(workId)) return 0f;
        EconConstants.WorkSpec ws = c.works.get(workId);
        return ws == null ? 0f : ws.staff * c.itemDroneReplicatorStaff;
    }

    /**
     * Savings from different cores add together, and the multiplier is floored at 0 so stacked
     * cores cannot make demand negative.
     */
    public static float coreStaffMult(List<String> equip, boolean story, EconConstants c) {
        float savings = 0f;
        if (has(equip, "alpha_core")) savings += c.itemCoreStaffAlpha;
        if (has(equip, "beta_core")) savings += c.itemCoreStaffBeta;
        if (has(equip, "gamma_core")) savings += c.itemCoreStaffGamma;
        return Math.max(0f, 1f - savings);
    }

    /**
     * Unknown work ids add nothing.
     */
    public static float worksStaff(List<String> works, EconConstants c) {
        float staff = 0f;
        if (works != null) {
            for (String id : works) {
                EconConstants.WorkSpec ws = c.works.get(id);
                if (ws != null) staff += ws.staff;
            }
        }
        return staff;
    }

    /**
     * Counts only each work's fixed space and ignores its share of total space. Use the
     * three-argument overload when that share matters.
     */
    public static float worksSpace(List<String> works, EconConstants c) {
        float space = 0f;
        if (works != null) {
            for (String id : works) {
                EconConstants.WorkSpec ws = c.works.get(id);
                if (ws != null) space += ws.space;
            }
        }
        return space;
    }

    /**
     * Each known work uses its fixed space plus its fraction of total space. Space 5 with fraction
     * 0.1 of 200 uses 25.
     */
    public static float worksSpace(List<String> works, float totalSpace, EconConstants c) {
        float fixed = 0f;
        float pct = 0f;
        if (works != null) {
            for (String id : works) {
                EconConstants.WorkSpec ws = c.works.get(id);
                if (ws == null) continue;
                fixed += ws.space;
                pct += ws.pctOfTotal;
            }
        }
        return fixed + pct * Math.max(0f, totalSpace);
    }

    /**
     * Unknown ids are dropped first. If works plus bonusSpace exceed totalSpace by more than the
     * tolerance, works are removed from cheapest cost upward, with ties broken by id, until the
     * overflow is gone. With total 100, works using 90 and bonus 20, the overflow is 10, and
     * removing a cheapest work of 15 space ends the loop at -5.
     */
    public static List<String> effectiveWorks(List<String> requested, float totalSpace, float bonusSpace,
                                               EconConstants c) {
        List<String> valid = new ArrayList<String>();
        if (requested != null) {
            for (String id : requested) {
                if (c.works.get(id) != null) valid.add(id);
            }
        }
        float over = worksSpace(valid, totalSpace, c) + bonusSpace - totalSpace;
        // Bonus space counts against the total, so works must fit in what it leaves.
        if (over <= WORKS_SPACE_EPS) return valid;

        List<String> byCostPriority = new ArrayList<String>(valid);
        Collections.sort(byCostPriority, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                EconConstants.WorkSpec wa = c.works.get(a);
                EconConstants.WorkSpec wb = c.works.get(b);
                int cost = Float.compare(wa == null ? 0f : wa.cost, wb == null ? 0f : wb.cost);
                return cost != 0 ? cost : a.compareTo(b);
            }
        });
        // The overflow is reduced with the same formula worksSpace uses for one work, so the
        // stopping point matches a fresh recount. Every id here is known, so the spec is non-null.
        for (String id : byCostPriority) {
            if (over <= WORKS_SPACE_EPS) break;
            EconConstants.WorkSpec ws = c.works.get(id);
            valid.remove(id);
            over -= (ws.space + ws.pctOfTotal * Math.max(0f, totalSpace));
        }
        return valid;
    }

    /**
     * Splits the known requested works into those that fit and those suspended for lack of space.
     * Unknown ids appear in neither list.
     */
    public static final class WorksSplit {
        public final List<String> running;
        public final List<String> suspended;

        WorksSplit(List<String> running, List<String> suspended) {
            this.running = running;
            this.suspended = suspended;
        }
    }

    /**
     * A known id that effectiveWorks removed is listed as suspended.
     */
    public static WorksSplit worksSplit(List<String> requested, float totalSpace, float bonusSpace, EconConstants c) {
        List<String> running = effectiveWorks(requested, totalSpace, bonusSpace, c);
        List<String> suspended = new ArrayList<String>();
        if (requested != null) {
            for (String id : requested) {
                if (c.works.get(id) != null && !running.contains(id)) suspended.add(id);
            }
        }
        return new WorksSplit(running, suspended);
    }

    public static List<String> suspendedWorks(List<String> requested, float totalSpace, float bonusSpace, EconConstants c) {
        return worksSplit(requested, totalSpace, bonusSpace, c).suspended;
    }

    /**
     * Staffing ratio capped at 1. 30 residents for 40 needed gives 0.75, and no need gives full
     * efficiency.
     */
    public static float efficiency(float residents, float needed, List<String> works, EconConstants c) {
        if (needed <= 0f) return 1f;
        return Math.min(1f, residents / needed);
    }

    public static float productionEfficiency(float staffing, Map<String, Float> stock, Map<String, Float> inbound,
                                              float shareFood, float shareExotics, float shareDomestic, float shareSupplies,
                                              float shareHeavyMachinery, float shareLuxury, EconConstants c) {
        return productionEfficiency(staffing, stock, inbound, shareFood, shareExotics, shareDomestic,
                shareSupplies, shareHeavyMachinery, shareLuxury, null, c);
    }

    /**
     * Staffing is multiplied by the item efficiency multiplier, then by 1 or 1 - penalty for each
     * of five needs. Staffing 0.9, items 1.1 and a 0.25 food shortage give 0.9 × 1.1 × 0.75 ≈
     * 0.74. The result is floored at 0.
     */
    public static float productionEfficiency(float staffing, Map<String, Float> stock, Map<String, Float> inbound,
                                              float shareFood, float shareExotics, float shareDomestic,
                                              float shareSupplies, float shareHeavyMachinery, float shareLuxury,
                                              List<String> equip, EconConstants c) {
        float e = staffing * itemEfficiencyMult(equip, c);
        e *= needPenaltyFactor(c.effPenalty("food"), stock, inbound, "food", shareFood);
        e *= needPenaltyFactor(c.effPenalty("domestic_goods"), stock, inbound, "domestic_goods", shareDomestic);
        e *= needPenaltyFactor(c.effPenalty("supplies"), stock, inbound, "supplies", shareSupplies);
        e *= needPenaltyFactor(c.effPenalty("heavy_machinery"), stock, inbound, "heavy_machinery", shareHeavyMachinery);
        e *= needPenaltyFactor(c.effPenalty("luxury_goods"), stock, inbound, "luxury_goods", shareLuxury);
        return Math.max(0f, e);
    }

    /**
     * A penalty applies only when local stock is effectively zero and stock plus inbound falls
     * short of share. Any local stock, or inbound that covers share, avoids it. With share 10, no
     * stock and 6 inbound, the factor is 1 - penalty. A zero share or penalty gives 1.
     */
    private static float needPenaltyFactor(float penalty, Map<String, Float> stock,
                                           Map<String, Float> inbound, String commod, float share) {
        if (share <= 0f || penalty <= 0f) return 1f;
        float local = stock == null ? 0f : stock.getOrDefault(commod, 0f);
        float total = local + (inbound == null ? 0f : inbound.getOrDefault(commod, 0f));
        return (local <= WORKS_SPACE_EPS && total < share - WORKS_SPACE_EPS) ? (1f - penalty) : 1f;
    }

    /**
     * The efficiency penalty and attrition rate the constants assign to a shortage of one
     * commodity.
     */
    public static final class ShortageEffect {
        public final float efficiencyPenalty;
        public final float attritionRate;

        ShortageEffect(float efficiencyPenalty, float attritionRate) {
            this.efficiencyPenalty = efficiencyPenalty;
            this.attritionRate = attritionRate;
        }

        /**
         * True when either part is positive.
         */
        public boolean hasEffect() {
            return efficiencyPenalty > 0f || attritionRate > 0f;
        }
    }

    public static ShortageEffect shortageEffect(String commod, EconConstants c) {
        EconConstants.NeedEffect e = c.shortage(commod);
        return new ShortageEffect(e.efficiencyPenalty, e.attritionRate);
    }

    /**
     * The fusion lamp multiplies berths by 1 plus its bonus. 40 berths with a 0.25 bonus give 50.
     */
    public static float effectiveBerths(float berths, List<String> equip, boolean story, EconConstants c) {
        float effective = berths;
        if (has(equip, "orbital_fusion_lamp")) effective *= (1f + c.itemOrbitalFusionLampBerths);
        return effective;
    }

    /**
     * Net monthly resident change plus labelled parts, in insertion order, for display.
     */
    public static final class ResidentDelta {
        public float net;
        public final Map<String, Float> components = new LinkedHashMap<String, Float>();
    }

    /**
     * With no residents, the delta is zero. When paused, only decay applies. Otherwise each need
     * is checked against stock plus inbound. Any unmet need makes the month a loss at the summed
     * attrition rates. Only when every need is met and residents are below the cap do they grow.
     */
    public static ResidentDelta residentsMonthlyDelta(float residents, float baseCap,
                                                      Map<String, Float> stock, Map<String, Float> inbound,
                                                      float heavyMachineryDemand,
                                                      float detachedSupplies, List<String> works, List<String> equip,
                                                      boolean story, boolean paused, EconConstants c) {
        ResidentDelta d = new ResidentDelta();
        if (residents <= 0f) return d;
        if (paused) {
            // The power of 1 leaves 1 - pausedDecay, so decay is -residents × pausedDecay. 200
            // residents at 0.05 lose 10.
            float decay = residents * ((float) Math.pow(1.0 - c.pausedDecay, 1.0) - 1f);
            d.net = decay;
            d.components.put("paused_decay", decay);
            return d;
        }

        float pop = residents;
        float needFood = pop * c.need("food");
        float needDom = pop * c.need("domestic_goods");
        // Supplies sent to detached units add to the residents' own supply need.
        float needSup = pop * c.need("supplies") + detachedSupplies;
        float needLux = pop * c.need("luxury_goods");
        boolean okFood = flowMeets(stock, inbound, "food", needFood);
        boolean okDom = flowMeets(stock, inbound, "domestic_goods", needDom);
        boolean okSup = flowMeets(stock, inbound, "supplies", needSup);
        // Heavy machinery and luxury goods count as met when their demand is negligible, so a
        // fleet with no such demand never loses residents over them.
        boolean okHeavy = heavyMachineryDemand <= WORKS_SPACE_EPS
                || flowMeets(stock, inbound, "heavy_machinery", heavyMachineryDemand);
        boolean okLux = needLux <= WORKS_SPACE_EPS || flowMeets(stock, inbound, "luxury_goods", needLux);

        float attrition = 0f;
        if (!okFood) attrition += c.attrition("food");
        if (!okSup) attrition += c.attrition("supplies");
        if (!okDom) attrition += c.attrition("domestic_goods");
        if (!okHeavy) attrition += c.attrition("heavy_machinery");
        if (!okLux) attrition += c.attrition("luxury_goods");
        if (attrition > 0f) {
            // The net loss is capped at the population, so residents cannot go below zero. The
            // components keep the uncapped per-need losses and can sum past net. 100 residents
            // with food 0.1 and supplies 0.05 unmet lose 15.
            d.net = -Math.min(pop, pop * attrition);
            if (!okFood) d.components.put("food_attrition", -pop * c.attrition("food"));
            if (!okSup) d.components.put("supplies_attrition", -pop * c.attrition("supplies"));
            if (!okDom) d.components.put("domestic_attrition", -pop * c.attrition("domestic_goods"));
            if (!okHeavy) d.components.put("machinery_attrition", -pop * c.attrition("heavy_machinery"));
            if (!okLux) d.components.put("luxury_attrition", -pop * c.attrition("luxury_goods"));
        } else if (residents < baseCap && pop > 0f) {
            // annual growth rate scaled to a 30-day month (30/365)
            float g = pop * ((float) Math.pow(1.0 + c.growthRate, 0.0821917808219178) - 1f);
            // At a growthRate of 0.5, 1.5^0.0822 ≈ 1.034, so 1000 residents gain about 34, limited
            // to the room left below baseCap.
            g = Math.min(g, baseCap - residents);
            d.net = g;
            d.components.put("growth", g);
        }
        return d;
    }

    /**
     * Stock and inbound are added and compared with need within the tolerance. Unlike the
     * efficiency penalty, local stock alone does not satisfy the need. A negligible need is always
     * met.
     */
    private static boolean flowMeets(Map<String, Float> stock, Map<String, Float> inbound,
                                     String commod, float need) {
        if (need <= WORKS_SPACE_EPS) return true;
        float local = stock == null ? 0f : stock.getOrDefault(commod, 0f);
        float incoming = inbound == null ? 0f : inbound.getOrDefault(commod, 0f);
        return local + incoming >= need - WORKS_SPACE_EPS;
    }

    /**
     * The fullerene spool multiplies storage by 1 + bonus × the item effect multiplier. Without it
     * the factor is 1.
     */
    private static float fullereneMult(List<String> items, boolean story, EconConstants c) {
        return has(items, "fullerene_spool") ? 1f + c.itemFullereneSpoolStorage * c.itemEffectMult(story) : 1f;
    }

    /**
     * Free space is total minus running works and station use, floored at 0. The bonded hold bonus
     * is then added and the fullerene factor applied. The pool never drops below storeMin per
     * tracked commodity. Total 500, works 120 and station 80 leave 300 before the bonus.
     */
    public static float storagePool(float totalSpace, List<String> worksRunning, List<String> bondedCampaignWorks,
                                    float stationSpaceTaken, List<String> items, boolean story, EconConstants c) {
        float space = Math.max(0f, totalSpace - worksSpace(worksRunning, totalSpace, c) - Math.max(0f, stationSpaceTaken))
                + bondedHoldPoolBonus(bondedCampaignWorks, c);
        space = space * fullereneMult(items, story, c);
        return Math.max(space, c.storeMin * Commod.TRACKED.size());
    }

    /**
     * Every tracked commodity gets the same starting amount. The seed is lowered so all n seeds
     * fit in the pool, then capped at storeMaxDefault. Seed 50 for 10 commodities in a pool of 300
     * becomes 30 each. The works list serves as both the running and the bonded works.
     */
    public static Map<String, Float> foundingSeed(float totalSpace, List<String> works, List<String> items,
                                                   boolean story, EconConstants c) {
        Map<String, Float> out = new LinkedHashMap<String, Float>();
        int n = Commod.TRACKED.size();
        if (n <= 0 || c.foundingStoreSeed <= 0f) return out;
        float pool = storagePool(totalSpace, works, works, 0f, items, story, c);
        float seed = c.foundingStoreSeed;
        if (seed * n > pool) seed = pool / n;
        seed = Math.min(seed, c.storeMaxDefault);
        if (seed <= 0f) return out;
        for (String commod : Commod.TRACKED) out.put(commod, seed);
        return out;
    }

    /**
     * Uses the commodity's own cap if present, else the default, and never returns less than
     * storeMin.
     */
    public static float storeMax(String commod, Map<String, Float> caps, EconConstants c) {
        Float v = caps == null ? null : caps.get(commod);
        return Math.max(c.storeMin, v == null ? c.storeMaxDefault : v);
    }

    /**
     * Only tracked commodities with positive amounts count. Units are converted to space by
     * storageSpaceMult.
     */
    public static float totalStock(Map<String, Float> storage, boolean trivial, EconConstants c) {
        if (storage == null) return 0f;
        float units = 0f;
        for (String commod : Commod.TRACKED) {
            Float v = storage.get(commod);
            if (v != null && v > 0f) units += v;
        }
        return units * c.storageSpaceMult(trivial);
    }

    /**
     * Converts space back to units. A non-positive space per unit gives 0 units.
     */
    public static float unitsForSpace(float totalSpace, boolean trivial, EconConstants c) {
        float perUnit = c.storageSpaceMult(trivial);
        if (perUnit <= 0f) return 0f;
        return totalSpace / perUnit;
    }

    /**
     * The commodity's own stock is left out of the occupied space, so its cap is the lesser of its
     * configured cap and what fits in space not used by other goods. With total 100, multiplier 1,
     * others using 70 and a cap of 50, the cap is 30.
     */
    public static float effectiveCap(String commod, Map<String, Float> cargo, Map<String, Float> caps,
                                     float totalSpace, boolean trivial, EconConstants c) {
        float own = cargo == null ? 0f : Math.max(0f, cargo.getOrDefault(commod, 0f));
        float othersSpace = Math.max(0f, totalStock(cargo, trivial, c)
                - own * c.storageSpaceMult(trivial));
        float freeSpace = Math.max(0f, totalSpace - othersSpace);
        float freeUnits = unitsForSpace(freeSpace, trivial, c);
        return Math.min(storeMax(commod, caps, c), freeUnits);
    }

    /**
     * Room left under the effective cap, floored at 0 when stock already exceeds it.
     */
    public static float capacityHeadroom(String commod, Map<String, Float> cargo, Map<String, Float> caps,
                                         float totalSpace, boolean trivial, EconConstants c) {
        float held = cargo == null ? 0f : Math.max(0f, cargo.getOrDefault(commod, 0f));
        return Math.max(0f, effectiveCap(commod, cargo, caps, totalSpace, trivial, c) - held);
    }

    /**
     * Credits are efficiency × space × rate per 100 space ÷ 100 × item multiplier. Efficiency 1,
     * 20 space and a rate of 50 give 10 before the multiplier.
     */
    public static float creditsProduction(float space, float efficiency, List<String> equip,
                                          boolean story, EconConstants c) {
        if (space <= 0f || efficiency <= 0f) return 0f;
        return efficiency * space * (c.creditsPer100Space / 100f)
                * creditsYieldMultiplier(equip, story, c);
    }

    /**
     * Works are passed as null, so only the dealmaker holosuite can change the multiplier.
     */
    public static float creditsYieldMultiplier(List<String> equip, boolean story, EconConstants c) {
        return foldYield("nomad_credits", null, equip, story, c);
    }

    /**
     * Scans tracked commodities in order and keeps the highest-priced sellable one that has a
     * positive price and stock above the minimum fill fraction of its effective cap. A later
     * commodity must be strictly pricier to replace the current choice, so ties keep the earlier
     * one. Returns null when none qualifies.
     */
    public static String salePick(Collection<String> sellable, Map<String, Float> storage, Map<String, Float> caps,
                                  float totalSpace, boolean trivial, EconConstants c) {
        if (sellable == null || sellable.isEmpty()) return null;
        String best = null;
        float bestPrice = 0f;
        for (String commod : Commod.TRACKED) {
            if (!sellable.contains(commod)) continue;
            float price = c.price(commod);
            if (price <= 0f) continue;
            // The price is checked before the cap, so the cap is not computed for commodities that
            // could not win.
            if (best != null && price <= bestPrice) continue;
            float have = storage == null ? 0f : storage.getOrDefault(commod, 0f);
            float cap = effectiveCap(commod, storage, caps, totalSpace, trivial, c);
            if (have <= c.creditsSaleMinFillFrac * cap + WORKS_SPACE_EPS) continue;
            best = commod;
            bestPrice = price;
        }
        return best;
    }

    /**
     * Sells up to alloc × units per alloc × months, but never below the fill floor. Alloc 2, 5
     * units each and 1 month drain up to 10. With 40 held and a floor of 35, 5 are sold.
     */
    public static float saleUnits(String commod, float alloc, float months, Map<String, Float> storage,
                                  Map<String, Float> caps, float totalSpace, boolean trivial, EconConstants c) {
        if (commod == null || alloc <= 0f || months <= 0f) return 0f;
        float drain = alloc * c.creditsSaleUnitsPerAlloc * months;
        float have = storage == null ? 0f : storage.getOrDefault(commod, 0f);
        float floorUnits = c.creditsSaleMinFillFrac * effectiveCap(commod, storage, caps, totalSpace, trivial, c);
        return Math.max(0f, Math.min(drain, have - floorUnits));
    }

    /**
     * A negative target costs nothing.
     */
    public static float allocCost(int target, EconConstants c) {
        return Math.max(0, target) * c.allocCost;
    }

    /**
     * The small tolerance lets credits that equal the cost but for rounding still count as enough.
     */
    public static boolean canAfford(float credits, int target, EconConstants c) {
        return credits + 1e-3f >= allocCost(target, c);
    }

    /**
     * The bonus is proportional to the bonded work's own space and is 0 if the work is absent or
     * has no spec.
     */
    public static float bondedBerthsBonus(List<String> bondedCampaignWorks, EconConstants c) {
        if (!has(bondedCampaignWorks, "bonded_berths")) return 0f;
        EconConstants.WorkSpec ws = c.works.get("bonded_berths");
        if (ws == null) return 0f;
        return c.bondedBerthsMult * ws.space;
    }

    /**
     * Same rule as the berth bonus, using the hold's storage multiplier. storagePool adds this to
     * free space.
     */
    public static float bondedHoldPoolBonus(List<String> bondedCampaignWorks, EconConstants c) {
        if (!has(bondedCampaignWorks, "bonded_hold")) return 0f;
        EconConstants.WorkSpec ws = c.works.get("bonded_hold");
        if (ws == null) return 0f;
        return c.bondedHoldStorageMult * ws.space;
    }

    /**
     * Output is measured in units: value per space ÷ price, so pricier commodities yield fewer
     * units. Deposit quality and yield multiplier scale it, and the plasma dynamo adds a
     * volatiles-only factor on top. Efficiency 1, 10 space, value 30 and price 15 give 20 units
     * before deposit and multipliers.
     */
    public static float miningProduction(String commod, float space, float efficiency, float depositMult,
                                         List<String> equip, boolean story, EconConstants c) {
        if (space <= 0f || depositMult <= 0f || efficiency <= 0f) return 0f;
        float price = c.price(commod);
        if (price <= 0f) return 0f;
        float yieldMult = miningYieldMultiplier(equip, story, c);
        if ("volatiles".equals(commod) && has(equip, "plasma_dynamo")) {
            yieldMult *= (1f + c.itemPlasmaDynamoVolatiles * c.itemEffectMult(story));
        }
        return efficiency * space * (c.miningValuePerSpace / price) * depositMult * yieldMult;
    }

    /**
     * Only the mantle bore feeds this multiplier.
     */
    public static float miningYieldMultiplier(List<String> equip, boolean story, EconConstants c) {
        return foldYield("nomad_mining", null, equip, story, c);
    }

    /**
     * The drain value is multiplied by the material fraction and optionally cut by the dealmaker,
     * capped at 100%. It is then split by the configured shares and turned into units at each
     * price. Commodities with a non-positive price are left out of the map.
     */
    public static Map<String, Float> autoforgeMaterials(float economicDrain, List<String> equip,
                                                        boolean story, EconConstants c) {
        LinkedHashMap<String, Float> out = new LinkedHashMap<String, Float>();
        if (economicDrain <= 0f) return out;
        float drain = economicDrain * c.autoforgeMaterialValueFrac;
        if (has(equip, "dealmaker_holosuite")) {
            drain *= (1f - Math.min(1f, c.itemDealmakerAutoforgeCost * c.itemEffectMult(story)));
        }
        putUnits(out, "metals", drain * c.autoforgeMetalsShare, c);
        putUnits(out, "rare_metals", drain * c.autoforgeRareMetalsShare, c);
        putUnits(out, "heavy_machinery", drain * c.autoforgeMachineryShare, c);
        return out;
    }

    private static void putUnits(Map<String, Float> out, String commod, float value, EconConstants c) {
        float price = c.price(commod);
        if (price > 0f) out.put(commod, value / price);
    }

    /**
     * Points equal mastery points, floored at 0.
     */
    public static float autoforgePointCost(float masteryPoints) {
        return Math.max(0f, masteryPoints);
    }

    /**
     * The daily value per space is multiplied by 30 for a month and by the autoforge yield
     * multiplier, floored at 0.
     */
    public static float autoforgePointsPerMonth(float space, List<String> equip, List<String> works,
                                                boolean story, EconConstants c) {
        if (space <= 0f) return 0f;
        return Math.max(0f, space * c.autoforgeValuePerSpacePerDay * 30f
                * autoforgeYieldMultiplier(equip, works, story, c));
    }

    public static float autoforgeYieldMultiplier(List<String> equip, List<String> works,
                                                 boolean story, EconConstants c) {
        return foldYield("nomad_autoforge", works, equip, story, c);
    }

    /**
     * The request is clamped to between 0 and the cap. Materials for that many points are priced,
     * and the scarcest input scales the result. Wanting 10 when 20 metals are needed but 10 are
     * held gives a ratio of 0.5, so 5 points. Missing storage counts as zero stock.
     */
    public static float autoforgePointsThisTick(float requestedPoints, float capPoints,
                                                Map<String, Float> storage, List<String> equip,
                                                boolean story, EconConstants c) {
        float want = Math.min(Math.max(0f, requestedPoints), Math.max(0f, capPoints));
        if (want <= 0f) return 0f;
        Map<String, Float> perPoint = autoforgeMaterials(want, equip, story, c);
        float supplyRatio = 1f;
        for (Map.Entry<String, Float> e : perPoint.entrySet()) {
            float need = e.getValue();
            if (need <= 0f) continue;
            float have = storage == null ? 0f : storage.getOrDefault(e.getKey(), 0f);
            supplyRatio = Math.min(supplyRatio, have / need);
        }
        return want * Math.max(0f, Math.min(1f, supplyRatio));
    }

    /**
     * Returns the same map as autoforgeMaterials.
     */
    public static Map<String, Float> autoforgePointMaterials(float economicDrain, List<String> equip,
                                                             boolean story, EconConstants c) {
        return autoforgeMaterials(economicDrain, equip, story, c);
    }

    /**
     * A non-positive drain returns infinity, the same as an unreachable goal.
     */
    public static float autoforgeDays(float economicDrain, float space,
                                      List<String> equip, List<String> works, boolean story, EconConstants c) {
        if (economicDrain <= 0f) return Float.POSITIVE_INFINITY;
        return autoforgeDaysForPoints(autoforgePointCost(economicDrain), space, equip, works, story, c);
    }

    /**
     * Days are points ÷ daily rate. 60 points at 90 per month, or 3 per day, take 20 days.
     * Infinity marks no points, no space or no output.
     */
    public static float autoforgeDaysForPoints(float masteryPoints, float space,
                                               List<String> equip, List<String> works, boolean story, EconConstants c) {
        if (masteryPoints <= 0f || space <= 0f) return Float.POSITIVE_INFINITY;
        float perMonth = autoforgePointsPerMonth(space, equip, works, story, c);
        if (perMonth <= 0f) return Float.POSITIVE_INFINITY;
        return masteryPoints / (perMonth / 30f);
    }

    /**
     * A pristine nanoforge overrides a corrupted one. With neither fitted, the base value applies.
     */
    public static float autoforgeDmods(List<String> equip, EconConstants c) {
        if (has(equip, "pristine_nanoforge")) return c.autoforgeDmodPristine;
        if (has(equip, "corrupted_nanoforge")) return c.autoforgeDmodCorrupted;
        return c.autoforgeDmodBase;
    }
}
