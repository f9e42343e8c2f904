package backend;

import java.util.ArrayList;
import java.util.List;

/** What the stand-in holds, for tests: the paths (under HOST) of the files kept for an object. */
public final class Held {

	private Held() {
	}

	/**
	 * Returns a new list, empty for an unknown object. It is read under the Store.class lock, so
	 * the list is not read mid-change by code holding that lock.
	 */
	public static List<String> files(String objectid) {
		List<String> paths = new ArrayList<String>();
		synchronized (Store.class) {
			if (Store.attachments.containsKey(objectid)) {
				for (Store.Attach a : Store.attachments.get(objectid)) {
					paths.add(a.path);
				}
			}
		}
		return paths;
	}
}
