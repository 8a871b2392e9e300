/*
 * Drives the font settings screen. Four lists are each filled from ReaderExLib with the fonts for
 * one numbered character set, and the user picks one font per set. init reads the selection
 * colour, builds the lists, binds the adapters and then marks the fonts already stored in
 * UserData. A tap recolours that list's rows, stores the chosen font in UserData, passes it to
 * ReaderExLib with the same set number and shows the finish button. The finish button saves all
 * data and messages the handler. setContext must come before init, and setHandler before the
 * finish button is pressed.
 */
package com.drarorel.android.cnkilaw.users;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarorel.android.cajreader.FontList;
import com.drarorel.android.cajreader.ReaderExLib;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.UserData;

import java.util.ArrayList;
import java.util.List;

public class Language_setting_oper implements AdapterView.OnItemClickListener,View.OnClickListener{

	private LanguageListView mSimplified_Language;
	private LanguageListView mTraditional_Language;
	private LanguageListView mkorean;
	private LanguageListView mJapanese;
	private TextView mFinish;
	private Context mContext;
	private FontList mFontList;
	private List<String> mSimplified_Chinese_lst;
	private List<String> mTraditional_Chinese_lst;
	private List<String> mkorean_lst;
	private List<String> mJapanese_lst;
	private Handler mHandler;
	
