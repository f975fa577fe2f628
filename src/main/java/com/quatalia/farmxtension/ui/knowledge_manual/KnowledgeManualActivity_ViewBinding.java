/*
 * Looks up two LinearLayouts in the activity's view tree and stores them in its fields when
 * constructed. unbind sets the fields to null again, and it may run once only.
 */
package com.quatalia.farmxtension.ui.knowledge_manual;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatalia.farmxtension.R;

/**
 * Binds KnowledgeManualActivity's annotated fields to its layout views and clears them again in
 * unbind.
 */
public class KnowledgeManualActivity_ViewBinding implements Unbinder {
  private KnowledgeManualActivity target;

  @UiThread
  public KnowledgeManualActivity_ViewBinding(KnowledgeManualActivity target) {
    // Searches the whole window, from the decor view down.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KnowledgeManualActivity_ViewBinding(KnowledgeManualActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a LinearLayout, naming
    // the field in the message.
    target.mListManual = Utils.findRequiredViewAsType(source, R.id.list_manual, "field 'mListManual'", LinearLayout.class);
    target.layEmpty = Utils.findRequiredViewAsType(source, R.id.layEmpty, "field 'layEmpty'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KnowledgeManualActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what lets a repeated call be detected.
    this.target = null;

    target.mListManual = null;
    target.layEmpty = null;
  }
}
