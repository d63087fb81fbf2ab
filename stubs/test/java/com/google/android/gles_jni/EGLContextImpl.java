// Device stand-in (test scope): replaces Android's EGL context, whose real class makes a
// native GL on construction; the phone's GPU is not rebuilt here (see README).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long ctx) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
