/*
 * Binds one group row of a progress list to an IGroupItem and a list of selected names, refreshing
 * only the views whose inputs changed. Each setter stores its value, sets a bit in mDirtyFlags
 * under the object lock and requests a rebind. executeBindings then takes and clears those bits,
 * reads the item once, and pushes titles, visibility and widget state into the views. The bits are
 * 0x1 for the item, 0x2 for the names and 0x4 for a full refresh, so a change to the names alone
 * rebinds only the loading animation.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.coui.appcompat.checkbox.COUICheckBox;
import com.coui.appcompat.imageview.COUIRoundImageView;
import com.coui.appcompat.rotateview.COUIRotateView;
import com.oplus.foundation.activity.adapter.bean.IGroupItem;
import com.oplus.foundation.activity.view.CardSelectedItemView;
import com.oplus.melsaren.utils.DataBindingExt;
import com.realme.backuprestore.R;

import java.util.ArrayList;

public class ItemProgressListGroupLayoutBindingImpl extends ItemProgressListGroupLayoutBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.group_list_item, 10);
    sViewsWithIds.put(R.id.group_title_layout, 11);
    sViewsWithIds.put(R.id.rotate_img_layout, 12);
    sViewsWithIds.put(R.id.checkbox_layout, 13);
  }

  @NonNull
  public final RelativeLayout mboundView0;

  public long mDirtyFlags = -1L;

  public ItemProgressListGroupLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  public ItemProgressListGroupLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (LinearLayout) bindings[13], (View) bindings[7], (RelativeLayout) bindings[10], (RelativeLayout) bindings[11], (COUIRoundImageView) bindings[2], (CardSelectedItemView) bindings[1], (COUIRotateView) bindings[6], (LinearLayout) bindings[12], (COUICheckBox) bindings[8], (LottieAnimationView) bindings[9], (TextView) bindings[5], (TextView) bindings[4], (TextView) bindings[3]
      );
    // Clears the tags mapBindings used to locate the bound views, now that each view is held in a
    // field.
    this.maskView.setTag(null);
    this.groupIcon.setTag(null);
    this.selectedItemView.setTag(null);
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.rotateView.setTag(null);
    this.checkBox.setTag(null);
    this.loadingAnimation.setTag(null);
    this.statusText.setTag(null);
    this.summaryText.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    // Schedules a first full bind; with both values still null, state reads as 0, so statusText is
    // shown and summaryText hidden.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  /**
   * Routes id 3 to setGroupItem and id 4 to setSelectedNames, the same ids those setters announce
   * through notifyPropertyChanged; any other id returns false and nothing is stored.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (3 == variableId) {
      setGroupItem((IGroupItem) variable);
    }
    else if (4 == variableId) {
      setSelectedNames((ArrayList<String>) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setGroupItem(@Nullable IGroupItem GroupItem) {
    this.mGroupItem = GroupItem;
    // The bit is set under the lock because executeBindings reads and clears mDirtyFlags in one
    // locked step; a change that arrives mid-bind leaves a fresh bit and causes another pass.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void setSelectedNames(@Nullable ArrayList<String> SelectedNames) {
    this.mSelectedNames = SelectedNames;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  /**
   * The local field count passed to the parent is 0, so no observed field exists and nothing is
   * marked dirty here.
   */
  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Snapshot and clear together, so the rest of the method works on a local copy while setters
    // can add new bits.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String groupItemGroupTitleGetContextMGroupItemGetTitleGetContextGroupItemDisplayTitleGetContextMGroupItemGetDisplayTitleGetContext = null;
    String groupItemGroupTitleGetContext = null;
    int groupItemState = 0;
    boolean boolGroupItemIsGroupCheckable = false;
    ArrayList<String> selectedNames = mSelectedNames;
    boolean internalMboundView5AndroidStringEmptyMGroupItemGetFileSizeVisibilityInt8Visible = false;
    IGroupItem groupItem = mGroupItem;
    boolean groupItemIsGroupSelected = false;
    int android_stringEmptyMGroupItemGetFileSizeVisibilityMboundView2Android_paddingRight = 0;

    if ((dirtyFlags & 0x7L) != 0) {

                    // Only an item change (0x1) or a full refresh (0x4) re-reads the item; with a
                    // null item the locals keep their defaults, so state counts as 0 and both
                    // titles stay null.
                    if ((dirtyFlags & 0x5L) != 0) {
                        if (groupItem != null) {
                            // read groupItem.displayTitle.getContext()
                            groupItemGroupTitleGetContextMGroupItemGetTitleGetContextGroupItemDisplayTitleGetContextMGroupItemGetDisplayTitleGetContext = groupItem.getDisplayTitle(getRoot().getContext());
                            // read groupItem.groupTitle.getContext()
                            groupItemGroupTitleGetContext = groupItem.getGroupTitle(getRoot().getContext());
                            // read groupItem.state
                            groupItemState = groupItem.getState();
                            // read groupItem.isGroupSelected()
                            groupItemIsGroupSelected = groupItem.isGroupSelected();
                        }

                        // Stores the selected result in the local copy as 0x100 or 0x80; these
                        // extra bits are never written back to mDirtyFlags.
                        if ((dirtyFlags & 0x5L) != 0) {
                            if (groupItemIsGroupSelected) {
                                    dirtyFlags |= 0x100L;
                            }
                            else {
                                    dirtyFlags |= 0x80L;
                            }
                        }

                        // read groupItem.state == 0
                        internalMboundView5AndroidStringEmptyMGroupItemGetFileSizeVisibilityInt8Visible = (groupItemState) == (0);
                        // Records state == 0 as 0x40 and any other state as 0x20; only 0x20 allows
                        // the isGroupCheckable read below.
                        if ((dirtyFlags & 0x5L) != 0) {
                            if(internalMboundView5AndroidStringEmptyMGroupItemGetFileSizeVisibilityInt8Visible) {
                                    dirtyFlags |= 0x40L;
                            }
                            else {
                                    dirtyFlags |= 0x20L;
                            }
                        }
                    }
    }

    // isGroupCheckable is asked only when state is not 0; when state is 0 the row counts as
    // checkable without the call.
    if ((dirtyFlags & 0x20L) != 0) {
        if (groupItem != null) {
            // read groupItem.isGroupCheckable()
            boolGroupItemIsGroupCheckable = groupItem.isGroupCheckable();
        }
    }

    if ((dirtyFlags & 0x5L) != 0) {
        // Example: state 2 with isGroupCheckable false sets 0x20, reads false, adds 0x8 and hides
        // statusText; state 0 sets 0x40, skips the call, forces true and shows statusText.
        if (internalMboundView5AndroidStringEmptyMGroupItemGetFileSizeVisibilityInt8Visible) {
            boolGroupItemIsGroupCheckable = true;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            if (boolGroupItemIsGroupCheckable) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }

        // read groupItem.state == 0 || groupItem.isGroupCheckable() ? View.VISIBLE : View.GONE
        android_stringEmptyMGroupItemGetFileSizeVisibilityMboundView2Android_paddingRight = boolGroupItemIsGroupCheckable ? View.VISIBLE : View.GONE;
    }

    if ((dirtyFlags & 0x5L) != 0) {
            DataBindingExt.bindDividerState(this.maskView, groupItem);
            DataBindingExt.bindItemSrc(this.groupIcon, groupItem, 0);
            DataBindingExt.bindBackgroundState(this.selectedItemView, groupItem);
            DataBindingExt.bindRotateState(this.rotateView, groupItem);
            DataBindingExt.bindCheckState(this.checkBox, groupItem);
            this.statusText.setVisibility(android_stringEmptyMGroupItemGetFileSizeVisibilityMboundView2Android_paddingRight);
            TextViewBindingAdapter.setText(this.summaryText, groupItemGroupTitleGetContext);
            this.summaryText.setVisibility(groupItemIsGroupSelected ? View.VISIBLE : View.GONE);
            TextViewBindingAdapter.setText(this.titleText, groupItemGroupTitleGetContextMGroupItemGetTitleGetContextGroupItemDisplayTitleGetContextMGroupItemGetDisplayTitleGetContext);
    }
    // The loading animation depends on both the item and the names, so it is rebound on any of the
    // three bits, including a names-only change.
    if ((dirtyFlags & 0x7L) != 0) {
            DataBindingExt.bindItemState(this.loadingAnimation, groupItem, selectedNames);
    }
  }
}
