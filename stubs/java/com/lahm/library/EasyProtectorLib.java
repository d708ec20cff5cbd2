// Stand-in for com.lahm.library.EasyProtectorLib of EasyProtector (lahm, emulator/root checks): the emulator check the
// code calls, decided from the android.os.Build properties that emulator images (SDK "generic"/"sdk_*" builds,
// goldfish/ranchu kernels, Genymotion/VirtualBox) report.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EasyProtectorLib {

    /**
     * True when one of the build properties names an emulator; the callback (if any) then gets the properties that
     * did.
     */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        List<String> found = new ArrayList<>();
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        String board = lower(Build.BOARD);

        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("vbox") || fingerprint.contains("test-keys") && fingerprint.contains("sdk")) {
            found.add("FINGERPRINT=" + Build.FINGERPRINT);
        }
        if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")
                || model.startsWith("sdk_")) {
            found.add("MODEL=" + Build.MODEL);
        }
        if (manufacturer.contains("genymotion")) {
            found.add("MANUFACTURER=" + Build.MANUFACTURER);
        }
        if (brand.startsWith("generic") && device.startsWith("generic")) {
            found.add("BRAND/DEVICE=" + Build.BRAND + "/" + Build.DEVICE);
        }
        if (product.equals("sdk") || product.equals("google_sdk") || product.startsWith("sdk_")
                || product.contains("_sdk_") || product.contains("vbox86p") || product.contains("emulator")
                || product.contains("simulator")) {
            found.add("PRODUCT=" + Build.PRODUCT);
        }
        if (hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox86")
                || hardware.contains("nox") || hardware.contains("ttvm")) {
            found.add("HARDWARE=" + Build.HARDWARE);
        }
        if (board.contains("nox") || board.equals("unknown") && hardware.contains("vbox86")) {
            found.add("BOARD=" + Build.BOARD);
        }

        // In this stub a single matching build property is enough to return true. EasyProtector's
        // own check counts several suspect signals, such as system properties, sensors and camera
        // flash, and answers true only when that count passes a threshold.
        boolean emulator = !found.isEmpty();
        if (emulator && callback != null) {
            callback.findEmulator(String.join(", ", found));
        }
        return emulator;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }
}
