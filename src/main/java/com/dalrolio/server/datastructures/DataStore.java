/*
 * Application-wide singleton shared by the loader and the pages: items are kept by id so a later
 * load can find them again, and the active list keeps the order they were added in.
 */
package com.dalrolio.server.datastructures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every item loaded so far by id, and the items of the last loaded list in order. The loader
 * fills it on a background thread while the list reads it, so access is synchronized.
 */
public class DataStore {

	private static DataStore instance;

	public Map<Integer, ItemMagazine> allItems = new HashMap<Integer, ItemMagazine>();

	// the active list, in the order the loader adds them
	public List<ItemMagazine> tmpItems = new ArrayList<ItemMagazine>();

	/**
	 * Created lazily under the class lock, so two threads can't create two stores.
	 */
	public static synchronized DataStore getInstance() {
		if (instance == null) {
			instance = new DataStore();
		}
		return instance;
	}

	public synchronized ItemMagazine getItem(int id) {
		return allItems.get(id);
	}

	public synchronized void addItem(ItemMagazine item) {
		// An item whose id is already stored replaces the earlier one.
		allItems.put(item.getId(), item);
	}

	public synchronized void addActItem(ItemMagazine item) {
		tmpItems.add(item);
	}

	/**
	 * A copy, so that the list shown keeps its size until the next notification.
	 */
	public synchronized List<ItemMagazine> getActItems() {
		return new ArrayList<ItemMagazine>(tmpItems);
	}

	public synchronized void clearActItems() {
		tmpItems.clear();
	}
}
