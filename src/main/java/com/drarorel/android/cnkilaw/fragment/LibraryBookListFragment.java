/*
 * Shows a list of book entries, each held as a Map, in a lazily initialised fragment, and switches
 * between the list and an empty-state image. Data comes in through initData, to be shown in
 * onFirstUserVisible, or later through ChangeData. Both paths sort the list with
 * MyFavorites.SortBooks and hand it to one LibraryBookListAdapter, which is built on first use and
 * reused after that. The root view is inflated once and kept for the life of the fragment, and
 * initUI binds the list and image views and applies any click listeners stored earlier. The
 * per-row helpers find a book's on-screen row by its list index minus the first visible position,
 * so they can update it without a full rebind.
 */
package com.drarorel.android.cnkilaw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.view.LibraryBookListAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LibraryBookListFragment extends BaseLazyFragment {

	private ListView listView;
	private View rootView;
	private ImageView noDataImage;
	private List<Map<String, Object>> listData;

	private LibraryBookListAdapter bookAdapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemLongClickListener itemLongClickListener;
	/**
	 * Kept so that an adapter built later still gets the handler; setHandler also passes it on to
	 * an adapter that already exists.
	 */
	private Handler msHandler;

	public  LibraryBookListFragment() {  
	}  
	/**
	 * Set in onAttach; ChangeData returns before touching the adapter while this is still null.
	 */
	private Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The retained rootView may still be attached to the previous container, and returning a
		// view that already has a parent makes the framework throw IllegalStateException, so it is
		// detached first.
		if (rootView!=null) {
			ViewGroup parent=(ViewGroup) rootView.getParent();
			if (parent!=null) {
				parent.removeView(rootView);
			}
		}

		if (rootView==null) {
			rootView=inflater.inflate(R.layout.view_library_booklist,container,false);
		}
		return rootView;
	}

	/**
	 * Only stores the list; sorting, building the adapter and setting visibility wait for
	 * onFirstUserVisible.
	 */
	public void initData(List<Map<String, Object>> ld) {
		
		listData=ld;
	}

	/**
	 * Replaces the list, sets visibility, then builds the adapter on the first call or hands the
	 * new list to the existing one. The caller's list is sorted in place; if sorting throws, the
	 * error is printed and the unsorted list is still shown.
	 */
	public void ChangeData(List<Map<String, Object>> ld){
		listData=ld;

		// noDataImage is used whenever listView is non-null, since initUI assigns both together;
		// for example an empty list hides the list and shows the image.
		if (listData!=null &&listData.size()>0) {
			if (listView!=null) {
				listView.setVisibility(View.VISIBLE);
				noDataImage.setVisibility(View.GONE);
			}
		}else {
			if (listView!=null) {
				listView.setVisibility(View.GONE);
				noDataImage.setVisibility(View.VISIBLE);
			}
		}

		if (mActivity == null)
			return;
		if (listData != null) {
			if (bookAdapter == null) {
				try {
					Collections.sort(listData,new MyFavorites.SortBooks());
				} catch (Exception e) {
					e.printStackTrace();
				}			
				bookAdapter = new LibraryBookListAdapter(mActivity, listData);
				if (msHandler != null) {
					bookAdapter.setHandler(msHandler);
				}
				if (listView != null) {
					listView.setAdapter(bookAdapter);
				}
			} else {
				try {
					Collections.sort(listData,new MyFavorites.SortBooks());
				} catch (Exception e) {
					e.printStackTrace();
				}
				bookAdapter.setListData(listData);
			}
		}

	}
	public List<Map<String, Object>> getData() {
		return listData;
	}

	public ListView getListView() {
		return listView;
	}
	/**
	 * Does nothing until an adapter exists; the editing flag is written straight into the adapter
	 * before it redraws.
	 */
	public void setEditMode(boolean editing) {
		if (bookAdapter != null) {
			bookAdapter.editing = editing;
			bookAdapter.notifyDataSetChanged();
			if (listData==null ||listData.size()==0) {
				if (listView!=null) {
					listView.setVisibility(View.GONE);
					noDataImage.setVisibility(View.VISIBLE);
				}
			}else {
				if (listView!=null) {
					listView.setVisibility(View.VISIBLE);
					noDataImage.setVisibility(View.GONE);
				}
			}
		}
	}

	public void refresh() {
		if (bookAdapter != null) {
			bookAdapter.notifyDataSetChanged();
					
			if (listData==null ||listData.size()==0) {
				if (listView!=null) {
					listView.setVisibility(View.GONE);
					noDataImage.setVisibility(View.VISIBLE);
				}
			}else {
				if (listView!=null) {
					listView.setVisibility(View.VISIBLE);
					noDataImage.setVisibility(View.GONE);
				}
			}
		}
	}

	public void refreshItemView(Map<String, Object> book) {
		if (listData == null || listView == null)
			return;
		// indexOf compares maps by equals, so it finds the first entry with identical contents,
		// not only the same instance.
		int index = listData.indexOf(book);
		if (index != -1) {
			int first = listView.getFirstVisiblePosition();
			// For example, a book at index 12 with first visible position 10 maps to child 2; an
			// off-screen row gives a null child.
			int position = index - first;
			View view = listView.getChildAt(position);
			if (bookAdapter != null) {
				// Passes the on-screen child as convertView so the adapter can rebind it in place;
				// the view returned is ignored.
				bookAdapter.getView(index, view, listView);
			}
		}
	}
	public void adapterNotify(){
		if (bookAdapter != null) {
			bookAdapter.notifyDataSetChanged();
		}
	}
	public void refreshItemProcessView(Map<String, Object> book) {
		if (listData == null || listView == null)
			return;
		int index = listData.indexOf(book);
		if (index != -1) {
			int first = listView.getFirstVisiblePosition();
			int position = index - first;
			View view = listView.getChildAt(position);
			if (view != null) {
				TextView proText = (TextView) view.findViewById(R.id.text_download_process);
				ProgressBar pro = (ProgressBar) view.findViewById(R.id.download_progress);
				// Updates only the progress bar and the percent label, so a value of 42 shows
				// "42%".
				int p = BooksManager.getDownloadPercent(book);
				pro.setProgress(p);
				proText.setText(p + "%");
			}
		}
	}
	
	public void toggleDownload(Map<String, Object> book) {
		if (listData == null || listView == null)
			return;
		int index = listData.indexOf(book);
		if (index != -1) {
			int first = listView.getFirstVisiblePosition();
			int position = index - first;
			View view = listView.getChildAt(position);
			if (view != null) {
				ImageView button = (ImageView) view.findViewById(R.id.btn_download);
				// The "downloadrunning" entry must be present and Boolean, because unboxing a
				// missing value throws. A true value shows the continue image and false shows the
				// stop image.
				boolean isRunning = (Boolean) book.get("downloadrunning");
				if (isRunning) {
					button.setImageResource(R.drawable.button_doc_continue_download);
				} else {
					button.setImageResource(R.drawable.button_doc_stop_download);
				}
			}
		}
	}

	public void setHandler(Handler handler) {
		msHandler = handler;
		if (bookAdapter != null) {
			bookAdapter.setHandler(handler);
		}

	}

	/**
	 * Needs rootView to be inflated already. Listeners stored earlier by the setters are applied
	 * here, because the setters may run before the views exist.
	 */
	private void initUI() {
		listView = (ListView) rootView.findViewById(R.id.book_listView);
		noDataImage=(ImageView)rootView.findViewById(R.id.nodata_image);
		if (listView != null) {
			if (itemClickListener != null) {
				listView.setOnItemClickListener(itemClickListener);
			}
			if (itemLongClickListener != null) {
				listView.setOnItemLongClickListener(itemLongClickListener);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void initViews() {
		super.initViews();

		initUI();
	}
	@Override
	public void onFirstUserVisible() {
		super.onFirstUserVisible();

		// Does nothing when no data was given. It reuses an adapter already built by ChangeData,
		// uses getActivity rather than mActivity, and expects listView and noDataImage to be bound
		// already.
		if (listData!=null) {
			try {
				Collections.sort(listData,new MyFavorites.SortBooks());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bookAdapter==null) {
				bookAdapter = new LibraryBookListAdapter(getActivity(), listData);
			}	

			if (msHandler != null) {
				bookAdapter.setHandler(msHandler);
			}
			listView.setAdapter(bookAdapter);
			if (listData.size()!=0) {
				listView.setVisibility(View.VISIBLE);
				noDataImage.setVisibility(View.GONE);
			}else {
				listView.setVisibility(View.GONE);
				noDataImage.setVisibility(View.VISIBLE);
			}

		}
	}
	/**
	 * Stored so that initUI can apply it once the view exists; if the list is already bound, it is
	 * applied at once.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		itemClickListener = l;
		if (listView != null){
			listView.setOnItemClickListener(itemClickListener);
		}
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
		itemLongClickListener = l;
		if (listView != null) {
			listView.setOnItemLongClickListener(itemLongClickListener);
		}
	}
}
