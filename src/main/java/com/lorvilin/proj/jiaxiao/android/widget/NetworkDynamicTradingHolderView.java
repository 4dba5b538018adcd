/*
 * Serves as the banner library's Holder for trade rows. createView inflates the row layout and
 * keeps its text views in fields, so it must run before UpdateUI, which copies one TradingBean's
 * name, specification, material, price and count into those views.
 */
package com.lorvilin.proj.jiaxiao.android.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.model.TradingBean;

/**交易动态的holderView**/
public class NetworkDynamicTradingHolderView implements Holder<TradingBean> {
    private View rootView;
    private TextView tvName;
    private TextView tvSpecification;
    private TextView tvType;
    private TextView tvPrice;
    private TextView tvCount;

    @Override
    public View createView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_dynamic_trading, null, false);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvSpecification = (TextView) rootView.findViewById(R.id.tv_specification);
        tvType = (TextView) rootView.findViewById(R.id.tv_type);
        tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
        tvCount = (TextView) rootView.findViewById(R.id.tv_count);
        return rootView;
    }

    @Override
    public void UpdateUI(Context context, int position, TradingBean data) {
        tvName.setText(data.getName());
        tvSpecification.setText(data.getSpecification());
        tvType.setText(data.getMaterial());
        tvPrice.setText(data.getPrice());
        // The count is shown after a grey "x" rendered from HTML, so a count of 3 reads as "x3".
        tvCount.setText(Html.fromHtml("<font color='#dbdbdb'>x</font>" + data.getCounts()));
    }
}
