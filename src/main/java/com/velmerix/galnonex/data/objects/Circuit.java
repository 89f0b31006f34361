package com.velmerix.galnonex.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named walk through the city: the ids of its monuments, in the order they are visited.
 */
public class Circuit implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nom;
	private ArrayList<circuitMonument> monuments;

	public String getNom() { return nom; }
	public ArrayList<circuitMonument> getMonuments() { return monuments; }

	/** One step of the circuit, naming a monument by its id. */
	public static class circuitMonument implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
	}
}
