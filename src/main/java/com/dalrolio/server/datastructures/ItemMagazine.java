/*
 * Mutable holder for one item: the constructor takes what a list load supplies, while the full
 * description, url and both images stay null until their setters run. Readers such as Detail treat
 * null as not loaded yet and fall back to the short description and the small image.
 */
package com.dalrolio.server.datastructures;

import android.graphics.Bitmap;

/**
 * One magazine item. imageHash is the address of its large image; the full description and url
 * come later, with the item's own load.
 */
public class ItemMagazine {

	private int id;
	private int idCategory;
	private String imageHash;
	private String title;
	private String shortDescription;
	private String fullDescription;
	/**
	 * Null hides Detail's link button; a set url is passed to Uri.parse when that button is
	 * clicked.
	 */
	private String url;
	private Bitmap smallImage;
	private Bitmap largeImage;

	/**
	 * No check on the arguments; nulls are stored as given.
	 */
	public ItemMagazine(int id, int idCategory, String imageHash, String title, String shortDescription) {
		this.id = id;
		this.idCategory = idCategory;
		this.imageHash = imageHash;
		this.title = title;
		this.shortDescription = shortDescription;
	}

	public int getId() {
		return id;
	}

	/**
	 * The server the item belongs to.
	 */
	public int getIdCategory() {
		return idCategory;
	}

	public String getImageHash() {
		return imageHash;
	}

	public String getTitle() {
		return title;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getFullDescription() {
		return fullDescription;
	}

	public void setFullDescription(String fullDescription) {
		this.fullDescription = fullDescription;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(Bitmap smallImage) {
		this.smallImage = smallImage;
	}

	public Bitmap getLargeImage() {
		return largeImage;
	}

	public void setLargeImage(Bitmap largeImage) {
		this.largeImage = largeImage;
	}
}
