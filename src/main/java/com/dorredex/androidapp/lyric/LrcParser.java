/*
 * Turns LRC text into an LrcInfo holding a title, a singer, an album and a list of Lrc lines
 * sorted by time. The File overload reads the whole file as UTF-8 and passes the text to the
 * String overload, which trims each line and treats it as either an info tag or timed lyrics.
 */
package com.dorredex.androidapp.lyric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC text: [ti:], [ar:] and [al:] lines, and lines led by one or more [mm:ss.xx] tags.
 */
public class LrcParser {
	/**
	 * The fraction after the seconds may follow a dot or a colon, or may be absent, and minutes
	 * have no upper bound.
	 */
	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
	private static final Pattern INFO = Pattern.compile("\\[(ti|ar|al):(.*)\\]");

	public LrcInfo parser(File file) throws IOException {
		Scanner in = new Scanner(file, "UTF-8");
		try {
			// With the \A delimiter, next() returns the whole file as one token; an empty file has
			// no token, so it parses as "".
			return parser(in.useDelimiter("\\A").hasNext() ? in.next() : "");
		} finally {
			in.close();
		}
	}

	public LrcInfo parser(String text) {
		LrcInfo info = new LrcInfo();
		List<Lrc> lrcs = new ArrayList<Lrc>();
		for (String line : text.split("\r?\n|\r")) {
			line = line.trim();
			Matcher m = INFO.matcher(line);
			if (m.matches()) {
				String value = m.group(2).trim();
				if ("ti".equals(m.group(1))) {
					info.setTitle(value);
				} else if ("ar".equals(m.group(1))) {
					info.setSinger(value);
				} else {
					info.setAlbum(value);
				}
				continue;
			}
			// Every leading time tag gives the same text at its own time.
			List<Long> times = new ArrayList<Long>();
			int end = 0;
			m = TIME.matcher(line);
			// Tags count only while they sit back to back from the start of the line, so a tag
			// inside the text stays part of the lyric, and a line with no leading tag adds
			// nothing.
			while (m.find() && m.start() == end) {
				// ".5", ".50" and ".500" are all 500 ms.
				String frac = m.group(3) == null ? "000" : m.group(3) + "00";
				long ms = Long.parseLong(frac.substring(0, 3));
				// For example, "[01:02.5]" gives (1 * 60 + 2) * 1000 + 500 = 62500 ms.
				times.add((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000 + ms);
				end = m.end();
			}
			for (Long time : times) {
				lrcs.add(new Lrc(time, line.substring(end).trim()));
			}
		}
		// Collections.sort is stable, so lines with equal times keep their file order.
		Collections.sort(lrcs, new Comparator<Lrc>() {
			@Override
			public int compare(Lrc a, Lrc b) {
				return a.getTime() < b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
			}
		});
		info.setInfos(lrcs);
		return info;
	}
}
