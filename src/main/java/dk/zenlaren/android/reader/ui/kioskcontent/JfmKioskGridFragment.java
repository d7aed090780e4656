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
     * q is the column count: 4 when Screen.d() and Screen.e() are both true, 2 when both are
     * false, and 3 otherwise. It is set before the superclass call.
     */
    @Override
    protected void a(View view) {
        q = 3;

        if(Screen.d()) {
            if(Screen.e()) {
                q = 4;
            }
        }
        else {
            if(!Screen.e()) {
                q = 2;
            }
        }
        super.a(view);
    }

    @Override
    protected void o() {
        if(this.m!=null && !this.m.isEmpty() && this.y instanceof JfmKioskActivity)  {
            ((JfmKioskActivity)this.y).f("");
        }
    }

    @Override
    protected void q() {
        this.o = new JfmKioskGridAdapter(y, m, z, false, x);
        k.setAdapter(this.o);
        j.a((new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 2 span all q columns; every other item takes one column.
                return o.getItemViewType(position) != 2?1:q;
            }
        }));
    }

    public static JfmKioskGridFragment newInstance(Bundle arguments) {
        JfmKioskGridFragment fragment = new JfmKioskGridFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
