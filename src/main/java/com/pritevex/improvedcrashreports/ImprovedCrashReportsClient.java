/*
 * Client entry point with an empty initializer; the Environment annotation restricts the class to
 * the client side.
 */
package com.pritevex.improvedcrashreports;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ImprovedCrashReportsClient implements ClientModInitializer {

	@Override
	public void onInitializeClient() {}
}
