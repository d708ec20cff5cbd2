// Stand-in for com.lahm.library.EmulatorCheckCallback of EasyProtector (lahm): told what gave an emulator away.
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
