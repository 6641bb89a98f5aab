// Stand-in for castorflex's CircularProgressBar (not served by any registry here): a progress view usable from XML;
// dialog/Progress only uses it as a View.
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
