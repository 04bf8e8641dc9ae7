/*
 * Hosts a search screen whose body is one fragment chosen by the launching intent's action: the
 * file action adds or reuses a FileSearchFragment, and the contact action a ContactSearchFragment,
 * both in the R.id.content container. showActionBar wires the layout's search field so each edit
 * toggles the clear button and forwards the text to that fragment's query listener. The same field
 * is focused on start, and the keyboard is hidden on touch release and on pause. Edited items
 * returned from other screens are pushed into the file fragment, which also serves rename
 * requests.
 */
package com.cybezo.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.model.Item;
import com.cybezo.model.SearchItem;

public class SearchActivity extends NoTitleBarBaseActivity {
    /**
     * Intent actions that select which fragment onCreate shows; an intent with any other action
     * gets no fragment added and showActionBar is not called.
     */
    public final static String ACTION_SEARCH_FILE = "action.search_file";
    public final static String ACTION_SEARCH_CONTACT = "action_search_contact";
    /**
     * Set only on the file path, so onActivityResult and showRenameDialog check it for null on the
     * contact path.
     */
    private FileSearchFragment fileSearch;
    private ContactSearchFragment contactSearch;
    /**
     * Assigned in showActionBar; onStart, dispatchTouchEvent and onPause all use it, so they rely
     * on onCreate having called showActionBar.
     */
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchpage);
        String action = getIntent().getAction();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (ACTION_SEARCH_FILE.equals(action)) {
            // After a configuration change the fragment manager restores the earlier fragment into
            // R.id.content, so reusing it avoids stacking a second copy; a new one is added only
            // on first creation.
            fileSearch = (FileSearchFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            if (fileSearch == null) {
                fileSearch = new FileSearchFragment();
                transaction.add(R.id.content, fileSearch);
                transaction.commit();
            }
            // Runs even for a restored fragment, so the newly inflated field gets its text watcher
            // again.
            showActionBar(getString(R.string.menu_search), fileSearch.getTextWatcher());
        } else if (ACTION_SEARCH_CONTACT.equals(action)) {
            contactSearch = (ContactSearchFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            if (contactSearch == null) {
                contactSearch = new ContactSearchFragment();
                transaction.add(R.id.content, contactSearch);
                transaction.commit();
            }
            showActionBar(getString(R.string.menu_search), contactSearch.getTextWatcher());
        }
    }

    /**
     * Reads widgets from the activity layout, so it must run after setContentView. With a null
     * listener no text watcher is added, and the clear button then stays invisible even after
     * typing.
     */
    protected void showActionBar(String title, final SearchView.OnQueryTextListener listener) {
        final ImageView mCloseButton = ((ImageView) findViewById(R.id.search_close_btn));
        mCloseButton.setImageResource(R.drawable.actionbar_delete_icon);
        // Hidden at first because the field starts empty; onTextChanged shows it once there is
        // text.
        mCloseButton.setVisibility(View.INVISIBLE);
        ImageView mSearchIcon = ((ImageView) findViewById(R.id.search_mag_icon));
        mSearchIcon.setImageResource(R.drawable.actionbar_search);
        content = ((EditText) findViewById(R.id.search_content));
        if (listener != null) {
            content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String content_search = charSequence.toString();
                    // Example: typing 'a' gives "a", so the button shows; deleting it gives "", so
                    // it hides. The text is then passed on whole, empty string included.
                    if (content_search.equals("")) {
                        mCloseButton.setVisibility(View.INVISIBLE);
                    } else {
                        mCloseButton.setVisibility(View.VISIBLE);
                    }
                    listener.onQueryTextChange(content_search);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires onTextChanged with "", which hides this button and sends an empty
                // query to the listener when one was given.
                content.setText("");
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.title);
        if (tvTitle != null) {
            // The title text is set while the view stays hidden.
            tvTitle.setVisibility(View.GONE);
            tvTitle.setText(title);
        }
        View lin_back = findViewById(R.id.Lin_back);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        lin_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request codes 10 and 11 are handled alike: the returned 'ItemInfo' extra is applied only
        // when the file fragment is attached and the item is a SearchItem. Other items, and the
        // contact screen, are ignored.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Item editedItem = (Item) intent.getExtras().getSerializable("ItemInfo");
            if (fileSearch != null && fileSearch.isAdded() && editedItem instanceof SearchItem) {
                fileSearch.updateItem((SearchItem) editedItem);
            }
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            Item editedItem = (Item) intent.getExtras().getSerializable("ItemInfo");
            if (fileSearch != null && fileSearch.isAdded() && editedItem instanceof SearchItem) {
                fileSearch.updateItem((SearchItem) editedItem);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the field regains focus each time the screen becomes visible
        // again, not only on first launch.
        content.requestFocus();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch release anywhere on the screen hides the keyboard before the event is
        // dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_UP)
            SystemHelper.HideKeyboard(content);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemHelper.HideKeyboard(content);
    }

    @Override
    public String getActivityTag() {
        return SearchActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        return false;
    }

    /**
     * Forwards to the file fragment's dialog; on the contact screen fileSearch stays null and
     * nothing happens.
     */
    public void showRenameDialog(Item item) {
        if (fileSearch != null) {
            fileSearch.showDialog(item);
        }
    }

}
