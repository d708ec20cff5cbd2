// Stand-in for io.agora.rtc.gl.EglBase (Agora RTC SDK): the app names only its Context type, an EGL context a
// renderer may share. A JVM host has no EGL, so no instance is ever made here.
package io.agora.rtc.gl;

public interface EglBase {

    interface Context {
    }
}
