package dk.zenlaren.android.reader.ui.kioskcontent;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

import dk.zenlaren.android.reader.ui.JfmKioskActivity;

public class JfmKioskGridFragment extends KioskGridFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * columns is the column count: 4 when Screen.isTablet() and Screen.isLandscape() are both
     * true, 2 when both are false, and 3 otherwise. It is set before the superclass call.
     */
    @Override
    protected void setupGrid(View view) {
        columns = 3;

        if(Screen.isTablet()) {
            if(Screen.isLandscape()) {
                columns = 4;
            }
        }
        else {
            if(!Screen.isLandscape()) {
                columns = 2;
            }
        }
        super.setupGrid(view);
    }

    @Override
    protected void onEditionsShown() {
        if(this.editions!=null && !this.editions.isEmpty() && this.activity instanceof JfmKioskActivity)  {
            ((JfmKioskActivity)this.activity).loadTopPhoto("");
        }
    }

    @Override
    protected void createAdapter() {
        this.adapter = new JfmKioskGridAdapter(activity, editions, lastPointItem, false, monthHeaders);
        recyclerView.setAdapter(this.adapter);
        layoutManager.setSpanSizeLookup((new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 2 span all columns; every other item takes one column.
                return adapter.getItemViewType(position) != 2?1:columns;
            }
        }));
    }

    public static JfmKioskGridFragment newInstance(Bundle arguments) {
        JfmKioskGridFragment fragment = new JfmKioskGridFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
