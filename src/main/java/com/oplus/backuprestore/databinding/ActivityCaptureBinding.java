/*
 * Holds direct references to the views of the capture screen: a surface for the camera preview, a
 * viewfinder overlay and four text tips. A subclass locates each view and hands it to the
 * constructor, which only stores it.
 */
package com.oplus.backuprestore.databinding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.zxing.client.android.ViewfinderView;

public abstract class ActivityCaptureBinding extends ViewDataBinding {
  @NonNull
  public final TextView manualScanTips;

  @NonNull
  public final TextView manualScanTipsCannotScan;

  @NonNull
  public final SurfaceView previewView;

  @NonNull
  public final TextView scanSubTips;

  @NonNull
  public final TextView scanTips;

  @NonNull
  public final ViewfinderView viewfinderView;

  /**
   * Every field is final and set once here; the arguments are taken in field order, so a subclass
   * must pass each view in the position of its matching field.
   */
  public ActivityCaptureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView manualScanTips, TextView manualScanTipsCannotScan, SurfaceView previewView,
      TextView scanSubTips, TextView scanTips, ViewfinderView viewfinderView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.manualScanTips = manualScanTips;
    this.manualScanTipsCannotScan = manualScanTipsCannotScan;
    this.previewView = previewView;
    this.scanSubTips = scanSubTips;
    this.scanTips = scanTips;
    this.viewfinderView = viewfinderView;
  }
}
