/*
 * Holds typed references to the views of one group row in a progress list, plus two bindable
 * values: a group item and a list of selected names. The constructor assigns each view once to a
 * final field. New values go through the abstract setters; the implementing class records the
 * value, marks it dirty and requests a rebind. The getters return whatever was last stored, which
 * is null until a setter runs.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.coui.appcompat.checkbox.COUICheckBox;
import com.coui.appcompat.imageview.COUIRoundImageView;
import com.coui.appcompat.rotateview.COUIRotateView;
import com.oplus.foundation.activity.adapter.bean.IGroupItem;
import com.oplus.foundation.activity.view.CardSelectedItemView;

import java.util.ArrayList;

public abstract class ItemProgressListGroupLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout checkboxLayout;

  @NonNull
  public final View maskView;

  @NonNull
  public final RelativeLayout groupListItem;

  @NonNull
  public final RelativeLayout groupTitleLayout;

  @NonNull
  public final COUIRoundImageView groupIcon;

  @NonNull
  public final CardSelectedItemView selectedItemView;

  @NonNull
  public final COUIRotateView rotateView;

  @NonNull
  public final LinearLayout rotateImgLayout;

  @NonNull
  public final COUICheckBox checkBox;

  @NonNull
  public final LottieAnimationView loadingAnimation;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView titleText;

  /**
   * Last item passed to setGroupItem; getGroupItem returns it as is, so callers must handle null
   * before the first set.
   */
  @Bindable
  public IGroupItem mGroupItem;

  /**
   * Last list passed to setSelectedNames; null until set.
   */
  @Bindable
  public ArrayList<String> mSelectedNames;

  public ItemProgressListGroupLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout checkboxLayout, View maskView,
      RelativeLayout groupListItem, RelativeLayout groupTitleLayout, COUIRoundImageView groupIcon,
      CardSelectedItemView selectedItemView, COUIRotateView rotateView,
      LinearLayout rotateImgLayout, COUICheckBox checkBox, LottieAnimationView loadingAnimation,
      TextView statusText, TextView summaryText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxLayout = checkboxLayout;
    this.maskView = maskView;
    this.groupListItem = groupListItem;
    this.groupTitleLayout = groupTitleLayout;
    this.groupIcon = groupIcon;
    this.selectedItemView = selectedItemView;
    this.rotateView = rotateView;
    this.rotateImgLayout = rotateImgLayout;
    this.checkBox = checkBox;
    this.loadingAnimation = loadingAnimation;
    this.statusText = statusText;
    this.summaryText = summaryText;
    this.titleText = titleText;
  }

  /**
   * The implementation stores the item in mGroupItem before scheduling a rebind, so getGroupItem
   * already returns the new value when this call returns.
   */
  public abstract void setGroupItem(@Nullable IGroupItem groupItem);

  @Nullable
  public IGroupItem getGroupItem() {
    return mGroupItem;
  }

  public abstract void setSelectedNames(@Nullable ArrayList<String> selectedNames);

  @Nullable
  public ArrayList<String> getSelectedNames() {
    return mSelectedNames;
  }
}
