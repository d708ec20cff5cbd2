// Stand-in for io.agora.rtc.gl.RendererCommon (Agora RTC SDK): the app names only its GlDrawer type, a custom OpenGL
// drawer for a renderer. A JVM host has no OpenGL, so no drawer is ever called here.
package io.agora.rtc.gl;

public final class RendererCommon {

    private RendererCommon() {
    }

    public interface GlDrawer {
    }
}
