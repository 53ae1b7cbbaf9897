/*
 * The kinds of crash cause that the mixin turns into one hint sentence each.
 */
package com.pritevex.improvedcrashreports.util;

public enum CrashCategory {
    UPDATE_MOD,
    BUG_IN_MOD,
    MOD_CONFLICT,
    UNKNOWN
}
