/*
 * A WebView that carries its own horizontal progress bar as a child view, handed out through
 * getProgressBar so a chrome client can drive it. When the page scrolls, the bar moves to the
 * scroll offset so it stays at the top of the visible area.
 */
package cn.uc.un.sdk.core.progress;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public final class ProgressWebView extends WebView{

	private ProgressBar progressBar;

	public ProgressWebView(final Context context) {
		super(context);
		progressBar = new ProgressBar(context, null,	android.R.attr.progressBarStyleHorizontal);
		// Full width, 5 pixels high, placed at 0,0 in content coordinates.
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5, 0, 0);
		progressBar.setLayoutParams(lp);
		addView(progressBar);
	}
	public final ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	protected final void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
