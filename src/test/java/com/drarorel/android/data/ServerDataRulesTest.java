/*
 * Robolectric tests of data rules with no activity. The first test covers JSONReader's search
 * parsing into a CnkiServerDataSet, the next-page URL, the filter text built from search
 * conditions, and CnkiArticle equality as seen by List.contains. The second test checks that a
 * summary with XML special characters comes back unchanged after UserData builds its upload XML
 * and a standard DOM parser reads it.
 */
package com.drarorel.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarorel.android.data.server.CnkiArticle;
import com.drarorel.android.data.server.CnkiServerDataSearchCondition;
import com.drarorel.android.data.server.CnkiServerDataSearchConditionSet;
import com.drarorel.android.data.server.CnkiServerDataSet;
import com.drarorel.android.util.JSONReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/** The rules that search results, their paging and filters, and the reading-data upload rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServerDataRulesTest {
	/**
	 * Builds one search condition: its joining relation, the property it filters on, and the text.
	 */
	private static CnkiServerDataSearchCondition condition(int relation, int property, String text) {
		CnkiServerDataSearchCondition c = new CnkiServerDataSearchCondition();
		c.mRelation = relation;
		c.mProperty = property;
		c.setText(text);
		return c;
	}

	@Test
	public void searchResultsParseAndPage() {
		CnkiServerDataSet set = new CnkiServerDataSet("https://api.example/data?q=law");
		// recordCount says 3, but the store holds two records, and the second has no data array.
		String page = "{\"recordCount\":\"3\",\"store\":[{\"instance\":\"literature:A1\",\"data\":[{\"rdfProperty\":\"dc:title\",\"value\":\"Civil Code\"}]},"
				+ "{\"instance\":\"literature:A2\"}]}";
		assertTrue("a record without data is kept", JSONReader.parseJsonForSearch(page, set));
		assertEquals(2, set.size());
		assertEquals("Civil Code", set.getData().get(0).getTitle());
		// With 2 of 3 records loaded and a URL that already has a query, the next page is expected
		// as the URL plus &page=2.
		assertEquals("counting what is loaded keeps the total", "https://api.example/data?q=law&page=2", set.nextPage());

		CnkiServerDataSet typeless = new CnkiServerDataSet();
		// With type id 0 and an instance lacking the literature: prefix, parsing is expected to
		// return false.
		typeless.setTypeId(0);
		assertFalse("an instance without its type is a failed parse", JSONReader.parseJsonForSearch("{\"recordCount\":\"1\",\"store\":[{\"instance\":\"A1\"}]}", typeless));

		List<CnkiServerDataSearchCondition> conditions = new ArrayList<CnkiServerDataSearchCondition>(Arrays.asList(
				condition(CnkiServerDataSearchCondition.RELATION_NULL, CnkiServerDataSearchCondition.CONDITION_TITLE, "code"),
				condition(CnkiServerDataSearchCondition.RELATION_AND, CnkiServerDataSearchCondition.CONDITION_CREATOR, "li")));
		// The first condition's RELATION_NULL adds no joining word and the second's RELATION_AND
		// adds " and ". The filter starts with &filter= so it can be appended to a URL that has a
		// query.
		assertEquals("&filter=dc:title eq code and dc:creator eq li", CnkiServerDataSearchConditionSet.GetFilterExceptRead(conditions));

		CnkiArticle one = new CnkiArticle();
		one.add("dc:title", "Civil Code");
		CnkiArticle same = new CnkiArticle();
		same.add("dc:title", "Civil Code");
		// contains uses equals, so two separate articles holding the same title must compare
		// equal.
		assertTrue(new ArrayList<CnkiArticle>(Arrays.asList(one)).contains(same));
	}

	@Test
	public void uploadKeepsSummaryText() throws Exception {
		Map<String, Object> book = new HashMap<String, Object>();
		book.put("Summary", "Rights <and> duties & remedies");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(book);
		String xml = UserData.userDataToXmlForUpload(list, "reader");
		// The standard DOM parser unescapes entities, so the text read back from the first S
		// element is the original summary only when the upload XML escaped it.
		String summary = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagName("S").item(0).getTextContent();
		assertEquals("Rights <and> duties & remedies", summary);
	}
}
