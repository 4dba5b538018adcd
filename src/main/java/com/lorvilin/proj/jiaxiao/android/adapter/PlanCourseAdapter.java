/*
 * Binds each CoachCourseModel time slot to a row where the coach picks a subject and a C1/C2
 * licence type from two spinners, and a training site from a bottom popup. Each choice is written
 * back into the shared mList entries, and the row's status badge is redrawn. The badge follows one
 * rule everywhere: subject 0 with site 0 shows the orange warning, a non-zero subject with site 0
 * shows the red error, and anything else shows the success icon. Site choices come from mListArea,
 * grouped by exfA and filtered by the slot's subject code. Every site click builds a new popup, so
 * the popup fields always belong to the last clicked row.
 */
package com.lorvilin.proj.jiaxiao.android.adapter;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.activity.PlanMyCourseDetailActivity;
import com.lorvilin.proj.jiaxiao.android.model.AreaModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachCourseModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划预约适配器
 */

public class PlanCourseAdapter extends BaseRecyclerViewAdapter<PlanCourseAdapter.OrderViewHolder> {

    /**
     * The activity itself is used for inflating layouts, reading resources and supplying the
     * window that the popup is shown over.
     */
    private PlanMyCourseDetailActivity mContext;
    private List<CoachCourseModel> mList;

    /**
     * Spinner indexes 0, 1 and 2 stand for the model subject codes 0, 2 and 3, as the bind mapping
     * and the listener switch show.
     */
    private String[] subjectArr = {"请选择","科目二","科目三"};
    /**
     * Index 0 is stored as licence type 1 and index 1 as licence type 2.
     */
    private String[] levelArr = {"C1驾照","C2驾照"};

    private PopupWindow popupWindow;

    private ListView mListViewArea;
    private ListView mListViewAreaAddress;

    /**
     * Full site list from the activity; it is only read here, by showPopupWindow and
     * getMListAddressSingle.
     */
    private List<AreaModel> mListArea;
    /**
     * Sites under the checked area for the clicked slot. An area click refills it in place, but
     * showPopupWindow replaces it with a new list.
     */
    private List<AreaModel> mListAddress = new ArrayList<>();
    private List<String> mListAreaSingle = new ArrayList<>();
    /**
     * Reset to "" at each site click, then set to the first area name when the popup opens, and to
     * the tapped area afterwards.
     */
    private String checkedArea = "";
    private AreaAdapter mAreaAdapter;
    private AddressAdapter mAddressAdapter;
    /**
     * Distinct exfA names for the clicked slot's subject. mAreaAdapter holds this same list, so
     * clearing and refilling it changes what that adapter shows.
     */
    private List<String> mListAreaSingleTemp = new ArrayList<>();

    /**
     * Parsed once from the stored "CoachInfo" JSON. Bind reads its licence type with no null
     * check, so that preference must hold a parsable coach before rows bind.
     */
    private CoachModel coachModel;

    private PlanMyCourseDetailActivity.IOnAdapterClicked iOnAdapterClicked;
    private MyDialog mMyDialog;

    public PlanCourseAdapter(PlanMyCourseDetailActivity activity, List<CoachCourseModel> list,List<AreaModel> listArea) {
        this.mContext = activity;
        this.mList = list;
        this.mListArea = listArea;
        coachModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
    }

