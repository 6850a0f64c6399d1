/*
 * Checks TopicGridPager only through its public calls, on a 5 by 5 grid of 1-degree cells over lon
 * 100..105 and lat 30..35. Each page's topics are mapped back to their cells, so a test can check
 * that no cell repeats within a page and no topic repeats across pages. It also checks that a
 * topic outside the bounds never shows. One pager's cursor carries over between nextPage calls and
 * into collectTopics. Fresh pagers over the same topics show that the cells left off a 9-topic
 * page vary from load to load.
 */
package net.bravilix.witness.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import net.bravilix.witness.data.topic.TopicGridPager;
import net.bravilix.witness.protocol.json_obj.TopicTiny;

/**
 * The paging of the map's topics: a 5x5 grid over the load bounds, at most one topic of a cell per
 * page, pages of 9, wrapping after the last; topics outside the bounds are never shown.
 */
public class TopicGridPagerTest {

	/**
	 * Coordinates are stored as E6 integers; rounding rather than truncating keeps a product such
	 * as 30.7 * 1E6 that lands just below a whole number from losing one micro-degree.
	 */
	static TopicTiny tiny(long tid, double lon, double lat) {
		TopicTiny t = new TopicTiny();
		t.setTid(tid);
		t.setLonE6((int) Math.round(lon * 1E6));
		t.setLatE6((int) Math.round(lat * 1E6));
		return t;
	}

	@Test
	public void pagesTakeOneTopicPerCellAndWrap() {
		// bounds lon 100..105, lat 30..35: cells of 1 degree; three topics in each of 12 cells, one outside
		List<TopicTiny> topics = new ArrayList<TopicTiny>();
		long tid = 1;
		for (int cell = 0; cell < 12; cell++) {
			for (int k = 0; k < 3; k++) {
				// The cell index picks the column (cell % 5) and row (cell / 5), e.g. cell 7 gives
				// lon 102.5 and lat 31.5, 31.6 and 31.7; the largest offset of 0.2 keeps all three
				// topics inside their cell, and tids run 1 to 36.
				topics.add(tiny(tid++, 100.5 + cell % 5, 30.5 + cell / 5 + k * 0.1));
			}
		}
		// Lon 106 lies past the east bound of 105 while lat 31 is inside, so only the longitude
		// puts this topic out.
		topics.add(tiny(999, 106, 31));
		TopicGridPager pager = new TopicGridPager(new Bounds(100, 30, 105, 35), topics);

		Set<Long> seen = new HashSet<Long>();
		List<TopicTiny> first = pager.nextPage();
		List<TopicTiny> page = first;
		for (int pages = 0; pages < 3; pages++, page = pager.nextPage()) {
			assertEquals(9, page.size()); // 12 cells hold topics, a page takes 9 of them
			Set<Integer> cells = new HashSet<Integer>();
			for (TopicTiny t : page) {
				// The cell key is column plus 5 times row, e.g. lon 102.5 and lat 31.7 give 2 + 5
				// * 1 = 7; a failed add means two topics of one cell shared a page.
				assertTrue(cells.add((int) (t.getLon() - 100) + 5 * (int) (t.getLat() - 30)));
				assertTrue(seen.add(t.getTid()));
			}
		}
		// The loop's update runs nextPage once more after the third check, so page now holds the
		// fourth page.
		assertEquals(first, page); // three rounds of cells, then the first page again
		assertFalse(seen.contains(999L));
		// Asked for 10 after four pages, the pager returns 18, two whole pages of 9, rather than
		// cutting a page short.
		assertEquals(18, pager.collectTopics(10).size()); // whole pages from the cursor
	}

	@Test
	public void cellsLeftOffAPageDifferFromLoadToLoad() {
		// one topic in each of 12 cells: a load shows 9 of them, but no cell is always left off
		List<TopicTiny> topics = new ArrayList<TopicTiny>();
		for (int cell = 0; cell < 12; cell++) {
			topics.add(tiny(cell, 100.5 + cell % 5, 30.5 + cell / 5));
		}
		Set<Long> seen = new HashSet<Long>();
		for (int load = 0; load < 30; load++) {
			// A new pager per load means only each load's first page counts; if the same 3 of the
			// 12 cells were always dropped, seen would stop at 9.
			for (TopicTiny t : new TopicGridPager(new Bounds(100, 30, 105, 35), topics).nextPage()) {
				seen.add(t.getTid());
			}
		}
		assertEquals(12, seen.size());
	}

	@Test
	public void noTopicsGiveEmptyPages() {
		TopicGridPager pager = new TopicGridPager(new Bounds(100, 30, 105, 35), new ArrayList<TopicTiny>());
		// With nothing to place, both calls return empty lists instead of failing.
		assertTrue(pager.nextPage().isEmpty());
		assertTrue(pager.collectTopics(18).isEmpty());
	}
}
