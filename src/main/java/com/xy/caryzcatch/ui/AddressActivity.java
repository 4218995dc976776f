/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list, loaded from the server
 * through ApiStore. The list reloads on every onResume, on a swipe refresh and on the base class's
 * no-internet retry, all through init_view. When the intent carries mType "choose", tapping a row
 * returns that address to the caller with RESULT_OK. In any other mode rows only allow editing.
 * The title's right text and an inline link in the empty-list prompt both open AddAddressActivity
 * to add a new address.
 */
package com.xy.caryzcatch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.model.AddressList;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.caryzcatch.widget.RecycleRefreshLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TextView go_to_add;
    private View go_to_add_layout;

    RecyclerView recyclerView;
    RecycleRefreshLayout swipe_container;

    CommonAdapter<AddressList> mAdapter=null;

    List<AddressList> sList = new ArrayList<>();

    /**
     * Mode read from the "mType" extra; any value other than "choose" behaves like "normal".
     */
    String mType="normal";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_activity);
    }

    @Override
    protected void onNoInternetRefresh() {
        onRefresh();
    }


    /**
     * Builds the views, the list adapter and the empty-list prompt, then reads the launch mode.
     */
    @Override
    protected void init() {
        super.init();

        setTitle(getString(R.string.setting_sys_address));
        setTitleRightText(getString(R.string.setting_add));
        findViewById(R.id.title_right_text).setOnClickListener(this);

        go_to_add_layout = getView(R.id.go_to_add_layout);

        go_to_add = getView(R.id.go_to_add);

        recyclerView = findViewById(R.id.recyclerView);

        swipe_container = findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeResources(R.color.theme);
        swipe_container.setOnRefreshListener(this);

        setClick(new int[]{
                R.id.go_to_add,
        });



        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Each bound row shows the address parts joined with no separator, plus the name and phone
        // separated by two spaces.
        mAdapter=new CommonAdapter<AddressList>(activity,R.layout.address_activity_item,sList) {
            @Override
            protected void convert(ViewHolder viewHolder, AddressList s, int i) {
                viewHolder.setText(R.id.item_tv_address,s.getProvince()+s.getCity()+
                        s.getCounty() +s.getDetailed());
                viewHolder.setText(R.id.item_tv_name_phone,s.getName()+"  "+s.getPhone());
                // The edit button opens AddAddressActivity in "edit" mode and passes the row's
                // AddressList object.
                viewHolder.getView(R.id.iv_click_edit).setOnClickListener(view -> {
                    ToastUtil.showDebugToast("click button position ="+i);
                    startActivity(new Intent(AddressActivity.this,AddAddressActivity.class).putExtra("AddressList",s).putExtra("mType","edit"));
                });
                // mType is checked on every bind, so a mode set after the adapter is built still
                // applies to rows bound later.
                if(mType.equals("choose")){
                    viewHolder.itemView.setEnabled(true);
                    viewHolder.itemView.setOnClickListener(view->{
                        ToastUtil.showDebugToast("click item to choose address ,the position is ="+i);
                        Intent intent = new Intent();
                        intent.putExtra("data",s);
                        // Sends the tapped AddressList back under the "data" extra and closes the
                        // list.
                        AddressActivity.this.setResult(Activity.RESULT_OK,intent);
                        finish();
                    });
                }else{
                    viewHolder.getView(R.id.item_layout).setEnabled(false);
                }
            }
        };


        recyclerView.setAdapter(mAdapter);


        // The prompt text must contain the exact word given to the Link below, because LinkBuilder
        // only makes that matching substring clickable.
        go_to_add.setText("赶紧去 添加 收货地址 方便我们给您送娃娃");
        List<Link> links = new ArrayList<>();
        Link addLink = new Link("添加");
        addLink.setTextColor(ContextCompat.getColor(this,R.color.white_255))
                .setTextColorOfHighlightedLink(ContextCompat.getColor(this,R.color.hint_theme))
                .setHighlightAlpha(.4f)
                .setBold(true)
                .setUnderlined(false)
                .setOnClickListener(clickedText -> {
                    // Opens the add screen in "normal" mode, the same action as the title's right
                    // text.
                    startActivity(new Intent(this,AddAddressActivity.class).putExtra("mType","normal"));
                });

        links.add(addLink);
        LinkBuilder.on(go_to_add).addLinks(links).build();

        try{
            getIntentData();
        }catch (Exception e){

        }

    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED, so a caller waiting for a chosen address learns that none was
        // picked.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }



    private void getIntentData(){
        // A missing or empty extra falls back to "normal", which leaves rows with no choose
        // action.
        mType=getIntent().getStringExtra("mType");
        if(TextUtil.isEmpty(mType)){
            mType="normal";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes an address added or edited in AddAddressActivity appear on return.
        init_view();
    }

    private void init_view(){

        // Clears the old rows before the request, so stale data is not shown while loading.
        sList.clear();
        mAdapter.notifyDataSetChanged();
        ApiStore.getInstance().getAddressList(new HttpSubscriber<List<AddressList>>() {
            @Override
            public void onNext(List<AddressList> addresses) {
                swipe_container.setRefreshing(false);

                sList.clear();
                sList.addAll(addresses);
                // Example: if the server returns 0 addresses, the add prompt is shown; if it
                // returns 3, the prompt is hidden and 3 rows are drawn.
                if(sList.size()>0){
                    go_to_add_layout.setVisibility(View.GONE);
                }else{
                    go_to_add_layout.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                super.onErrorInfo(e);
                // On error, only the spinner stops; the list stays empty because it was cleared
                // before the request.
                swipe_container.setRefreshing(false);
            }
        });


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_right_text:
                startActivity(new Intent(this,AddAddressActivity.class).putExtra("mType","normal"));
                break;
            default:

                break;
        }
    }

    /**
     * A swipe refresh runs the same reload as onResume.
     */
    @Override
    public void onRefresh() {
        init_view();
    }
}
