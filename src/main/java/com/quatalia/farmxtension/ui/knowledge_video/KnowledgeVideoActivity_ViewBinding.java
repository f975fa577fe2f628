/*
 * Sets the activity's mListVideo field to the list_video LinearLayout in its view tree, and unbind
 * clears it exactly once.
 */
package com.quatalia.farmxtension.ui.knowledge_video;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatalia.farmxtension.R;

/**
 * Binds KnowledgeVideoActivity's annotated field to its layout view and clears it again in unbind.
 */
public class KnowledgeVideoActivity_ViewBinding implements Unbinder {
  private KnowledgeVideoActivity target;

  @UiThread
  public KnowledgeVideoActivity_ViewBinding(KnowledgeVideoActivity target) {
    // The decor view is the search root, so list_video may sit anywhere in the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KnowledgeVideoActivity_ViewBinding(KnowledgeVideoActivity target, View source) {
    this.target = target;

    target.mListVideo = Utils.findRequiredViewAsType(source, R.id.list_video, "field 'mListVideo'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KnowledgeVideoActivity target = this.target;
    // Calling unbind after the bindings are cleared throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListVideo = null;
  }
}
