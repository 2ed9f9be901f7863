/*
 * Reads hardware facts: the core count and top clock come from the numbered per-core folders under
 * /sys/devices/system/cpu, and total RAM comes from the ActivityManager. Each method stands alone
 * and gives -1 when its source can't be read.
 */
package com.gardato.modules;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Facts read off the device. A value that can't be read is -1.
 */
public class DeviceInfo {
    private static final File CPU_DIR = new File("/sys/devices/system/cpu/");

    private static File[] cpuFolders() {
        // Only numbered entries such as cpu0 or cpu12 match, so siblings like cpufreq or cpuidle
        // are left out. listFiles gives null when the folder can't be listed.
        return CPU_DIR.listFiles((dir, name) -> name.matches("cpu[0-9]+"));
    }

    public static int getNumberOfCPUCores() {
        File[] cpus = cpuFolders();
        return cpus == null || cpus.length == 0 ? -1 : cpus.length;
    }

    /**
     * The highest cpuinfo_max_freq among the cores.
     */
    public static int getCPUMaxFreqKHz() {
        int max = -1;
        File[] cpus = cpuFolders();
        if (cpus == null) {
            return max;
        }
        for (File cpu : cpus) {
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(cpu, "cpufreq/cpuinfo_max_freq")))) {
                // A core whose file is missing, empty or not a number is skipped by the catch.
                // With one core at 1800000 and one unreadable, the result is 1800000; with none
                // readable it stays -1.
                max = Math.max(max, Integer.parseInt(reader.readLine().trim()));
            } catch (Exception ignored) {
            }
        }
        return max;
    }

    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return -1;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Fills info in place, and totalMem is in bytes, e.g. 4294967296 for 4 GiB.
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
