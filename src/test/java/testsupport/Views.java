package testsupport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The views that a screen shows, looked up as a player sees them. */
public final class Views {

    private Views() {
    }

    /** Adds the views of the type in the tree under the view to the list, in drawing order. */
    public static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** The view of the type on the screen whose text or hint is the given text. */
    public static <T extends TextView> T labelled(Activity screen, Class<T> type, String text) {
        for (T view : find(screen.getWindow().getDecorView(), type, new ArrayList<>())) {
            if (text.contentEquals(view.getText()) || (view.getHint() != null && text.contentEquals(view.getHint()))) {
                return view;
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " " + text);
    }
}
