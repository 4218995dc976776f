/*
 * Lists the machines of one series in a two-column grid that loads page by page from the server
 * and redraws single cells as live status changes arrive. init reads the "series" id and the title
 * from the extras, sets up the grid and its spacing, registers a status listener with the
 * GameController singleton and requests page 1. list and idList grow together, so a machine's id
 * and its data sit at the same index, and the listener uses that index to find the cell to redraw.
 * Pulling down reloads from page 1. Pulling up asks for the next page when the last answer
 * reported one, and onDestroy unregisters the listener.
 */
package com.xy.caryzcatch.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.xy.caryzcatch.R;
import com.xy.caryzcatch.adapter.CommonDetailsAdapter;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.game.GameController;
import com.xy.caryzcatch.game.GameControllerHelper;
import com.xy.caryzcatch.model.DollMachineSocket;
import com.xy.caryzcatch.model.Machine;
import com.xy.caryzcatch.util.ApiStore;
import com.xy.caryzcatch.util.HttpSubscriber;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonDetailsActivity extends BaseActivity {
    public RecyclerView mRv;
    /**
     * Device ids in the same order as list; cleared and filled together with it.
     */
    private List<String> idList;
    private List<Machine.DeviceListBean> list;
    private CommonDetailsAdapter adapter;
    private SwipyRefreshLayout swipyRefreshLayout;
    private GameControllerHelper gameControllerHelper;
    /**
     * True from a pull until an answer or error clears it; the 10-second fallback stops the
     * spinner only while it is still true.
     */
    private boolean refreshing;
    /**
     * Page sent with the next request: 1 after a reload, raised by one on each bottom pull while
     * hasNext is 1.
     */
    private int page = 1;
    /**
     * Last hasNext from the server: 1 lets a bottom pull fetch another page, 0 makes it reset page
     * to 1.
     */
    private int hasNext;
    private String seriesId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_details);
    }

    @Override
    protected void init() {
        super.init();
        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so the intent must carry extras with "series"
        // and "title".
        seriesId = bundle.getString("series");
        title = bundle.getString("title");
        setTitle(title);
        mRv = getView(R.id.recyclerView);
        idList = new ArrayList<>();
        swipyRefreshLayout = getView(R.id.swipyRefreshLayout);
        GridLayoutManager lm = new GridLayoutManager(activity, 2);
        lm.setOrientation(GridLayoutManager.VERTICAL);
        mRv.setLayoutManager(lm);
        mRv.setNestedScrollingEnabled(false);
        mRv.setHasFixedSize(true);
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // Odd positions form the right column and get 15 inside and 30 outside, mirrored
                // for the left column. Two inner 15s make a 30 gap between columns, which matches
                // the outer edges. Example: position 3 gets left 15 and right 30.
                if (itemPosition % 2 == 1) {
                    outRect.left = TextUtil.getPx(15, TextUtil.Orientation.Width);
                    outRect.right = TextUtil.getPx(30, TextUtil.Orientation.Width);
                } else {
                    outRect.left = TextUtil.getPx(30, TextUtil.Orientation.Width);
                    outRect.right = TextUtil.getPx(15, TextUtil.Orientation.Width);
                }
                outRect.top = TextUtil.getPx(15, TextUtil.Orientation.Width);
                // Only the last item gets bottom spacing, measured against the current list size.
                if (itemPosition == list.size() - 1) {
                    outRect.bottom = TextUtil.getPx(15, TextUtil.Orientation.Width);
                }
            }
        };
        mRv.addItemDecoration(decoration);
        list = new ArrayList<>();
        gameControllerHelper = new GameControllerHelper() {
            @Override
            public void dollMachineStatusChange(final DollMachineSocket.DollMachineStatus dollMachineStatus) {
                if (dollMachineStatus != null) {
                    int position = idList.indexOf(dollMachineStatus.getMachine());
                    if (position > -1) {
                        Machine.DeviceListBean device = list.get(position);
                        device.setState(dollMachineStatus.getStatus());
                        device.setInfinite(dollMachineStatus.getInfinite());
                        device.setCharacteristic(dollMachineStatus.getCharacteristic());
                        device.setL_brilliant(dollMachineStatus.getL_brilliant());
                        list.set(position, device);
                        // The adapter is notified on the UI thread, and the string is handed to
                        // its bind as a payload for that one position.
                        activity.runOnUiThread(() -> adapter.notifyItemChanged(position, "CommonDetailsActivity"));
                    }
                }
            }
        };
        // Registered before the first page loads, so statuses arriving while list is empty match
        // no id and are dropped.
        GameController.getInstance().addGameControllerHelper(gameControllerHelper);
        getMachine();
        adapter = new CommonDetailsAdapter(activity, list);
        mRv.setAdapter(adapter);
        swipyRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme));
        swipyRefreshLayout.setOnRefreshListener((SwipyRefreshLayoutDirection direction) -> {
            // A top pull clears both lists before asking for page 1, so an answer still in flight
            // fails the size check in getMachine and is dropped.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                list.clear();
                idList.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getMachine();
            } else {
                // With hasNext 0, no request is sent, so only the 10-second timeout below stops
                // the spinner.
                switch (hasNext) {
                    case 0:
                        page = 1;
                        break;
                    case 1:
                        page++;
                        // The next page is requested after 500 ms; a hasNext other than 0 or 1
                        // leaves page unchanged and sends nothing.
                        mRv.postDelayed(this::getMachine, 500);
                        break;
                }
            }
            refreshing = true;
            // If no answer or error has cleared refreshing within 10000 ms, the spinner is stopped
            // anyway.
            swipyRefreshLayout.postDelayed(() -> {
                if (refreshing) {
                    swipyRefreshLayout.setRefreshing(false);
                }
            }, 10000);
        });
    }

    private void getMachine() {
        // Size of list when the request starts; onNext compares against it to spot a list that has
        // changed since.
        final int shown = list.size();
        // Sends the current page as a string, an empty second argument and the series id.
        ApiStore.getInstance().getDollMachineList(new HttpSubscriber<Machine>() {
            @Override
            public void onNext(Machine machine) {
                // Once the list has changed since this request (a reload, or an earlier answer),
                // this answer is dropped, so no machine is listed twice.
                if (list.size() != shown) return;
                // An empty page adds nothing but still updates hasNext and stops the spinner.
                if (machine.getDevice_list().size() > 0) {
                    swipyRefreshLayout.setRefreshing(false);
                    // idList stays index-aligned with list across pages
                    for (Machine.DeviceListBean dlb : machine.getDevice_list()) {
                        idList.add(dlb.getDevice_id());
                        list.add(dlb);
                    }
                    adapter.notifyDataSetChanged();
                    LogUtil.e("CommonOperateDetailsActivity size = " + list.size() + "hasNext = " + machine.getHasnext());
                }
                // Taken from every accepted answer, empty or not, so the next bottom pull knows
                // whether more pages exist.
                hasNext = machine.getHasnext();
                swipyRefreshLayout.setRefreshing(false);
                refreshing = false;
            }

            @Override
            public void onError(Throwable e) {
                // After the base handling, stops the spinner and clears refreshing so the fallback
                // has nothing left to do.
                super.onError(e);
                swipyRefreshLayout.setRefreshing(false);
                refreshing = false;
            }
        }, page + "", "", seriesId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // GameController is a singleton, and the helper captures this activity's lists and
        // adapter; without removal the singleton would keep calling into a finished screen.
        GameController.getInstance().removeGameControllerHelper(gameControllerHelper);
    }
}
