/*
 * Tests the order tab and the screens it opens against the seeded orders. Covered are the four
 * state pages with their counts, paging, pull-to-refresh and failed refreshes, and the grouping of
 * new orders by product or by address. The order detail screen is tested with its call and deliver
 * actions. Row 1 is the first order below the list header, and rows() leaves the header and the
 * footer out of getCount().
 */
package com.mall.wine;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mall.wine.bean.OrderBean;
import com.mall.wine.ui.activity.AddressListActivity;
import com.mall.wine.ui.activity.GoodsListActivity;
import com.mall.wine.ui.activity.MainFragmentActivity;
import com.mall.wine.ui.activity.OrderDetailActivity;
import com.mall.wine.ui.component.OrderDeliverDialog;
import com.mall.wine.ui.component.XListView.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTestCase {

    private static OrderBean row(ListView list, int position) {
        return (OrderBean) list.getItemAtPosition(position);
    }

    /** The list rows, the header and footer left out. */
    private static int rows(ListView list) {
        // Assumes exactly one header and one footer; with 10 orders loaded, getCount() is 12.
        return list.getCount() - 2;
    }

    @Test
    public void pagesCountsPagingAndPullToRefresh() throws Exception {
        ActivityController<MainFragmentActivity> controller = openMain();
        MainFragmentActivity main = controller.get();
        View screen = main.getWindow().getDecorView();
        // tab, its count, its list, the rows shown and their state
        int[][] pages = { { R.id.new_order, R.id.new_order_count, R.id.new_order_list, 10, 20 },
                { R.id.handle_order, R.id.handle_order_count, R.id.handle_order_list, 3, 30 },
                { R.id.finish_order, R.id.finish_order_count, R.id.finish_order_list, 2, 40 },
                { R.id.cancel_order, R.id.cancel_order_count, R.id.cancel_order_list, 2, 0 } };
        // The new page shows its first 10 orders in state 20, handling shows 3 in state 30,
        // finished shows 2 in state 40 and cancelled shows 2 in state 0.
        for (int[] page : pages) {
            screen.findViewById(page[0]).performClick();
            // A page's list view may not exist until its tab is selected, so each lookup waits for
            // it.
            idleUntil(() -> screen.findViewById(page[2]) != null);
            XListView list = (XListView) screen.findViewById(page[2]);
            // The count text is the number of rows loaded, not a server total, as the paging below
            // shows.
            assertEquals(Integer.toString(page[3]), text(screen, page[1]));
            assertEquals(page[3], rows(list));
            assertEquals(Integer.toString(page[4]), row(list, 1).order_state);
        }
        screen.findViewById(R.id.new_order).performClick();

        XListView newList = (XListView) screen.findViewById(R.id.new_order_list);
        // Tapping the footer loads the next page: the 10 rows grow by 3 to 13, the count follows,
        // and the footer hides because nothing is left to load.
        newList.findViewById(R.id.xlistview_footer_content).performClick();
        idleUntil(() -> rows(newList) == 13);
        assertEquals("13", text(screen, R.id.new_order_count));
        assertEquals(View.GONE, newList.findViewById(R.id.xlistview_footer_content).getVisibility());
        // leaving the screen and coming back reloads the first page, without repeating rows
        controller.pause().resume();
        // The reload replaces the 13 rows with the first 10 and does not append them.
        idleUntil(() -> "10".equals(text(screen, R.id.new_order_count)));
        assertEquals(10, rows(newList));

        // With order 5001 moved to state 30 on the server, the refreshed first page no longer
        // starts with it.
        server.find("orders", "order_id", "5001").addProperty("order_state", "30");
        touch(newList, MotionEvent.ACTION_DOWN, 20);
        touch(newList, MotionEvent.ACTION_MOVE, 60);
        touch(newList, MotionEvent.ACTION_MOVE, 300);
        // The hint changes as the finger passes the header height, before any request is made, so
        // it can be checked right away; lifting the finger switches it to the loading text at
        // once.
        assertEquals("松开刷新数据", text(newList, R.id.xlistview_header_hint_textview));
        touch(newList, MotionEvent.ACTION_UP, 300);
        assertEquals("正在加载…", text(newList, R.id.xlistview_header_hint_textview));
        // Twelve new orders remain, so the refreshed page is still full, and 5002 is now first.
        idleUntil(() -> rows(newList) == 10 && "5002".equals(row(newList, 1).order_id));
        assertEquals("下拉刷新", text(newList, R.id.xlistview_header_hint_textview));
        // The footer shows again because the refresh reset paging and more rows remain to load.
        assertEquals(View.VISIBLE, newList.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    /** Without network, then with an error reply, a refresh stops its spinner and keeps the rows. */
    @Test
    public void failedRefreshStopsTheSpinnerAndKeepsTheRows() throws Exception {
        XListView newList = (XListView) openMain().get().findViewById(R.id.new_order_list);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network so it can be restored for the second half of the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pullToRefresh(newList);
        idleUntil(() -> "下拉刷新".equals(text(newList, R.id.xlistview_header_hint_textview)));
        // Without a network the refresh ends after a toast, with no request made.
        assertEquals("当前没有可用的网络，请检查网络设置！", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Resetting the server drops the session, so the next refresh gets an error reply instead
        // of rows.
        server.reset();
        pullToRefresh(newList);
        // The loading hint is set as soon as the finger lifts, before the request runs.
        assertEquals("正在加载…", text(newList, R.id.xlistview_header_hint_textview));
        idleUntil(() -> "下拉刷新".equals(text(newList, R.id.xlistview_header_hint_textview)));
        // Neither failure touches the 10 rows that openMain loaded.
        assertEquals(10, rows(newList));
    }

    @Test
    public void groupingOpensAddressesOfAProductAndGoodsOfAnAddress() throws Exception {
        // The image is cleared before openMain, so the data loaded afterwards already carries the
        // empty image.
        server.find("goods", "goods_id", "1001").addProperty("image", "");
        MainFragmentActivity main = openMain().get();
        XListView newList = (XListView) main.findViewById(R.id.new_order_list);
        main.findViewById(R.id.new_list_product).performClick();
        // Grouping by product turns the 10 new orders into 4 rows, and row 1 holds goods 1001 with
        // a goods_num of 15.
        idleUntil(() -> rows(newList) == 4);
        OrderBean wine = row(newList, 1);
        assertEquals("1001", wine.goods_id);
        assertEquals("15", wine.goods_num);
        // Tapping a product row starts AddressListActivity, which the test then builds from that
        // recorded intent.
        newList.performItemClick(null, 1, 0);
        Intent intent = nextStarted(main);
        assertEquals(AddressListActivity.class.getName(), intent.getComponent().getClassName());
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        ListView addressList = (ListView) addresses.findViewById(R.id.addr_list_view);
        // The goods name is already in the address list right after setup, before the addresses
        // arrive.
        assertEquals("长城干红葡萄酒", text(addressList, R.id.goods_name_textview));
        idleUntil(() -> addressList.getCount() == 5);
        assertEquals("王小明", ((OrderBean) addressList.getItemAtPosition(1)).true_name);
        // the first row shows the buyer's picture, though the goods have no image
        idleUntil(() -> addressList.getChildCount() > 1);
        ImageView buyer = (ImageView) addressList.getChildAt(1).findViewById(R.id.addr_list_head_icon);
        // The picture counts only once it is decoded into a bitmap 32 pixels wide, so this also
        // waits for the download to finish.
        idleUntil(() -> buyer.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) buyer.getDrawable()).getBitmap().getWidth() == 32);

        main.findViewById(R.id.new_list_address).performClick();
        // Grouping by address gives 3 rows; row 2 is address 202 and is tapped with id 1.
        idleUntil(() -> rows(newList) == 3);
        assertEquals("202", row(newList, 2).address_id);
        newList.performItemClick(null, 2, 1);
        intent = nextStarted(main);
        assertEquals(GoodsListActivity.class.getName(), intent.getComponent().getClassName());
        // GoodsListActivity shows the tapped address in its list and then loads the goods for it.
        GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
        ListView goodsList = (ListView) goods.findViewById(R.id.goods_list_view);
        assertEquals("广州市天河区天河路88号", text(goodsList, R.id.goods_list_addr_tv));
        idleUntil(() -> goodsList.getCount() == 5);
        assertEquals("张裕解百纳", ((OrderBean) goodsList.getItemAtPosition(1)).goods_name);
    }

    @Test
    public void detailShowsTheTappedOrderCallsTheBuyerAndDelivers() throws Exception {
        MainFragmentActivity main = openMain().get();
        XListView newList = (XListView) main.findViewById(R.id.new_order_list);
        // Row 1 of the new list is order 5001, which the delivery at the end of the test moves
        // from state 20 to 30.
        newList.performItemClick(null, 1, 0);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, nextStarted(main)).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("长城干红葡萄酒", text(screen, R.id.order_detail_product_name));
        // The price is shown with two decimals and a currency sign, and the date is written with
        // year, month and day characters.
        assertEquals("总价:￥256.00元", text(screen, R.id.order_detail_total_price_tv));
        assertEquals("2014年05月06日", text(screen, R.id.order_detail_date_tv));
        assertEquals("备注：下午送货", text(screen, R.id.order_detail_remark_tv));
        // The cancel reason is hidden for an order that is not cancelled.
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_reason_layout).getVisibility());

        detail.findViewById(R.id.mobile).performClick();
        Intent call = nextStarted(detail);
        // Tapping the mobile number starts a direct call to the buyer's number as a tel: URI, not
        // the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        detail.findViewById(R.id.btn_deviler).performClick();
        // A successful delivery finishes the detail screen and moves the server's order to state
        // 30.
        idleUntil(detail::isFinishing);
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        assertEquals("30", server.find("orders", "order_id", "5001").get("order_state").getAsString());
    }

    /**
     * Builds the detail screen straight from an OrderBean extra, without the list, so any order id
     * and state can be tried.
     */
    private OrderDetailActivity detail(String orderId, String state) {
        OrderBean bean = new OrderBean();
        bean.order_id = orderId;
        bean.goods_id = "1002";
        bean.goods_price = "168.00";
        bean.goods_num = "1";
        bean.order_state = state;
        bean.cancel_reason = "买家取消";
        bean.reason_detail = "地址填写错误";
        Intent intent = new Intent().putExtra(OrderDetailActivity.ORDER_BEAN_ID, bean);
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailButtonAndCancelReasonFollowTheState() throws Exception {
        OrderDetailActivity cancelled = detail("5019", "0");
        // State 0 shows the cancel reason joined to its detail with "---" and hides the deliver
        // button; state 30 hides the button as well.
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.cancel_reason_layout).getVisibility());
        assertEquals("取消原因：买家取消---地址填写错误", text(cancelled.getWindow().getDecorView(), R.id.order_detail_cancel_reason));
        assertEquals(View.INVISIBLE, cancelled.findViewById(R.id.btn_deviler).getVisibility());
        assertEquals(View.INVISIBLE, detail("5014", "30").findViewById(R.id.btn_deviler).getVisibility());

        // With a session stored, delivering order 9999, which the server does not know, fails and
        // the screen stays open.
        login("zhangsan", "123456");
        OrderDetailActivity unknown = detail("9999", "20");
        unknown.findViewById(R.id.btn_deviler).performClick();
        idleUntil(() -> "发货失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void deliveryPeriodDialogReturnsTheTappedPeriod() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog only needs an Activity to show on, so a bare Activity is enough.
        OrderDeliverDialog dialog = new OrderDeliverDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.btn_one_day).performClick();
        // Picking a period sets the result but keeps the dialog open; cancel then clears the
        // result to an empty string and closes the dialog.
        assertEquals("1天内", dialog.getResult());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", dialog.getResult());
        assertFalse(dialog.isShowing());
    }
}
