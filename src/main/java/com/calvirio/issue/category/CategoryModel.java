/*
 * Holds a category whose field names follow the server's keys in snake case; every value, ids and
 * creation time included, is kept as a String and returned as stored.
 */
package com.calvirio.issue.category;

/**
 * One category as the server sends it and CategoryData stores it. cat_image holds the full image
 * URL, image_name the bare file name of the saved copy.
 */
public class CategoryModel {

	private String cat_id;
	private String cat_name;
	private String cat_image;
	private String created;
	/**
	 * Refers to another category's cat_id; being compared as text, "2" and "02" are different ids.
	 */
	private String parent_id;
	/**
	 * Being a bare name, it needs a folder joined to it before the saved file can be opened.
	 */
	private String image_name;

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public String getCat_image() {
		return cat_image;
	}

	public void setCat_image(String cat_image) {
		this.cat_image = cat_image;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}
}
