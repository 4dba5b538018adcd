/*
 * Shows the signed-in user's course reservations in three switchable lists, loaded page by page
 * from the reserveCourse service. Each list has its own PullToRefreshRecyclerView, an adapter
 * wrapped to carry a loading footer, a backing list and a page counter. getDate takes a
 * reserveStatus of 1 (new), 2 (cancelled) or 3 (finished) and sends both the request and the reply
 * to that set. A pull calls it with isRefresh true to restart at page one; scrolling to the end
 * calls it with false to append the next page. Starting or cancelling a new reservation, or paying
 * for a finished one, triggers a fresh reload of that list.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.LoadingFooter;
import com.cundong.recyclerview.RecyclerViewStateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.OrderCancelAdapter;
import com.lorvilin.proj.jiaxiao.android.adapter.OrderFinishAdapter;
import com.lorvilin.proj.jiaxiao.android.adapter.OrderNewAdapter;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.impl.IAdapterHandleClick;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.OrderCourseModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderHistoryActivity extends BaseActivity {

  private TextView tvDataCount;
  /**
   * Tab indicator strips for the new, finished and cancelled tabs; the selected strip gets
   * blue_checked and the other two get white.
   */
  private View v1;
  private View v2;
  private View v3;

  /**
   * Only one of these three is visible at a time; each tab method shows its own list and hides the
   * other two.
   */
  private PullToRefreshRecyclerView mPtrNew;
  private PullToRefreshRecyclerView mPtrFinish;
  private PullToRefreshRecyclerView mPtrCancel;

  private OrderNewAdapter mAdapterNew;
  private OrderFinishAdapter mAdapterFinish;
  private OrderCancelAdapter mAdapterCancel;

  /**
   * getDate, startLeaner and cancelCourse read and change these lists in place, each change
   * followed by notifyDataSetChanged on the matching adapter.
   */
  private List<OrderCourseModel> mListNew = new ArrayList<>();
  private List<OrderCourseModel> mListFinish = new ArrayList<>();
  private List<OrderCourseModel> mListCancel = new ArrayList<>();

  private UserModel userModel;

  /**
   * False unless the launching Intent sets isNormalStart to true; while false, leaving by either
   * back path opens MainActivity before finishing.
   */
  private boolean isNormalStart = false;

  @Override protected void onSelfCreate(Bundle savedInstanceState) {

    // An empty stored UserInfo string means no one is signed in: the login screen opens with
    // fromActivity naming this screen, and all setup below is skipped, so views, adapters and
    // userModel stay null.
    if (SharedPreferencesUtil.getString("UserInfo").equals("")) {
      Intent intent = new Intent(this, LoginActivity.class);
      intent.putExtra("fromActivity", "OrderHistoryActivity");
      startActivity(intent);
    } else {

      isNormalStart = getIntent().getBooleanExtra("isNormalStart", false);

      // Toolbar back: when not started normally, MainActivity is opened before this screen
      // finishes; otherwise the screen simply finishes.
      setBackEnable(true, new View.OnClickListener() {
        @Override public void onClick(View v) {

          if (!isNormalStart) {
            Intent intent = new Intent(OrderHistoryActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
          } else {
            finish();
          }
        }
      });

      setTitleStr("预约记录");
      setSelfContentView(R.layout.activity_order_history);

      // userModel supplies the userId sent with every list request in getDate.
      userModel =
          JsonUtil.parseObject(SharedPreferencesUtil.getString("UserInfo"), UserModel.class);

      // initViews must run first, because init reads mPtrNew and relies on the refresh listener
      // that initViews installs.
      initViews();
      init();
    }
  }

  /**
   * Starts the first load of the new list. The listener stays registered through each layout pass
   * until canAutoFresh returns true, then removes itself so it acts once, and setRefreshing(true)
   * fires the refresh listener from initViews, which calls getDate(1, true).
   */
  private void init() {
    mPtrNew.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {

        if (mPtrNew.canAutoFresh()) {

          // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older devices need
          // the deprecated removeGlobalOnLayoutListener.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mPtrNew.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          } else {
            mPtrNew.getViewTreeObserver().removeOnGlobalLayoutListener(this);

          }

          mPtrNew.setRefreshing(true);
        }
      }
    });
  }

  /**
   * Binds the views and wires each list with its adapter callbacks, a footer-capable wrapper, a
   * vertical LinearLayoutManager, a pull-to-refresh listener and an endless-scroll listener.
   * Status codes do not follow tab order: the new list uses reserveStatus 1, cancelled uses 2 and
   * finished uses 3.
   */
  private void initViews() {

    tvDataCount = (TextView) findViewById(R.id.tv_data_count);
    v1 = findViewById(R.id.v_1);
    v2 = findViewById(R.id.v_2);
    v3 = findViewById(R.id.v_3);

    mPtrNew = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_new);
    mPtrFinish = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_finish);
    mPtrCancel = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_cancel);

    // Only start and cancel act on new reservations; both look up the row in mListNew by the
    // adapter position.
    mAdapterNew = new OrderNewAdapter(this, mListNew, new IAdapterHandleClick() {
      @Override public void onStart(int position) {
        startLeaner(position);
      }

      @Override public void onFinish(int position) {

      }

      @Override public void onPay(int position) {

      }

      @Override public void onCancel(int position) {
        cancelCourse(position);
      }
    });

    // Finished reservations support only payment.
    mAdapterFinish = new OrderFinishAdapter(this, mListFinish, new IAdapterHandleClick() {
      @Override public void onStart(int position) {

      }

      @Override public void onFinish(int position) {

      }

      @Override public void onPay(int position) {

        // The id and the whole row go to PayConfirmActivity; its answer comes back to
        // onActivityResult under REQUEST_CODE_NOT_COPY_PAY.
        Intent intent = new Intent(OrderHistoryActivity.this, PayConfirmActivity.class);
        intent.putExtra("id", mListFinish.get(position).getId());
        intent.putExtra("OrderCourseModel", mListFinish.get(position));
        startActivityForResult(intent, CodeConstant.REQUEST_CODE_NOT_COPY_PAY);
      }

      @Override public void onCancel(int position) {

      }
    });

    // Cancelled reservations get no action callbacks.
    mAdapterCancel = new OrderCancelAdapter(this, mListCancel);

    // Wrapping each adapter lets RecyclerViewStateUtils attach the footer that getDate switches
    // between Loading, Normal, TheEnd and NetWorkError; the wrappers, not the raw adapters, are
    // set on the RecyclerViews below.
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterNew =
        new HeaderAndFooterRecyclerViewAdapter(mAdapterNew);
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterFinish =
        new HeaderAndFooterRecyclerViewAdapter(mAdapterFinish);
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterCancel =
        new HeaderAndFooterRecyclerViewAdapter(mAdapterCancel);
    RecyclerView mRecyclerViewNew = mPtrNew.getRefreshableView();
    RecyclerView mRecyclerViewFinish = mPtrFinish.getRefreshableView();
    RecyclerView mRecyclerViewCancel = mPtrCancel.getRefreshableView();
    mRecyclerViewNew.setHasFixedSize(true);
    mRecyclerViewFinish.setHasFixedSize(true);
    mRecyclerViewCancel.setHasFixedSize(true);
    final LinearLayoutManager linearLayoutManagerNew = new LinearLayoutManager(this);
    final LinearLayoutManager linearLayoutManagerFinish = new LinearLayoutManager(this);
    final LinearLayoutManager linearLayoutManagerCancel = new LinearLayoutManager(this);
    mRecyclerViewNew.setLayoutManager(linearLayoutManagerNew);
    mRecyclerViewFinish.setLayoutManager(linearLayoutManagerFinish);
    mRecyclerViewCancel.setLayoutManager(linearLayoutManagerCancel);

    mAdapterNew.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
      @Override public void onItemClick(View view, int position) {

      }
    });

    mAdapterFinish.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
      @Override public void onItemClick(View view, int position) {

      }
    });

    mAdapterCancel.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
      @Override public void onItemClick(View view, int position) {

      }
    });

    mRecyclerViewNew.setAdapter(mHeaderAndFooterRecyclerViewAdapterNew);
    mRecyclerViewFinish.setAdapter(mHeaderAndFooterRecyclerViewAdapterFinish);
    mRecyclerViewCancel.setAdapter(mHeaderAndFooterRecyclerViewAdapterCancel);

    // Pulling the new list reloads it from page one.
    mPtrNew.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        getDate(1, true);
      }
    });

    // Reaching the end asks for the next page unless the footer already shows Loading. getDate
    // sets Loading before posting a load-more request and every reply replaces it, so only one
    // load-more request per list runs at a time.
    mPtrNew.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
      @Override public void onLoadNextPage(View view) {
        super.onLoadNextPage(view);

        LoadingFooter.State state =
            RecyclerViewStateUtils.getFooterViewState(mPtrNew.getRefreshableView());

        if (state == LoadingFooter.State.Loading) {
          Log.d("@Kai", "the state is Loading, just wait..");
          return;
        }

        getDate(1, false);
      }
    });

    // Same pair of listeners for the cancelled list, using reserveStatus 2.
    mPtrCancel.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        getDate(2, true);
      }
    });

    mPtrCancel.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
      @Override public void onLoadNextPage(View view) {
        super.onLoadNextPage(view);

        LoadingFooter.State state =
            RecyclerViewStateUtils.getFooterViewState(mPtrCancel.getRefreshableView());

        if (state == LoadingFooter.State.Loading) {
          Log.d("@Kai", "the state is Loading, just wait..");
          return;
        }

        getDate(2, false);
      }
    });

    // Same pair of listeners for the finished list, using reserveStatus 3.
    mPtrFinish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        getDate(3, true);
      }
    });

    mPtrFinish.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
      @Override public void onLoadNextPage(View view) {
        super.onLoadNextPage(view);

        LoadingFooter.State state =
            RecyclerViewStateUtils.getFooterViewState(mPtrFinish.getRefreshableView());

        if (state == LoadingFooter.State.Loading) {
          Log.d("@Kai", "the state is Loading, just wait..");
          return;
        }

        getDate(3, false);
      }
    });
  }

  /**
   * Selected tab, set by the tab methods: 0 new, 1 finished, 2 cancelled.
   */
  private int currIndex = 0;
  /**
   * Next page to request per list: nowPage1 for status 1, nowPage2 for status 2, nowPage3 for
   * status 3. A refresh resets it to 1, and a successful reply advances it only while rows remain
   * beyond the loaded pages.
   */
  private int nowPage1 = 1;
  private int nowPage2 = 1;
  private int nowPage3 = 1;
  /**
   * Rows per page, sent as pageSize, used to decide when a page counter advances and passed to
   * every footer update.
   */
  private int countPerPage = 8;

  /**
   * Selects the new tab and reloads it: highlights v1, shows only mPtrNew and adds a one-shot
   * layout listener that starts a refresh, and so getDate(1, true), once canAutoFresh allows it.
   * Each call adds its own listener, so every switch to this tab reloads the list from page one.
   */
  public void OrderNew(View view) {

    currIndex = 0;

    v1.setBackgroundColor(getResources().getColor(R.color.blue_checked));
    v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
    v3.setBackgroundColor(getResources().getColor(R.color.colorWhite));

    mPtrNew.setVisibility(View.VISIBLE);
    mPtrFinish.setVisibility(View.GONE);
    mPtrCancel.setVisibility(View.GONE);

    mPtrNew.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {

        if (mPtrNew.canAutoFresh()) {

          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mPtrNew.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          } else {
            mPtrNew.getViewTreeObserver().removeOnGlobalLayoutListener(this);

          }

          mPtrNew.setRefreshing(true);
        }
      }
    });
  }

  /**
   * Finished tab: the same steps with v2 and mPtrFinish, so the refresh runs getDate(3, true).
   */
  public void OrderFinish(View view) {

    currIndex = 1;

    v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
    v2.setBackgroundColor(getResources().getColor(R.color.blue_checked));
    v3.setBackgroundColor(getResources().getColor(R.color.colorWhite));

    mPtrNew.setVisibility(View.GONE);
    mPtrFinish.setVisibility(View.VISIBLE);
    mPtrCancel.setVisibility(View.GONE);

    mPtrFinish.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {

        if (mPtrFinish.canAutoFresh()) {

          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mPtrFinish.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          } else {
            mPtrFinish.getViewTreeObserver().removeOnGlobalLayoutListener(this);

          }

          mPtrFinish.setRefreshing(true);
        }
      }
    });
  }

  /**
   * Cancelled tab: the same steps with v3 and mPtrCancel, so the refresh runs getDate(2, true).
   */
  public void OrderCancel(View view) {

    currIndex = 2;

    v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
    v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
    v3.setBackgroundColor(getResources().getColor(R.color.blue_checked));

    mPtrNew.setVisibility(View.GONE);
    mPtrFinish.setVisibility(View.GONE);
    mPtrCancel.setVisibility(View.VISIBLE);

    mPtrCancel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {

        if (mPtrCancel.canAutoFresh()) {

          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mPtrCancel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          } else {
            mPtrCancel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

          }

          mPtrCancel.setRefreshing(true);
        }
      }
    });
  }

  /**
   * Requests one page for the list chosen by reserveStatus and applies the reply to that same
   * list. With isRefresh true, the page counter returns to 1 and the list is emptied and redrawn
   * at once, so old rows vanish while the request runs. With false, the footer is set to Loading.
   */
  private void getDate(final int reserveStatus, final boolean isRefresh) {

    Map<Object, Object> map = new HashMap<>();

    switch (reserveStatus) {
      case 1:

        if (isRefresh) {
          nowPage1 = 1;
          mListNew.clear();
          mAdapterNew.notifyDataSetChanged();
        } else {

          // Loading is the flag the endless-scroll listeners test, so further scrolls wait for
          // this reply.
          RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
              mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }

        map.put("nowPage", nowPage1);
        break;
      case 2:

        if (isRefresh) {
          nowPage2 = 1;
          mListCancel.clear();
          mAdapterCancel.notifyDataSetChanged();
        } else {

          RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
              mPtrCancel.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }

        map.put("nowPage", nowPage2);

        break;
      case 3:

        if (isRefresh) {
          nowPage3 = 1;
          mListFinish.clear();
          mAdapterFinish.notifyDataSetChanged();
        } else {

          RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
              mPtrFinish.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }

        map.put("nowPage", nowPage3);
        break;
    }

    // The request body holds the page number chosen above, exfF fixed at 0, the user id, the page
    // size and the status that selects which reservations come back.
    map.put("exfF", 0);
    map.put("userId", userModel.getId());
    map.put("pageSize", countPerPage);
    map.put("reserveStatus", reserveStatus);

    // The list that asked: its footer is reset on a no-data or error answer.
    final PullToRefreshRecyclerView ptrAsking =
        reserveStatus == 1 ? mPtrNew : reserveStatus == 2 ? mPtrCancel : mPtrFinish;
    HttpUtil.post(this, map, "getReserveCourseList", "reserveCourse", new MyResponseHandler() {
      @Override public void onSuccess(String response) {
        // The reply carries responseCode, responseMsg, the page rows in object, and count, which
        // the code treats as the total number of rows for this status.
        BaseListResultModel<OrderCourseModel> baseListResultModel = JsonUtil.parseObjectTypeReference(
            response, new TypeReference<BaseListResultModel<OrderCourseModel>>() {
            });

        // Code 1 means rows came back. On a refresh the list is cleared again here, which drops
        // anything a load-more reply appended after the refresh request was sent.
        if (baseListResultModel.getResponseCode().equals("1")) {

          switch (reserveStatus) {
            case 1:

              if (isRefresh) {
                mListNew.clear();
              }

              // Rows are appended only while count exceeds what is held. With count 20: page 1
              // gives 8 rows and, since 20 > 1*8, nowPage1 becomes 2. Page 2 brings the list to 16
              // and the page to 3. Page 3 adds 4 rows to reach 20, but 20 > 3*8 is false, so the
              // page stays 3. The next scroll finds 20 not above 20, adds nothing and shows
              // TheEnd.
              if (baseListResultModel.getCount() > mListNew.size()) {
                mListNew.addAll(baseListResultModel.getObject());
                mAdapterNew.notifyDataSetChanged();

                RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
                    mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
              } else {

                RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
                    mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
              }

              mPtrNew.onRefreshComplete();

              // The counter stops on the last page, so a later scroll re-requests that page, and
              // its rows are kept out by the size check above.
              if (baseListResultModel.getCount() > nowPage1 * countPerPage) {
                nowPage1++;
              }

              break;
            // Cancelled list: the same rules, using nowPage2 and mPtrCancel.
            case 2:

              if (isRefresh) {
                mListCancel.clear();
              }

              if (baseListResultModel.getCount() > mListCancel.size()) {
                mListCancel.addAll(baseListResultModel.getObject());
                mAdapterCancel.notifyDataSetChanged();

                RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
                    mPtrCancel.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
              } else {

                RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
                    mPtrCancel.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
              }

              mPtrCancel.onRefreshComplete();

              if (baseListResultModel.getCount() > nowPage2 * countPerPage) {
                nowPage2++;
              }

              break;
            // Finished list: the same rules, using nowPage3 and mPtrFinish.
            case 3:

              if (isRefresh) {
                mListFinish.clear();
              }

              if (baseListResultModel.getCount() > mListFinish.size()) {
                mListFinish.addAll(baseListResultModel.getObject());
                mAdapterFinish.notifyDataSetChanged();

                RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
                    mPtrFinish.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
              } else {

                RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
                    mPtrFinish.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
              }

              mPtrFinish.onRefreshComplete();

              if (baseListResultModel.getCount() > nowPage3 * countPerPage) {
                nowPage3++;
              }

              break;
          }

          // All three lists share one count label, so it shows the total from whichever list
          // replied last.
          tvDataCount.setText(Html.fromHtml(
              "共<font color='#ff913a'>" + baseListResultModel.getCount() + "</font>条记录"));

        } else if (baseListResultModel.getResponseCode().equals("0")) {

          // Code 0 means no reservations. The list is emptied even on a load-more request, a
          // no-data toast shows and the total reads 0.
          switch (reserveStatus) {
            case 1:

              mListNew.clear();
              mAdapterNew.notifyDataSetChanged();
              break;
            case 2:

              mListCancel.clear();
              mAdapterCancel.notifyDataSetChanged();
              break;
            case 3:

              mListFinish.clear();
              mAdapterFinish.notifyDataSetChanged();
              mPtrFinish.onRefreshComplete();
              break;
          }

          ToastUtil.showShort("暂无数据");
          tvDataCount.setText(Html.fromHtml("共<font color='#ff913a'>0</font>条记录"));

          // Setting the footer back to Normal clears the Loading state, which would otherwise
          // block the scroll listener from ever loading this list again.
          RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
              ptrAsking.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
        } else {

          // Any other code is handled as an error: the same emptying and zero total, with the
          // server's message shown as the toast.
          switch (reserveStatus) {
            case 1:

              mListNew.clear();
              mAdapterNew.notifyDataSetChanged();
              break;
            case 2:

              mListCancel.clear();
              mAdapterCancel.notifyDataSetChanged();
              break;
            case 3:

              mListFinish.clear();
              mAdapterFinish.notifyDataSetChanged();
              mPtrFinish.onRefreshComplete();
              break;
          }

          ToastUtil.showShort(baseListResultModel.getResponseMsg());
          tvDataCount.setText(Html.fromHtml("共<font color='#ff913a'>0</font>条记录"));

          RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
              ptrAsking.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
        }

        // Ends the pull-to-refresh animation for every outcome above, since only some branches end
        // it themselves.
        switch (reserveStatus) {
          case 1:
            mPtrNew.onRefreshComplete();
            break;
          case 2:
            mPtrCancel.onRefreshComplete();
            break;
          case 3:
            mPtrFinish.onRefreshComplete();
            break;
        }
      }

      // On a transport failure the rows and page counter are kept. The footer changes from Loading
      // to NetWorkError, so the scroll listener's Loading check no longer blocks a retry of the
      // same page.
      @Override public void onFailure(String response, Throwable throwable) {

        switch (reserveStatus) {
          case 1:
            mPtrNew.onRefreshComplete();

            RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
                mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
            break;
          case 2:
            mPtrCancel.onRefreshComplete();

            RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
                mPtrCancel.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError,
                null);
            break;
          case 3:
            mPtrFinish.onRefreshComplete();

            RecyclerViewStateUtils.setFooterViewState(OrderHistoryActivity.this,
                mPtrFinish.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError,
                null);
            break;
        }
      }
    });
  }

  /**
   * Tells the server that the reservation at position in mListNew has begun, sending only its id
   * as a string. On code 1 it stamps beginTime with the device clock in milliseconds, then
   * refreshes the new list. That refresh runs getDate(1, true), which clears the list at once, so
   * the stamped row is soon replaced by reloaded data.
   */
  private void startLeaner(final int position) {

    CommonUtil.getInstance().showProgressDialog(OrderHistoryActivity.this);

    HttpUtil.post(OrderHistoryActivity.this, "" + mListNew.get(position).getId(),
        "beginOneReserveCourse", "reserveCourse", new MyResponseHandler() {
          @Override public void onSuccess(String response) {
            BaseModel baseModel = JsonUtil.parseObject(response, BaseModel.class);

            if (baseModel.getResponseCode().equals("1")) {

              ToastUtil.showShort("已开始上课,请认真学习哦~");

              mListNew.get(position).setBeginTime(System.currentTimeMillis());
              mPtrNew.setRefreshing();
            } else {
              ToastUtil.showShort(baseModel.getResponseMsg());
            }
          }

          @Override public void onFailure(String response, Throwable throwable) {

          }
        });
  }

  /**
   * Cancels the new reservation at position on the server, sending its id as a string. On code 1
   * the new list reloads from page one; on any other code the server's message is shown. A null
   * row at position sends nothing.
   */
  private void cancelCourse(int position) {

    if (mListNew != null && mListNew.get(position) != null) {

      CommonUtil.getInstance().showProgressDialog(OrderHistoryActivity.this, "正在取消课程");

      HttpUtil.post(OrderHistoryActivity.this, "" + mListNew.get(position).getId(),
          "cancelOneReserveCourse", "reserveCourse", new MyResponseHandler() {
            @Override public void onSuccess(String response) {
              BaseModel baseModel = JsonUtil.parseObject(response, BaseModel.class);

              if (baseModel.getResponseCode().equals("1")) {

                ToastUtil.showShort("已取消~");
                mPtrNew.setRefreshing();
              } else {
                ToastUtil.showShort(baseModel.getResponseMsg());
              }
            }

            @Override public void onFailure(String response, Throwable throwable) {

            }
          });
    }
  }

  /**
   * Mirrors the toolbar back handler set in onSelfCreate.
   */
  @Override public void onBackPressed() {

    if (!isNormalStart) {
      Intent intent = new Intent(OrderHistoryActivity.this, MainActivity.class);
      startActivity(intent);
      finish();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * A payment confirmed in PayConfirmActivity reloads the finished list from page one through its
   * refresh listener and getDate(3, true). Any other result leaves every list as it is.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == CodeConstant.REQUEST_CODE_NOT_COPY_PAY && resultCode == RESULT_OK) {
      mPtrFinish.setRefreshing(true);
    }
  }
}