    @Override
    public OrderViewHolder onCreateMyViewHolder(final ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_plan_course, parent, false));
    }

    @Override
    public void onBindMyViewHolder(final OrderViewHolder holder, final int position) {
        holder.tvTime.setText(mList.get(position).getBeginTime() + " - " + mList.get(position).getEndTime());

        //Spinner-科目选择
        holder.acsSubject.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, subjectArr));
        if(position == 0) LogUtil.d("currSubject=" + mList.get(position).getSubject());
        // Maps subject code to spinner index: 0→0, 2→1, 3→2. Any other code, such as 1, falls back
        // to index 0.
        holder.acsSubject.setSelection(mList.get(position).getSubject() == 0 ? 0 : mList.get(position).getSubject() == 2 ? 1 :
        mList.get(position).getSubject() == 3 ? 2 : 0);

        // The site is reset only when the subject really changes. Picking the slot's current
        // subject again keeps its chosen site.
        holder.acsSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position2, long l) {
                holder.tvpSubject.setText(subjectArr[position2]);
                TextView tv = (TextView) view;
                LogUtil.d("position2=" + position2);
                // The spinner's own text is made transparent because tvpSubject shows the label.
                tv.setTextColor(mContext.getResources().getColor(android.R.color.transparent));
                switch (position2) {
                    case 0:
                        // The site is cleared in every case, but the subject and status reset only
                        // when the coach's licence type equals the slot's. Example: coach type 1
                        // and slot type 2 gives site 0 while the subject stays unchanged.
                        mList.get(position).setSiteId(0);
                        if(coachModel.getLicenseType() == mList.get(position).getLicenseType()){
                            holder.tvpAddress.setText("请选择场地");
                            holder.tvpStatus.setText("休息");
                            holder.tvpStatus.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
                            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_warning));
                            mList.get(position).setSubject(0);
                        }
                        break;
                    case 1:
                        // Example: the slot has subject 3 and site 12, and the user picks index 1.
                        // The site becomes 0, the subject becomes 2 and the status turns red. If
                        // the subject was already 2, nothing changes.
                        if (mList.get(position).getSubject() != 2) {
                            mList.get(position).setSiteId(0);
                            holder.tvpAddress.setText("请选择场地");
                            holder.tvpStatus.setText("信息不完整");
                            holder.tvpStatus.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_error));
                            mList.get(position).setSubject(2);
                        }
                        break;
                    case 2:
                        if (mList.get(position).getSubject() != 3) {
                            mList.get(position).setSiteId(0);
                            holder.tvpAddress.setText("请选择场地");
                            holder.tvpStatus.setText("信息不完整");
                            holder.tvpStatus.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_error));
                            mList.get(position).setSubject(3);
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Sets the first status from the model values alone, before any spinner callback runs.
        if(mList.get(position).getSubject() == 0 && mList.get(position).getSiteId() == 0){
            holder.tvpStatus.setText("休息");
            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_warning));
        }else if(mList.get(position).getSubject() != 0 && mList.get(position).getSiteId() == 0){
            holder.tvpStatus.setText("信息不完整");
            holder.tvpStatus.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_error));
        }else{
            holder.tvpStatus.setText("");
            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_success));
        }

        //Spinner-C1/C2选择
        holder.acsLevel.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, levelArr));
        // Stores licence type 1 or 2 for the slot, then reruns the status rule. The subject and
        // site are left untouched.
        holder.acsLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position1, long l) {
                holder.tvpLevel.setText(levelArr[position1]);
                TextView tv = (TextView) view;
                tv.setTextColor(mContext.getResources().getColor(android.R.color.transparent));
                if(position == 0){
                    LogUtil.e("..." + position1);
                }
                switch (position1) {
                    case 0:
                        mList.get(position).setLicenseType(1);
                        if(mList.get(position).getSubject() == 0 && mList.get(position).getSiteId()== 0){
                            holder.tvpStatus.setText("休息");
                            holder.tvpStatus.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
                            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_warning));
                        }else if(mList.get(position).getSubject() != 0 && mList.get(position).getSiteId() == 0){
                            LogUtil.e("--->科目=" + mList.get(position).getSubject() + ",场地=" + mList.get(position).getSiteId());
                            holder.tvpStatus.setText("信息不完整");
                            holder.tvpStatus.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_error));
                        }else{
                            holder.tvpStatus.setText("");
                            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_success));
                        }
                        break;
                    case 1:
                        mList.get(position).setLicenseType(2);
                        if(mList.get(position).getSubject() == 0 && mList.get(position).getSiteId()== 0){
                            holder.tvpStatus.setText("休息");
                            holder.tvpStatus.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
                            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_warning));
                        }else if(mList.get(position).getSubject() != 0 && mList.get(position).getSiteId() == 0){
                            holder.tvpStatus.setText("信息不完整");
                            holder.tvpStatus.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_error));
                        }else{
                            holder.tvpStatus.setText("");
                            holder.tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_success));
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // First selects the coach's default level, then overrides it with the slot's own type when
        // that is 1 or 2. Example: coach type 2 and slot type 1 selects index 1, then index 0.
        // Other slot values keep the coach default.
        holder.acsLevel.setSelection(coachModel.getLicenseType() == 1 ? 0 : 1,true);
        if(mList.get(position).getLicenseType() == 1){
            holder.acsLevel.setSelection(0);
        }else if(mList.get(position).getLicenseType() == 2){
            holder.acsLevel.setSelection(1);
        }

        //场地选择
        holder.tvpAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Passes the row's status view so the popup can redraw the badge once a site is
                // chosen.
                AreaClicked(position,view,holder.tvpStatus);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row views once per inflated row so rebinding doesn't search the view tree
     * again.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public View getItemView() {
            return itemView;
        }

        public TextView tvTime;
        public TextViewPlus tvpStatus;
        public TextViewPlus tvpSubject;
        public AppCompatSpinner acsSubject;
        public AppCompatSpinner acsLevel;
        public TextViewPlus tvpLevel;
        public TextViewPlus tvpAddress;

        public OrderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvpStatus = (TextViewPlus) itemView.findViewById(R.id.tvp_status);
            tvpSubject = (TextViewPlus) itemView.findViewById(R.id.tvp_subject);
            tvpAddress = (TextViewPlus) itemView.findViewById(R.id.tvp_address);
            tvpLevel = (TextViewPlus) itemView.findViewById(R.id.tvp_level);
            acsSubject = (AppCompatSpinner) itemView.findViewById(R.id.acs_subject);
            acsLevel = (AppCompatSpinner) itemView.findViewById(R.id.acs_level);
        }
    }

    /**
     * Collects the area names for the slot's subject, then either shows a toast or opens the popup
     * with the first area preselected. It relies on AreaClicked having created popupWindow, both
     * list views and both adapters.
     */
    private void showPopupWindow(int position) {
        mListAreaSingleTemp.clear();
        for (AreaModel areaModel : mListArea) {
            // The contains check keeps each exfA once, in first-seen order. Example: matching
            // areas A, A, B give [A, B].
            if (!mListAreaSingleTemp.contains(areaModel.getExfA()) && mList.get(position).getSubject() == areaModel.getSub()) {
                mListAreaSingleTemp.add(areaModel.getExfA());
            }
        }
        LogUtil.e("科目id：" + mList.get(position).getSubject());
        // Subjects 0 and 1 ask the user to choose a subject first. The area list is still refilled
        // before this check.
        if(mList.get(position).getSubject() == 0 || mList.get(position).getSubject() == 1){
            ToastUtil.showShort("请先选择科目!");
        }else if (mListAreaSingleTemp.size() <= 0) {
            ToastUtil.showShort("没有该科目场地可选择!");
        }else{

            // Only the address list is preselected to the first area; the area adapter's checked
            // position is not set here.
            checkedArea = mListAreaSingleTemp.get(0);
            mListAddress = getMListAddressSingle(checkedArea,position);
            mAreaAdapter.notifyDataSetChanged();
            mAddressAdapter.notifyDataSetChanged();

            // A new adapter is bound because mListAddress now refers to a new list, not the one
            // mAddressAdapter holds.
            mListViewAreaAddress.setAdapter(new AddressAdapter(mContext, mListAddress));

            //调整布局
            mListViewArea = (ListView) popupWindow.getContentView().findViewById(R.id.ptr_recycler_view_area);
            // One LayoutParams object, 300dp tall with bottom gravity, is applied to both lists.
            // Its weight is set to 1 between the two applies.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListViewArea.getLayoutParams();
            lp.height = CommonUtil.getInstance().dp2px(mContext, 300);
            lp.gravity = Gravity.BOTTOM;
            mListViewArea.setLayoutParams(lp);
            lp.weight = 1;
            mListViewAreaAddress.setLayoutParams(lp);

            // Anchored to the activity's decor view at the bottom with zero offsets.
            popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Returns a new list of the sites whose exfA equals area and whose sub equals the slot's
     * subject, in mListArea order. It is empty when none match, and area must not be null because
     * equals is called on it.
     */
    private List<AreaModel> getMListAddressSingle(String area,int position) {
        List<AreaModel> mListAddressSingle = new ArrayList<>();
        for (AreaModel areaModel : mListArea) {
            if (area.equals(areaModel.getExfA()) && mList.get(position).getSubject() == areaModel.getSub()) {
                mListAddressSingle.add(areaModel);
            }
        }
        return mListAddressSingle;
    }

    /**
     * Inflates the popup content, dismisses a popup that is still showing, then wires both lists
     * before calling showPopupWindow. That call must come last because it notifies these adapters
     * and shows this popup.
     */
    private void AreaClicked(final int position, final View v, final TextViewPlus tvpStatus) {
        checkedArea = "";
        //Content
        View viewContent = LayoutInflater.from(mContext).inflate(R.layout.layout_area_select, null, false);
        LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewContent.setLayoutParams(lpContent);

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = CommonUtil.getInstance().createPopupWindowOri(mContext, viewContent);
        mListViewArea = (ListView) popupWindow.getContentView().findViewById(R.id.ptr_recycler_view_area);
        mListViewAreaAddress = (ListView) popupWindow.getContentView().findViewById(R.id.ptr_recycler_view_area_address);

        // Created while mListAreaSingleTemp may still hold the previous row's areas.
        // showPopupWindow refills it and notifies the adapter.
        mAreaAdapter = new AreaAdapter(mContext, mListAreaSingleTemp);
        mAddressAdapter = new AddressAdapter(mContext, mListAddress);
        mListViewArea.setAdapter(mAreaAdapter);
        mListViewAreaAddress.setAdapter(mAddressAdapter);

        mListViewArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position1, long l) {
                // Highlights the tapped area, then refills mListAddress in place with that area's
                // sites for this slot's subject and rebinds the address list.
                mAreaAdapter.setCheckedPosition(position1);
                mAreaAdapter.notifyDataSetChanged();
                checkedArea = mListAreaSingleTemp.get(position1);
                //刷新场地列表
                mListAddress.clear();
                mListAddress.addAll(getMListAddressSingle(mListAreaSingleTemp.get(position1),position));
                mListViewAreaAddress.setAdapter(new AddressAdapter(mContext, mListAddress));
            }
        });

        mListViewAreaAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position1, long l) {
                ((TextView) v).setText(mListAddress.get(position1).getName());
                mList.get(position).setSiteId((int)mListAddress.get(position1).getId());
                LogUtil.e("siteID=" + mListAddress.get(position1).getId() + ",存放的：" + mList.get(position).getSiteId());
                popupWindow.dismiss();

                // Runs the same three-way status rule. A site with a non-zero id therefore shows
                // success whatever the subject.
                if(mList.get(position).getSubject() == 0 && mList.get(position).getSiteId()== 0){
                    tvpStatus.setText("休息");
                    tvpStatus.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
                    tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_warning));
                }else if(mList.get(position).getSubject() != 0 && mList.get(position).getSiteId() == 0){
                    tvpStatus.setText("信息不完整");
                    tvpStatus.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                    tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_error));
                }else{
                    tvpStatus.setText("");
                    tvpStatus.setCompoundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_success));
                }
            }
        });

        showPopupWindow(position);
    }

}
