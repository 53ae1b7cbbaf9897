/*
 * Common entry point with an empty initializer; MOD_ID holds the mod's id string.
 */
package com.pritevex.improvedcrashreports;

import net.fabricmc.api.ModInitializer;

public class ImprovedCrashReports implements ModInitializer {

	public static final String MOD_ID = "improvedcrashreports";

	@Override
	public void onInitialize() {}
}
