/*
 * Stand-in for the Holder of the banner library, written for this app from its callers. One page
 * of a ConvenientBanner: createView makes the page's view, then UpdateUI fills it with that
 * page's data.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
