/*
 * Shows a member's album, received in the contactList extra. AlbumAdapter draws a grid of
 * thumbnails, and the picture picked by tapping one is shown full size above it. Both views are
 * loaded by the shared ImageLoader with the same options, and each path in a row is appended to
 * UserFunctions.website.
 */
package com.valretra.isnsocial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretra.imageloader.core.DisplayImageOptions;
import com.valretra.imageloader.core.ImageLoader;
import com.valretra.imageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import library.UserFunctions;

/**
 * A member's album (ilotr, ulotr), from Profile.galleynow: getAlbum's rows (idpic, photo, thumb;
 * paths under the site) as a grid of thumbnails; the chosen picture is shown full size above it.
 */
public class galleryp extends Activity {
	ArrayList<HashMap<String, String>> album;
	ImageView bigpic;
	GridView gridview;
	DisplayImageOptions options;
	public static ImageLoader imageLoader;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryp);
		Intent i = getIntent();
		// Each row must carry thumb and photo, and showpic(0) below needs at least one row.
		album = (ArrayList<HashMap<String, String>>) i.getSerializableExtra("contactList");
		((TextView) findViewById(R.id.usernamet)).setText(i.getStringExtra("ulotr"));
		((TextView) findViewById(R.id.ilotr)).setText("#" + i.getStringExtra("ilotr"));
		((TextView) findViewById(R.id.rating)).setText(i.getStringExtra("rating"));

		// Shared by the big picture and the thumbnails, and cached in memory and on disk. RGB_565
		// uses two bytes per pixel instead of ARGB_8888's four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		bigpic = (ImageView) findViewById(R.id.bigpic);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new AlbumAdapter());
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showpic(position);
			}
		});
		// The first picture is shown at once, before any tap.
		showpic(0);
	}

	/** Shows the album's picture at position full size. */
	void showpic(int position) {
		imageLoader.displayImage(UserFunctions.website + album.get(position).get("photo"), bigpic, options);
	}

	public void goback(View v) {
		finish();
	}

	public void gohome(View v) {
		Intent newActivity = new Intent(getApplicationContext(), DashboardActivity.class);
		newActivity.putExtra("itemsel", "100");
		startActivity(newActivity);
		finish();
	}

	/** The album's thumbnails. */
	private class AlbumAdapter extends BaseAdapter {
		public int getCount() {
			return album.size();
		}

		public Object getItem(int position) {
			return album.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView thumb = (ImageView) convertView;
			// A recycled view is reused as it is; only a new one gets its size and crop mode.
			if (thumb == null) {
				thumb = new ImageView(galleryp.this);
				// Converts 80 dp to pixels: at density 2.0 the cell is 160 px high, and its width
				// fills the column.
				int size = (int) (80 * getResources().getDisplayMetrics().density);
				thumb.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// Loaded on every call, so a recycled view never keeps the thumbnail of the position
			// it showed before.
			imageLoader.displayImage(UserFunctions.website + album.get(position).get("thumb"), thumb, options);
			return thumb;
		}
	}
}
