// Stand-in for the app's own server (which cannot be had): small helpers shared by the API modules.
package server;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Helpers shared by UserApi, ContentApi and WorksApi. */
final class Api {

	private Api() {
	}

	/** {key: value, ...} from alternating arguments. */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Store.User userOrFail(Store store, int id) {
		Store.User u = store.users.get(id);
		if (u == null) {
			throw new Req.Fail("用户不存在");
		}
		return u;
	}

	/** Width and height of a stored image, or {0,0} when it cannot be read. */
	static int[] imageSize(File f) {
		try {
			BufferedImage img = f == null ? null : ImageIO.read(f);
			if (img != null) {
				return new int[] { img.getWidth(), img.getHeight() };
			}
		} catch (IOException e) {
			// not an image: size unknown
		}
		return new int[] { 0, 0 };
	}

	/** Dot-separated version compare: >0 when a is newer than b. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int num(String s) {
		String d = s.replaceAll("[^0-9].*$", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	/** Great-circle distance in metres between two points given in millionths of a degree. */
	static double distance(long lon1, long lat1, long lon2, long lat2) {
		double p1 = Math.toRadians(lat1 / 1e6), p2 = Math.toRadians(lat2 / 1e6);
		double dp = p2 - p1, dl = Math.toRadians((lon2 - lon1) / 1e6);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
