/*
 * Title-less dialog that lists categories through CategoryAdapter and reports the tapped or
 * long-pressed row index to optional listeners before dismissing itself. The listeners are read
 * only when a row is touched, so they can be set after construction. The selected index, or -1, is
 * passed to the adapter for bold highlighting.
 */
package com.taldaro.store;


import com.taldaro.travalloon.R;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ListView;


import java.util.ArrayList;

public class CategoryDialog extends Dialog {
    protected ArrayList<String> categories;
    protected Context context;
    protected ListView listView;
    protected CategoryAdapter adapter;
    protected  CategoryLongClickListener longClickListener;
    protected CategorySelectListener selectListener;
    protected int selectedPosition = -1;

    public CategoryDialog(Context context, ArrayList<String> categories ) {
        super(context);
        init(context, categories, -1);
    }

    public CategoryDialog(Context context, ArrayList<String> categories, int selected ) {
        super(context);
        selectedPosition = selected;
        init(context, categories, selected);
    }

    protected void init(Context context, ArrayList<String> categories, int selected) {
        // Window features must be requested before setContentView, and the list view can be found
        // only after the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_category_list);
        this.context = context;
        this.categories = categories;
        adapter = new CategoryAdapter(this.context, this.categories, selected);
        listView = (ListView) findViewById(R.id.category_list);
        listView.setAdapter(adapter);
        // The listener receives the row position, which indexes the categories list.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            if ( selectListener != null )
                selectListener.onSelected(i);
            dismiss();
        });

        listView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            if ( longClickListener != null )
                longClickListener.onLongClick(i);
            dismiss();
            // Returning false reports the long press as not consumed.
            return false;
        });
    }

    public void setOnLongClickListener(CategoryLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnSelectListener(CategorySelectListener listener) {
        selectListener = listener;
    }

    public interface CategoryLongClickListener {
        void onLongClick(int index);
    }

    public interface CategorySelectListener{
        void onSelected(int index);
    }
}
