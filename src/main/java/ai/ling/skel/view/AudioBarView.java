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

    /** It shows nothing, so it takes no room (a plain View would fill its row). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
    }
}
