/*
 * Holds a web view that shows a questionnaire and the frame layout around it; a subclass finds
 * both in the inflated layout and the constructor stores them unchanged.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityQuestionnaireActivityBinding extends ViewDataBinding {
  @NonNull
  public final WebView questionnaireView;

  @NonNull
  public final FrameLayout questionnaireViewRoot;

  public ActivityQuestionnaireActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, WebView questionnaireView, FrameLayout questionnaireViewRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.questionnaireView = questionnaireView;
    this.questionnaireViewRoot = questionnaireViewRoot;
  }
}
