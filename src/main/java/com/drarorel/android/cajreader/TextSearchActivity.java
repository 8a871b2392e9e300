/*
 * Searches the open document's text for a keyword and lets the user jump to a hit. A click on the
 * search button starts a worker thread that calls FindAll on the render's file object with a
 * listener. Each hit the listener reports is posted through the UI Handler into mResult, which the
 * list adapter shows. When FindAll returns XML, the SAX handler parses it into items that replace
 * the rows. A second click, or destruction of the activity, sets mStop (which the listener's
 * stop() returns) and waits for the thread to end, and tapping a row hands its page and the
 * top-left of its bounds back to the caller.
 */
package com.drarorel.android.cajreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.android.util.GeneralUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TextSearchActivity extends Activity {
	final static private String TAG = "TextSearchActivity";
	private Context mContext;
	private EditText mSearchText;
	private Button mSearchButton;
	private TextView mSearchResult;
	private ListView mSearchResultList;
	/**
	 * Read through the listener's stop() on the worker thread; set only by stopSearch and cleared
	 * at the start of each new search.
	 */
	private boolean mStop = false;
	private TextSearchThread mSearchThread;
	private Handler mHandler;
	private SwipeProgressBar mProgress;
	/**
	 * Backs the list adapter by reference; it is changed only on the UI thread, in click handlers
	 * or mHandler posts, and each change is followed by notifyDataSetChanged.
	 */
	private List<TextSearchResultItem> mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_text_search);
		mProgress = (SwipeProgressBar) findViewById(R.id.swipeProgressBar1);
		ImageButton mBackButton = (ImageButton) findViewById(R.id.btn_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextSearchActivity.this.finish();
			}
		});
		mSearchButton = (Button) findViewById(R.id.btn_text_search);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button toggles: while a search thread is running it stops that search,
				// otherwise it starts a new one.
				if (mSearchThread != null && mSearchThread.isAlive()) {
					stopSearch();
				} else {
					// An empty keyword starts nothing and leaves the button label unchanged.
					if (mSearchText.getText().toString().length() == 0) {
						Toast.makeText(mContext, R.string.text_input_keyword, Toast.LENGTH_SHORT).show();
						return;
					}
					mSearchButton.setText(R.string.text_stop);
					mStop = false;
					// The rows and their count are this search's alone.
					mResult.clear();
					((BaseAdapter) mSearchResultList.getAdapter()).notifyDataSetChanged();
					mSearchResult.setText(String.format(getResources().getString(R.string.text_search_result_count), 0));
					mSearchThread = new TextSearchThread();
					mSearchThread.start();
					GeneralUtil.CloseSoftInput(mContext, mSearchText);
					mProgress.start();
				}
			}
		});
		mSearchText = (EditText) findViewById(R.id.edit_search_text);
		mSearchResult = (TextView) findViewById(R.id.tv_search_result);
		mSearchResultList = (ListView) findViewById(R.id.lv_search_result_list);
		mResult = new ArrayList<TextSearchResultItem>();
		mSearchResultList.setAdapter(new TextSearchResultAdapter(this, mResult));
		mSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes mResult directly because the adapter shows this same list.
				Rect rect = mResult.get(position).bounds();
				setResultAndFinish(mResult.get(position).mPage, rect.left, rect.top);
			}
		});
		// Created in onCreate on the UI thread, so runnables the worker posts through it run on
		// the UI thread.
		mHandler = new Handler();
	}

	/**
	 * Hands back the page and point through the launching Intent with RESULT_FIRST_USER, so the
	 * caller reads them from the extras Page, X and Y.
	 */
	private void setResultAndFinish(int page, int x, int y) {
		Intent resultIntent = getIntent();
		resultIntent.putExtra("Page", page);
		resultIntent.putExtra("X", x);
		resultIntent.putExtra("Y", y);
		setResult(RESULT_FIRST_USER, resultIntent);
		this.finish();
	}

	/**
	 * On a parser or IO failure the error is printed and the items gathered up to that point are
	 * returned, which may be an empty list.
	 */
	static public List<TextSearchResultItem> fromXML(byte[] xml) {
		InputStream inputStream = new ByteArrayInputStream(xml);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		List<TextSearchResultItem> items = new ArrayList<TextSearchResultItem>();
		ResultsParserHandler handler = new ResultsParserHandler(items);

		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputStream, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Builds one item per result element from its page attribute, adds a rectangle to the latest
	 * item for each rect element, and sets that item's text from the trimmed content of a text
	 * element.
	 */
	public static class ResultsParserHandler extends DefaultHandler {
		private List<TextSearchResultItem> items;

		private TextSearchResultItem item;
		private StringBuffer currentValue = new StringBuffer();

		public ResultsParserHandler(List<TextSearchResultItem> items) {
			this.items = items;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Character data is gathered per element, so the buffer is emptied at each start tag
			// and read at the text end tag.
			currentValue.delete(0, currentValue.length());
			if (qName.equals("rect")) {
				int l = Integer.parseInt(attributes.getValue("l"));
				int t = Integer.parseInt(attributes.getValue("t"));
				int r = Integer.parseInt(attributes.getValue("r"));
				int b = Integer.parseInt(attributes.getValue("b"));
				// Rects attach to the most recently started result, so each rect has to come after
				// its result tag.
				item.addRect(l, t, r, b);
			} else if (qName.equals("result")) {
				int p = Integer.parseInt(attributes.getValue("page"));
				item = new TextSearchResultItem(p, null);
				items.add(item);
			}
		}

		public void characters(char[] ch, int start, int length) {
			currentValue.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (qName.equals("text")) {
				item.mText = currentValue.toString().trim();
			}
		}
	}

	/**
	 * Blocks the calling thread, polling every 100 ms, until the worker sees mStop through the
	 * listener and returns; the worker's own final post then restores the button label and
	 * progress bar.
	 */
	private void stopSearch() {
		if (mSearchThread != null && mSearchThread.isAlive()) {
			mStop = true;
			while (mSearchThread.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Waits for any running search to finish before the activity is torn down.
		stopSearch();
		super.onDestroy();
	}

	public class TextSearchThread extends Thread {

		@Override
		public void run() {
			// Runs off the UI thread; the keyword is read once here, so later edits to the field
			// do not affect this search.
			CAJObject object = PageRender.Instance().getFileObject();
			String key = mSearchText.getText().toString();
			Log.d(TAG, object.toString());
			byte[] xml = object.FindAll(key, listener);
			final List<TextSearchResultItem> found = xml == null ? null : TextSearchActivity.fromXML(xml);
			// Always runs, whether or not anything was found, to restore the button label and stop
			// the progress bar. The hits with their places go into the list the adapter shows,
			// after the ones the listener posted before.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Parsed items replace every row the listener posted; when FindAll returned
					// null, the posted rows stay as they are.
					if (found != null) {
						mResult.clear();
						mResult.addAll(found);
						((BaseAdapter) mSearchResultList.getAdapter()).notifyDataSetChanged();
					}
					mSearchButton.setText(R.string.text_search);
					mProgress.stop();
				}
			});
		}
	}

	/**
	 * Callback passed to FindAll; each hit is posted to the UI thread, where it is appended to
	 * mResult and the count label is updated to the new size.
	 */
	TextFindListener listener = new TextFindListener() {

		@Override
		public void newResult(final String s, final int page) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Rows from the listener are built from only a page and text, unlike the
					// parsed items, which also get rects from the XML.
					mResult.add(new TextSearchResultItem(page, new String(s)));
					mSearchResult.setText(String.format(getResources().getString(R.string.text_search_result_count), mResult.size()));
					((BaseAdapter) mSearchResultList.getAdapter()).notifyDataSetChanged();
				}
			});
		}

		@Override
		public boolean stop() {
			// Returns the flag that stopSearch sets.
			return mStop;
		}

	};
}
