/*
 * Lists training sites in two grids. getSite posts to getSiteList, appends every returned site to
 * listSites, and splite sorts them by getSub: sub 2 goes to list2 and sub 3 to list3. Each list
 * backs its own FieldAdapter and grid, and tapping a cell opens FieldIntroDetailActivity with that
 * site's id. initViews must run before getSite so that the adapters exist when splite notifies
 * them.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.TypeReference;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.FieldAdapter;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.SiteModel;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class FieldIntroActivity extends BaseActivity{

	private NoScrollGridView noScrollGridView1,noScrollGridView2;
	/**
	 * The adapters keep these exact list instances, so splite fills them in place and then
	 * notifies the adapters rather than replacing the lists.
	 */
	private List<SiteModel> list2 = new ArrayList<SiteModel>();
	private List<SiteModel> list3 = new ArrayList<SiteModel>();
	private FieldAdapter fieldAdapter2,fieldAdapter3;
	private List<SiteModel> listSites = new ArrayList<SiteModel>();
	
	@Override
	protected void onSelfCreate(Bundle savedInstanceState) {
		setBackEnable(true);
		setTitleStr("场地介绍");
		setSelfContentView(R.layout.activity_field_intro);
		initViews();
		getSite();
	}
	
	private void initViews() {
		noScrollGridView1 = (NoScrollGridView)findViewById(R.id.nsgv1);
		noScrollGridView2 = (NoScrollGridView)findViewById(R.id.nsgv2);
		fieldAdapter2 = new FieldAdapter(FieldIntroActivity.this,list2);
		fieldAdapter3 = new FieldAdapter(FieldIntroActivity.this,list3);
		noScrollGridView1.setAdapter(fieldAdapter2);
		noScrollGridView2.setAdapter(fieldAdapter3);
		noScrollGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(FieldIntroActivity.this,FieldIntroDetailActivity.class);
				// The click position indexes list2 because the first grid's adapter was built on
				// list2; the second grid uses list3 the same way.
				intent.putExtra("siteId", list2.get(i).getId());
				startActivity(intent);
			}
		});
		noScrollGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(FieldIntroActivity.this,FieldIntroDetailActivity.class);
				intent.putExtra("siteId", list3.get(i).getId());
				startActivity(intent);
			}
		});
	}

	private void getSite(){
		HttpUtil.post(FieldIntroActivity.this, "getSiteList", "site", new MyResponseHandler() {
			@Override
			public void onSuccess(String response) {
				BaseListResultModel<SiteModel> baseListResultModel = JsonUtil.parseObjectTypeReference(response, new TypeReference<BaseListResultModel<SiteModel>>() {});
				// Code "1" carries data, "0" means nothing to show, and anything else shows the
				// server's message.
				if (baseListResultModel.getResponseCode().equals("1")) {
					// addAll appends, so the lists would grow again if getSite ran a second time;
					// here it runs once, from onSelfCreate.
					listSites.addAll(baseListResultModel.getObject());
					splite();
				}else if (baseListResultModel.getResponseCode().equals("0")) {
					ToastUtil.showShort("暂无数据");
				}else{
					ToastUtil.showShort(baseListResultModel.getResponseMsg());
				}
			}

			@Override
			public void onFailure(String content, Throwable error) {
			}
		});
	}

	private void splite(){
		for (SiteModel s:listSites) {
			// Sites whose sub is neither 2 nor 3 appear in no grid; for subs [2, 3, 5, 2], list2
			// gets two sites, list3 gets one, and the sub-5 site is dropped.
			if (s.getSub() == 2) {
				list2.add(s);
			}else if (s.getSub() == 3) {
				list3.add(s);
			}
		}
		// Both adapters are notified even if one list received no sites.
		fieldAdapter2.notifyDataSetChanged();
		fieldAdapter3.notifyDataSetChanged();
	}

}
