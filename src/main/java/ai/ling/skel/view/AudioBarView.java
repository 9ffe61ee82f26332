package ai.ling.skel.view;

import android.content.Context;
import android.view.View;

/**
 * The audio bar at the right end of a title bar.
 */
public class AudioBarView extends View {

    public AudioBarView(Context context) {
        super(context);
    }
}
