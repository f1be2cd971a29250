// Stand-in for the ad network's native ad: it never fills, so the shimmer stops and hides.
package helpers;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

public class ShimmerAd {
    public ShimmerAd(Context context, FrameLayout container, ShimmerFrameLayout shimmer) {
        shimmer.stopShimmer();
        shimmer.setVisibility(View.GONE);
    }
}
