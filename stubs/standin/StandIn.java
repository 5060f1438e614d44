// Stand-in: shared helpers of the ad SDK stand-ins in stubs/ (Google Mobile Ads, GDT, TouTiao).
// Not part of any real SDK.
package standin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StandIn {
    private StandIn() {
    }

    /** Every answer of a stand-in reaches its caller through the main looper, never inside the call. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** An id that starts with "nofill" gets no ad; any other id fills. */
    public static boolean fills(String id) {
        return id == null || !id.startsWith("nofill");
    }

    /** The ad a filled banner-style view shows: a solid full-width block with the platform's word. */
    public static View placeholder(Context context, int color, String word, int heightDp) {
        TextView block = new TextView(context);
        block.setBackgroundColor(color);
        block.setTextColor(Color.WHITE);
        block.setGravity(Gravity.CENTER);
        block.setText(word);
        int height = (int) (heightDp * context.getResources().getDisplayMetrics().density);
        block.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return block;
    }
}
