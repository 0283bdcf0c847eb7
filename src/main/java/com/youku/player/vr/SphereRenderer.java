package com.youku.player.vr;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.view.Surface;

import com.youku.player.base.logger.LG;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws a panoramic (equirectangular) video frame on the inside of a sphere seen from its centre,
 * into the Surface given to init (its own EGL context, on the caller's render thread). The view
 * follows the head (rotation vector sensor, while tracking is on) plus the yaw and pitch offsets
 * of the remote control; binocular mode draws one view per eye side by side, through the Cardboard
 * lens distortion when that is enabled.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class SphereRenderer implements SensorEventListener {
    private static final String TAG = "SphereRenderer";
    private static final int STACKS = 32;
    private static final int SLICES = 64;
    private static final float RADIUS = 10f;
    private static final float FOV_Y = 90f;

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVP;\n"
            + "uniform mat4 uTex;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVP * aPosition;\n"
            + "  vTexCoord = (uTex * aTexCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";

    private final Context context;
    private final SensorManager sensorManager;
    private final float[] headRotation = new float[16];
    private final float[] view = new float[16];
    private final float[] projection = new float[16];
    private final float[] mvp = new float[16];
    private final float[] offset = new float[16];

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int program;
    private int textureId;
    private int uMvp;
    private int uTex;
    private int aPosition;
    private int aTexCoord;
    private FloatBuffer vertices;
    private FloatBuffer texCoords;
    private ShortBuffer indices;
    private int indexCount;

    private volatile boolean binocular;
    private volatile boolean distortionEnabled;
    private volatile float yaw;
    private volatile float pitch;
    private volatile int width;
    private volatile int height;
    private DistortionRendererHelper distortion;

    public SphereRenderer(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Matrix.setIdentityM(headRotation, 0);
    }

    public void startHeadTracking() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stopHeadTracking() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (headRotation) {
            SensorManager.getRotationMatrixFromVector(headRotation, event.values);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setBinocular(boolean binocular) {
        this.binocular = binocular;
    }

    public boolean isBinocular() {
        return binocular;
    }

    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDistortionEnabled(boolean enable) {
        distortionEnabled = enable;
    }

    /** Degrees the remote control turned the view (yaw around, pitch up and down). */
    public void setYawPitchOffset(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public int getTextureId() {
        return textureId;
    }

    /** On the render thread: the EGL context on the surface, the shaders, the sphere, the texture. */
    public void init(Surface surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0);
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        uMvp = GLES20.glGetUniformLocation(program, "uMVP");
        uTex = GLES20.glGetUniformLocation(program, "uTex");
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        buildSphere();
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            LG.e(TAG, "shader : " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static int createProgram(String vertex, String fragment) {
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, loadShader(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(p, loadShader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(p);
        return p;
    }

    /** A UV sphere; texture u runs around, v from 1 at the top to 0 at the bottom (equirectangular frame). */
    private void buildSphere() {
        float[] v = new float[(STACKS + 1) * (SLICES + 1) * 3];
        float[] t = new float[(STACKS + 1) * (SLICES + 1) * 4];
        int vi = 0;
        int ti = 0;
        for (int stack = 0; stack <= STACKS; stack++) {
            double phi = Math.PI * stack / STACKS;
            for (int slice = 0; slice <= SLICES; slice++) {
                double theta = 2 * Math.PI * slice / SLICES;
                v[vi++] = (float) (RADIUS * Math.sin(phi) * Math.sin(theta));
                v[vi++] = (float) (RADIUS * Math.cos(phi));
                v[vi++] = (float) (-RADIUS * Math.sin(phi) * Math.cos(theta));
                t[ti++] = (float) slice / SLICES;
                t[ti++] = 1f - (float) stack / STACKS;
                t[ti++] = 0f;
                t[ti++] = 1f;
            }
        }
        short[] idx = new short[STACKS * SLICES * 6];
        int ii = 0;
        for (int stack = 0; stack < STACKS; stack++) {
            for (int slice = 0; slice < SLICES; slice++) {
                short a = (short) (stack * (SLICES + 1) + slice);
                short b = (short) (a + SLICES + 1);
                idx[ii++] = a;
                idx[ii++] = b;
                idx[ii++] = (short) (a + 1);
                idx[ii++] = b;
                idx[ii++] = (short) (b + 1);
                idx[ii++] = (short) (a + 1);
            }
        }
        vertices = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(v).position(0);
        texCoords = ByteBuffer.allocateDirect(t.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(t).position(0);
        indices = ByteBuffer.allocateDirect(idx.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indices.put(idx).position(0);
        indexCount = idx.length;
    }

    /** The head rotation turned by the remote control's yaw and pitch. */
    private void computeView() {
        Matrix.setIdentityM(offset, 0);
        Matrix.rotateM(offset, 0, pitch, 1f, 0f, 0f);
        Matrix.rotateM(offset, 0, yaw, 0f, 1f, 0f);
        synchronized (headRotation) {
            Matrix.multiplyMM(view, 0, headRotation, 0, offset, 0);
        }
    }

    private void drawSphere(float[] eyeView, float[] texTransform, int x, int y, int w, int h) {
        GLES20.glViewport(x, y, w, h);
        Matrix.perspectiveM(projection, 0, FOV_Y, h > 0 ? (float) w / h : 1f, 0.1f, 100f);
        Matrix.multiplyMM(mvp, 0, projection, 0, eyeView, 0);
        GLES20.glUniformMatrix4fv(uMvp, 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(uTex, 1, false, texTransform, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
    }

    /** Draws the latched frame (texTransform: the SurfaceTexture's transform) and shows it. */
    public void drawFrame(float[] texTransform) {
        if (program == 0) {
            return;
        }
        computeView();
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 4, GLES20.GL_FLOAT, false, 0, texCoords);
        if (binocular) {
            if (distortionEnabled && distortion == null) {
                distortion = new DistortionRendererHelper(context, false);
            }
            if (distortionEnabled) {
                distortion.beforeDrawFrame(view);
                drawSphere(distortion.getLeftEye().getEyeView(), texTransform, 0, 0, width / 2, height);
                drawSphere(distortion.getRightEye().getEyeView(), texTransform, width / 2, 0, width / 2, height);
                distortion.afterDrawFrame();
            } else {
                drawSphere(view, texTransform, 0, 0, width / 2, height);
                drawSphere(view, texTransform, width / 2, 0, width / 2, height);
            }
        } else {
            drawSphere(view, texTransform, 0, 0, width, height);
        }
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /** On the render thread: frees the GL objects and the EGL context. */
    public void deinit() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            program = 0;
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
