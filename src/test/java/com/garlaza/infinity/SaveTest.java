/*
 * Checks SaveManager and SaveCodec round trips and CubeRenderer.toMask on the numbered board,
 * whose cells hold 1 to 64 in numberCells order.
 */
package com.garlaza.infinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The save format and the board mask that the game pool shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	static Cell[][][] numbered() {
		Cell[][][] cells = new Cell[4][4][4];
		CubeRenderer.numberCells(cells);
		return cells;
	}

	@Test
	public void aSavedBoardLoadsBackAndAChangedDigitLoadsAsZeros() {
		SaveManager store = new SaveManager(RuntimeEnvironment.getApplication());
		store.saveToSlot(numbered(), 3);
		Cell[][][] loaded = GameTest.board();
		store.loadFromSlot(loaded, 3);
		assertEquals(numbered()[3][2][1].phase, loaded[3][2][1].phase);
		assertEquals(CubeRenderer.toMask(numbered()).toString(), CubeRenderer.toMask(loaded).toString());

		// The digit at index 200 of the encoded text is raised by one, wrapping 9 to 0, so the
		// file differs in a single digit. Loading it fails and leaves the board all empty.
		String data = new SaveCodec().encode(numbered());
		char digit = data.charAt(200);
		store.writeExternalFile(data.substring(0, 200) + (char) ('0' + (digit - '0' + 1) % 10) + data.substring(201), "bad.jjj");
		assertFalse(store.loadFromExternalFile(loaded, "bad.jjj"));
		assertTrue(CubeRenderer.toMask(loaded).isZero());
		assertEquals(0, (int) CubeRenderer.maxCellValue(loaded));
	}

	@Test
	public void theNumberedBoardsMaskIsTheStarterMask() {
		LargeNumber mask = CubeRenderer.toMask(numbered());
		// toString writes high's digits and then low's digits and spaces them in groups of three
		// from the right; the empty board prints as a bare 0.
		assertEquals(73786976L, (long) mask.high);
		assertEquals(294838206452L, (long) mask.low);
		assertEquals("73 786 976 294 838 206 452", mask.toString());
		assertEquals("0", CubeRenderer.toMask(GameTest.board()).toString());
	}
}
