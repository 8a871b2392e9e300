/*
 * Holds an ordered list of search conditions plus a resource type id, a display name and a sort
 * choice, and turns them into request URLs, an XML block and a readable summary. Conditions are
 * created by setFields or add. The readData variants then copy each on-screen row's relation,
 * field and text into the condition at the same position. getFilter and getSubscribeStringProcess
 * walk the list from the first condition that has a value, skip empty ones, and join each later
 * condition using its own mRelation. getUrl and getUrlFromListView concatenate the root, type,
 * field list, filter and order.
 */
package com.drarorel.android.data.server;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.customwidget.ListLayout;
import com.drarorel.android.util.DataQueryWebApi;
import com.drarorel.android.view.MySpinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CnkiServerDataSearchConditionSet {
	/**
	 * Order matters: a condition's position matches the row at the same index in the list views,
	 * and each condition's mRelation joins it to the condition before it.
	 */
	private List<CnkiServerDataSearchCondition> mSearchConditionData = new ArrayList<CnkiServerDataSearchCondition>();
	private int mTypeId = 0;
	private String mName = null;
	/**
	 * These are the sort settings getUrl uses until setOrder or getUrlFromListView replaces them;
	 * mDAesc false sorts from high to low.
	 */
	private int mOrder = 3;
	private boolean mDAesc = false;
	/**
	 * A fixed sort used by GetUpdateUrl, independent of the stored mOrder and mDAesc.
	 */
	public static final String UPDATE_URL_ORDER = "&order=cnki:dec";
	
	public int size() {
		return mSearchConditionData.size();
	}
	
	public void setOrder(int order, boolean dAesc) {
		mOrder = order;
		mDAesc = dAesc;
	}
	
	public String getType() {
		return CnkiServerData.search_ID2String(mTypeId);
	}
	
	public int getTypeId() {
		return mTypeId;
	}

	public void setTypeId(int typeId) {
		mTypeId = typeId;
	}
	
	public static String getOrder(int order, boolean dAesc)
	{
		//order:	0 相关度 ，1 年份， 2被引量，3 下载量
		//dAesc:	false(0):从高到低 ， true(1):从低到高
		return "&order=" + CnkiServerDataSearchCondition.OrderId2String(order)
				+ " " + CnkiServerDataSearchCondition.OrderDescOrAesc(dAesc);
	}
	
	/**
	 * Builds a URL for a type id with no filter, using UPDATE_URL_ORDER rather than any set's
	 * stored sort.
	 */
	public static String GetUpdateUrl(int mTypeId) {
		return GetUrlRoot()
		+ CnkiServerData.search_ID2String(mTypeId)
		+ GetFields()
		+ UPDATE_URL_ORDER;

	}
	
	public String getUrl() {
		return GetUrlRoot()
		+ getType()
		+ GetFields()
		+ getFilter()
		+ getOrder(mOrder, mDAesc);
	}
	
	
	/**
	 * Reads the rows into the conditions before building the filter, so the URL reflects what is
	 * on screen. It then stores order and dAesc so a later getUrl call repeats the same sort
	 * without the list view.
	 */
	public String getUrlFromListView(ListView listView, int order, boolean dAesc) {
		//order:	0 相关度 ，1 年份， 2被引量，3 下载量
		//dAesc:	0(false):从高到低 ， 1(true):从低到高
		String url = GetUrlRoot()
		+ getType()
		+ GetFields()
		+ getUrlFilterFromListView(listView)
		+ getOrder(order, dAesc);
		
		//记录下载报告排序选择
		mOrder = order;
		mDAesc = dAesc;
		
		return url;
	}
	
	public void setName(String name) 
	{
		// A blank or whitespace-only name is ignored and the previous name stays; a null name
		// throws on trim.
		String trimName = name.trim();
		if (trimName.isEmpty()) 
		{
			return;
		}
		mName = trimName;
	}
	
	public String getName() {
		return mName;
	}
	
	//update condition according to field select
	public void setFields(Boolean[] fields) {
		// Index i of fields is a property id. A checked entry adds one empty condition for that
		// property unless one already exists, and an unchecked entry removes every condition with
		// it. For example, fields {true, false, true} on a set holding only property 1 appends
		// properties 0 and 2 and drops 1.
		int size = fields.length;
		if (size == 0) {
			return;
		}
		
		for (int i = 0; i < size; i++) {
			if (fields[i]) {//selected
				if (!isContainProperty(i)) {//new add
					CnkiServerDataSearchCondition tData = new CnkiServerDataSearchCondition();
					tData.mProperty = i;
					mSearchConditionData.add(tData);
				}
			} else {//cancel
				deleteByProperty(i); 
			}
		}
	}
	
	private boolean isContainProperty(int property) {
		int size = mSearchConditionData.size();
		for (int i = 0; i < size; i++) {
			CnkiServerDataSearchCondition tCon = mSearchConditionData.get(i);
			if (tCon.mProperty == property) {
				return true;
			}
		}
		return false;
	}
	
	public void deleteByProperty(int property) {
		// Walks backwards so that removing an item does not shift the indices still to be visited.
		for (int i = mSearchConditionData.size() - 1; i >= 0; i--) {
			CnkiServerDataSearchCondition tCon = mSearchConditionData.get(i);
			if (tCon.mProperty == property) {
				mSearchConditionData.remove(i);
			}
		}
	}
	
	public List<CnkiServerDataSearchCondition> getSearchConditionData() {
		return mSearchConditionData;
	}
	
	public void addFromLocal(CnkiServerDataSearchCondition condition) {
		// Unlike add, this silently drops a condition with a negative property or no value.
		if (condition.mProperty < 0 || condition.getValue() == null) {
			return;
		}
		
		mSearchConditionData.add(condition);
	}
	
	public void add(CnkiServerDataSearchCondition condition) {
		mSearchConditionData.add(condition);	
	}
	
	public boolean subFromLast() {
		// size here is the last index, so the method returns false while one or no condition is
		// left and the list never shrinks below one item.
		int size = mSearchConditionData.size() - 1;	
		if (size <= 0) {
			return false;
		}
		
		mSearchConditionData.remove(size);
		return true;
	}
	
	//read data from adv list only and don't delete the last item whose value is null 
	public int readListData(ListView listView) {
		// Row i's relation spinner is written into condition i+1 through preRelation, so condition
		// 0 keeps its own relation. Empty text leaves the stored value unchanged. A missing row
		// view or condition returns -1, otherwise the row count is returned. Conditions are
		// fetched by row index, so the list must hold at least as many items as the view has rows.
		View view = null;
		int childcount = listView.getCount();
		CnkiServerDataSearchCondition cc = null;
		int preRelation = -1;
		
		for (int i = 0; i <  childcount; i++) {
			view = listView.getChildAt(i);
			cc = mSearchConditionData.get(i);
			
			if (view == null || cc == null) {
				return -1;
			}
			
			MySpinner relation_spinner = (MySpinner)view.findViewById(R.id.search_senior_relation_select);			
			if (preRelation != -1) {
				cc.mRelation = preRelation;
			}
			preRelation = relation_spinner.getCurId();
			
			cc.mProperty = ((MySpinner)view.findViewById(R.id.search_senior_type_select)).getCurId();			
			
			EditText value = (EditText)view.findViewById(R.id.search_condition_content);			
			String valueStr = value.getText().toString();
			if (valueStr != null && !valueStr.isEmpty()) {
				cc.setText(valueStr);
			}
		}
		
		return childcount;
	}
	
	public void readData(CnkiServerDataSearchConditionSet conditionSet) {
		// Takes the other set's list object itself, so later edits through either set show in
		// both; the sort settings are not copied. Clearing the cached summary makes
		// getSubscribeString rebuild it.
		mSearchConditionData = conditionSet.getSearchConditionData();
		mName = conditionSet.getName();
		mTypeId = conditionSet.getTypeId();
		mDescriptionConditions = null;
	}
	
	//read data from list, value == null no add
	public int readData(ListView listView) {
		View view = null;
		// Uses the same row-to-condition mapping as readListData, with three differences: empty
		// text clears the condition's value so getFilter skips it, reading stops at the first
		// missing child view, and the result is always 0.
		int childcount = listView.getCount();
		CnkiServerDataSearchCondition cc = null;
		int preRelation = -1;
		
		// never read more rows than there are conditions
		int condSize = mSearchConditionData.size();
		if (childcount > condSize) {
			childcount = condSize;
		}
				
		for (int i = 0; i <  childcount; i++) {
			view = listView.getChildAt(i);
			if (view == null) {
				break;
			}
			
			cc = mSearchConditionData.get(i);
			
			MySpinner relation_spinner = (MySpinner)view.findViewById(R.id.search_senior_relation_select);			
			if (preRelation != -1) {
				cc.mRelation = preRelation;
			}
			preRelation = relation_spinner.getCurId();
			
			cc.mProperty = ((MySpinner)view.findViewById(R.id.search_senior_type_select)).getCurId();
			
			EditText value = (EditText)view.findViewById(R.id.search_condition_content);			
			String valueStr = value.getText().toString();
			if (valueStr == null || valueStr.isEmpty()) {
				cc.setText(null);//delete something
			} else {
				cc.setText(valueStr);
			}
		}
		
		return 0;
	}
	
	public int readDataEx(ListLayout mSearchConditionListView) {
		View view = null;
		// Applies the same steps as readData(ListView) to a ListLayout.
		int childcount = mSearchConditionListView.getCount();
		CnkiServerDataSearchCondition cc = null;
		int preRelation = -1;
		
		// never read more rows than there are conditions
		int condSize = mSearchConditionData.size();
		if (childcount > condSize) {
			childcount = condSize;
		}
				
		for (int i = 0; i <  childcount; i++) {
			view = mSearchConditionListView.getChildAt(i);
			if (view == null) {
				break;
			}
			
			cc = mSearchConditionData.get(i);
			
			MySpinner relation_spinner = (MySpinner)view.findViewById(R.id.search_senior_relation_select);			
			if (preRelation != -1) {
				cc.mRelation = preRelation;
			}
			preRelation = relation_spinner.getCurId();
			
			cc.mProperty = ((MySpinner)view.findViewById(R.id.search_senior_type_select)).getCurId();
			
			EditText value = (EditText)view.findViewById(R.id.search_condition_content);			
			String valueStr = value.getText().toString();
			if (valueStr == null || valueStr.isEmpty()) {
				cc.setText(null);//delete something
			} else {
				cc.setText(valueStr);
			}
		}
		
		return 0;
	}
	
	public String getUrlFilterFromListView(ListView listView) {
		// Copies the rows into the conditions first, then builds the filter from them.
		if(readData(listView) > 0) {
			return null;
		}		

		return getFilter();
	}
	
	public String getFilter() {		
		// Returns null when no condition has a value. For conditions [A empty, B=x, C=y with
		// relation r], findFirst gives 1 and B's relation is never used. The result is &filter=
		// followed by B's property, eq and encoded x, then r's relation name, C's property, eq and
		// encoded y, all space-separated.
		int condNumber = mSearchConditionData.size();
		if (condNumber <= 0) 
		{
			return null;
		}

		int start = findFirst();
		if (start >= condNumber) 
		{
			return null;
		}
		CnkiServerDataSearchCondition condition = mSearchConditionData.get(start);
		String filter = "&filter=" + CnkiServerDataSearchCondition.condition_Index2Property(condition.mProperty);
		filter += " eq "
		+ DataQueryWebApi.urlEncodeToUTF8ForChinese(condition.getValue());

		start++;
		while(start < condNumber)
		{
			condition = mSearchConditionData.get(start);

			if (condition.getValue() != null) 
			{
				filter += " " + CnkiServerDataSearchCondition.condition_Index2Relation(condition.mRelation) + " ";
				filter += CnkiServerDataSearchCondition.condition_Index2Property(condition.mProperty);
				filter += " eq "
					+ DataQueryWebApi.urlEncodeToUTF8ForChinese(condition.getValue());
			}

			start++;
		}

		return filter;
	}
	
	/**
	 * Returns the index of the first condition with a value, or the list size when none has one.
	 */
	private int findFirst() {
		int start = 0;
		int condNumber = mSearchConditionData.size();
		for (start = 0; start < condNumber; start++) {
			if (mSearchConditionData.get(start).getValue() != null) {
				return start;
			}
		}
		
		return start;//means can't find!
	}
	
	/**
	 * Only sets entries to true, so entries for properties not in the list keep whatever the
	 * caller put there; fields must be long enough to index every stored property.
	 */
	public void getFieldSelected(Boolean[] fields) {
		int size = mSearchConditionData.size();
		for (int i = 0; i < size; i++) {
			fields[mSearchConditionData.get(i).mProperty] = true;
		}
	}
	
	public void getConditionsXml(XmlSerializer serializer)
	throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Each condition with a value becomes a condition element holding field, operator =,
		// relation and value. The relation written is the next condition's mRelation, since that
		// value joins the two; the last condition gets an empty relation element. The next
		// condition's relation is written even when that condition's value is empty.
		int condNumber = mSearchConditionData.size();

		if (condNumber <= 0) 
		{
			return;
		}

		int start = 0;

		while(start < condNumber)
		{
			CnkiServerDataSearchCondition condition = mSearchConditionData.get(start);

			if (condition.getValue() != null) {
				serializer.startTag("", "condition");
				serializer.startTag("", "field");
				serializer.text(CnkiServerDataSearchCondition.condition_Index2Property(condition.mProperty));
				serializer.endTag("", "field");
				
				serializer.startTag("", "operator");
				serializer.text("=");
				serializer.endTag("", "operator");
				
				serializer.startTag("", "relation");
				if ((start + 1) < condNumber) {
					serializer.text(CnkiServerDataSearchCondition.condition_Index2Relation(mSearchConditionData.get(start + 1).mRelation));
				}
				serializer.endTag("", "relation");
				
				serializer.startTag("", "value");
				serializer.text(condition.getValue());				
				serializer.endTag("", "value");

				serializer.endTag("", "condition");
			}

			start++;
		}
	}
	
	/**
	 * Unlike getFilter this does not skip empty values, so callers should pass only filled
	 * conditions.
	 */
	public static String GetFilterExceptRead(List<CnkiServerDataSearchCondition> condList) 
	{
		// Every item is used starting from index 0, and the first item's relation is ignored, as
		// in getFilter.
		int condNumber = condList.size();
		if (condNumber <= 0) 
		{
			return null;
		}

		int start = 0;
		
		CnkiServerDataSearchCondition condition = condList.get(start);
		String filter = "&filter=" + CnkiServerDataSearchCondition.condition_Index2Property(condition.mProperty);
		filter += " eq "
			+ DataQueryWebApi.urlEncodeToUTF8ForChinese(condition.getValue());

		start++;

		while(start < condNumber)
		{
			condition = condList.get(start);
			filter += " " + CnkiServerDataSearchCondition.condition_Index2Relation(condition.mRelation) + " ";
			filter += CnkiServerDataSearchCondition.condition_Index2Property(condition.mProperty);
			filter += " eq "
				+ DataQueryWebApi.urlEncodeToUTF8ForChinese(condition.getValue());
			start++;
		}

		return filter;
	}
	
	/**
	 * Cached result of getSubscribeStringProcess; only readData(CnkiServerDataSearchConditionSet)
	 * resets it to null.
	 */
	private String mDescriptionConditions = null;
	public String getSubscribeString(Context context) 
	{
		if (mDescriptionConditions == null) 
		{
			mDescriptionConditions = getSubscribeStringProcess(context);
		}
		
		return mDescriptionConditions;
	}
	
	public String getSubscribeStringProcess(Context context) 
	{
		// Builds a readable summary the same way getFilter builds its filter, but with three
		// differences: it uses search_conditions_list resource labels indexed by property, writes
		// label:value pairs without URL encoding, and takes relation names from
		// condition_Index2RelationChinese. Returns null if the list is empty, the resource is
		// missing or no condition has a value.
		int condNumber = mSearchConditionData.size();
		if (condNumber <= 0) 
		{
			return null;
		}
		
		Resources res = context.getResources();
		String[] contentList = null; 
		try {
			contentList = res.getStringArray(R.array.search_conditions_list);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			return null;
		}

		int start = findFirst();
		if (start >= condNumber) 
		{
			return null;
		}
		
		CnkiServerDataSearchCondition condition = mSearchConditionData.get(start);
		String filter = contentList[condition.mProperty];
		filter += ":"
			+ condition.getValue();

		start++;
		while(start < condNumber)
		{
			condition = mSearchConditionData.get(start);

			if (condition.getValue() != null) 
			{
				filter += " " + CnkiServerDataSearchCondition.condition_Index2RelationChinese(condition.mRelation) + " ";
				filter += contentList[condition.mProperty];
				filter += ":"
					+ condition.getValue();
			}

			start++;
		}

		return filter;
	}
	
	@Override
	public CnkiServerDataSearchConditionSet clone () {
		// Copies each condition through its clone, then the type id, sort and name. setName is
		// skipped for a null name because it would throw on trim.
		CnkiServerDataSearchConditionSet searchSet = new CnkiServerDataSearchConditionSet();
		List<CnkiServerDataSearchCondition> targetData = searchSet.getSearchConditionData();
		
		for (int i = 0; i < mSearchConditionData.size(); i++) {
			targetData.add(mSearchConditionData.get(i).clone());
		}
		
		searchSet.setTypeId(mTypeId);
		searchSet.setOrder(mOrder, mDAesc);
		if (mName != null) {
			searchSet.setName(mName);
		}
		
		return searchSet;
	}
	
	/**
	 * The field list shared by the URL builders. It starts with ?, so it must follow the root and
	 * type and come before the parts that begin with &.
	 */
	public static String GetFields() {
		return "?fields=dc:title," //文献名
		+ "cnki:issue," //期
		+ "cnki:year," //出版日期(年）
		+ "cnki:downloadedtime," //发表时间
		+ "dc:creator," //多个姓名; 作者
		+ "cnki:citedtime," //被引次数
		+ "dc:source," //上级目录
		+ "dc:contributor," //多个来源
		+ "dc:source@py," //期刊来源
		+ "dc:date," //出版日期
		+ "cnki:clccode," //中图分类号
		+ "dc:description"; //摘要
	}
	
	/**
	 * The URL builders in this class take their order from getOrder or UPDATE_URL_ORDER instead.
	 */
	public static String GetOrder() {
		return "&order=cnki:downloadedtime desc";
	}
	
	public static String GetUrlRoot() {
		return "https://api.library.example/data/";
	}
}
