/*
 * Shows a fixed homepage picture scaled to the display width, plus one tooltip popup placed near
 * the bottom of the screen. The popup is created once, in a post on the demo container after the
 * view exists, and dismissed in onPause.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.demo;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class HomepageDemoFragment extends DemoFragment {

	private ImageView homepageImage;

	private View container;
	
	public static HomepageDemoFragment newInstance() {
		HomepageDemoFragment fragment = new HomepageDemoFragment();
		return fragment;
	}

	@Override
	public DemoActivity.DemoAction getNextAction() {
		return DemoActivity.DemoAction.DEMO_MENU;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.demo_homepage, parent, false);

		return root;
	}
	
	protected PopupWindow tooltip;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		homepageImage = (ImageView) view.findViewById(R.id.homepage_image);
		container = activity.findViewById(R.id.demo_container);
		
		scaleHomepageImage();
		
		// Deferred with post so the popup is shown against the action bar after the layout pass.
		// The null check keeps it to one popup per fragment.
		container.post(new Runnable() {
			@Override
			public void run() {
				if (tooltip == null) {
					tooltip = createPopup(R.drawable.demo_homepage);
					
					final int screenHeight = getDisplayHeight();
					final int imageHeight = getBitmapHeight(R.drawable.demo_homepage);
					// The tooltip sits one twentieth of the screen height above the bottom.
					// Example: a 1920 px screen with a 600 px bitmap gives 1920-600-96 = 1224.
					final int top = screenHeight - imageHeight - Math.round(screenHeight / 20.0f);
					CameraLogger.logTrace("yoff:" + String.valueOf(top));
					final int imageWidth = getBitmapWidth(R.drawable.demo_homepage);
					final int screenWidth = getDisplayWidth();
					int left;
					// Centres horizontally, e.g. 1080 screen and 800 image gives 140. Images as
					// wide as the screen or wider are pinned at x 0.
					if(imageWidth>=screenWidth) {
						left = 0;
					} else {
						left = Math.round((screenWidth-imageWidth)/2.0f);
					}
					CameraLogger.logTrace("xoff:" + String.valueOf(left));
					tooltip.showAtLocation((View) activity.findViewById(R.id.action_bar), Gravity.TOP | Gravity.LEFT, left, top);
				}
			}
		});
	}
	
	/**
	 * Scales uniformly so the bitmap width matches the display width, e.g. 1080/720 = 1.5 for both
	 * axes. The division is in floating point, so a zero bitmap width gives an infinite scale, not
	 * an exception.
	 */
	private void scaleHomepageImage() {
		homepageImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		Float widthBitmap = Float.valueOf(getBitmapWidth(R.drawable.demo_homepage_image));
		Float widthDisplay = Float.valueOf(getDisplayWidth());
		Float scale = widthDisplay / widthBitmap;

		Matrix matrix = homepageImage.getImageMatrix();
		matrix.reset();
		matrix.postScale(scale, scale);
		homepageImage.setImageMatrix(matrix);
	}
	
	@Override
	public void onPause() {
		// The tooltip is dismissed before the base pause runs.
		dismissPopup(tooltip);  
		super.onPause();
	}
}
