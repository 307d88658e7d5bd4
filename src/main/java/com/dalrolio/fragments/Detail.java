/*
 * Shows one item on its own page: onCreateView draws what the active list already holds, then
 * starts a load with code 43 whose message makes handleMessage draw the same item again. The
 * setters must run before onCreateView, which uses them to pick the item and build its address.
 * Font size and contrast are read from the saved settings once per view.
 */
package com.dalrolio.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrolio.server.datastructures.DataStore;
import com.dalrolio.server.datastructures.ItemMagazine;
import com.dalrolio.server.helpers.UrlGetter;
import com.dalrolio.server.sk.MainActivity;
import com.dalrolio.server.sk.R;
import com.dalrolio.server.sk.WsdApp;
import com.dalrolio.services.ThreadsPooler;

/**
 * One item of the list. What the list already has shows at once; the full text, the large image
 * and the url arrive with code 43.
 */
public class Detail extends SherlockFragment implements Handler.Callback {

	/**
	 * Copied when the fragment is constructed, so MainActivity.onCreate must already have stored
	 * itself in WsdApp.mainActivity.
	 */
	private MainActivity content = WsdApp.mainActivity;
	private String tag = "Detail";
	private View view;
	private int categoryId;
	private int itemId;
	/**
	 * Index into DataStore.getActItems(); a value outside that list makes onCreateView throw
	 * IndexOutOfBoundsException.
	 */
	private int relativeItemId;
	private ItemMagazine item;
	private TextView txt1;
	private TextView txt2;
	private TextView txt3;
	private ImageView img1;

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * The item's position in the active list.
	 */
	public void setRelativeItemId(int relativeItemId) {
		this.relativeItemId = relativeItemId;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(tag, "onCreateView() item : " + itemId);
		view = inflater.inflate(R.layout.detail, container, false);
		txt1 = (TextView) view.findViewById(R.id.txt1);
		img1 = (ImageView) view.findViewById(R.id.img1);
		txt2 = (TextView) view.findViewById(R.id.txt2);
		txt3 = (TextView) view.findViewById(R.id.txt3);
		SharedPreferences shPrefs = content.getSharedPreferences("user_settings", android.content.Context.MODE_PRIVATE);
		// The saved font_size, 2 when none is saved, indexes Settings.intDimens; only the long
		// text gets the chosen size.
		txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(Settings.intDimens[shPrefs.getInt("font_size", 2)]));
		// Selected state on the whole page stands for high contrast, off by default.
		view.setSelected(shPrefs.getBoolean("high_contrast_mode", false));
		txt3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reachable only while txt3 is visible, which showItem allows only when the item
				// has a url.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
			}
		});
		item = DataStore.getInstance().getActItems().get(relativeItemId);
		showItem();
		ThreadsPooler itemLoader = new ThreadsPooler(43, content, this);
		itemLoader.addParam(itemId);
		itemLoader.startService(new UrlGetter().getItemUrl(categoryId, itemId));
		return view;
	}

	private void showItem() {
		txt1.setText(item.getTitle());
		txt2.setText(item.getFullDescription() != null ? item.getFullDescription() : item.getShortDescription());
		img1.setImageBitmap(item.getLargeImage() != null ? item.getLargeImage() : item.getSmallImage());
		txt3.setVisibility(item.getUrl() != null ? View.VISIBLE : View.GONE);
	}

	public boolean handleMessage(Message msg) {
		// Skips code 43 before a view exists, as showItem writes to its views; it rereads the same
		// item object, so loaded values show only if they were set on it.
		if (msg.what == 43 && view != null) {
			showItem();
		}
		return false;
	}
}
