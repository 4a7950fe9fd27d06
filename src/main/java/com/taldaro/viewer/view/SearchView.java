/*
 * Search panel: the type radio buttons choose what searchByType looks in, each change in the
 * keyword field reruns the search and refills the result list, and tapping a result posts a page
 * jump from the current page. init wires all of this, so it must run before the panel is used; the
 * results list, keyword and searchType are shared by the text watcher, the type buttons and the
 * item click handler. When docked at position 1, a layout listener lifts the panel above the soft
 * keyboard and puts it back when the keyboard closes.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.taldaro.db.SearchResult;
import com.taldaro.event.EventBus;
import com.taldaro.ui.ViewAnimations;
import com.taldaro.device.KeyboardUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.adapter.SearchResultAdapter;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.States;

import java.util.ArrayList;

/**
 * Search panel that searches the book text, the notes or both.
 */
public class SearchView extends SearchPanel implements CompoundButton.OnCheckedChangeListener {
	
	private RadioButton allTypeButton;
	private RadioButton bookTypeButton;
	private RadioButton noteTypeButton;
	
	private EditText keywordInput;
	private ListView resultList;
	
	private SearchResultAdapter resultAdapter;
	
	private ArrayList<SearchResult> results = new ArrayList<SearchResult>();
	private int searchType = SearchResult.TYPE_BOOK;
	private String keyword;
	
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		unregisterLayoutListener();
	}

    @Override
	public void hide(boolean manual) {
        super.hide(manual);

        // Closing the panel also dismisses the soft keyboard from the keyword field.
        KeyboardUtils.close(getContext(), keywordInput);
	}
    
	@Override
	public void init(View panel, final int position) {
        super.init(panel, position, false);

		if (position == 1) {
			super.setAnimation(R.anim.open_slide_up, R.anim.close_slide_down);
		} else {
			super.setAnimation(R.anim.open_slide_left, R.anim.close_slide_right);
		}
		
		bookTypeButton = (RadioButton)findViewById(R.id.search_type_book);
		bookTypeButton.setOnCheckedChangeListener(this);
		
		noteTypeButton = (RadioButton)findViewById(R.id.search_type_note);
		noteTypeButton.setOnCheckedChangeListener(this);
		
		allTypeButton = (RadioButton)findViewById(R.id.search_type_all);
		allTypeButton.setOnCheckedChangeListener(this);
		
		keywordInput = (EditText)findViewById(R.id.search_keyword);
		keywordInput.setPrivateImeOptions("defaultInputmode=english;");
		keywordInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only closes the keyboard, since the search already ran on each text
				// change; the result of close decides whether the key is consumed.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return KeyboardUtils.close(getContext(), keywordInput);
				}
				return false;
			}
		});
		
		keywordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field keeps keyword and results as they were, so the list is redrawn
				// with the last results.
				if (s != null && s.length() > 0) {
					keyword = s.toString();
					results.clear();
					// results is replaced by the new list, so the item click handler reads the
					// same list the adapter shows.
					results = searchByType(searchType, keyword);
				}
				
				resultAdapter.setItems(results);
				resultAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});

		resultAdapter = new SearchResultAdapter(getContext());
		resultList = (ListView)findViewById(R.id.search_result);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int curPageNo = PageManager.getInstance(getContext()).getPageNumber();
				// The jump event carries both the target page and the current page, read from the
				// PageManager singleton at tap time.
				EventBus.post(new States.PageJump(results.get(position).page, curPageNo));
				
				clearCheck();
			}
			
		});
		
		// move the panel up while the soft keyboard is shown
		final ViewTreeObserver observer = this.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private static final int HEIGHT_THRESHOLD = 150;
			private int keyboardHeight = 0; // Keyboard Height
			private float savedY = 0;
			private boolean handled = false;

			@Override
			public void onGlobalLayout() {
				int windowHeight = ScreenUtils.getHeight(getContext()); // current window height

				// Only the position 1 layout moves with the keyboard.
				if (position != 1) return;

				// Example: VIEW_HEIGHT 1920 and a window of 1100 give a gap of 820, above the 150
				// threshold, so the panel's Y is saved and it slides to savedY - 820 plus the menu
				// bar thickness; handled stops a second lift while the keyboard stays open.
				if (!handled && PageLayout.VIEW_HEIGHT - windowHeight > HEIGHT_THRESHOLD) {
					int menuBarThickness = (int) getContext().getResources().getDimension(R.dimen.viewer_menu_bar_thickness);

					handled = true;
					keyboardHeight = PageLayout.VIEW_HEIGHT - windowHeight;
					savedY = getY();

					slideTo(savedY - keyboardHeight + menuBarThickness);
				}

				// The panel returns to its saved Y only once the window is back to the full view
				// height.
				if (handled && PageLayout.VIEW_HEIGHT == windowHeight) {
					handled = false;
					slideTo(savedY);
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		
		// Only the newly checked button changes the type and reruns the search with the current
		// keyword; the unchecked one just loses its bold face.
		if (isChecked) {
			if (id == R.id.search_type_book) {
				searchType = SearchResult.TYPE_BOOK;
				bookTypeButton.setTypeface(null, Typeface.BOLD);
				
			} else if (id == R.id.search_type_note) {
				searchType = SearchResult.TYPE_NOTE;
				noteTypeButton.setTypeface(null, Typeface.BOLD);
				
			} else if (id == R.id.search_type_all) {
				searchType = SearchResult.TYPE_ALL;
				allTypeButton.setTypeface(null, Typeface.BOLD);
			}
			
			results.clear();
			results = searchByType(searchType, keyword);
			resultAdapter.setItems(results);
			resultAdapter.notifyDataSetChanged();
			
		} else {
			if (id == R.id.search_type_book) {
				bookTypeButton.setTypeface(null, Typeface.NORMAL);

			} else if (id == R.id.search_type_note) {
				noteTypeButton.setTypeface(null, Typeface.NORMAL);
				
			} else if (id == R.id.search_type_all) {
				allTypeButton.setTypeface(null, Typeface.NORMAL);
				
			}
		}
	}

    protected void slideTo(float position) {
        // Animates the panel's y property from its current value to the target.
        ViewAnimations.move(this, "y", 320, getY(), position);
    }
}