	private int mSelColor;
	
	
	public void setContext(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Needs initLst to have run first, because each adapter keeps a reference to one of the four
	 * field lists.
	 */
	private void initView()
	{
		mSimplified_Language = (LanguageListView) ((Activity)mContext).findViewById(R.id.simplified_chinese);
		mTraditional_Language = (LanguageListView) ((Activity)mContext).findViewById(R.id.traditional_chinese);
		mkorean = (LanguageListView) ((Activity)mContext).findViewById(R.id.korean);
		mJapanese = (LanguageListView) ((Activity)mContext).findViewById(R.id.japanese);
		
		mSimplified_Language.setOnItemClickListener(this);
		mTraditional_Language.setOnItemClickListener(this);
		mkorean.setOnItemClickListener(this);
		mJapanese.setOnItemClickListener(this);
		
		Language_list_adapter simplify_adapter = new Language_list_adapter(mContext,mSimplified_Chinese_lst);
		mSimplified_Language.setAdapter(simplify_adapter);
		simplify_adapter.notifyDataSetInvalidated();
		Language_list_adapter traditinal_adapter = new Language_list_adapter(mContext,mTraditional_Chinese_lst);
		mTraditional_Language.setAdapter(traditinal_adapter);
		Language_list_adapter korean_adapter = new Language_list_adapter(mContext,mkorean_lst);
		mkorean.setAdapter(korean_adapter);
		Language_list_adapter japanese_adapter = new Language_list_adapter(mContext,mJapanese_lst);
		mJapanese.setAdapter(japanese_adapter);
		
		mFinish = (TextView) ((Activity)mContext).findViewById(R.id.language_setting_finish_btn);
		// The finish button stays hidden until a font is tapped.
		mFinish.setVisibility(View.GONE);
		mFinish.setOnClickListener(this);

	}
	
	/**
	 * Each list uses the same number here in getFontList and in onItemClick's SetBaseFontEx, so a
	 * list and the setting it changes stay paired: 134, 136, 129 and 128 in order.
	 */
	private void initLst()
	{
		mFontList = ReaderExLib.GetFontList();
		mSimplified_Chinese_lst = new ArrayList<String>();
		mTraditional_Chinese_lst = new ArrayList<String>();
		mkorean_lst = new ArrayList<String>();
		mJapanese_lst = new ArrayList<String>();
		//初始化语言列表（参数为字符集编号）
		List<String> font_zn_cn = mFontList.getFontList(134);
		// Copies the entries into the field lists, so the adapters hold lists owned by this class
		// rather than the ones the font library returned.
		setList(mSimplified_Chinese_lst, font_zn_cn);
		List<String> font_zh_tw = mFontList.getFontList(136);
		setList(mTraditional_Chinese_lst, font_zh_tw);
		List<String> font_ko_kr = mFontList.getFontList(129);
		setList(mkorean_lst,font_ko_kr);
		List<String> font_ja_jp = mFontList.getFontList(128);
		setList(mJapanese_lst,font_ja_jp);
	}
	
	
	private void setSelectd(final String selected,final List<String> items,final LanguageListView listView)
	{
		// pos is worked out at once, and only the view lookup waits for the post. pos is -1 when
		// the stored font is not among the list's entries, and then no row is marked.
		final int pos = getSelectedId(selected,items);
		//列表项布局完成后再取子View
		listView.post(new Runnable(){
				@Override
				public void run() {
					
					//防止getChildAt(i)越界为空
					 if(items.size() == listView.getChildCount())
					 {
						if(pos != -1)
						{
							View view =listView.getChildAt(pos);
							setViewSel(view,selected);
						}
					 }
				}
		});
	}
	
	/**
	 * Marks one row as chosen: it sets the row's text, paints it with mSelColor and shows its
	 * icon. Both the default marking and taps use it.
	 */
	private void setViewSel(View view,String sel)
	{
		TextView txt = (TextView) view.findViewById(R.id.language_txt);
		txt.setText(sel);
		txt.setTextColor(mSelColor);
		view.findViewById(R.id.language_select).setVisibility(View.VISIBLE);
	}
	
	/**
	 * A linear search by equals. sel must not be null, because sel.equals is called on it. It
	 * returns the first match, so with duplicate names only the first row is marked.
	 */
	private int getSelectedId(String sel,List<String> lst)
	{
		for(int i = 0; i < lst.size();i++)
		{
			if(sel.equals(lst.get(i)))
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public void init()
	{
		// Read before setSelectd can run, because setViewSel paints with it.
		mSelColor = mContext.getResources().getColor(R.color.language_list_txt_sel);
		initLst();
		initView();
		//设置默认选择项
		setSelectd(UserData.mZh_cn_font,mSimplified_Chinese_lst,mSimplified_Language);
		setSelectd(UserData.mZh_tw_font,mTraditional_Chinese_lst,mTraditional_Language);
		setSelectd(UserData.mKo_kr_font,mkorean_lst,mkorean);
		setSelectd(UserData.mJa_jp_font,mJapanese_lst,mJapanese);
	}
	
	private void setList(List<String> dst,List<String> src)
	{
		// dst is cleared first, so calling this again replaces the entries instead of appending to
		// them.
		dst.clear();
		for(int i = 0; i < src.size();i++)
		{
			dst.add(src.get(i));
		}
	}
	
	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: tapping the third row of the traditional list resets only that list's rows. It
		// then takes the font at index 2, stores it in UserData.mZh_tw_font, sends it to
		// SetBaseFontEx with 136 and marks the tapped row.
		mFinish.setVisibility(View.VISIBLE);
		
		//View图标还原为隐藏
		for(int i =0;i <parent.getChildCount();i++)
		{
			 parent.getChildAt(i).findViewById(R.id.language_select).setVisibility(View.INVISIBLE);
			
			 ((TextView)parent.getChildAt(i).findViewById(R.id.language_txt)).setTextColor(mContext.getResources().getColor(R.color.language_list_txt_usel));
		}
		String font = "";
		
		// If parent's id matches none of the four cases, nothing is stored, yet the finish button
		// has already been shown.
		switch(parent.getId())
		{
			case R.id.simplified_chinese:
				font = mSimplified_Chinese_lst.get(position);
				UserData.mZh_cn_font = font;
				ReaderExLib.SetBaseFontEx(font, 134);
				setViewSel(view,font);
				break;
			case R.id.traditional_chinese:
				font = mTraditional_Chinese_lst.get(position);
				UserData.mZh_tw_font = font;
				ReaderExLib.SetBaseFontEx(font, 136);
				setViewSel(view,font);
				break;
			case R.id.korean:
				font = mkorean_lst.get(position);
				UserData.mKo_kr_font = font;
				ReaderExLib.SetBaseFontEx(font, 129);
				setViewSel(view,font);
				break;
			case R.id.japanese:
				font = mJapanese_lst.get(position);
				UserData.mJa_jp_font = font;
				ReaderExLib.SetBaseFontEx(font, 128);
				setViewSel(view,font);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The id check means only the finish button triggers the save.
		if(v.getId() == R.id.language_setting_finish_btn)
		{
			// Hidden again, so it reappears only after the next tap.
			mFinish.setVisibility(View.GONE);
			//保存用户设置信息
			MainActivity.SaveAllData();
			
			// mHandler must have been set through setHandler, or this line throws
			// NullPointerException.
			Message msg = mHandler.obtainMessage();
			msg.what = LanguageSettingActivity.LANGUAGE_FINISH;
			mHandler.sendMessage(msg);
		}
		
	}
	
	
}
