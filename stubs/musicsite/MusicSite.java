/*
 * Stand-in for the music site, which can't be had here. A small HTTP server that the tests and
 * the start run on this machine as the JVM's HTTP proxy, so the app's fixed site addresses reach
 * it. It answers by path, whatever the host:
 *   music/info.aspx?id=N  the song's info, as the XML MusicResponse reads, from catalogue.xml;
 *                         404 for an unknown id
 *   music/vote.aspx?id=N  adds a flower to the song and answers the XML VoteHelper reads
 *   soft/android.aspx     the newest app version, as VersionBean reads it, from version.xml;
 *                         while none is published, an HTML page saying so
 *   files/N.mp3, N.png    the song's file (placeholder bytes, Size of them) and its cover (a plain
 *                         image)
 */
package musicsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MusicSite {
	private static final File DIR = new File("stubs/musicsite");
	private final Map<String, Element> songs = new HashMap<>();
	private final Element version;
	private boolean versionServed = true;
	private final HttpServer server;

	private MusicSite() throws Exception {
		NodeList list = load("catalogue.xml").getElementsByTagName("Music");
		for (int i = 0; i < list.getLength(); i++) {
			Element song = (Element) list.item(i);
			songs.put(text(song, "ID"), song);
		}
		version = load("version.xml").getDocumentElement();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a site and makes it this JVM's HTTP proxy. */
	public static MusicSite start() throws Exception {
		MusicSite site = new MusicSite();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
		return site;
	}

	public void stop() {
		server.stop(0);
	}

	/** The version code soft/android.aspx offers; null publishes none. */
	public void setVersionCode(Integer code) {
		versionServed = code != null;
		if (code != null) {
			version.getElementsByTagName("VersionCode").item(0).setTextContent(code.toString());
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		String id = query != null && query.startsWith("id=") ? query.substring(3) : null;
		String file = path.substring(path.lastIndexOf('/') + 1);
		String name = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
		try {
			synchronized (this) {
				if (path.endsWith("/music/info.aspx") && songs.containsKey(id)) {
					send(ex, "text/xml", xml(songs.get(id)).getBytes(StandardCharsets.UTF_8));
				} else if (path.endsWith("/music/vote.aspx") && songs.containsKey(id)) {
					Element song = songs.get(id);
					int flowers = Integer.parseInt(text(song, "Flower")) + 1;
					song.getElementsByTagName("Flower").item(0).setTextContent(String.valueOf(flowers));
					send(ex, "text/xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><VoteResult>"
							+ "<State>true</State><TicketCount>" + flowers + "</TicketCount>"
							+ "<Hint>献花成功！</Hint><Flower>" + flowers + "</Flower></VoteResult>")
							.getBytes(StandardCharsets.UTF_8));
				} else if (path.endsWith("/soft/android.aspx")) {
					send(ex, "text/xml", (versionServed ? xml(version) : "<html><body>暂无版本<br></body></html>").getBytes(StandardCharsets.UTF_8));
				} else if (path.contains("/files/") && file.endsWith(".mp3") && songs.containsKey(name)) {
					byte[] data = new byte[Integer.parseInt(text(songs.get(name), "Size"))];
					for (int i = 0; i < data.length; i++) {
						data[i] = (byte) i;
					}
					send(ex, "audio/mpeg", data);
				} else if (path.contains("/files/") && file.endsWith(".png") && songs.containsKey(name)) {
					send(ex, "image/png", cover());
				} else {
					ex.sendResponseHeaders(404, -1);
				}
			}
		} catch (Exception e) {
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] cover() throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(0x6a1b9a));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Document load(String name) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DIR, name));
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	private static String xml(Element e) throws Exception {
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}
}
