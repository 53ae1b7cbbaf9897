/*
 * An immutable holder for one analysis: the blamed mod, the exception's simple name, the first
 * stack frame's class and the category.
 */
package com.pritevex.improvedcrashreports.util;

import net.fabricmc.loader.api.ModContainer;

public record CrashAnalysisResult(
        ModContainer mod,
        String exceptionName,
        String crashClass,
        CrashCategory category
) {}
