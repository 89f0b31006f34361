package com.velmerix.galnonex.data.objects;

import java.io.Serializable;

/**
 * A monument of the city as the database JSON gives it. Gson fills the fields by name; distance is
 * set by the screens that measure it from the phone.
 */
public class Monument implements Serializable {

	private static final long serialVersionUID = 1L;
	/** Number of opening words of the description used as the list excerpt. */
	private static final int EXCERPT_WORDS = 12;

	private String id;
	private String name;
	private String address;
	private double latitude;
	private double longitude;
	private String photo;
	private String oldMonument;
	private String toon;
	private String description;
	private String descriptionBold;
	private String date;
	private String category;
	private String url;
	private int distance;

	/**
	 * Gives the list excerpt, descriptionBold, the opening words of the description when the JSON
	 * has none.
	 */
	public void init() {
		if ((descriptionBold == null || descriptionBold.trim().length() == 0) && description != null) {
			String[] words = description.trim().split("\\s+");
			StringBuilder excerpt = new StringBuilder();
			for (int i = 0; i < words.length && i < EXCERPT_WORDS; i++) {
				if (i > 0) excerpt.append(' ');
				excerpt.append(words[i]);
			}
			descriptionBold = excerpt.toString();
		}
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAddress() { return address; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getPhoto() { return photo; }
	public void setPhoto(String photo) { this.photo = photo; }
	public String getOldMonument() { return oldMonument; }
	public String getToon() { return toon; }
	public String getDescription() { return description; }
	public String getDescriptionBold() { return descriptionBold; }
	public void setDescriptionBold(String descriptionBold) { this.descriptionBold = descriptionBold; }
	public String getDate() { return date; }
	public String getCategory() { return category; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public int getDistance() { return distance; }
	public void setDistance(int distance) { this.distance = distance; }
}
