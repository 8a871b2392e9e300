/*
 * Checks the industry picker, which has two drag grids: the user's own and the others'. A tap
 * moves an industry from one grid to the other, and a cell with id -1 pads a list to an even
 * length. The names helper reads a grid's adapter list and shows that padding cell as a dash, and
 * tap clicks a row through the grid. The tests move items, check drag mode and the saved lists,
 * and save and reload the lists directly through TradeItemManage.
 */
package com.drarorel.android.cnkilaw.tradesmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.tardesManageActivity.TradeManageActivity;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradeManageTest extends AppTest {
	private static TradeItemManage manage() {
		// Gets the manager over the app's database helper and loads the names and icons from
		// resources before it is used.
		TradeItemManage m = TradeItemManage.getManage(CnkiLawApplication.getInstance().getSQLHelper());
		m.getTradeNameAndIcoFromRes();
		return m;
	}

	private static List<String> names(DragGrid grid) {
		List<String> names = new ArrayList<String>();
		for (TradeItem item : ((DragAdapter) grid.getAdapter()).getTradesLst()) {
			names.add(item.getId() == -1 ? "-" : item.getTxt());
		}
		return names;
	}

	private static void tap(DragGrid grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void tapMovesIndustriesAndBackSavesForWelcome() throws Exception {
		Intent intent = new Intent().putExtra("FromWelcomeActivity", true);
		TradeManageActivity activity = Robolectric.buildActivity(TradeManageActivity.class, intent).setup().get();
		DragGrid mine = (DragGrid) activity.findViewById(R.id.userGridView);
		DragGrid others = (DragGrid) activity.findViewById(R.id.otherGridView);
		assertEquals("[Synthesis, Civil law, Criminal law, -]", names(mine).toString());

		tap(mine, 0);
		assertEquals("synthesis stays", "[Synthesis, Civil law, Criminal law, -]", names(mine).toString());
		tap(others, 0);
		// Administrative law moves in and takes the padding cell's place, so the grid keeps four
		// cells.
		assertEquals("[Synthesis, Civil law, Criminal law, Administrative law]", names(mine).toString());
		tap(mine, 1);
		// Removing Civil law leaves three items, so the padding cell comes back.
		assertEquals("[Synthesis, Criminal law, Administrative law, -]", names(mine).toString());
		// Civil law joins the other list just before that list's last cell.
		assertEquals("Civil law", names(others).get(names(others).size() - 2));

		activity.onBackPressed();
		assertTrue(waitFor(activity::isFinishing, 5000));
		ShadowActivity shadow = shadowOf(activity);
		// When opened from the welcome screen, Back finishes with result 10 and starts
		// MainActivity.
		assertEquals(10, shadow.getResultCode());
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		List<TradeItem> saved = manage().getUserTrades();
		assertEquals("Administrative law", saved.get(2).getTxt());
		// The saved user list is reloaded from the database with its padding included: four cells,
		// with Administrative law third.
		assertEquals(4, saved.size());
	}

	@Test
	public void synthesisShowsNoDeleteMarkWhileDragging() {
		TradeManageActivity activity = Robolectric.buildActivity(TradeManageActivity.class).setup().get();
		DragGrid mine = (DragGrid) activity.findViewById(R.id.userGridView);
		DragAdapter adapter = (DragAdapter) mine.getAdapter();
		// A long click on position 1 starts drag mode, and drag mode hides the other grid.
		mine.getOnItemLongClickListener().onItemLongClick(mine, null, 1, 1);
		assertEquals(View.GONE, activity.findViewById(R.id.otherGridView).getVisibility());
		View synthesis = adapter.getView(0, null, mine);
		View civil = adapter.getView(1, null, mine);
		assertEquals(View.INVISIBLE, ((ImageView) synthesis.findViewById(R.id.delete_ico)).getVisibility());
		assertEquals(View.VISIBLE, ((ImageView) civil.findViewById(R.id.delete_ico)).getVisibility());
	}

	@Test
	public void tableRules() {
		TradeItemManage m = manage();
		List<TradeItem> mine = m.getUserTrades();
		List<TradeItem> others = m.getOtherTrades();
		// The default lists arrive padded to an even length, and the user list ends in the padding
		// cell.
		assertEquals("defaults are even", 0, mine.size() % 2);
		assertEquals(0, others.size() % 2);
		assertEquals(-1, mine.get(mine.size() - 1).getId());

		mine.remove(mine.size() - 1);
		mine.add(others.remove(0));
		// Clears the stored lists first, so the reload below sees only the two lists saved next.
		m.deleteAllChannel();
		m.saveUserChannel(mine);
		m.saveOtherChannel(others);
		List<TradeItem> reloaded = m.getUserTrades();
		assertEquals(4, reloaded.size());
		assertEquals("Administrative law", reloaded.get(3).getTxt());
		assertEquals(mine.get(3).getUrl(), reloaded.get(3).getUrl());
		List<TradeItem> otherReloaded = m.getOtherTrades();
		// The others list gave its first item to the user list before it was saved.
		assertEquals("an odd list gets the empty cell", -1, otherReloaded.get(otherReloaded.size() - 1).getId());
		assertNotNull(otherReloaded.get(0).getTxt());
	}
}
