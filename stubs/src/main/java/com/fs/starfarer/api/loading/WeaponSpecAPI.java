// Stand-in for Starsector's com.fs.starfarer.api.loading.WeaponSpecAPI: a weapon's spec, a row of weapon_data.csv.
package com.fs.starfarer.api.loading;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI.AIHints;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;

/** A weapon spec: name, mount type and size, OP cost, base value, damage type, hints, tags. */
public class WeaponSpecAPI {

    /**
     * Starsector's WeaponSpecAPI is an interface that the game's loader fills. This stub keeps
     * plain fields with public setters, which SpecRegistry fills from weapon_data.csv rows.
     */
    private final String weaponId;
    private String weaponName;
    private WeaponType type;
    private WeaponSize size;
    private DamageType damageType;
    private float opCost;
    private float baseValue;
    private String manufacturer;
    private String turretSpriteName;
    private String hardpointSpriteName;
    private final Set<AIHints> aiHints = EnumSet.noneOf(AIHints.class);
    private final Set<String> tags = new LinkedHashSet<>();

    /** A spec with this id; the rest is set through the setters. */
    public WeaponSpecAPI(String weaponId) { this.weaponId = weaponId; }

    /** The weapon id. */
    public String getWeaponId() { return weaponId; }

    /** The display name. */
    public String getWeaponName() { return weaponName; }

    /** Sets the display name. */
    public void setWeaponName(String weaponName) { this.weaponName = weaponName; }

    /** The mount type. */
    public WeaponType getType() { return type; }

    /** Sets the mount type. */
    public void setType(WeaponType type) { this.type = type; }

    /** The mount size. */
    public WeaponSize getSize() { return size; }

    /** Sets the mount size. */
    public void setSize(WeaponSize size) { this.size = size; }

    /** The damage type, or null. */
    public DamageType getDamageType() { return damageType; }

    /** Sets the damage type. */
    public void setDamageType(DamageType damageType) { this.damageType = damageType; }

    /** The ordnance point cost; skills are not modelled, so {@code stats} may be null. */
    public float getOrdnancePointCost(MutableCharacterStatsAPI stats) { return opCost; }

    /** Sets the ordnance point cost. */
    public void setOrdnancePointCost(float opCost) { this.opCost = opCost; }

    /** The base value in credits. */
    public float getBaseValue() { return baseValue; }

    /** Sets the base value. */
    public void setBaseValue(float baseValue) { this.baseValue = baseValue; }

    /** The manufacturer (design type), or null. */
    public String getManufacturer() { return manufacturer; }

    /** Sets the manufacturer. */
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }

    /** The turret sprite path, or null. */
    public String getTurretSpriteName() { return turretSpriteName; }

    /** Sets the turret sprite path. */
    public void setTurretSpriteName(String name) { this.turretSpriteName = name; }

    /** The hardpoint sprite path, or null. */
    public String getHardpointSpriteName() { return hardpointSpriteName; }

    /** Sets the hardpoint sprite path. */
    public void setHardpointSpriteName(String name) { this.hardpointSpriteName = name; }

    /** The AI hints (live set). */
    public Set<AIHints> getAIHints() { return aiHints; }

    /** The tags (live set). */
    public Set<String> getTags() { return tags; }
}
