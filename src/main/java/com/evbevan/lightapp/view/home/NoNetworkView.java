/*
 * A no-network placeholder view that inflates layout_no_network and forwards taps on its refresh
 * and check-network buttons to one listener. Only the attribute constructor inflates the layout
 * and wires the buttons. The listener is looked up at tap time, so it can be set at any point, and
 * taps before it is set are ignored.
 */
package com.evbevan.lightapp.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.model.entity.FontStyle;

public class NoNetworkView extends FrameLayout {

    private TextView mBtnRefresh;
    private TextView mBtnCheckNetwork;
    private Context context;

    OnButtonClickListener mOnButtonClickListener;

    public interface OnButtonClickListener {
        public void onRefresh(View v);

        public void onCheckNetwork(View v);
    }

    /**
     * Neither inflates the layout nor wires the buttons, so this view has no children and no
     * button fields.
     */
    public NoNetworkView(Context context) {
        super(context);
        this.context=context;
    }

    public NoNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_no_network, this);
        // In the layout editor the buttons are not wired and FontStyle.font is not called.
        if (!isInEditMode()) {
            initViews();
        }
    }

    private void initViews() {
        mBtnRefresh = (TextView) findViewById(R.id.btnRefresh);
        mBtnRefresh.setTypeface(FontStyle.font(context));
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onRefresh(v);
                }
            }
        });

        mBtnCheckNetwork = (TextView) findViewById(R.id.btnCheckNetwork);
        mBtnCheckNetwork.setTypeface(FontStyle.font(context));
        mBtnCheckNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onCheckNetwork(v);
                }
            }
        });
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

}
