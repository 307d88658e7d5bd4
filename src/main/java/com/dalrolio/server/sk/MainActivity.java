/*
 * Hosts the app: it builds the menu, creates the page manager with Home first, and routes the home
 * button, back key and purchase result between the menu and the pages. Choosing a server saves it
 * as last_opened_server, tells Home through message 50 and reloads the title and weather, all of
 * which read that saved value. Weather comes back asynchronously through handleMessage with code
 * 41.
 */
package com.dalrolio.server.sk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.android.vending.billing.BillingService;
import com.dalrolio.fragments.About;
import com.dalrolio.fragments.Home;
import com.dalrolio.fragments.PaidContent;
import com.dalrolio.fragments.Settings;
import com.dalrolio.server.helpers.UrlGetter;
import com.dalrolio.services.ThreadsPooler;
import com.dalrolio.simpleinappbillingv3.AppProperties;
import com.dalrolio.simpleinappbillingv3.PurchaseAppActivity;
import com.dalrolio.simpleinappbillingv3.domain.items.FullAppVersion;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the pages in one ViewPager, with Home as the root page, and the sliding menu of servers,
 * Settings and About over them. Server ids are the menu positions counted from 1; only the first
 * server is free.
 */
public class MainActivity extends SherlockFragmentActivity implements Handler.Callback {

	/**
	 * Matches the purchase's answer in onActivityResult.
	 */
	private static final int PURCHASE_REQUEST = 1;

	/**
	 * Public so pages and tests can move between pages; chooseServer treats page 0 as the Home
	 * given in onCreate.
	 */
	public WsdFragmentManager fragmentMan;

	private SharedPreferences shPrefs;
	private BillingService billing;
	private View menu;
	private TextView txtWeather;
	private String[] servers;
	/**
	 * While false, showMenu only hides the menu.
	 */
	private boolean slidingMenuEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pages and WsdFragmentManager copy this when they are created, so it comes first.
		WsdApp.mainActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		shPrefs = getSharedPreferences("user_settings", MODE_PRIVATE);
		billing = new BillingService(this, AppProperties.BASE_64_KEY);
		menu = findViewById(R.id.menu);
		txtWeather = (TextView) findViewById(R.id.txtWeather);
		servers = getResources().getStringArray(R.array.servers);
		// Menu rows are the servers, then Settings, then About; with four servers, rows 0–3 choose
		// servers 1–4, row 4 opens Settings and row 5 About.
		List<String> entries = new ArrayList<String>(Arrays.asList(servers));
		entries.add(getString(R.string.settings));
		entries.add(getString(R.string.about));
		ListView menuList = (ListView) findViewById(R.id.menuList);
		menuList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < servers.length) {
					chooseServer(position + 1);
				} else {
					fragmentMan.goToFragment(position == servers.length ? new Settings() : new About());
				}
			}
		});
		getSupportActionBar().setHomeButtonEnabled(true);
		fragmentMan = new WsdFragmentManager(getSupportFragmentManager(), new Home());
		// The pager shows page 0 without calling onPageSelected.
		changeActionBar(fragmentMan.getCurrentFragment());
		loadWeather();
	}

	private void chooseServer(int server) {
		// Locked servers open PaidContent and return before saving, so the previous server stays
		// chosen.
		if (server > 1 && !billing.isOwned(FullAppVersion.SKU)) {
			fragmentMan.goToFragment(new PaidContent());
			return;
		}
		// commit() writes synchronously, and the steps after it read the new value: the title in
		// changeActionBar and the place in loadWeather.
		shPrefs.edit().putInt("last_opened_server", server).commit();
		// Closes the menu, then hands Home message 50 with the server in arg1, called directly
		// rather than posted, so Home must implement Handler.Callback.
		showMenu(false);
		((Handler.Callback) fragmentMan.allFragments.get(0)).handleMessage(new Handler().obtainMessage(50, server, 0));
		changeActionBar(fragmentMan.getCurrentFragment());
		loadWeather();
	}

	/**
	 * The weather of the shown server's place; the first server's while none is saved.
	 */
	private void loadWeather() {
		String[] places = getResources().getStringArray(R.array.server_places);
		// Saved servers count from 1 and none saved is -1, so Math.max maps both none and server 1
		// to index 0 and server 3 to index 2; each entry is split into latitude and longitude at
		// the comma.
		String[] place = places[Math.max(shPrefs.getInt("last_opened_server", -1), 1) - 1].split(",");
		ThreadsPooler weatherLoader = new ThreadsPooler(41, this, this);
		weatherLoader.addParam(new LatLng(Double.parseDouble(place[0]), Double.parseDouble(place[1])));
		weatherLoader.startService(new UrlGetter().getWeatherUrl());
	}

	public boolean handleMessage(Message msg) {
		// A null result leaves the previous weather text.
		if (msg.what == 41 && msg.obj != null) {
			txtWeather.setText((String) msg.obj);
		}
		return false;
	}

	public void showMenu(boolean show) {
		menu.setVisibility(show && slidingMenuEnabled ? View.VISIBLE : View.GONE);
	}

	public void enableSlidingMenu(boolean enable) {
		slidingMenuEnabled = enable;
		if (!enable) {
			showMenu(false);
		}
	}

	/**
	 * Home shows the chosen server's name and opens the menu from the home button; the other pages
	 * show their own name and go up.
	 */
	public void changeActionBar(SherlockFragment page) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(!(page instanceof Home));
		if (page instanceof Home) {
			// Same key and -1 default as loadWeather; with none saved the app name shows.
			int server = shPrefs.getInt("last_opened_server", -1);
			actionBar.setTitle(server > 0 ? servers[server - 1] : getString(R.string.app_name));
		} else {
			// Any other page, Detail included, is titled R.string.detail.
			actionBar.setTitle(page instanceof Settings ? R.string.settings : page instanceof About
					? R.string.about : page instanceof PaidContent ? R.string.full_version : R.string.detail);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		// On the root page the home button toggles the menu; on any other it goes back one page.
		if (fragmentMan.getCurrentItem() == 0) {
			showMenu(menu.getVisibility() != View.VISIBLE);
		} else {
			fragmentMan.goToPreviousFragment();
		}
		return true;
	}

	/**
	 * Back closes an open menu first, then steps back through the pages, and only on page 0 with
	 * the menu closed leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		if (menu.getVisibility() == View.VISIBLE) {
			showMenu(false);
		} else if (fragmentMan.getCurrentItem() > 0) {
			fragmentMan.goToPreviousFragment();
		} else {
			super.onBackPressed();
		}
	}

	public void toPurchaseAppActivityForResult() {
		startActivityForResult(new Intent(this, PurchaseAppActivity.class), PURCHASE_REQUEST);
	}

	/**
	 * After a purchase the user is back on Home, where the locked servers now open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled or failed purchase leaves the pages unchanged, PaidContent included.
		if (requestCode == PURCHASE_REQUEST && resultCode == RESULT_OK) {
			fragmentMan.removeOtherFragments();
		}
	}
}
