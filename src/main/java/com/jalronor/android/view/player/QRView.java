/*
 * Displays a QR code bitmap in a child image view, becoming visible when given a bitmap and going
 * GONE when hideQrCode is called.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalronor.android.R;

/**
 * 播放器二维码view类
 *
 */
public class QRView extends RelativeLayout {
    private ImageView qrImage;

    public QRView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The image view is looked up only outside the layout editor, so in previews showQrCode
        // finds it null and does nothing.
        if (!isInEditMode()) {
            qrImage = (ImageView)findViewById(R.id.QRImageView);
        }
    }

    public QRView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void showQrCode(Bitmap qrcodebitmap) {
        // A null bitmap, or a call before inflation has resolved the image view, leaves visibility
        // and image unchanged.
        if (qrcodebitmap != null && qrImage != null) {
            setVisibility(View.VISIBLE);
            qrImage.setImageBitmap(qrcodebitmap);
        }
    }

    public final void hideQrCode() {
        setVisibility(View.GONE);
    }
}
