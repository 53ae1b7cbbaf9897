/*
 * Extends the text returned by class_128's asString. After that method finishes, the throwable
 * from method_564 goes to CrashAnalyzer.analyze. When a mod is blamed, a header is built naming
 * the mod, the exception, the top class and a category hint, followed by a backup warning and then
 * the original text. The wording is Russian or English depending on the language setting read
 * through class_310. If analysis blames no mod, the original return value is left untouched.
 */
package com.pritevex.improvedcrashreports.mixin.client;

import com.pritevex.improvedcrashreports.util.CrashAnalysisResult;
import com.pritevex.improvedcrashreports.util.CrashAnalyzer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_128;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_128.class)
public class CrashReportMixin {

    /**
     * Any exception while reading the language setting, including a null along the chain, yields
     * false, so English wording is used instead of the crash report itself failing.
     */
    private boolean isRussianLanguage() {
        try {
            String lang = class_310.method_1551().field_1690.field_1883;
            // A prefix test, so region variants such as ru_ru match, and lowercasing lets RU_RU
            // match too.
            return lang != null && lang.toLowerCase().startsWith("ru");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A TAIL injection runs after asString has built its text, so getReturnValue already holds the
     * full report, and cancellable is what allows setReturnValue to replace it.
     */
    @Inject(method = "asString", at = @At("TAIL"), cancellable = true)
    private void injectBetterCrashInfo(CallbackInfoReturnable<String> cir) {
        // The double cast through Object is needed because the compiler types this as the mixin
        // class, not class_128.
        class_128 self = (class_128)(Object)this;
        Throwable cause = self.method_564();
        CrashAnalysisResult result = CrashAnalyzer.analyze(cause);
        boolean ru = isRussianLanguage();

        // With no blamed mod, the report is returned exactly as asString built it.
        if (result == null) return;

        StringBuilder output = new StringBuilder();
        output.append("================ 💀 Improved Crash Reports 💀 ================\n\n");
        // Shows both the mod's id and its display name from the container metadata.
        output.append(String.format(ru ? "❗ Проблемный мод: `%s` (%s)\n" : "❗ Likely cause: mod `%s` (%s)\n", result.mod().getMetadata().getId(), result.mod().getMetadata().getName()));
        output.append(String.format(ru ? "📄 Исключение: %s\n" : "📄 Exception: %s\n", result.exceptionName()));
        output.append(String.format(ru ? "📍 Класс: %s\n" : "📍 Class: %s\n", result.crashClass()));

        // Used only in the English UPDATE_MOD hint. If no container with id minecraft is found,
        // the literal word Minecraft is substituted.
        String mcVersion = FabricLoader.getInstance().getModContainer("minecraft").map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("Minecraft");

        // This switch expression has no default and covers all four CrashCategory constants, so
        // adding a constant without a case stops compilation.
        String hint = switch (result.category()) {
            case UPDATE_MOD -> ru
                    ? "💡 Мод не совместим с этой версией Minecraft. Попробуйте обновить его.\n"
                    : "💡 This mod seems incompatible with Minecraft " + mcVersion + ". Try updating it.\n";
            case BUG_IN_MOD -> ru
                    ? "💡 В моде, вероятно, баг. Удалите его или сообщите автору.\n"
                    : "💡 The mod appears to have an internal bug. Consider removing or reporting it.\n";
            case MOD_CONFLICT -> ru
                    ? "💡 Возможно, конфликт между модами. Попробуйте удалить один из них.\n"
                    : "💡 Possible conflict between mods. Try removing one of them.\n";
            case UNKNOWN -> ru
                    ? "💡 Причина не ясна. Удалите последний установленный мод или ищите помощь в интернете.\n"
                    : "💡 Cause unclear. Try removing the last mod you installed or seek help online.\n";
        };
        output.append(hint);
        output.append("\n================================================================\n\n");

        if (ru) {
            output.append("⚠️ Важно:\n");
            output.append("   Перед удалением модов обязательно сделайте резервную копию мира!\n");
            output.append("   Удаление модов может привести к потере данных или повреждению мира.\n");
            output.append("   Авторы этого мода не несут ответственности за возможные последствия.\n\n");
        } else {
            output.append("⚠️ Important:\n");
            output.append("   Make a backup of your world before removing any mods!\n");
            output.append("   Removing mods may lead to data loss or world corruption.\n");
            output.append("   The authors of this mod are not responsible for any consequences.\n\n");
        }

        // The original report follows the header and warning, so the summary is read first.
        output.append(cir.getReturnValue());

        cir.setReturnValue(output.toString());
    }
}
