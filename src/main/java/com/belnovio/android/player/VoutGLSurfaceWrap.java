/*
 * Java side of a native renderer. One lazily created shared instance keeps a native handle, set
 * through setNativeHandle, and passes it as the first argument of every native call it forwards.
 * It forwards touch input, accelerometer and gyroscope readings, and display settings such as
 * image type, input mode and video aspect. Render mode is tracked in Java and sent to native code
 * only when toggled.
 */
package com.belnovio.android.player;

import com.belnovio.android.render.RenderHelper;
import com.belnovio.android.util.Utility;

public class VoutGLSurfaceWrap {
   /**
    * Shared instance, built on the first getInstance call and reused after that.
    */
   private static VoutGLSurfaceWrap instance = null;
   /**
    * Created when the wrapper is constructed, from the context held by Utility.
    */
   private RenderHelper renderHelper = RenderHelper.getInstance(Utility.getContext());
   /**
    * Zero means no handle has been set, which hasNativeHandle checks. Forwarding methods pass it
    * to native code even when it is zero.
    */
   private long nativeHandle = 0;
   /**
    * Starts at 1. Only toggleRenderMode and resetRenderMode change it.
    */
   private int renderMode = 1;

   public static VoutGLSurfaceWrap getInstance()
   {
      if(instance == null)
      {
        instance = new VoutGLSurfaceWrap();
      }
      return instance;
   }

   public final RenderHelper getRenderHelper()
   {
	   return renderHelper;
   }

	public final void setNativeHandle(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	/**
	 * 鼠标按下交互
	 */
	public final void sendMouseDown(int xPosition,int yPosition)
	{
		nativeOnMouseDown(nativeHandle, xPosition, yPosition);
	}

	/**
	 * 鼠标移动交互
	 */
	public final void sendMouseMove(int xPosition,int yPosition)
	{
		nativeOnMouseMove(nativeHandle, xPosition, yPosition);
	}

	/**
	 * 鼠标抬起交互
	 */
	public final void sendMouseUp()
	{
		nativeOnMouseUp(nativeHandle);
	}

	/**
	 * 加速器移动
	 * @param timeStamp 系统时间戳 纳秒
	 */
	public final void sendAccelerometer(float x, float y, float z, long timeStamp) {
		// The nanosecond timestamp is scaled to seconds as a float before crossing to native code.
		// For example, 2,500,000,000 ns becomes 2.5.
		nativeOnAccelerometer(nativeHandle, x, y, z, timeStamp * 0.000000001f);
	}

	/**
	 * 陀螺仪移动
	 * @param timeStamp 系统时间戳 纳秒
	 */
	public final void sendGyroscope(float x, float y, float z, long timeStamp) {
		// Same conversion as the accelerometer: nanoseconds are multiplied by 1e-9, so native code
		// receives seconds.
		nativeOnGyroscope(nativeHandle, x, y, z, timeStamp * 0.000000001f);
	}

	/**
	 * 判断是否已设置本地句柄
	 */
	public final boolean hasNativeHandle()
	{
		return nativeHandle != 0;
	}

	/**
	 * Resets only the Java copy to 1. Native code is not told, so the two can differ until the
	 * next toggle.
	 */
	public final void resetRenderMode() {
	   renderMode = 1;
	}

	/**
	 * 切换显示模式
	 */
	public final void toggleRenderMode()
	{
	   // Flips between 0 and 1, so 1 becomes 0, then pushes the new value to native code with the
	   // stored handle.
	   renderMode = renderMode == 0 ? 1 : 0;
	   nativeSetRenderMode(nativeHandle, renderMode);
	}

	/**
	 * 获取显示模式
	 */
	public final int getRenderMode()
	{
	   return renderMode;
	}

	/**
	 * 设置图像类型
	 */
	public final void setImageType(int imageType) {
		nativeSetImageType(nativeHandle, imageType);
	}

	/**
	 * 设置输入模式
	 */
	public final void setInputMode(int inputMode) {
		nativeSetInputMode(nativeHandle, inputMode);
	}

	/**
	 * 设置视频宽高比例
	 */
	public final void setVideoAspect(float videoAspect) {
		nativeSetVideoAspect(nativeHandle, videoAspect);
	}

	/**
	 * 【调用底层C】   surface创建时调用
	 * @param width surface宽度
	 * @param height surface高度
	 * @return long
	 */
	public native long nativeOnCreate(int width, int height);

	/**
	 * 【调用底层C】  surface销毁时调用
	 */
	public native void nativeOnDestroy(long nativeHandle);

	/**
	 * 【调用底层C】  surface大小改变时调用
	 * @param width surface宽度
	 * @param height surface高度
	 */
	public native void nativeOnSurfaceChanged(long nativeHandle, int width,
			int height);

	/**
	 * 【调用底层C】   绘制一帧
	 */
	public native void nativeOnDrawFrame(long nativeHandle);

	/**
	 * 【调用底层C】  设置视频纹理
	 */
	public native void nativeSetVideoTexture(long nativeHandle, int videoTexture);

	public native void nativeOnMouseDown(long nativeHandle,int xPosition,int yPosition);

	public native void nativeOnMouseMove(long nativeHandle,int xPosition,int yPosition);

	public native void nativeOnMouseUp(long nativeHandle);

	/**
	 * The timeStamp here is already in seconds, converted by sendAccelerometer. nativeOnGyroscope
	 * below receives seconds the same way.
	 */
	public native void nativeOnAccelerometer(long nativeHandle,float x,float y,float z,float timeStamp);

	public native void nativeOnGyroscope(long nativeHandle,float x,float y,float z,float timeStamp);

	/**
	 * 【调用底层C】  传递头部视图矩阵
	 */
	public native void nativeOnLastHeadView(long nativeHandle, float[] matrix);

	/**
	 * Called by toggleRenderMode with the mode value already stored in renderMode.
	 */
	public native void nativeSetRenderMode(long nativeHandle,int mode);

	public native void nativeSetImageType(long nativeHandle, int imageType);

	public native void nativeSetInputMode(long nativeHandle, int inputMode);

	public native void nativeSetVideoAspect(long nativeHandle, float videoAspect);

}
