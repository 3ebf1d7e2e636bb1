/*
 * Holds the views of an empty state: a relative layout root, a tips text and an animation view. A
 * subclass finds them and the constructor stores each in a final field.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.oplus.anim.EffectiveAnimationView;

public abstract class BackupRestoreEmptyLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView emptyTips;

  @NonNull
  public final EffectiveAnimationView emptyAnimationView;

  /**
   * Arguments follow the field declaration order: root, tips, then animation.
   */
  public BackupRestoreEmptyLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout rootLayout, TextView emptyTips,
      EffectiveAnimationView emptyAnimationView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.emptyTips = emptyTips;
    this.emptyAnimationView = emptyAnimationView;
  }
}
