// Stand-in for the ads SDK's banner: a plain empty view that the layout holds; nothing is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No banner is fetched: the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
