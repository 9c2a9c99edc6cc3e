/*
 * A BaseGLView that adds only pass-through constructors and a static helper that fits a logical
 * width and height into a 16:9 to 19.5:9 range.
 */
package jp.co.mellenex.abyss;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import jp.co.mellenex.fw.BaseGLView;

public class MainView
        extends BaseGLView {
    //////////////////////////////////////////
    // constructors
    //////////////////////////////////////////

    public MainView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MainView(Context context) {
        super(context);
    }

    public MainView(Context context, AttributeSet attributeSet, int defaultStyleAttributeId) {
        super(context, attributeSet, defaultStyleAttributeId);
    }

    //
    // fits the size into the 16:9 to 19.5:9 aspect range
    //
    static public Point computeFitSize(int nativeLogicalWidth, int nativeLogicalHeight) {
        Point result = new Point();
        // Example: 1920x1080 gives 17280 >= 17280, so y becomes 1920*0.5625+0.5 = 1080.5,
        // truncated to 1080. For 2400x1080, 19.5*1080 = 21060 < 21600, so x becomes
        // 1080*2.1666667+0.5 = 2340.5, truncated to 2340.
        if (nativeLogicalHeight * 16 >= nativeLogicalWidth * 9) {
            // 縦長の場合は、幅を基準にする.
            result.y = (int) (nativeLogicalWidth * 0.5625f + 0.5f);
            result.x = nativeLogicalWidth;
        } else {
            // 横長の場合は、高さを基準にする.
            result.x = (19.5f * nativeLogicalHeight < nativeLogicalWidth * 9) ? (int) (nativeLogicalHeight * 2.1666667f + 0.5f) : nativeLogicalWidth;
            result.y = nativeLogicalHeight;
        }

        return result;
    }
}
