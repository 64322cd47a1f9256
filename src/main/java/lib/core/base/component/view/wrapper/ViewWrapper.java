package lib.core.base.component.view.wrapper;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtils;

/**
 * Chains the usual set-up of a looked-up view: findViewWrapper("id").setClickListener(this).get().
 * Every call does nothing when the view was not found.
 */
public class ViewWrapper {
    private final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    public View get() {
        return view;
    }

    public ViewWrapper setClickListener(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public ViewWrapper text(String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public ViewWrapper setTextByName(String resName) {
        return text(ResourceUtils.getInstance().getString(resName));
    }

    /**
     * Underlines the text, as links are shown.
     */
    public ViewWrapper underline() {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);
        }
        return this;
    }
}
