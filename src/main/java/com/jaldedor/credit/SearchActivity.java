/*
 * Lets the user choose a search word by typing it, by tapping a stored history entry or by tapping
 * a downloaded hot word, and then opens SearchResultActivity with that word. History is one
 * "|"-separated string kept in Config; it is read newest-last, shown newest-first, and rewritten
 * by addToRecord and removeFromRecord. Hot words arrive from DoGetHotkeywordThread through
 * mHandler as another "|"-separated string and fill a grid. Every selection path writes the word
 * into mInputView first and then calls startSearch, which reads it back from there.
 */
package com.jaldedor.credit;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.net.DoGetHotkeywordThread;
import com.ralbemex.ui.FlowLayout;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	
	private String TAG = "SearchActivity";

	private View mClearInputView;
	private EditText mInputView;
	private View mHistoryMain;
	private View mHotMain;
	private FlowLayout mHistoryList;
	private ListView mHistoryListView;
	private FlowLayout mHotList;
	private GridView mHotGridView;
	/**
	 * Keyword handed over by the result screen under SEARCH_KEY_WORD, used to prefill the input
	 * box.
	 */
	private String mInputValue;
	private DoGetHotkeywordThread mDoGetHotkeywordThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPendingTransition(R.anim.slide_in_from_bottom, R.anim.hold,
				R.anim.hold, R.anim.slide_out_to_bottom);
		setContentView(R.layout.activity_search);
		// SearchResultActivity passes its current keyword when the user comes back to edit it; a
		// null or empty value leaves the box blank.
		mInputValue = this.getIntent().getStringExtra(SearchResultActivity.SEARCH_KEY_WORD);
		// initViews must run first, because the history setup and the prefill below use the view
		// fields it assigns.
		initViews();
		initHistoryList();
		if (!TextUtils.isEmpty(mInputValue)) {
			mInputView.setText(mInputValue);
			mInputView.setSelection(mInputValue.length());
		}
		// The watcher is attached after the prefill, so the prefill itself does not change the
		// clear button; its first state comes from the layout.
		mInputView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			/***
			 * 输入框为空时隐藏清除按钮，否则显示
			 */
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())){
					mClearInputView.setVisibility(View.GONE);
				}else{
					mClearInputView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The hot-word fetch is asynchronous; the hot section stays as the layout sets it until
		// mHandler receives a non-empty result.
		getHotKeywords();
	}

	private void initViews(){
		findViewById(R.id.search_pop_close).setOnClickListener(this);
		findViewById(R.id.search_pop_history_clear).setOnClickListener(this);
		findViewById(R.id.search_pop_search).setOnClickListener(this);
		mClearInputView = findViewById(R.id.search_pop_input_clear);
		mClearInputView.setOnClickListener(this);
		mInputView = (EditText) findViewById(R.id.search_pop_input);
		mHistoryMain = findViewById(R.id.search_pop_history_main);
		mHotMain = findViewById(R.id.search_pop_hot_main);
		mHistoryList = (FlowLayout) findViewById(R.id.search_pop_history_list);
		mHistoryListView = (ListView) findViewById(R.id.search_history_listview);
		mHotList = (FlowLayout) findViewById(R.id.search_pop_hot_list);
		mHotGridView = (GridView) findViewById(R.id.search_hot_gridview);
		// A ColorDrawable with color 0 is fully transparent, so pressed grid cells show no
		// highlight.
		mHotGridView.setSelector(new ColorDrawable(0));
		mHotGridView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE stops the grid from scrolling by drag, while down and up
				// events still reach the cells as taps.
				switch (event.getAction()) {  
				case MotionEvent.ACTION_MOVE:  
				return true;  
				}  
				return false;  
			}
		});
		mHotGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG,"setOnScrollListener-->onScrollStateChanged");
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d(TAG,"setOnScrollListener-->onScroll");
            }
        });
		// 设置listView的触摸事件
		mHistoryListView.setOnTouchListener(new View.OnTouchListener() {
			// The history list consumes move, cancel and scroll events the same way, so only taps
			// act on it.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:

					return true;
				case MotionEvent.ACTION_CANCEL:
					return true;
				case MotionEvent.ACTION_SCROLL:
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * 初始化历史记录
	 */
	private void initHistoryListOld(){
		String historyStr = Config.getInstance(this).getUserSearchHistory();
		if(!TextUtils.isEmpty(historyStr)){
			ArrayList<View> viewList = new ArrayList<>();
			String[] tempData = historyStr.split("\\|");
			for(int i=0;i<tempData.length;i++){
				TextView textView = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.history_item, mHistoryList, false);
				if(!TextUtils.isEmpty(tempData[i])){
					textView.setText(tempData[i]);
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String value = ((TextView)v).getText().toString();
							mInputView.setText(value);
							mInputView.setSelection(value.length());
							startSearch();
						}
					});
					viewList.add(textView);
				}
			}
			if(viewList.size()>0){
				Collections.reverse(viewList);
				mHistoryList.setDataList(viewList);
				mHistoryMain.setVisibility(View.VISIBLE);
			}
		}else{
			mHistoryMain.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 初始化历史记录
	 */
	private void initHistoryList(){
		// A null or empty string hides the whole history section; otherwise the section keeps the
		// visibility the layout gives it.
		String historyStr = Config.getInstance(this).getUserSearchHistory();
		Log.d("SearchResultActivity",historyStr);
		if(!TextUtils.isEmpty(historyStr)){
			String[] tempData = historyStr.split("\\|");
			ArrayList<String> historyWords = new ArrayList<String>();
			int count = 0;
			// Walks from the end because the newest word is stored last. For "a|b|c|", split drops
			// the trailing empty piece and gives [a, b, c], so rows show c, b, a. Empty pieces
			// from "||" are skipped, and the loop stops after five words.
			for (int i=tempData.length-1;i>=0;i--){ 
			   if(!"".equals(tempData[i])){
				   historyWords.add(tempData[i]);
				   count ++;
				   
				   if(count>=5){
					  break;
				   }
			   }
			} 
			SearchHistoryAdapter adapter = new SearchHistoryAdapter(historyWords);
			mHistoryListView.setAdapter(adapter);
	        adapter.notifyDataSetChanged();
		}else{
			mHistoryMain.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Holds the words in display order; deleting a row removes the word from this list and from
	 * the stored string.
	 */
	class SearchHistoryAdapter extends BaseAdapter{

		private ArrayList<String> historyStr;

		public SearchHistoryAdapter(ArrayList<String> historyStr) {
			this.historyStr = historyStr;
		}

		@Override
		public int getCount() {
			return historyStr.size();
		}

		@Override
		public Object getItem(int position) {
			return historyStr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// fresh listeners bound to its own position.
			View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_history_list, null);
			TextView textView = (TextView) view.findViewById(R.id.search_history_list_textview);
			View removeBtn = view.findViewById(R.id.delete_history_item_btn);
			textView.setText(historyStr.get(position));
			textView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						return true;
					case MotionEvent.ACTION_SCROLL:
						return true;
					}
					return false;
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a row searches for that word at once, through the same path as the
					// search button.
					mInputView.setText(historyStr.get(position));
					mInputView.setSelection(historyStr.get(position).length());
					startSearch();
				}
			});
			removeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored string is updated by value and the in-memory list by position.
					// notifyDataSetChanged rebinds every row, so the positions held by the
					// listeners match the shortened list again.
					removeFromRecord(historyStr.get(position));
					historyStr.remove(position);
            		notifyDataSetChanged();
            		// Removing the last row hides the whole history section.
            		if(historyStr.size()<1){
            			mHistoryMain.setVisibility(View.GONE);
            		}
				}
			});
			return view;
		}
		
	}
	
	/**
	 * 设置热门搜索词
	 */
	private void setHotsearchKeyOld(String value){
			ArrayList<View> viewList = new ArrayList<>();
			String[] tempData = value.split("\\|");
			for(int i=0;i<tempData.length;i++){
				TextView textView = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.history_item, mHistoryList, false);
				if(!TextUtils.isEmpty(tempData[i])){
					textView.setText(tempData[i]);
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String value = ((TextView)v).getText().toString();
							mInputView.setText(value);
							mInputView.setSelection(value.length());
							startSearch();
						}
					});
					viewList.add(textView);
				}
			}
			if(viewList.size()>0){
				mHotList.setDataList(viewList);
			}
	}
	
	private void setHotsearchKey(String value){
		// Each piece of the split string becomes one grid cell, in server order.
		String[] tempData = value.split("\\|");
		SearchHotAdapter adapter = new SearchHotAdapter(tempData);
		mHotGridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The search button trims the input only for the emptiness check, so whitespace-only input
	 * gets a toast. startSearch reads the box again untrimmed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_pop_close:
			this.finish();
			break;
		case R.id.search_pop_input_clear:
			mInputView.setText("");
			break;
		case R.id.search_pop_search:
			// 点击搜索
			String inputValue = mInputView.getEditableText().toString().trim();
			if(TextUtils.isEmpty(inputValue)){
				showToast("请输入搜索内容");
				return;
			}
			startSearch();
			break;
		case R.id.search_pop_history_clear:
			// Writing an empty string clears the stored history. The rows already bound stay in
			// the adapter but are hidden together with their section.
			Config.getInstance(this).resetUserSearchHistory("");
			mHistoryMain.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * The word is recorded before the result screen starts. Finishing here leaves only the result
	 * screen, which returns through callSearchPop when the keyword is edited.
	 */
	private void startSearch(){
		String inputValue = mInputView.getEditableText().toString();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		addToRecord(inputValue);
		intent.setClass(SearchActivity.this, SearchResultActivity.class);
		intent.putExtra(SearchResultActivity.SEARCH_KEY_WORD, inputValue);
		SearchActivity.this.startActivity(intent);
		SearchActivity.this.finish();
	}
	
	/**
	 * 将搜索词添加到历史记录中
	 * @param value
	 */
	private void addToRecordOld(String value){
		String str = Config.getInstance(this).getUserSearchHistory();
		if(!TextUtils.isEmpty(str)){
			if(str.contains(value+"|")){
				str = str.replaceAll(value+"|", "");
				Config.getInstance(this).resetUserSearchHistory(str);
			}else{
				if(str.contains(value)){
					return;
				}
			}
		}
		Config.getInstance(this).addToUserSearchHistory(value);
	}
	
	/**
	 * 将搜索词添加到历史记录中
	 * @param value
	 */
	private void addToRecord(String value){
		// Keeps each word once, with the most recent one at the end: a word already last is left
		// alone, an earlier copy is cut out, and the word is then passed to
		// addToUserSearchHistory.
		String str = Config.getInstance(this).getUserSearchHistory();
		// Whole entries are compared: in "|" + str each entry stands between two separators.
		String appendString = "|" + value + "|";
		if(!TextUtils.isEmpty(str)){
			// Example: stored "a|b|" with value "b": "|b|" starts at 2 in "|a|b|", and 2 + 3 equals
			// length 5, so it is already last and nothing changes. With value "a", "|a|" becomes "|"
			// and the word is added again. Value "b" does not match stored "ab|".
			str = "|" + str;
			if(str.contains(appendString)){
				Log.d(TAG, "str.indexOf(appendString)="+str.indexOf(appendString));
				Log.d(TAG, "appendString.length()="+appendString.length());
				Log.d(TAG, "str.length()="+str.length());
				// 如果已经在尾部则不用再添加
				if(str.indexOf(appendString)+appendString.length() == str.length()){
					return;
				}
				str = str.replace(appendString, "|");
				// substring(1) removes the "|" prepended above, so stored "a|b|" with value "a"
				// becomes "|b|" and is saved as "b|".
				Config.getInstance(this).resetUserSearchHistory(str.substring(1));
			}
		}
		Config.getInstance(this).addToUserSearchHistory(value);
	}
	
	/**
	 * Example: stored "a|b|c|" with value "b" gives "|a|b|c|", then "|a|c|" after replaceAll, and
	 * is saved as "a|c|". A null or empty history is left unchanged.
	 */
	private void removeFromRecord(String value){
		String str = Config.getInstance(this).getUserSearchHistory();
		// Pattern.quote makes the value literal and "\\|" matches the separator. replaceAll drops
		// the whole entry: in "|" + str the value stands between two separators.
		String removeString = "\\|" + Pattern.quote(value) + "\\|";
		Log.d(TAG, "str="+str);
		Log.d(TAG, "removeString="+removeString);
		if(!TextUtils.isEmpty(str)){
			str = ("|" + str).replaceAll(removeString, "|").substring(1);
			Config.getInstance(this).resetUserSearchHistory(str);
		}
	}
	
	class SearchHotAdapter extends BaseAdapter{

		private String[] hotWords;

		public SearchHotAdapter(String[] hotWords) {
			this.hotWords = hotWords;
		}

		@Override
		public int getCount() {
			return hotWords.length;
		}

		@Override
		public Object getItem(int position) {
			return hotWords[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_hot_grid_item, null);
			textView.setText(hotWords[position]);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Like a history tap, tapping a hot word fills the box and starts the search
					// at once.
					mInputView.setText(hotWords[position]);
					mInputView.setSelection(hotWords[position].length());
					startSearch();
				}
			});
			return textView;
		}
		
	}
	
	/*** 获取热门词 */
	private void getHotKeywords(){
		// A new fetch starts only when no thread exists or the previous one reports it is no
		// longer running, so onCreate never starts two fetches at once.
		if (mDoGetHotkeywordThread == null || !mDoGetHotkeywordThread.isRunning()) {
			String url = Config.getInstance(SearchActivity.this).getHotkeywordUrl();
			mDoGetHotkeywordThread = new DoGetHotkeywordThread(SearchActivity.this,
						mHandler, url);
			mDoGetHotkeywordThread.start();
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may change views. Only MSG_SUCCESS with a non-empty string is acted on; any other
	 * message leaves the hot section unchanged.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MSG_SUCCESS:
				String hotWord = (String)msg.obj;
				if(!TextUtils.isEmpty(hotWord)){
					mHotMain.setVisibility(View.VISIBLE);
					setHotsearchKey(hotWord);
				}
				break;
			}
		}
	};
	
}
