// Stand-in for Starsector's com.fs.starfarer.api.loading.WingRole: a fighter wing's role.
package com.fs.starfarer.api.loading;

/** Fighter wing roles. */
public enum WingRole { FIGHTER, BOMBER, INTERCEPTOR }
