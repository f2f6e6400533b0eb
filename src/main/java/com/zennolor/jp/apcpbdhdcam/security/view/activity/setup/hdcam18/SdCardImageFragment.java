/*
 * Shows one of four images, chosen by a page position given to newInstance. The position travels
 * in the argument Bundle under "pos" and is read back in onCreate. onCreateView maps positions 0
 * to 3 to the four images, and any other value shows the first one.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setup.hdcam18;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;

public class SdCardImageFragment extends Fragment
{
	private int position;

	//newInstance constructor for creating fragment with arguments
	public static SdCardImageFragment newInstance(int position)
	{
		// Keeping the position in the arguments, not in a constructor field, lets it survive when
		// the framework recreates the fragment through its no-argument constructor.
		SdCardImageFragment f = new SdCardImageFragment();
		Bundle b = new Bundle();
		b.putInt("pos", position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments holds "pos" only for instances built by newInstance, so the fragment should
		// always be created through that method.
		position = getArguments().getInt("pos");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//Inflate the layout holding the SD card image.
		View v = inflater.inflate(R.layout.hdcam18_image_sd_card_fragment, container, false);
		ImageView imgSd = (ImageView) v.findViewById(R.id.img_sd);
		// Positions 0 to 3 pick one of the four images, and any other value falls back to the
		// first.
		switch (position)
		{
			case 0:
				imgSd.setImageResource(R.drawable.floorcam_sdset_1st);

				break;
			case 1:
				imgSd.setImageResource(R.drawable.floorcam_sdset_2nd);
				break;

			case 2:
				imgSd.setImageResource(R.drawable.floorcam_sdset_3rd);
				break;

			case 3:
				imgSd.setImageResource(R.drawable.floorcam_sdset_4th);
				break;
			default:
				imgSd.setImageResource(R.drawable.floorcam_sdset_1st);
				break;
		}
		//Return the View for the page
		return v;
	}
}
