// Stand-in for androidx.appcompat's AppCompatImageView (not served here): the platform ImageView with the constructor the SDK calls.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
    public AppCompatImageView(Context context) {
        super(context);
    }
}
