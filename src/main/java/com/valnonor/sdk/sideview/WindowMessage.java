/*
 * Shows a paged message list. The constructor inflates window_message, and init() sets up the
 * adapter and listeners, then requests page 1. getdata() fetches page pagecode on a background
 * AsyncTask and appends the results to datas, which ListAdapter reads by position. Scrolling to
 * the bottom and going idle requests the next page until isOver is set. Tapping a row opens its
 * content in a TextDialog; back and close act on WindowHomePage.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.MessageListResult;
import com.valnonor.sdk.domain.TextDialog;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WindowMessage implements View.OnClickListener{
	private static LinearLayout containerView;
	private Context mContext;
	private LayoutInflater inflater;
	private ListAdapter adapter;
	private ListView message_list;
	private static WindowMessage windowMessage;
	/**
	 * Set once the server reports that the current page is the last one; after that, scrolling to
	 * the bottom only shows a toast.
	 */
	private boolean isOver = false;
	/**
	 * One-based page number, incremented before each further fetch. It stays incremented even if
	 * that fetch fails.
	 */
	private int pagecode = 1;
	private TextView close;
	private ImageView back;
	/**
	 * Collects every page loaded so far, in arrival order; the adapter rows and the item click
	 * both index into it.
	 */
	private List<MessageListResult.CBean> datas=new ArrayList<MessageListResult.CBean>();

	/**
	 * Every call builds a new instance that replaces the static containerView, so the message list
	 * always starts again from page 1.
	 */
	public static LinearLayout getInstance(Context context) {
		if (containerView == null) {
			windowMessage = new WindowMessage(context);
		} else {
			windowMessage = null;
			containerView = null;
			windowMessage = new WindowMessage(context);
		}
		return containerView;
	}

	WindowMessage(Context context) {
		this.mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_message"), null);
		close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
		close.setOnClickListener(this);
		back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext,"id", "back"));
		back.setOnClickListener(this);
		init();
	}

	private void init() {
		message_list = (ListView) containerView.findViewById(MResource.getIdByName(mContext, "id", "message_list"));
		adapter = new ListAdapter();
		message_list.setAdapter(adapter);
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				new TextDialog(mContext,datas.get(i).getContent(),false).show();
			}
		});
		message_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// isLastRow is set by onScroll and cleared after each load attempt. timestart starts
			// at 0, so the first check always passes the two-second gap.
			boolean isLastRow = false;
			long  timestart;
			long  timeend;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page at most once every two seconds
 				timeend=System.currentTimeMillis();
 				double difftime=timeend-timestart;
				// For example, idling 1500 ms after the previous load gives a difftime of 1500, so
				// nothing happens and isLastRow stays set until a later idle passes 2000.
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&difftime>2000) {
					if (!isOver) {
						pagecode++;
						getdata();
					} else {
						Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_LONG).show();
					}
					isLastRow = false;
					timestart=timeend;

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last row is visible when first plus visible equals total, e.g. 0 + 10 == 10.
				// An empty list is excluded by the totalItemCount > 0 check.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});
		getdata();
	}

	private void getdata() {
		new AsyncTask<Void, Void, MessageListResult>() {
			@Override
			protected MessageListResult doInBackground(Void... voids) {
				return GetDataImpl.getInstance(mContext).getMessageList(pagecode+"");
			}
			@Override
			protected void onPostExecute(MessageListResult messageListResult) {
				super.onPostExecute(messageListResult);
				// An a value of 1 counts as success. A null result or any other value leaves datas
				// and the list unchanged.
				if (messageListResult!=null&&messageListResult.getA()==1){
					datas.addAll(messageListResult.getC());
					adapter.notifyDataSetChanged();
					// Reaching the page where allnum equals nowpage marks the list complete.
					if (messageListResult.getAllnum()==messageListResult.getNowpage()){
						isOver=true;
					}
				}
			}
		}.execute();
	}

	class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int i) {
			return datas.get(i);
		}

		@Override
		public long getItemId(int i) {
			return  i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A new row view is inflated on every call, and the recycled view passed in is
			// ignored.
			view=ViewGroup.inflate(mContext,MResource.getIdByName(mContext,"layout","window_message_item"),null);
			TextView time=(TextView)view.findViewById(MResource.getIdByName(mContext,"id","time"));
			TextView title=(TextView)view.findViewById(MResource.getIdByName(mContext,"id","title"));
			time.setText(datas.get(i).getAddtime());
			title.setText(datas.get(i).getTitle());
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		// back removes the top window; close hides it through GoneViewshowFloat.
		if (back.getId()==v.getId()){
			WindowHomePage.remove();
		}
		if (close.getId() == v.getId()) {
			WindowHomePage.GoneViewshowFloat();
		}
	}
}
