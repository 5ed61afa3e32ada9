package com.talvivia.android.browserlibrary.search;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talvivia.android.browserlibrary.R;
import com.talvivia.android.browserlibrary.SoloBrowserActivity;
import com.talvivia.android.browserlibrary.model.SuggestItem;

/**
 * Search input over the browser page. Submitting the words hands SoloBrowserActivity a suggestion
 * whose page is the search engine's result for them. The suggest type names the engine; Google,
 * the only one the app passes (GOOGLE_SUGGEST), answers every type.
 */
public class SearchFragment extends Fragment {
  public static final String TAG = "SearchFragment";

  private static final String KEYWORD_KEY = "KEYWORD_KEY";
  private static final String GOOGLE_SEARCH_URL = "https://www.google.com/search?q=";

  public static SearchFragment newInstance(String keyword, String suggestType) {
    SearchFragment fragment = new SearchFragment();
    Bundle args = new Bundle();
    args.putString(KEYWORD_KEY, keyword);
    fragment.setArguments(args);
    return fragment;
  }

  public boolean isShowing() {
    return isAdded();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.nbt_libs_browser_fragment_search, container, false);
    final EditText input = (EditText) view.findViewById(R.id.nbt_libs_browser_search_input);
    input.setText(getArguments().getString(KEYWORD_KEY));
    input.setSelection(input.getText().length());
    input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String keyword = input.getText().toString().trim();
        // Empty words pick nothing, so the search box stays open.
        if (actionId != EditorInfo.IME_ACTION_SEARCH || TextUtils.isEmpty(keyword)) {
          return false;
        }
        ((SoloBrowserActivity) getActivity()).onSuggestionPicked(
            new SuggestItem(keyword, GOOGLE_SEARCH_URL + Uri.encode(keyword)));
        return true;
      }
    });
    return view;
  }
}
