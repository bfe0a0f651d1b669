package com.jalrerex.bwished;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * TabHost that ignores window focus changes while it has no current view.
 */
public class FixedTabHost extends TabHost {
  public FixedTabHost(Context context) {
    super(context);
  }

  public FixedTabHost(Context context, AttributeSet atts) {
      super(context, atts);
  }

  @Override
  public void dispatchWindowFocusChanged(boolean hasFocus) {
    // Focus changes are dropped while no tab view exists yet.
    if (getCurrentView() != null) {
      super.dispatchWindowFocusChanged(hasFocus);
    }
  }
}
