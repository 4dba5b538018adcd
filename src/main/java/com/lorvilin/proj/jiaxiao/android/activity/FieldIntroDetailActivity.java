/*
 * Shows one site as a swipeable image pager. The siteId extra is posted to getOneSite, and on
 * success splitSite turns each image of the site into a FieldModel that pairs the image URL with
 * the site's shared intro text, then sets the title to the site name. fillViews then inflates one
 * page view per model into listViews, and only after that does initViews attach MyPageAdapter and
 * the "current/total" indicator. mListData and listViews must stay the same length and order,
 * because the adapter counts from one list and draws its pages from the other.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseResultModel;
import com.lorvilin.proj.jiaxiao.android.model.FieldModel;
import com.lorvilin.proj.jiaxiao.android.model.ImageListModel;
import com.lorvilin.proj.jiaxiao.android.model.SiteDetailModel;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FieldIntroDetailActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView tvIndicator;
	private MyPageAdapter myPageAdapter;
	private List<FieldModel> mListData = new ArrayList<>();
	private List<View> listViews = new ArrayList<View>();
	private long siteId;

	@Override
	protected void onSelfCreate(Bundle savedInstanceState) {
		// The title stays blank until the response supplies the site name.
		setTitleStr("");
		setBackEnable(true);
		setSelfContentView(R.layout.activity_field_intro_detail);
		// A missing extra gives 0; the id is sent to the server as its decimal string.
		siteId = getIntent().getLongExtra("siteId", 0);
		getData();
	}

	/**
	 * Called only once data exists, so the view lookups and the indicator run after mListData is
	 * full; with three images the indicator starts at "1/3".
	 */
	private void initViews() {
		tvIndicator = (TextView) findViewById(R.id.tv_indicator);
		tvIndicator.setText("1/" + mListData.size());
		this.viewPager = (ViewPager) findViewById(R.id.viewpager);
		myPageAdapter = new MyPageAdapter(mListData);
		viewPager.setAdapter(myPageAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int position) {
				// The expression evaluates left to right, so position + 1 is added as numbers
				// before the string is joined: position 2 of 3 shows "3/3".
				tvIndicator.setText(position + 1 + "/" + mListData.size());
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	private void getData() {
		HttpUtil.post(FieldIntroDetailActivity.this, String.valueOf(siteId), "getOneSite", "site", new MyResponseHandler() {
			@Override
			public void onSuccess(String response) {
				BaseResultModel<SiteDetailModel> baseResultModel = JsonUtil.parseObjectTypeReference(response,
						new TypeReference<BaseResultModel<SiteDetailModel>>() {});
				if (baseResultModel.getResponseCode().equals("1")) {
					splitSite(baseResultModel.getObject());
				} else if (baseResultModel.getResponseCode().equals("0")) {
					ToastUtil.showShort("暂无数据！");
				} else {
					ToastUtil.showShort(baseResultModel.getResponseMsg());
				}
			}

			@Override
			public void onFailure(String content, Throwable error) {

			}
		});
	}

	private void splitSite(SiteDetailModel siteDetailModel) {
		for (ImageListModel m: siteDetailModel.getImageList()) {
			FieldModel model = new FieldModel();
			// The narrowing cast keeps only the low 32 bits of the long image id.
			model.setId((int)m.getId());
			model.setImg(m.getImgUrl());
			// Every page gets the same site-level intro text; only the image differs.
			model.setIntro(siteDetailModel.getIntor());
			mListData.add(model);
		}
		setTitleStr(siteDetailModel.getName());
		// With no images the pager is never built and the indicator is never set.
		if (mListData.size() <= 0) {
			ToastUtil.showShort("暂时数据！！");
		}else{
			// fillViews must come first because the adapter set up in initViews draws its pages
			// from listViews.
			fillViews();
			initViews();
		}
	}

	private void fillViews() {
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < mListData.size(); i++) {
			View view = inflater.inflate(R.layout.pager_field, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.image_view);
			TextView tvIntro = (TextView) view.findViewById(R.id.tv_intro);
			ImageLoader.getInstance().displayImage(
					mListData.get(i).getImg(), imageView);
			tvIntro.setText(mListData.get(i).getIntro());
			listViews.add(view);
		}
	}

	/**
	 * Uses the boxed page position as each page's key object, and takes page views from the outer
	 * listViews list while getCount comes from listData.
	 */
	private class MyPageAdapter extends PagerAdapter {

		private List<FieldModel> listData = new ArrayList<>();

		public MyPageAdapter(List<FieldModel> listData) {
			// Keeps the caller's list reference, so the count tracks mListData directly.
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		// The page key is the position returned by instantiateItem
		@Override
		public boolean isViewFromObject(View view, Object o) {
			// The key's string form is parsed back to an int to look up the view, and the match is
			// by reference.
			return view == listViews.get(Integer.parseInt(o.toString()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returning the position autoboxes it into the Integer key that isViewFromObject later
			// decodes.
			container.addView(listViews.get(position));
			return position;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view found by its position in listViews, mirroring instantiateItem.
			container.removeView(listViews.get(position));

		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}
	}
}
