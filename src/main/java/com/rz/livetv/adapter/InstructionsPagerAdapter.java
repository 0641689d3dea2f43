/*
 * Shows each string in the pages list as HTML in a WebView page of a ViewPager. instantiateItem
 * inflates a page layout and sets up its WebView with JavaScript on, long press disabled and a
 * transparent, software-rendered background. It then loads the HTML and adds the layout to the
 * container. That layout is the key object the pager keeps; isViewFromObject matches it by
 * identity and destroyItem removes it.
 */
package com.rz.livetv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.rz.livetv.R;

import java.util.ArrayList;
import java.util.List;

public class InstructionsPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> pages = new ArrayList<String>();
	
	public InstructionsPagerAdapter(Context context, List<String> pages) {
		
		this.context = context;
		this.pages = pages;
	}
	
	@Override
	public int getCount() {
		return pages.size();
	}
	
	/**
	 * The default PagerAdapter answer is POSITION_UNCHANGED, so existing pages are kept when the
	 * data set changes.
	 */
	@Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.lay_pager_item, container, false);
        final WebView webView = (WebView) layout.findViewById(R.id.sysWebViewInstructionsText);
        
        webView.getSettings().setJavaScriptEnabled(true);
        // Consuming the long press by returning true, together with the two calls below, stops
        // text selection and the vibration on a long press.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setBackgroundColor( Color.TRANSPARENT );
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // This call runs on every API level, so the software layer applies below KITKAT as well.
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // The page is loaded once now and again on the next message-loop pass, both times as
        // UTF-8 HTML given in the MIME type.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                webView.loadData( pages.get(position), "text/html; charset=utf-8", null);
            }
        });

        webView.loadData( pages.get(position),"text/html; charset=utf-8", null);
        webView.setScrollbarFadingEnabled(true);
        container.addView(layout);
        
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The root of lay_pager_item must be a RelativeLayout, or this cast and the one in
		// isViewFromObject throw ClassCastException.
		container.removeView((RelativeLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((RelativeLayout) object);
	}
}
