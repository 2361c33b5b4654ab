// Stand-in for the app's own server (which cannot be had): starts it alone from the command line.
package server;

import java.io.File;

/** Usage: server.Main <port> <dataDir> <seedFile>; port 0 picks a free one. */
public class Main {

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: server.Main <port> <dataDir> <seedFile>");
			System.exit(2);
		}
		Server s = Server.start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("server listening on " + s.port());
		System.out.flush();
	}
}
