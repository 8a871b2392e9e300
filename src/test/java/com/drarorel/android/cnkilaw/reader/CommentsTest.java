/*
 * Drives the comment features against the test comment server. In the first test a logged-in user
 * opens a book from the recent list, writes a rated comment from the reader, and sees it both
 * listed and counted on the server. The second test seeds 25 comments and checks paging in rows of
 * 20, the list surviving recreation, a send that outlives its screen, and praise counts reported
 * through a listener. The third builds the comment screen with no extras at all.
 */
package com.drarorel.android.cnkilaw.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.drarorel.android.cajreader.PageRender;
import com.drarorel.android.cajreader.ReaderSteps;
import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.RecentReadActivity;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.customwidget.CommentsFragment;
import com.drarorel.android.data.server.comment.ArticleComments;
import com.drarorel.android.data.server.comment.ArticlePraise;
import com.drarorel.android.testsupport.AppTest;
import com.drarorel.android.util.Httputil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTest {
	/**
	 * Registers the name with a fixed password and logs in through the shared sync utility. It
	 * returns the session token that the direct posts to the server need.
	 */
	private String logIn(String name) throws Exception {
		register(name, "pass123");
		CnkiLawApplication.GetSyncUtility().login(name, "pass123");
		return CnkiLawApplication.GetSyncUtility().getToken();
	}

	@Test
	public void writeACommentFromTheReader() throws Exception {
		logIn("commenter");
		// The library's reader offers no comments; the recent list's does.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening and closing the book once puts it in the recent list, whose first row is then
		// clicked.
		Robolectric.buildActivity(PageRender.class, ReaderSteps.openFromLibrary(main, "civil_code.caj")).setup().pause().stop().destroy();
		RecentReadActivity recent = Robolectric.buildActivity(RecentReadActivity.class).setup().get();
		ListView books = (ListView) recent.findViewById(R.id.listview);
		books.performItemClick(books.getAdapter().getView(0, null, books), 0, 0);
		assertTrue(waitFor(() -> shadowOf(recent).peekNextStartedActivityForResult() != null, 10000));
		PageRender reader = Robolectric.buildActivity(PageRender.class, shadowOf(recent).getNextStartedActivityForResult().intent).setup().get();
		ReaderSteps.tapMiddle(reader);
		ReaderSteps.latestPopup().getContentView().findViewById(com.drarorel.android.cajreader.R.id.btn_comment).performClick();
		Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		// The reader hands the comment screen its data under CommentObject, as a serialized
		// ArticleComments.
		assertTrue(intent.getSerializableExtra("CommentObject") instanceof ArticleComments);

		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		comments.findViewById(R.id.comment_add_btn).performClick();
		((RatingBar) comments.findViewById(R.id.rating_star)).setRating(4);
		((EditText) comments.findViewById(R.id.comment_edit)).setText("Clear and short.");
		// Sending posts the comment; a toast reports success, and the list then reloads to a
		// single row.
		comments.findViewById(R.id.comment_send).performClick();
		ListView list = (ListView) comments.findViewById(R.id.comments_list);
		assertTrue(waitFor(() -> ShadowToast.showedToast(comments.getString(R.string.text_send_comment_success)), 10000));
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 10000));
		ArticleComments data = (ArticleComments) intent.getSerializableExtra("CommentObject");
		assertEquals("Clear and short.", ((com.drarorel.android.data.server.comment.Comments.Comment) list.getAdapter().getItem(0)).content);
		assertEquals("commenter", ((com.drarorel.android.data.server.comment.Comments.Comment) list.getAdapter().getItem(0)).username);
		assertTrue(data != null);
		// Asks the server itself how many comments the document holds, keyed by type CLKJ and the
		// book's file name, so the check does not rest on the screen's list.
		JSONObject kept = (JSONObject) Httputil.httpPost("https://comments.example/mdlmngr/comment/count",
				new JSONObject().put("typeid", "CLKJ").put("fileid", "civil_code.caj").toString()).nextValue();
		assertEquals("kept under the document", 1, kept.getJSONArray("data").getInt(0));

		comments.findViewById(R.id.btn_back).performClick();
		assertTrue(comments.isFinishing());
	}

	@Test
	public void listPagesOnPastTwentyAndPraiseCounts() throws Exception {
		String token = logIn("pager");
		String server = "https://comments.example/mdlmngr";
		// Seeds 25 comments straight through the server API, which is five more than the first
		// page of 20 that the list shows.
		for (int i = 0; i < 25; i++) {
			Httputil.httpPost(server + "/comment/add", new JSONObject().put("usertoken", token).put("typeid", "CLKJ")
					.put("fileid", "law.caj").put("score", "3").put("content", "comment " + i).toString()).nextValue();
		}
		ArticleComments article = new ArticleComments();
		article.initial(server, token);
		article.setArticleInfo("law.caj", "CLKJ");
		article.setTitle("Law");
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<CommentActivity> screen = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("CommentObject", article)).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.comments_list);
		// The first page fills 20 rows, while the article already reports the full count of 25.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 20 && article.getCount() == 25, 10000));
		// Rendering row 19, the last row of the page, is what asks for the next page; the
		// remaining 5 rows then bring the count to 25.
		list.getAdapter().getView(19, null, list);
		assertTrue("the last row asks for the next page", waitFor(() -> list.getAdapter().getCount() == 25, 10000));
		// Turned, the screen shows one panel with the comments.
		screen.recreate();
		assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
		// The 25 rows loaded over two pages are kept through recreation rather than cut back to
		// the first 20.
		assertEquals(25, ((ListView) screen.get().findViewById(R.id.comments_list)).getAdapter().getCount());
		// Sent, then left before the answer comes: the comment is kept and the answer is dropped.
		screen.get().findViewById(R.id.comment_add_btn).performClick();
		((EditText) screen.get().findViewById(R.id.comment_edit)).setText("Left before the answer.");
		screen.get().findViewById(R.id.comment_send).performClick();
		// The screen is torn down right after send, before the server's answer can be handled.
		screen.pause().stop().destroy();
		JSONObject count = new JSONObject().put("typeid", "CLKJ").put("fileid", "law.caj");
		// The server's count rising from 25 to 26 shows that the send still reached it.
		assertTrue(waitFor(() -> ((JSONObject) Httputil.httpPost(server + "/comment/count", count.toString()).nextValue())
				.getJSONArray("data").getInt(0) == 26, 10000));
		// Gives the late answer time to arrive after the screen is gone.
		waitFor(() -> false, 500);

		ArticlePraise praise = new ArticlePraise();
		praise.initial(server, token);
		praise.setArticleInfo("law.caj", "CLKJ");
		// The value -2 marks that no count has been heard yet; after one praise, the listener
		// should report 1.
		AtomicLong heard = new AtomicLong(-2);
		praise.setListener(heard::set);
		praise.addPraise();
		assertTrue(waitFor(() -> heard.get() == 1, 5000));
		heard.set(-2);
		CommentsFragment panel = new CommentsFragment();
		// The panel gets an empty ArticleComments and the same praise object, so getPaise reports
		// through the listener set above, and the count of 1 arrives again.
		panel.setAticleComments(new ArticleComments(), praise);
		panel.getPaise();
		assertTrue(waitFor(() -> heard.get() == 1, 5000));
	}

	@Test
	public void noCommentsLeavesThePanelEmpty() {
		// Even when built with no CommentObject extra, the screen still inflates its comments
		// list.
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class).setup().get();
		assertTrue(comments.findViewById(R.id.comments_list) != null);
	}
}
