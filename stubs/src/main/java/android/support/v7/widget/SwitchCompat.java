// Stand-in for appcompat-v7's android.support.v7.widget.SwitchCompat (appcompat is not served by Maven Central).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** Switch widget, backed by the platform Switch; made from layouts. */
public class SwitchCompat extends Switch {
    /**
     * Unlike appcompat's, this extends Switch and lacks SwitchCompat(Context).
     */
    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
