/*
 * Horizontal scrolling tab bar with one inflated tab per ViewPager page, kept in step both ways. A
 * tap moves the pager. A page change marks its tab selected, scrolls it toward the centre and
 * redraws the indicator line, which the inner TabStrip draws from the shared selected index and
 * colour array. setCustomTabView, and setDistributeEvenly if wanted, must be called before
 * setViewPager, because that is where the tabs are built.
 */
package it.cymeren.omniaapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.cymeren.utility.Log;

/**
 * Striscia orizzontale di tab costruita dai titoli delle pagine del ViewPager:
 * il tocco su una tab mostra la sua pagina, la tab della pagina selezionata ha una linea colorata sotto.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private static final String tag = SlidingTabLayout.class.getName();

	private final TabStrip strip;

	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private boolean distributeEvenly;

	private ViewPager viewPager;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the strip to at least the scroll view's width, so evenly
		// weighted tabs can share the full width.
		setFillViewport(true);
		strip = new TabStrip(context);
		addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setSelectedIndicatorColors(int... colors) {
		strip.colori = colors;
		strip.invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Tabs are rebuilt from scratch, one per adapter page. The inflated layout must contain a
		// TextView with id tabViewTextViewId.
		strip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
			((TextView) tabView.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
			if (distributeEvenly) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				// Zero width with weight 1 splits the strip's width equally among all tabs.
				lp.width = 0;
				lp.weight = 1;
			}
			final int posizione = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SlidingTabLayout.this.viewPager.setCurrentItem(posizione);
				}
			});
			strip.addView(tabView);
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selezionaTab(position);
			}
		});
		selezionaTab(viewPager.getCurrentItem());
	}

	private void selezionaTab(int position) {
		Log.d(tag, "[selezionaTab] Tab selezionata: " + position);
		for (int i = 0; i < strip.getChildCount(); i++) {
			strip.getChildAt(i).setSelected(i == position);
		}
		strip.selezionata = position;
		strip.invalidate();
		View tab = strip.getChildAt(position);
		if (tab != null) {
			// Centres the tab in the view: a 200 px tab at left 600 in a 1000 px view scrolls to
			// 600 − 400 = 200.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	/** Contenitore delle tab che disegna la linea sotto la tab selezionata. */
	private static class TabStrip extends LinearLayout {

		private final Paint paint = new Paint();
		private final int spessore;
		private int[] colori = {0xFF33B5E5};
		private int selezionata;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			// 3 dp converted to pixels, for example 9 px at density 3.
			spessore = (int) (3 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View tab = getChildAt(selezionata);
			if (tab == null || colori.length == 0) return;
			// Colours cycle by tab index: with two colours, tabs 0, 2 and 4 use the first and tabs
			// 1 and 3 the second.
			paint.setColor(colori[selezionata % colori.length]);
			canvas.drawRect(tab.getLeft(), getHeight() - spessore, tab.getRight(), getHeight(), paint);
		}
	}
}
