package com.velmerix.galnonex.data.objects;

import java.io.Serializable;

/**
 * An event of the city's agenda, as the agenda JSON gives it.
 */
public class AgendaItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String picture;
	public String title;
	public String url;
	public String description;
}
