package social;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the social network's sign-in and wall service, which can't be had here: one
 * account kept in memory, signed in on request, whose wall holds the posts made through it.
 */
public class SocialNetwork {

	private static boolean signedIn;
	private static final Map<String, String> wall = new LinkedHashMap<String, String>();
	private static int lastPostId;

	public static synchronized boolean login() {
		signedIn = true;
		return true;
	}

	public static synchronized void logout() {
		signedIn = false;
	}

	public static synchronized boolean isSignedIn() {
		return signedIn;
	}

	/** Puts the message on the wall and returns its id, or null when nobody is signed in. */
	public static synchronized String post(String message) {
		if (!signedIn) return null;
		String id = String.valueOf(++lastPostId);
		wall.put(id, message);
		return id;
	}

	/** Removes the post; false when nobody is signed in or there is no such post. */
	public static synchronized boolean delete(String id) {
		return signedIn && id != null && wall.remove(id) != null;
	}
}
