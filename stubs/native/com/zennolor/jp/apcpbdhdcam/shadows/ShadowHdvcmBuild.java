package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmBuild;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libhdvcm_android.so, which HdvcmBuild loads and asks whether the CPU has NEON.
 * The answer comes from the CPU this runs on: every ARM64 CPU has NEON (Advanced SIMD); an ARMv7
 * one is asked through /proc/cpuinfo; other CPUs have none.
 */
@Implements(value = HdvcmBuild.class, isInAndroidSdk = false)
public class ShadowHdvcmBuild {

    @Implementation
    protected static boolean nativeHasNeon() {
        String arch = System.getProperty("os.arch", "").toLowerCase(java.util.Locale.ROOT);
        if (arch.contains("aarch64") || arch.contains("arm64")) {
            return true;
        }
        if (!arch.startsWith("arm")) {
            return false;
        }
        try {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/cpuinfo"))) {
                if (line.startsWith("Features") && line.contains("neon")) {
                    return true;
                }
            }
        } catch (java.io.IOException e) {
            return false;
        }
        return false;
    }
}
