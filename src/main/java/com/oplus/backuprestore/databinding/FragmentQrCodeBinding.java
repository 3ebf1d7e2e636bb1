/*
 * Holds final references to the included app bar binding, the container layout and three stub
 * proxies, all resolved by the concrete subclass and stored once by the constructor.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;

public abstract class FragmentQrCodeBinding extends ViewDataBinding {
  @NonNull
  public final AppbarWithDividerLayoutBinding appbarLayout;

  @NonNull
  public final RelativeLayout containerLayout;

  /**
   * Each stub proxy yields a view and a binding only after its stub is inflated; before that
   * getBinding returns null.
   */
  @NonNull
  public final ViewStubProxy qrcodeStubAndroid;

  @NonNull
  public final ViewStubProxy qrcodeStubAndroidOther;

  @NonNull
  public final ViewStubProxy qrcodeStubIphone;

  public FragmentQrCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppbarWithDividerLayoutBinding appbarLayout, RelativeLayout containerLayout,
      ViewStubProxy qrcodeStubAndroid, ViewStubProxy qrcodeStubAndroidOther,
      ViewStubProxy qrcodeStubIphone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbarLayout = appbarLayout;
    this.containerLayout = containerLayout;
    this.qrcodeStubAndroid = qrcodeStubAndroid;
    this.qrcodeStubAndroidOther = qrcodeStubAndroidOther;
    this.qrcodeStubIphone = qrcodeStubIphone;
  }
}
