/*
 * Checks LrcParser and LrcInfo on one small lyric text: parsing from a file or from a string reads
 * the three header tags and turns each time tag into its own timed entry, and LrcInfo then tracks
 * which entry matches a play time, moving forward or back.
 */
package com.dorredex.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorredex.androidapp.lyric.LrcInfo;
import com.dorredex.androidapp.lyric.LrcParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class LyricsTest {
	/**
	 * Five text lines yield four entries: the chorus line carries two times, the untimed line is
	 * dropped, and sorted by time the entries fall at 1000, 3500, 6000 and 9500 ms, which the
	 * indexes asserted below rely on.
	 */
	private static final String LRC = "[ti:夜空]\n[ar:林小北]\n[al:专辑]\n"
			+ "[00:06.00][00:09.5]副歌\r\n[00:01.00]第一句\n不带时间的字\n[00:03.500]第二句\n";

	@Test
	public void parserReadsTagsAndEveryTimeOfALine() throws Exception {
		File file = File.createTempFile("song", ".lrc");
		Files.write(file.toPath(), LRC.getBytes(StandardCharsets.UTF_8));
		LrcInfo info = new LrcParser().parser(file);
		assertEquals("夜空", info.getTitle());
		assertEquals("林小北", info.getSinger());
		assertEquals("专辑", info.getAlbum());
		assertEquals(4, info.getInfos().size());
		assertEquals(1000, info.getInfos().get(0).getTime());
		assertEquals(3500, info.getInfos().get(1).getTime());
		assertEquals("副歌", info.getInfos().get(2).getContent());
		assertEquals(9500, info.getInfos().get(3).getTime());
		assertTrue(new LrcParser().parser("只有文字\n没有时间").getInfos().isEmpty());
		file.delete();
		try {
			new LrcParser().parser(file);
			throw new AssertionError("a missing file must throw");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void lrcInfoMovesForwardAndBackBetweenLines() {
		LrcInfo info = new LrcParser().parser(LRC);
		info.setTime(500);
		// 500 ms comes before the first entry at 1000 ms, so no line is shown yet.
		assertEquals(-1, info.getShowIndex());
		info.setTime(9600);
		assertEquals("副歌", info.getLrc(0));
		assertEquals(3, info.getShowIndex());
		info.setTime(3600);
		assertEquals("第二句", info.getLrc(0));
		assertEquals("第一句", info.getLrc(-1));
		assertEquals("副歌", info.getLrc(1));
	}
}
