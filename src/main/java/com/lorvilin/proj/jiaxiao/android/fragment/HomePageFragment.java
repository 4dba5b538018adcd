/*
 * Home screen fragment. For users whose stored userType is not coach, it shows a banner carousel
 * filled by the getBannerList request and a scrolling recommendation text from getRecommedUser.
 * Tapping a banner opens WebViewActivity with that item's link and title. Auto-turning stops in
 * onPause and restarts in onResume. A main-thread handler and a background thread drive horizontal
 * scrolling of the notice view through the shared currPosition counter.
 */
package com.lorvilin.proj.jiaxiao.android.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.activity.WebViewActivity;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BannerModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseResultModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.AutoScrollTextView;
import com.lorvilin.proj.jiaxiao.android.widget.NetworkImageHolderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageFragment extends BaseFragment implements OnItemClickListener {

    /**
     * Handed to the banner in setPages and later cleared and refilled in place, so this same list
     * instance must be kept for notifyDataSetChanged to show new data.
     */
    private List<BannerModel> mListBanner = new ArrayList<>();
    private ConvenientBanner mConvenientBanner;
    private AutoScrollTextView autoScrollTextView;

    private HorizontalScrollView hsvNotify;

    /**
     * Created on the fragment's thread and bound to its looper, so scrollBy runs there. scrollBy
     * is relative, so each message moves a further currPosition pixels: 1, then 2, then 3.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 1:

                    hsvNotify.scrollBy(currPosition, 0);
                    break;
            }
        }
    };

    /**
     * Written by the background thread in scrollNotify and read by the handler on its looper
     * thread.
     */
    private int currPosition = 0;
    private int  mMesauseWidth = 0;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {

        setSelfContentView(R.layout.fragment_homepage);


        // Both branches hide the title bar: below KITKAT by setting its height to 0, otherwise by
        // setting the status strip height and a zero-height top bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setTopBarHeight(0);
        } else {

            int statusBarHeight = CommonUtil.getInstance().getStatusHeight(getActivity());
            rootView.findViewById(R.id.ll_status).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,statusBarHeight));
            rootView.findViewById(R.id.rl_top_bar).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0));

        }

        LogUtil.e("init!!!!");


        // Coach users (1) skip banner and notice setup entirely, so mConvenientBanner stays null
        // for them.
        if (SharedPreferencesUtil.getInt("userType") != CodeConstant.COACH) {

            initBanner();

            getBannerPost();
            getNotifyStr();
        }

    }

    private void initBanner() {
        // Runs setup only once per fragment instance; later calls keep the first banner reference.
        if (mConvenientBanner == null){

            autoScrollTextView = (AutoScrollTextView) rootView.findViewById(R.id.astv);
            mConvenientBanner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);


            ViewGroup.LayoutParams lp = mConvenientBanner.getLayoutParams();
            // Gives a 16:9 banner, e.g. a 1080 px wide screen → 1080 / 16 × 9 = 607.5 → 607 px
            // tall.
            lp.height = (int) ((CommonUtil.getInstance().getScreenWidth(getActivity()) / 16f) * 9);
            mConvenientBanner.setLayoutParams(lp);


            mConvenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    return new NetworkImageHolderView();
                }
            }, mListBanner);


            mConvenientBanner.getViewPager().setPageTransformer(true, new FlipVerticalTransformer());

            mConvenientBanner.setPageIndicator(new int[]{R.drawable.indicator_stroke, R.drawable.indicator_solid});

            mConvenientBanner.setOnItemClickListener(this);
            // Sets the page-change animation to 1200 ms.
            mConvenientBanner.setScrollDuration(1200);



            // Replaces the FlipVerticalTransformer set above, so this transformer is the one in
            // effect.
            mConvenientBanner.getViewPager().setPageTransformer(true, new StackTransformer());
        }

    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        // The position indexes mListBanner, the same list the banner pages were built from.
        intent.putExtra("url", mListBanner.get(position).getLinkUrl());
        intent.putExtra("title", mListBanner.get(position).getTitle());
        startActivity(intent);
    }


    private void getBannerPost() {

        // mListBanner is never null here; the request is made only while the list is empty, e.g.
        // first page with 10 items.
        if (mListBanner == null || mListBanner.size() <= 0) {

            Map<Object, Object> map = new HashMap<>();
            map.put("nowPage", "1");
            map.put("pageSize", "10");

            HttpUtil.post(getActivity(), map, "getBannerList", "banner", new MyResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    BaseListResultModel<BannerModel> bannerModelBaseListResultModel = JsonUtil.parseObjectTypeReference(s,
                            new TypeReference<BaseListResultModel<BannerModel>>() {
                            });
                    // Only code "1" replaces the list and starts turning every 3000 ms; other
                    // codes show the server message and leave the list as it was.
                    if (bannerModelBaseListResultModel.getResponseCode().equals("1")) {
                        mListBanner.clear();
                        mListBanner.addAll(bannerModelBaseListResultModel.getObject());

                        mConvenientBanner.notifyDataSetChanged();

                        if (mConvenientBanner != null) {
                            mConvenientBanner.startTurning(3000, false);
                        }

                    } else {
                        ToastUtil.showShort(bannerModelBaseListResultModel.getResponseMsg());
                    }

                }

                @Override
                public void onFailure(String s, Throwable throwable) {

                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Null for coach users or before initBanner has run.
        if (mConvenientBanner != null) {
            //停止自动翻页
            mConvenientBanner.stopTurning();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int userType = SharedPreferencesUtil.getInt("userType");

        // Rechecks the stored user type, since a coach has no banner to turn.
        if (mConvenientBanner != null && userType != CodeConstant.COACH) {
            //开始自动翻页
            mConvenientBanner.startTurning(3000, true);

        }

    }

    private void scrollNotify() {

        // 通知 scoll
        hsvNotify.measure(0, 0);

        // measure(0, 0) uses an UNSPECIFIED spec, so this is the full content width rather than
        // the visible width.
        mMesauseWidth = hsvNotify.getMeasuredWidth();

         new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops forever, adding 1 every 50 ms and posting message 1. With a width of 300,
                // the counter runs 1 to 299, then resets to 0.
                while (true) {

                    currPosition += 1;
                    LogUtil.d(currPosition + "....");
                    if (currPosition >= mMesauseWidth) {    //内容已经到头，从新另来
                        currPosition = 0;
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private void getNotifyStr() {

        // Sends an empty body; the response object is the text to scroll.
        HttpUtil.post(getActivity(), "", "getRecommedUser", "user", new MyResponseHandler() {
            @Override
            public void onSuccess(String s) {

                BaseResultModel<String> baseResultModel = JsonUtil.parseObjectTypeReference(s, new TypeReference<BaseResultModel<String>>() {
                });

                // Only code "1" updates the text, and only while the fragment is still in its
                // activity. Other codes and failures leave it unchanged.
                if (baseResultModel.getResponseCode().equals("1") && getActivity() != null) {
                    autoScrollTextView.setText(baseResultModel.getObject());
                    // Text is set first, then init receives the window manager, then scrolling
                    // starts, in that order.
                    autoScrollTextView.init(getActivity().getWindowManager());
                    autoScrollTextView.startScroll();
                }
            }

            @Override
            public void onFailure(String s, Throwable throwable) {

            }
        });
    }
}
