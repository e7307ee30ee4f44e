/*
 * Shows a bottom-sheet picker that walks an address tree level by level, fetching each area's
 * sub-areas from a remote service and reporting the deepest pick to a listener. mTabItems holds
 * the chain of areas whose children are known, starting at the root built by CityArea.china().
 * Each tab lists the children of one entry, and picking a row pushes that row as the next entry
 * through loadCityData. When a fetch returns no sub-areas the pick is a leaf: it is reported and
 * the sheet closes. Selecting an earlier tab trims the chain back to that level, and the Builder
 * can preset levels that onCreate rebuilds by chaining loads.
 */
package com.fenvolin.weishop.ui.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvolin.lib.design.adapter.recycler.AbsAdapter;
import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.bottomsheet.BottomSheetCustomDialog;
import com.fenvolin.lib.design.widget.bottomsheet.BuilderWrapper;
import com.fenvolin.lib.design.widget.tab.TabSlidingLayout;
import com.fenvolin.weishop.base.util.WDBusinessUtils;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.network.ApiExecManager;
import com.fenvolin.weishop.network.Callback;
import com.fenvolin.weishop.network.api.IRequestError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomSheetCityAreaSelectorDialog extends BottomSheetCustomDialog {
    private final static String API = "wd/address/getAddressList";
    private final static String DEFAULT_TAB_TEXT = "请选择";
    /**
     * Id compared in loadCityData: a leaf that carries it reports its parent as the result instead
     * of itself.
     */
    private final static int NO_SELECT_ID = 99999999;

    private OnErrorReloadListener mOnErrorReloadListener = new OnErrorReloadListener();
    private CityArea provice;
    private CityArea city;
    private CityArea area;

    private final CityArea CHINA = CityArea.china();
    /**
     * Chain of areas from the root down whose children are loaded; entry i supplies the rows of
     * tab i, so the tab count equals this list's size.
     */
    private ArrayList<CityArea> mTabItems = new ArrayList<>();
    private RecyclerView recycler;
    private AbsAdapter<CityArea> mAdapter;
    private PageOverlayLayout page_overlay;
    private TabSlidingLayout tab_layout;
    private TabSlidingLayout.TabAdapter mTabAdapter = new TabSlidingLayout.TabAdapter() {
        @Override
        public int getCount() {
            return mTabItems.size();
        }

        // Tab i is titled with the name of entry i+1, the row picked at that level, while the last
        // tab has no pick yet and shows the default prompt. With [root, P], tab 0 reads P's name
        // and tab 1 the prompt.
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == (mTabItems.size() - 1)) {
                return DEFAULT_TAB_TEXT;
            } else {
                return mTabItems.get(position + 1).getAddress_name();
            }
        }
    };

    private OnCityAreaSelectedListener mOnCityAreaSelectedListener;
    private CityArea mClicked;

    protected BottomSheetCityAreaSelectorDialog(Context context) {
        super(context);
    }

    protected BottomSheetCityAreaSelectorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Back steps to the previous level while more than one level is open, consuming the key; with
     * only the root level the dialog handles the key as usual. With 3 entries, tab 1 is shown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mTabItems.size() > 1) {
                final int POSITION = mTabItems.size() - 1 - 1;
                setSelectTab(POSITION);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page_overlay = findViewById(R.id.page_overlay);
        page_overlay.getLoadingOverlay().setTitle(getContext().getString(R.string.ui_comp_is_loading));
        page_overlay.getErrorOverlay().setTitle(getContext().getString(R.string.ui_default_error_tip));
        page_overlay.getErrorOverlay().addOnClickListener(mOnErrorReloadListener);

        tab_layout = findViewById(R.id.tab_layout);
        tab_layout.setTabAdapter(mTabAdapter);
        tab_layout.addOnTabSelectedListener(new TabSlidingLayout.OnTabSelectedListener() {
            // Picking an earlier tab drops every deeper level: with 3 entries and position 0,
            // indices 2 and then 1 are removed, leaving only the root, whose children then fill
            // the list.
            @Override
            public void onTabSelected(View tab, int position) {
                if (mClicked != null) {
                    mClicked.checked = false;
                }

                int index = mTabItems.size() - 1;
                while (index > position) {
                    mTabItems.remove(index);
                    index--;
                }

                setSelectTab(position);
            }

            @Override
            public void onTabUnselected(View tab, int position) {

            }

            @Override
            public void onTabReselected(View tab, int position) {

            }
        });

        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AbsAdapter<CityArea>(getContext(), CityItemHolder.class) {
            @Override
            public CityArea getData(int position) {
                return super.getData(position);
            }
        };
        mAdapter.setOnItemClickListener(new AbsAdapter.OnItemClickListener<CityArea>() {
            // The row is pushed as the next level, fetched if its children are unknown, or
            // reported and closed if it has none; it also becomes the only checked row of the
            // current list.
            @Override
            public boolean onItemClick(int position, CityArea city) {
                loadCityData(city, null);

                if (mClicked != null) {
                    mClicked.checked = false;
                }
                // a preset pick checks the list's own row, which is not mClicked
                for (CityArea row : mAdapter.getDataSet()) {
                    row.checked = false;
                }
                mClicked = city;
                mClicked.checked = true;
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        recycler.setAdapter(mAdapter);

        // A preset given through setSelectData is rebuilt from the root; with no preset only the
        // root level is loaded. The area preset is used only when both province and city are
        // given.
        if(provice == null && city == null){
            loadCityData();
        }else if(provice != null && city == null){
            loadSelectData(provice);
        }else if(provice != null && city != null){
            if(area == null){
                loadSelectData(provice, city);
            }else{
                loadSelectData(provice, city, area);
            }
        }
    }

    /**
     * Must be called before the dialog is first shown, since onCreate reads these fields to decide
     * what to load.
     */
    public void setSelectData(CityArea provice, CityArea city, CityArea area) {
        this.provice = provice;
        this.city = city;
        this.area = area;
    }

    /**
     * Rows are matched by address_id rather than identity because the preset objects are not the
     * rows parsed from the response. Those rows sit in their parent's childs list, so the checked
     * flag stays on them and shows again when the user returns to that tab.
     */
    private void setSelectAddress(CityArea data) {
        if (mClicked != null) {
            mClicked.checked = false;
        }
        mClicked = data;
        mClicked.checked = true;
        if (mAdapter != null && mAdapter.getDataSet() != null) {
            for (int i = 0; i < mAdapter.getDataSet().size(); i++) {
                if (data.address_id == mAdapter.getDataSet().get(i).getAddress_id()) {
                    mAdapter.getDataSet().get(i).checked = true;
                } else {
                    mAdapter.getDataSet().get(i).checked = false;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Pushes the deepest preset level. Passing a non-null listener, even an empty one, keeps the
     * dialog open if that level has no children, though the pick is still reported.
     */
    private void loadSelectArea1(final CityArea area) {
        loadCityData(area, new OnCityListener() {
            @Override
            public synchronized void onFinsihed(boolean success) {
            }
        });
    }

    /**
     * Loads area1's children first, then pushes area2 and marks it in area1's list; the parent
     * link set here is what loadCityData reports if area2 is a leaf carrying NO_SELECT_ID.
     */
    private void loadSelectArea2(final CityArea area1, final CityArea area2) {
        loadCityData(area1, new OnCityListener() {
            @Override
            public synchronized void onFinsihed(boolean success) {
                loadSelectArea1(area2);
                area2.setParent(area1);
                setSelectAddress(area2);
            }
        });
    }

    /**
     * The next level starts only from the previous level's callback, so tabs are pushed in
     * root-to-leaf order. The province row is not marked checked on this path.
     */
    private void loadSelectArea3(final CityArea area1, final CityArea area2, final CityArea area3) {
        loadCityData(area1, new OnCityListener() {
            @Override
            public synchronized void onFinsihed(boolean success) {
                loadSelectArea2(area2, area3);
                area2.setParent(area1);
            }
        });
    }

    /**
     * Clears the chain so the rebuild starts again from the root.
     */
    public void loadSelectData(final CityArea proviceArea) {
        mTabItems.clear();

        loadCityData(CHINA, new OnCityListener() {
            @Override
            public synchronized void onFinsihed(boolean success) {
                loadSelectArea1(proviceArea);
                proviceArea.setParent(CHINA);
                setSelectAddress(proviceArea);
            }
        });
    }

    public void loadSelectData(final CityArea proviceArea, final CityArea cityArea) {
        mTabItems.clear();

        loadCityData(CHINA, new OnCityListener() {
            @Override
            public synchronized void onFinsihed(boolean success) {
                loadSelectArea2(proviceArea, cityArea);
                proviceArea.setParent(CHINA);
            }
        });
    }

    public void loadSelectData(final CityArea proviceArea, final CityArea cityArea, final CityArea areaArea) {
        mTabItems.clear();

        loadCityData(CHINA, new OnCityListener() {
            @Override
            public synchronized void onFinsihed(boolean success) {
                loadSelectArea3(proviceArea, cityArea, areaArea);
                proviceArea.setParent(CHINA);
            }
        });
    }

    /**
     * Refreshes the tab strip before selecting so it already has a tab at index, then clears and
     * refills the adapter's own list with the children of entry index. The rows are therefore the
     * same objects as that level's childs and keep their checked flags. Requires index below
     * mTabItems.size() and that entry to have children.
     */
    private void setSelectTab(int index){
        mTabAdapter.notifyDataSetChanged();
        tab_layout.setSelected(index);

        List<CityArea> dataSet = mAdapter.getDataSet();
        dataSet.clear();
        dataSet.addAll(mTabItems.get(index).getChilds());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With no levels yet, the root is fetched; otherwise, as on an error reload, the currently
     * selected tab's rows are shown again.
     */
    private void loadCityData() {
        if (mTabItems.isEmpty()) {
            loadCityData(CHINA, null);
        } else {
            int selectTabIndex = tab_layout.getSelectedPosition();
            setSelectTab(selectTabIndex);
        }
    }

    /**
     * Pushes area as a new level once its children are known, fetching them only the first time.
     * listener is non-null only while a preset selection is being rebuilt.
     */
    private void loadCityData(final CityArea area, final OnCityListener listener) {
        // Children are fetched once and cached on the node; a later visit pushes it from the cache
        // with no request and without calling listener.
        if (area.getChilds() == null) {
            page_overlay.getLoadingOverlay().show();
            Map<String, String> params = new HashMap<String, String>();
            // The service is asked for the direct sub-areas of this node, by its id.
            params.put("parent_id", String.valueOf(area.getAddress_id()));
            ApiExecManager.getInstance().asyncThorRequest("address", "baseGetSubAddress", "2.0", params, new Callback.DefaultCommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONArray array = JSON.parseArray(result);
                    ArrayList<CityArea> list = new ArrayList<>();

                    // A null parse result is treated like an empty list, making area a leaf.
                    if (array != null) {
                        for (int i = 0; i < array.size(); i++) {
                            // Each element is parsed on its own and linked to area so a leaf can
                            // later walk up to its parent.
                            CityArea city = JSON.parseObject(array.get(i).toString(), CityArea.class);
                            list.add(city);
                            city.setParent(area);
                        }
                    }

                    if (list.isEmpty()) {
                        // A "no selection" entry stands for its parent area
                        CityArea data = (area.getAddress_id() == NO_SELECT_ID) ? area.getParent() : area;
                        if (mOnCityAreaSelectedListener != null) {
                            mOnCityAreaSelectedListener.onCityAreaSelected(data);
                        }
                        // A rebuild passes a listener, so reaching a leaf there reports it but
                        // leaves the sheet open.
                        if(listener == null) {
                            dismiss();
                        }
                    } else {
                        // Only a non-empty result is cached and pushed as a new level, so a leaf
                        // never gets a tab of its own.
                        area.setChilds(list);
                        mTabItems.add(area);

                        setSelectTab(mTabItems.size() - 1);
                    }

                    page_overlay.getLoadingOverlay().hide();
                    if(listener != null) {
                        // The listener fires only after a successful response, whether or not the
                        // level had children; a failure never calls it.
                        listener.onFinsihed(true);
                    }
                }

                @Override
                public void onFail(IRequestError error) {
                    page_overlay.getLoadingOverlay().hide();
                    // A root failure shows the full error overlay and records the root as the
                    // retry target; a failure deeper down keeps the current list and only shows a
                    // toast.
                    if (area == CHINA) {
                        mOnErrorReloadListener.error = area;
                        page_overlay.getErrorOverlay().show();
                    } else {
                        WDBusinessUtils.showRequestErrorByToast(getContext(), error);
                    }
                }
            });
        } else {
            mTabItems.add(area);
            setSelectTab(mTabItems.size() - 1);
        }
    }

    private interface OnCityListener {
        void onFinsihed(boolean success);
    }

    private class OnErrorReloadListener implements View.OnClickListener {
        /**
         * Set only when the root fetch fails and never cleared, so every later retry reloads the
         * root.
         */
        CityArea error;
        @Override
        public void onClick(View v) {
            page_overlay.getErrorOverlay().hide();
            if (error != null) {
                loadCityData(error, null);
            } else {
                loadCityData();
            }
        }
    }

    public interface OnCityAreaSelectedListener {
        void onCityAreaSelected(CityArea data);
    }

    /**
     * A node of the address tree. Parcelling writes the parent chain upward and childs downward,
     * so a whole branch is carried along; checked is not written.
     */
    public static final class CityArea implements Parcelable, Serializable {
        public static final Creator<CityArea> CREATOR = new Creator<CityArea>() {
            @Override
            public CityArea createFromParcel(Parcel source) {
                return new CityArea(source);
            }

            @Override
            public CityArea[] newArray(int size) {
                return new CityArea[size];
            }
        };
        private int address_id;
        private String address_name;
        private int parent_id;
        private int layer;
        private CityArea parent;
        private ArrayList<CityArea> childs;
        /**
         * Display state only, set by the dialog and read by CityItemHolder.
         */
        private boolean checked;

        public CityArea() {}

        /**
         * Reads fields in the order writeToParcel writes them; each child gets this node back as
         * parent because the written children carry no parent link.
         */
        protected CityArea(Parcel in) {
            this.address_id = in.readInt();
            this.address_name = in.readString();
            this.parent_id = in.readInt();
            this.layer = in.readInt();
            this.parent = in.readParcelable(CityArea.class.getClassLoader());
            this.childs = in.createTypedArrayList(CREATOR);
            if (this.childs != null) {
                for (CityArea child : this.childs) {
                    child.parent = this;
                }
            }
        }

        /**
         * Builds a new node with the same data fields and the given links; checked is left false.
         */
        private CityArea copy(CityArea parent, ArrayList<CityArea> childs) {
            CityArea c = new CityArea();
            c.address_id = this.address_id;
            c.address_name = this.address_name;
            c.parent_id = this.parent_id;
            c.layer = this.layer;
            c.parent = parent;
            c.childs = childs;
            return c;
        }

        /**
         * Root of the tree; its id 1 is sent as parent_id to fetch the top level.
         */
        public static CityArea china() {
            CityArea china = new CityArea();
            china.setAddress_id(1);
            china.setLayer(1);
            china.setAddress_name("中国");
            return china;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.address_id);
            dest.writeString(this.address_name);
            dest.writeInt(this.parent_id);
            dest.writeInt(this.layer);
            // The parent is written as a copy without childs, and each child as a copy without a
            // parent. Writing the real links would lead from the parent to its childs, back to
            // this node, and recurse without end; the chain above and the subtrees below are still
            // written in full.
            dest.writeParcelable(this.parent == null ? null : this.parent.copy(this.parent.parent, null), flags);
            ArrayList<CityArea> list = null;
            if (this.childs != null) {
                list = new ArrayList<>();
                for (CityArea child : this.childs) {
                    list.add(child.copy(null, child.childs));
                }
            }
            dest.writeTypedList(list);
        }

        public int getAddress_id() {
            return address_id;
        }

        public void setAddress_id(int address_id) {
            this.address_id = address_id;
        }

        public String getAddress_name() {
            return address_name;
        }

        public void setAddress_name(String address_name) {
            this.address_name = address_name;
        }

        public int getParent_id() {
            return parent_id;
        }

        public void setParent_id(int parent_id) {
            this.parent_id = parent_id;
        }

        public int getLayer() {
            return layer;
        }

        public void setLayer(int layer) {
            this.layer = layer;
        }

        public CityArea getParent() {
            return parent;
        }

        public void setParent(CityArea parent) {
            this.parent = parent;
        }

        public ArrayList<CityArea> getChilds() {
            return childs;
        }

        public void setChilds(ArrayList<CityArea> childs) {
            this.childs = childs;
        }
    }

    public static class CityItemHolder extends ItemViewHolder<CityArea> {
        private int defaultColor = Color.parseColor("#404040");
        private int checkedColor = Color.parseColor("#C60A1E");
        private TextView text_title;
        private View ic_checked;

        public CityItemHolder(Context context, RecyclerView parent) {
            super(context, parent, R.layout.layout_holder_city_item);
        }

        protected CityItemHolder(Context context, RecyclerView parent, int resource) {
            super(context, parent, resource);
        }

        @Override
        protected void onViewCreated(View itemView) {
            text_title = itemView.findViewById(R.id.text_title);
            ic_checked = itemView.findViewById(R.id.ic_checked);
        }

        /**
         * The checked row uses the accent color and shows the check icon; other rows use the
         * default color and hide the icon.
         */
        @Override
        protected void onBindViewHolder(int position, CityArea city) {
            text_title.setText(city.getAddress_name());
            text_title.setTextColor(city.checked ? checkedColor : defaultColor);
            ic_checked.setVisibility(city.checked ? View.VISIBLE : View.GONE);
        }
    }

    public final static class Builder extends BuilderWrapper<Builder, BottomSheetCityAreaSelectorDialog> {
        OnCityAreaSelectedListener mOnCityAreaSelectedListener;
        CityArea provice;
        CityArea city;
        CityArea town;
        CityArea area;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.layout_bottom_sheet_city_selector);
        }

        public Builder setOnCityAreaSelectedListener(OnCityAreaSelectedListener mOnCityAreaSelectedListener) {
            this.mOnCityAreaSelectedListener = mOnCityAreaSelectedListener;
            return this;
        }

        public Builder setSelectData(CityArea provice, CityArea city, CityArea area) {
            this.provice = provice;
            this.city = city;
            this.area = area;
            return this;
        }

        @Override
        protected BottomSheetCityAreaSelectorDialog createDialog() {
            return new BottomSheetCityAreaSelectorDialog(getContext());
        }

        @Override
        public BottomSheetCityAreaSelectorDialog create() {
            // The listener and preset are copied onto the dialog before it is shown, so onCreate
            // sees them when choosing what to load.
            BottomSheetCityAreaSelectorDialog dialog = super.create();
            dialog.mOnCityAreaSelectedListener = mOnCityAreaSelectedListener;
            dialog.setSelectData(provice, city, area);
            return dialog;
        }
    }
}
