package com.obtario;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the soft keyboard takes room from it (it is measured shorter than it
 * is) or gives it back (it is measured taller).
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {

	public interface IKeyboardChanged {
		void onKeyboardShown();
		void onKeyboardHidden();
	}

	private final List<IKeyboardChanged> keyboardListeners = new ArrayList<IKeyboardChanged>();

	public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
		keyboardListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
		int actualHeight = getHeight();

		if (actualHeight > proposedHeight) {
			for (IKeyboardChanged listener : keyboardListeners) {
				listener.onKeyboardShown();
			}
		} else if (actualHeight < proposedHeight) {
			for (IKeyboardChanged listener : keyboardListeners) {
				listener.onKeyboardHidden();
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
