package com.google.zxing.client.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.oplus.backuprestore.databinding.ActivityCaptureBinding;
import com.realme.backuprestore.R;

import java.io.File;

import app.log.Logger;

/**
 * The QR scan screen. The camera is a device this build does not drive: the frame it would
 * deliver is the picture file named by the system property "capture.image". The frame is read
 * and decoded (ZXing core) every half second until a QR code is found; its text goes back to the
 * caller as the SCAN_RESULT extra with RESULT_OK.
 */
public class CaptureActivity extends AppCompatActivity {
    private static final String TAG = "CaptureActivity";
    public static final String CAMERA_FRAME_PROPERTY = "capture.image";
    private static final long FRAME_INTERVAL = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActivityCaptureBinding binding;

    private final Runnable scanFrame = new Runnable() {
        @Override
        public void run() {
            String content = QRCodeUtil.decode(readFrame());
            if (TextUtils.isEmpty(content)) {
                handler.postDelayed(this, FRAME_INTERVAL);
                return;
            }
            Logger.d(TAG, "scanned");
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_capture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(scanFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(scanFrame);
    }

    private Bitmap readFrame() {
        String path = System.getProperty(CAMERA_FRAME_PROPERTY);
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
