/*
 * Shows a coach's profile header (score stars, avatar, photo strip, signature) above a paged list
 * of that coach's comments, with both fetched over HTTP. onSelfCreate reads coachId, then
 * initViews builds the RecyclerView, header and listeners before the first suitable layout fetches
 * the coach profile. getTeacherData fills mCommentList, which CommentAdapter shares, and moves
 * nowPage forward, while pull-to-refresh and scroll-to-end call it to reload or append. Tapping a
 * header photo runs createDialog, which copies the images into mListData, has fillViews build one
 * zoomable page per image into listViews, then has initDialogViews bind MyPageAdapter, which
 * indexes listViews by page position.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.LoadingFooter;
import com.cundong.recyclerview.RecyclerViewStateUtils;
import com.cundong.recyclerview.RecyclerViewUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.CommentAdapter;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.model.CommentModel;
import com.lorvilin.proj.jiaxiao.android.model.ServerImageModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.DividerItemDecoration;
import com.lorvilin.proj.jiaxiao.android.widget.HackyViewPager;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CommentListActivity extends BaseActivity {
    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    /**
     * Same list instance handed to CommentAdapter, so changes here appear after
     * notifyDataSetChanged.
     */
    private List<CommentModel> mCommentList = new ArrayList<>();
    private CommentAdapter mCommentAdapter;
    /**
     * One-based page number sent with the next request; reset to 1 on refresh and advanced only
     * when the server reports more items than the pages fetched so far.
     */
    private int nowPage = 1;
    /**
     * Sent as pageSize and also passed to the footer state helper.
     */
    private static final int countPerPage = 10;

    private HackyViewPager viewPager;
    private TextView tvIndicator;
    private MyPageAdapter myPageAdapter;
    private List<ServerImageModel> mListData = new ArrayList<>();
    /**
     * Holds one inflated page per entry of mListData at the same index; MyPageAdapter reads pages
     * from here by position.
     */
    private List<View> listViews = new ArrayList<>(); // 存放子view
    /**
     * Set by createDialog so each page's tap listener can close the dialog that is currently open.
     */
    MyDialog myDialog;
    private TextViewPlus tvpCount;
    private ImageView ivUserHeadFace;
    private LinearLayout llStars;
    private TextView tvScore;
    private LinearLayout llImgs;
    private TextView tvSinge;
    private int coachId;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true);
        setTitleStr("教练评价");
        setSelfContentView(R.layout.activity_comment_list);
        // Defaults to 0 when the extra is absent; getCoachInfo warns in that case.
        coachId=getIntent().getIntExtra("coachId", 0);
        initViews();
        // Waits for a layout pass where canAutoFresh allows it, then removes itself so the
        // refreshing state and the coach fetch run once and not on every later layout.
        mPullToRefreshRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mPullToRefreshRecyclerView.canAutoFresh()) {
                            // Below JELLY_BEAN only the older removeGlobalOnLayoutListener name
                            // exists; removeOnGlobalLayoutListener needs API 16.
                            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                mPullToRefreshRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mPullToRefreshRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            mPullToRefreshRecyclerView.setRefreshing(true);
                            getCoachInfo();
                        }
                    }
                }
        );
    }

    private void initViews() {
        mPullToRefreshRecyclerView= (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view);
        mCommentAdapter = new CommentAdapter(this, mCommentList);
        final HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter =
                new HeaderAndFooterRecyclerViewAdapter(mCommentAdapter);
        RecyclerView mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        View headerView=getLayoutInflater().inflate(R.layout.layout_comment_list_header,null);
        // The header is inflated without a parent, so it gets explicit params: MATCH_PARENT width
        // (-1) and WRAP_CONTENT height (-2).
        headerView.setLayoutParams(new RecyclerView.LayoutParams(-1,-2));
        tvpCount= (TextViewPlus) headerView.findViewById(R.id.tvp_count);
        ivUserHeadFace= (ImageView) headerView.findViewById(R.id.iv_user_head_face);
        llStars= (LinearLayout) headerView.findViewById(R.id.ll_stars);
        tvScore= (TextView) headerView.findViewById(R.id.tv_score);
        llImgs= (LinearLayout) headerView.findViewById(R.id.ll_imgs);
        tvSinge= (TextView) headerView.findViewById(R.id.tv_singe);
        mCommentAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        // The header wrapper is attached first because setHeaderView adds the header through the
        // RecyclerView's current adapter.
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        RecyclerViewUtils.setHeaderView(mRecyclerView,headerView);
        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getTeacherData(true);
            }
        });
        // Fires when the list is scrolled to its end; while the footer already shows Loading it
        // returns, so a page in flight is not requested twice.
        mPullToRefreshRecyclerView.getRefreshableView().addOnScrollListener(
                new EndlessRecyclerOnScrollListener() {
                    @Override
                    public void onLoadNextPage(View view) {
                        super.onLoadNextPage(view);
                        LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPullToRefreshRecyclerView.getRefreshableView());
                        if (state == LoadingFooter.State.Loading) {
                            Log.d("@Cundong", "the state is Loading, just wait..");
                            return;
                        }
                        getTeacherData(false);

                    }
                }
        );
    }

    /**
     * Loads one comment page; isFresh restarts from page 1 and replaces the list, otherwise the
     * next page is appended. Example with count 25: page 1 adds 10 and nowPage becomes 2 (25 >
     * 10), page 2 adds 10 and nowPage becomes 3 (25 > 20), page 3 adds 5 and nowPage stays 3 (25 >
     * 30 fails), and any later scroll asks for page 3 again but finds 25 not greater than 25 and
     * shows TheEnd.
     */
    private void getTeacherData(final boolean isFresh) {
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("coachId", coachId);
        // Clearing before the request empties the list at once on refresh; the response handler
        // clears again so a page appended meanwhile is dropped.
        if (isFresh) {
            nowPage = 1;
            mCommentList.clear();
            mCommentAdapter.notifyDataSetChanged();
        } else {
            // Shows the loading footer only for next-page loads; a refresh shows the
            // pull-to-refresh spinner.
            RecyclerViewStateUtils.setFooterViewState(this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }
        map.put("nowPage", nowPage);
        map.put("pageSize", countPerPage);
        HttpUtil.post(this, map, "getCommentList", "comment", new MyResponseHandler() {
            @Override
            public void onSuccess(String result) {
                BaseListResultModel<CommentModel> baseListResultModel = JsonUtil.parseObjectTypeReference(result, new TypeReference<BaseListResultModel<CommentModel>>(){});
                // Response code "1" carries data, "0" is treated as having no comments, and any
                // other code shows the server message.
                if (baseListResultModel.getResponseCode().equals("1")) {
                    // The header count is rendered as HTML so the number can take its own font
                    // color.
                    tvpCount.setText(Html.fromHtml("共<font color='#e9b410'>"+baseListResultModel.getCount()+"</font>条评论"));
                    if (isFresh) {
                        mCommentList.clear();
                    }
                    // getCount is the server's total, so items are appended only while the local
                    // list is smaller than that total; otherwise the footer switches to TheEnd.
                    if (baseListResultModel.getCount() > mCommentList.size()) {
                        LogUtil.e("......." + baseListResultModel.getObject().size());
                        mCommentList.addAll(baseListResultModel.getObject());
                        mCommentAdapter.notifyDataSetChanged();
                        RecyclerViewStateUtils.setFooterViewState(CommentListActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(CommentListActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                    }
                    mPullToRefreshRecyclerView.onRefreshComplete();
                    // Checked against the pages already fetched, not the list size, so nowPage
                    // stops at the last page.
                    if (baseListResultModel.getCount() > nowPage * countPerPage) {
                        nowPage += 1;
                    }
                } else if (baseListResultModel.getResponseCode().equals("0")){
                    tvpCount.setText(Html.fromHtml("共<font color='#e9b410'>0</font>条评论"));
                    ToastUtil.showShort("暂无评论");
                    RecyclerViewStateUtils.setFooterViewState(CommentListActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                } else {
                    tvpCount.setText(Html.fromHtml("共<font color='#e9b410'>0</font>条评论"));
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    RecyclerViewStateUtils.setFooterViewState(CommentListActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                }
                mPullToRefreshRecyclerView.onRefreshComplete();
            }

            @Override
            public void onFailure(String result, Throwable error) {
                tvpCount.setText(Html.fromHtml("共<font color='#e9b410'>0</font>条评论"));
                mPullToRefreshRecyclerView.onRefreshComplete();
                // Failure leaves the list as it was and shows the NetWorkError footer in place of
                // Normal.
                RecyclerViewStateUtils.setFooterViewState(CommentListActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
            }
        });
    }

    /**
     * Fetches the coach profile and fills the header; with coachId 0 it shows a toast but still
     * sends the request.
     */
    private void getCoachInfo(){
        if(coachId==0){
            ToastUtil.showShort("获取教练信息错误！");
        }
        // Unlike the comment request, the body here is the coachId as a plain string and not a
        // map.
        HttpUtil.post(this, String.valueOf(coachId), "getCoachInfo", "coach", new MyResponseHandler() {
            @Override
            public void onSuccess(String result) {
                BaseResultModel<CoachModel> baseResultModel=JsonUtil.parseObjectTypeReference(result,new TypeReference<BaseResultModel<CoachModel>>(){});
                if(baseResultModel.getResponseCode().equals("1")){
                    final CoachModel coachModel=baseResultModel.getObject();
                    // The score string is parsed as a float and truncated, so "4.6" gives 4 and an
                    // empty score gives 0.
                    int score=(int)Float.parseFloat(TextUtils.isEmpty(coachModel.getScore())?"0":coachModel.getScore());
                    tvScore.setText(score+"分");
                    // Draws score filled stars, then 5 - score outlined ones, so a score of 4
                    // gives four filled and one outlined; a score above 5 makes the second loop
                    // run zero times.
                    for(int i=0;i<score;i++){
                        ImageView imageView=new ImageView(CommentListActivity.this);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(CommentListActivity.this, 14),CommonUtil.getInstance().dp2px(CommentListActivity.this, 14)));
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_star_fill));
                        llStars.addView(imageView);
                    }
                    for(int i=0;i<5-score;i++){
                        ImageView imageView=new ImageView(CommentListActivity.this);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(CommentListActivity.this,14),CommonUtil.getInstance().dp2px(CommentListActivity.this,14)));
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_star_stoke));
                        llStars.addView(imageView);
                    }
                    BitmapUtil.displayCircleCoach(coachModel.getAvatar(), ivUserHeadFace);
                    ViewGroup.LayoutParams layoutParamsllImgs=llImgs.getLayoutParams();
                    // With more than three images the strip width is MATCH_PARENT (-1); with three
                    // or fewer it is set to the screen width in pixels.
                    if(coachModel.getImageList()!=null&&coachModel.getImageList().size()>3){
                        layoutParamsllImgs.width=-1;
                    }else{
                        layoutParamsllImgs.width= CommonUtil.getInstance().getScreenWidth(CommentListActivity.this);
                        LogUtil.e("宽度是："+layoutParamsllImgs.width);
                    }
                    llImgs.setLayoutParams(layoutParamsllImgs);
                    if(coachModel.getImageList()!=null){
                        for(int i=0;i<coachModel.getImageList().size();i++){
                            ImageView imageView=new ImageView(CommentListActivity.this);
                            // Each photo is 90 by 108 dp; setting leftMargin after setLayoutParams
                            // still takes effect because it is the same params object, giving an 8
                            // dp gap before every photo but the first.
                            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(CommentListActivity.this,90),CommonUtil.getInstance().dp2px(CommentListActivity.this,108));
                            imageView.setLayoutParams(layoutParams);
                            if(i!=0){
                                layoutParams.leftMargin=CommonUtil.getInstance().dp2px(CommentListActivity.this,8);
                            }
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The tag holds the photo's index so the click opens the viewer on
                            // that image.
                            imageView.setTag(i);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initPagerAdapter(Integer.parseInt(v.getTag().toString()), coachModel);
                                }
                            });
                            ImageLoader.getInstance().displayImage(coachModel.getImageList().get(i).getImgUrl(),imageView);
                            llImgs.addView(imageView);
                        }
                    }

                    tvSinge.setText(coachModel.getSignature());
                }else{
                    // On a non-"1" response or a failure, five outlined stars are drawn, as for a
                    // score of 0.
                    for(int i=0;i<5;i++){
                        ImageView imageView=new ImageView(CommentListActivity.this);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(CommentListActivity.this, 14),CommonUtil.getInstance().dp2px(CommentListActivity.this, 14)));
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_star_stoke));
                        llStars.addView(imageView);
                    }
                    BitmapUtil.displayCircleCoach("", ivUserHeadFace);
                    ToastUtil.showShort(baseResultModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String result, Throwable error) {
                for(int i=0;i<5;i++){
                    ImageView imageView=new ImageView(CommentListActivity.this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(CommentListActivity.this, 14),CommonUtil.getInstance().dp2px(CommentListActivity.this, 14)));
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_star_stoke));
                    llStars.addView(imageView);
                }
                BitmapUtil.displayCircleCoach("", ivUserHeadFace);
            }
        });
    }

    /**
     * Called only from photo clicks, which exist only when the coach's image list is non-null.
     */
    private void initPagerAdapter(int index, CoachModel coachModel) {
        MyDialog myDialog = createDialog(index, coachModel);
        myDialog.show();
    }

    /**
     * Order matters: mListData must be filled before fillViews builds pages from it, and fillViews
     * must run before initDialogViews binds the adapter that reads listViews.
     */
    private MyDialog createDialog(int index, CoachModel coachModel) {
        // Assigns the field, not a local, so the tap listeners built in fillViews cancel this
        // dialog.
        myDialog = new MyDialog(this, R.style.DialogFullScreen);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.setCancelable(true);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_zoom_multi_imgs, null);
        myDialog.setContentView(contentView);
        mListData.clear();
        mListData.addAll(coachModel.getImageList());
        fillViews();
        initDialogViews(index,contentView);
        return myDialog;
    }

    /**
     * The indicator starts at "1/n" and the page listener is registered before setCurrentItem, so
     * opening at index 2 shows "3/n" while index 0 keeps "1/n".
     */
    private void initDialogViews(int index,View contentView) {
        tvIndicator = (TextView) contentView.findViewById(R.id.tv_indicator);
        tvIndicator.setText("1" + "/" + mListData.size());
        viewPager = (HackyViewPager) contentView.findViewById(R.id.viewpager);
        myPageAdapter = new MyPageAdapter(mListData);
        viewPager.setAdapter(myPageAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tvIndicator.setText((position + 1) + "/" + mListData.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(index);
    }

    /**
     * Rebuilds listViews from mListData so that page i of the pager always shows image i.
     */
    private void fillViews() {
        // 将要分页显示的View装入数组中
        listViews.clear();
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = null;
        for (int i = 0; i < mListData.size(); i++) {
            view = layoutInflater.inflate(R.layout.pager_field_zoom, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.image_view);
            // PhotoViewAttacher adds pinch zoom to each page and reports taps, which close the
            // dialog if it is showing.
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
            ImageLoader.getInstance().displayImage(mListData.get(i).getImgUrl(), imageView);
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View tappedView, float x, float y) {
                    if (myDialog == null || !myDialog.isShowing()) {
                        return;
                    }
                    myDialog.cancel();
                }
            });
            mAttacher.update();
            listViews.add(view);
        }
    }

    /**
     * Pages are keyed by their Integer position: instantiateItem adds the prebuilt view from
     * listViews and returns its index, and isViewFromObject parses that key back to find the view.
     */
    private class MyPageAdapter extends PagerAdapter {

        private List<ServerImageModel> listData = new ArrayList<ServerImageModel>();

        public MyPageAdapter(List<ServerImageModel> listData) {
            // Keeps a reference to the given list, so getCount follows later changes to mListData.
            this.listData = listData;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == listViews.get(Integer.parseInt(object.toString()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listViews.get(position));
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in listViews and is re-added when its page is
            // instantiated again.
            container.removeView(listViews.get(position));
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }
    }

}
