// Stand-in for the ad network's banner: it never fills, so its container is hidden.
package helpers;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BannerAd {
    public BannerAd(Context context, FrameLayout container) {
        container.setVisibility(View.GONE);
    }
}
